/*
 * Shows twelve calculation tools as a three-column grid of checkable text views and opens a tool's
 * screen on a tap or on Enter. Key handling keeps a 1-based selectedIndex, with 0 meaning nothing
 * is highlighted, and moves it with wrap-around on the D-pad. After each change it repaints the
 * check marks and plays a key sound. ITEM_IDS, ITEM_SCREENS and items() are parallel arrays, so
 * entry i of each must be the same tool.
 */
package com.galvevex.tbd.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;

import com.galvevex.tbd.R;
import com.galvevex.tool.AreaGirthActivity;
import com.galvevex.tool.EarthWorkActivity;
import com.galvevex.tool.EcecCalculateActivity;
import com.galvevex.tool.FourPointsIntersectionActivity;
import com.galvevex.tool.Grid2GroundActivity;
import com.galvevex.tool.GyratePointActivity;
import com.galvevex.tool.InternalBisectorPointActivity;
import com.galvevex.tool.IntersetionAngleActivity;
import com.galvevex.tool.InverseCalculateActivity;
import com.galvevex.tool.PtAvgActivity;
import com.galvevex.tool.SplitLineActivity;
import com.galvevex.tool.TwoPointsIntersectionActivity;
import com.galvevex.view.BaseFragment;
import com.garrobex.sound.SoundPlayer;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 工具的选择: the calculation tools in rows of three (D-pad moves within the grid, Enter opens).
 * The tools read the open project's point databases, so they open only with a project (app.startActivity).
 */
@ContentView(R.layout.layout_fragment_tool)
public class ToolFragment extends BaseFragment {

    @Override
    protected void initView() {

    }

    /**
     * The movement arithmetic assumes the item count is a whole multiple of this; with twelve
     * items the grid is four full rows.
     */
    private static final int COLUMNS = 3;

    // 0-未选中, 1-偏心点, 2-四点交会, 3-两点交会, 4-旋转点, 5-角平分线, 6-夹角, 7-线分割, 8-格网到地面, 9-面积周长, 10-土方, 11-点平均, 12-反算
    private int selectedIndex = 0;

    private static final int[] ITEM_IDS = {R.id.idTvToolEccentricPoint, R.id.idTvToolFourPointsIntersection,
            R.id.idTvToolTwoPointsIntersection, R.id.idTvToolGyratePoint, R.id.idTvToolInternalBisector,
            R.id.idTvToolIntersectionAngle, R.id.idTvToolSplitLine, R.id.idTvToolGrid2Ground, R.id.idTvToolAreaGirth,
            R.id.idTvToolEarthWork, R.id.idTvToolPtAvg, R.id.idTvToolInverse};

    private static final Class[] ITEM_SCREENS = {EcecCalculateActivity.class, FourPointsIntersectionActivity.class,
            TwoPointsIntersectionActivity.class, GyratePointActivity.class, InternalBisectorPointActivity.class,
            IntersetionAngleActivity.class, SplitLineActivity.class, Grid2GroundActivity.class, AreaGirthActivity.class,
            EarthWorkActivity.class, PtAvgActivity.class, InverseCalculateActivity.class};

    @ViewInject(R.id.idTvToolEccentricPoint)
    CheckedTextView eccentricPoint;
    @ViewInject(R.id.idTvToolFourPointsIntersection)
    CheckedTextView fourPointsIntersection;
    @ViewInject(R.id.idTvToolTwoPointsIntersection)
    CheckedTextView twoPointsIntersection;
    @ViewInject(R.id.idTvToolGyratePoint)
    CheckedTextView gyratePoint;
    @ViewInject(R.id.idTvToolInternalBisector)
    CheckedTextView internalBisector;
    @ViewInject(R.id.idTvToolIntersectionAngle)
    CheckedTextView intersectionAngle;
    @ViewInject(R.id.idTvToolSplitLine)
    CheckedTextView splitLine;
    @ViewInject(R.id.idTvToolGrid2Ground)
    CheckedTextView grid2Ground;
    @ViewInject(R.id.idTvToolAreaGirth)
    CheckedTextView areaGirth;
    @ViewInject(R.id.idTvToolEarthWork)
    CheckedTextView earthWork;
    @ViewInject(R.id.idTvToolPtAvg)
    CheckedTextView ptAvg;
    @ViewInject(R.id.idTvToolInverse)
    CheckedTextView inverse;

