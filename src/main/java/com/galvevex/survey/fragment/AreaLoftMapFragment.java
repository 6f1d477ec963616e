/*
 * Runs area stake-out on a map. On each timed refresh it finds which loaded CAD 3D face holds the
 * receiver's plane position, interpolates the design height there, and posts a synthetic stake-out
 * point named after that face through EventBus. The survey button or hotkey 133 then starts a
 * survey through the base class. recordPoint builds the measured point with its differences from
 * the design point, then either asks for confirmation in DialogDrawSurveyFragment or goes straight
 * to onPointSaved and addSurveyPoint. The base map and DXF dialogs share pendingIndexes to turn
 * list rows into map types. initData registers for events and raises the GGA rate, and
 * onDestroyView undoes both.
 */
package com.galvevex.survey.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevex.project.LoftPointActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.AreaImageView;
import com.galvevex.view.BaseMapFragment;
import com.galvevex.view.TipCircleImageView;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.ProjectConfig;
import com.garrobex.config.SurveyConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.BaseMapType;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.DeviceMode;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.LanguageType;
import com.garrobex.constants.LoftPromptType;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.databases.PointLoftPoint;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.dxf.bean.Face3D;
import com.garrobex.eventbus.EventBaseMap;
import com.garrobex.eventbus.EventFixedTimeRefresh;
import com.garrobex.eventbus.EventHighFixedTimeRefresh;
import com.garrobex.eventbus.EventStakeOutChange;
import com.garrobex.eventbus.EventSurveyHotKey;
import com.garrobex.gps.GNSSService;
import com.garrobex.gps.GpsObservationStatus;
import com.garrobex.sound.SoundPlayer;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.FileUtilities;
import com.garrobex.utils.HtmlUtils;
import com.garrobex.utils.TBDUtils;
import com.garrobex.utils.TimeUtilities;
import com.garrobex.utils.TrdUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.osmdroid.views.overlay.DefaultOverlayManager;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_fragment_area_loft_map)
public class AreaLoftMapFragment extends BaseMapFragment implements DialogDrawSurveyFragment.OnPointSavedListener {

    /**
     * Loft point names reloaded from loftPointDao after each picker result; initMapView steps
     * through this list by position, so its order decides which point counts as the previous one.
     */
    private List<String> pointNames = null;
    /**
     * Point type given to recorded points; createCadPointOverlay sets it to PT_FYCJD again before
     * each survey.
     */
    private PointType pointType = PointType.PT_FYCJD; // 设计点类型
    private SurveyConfig surveyConfig = null;
    /**
     * Name for the next point saved without confirmation; it is regenerated from pointDao after
     * every successful store.
     */
    private String pointName;
    private String pointCode;
    /**
     * Antenna height for unconfirmed saves, starting from the system vertical height and then
     * following the last saved point.
     */
    private float antHeight;
    private LoftPromptType eLoftPromptType = LoftPromptType.LPT_ESWN;
    private DeviceType deviceType = DeviceType.DAVID;
    /**
     * Read twice in onResume, and stakeOutRadius ends up with the value from getStakeOutDisLimit2.
     */
    private float stakeOutDisLimit;

    private LayerLoadTask mapTask = null;
    private Handler handler = null;
    /**
     * 定位刷新检测
     */
    private long lastRefreshTime = 0;
    /**
     * Index into cadFaces of the face that last held the position, or -1 when none did; the
     * refresh search starts here, so a receiver staying on one face matches on the first test.
     */
    private int faceIndex = -1;
    /**
     * Collects the overlays added for design points so createTextOverlay can remove exactly these
     * from the map before reloading.
     */
    public DefaultOverlayManager overlayManager = new DefaultOverlayManager(null);
    @ViewInject(R.id.idFrameLayoutLoftMapStateBar)
    FrameLayout stateBarLayout;
    @ViewInject(R.id.idIvLoftMapStateBar)
    ImageView stateBarIcon;
    @ViewInject(R.id.idTvStakeoutTip)
    TextView stakeoutTip;
    @ViewInject(R.id.idCircleTip)
    TipCircleImageView circleTip;
    /**
     * Shows the interpolated design height and the height difference computed in the fixed-time
     * refresh.
     */
    @ViewInject(R.id.idIvIncludeMapNavigate)
    AreaImageView navigateView;


