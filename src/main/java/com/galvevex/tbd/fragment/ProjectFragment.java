/*
 * Runs a project menu of up to ten items that can be chosen by touch or with D-pad keys. One extra
 * link item appears only when the stored Bluetooth name starts with a fixed prefix. selectedIndex
 * holds the shared state: each touch handler sets it and refreshes the highlight before starting
 * its screen, and the move methods walk it across a three-by-three grid plus an optional fourth
 * row. updateHighlight checks exactly one view for the current index. Enter replays the current
 * item through the same handler a touch would call, and onResume re-evaluates the link's
 * visibility and moves the selection off the link.
 */
package com.galvevex.tbd.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;

import com.galvevex.project.CoordinatedSystemActivity;
import com.galvevex.project.DataExportActivity;
import com.galvevex.project.DataImportActivity;
import com.galvevex.project.LineDatabaseManageActivity;
import com.galvevex.project.ParameterCalculateActivity;
import com.galvevex.project.PointDatabaseManageActivity;
import com.galvevex.project.ProjectManageActivity;
import com.galvevex.project.RoadListActivity;
import com.galvevex.project.SoftwareSettingsActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.sound.SoundPlayer;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout named here supplies every view injected below.
 */
@ContentView(R.layout.layout_fragment_project)
public class ProjectFragment extends BaseFragment {