    @Event({R.id.idTvToolEccentricPoint, R.id.idTvToolFourPointsIntersection, R.id.idTvToolTwoPointsIntersection,
            R.id.idTvToolGyratePoint, R.id.idTvToolInternalBisector, R.id.idTvToolIntersectionAngle,
            R.id.idTvToolSplitLine, R.id.idTvToolGrid2Ground, R.id.idTvToolAreaGirth, R.id.idTvToolEarthWork,
            R.id.idTvToolPtAvg, R.id.idTvToolInverse})
    private void click(View view) {
        // Finds the tapped view's position in ITEM_IDS; the screen opened is the entry at the same
        // position in ITEM_SCREENS.
        for (int i = 0; i < ITEM_IDS.length; i++) {
            if (view.getId() == ITEM_IDS[i]) {
                // Stores the 1-based position, so a tap and key navigation share one highlight.
                selectedIndex = i + 1;
                app.startActivity(getActivity(), ITEM_SCREENS[i]);
                break;
            }
        }
        updateHighlight();
    }

    private CheckedTextView[] items() {
        return new CheckedTextView[]{eccentricPoint, fourPointsIntersection, twoPointsIntersection, gyratePoint,
                internalBisector, intersectionAngle, splitLine, grid2Ground, areaGirth, earthWork, ptAvg, inverse};
    }

    private void moveUp() {
        // The first press of any arrow key only highlights the first item instead of moving.
        if (selectedIndex == 0) {
            selectedIndex = 1;
        } else if (selectedIndex > COLUMNS) {
            selectedIndex -= COLUMNS;
        } else {
            // The top row wraps to the same column in the bottom row, for example 2 + (12 - 3) =
            // 11.
            selectedIndex += ITEM_IDS.length - COLUMNS;
        }
    }

    private void moveDown() {
        if (selectedIndex == 0) {
            selectedIndex = 1;
        } else if (selectedIndex + COLUMNS <= ITEM_IDS.length) {
            selectedIndex += COLUMNS;
        } else {
            // The bottom row wraps to the top: from 9, 9 + 3 = 12 still fits so it moves down, but
            // 11 goes to 11 - 9 = 2.
            selectedIndex -= ITEM_IDS.length - COLUMNS;
        }
    }

    private void moveLeft() {
        if (selectedIndex == 0) {
            selectedIndex = 1;
        } else if ((selectedIndex - 1) % COLUMNS == 0) {
            // (selectedIndex - 1) % 3 == 0 marks the first column, so left wraps to the row's last
            // item; for example, 4 becomes 6.
            selectedIndex += COLUMNS - 1;
        } else {
            selectedIndex -= 1;
        }
    }

    private void moveRight() {
        if (selectedIndex == 0) {
            selectedIndex = 1;
        } else if ((selectedIndex - 1) % COLUMNS == COLUMNS - 1) {
            // The last column, where (selectedIndex - 1) % 3 == 2, wraps right to the row's first
            // item; for example, 6 becomes 4.
            selectedIndex -= COLUMNS - 1;
        } else {
            selectedIndex += 1;
        }
    }

    private void selectCurrent() {
        if (selectedIndex > 0) {
            // items() rebuilds the view array on each call, and selectedIndex - 1 turns the
            // 1-based position into an array index.
            CheckedTextView targetView = items()[selectedIndex - 1];
            if (targetView != null) {
                // Going through click opens the same screen a tap would and already refreshes the
                // highlight.
                click(targetView);
            }
        }
    }

    private void updateHighlight() {
        // 播放按键音
        SoundPlayer.playKeySound();

        // Exactly one view is checked when selectedIndex is 1 to 12, and none when it is 0; views
        // that are still null are skipped.
        CheckedTextView[] views = items();
        for (int i = 0; i < views.length; i++) {
            if (views[i] != null) {
                views[i].setChecked(i + 1 == selectedIndex);
            }
        }
    }

    public void handleKeyEvent(int keyCode, KeyEvent event) {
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
                // Returns early because, when an item is selected, selectCurrent already repaints
                // through click; repainting here too would play the key sound twice.
                return;
        }
        // Keys other than the four arrows and Enter also reach this line, so they too play the key
        // sound and repaint without moving.
        updateHighlight();
    }

    public void resetSelection() {
        // Clears the highlight; the next arrow key starts again at the first item.
        selectedIndex = 0;
        updateHighlight();
    }
}
