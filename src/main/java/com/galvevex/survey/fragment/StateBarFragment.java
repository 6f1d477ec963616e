/*
 * Shows six user-selectable live readouts for GNSS survey and stakeout screens. initView chooses a
 * mode from the host activity's class name, loads that mode's saved slot list from
 * SharedPreferences and registers on the EventBus. Stakeout and survey events store the current
 * target point, segment, angle and mileage in fields. Each fixed-time refresh event then reads the
 * receiver state and rewrites all six values through refreshViews. Tapping a label opens a chooser
 * that replaces that slot and saves the list under a per-mode key, and onDestroyView unregisters
 * from the bus.
 */
package com.galvevex.survey.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvevex.survey.AreaLoftActivity;
import com.galvevex.survey.RoadLoftActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.AntHeightType;
import com.garrobex.constants.CoordFormat;
import com.garrobex.constants.CoordOrder;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.LatLngHeightRms;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.Position3d;
import com.garrobex.constants.StatusBarDisplay;
import com.garrobex.databases.LineStraightLine;
import com.garrobex.databases.PointLoftPoint;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.Project;
import com.garrobex.eventbus.EventFixedTimeRefresh;
import com.garrobex.eventbus.EventStakeOutChange;
import com.garrobex.eventbus.EventSurveyChange;
import com.garrobex.gps.GNSSService;
import com.garrobex.gps.GpsObservationStatusEx;
import com.garrobex.utils.UnitUtilities;
import com.garrobex.utils.Utilities;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineSegment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * xUtils inflates the layout from the ContentView annotation and binds the ViewInject fields and
 * Event methods by id, so every id used below must exist in that layout.
 */
@ContentView(R.layout.layout_fragment_statebar)
public class StateBarFragment extends BaseFragment {

    /**
     * Number of slots. updateLabels, the refresh arrays and every default id list assume exactly
     * six, and saveItemSettings uses it to decide where separators go.
     */
    private static final int COUNT_STATUS_ITEM = 6;

    /**
     * Label views show each slot's item name; the matching content views further down show its
     * live value.
     */
    @ViewInject(R.id.idTvStatusBarItemLable1)
    TextView itemLabel1;
    @ViewInject(R.id.idTvStatusBarItemLable2)
    TextView itemLabel2;
    @ViewInject(R.id.idTvStatusBarItemLable3)
    TextView itemLabel3;
    @ViewInject(R.id.idTvStatusBarItemLable4)
    TextView itemLabel4;
    @ViewInject(R.id.idTvStatusBarItemLable5)
    TextView itemLabel5;
    @ViewInject(R.id.idTvStatusBarItemLable6)
    TextView itemLabel6;

    /**
     * Each click handler passes a zero-based slot index, so label 1 maps to slot 0 and label 6 to
     * slot 5.
     */
    @Event(R.id.idTvStatusBarItemLable1)
    private void onClickItem1(View v) {
        showItemChooser(0);
    }

    @Event(R.id.idTvStatusBarItemLable2)
    private void onClickItem2(View v) {
        showItemChooser(1);
    }

    @Event(R.id.idTvStatusBarItemLable3)
    private void onClickItem3(View v) {
        showItemChooser(2);
    }

    @Event(R.id.idTvStatusBarItemLable4)
    private void onClickItem4(View v) {
        showItemChooser(3);
    }

    @Event(R.id.idTvStatusBarItemLable5)
    private void onClickItem5(View v) {
        showItemChooser(4);
    }

    @Event(R.id.idTvStatusBarItemLable6)
    private void onClickItem6(View v) {
        showItemChooser(5);
    }

    @ViewInject(R.id.idTvStatusBarItemContent1)
    TextView itemContent1;
    @ViewInject(R.id.idTvStatusBarItemContent2)
    TextView itemContent2;
    @ViewInject(R.id.idTvStatusBarItemContent3)
    TextView itemContent3;
    @ViewInject(R.id.idTvStatusBarItemContent4)
    TextView itemContent4;
    @ViewInject(R.id.idTvStatusBarItemContent5)
    TextView itemContent5;
    @ViewInject(R.id.idTvStatusBarItemContent6)
    TextView itemContent6;

