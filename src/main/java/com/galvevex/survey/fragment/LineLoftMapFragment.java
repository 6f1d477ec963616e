/*
 * Drives a map screen for staking out positions along a stored survey line, guiding the user from
 * the current GNSS fix to the active target and recording measured points there. Choosing a line
 * in SurveyLineActivity lands in onActivityResult, which builds the target (loftCoordinate) from
 * the line parameters, posts EventStakeOutChange and loads the line layer. The up/down buttons
 * then move that target by station index on straight lines or by mileage on road and arc lines.
 * Each EventFixedTimeRefresh compares the current plane position with loftCoordinate to update the
 * arrow, tones, guidance text and overlays. The survey button or hotkey runs startSurvey,
 * recordPoint, an optional confirm dialog, onPointSaved and addSurveyPoint, which saves the point
 * and steps to the next target.
 */
package com.galvevex.survey.fragment;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevex.project.SurveyLineActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseMapFragment;
import com.galvevex.view.NavigateImageView;
import com.galvevex.view.TipCircleImageView;
import com.garrobex.config.ProjectConfig;
import com.garrobex.config.SurveyConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.BaseMapType;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.DeviceMode;
import com.garrobex.constants.LanguageType;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.LoftPromptType;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.databases.LineStraightLine;
import com.garrobex.databases.PointLoftPoint;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.SymbolBitmap;
import com.garrobex.eventbus.EventBaseMap;
import com.garrobex.eventbus.EventFixedTimeRefresh;
import com.garrobex.eventbus.EventHighFixedTimeRefresh;
import com.garrobex.eventbus.EventOverlayAdd;
import com.garrobex.eventbus.EventStakeOutChange;
import com.garrobex.eventbus.EventSurveyHotKey;
import com.garrobex.gps.GNSSService;
import com.garrobex.gps.GpsObservationStatus;
import com.garrobex.label.Label;
import com.garrobex.label.TextInfoWindow;
import com.garrobex.sound.SoundPlayer;
import com.garrobex.symbol.LineSymbol;
import com.garrobex.symbol.PointSymbol;
import com.garrobex.symbol.SymbolFactory;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.FileUtilities;
import com.garrobex.utils.HtmlUtils;
import com.garrobex.utils.ImageUtils;
import com.garrobex.utils.TBDUtils;
import com.garrobex.utils.TimeUtilities;
import com.garrobex.utils.TrdUtils;
import com.garrobex.utils.UnitUtilities;
import com.garrobex.utils.Utilities;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineSegment;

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
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.DefaultOverlayManager;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayManager;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Layer dialogs, target stepping and survey recording all share the fragment's fields. pendingLine
 * is the selected line. linePara and lineSegment are filled only for straight lines (type 0). Road
 * and arc lines use currentPolyLinePara, currentArcPara and currentMiles instead. loftCoordinate
 * holds the active target in plane coordinates.
 */
