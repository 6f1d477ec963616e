/*
 * Drives a map screen that collects survey points and picks the base map. The base-map button
 * builds a multi-choice dialog; its listeners choose a base map, offline map file or CAD file,
 * store the choice in ProjectConfig and announce it with EventBus. The gather and continuous
 * buttons, also reachable from hotkey events, lead to recordPoint. It builds a PointSurveyPoint
 * from the GNSS state and hands it either to a confirm dialog or straight to onPointSaved. That
 * may write a smoothing report before savePoint stores the point and its sub-points. pointName,
 * pointCode, lineCode, antHeight, pointType and ppkPending carry state between these calls, and
 * initData must run first because it sets surveyConfig and registers on the bus.
 */
package com.galvevex.survey.fragment;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevex.project.SurveyPointActivity;
import com.galvevex.survey.StaticSurveyActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseCollectFragment;
import com.galvevex.view.BaseMapFragment;
import com.galvevex.view.TipCircleImageView;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.ProjectConfig;
import com.garrobex.config.SurveyConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.AntHeightType;
import com.garrobex.constants.BaseMapType;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.DeviceMode;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.LanguageType;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.databases.LineSurveyLine;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.eventbus.EventBaseMap;
import com.garrobex.eventbus.EventHighFixedTimeRefresh;
import com.garrobex.eventbus.EventOverlayAdd;
import com.garrobex.eventbus.EventSurveyChange;
import com.garrobex.eventbus.EventSurveyHotKey;
import com.garrobex.gps.GNSSService;
import com.garrobex.gps.GpsObservationStatus;
import com.garrobex.sound.SoundPlayer;
import com.garrobex.utils.FileUtilities;
import com.garrobex.utils.HtmlUtils;
import com.garrobex.utils.MtpUtils;
import com.garrobex.utils.TBDUtils;
import com.garrobex.utils.TimeUtilities;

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

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 作图测量
 */