    /**
     * Maps slot index 0..5 to the item shown there; filled in initView, changed by the chooser and
     * read on every refresh.
     */
    private SparseArray<StatusBarDisplay> displayItems;
    /**
     * Every item selectable in the current mode, in the same order as the chooser entries; both
     * the chooser's checked row and the clicked row are positions in this array.
     */
    private SparseArray<StatusBarDisplay> allDisplays;

    private GNSSService gnssService = null;
    private Project mProject = null;
    private SystemConfig systemConfig = null;
    /**
     * Set in initView from the project projection and used only to flip the sign of the north and
     * east difference readouts.
     */
    boolean reverseEast = false;
    boolean reverseNorth = false;

    /**
     * Current stakeout target, replaced by each stakeout event; while it is null the target-based
     * readouts show empty text.
     */
    public PointLoftPoint loftPoint = null;
    /**
     * Last measured point from survey events, used as the base of the distance-to-last readout.
     */
    public PointSurveyPoint surveyPoint = null;
    private SharedPreferences prefs;

    // 0: point survey, 1: point stakeout, 2: line stakeout, 3: area stakeout
    private int surveyMode = 0;
    /**
     * Read only by the line-name readout, which leaves its text unchanged while this is null.
     */
    private LineStraightLine stakeOutLine = null;
    /**
     * Set by stakeout events. When non-null, the distance readout takes the road branch, and
     * isBehindSegment and the start-mileage readout read its endpoints with x as east and y as
     * north.
     */
    private LineSegment activeSegment = null;    // 计算距离使用

    /**
     * Added to the signed distance along the segment in the start-mileage readout.
     */
    private double startMileage = 0;        // 默认中线起始里程为0

    /**
     * Stakeout direction in radians, used to give point-stakeout distances a sign.
     */
    private double stakeOutAngle;

    private CoordFormat coordFormat;

    private LengthUnit lengthUnit;

    /**
     * Cached by onResume so each refresh does not recompute it.
     */
    private String antHeightText;

    /**
     * Created in initView; its time zone is reset from the config before each time readout.
     */
    private SimpleDateFormat timeFormat;

    /**
     * Chooser labels, rebuilt for the current mode each time the chooser opens.
     */
    private CharSequence[] entries2;