    /**
     * 地图图层选择
     *
     * @param v
     */
    @Event(R.id.idIvIncludeMapChangeBaseMap)
    private void onClickChangeBaseMap(View v) {

        // Builds a multi-choice list whose last row is the CAD import row; pendingIndexes records,
        // for each visible row, the BaseMapType id it stands for, with 999 on the CAD row, and
        // baseMapMultiChoiceListener reads that table when a row is tapped.
        CharSequence[] items;
        boolean[] checkeds;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        int k;
        int j;

        items = BaseMapType.getEntries(getResources());

        // Offline map files in the maps directory decide whether the offline entry is listed at
        // all.
        File[] mapFiles = TBDUtils.getMapsDirectory().listFiles(FileUtilities.sOfflineMapFileFilter);
        BaseMapType baseMapType = ProjectConfig.creatInist().getBaseMap();
        String mobileCountry = Locale.getDefault().getLanguage().toUpperCase();
        LanguageType languageType = SystemConfig.creatInist().getLanguageType();
        // Chinese when the language setting says so, or when it is automatic and the upper-cased
        // locale language contains ZH or CN; only then are the Google China road and Gaode entries
        // kept in the list.
        boolean isZh = (languageType == LanguageType.LT_CHINESE)
            || ((languageType == LanguageType.LT_AUTO) && (mobileCountry.contains("ZH") || mobileCountry.contains("CN")));
        if (mapFiles.length > 0) {
            if (isZh) {
                // With offline files and Chinese, every entry is copied in order, so rows 0 to 6
                // map to ids 0 to 6.
                pendingIndexes[0] = 0;
                pendingIndexes[1] = 1;
                pendingIndexes[2] = 2;
                pendingIndexes[3] = 3;
                pendingIndexes[4] = 4;
                pendingIndexes[5] = 5;
                pendingIndexes[6] = 6;
                pendingIndexes[7] = 999;
                items = new CharSequence[8];
                for (j = 0, k = 0; j < BaseMapType.getEntries(getResources()).length; j++) {
                    items[k++] = BaseMapType.getEntries(getResources())[j];
                }
            } else {
                pendingIndexes[0] = 0;
                pendingIndexes[1] = 1;
                pendingIndexes[2] = 2;
                // Non-Chinese rows skip id 3, so row 3 maps to id 4 and row 4 to id 5.
                pendingIndexes[3] = 4;
                pendingIndexes[4] = 5;
                pendingIndexes[5] = 999;
                items = new CharSequence[6];
                for (j = 0, k = 0; j < BaseMapType.getEntries(getResources()).length; j++) {
                    if (j != BaseMapType.BM_GPPGLE_CHINA_ROAD_ONLINE.getIndexId() && j != BaseMapType.BM_GAODE.getIndexId())
                        items[k++] = BaseMapType.getEntries(getResources())[j];
                }
            }
            checkeds = new boolean[items.length];
        } else {
            // Without offline files a saved offline base map cannot be shown, so the project falls
            // back to none, and that is what gets preselected.
            if (baseMapType == BaseMapType.BM_OFFLINE) {
                ProjectConfig.creatInist().setBaseMap(BaseMapType.BM_NONE);
                baseMapType = BaseMapType.BM_NONE;
            }

            // 创建多选列表
            if (isZh) {
                pendingIndexes[0] = 0;
                pendingIndexes[1] = 1;
                pendingIndexes[2] = 2;
                pendingIndexes[3] = 3;
                pendingIndexes[4] = 4;
                // Here id 5 is skipped, so row 5 maps to id 6.
                pendingIndexes[5] = 6;
                pendingIndexes[6] = 999;
                items = new CharSequence[7];
                for (j = 0, k = 0; j < BaseMapType.getEntries(getResources()).length; j++) {
                    if (j != BaseMapType.BM_OFFLINE.getIndexId())
                        items[k++] = BaseMapType.getEntries(getResources())[j];
                }
                checkeds = new boolean[items.length];
            } else {
                pendingIndexes[0] = 0;
                pendingIndexes[1] = 1;
                pendingIndexes[2] = 2;
                pendingIndexes[3] = 4;
                // Only four base map rows remain, mapping to ids 0, 1, 2 and 4, before the CAD
                // row.
                pendingIndexes[4] = 999;
                items = new CharSequence[5];
                for (j = 0, k = 0; j < BaseMapType.getEntries(getResources()).length; j++) {
                    if (j != BaseMapType.BM_OFFLINE.getIndexId() && j != BaseMapType.BM_GPPGLE_CHINA_ROAD_ONLINE.getIndexId() && j != BaseMapType.BM_GAODE.getIndexId())
                        items[k++] = BaseMapType.getEntries(getResources())[j];
                }
                checkeds = new boolean[items.length];
            }
        }

        // 预选
        for (k = 0; k < checkeds.length; k++) {
            // Example: non-Chinese with offline files and a saved id of 4 gives pendingIndexes[3]
            // == 4, so row 3 starts checked.
            if (pendingIndexes[k] == baseMapType.getIndexId()) checkeds[k] = true;
        }

        // A nonzero CAD type means a DXF was chosen before. If its file still exists, the CAD row
        // starts checked and shows the file name; otherwise the type is reset to 0 so later layer
        // loads treat the project as having no CAD.
        if (ProjectConfig.creatInist().getCadType() != 0) {
            String path = TBDUtils.getMapsDirectory() + "/" + ProjectConfig.creatInist().getCadName();
            File file = new File(path);
            if (file.exists()) {
                checkeds[checkeds.length - 1] = true;
                items[items.length - 1] = items[items.length - 1] + "(" + ProjectConfig.creatInist().getCadName() + ")";
            } else {
                ProjectConfig.creatInist().setCadType(0);
            }
        }

        // 设置多选列表的内容，默认选中，并注册监听器
        builder.setMultiChoiceItems(items, checkeds, baseMapMultiChoiceListener);

        // 对话框显示
        builder.show();
    }

    /**
     * 测量点
     *
     * @param v
     */
    @Event(R.id.idIvIncludeMapPointSurvey)
    private void onClickPointSurvey(View v) {
        // Area survey needs the design point produced by the face search; without one it only
        // gives a spoken toast.
        if (pendingLoftPoint == null) {
            AndroidUtil.SoundToast(getActivity(), R.string.loft_select_point);
            return;
        }
        createCadPointOverlay();
    }