@ContentView(R.layout.layout_fragment_drawing_survey)
public class DrawingSurveyFragment extends BaseMapFragment implements
        DialogDrawSurveyFragment.OnPointSavedListener,
        DialogDrawSurveyLineFragment.LineSaveListener {

    /**
     * Shown or hidden by onClickStateBarBotton, and always hidden in select mode.
     */
    @ViewInject(R.id.idFrameLayoutDrawingSurery)
    FrameLayout stateBarLayout;

    @ViewInject(R.id.idIvDrawingSureryStateBarBotton)
    ImageView stateBarButton;

    /**
     * Image level 1 while app.debugMode (line mode) is on, 0 while it is off; onClickToggleLine
     * and onLineSaved keep the two in step.
     */
    @ViewInject(R.id.idIvLine)
    ImageView lineToggleIcon;

    /**
     * Level 0 means no continuous collection is running and level 1 means one is;
     * onClickPointContiusSurvey branches on this level rather than on collectTask.
     */
    @ViewInject(R.id.idIvDrawingSurveyContinus)
    ImageView continuousSurveyIcon;

    /**
     * Levels 0, 2 and 3 mirror survey hotkey settings 0, 1 and 2, and level 1 is shown while a
     * continuous collection runs.
     */
    @ViewInject(R.id.idIvDrawingSureryGather)
    ImageView gatherIcon;

    /**
     * Visibility follows surveyConfig.getDisplayBubble(), and OnEventHighFixedTimeRefresh feeds it
     * the device tip values.
     */
    @ViewInject(R.id.idCircleTip)
    TipCircleImageView tipCircleView;

    /**
     * Shows the name, type and code of the last point that was saved successfully.
     */
    @ViewInject(R.id.idTvDrawingSureryGatherTip)
    TextView gatherTipText;
    @ViewInject(R.id.idIvDrawingSureryPointDatabase)
    ImageView pointDatabaseIcon;

    /**
     * Hidden together with lineLayout in select mode.
     */
    @ViewInject(R.id.idlConnect)
    LinearLayout connectLayout;
    @ViewInject(R.id.idlLine)
    LinearLayout lineLayout;


    /**
     * Holds the running continuous collection, or null when none runs; each path that stops it
     * also sets it back to null.
     */
    private BaseCollectFragment.CollectTask collectTask = null;
    /**
     * Decides the path in recordPoint and onPointSaved. PT_LXD sends collected points straight to
     * savePoint, and createCadPointOverlay resets the value to PT_SBD for single points.
     */
    private PointType pointType = PointType.PT_SBD;

    /**
     * Set in initData; every handler below dereferences it, so none may run before initData.
     */
    private SurveyConfig surveyConfig = null;

    /**
     * Proposed name for the next point; savePoint replaces it with pointDao.GeneratePointName()
     * after each successful save.
     */
    private String pointName;   //当前发样的名称
    private String pointCode;   //当前发样的编码
    /**
     * Passed to the line dialog and replaced with app.sessionPath when a line is saved.
     */
    private String lineCode;   //关联线编码
    /**
     * Starts as the configured real vertical antenna height and then follows the last confirmed
     * point.
     */
    private float antHeight;
    //当前PPK发样的状态标记(只发生在航点PT_SBD)
    // 仅仅在 NEO 平台上面
    private boolean ppkPending = false;

    /**
     * Builds the base-map list and fills pendingIndexes, which maps each list position to a
     * BaseMapType index, with 999 in the last slot for CAD. Offline entries appear only when
     * offline map files exist, and two road-map entries only in a Chinese setting. Example,
     * Chinese setting with no offline files: positions 0 to 6 map to indexes 0, 1, 2, 3, 4, 6 and
     * 999, and the entry for BM_OFFLINE is skipped when copying labels.
     */
    @Event(R.id.idlChangeBaseMap)
    private void onClickChangeBaseMap(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CharSequence[] entries = BaseMapType.getEntries(getResources());
        CharSequence[] baseMapArry;

        // 读取目录下面的所有文件
        File[] mapFileList = TBDUtils.getMapsDirectory().listFiles(
                FileUtilities.sOfflineMapFileFilter);
        BaseMapType baseMapSrc = ProjectConfig.creatInist().getBaseMap();
        BaseMapType baseMapDst = baseMapSrc;
        //非中文环境下隐藏道路地图（高德）
        String  language=Locale.getDefault().getLanguage().toUpperCase();
        // The Chinese list applies when the app language is Chinese, or when it is automatic and
        // the system language code contains ZH or CN.
        LanguageType languageType = SystemConfig.creatInist().getLanguageType();
        boolean zh = languageType == LanguageType.LT_CHINESE ||
                (languageType == LanguageType.LT_AUTO && (language.contains("ZH") || language.contains("CN")));

        // 列表项对应的 BaseMapType 索引, 最后一项 999 为 CAD 图层
        boolean[] checkedItems =null;
        // Offline map files exist, so the offline entry stays in the list.
        if (mapFileList.length > 0) {
            // Every entry is copied in order, so positions 0 to 6 map straight to the same
            // BaseMapType index.
            if(zh){
                pendingIndexes[0] = 0;
                pendingIndexes[1] = 1;
                pendingIndexes[2] = 2;
                pendingIndexes[3] = 3;
                pendingIndexes[4] = 4;
                pendingIndexes[5] = 5;
                pendingIndexes[6] = 6;
                pendingIndexes[7] = 999;
                baseMapArry = new CharSequence[8];
                int index=0;
                for (int i = 0; i < entries.length; i++) {
                    baseMapArry[index++]= entries[i];
                }
            }else{
                // Indexes 3 and 6 are left out here while the entries for
                // BM_GPPGLE_CHINA_ROAD_ONLINE and BM_GAODE are filtered below; both lists must
                // drop the same items, or a list position selects the wrong map.
                pendingIndexes[0] = 0;
                pendingIndexes[1] = 1;
                pendingIndexes[2] = 2;
                pendingIndexes[3] = 4;
                pendingIndexes[4] = 5;
                pendingIndexes[5] = 999;
                baseMapArry=new CharSequence[6];
                int index=0;
                for (int i = 0; i < entries.length; i++) {
                    if (i!=BaseMapType.BM_GPPGLE_CHINA_ROAD_ONLINE.getIndexId() && i!=BaseMapType.BM_GAODE.getIndexId()) {
                        baseMapArry[index++]= entries[i];
                    }
                }
            }
            // One check flag per visible entry, all false until the current map is matched below.
            checkedItems = new boolean[baseMapArry.length];
        } else {
            // With no offline files left, a stored offline choice falls back to BM_NONE, both in
            // the config and in baseMapDst used for the check marks.
            if(baseMapDst==BaseMapType.BM_OFFLINE)
                ProjectConfig.creatInist().setBaseMap(BaseMapType.BM_NONE);

            // Example: a stored BM_OFFLINE becomes BM_NONE here, and any other stored map is kept
            // as it is.
            baseMapDst=baseMapSrc==BaseMapType.BM_OFFLINE?BaseMapType.BM_NONE:baseMapSrc;
            // Same index layout as the Chinese case above, minus the offline entry.
            if(zh){
                pendingIndexes[0] = 0;
                pendingIndexes[1] = 1;
                pendingIndexes[2] = 2;
                pendingIndexes[3] = 3;
                pendingIndexes[4] = 4;
                pendingIndexes[5] = 6;
                pendingIndexes[6] = 999;
                baseMapArry=new CharSequence[7];
                int index=0;
                for (int i = 0; i < entries.length; i++) {
                    if (i!=BaseMapType.BM_OFFLINE.getIndexId()) {
                        baseMapArry[index++]= entries[i];
                    }
                }
                checkedItems = new boolean[baseMapArry.length];
            } else {
                // Leaves out the offline entry and both road-map entries, so only five positions
                // remain and the last is CAD.
                pendingIndexes[0] = 0;
                pendingIndexes[1] = 1;
                pendingIndexes[2] = 2;
                pendingIndexes[3] = 4;
                pendingIndexes[4] = 999;
                baseMapArry = new CharSequence[5];
                int index = 0;
                for (int i = 0; i < entries.length; i++) {
                    if (i != BaseMapType.BM_OFFLINE.getIndexId() && i != BaseMapType.BM_GPPGLE_CHINA_ROAD_ONLINE.getIndexId() && i != BaseMapType.BM_GAODE.getIndexId()) {
                        baseMapArry[index++] = entries[i];
                    }
                }
                checkedItems = new boolean[baseMapArry.length];
            }
        }

        // 根据获取的 BaseMap 值, 设置选中项
        for (int i = 0; i < checkedItems.length; i++) {
            // Checks the position whose mapped index equals the current map; if no position
            // matches, nothing is checked.
            if (pendingIndexes[i] == baseMapDst.getIndexId()) {
                checkedItems[i] = true;
            }
        }

        //判断原地图选择中是否含有CAD
        if (ProjectConfig.creatInist().getCadType() != 0) {
            // A stored CAD file that no longer exists clears the CAD setting. Otherwise the last
            // (CAD) item is checked and its label gets the file name in brackets.
            String cadFileName = TBDUtils.getMapsDirectory() + "/" + ProjectConfig.creatInist().getCadName();
            File f = new File(cadFileName);
            if (!f.exists()) {
                ProjectConfig.creatInist().setCadType(0);
            } else {
                checkedItems[checkedItems.length - 1] = true;
                baseMapArry[baseMapArry.length - 1] = baseMapArry[baseMapArry.length - 1] + "("
                        + ProjectConfig.creatInist().getCadName() + ")";
            }
        }

        // A multi-choice list lets CAD stay checked next to one base map; baseMapChoiceListener
        // keeps the base-map part to a single choice.
        builder.setMultiChoiceItems(baseMapArry, checkedItems, baseMapChoiceListener);
        builder.show();
    }

    /**
     * Opens the point library screen.
     */
    @Event(R.id.idIvDrawingSureryPointDatabase)
    private void onClickPointLibrary(View view) {
        Intent intent = new Intent(getActivity(), SurveyPointActivity.class);
        startActivity(intent);
    }

    /**
     * Handles a tap in the base-map dialog. The last position is the CAD item; any other position
     * is a base map. Checking a base map unchecks the other base maps but leaves CAD alone. A CAD
     * tap then opens a DXF file chooser or clears the CAD layer. A base-map tap either opens the
     * offline file chooser or stores and announces the map at once.
     */
    private  DialogInterface.OnMultiChoiceClickListener baseMapChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            AlertDialog alert = (AlertDialog) dialog;
            ListView list = alert.getListView();
            // Index of the CAD item; for example, an eight-entry list gives 7.
            int size = list.getCount() - 1;

            // The loop stops before size, so the CAD check survives a base-map change.
            if (isChecked && which != size) {
                for (int i = 0; i < size; i++)
                    if (i != which)
                        list.setItemChecked(i, false);
            }

            // Also set for the CAD position, where pendingIndexes holds 999.
            baseMapType= BaseMapType.valueOf(pendingIndexes[which]);
            if (which == size) {
                dialog.dismiss();
                // 获取所有的 Item Checked Value
                alert.getListView().getCheckedItemPositions();

                // Checking CAD opens a chooser of DXF files; unchecking it drops all loaded CAD
                // data.
                if (isChecked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.layer_manage_dxf_load);

                    // 读取 Map 目录下面的所有的文件
                    File[] cadFiles = TBDUtils.getMapsDirectory().listFiles(
                            FileUtilities.sDxfMapFileFilter);

                    // 准备 Map 文件名称列表
                    cadFileList.clear();

                    // cadFileList is filled in the same order as the labels, so the chooser's
                    // which index picks the matching file in cadFileListener.
                    if (cadFiles.length > 0) {
                        List<CharSequence> items = new ArrayList<CharSequence>();
                        for (File f : cadFiles) {
                            items.add(f.getName());
                            cadFileList.add(f);
                        }
                        // 将 CharSequence 列表转化为数组
                        CharSequence[] charItems = items.toArray(new CharSequence[items.size()]);
                        // indexOf returns -1 when the stored offline map name is not in the list,
                        // which leaves the chooser with no preselected item.
                        int selectedIndex = items.indexOf(ProjectConfig.creatInist().getBaseMapOffline());
                        builder.setSingleChoiceItems(charItems, selectedIndex, cadFileListener);
                        builder.show();
                    } else {
                        Toast.makeText(getActivity(), R.string.layer_manage_dxf_none_tip,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Every cached CAD geometry list is emptied and the CAD type set to 0 before
                    // BM_CAD is posted, so listeners see CAD as switched off.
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
                    EventBus.getDefault().post(new EventBaseMap(BaseMapType.BM_CAD));
                }
            } else {
                dialog.dismiss();
                // An offline map needs a file choice first; storing and posting wait for
                // offlineMapListener.
                if (baseMapType == BaseMapType.BM_OFFLINE) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.layer_manage_offline_map);

                    // 读取目录下面的所有文件
                    File[] mapFiles = TBDUtils.getMapsDirectory().listFiles(
                            FileUtilities.sOfflineMapFileFilter);

                    // Refilled in label order so offlineMapListener can index it with which.
                    mapFileList.clear();

                    if (mapFiles.length > 0) {
                        List<CharSequence> items = new ArrayList<CharSequence>();
                        for (File f : mapFiles) {
                            items.add(f.getName());
                            mapFileList.add(f);
                        }
                        // 将 CharSeuence 列表转化为数组
                        CharSequence[] charItems = items.toArray(new CharSequence[items.size()]);
                        int selectedIndex = items.indexOf(ProjectConfig.creatInist().getBaseMapOffline());
                        builder.setSingleChoiceItems(charItems, selectedIndex, offlineMapListener);
                        builder.show();
                    } else {
                        Toast.makeText(getActivity(), R.string.layer_manage_offline_map_none_tip, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Stored before posting so listeners reading ProjectConfig see the new map,
                    // and the offline file name is cleared since this map uses none.
                    ProjectConfig.creatInist().setBaseMap(baseMapType);
                    EventBus.getDefault().post(new EventBaseMap(baseMapType));
                    ProjectConfig.creatInist().setBaseMapOffline("");
                }
            }

        }
    };
    /**
     * Stores the chosen offline file and posts baseMapType. That field still holds BM_OFFLINE from
     * baseMapChoiceListener, which opened this chooser.
     */
    private DialogInterface.OnClickListener offlineMapListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mapFileList.size() > 0) {
                ProjectConfig.creatInist().setBaseMap(BaseMapType.BM_OFFLINE);
                String offDBFile = mapFileList.get(which).getName();
                ProjectConfig.creatInist().setBaseMapOffline(offDBFile);
                EventBus.getDefault().post(new EventBaseMap(baseMapType));
            }
            dialog.dismiss();
        }
    };
    /**
     * Marks CAD as loaded (type 1), stores the file name and empties cadGeoPoints before posting
     * BM_CAD so the new file's geometry is loaded.
     */
    private DialogInterface.OnClickListener cadFileListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (cadFileList.size() > 0) {
                ProjectConfig.creatInist().setCadType(1);
                String offDBFile = cadFileList.get(which).getName();
                ProjectConfig.creatInist().setCadName(offDBFile);
                cadGeoPoints.clear();
                EventBus.getDefault().post(new EventBaseMap(BaseMapType.BM_CAD));
            }
        }
    };

    /**
     * Toggles the state bar; only VISIBLE and GONE are handled, so an INVISIBLE bar is left as it
     * is.
     */
    @Event(R.id.idIvDrawingSureryStateBarBotton)
    private void onClickStateBarBotton(View view) {
        if (stateBarLayout.getVisibility() == View.VISIBLE) {
            stateBarLayout.setVisibility(View.GONE);
            stateBarButton.setImageResource(R.drawable.ic_open);
        } else if (stateBarLayout.getVisibility() == View.GONE) {
            stateBarLayout.setVisibility(View.VISIBLE);
            stateBarButton.setImageResource(R.drawable.ic_close);
        }
    }

    @Event(R.id.idlLine)
    private void onClickToggleLine(View view) {
        // Line mode on: this tap switches it off straight away without a dialog.
        if (app.debugMode) {
            lineToggleIcon.setImageLevel(0);
            app.debugMode = false;
        } else {
            // Line mode off: the line dialog opens with the current lineCode, and line mode turns
            // on only when onLineSaved is called back.
            DialogDrawSurveyLineFragment dlgLine = new DialogDrawSurveyLineFragment();
            Bundle bundle = new Bundle();
            bundle.putString("Code", lineCode);
            bundle.putSerializable("Data", null);
            dlgLine.setArguments(bundle);
            dlgLine.setListener(this);
            dlgLine.setCancelable(false);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            dlgLine.show(ft, "");
        }
    }

    /**
     * Called by the line dialog on save; sets the icon and app.debugMode so savePoint adds later
     * points to the line, and takes lineCode from app.sessionPath.
     */
    @Override
    public void onLineSaved(LineSurveyLine line) {
        lineToggleIcon.setImageLevel(1);
        lineCode = app.sessionPath;
        app.debugMode = true;
    }

    /**
     * Starts or stops continuous collection, switching on the icon level. Starting only sets
     * PT_LXD and opens the point dialog; the collect task itself starts in onPointSaved once the
     * dialog confirms.
     */
    @Event(R.id.idIvDrawingSurveyContinus)
    private void onClickPointContiusSurvey(View view) {
        // With app.autoSave set, continuous collection is refused with a toast.
        if (app.autoSave) {
            Toast.makeText(getActivity(), "Some function is limited because the NMEA device is not MATRIX.", Toast.LENGTH_LONG).show();
            return;
        }

        if (continuousSurveyIcon.getDrawable().getLevel() == 0) {
            // Set before the checks, so pointType stays PT_LXD even when a check fails;
            // createCadPointOverlay sets PT_SBD again for single points.
            pointType = PointType.PT_LXD;

            if (!canSurvey())
                return;

            if (!checkSurveyCondition(true))
                return;

            DialogDrawSurveyFragment dlgDraw = new DialogDrawSurveyFragment();
            Bundle bundle = new Bundle();
            bundle.putString("Code", pointCode);
            bundle.putSerializable("Data", null);
            dlgDraw.setArguments(bundle);
            dlgDraw.setListener(this);
            dlgDraw.setCancelable(false);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            dlgDraw.show(ft, "");
        } else {
            // Stopping sets the gather icon to level 2, the level used for hotkey setting 1.
            continuousSurveyIcon.setImageLevel(0);
            gatherIcon.setImageLevel(2);
            if (collectTask != null) {
                collectTask.stop();
                collectTask = null;
            }
        }
    }

    /**
     * Hotkey settings 0 and 2 take a single point, after confirming that a running continuous
     * collection may be stopped first. Any other setting behaves like the continuous button.
     */
    @Event(R.id.idIvDrawingSureryGather)
    private void onClickPointSurvey(View v) {
        if (surveyConfig.getSurveyHotkey() == 0
                || surveyConfig.getSurveyHotkey() == 2) {
            if (collectTask != null && collectTask.isRunning()) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.public_tips_auto_point_survey_running)
                        .setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Checked again because the task may have been stopped and cleared
                                // since the dialog opened.
                                if (collectTask != null) {
                                    collectTask.stop();
                                    collectTask = null;

                                    continuousSurveyIcon.setImageLevel(0);
                                    gatherIcon.setImageLevel(0);
                                }

                                dialog.dismiss();
                                createCadPointOverlay();
                            }
                        })
                        .create();
                dialog.show();
            } else {
                createCadPointOverlay();
            }
        } else {
            onClickPointContiusSurvey(v);
        }
    }

    /**
     * Updates the bubble from the device tip state on each timed refresh. It is shown only while
     * the GNSS service runs and the bubble setting is on, and hidden whenever the setting is off.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventHighFixedTimeRefresh(EventHighFixedTimeRefresh event) {
        GNSSService gnssService = app.getGnssService();
        if (GNSSService.IsServiceStarted()
                && surveyConfig.getDisplayBubble()) {
            tipCircleView.setVisibility(View.VISIBLE);
            tipCircleView.setDragState(gnssService.GetDevice().tipStatus,
                    gnssService.GetDevice().tipX,
                    gnssService.GetDevice().tipY,
                    gnssService.GetDevice().tipZ);
            tipCircleView.postInvalidate();
        }

        if (!surveyConfig.getDisplayBubble())
            tipCircleView.setVisibility(View.INVISIBLE);
    }

    /**
     * Stops any running collection, stops keeping the screen on and unregisters from EventBus;
     * initData registers again when the view is rebuilt.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (collectTask != null && collectTask.isRunning()) {
            collectTask.stop();
            collectTask = null;
        }
        app.keepScreenOn = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Refreshes survey status and sets the gather icon to the level for the current hotkey setting
     * (0, 1 or 2 give levels 0, 2 and 3).
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshSurveyStatus();
        if (surveyConfig.getSurveyHotkey() == 0) {
            gatherIcon.setImageLevel(0);
        } else if (surveyConfig.getSurveyHotkey() == 1) {
            gatherIcon.setImageLevel(2);
        } else if (surveyConfig.getSurveyHotkey() == 2) {
            gatherIcon.setImageLevel(3);
        }
    }


    /**
     * 测量快捷键事件
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public boolean onEventSurvey(EventSurveyHotKey ke) {
        if (ke.GetKeyCode() == 133) {
            if (SurveyConfig.creatInist().getSurveyHotkey() == 1)
                continuousSurveyIcon.performClick();
            else
                gatherIcon.performClick();
        }

        return false;
    }

    @Override
    protected void initData() {
        super.initData();

        // Select mode, the point to select and the point database type come from the launching
        // activity's intent extras.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            selectMode = intent.getBooleanExtra("OnlySelect", false);
            selectedPointName = intent.getStringExtra("SELECT_POINT");
            pointDbType = intent.getStringExtra("POINT_DB_TYPE");
        }

        surveyConfig = SurveyConfig.creatInist();

        // Registers only once, since initData can run again after onDestroyView has unregistered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        app.keepScreenOn = true;

        // Posts the stored base map so the map view loads it when the screen opens.
        BaseMapType baseMapDrawing = ProjectConfig.creatInist().getBaseMap();
        EventBus.getDefault().post(new EventBaseMap(baseMapDrawing));

        // Proposes a new point name and clears the point and line codes for this session.
        pointName = pointDao.GeneratePointName();
        pointCode = "";
        lineCode = "";
        antHeight = SystemConfig.creatInist().getAntRealVerticalHeight();

        // The line icon follows line mode, which may still be on from an earlier visit.
        if (app.debugMode) {
            lineToggleIcon.setImageLevel(1);
        } else {
            lineToggleIcon.setImageLevel(0);
        }

        if (surveyConfig.getDisplayBubble()) {
            tipCircleView.setVisibility(View.VISIBLE);
        } else {
            tipCircleView.setVisibility(View.INVISIBLE);
        }

        // Layers load before select mode hides the state bar, line and library controls.
        createTextOverlay();

        if (selectMode) {
            stateBarLayout.setVisibility(View.GONE);
            stateBarButton.setVisibility(View.GONE);
            connectLayout.setVisibility(View.GONE);
            lineLayout.setVisibility(View.GONE);
            pointDatabaseIcon.setVisibility(View.INVISIBLE);
            tipCircleView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a PointSurveyPoint from the given BLH position, or from the GNSS average position if
     * pos is null, plus the collected satellite, antenna and reference data. If surveying is no
     * longer possible, a running collection is stopped first. PT_LXD points go straight to
     * savePoint, and other types go through the PPK path, the confirm dialog or onPointSaved.
     */
    @Override
    protected void recordPoint(Position3d pos) {
        // The stop path resets the icons to the levels for the hotkey setting, just as onResume
        // does.
        if (!canSurvey()) {
            if (collectTask != null && collectTask.isRunning()) {
                collectTask.stop();
                collectTask = null;
                continuousSurveyIcon.setImageLevel(0);

                if (surveyConfig.getSurveyHotkey() == 0) {
                    gatherIcon.setImageLevel(0);
                } else if (surveyConfig.getSurveyHotkey() == 1) {
                    gatherIcon.setImageLevel(2);
                } else if (surveyConfig.getSurveyHotkey() == 2) {
                    gatherIcon.setImageLevel(3);
                }
            }

            return;
        }

        if (!checkSurveyCondition(true)) {
            return;
        }

        //当前手簿GPS状态信息
        GpsObservationStatus gpsStatus = app.getGnssService().getGNSS();

        //定义返回的发样点数据
        PointSurveyPoint surveyPoint = new PointSurveyPoint("", "", 0F, gpsStatus, pointType);

        // 录入天线的类型
        surveyPoint.setAntType(SystemConfig.creatInist().getAntType());

        // A solution of -1 marks it as not set, so the point keeps its default.
        if (solution != -1) {
            surveyPoint.setSolution(solution);
        }
        if (startTime != null) {
            surveyPoint.setStartTime(startTime);
        }
        // These sample fields are copied as they are, and the antenna type set from SystemConfig
        // just above is replaced by antType.
        surveyPoint.setObsSat(obsSat);
        surveyPoint.setConsSat(consSat);
        surveyPoint.setUsedSat(usedSat);
        surveyPoint.setSampleCnt(sampleCnt);
        surveyPoint.setElevMask(elevMask);

        // 天线的真高
        surveyPoint.setAntHGTNoCor(antHgtNoCor);
        // 天线的类型
        surveyPoint.setAntType(antType);
        // 天线的测量方式
        surveyPoint.setSurveyMethod(surveyMethod);

        surveyPoint.setBestDiffAge(bestDiffAge);
        surveyPoint.setWorstDiffAge(worstDiffAge);

        // A given pos is taken as BLH as is; otherwise the GNSS average is converted with
        // app.toLocalCoords first.
        if (pos != null) {
            surveyPoint.setPos(pos, CoordType.CT_BLH);
        } else {
            Position3d meanPostion = gpsStatus.getAvgPos();
            //将当前GPS块中的数据位置，转换为发样点数据的位置
            surveyPoint.setPos(app.toLocalCoords(meanPostion), CoordType.CT_BLH);
        }
        // Falls back to the point's own time when no start time was recorded.
        if (startTime != null) {
            surveyPoint.setStartTime(startTime);
        } else {
            surveyPoint.setStartTime(surveyPoint.getTime());
        }

        // 设置当前发样点的平面坐标
        if (project != null && project.getCoordinateSystemDatum().getmProjetion().getPrjType() != ProjectionType.NONE) {
            // Plane NEH coordinates are derived from BLH only when the project has a projection
            // other than NONE.
            Position3d pos84 = surveyPoint.getPos(CoordType.CT_BLH);
            surveyPoint.setPos(CoordTransf.BLH84_XYh(pos84, project.getCoordinateSystemDatum()), CoordType.CT_NEH);
        }

        //  获取当前流动站的信息
        GNSSService gnssService = app.getGnssService();
        // A rover on a VRS network records "VRS" and the GNSS reference base position. Any other
        // rover records the project's base name, position and antenna height. Without a rover the
        // reference is empty with a zero position.
        if (gnssService != null && gnssService.GetDevice().GetDevMode() == DeviceMode.ROVER) {
            if (gnssService.GetDevice().GetDevRover().GetNetWorkIsVRS()) {
                surveyPoint.setRefPos("VRS", gnssService.getGNSS().getRefBasePos());
            } else {
                surveyPoint.setRefPos(app.getCurrentProject().getRefBaseName(),
                        app.getCurrentProject().getRefBasePos());
                surveyPoint.setdRefBaseAntHeight(app.getCurrentProject().getRefBaseAntHGT());
            }
        } else {
            surveyPoint.setRefPos("", new Position3d(0.0, 0.0, 0.0));
        }

        // PT_LXD points skip naming and confirmation because savePoint applies the stored name,
        // code and antenna height.
        if (pointType != PointType.PT_LXD) {
            // major step: 保存发样点坐标 或  PPK 状态发样
            boolean isPPK = surveyConfig.getSurveyHotkey() == 0
                    && surveyConfig.getPPKSurvey()
                    && DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType() && (pointType == PointType.PT_SBD);

            // Sets ppkPending so onPointSaved takes its save branch and sends the "go" command
            // after storing this point.
            if (isPPK) {
                surveyPoint.setPointName(pointName);
                if (app.debugMode) {
                    surveyPoint.setCode(app.sessionName);
                } else {
                    surveyPoint.setCode("");
                }
                surveyPoint.setAntHeight(antHeight);

                ppkPending = true;
                onPointSaved(surveyPoint);
            } else {
                // With confirmation on, the dialog edits the point and calls onPointSaved itself;
                // nothing is saved here.
                if (surveyConfig.getStoreWithConfirm()) {
                    DialogDrawSurveyFragment dlgDraw = new DialogDrawSurveyFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("Code", pointCode);
                    bundle.putSerializable("Data", surveyPoint);
                    dlgDraw.setArguments(bundle);
                    dlgDraw.setListener(this);
                    dlgDraw.setCancelable(false);

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    dlgDraw.show(ft, "");

                } else {
                    // Without confirmation, the current name, the line session name as code (line
                    // mode only) and the antenna settings are applied directly.
                    surveyPoint.setPointName(pointName);
                    if (app.debugMode) {
                        surveyPoint.setCode(app.sessionName);
                    } else {
                        surveyPoint.setCode("");
                    }
                    surveyPoint.setAntHeight(antHeight);

                    // 测量的方式与天线高
                    SystemConfig systemConfig = SystemConfig.creatInist();
                    surveyPoint.setAntHGTNoCor(systemConfig.getAntHeight());

                    // AHT_H maps to Vertical, AHT_S to Slant, and any other type to Pole.
                    String strMethod = systemConfig.getAntHeightType() ==
                            AntHeightType.AHT_H ? "Vertical" :
                            (systemConfig.getAntHeightType() == AntHeightType.AHT_S ? "Slant" : "Pole");
                    surveyPoint.setSurveyMethod(strMethod);

                    onPointSaved(surveyPoint);
                }
            }
        } else {
            // Continuous points are saved at once without a dialog.
            savePoint(surveyPoint);
        }

    }

    /**
     * Starts a single-point survey. With app.autoSave, at most 5 points may be stored, so the
     * sixth is refused. Under PPK on NEORTK2 with hotkey 0, the receiver must be in static state;
     * otherwise the user is offered the static survey screen. In static state the point is
     * prepared and passed to onPointSaved, which starts the survey. All other cases call
     * startSurvey directly.
     */
    public void createCadPointOverlay() {
        if (app.autoSave && pointDao.getCount() >= 5) {
            Toast.makeText(getActivity(), "5 point limited in current NMEA device.", Toast.LENGTH_LONG).show();
            return;
        }

        pointType = PointType.PT_SBD;

        if (surveyConfig.getSurveyHotkey() == 0
                && surveyConfig.getPPKSurvey()
                && DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
            boolean isStatic = app.getGnssService().GetDevice().GetHostStaticState();

            if (!isStatic) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.public_tips_auto_ppk_survey)
                        .setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity(), StaticSurveyActivity.class);
                                startActivity(intent);
                            }
                        })
                        .create();
                dialog.show();

                return;
            } else {
                // Clearing ppkPending makes onPointSaved take its first branch, which starts the
                // survey and sends the stop command.
                ppkPending = false;

                boolean isVA = surveyConfig.getStoreWithConfirm();
                if (isVA) {
                    DialogDrawSurveyFragment dlgDraw = new DialogDrawSurveyFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("Code", pointCode);
                    bundle.putSerializable("Data", null);
                    dlgDraw.setArguments(bundle);
                    dlgDraw.setListener(this);
                    dlgDraw.setCancelable(false);

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    dlgDraw.show(ft, "");
                    return;
                } else {
                    // Has no position yet; only the name, code and antenna fields are needed,
                    // because onPointSaved reads just these before starting the survey.
                    PointSurveyPoint surveyPoint = new PointSurveyPoint();
                    surveyPoint.setPointName(pointName);
                    if (app.debugMode) {
                        surveyPoint.setCode(app.sessionName);
                    } else {
                        surveyPoint.setCode("");
                    }
                    surveyPoint.setAntHeight(antHeight);

                    // 设置天线的类型
                    surveyPoint.setAntType(SystemConfig.creatInist().getAntHeightType().toString());
                    // The height and method come from the same SystemConfig settings as in
                    // recordPoint.
                    surveyPoint.setAntHGTNoCor(SystemConfig.creatInist().getAntHeight());
                    surveyPoint.setSurveyMethod(SystemConfig.creatInist().getAntHeightType() == AntHeightType.AHT_H ? "Vertical" :
                            (SystemConfig.creatInist().getAntHeightType() == AntHeightType.AHT_S ? "Slant" : "Pole"));
                    onPointSaved(surveyPoint);
                    return;
                }
            }
        }

        // Any case other than PPK on NEORTK2 with hotkey 0 surveys the point directly.
        startSurvey();

    }

    /**
     * 按显示设置加载点、线及 CAD 图层
     */
    public void createTextOverlay() {
        // Builds layer names and hands them to LayerLoadTask. For example, two display types with
        // no CAD give the two type names followed by SurveyLineLayer. With CAD, KEEPCAD is sent
        // once when overlayEnabled is set, and CADLayer every other time.
        AsyncTask task = new BaseMapFragment.LayerLoadTask();
        boolean hasCad = ProjectConfig.creatInist().getCadType() != 0;

        List<String> layers = new ArrayList<String>();
        if (selectMode) {
            layers.add("SelectLayer");
            layers.add("SurveyLineLayer");
        } else if (surveyConfig.getDisplayPtType()) {
            List<PointType> displayPtTypeArray = surveyConfig.getDisplayPtTypeArray();
            int size = displayPtTypeArray.size();
            // 超过 7 种点类型时不加载
            if (size > 7) {
                // Returning here loads no layer at all, CAD included.
                return;
            }
            for (PointType type : displayPtTypeArray) {
                layers.add(type.toString());
            }
            // The survey line layer is added only when some point type is shown or a CAD file is
            // set.
            if (size > 0 || hasCad) {
                layers.add("SurveyLineLayer");
            }
        } else if (hasCad) {
            layers.add("SurveyLineLayer");
        }

        if (hasCad) {
            // overlayEnabled is used up here, so the next call loads CADLayer again.
            if (overlayEnabled) {
                overlayEnabled = false;
                layers.add("KEEPCAD");
            } else {
                layers.add("CADLayer");
            }
        }

        task.execute(layers.toArray(new String[layers.size()]));
    }


    /**
     * 发样点确认后的处理
     */
    @Override
    public void onPointSaved(PointSurveyPoint surveyPoint) {
        // Three paths. For PPK on NEORTK2 with hotkey 0, PT_SBD and ppkPending clear, it stores
        // the confirmed values, starts the survey and sends a stop command. For PT_LXD it starts
        // continuous collection. In every other case it may write a smoothing report, saves the
        // point, and sends "go" if PPK was pending.
        if (surveyConfig.getSurveyHotkey() == 0
                && surveyConfig.getPPKSurvey()
                && DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType() && !ppkPending && (pointType == PointType.PT_SBD)) {
            pointName = surveyPoint.getPointName();
            pointCode = surveyPoint.getCode();
            antHeight = surveyPoint.getAntHeight();

            antType = SystemConfig.creatInist().getAntType();
            String strMethod = surveyPoint.getSurveyMethod();
            // Pole maps to 2, Vertical to 1 and anything else to 0; for example, point P1 with
            // height 1.8 measured Vertical sends "stop P1 1.8 1".
            int antHeightType = strMethod.compareToIgnoreCase("Pole") == 0 ? 2 :
                    (strMethod.compareToIgnoreCase("Vertical") == 0 ? 1 : 0);

            float antHgt = surveyPoint.getAntHGTNoCor();

            boolean result = startSurvey();

            // The stop command is sent only when startSurvey reports success.
            if (result) {
                app.getGnssService().GetDevProceduer().stopgo(null,
                        "stop " + pointName + " " + antHgt + " " + antHeightType);
            }

        } else if (pointType == PointType.PT_LXD) {

            // These values are what savePoint applies to each point the collect task records.
            pointName = surveyPoint.getPointName();
            pointCode = surveyPoint.getCode();
            antHeight = surveyPoint.getAntHeight();
            continuousSurveyIcon.setImageLevel(1);
            gatherIcon.setImageLevel(1);
            collectTask = new BaseCollectFragment.CollectTask();
            collectTask.start();
        } else {
            ArrayList<PointSurveyPoint> tempPoints;
            // A report is written only when smoothing reports are on and smoothReportPoints holds
            // at least one sample.
            if (surveyConfig.getSmoothReport() &&
                    (tempPoints = smoothReportPoints) != null &&
                    tempPoints.size() > 0) {
                String reportName;
                SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
                simpleDateFormatter.setTimeZone(TimeZone.getTimeZone(SystemConfig.creatInist().getZoneTimeStr()));
                // Hotkey setting 2 gets a new HTML control report named with a yyyyMMddHHmmss time
                // in the configured zone; other settings append to the configured report file in
                // the project directory.
                if (SurveyConfig.creatInist().getSurveyHotkey() == 2) {
                    reportName = "Report_Control_" + simpleDateFormatter.format(new java.util.Date()) + ".html";
                    reportName = TBDUtils.getProjectDirectory() + "/" + app.getCurrentProject().getProjectName() + "/" + reportName;
                } else
                    reportName = TBDUtils.getProjectDirectory() + "/" + app.getCurrentProject().getProjectName() + "/" + SurveyConfig.creatInist().getSmoothReportName();
                //此处带生成平滑报告逻辑
                BufferedWriter bw = null;

                if (surveyConfig.getSurveyHotkey() != 2) {
                    try {
                        // FileWriter opens in append mode, so each point adds its lines to the
                        // report.
                        bw = new BufferedWriter(new FileWriter(reportName, true));
                    } catch (Exception e) {
                    }

                    if (bw != null) {
                        try {
                            // Writes one line per sample: name, code, N, E, H, latitude,
                            // longitude, height and time. Heights are moved to the saved point's
                            // antenna height; for example, H 10.0000 with sample antenna 2.0 and
                            // point antenna 1.8 gives 10.2000.
                            for (int i = 0; i < smoothReportPoints.size(); i++) {
                                PointSurveyPoint pt = smoothReportPoints.get(i);
                                bw.write(surveyPoint.getPointName());
                                bw.write(",");
                                bw.write(surveyPoint.getCode());
                                bw.write(",");
                                bw.write(String.format(Locale.ENGLISH, "%.4f,", pt.getN()));
                                bw.write(String.format(Locale.ENGLISH, "%.4f,", pt.getE()));
                                bw.write(String.format(Locale.ENGLISH, "%.4f,", pt.getH() + pt.getAntHeight() - surveyPoint.getAntHeight()));
                                bw.write(String.format(Locale.ENGLISH, "%.9f,", pt.getLat84()));
                                bw.write(String.format(Locale.ENGLISH, "%.9f,", pt.getLon84()));
                                bw.write(String.format(Locale.ENGLISH, "%.4f,", pt.getHeight() + pt.getAntHeight() - surveyPoint.getAntHeight()));
                                bw.write(TimeUtilities.long2StringTime(pt.getTime().getTime()));
                                bw.write("\r\n");
                            }
                            MtpUtils.scanFileAsync(getActivity(), reportName);
                        } catch (Exception e) {
                        } finally {
                            if (bw != null) {
                                try {
                                    bw.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                } else {
                    // The file is passed to MtpUtils.scanFileAsync only when the HTML export
                    // returns true.
                    if (HtmlUtils.exportControlHTML(getActivity(), reportName, surveyPoint, smoothReportPoints, project)) {
                        MtpUtils.scanFileAsync(getActivity(), reportName);
                    }
                }
            }
            // The point is saved whether or not a report was written.
            savePoint(surveyPoint);

            // ppkPending is set only by recordPoint's PPK path, so "go" follows only a point saved
            // from there.
            if (surveyConfig.getSurveyHotkey() == 0
                    && surveyConfig.getPPKSurvey()
                    && DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType() && ppkPending && (pointType == PointType.PT_SBD)) {

                app.getGnssService().GetDevProceduer().stopgo(null, "go");
            }
        }

    }

    /**
     * 单点保存位的位置
     */
    private boolean savePoint(PointSurveyPoint point) {
        // Continuous points receive the stored name, code and antenna height; a single point keeps
        // its own and they become the stored values.
        if (pointType == PointType.PT_LXD) {
            point.setPointName(pointName);
            point.setCode(pointCode);
            point.setAntHeight(antHeight);
        } else {
            pointName = point.getPointName();
            pointCode = point.getCode();
            antHeight = point.getAntHeight();
        }

        // 处理子点
        for (int i = 0; i < subPoints.size(); i++) {
            // Each sub-point takes the parent's type, code, antenna and reference data and is
            // named after it with _C1, _C2 and so on. Heights are moved to the parent's antenna
            // height; for example, H 5.0 with antenna 2.0 under a parent with 1.5 becomes 5.5.
            // Sub-points are stored before the parent.
            PointSurveyPoint subPoint = subPoints.get(i);
            subPoint.setPointType(point.getPointType());
            subPoint.setCoordType(point.getCoordType());
            subPoint.setPointName(point.getPointName() + "_C" + (i + 1));
            subPoint.setAntHGTNoCor(point.getAntHGTNoCor());
            subPoint.setSurveyMethod(point.getSurveyMethod());
            subPoint.setAntType(point.getAntType());
            subPoint.setH(subPoint.getH() + subPoint.getAntHeight() - point.getAntHeight());
            subPoint.setHeight(subPoint.getHeight() + subPoint.getAntHeight() - point.getAntHeight());
            subPoint.setAntHeight(point.getAntHeight());
            subPoint.setCode(point.getCode());
            subPoint.setdRefBaseAntHeight(point.getdRefBaseAntHeight());
            subPoint.setRefPos(point.getRefBaseName(), point.getRefBasePos());

            pointDao.addUpdateSurveyPoint(subPoint);
        }

        // Only this result decides the return value and the follow-up below.
        boolean result = pointDao.addUpdateSurveyPoint(point);

        // In line mode the point is also added to the current line session at app.selectedIndex.
        if (app.debugMode) {
            surveyLineDb.addPointForLine(app.sessionName, app.sessionPath, point, app.selectedIndex);
        }
        // Posted before checking the result, so listeners are told of every save attempt.
        EventBus.getDefault().post(new EventSurveyChange(point));

        if (result) {

            // The tip text uses pointName before the next name is generated, so it shows the point
            // just saved.
            surveyConfig.setPrefixName(point.getPointName());

            String text = String.format(Locale.ENGLISH, getString(R.string.point_drawing_survey_status_format), pointName, getString(pointType.getNameResId()), pointCode);
            gatherTipText.setText(text);

            pointName = pointDao.GeneratePointName();

            if (surveyConfig.getSurveyTone())
                SoundPlayer.playSurveySound();

            // In line mode the overlay event carries the extra true flag.
            if (this.app.debugMode) {
                EventBus.getDefault().post(new EventOverlayAdd(pointType.toString(), point.getPointName(), true));
            } else {

                EventBus.getDefault().post(new EventOverlayAdd(pointType.toString(), point.getPointName()));
            }
        }

        return result;
    }
}