@ContentView(R.layout.layout_fragment_line_loft_map)
public class LineLoftMapFragment extends BaseMapFragment implements
        DialogDrawSurveyFragment.OnPointSavedListener {

    /**
     * Segment from the line's start to its stop position in plane (NEH) coordinates, set together
     * with linePara in onActivityResult. The stepping and projection code divides by its length,
     * so a zero-length segment would make those ratios divide by zero.
     */
    private LineSegment lineSegment = null;
    /**
     * Straight-line parameters parsed from the stored line's JSON: end positions, stake-out
     * interval, side offset, start mileage, current station index and loft number. Set to null
     * when a road or arc line is selected.
     */
    private LineStraightLine.Para linePara = null;

    // 野外采集点
    private PointType pointType = PointType.PT_FYCJD;

    /**
     * Code handed to the confirm dialog; the name is stamped on points saved without confirmation
     * and is regenerated by pointDao after every successful save.
     */
    private String pointCode;
    private String pointName;

    /**
     * Antenna height from SystemConfig, applied only when points are stored without the confirm
     * dialog.
     */
    private float antHeight = 0f;

    /**
     * Radius within which the user counts as on target. It drives the stake-out tones and whether
     * the target circle is drawn filled, and it is reloaded from SurveyConfig in every onResume.
     */
    private float stakeOutDisLimit;
    /**
     * Assigned in initData; onResume, recordPoint and the refresh handlers read it, so they rely
     * on initData having run first.
     */
    private SurveyConfig surveyConfig = null;

    /* 上一次弹框警告的时间 */
    private long lastWarnTime = 0;
    /* 当前的时间 */
    private long currentTime = 0;

    /**
     * Selects the guidance text. LPT_ESWN reports north/south and east/west offsets; any other
     * value reports forward/backward and left/right relative to the map rotation.
     */
    private LoftPromptType promptType = LoftPromptType.LPT_ESWN;

    /**
     * Whether stake-out tones play at all; reloaded in onResume.
     */
    private boolean loftTone;
    /**
     * Set once the enter tone has played so it is not repeated on every tick. It is cleared on
     * leaving the radius, which plays the warning tone, or by the one-second reset posted to
     * handler.
     */
    private boolean stakeOutSoundPlayed = false;

    /**
     * Direction arrow whose bearing is set on every refresh; initData copies the axis flips into
     * its flipX and flipY.
     */
    @ViewInject(R.id.idIvIncludeMapNavigate)
    NavigateImageView navigateImage;

    /**
     * Set in initData from the projection. They mirror both the arrow and the sign of the printed
     * offsets, so text and arrow stay consistent on non-standard axes.
     */
    boolean flipEastWest = false;
    boolean flipNorthSouth = false;

    /* 放样图形的覆盖物存储器，方便删除覆盖物 */
    public DefaultOverlayManager stakeOutOverlays = new DefaultOverlayManager(null);

    /**
     * Collapsible state bar; onClickStateBarBotton toggles it together with the arrow image below.
     */
    @ViewInject(R.id.idFrameLayoutLoftMapStateBar)
    // 上下箭头的父布局
    FrameLayout stateBarLayout;

    @ViewInject(R.id.idIvLoftMapStateBar)
    // 上下箭头
    ImageView stateBarImage;

    /* 放样信息控制显示/隐藏 */
    @ViewInject(R.id.idTvStakeoutTip)
    TextView stakeoutTip;

    /* 圆形状态显示 */
    @ViewInject(R.id.idCircleTip)
    TipCircleImageView circleTip;

    /** 异步加载图形 **/
    private LayerLoadTask mapTask = null;

    /**
     * Created in initData; it runs the delayed tone reset and is emptied in onDestroyView so no
     * reset fires after the view is gone.
     */
    private Handler handler = null;

    /**
     * Entry point for a measurement from both the button and the hotkey. It refuses to start
     * without a selected line. Otherwise it marks the result as a field-collected point and starts
     * the survey, whose result arrives in recordPoint.
     */
    public void createCadPointOverlay() {
        if (pendingLine == null) {
            AndroidUtil.SoundToast(getActivity(), R.string.loft_select_line);
            return;
        }
        // In auto-save mode, pointDao's count caps saving at five points. At 5 or more the toast
        // shows and no survey starts.
        if (app.autoSave) {
            int surveyPointCount = pointDao.getCount();
            if (surveyPointCount >= 5) {
                Toast.makeText(getActivity(), "5 point limited in current NMEA device.", Toast.LENGTH_LONG).show();
                return;
            }
        }

        pointType = PointType.PT_FYCJD;
        startSurvey();
    }

    /**
     * 弹出图层管理对话框
     */
    @Event(R.id.buttonLoftChangeBaseMap)
    private void onClickChangeBaseMap(View v) {
        // Builds a multi-choice dialog whose rows depend on language and on whether offline map
        // files exist. pendingIndexes maps each visible row to a BaseMapType index id, so
        // baseMapChoiceListener can turn a row number back into a map type.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CharSequence[] entries = BaseMapType.getEntries(getResources());
        File[] files = TBDUtils.getMapsDirectory().listFiles(
                FileUtilities.sOfflineMapFileFilter);

        BaseMapType currentBaseMap = ProjectConfig.creatInist().getBaseMap();

        CharSequence[] entriesOnline = null;
        boolean[] checkedItems = null;
        // Chinese is chosen either by the explicit setting or, in auto mode, by a device language
        // containing ZH or CN. Upper-casing first makes that match ignore case.
        String deviceLanguage = Locale.getDefault().getLanguage();
        deviceLanguage = deviceLanguage.toUpperCase();
        LanguageType lt = SystemConfig.creatInist().getLanguageType();
        boolean isChinese = false;
        if (lt == LanguageType.LT_CHINESE)
            isChinese = true;
        if (lt == LanguageType.LT_AUTO) {
            if (deviceLanguage.contains("ZH"))
                isChinese = true;
            else if (deviceLanguage.contains("CN"))
                isChinese = true;
        }

        // With offline files present, Chinese users get every entry. Other users lose two entries
        // excluded by index id, and pendingIndexes skips the matching ids so that row k and
        // pendingIndexes[k] stay aligned.
        if (files.length > 0) // 有离线地图文件
        {
            if (isChinese) {
                pendingIndexes[0] = 0;
                pendingIndexes[1] = 1;
                pendingIndexes[2] = 2;
                pendingIndexes[3] = 3;
                pendingIndexes[4] = 4;
                pendingIndexes[5] = 5;
                pendingIndexes[6] = 6;
                // In every variant the final slot holds 999 and pairs with the final row, which
                // the choice listener treats as the CAD/DXF toggle rather than a base map.
                pendingIndexes[7] = 999;

                entriesOnline = new CharSequence[8];

                // Copies entries straight across, so every entry must fit into the 8-slot array.
                for (int i = 0, k = 0; i < entries.length; i++) {
                    entriesOnline[k++] = entries[i];
                }

                checkedItems = new boolean[entriesOnline.length];
            } else {
                pendingIndexes[0] = 0;
                pendingIndexes[1] = 1;
                pendingIndexes[2] = 2;
                pendingIndexes[3] = 4;
                pendingIndexes[4] = 5;
                pendingIndexes[5] = 999;

                entriesOnline = new CharSequence[6];
                // Skipping the two excluded entries lets k trail i, packing the remaining entries
                // into the 6 slots.
                for (int i = 0, k = 0; i < entries.length; ++i) {
                    if ((i == BaseMapType.BM_GPPGLE_CHINA_ROAD_ONLINE
                            .getIndexId())
                            || (i == BaseMapType.BM_GAODE.getIndexId())) {
                        continue;
                    }
                    entriesOnline[k++] = entries[i];
                }
                checkedItems = new boolean[entriesOnline.length];
            }

        } else { // 没有离线地图文件
            // 如果当前是离线地图，切换到无底图

            if (currentBaseMap == BaseMapType.BM_OFFLINE) {
                // Without offline files an offline base map cannot be shown. The stored choice
                // falls back to BM_NONE both in config and in the local copy used for the check
                // marks.
                ProjectConfig.creatInist().setBaseMap(BaseMapType.BM_NONE);
                currentBaseMap = BaseMapType.BM_NONE;
            }
            if (isChinese) {
                pendingIndexes[0] = 0;
                pendingIndexes[1] = 1;
                pendingIndexes[2] = 2;
                pendingIndexes[3] = 3;
                pendingIndexes[4] = 4;
                pendingIndexes[5] = 6;
                pendingIndexes[6] = 999;

                entriesOnline = new CharSequence[7];

                // Drops only the offline entry, leaving 7 rows.
                for (int i = 0, k = 0; i < entries.length; i++) {
                    if (i == BaseMapType.BM_OFFLINE.getIndexId()) {
                        continue;
                    }
                    entriesOnline[k++] = entries[i];
                }
                checkedItems = new boolean[entriesOnline.length];
            } else {
                pendingIndexes[0] = 0;
                pendingIndexes[1] = 1;
                pendingIndexes[2] = 2;
                pendingIndexes[3] = 4;
                pendingIndexes[4] = 999;

                entriesOnline = new CharSequence[5];
                // Drops the offline entry plus the two excluded entries, leaving 5 rows.
                for (int i = 0, k = 0; i < entries.length; ++i) {
                    if ((i == BaseMapType.BM_OFFLINE.getIndexId())
                            || (i == BaseMapType.BM_GPPGLE_CHINA_ROAD_ONLINE
                            .getIndexId())
                            || (i == BaseMapType.BM_GAODE.getIndexId())) {
                        continue;
                    }
                    entriesOnline[k++] = entries[i];
                }

                checkedItems = new boolean[entriesOnline.length];
            }
        }

        // Ticks the row whose pendingIndexes slot equals the current base map id. Because the last
        // slot holds 999, the CAD row is ticked only by the block below.
        for (int i = 0; i < checkedItems.length; i++) {
            if (pendingIndexes[i] == currentBaseMap.getIndexId()) {
                checkedItems[i] = true;
            }
        }

        // A nonzero CAD type means a CAD file was loaded earlier. If that file has gone from the
        // maps directory the type resets to 0; otherwise the last row is ticked and its label gets
        // the file name in parentheses.
        if (ProjectConfig.creatInist().getCadType() != 0) {
            String cadfile = TBDUtils.getMapsDirectory() + "/"
                    + ProjectConfig.creatInist().getCadName();

            if (!new File(cadfile).exists())
                ProjectConfig.creatInist().setCadType(0);
            else {
                checkedItems[checkedItems.length - 1] = true;
                entriesOnline[entriesOnline.length - 1] = entriesOnline[entriesOnline.length - 1]
                        + "(" + ProjectConfig.creatInist().getCadName() + ")";
            }
        }

        // There is no OK button: each click is handled immediately by baseMapChoiceListener.
        builder.setMultiChoiceItems(entriesOnline, checkedItems,
                baseMapChoiceListener);
        builder.show();
    }


    /* 地图图层选择对话框 */
    private DialogInterface.OnMultiChoiceClickListener baseMapChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {

        // Checking any row except the last unchecks every other row except the last. Base maps are
        // therefore exclusive, while the CAD row can stay on beside one. Example with 6 rows:
        // ticking row 2 clears rows 0, 1, 3 and 4 and leaves row 5 as it is.
        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            AlertDialog dialog1 = (AlertDialog) dialog;

            ListView listview = dialog1.getListView();
            int count = listview.getCount();
            int i;
            if (isChecked) {
                if (which != (count - 1)) {
                    for (i = 0; i < count - 1; i++) {
                        if (i == which) {
                            continue;
                        }
                        dialog1.getListView().setItemChecked(i, false);
                    }
                }
            }
            // Converts the row back to a map type through pendingIndexes. For the last row this
            // value is not used by the branch it takes.
            baseMapType = BaseMapType.valueOf(pendingIndexes[which]);

            // After the decrement, count is the last row's index, so which == count identifies the
            // CAD row.
            count--;
            if (which == count) {
                dialog.dismiss();

                dialog1.getListView().getCheckedItemPositions();
                // dxf
                if (isChecked) {
                    // Ticking the CAD row lists the DXF files in the maps directory in a
                    // single-choice dialog. cadFileList is refilled in the same order as the
                    // displayed names, so cadFileClickListener can index it with the clicked row.
                    AlertDialog.Builder dxflibdialogbuilde = new AlertDialog.Builder(getActivity());
                    dxflibdialogbuilde
                            .setTitle(R.string.layer_manage_dxf_load);

                    File[] mapFiles = TBDUtils.getMapsDirectory().listFiles(
                            FileUtilities.sDxfMapFileFilter);
                    cadFileList.clear();
                    if (mapFiles.length > 0) {
                        List<String> fileList = new ArrayList<String>();
                        for (final File file : mapFiles) {
                            String filename = file.getName();
                            fileList.add(filename);
                            cadFileList.add(file);
                        }
                        // Preselects the entry whose name matches the stored offline map name, or
                        // no entry (-1) when none matches.
                        int index = -1;
                        if (fileList
                                .contains(ProjectConfig.creatInist()
                                        .getBaseMapOffline())) {
                            index = fileList.indexOf(ProjectConfig
                                    .creatInist().getBaseMapOffline());
                        }

                        dxflibdialogbuilde
                                .setSingleChoiceItems(fileList.toArray(new CharSequence[fileList
                                                .size()]), index,
                                        cadFileClickListener);
                        dxflibdialogbuilde.show();
                    } else {
                        Toast.makeText(getActivity(),
                                R.string.layer_manage_dxf_none_tip,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Unticking the CAD row drops all cached CAD geometry and text and resets the
                    // CAD type. It then posts BM_CAD so the map redraws without CAD content.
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
                    ProjectConfig.creatInist().setCadType(0);
                    EventBus.getDefault().post(
                            new EventBaseMap(BaseMapType.BM_CAD));
                }
            } else {
                dialog.dismiss();

                // An offline map needs a file choice first. mapFileList parallels the displayed
                // names so offlineMapClickListener can look up the clicked file.
                if (baseMapType == BaseMapType.BM_OFFLINE) {

                    // 离线地图
                    AlertDialog.Builder offlinelibdialogbuilde = new AlertDialog.Builder(getActivity());
                    offlinelibdialogbuilde
                            .setTitle(R.string.layer_manage_offline_map);

                    File[] mapFiles = TBDUtils.getMapsDirectory().listFiles(
                            FileUtilities.sOfflineMapFileFilter);
                    mapFileList.clear();
                    if (mapFiles.length > 0) {
                        List<String> fileList = new ArrayList<String>();
                        for (final File file : mapFiles) {
                            String filename = file.getName();
                            fileList.add(filename);
                            mapFileList.add(file);
                        }
                        int index = -1;
                        if (fileList
                                .contains(ProjectConfig.creatInist()
                                        .getBaseMapOffline())) {
                            index = fileList.indexOf(ProjectConfig
                                    .creatInist().getBaseMapOffline());
                        }

                        offlinelibdialogbuilde
                                .setSingleChoiceItems(fileList.toArray(new CharSequence[fileList
                                                .size()]), index,
                                        offlineMapClickListener);
                        offlinelibdialogbuilde.show();
                    } else {
                        Toast.makeText(
                                getActivity(),
                                R.string.layer_manage_offline_map_none_tip,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any other base map is saved and applied at once. The stored offline file
                    // name is cleared because it no longer applies.
                    ProjectConfig.creatInist().setBaseMap(baseMapType);
                    EventBus.getDefault().post(
                            new EventBaseMap(baseMapType));
                    ProjectConfig.creatInist().setBaseMapOffline("");
                }
            }
        }
    };

    /* 离线地图选择对话框 */
    private DialogInterface.OnClickListener offlineMapClickListener = new DialogInterface.OnClickListener() {

        // Stores BM_OFFLINE and the picked file name, then posts baseMapType, which the choice
        // listener set to BM_OFFLINE before opening this dialog. An empty list just closes the
        // dialog.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mapFileList.size() > 0) {
                ProjectConfig.creatInist().setBaseMap(BaseMapType.BM_OFFLINE);

                File mapFile = mapFileList.get(which);
                String filename = mapFile.getName();
                ProjectConfig.creatInist().setBaseMapOffline(filename);
                EventBus.getDefault().post(
                        new EventBaseMap(baseMapType));
            }
            dialog.dismiss();
        }
    };

    /* CAD文件选择对话框 */
    private DialogInterface.OnClickListener cadFileClickListener = new DialogInterface.OnClickListener() {

        // Sets CAD type 1 with the picked file name. It clears cadGeoPoints before posting BM_CAD
        // so the new file's points replace the old ones.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (cadFileList.size() > 0) {
                ProjectConfig.creatInist().setCadType(1);

                File mapFile = cadFileList.get(which);
                String filename = mapFile.getName();
                ProjectConfig.creatInist().setCadName(filename);
                cadGeoPoints.clear();

                EventBus.getDefault().post(
                        new EventBaseMap(BaseMapType.BM_CAD));
            }
            dialog.dismiss();
        }
    };

    /**
     * Opens SurveyLineActivity in selection mode with request code 2. The chosen line name comes
     * back under the same "SELECT_LINE" key and is handled in onActivityResult.
     */
    @Event(value = R.id.buttonLoftPointLibrary)
    // 选择放样
    private void onClickLoftPointLibrary(View v) {
        if (!app.isProjectOpened()) {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
            return;
        }
        if (!canSurvey()) {
            return;
        }
        Intent intent = new Intent(getActivity(), SurveyLineActivity.class);
        intent.putExtra("SELECT_LINE", true);
        startActivityForResult(intent, 2);
    }

    /**
     * 跳转到下一个放样点
     */
    // 前进
    @Event(value = R.id.idButtonPointLineLoftDown)
    private void onClickPointLineLoftDown(View v) {
        // Stepping requires an open project and canSurvey. addSurveyPoint also calls this method
        // with a null view after every save, so these checks apply there as well.
        if (!app.isProjectOpened()) {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
            return;
        }
        if (!canSurvey()) {
            return;
        }
        // Straight lines step by station index. An interval of 0 means the target follows the
        // user's projection onto the line (see OnEventFixedTimeRefresh), so stepping does nothing.
        if (linePara != null) {
            if (linePara.getStakeoutInterval() == 0) return;
            // Stations run from 0 to max, where max = ceil(length / interval). Example: length 95
            // and interval 10 give max 10; stations 0 to 9 lie every 10 units and station 10
            // clamps to the end point.
            int curStationNum = linePara.getCurrentStakeoutIndex();
            /* 从0放样*/
            int max = (int) Math.ceil(lineSegment.getLength() / linePara.getStakeoutInterval());

            // At the last station the index stays put and a toast tells the user, but the target
            // is still rebuilt and reposted below.
            if (curStationNum >= max) { // 下个点超过
                AndroidUtil.SoundToast(getActivity(),
                        R.string.loft_last_point);
            } else {
                linePara.setCurrentStakeoutIndex(curStationNum + 1);
            }

            // Records a begin index for this line name in SurveyConfig, which onActivityResult
            // reads back when the line is selected again. The target is then rebuilt from the
            // current index.
            if (pendingLine != null) {
                SurveyConfig.creatInist().setLineStakeoutBeginIndex(
                        pendingLine.getLineName(), curStationNum + 1);
                PointLoftPoint pointLoftPoint = new PointLoftPoint();
                pointLoftPoint.setIsStakeOut(1);
                // The name shows the position as "index/max", for example "3/10".
                pointLoftPoint.setPointName(linePara.getCurrentStakeoutIndex() + "/" + max);
                // ratio = index * interval / length, capped at 1. Example: index 3, interval 10
                // and length 95 give 30/95 ≈ 0.316.
                double ratio = ((double) linePara.getCurrentStakeoutIndex() * linePara.getStakeoutInterval()) / lineSegment.getLength();
                if (ratio >= 1) ratio = 1;

                // JTS pointAlongOffset puts positive offsets to the left of p0→p1, so negating
                // stakeoutOffset places a positive offset to the right. extendAngleCoordinate
                // wraps the result in the coordinate type loftCoordinate holds.
                loftCoordinate = TrdUtils.extendAngleCoordinate(
                        lineSegment.pointAlongOffset(ratio, -linePara.getStakeoutOffset()));

                Position3d start = linePara.getStartPos(CoordType.CT_NEH);
                Position3d end = linePara.getStopPos(CoordType.CT_NEH);
                // Height is interpolated linearly between the two end heights using the same
                // ratio. Example: heights 10 and 20 at ratio 0.3 give 13.
                double dZ = end.getZ() - start.getZ();

                loftCoordinate.z = start.getZ() + dZ * ratio;

                pointLoftPoint.setPos(new Position3d(loftCoordinate), CoordType.CT_NEH);

                // Listeners receive the target with the segment and start mileage. The updated
                // index is then written back into the line's JSON parameters and saved through
                // straightLineDb, so it survives reloads.
                EventBus.getDefault().post(
                        new EventStakeOutChange(pointLoftPoint, lineSegment, linePara.getStartPointMileage()));
                pendingLine.setParameter(linePara.toGson());
                straightLineDb.addOrUpdateStraightLien(pendingLine);
            }
        } else if (pendingLine != null) {
            // Road lines (type 1) step by mileage along the polyline points. A mileage that
            // getNextMiles returns unchanged means the end was reached; otherwise createRoadLayer
            // rebuilds the target.
            if (pendingLine.getType() == 1) {

                double tempMiles = LineStraightLine
                        .getNextMiles(currentPolyLinePara.getStakeType(),
                                currentMiles, 1,
                                currentPolyLinePara.getStakeoutInterval(),
                                currentPolyLinePara.arrayPoint);
                if (tempMiles == currentMiles) {
                    AndroidUtil.SoundToast(getActivity(),
                            R.string.loft_last_point);
                } else {
                    currentMiles = tempMiles;
                    createRoadLayer();
                }
            } else if (pendingLine.getType() == 2) {
                // Types 2 and 3 are both stepped as arcs with getNextMilesArc and rebuilt by
                // initMapView; an unchanged mileage means the end of the arc.
                double tempMiles = LineStraightLine.getNextMilesArc(
                        currentMiles, 1,
                        currentArcPara.getStakeoutInterval(),
                        currentArcPara);
                if (tempMiles == currentMiles) {
                    AndroidUtil.SoundToast(getActivity(), R.string.loft_last_point);
                } else {
                    currentMiles = tempMiles;
                    initMapView();
                }
            } else if (pendingLine.getType() == 3) {
                double tempMiles = LineStraightLine.getNextMilesArc(
                        currentMiles, 1,
                        currentArcPara.getStakeoutInterval(),
                        currentArcPara);
                if (tempMiles == currentMiles) {
                    AndroidUtil.SoundToast(getActivity(), R.string.loft_last_point);
                } else {
                    currentMiles = tempMiles;
                    initMapView();
                }
            }
        }
    }

    /**
     * 跳转到上一个放样点
     */
    @Event(value = R.id.idButtonPointLineLoftUp)
    private void onClickPointLineLoftUp(View v) {
        // Mirror of the forward step. It has the same project and canSurvey checks and moves the
        // station index or mileage in the opposite direction.
        if (!app.isProjectOpened()) {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
            return;
        }
        if (!canSurvey()) {
            return;
        }
        if (linePara != null) {
            if (linePara.getStakeoutInterval() == 0) return;
            int curStationNum = linePara.getCurrentStakeoutIndex();

            // Station 0 is the first. The index stays put and a toast shows, yet the target is
            // still rebuilt and reposted below.
            if (curStationNum <= 0) { // 已经是第一个点
                AndroidUtil.SoundToast(getActivity(),
                        R.string.loft_firt_point);

            } else {
                linePara.setCurrentStakeoutIndex(curStationNum - 1);
            }

            if (pendingLine != null) {
                // Stores the index as it stands after the step as this line's begin index.
                SurveyConfig.creatInist().setLineStakeoutBeginIndex(
                        pendingLine.getLineName(), linePara.getCurrentStakeoutIndex());
                PointLoftPoint pointLoftPoint = new PointLoftPoint();
                pointLoftPoint.setIsStakeOut(1);
                /* 从0放样*/
                int max = (int) Math.ceil(lineSegment.getLength() / linePara.getStakeoutInterval());

                // Uses the same station count as the forward step, max = ceil(length / interval),
                // and the same ratio, offset and height interpolation.
                pointLoftPoint.setPointName(linePara.getCurrentStakeoutIndex() + "/" + max);
                double ratio = ((double) linePara.getCurrentStakeoutIndex() * linePara.getStakeoutInterval()) / lineSegment.getLength();
                if (ratio >= 1) ratio = 1;

                loftCoordinate = TrdUtils.extendAngleCoordinate(
                        lineSegment.pointAlongOffset(ratio, -linePara.getStakeoutOffset()));

                Position3d start = linePara.getStartPos(CoordType.CT_NEH);
                Position3d end = linePara.getStopPos(CoordType.CT_NEH);
                double dZ = end.getZ() - start.getZ();

                loftCoordinate.z = start.getZ() + dZ * ratio;

                pointLoftPoint.setPos(new Position3d(loftCoordinate), CoordType.CT_NEH);

                EventBus.getDefault().post(
                        new EventStakeOutChange(pointLoftPoint, lineSegment, linePara.getStartPointMileage()));
                pendingLine.setParameter(linePara.toGson());
                straightLineDb.addOrUpdateStraightLien(pendingLine);
            }
        } else if (pendingLine != null) {
            // Same mileage stepping as the forward button, with direction -1. An unchanged mileage
            // means the start was reached.
            if (pendingLine.getType() == 1) {

                double tempMiles = LineStraightLine
                        .getNextMiles(currentPolyLinePara.getStakeType(),
                                currentMiles, -1,
                                currentPolyLinePara.getStakeoutInterval(),
                                currentPolyLinePara.arrayPoint);
                if (tempMiles == currentMiles) {
                    AndroidUtil.SoundToast(getActivity(),
                            R.string.loft_firt_point);
                } else {
                    currentMiles = tempMiles;
                    createRoadLayer();
                }
            } else if (pendingLine.getType() == 2) {
                double tempMiles = LineStraightLine.getNextMilesArc(
                        currentMiles, -1,
                        currentArcPara.getStakeoutInterval(),
                        currentArcPara);
                if (tempMiles == currentMiles) {
                    AndroidUtil.SoundToast(getActivity(), R.string.loft_firt_point);
                } else {
                    currentMiles = tempMiles;
                    initMapView();
                }
            } else if (pendingLine.getType() == 3) {
                double tempMiles = LineStraightLine.getNextMilesArc(
                        currentMiles, -1,
                        currentArcPara.getStakeoutInterval(),
                        currentArcPara);
                if (tempMiles == currentMiles) {
                    AndroidUtil.SoundToast(getActivity(), R.string.loft_firt_point);
                } else {
                    currentMiles = tempMiles;
                    initMapView();
                }
            }
        }
    }

    /**
     * 显示/隐藏状态栏
     */
    @Event(value = R.id.ivStateBarButton)
    private void onClickStateBarBotton(View v) {
        // 上下箭头
        if (stateBarLayout.getVisibility() == View.VISIBLE) {
            // Hides the bar and switches to the open icon. A bar that is INVISIBLE matches neither
            // branch and is left unchanged.
            stateBarLayout.setVisibility(View.GONE);
            stateBarImage.setImageResource(R.drawable.ic_open);
        } else if (stateBarLayout.getVisibility() == View.GONE) {
            stateBarLayout.setVisibility(View.VISIBLE);
            stateBarImage.setImageResource(R.drawable.ic_close);
        }
    }

    @Event(value = R.id.buttonPointSurvey)
    private void onClickPointSurvey(View v) {
        // Sets the request flag before entering createCadPointOverlay, the same path the survey
        // hotkey uses.
        surveyRequested = true;
        createCadPointOverlay();
    }

    @Override
    public void onResume() {
        // Reloads the limits, tone switch and prompt type on every resume, so settings changed on
        // other screens apply here, then refreshes the survey status.
        super.onResume();

        stakeOutDisLimit = surveyConfig.getStakeOutDisLimit();
        stakeOutDisLimit = surveyConfig.getStakeOutDisLimit2();
        // The limit kept is the one read from getStakeOutDisLimit2, and stakeOutRadius copies it.
        stakeOutRadius = stakeOutDisLimit;
        loftTone = surveyConfig.getLoftTone();
        promptType = surveyConfig.getLoftPromptType();

        refreshSurveyStatus();
    }

    @Override
    protected void initData() {
        // Registers with EventBus only if not already registered, because greenrobot EventBus
        // rejects a second registration of the same subscriber. onDestroyView unregisters.
        super.initData();

        handler = new Handler();
        // 注册 EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Keeps the screen on while this view exists; onDestroyView turns it off again.
        app.keepScreenOn = true;

        BaseMapType baseMapType = ProjectConfig.creatInist().getBaseMap();
        // Posting the stored base map lets subscribers apply it as soon as the screen starts.
        EventBus.getDefault().post(new EventBaseMap(baseMapType));

        surveyConfig = SurveyConfig.creatInist();
        pointName = pointDao.GeneratePointName();
        pointCode = "";
        antHeight = SystemConfig.creatInist().getAntRealVerticalHeight();
        // 放样界面显示测量点
        displayFycjdLayoutPt = surveyConfig.getDisplayFYCJDLayoutPt();

        // pendingRestore is set whenever the hosting activity has an intent.
        if (getActivity().getIntent() != null) {
            pendingRestore = true;
        }

        // Draws the initial layers. With no line selected yet, these are the field-point layer
        // when enabled and any CAD layer.
        createTextOverlay();

        /* 重置GGA输出频率*/
        if (app.getGnssService() != null && app.getGnssService().getGNSS() != null) {
            // The GGA output rate is reset only when a GNSS service with observation data exists.
            // onDestroyView makes the same call.
            app.getGnssService().GetDevProceduer().changeGGAFrequence(true);
        }

        // An axis the projection does not report as north (X) or east (Y) is flipped, and a
        // negative scale toggles both. Example: XNorth false with scale -1 ends with
        // flipNorthSouth false and flipEastWest true.
        if (project != null) {
            if (project.getCoordinateSystemDatum().getmProjetion()
                    .getXNorth() == false) {
                flipNorthSouth = true;
            }
            if (project.getCoordinateSystemDatum().getmProjetion()
                    .getYEast() == false) {
                flipEastWest = true;
            }
            /* 比例为负时两个方向都翻转*/
            if (project.getCoordinateSystemDatum().getmProjetion().getdScale() < 0) {
                flipNorthSouth = (flipNorthSouth != true);
                flipEastWest = (flipEastWest != true);

            }

            navigateImage.flipX = flipEastWest;
            navigateImage.flipY = flipNorthSouth;
        }

        return;
    }

    @Override
    protected void recordPoint(Position3d pos) {
        // Builds a survey point from the GNSS status and the observation details gathered during
        // the survey, then adds plane coordinates, the reference base and the offset to the
        // target. Finally it either opens the confirm dialog or saves directly through
        // onPointSaved.
        GpsObservationStatus gos = app.getGnssService().getGNSS();
        PointSurveyPoint point = new PointSurveyPoint("", "", 0f, gos,
                pointType);

        // 记录解状态
        if (solution != -1) {
            // A solution of -1 means no solution status was captured, so the point keeps its own
            // default.
            point.setSolution(solution);
        }
        // 计算设备起始时间
        if (startTime != null) {
            // Without a recorded start time the point's own time is used, so start and end times
            // match.
            point.setStartTime(startTime);
        } else {
            point.setStartTime(point.getTime());
        }
        point.setObsSat(obsSat);
        point.setConsSat(consSat);
        point.setUsedSat(usedSat);
        point.setSampleCnt(sampleCnt);
        point.setElevMask(elevMask);
        point.setAntHGTNoCor(antHgtNoCor);
        point.setAntType(antType);
        point.setSurveyMethod(surveyMethod);
        point.setBestDiffAge(bestDiffAge);
        point.setWorstDiffAge(worstDiffAge);

        // An explicit pos takes priority; otherwise the averaged fix, converted by
        // app.toLocalCoords, is stored as BLH.
        if (pos != null) {
            point.setPos(pos, CoordType.CT_BLH);
        } else {
            point.setPos(app.toLocalCoords(gos.getAvgPos()), CoordType.CT_BLH);
        }
        Position3d blh = point.getPos(CoordType.CT_BLH);
        // 转换成平面坐标
        if (project != null
                && project.getCoordinateSystemDatum().getmProjetion()
                .getPrjType() != ProjectionType.NONE) {
            // NEH coordinates are computed only when the project has a projection. With
            // ProjectionType.NONE the point keeps BLH only.
            point.setPos(CoordTransf.BLH84_XYh(point.getPos(CoordType.CT_BLH),
                    project.getCoordinateSystemDatum()), CoordType.CT_NEH);
        }
        GNSSService service = app.getGnssService();
        // In rover mode, VRS networks store "VRS" with the base position reported by the receiver.
        // Other links store the project's reference base name, position and antenna height.
        // Non-rover devices store an empty name at the origin.
        if (service != null
                && service.GetDevice().GetDevMode() == DeviceMode.ROVER) {
            if (service.GetDevice().GetDevRover().GetNetWorkIsVRS()) {
                point.setRefPos("VRS", service.getGNSS().getRefBasePos());
            } else {
                point.setRefPos(app.getCurrentProject().getRefBaseName(),
                        app.getCurrentProject().getRefBasePos());
                point.setdRefBaseAntHeight(app.getCurrentProject().getRefBaseAntHGT());
            }
        } else {
            point.setRefPos("",
                    new Position3d(0,0,0));
        }

        // Stores the target minus the measured point, pairing loftCoordinate.y with north and x
        // with east. The three values are how far the measured point still lies from the target in
        // N, E and height.
        if (loftCoordinate != null) {
            point.setDistT((float) (loftCoordinate.y - point.getN()), (float) (loftCoordinate.x - point.getE()), (float) (loftCoordinate.z - point.getH()));
        }

        // With confirmation on, the dialog gets a fixed name and the point. Its save callback is
        // onPointSaved, since this fragment is registered as its listener.
        if (surveyConfig.getStoreWithConfirm()) {
            DialogDrawSurveyFragment dialogFragment = new DialogDrawSurveyFragment();
            dialogFragment.hasFixedName = true;

            // 显示对话框
            blh = CoordTransf.BLH84_XYh(point.getPos(CoordType.CT_BLH), project.getCoordinateSystemDatum());

            // Works out the chainage of the current target. Straight lines use index * interval,
            // capped at the segment length, plus the start mileage. Road and arc lines use
            // currentMiles plus their own start mileage.
            double distance = 0;
            /* 直线*/
            if (linePara != null) {
                if (linePara.getCurrentStakeoutIndex() * linePara.getStakeoutInterval() <= lineSegment.getLength()) {
                    distance = linePara.getCurrentStakeoutIndex() * linePara.getStakeoutInterval();
                } else {
                    distance = lineSegment.getLength();
                }
                distance += linePara.getStartPointMileage();
            } else if (currentPolyLinePara != null) {
                distance = currentMiles + currentPolyLinePara.getStartPointMileage();
            } else if (currentArcPara != null) {
                distance = currentMiles + currentArcPara.getStartPointMileage();
            }
            // Formats the name as K<km>+<metres>. Example: 1234.5 gives k1 = 1 and "234.5000", so
            // "K1+234.5000". An exact 2000 gives "0.0000", trimmed to "0", so "K2+0".
            int k1 = (int) (distance / 1000);
            String sFormatMile = String.format(Locale.ENGLISH, "%.4f", (float) (distance - k1 * 1000));
            if (sFormatMile.endsWith(".0000")) {
                sFormatMile = sFormatMile.substring(0, sFormatMile.length() - 5);
            }
            dialogFragment.fixedName = "K" + k1 + "+" + sFormatMile;
            if (linePara != null) {
                // Straight lines without an interval are instead named by the running loft number,
                // which addSurveyPoint increments after each save.
                if (linePara.getStakeoutInterval() == 0) {
                    dialogFragment.fixedName = "" + linePara.getiLoftNumberByV();
                }
            }
            // Prefixed with the line name, for example "L1_K1+234.5000".
            if (null != pendingLine) {
                dialogFragment.fixedName = pendingLine.getLineName()
                        + "_" + dialogFragment.fixedName;
            }

            Bundle bundle = new Bundle();
            bundle.putString("Code", pointCode);
            bundle.putSerializable("Data", point);

            dialogFragment.setArguments(bundle);
            dialogFragment.setListener(this);
            // Not cancelable, so back or outside taps do not dismiss it; it closes only through
            // its own buttons.
            dialogFragment.setCancelable(false);

            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            transaction
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            dialogFragment.show(transaction, "");
        } else {
            // Without confirmation the point takes the generated name, an empty code and the
            // configured antenna height.
            point.setPointName(pointName);
            point.setCode("");
            point.setAntHeight(antHeight);

            onPointSaved(point);
        }
    }

    // 刷新图形
    public void createTextOverlay() {
        // Chooses the LayerLoadTask arguments. A selected line gives "LineLayer;<name>", plus
        // "KEEPCAD" or "CADLayer" when a CAD file is active. Without a line, the point-type name
        // adds the field-point layer and "CADLayer" adds CAD.
        boolean isCadLayer = false;
        if (ProjectConfig.creatInist().getCadType() != 0) {
            isCadLayer = true;
        }

        if (pendingLine != null) { // 路线
            // Old stake-out overlays are removed from both the map and the store first, so redrawn
            // layers do not pile up.
            if (stakeOutOverlays != null) {
                mapView.getOverlays().removeAll(stakeOutOverlays);
                stakeOutOverlays.clear();
            }

            String lineName = pendingLine.getLineName();
            LayerLoadTask task = new LayerLoadTask();
            if (!isCadLayer) {
                task.execute("LineLayer;" + lineName);
            } else {
                // overlayEnabled is consumed once: when set it is cleared, and the CAD layer is
                // kept instead of being reloaded.
                if (overlayEnabled) {
                    overlayEnabled = false;
                    task.execute("LineLayer;" + lineName, "KEEPCAD");
                } else
                    task.execute("LineLayer;" + lineName, "CADLayer");
            }
        } else {
            LayerLoadTask task = new LayerLoadTask();
            if (!isCadLayer) {
                if (displayFycjdLayoutPt) {
                    // 显示野外采集点, 增加图层名称
                    task.execute(PointType.PT_FYCJD.toString());
                } else
                    task.execute();
            } else {
                if (displayFycjdLayoutPt)
                    task.execute(PointType.PT_FYCJD.toString(), "CADLayer");
                else
                    task.execute("CADLayer");
            }
        }
    }

    public void createRoadLayer() {
        // Saves currentMiles into the road parameters and the database, names the target by
        // chainage and posts it with the direction angle from pointAlongOffset.
        if (!app.isProjectOpened()) {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
            return;
        }
        currentPolyLinePara.setCurrentStakeoutMile(currentMiles);
        currentLine.setParameter(currentPolyLinePara.toGson());
        straightLineDb.addOrUpdateStraightLien(currentLine);
        PointLoftPoint pointLoftPoint = new PointLoftPoint();
        pointLoftPoint.setIsStakeOut(1);
        double tempMiles = currentMiles
                + currentPolyLinePara.getStartPointMileage();
        int k1 = (int) (tempMiles / 1000);
        // Example: mileage 1005.25 gives k1 = 1 and x1 = 5.25, formatted "5.2500". With
        // zeroPrefixed this becomes "05.2500", so the name is "K1+05.2500". Only one zero is ever
        // added.
        float x1 = (float) (tempMiles - k1 * 1000);
        String sFormatMile = String.format(Locale.ENGLISH, "%.4f", x1);
        // 整数里程去掉小数部分
        if (sFormatMile.endsWith(".0000")) sFormatMile = sFormatMile.substring(0, sFormatMile.length() - 5);

        if (zeroPrefixed) sFormatMile = '0' + sFormatMile;
        pointLoftPoint.setPointName("K" + k1 + "+" + sFormatMile);

        // Gives the position at currentMiles along the polyline points. Its angle is posted as the
        // target's orientation.
        loftCoordinate = LineStraightLine.pointAlongOffset(currentMiles,
                currentPolyLinePara.arrayPoint);
        pointLoftPoint.setPos(new Position3d(loftCoordinate), CoordType.CT_NEH);

        EventBus.getDefault().post(
                new EventStakeOutChange(pointLoftPoint, loftCoordinate.angle));
    }

    // 放样弧线
    public void initMapView() {
        // Rebuilds the arc target. Stake type 1 targets the arc centre, named "O" with angle 0.
        // Any other type targets the point at currentMiles along the arc, saved to the database
        // and named by chainage as in createRoadLayer.
        if (!app.isProjectOpened()) {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
            return;
        }
        if (currentArcPara.getStakeType() == 1) {
            PointLoftPoint pointLoftPoint = new PointLoftPoint();
            pointLoftPoint.setIsStakeOut(1);
            pointLoftPoint.setPointName("O");

            // loftCoordinate can still be null when the centre is the first target, so a fresh
            // coordinate is created before it is filled.
            if (loftCoordinate == null) {
                loftCoordinate = new TrdUtils.CoordinateAngle();
            }

            // The centre's Y goes to x and its X to y, matching recordPoint, which reads
            // loftCoordinate.x as east and y as north.
            loftCoordinate.x = currentArcPara.getCenterPos(CoordType.CT_NEH).getY();
            loftCoordinate.y = currentArcPara.getCenterPos(CoordType.CT_NEH).getX();
            loftCoordinate.z = currentArcPara.getCenterPos(CoordType.CT_NEH).getZ();
            pointLoftPoint.setPos(new Position3d(loftCoordinate), CoordType.CT_NEH);
            EventBus.getDefault().post(new EventStakeOutChange(pointLoftPoint, 0.0));
        } else {
            currentArcPara.setCurrentStakeoutMile(currentMiles);
            currentLine.setParameter(currentArcPara.toGson());
            straightLineDb.addOrUpdateStraightLien(currentLine);
            PointLoftPoint pointLoftPoint = new PointLoftPoint();
            pointLoftPoint.setIsStakeOut(1);

            double tempMiles = currentMiles
                    + currentArcPara.getStartPointMileage();
            int k1 = (int) (tempMiles / 1000);
            float x1 = (float) (tempMiles - k1 * 1000);
            String sFormatMile = String.format(Locale.ENGLISH, "%.4f", x1);
            // 整数里程去掉小数部分
            if (sFormatMile.endsWith(".0000")) sFormatMile = sFormatMile.substring(0, sFormatMile.length() - 5);
            if (zeroPrefixed) sFormatMile = '0' + sFormatMile;
            pointLoftPoint.setPointName("K" + k1 + "+" + sFormatMile);

            loftCoordinate = LineStraightLine.pointAlongOffset(currentMiles,
                    currentArcPara);
            pointLoftPoint.setPos(new Position3d(loftCoordinate), CoordType.CT_NEH);
            EventBus.getDefault().post(new EventStakeOutChange(pointLoftPoint, loftCoordinate.angle));
        }
    }

    /* 添加放样点、连线、距离圈、倾斜指示*/
    /**
     * @param posN
     *            设备当前位置
     * @param posM
     *            放样点位置
     * @param dist
     *            两点距离
     */
    public void drawStakeOutOverlays(Position3d posN, Position3d posM, double dist) {

        // 先清除放样模式绘制的覆盖物，放样模式与其他模式有一点
        // 不一样，放样用的覆盖物需要一个结构体专门保存
        mapView.getOverlays().removeAll(stakeOutOverlays);
        // Emptying the store after removing its overlays makes each call start afresh, so only one
        // set of stake-out graphics is on the map.
        stakeOutOverlays.clear();

        // The marker uses the second symbol from CreateStakeOutPointSymbol, with an empty label in
        // its info window.
        Label label = new Label();
        PointSymbol symbol = (PointSymbol) SymbolFactory.CreateStakeOutPointSymbol()
                .get(1);
        SymbolBitmap symbolBitmap = symbol.getSymbolBitmap();

        Drawable drawable = ImageUtils.SymbolBitmapToDrawable(getActivity(),
                symbolBitmap);

        GeoPoint pt;
        // marsCoordinates selects ToMarsGeoPoint instead of ToGeoPoint; every point drawn in this
        // method uses the same choice so the graphics line up.
        if (marsCoordinates) {
            pt = posM.ToMarsGeoPoint();
        } else {
            pt = posM.ToGeoPoint();
        }
        float fStakeOutLimit = stakeOutDisLimit;
        // Inside the limit the circle is a filled polygon, outside it is only an outline, so the
        // user can see at a glance whether they are on target.
        if (dist <= fStakeOutLimit) {
            Polygon alertCircle = Utilities.CreateCirclePolygon(mapView,
                    Color.GREEN, 1.0f, fStakeOutLimit, pt);
            stakeOutOverlays.add(alertCircle);
        } else {
            Polyline alertCircle = Utilities.CreateCircle(mapView, Color.GREEN,
                    1.0f, fStakeOutLimit, pt);
            stakeOutOverlays.add(alertCircle);
        }

        // 放样连线
        LineSymbol lineSymbol = SymbolFactory
                .CreateActiveStakeOutLineSymbol(getActivity());
        float[] interval = lineSymbol.getDashFloatPattern();
        DashPathEffect dashPatheffect = null;
        // The dash pattern is optional; without one the connecting lines stay solid.
        if (interval != null) {
            dashPatheffect = new DashPathEffect(interval, 1);
        }

        // The dashed line runs from the target to the device position.
        List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
        if (marsCoordinates) {
            geoPoints.add(posM.ToMarsGeoPoint());
            geoPoints.add(posN.ToMarsGeoPoint());
        } else {
            geoPoints.add(posM.ToGeoPoint());
            geoPoints.add(posN.ToGeoPoint());
        }

        Polyline polyline = Utilities.CreatePolylinePath(mapView,
                lineSymbol.getLineColor(), (int) lineSymbol.getLineWidth(),
                geoPoints);
        Paint paline = polyline.getPaint();
        if (dashPatheffect != null) {
            paline.setPathEffect(dashPatheffect);
        }
        polyline.setVisible(true);
        // Returning false leaves clicks unconsumed, so they reach the other overlays.
        polyline.setOnClickListener(new Polyline.OnClickListener() {

            @Override
            public boolean onClick(Polyline polyline, MapView mapView,
                                   GeoPoint eventPos) {
                return false;
            }
        });
        stakeOutOverlays.add(polyline);

        // For straight lines, when the target's longitude lies outside the span of the two end
        // longitudes, an extra dashed line joins the target to the end on that side. Example: ends
        // at longitudes 120.1 and 120.2 with the target at 120.25 join the 120.2 end.
        if (null != pendingLine && pendingLine.getType() == 0) {
            Position3d startP = linePara.getStartPos(CoordType.CT_BLH);
            Position3d stopP = linePara.getStopPos(CoordType.CT_BLH);

            double minLon = Math.min(startP.getLon(), stopP.getLon());
            double minLat = Math.min(startP.getLat(), stopP.getLat());

            double maxLon = Math.max(startP.getLon(), stopP.getLon());
            double maxLat = Math.max(startP.getLat(), stopP.getLat());

            Position3d perpendicularPoint = null;

            if (posM.getLon() < minLon) {
                if (startP.getLon() < stopP.getLon()) {
                    perpendicularPoint = startP;
                } else {
                    perpendicularPoint = stopP;
                }
            } else if (posM.getLon() > maxLon) {
                if (startP.getLon() > stopP.getLon()) {
                    perpendicularPoint = startP;
                } else {
                    perpendicularPoint = stopP;
                }
            }

            if (null != perpendicularPoint) {
                List<GeoPoint> geoPoints1 = new ArrayList<GeoPoint>();
                if (marsCoordinates) {
                    geoPoints1.add(posM.ToMarsGeoPoint());
                    geoPoints1.add(perpendicularPoint.ToMarsGeoPoint());
                } else {
                    geoPoints1.add(posM.ToGeoPoint());
                    geoPoints1.add(perpendicularPoint.ToGeoPoint());
                }

                Polyline polyline1 = Utilities
                        .CreatePolyline(mapView,
                                lineSymbol.getLineColor(), (int) lineSymbol
                                        .getLineWidth(), geoPoints1);
                Paint paline1 = polyline1.getPaint();
                if (dashPatheffect != null) {
                    paline1.setPathEffect(dashPatheffect);
                }
                polyline1.setVisible(true);
                polyline1.setOnClickListener(new Polyline.OnClickListener() {

                    @Override
                    public boolean onClick(Polyline polyline,
                                           MapView mapView, GeoPoint eventPos) {
                        return false;
                    }
                });
                stakeOutOverlays.add(polyline1);
            }
        }

        // 覆盖物标注
        Marker marker = Utilities.createMarker(mapView, drawable, pt,
                symbolBitmap.getHotpoint_x(),
                symbolBitmap.getHotpoint_y());
        marker.setEnabled(true);
        TextInfoWindow pw = new TextInfoWindow(mapView, label);
        marker.setTitle("");
        marker.setInfoWindow(pw);
        stakeOutOverlays.add(marker);

        // 倾斜指示
        if (app.getGnssService() != null) {
            if (app.getGnssService().getGNSS() != null) {
                GpsObservationStatus gnss = app.getGnssService().getGNSS();
                if (gnss.getTiltStatus() == 1) {
                    if (app.getGnssService().GetDevice().isMbTiltState()) {
                        float direction = gnss.getfTiltDirection();
                        double angle = gnss.getfTiltAngle();
                        // The tilt ring radius is the sine of the tilt angle given in degrees; for
                        // example, 30° gives 0.5. The arc is drawn around the device facing the
                        // tilt direction, and only when the receiver reports tilt status 1 and the
                        // device is in tilt mode.
                        float alertRadius = (float) Math.sin(angle * Math.PI / 180);
                        GeoPoint ptDevice;
                        if (marsCoordinates) {
                            ptDevice = posN.ToMarsGeoPoint();
                        } else {
                            ptDevice = posN.ToGeoPoint();
                        }
                        Polygon tiltCircle = Utilities.CreateArc(mapView,
                                Color.DKGRAY, 1.0f, alertRadius, direction,
                                2.0f, ptDevice);
                        stakeOutOverlays.add(tiltCircle);
                    }
                }
            }
        }

        // Adding at the end of the overlay list draws the stake-out graphics above the other
        // layers.
        OverlayManager overlayManager = mapView.getOverlayManager();
        overlayManager.addAll(overlayManager.size(), stakeOutOverlays);

        // 刷新地图
        mapView.invalidate();
    }

    /**
     * 1.更新定时器 2.放样定位
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventFixedTimeRefresh(EventFixedTimeRefresh event) {
        // Throttle: events with a nonzero time are skipped within 500 ms of the last handled one,
        // while a time of 0 always passes. currentTime is also the clock used for the recentring
        // interval below.
        if (event.getTime() != 0 && System.currentTimeMillis() - currentTime < 500) {
            return;
        }
        currentTime = System.currentTimeMillis();
        if (mapView == null) {
            return;
        }
        // Without a selected line there is no target to guide toward.
        if (pendingLine == null) {
            return;
        }
        if (!canSurvey()) {
            return;
        }

        // posN is the raw fix, used for drawing; posM is the current position in plane
        // coordinates, used for every offset.
        Position3d posN = getRawPosition();
        // 当前平面位置
        Position3d posM = toPlanePosition(getCurrentPosition());
        // 航向角
        Double yawAngle = getMapRotation();
        // 1.更新定时器
        if (posM == null) {
            return;
        }
        // With interval 0 the target follows the user. The current position is projected onto the
        // segment's line, and the ratio is its distance from p0 over the length, capped at 1.
        // Example: length 100 and a projection 25 from p0 give 0.25, and the height becomes z0 +
        // 0.25 * dZ.
        if (linePara != null && lineSegment != null && linePara
                .getStakeoutInterval() == 0) {

            loftCoordinate = TrdUtils.extendAngleCoordinate(lineSegment.project(posM
                    .ToCoordinate()));
            loftCoordinate.z = posM.getZ();
            double miles = lineSegment.getLength();
            double dDir = Math.sqrt((loftCoordinate.x - lineSegment.p0.x)
                    * (loftCoordinate.x - lineSegment.p0.x)
                    + (loftCoordinate.y - lineSegment.p0.y)
                    * (loftCoordinate.y - lineSegment.p0.y));
            dDir = dDir / miles; // 放样点所在比例
            if (dDir >= 1) {
                dDir = 1;
            }

            // 带偏移计算
            if (linePara != null) {
                // With a side offset the target is recomputed at that ratio beside the line;
                // without one the projected point is kept.
                if (linePara.getStakeoutOffset() != 0) {
                    loftCoordinate = TrdUtils.extendAngleCoordinate(lineSegment.pointAlongOffset(dDir, -linePara.getStakeoutOffset()));
                }
            }

            Position3d p1 = this.linePara.getStartPos(CoordType.CT_NEH);
            Position3d p2 = this.linePara.getStopPos(CoordType.CT_NEH);
            double dZ = p2.getZ() - p1.getZ();

            loftCoordinate.z = p1.getZ() + dZ * dDir;

            PointLoftPoint pointLoftPoint = new PointLoftPoint();
            pointLoftPoint.setIsStakeOut(1);
            pointLoftPoint.setPos(new Position3d(loftCoordinate), CoordType.CT_NEH);

            EventBus.getDefault().post(
                    new EventStakeOutChange(pointLoftPoint, lineSegment, linePara.getStartPointMileage()));
        }

        // Road and arc lines reach this point with the target set by the stepping code; until a
        // target exists there is nothing to show.
        if (loftCoordinate == null) {
            return;
        }

        // 放样点绝对位置
        Position3d pos_pro84 = new Position3d(loftCoordinate);
        Position3d pos84 = null;
        // pos84 is the target converted back to geographic coordinates for the overlays. With no
        // projection it stays null, and this tick draws no overlays.
        if (project != null
                && project.getCoordinateSystemDatum().getmProjetion()
                .getPrjType() != ProjectionType.NONE) {
            pos84 = CoordTransf.xyh_BLH(pos_pro84,
                    project.getCoordinateSystemDatum(), false);
        }

        // Offsets are target minus current in plane units, so a positive north value means the
        // target lies to the north.
        Double distan_n = pos_pro84.getX() - posM.getX();
        Double distan_e = pos_pro84.getY() - posM.getY();
        Double dDeltaH = pos_pro84.getZ() - posM.getZ();

        double dDistance = Math.sqrt(distan_n * distan_n + distan_e
                * distan_e);
        // atan2(east, north) gives the azimuth clockwise from north, shifted into 0..2π.
        double dDir = Math.atan2(distan_e, distan_n);

        if (dDir < 0) {
            dDir = dDir + 2 * Math.PI;
        }

        // Converts the azimuth to the arrow's angle: fDir = 90 - (azimuth - map rotation), in
        // degrees, wrapped into 0..360, with the map rotation taken as radians. With rotation 0, a
        // target due north gives 90, due east gives 0 and due south gives 270.
        double fDir = 90 - (dDir - getMapRotation()) * 180
                / Math.PI;
        if (fDir < 0) {
            fDir = fDir + 360;
        }
        // 更新图标
        // 2.放样定位
        navigateImage.setfBearing((float) fDir);
        navigateImage.postInvalidate();

        // 进入坐标
        if (dDistance <= stakeOutDisLimit && loftTone) { // 进入放样区
            // The enter tone plays once. The runnable clears the flag after one second if the
            // distance captured at this tick still meets the limit, so the tone repeats about once
            // a second while the user stays inside.
            if (!stakeOutSoundPlayed) {
                stakeOutSoundPlayed = true;
                SoundPlayer.playStakeOutSound();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 仍在放样区内时复位标志，以便再次播放提示音
                        if (dDistance <= stakeOutDisLimit && loftTone)
                            stakeOutSoundPlayed = false;
                    }
                }, TimeUnit.SECONDS.toMillis(1));
            }
        } else if (dDistance > stakeOutDisLimit && loftTone) {
            // Leaving the radius after the enter tone has played sounds the warning tone once.
            if (stakeOutSoundPlayed) {
                stakeOutSoundPlayed = false;
                SoundPlayer.playWarnSound();
            }
        }
        // 距离在5米内时每隔3秒显示一次离开点的警告
        if (dDistance > stakeOutDisLimit && dDistance <= 5
                && (currentTime - lastWarnTime) >= 3000) {
            // Between the limit and 5 units away, the map recentres on the device and the target
            // at most every 3000 ms, timed by lastWarnTime.
            centerOnPositions(posN, pos84, null);
            lastWarnTime = currentTime;
        }

        LengthUnit unit = SystemConfig.creatInist().getLengthUnit();
        String sUnit = getString(unit.getNameResId());
        // Compass mode: signs are flipped per projection axis, then north/south, east/west and
        // fill/cut are each printed to 3 decimals in the chosen length unit. A positive dDeltaH,
        // meaning the target is above the current position, reads as fill and a negative one as
        // cut.
        if (promptType == LoftPromptType.LPT_ESWN) {
            if (flipNorthSouth) {
                distan_n = -distan_n;
            }
            String sforward;
            if (distan_n >= 0) {
                double twardly_value = UnitUtilities.LengthConvert(distan_n,
                        unit);
                sforward = String.format(
                        getString(R.string.loft_northward),
                        "" + Utilities.DoublePrecis(twardly_value, 3));
                sforward += "(" + sUnit + ")";
            } else {
                double twardly_value = UnitUtilities.LengthConvert(
                        Math.abs(distan_n), unit);
                sforward = String.format(
                        getString(R.string.loft_southward),
                        "" + Utilities.DoublePrecis(twardly_value, 3));
                sforward += "(" + sUnit + ")";
            }
            if (flipEastWest) {
                distan_e = -distan_e;
            }

            String sleft;
            if (distan_e >= 0) {
                double turn_value = UnitUtilities.LengthConvert(distan_e,
                        unit);
                sleft = String.format(getString(R.string.loft_eastward),
                        "" + Utilities.DoublePrecis(turn_value, 3));
                sleft += "(" + sUnit + ")";
            } else {
                double turn_value = UnitUtilities.LengthConvert(
                        Math.abs(distan_e), unit);
                sleft = String.format(getString(R.string.loft_westward),
                        "" + Utilities.DoublePrecis(turn_value, 3));
                sleft += "(" + sUnit + ")";
            }

            String sup;
            if (dDeltaH >= 0) {
                double turn_value = UnitUtilities.LengthConvert(dDeltaH,
                        unit);
                sup = String.format(getString(R.string.loft_fill),
                        "" + Utilities.DoublePrecis(turn_value, 3));
                sup += "(" + sUnit + ")";
            } else {
                double turn_value = UnitUtilities.LengthConvert(-dDeltaH,
                        unit);
                sup = String.format(getString(R.string.loft_cut),
                        "" + Utilities.DoublePrecis(turn_value, 3));
                sup += "(" + sUnit + ")";
            }

            String sinfo;
            sinfo = sforward + "\n" + sleft + "\n" + sup;


            stakeoutTip.setText(sinfo);

        } else {
            // Rotates the offsets by the map rotation: forward = n·cos − e·sin and right = e·cos +
            // n·sin. With rotation 0, forward equals north and right equals east. With π/2, a
            // target due east (n 0, e 5) gives forward −5 and right 0.
            Double distan_Smallpointmeters3 = (distan_n * Math
                    .cos(yawAngle) - distan_e * Math.sin(yawAngle));
            Double aviationcourse_right3 = (distan_e
                    * Math.cos(yawAngle) + distan_n * Math.sin(yawAngle));
            Double course = (2 * Math.PI - yawAngle);
            if (flipNorthSouth) {
                distan_Smallpointmeters3 = -distan_Smallpointmeters3;
            }
            String sforward;
            if (distan_Smallpointmeters3 >= 0) {
                double twardly_value = UnitUtilities.LengthConvert(
                        distan_Smallpointmeters3, unit);
                sforward = String.format(
                        getString(R.string.loft_foward),
                        "" + Utilities.DoublePrecis(twardly_value, 3));
                sforward += "(" + sUnit + ")";
            } else {
                double twardly_value = UnitUtilities.LengthConvert(
                        Math.abs(distan_Smallpointmeters3), unit);
                sforward = String.format(
                        getString(R.string.loft_backward),
                        "" + Utilities.DoublePrecis(twardly_value, 3));
                sforward += "(" + sUnit + ")";
            }
            if (flipEastWest) {
                aviationcourse_right3 = -aviationcourse_right3;
            }
            String sleft;
            if (aviationcourse_right3 >= 0) {
                double turn_value = UnitUtilities.LengthConvert(
                        aviationcourse_right3, unit);
                sleft = String.format(
                        getString(R.string.loft_rightward),
                        "" + Utilities.DoublePrecis(turn_value, 3));
                sleft += "(" + sUnit + ")";
            } else {
                double turn_value = UnitUtilities.LengthConvert(
                        Math.abs(aviationcourse_right3), unit);
                sleft = String.format(getString(R.string.loft_leftward),
                        "" + Utilities.DoublePrecis(turn_value, 3));
                sleft += "(" + sUnit + ")";
            }

            String sup;
            if (dDeltaH >= 0) {
                double turn_value = UnitUtilities.LengthConvert(dDeltaH,
                        unit);
                sup = String.format(getString(R.string.loft_fill),
                        "" + Utilities.DoublePrecis(turn_value, 3));
                sup += "(" + sUnit + ")";
            } else {
                double turn_value = UnitUtilities.LengthConvert(-dDeltaH,
                        unit);
                sup = String.format(getString(R.string.loft_cut),
                        "" + Utilities.DoublePrecis(turn_value, 3));
                sup += "(" + sUnit + ")";
            }
            String sinfo;
            sinfo = sforward + "\n" + sleft
                    + "\n" + sup;
            stakeoutTip.setText(sinfo);

        }

        // Overlays need the geographic target, so they are skipped whenever no projection produced
        // pos84.
        if (pos84 != null) {
            drawStakeOutOverlays(posN, pos84, dDistance);
        }

    }

    /**
     * 显示放样气泡
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventHighFixedTimeRefresh(EventHighFixedTimeRefresh event) {
        // With a running GNSS service and bubble display on, the bubble shows the device's tip
        // status and x, y, z values. With the setting off it is hidden. If the service is stopped
        // while the setting is on, the bubble keeps its last state.
        GNSSService service = app.getGnssService();
        if (GNSSService.IsServiceStarted()
                && surveyConfig.getDisplayBubble()) {
            circleTip.setVisibility(View.VISIBLE);
            circleTip.setDragState(service.GetDevice().tipStatus,
                    service.GetDevice().tipX, service.GetDevice().tipY,
                    service.GetDevice().tipZ);
            circleTip.postInvalidate();
        }

        // UI显示气泡
        if (!surveyConfig.getDisplayBubble()) {
            circleTip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择线路
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 2 and 200 both load the line named under "SELECT_LINE". Any other code, or
        // a result other than OK, changes nothing.
        if (resultCode == getActivity().RESULT_OK) {
            String szLineID = data.getStringExtra("SELECT_LINE");
            switch (requestCode) {
                case 2:
                case 200: {
                    pendingLine = straightLineDb
                            .queryStraightLineByLineName(szLineID);
                    if (pendingLine != null) {
                        // For a straight line, builds the segment from the plane end positions and
                        // sets the first target. It then posts the target, zooms to the line and
                        // loads its layer.
                        if (pendingLine.getType() == 0) {

                            LineStraightLine.Para para = LineStraightLine.Para
                                    .fromGson(pendingLine.getParameter());
                            Position3d pos0 = para
                                    .getStartPos(CoordType.CT_NEH);
                            Position3d pos1 = para
                                    .getStopPos(CoordType.CT_NEH);

                            Coordinate p0 = pos0.ToCoordinate();
                            Coordinate p1 = pos1.ToCoordinate();

                            linePara = para;
                            lineSegment = new LineSegment(p0, p1);

                            PointLoftPoint pointLoftPoint = new PointLoftPoint();
                            pointLoftPoint.setIsStakeOut(1);

                            // With interval 0 and a fix, the target is the projection of the
                            // current position, as in OnEventFixedTimeRefresh. Without a fix it is
                            // the start point shifted by the offset, at the start height.
                            if (linePara.getStakeoutInterval() == 0) {
                                if (getRawPosition() != null) {
                                    Position3d posM = toPlanePosition(getCurrentPosition());// 当前平面位置

                                    loftCoordinate = TrdUtils.extendAngleCoordinate(
                                            lineSegment.project(posM.ToCoordinate()));
                                    loftCoordinate.z = posM.getZ();
                                    double dDir;

                                    dDir = Math.sqrt(
                                            (loftCoordinate.x - lineSegment.p0.x) * (loftCoordinate.x - lineSegment.p0.x)
                                                    + (loftCoordinate.y - lineSegment.p0.y) * (loftCoordinate.y - lineSegment.p0.y));
                                    dDir = dDir / lineSegment.getLength(); // 放样点所在比例
                                    if (dDir >= 1) {
                                        dDir = 1;
                                    }

                                    // 带偏移计算
                                    if (linePara != null) {
                                        if (linePara.getStakeoutOffset() != 0) {
                                            loftCoordinate = TrdUtils.extendAngleCoordinate(
                                                    lineSegment.pointAlongOffset(dDir, -linePara.getStakeoutOffset()));
                                        }
                                    }

                                    double z = pos1.getZ() - pos0.getZ();
                                    loftCoordinate.z = pos0.getZ() + z * dDir;
                                    pointLoftPoint.setPointName(szLineID);
                                } else {
                                    loftCoordinate = TrdUtils.extendAngleCoordinate(
                                            lineSegment.pointAlongOffset(0, -linePara.getStakeoutOffset()));
                                    loftCoordinate.z = pos0.getZ();
                                    pointLoftPoint.setPointName(szLineID);
                                }
                            } else {
                                /* 从0放样*/
                                int max = (int) Math.ceil(lineSegment.getLength() / linePara.getStakeoutInterval());

                                // Restores the saved begin index only when it is below max;
                                // otherwise the index stored in the parameters stays. Example:
                                // with max 10, a saved index of 10 is ignored.
                                if (SurveyConfig.creatInist().getLineStakeoutBeginIndex(szLineID) < max)
                                    linePara.setCurrentStakeoutIndex(SurveyConfig
                                            .creatInist()
                                            .getLineStakeoutBeginIndex(szLineID));

                                pointLoftPoint.setPointName(linePara.getCurrentStakeoutIndex() + "/" + max);
                                double ratio = ((double) linePara.getCurrentStakeoutIndex() * linePara.getStakeoutInterval()) / lineSegment.getLength();
                                if (ratio >= 1) ratio = 1;

                                loftCoordinate = TrdUtils.extendAngleCoordinate(
                                        lineSegment.pointAlongOffset(ratio, -linePara.getStakeoutOffset()));

                                double dZ = pos1.getZ() - pos0.getZ();

                                loftCoordinate.z = pos0.getZ() + dZ * ratio;
                            }

                            pointLoftPoint.setPos(new Position3d(loftCoordinate), CoordType.CT_NEH);
                            EventBus.getDefault().post(
                                    new EventStakeOutChange(pointLoftPoint, lineSegment, linePara.getStartPointMileage()));

                            // 加载图层
                            centerOnPositions(getRawPosition(), para.getStartPos(CoordType.CT_BLH), para.getStopPos(CoordType.CT_BLH));

                            // The map is first zoomed to the device and both line ends. "KEEPCAD"
                            // then loads the line layer without reloading the CAD layer.
                            LayerLoadTask task = new LayerLoadTask();
                            task.execute("LineLayer;" + szLineID, "KEEPCAD");
                        } else if (pendingLine.getType() == 1
                                || pendingLine.getType() == 2
                                || pendingLine.getType() == 3) {

                            // Road and arc lines clear linePara so that the stepping, naming and
                            // refresh code take their mileage branches; no target is built here.
                            linePara = null;
                            LayerLoadTask task = new LayerLoadTask();
                            task.execute("LineLayer;" + szLineID, "KEEPCAD");
                            // 路线放样cad图形不重绘
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes initData: unregisters from EventBus, releases screen-on, drops pending tone
        // resets, cancels the layer task and resets the GGA rate.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        app.keepScreenOn = false;

        if (null != handler) handler.removeCallbacksAndMessages(null);

        if (null != mapTask) mapTask.cancel(true);

        if ((app.getGnssService() != null)
                && (app.getGnssService().getGNSS() != null)) {
            app.getGnssService().GetDevProceduer().changeGGAFrequence(true);
        }
    }

    /**
     * 接收测量热键事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public boolean onEventSurvey(EventSurveyHotKey event) {
        // Only the key code treated as the survey key starts a measurement. The handler returns
        // false for every key.
        if (event.GetKeyCode() == 0x85) { // 测量键
            surveyRequested = true;
            createCadPointOverlay();
        }

        return false;
    }

    /**
     * 保存测量点并跳转到下一个放样点
     *
     * @param point
     * @return boolean
     */
    private boolean addSurveyPoint(PointSurveyPoint point) {
        /* 保存点。*/
        boolean bSaved = pointDao
                .addUpdateSurveyPoint(point);
        // After a successful save, straight lines without an interval bump the loft number and
        // persist it, since recordPoint names those points by it. Then a new point name is
        // generated, the optional tone plays, the field-point layer is told about the point, and
        // onClickPointLineLoftDown steps to the next target. A failed save does none of this.
        if (bSaved) {
            /* 直线且无放样间隔时，累加放样序号。*/
            if (pendingLine != null && pendingLine.getType() == 0
                    && linePara.getStakeoutInterval() == 0) {
                linePara.setiLoftNumberByV(linePara.getiLoftNumberByV() + 1);
                pendingLine.setParameter(linePara.toGson());
                straightLineDb.addOrUpdateStraightLien(pendingLine);
            }

            // 生成新的点名，但是下次不一定会弹出对话框
            pointName = pointDao.GeneratePointName();
            if (surveyConfig.getSurveyTone()) {
                SoundPlayer.playSurveySound();
            }

            // 如果显示野外采集点，标绘到地图
            if (displayFycjdLayoutPt) {
                EventBus.getDefault().post(
                        new EventOverlayAdd(pointType.toString(),
                                point.getPointName()));
            }

            // 跳转到下一个点
            onClickPointLineLoftDown(null);
        }

        return bSaved;
    }

    /**
     * 保存测量点数据，需要时导出平滑报告
     */
    @SneakyThrows
    @Override
    public void onPointSaved(PointSurveyPoint point) {
        // The smooth report is written only when it is enabled and samples exist. addSurveyPoint
        // runs afterwards in every case, even when writing the report fails.
        if (surveyConfig.getSmoothReport()) {
            if (smoothReportPoints != null && smoothReportPoints.size() > 0) {
                // The timestamp uses the configured time zone, so report names such as
                // Report_Control_<yyyyMMddHHmmss>.html follow local time.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                sdf.setTimeZone(TimeZone.getTimeZone(SystemConfig.creatInist()
                        .getZoneTimeStr()));// 设置本地时区

                /* 导出平滑点数据。*/
                String exportName;
                // Hotkey setting 2 creates a new timestamped HTML control report. Any other value
                // appends CSV rows to the configured smooth report file.
                if (SurveyConfig.creatInist().getSurveyHotkey() == 2) {
                    String htmlFile = "Report_Control_"
                            + sdf.format(new java.util.Date()) + ".html";
                    exportName = TBDUtils.getProjectDirectory() + "/"
                            + app.getCurrentProject().getProjectName()
                            + "/" + htmlFile;
                } else {
                    exportName = TBDUtils.getProjectDirectory() + "/"
                            + app.getCurrentProject().getProjectName()
                            + "/"
                            + SurveyConfig.creatInist().getSmoothReportName();
                }
                if (surveyConfig.getSurveyHotkey() != 2) {
                    BufferedWriter writer = null;
                    try {
                        // The FileWriter opens in append mode. If opening fails, writer stays null
                        // and the rows are silently skipped.
                        writer = new BufferedWriter(new FileWriter(exportName,
                                true));
                    } catch (Exception e) {

                    }
                    if (writer != null) {
                        try {
                            int size = smoothReportPoints.size();
                            PointSurveyPoint tempPoint = null;

                            // Writes one row per sample: the saved point's name and code, the
                            // sample's N and E, and heights moved to the saved point's antenna as
                            // H + sample antenna − point antenna. Example: H 10.0000 with sample
                            // antenna 1.8 and point antenna 2.0 gives 9.8000. Latitude and
                            // longitude follow with 9 decimals, then the time and a CRLF.
                            for (int j = 0; j < size; j++) {
                                tempPoint = (PointSurveyPoint) smoothReportPoints.get(j);
                                writer.write(point.getPointName());
                                writer.write(",");
                                writer.write(point.getCode());
                                writer.write(",");
                                writer.write(String.format(Locale.ENGLISH,
                                        "%.4f,", tempPoint.getN()));
                                writer.write(String.format(Locale.ENGLISH,
                                        "%.4f,", tempPoint.getE()));
                                writer.write(String.format(Locale.ENGLISH,
                                        "%.4f,", (tempPoint.getH()
                                                + (double) tempPoint
                                                .getAntHeight() - point
                                                .getAntHeight())));

                                writer.write(String.format(Locale.ENGLISH,
                                        "%.9f,", tempPoint.getLat84()));
                                writer.write(String.format(Locale.ENGLISH,
                                        "%.9f,", tempPoint.getLon84()));
                                writer.write(String.format(Locale.ENGLISH,
                                        "%.4f,", (tempPoint.getHeight()
                                                + (double) tempPoint
                                                .getAntHeight() - point
                                                .getAntHeight())));

                                writer.write(TimeUtilities
                                        .long2StringTime(tempPoint.getTime()
                                                .getTime()));
                                writer.write("\r\n");
                            }
                        } catch (Exception e) {

                        } finally {
                            // Closing in finally releases the file even when a write throws; write
                            // and close errors are otherwise ignored.
                            if (writer != null) {
                                try {
                                    writer.close();
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                } else {
                    HtmlUtils.exportControlHTML(this.getActivity(), exportName,
                            point, smoothReportPoints, project);
                }
            }
        }

        // Saving and stepping always follow the report, whatever happened while writing it.
        addSurveyPoint(point);
    }
}