    /**
     * 放样点选择
     *
     * @param v
     */
    @Event(R.id.idIvIncludeMapLoftPoint)
    private void onClickLoftPointLibrary(View v) {
        // 打开工程提示
        if (!app.isProjectOpened()) {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
            return;
        }
        // 地图未加载提示
        if (!canSurvey()) return;
        // Request code 1 makes onActivityResult also centre the map on the chosen point; the
        // fragment's class name goes in the SELECT_POINT extra.
        Intent intent = new Intent(getActivity(), LoftPointActivity.class);
        if (!TextUtils.isEmpty(AreaLoftMapFragment.class.getName())) {
            intent.putExtra("SELECT_POINT", AreaLoftMapFragment.class.getName());
        }
        startActivityForResult(intent, 1);
    }

    @Event(R.id.idIvIncludeMapPointLineLoftUp)
    private void onClickPointLineLoftUp(View v) {
        // The up button steps to the previous loft point in pointNames via initMapView.
        initMapView();
    }

    @Event(R.id.idIvIncludeMapPointLineLoftDown)
    private void onClickPointLineLoftDown(View v) {
        createRoadLayer();
    }

    @Event(R.id.idIvLoftMapStateBar)
    private void onClickStateBarBotton(View v) {
        // Only VISIBLE and GONE are toggled; any other visibility leaves the bar and icon as they
        // are.
        if (stateBarLayout.getVisibility() == View.VISIBLE) {
            stateBarLayout.setVisibility(View.GONE);
            stateBarIcon.setImageResource(R.drawable.ic_open);
        } else if (stateBarLayout.getVisibility() == View.GONE) {
            stateBarLayout.setVisibility(View.VISIBLE);
            stateBarIcon.setImageResource(R.drawable.ic_close);
        }
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventFixedTimeRefresh(EventFixedTimeRefresh event) {
        // Refreshes are throttled to one per 500 ms unless the event time is 0, which forces one:
        // with the last run at 1000 ms, a refresh at 1300 ms is dropped and one at 1600 ms runs.
        if (event.getTime() != 0 && System.currentTimeMillis() - lastRefreshTime < 500)
            return;
        lastRefreshTime = System.currentTimeMillis();

        Position3d pos = null;
        Position3d posBLH = null;//设备位置
        boolean isInFace = false;
        double z = 0;

        if (mapView != null && canSurvey()) {
            posBLH = getCurrentPosition();
            // pos is the plane position tested against the face vertices; posBLH keeps the
            // geographic coordinates for the synthetic point.
            pos = toPlanePosition(getCurrentPosition());

            // The search goes from the last matching face down to index 0, then from the next face
            // up to the end, so each face is tested at most once per refresh and the previous face
            // is tried first.
            if (faceIndex >= 0) {
                for (int i = faceIndex; i >= 0; i--) {
                    Face3D face = (Face3D) cadFaces.get(i);

                    // alpha and beta are barycentric weights of the position against the face's
                    // three vertices, sharing one denominator built from the vertex coordinates.
                    double alpha = ((face.y2 - face.y3) * (pos.getY() - face.x3) + (face.x3 - face.x2) * (pos.getX() - face.y3)) /
                        ((face.y2 - face.y3) * (face.x1 - face.x3) + (face.x3 - face.x2) * (face.y1 - face.y3));

                    double beta = ((face.y3 - face.y1) * (pos.getY() - face.x3) + (face.x1 - face.x3) * (pos.getX() - face.y3)) /
                        ((face.y2 - face.y3) * (face.x1 - face.x3) + (face.x3 - face.x2) * (face.y1 - face.y3));

                    // The three weights sum to 1; the position counts as inside the face, edges
                    // included, when none of them is negative.
                    double gama = 1 - alpha - beta;

                    if (!(alpha < 0) && !(beta < 0) && !(gama < 0)) {
                        // The design height is the weighted sum of the vertex heights: weights
                        // 0.2, 0.3 and 0.5 with heights 10, 12 and 14 give 2 + 3.6 + 7 = 12.6.
                        z = alpha * face.z1 + beta * face.z2 + gama * face.z3;
                        faceIndex = i;
                        isInFace = true;
                        break;
                    }
                }
            }

            if (!isInFace) {
                // With faceIndex at -1 the first loop is skipped and this one scans every face
                // from 0.
                for (int i = faceIndex + 1; i < cadFaces.size(); i++) {
                    Face3D face = (Face3D) cadFaces.get(i);

                    double alpha = ((face.y2 - face.y3) * (pos.getY() - face.x3) + (face.x3 - face.x2) * (pos.getX() - face.y3)) /
                        ((face.y2 - face.y3) * (face.x1 - face.x3) + (face.x3 - face.x2) * (face.y1 - face.y3));

                    double beta = ((face.y3 - face.y1) * (pos.getY() - face.x3) + (face.x1 - face.x3) * (pos.getX() - face.y3)) /
                        ((face.y2 - face.y3) * (face.x1 - face.x3) + (face.x3 - face.x2) * (face.y1 - face.y3));

                    double gama = 1 - alpha - beta;

                    if (!(alpha < 0) && !(beta < 0) && !(gama < 0)) {
                        z = alpha * face.z1 + beta * face.z2 + gama * face.z3;
                        faceIndex = i;
                        isInFace = true;
                        break;
                    }
                }

                if (!isInFace) {
                    // No face holds the position, so the next search starts from the beginning.
                    faceIndex = -1;
                }
            }
        }

        if ((pos != null) && (posBLH != null) && isInFace) {
            String lenUnit = getString(SystemConfig.creatInist().getLengthUnit().getNameResId());
            // A positive d means the design surface lies above the current height: a design of
            // 12.6 against 12.1 gives 0.5.
            double d = (z - pos.getZ());
            navigateView.setData((float) z, (float) d);
            navigateView.postInvalidate();

            // The synthetic point is created only when the position first falls in a face, so N,
            // E, latitude and longitude stay at that first position while height and name follow
            // the current face, for example Area7 for face 7.
            if (pendingLoftPoint == null) {
                pendingLoftPoint = new PointLoftPoint();
                pendingLoftPoint.setN(pos.getX());
                pendingLoftPoint.setE(pos.getY());
                pendingLoftPoint.setLat84(posBLH.getLat());
                pendingLoftPoint.setLon84(posBLH.getLon());
            }
            pendingLoftPoint.setH(z);
            pendingLoftPoint.setPointName("Area" + faceIndex);

            // The change event carries the point and true while inside a face, and null with false
            // otherwise.
            EventBus.getDefault().post(new EventStakeOutChange(pendingLoftPoint, true));
        } else {
            // Any refresh without a containing face, including when the map cannot survey, drops
            // pendingLoftPoint, even one chosen in the picker, so the survey actions then refuse
            // to record.
            stakeoutTip.setText("");
            pendingLoftPoint = null;
            navigateView.clearData();
            navigateView.postInvalidate();
            EventBus.getDefault().post(new EventStakeOutChange(null, false));
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventHighFixedTimeRefresh(EventHighFixedTimeRefresh event) {
        GNSSService gnssService = app.getGnssService();
        // The bubble is only drawn while the GNSS service runs and the setting is on; if the
        // service is stopped and the setting is on, the bubble keeps its last visibility.
        if (GNSSService.IsServiceStarted() && surveyConfig.getDisplayBubble()) {
            // 点、划圆
            circleTip.setVisibility(View.VISIBLE);
            circleTip.setDragState(gnssService.GetDevice().tipStatus, gnssService.GetDevice().tipX,
                gnssService.GetDevice().tipY, gnssService.GetDevice().tipZ);
            circleTip.postInvalidate();
        }
        if (!surveyConfig.getDisplayBubble()) {
            circleTip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; the chosen name comes back in the SELECT_POINT extra and is
        // matched against the freshly reloaded name list.
        switch (resultCode) {
            case Activity.RESULT_OK:
                String result = data.getStringExtra("SELECT_POINT");
                if (loftPointDao != null) pointNames = loftPointDao.queryAllPointName();
                if (requestCode == 200 || requestCode == 1) { // 放样状态
                    if (pointNames != null && !pointNames.isEmpty()) {
                        for (String pointName : pointNames) {
                            if (pointName.equals(result)) {
                                pendingLoftPoint = loftPointDao.queryByPointName(pointName);
                                // Northing goes into y and easting into x of the shared
                                // loftCoordinate, which is created on the first pick.
                                if (loftCoordinate == null) loftCoordinate = new TrdUtils.CoordinateAngle();
                                loftCoordinate.y = pendingLoftPoint.getN();
                                loftCoordinate.x = pendingLoftPoint.getE();
                                loftCoordinate.z = pendingLoftPoint.getH();
                                EventBus.getDefault().post(new EventStakeOutChange(pendingLoftPoint));
                                if (requestCode == 1) {
                                    // Only picks made with request code 1 recentre the map,
                                    // between the current position and the point converted to
                                    // local coordinates.
                                    Position3d targetPoint = new Position3d(pendingLoftPoint.getLat84(), pendingLoftPoint.getLon84(), pendingLoftPoint
                                        .getHeight());
                                    centerOnPositions(getCurrentPosition(), app.toLocalCoords(targetPoint), null);
                                }
                                break;
                            }
                        }
                    }
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown mirrors initData: it unregisters from events, clears the screen-on flag, drops
        // pending handler work, cancels mapTask and turns the raised GGA rate back off.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        app.keepScreenOn = false;
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (mapTask != null) mapTask.cancel(true);
        if (app.getGnssService() != null && app.getGnssService().getGNSS() != null) {
            app.getGnssService().GetDevProceduer().changeGGAFrequence(false);
        }

    }

    /**
     * 测量点
     *
     * @param event
     * @return
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public boolean onEventSurvey(EventSurveyHotKey event) {
        // Hotkey 133 records a point when a design point exists; the method returns false in every
        // case.
        if (event.GetKeyCode() == 133) {
            if (pendingLoftPoint == null) {
                AndroidUtil.SoundToast(getActivity(), R.string.loft_select_area);
                return false;
            }
            createCadPointOverlay();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 声音提示/放样提示
        stakeOutDisLimit = surveyConfig.getStakeOutDisLimit();
        stakeOutDisLimit = surveyConfig.getStakeOutDisLimit2();
        stakeOutRadius = stakeOutDisLimit;
        boolean loftTone = surveyConfig.getLoftTone();
        // Prompt type and survey status are reread on every resume, so settings changed in other
        // screens take effect here.
        eLoftPromptType = surveyConfig.getLoftPromptType();
        refreshSurveyStatus();
    }

    /**
     * Steps the current loft point to the one before it in pointNames, posts it as the stake-out
     * target and centres the map on it. At the first point, or for a name missing from the list
     * (index -1 becomes -2), it toasts and re-posts and recentres on the unchanged point.
     */
    private void initMapView() {
        // 打开工程提示
        if (!app.isProjectOpened()) {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
            return;
        }
        // 地图未加载提示
        if (!canSurvey()) return;
        // Without a name list from an earlier picker result there is nothing to step through, so
        // it returns silently.
        if (pointNames == null || pointNames.isEmpty()) return;
        if (pendingLoftPoint == null) {
            AndroidUtil.SoundToast(getActivity(), R.string.loft_select_area);
            return;
        }

        int index = pointNames.indexOf(pendingLoftPoint.getPointName());
        index = index - 1;
        if (index >= 0) {
            pendingLoftPoint = loftPointDao.queryByPointName(pointNames.get(index));
        } else {
            AndroidUtil.SoundToast(getActivity(), R.string.loft_firt_point);
        }
        if (pendingLoftPoint != null) {
            // loftCoordinate is only updated if a picker result created it earlier.
            if (loftCoordinate != null) {
                loftCoordinate.y = pendingLoftPoint.getN();
                loftCoordinate.x = pendingLoftPoint.getE();
                loftCoordinate.z = pendingLoftPoint.getH();
            }
            EventBus.getDefault().post(new EventStakeOutChange(pendingLoftPoint));
        }

        Position3d targetPoint = new Position3d(pendingLoftPoint.getLat84(), pendingLoftPoint.getLon84(), pendingLoftPoint.getHeight());
        centerOnPositions(getCurrentPosition(), targetPoint, null);

        ProjectConfig.creatInist().getCadType();
    }

    @Override
    protected void initData() {
        // Keeps the screen on while stake-out runs; the handler's pending work is removed in
        // onDestroyView.
        super.initData();
        app.keepScreenOn = true;
        handler = new Handler();
        // The guard keeps a repeated initData from registering this fragment twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        BaseMapType baseMapType = ProjectConfig.creatInist().getBaseMap();
        // Posting the saved base map lets the map load its base layer at start.
        EventBus.getDefault().post(new EventBaseMap(baseMapType));

        surveyConfig = SurveyConfig.creatInist();
        pointName = pointDao.GeneratePointName(); // 测点名称
        pointCode = ""; // 测点编码
        antHeight = SystemConfig.creatInist().getAntRealVerticalHeight(); // 天线高
        deviceType = DataSourceConfig.creatInist().getDeviceType(); // 设备类型
        stakeOutMode = true;
        displayFycjdLayoutPt = surveyConfig.getDisplayFYCJDLayoutPt();
        // pendingRestore is set whenever the hosting activity has an intent.
        if (getActivity().getIntent() != null) pendingRestore = true;

        // Design point and CAD layers are loaded once here; addSurveyPoint reloads them after each
        // stored point.
        createTextOverlay();

        if (app.getGnssService() != null && app.getGnssService().getGNSS() != null) {
            // Raises the GGA output rate with true; onDestroyView passes false to undo it.
            app.getGnssService().GetDevProceduer().changeGGAFrequence(true);
        }
    }

    @Override
    protected void recordPoint(Position3d mapLocation) {
        // 地图未加载提示
        if (!canSurvey()) return;
        // Recording needs a loaded map and the base class survey conditions; either failing ends
        // the call without storing.
        if (!checkSurveyCondition(true)) return;
        GpsObservationStatus gnssStatus = app.getGnssService().getGNSS();

        // The point starts with an empty name and code and zero antenna height; the observation
        // statistics copied next come from survey state kept by the base class, and a solution of
        // -1 means none was recorded.
        PointSurveyPoint surveyPoint = new PointSurveyPoint("", "", 0f, gnssStatus, pointType);
        // 初始化，直传取开始观测日期
        if (solution != -1) {
            surveyPoint.setSolution(solution);
        }
        if (startTime != null) {
            surveyPoint.setStartTime(startTime);
        } else {
            surveyPoint.setStartTime(surveyPoint.getTime());
        }
        surveyPoint.setObsSat(obsSat);
        surveyPoint.setConsSat(consSat);
        surveyPoint.setUsedSat(usedSat);
        surveyPoint.setSampleCnt(sampleCnt);
        surveyPoint.setElevMask(elevMask);
        surveyPoint.setAntHGTNoCor(antHgtNoCor);// 无改正的仪器高
        surveyPoint.setAntType(antType);// 天线类型
        surveyPoint.setSurveyMethod(surveyMethod);// 观测方法
        surveyPoint.setBestDiffAge(bestDiffAge);
        surveyPoint.setWorstDiffAge(worstDiffAge);

        // 位置坐标
        if (mapLocation != null) {
            // A map location given by the caller wins; otherwise the averaged GNSS position,
            // converted to local coordinates, is stored as BLH.
            surveyPoint.setPos(mapLocation, CoordType.CT_BLH);
        } else {
            // 存储正在测量的位置
            Position3d localPos = app.toLocalCoords(gnssStatus.getAvgPos());// 默认经纬度测量
            surveyPoint.setPos(localPos, CoordType.CT_BLH);
        }
        Position3d localWGS84 = surveyPoint.getPos(CoordType.CT_BLH);
        // N、E坐标保存
        if (project != null && project.getCoordinateSystemDatum().getmProjetion().getPrjType() != ProjectionType.NONE) {
            // Plane N, E and h are only stored when the project has a projection other than NONE.
            surveyPoint.setPos(CoordTransf.BLH84_XYh(localWGS84, project.getCoordinateSystemDatum()), CoordType.CT_NEH);
        }

        // 基准站数据
        GNSSService gnssService = app.getGnssService();
        // A rover on a VRS network records VRS with the GNSS reference position; any other rover
        // takes the project's reference base name, position and antenna height.
        if (gnssService != null && gnssService.GetDevice().GetDevMode() == DeviceMode.ROVER) {
            if (gnssService.GetDevice().GetDevRover().GetNetWorkIsVRS()) {
                surveyPoint.setRefPos("VRS", gnssService.getGNSS().getRefBasePos());
            } else {
                surveyPoint.setRefPos(app.getCurrentProject().getRefBaseName(), app.getCurrentProject().getRefBasePos());
                surveyPoint.setdRefBaseAntHeight(app.getCurrentProject().getRefBaseAntHGT());
            }
        } else {
            // Without a service, or in any non-rover mode, the reference is an empty name at
            // position 0, 0, 0.
            surveyPoint.setRefPos("", new Position3d(0, 0, 0));
        }
        // 距离
        double distN = pendingLoftPoint.getN() - surveyPoint.getN();
        double distE = pendingLoftPoint.getE() - surveyPoint.getE();
        double distH = pendingLoftPoint.getH() - surveyPoint.getH();
        // dN、dE、dH
        surveyPoint.setDistT(((Double) distN).floatValue(), ((Double) distE).floatValue(), ((Double) distH).floatValue());

        // 带确认存取
        if (surveyConfig.getStoreWithConfirm()) {
            DialogDrawSurveyFragment dialog = new DialogDrawSurveyFragment();
            dialog.isNameRestored = true;
            // With confirmation on, the dialog gets a fixed name made from the design point name
            // and the height difference to two decimals, for example Area7_0.25, and calls
            // onPointSaved back as listener when saved.
            dialog.fixedName = pendingLoftPoint.getPointName() + "_" + String.format(Locale.ENGLISH, "%.2f", distH);
            Bundle bundle = new Bundle();
            bundle.putString("Code", pointCode);
            bundle.putSerializable("Data", surveyPoint);
            dialog.setArguments(bundle);
            dialog.setListener(this);
            dialog.setCancelable(false);// 点击空白，dialog不会退出，一定按按钮才能退出
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            dialog.show(transaction, "");
            return;
        } else {
            // Without confirmation the generated name, an empty code and the current antenna
            // height are used.
            surveyPoint.setPointName(pointName);
            surveyPoint.setCode("");
            surveyPoint.setAntHeight(antHeight);
        }
        onPointSaved(surveyPoint);
    }

    public void createCadPointOverlay() {
        // With autoSave on, at most 5 points can be stored; at 5 or more it only shows a toast.
        if (app.autoSave) {
            int count = pointDao.getCount();
            if (count >= 5) {
                Toast.makeText(getActivity(), "5 point limited in current NMEA device.", Toast.LENGTH_LONG).show();
                return;
            }
        }
        pointType = PointType.PT_FYCJD;
        startSurvey();
    }

    public void createTextOverlay() {
        // Removes the previously added design overlays from the map before the layer task adds new
        // ones.
        if (overlayManager != null) {
            mapView.getOverlays().removeAll(overlayManager);
            overlayManager.clear();
        }

        // Layer task arguments are PT_FYD always, PT_FYCJD when FYCJD layout points are shown,
        // plus KEEPCAD or CADLayer when a CAD type is set.
        boolean hasCad = (ProjectConfig.creatInist().getCadType() == 0) ? false : true;
        LayerLoadTask mapTask = new LayerLoadTask();
        if (hasCad == false) {
            if (displayFycjdLayoutPt) {
                mapTask.execute(PointType.PT_FYD.toString(), PointType.PT_FYCJD.toString());
            } else {
                mapTask.execute(PointType.PT_FYD.toString());
            }
        } else {
            // overlayEnabled is used up once: when set, this load passes KEEPCAD and clears the
            // flag, and later loads pass CADLayer.
            if (overlayEnabled) {
                overlayEnabled = false;
                if (displayFycjdLayoutPt) {
                    mapTask.execute(PointType.PT_FYD.toString(), PointType.PT_FYCJD.toString(), "KEEPCAD");
                } else {
                    mapTask.execute(PointType.PT_FYD.toString(), "KEEPCAD");
                }
            } else {
                if (displayFycjdLayoutPt) {
                    mapTask.execute(PointType.PT_FYD.toString(), PointType.PT_FYCJD.toString(), "CADLayer");
                } else {
                    mapTask.execute(PointType.PT_FYD.toString(), "CADLayer");
                }
            }
        }
    }

    private void createRoadLayer() {
    }

    @Override
    public void onPointSaved(PointSurveyPoint point) {

        // A smoothing report is written only when the setting is on and smoothing samples exist.
        if (surveyConfig.getSmoothReport()) {
            if (smoothReportPoints != null && smoothReportPoints.size() > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                TimeZone timeZone = TimeZone.getTimeZone(SystemConfig.creatInist().getZoneTimeStr());
                sdf.setTimeZone(timeZone);

                String reportPath = "";
                // Hotkey 2 writes an HTML control report named Report_Control_ plus a
                // yyyyMMddHHmmss timestamp in the configured time zone, inside the project folder.
                if (SurveyConfig.creatInist().getSurveyHotkey() == 2) {

                    String reportName = "Report_Control_" + sdf.format(new java.util.Date()).toString() + ".html";
                    reportPath = TBDUtils.getProjectDirectory() + "/" + app.getCurrentProject().getProjectName() + "/" + reportName;
                } else {
                    // Other hotkeys append to the configured report file in the project folder.
                    reportPath = TBDUtils.getProjectDirectory() + "/" + app.getCurrentProject().getProjectName() + "/"
                        + SurveyConfig.creatInist().getSmoothReportName();
                }

                if (!(surveyConfig.getSurveyHotkey() == 2)) {
                    FileWriter fileWriter = null;
                    BufferedWriter fileWriterBufferedWriter = null;
                    try {
                        // Append mode keeps earlier lines; if opening fails the writer stays null
                        // and nothing is written.
                        fileWriter = new FileWriter(reportPath, true); // true表示可追加的

                        fileWriterBufferedWriter = new BufferedWriter(fileWriter);
                    } catch (Exception e) {

                    }
                    if (fileWriterBufferedWriter != null) {
                        try {
                            // Writes one CRLF-terminated line per sample, each labelled with the
                            // saved point's name and code.
                            for (int i = 0; i < smoothReportPoints.size(); i++) {
                                PointSurveyPoint Obj = smoothReportPoints.get(i);
                                fileWriterBufferedWriter.write(point.getPointName());
                                fileWriterBufferedWriter.write(",");
                                fileWriterBufferedWriter.write(point.getCode());
                                fileWriterBufferedWriter.write(",");
                                fileWriterBufferedWriter.write(String.format(Locale.ENGLISH, "%.4f,", Obj.getN()));
                                fileWriterBufferedWriter.write(String.format(Locale.ENGLISH, "%.4f,", Obj.getE()));
                                // Heights are moved to the saved antenna height: a sample H of
                                // 12.3 with antenna 1.8, reported for a point antenna of 2.0,
                                // becomes 12.1000.
                                fileWriterBufferedWriter.write(String.format(Locale.ENGLISH, "%.4f,", (Obj.getH() + Obj.getAntHeight() - point.getAntHeight())));

                                // Latitude and longitude are written with nine decimals; the
                                // ellipsoid height after them gets the same antenna shift.
                                fileWriterBufferedWriter.write(String.format(Locale.ENGLISH, "%.9f,", Obj.getLat84()));
                                fileWriterBufferedWriter.write(String.format(Locale.ENGLISH, "%.9f,", Obj.getLon84()));
                                fileWriterBufferedWriter.write(String.format(Locale.ENGLISH, "%.4f,", (Obj.getHeight() + Obj.getAntHeight() - point
                                    .getAntHeight())));
                                fileWriterBufferedWriter.write(TimeUtilities.long2StringTime(Obj.getTime().getTime()));
                                fileWriterBufferedWriter.write("\r\n");
                            }
                        } catch (Exception e) {

                        } finally {
                            try {
                                // The writer is closed in finally whether or not a write failed;
                                // close errors are ignored.
                                fileWriterBufferedWriter.close();
                            } catch (Exception e) {

                            }
                        }
                    }
                } else {

                    // The HTML export receives the saved point, every smoothing sample and the
                    // project.
                    HtmlUtils.exportControlHTML(getActivity(), reportPath, point, smoothReportPoints, project);
                }
            }
        }
        // The point is stored whether or not a report was written.
        addSurveyPoint(point);
    }

    private boolean addSurveyPoint(PointSurveyPoint point) {
        // Name, code and antenna height are remembered before storing; on success the name is
        // replaced at once by a newly generated one.
        pointName = point.getPointName();
        pointCode = point.getCode();
        antHeight = point.getAntHeight();

        boolean result = pointDao.addUpdateSurveyPoint(point);
        if (result) {
            pointName = pointDao.GeneratePointName(); // 测点名称
            if (surveyConfig.getSurveyTone()) SoundPlayer.playSurveySound(); // 测量成功声音提示
            if (pendingLoftPoint != null) {
                // After a stored point the layers reload only while a design point exists, passing
                // KEEPCAD rather than CADLayer when CAD is set.
                boolean hasCad = (ProjectConfig.creatInist().getCadType() == 0) ? false : true;
                LayerLoadTask mapTask = new LayerLoadTask();
                if (hasCad == false) {
                    if (displayFycjdLayoutPt) {
                        mapTask.execute(PointType.PT_FYD.toString(), PointType.PT_FYCJD.toString());
                    } else {
                        mapTask.execute(PointType.PT_FYD.toString());
                    }
                } else {
                    if (displayFycjdLayoutPt) {
                        mapTask.execute(PointType.PT_FYD.toString(), PointType.PT_FYCJD.toString(), "KEEPCAD");
                    } else {
                        mapTask.execute(PointType.PT_FYD.toString(), "KEEPCAD");
                    }
                }
            }

            // After a successful store it also runs the down button handler.
            onClickPointLineLoftDown(null);
        }
        // onPointSaved ignores this result.
        return result;
    }

    /**
     * which indexes cadFileList, filled in the same order as the dialog items just before the
     * dialog opened; choosing a file sets CAD type 1 and saves its name.
     */
    private DialogInterface.OnClickListener cadFileClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (cadFileList.size() > 0) {
                ProjectConfig.creatInist().setCadType(1);
                String name = cadFileList.get(which).getName();
                ProjectConfig.creatInist().setCadName(name);

                cadGeoPoints.clear();//导入CAD文件时清空文件里的点
                // Posting BM_CAD makes the map reload with the chosen DXF.
                EventBus.getDefault().post(new EventBaseMap(BaseMapType.BM_CAD));
            }
            dialog.dismiss();
        }
    };

    private DialogInterface.OnMultiChoiceClickListener baseMapMultiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {

        public void onClick(DialogInterface dialog, int which, boolean isChecked) {

            AlertDialog adlg = (AlertDialog) dialog;
            ListView lv = adlg.getListView();
            int count = lv.getCount();
            if (isChecked) {
                // Checking a base map row unchecks the other base map rows but never the last CAD
                // row, so one base map at most is checked while CAD toggles on its own.
                if (which != count - 1) // 如果 不是导入CAD
                {
                    for (int i = 0; i < count - 1; i++) {
                        if (i != which) // 每次点击一个选项，其他选项的选中状态取消
                        {
                            lv.setItemChecked(i, false);
                        }
                    }
                }
            }

            // 记录每次点击事件改变底图的类型
            baseMapType = BaseMapType.valueOf(pendingIndexes[which]);

            // Any tap on the CAD row closes the list: checking opens the DXF file list, unchecking
            // unloads CAD.
            if (which == count - 1)// 导入CAD
            {
                dialog.dismiss();

                lv.getCheckedItemPositions();

                if (isChecked) {
                    AlertDialog.Builder builder;
                    CharSequence[] items = new CharSequence[0];
                    int checkedIndex = 0;

                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.layer_manage_dxf_load);
                    // DXF files are listed, and cadFileList filled, in the order the directory
                    // returns them.
                    File[] mapFiles = TBDUtils.getMapsDirectory().listFiles(FileUtilities.sDxfMapFileFilter);
                    cadFileList.clear();
                    if (mapFiles.length > 0) {
                        List<String> fileNames = new ArrayList<String>();
                        for (File mapFile : mapFiles) {
                            fileNames.add(mapFile.getName());
                            cadFileList.add(mapFile);
                        }
                        // A name not in the list gives -1, so no row starts selected.
                        checkedIndex = fileNames.indexOf(ProjectConfig.creatInist().getBaseMapOffline());
                        items = fileNames.toArray(new CharSequence[fileNames.size()]);

                        // 创建单选列表
                        builder.setSingleChoiceItems(items, checkedIndex, cadFileClickListener);

                        // 对话框显示
                        builder.show();
                    } else {
                        Toast.makeText(getActivity(), R.string.layer_manage_dxf_none_tip, Toast.LENGTH_SHORT)
                            .show();
                    }
                } else {
                    // Clearing every CAD collection and setting faceIndex to -1 means the next
                    // refresh finds no face and drops the design point.
                    cadGeoPoints.clear();
                    geoTexts.clear();
                    cadPointData.clear();
                    cadLines.clear();
                    cadPolylines.clear();
                    cadLwPolylines.clear();
                    cadArcs.clear();
                    cadTexts.clear();
                    cadCircles.clear();
                    cadFaces.clear();
                    faceIndex = -1;

                    // CAD type 0 is saved before BM_CAD is posted so the map redraws without the
                    // DXF.
                    ProjectConfig.creatInist().setCadType(0);
                    EventBus.getDefault().post(new EventBaseMap(BaseMapType.BM_CAD));
                }
            } else { // 不是导入CAD
                dialog.dismiss();

                // 指定点击“离线地图”的情况二下，用户再次点击，展示离线地图列表
                if (baseMapType == BaseMapType.BM_OFFLINE) {
                    AlertDialog.Builder builder;
                    CharSequence[] items = new CharSequence[0];
                    int checkedIndex = 0;

                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.layer_manage_offline_map);
                    // Offline map files are listed, and mapFileList filled, in directory order for
                    // offlineMapClickListener.
                    File[] mapFiles = TBDUtils.getMapsDirectory().listFiles(FileUtilities.sOfflineMapFileFilter);
                    mapFileList.clear();
                    if (mapFiles.length > 0) {
                        List<String> fileNames = new ArrayList<String>();
                        for (File mapFile : mapFiles) {
                            fileNames.add(mapFile.getName());
                            mapFileList.add(mapFile);
                        }
                        checkedIndex = fileNames.indexOf(ProjectConfig.creatInist().getBaseMapOffline());
                        items = fileNames.toArray(new CharSequence[fileNames.size()]);

                        // 创建单选列表
                        builder.setSingleChoiceItems(items, checkedIndex, offlineMapClickListener);

                        // 对话框显示
                        builder.show();
                    } else {
                        Toast.makeText(getActivity(), R.string.layer_manage_offline_map_none_tip, Toast.LENGTH_SHORT)
                            .show();
                    }
                } else {
                    // 地图类型保存于工程
                    ProjectConfig.creatInist().setBaseMap(baseMapType);
                    // The chosen base map is posted to the map, and any stored offline map name is
                    // cleared.
                    EventBus.getDefault().post(new EventBaseMap(baseMapType));
                    ProjectConfig.creatInist().setBaseMapOffline("");
                }

            }
        }
    };

    /**
     * This dialog only opens after the multi-choice listener set baseMapType to BM_OFFLINE, so the
     * posted event carries the offline type; which indexes mapFileList.
     */
    private DialogInterface.OnClickListener offlineMapClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (mapFileList.size() > 0) {
                // 地图类型保存于工程
                ProjectConfig.creatInist().setBaseMap(BaseMapType.BM_OFFLINE);
                String name = mapFileList.get(which).getName();
                ProjectConfig.creatInist().setBaseMapOffline(name);
                // 设置离线地图
                EventBus.getDefault().post(new EventBaseMap(baseMapType));
            }
            dialog.dismiss();
        }
    };
}