    /**
     * The OEM link is made visible here only when the stored Bluetooth name has the fixed prefix;
     * this method never hides it, and hiding is left to onResume.
     */
    @Override
    protected void initView() {
        if (DataSourceConfig.creatInist().getBluetooth().startsWith("GarrobexGNSS-716")) {
            oemLink.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Values 1 to 9 form a three-by-three grid in reading order (1-2-3, 4-5-6, 7-8-9). Value 10 is
     * the OEM link, which is missing from the trailing list and sits alone below 7.
     */
    private int selectedIndex = 0; // 0-未选中, 1-项目管理, 2-坐标系统, 3-参数计算, 4-点库管理, 5-线库管理, 6-道路管理, 7-数据导入, 8-数据导出, 9-软件设置

    @ViewInject(R.id.idTvProjectProjectManage)
    CheckedTextView projectManage;
    @ViewInject(R.id.idTvProjectCoordinatedSystem)
    CheckedTextView coordinatedSystem;
    @ViewInject(R.id.idTvProjectParameterCalculate)
    CheckedTextView parameterCalculate;
    @ViewInject(R.id.idTvProjectPointDatabaseManage)
    CheckedTextView pointDatabaseManage;
    @ViewInject(R.id.idTvProjectPolylineDatabaseManage)
    CheckedTextView polylineDatabaseManage;
    @ViewInject(R.id.idTvProjectDataImport)
    CheckedTextView dataImport;
    @ViewInject(R.id.idTvProjectDataExport)
    CheckedTextView dataExport;
    @ViewInject(R.id.idTvProjectSoftwareSettings)
    CheckedTextView softwareSettings;
    @ViewInject(R.id.idTvProjectRoadManage)
    CheckedTextView roadManage;
    /**
     * The visibility of this view decides whether the arrow keys can reach index 10.
     */
    @ViewInject(R.id.idTvSurveyOEM)
    CheckedTextView oemLink;

    /**
     * Up moves one row upward and wraps within each column: 2 → 8, 3 → 9, 4 → 1, 7 → 4 and 10 → 7.
     * From 1 it wraps to 10 when the link is showing, or to 7 when the link is INVISIBLE. Only
     * INVISIBLE counts as hidden, so any other visibility value still leads to 10. Index 0 becomes
     * 1.
     */
    private void moveUp() {
        if (selectedIndex == 0) {
            selectedIndex = 1;
        } else if (selectedIndex == 1) {
            if(oemLink.getVisibility() == View.INVISIBLE){
                selectedIndex = 7;
            }else{
                selectedIndex = 10;
            }

        } else if (selectedIndex == 2) {
            selectedIndex = 8;
        } else if (selectedIndex == 3) {
            selectedIndex = 9;

        } else if (selectedIndex == 4) {
            selectedIndex = 1;
        } else if (selectedIndex == 5) {
            selectedIndex = 2;
        } else if (selectedIndex == 6) {
            selectedIndex = 3;
        } else if (selectedIndex == 7) {
            selectedIndex = 4;
        } else if (selectedIndex == 8) {
            selectedIndex = 5;
        } else if (selectedIndex == 9) {
            selectedIndex = 6;
        } else if (selectedIndex == 10) {
            selectedIndex = 7;
        }
    }

    /**
     * Down is the reverse of up: 2 → 5 → 8 → 2 and 3 → 6 → 9 → 3. The first column runs 1 → 4 → 7,
     * then on to 10 and back to 1 while the link is showing. With the link INVISIBLE, 7 wraps
     * straight back to 1.
     */
    private void moveDown() {
        if (selectedIndex == 0) {
            selectedIndex = 1;
        } else if (selectedIndex == 1) {
            selectedIndex = 4;
        } else if (selectedIndex == 2) {
            selectedIndex = 5;
        } else if (selectedIndex == 3) {
            selectedIndex = 6;
        } else if (selectedIndex == 4) {
            selectedIndex = 7;
        } else if (selectedIndex == 5) {
            selectedIndex = 8;
        } else if (selectedIndex == 6) {
            selectedIndex = 9;
        } else if (selectedIndex == 7) {
            if(oemLink.getVisibility() == View.INVISIBLE){
                selectedIndex = 1;
            }else{
                selectedIndex = 10;
            }
        } else if (selectedIndex == 8) {
            selectedIndex = 2;
        } else if (selectedIndex == 9) {
            selectedIndex = 3;
        } else if (selectedIndex == 10) {
            selectedIndex = 1;
        }
    }

    /**
     * Left cycles each row of three backwards, for example 1 → 3 → 2 → 1 and 7 → 9 → 8 → 7. The
     * OEM row holds one item, so 10 stays at 10.
     */
    private void moveLeft() {
        if (selectedIndex == 0) {
            selectedIndex = 1;
        } else if (selectedIndex == 1) {
            selectedIndex = 3;
        } else if (selectedIndex == 2) {
            selectedIndex = 1;
        } else if (selectedIndex == 3) {
            selectedIndex = 2;
        } else if (selectedIndex == 4) {
            selectedIndex = 6;
        } else if (selectedIndex == 5) {
            selectedIndex = 4;
        } else if (selectedIndex == 6) {
            selectedIndex = 5;
        } else if (selectedIndex == 7) {
            selectedIndex = 9;
        } else if (selectedIndex == 8) {
            selectedIndex = 7;
        } else if (selectedIndex == 9) {
            selectedIndex = 8;
        } else if (selectedIndex == 10) {
            selectedIndex = 10;
        }
    }

    /**
     * Right cycles each row forwards, for example 4 → 5 → 6 → 4, and 10 again stays where it is.
     */
    private void moveRight() {
        if (selectedIndex == 0) {
            selectedIndex = 1;
        } else if (selectedIndex == 1) {
            selectedIndex = 2;
        } else if (selectedIndex == 2) {
            selectedIndex = 3;
        } else if (selectedIndex == 3) {
            selectedIndex = 1;
        } else if (selectedIndex == 4) {
            selectedIndex = 5;
        } else if (selectedIndex == 5) {
            selectedIndex = 6;
        } else if (selectedIndex == 6) {
            selectedIndex = 4;
        } else if (selectedIndex == 7) {
            selectedIndex = 8;
        } else if (selectedIndex == 8) {
            selectedIndex = 9;
        } else if (selectedIndex == 9) {
            selectedIndex = 7;
        } else if (selectedIndex == 10) {
            selectedIndex = 10;
        }
    }

    /**
     * Calls the touch handler for the selected item with a null view. The handlers never read
     * their parameter, so null has no effect on them. Index 0 matches no branch and opens nothing,
     * and branch order does not matter because the indices are distinct.
     */
    private void selectCurrent() {
        if (selectedIndex == 1) {
            onClickProjectManage(null);
        } else if (selectedIndex == 2) {
            onClickCoordinatedSystem(null);
        } else if (selectedIndex == 3) {
            onClickParameterCalculate(null);
        } else if (selectedIndex == 4) {
            onClickPointDatabaseManage(null);
        } else if (selectedIndex == 5) {
            onClickPolylineDatabaseManage(null);
        } else if (selectedIndex == 7) {
            onClickDataImport(null);
        } else if (selectedIndex == 8) {
            onClickDataExport(null);
        } else if (selectedIndex == 9) {
            onClickSoftwareSettings(null);
        } else if (selectedIndex == 6) {
            onClickRoadManage(null);
        }else if(selectedIndex == 10){
            onClickOEM(null);
        }
    }

    /**
     * Checks exactly one view for indices 1 to 10 and none for index 0. The key sound plays before
     * the null guard, so it is heard even when the views are missing and nothing is updated.
     */
    private void updateHighlight() {
        // 播放按键音
        SoundPlayer.playKeySound();

        // Returns without touching any view unless all ten injected views are present.
        if (projectManage == null || coordinatedSystem == null || parameterCalculate == null ||
                pointDatabaseManage == null || polylineDatabaseManage == null || dataImport == null ||
                dataExport == null || softwareSettings == null || roadManage == null ||oemLink == null) return;

        // An index outside 0 to 10 matches no branch and leaves the previous checked states in
        // place.
        if (selectedIndex == 0) {
            projectManage.setChecked(false);
            coordinatedSystem.setChecked(false);
            parameterCalculate.setChecked(false);
            pointDatabaseManage.setChecked(false);
            polylineDatabaseManage.setChecked(false);
            dataImport.setChecked(false);
            dataExport.setChecked(false);
            softwareSettings.setChecked(false);
            roadManage.setChecked(false);
            oemLink.setChecked(false);
        } else if (selectedIndex == 1) {
            projectManage.setChecked(true);
            coordinatedSystem.setChecked(false);
            parameterCalculate.setChecked(false);
            pointDatabaseManage.setChecked(false);
            polylineDatabaseManage.setChecked(false);
            roadManage.setChecked(false);
            dataImport.setChecked(false);
            dataExport.setChecked(false);
            softwareSettings.setChecked(false);
            oemLink.setChecked(false);
        } else if (selectedIndex == 2) {
            projectManage.setChecked(false);
            coordinatedSystem.setChecked(true);
            parameterCalculate.setChecked(false);
            pointDatabaseManage.setChecked(false);
            polylineDatabaseManage.setChecked(false);
            roadManage.setChecked(false);
            dataImport.setChecked(false);
            dataExport.setChecked(false);
            softwareSettings.setChecked(false);
            oemLink.setChecked(false);
        } else if (selectedIndex == 3) {
            projectManage.setChecked(false);
            coordinatedSystem.setChecked(false);
            parameterCalculate.setChecked(true);
            pointDatabaseManage.setChecked(false);
            polylineDatabaseManage.setChecked(false);
            roadManage.setChecked(false);
            dataImport.setChecked(false);
            dataExport.setChecked(false);
            softwareSettings.setChecked(false);
            oemLink.setChecked(false);
        } else if (selectedIndex == 4) {
            projectManage.setChecked(false);
            coordinatedSystem.setChecked(false);
            parameterCalculate.setChecked(false);
            pointDatabaseManage.setChecked(true);
            polylineDatabaseManage.setChecked(false);
            roadManage.setChecked(false);
            dataImport.setChecked(false);
            dataExport.setChecked(false);
            softwareSettings.setChecked(false);
            oemLink.setChecked(false);
        } else if (selectedIndex == 5) {
            projectManage.setChecked(false);
            coordinatedSystem.setChecked(false);
            parameterCalculate.setChecked(false);
            pointDatabaseManage.setChecked(false);
            polylineDatabaseManage.setChecked(true);
            roadManage.setChecked(false);
            dataImport.setChecked(false);
            dataExport.setChecked(false);
            softwareSettings.setChecked(false);
            oemLink.setChecked(false);
        } else if (selectedIndex == 6) {
            projectManage.setChecked(false);
            coordinatedSystem.setChecked(false);
            parameterCalculate.setChecked(false);
            pointDatabaseManage.setChecked(false);
            polylineDatabaseManage.setChecked(false);
            roadManage.setChecked(true);
            dataImport.setChecked(false);
            dataExport.setChecked(false);
            softwareSettings.setChecked(false);
            oemLink.setChecked(false);
        } else if (selectedIndex == 7) {
            projectManage.setChecked(false);
            coordinatedSystem.setChecked(false);
            parameterCalculate.setChecked(false);
            pointDatabaseManage.setChecked(false);
            polylineDatabaseManage.setChecked(false);
            roadManage.setChecked(false);
            dataImport.setChecked(true);
            dataExport.setChecked(false);
            softwareSettings.setChecked(false);
            oemLink.setChecked(false);
        } else if (selectedIndex == 8) {
            projectManage.setChecked(false);
            coordinatedSystem.setChecked(false);
            parameterCalculate.setChecked(false);
            pointDatabaseManage.setChecked(false);
            polylineDatabaseManage.setChecked(false);
            roadManage.setChecked(false);
            dataImport.setChecked(false);
            dataExport.setChecked(true);
            softwareSettings.setChecked(false);
            oemLink.setChecked(false);
        } else if (selectedIndex == 9) {
            projectManage.setChecked(false);
            coordinatedSystem.setChecked(false);
            parameterCalculate.setChecked(false);
            pointDatabaseManage.setChecked(false);
            polylineDatabaseManage.setChecked(false);
            roadManage.setChecked(false);
            dataImport.setChecked(false);
            dataExport.setChecked(false);
            softwareSettings.setChecked(true);
            oemLink.setChecked(false);
        } else if (selectedIndex == 10) {
            projectManage.setChecked(false);
            coordinatedSystem.setChecked(false);
            parameterCalculate.setChecked(false);
            pointDatabaseManage.setChecked(false);
            polylineDatabaseManage.setChecked(false);
            roadManage.setChecked(false);
            dataImport.setChecked(false);
            dataExport.setChecked(false);
            softwareSettings.setChecked(false);
            oemLink.setChecked(true);
        }
    }

    /**
     * Every key, handled or not, refreshes the highlight and reports true to the caller. Example:
     * at index 5, DPAD_DOWN gives 8, and dataExport becomes the only checked view.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                moveUp();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                moveDown();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                moveLeft();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                moveRight();
                break;
            case KeyEvent.KEYCODE_ENTER:
                selectCurrent();
                break;
        }
        updateHighlight();
        return true;
    }

    /**
     * Index 0 clears every check, and the next arrow press then selects item 1.
     */
    public void resetSelection() {
        selectedIndex = 0;
        updateHighlight();
    }

    /**
     * Each touch handler follows the same order: set the index, refresh the highlight, then start
     * the screen. The item is therefore already checked when the new screen is requested.
     */
    @Event(R.id.idTvProjectProjectManage)
    private void onClickProjectManage(View view) {
        selectedIndex = 1;
        updateHighlight();
        startActivity(new Intent(getActivity(), ProjectManageActivity.class));
    }

    @Event(R.id.idTvProjectCoordinatedSystem)
    private void onClickCoordinatedSystem(View view) {
        selectedIndex = 2;
        updateHighlight();
        startActivity(new Intent(getActivity(), CoordinatedSystemActivity.class));
    }

    @Event(R.id.idTvProjectParameterCalculate)
    private void onClickParameterCalculate(View view) {
        selectedIndex = 3;
        updateHighlight();
        startActivity(new Intent(getActivity(), ParameterCalculateActivity.class));
    }

    @Event(R.id.idTvProjectPointDatabaseManage)
    private void onClickPointDatabaseManage(View view) {
        selectedIndex = 4;
        updateHighlight();
        // The point library, line library, data import and data export items go through the app
        // helper with the activity and target class, instead of building an Intent here.
        app.startActivity(getActivity(), PointDatabaseManageActivity.class);
    }

    @Event(R.id.idTvProjectPolylineDatabaseManage)
    private void onClickPolylineDatabaseManage(View view) {
        selectedIndex = 5;
        updateHighlight();
        app.startActivity(getActivity(), LineDatabaseManageActivity.class);
    }

    @Event(R.id.idTvProjectDataImport)
    private void onClickDataImport(View view) {
        selectedIndex = 7;
        updateHighlight();
        app.startActivity(getActivity(), DataImportActivity.class);
    }

    @Event(R.id.idTvProjectDataExport)
    private void onClickDataExport(View view) {
        selectedIndex = 8;
        updateHighlight();
        app.startActivity(getActivity(), DataExportActivity.class);
    }

    @Event(R.id.idTvProjectSoftwareSettings)
    private void onClickSoftwareSettings(View view) {
        selectedIndex = 9;
        updateHighlight();
        startActivity(new Intent(getActivity(), SoftwareSettingsActivity.class));
    }

    @Event(R.id.idTvProjectRoadManage)
    private void onClickRoadManage(View view) {
        selectedIndex = 6;
        updateHighlight();
        startActivity(new Intent(getActivity(), RoadListActivity.class));
    }

    /**
     * Opens a fixed web page by handing an ACTION_VIEW intent for that URI to whichever app
     * handles it.
     */
    @Event(R.id.idTvSurveyOEM)
    private void onClickOEM(View view) {
        selectedIndex = 10;
        updateHighlight();
        Uri uri = Uri.parse("http://www.vendor.example/device/index.html?param=topssd");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void onResume() {
        // The visibility check runs on every resume, so the link is shown or hidden again
        // according to the current Bluetooth name.
        super.onResume();
        // 检查蓝牙名称并显示/隐藏oemLink
        if (DataSourceConfig.creatInist().getBluetooth().startsWith("GarrobexGNSS-716")) {
            oemLink.setVisibility(View.VISIBLE);
        } else {
            oemLink.setVisibility(View.INVISIBLE);
        }
        //若当前选中的是最后一项，则重置为第一项并更新高亮
        if (selectedIndex == 10) {
            // This keeps the selection off the link, which may just have become INVISIBLE and so
            // unreachable with the arrow keys.
            selectedIndex = 1;
        }
        // Refreshes the highlight, and plays the key sound, on every resume, even when nothing
        // changed.
        updateHighlight();
    }
}
