/*
 * Hosts the CAD drawing engine in an Android activity and uses it for GNSS stake-out. The user
 * taps a point, polyline, line, arc or circle, starts staking it out, and is guided by map
 * graphics, direction text, a bearing arrow and tones. The engine calls back through touchesEvent,
 * commandEvent, mcrxEntryPoint and openComplete, and buttons send numeric command codes that
 * commandEvent dispatches. Periodic EventBus refresh events move the position marker and update
 * guidance through runOnGLThreadForDraw, passing text back to the UI thread through
 * messageHandler. Surveying runs a one-second SurveyCountdown that averages accepted fixes;
 * storeSurveyPoint and saveSurveyPoint then persist the point and step to the next station.
 */
package com.galvevex.survey;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.LandaRex.McDbArc;
import com.LandaRex.McDbCircle;
import com.LandaRex.McDbEntity;
import com.LandaRex.McDbLayerTableRecord;
import com.LandaRex.McDbLine;
import com.LandaRex.McDbMxImageMark;
import com.LandaRex.McDbPoint;
import com.LandaRex.McDbPolyline;
import com.LandaRex.McGePoint3d;
import com.LandaRex.MrxDbgSelSet;
import com.LandaRex.MrxDbgUiPrPoint;
import com.LandaRex.LandaRexActivity;
import com.LandaRex.LandaRexHandle;
import com.LandaRex.MxFunction;
import com.LandaRex.MxLibDraw;
import com.galvevex.application.TBDApplication;
import com.galvevex.device.DeviceConnectActivity;
import com.galvevex.survey.fragment.DialogDrawSurveyFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.NavigateImageView;
import com.galvevex.view.TipCircleImageView;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.ProjectConfig;
import com.garrobex.config.SurveyConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.AntHeightType;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.DeviceMode;
import com.garrobex.constants.LanguageType;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.LoftPromptType;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.coordinate.CadLayoutParam;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.databases.LineStraightLine;
import com.garrobex.databases.LineStraightLineDao;
import com.garrobex.databases.LineSurveyLineDao;
import com.garrobex.databases.PointLoftPoint;
import com.garrobex.databases.PointLoftPointDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.databases.Project;
import com.garrobex.eventbus.EventFixedTimeRefresh;
import com.garrobex.eventbus.EventHighFixedTimeRefresh;
import com.garrobex.eventbus.EventStakeOutChange;
import com.garrobex.eventbus.EventSurveyHotKey;
import com.garrobex.gps.GNSSService;
import com.garrobex.gps.GpsObservationStatus;
import com.garrobex.gps.GpsObservationStatusEx;
import com.garrobex.io.StreamType;
import com.garrobex.sound.SoundPlayer;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.HtmlUtils;
import com.garrobex.utils.LanguageChange;
import com.garrobex.utils.TBDUtils;
import com.garrobex.utils.TimeUtilities;
import com.garrobex.utils.TrdUtils;
import com.garrobex.utils.UnitUtilities;
import com.garrobex.utils.Utilities;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ResizeLayout;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GarrobexCADActivity extends LandaRexActivity implements DialogDrawSurveyFragment.OnPointSavedListener {

    /**
     * Request code for the survey setup screen opened by onClickActionBarConfig. onActivityResult
     * reloads display settings only when the returned code matches this value.
     */
    public int requestCode = 1;
    /**
     * Latest accelerometer and magnetometer readings. The sensor listener replaces these arrays
     * with each event's values array, and updateHeading feeds both into
     * SensorManager.getRotationMatrix. They hold zeros until the first events arrive.
     */
    float[] accelerometerValues = new float[3];
    float[] magneticValues = new float[3];
    /**
     * Current receiver position in local grid coordinates, refreshed on each fix in
     * OnEventFixedTimeRefresh. Drawing calls pass posY as the drawing x and posX as the drawing y,
     * so X is the axis reported as north/south and Y the axis reported as east/west.
     */
    double posX = 0, posY = 0, posZ;
    /**
     * Distance along the current line or arc, measured from its start point and excluding the
     * start mileage. Stepping, both dialogs and pointAlongOffset all work in this offset. It is
     * saved into the line parameters, so it survives reselection of the same entity.
     */
    protected double currentStakeMile = 0;
    /**
     * Total chainage shown to the user: currentStakeMile plus the line's start point mileage. The
     * dialogs convert between the two by adding or subtracting getStartPointMileage.
     */
    protected double stakeMileTotal = 0;
    /**
     * When true, the chainage name gets a '0' after the plus sign, so 1250 reads K1+0250 instead
     * of K1+250. Both stake dialogs reset it to false before starting.
     */
    protected boolean padKilometer = false;
    /**
     * Index into the array from MxFunction.getAllLayer that commands 27, 28 and 29 toggle. The
     * layer list's click handlers set it to the clicked row before sending the command. Values at
     * or beyond the array length are ignored by those commands.
     */
    int selectedLayerIndex = 0;
    /**
     * Entity picked by the last tap in touchesEvent. touchedEntityType encodes its kind: 0
     * nothing, 1 point, 2 polyline, 3 line, 4 arc, 5 circle. onLoftClick branches on it and reads
     * the matching touched field below.
     */
    long touchedEntityId = 0;
    int touchedEntityType = 0;
    McDbPoint touchedPoint;
    McDbPolyline touchedPolyline;
    McDbLine touchedLine;
    McDbArc touchedArc;
    McDbCircle touchedCircle;
    protected Project project = null;
    /**
     * Phone compass azimuth in degrees within 0 to 360, written by updateHeading. The refresh loop
     * copies it into the receiver status as the azimuth used when no receiver heading is
     * available.
     */
    public float orientationDeg = 0.0f;
    /**
     * Time of the last processed fixed-time refresh, in milliseconds. Events arriving within 500
     * ms of it are dropped, and the auto-zoom compares it with lastZoomTime so that it zooms at
     * most once every 3000 ms.
     */
    private long lastRefreshTime = 0;
    private long lastZoomTime = 0;
    TextView titleView;
    TextView connectView;
    TextView drawingTextView;
    TextView positionView;
    TextView configView;
    ImageView gatherView;
    LinearLayout lineUpDownLayout;
    ImageView lineUpView;
    ImageView lineDownView;
    ImageView lockView;
    FrameLayout stateBarLayout2;
    ImageView stateBarView;
    TextView stakeoutTipView;
    TipCircleImageView bubbleTipView;
    NavigateImageView navigateView;
    ImageView layerView;
    ImageView explodeView;
    ImageView loftView;
    ImageView toolView;
    ImageView centerView;
    ImageView zoomView;
    View layerManagerView;
    ListView layerListView;
    private SurveyConfig surveyConfig = null;

    /**
     * Chooses the guidance text. LPT_ESWN reports north/south and east/west offsets on the grid;
     * any other value reports forward/backward and left/right offsets rotated by the current
     * heading. Reloaded from settings in onResume.
     */
    private LoftPromptType loftPromptType = LoftPromptType.LPT_ESWN;
    /**
     * Stake-out tolerance in length units, read in onResume. It is the radius of the guide circle
     * and the threshold for the arrival and warning tones. Copied into posLimit, it is also the
     * maximum distance from the loft point at which a survey is accepted.
     */
    private float stakeOutLimit;
    protected double stakeoutInterval;
    /**
     * When false, no arrival or warning tone is played during stake-out.
     */
    private boolean loftTone;

    /**
     * Set from the project projection in initState when an axis is not oriented the default way or
     * the scale is negative. The guidance text negates the matching offset, and the navigation
     * arrow view is mirrored with the same flags.
     */
    boolean flipEast = false;
    boolean flipNorth = false;

    private TBDApplication tbdApplication;
    /**
     * Project-scoped data access objects, created in initState only when a project is open. They
     * stay null otherwise; requestSurvey checks surveyPointDao for null.
     */
    protected PointSurveyPointDao surveyPointDao = null;
    protected PointLoftPointDao loftPointDao = null;
    protected LineStraightLineDao lineDao = null;
    /**
     * Target of the current stake-out. It is replaced when a point is picked, and reused with a
     * new name and position for each station of a line or arc stake-out. Guidance and limit checks
     * measure against its NEH position.
     */
    protected PointLoftPoint loftPoint = null;
    /**
     * Line record for the current line stake-out, with its parsed parameters below. polyLinePara
     * is used when line.getType() is 1 and arcPara when it is 2 or 3. The stored parameter JSON is
     * rewritten from these objects before each station.
     */
    protected LineStraightLine line = null;
    protected LineStraightLine.PolyLinePara polyLinePara = null;
    protected LineStraightLine.ArcPara arcPara = null;
    /**
     * True while guidance is active. Refresh guidance, the survey button and the hot key all
     * require it together with a non-null loftPoint.
     */
    public boolean stakingOut = false;
    /**
     * Point name range passed to queryByTermArray when loading displayed survey points. onResume
     * fills it only when the display filter setting is on; otherwise the previous values,
     * initially empty, remain.
     */
    String filterStart = "";
    String filterEnd = "";
    /**
     * Name, code and antenna height of the last saved point. When points are stored without the
     * confirmation dialog, pointName (regenerated after each save) and antHeight are applied
     * directly, and the code is left empty.
     */
    private String pointName;
    private String pointCode;
    private float antHeight;
    /**
     * Quality limits applied by checkSolutionLimits. These initial values hold only until
     * loadSolutionLimits or a SurveyCountdown constructor reads the configured limits for the
     * required solution type.
     */
    private float hrmsLimit = 0.01f;
    private float vrmsLimit = 0.02f;
    private int diffAgeLimit = 5;
    private SolutionStatus solutionLimit = SolutionStatus.FIX;
    /**
     * Target coordinates and direction angle of the current line or arc station, as returned by
     * LineStraightLine.pointAlongOffset or filled from the arc center. Its angle is sent with
     * EventStakeOutChange.
     */
    public TrdUtils.CoordinateAngle stakeAngle = null;
    /**
     * Maximum distance from the loft point at which checkSolutionLimits accepts a fix; a distance
     * equal to or beyond it fails. onResume sets it equal to stakeOutLimit.
     */
    public float posLimit = 0.0f;
    private SensorManager sensorManager;
    private Sensor accelerometerSensor, magneticSensor;
    /**
     * Set by openComplete. Until then OnEventFixedTimeRefresh returns at once, so no refresh or
     * drawing work happens before a drawing is open.
     */
    private boolean projectOpened = false;
    /**
     * Makes the view center on the position only for the first valid fix, so later refreshes do
     * not undo the user's panning.
     */
    private boolean mapCentered = false;
    public int pointStyle;
    public boolean displayFycjdLayoutPt;
    /**
     * Survey points drawn on the survey layer, loaded in openComplete and onActivityResult. It
     * stays null when the display option is off at open, and drawSurveyPoints then only clears the
     * layer.
     */
    List<PointSurveyPoint> displayedPoints;
    /**
     * Last computed distance to the stake point. Together with withinStakeRange, it drives the
     * enter and leave tone behaviour traced in the refresh handler.
     */
    double distToStake = 0;
    private boolean withinStakeRange = false;
    /**
     * Main-thread handler created in initState. Message what 100 carries the guidance text built
     * inside the drawing runnable.
     */
    private Handler messageHandler = null;
    /**
     * Per-sample records collected by SurveyCountdown when the smoothing report is enabled.
     * onPointSaved writes them to the report, and startSmoothing clears them before each new run.
     */
    public ArrayList<PointSurveyPoint> smoothPoints = new ArrayList<>();
    /**
     * Gate for createInterfaceLayout, which returns false without building anything while this is
     * false. onCreate sets it before calling super.onCreate.
     */
    protected boolean layoutReady = false;


    /**
     * Engine touch callback. Only type 0 is handled: it records which entity lies under the touch,
     * preferring point entities, and swaps the loft button icon to match. The icon work goes
     * through runOnUiThread, so it runs on the UI thread whatever thread delivers the touch. The
     * return value is always 0.
     */
    @Override
    public int touchesEvent(final int type, double x, double y) {
        if (type == 0) {
            // look for a point entity first
            long entityId = MxFunction.findEntAtPoint(x, y, "POINT");
            // Any hit in the point search returns here, even when its type name is not McDbPoint,
            // so the general entity search below is not reached for that touch.
            if (entityId != 0) {
                if (MxFunction.getTypeName(entityId).equals("McDbPoint")) {
                    McDbPoint point = new McDbPoint(entityId);
                    touchedPoint = point;
                    touchedEntityId = entityId;
                    touchedEntityType = 1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loftView.setImageResource(R.drawable.ic_survey_item_point_loft_small);
                            loftView.setTag(R.drawable.ic_survey_item_point_loft_small);
                        }
                    });
                }
                return 0;
            }

            // An empty type filter lets findEntAtPoint match any entity. Only polylines, lines,
            // arcs and circles are recorded; other types return without changing the previous
            // selection.
            long lineEntityId = MxFunction.findEntAtPoint(x, y, "");
            if (lineEntityId != 0) {
                String type_name = MxFunction.getTypeName(lineEntityId);
                if (type_name.equals("McDbPolyline")) {
                    McDbPolyline polyline = new McDbPolyline(lineEntityId);
                    touchedPolyline = polyline;
                    touchedEntityId = entityId;
                    touchedEntityType = 2;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loftView.setImageResource(R.drawable.ic_survey_item_line_loft_small);
                            loftView.setTag(R.drawable.ic_survey_item_line_loft_small);
                        }
                    });
                } else if (type_name.equals("McDbLine")) {
                    McDbLine line = new McDbLine(lineEntityId);
                    touchedLine = line;
                    touchedEntityId = entityId;
                    touchedEntityType = 3;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loftView.setImageResource(R.drawable.ic_survey_item_line_loft_small);
                            loftView.setTag(R.drawable.ic_survey_item_line_loft_small);
                        }
                    });
                } else if (type_name.equals("McDbArc")) {
                    McDbArc arc = new McDbArc(lineEntityId);
                    touchedArc = arc;
                    touchedEntityId = entityId;
                    touchedEntityType = 4;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loftView.setImageResource(R.drawable.ic_survey_item_line_loft_small);
                            loftView.setTag(R.drawable.ic_survey_item_line_loft_small);
                        }
                    });
                } else if (type_name.equals("McDbCircle")) {
                    McDbCircle circle = new McDbCircle(lineEntityId);
                    touchedCircle = circle;
                    touchedEntityId = entityId;
                    touchedEntityType = 5;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loftView.setImageResource(R.drawable.ic_survey_item_line_loft_small);
                            loftView.setTag(R.drawable.ic_survey_item_line_loft_small);
                        }
                    });
                }
                return 0;
            }

            // Nothing under the touch clears the selection type. The loft button then shows the
            // stop icon while a stake-out is running, so the same button can still end it.
            touchedEntityId = entityId;
            touchedEntityType = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!stakingOut) {
                        loftView.setImageResource(R.drawable.ic_cad_loft);
                        loftView.setTag(R.drawable.ic_cad_loft);
                    } else {
                        loftView.setImageResource(R.drawable.ic_cad_stoploft);
                        loftView.setTag(R.drawable.ic_cad_stoploft);
                    }
                }
            });
        }
        return 0;
    }

    /**
     * Handles the numeric command codes that buttons send through MxFunction.doCommand or
     * doThreadCommand: 23 centers on the position, 24 zooms to the drawing, 25 picks and stakes a
     * point, 26 opens the layer list, 27 to 29 toggle frozen, locked and off on the selected
     * layer, 30 explodes the selection and 31 toggles the background. Other codes do nothing.
     */
    @Override
    public void commandEvent(int commandType) {
        if (commandType == 24) {
            // zoom to the whole drawing
            MxFunction.zoomAll();
            // After fitting the whole drawing, a further 1.8 scale factor is applied to the view.
            MxFunction.zoomScale(1.8);
        } else if (commandType == 23) {
            // center on the current position
            MxFunction.zoomCenter(posY, posX);
        } else if (commandType == 25) {
            // pick a point on the drawing and stake it out
            MrxDbgUiPrPoint UiPrObj = new MrxDbgUiPrPoint();
            // The prompt object collects one point from the user. Only a go() status of 1
            // continues; any other status leaves the command without staking anything.
            UiPrObj.setOffsetInputPostion(true);
            UiPrObj.setCursorType(0);
            UiPrObj.setToucheType(2);
            long nStatus = UiPrObj.go();
            if (nStatus != 1) {
                return;
            }
            McGePoint3d point3d = UiPrObj.value();

            // The picked location must lie on some entity. A pick on empty space starts nothing
            // and shows no message.
            long entityId = MxFunction.findEntAtPoint(point3d.x, point3d.y, "");
            if (entityId != 0) {
                // Final copies let the UI-thread runnable read the picked coordinates.
                final double finalX = point3d.x;
                final double finalY = point3d.y;
                final double finalZ = point3d.z;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loft point name is the short drawing name, '(P)' and the entity id,
                        // the same scheme onLoftClick uses for a tapped point.
                        String project_name = ProjectConfig.creatInist().getShortCadName(SystemConfig.creatInist().getRecentCad());
                        String temp = project_name + "(P)" + entityId;
                        // Drawing y becomes the first (X) component and drawing x the second,
                        // matching the grid order used everywhere else in this class.
                        Position3d pos = new Position3d(finalY, finalX, finalZ);
                        // WGS84 latitude, longitude and height are kept alongside the grid
                        // position, converted from it with toBlh.
                        Position3d blh = tbdApplication.toBlh(pos);
                        PointLoftPoint point = new PointLoftPoint(temp, "", pos, CoordType.CT_NEH);
                        point.setLat84(blh.getLat());
                        point.setLon84(blh.getLon());
                        point.setHeight(blh.getHeight());
                        // Unlike a tapped point in onLoftClick, a picked point is also written to
                        // the loft point table.
                        loftPointDao.addUpdateLoftPoint(point);
                        loftPoint = point;

                        loftView.setImageResource(R.drawable.ic_cad_stoploft);
                        loftView.setTag(R.drawable.ic_cad_stoploft);
                        stakingOut = true;
                        // A single point has no neighbouring stations, so the previous/next
                        // buttons are hidden. stepNextStake treats this hidden state as the end of
                        // a point stake-out.
                        lineUpDownLayout.setVisibility(View.GONE);
                        EventBus.getDefault().post(new EventStakeOutChange(loftPoint, 0.0));
                    }
                });
            }
        } else if (commandType == 26) {
            // show the layer manager
            long[] layers = MxFunction.getAllLayer();
            if (layers == null) {
                return;
            }

            final List<CadLayoutParam> listLayerTable = new ArrayList<CadLayoutParam>();
            for (int i = 0; i < layers.length; i++) {
                McDbLayerTableRecord layerTable = new McDbLayerTableRecord(layers[i]);
                // Layers with the prefix tested here are the ones this class draws into (the loft
                // guide and survey layers), so they are left out of the list.
                if (layerTable.getName().startsWith("GARROBEX_")) {
                    continue;
                }
                CadLayoutParam LayoutParam = new CadLayoutParam();
                LayoutParam.bIsOff = layerTable.isOff();
                LayoutParam.bIsFrozen = layerTable.isFrozen();
                LayoutParam.bIsLock = layerTable.isLocked();
                LayoutParam.NAME = layerTable.getName();
                listLayerTable.add(LayoutParam);
            }

            final Runnable ShowDlg = new Runnable() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                public void run() {
                    LayerListAdapter adapter = new LayerListAdapter(listLayerTable);
                    layerListView.setAdapter(adapter);
                    // The popup is 200 units tall, scaled by screen density when the density is at
                    // least 1. Density 2.0 gives 400 pixels, while 0.75 keeps 200. The product is
                    // truncated to an int.
                    float density = getResources().getDisplayMetrics().density;
                    int height = 200;
                    if (density >= 1.0) {
                        height *= density;
                    }
                    final PopupWindow popupWindow = new PopupWindow(
                            layerManagerView, ActionBar.LayoutParams.MATCH_PARENT, height);
                    // A focusable popup with a background drawable and outside touches enabled is
                    // dismissed by tapping outside it.
                    popupWindow.setFocusable(true);
                    ColorDrawable dw = new ColorDrawable(0);
                    popupWindow.setBackgroundDrawable(dw);

                    popupWindow.setOutsideTouchable(true);
                    // show the list right above the layer button
                    int y = -(height + layerView.getHeight());
                    popupWindow.showAsDropDown(findViewById(R.id.idIvLoftMapLayer), 0, y, Gravity.START);
                    popupWindow.update();
                }
            };

            runOnUiThread(ShowDlg);

        } else if (commandType == 27) {
            // freeze / thaw the selected layer
            long[] layers = MxFunction.getAllLayer();
            if (layers == null) {
                return;
            }

            // Each of these toggles flips the current state of the layer at selectedLayerIndex.
            if (selectedLayerIndex < layers.length) {
                McDbLayerTableRecord layerTable = new McDbLayerTableRecord(layers[selectedLayerIndex]);
                if (layerTable.isFrozen()) {
                    layerTable.setFrozen(false);
                } else {
                    layerTable.setFrozen(true);
                }
            }
        } else if (commandType == 28) {
            // lock / unlock the selected layer
            long[] layers = MxFunction.getAllLayer();
            if (layers == null) {
                return;
            }

            if (selectedLayerIndex < layers.length) {
                McDbLayerTableRecord layerTable = new McDbLayerTableRecord(layers[selectedLayerIndex]);
                if (layerTable.isLocked()) {
                    layerTable.setIsLocked(false);
                } else {
                    layerTable.setIsLocked(true);
                }
            }
        } else if (commandType == 29) {
            // switch the selected layer on / off
            long[] layers = MxFunction.getAllLayer();
            if (layers == null) {
                return;
            }

            if (selectedLayerIndex < layers.length) {
                McDbLayerTableRecord layerTable = new McDbLayerTableRecord(layers[selectedLayerIndex]);
                if (layerTable.isOff()) {
                    layerTable.setIsOff(false);
                } else {
                    layerTable.setIsOff(true);
                }
            }
        } else if (commandType == 30) {
            // explode the selected polylines and block references
            MrxDbgSelSet selection = new MrxDbgSelSet();
            // Records whether anything was exploded, so the tip appears only when no selected
            // polyline or block reference was found.
            boolean flag = false;
            if (selection.currentSelect()) {
                for (int i = 0; i < selection.size(); i++) {
                    long id = selection.at(i);
                    if (id != 0) {
                        // Each selected entity is deselected. Polylines and block references are
                        // exploded into their parts, and the original entity is erased.
                        MxFunction.delSelect(id);
                        McDbEntity ent = new McDbEntity(id);
                        if (ent.getTypeName().equals("McDbPolyline") || ent.getTypeName().equals("McDbBlockReference")) {
                            ent.explode();
                            MxFunction.erase(id);
                            flag = true;
                        }
                    }
                }
            }

            if (!flag) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GarrobexCADActivity.this, getString(R.string.public_tips_please_select_block), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else if (commandType == 31) {
            // toggle the drawing background between black and white
            int bk = SystemConfig.creatInist().getCadBk();
            if (bk == 0) {
                SystemConfig.creatInist().setCadBk(1);
                MxFunction.setViewColor(255, 255, 255);
                MxFunction.sendStringToExecute("Mx_Regen");
            } else {
                SystemConfig.creatInist().setCadBk(0);
                MxFunction.setViewColor(0, 0, 0);
                MxFunction.sendStringToExecute("Mx_Regen");
            }
        }

    }


    /**
     * Engine lifecycle hook. On the init message it configures the engine once: hidden file
     * browser and toolbars, selection on, tool and menu files, undo, language, background, point
     * size and selection precision options.
     */
    @Override
    public void mcrxEntryPoint(int nMsg) {
        super.mcrxEntryPoint(nMsg);
        if (nMsg == LandaRexActivity.kInitAppMsg) {
            MxFunction.initLandaRex(true, "ExampleCompany", "ExampleUser", "10000000000",
                    "YOUR_LANDAREX_LICENSE_KEY");
            MxFunction.setAnimationInterval(0.05f);
            MxFunction.enableIdleStopRefresh(false);
            copyShxFile("aaa.shx");
            MxFunction.setShowFileBrowse(false);
            MxFunction.setShowUpToolBar(false);
            MxFunction.setShowDownToolBar(false);
            MxFunction.setShowReturnButton(false);
            MxFunction.enableSelect(true);
            MxFunction.enableGridEdit(false);
            MxFunction.setShowTip(true);
            MxFunction.enablePopToolbar(false);
            MxFunction.setToolFile("mxtool.json");
            MxFunction.setMenuFile("mxmenu.json");
            MxFunction.setReadFileContent(68432);

            MxFunction.addSupportAppName("Ports");
            MxFunction.addSupportAppName("PortLinks");
            MxFunction.addSupportAppName("*");

            MxFunction.enableUndo();
            MxFunction.setShowTitle(true);
            // drawing engine language follows the app language setting
            LanguageType type = SystemConfig.creatInist().getLanguageType();
            String language = Locale.getDefault().getLanguage().toUpperCase();
            if (type == LanguageType.LT_CHINESE) {
                MxFunction.setLanguage(1);
            } else if (type == LanguageType.LT_AUTO) {
                if (language.contains("ZH") || language.contains("CN")) {
                    MxFunction.setLanguage(1);
                } else {
                    MxFunction.setLanguage(0);
                }
            } else {
                MxFunction.setLanguage(0);
            }

            // Only the white background needs setting here; background 0 keeps the engine's own
            // default view color.
            int bk = SystemConfig.creatInist().getCadBk();
            if (bk == 1) {
                MxFunction.setViewColor(255, 255, 255);
            }

            MxFunction.enablePopToolbar(false);
            MxFunction.disabledCommandToolbar(true);
            MxFunction.setSaveZValue(true);
            MxFunction.setSaveDwgVersion(27);

            MxFunction.clearDefaultFavorite();
            // The fonts folder under the engine work directory becomes the only default favorite.
            MxFunction.addDefaultFavorite("MyFavorite",
                    MxFunction.getWorkDir() + "/fonts");
            MxFunction.is64Bit();

            MxFunction.setPointSize(0.1);
            MxFunction.setHighPrecisionSelect(true);
            MxFunction.setTouchReleaseSelect(true);
            MxFunction.setNewModeSavePreview(true);
            MxFunction.enableThreadSafety();
            MxFunction.enablePartialUpdate();
        }


    }

    /**
     * Called when a drawing has finished opening. It enables the refresh handler and, when the
     * FYCJD layout point option is on, loads survey points of that type within the name filter.
     * drawSurveyPoints then redraws the survey layer, or only clears it when the list is still
     * null.
     */
    @Override
    public void openComplete(boolean isLocalOverlord) {
        projectOpened = true;

        List<Integer> displayTypeList = new ArrayList<>();
        if (surveyConfig.getDisplayFYCJDLayoutPt())
            displayTypeList.add(PointType.PT_FYCJD.getIndexId());
        if (displayTypeList.size() > 0) {
            Integer[] intArray = new Integer[displayTypeList.size()];
            displayTypeList.toArray(intArray);
            displayedPoints =
                    surveyPointDao.queryByTermArray(intArray, filterStart, filterEnd);
        }

        drawSurveyPoints(displayedPoints);
    }

    @Override
    public void initComplete() {

    }

    /**
     * Holds the widgets of one layer list row. The xUtils injector fills the annotated fields from
     * the row view in the constructor.
     */
    private static class LayerViewHolder {
        @ViewInject(R.id.idListLayerOnOff)
        ImageView layerOnOffView;

        @ViewInject(R.id.idListLayerName)
        TextView layerNameView;

        @ViewInject(R.id.idListLayerFroken)
        ImageView layerFrozenView;

        @ViewInject(R.id.idListLayerLock)
        ImageView layerLockView;

        public LayerViewHolder(View aView) {
            x.view().inject(this, aView);
        }

    }


    /**
     * Adapter over a snapshot of layer states. Clicking a row's icons sends the toggle command for
     * that row, then flips the cached flag and icon without re-reading the layer from the engine.
     */
    public class LayerListAdapter extends BaseAdapter {
        private List<CadLayoutParam> layers = null;
        /**
         * Row drawn with the highlight background; -1 highlights no row.
         */
        private int selectedIndex = -1;

        public LayerListAdapter(List<CadLayoutParam> layers) {
            this.layers = layers;
        }


        @Override
        public int getCount() {
            if (layers != null) {
                return layers.size();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions at or past the end return null instead of throwing.
            if (layers != null && position < layers.size()) {
                return layers.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayerViewHolder viewHolder = null;
            // Rows are recycled. A new row is inflated and its holder stored in the tag only when
            // no convertView is supplied; otherwise the stored holder is reused.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listview_item_layout_manager, null);
                viewHolder = new LayerViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (LayerViewHolder) convertView.getTag();
            }

            CadLayoutParam layer = layers.get(position);
            // Every property of the row is set on each call, so a reused row never keeps icons or
            // highlight from its previous position.
            if (layer != null) {
                if (selectedIndex == position)
                    convertView.setBackgroundResource(R.color.color_device_setup_list);
                else
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                String strName = layer.NAME;

                viewHolder.layerNameView.setText(strName);
                if (layer.bIsOff) {
                    viewHolder.layerOnOffView.setImageResource(R.drawable.ic_cad_off);
                } else {
                    viewHolder.layerOnOffView.setImageResource(R.drawable.ic_cad_on);
                }

                if (layer.bIsLock) {
                    viewHolder.layerLockView.setImageResource(R.drawable.ic_cad_lock);
                } else {
                    viewHolder.layerLockView.setImageResource(R.drawable.ic_cad_unlock);
                }

                if (layer.bIsFrozen) {
                    viewHolder.layerFrozenView.setImageResource(R.drawable.ic_cad_frozen_1);
                } else {
                    viewHolder.layerFrozenView.setImageResource(R.drawable.ic_cad_frozen_0);
                }


                // Freezing selects this row's layer, sends command 27, flips the cached frozen
                // flag read back through the adapter and swaps the icon. Lock and on/off below
                // follow the same sequence with commands 28 and 29.
                viewHolder.layerFrozenView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedLayerIndex = position;
                        MxFunction.doCommand(27);
                        ((CadLayoutParam) layerListView.getAdapter().getItem(selectedLayerIndex)).bIsFrozen = !((CadLayoutParam) layerListView.getAdapter().getItem(selectedLayerIndex)).bIsFrozen;

                        if (((CadLayoutParam) layerListView.getAdapter().getItem(selectedLayerIndex)).bIsFrozen) {
                            ((ImageView) view).setImageResource(R.drawable.ic_cad_frozen_1);
                        } else {
                            ((ImageView) view).setImageResource(R.drawable.ic_cad_frozen_0);
                        }
                    }
                });


                // Same sequence as freezing, with command 28 and the lock flag.
                viewHolder.layerLockView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedLayerIndex = position;
                        MxFunction.doCommand(28);
                        ((CadLayoutParam) layerListView.getAdapter().getItem(selectedLayerIndex)).bIsLock = !((CadLayoutParam) layerListView.getAdapter().getItem(selectedLayerIndex)).bIsLock;

                        if (((CadLayoutParam) layerListView.getAdapter().getItem(selectedLayerIndex)).bIsLock) {
                            ((ImageView) view).setImageResource(R.drawable.ic_cad_lock);
                        } else {
                            ((ImageView) view).setImageResource(R.drawable.ic_cad_unlock);
                        }
                    }
                });

                // Same sequence with command 29 and the off flag; ic_cad_off shows while the layer
                // is switched off.
                viewHolder.layerOnOffView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedLayerIndex = position;
                        MxFunction.doCommand(29);
                        ((CadLayoutParam) layerListView.getAdapter().getItem(selectedLayerIndex)).bIsOff = !((CadLayoutParam) layerListView.getAdapter().getItem(selectedLayerIndex)).bIsOff;

                        if (((CadLayoutParam) layerListView.getAdapter().getItem(selectedLayerIndex)).bIsOff) {
                            ((ImageView) view).setImageResource(R.drawable.ic_cad_off);
                        } else {
                            ((ImageView) view).setImageResource(R.drawable.ic_cad_on);
                        }
                    }
                });

            }


            return convertView;
        }
    }


    /**
     * The engine work directory and package name are set in the constructor, so they are in place
     * before onCreate runs.
     */
    public GarrobexCADActivity() {
        LandaRexActivity.initWorkDir(TBDUtils.getExternalStorageDirectory(null) + "/GarrobexSurvey/CAD");
        LandaRexActivity.setPackageName("com.LandaRex");
    }

    /**
     * The order matters. layoutReady is set before super.onCreate so createInterfaceLayout builds
     * the views. setupActionBar must run before initState, because initState writes into the title
     * views it binds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        layoutReady = true;
        setEnableVirtualButton(true);
        super.onCreate(savedInstanceState);
        setupActionBar();
        initState();
        // The simple survey point icon is copied to the work directory, where drawSurveyPointMark
        // and drawSurveyPoints load it for point style 0.
        copyAssetsFileToSdcard("simplesurvey.png");
        Bundle extras = getIntent().getExtras();
        // A 'file' extra opens that drawing and records it as the recent drawing. Its short name
        // later prefixes loft point and line names.
        if (extras != null) {
            String file = extras.getString("file");
            if (!file.isEmpty()) {
                SystemConfig.creatInist().setRecentCad(file);
                MxFunction.openFile(file);
            }
        }
    }

    /**
     * Settings are reloaded on every resume, so changes made in the setup screen take effect when
     * the user returns. posLimit is tied to the stake-out tolerance here.
     */
    @Override
    public void onResume() {
        super.onResume();
        surveyConfig.getStakeOutDisLimit();
        stakeOutLimit = surveyConfig.getStakeOutDisLimit2();
        posLimit = stakeOutLimit;
        loftTone = surveyConfig.getLoftTone();
        loftPromptType = surveyConfig.getLoftPromptType();
        pointStyle = surveyConfig.getDisplayPointstyle();
        surveyConfig.getDisplayAllLayoutPt();
        displayFycjdLayoutPt = surveyConfig.getDisplayFYCJDLayoutPt();
        // Filter bounds change only when the filter option is on; turning it off keeps the last
        // bounds in the fields.
        if (SurveyConfig.creatInist().getDisplayPtFilter()) {
            filterStart = SurveyConfig.creatInist().getDisplayPtFilter_Start();
            filterEnd = SurveyConfig.creatInist().getDisplayPtFilter_End();
        }
        loadSolutionLimits();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageChange.changeLanguage(newBase));
    }

    /**
     * Keys are handled on events other than ACTION_DOWN. Key code 133 is posted as a survey hot
     * key event and reported as unconsumed; back shows the exit confirmation. The return
     * expression never passes back to the base class, so only the dialog's OK button finishes the
     * activity.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            // survey hot key
            if (keyCode == 133) {
                EventBus.getDefault().post(new EventSurveyHotKey(event.getKeyCode()));
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.public_tips_exit_loft);
                builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
                builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        finish();
                    }
                });
                builder.create().show();
            }
        }
        return keyCode != KeyEvent.KEYCODE_BACK && super.dispatchKeyEvent(event);
    }

    /**
     * The action bar home button shows the same exit confirmation as back. The item is still
     * passed to the base class afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.public_tips_exit_loft);
            builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            });
            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    finish();
                }
            });
            builder.create().show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Main-thread subscriber for the hot key event. It surveys only while a stake-out with a
     * target is running; otherwise it prompts the user to select a point. Always returns false.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public boolean onEventSurvey(EventSurveyHotKey key) {
        if (key.GetKeyCode() == 133) {
            if (loftPoint != null && stakingOut) {
                requestSurvey();
            } else {
                AndroidUtil.SoundToast(this, R.string.loft_select_point);
            }
        }
        return false;
    }

    /**
     * Builds the CAD screen once layoutReady is set: inflates the layout, binds the map buttons
     * and wires each to a handler or a numeric engine command. It then hands the frame, edit box
     * and GL surface to initInterfaceLayout and returns true.
     */
    @Override
    public boolean createInterfaceLayout() {
        if (!layoutReady)
            return false;
        setContentView(R.layout.layout_cadview);


        gatherView = (ImageView) findViewById(R.id.idIvLoftMapGather);
        stateBarLayout2 = (FrameLayout) findViewById(R.id.idFrameLayoutLoftMapStateBar);
        stateBarView = (ImageView) findViewById(R.id.idIvLoftMapStateBar);
        layerView = (ImageView) findViewById(R.id.idIvLoftMapLayer);
        explodeView = (ImageView) findViewById(R.id.idIvLoftMapExplode);
        loftView = (ImageView) findViewById(R.id.idIvLoftMapLoft);
        // onLoftClick reads this tag as an Integer and compares it with the stop icon id, so the
        // tag must mirror the icon. Every icon change in this class sets both.
        loftView.setTag(R.drawable.ic_cad_loft);
        toolView = (ImageView) findViewById(R.id.idIvLoftMapTool);
        centerView = (ImageView) findViewById(R.id.idIvLoftCenter);
        zoomView = (ImageView) findViewById(R.id.idIvLoftMapZoom);
        // The layer manager is inflated separately and not attached to the screen; command 26
        // shows it in a popup.
        layerManagerView = LayoutInflater.from(this).inflate(R.layout.layout_activity_cad_layoutman, null);
        layerListView = (ListView) layerManagerView.findViewById(R.id.idLvCADLayoutManage);
        lineUpDownLayout = (LinearLayout) findViewById(R.id.idlLineUpDown);
        lineUpView = (ImageView) findViewById(R.id.idIvPointLineUp);
        lineDownView = (ImageView) findViewById(R.id.idIvPointLineDown);
        lockView = (ImageView) findViewById(R.id.idIvLoftLock);
        stakeoutTipView = (TextView) findViewById(R.id.idTvStakeoutTip);
        bubbleTipView = (TipCircleImageView) findViewById(R.id.idCircleTip);
        navigateView = (NavigateImageView) findViewById(R.id.idIvIncludeMapNavigate);

        gatherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSurveyClick(view);
            }
        });

        stateBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLayerPanel(view);
            }
        });

        layerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLayerList(view);
            }
        });

        explodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onExplodeClick(view);
            }
        });

        loftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoftClick(view);
            }
        });

        lockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lock button runs command 25, the pick-and-stake command, through
                // doThreadCommand instead of doCommand.
                MxFunction.doThreadCommand(25);
            }
        });

        lineUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stepPrevStake(view);
            }
        });

        lineDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stepNextStake(view);
            }
        });

        zoomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MxFunction.doCommand(24);
            }
        });

        centerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MxFunction.doCommand(23);
            }
        });

        toolView.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onClick(View view) {
                showToolMenu(view);
            }
        });


        // The engine's frame, text input box and GL surface come from the inflated layout and are
        // handed to the base class together.
        ResizeLayout frameLayout = (ResizeLayout) findViewById(R.id.my_frame);
        Cocos2dxEditBox edittext = (Cocos2dxEditBox) findViewById(R.id.my_edittext);
        Cocos2dxGLSurfaceView glSurfaceView = (Cocos2dxGLSurfaceView) findViewById(R.id.view_cad);
        initInterfaceLayout(frameLayout, edittext, glSurfaceView);

        return true;
    }

    /**
     * Loads the required solution type and maximum differential age, then the horizontal and
     * vertical RMS limits configured for that solution type. A type outside the five cases keeps
     * the previous RMS limits.
     */
    public void loadSolutionLimits() {
        solutionLimit = SurveyConfig.creatInist().getSolutionLimit();
        diffAgeLimit = SurveyConfig.creatInist().getDiffAgeLimit();

        switch (solutionLimit) {
            case FIX:
                hrmsLimit = SurveyConfig.creatInist().getHrmsLimit();
                vrmsLimit = SurveyConfig.creatInist().getVrmsLimit();
                break;
            case SINGLE:
                hrmsLimit = SurveyConfig.creatInist().getHrmsLimitSingle();
                vrmsLimit = SurveyConfig.creatInist().getVrmsLimitSingle();
                break;
            case DGPS:
                hrmsLimit = SurveyConfig.creatInist().getHrmsLimitDGPS();
                vrmsLimit = SurveyConfig.creatInist().getVrmsLimitDGPS();
                break;
            case SBAS:
                hrmsLimit = SurveyConfig.creatInist().getHrmsLimitSBAS();
                vrmsLimit = SurveyConfig.creatInist().getVrmsLimitSBAS();
                break;
            case FLOAT:
                hrmsLimit = SurveyConfig.creatInist().getHrmsLimitFloat();
                vrmsLimit = SurveyConfig.creatInist().getVrmsLimitFloat();
                break;
            default:
                break;
        }
    }

    /**
     * Stakes out the current arc or circle station. It needs an open project, creates the loft
     * point if none exists and marks the stake-out as running. Stake type 1 targets the center,
     * named O, with angle 0. Otherwise the current offset is saved into the line record, a
     * chainage name is built, and the station position and direction come from pointAlongOffset.
     */
    public void startArcStakeOut() {
        if (!tbdApplication.isProjectOpened()) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_open_project);
            return;
        }

        if (loftPoint == null) {
            loftPoint = new PointLoftPoint();
            loftPoint.setCoordType(CoordType.CT_NEH);
        }
        loftView.setImageResource(R.drawable.ic_cad_stoploft);
        loftView.setTag(R.drawable.ic_cad_stoploft);
        stakingOut = true;
        if (arcPara.getStakeType() == 1) {
            // node mode: stake out the arc center
            loftPoint.setIsStakeOut(1);
            loftPoint.setPointName("O");
            if (stakeAngle == null) {
                stakeAngle = new TrdUtils.CoordinateAngle();
            }
            // The center's Y goes into stakeAngle.x and its X into stakeAngle.y before a
            // Position3d is built from stakeAngle.
            stakeAngle.x = arcPara.getCenterPos(CoordType.CT_NEH).getY();
            stakeAngle.y = arcPara.getCenterPos(CoordType.CT_NEH).getX();
            stakeAngle.z = arcPara.getCenterPos(CoordType.CT_NEH).getZ();
            Position3d position = new Position3d(stakeAngle);
            loftPoint.setPos(position, CoordType.CT_NEH);
            EventBus.getDefault().post(new EventStakeOutChange(loftPoint, 0.0));
        } else {
            // Saving the current offset into the stored parameters lets a later selection of the
            // same arc, found by line name in onLoftClick, resume at this station.
            arcPara.setCurrentStakeoutMile(currentStakeMile);
            line.setParameter(arcPara.toGson());
            lineDao.addOrUpdateStraightLien(line);

            loftPoint.setIsStakeOut(1);
            // The chainage is split into kilometres and metres. 1250.5 gives kilometer 1 and
            // curMiles 250.5, formatted as 250.5000, so the name is K1+250.5000. 2000.0 gives
            // kilometer 2 and 0.0000, which loses its .0000 suffix, so the name is K2+0. curMiles
            // is narrowed to float before formatting.
            double mile = currentStakeMile + arcPara.getStartPointMileage();
            int kilometer = (int) (mile / 1000);
            double curMiles = mile - kilometer * 1000;

            // chainage name in the form K<km>+<m>
            String temp = String.format(Locale.ENGLISH, "%.4f", (float) curMiles);
            if (temp.endsWith(".0000"))
                temp = temp.substring(0, temp.length() - 5);
            String pointName = "K" + kilometer + "+" + (padKilometer ? "0" : "") + temp;
            loftPoint.setPointName(pointName);
            // pointAlongOffset returns the station position and the line direction at that offset;
            // the angle travels with the change event.
            stakeAngle = LineStraightLine.pointAlongOffset(currentStakeMile, arcPara);
            Position3d position = new Position3d(stakeAngle);
            loftPoint.setPos(position, CoordType.CT_NEH);
            EventBus.getDefault().post(new EventStakeOutChange(loftPoint, stakeAngle.angle));
        }

    }


    /**
     * Shows the arc stake-out settings: start chainage, interval, and mode (interval or node). OK
     * converts the chainage into an offset along the arc, lets getNextMilesArc settle the current
     * offset, then dismisses the dialog and starts the arc stake-out. The dialog is not
     * cancelable.
     */
    public void showArcStakeDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final RelativeLayout dialog = (RelativeLayout) layoutInflater.inflate(R.layout.layout_dialog_arcline_loft, null);

        AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setCancelable(false);
        // The dialog is shown first and its window content replaced afterwards, so the custom
        // layout is not overwritten by the dialog's own layout set up on show.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(dialog);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the edit fields in the custom content bring up the
        // soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams params = window.getAttributes();
        // The flags are replaced with only FLAG_DIM_BEHIND on the window's own attributes object,
        // which is then written back.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(window.getAttributes());
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        // The dialog spans the full screen width and wraps its height.
        window.setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);

        final EditTextWithDel bMiles = (EditTextWithDel) dialog.findViewById(R.id.idEtTextBeginMiles);
        final EditTextWithDel sInterval = (EditTextWithDel) dialog.findViewById(R.id.idEtTextStakeoutInterval);
        final RadioButton rbInterval = (RadioButton) dialog.findViewById(R.id.idRbLoftInterval);
        final RadioButton rbPoint = (RadioButton) dialog.findViewById(R.id.idRbLoftNode);
        final RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.layout_radio);

        bMiles.setCoordinateType(5);
        bMiles.setFormatMode(3);

        sInterval.setCoordinateType(6);
        sInterval.setFormatMode(3);

        // The mode radio buttons start from the stored stake type: 0 is interval and 1 is node.
        // The interval field is enabled only in interval mode.
        if (arcPara.getStakeType() == 0) {
            rbInterval.setChecked(true);
            rbPoint.setChecked(false);
            sInterval.setEnabled(true);
        } else if (arcPara.getStakeType() == 1) {
            rbInterval.setChecked(false);
            rbPoint.setChecked(true);
            sInterval.setEnabled(false);
        }


        ImageView iRecentMiles = (ImageView) dialog.findViewById(R.id.idIvRecentMiles);
        iRecentMiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fills the start chainage with the arc offset nearest to the current position
                // plus the start mileage. It does nothing when there is no positioned receiver.
                if (!checkGnssReady())
                    return;

                // mileage of the arc point closest to the current position
                Position3d position = tbdApplication.toXyh(getCurrentPosition(), false);
                currentStakeMile = LineStraightLine.getNearByMilesArc(arcPara, position.getX(), position.getY());
                stakeMileTotal = currentStakeMile + arcPara.getStartPointMileage();
                bMiles.setText(String.format(Locale.ENGLISH, "%.4f", stakeMileTotal));
            }
        });


        Button btnOk = (Button) dialog.findViewById(R.id.idBtnOk);


        // Prefills the stored offset plus start mileage; an offset of 12 with start mileage 100
        // shows 112.0000.
        bMiles.setText(String.format(Locale.ENGLISH, "%.4f", arcPara.getCurrentStakeoutMile() + arcPara.getStartPointMileage()));
        sInterval.setText("" + arcPara.getStakeoutInterval());

        // The mode is written to arcPara as soon as a radio button changes, before OK is pressed.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.idRbLoftInterval:
                        rbInterval.setChecked(true);
                        rbPoint.setChecked(false);
                        sInterval.setEnabled(true);
                        arcPara.setStakeType(0);
                        break;
                    case R.id.idRbLoftNode:
                        rbInterval.setChecked(false);
                        rbPoint.setChecked(true);
                        sInterval.setEnabled(false);
                        arcPara.setStakeType(1);
                        break;
                    default:
                        break;
                }

            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With an empty field, the total chainage falls back to the start mileage and the
                // dialog stays open; nothing is started.
                if (bMiles.getText().toString().isEmpty() || sInterval.getText().toString().isEmpty()) {
                    rg.getCheckedRadioButtonId();

                    stakeMileTotal = arcPara.getStartPointMileage();
                } else {
                    stakeMileTotal = Double.parseDouble(bMiles.getText().toString());
                    stakeoutInterval = Double.parseDouble(sInterval.getText().toString());
                    padKilometer = false;
                    // hide keyboard
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    // The interval stored in the parameters falls back to 0 if parsing fails here.
                    double interval = 0;
                    try {
                        interval = Double.parseDouble(sInterval.getText().toString());
                    } catch (Exception ex) {
                    }
                    arcPara.setStakeoutInterval(interval);
                    // The total chainage is turned back into an offset along the arc (112 with
                    // start mileage 100 becomes 12), then passed to getNextMilesArc with step 0
                    // and interval 0.0. Its result becomes the current offset, and the displayed
                    // total is recomputed from it.
                    currentStakeMile = LineStraightLine.getNextMilesArc(stakeMileTotal - arcPara.getStartPointMileage(), 0, 0.0, arcPara);

                    stakeMileTotal = currentStakeMile + arcPara.getStartPointMileage();

                    dlg.dismiss();
                    startArcStakeOut();
                }

            }
        });
    }


    /**
     * Stops compass updates and removes the EventBus registration made in initState.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (sensorManager != null)
            sensorManager.unregisterListener(sensorListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stores the latest accelerometer and magnetic readings and recomputes the compass azimuth on
     * every event. When the receiver reports a usable tilt or heading, the compass result goes
     * only into orientationDeg, and heading keeps the receiver value set by the refresh loop.
     * Otherwise heading follows the compass.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticValues = event.values;
            }

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues = event.values;
            }


            // the receiver heading wins over the phone compass when available
            GNSSService gnssService = tbdApplication.getGnssService();
            if (gnssService != null && ((gnssService.getGNSS().getTiltStatus() == 1 && gnssService.GetDevice().isMbTiltState())
                    || gnssService.getGNSS().getHeadingStatus() != 0
            )) {
                updateHeading();
            } else {
                heading = updateHeading();
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * Computes the compass azimuth from the stored readings. The rotation matrix from gravity and
     * the magnetic field gives an azimuth in radians between -π and π, which is converted to
     * degrees and shifted into 0 to 360, so -30 becomes 330. Updates orientationDeg and returns
     * it.
     */
    private float updateHeading() {
        float[] values = new float[3];
        float[] R = new float[9];

        // The inclination matrix is not needed, so null is passed in its place.
        SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticValues);
        SensorManager.getOrientation(R, values);
        // rotation around the Z axis in the horizontal plane
        values[0] = (float) Math.toDegrees(values[0]);

        if (values[0] < 0) {
            orientationDeg = 360 + values[0];
        } else {
            orientationDeg = values[0];
        }

        return orientationDeg;
    }


    /**
     * Heading in degrees used to rotate the position marker. It is the receiver heading, truncated
     * to whole degrees, when tilt or heading data is present, and the compass azimuth otherwise.
     */
    public float heading = 0;

    /**
     * Polyline and line counterpart of showArcStakeDialog, with the same layout and flow. The
     * nearest offset comes from the vertex list and stake type, and OK starts
     * startPolylineStakeOut.
     */
    public void showPolylineStakeDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final RelativeLayout dialog = (RelativeLayout) layoutInflater.inflate(R.layout.layout_dialog_polyline_loft, null);

        AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setCancelable(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(dialog);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(window.getAttributes());
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        window.setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);

        final EditTextWithDel bMiles = (EditTextWithDel) dialog.findViewById(R.id.idEtTextBeginMiles);
        final EditTextWithDel sInterval = (EditTextWithDel) dialog.findViewById(R.id.idEtTextStakeoutInterval);
        final RadioButton rbInterval = (RadioButton) dialog.findViewById(R.id.idRbLoftInterval);
        final RadioButton rbPoint = (RadioButton) dialog.findViewById(R.id.idRbLoftNode);
        final RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.layout_radio);

        bMiles.setCoordinateType(5);
        bMiles.setFormatMode(3);

        sInterval.setCoordinateType(6);
        sInterval.setFormatMode(3);

        // Stake type 0 means interval mode and 1 means node mode, matching the radio buttons.
        if (polyLinePara.getStakeType() == 0) {
            rbInterval.setChecked(true);
            rbPoint.setChecked(false);
            sInterval.setEnabled(true);
        } else if (polyLinePara.getStakeType() == 1) {
            rbInterval.setChecked(false);
            rbPoint.setChecked(true);
            sInterval.setEnabled(false);
        }


        ImageView iRecentMiles = (ImageView) dialog.findViewById(R.id.idIvRecentMiles);
        iRecentMiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkGnssReady())
                    return;

                // mileage of the line point closest to the current position
                Position3d position = tbdApplication.toXyh(getCurrentPosition(), false);
                // getNearByMiles finds the offset on the vertex list nearest to the current grid
                // position; the stake type is passed as its first argument.
                currentStakeMile = LineStraightLine.getNearByMiles(polyLinePara.getStakeType(),
                        polyLinePara.arrayPoint, position.getX(), position.getY());
                stakeMileTotal = currentStakeMile + polyLinePara.getStartPointMileage();
                bMiles.setText(String.format(Locale.ENGLISH, "%.4f", stakeMileTotal));
            }
        });


        Button btnOk = (Button) dialog.findViewById(R.id.idBtnOk);


        bMiles.setText(String.format(Locale.ENGLISH, "%.4f", polyLinePara.getCurrentStakeoutMiles() + polyLinePara.getStartPointMileage()));
        sInterval.setText("" + polyLinePara.getStakeoutInterval());

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.idRbLoftInterval:
                        rbInterval.setChecked(true);
                        rbPoint.setChecked(false);
                        sInterval.setEnabled(true);
                        polyLinePara.setStakeType(0);
                        break;
                    case R.id.idRbLoftNode:
                        rbInterval.setChecked(false);
                        rbPoint.setChecked(true);
                        sInterval.setEnabled(false);
                        polyLinePara.setStakeType(1);
                        break;
                    default:
                        break;
                }

            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields must be filled; otherwise OK does nothing and the dialog stays up.
                if (!bMiles.getText().toString().isEmpty() && !sInterval.getText().toString().isEmpty()) {
                    stakeMileTotal = Double.parseDouble(bMiles.getText().toString());
                    stakeoutInterval = Double.parseDouble(sInterval.getText().toString());
                    padKilometer = false;
                    // hide keyboard
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    double interval = 0;
                    try {
                        interval = Double.parseDouble(sInterval.getText().toString());
                    } catch (Exception ex) {
                    }
                    polyLinePara.setStakeoutInterval(interval);
                    // The total chainage minus the start mileage gives the offset handed to
                    // getNextMiles with step 0 and interval 0.0, the same settling step as in the
                    // arc dialog.
                    currentStakeMile = LineStraightLine.getNextMiles(polyLinePara.getStakeType(),
                            stakeMileTotal - polyLinePara.getStartPointMileage(), 0, 0.0, polyLinePara.arrayPoint);

                    stakeMileTotal = currentStakeMile + polyLinePara.getStartPointMileage();

                    dlg.dismiss();
                    startPolylineStakeOut();

                }

            }
        });
    }


    /**
     * Averages positions once per second for the configured time and then stores the survey point.
     */
    public class SurveyCountdown implements Runnable {

        /**
         * Context used to build the countdown dialog and read its colors.
         */
        private Context context;
        /**
         * Accepted samples still needed in the current round. It is shown before being
         * decremented, so a five-second run displays 5, 4, 3, 2, 1.
         */
        private int remaining;

        /**
         * Samples per round, restored into remaining when a further round begins after an RTK
         * reset.
         */
        private int totalSeconds;
        /**
         * Rounds left. When a round's samples are done this drops by one, and a value still above
         * 0 triggers an RTK reset and another round. startSmoothing passes 0, so one round runs
         * and the value ends at -1.
         */
        private int resetsLeft;
        private Handler handler = null;
        /**
         * Set by the stop button, the back key or a failed reset. finishCountdown then stores
         * nothing.
         */
        private boolean stopped;
        /**
         * True from the RTK reset request until its result message arrives; sampling pauses
         * meanwhile.
         */
        private boolean waitingReset;

        private TextView countView;
        private AlertDialog dialog;
        /**
         * Time of the last reset result. Sampling needs more than 4000 ms since it; with the
         * initial 0, the first sample is not delayed.
         */
        private long lastSampleTime;

        /**
         * Geodetic positions that passed the quality checks, averaged in finishCountdown.
         */
        private List<Position3d> samples;

        /**
         * Creates and shows the countdown dialog with a stop button, and reloads the RMS limits
         * for the required solution type. The caller posts the instance to run, and each run
         * reschedules itself one second later.
         */
        public SurveyCountdown(Context _context, int _seconds, int _resets) {
            remaining = 0;
            handler = null;
            stopped = false;
            resetsLeft = 0;
            waitingReset = false;
            lastSampleTime = 0;
            // Receives the RTK reset result as message 130. An arg1 of 1 means success and updates
            // the text; anything else marks the run stopped. In both cases the 4-second wait
            // restarts and sampling resumes.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // RTK reset result
                    if (msg.what == 130) {
                        if (msg.arg1 == 1) {
                            Toast.makeText(GarrobexCADActivity.this, R.string.response_rtkreset_ok, Toast.LENGTH_SHORT).show();
                            countView.setText(getString(R.string.survey_config_rtkreset_finish));
                        } else {
                            Toast.makeText(GarrobexCADActivity.this, R.string.response_rtkreset_ng, Toast.LENGTH_SHORT).show();
                            stopped = true;
                        }
                        lastSampleTime = System.currentTimeMillis();
                        waitingReset = false;
                    }
                }
            };


            totalSeconds = _seconds;
            resetsLeft = _resets;
            samples = new ArrayList<>();
            samples.clear();
            context = _context;
            remaining = totalSeconds;
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.style_transparent_no_title);
            builder.setCancelable(false);
            builder.setTitle("");

            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            // Back on key release, when not canceled, stops the run, removes pending callbacks and
            // closes the dialog.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
                        stopped = true;
                        handler.removeCallbacks(SurveyCountdown.this);
                        dialog.dismiss();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // The dialog is shown before its content view is set, so the inflated layout replaces
            // the one installed on show.
            dialog.show();
            View layout = LayoutInflater.from(dialog.getContext()).inflate(R.layout.layout_pointalert, null);
            dialog.setContentView(layout);
            countView = (TextView) layout.findViewById(R.id.idTimeText);
            countView.setText("" + remaining);
            countView.setTextColor(context.getResources().getColor(R.color.color_perference_item_content));
            countView.setTextSize(80);
            countView.setGravity(Gravity.CENTER);
            View btnStop = layout.findViewById(R.id.idBtStop);
            btnStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stopped = true;
                    handler.removeCallbacks(SurveyCountdown.this);
                    dialog.dismiss();
                }
            });

            // Same selection as loadSolutionLimits. It refreshes the activity's limits used by
            // checkSolutionLimits during sampling.
            solutionLimit = SurveyConfig.creatInist().getSolutionLimit();
            switch (solutionLimit) {
                case FIX:
                    hrmsLimit = SurveyConfig.creatInist().getHrmsLimit();
                    vrmsLimit = SurveyConfig.creatInist().getVrmsLimit();
                    break;
                case SINGLE:
                    hrmsLimit = SurveyConfig.creatInist().getHrmsLimitSingle();
                    vrmsLimit = SurveyConfig.creatInist().getVrmsLimitSingle();
                    break;
                case DGPS:
                    hrmsLimit = SurveyConfig.creatInist().getHrmsLimitDGPS();
                    vrmsLimit = SurveyConfig.creatInist().getVrmsLimitDGPS();
                    break;
                case SBAS:
                    hrmsLimit = SurveyConfig.creatInist().getHrmsLimitSBAS();
                    vrmsLimit = SurveyConfig.creatInist().getVrmsLimitSBAS();
                    break;
                case FLOAT:
                    hrmsLimit = SurveyConfig.creatInist().getHrmsLimitFloat();
                    vrmsLimit = SurveyConfig.creatInist().getVrmsLimitFloat();
                    break;
                default:
                    break;
            }
        }

        /**
         * One tick per second. When no samples or rounds remain it finishes. Otherwise it tries to
         * take one sample and reposts itself, so a tick whose fix fails the checks just waits for
         * the next second without counting.
         */
        @Override
        public void run() {
            // With 0 seconds configured this is true on the first tick, so finishCountdown runs
            // with no samples and stores nothing.
            if (!(remaining > 0 || resetsLeft > 0)) {
                finishCountdown();
                return;
            }

            // A sample needs a position and a fix that passes checkSolutionLimits. Messages are
            // off, so failing ticks stay quiet.
            if (!waitingReset && System.currentTimeMillis() - lastSampleTime > 4000) {
                Position3d pos = getCurrentPosition();
                if (pos != null && checkSolutionLimits(false)) {
                    // The first accepted sample of a run records the receiver's UTC time as the
                    // start time and resets the statistics; startSmoothing sets startTime to null
                    // for this.
                    if (startTime == null) {
                        java.util.Date date = tbdApplication.getGnssService().getGNSS().getTime().getUTCDate();
                        startTime = new Date(date.getTime());
                        sampleCount = 0;
                        worstDiffAge = -1;
                        bestDiffAge = -1;
                        solutionIndex = -1;
                    }
                    samples.add(pos);
                    GNSSService gnssService = tbdApplication.getGnssService();
                    GpsObservationStatus observeStatus = ((GpsObservationStatusEx) gnssService.getGNSS());
                    // worstDiffAge keeps the largest differential age and bestDiffAge the
                    // smallest, with -1 meaning unset: ages 2, 5, 3 leave worst 5 and best 2.
                    // solutionIndex keeps the highest solution index seen.
                    if (worstDiffAge == -1 || worstDiffAge < observeStatus.getiDelay())
                        worstDiffAge = observeStatus.getiDelay();
                    if (bestDiffAge == -1 || bestDiffAge > observeStatus.getiDelay())
                        bestDiffAge = observeStatus.getiDelay();
                    if (solutionIndex == -1 || solutionIndex < observeStatus.getSol().getIndexId())
                        solutionIndex = observeStatus.getSol().getIndexId();
                    sampleCount++;
                    countView.setText("" + remaining);
                    remaining--;

                    // End of a round. With rounds still left, an RTK reset is requested through
                    // the device, the handler receives its result, and remaining is refilled for
                    // the next round.
                    if (remaining == 0) {
                        resetsLeft--;
                        if (resetsLeft > 0) {
                            countView.setText(getString(R.string.survey_config_rtkreset));
                            waitingReset = true;
                            remaining = totalSeconds;
                            gnssService.GetDevProceduer().ResetRTK(handler);
                        }
                    }

                    // keep each sample for the smoothing report
                    if (SurveyConfig.creatInist().getSmoothReport()) {
                        PointSurveyPoint point = new PointSurveyPoint();
                        GpsObservationStatus gps = tbdApplication.getGnssService().getGNSS();
                        point.setLat84(pos.getLat());
                        point.setLon84(pos.getLon());
                        point.setHeight(pos.getHeight());
                        Position3d xyh = tbdApplication.toXyh(pos, true);
                        point.setN(xyh.getX());
                        point.setE(xyh.getY());
                        point.setH(xyh.getZ());
                        java.util.Date date = gps.getTime().getUTCDate();
                        point.setTime(new Date(date.getTime()));
                        smoothPoints.add(point);
                    }
                }
            }


            // Reposting after every tick keeps the countdown going; only finishCountdown or the
            // stop paths remove it.
            handler.postDelayed(this, 1000);
        }

        /**
         * Ends the run. It does nothing if stopped. Otherwise it removes pending ticks and closes
         * the dialog; with at least one sample, it averages the positions, collects satellite,
         * cut-off and antenna details into the activity fields and calls storeSurveyPoint. Returns
         * true only when it reaches storeSurveyPoint.
         */
        private boolean finishCountdown() {
            if (stopped)
                return false;

            handler.removeCallbacks(SurveyCountdown.this);
            dialog.dismiss();

            if (samples.size() <= 0)
                return false;


            // Plain arithmetic means over all samples: latitudes 30.0000001 and 30.0000003 average
            // to 30.0000002.
            double sumB = 0;
            double sumL = 0;
            double sumHAverage = 0;
            for (Position3d pos : samples) {
                sumB += pos.getLat();
                sumL += pos.getLon();
                sumHAverage += pos.getHeight();
            }

            if (samples.size() > 0) {
                sumB /= samples.size();
                sumL /= samples.size();
                sumHAverage /= samples.size();
            }

            Position3d pos = new Position3d(sumB, sumL, sumHAverage);

            GNSSService gnssService = tbdApplication.getGnssService();
            gnssService.getGNSS().getSol();
            elevMask = gnssService.GetDevice().GetCutOff();
            usedSatCount = ((GpsObservationStatusEx) gnssService.getGNSS()).getnUsedSatNum();
            observedSatCount = ((GpsObservationStatusEx) gnssService.getGNSS()).getTotalVisibleNum();
            constellationCount = ((GpsObservationStatusEx) gnssService.getGNSS()).getTotalConstellNum();
            SystemConfig systemConfig = SystemConfig.creatInist();
            // The antenna height type is recorded as Vertical for AHT_H, Slant for AHT_S and Pole
            // for anything else.
            antHeightNoCor = systemConfig.getAntHeight();
            if (systemConfig.getAntHeightType() == AntHeightType.AHT_H)
                surveyMethod = "Vertical";
            else if (systemConfig.getAntHeightType() == AntHeightType.AHT_S)
                surveyMethod = "Slant";
            else
                surveyMethod = "Pole";
            antType = systemConfig.getAntType();
            // storeSurveyPoint repeats the GNSS and quality checks with messages on, so a fix that
            // has degraded by the end stores nothing.
            storeSurveyPoint(pos);

            return true;
        }
    }


    /**
     * Statistics of the latest averaging run, written by SurveyCountdown and copied into the
     * stored point by storeSurveyPoint. A null startTime makes the point use its own time.
     */
    protected Date startTime = null;
    protected Integer sampleCount = 0;
    protected String surveyMethod;
    protected float elevMask = 0;
    protected Integer usedSatCount = 0;
    protected Integer observedSatCount = 0;
    protected Integer constellationCount = 0;
    protected float worstDiffAge = -1;
    protected float bestDiffAge = -1;
    protected float antHeightNoCor = 0;
    protected Integer solutionIndex = -1;
    protected String antType = "";


    /**
     * Sets up state that does not depend on the drawing: title, the UI handler for guidance text,
     * settings, project data access and axis flips, compass sensors and the EventBus registration.
     * It reads navigateView and bubbleTipView, bound in createInterfaceLayout, and titleView and
     * drawingTextView, bound in setupActionBar, so those views must already exist.
     */
    public void initState() {
        getSupportActionBar().setTitle(R.string.title_activity_cad_text);
        tbdApplication = (TBDApplication) this.getApplicationContext();
        tbdApplication.keepScreenOn = true;

        // Message 100 sets the guidance text. The color contrasts with the background setting:
        // white on black (0), black on white.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // stake-out prompt text
                if (msg.what == 100) {
                    stakeoutTipView.setText(msg.obj.toString());
                    if (SystemConfig.creatInist().getCadBk() == 0) {
                        stakeoutTipView.setTextColor(Color.WHITE);
                    } else {
                        stakeoutTipView.setTextColor(Color.BLACK);
                    }
                }
            }
        };

        surveyConfig = SurveyConfig.creatInist();
        project = tbdApplication.getCurrentProject();
        // Without a project, the data access objects stay null and the axis flips stay false; only
        // a tip is shown.
        if (project != null) {
            surveyPointDao = new PointSurveyPointDao(project.getProjectName());
            loftPointDao = new PointLoftPointDao(project.getProjectName());
            lineDao = new LineStraightLineDao(project.getProjectName());
            new LineSurveyLineDao(project.getProjectName());
            pointName = surveyPointDao.GeneratePointName();

            // Each axis not in its default orientation sets its flip, and a negative scale then
            // inverts both. XNorth true, YEast false and scale -1 give flipNorth true and flipEast
            // false.
            if (project.getCoordinateSystemDatum().getmProjetion().getXNorth() == false)
                flipNorth = true;
            if (project.getCoordinateSystemDatum().getmProjetion().getYEast() == false)
                flipEast = true;
            if (project.getCoordinateSystemDatum().getmProjetion().getdScale() < 0) {
                flipEast = !flipEast;
                flipNorth = !flipNorth;
            }
            navigateView.flipX = flipEast;
            navigateView.flipY = flipNorth;

        } else {
            AndroidUtil.SoundToast(this, R.string.Pt_Correct_check_prj);
        }


        // The accelerometer and magnetometer are registered with the shared listener at the normal
        // rate and unregistered in onDestroy. One heading is computed immediately.
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            sensorManager.registerListener(sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(sensorListener, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);


            updateHeading();
        }

        // Registering only when not yet registered avoids registering the same subscriber twice,
        // which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        titleView.setText(R.string.title_activity_cad_text);


        drawingTextView.setVisibility(View.GONE);

        // The tilt bubble is shown only when enabled in settings; INVISIBLE keeps its layout
        // space.
        if (surveyConfig.getDisplayBubble()) {
            bubbleTipView.setVisibility(View.VISIBLE);
        } else {
            bubbleTipView.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Stakes out the polyline station at currentStakeMile. It saves the offset into the line
     * record, reuses or creates the loft point, names it by chainage, places it with
     * pointAlongOffset on the vertex list and posts the change with the station direction. It
     * needs an open project and a line.
     */
    public void startPolylineStakeOut() {
        if (!tbdApplication.isProjectOpened()) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_open_project);
            return;
        }

        if (line == null)
            return;

        // Saving first means a later selection of the same polyline, found by its name, resumes at
        // this station.
        polyLinePara.setCurrentStakeoutMile(currentStakeMile);
        line.setParameter(polyLinePara.toGson());
        lineDao.addOrUpdateStraightLien(line);

        if (loftPoint == null) {
            loftPoint = new PointLoftPoint();
            loftPoint.setCoordType(CoordType.CT_NEH);
        }

        loftPoint.setIsStakeOut(1);
        loftView.setImageResource(R.drawable.ic_cad_stoploft);
        loftView.setTag(R.drawable.ic_cad_stoploft);
        stakingOut = true;
        // Same chainage naming as startArcStakeOut: an offset of 734.2 with start mileage 500 is
        // 1234.2, giving K1+234.2000.
        double mile = currentStakeMile + polyLinePara.getStartPointMileage();
        int kilometer = (int) (mile / 1000);
        double curMiles = mile - kilometer * 1000;

        // chainage name in the form K<km>+<m>
        String temp = String.format(Locale.ENGLISH, "%.4f", (float) curMiles);
        if (temp.endsWith(".0000"))
            temp = temp.substring(0, temp.length() - 5);

        String pointName = "K" + kilometer + "+" + (padKilometer ? "0" : "") + temp;

        loftPoint.setPointName(pointName);

        stakeAngle = LineStraightLine.pointAlongOffset(currentStakeMile, polyLinePara.arrayPoint);
        Position3d position = new Position3d(stakeAngle);
        loftPoint.setPos(position, CoordType.CT_NEH);
        EventBus.getDefault().post(new EventStakeOutChange(loftPoint, stakeAngle.angle));
    }

    /**
     * Returns false with a tip when the GNSS service is not started or the receiver reports no
     * solution; a null service object passes. Tips go through runOnUiThread because this is also
     * called from the drawing runnable of the refresh handler.
     */
    public boolean checkGnssReady() {
        if (!GNSSService.IsServiceStarted()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AndroidUtil.SoundToast(GarrobexCADActivity.this, R.string.public_tips_not_connect);
                }
            });
            return false;
        }

        GNSSService gnss = tbdApplication.getGnssService();
        if (gnss != null) {
            if (gnss.getGNSS().getSol() == SolutionStatus.NONE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtil.SoundToast(GarrobexCADActivity.this, R.string.public_tips_not_positioned);
                    }
                });
                return false;
            }
        }

        return true;
    }

    /**
     * Heading in radians for guidance. It is the receiver heading when tilt is active or heading
     * status is set; otherwise the status azimuth, which the refresh loop overwrites with the
     * compass value. Returns 0.0 when the receiver is not ready; 90 degrees gives π/2.
     */
    public Double getHeadingRadians() {
        if (!checkGnssReady())
            return 0.0;

        if (tbdApplication.getGnssService().getGNSS().getTiltStatus() == 1 && tbdApplication.getGnssService().GetDevice().isMbTiltState()) {
            return tbdApplication.getGnssService().getGNSS().getfHeading() * Math.PI / 180;
        } else if (tbdApplication.getGnssService().getGNSS().getHeadingStatus() != 0) {
            return tbdApplication.getGnssService().getGNSS().getfHeading() * Math.PI / 180;
        } else {
            return tbdApplication.getGnssService().getGNSS().getAzimuth() * Math.PI / 180;
        }
    }

    /**
     * Redraws the guide graphics for one refresh. The loft layer is emptied, recreated and locked.
     * Then a circle of radius stakeOutLimit is drawn around the target (green within tolerance,
     * blue outside), with a dashed red line from the current position and an image mark at the
     * target. Drawing x is the Y coordinate and drawing y the X coordinate.
     */
    public void drawStakeGuide(Position3d currPos, Position3d stakePos, double distToStake) {

        MxFunction.deleteOnLayerAllEntity("GARROBEX_LOFT");
        MxLibDraw.addLayer("GARROBEX_LOFT");
        MxLibDraw.setLayerName("GARROBEX_LOFT");
        McDbLayerTableRecord garrobexLayerRec = new McDbLayerTableRecord("GARROBEX_LOFT");
        // The guide layer is locked so its graphics cannot be edited like drawing content.
        garrobexLayerRec.setIsLocked(true);
        MxLibDraw.setLineType("Continuous");

        // green circle when inside the stake-out limit, blue otherwise
        if (distToStake <= stakeOutLimit) {
            long entity = MxLibDraw.drawCircle(stakePos.getY(), stakePos.getX(), stakeOutLimit);
            McDbCircle circle = new McDbCircle(entity);
            circle.setColor(0, 255, 0);
        } else {
            long entity = MxLibDraw.drawCircle(stakePos.getY(), stakePos.getX(), stakeOutLimit);
            McDbCircle circle = new McDbCircle(entity);
            circle.setColor(0, 0, 255);
        }

        // A custom dashed linetype is defined and made current for the connecting line.
        MxLibDraw.addLinetype("MyLine", "2,-1", 1.f);
        MxLibDraw.setLineType("MyLine");
        long entity = MxLibDraw.drawLine(currPos.getY(), currPos.getX(), stakePos.getY(), stakePos.getX());
        McDbLine line = new McDbLine(entity);
        line.setColor(255, 0, 0);


        MxFunction.drawImageMarkEx("detail_lofting.png", stakePos.getY(), stakePos.getX(), 1.5, 5);


        if (tbdApplication.getGnssService() != null && tbdApplication.getGnssService().getGNSS() != null) {
            GpsObservationStatus gnss = tbdApplication.getGnssService().getGNSS();
            if (gnss.getTiltStatus() == 1 && tbdApplication.getGnssService().GetDevice().isMbTiltState()) {
                gnss.getfTiltDirection();
                double fTiltAngle = gnss.getfTiltAngle();
                Math.sin(fTiltAngle * Math.PI / 180.0);
            }

        }

    }


    /**
     * Main-thread subscriber that updates the tilt bubble from the device tip state whenever the
     * service runs and the bubble option is on, and hides the bubble when the option is off.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventHighFixedTimeRefresh(EventHighFixedTimeRefresh eventFix) {


        final GNSSService gnssService = tbdApplication.getGnssService();
        if (GNSSService.IsServiceStarted() && surveyConfig.getDisplayBubble()) {
            bubbleTipView.setVisibility(View.VISIBLE);
            bubbleTipView.setDragState(gnssService.GetDevice().tipStatus, gnssService.GetDevice().tipX, gnssService.GetDevice().tipY, gnssService.GetDevice().tipZ);
            bubbleTipView.postInvalidate();
        }

        if (!surveyConfig.getDisplayBubble()) {
            bubbleTipView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Main-thread refresh subscriber. It updates the precision and connection views, then posts
     * drawing work that moves the position marker. During a stake-out, that work also updates the
     * bearing arrow, tones, auto-zoom, guidance text and guide graphics.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventFixedTimeRefresh(EventFixedTimeRefresh eventFix) {
        if (!projectOpened)
            return;

        // throttle refreshes to one per 500 ms
        if (eventFix.getTime() != 0 && System.currentTimeMillis() - lastRefreshTime < 500) {
            return;
        }

        final GNSSService gnssService = tbdApplication.getGnssService();
        if (GNSSService.IsServiceStarted() && gnssService != null) {
            positionView.setVisibility(View.VISIBLE);
            connectView.setVisibility(View.GONE);
            GpsObservationStatus status = ((GpsObservationStatusEx) gnssService.getGNSS());
            if (status != null) {
                // Precision above 10 is shown as whole numbers (12.7 as 2D:12); otherwise with
                // three decimals (0.0123 as 2D:0.012).
                if (status.getRmsPrecision().getHrms() > 10.0 || status.getRmsPrecision().getRms() > 10.0) {
                    String sHrms = String.format(Locale.ENGLISH, "2D:%d\n3D:%d", (int) status.getRmsPrecision().getHrms(), (int) status.getRmsPrecision().getRms());
                    positionView.setText(sHrms);
                } else {
                    String sHrms = String.format(Locale.ENGLISH, "2D:%.3f\n3D:%.3f", status.getRmsPrecision().getHrms(), status.getRmsPrecision().getRms());
                    positionView.setText(sHrms);
                }
            }
        } else {
            connectView.setText(R.string.navigation_bar_disconnect);
            positionView.setVisibility(View.GONE);
            connectView.setVisibility(View.VISIBLE);
        }

        if (gnssService != null && gnssService.IsConnecting())
            connectView.setText(R.string.navigation_bar_connecting);

        // The connect view icon shows Bluetooth for a Bluetooth stream and USB for any other
        // stream type.
        if (DataSourceConfig.creatInist().getStreamType() == StreamType.BLUETOOTH) {
            connectView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_common_connect_bt), null, null);
        } else {
            connectView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_common_connect_usb), null, null);
        }

        // Stamped before the drawing work is queued, so the throttle and the auto-zoom clock both
        // use this time.
        lastRefreshTime = System.currentTimeMillis();

        runOnGLThreadForDraw(new Runnable() {
            @Override
            public void run() {
                LandaRexHandle homehandle = new LandaRexHandle();
                homehandle.refresh();

                if (GNSSService.IsServiceStarted() && tbdApplication != null) {
                    GNSSService gnssService = tbdApplication.getGnssService();
                    if (gnssService != null) {
                        // heading follows the receiver only when tilt or heading data is present;
                        // otherwise it keeps the compass value written by the sensor listener.
                        if (gnssService.getGNSS().getTiltStatus() == 1 && gnssService.GetDevice().isMbTiltState()) {
                            heading = (int) gnssService.getGNSS().getfHeading();
                        } else if (gnssService.getGNSS().getHeadingStatus() != 0) {
                            heading = (int) gnssService.getGNSS().getfHeading();
                        }


                        if (gnssService.getGNSS().getSol() != SolutionStatus.NONE) {
                            Position3d pos = gnssService.getGNSS().getPos();
                            Position3d xyh = tbdApplication.toXyh(pos, true);
                            posX = xyh.getX();
                            posY = xyh.getY();
                            posZ = xyh.getZ();


                            // The compass azimuth is written into the receiver status, where
                            // getHeadingRadians reads it when no receiver heading is available.
                            gnssService.getGNSS().setAzimuth((int) orientationDeg);

                            // handle slot 88 keeps the current position marker
                            double nSacle = 0.8;
                            // The position marker is kept in handle slot 88. It is created on the
                            // first fix and stored; later refreshes move and rotate the same mark.
                            long socketId = homehandle.get(88);
                            if (socketId == 0) {
                                socketId = MxFunction.drawImageMarkEx("ic_gps_position.png", posY, posX, nSacle, 5);
                                homehandle.set(socketId, 88);
                            }
                            if (socketId != 0) {

                                McDbMxImageMark gpsPositionMark = new McDbMxImageMark(socketId);
                                // Marker rotation is (360 - heading) degrees in radians, turning a
                                // clockwise compass heading into the drawing's rotation. Heading
                                // 90 gives 270 degrees, or 3π/2.
                                gpsPositionMark.setAngel((360 - heading) * Math.PI / 180);

                                McGePoint3d gpsPoint = new McGePoint3d(posY, posX, 0);
                                gpsPositionMark.setPosition(gpsPoint);
                            }

                            if (!mapCentered) {
                                MxFunction.zoomCenter(posY, posX);
                                mapCentered = true;
                            }
                        }


                    }


                    // Guidance needs a running stake-out with a target and a ready receiver. A
                    // failed readiness check ends this refresh's drawing work.
                    if (loftPoint != null && stakingOut) {
                        if (!checkGnssReady())
                            return;


                        Position3d currPos = gnssService.getGNSS().getPos();
                        Position3d currPosXyh = tbdApplication.toXyh(currPos, true);

                        Double headingRad = getHeadingRadians();


                        Position3d stakePos = loftPoint.getPos(CoordType.CT_NEH);
                        if (stakePos != null && currPosXyh != null) {


                            // Offsets from the current position to the target on the grid: dx
                            // along X (north/south text), dy along Y (east/west text) and dz in
                            // height. Positive dz reads as fill and negative as cut.
                            Double dx = stakePos.getX() - currPosXyh.getX();
                            Double dy = stakePos.getY() - currPosXyh.getY();
                            Double dz = stakePos.getZ() - currPosXyh.getZ();


                            // bearing to the stake point relative to the current heading, north as 0 degrees
                            double yaw2GN = Math.atan2(dy, dx);
                            double yaw2BF = 90 - (((yaw2GN < 0) ? (yaw2GN + 2 * Math.PI) : yaw2GN) - getHeadingRadians()) * 180 / Math.PI;

                            if (yaw2BF < 0) {
                                yaw2BF += 360;
                            }

                            navigateView.setfBearing((float) yaw2BF);
                            navigateView.postInvalidate();


                            // Tone logic while loftTone is on. Entering tolerance plays the
                            // arrival sound and sets withinStakeRange; a check one second later
                            // clears it if still inside, so the sound repeats about every second
                            // while the target is held. Leaving before that clear plays the
                            // warning sound once.
                            distToStake = Utilities.Length(stakePos, currPosXyh);
                            if (distToStake <= stakeOutLimit && loftTone) {
                                if (!withinStakeRange) {
                                    withinStakeRange = true;
                                    SoundPlayer.playStakeOutSound();
                                    messageHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (distToStake <= stakeOutLimit && loftTone) {
                                                withinStakeRange = false;
                                            }
                                        }
                                    }, 1000);
                                }
                            } else if (distToStake > stakeOutLimit && loftTone) {
                                if (withinStakeRange) {
                                    withinStakeRange = false;
                                    SoundPlayer.playWarnSound();
                                }
                            }

                            // zoom in when close to the stake point, at most every 3 s
                            if (distToStake > stakeOutLimit && distToStake <= 5.0) {
                                if (lastRefreshTime - lastZoomTime >= 3000) {
                                    MxFunction.zoomW(currPosXyh.getY(), currPosXyh.getX(), stakePos.getY(), stakePos.getX());

                                    MxFunction.zoomScale(1.8);
                                    lastZoomTime = lastRefreshTime;
                                }
                            }

                            LengthUnit unit = SystemConfig.creatInist().getLengthUnit();
                            String unitName = getString(unit.getNameResId());

                            // Grid-oriented text: north or south from dx and east or west from dy,
                            // each negated when its axis is flipped, then height as fill or cut.
                            // Each value is converted to the configured length unit and shown with
                            // three decimals and the unit name.
                            if (loftPromptType == LoftPromptType.LPT_ESWN) {
                                if (flipNorth)
                                    dx = -dx;
                                String eswn1, eswn2, eswn3;
                                if (dx >= 0) {
                                    double tempVal = UnitUtilities.LengthConvert(dx, unit);
                                    eswn1 = String.format(getString(R.string.loft_northward), "" + Utilities.DoublePrecis(tempVal, 3));
                                } else {
                                    double tempVal = UnitUtilities.LengthConvert(Math.abs(dx), unit);
                                    eswn1 = String.format(getString(R.string.loft_southward), "" + Utilities.DoublePrecis(tempVal, 3));
                                }
                                eswn1 += "(" + unitName + ")";

                                if (flipEast)
                                    dy = -dy;
                                if (dy >= 0) {
                                    double tempVal = UnitUtilities.LengthConvert(dy, unit);
                                    eswn2 = String.format(getString(R.string.loft_eastward), "" + Utilities.DoublePrecis(tempVal, 3));
                                } else {
                                    double tempVal = UnitUtilities.LengthConvert(Math.abs(dy), unit);
                                    eswn2 = String.format(getString(R.string.loft_westward), "" + Utilities.DoublePrecis(tempVal, 3));
                                }
                                eswn2 += "(" + unitName + ")";

                                if (dz >= 0) {
                                    double tempVal = UnitUtilities.LengthConvert(dz, unit);
                                    eswn3 = String.format(getString(R.string.loft_fill), "" + Utilities.DoublePrecis(tempVal, 3));
                                } else {
                                    double tempVal = UnitUtilities.LengthConvert(-dz, unit);
                                    eswn3 = String.format(getString(R.string.loft_cut), "" + Utilities.DoublePrecis(tempVal, 3));
                                }
                                eswn3 += "(" + unitName + ")";

                                String strBubble = eswn1 + "\n" + eswn2 + "\n" + eswn3;
                                // The text is sent to messageHandler instead of being set here,
                                // because this runnable was posted with runOnGLThreadForDraw and
                                // text views must be changed on the UI thread.
                                Message msg = new Message();
                                msg.obj = strBubble;
                                msg.what = 100;
                                messageHandler.sendMessage(msg);
                            } else {

                                // rotate the offsets into the walking direction
                                double angle = (2 * Math.PI - headingRad);
                                Double deltaN = dx * Math.cos(angle) - dy * Math.sin(angle);
                                Double deltaE = dy * Math.cos(angle) + dx * Math.sin(angle);
                                String efwb1 = "", efwb2 = "", efwb3 = "";
                                if (flipNorth)
                                    deltaN = -deltaN;
                                if (deltaN >= 0) {
                                    double tempVal = UnitUtilities.LengthConvert(deltaN, unit);
                                    efwb1 = String.format(getString(R.string.loft_foward), "" + Utilities.DoublePrecis(tempVal, 3));
                                } else {
                                    double tempVal = UnitUtilities.LengthConvert(Math.abs(deltaN), unit);
                                    efwb1 = String.format(getString(R.string.loft_backward), "" + Utilities.DoublePrecis(tempVal, 3));
                                }
                                efwb1 += "(" + unitName + ")";

                                if (flipEast)
                                    deltaE = -deltaE;
                                if (deltaE >= 0) {
                                    double tempVal = UnitUtilities.LengthConvert(deltaE, unit);
                                    efwb2 = String.format(getString(R.string.loft_rightward), "" + Utilities.DoublePrecis(tempVal, 3));
                                } else {
                                    double tempVal = UnitUtilities.LengthConvert(Math.abs(deltaE), unit);
                                    efwb2 = String.format(getString(R.string.loft_leftward), "" + Utilities.DoublePrecis(tempVal, 3));
                                }
                                efwb2 += "(" + unitName + ")";

                                if (dz >= 0) {
                                    double tempVal = UnitUtilities.LengthConvert(dz, unit);
                                    efwb3 = String.format(getString(R.string.loft_fill), "" + Utilities.DoublePrecis(tempVal, 3));
                                } else {
                                    double tempVal = UnitUtilities.LengthConvert(-dz, unit);
                                    efwb3 = String.format(getString(R.string.loft_cut), "" + Utilities.DoublePrecis(tempVal, 3));
                                }
                                efwb3 += "(" + unitName + ")";

                                String strBubble = efwb1 + "\n" + efwb2 + "\n" + efwb3;
                                Message msg = new Message();
                                msg.obj = strBubble;
                                msg.what = 100;
                                messageHandler.sendMessage(msg);
                            }
                        }


                        // The guide graphics are redrawn each refresh with the latest distance, so
                        // the circle color follows the tolerance test.
                        drawStakeGuide(currPosXyh, stakePos, distToStake);


                    }
                }
            }
        });


    }

    /**
     * Opens the survey setup screen with type 4 and waits for its result in onActivityResult.
     */
    private void onClickActionBarConfig(View view) {
        Intent intent = new Intent(this, SurveySetupActivity.class);
        intent.putExtra("type", 4);
        startActivityForResult(intent, requestCode);
    }


    /**
     * Opens the device connection screen from the connect view.
     */
    private void onClickActionBarConnect(View view) {
        Intent intent1 = new Intent(GarrobexCADActivity.this, DeviceConnectActivity.class);
        startActivity(intent1);
    }

    /**
     * Create the action bar.
     */
    protected void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A custom action bar layout replaces the standard title. Its views are bound below and
        // used by initState and the refresh handler.
        View viewActionBar = LayoutInflater.from(GarrobexCADActivity.this).inflate(R.layout.layout_actionbar_survey_loft, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);

        if (actionBar != null) {
            actionBar.setDisplayOptions(18);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setCustomView(viewActionBar, layoutParams);
            // The toolbar hosting the custom view has its content insets removed, so the view
            // spans the full width.
            Toolbar parent = (Toolbar) viewActionBar.getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }

        titleView = (TextView) viewActionBar.findViewById(R.id.idTvActionBarSurveyLoftTitle);
        connectView = (TextView) viewActionBar.findViewById(R.id.idTvActionBarSurveyLoftConnect);
        drawingTextView = (TextView) viewActionBar.findViewById(R.id.idTvActionBarSurveyLoftDrawingText);
        positionView = (TextView) viewActionBar.findViewById(R.id.idTv23D);
        configView = (TextView) viewActionBar.findViewById(R.id.idTvActionBarSurveyLoftConfig);


        connectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickActionBarConnect(view);
            }
        });

        positionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick23D(view);
            }
        });

        configView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickActionBarConfig(view);
            }
        });
    }


    /**
     * The 2D/3D precision text opens the same device connection screen as the connect view.
     */
    private void onClick23D(View view) {
        Intent intent1 = new Intent(GarrobexCADActivity.this, DeviceConnectActivity.class);
        startActivity(intent1);
    }


    /**
     * Point type given to every survey point stored here; requestSurvey sets it to PT_FYCJD again
     * before each survey.
     */
    private PointType pointType = PointType.PT_FYCJD;

    /**
     * Starts one averaging run. It reads the averaging time in seconds and clears the start time
     * and, with the report on, the sample records. It then posts a SurveyCountdown with no RTK
     * reset rounds to the UI thread.
     */
    protected void startSmoothing() {
        int stdTime = SurveyConfig.creatInist().getSmoothLimit();
        SurveyConfig.creatInist().getSmoothRepeateLimit();
        SurveyConfig.creatInist().getSmoothControlLimit();

        startTime = null;
        if (SurveyConfig.creatInist().getSmoothReport()) {
            try {
                smoothPoints.clear();
            } catch (Exception ex) {

            }
        }
        runOnUiThread(new SurveyCountdown(GarrobexCADActivity.this, stdTime, 0));

    }


    /**
     * Entry point from the survey button and the hot key. It needs an open project. When the
     * application's autoSave flag is set and five or more points exist, a message is shown and
     * nothing is surveyed.
     */
    public void requestSurvey() {
        if (surveyPointDao == null) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_open_project);
            return;
        }
        if (tbdApplication.autoSave && surveyPointDao.getCount() >= 5) {
            Toast.makeText(GarrobexCADActivity.this, "5 point limited in current NMEA device.", Toast.LENGTH_LONG).show();
            return;
        }
        pointType = PointType.PT_FYCJD;
        beginSurvey();
    }


    /**
     * Checks the receiver and fix quality, with messages, before starting the averaging run.
     * Returns false without starting when either check fails.
     */
    public boolean beginSurvey() {
        if (!checkGnssReady())
            return false;

        if (!checkSolutionLimits(true))
            return false;

        startSmoothing();
        return true;
    }

    /**
     * Decides whether the current fix may be surveyed. Checks, in order: solution not below the
     * required one; tilt solution for a rover in tilt mode; horizontal and vertical RMS within
     * limits (0.015 fails against 0.01); differential age, unless SINGLE is required; tilt
     * validity; and distance to the loft point below posLimit. showMessage controls the tips,
     * except for the tilt validity check, which always shows one.
     */
    public boolean checkSolutionLimits(boolean showMessage) {
        GpsObservationStatus status = tbdApplication.getGnssService().getGNSS();
        // Solution statuses are compared by index id, so any status whose index is below the
        // required one fails.
        if (status.getSol().getIndexId() < solutionLimit.getIndexId()) {
            if (showMessage)
                AndroidUtil.SoundToast(this, R.string.public_tips_solution_limit_not_meet);
            return false;
        }

        if (tbdApplication.getGnssService() != null && tbdApplication.getGnssService().GetDevice().isMbTiltState()
                && tbdApplication.getGnssService().GetDevice().GetDevMode() == DeviceMode.ROVER) {
            if (status.getTiltStatus() != 1) {
                if (showMessage)
                    AndroidUtil.SoundToast(this, R.string.public_tips_solution_tilt_meet);
                return false;
            }
        }

        if ((float) status.getRmsPrecision().getHrms() > hrmsLimit) {
            if (showMessage)
                AndroidUtil.SoundToast(this, R.string.public_tips_hrms_limit_not_meet);
            return false;
        }

        if ((float) status.getRmsPrecision().getVrms() > vrmsLimit) {
            if (showMessage)
                AndroidUtil.SoundToast(this, R.string.public_tips_vrms_limit_not_meet);
            return false;
        }

        if (status.getiDelay() > diffAgeLimit && solutionLimit != SolutionStatus.SINGLE) {
            if (showMessage)
                AndroidUtil.SoundToast(this, R.string.public_tips_diffage_limit_not_meet);
            return false;
        }

        if (status.getTiltStatus() != 1 && tbdApplication.getGnssService().GetDevice().isMbTiltState()) {
            AndroidUtil.SoundToast(this, R.string.public_tips_pos_tilt_invalid);
            return false;
        }

        if (loftPoint != null) {
            // The distance is measured on the grid between the receiver position and the loft
            // point's NEH position. A distance of 0.5 passes a posLimit of 0.6; equal values fail.
            Position3d currPoint = tbdApplication.toXyh(getRawPosition(), true);
            Position3d loftPosNE = new Position3d(loftPoint.getPos(CoordType.CT_NEH));
            double length = Utilities.Length(currPoint, loftPosNE);
            if (length >= posLimit) {
                if (showMessage)
                    AndroidUtil.SoundToast(this, R.string.public_tips_pos_limit_not_meet);
                return false;
            }
        }

        return true;
    }

    /**
     * Builds the survey point from the averaged position and the statistics fields, after
     * repeating the readiness and quality checks with messages. The point gets its reference
     * station and its offsets from the loft point. It then either goes to the confirmation dialog,
     * which calls back onPointSaved, or is named and saved directly.
     */
    protected void storeSurveyPoint(Position3d pos) {

        if (!checkGnssReady())
            return;

        if (!checkSolutionLimits(true))
            return;

        GpsObservationStatus status = tbdApplication.getGnssService().getGNSS();

        PointSurveyPoint point = new PointSurveyPoint("", "", 0f, status, pointType);

        // The solution index from the averaging run overrides the current status when one was
        // recorded.
        if (solutionIndex != -1)
            point.setSolution(solutionIndex);

        if (startTime != null) {
            point.setStartTime(startTime);
        } else {
            point.setStartTime(point.getTime());
        }

        point.setObsSat(observedSatCount);
        point.setConsSat(constellationCount);
        point.setUsedSat(usedSatCount);
        point.setSampleCnt(sampleCount);
        point.setElevMask(elevMask);
        point.setAntHGTNoCor(antHeightNoCor);
        point.setAntType(antType);
        point.setSurveyMethod(surveyMethod);
        point.setBestDiffAge(bestDiffAge);
        point.setWorstDiffAge(worstDiffAge);

        // The averaged geodetic position is used when given; otherwise the receiver's average
        // position, converted to local coordinates.
        if (pos != null)
            point.setPos(pos, CoordType.CT_BLH);
        else
            point.setPos(tbdApplication.toLocalCoords(status.getAvgPos()), CoordType.CT_BLH);

        point.getPos(CoordType.CT_BLH);

        // With a projection set, grid coordinates are computed from the geodetic position with the
        // project datum.
        if (project != null && project.getCoordinateSystemDatum().getmProjetion().getPrjType() != ProjectionType.NONE) {
            point.setPos(CoordTransf.BLH84_XYh(point.getPos(CoordType.CT_BLH), project.getCoordinateSystemDatum()), CoordType.CT_NEH);
        }

        // reference station of the solution
        {
            // Reference station: a VRS network rover takes the receiver's reference base position
            // under the name VRS, and another rover takes the project's base name, position and
            // antenna height. Any other mode stores an empty name at 0, 0, 0.
            GNSSService gNss = tbdApplication.getGnssService();
            if (gNss != null && gNss.GetDevice().GetDevMode() == DeviceMode.ROVER) {
                if (gNss.GetDevice().GetDevRover().GetNetWorkIsVRS())
                    point.setRefPos("VRS", gNss.getGNSS().getRefBasePos());
                else {
                    point.setRefPos(tbdApplication.getCurrentProject().getRefBaseName(), tbdApplication.getCurrentProject().getRefBasePos());
                    point.setdRefBaseAntHeight(tbdApplication.getCurrentProject().getRefBaseAntHGT());
                }
            } else
                point.setRefPos("", new Position3d(0, 0, 0));
        }

        // Stores the target-minus-measured differences in N, E and H as floats, giving the
        // stake-out residual.
        point.setDistT(
                (float) (loftPoint.getN() - point.getN()),
                (float) (loftPoint.getE() - point.getE()),
                (float) (loftPoint.getH() - point.getH()));

        // With confirmation on, the dialog fragment receives the point and the last code, and
        // calls onPointSaved through the listener set here. Otherwise the generated name, an empty
        // code and the last antenna height are applied, and the point is saved at once.
        if (surveyConfig.getStoreWithConfirm()) {
            DialogDrawSurveyFragment dlg = new DialogDrawSurveyFragment();
            Bundle args = new Bundle();
            args.putString("Code", pointCode);
            args.putSerializable("Data", point);
            dlg.setArguments(args);
            dlg.setListener(this);
            dlg.setCancelable(false);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            dlg.show(ft, "");
        } else {

            point.setPointName(pointName);
            point.setCode("");
            point.setAntHeight(antHeight);
            onPointSaved(point);
        }
    }

    /**
     * Writes the smoothing report, when it is enabled and samples exist, then saves the point. Hot
     * key mode 2 produces an HTML control report in a new file named with a yyyyMMddHHmmss
     * timestamp in the configured time zone. Other modes append one comma-separated line per
     * sample to the configured report file.
     */
    @Override
    public void onPointSaved(PointSurveyPoint point) {
        if (surveyConfig.getSmoothReport()) {
            ArrayList<PointSurveyPoint> samples = smoothPoints;
            if (samples != null && samples.size() > 0) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                format.setTimeZone(TimeZone.getTimeZone(SystemConfig.creatInist().getZoneTimeStr()));
                String reportPath;
                if (SurveyConfig.creatInist().getSurveyHotkey() == 2) {
                    String reportName = "Report_Control_" + format.format(new java.util.Date()) + ".html";
                    reportPath = TBDUtils.getProjectDirectory() + "/" + tbdApplication.getCurrentProject().getProjectName() + "/" + reportName;
                } else {
                    reportPath = TBDUtils.getProjectDirectory() + "/" + tbdApplication.getCurrentProject().getProjectName() + "/"
                            + SurveyConfig.creatInist().getSmoothReportName();
                }
                if (surveyConfig.getSurveyHotkey() != 2) {
                    // append every smoothing sample to the text report
                    BufferedWriter writer = null;
                    try {
                        // The file is opened for appending. If it cannot be opened, the report is
                        // skipped and the point is still saved.
                        writer = new BufferedWriter(new FileWriter(reportPath, true));
                    } catch (Exception ex) {
                    }
                    if (writer != null) {
                        try {
                            for (int i = 0; i < smoothPoints.size(); i++) {
                                PointSurveyPoint sample = smoothPoints.get(i);
                                // Each line repeats the stored point's name and code, then gives
                                // the sample's N, E and H with four decimals, latitude and
                                // longitude with nine, height with four, and its time, ending with
                                // CRLF.
                                writer.write(point.getPointName());
                                writer.write(",");
                                writer.write(point.getCode());
                                writer.write(",");
                                writer.write(String.format(Locale.ENGLISH, "%.4f,", sample.getN()));
                                writer.write(String.format(Locale.ENGLISH, "%.4f,", sample.getE()));
                                writer.write(String.format(Locale.ENGLISH, "%.4f,", sample.getH()));
                                writer.write(String.format(Locale.ENGLISH, "%.9f,", sample.getLat84()));
                                writer.write(String.format(Locale.ENGLISH, "%.9f,", sample.getLon84()));
                                writer.write(String.format(Locale.ENGLISH, "%.4f,", sample.getHeight()));
                                writer.write(TimeUtilities.long2StringTime(sample.getTime().getTime()));
                                writer.write("\r\n");
                            }
                        } catch (Exception ex) {
                        } finally {
                            // The writer is closed even when a write fails; write and close errors
                            // are ignored.
                            try {
                                writer.close();
                            } catch (Exception ex) {
                            }
                        }
                    }
                } else {
                    HtmlUtils.exportControlHTML(this, reportPath, point, smoothPoints, project);
                }
            }
        }
        saveSurveyPoint(point);
    }

    /**
     * Stores the point and does the follow-up steps. The name, code and antenna height are
     * remembered first. On success, a new point name is generated, the survey tone plays if
     * enabled, the loft point is marked staked and its count increased, and the point mark is
     * drawn when the display option is on. stepNextStake then advances to the next station or ends
     * a single-point stake-out. Returns the save result.
     */
    private boolean saveSurveyPoint(final PointSurveyPoint point) {

        pointName = point.getPointName();
        pointCode = point.getCode();
        antHeight = point.getAntHeight();
        boolean bSaveOk = surveyPointDao.addUpdateSurveyPoint(point);

        // The name is passed to setPrefixName whether or not the save succeeded.
        surveyConfig.setPrefixName(point.getPointName());
        if (bSaveOk) {
            pointName = surveyPointDao.GeneratePointName();

            if (surveyConfig.getSurveyTone())
                SoundPlayer.playSurveySound();

            if (loftPoint != null) {
                loftPoint.setIsStakeOut(1);
                loftPoint.stakeOutTimesAdd();
                loftPointDao.addUpdateLoftPoint(loftPoint);
            }

            if (surveyConfig.getDisplayFYCJDLayoutPt()) {
                // Drawing goes through runOnGLThreadForDraw, the same path the refresh uses for
                // engine calls.
                runOnGLThreadForDraw(new Runnable() {
                    @Override
                    public void run() {
                        drawSurveyPointMark(point);
                    }
                });


            }

            stepNextStake(null);

            return true;
        }

        return false;
    }

    /**
     * Adds one survey point mark to the survey layer at its real E and N. Point style 1 picks an
     * icon by point type, with detail_other.png as the fallback; style 0 uses the copied simple
     * icon at a smaller size; any other style draws nothing.
     */
    private void drawSurveyPointMark(final PointSurveyPoint pointSurveyPoint) {
        MxLibDraw.setLayerName("GARROBEX_SURVEY");
        Double N = pointSurveyPoint.getRealN();
        Double E = pointSurveyPoint.getRealE();
        Log.d("CreateSurveyPointLayer", "mPointStyle " + pointStyle);
        if (pointStyle == 1) {
            String filename;

            if (pointSurveyPoint.getPointType() == PointType.PT_JZD.getIndexId())
                filename = "detail_jzd.png";
            else if (pointSurveyPoint.getPointType() == PointType.PT_LXD.getIndexId())
                filename = "detail_lxd.png";
            else if (pointSurveyPoint.getPointType() == PointType.PT_JRD.getIndexId())
                filename = "detail_jrd.png";
            else if (pointSurveyPoint.getPointType() == PointType.PT_JSD.getIndexId())
                filename = "detail_jsd.png";
            else if (pointSurveyPoint.getPointType() == PointType.PT_KZD.getIndexId())
                filename = "detail_kzd.png";
            else if (pointSurveyPoint.getPointType() == PointType.PT_FYD.getIndexId())
                filename = "detail_fyd.png";
            else if (pointSurveyPoint.getPointType() == PointType.PT_FYCJD.getIndexId())
                filename = "detail_fycjd.png";
            else
                filename = "detail_other.png";

            MxFunction.drawImageMarkEx(filename, E, N, 1.5, 5);
        } else if (pointStyle == 0) {
            String filename = TBDUtils.getExternalStorageDirectory(null) + "/GarrobexSurvey/CAD/simplesurvey.png";
            MxFunction.drawImageMarkEx(filename, E, N, .8, 5);
        }
    }

    /**
     * Replaces the survey layer contents. The layer is emptied and recreated first, so a null list
     * leaves it empty; each point is then drawn with the same style rules as drawSurveyPointMark.
     */
    private void drawSurveyPoints(List<PointSurveyPoint> points) {
        MxFunction.deleteOnLayerAllEntity("GARROBEX_SURVEY");
        MxLibDraw.addLayer("GARROBEX_SURVEY");
        MxLibDraw.setLayerName("GARROBEX_SURVEY");
        if (points == null)
            return;

        for (PointSurveyPoint pointSurveyPoint : points) {
            Double N = pointSurveyPoint.getRealN();
            Double E = pointSurveyPoint.getRealE();
            Log.d("CreateSurveyPointLayer", "mPointStyle " + pointStyle);
            if (pointStyle == 1) {
                String filename;

                if (pointSurveyPoint.getPointType() == PointType.PT_JZD.getIndexId())
                    filename = "detail_jzd.png";
                else if (pointSurveyPoint.getPointType() == PointType.PT_LXD.getIndexId())
                    filename = "detail_lxd.png";
                else if (pointSurveyPoint.getPointType() == PointType.PT_JRD.getIndexId())
                    filename = "detail_jrd.png";
                else if (pointSurveyPoint.getPointType() == PointType.PT_JSD.getIndexId())
                    filename = "detail_jsd.png";
                else if (pointSurveyPoint.getPointType() == PointType.PT_KZD.getIndexId())
                    filename = "detail_kzd.png";
                else if (pointSurveyPoint.getPointType() == PointType.PT_FYD.getIndexId())
                    filename = "detail_fyd.png";
                else if (pointSurveyPoint.getPointType() == PointType.PT_FYCJD.getIndexId())
                    filename = "detail_fycjd.png";
                else
                    filename = "detail_other.png";

                MxFunction.drawImageMarkEx(filename, E, N, 1.5, 5);
            } else if (pointStyle == 0) {
                String filename = TBDUtils.getExternalStorageDirectory(null) + "/GarrobexSurvey/CAD/simplesurvey.png";
                MxFunction.drawImageMarkEx(filename, E, N, .8, 5);
            }
        }
    }


    /**
     * Survey button: same rule as the hot key, so a survey runs only during a stake-out with a
     * target.
     */
    private void onSurveyClick(View view) {
        if (loftPoint != null && stakingOut) {
            requestSurvey();
        } else {
            AndroidUtil.SoundToast(this, R.string.loft_select_point);
        }
    }

    /**
     * Loft button. While the stop icon shows and a target exists, it ends the stake-out. Otherwise
     * it starts one for the tapped entity: a point becomes the target directly; a polyline or line
     * becomes a stored line record with vertices in grid order and opens the polyline dialog; an
     * arc or circle becomes a stored arc record and opens the arc dialog. Every start needs a
     * ready receiver.
     */
    private void onLoftClick(View view) {

        // The icon is identified by its tag, which every icon change sets alongside the image.
        Integer tag = (Integer) loftView.getTag();
        if (loftPoint != null && tag == R.drawable.ic_cad_stoploft) {
            // stop the running stake-out
            stakingOut = false;

            loftView.setImageResource(R.drawable.ic_cad_loft);
            loftView.setTag(R.drawable.ic_cad_loft);
            // A null target in the change event ends guidance for subscribers, and the loft layer
            // graphics are deleted on the drawing thread.
            EventBus.getDefault().post(new EventStakeOutChange(null, 0.0));
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    MxFunction.deleteOnLayerAllEntity("GARROBEX_LOFT");
                }
            });
            return;
        }


        if (touchedEntityType == 1) {
            if (!checkGnssReady())
                return;

            // The tapped point's drawing x and y become Y and X, and its name follows the '(P)'
            // scheme used by command 25. The point is not written to the loft table here.
            double x = touchedPoint.position().x;
            double y = touchedPoint.position().y;
            double z = touchedPoint.position().z;
            String project_name = ProjectConfig.creatInist().getShortCadName(SystemConfig.creatInist().getRecentCad());
            String temp = project_name + "(P)" + touchedEntityId;
            Position3d pos = new Position3d(y, x, z);
            Position3d blh = tbdApplication.toBlh(pos);
            PointLoftPoint point = new PointLoftPoint(temp, "", pos, CoordType.CT_NEH);
            point.setLat84(blh.getLat());
            point.setLon84(blh.getLon());
            point.setHeight(blh.getHeight());
            loftPoint = point;

            stakingOut = true;
            lineUpDownLayout.setVisibility(View.GONE);
            loftView.setImageResource(R.drawable.ic_cad_stoploft);
            loftView.setTag(R.drawable.ic_cad_stoploft);

            EventBus.getDefault().post(new EventStakeOutChange(loftPoint, 0.0));

        } else if (touchedEntityType == 2) {
            if (!checkGnssReady())
                return;

            // Vertices are copied with drawing x as pointY and drawing y as pointX, plus height,
            // WGS84 values, bulge and an index name. totalLength sums straight distances between
            // consecutive vertices without the bulges: (0,0), (3,4), (3,10) give 5 + 6 = 11.
            int nLen = touchedPolyline.numVerts();
            LineStraightLine.PolyLinePara polyLinePara1 = new LineStraightLine.PolyLinePara();
            polyLinePara1.arrayPoint = new ArrayList<>();
            Position3d prevPoint = new Position3d();
            double totalLength = 0;
            for (int nIndex = 0; nIndex < nLen; nIndex++) {
                // drawing x/y are swapped into northing/easting
                LineStraightLine.PolyLinePara.Point point1 = new LineStraightLine.PolyLinePara.Point();
                point1.pointY = touchedPolyline.getPointAt(nIndex).x;
                point1.pointX = touchedPolyline.getPointAt(nIndex).y;
                point1.pointH = touchedPolyline.getPointAt(nIndex).z;
                Position3d blh = tbdApplication.toBlh(new Position3d(point1.pointX, point1.pointY, point1.pointH));
                point1.pointLat = blh.getLat();
                point1.pointLon = blh.getLon();
                point1.pointHeight = blh.getHeight();
                point1.bulge = touchedPolyline.getBulgeAt(nIndex);
                point1.sName = nIndex + "";
                polyLinePara1.arrayPoint.add(point1);

                if (nIndex > 0)
                    totalLength += Utilities.Length(prevPoint, new Position3d(point1.pointX, point1.pointY, point1.pointH));

                prevPoint.setValues(point1.pointX, point1.pointY, point1.pointH);
            }

            // A closed polyline repeats its first vertex at the end, so stations run back to the
            // start. That closing segment is not added to totalLength.
            if (touchedPolyline.isClosed() && polyLinePara1.arrayPoint.size() > 0) {
                polyLinePara1.arrayPoint.add(polyLinePara1.arrayPoint.get(0));
            }

            LineStraightLine line1 = new LineStraightLine();
            String project_name = ProjectConfig.creatInist().getShortCadName(SystemConfig.creatInist().getRecentCad());
            // The name holds the drawing name, vertex count and length, such as 3_11.0000.
            // Reselecting the same polyline therefore finds the stored record with its interval,
            // mode and last offset.
            line1.setLineName(project_name + "(PL)" + String.format(Locale.ENGLISH, "%d_%.4f", nLen, totalLength));
            line1.setType(1);
            line1.setWay(0);
            line1.setDescribe("");

            // reuse the stake-out settings of a line stored earlier under the same name
            LineStraightLine dbline = lineDao.queryStraightLineByLineName(line1.getLineName());
            if (dbline != null) {
                LineStraightLine.PolyLinePara polyLinePara2 = LineStraightLine.PolyLinePara.fromGson(dbline.getParameter());
                polyLinePara1.setStakeoutInterval(polyLinePara2.getStakeoutInterval());
                polyLinePara1.setStakeType(polyLinePara2.getStakeType());
                polyLinePara1.setCurrentStakeoutMile(polyLinePara2.getCurrentStakeoutMiles());
            } else {
                polyLinePara1.setStakeoutInterval(1.0);
                polyLinePara1.setStakeType(0);
                polyLinePara1.setCurrentStakeoutMile(0.0);
            }
            line1.setParameter(polyLinePara1.toGson());

            line1.setLength(totalLength);
            line = line1;

            lineDao.addOrUpdateStraightLien(line1);

            polyLinePara = polyLinePara1;

            // Line modes show the previous/next buttons; stepNextStake uses their visibility to
            // tell a line stake-out from a point one.
            lineUpDownLayout.setVisibility(View.VISIBLE);
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    drawLoftPoints(polyLinePara.arrayPoint);
                }
            });

            // The dialog sets the first station; the stake-out starts only after its OK button is
            // pressed.
            showPolylineStakeDialog();

            if (line.getType() == 1) {
                LineStraightLine.PolyLinePara.fromGson(line.getParameter());
            } else {
                LineStraightLine.ArcPara.fromGson(line.getParameter());
            }

        } else if (touchedEntityType == 3) {
            if (!checkGnssReady())
                return;

            // A line is handled as a two-vertex polyline, named with count 2 and its length, and
            // stored the same way.
            LineStraightLine.PolyLinePara polyLinePara1 = new LineStraightLine.PolyLinePara();
            polyLinePara1.arrayPoint = new ArrayList<>();

            LineStraightLine.PolyLinePara.Point startPoint = new LineStraightLine.PolyLinePara.Point();
            startPoint.pointY = touchedLine.getStartPoint().x;
            startPoint.pointX = touchedLine.getStartPoint().y;
            startPoint.pointH = touchedLine.getStartPoint().z;
            Position3d startBlh = tbdApplication.toBlh(new Position3d(startPoint.pointX, startPoint.pointY, startPoint.pointH));
            startPoint.pointLat = startBlh.getLat();
            startPoint.pointLon = startBlh.getLon();
            startPoint.pointHeight = startBlh.getHeight();
            startPoint.bulge = 0;
            startPoint.sName = 0 + "";
            polyLinePara1.arrayPoint.add(startPoint);

            LineStraightLine.PolyLinePara.Point endPoint = new LineStraightLine.PolyLinePara.Point();
            endPoint.pointY = touchedLine.getEndPoint().x;
            endPoint.pointX = touchedLine.getEndPoint().y;
            endPoint.pointH = touchedLine.getEndPoint().z;
            Position3d endBlh = tbdApplication.toBlh(new Position3d(endPoint.pointX, endPoint.pointY, endPoint.pointH));
            endPoint.pointLat = endBlh.getLat();
            endPoint.pointLon = endBlh.getLon();
            endPoint.pointHeight = endBlh.getHeight();
            endPoint.bulge = 0;
            endPoint.sName = 1 + "";
            polyLinePara1.arrayPoint.add(endPoint);

            double totalLength = 0;
            totalLength += Utilities.Length(new Position3d(startPoint.pointX, startPoint.pointY, startPoint.pointH), new Position3d(endPoint.pointX, endPoint.pointY, endPoint.pointH));

            polyLinePara1.setStakeoutInterval(1.0);
            polyLinePara1.setStakeType(0);


            LineStraightLine line1 = new LineStraightLine();
            String project_name = ProjectConfig.creatInist().getShortCadName(SystemConfig.creatInist().getRecentCad());
            line1.setLineName(project_name + "(PL)" + String.format(Locale.ENGLISH, "%d_%.4f", 2, totalLength));
            line1.setType(1);
            line1.setWay(0);
            line1.setDescribe("");

            LineStraightLine dbline = lineDao.queryStraightLineByLineName(line1.getLineName());
            if (dbline != null) {
                LineStraightLine.PolyLinePara polyLinePara2 = LineStraightLine.PolyLinePara.fromGson(dbline.getParameter());
                polyLinePara1.setStakeoutInterval(polyLinePara2.getStakeoutInterval());
                polyLinePara1.setStakeType(polyLinePara2.getStakeType());
                polyLinePara1.setCurrentStakeoutMile(polyLinePara2.getCurrentStakeoutMiles());
            } else {
                polyLinePara1.setStakeoutInterval(1.0);
                polyLinePara1.setStakeType(0);
                polyLinePara1.setCurrentStakeoutMile(0.0);
            }
            line1.setParameter(polyLinePara1.toGson());
            line1.setLength(totalLength);
            line = line1;
            lineDao.addOrUpdateStraightLien(line1);
            polyLinePara = polyLinePara1;
            lineUpDownLayout.setVisibility(View.VISIBLE);
            showPolylineStakeDialog();

            if (line.getType() == 1) {
                LineStraightLine.PolyLinePara.fromGson(line.getParameter());
            } else {
                LineStraightLine.ArcPara.fromGson(line.getParameter());
            }

        } else if (touchedEntityType == 4) {
            if (!checkGnssReady())
                return;
            // Arc: start and end angles are converted to degrees, and the end points are computed
            // as the center plus radius times cos and sin. They are stored with drawing y as X and
            // drawing x as Y at indexes 0 and 2, each with WGS84 values.
            LineStraightLine.ArcPara linePara1 = new LineStraightLine.ArcPara();
            linePara1.setiArcKind(1);
            double sAngle = touchedArc.getStartAngle() * 180 / Math.PI;
            double eAngle = touchedArc.getEndAngle() * 180 / Math.PI;
            double fRaius = touchedArc.getRadius();
            double centerY = touchedArc.getCenter().y;
            double centerX = touchedArc.getCenter().x;
            double centerZ = touchedArc.getCenter().z;

            // arc start and end points
            double ySPos = centerY + Math.sin(sAngle * Math.PI / 180.0) * fRaius;
            double xSPos = centerX + Math.cos(sAngle * Math.PI / 180.0) * fRaius;

            double yePos = centerY + Math.sin(eAngle * Math.PI / 180.0) * fRaius;
            double xePos = centerX + Math.cos(eAngle * Math.PI / 180.0) * fRaius;

            linePara1.setPointX(ySPos, 0);
            linePara1.setPointY(xSPos, 0);
            linePara1.setPointH(centerZ, 0);
            Position3d blh = tbdApplication.toBlh(new Position3d(ySPos, xSPos, centerZ));
            linePara1.setPointLat(blh.getLat(), 0);
            linePara1.setPointLon(blh.getLon(), 0);
            linePara1.setPointHeight(blh.getHeight(), 0);

            linePara1.setPointX(yePos, 2);
            linePara1.setPointY(xePos, 2);
            linePara1.setPointH(centerZ, 2);
            blh = tbdApplication.toBlh(new Position3d(yePos, xePos, centerZ));
            linePara1.setPointLat(blh.getLat(), 2);
            linePara1.setPointLon(blh.getLon(), 2);
            linePara1.setPointHeight(blh.getHeight(), 2);

            linePara1.setStartPointName("Start");
            linePara1.setEndPointName("End");

            linePara1.setStartPointMileage(0.0);
            linePara1.setStakeoutInterval(1.0);
            linePara1.setStakeType(0);
            linePara1.setiDirection(1);
            // Shape follows the sweep from start to end angle. Start 350 and end 20 sweep 30
            // degrees, giving shape 0; start 0 and end 270 sweep 270, giving shape 1.
            if ((eAngle - sAngle + 360) % 360 <= 180) {
                linePara1.setiShape(0);
            } else {
                linePara1.setiShape(1);
            }
            linePara1.setfRadius(fRaius);
            // recalCenter derives the center from the stored points and radius; the center's WGS84
            // position is then set from it.
            linePara1.recalCenter();
            blh = tbdApplication.toBlh(new Position3d(
                    linePara1.getCenterPos(CoordType.CT_NEH).getX(),
                    linePara1.getCenterPos(CoordType.CT_NEH).getY(),
                    linePara1.getCenterPos(CoordType.CT_NEH).getZ()
            ));
            linePara1.setCenterPos(CoordType.CT_BLH, blh);

            LineStraightLine line1 = new LineStraightLine();
            String project_name = ProjectConfig.creatInist().getShortCadName(SystemConfig.creatInist().getRecentCad());
            // The arc name uses '(A)', the count 3 and the arc length; the record type is 2.
            line1.setLineName(project_name + "(A)" + String.format(Locale.ENGLISH, "%d_%.4f", 3, linePara1.getfArcLength()));
            line1.setType(2);
            line1.setWay(0);
            line1.setLength(linePara1.getfArcLength());
            line1.setDescribe("");

            LineStraightLine dbline = lineDao.queryStraightLineByLineName(line1.getLineName());
            if (dbline != null) {
                LineStraightLine.ArcPara arcPara2 = LineStraightLine.ArcPara.fromGson(dbline.getParameter());
                linePara1.setStakeoutInterval(arcPara2.getStakeoutInterval());
                linePara1.setStakeType(arcPara2.getStakeType());
                linePara1.setCurrentStakeoutMile(arcPara2.getCurrentStakeoutMile());
            } else {
                linePara1.setStakeoutInterval(1.0);
                linePara1.setStakeType(0);
                linePara1.setCurrentStakeoutMile(0.0);
            }
            line1.setParameter(linePara1.toGson());

            lineDao.addOrUpdateStraightLien(line1);
            line = line1;
            arcPara = linePara1;
            lineUpDownLayout.setVisibility(View.VISIBLE);
            showArcStakeDialog();
            if (line.getType() == 1) {
                LineStraightLine.PolyLinePara.fromGson(line.getParameter());
            } else {
                LineStraightLine.ArcPara.fromGson(line.getParameter());
            }

        } else if (touchedEntityType == 5) {
            if (!checkGnssReady())
                return;
            // Circle: the center is stored at index 3 with its WGS84 values. The record is named
            // with '(C)' and the length, with type 3 and way 1, and is staked through the arc
            // dialog and arc stepping.
            LineStraightLine.ArcPara linePara1 = new LineStraightLine.ArcPara();
            linePara1.setiArcKind(110);
            double fRaius = touchedCircle.getRadius();
            double centerY = touchedCircle.getCenter().y;
            double centerX = touchedCircle.getCenter().x;
            double centerZ = touchedCircle.getCenter().z;


            linePara1.setPointX(centerY, 3);
            linePara1.setPointY(centerX, 3);
            linePara1.setPointH(centerZ, 3);

            Position3d blh = tbdApplication.toBlh(new Position3d(centerY, centerX, centerZ));
            linePara1.setPointLat(blh.getLat(), 3);
            linePara1.setPointLon(blh.getLon(), 3);
            linePara1.setPointHeight(blh.getHeight(), 3);

            linePara1.setCirclePointName("Center");

            linePara1.setStartPointMileage(0.0);
            linePara1.setStakeoutInterval(1.0);
            linePara1.setStakeType(0);
            linePara1.setiDirection(1);
            linePara1.setfRadius(fRaius);
            linePara1.recalCenter();
            blh = tbdApplication.toBlh(new Position3d(
                    linePara1.getCenterPos(CoordType.CT_NEH).getX(),
                    linePara1.getCenterPos(CoordType.CT_NEH).getY(),
                    linePara1.getCenterPos(CoordType.CT_NEH).getZ()
            ));
            linePara1.setCenterPos(CoordType.CT_BLH, blh);

            LineStraightLine line1 = new LineStraightLine();
            String project_name = ProjectConfig.creatInist().getShortCadName(SystemConfig.creatInist().getRecentCad());
            line1.setLineName(project_name + "(C)" + String.format(Locale.ENGLISH, "%.4f", linePara1.getfArcLength()));
            line1.setType(3);
            line1.setWay(1);
            line1.setLength(linePara1.getfArcLength());
            line1.setDescribe("");

            LineStraightLine dbline = lineDao.queryStraightLineByLineName(line1.getLineName());
            if (dbline != null) {
                LineStraightLine.ArcPara arcPara2 = LineStraightLine.ArcPara.fromGson(dbline.getParameter());
                linePara1.setStakeoutInterval(arcPara2.getStakeoutInterval());
                linePara1.setStakeType(arcPara2.getStakeType());
                linePara1.setCurrentStakeoutMile(arcPara2.getCurrentStakeoutMile());
            } else {
                linePara1.setStakeoutInterval(1.0);
                linePara1.setStakeType(0);
                linePara1.setCurrentStakeoutMile(0.0);
            }
            line1.setParameter(linePara1.toGson());

            lineDao.addOrUpdateStraightLien(line1);
            line = line1;
            arcPara = linePara1;
            lineUpDownLayout.setVisibility(View.VISIBLE);
            showArcStakeDialog();
            if (line.getType() == 1) {
                LineStraightLine.PolyLinePara.fromGson(line.getParameter());
            } else {
                LineStraightLine.ArcPara.fromGson(line.getParameter());
            }
        } else {
            // No supported entity was tapped, so only a tip is shown.
            AndroidUtil.SoundToast(this, R.string.public_tips_please_select_loft);
        }
    }

    /**
     * Toggles the state bar panel between VISIBLE and GONE, with the matching open or close icon.
     * An INVISIBLE panel is left as it is.
     */
    private void toggleLayerPanel(View view) {
        if (stateBarLayout2.getVisibility() == View.VISIBLE) {
            stateBarLayout2.setVisibility(View.GONE);
            stateBarView.setImageResource(R.drawable.ic_open);
        } else if (stateBarLayout2.getVisibility() == View.GONE) {
            stateBarLayout2.setVisibility(View.VISIBLE);
            stateBarView.setImageResource(R.drawable.ic_close);
        }
    }

    private void showLayerList(View view) {
        // Sends command 26, which commandEvent handles by showing the layer popup.
        MxFunction.doCommand(26);
    }

    private void onExplodeClick(View view) {
        // Sends command 30, which commandEvent handles by exploding the current selection.
        MxFunction.doCommand(30);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void showToolMenu(View view) {
        View contentView = getLayoutInflater().inflate(R.layout.layout_cad_tool_menu, null);
        LinearLayout layoutDistance = (LinearLayout) contentView.findViewById(R.id.layout_distance);
        LinearLayout layoutArea = (LinearLayout) contentView.findViewById(R.id.layout_area);
        LinearLayout layoutFindText = (LinearLayout) contentView.findViewById(R.id.layout_find);
        LinearLayout layoutBk = (LinearLayout) contentView.findViewById(R.id.layout_bkcolor);
        final ImageView imbk = (ImageView) contentView.findViewById(R.id.imbkcolor);
        int cadBk = SystemConfig.creatInist().getCadBk();
        if (cadBk == 0) {
            imbk.setImageResource(R.drawable.ic_cad_tool_bkw);
        } else {
            imbk.setImageResource(R.drawable.ic_cad_tool_bkb);
        }

        final PopupWindow popupWindow = new PopupWindow(
                contentView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);

        layoutDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                MxFunction.sendStringToExecute("Mx_Measure");
            }
        });


        layoutArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                MxFunction.sendStringToExecute("Mx_CaleArea");
            }
        });

        layoutFindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                MxFunction.sendStringToExecute("Mx_FindText");
            }
        });

        layoutBk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                int cadBk = SystemConfig.creatInist().getCadBk();

                // The icon is set to the opposite of the stored background before command 31 flips
                // it.
                if (cadBk == 0) {
                    imbk.setImageResource(R.drawable.ic_cad_tool_bkb);
                } else {
                    imbk.setImageResource(R.drawable.ic_cad_tool_bkw);
                }

                MxFunction.doCommand(31);
            }
        });

        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        // measure the menu so it can be shown right above the tool button
        popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The content is measured unconstrained because it is not laid out yet. Its height plus
        // the button height gives the upward offset, as with the layer popup.
        int y = -(popupWindow.getContentView().getMeasuredHeight() + toolView.getHeight());
        popupWindow.showAsDropDown(findViewById(R.id.idIvLoftMapTool), 0, y, Gravity.START);
        popupWindow.update();
    }


    /**
     * Moves to the previous station using getNextMiles or getNextMilesArc with step -1 and the
     * stored interval. An unchanged offset means the first station was reached, and only a tip is
     * shown. Line type 1 uses the polyline parameters; types 2 and 3 use the arc parameters.
     */
    private void stepPrevStake(View view) {
        if (!tbdApplication.isProjectOpened()) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_open_project);
            return;
        }
        if (!checkGnssReady())
            return;

        if (line.getType() == 1) {
            double curMiles = LineStraightLine.getNextMiles(polyLinePara.getStakeType(), currentStakeMile, -1, polyLinePara.getStakeoutInterval(), polyLinePara.arrayPoint);

            if (curMiles == currentStakeMile) {
                AndroidUtil.SoundToast(this, R.string.loft_firt_point);
            } else {
                currentStakeMile = curMiles;
                startPolylineStakeOut();
            }
        } else if (line.getType() == 2 || line.getType() == 3) {
            double curMiles = LineStraightLine.getNextMilesArc(currentStakeMile, -1, arcPara.getStakeoutInterval(), arcPara);
            if (curMiles == currentStakeMile) {
                AndroidUtil.SoundToast(this, R.string.loft_firt_point);
            } else {
                currentStakeMile = curMiles;
                startArcStakeOut();
            }
        }
    }

    // current position
    public Position3d getCurrentPosition() {
        // Returns null when the receiver is not ready; otherwise the receiver position passed
        // through toLocalCoords.
        if (!checkGnssReady())
            return null;

        GNSSService gNss = tbdApplication.getGnssService();
        return tbdApplication.toLocalCoords(new Position3d(gNss.getGNSS().getPos()));
    }

    // current position as reported by the receiver
    public Position3d getRawPosition() {
        // Returns null when the receiver is not ready; otherwise a new Position3d built from the
        // receiver position, without the local conversion applied by getCurrentPosition.
        if (!checkGnssReady())
            return null;

        GNSSService gNss = tbdApplication.getGnssService();
        return new Position3d(gNss.getGNSS().getPos());
    }

    /**
     * Advances to the next station with step 1. With no line, or with the previous/next buttons
     * hidden, it ends the stake-out instead, the same way as the stop button; this is how saving a
     * point finishes a single-point stake-out. An unchanged offset means the last station was
     * reached.
     */
    private void stepNextStake(View view) {

        if (line == null || lineUpDownLayout.getVisibility() == View.GONE) {
            stakingOut = false;
            loftView.setImageResource(R.drawable.ic_cad_loft);
            loftView.setTag(R.drawable.ic_cad_loft);
            EventBus.getDefault().post(new EventStakeOutChange(null, 0.0));
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    MxFunction.deleteOnLayerAllEntity("GARROBEX_LOFT");
                }
            });
            return;
        }


        if (!tbdApplication.isProjectOpened()) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_open_project);
            return;
        }

        if (!checkGnssReady())
            return;


        if (line.getType() == 1) {
            double curMiles = LineStraightLine.getNextMiles(polyLinePara.getStakeType(), currentStakeMile, 1, polyLinePara
                    .getStakeoutInterval(), polyLinePara.arrayPoint);

            if (curMiles == currentStakeMile) {
                AndroidUtil.SoundToast(this, R.string.loft_last_point);
            } else {
                currentStakeMile = curMiles;
                startPolylineStakeOut();
            }
        } else if (line.getType() == 2 || line.getType() == 3) {
            double curMiles = LineStraightLine.getNextMilesArc(currentStakeMile, 1, arcPara.getStakeoutInterval(), arcPara);

            if (curMiles == currentStakeMile) {
                AndroidUtil.SoundToast(this, R.string.loft_last_point);
            } else {
                currentStakeMile = curMiles;
                startArcStakeOut();
            }
        }
    }


    /**
     * After the setup screen returns, the point style is reloaded. The survey layer is redrawn
     * only when the FYCJD display option changed: turning it on queries those points with the name
     * filter, and turning it off empties the list so the redraw clears the layer. Drawing runs
     * through runOnGLThreadForDraw.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            pointStyle = SurveyConfig.creatInist().getDisplayPointstyle();
            SurveyConfig.creatInist().getDisplayAllLayoutPt();
            if (displayFycjdLayoutPt != SurveyConfig.creatInist().getDisplayFYCJDLayoutPt()) {
                displayFycjdLayoutPt = SurveyConfig.creatInist().getDisplayFYCJDLayoutPt();

                if (displayFycjdLayoutPt) {
                    List<Integer> displayTypeList = new ArrayList<>();
                    if (surveyConfig.getDisplayFYCJDLayoutPt())
                        displayTypeList.add(PointType.PT_FYCJD.getIndexId());
                    if (displayTypeList.size() > 0) {
                        Integer[] intArray = new Integer[displayTypeList.size()];
                        displayTypeList.toArray(intArray);
                        displayedPoints =
                                surveyPointDao.queryByTermArray(intArray, filterStart, filterEnd);
                        runOnGLThreadForDraw((new Runnable() {
                            @Override
                            public void run() {

                                drawSurveyPoints(displayedPoints);

                            }
                        }));
                    }
                } else {
                    if (displayedPoints != null)
                        displayedPoints.clear();

                    runOnGLThreadForDraw((new Runnable() {
                        @Override
                        public void run() {

                            drawSurveyPoints(displayedPoints);

                        }
                    }));
                }
            }
        }
    }

    private void drawLoftPoints(ArrayList<LineStraightLine.PolyLinePara.Point> pointList1) {
    }


}