    /**
     * Runs on the main thread for each periodic event. The service is fetched again every time, so
     * one that becomes available later is picked up; while it is not started all six slots show
     * the placeholder instead of stale values.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventFixedTimeRefresh(EventFixedTimeRefresh event) {
        gnssService = app.getGnssService();
        if (gnssService == null) return;

        if (!GNSSService.IsServiceStarted()) {
            itemContent1.setText(R.string.public_default_value);
            itemContent2.setText(R.string.public_default_value);
            itemContent3.setText(R.string.public_default_value);
            itemContent4.setText(R.string.public_default_value);
            itemContent5.setText(R.string.public_default_value);
            itemContent6.setText(R.string.public_default_value);
        } else {
            // Slots and views are listed in the same order, because refreshViews pairs items[i]
            // with itemViews[i].
            refreshViews(new int[]{0, 1, 2, 3, 4, 5}, new TextView[]{itemContent1, itemContent2, itemContent3, itemContent4, itemContent5, itemContent6});
        }
    }

    /**
     * For point stakeout the angle is folded once by 2π, so 7.0 becomes about 0.717; other
     * stakeouts keep the previous angle. The segment and start mileage are copied from every
     * event, even when they are null or zero.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventStakeOutPtChange(EventStakeOutChange event) {
        if (event.isPointStakeOut()) {
            loftPoint = event.getLoftPt();
            if (event.getAngle() >= 6.283185307179586) {
                stakeOutAngle = event.getAngle() - 6.283185307179586;
            } else {
                stakeOutAngle = event.getAngle();
            }
        } else {
            loftPoint = event.getLoftPt();
        }
        activeSegment = event.getmActiveLine();
        startMileage = event.getStartMileage();
    }

    /**
     * Stores the latest survey point for the distance-to-last readout.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventSurveyChange(EventSurveyChange event) {
        surveyPoint = event.getSurveyPt();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView so no events reach views that are gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The config is read again on each resume, so a changed antenna height shows when the
        // screen returns.
        systemConfig = SystemConfig.creatInist();
        antHeightText = formatAntHeight(systemConfig.getAntHeightType(), systemConfig.getAntHeight());
    }

    /**
     * Builds two positions from the current fix: oldPos in geodetic form for the latitude,
     * longitude and altitude readouts, and position in planar form, with X as north and Y as east,
     * for the grid readouts. It then puts the stakeout target in the same planar frame and formats
     * the item in each requested slot, converting lengths to the configured unit.
     */
    private void refreshViews(int[] items, TextView[] itemViews) {
        if (gnssService == null) return;

        GpsObservationStatusEx gnss = (GpsObservationStatusEx) gnssService.getGNSS();


        // 原始位置
        Position3d oldPos = app.toLocalCoords(gnss.getPos());
        // 经纬度转换到平面坐标
        Position3d position = app.toXyh(gnss.getPos(), true);

        // Stays null when there is no target and always in survey mode 0, which leaves every
        // target-based readout blank.
        Position3d loftPos = null;
        // 1、点放样
        if (surveyMode == 1) {
            if (loftPoint != null) {
                // The WGS84 form of the target is used only when the target is stored as latitude
                // and longitude; grid targets use their stored N, E and H.
                Position3d loftpospos = new Position3d(loftPoint.getLat84(), loftPoint.getLon84(), loftPoint.getHeight());
                // 如果是经纬度，则转到平面直角坐标系。
                if (loftPoint.getCoordType() == CoordType.CT_BLH) {
                    loftPos = app.toXyh(loftpospos, false);
                } else {
                    loftPos = new Position3d(loftPoint.getN(), loftPoint.getE(), loftPoint.getH());
                }
            }
        } else if (surveyMode == 2 || surveyMode == 3) {
            //  2、线放样 3、面放样
            if (loftPoint != null) {
                // Line and area targets are always taken from their stored grid N, E and H,
                // whatever their coordinate type.
                loftPos = new Position3d(loftPoint.getN(), loftPoint.getE(), loftPoint.getH());
            }
        }

        for (int i = 0; i < items.length; i++) {
            // A slot missing from displayItems gives null, which fails in the switch, so initView
            // must have filled every index passed in.
            StatusBarDisplay item = displayItems.get(items[i]);
            TextView tv = itemViews[i];
            switch (item) {
                case SD_SAT_NUMBER://卫星据：用户实际可见卫星数/总共可见卫星据（定位使用）
                    // A negative used-satellite count is shown as 0; for example, -1 used of 12
                    // visible reads 0/12.
                    int usedsatnum = gnss.getnUsedSatNum();
                    if (usedsatnum < 0)
                        usedsatnum = 0;
                    tv.setText(usedsatnum + "/" + gnss.getTotalVisibleNum());
                    break;
                case SD_EAST_Y:
                    if (position != null) {
                        tv.setText(position.Y2String(lengthUnit, null));
                    }
                    break;
                case SD_NORTH_X:
                    if (position != null) {
                        tv.setText(position.X2String(lengthUnit, null));
                    }
                    break;
                case SD_HEIGHT:
                    if (position != null) {
                        tv.setText(position.Height2String(lengthUnit, null));
                    }
                    break;
                case SD_PROJ_ALT:
                    if (loftPos != null) {
                        // Shows the target's design height, not the receiver's height.
                        tv.setText(String.format("%.4f", UnitUtilities.LengthConvert(loftPos.getZ(), lengthUnit)));
                    } else {
                        tv.setText("");
                    }
                    break;
                case SD_DISTANCE:
                    // Only point and line stakeout show a distance; in other modes the text is
                    // left as it was.
                    if (surveyMode == 1 || surveyMode == 2) {
                        if (position == null || loftPos == null)
                            tv.setText("");
                        else {
                            if (activeSegment != null) { // 道路放样
                                // 实时点距离
                                double distance = Utilities.Length(position, loftPos);

                                // 判断点是否在中线的后侧（里程值计算方向）
                                if (surveyMode == 2) {
                                    // In line stakeout the straight-line distance is negated when
                                    // the receiver lies behind the segment, which gives a signed
                                    // value.
                                    if (isBehindSegment(position.ToCoordinate()))
                                        distance *= -1;
                                }

                                tv.setText(String.format("%.4f", UnitUtilities.LengthConvert(distance, lengthUnit)));
                            } else {    // 点放样距离
                                if (loftPoint != null) {
                                    double distance = Utilities.Length(position, loftPos);
                                    // Bearing of the receiver from the target as atan2(north
                                    // difference, east difference), measured counter-clockwise
                                    // from east.
                                    double angle = Math.atan2(position.getX() - loftPos.getX(), position.getY() - loftPos.getY());
                                    // π/2 minus the stakeout angle minus that bearing gives the
                                    // offset from the stakeout direction. It is brought into
                                    // 0..2π, adding 2π up to twice for negative values, and an
                                    // offset above π makes the distance negative. Example: angle 0
                                    // and receiver due west of the target (bearing π) gives -π/2,
                                    // folded to 3π/2, so the distance is shown negative.
                                    double offsetAngle = 1.5707963267948966 - stakeOutAngle - angle;
                                    if(offsetAngle < 0) {
                                        offsetAngle = offsetAngle + 6.283185307179586;
                                        if(offsetAngle < 0) {
                                            offsetAngle = offsetAngle + 6.283185307179586;
                                        }
                                    }else if(offsetAngle > 6.283185307179586) {
                                        offsetAngle = offsetAngle - 6.283185307179586;
                                    }

                                    if(offsetAngle > Math.PI) distance *= -1;

                                    tv.setText(String.format("%.4f", UnitUtilities.LengthConvert(distance, lengthUnit)));
                                } else {
                                    double distance = Utilities.Length(position, loftPos);

                                    tv.setText(String.format("%.4f", UnitUtilities.LengthConvert(distance, lengthUnit)));
                                }
                            }
                        }
                    }
                    break;
                case SD_DES_LINE:
                    if (stakeOutLine != null)
                        tv.setText(stakeOutLine.getLineName());
                    break;
                case SD_DES_NORTH_X:
                    if (position != null && loftPos != null) {
                        // The difference is target minus receiver, so a positive value means the
                        // target lies further along the north axis; reverseNorth flips it for
                        // projections whose axis is reversed.
                        double notrh = loftPos.getX() - position.getX();
                        if (reverseNorth)
                            notrh = -notrh;
                        tv.setText(String.format("%.4f", UnitUtilities.LengthConvert(notrh, lengthUnit)));
                    } else {
                        tv.setText("");
                    }
                    break;
                case SD_DES_EAST_Y:
                    if (position != null && loftPos != null) {
                        // Same rule as the north readout, using the east axis and reverseEast.
                        double east = loftPos.getY() - position.getY();
                        if (reverseEast)
                            east = -east;
                        tv.setText(String.format("%.4f", UnitUtilities.LengthConvert(east, lengthUnit)));
                    } else {
                        tv.setText("");
                    }
                    break;
                case SD_DES_HEIGHT:
                    if (position != null && loftPos != null) {
                        // In area stakeout the slot is coloured by this difference before unit
                        // conversion. Within 0.05 it is green, target above the receiver blue,
                        // target below red: 0.03 gives green, 0.2 blue and -0.2 red.
                        double height = loftPos.getZ() - position.getZ();
                        tv.setText(String.format("%.4f", UnitUtilities.LengthConvert(height, lengthUnit)));
                        // The casts assume the value view sits in a RelativeLayout whose first
                        // child is the label view.
                        if (getActivity() instanceof AreaLoftActivity) {
                            if (Math.abs(height) <= 0.05)
                                ((RelativeLayout) tv.getParent()).setBackgroundColor(Color.GREEN);
                            else if (height >= 0.0)
                                ((RelativeLayout) tv.getParent()).setBackgroundColor(Color.BLUE);
                            else
                                ((RelativeLayout) tv.getParent()).setBackgroundColor(Color.RED);

                            ((TextView) ((RelativeLayout) tv.getParent()).getChildAt(0)).setTextColor(Color.WHITE);
                            tv.setTextColor(Color.WHITE);
                        }
                    } else {
                        tv.setText("");

                        // With no target the area colours are reset, so a colour from an earlier
                        // refresh does not remain.
                        if (getActivity() instanceof AreaLoftActivity) {
                            ((RelativeLayout) tv.getParent()).setBackgroundColor(Color.parseColor("#F1F1F3"));
                            ((TextView) ((RelativeLayout) tv.getParent()).getChildAt(0)).setTextColor(Color.BLACK);
                            tv.setTextColor(Color.BLACK);
                        }
                    }
                    break;
                case SD_STARTMILES:
                    // 起点里程
                    // 先取投影坐标
                    if (surveyMode == 2) {
                        // The mileage is the start mileage plus the distance from the segment
                        // start to the target, comparing the target's Y (east) with segment x and
                        // the target's X (north) with segment y.
                        if (activeSegment != null && loftPos != null) {
                            final Coordinate activeSegmentStartPt = activeSegment.p0;
                            // 放样点与选中段起始点距离
                            double dx1 = loftPos.getY() - activeSegment.p0.x;
                            double dy1 = loftPos.getX() - activeSegment.p0.y;
                            double dx2 = activeSegment.p1.x - activeSegment.p0.x;
                            double dy2 = activeSegment.p1.y - activeSegment.p0.y;
                            // The distance turns negative when the east offset runs against the
                            // segment's east direction, or, for a north-south segment, when the
                            // north offset runs against it. Example: segment (0,0) to (10,0),
                            // target east -3 and north 4 give distance 5; dx2 is 10 and dx1 is -3,
                            // so startMileage - 5 is shown.
                            double distance = Math.sqrt(dx1 * dx1 + dy1 * dy1);
                            // 如果点的东北坐标与当前选中段的东北坐标方向一致，为正
                            // 反之，为负
                            if (((dx2 > 0 && dx1 < 0) || (dx2 < 0 && dx1 > 0)) || (dx2 == 0 && ((dy2 > 0 && dy1 < 0) || (dy2 < 0 && dy1 > 0))))
                                distance *= -1;

                            tv.setText(String.format("%.4f", UnitUtilities.LengthConvert(startMileage + distance, lengthUnit)));
                        } else if (loftPoint != null) {
                            // Without a segment, road stakeout shows the point name with a final
                            // R, L or M removed, or else cut at its last underscore; for example,
                            // A12_3 becomes A12.
                            if (getActivity() instanceof RoadLoftActivity) {
                                String str = loftPoint.getPointName();
                                if (str.endsWith("R") || str.endsWith("L") || str.endsWith("M"))
                                    str = str.substring(0, str.length() - 1);
                                else {
                                    int index = str.lastIndexOf("_");
                                    if (index > 0) {
                                        str = str.substring(0, index);
                                    }
                                }

                                tv.setText(str);
                            } else {
                                tv.setText(loftPoint.getPointName());
                            }
                        }
                    } else {
                        tv.setText("");
                    }
                    break;
                case SD_VERTICAL_DISTANCE:
                    // 垂直距离
                    tv.setText(String.format("%.4f", UnitUtilities.LengthConvert(0, lengthUnit)));
                    break;
                case SD_START_DISTANCE:
                    // 距起点距离
                    tv.setText(String.format("%.4f", UnitUtilities.LengthConvert(0, lengthUnit)));
                    break;
                case SD_END_DISTANCE:
                    // 距终点距离
                    tv.setText(String.format("%.4f", UnitUtilities.LengthConvert(0, lengthUnit)));
                    break;
                case SD_LAT:
                    tv.setText(oldPos.Lat2String(coordFormat));
                    break;
                case SD_LON:
                    tv.setText(oldPos.Lon2String(coordFormat));
                    break;
                case SD_ALT_HEIGHT:
                    tv.setText(oldPos.Height2String(lengthUnit, null));
                    break;
                case SD_SPEED:
                    // The English locale fixes the decimal point in this and the other
                    // Locale.ENGLISH readouts.
                    tv.setText(String.format(Locale.ENGLISH, "%.2f(m/s)", gnss.getSpeed()));
                    break;
                case SD_AZIMUTH:
                    tv.setText("" + gnss.getAzimuth());
                    break;
                case SD_ANT_HEIGHT:
                    tv.setText(antHeightText);
                    break;
                case SD_SOL:
                    tv.setText(getString(gnss.getSol().getNameResId()));
                    break;
                case SD_PDOP:
                    tv.setText(String.format(Locale.ENGLISH, "%.1f", gnss.getDopPrecision().getPdop()));
                    break;
                case SD_HDOP:
                    tv.setText(String.format(Locale.ENGLISH, "%.1f", gnss.getDopPrecision().getHdop()));
                    break;
                case SD_VDOP:
                    tv.setText(String.format(Locale.ENGLISH, "%.1f", gnss.getDopPrecision().getVdop()));
                    break;
                case SD_TIME:
                    // The fix time is treated as UTC and shown in the configured zone, which is
                    // read again on every refresh.
                    Date date = new Date();
                    date.setTime(gnss.getTime().getUTCDate().getTime());
                    timeFormat.setTimeZone(TimeZone.getTimeZone(SystemConfig.creatInist().getZoneTimeStr()));
                    tv.setText(timeFormat.format(date));
                    break;
                case SD_RMS:
                    LatLngHeightRms llhrms = gnss.getRmsPrecision();
                    tv.setText(String.format(Locale.ENGLISH, "%.4f", llhrms.getRms()));
                    break;
                case SD_HRMS:
                    llhrms = gnss.getRmsPrecision();
                    tv.setText(String.format(Locale.ENGLISH, "%.4f", llhrms.getHrms()));
                    break;
                case SD_VRMS:
                    llhrms = gnss.getRmsPrecision();
                    tv.setText(String.format(Locale.ENGLISH, "%.4f", llhrms.getVrms()));
                    break;
                case SD_DES_PT:
                    if (loftPoint != null) {
                        // In road stakeout the side suffix is split off first: a final L, M or R,
                        // or else, when the name has a dot, the last underscore part before it.
                        // Any remaining dot part is dropped, the suffix is put back, and names
                        // over 12 characters keep their first 5 and last 6 around a tilde.
                        // Example: abcdefgh_12.txt gives base abcdefgh and suffix _12, so
                        // abcdefgh_12 (11 characters) is kept whole, while abcdefghijklmn becomes
                        // abcde~ijklmn.
                        String str = loftPoint.getPointName();

                        String suffix = "";

                        if (getActivity() instanceof RoadLoftActivity) {
                            if (str.endsWith("L")) {
                                suffix = "L";
                                str = str.substring(0, str.length() - 1);
                            } else if (str.endsWith("M")) {
                                suffix = "M";
                                str = str.substring(0, str.length() - 1);
                            } else if (str.endsWith("R")) {
                                suffix = "R";
                                str = str.substring(0, str.length() - 1);
                            } else {
                                int index = str.lastIndexOf(".");
                                if (index > 0) {
                                    str = str.substring(0, index);
                                    index = str.lastIndexOf("_");
                                    if (index > 0) {
                                        suffix = str.substring(index);
                                        str = str.substring(0, index);
                                    }
                                }
                            }
                        }

                        int index = str.lastIndexOf(".");
                        if (index > 0) {
                            str = str.substring(0, index);
                        }

                        str = str + suffix;

                        if (str.length() > 12) {
                            str = str.substring(0, 5) + "~" + str.substring(str.length() - 6, str.length());
                        }

                        tv.setText(str);
                    } else {
                        tv.setText("");
                    }

                    break;
                case SD_ROLL:
                    // The roll slot shows the receiver's tilt direction and the pitch slot its
                    // tilt angle, as these getters return them.
                    tv.setText(String.format(Locale.ENGLISH, "%.4f", gnss.getfTiltDirection()));
                    break;
                case SD_PITCH:
                    tv.setText(String.format(Locale.ENGLISH, "%.4f", gnss.getfTiltAngle()));
                    break;
                case SD_HEADING:
                    tv.setText(String.format(Locale.ENGLISH, "%.4f", gnss.getfHeading()));
                    break;
                case SD_LAST_DIS:
                    // 与上一点距离(以最后一次测量点为基点)
                    if (surveyPoint != null && position != null) {
                        // Planar distance from the last survey point's real E and N to the
                        // receiver's east (Y) and north (X).
                        double distance = Math.sqrt((surveyPoint.getRealE() - position.getY()) * (surveyPoint.getRealE() - position.getY()) + (surveyPoint.getRealN() - position.getX()) * (surveyPoint.getRealN() - position.getX()));
                        tv.setText(String.format("%.4f", UnitUtilities.LengthConvert(distance, lengthUnit)));
                    } else {
                        tv.setText("");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every slot 0..5 must hold an item, or the name lookup fails on null.
     */
    private void updateLabels() {
        itemLabel1.setText(displayItems.get(0).getNameResId());
        itemLabel2.setText(displayItems.get(1).getNameResId());
        itemLabel3.setText(displayItems.get(2).getNameResId());
        itemLabel4.setText(displayItems.get(3).getNameResId());
        itemLabel5.setText(displayItems.get(4).getNameResId());
        itemLabel6.setText(displayItems.get(5).getNameResId());
    }

    /**
     * Saves the slots as index ids joined by semicolons, such as 18;22;19;20;13;14, under the
     * current mode's key. initView reads the same keys, and line stakeout, mode 2, falls through
     * to the line key.
     */
    private void saveItemSettings() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < displayItems.size(); i++) {
            builder.append(displayItems.get(i).getIndexId());
            // A separator follows every slot except index 5, so six slots give five separators.
            if (i != COUNT_STATUS_ITEM - 1) {
                builder.append(";");
            }
        }
        SharedPreferences.Editor ed = prefs.edit();
        if (surveyMode == 0)
            ed.putString("StatusBarItemsSurvey", builder.toString());
        else if (surveyMode == 1)
            ed.putString("StatusBarItemsPointStakeout", builder.toString());
        else if(surveyMode == 3) {
            ed.putString("StatusBarItemsAreaStakeoutNew", builder.toString());
        } else {
            ed.putString("StatusBarItemsLineStakeoutNew", builder.toString());
        }
        // apply writes in the background, so the dialog's click handler does not wait on disk.
        ed.apply();
    }

    @Override
    protected void initView() {
        // The guard stops a repeated call from registering twice, which greenrobot EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        displayItems = new SparseArray<>(COUNT_STATUS_ITEM);
        prefs = getActivity().getSharedPreferences("TBD", Context.MODE_PRIVATE);

        // The mode is chosen by a substring of the host activity's class name, and any name not
        // matched falls to line stakeout, mode 2.
        String path = getActivity().getClass().getName();
        if (path.contains("PointSurveyActivity")) {
            surveyMode = 0;
        } else if (path.contains("PointLoftActivity") || path.contains("GarrobexCADActivity")) {
            surveyMode = 1;
        } else if (path.contains("AreaLoftActivity")) {
            surveyMode = 3;
        } else {
            surveyMode = 2;
        }

        // Must run after the mode is chosen, because the selectable items depend on it.
        allDisplays = StatusBarDisplay.getAllItems(surveyMode);

        String[] indexIds = null;

        // For each mode the two defaults differ only by swapping two adjacent ids, so the first
        // readouts follow the configured north/east coordinate order.
        if (surveyMode == 0) {
            if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH)
                indexIds = prefs.getString("StatusBarItemsSurvey",
                        "0;1;2;8;13;14").split(";");
            else
                indexIds = prefs.getString("StatusBarItemsSurvey",
                        "1;0;2;8;13;14").split(";");

        } else if (surveyMode == 1) {
            if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH)
                indexIds = prefs.getString("StatusBarItemsPointStakeout",
                        "18;22;19;20;13;14").split(";");
            else
                indexIds = prefs.getString("StatusBarItemsPointStakeout",
                        "18;22;20;19;13;14").split(";");

        } else if (surveyMode == 3) {
            if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
                indexIds = prefs.getString("StatusBarItemsAreaStakeoutNew",
                        "21;32;2;1;5;0").split(";");
            } else {
                indexIds = prefs.getString("StatusBarItemsAreaStakeoutNew",
                        "21;32;2;0;5;1").split(";");
            }
        } else {
            if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH)
                indexIds = prefs.getString("StatusBarItemsLineStakeoutNew",
                        "18;22;19;20;13;14").split(";");
            else
                indexIds = prefs.getString("StatusBarItemsLineStakeoutNew",
                        "18;22;20;19;13;14").split(";");
        }

        // A stored id that is not a number makes parseInt throw here.
        for (int i = 0; i < indexIds.length; i++) {
            int indexId = Integer.parseInt(indexIds[i]);
            StatusBarDisplay item = StatusBarDisplay.valueOf(indexId);

            displayItems.put(i, item);
        }

        updateLabels();

        mProject = app.getCurrentProject();
        coordFormat = SystemConfig.creatInist().getCoordFormat();
        lengthUnit = SystemConfig.creatInist().getLengthUnit();
        // The pattern has no date part, so the time readout shows only hours, minutes and seconds
        // on a 24-hour clock.
        timeFormat = new SimpleDateFormat("HH:mm:ss");

        // 初始化反向标识。
        if (mProject != null) {
            // 判断y轴方向，如果源坐标Y轴的方向与预期东方向相反，则需要反向东坐标
            if (!mProject.getCoordinateSystemDatum().getmProjetion().getXNorth())
                reverseNorth = true;
            // Each axis check can only set its flag; the scale test below then toggles both flags.
            if (!mProject.getCoordinateSystemDatum().getmProjetion().getYEast())
                reverseEast = true;

            // The toggle must come after the axis checks: a projection whose X is not north and
            // whose scale is negative ends with reverseNorth false.
            if (mProject.getCoordinateSystemDatum().getmProjetion().getdScale() < 0) {
                reverseEast = !reverseEast;
                reverseNorth = !reverseNorth;
            }
        }
    }

    /**
     * Puts a label chosen from the type in front of the height, which is converted to the
     * configured unit and shown to three decimals: slant, pole, or vertical for any other type.
     */
    private String formatAntHeight(AntHeightType hType, float height) {
        double fHeight = UnitUtilities.LengthConvert(height, SystemConfig.creatInist().getLengthUnit());
        switch (hType) {
            case AHT_S:
                return getString(R.string.public_survey_slant_height) + " " + String.format(Locale.ENGLISH, "%.3f", fHeight);
            case AHT_G:
                return getString(R.string.public_survey_pole_height) + " " + String.format(Locale.ENGLISH, "%.3f", fHeight);
            default:
                return getString(R.string.public_survey_vertical_height) + " " + String.format(Locale.ENGLISH, "%.3f", fHeight);
        }
    }

    /**
     * Entries are rebuilt for the mode, and point and area stakeout share one list, which must
     * follow the same order as allDisplays.
     */
    private void showItemChooser(final int index) {
        if (surveyMode == 0)
            entries2 = StatusBarDisplay.getSurveyEntries(getResources());
        else if (surveyMode == 1 || surveyMode == 3)
            entries2 = StatusBarDisplay.getPtLoftEntries(getResources());
        else //道路放样
            entries2 = StatusBarDisplay.getLineLoftEntries(getResources());

        // indexOfValue gives -1 when the current item is absent from allDisplays, and a checked
        // row of -1 leaves no row selected.
        int position = allDisplays.indexOfValue(displayItems.get(index));
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setSingleChoiceItems(entries2, position, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // setValueAt works by array position, which equals the slot key because keys 0..5
                // were inserted in order. After the labels are redrawn and the list is saved, the
                // new value appears on the next refresh event.
                displayItems.setValueAt(index, allDisplays.get(which));

                updateLabels();

                // 保存到首选项
                saveItemSettings();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 判断一个坐标点是否在后侧
     *
     * @param loftPoint 待判断坐标点
     * @return 判断结果
     */
    private boolean isBehindSegment(Coordinate loftPoint) {
        // Decides whether a point counts as behind the active segment's start. For a vertical
        // segment it is behind when its east value is at most the start's; for a horizontal one,
        // when its north value is at least the start's.
        boolean result = false;


        Coordinate pt1 = activeSegment.p0;
        Coordinate pt2 = activeSegment.p1;

        // 竖直线，在东坐标一侧
        if (pt1.x == pt2.x) {
            result = loftPoint.x <= pt1.x;
        } else if (pt1.y == pt2.y) {  // 角度为0，北坐标方向不变
            result = loftPoint.y >= pt1.y;
        } else {
            // fx is the signed perpendicular offset of the point from the segment line, positive
            // on the left when facing from p0 to p1, and zero or positive counts as behind.
            // Example: segment (0,0) to (1,1) has an angle of π/4, and a point at east 0, north 1
            // gives fx ≈ 0.707, so the result is true.
            double lineAngle = Math.atan2((pt2.y - pt1.y), (pt2.x - pt1.x));
            if (lineAngle < 0) {
                lineAngle += 6.283185307179586;
            } else if (lineAngle > 6.283185307179586) {
                lineAngle -= 6.283185307179586;
            }


            double fx = Math.cos(lineAngle) * (loftPoint.y - pt1.y) -
                    Math.sin(lineAngle) * (loftPoint.x - pt1.x);

            result = fx >= 0;
        }

        return result;
    }
}
