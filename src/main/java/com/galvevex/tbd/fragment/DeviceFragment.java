/*
 * Runs a menu of seven device-related items that can be chosen by touch or with D-pad keys. A
 * single selectedIndex holds the shared state: 0 means nothing is selected and 1 to 7 each mean
 * one item. Touch handlers and the move methods write that index, and updateHighlight turns it
 * into checked states on the seven views, playing a key sound each time. Keys enter through
 * handleKeyEvent, which either moves the index across a fixed grid or, on Enter, replays the
 * current item through the same click handler a touch uses, so both paths face the same
 * data-source and mode checks. resetSelection puts the index back to 0.
 */
package com.galvevex.tbd.fragment;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;

import com.galvevex.device.BaseStationActivity;
import com.galvevex.device.DataTerminalActivity;
import com.galvevex.device.DeviceCMDActivity;
import com.galvevex.device.DeviceConnectActivity;
import com.galvevex.device.DeviceInfoActivity;
import com.galvevex.device.RoverStationActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.constants.DeviceMode;
import com.garrobex.constants.DeviceType;
import com.garrobex.sound.SoundPlayer;
import com.garrobex.utils.AndroidUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设备的左右选择
 */
@ContentView(R.layout.layout_fragment_device)
public class DeviceFragment extends BaseFragment {

    /**
     * Nothing is prepared here. The views come from the injected fields below, and their checked
     * state stays as the layout declares until updateHighlight first runs.
     */
    @Override
    protected void initView() {

    }

    /**
     * Values 1 to 7 must line up with the cases in click, selectCurrent and updateHighlight and
     * with the four move tables, so changing one mapping means changing all of them.
     */
    private int selectedIndex = 0; // 0-未选中, 1-设备连接, 2-数据终端, 3-基准站, 4-移动站, 5-设备信息, 6-NMEA输出, 7-模拟数据

    /**
     * Bound by the xUtils event annotation to the seven menu views, and also called directly by
     * selectCurrent. selectedIndex changes only when an item is opened or, for the simulated-data
     * item, acknowledged. A refused item keeps the previous index, so the highlight stays where it
     * was.
     */
    @Event({R.id.idTvDeviceDeviceConnect, R.id.idTvDeviceDataTerminal, R.id.idTvDeviceBaseStation,
            R.id.idTvDeviceRoverStation, R.id.idTvDeviceDeviceInfo, R.id.idTvNMEAOutput, R.id.idTvDeviceAnalogyModels})
    private void click(View view) {
        if (view.getId() == R.id.idTvDeviceDeviceConnect) {
            selectedIndex = 1;
            startActivity(new Intent(getActivity(), DeviceConnectActivity.class));
        } else if (view.getId() == R.id.idTvDeviceDataTerminal) {
            selectedIndex = 2;
            startActivity(new Intent(getActivity(), DataTerminalActivity.class));
        } else if (view.getId() == R.id.idTvDeviceBaseStation) {
            // NMEA and SIMULATE data sources are turned away from base station setup.
            // DataSourceConfig.creatInist() is read once for each comparison.
            if (DataSourceConfig.creatInist().getDeviceType() == DeviceType.NMEA ||
                    DataSourceConfig.creatInist().getDeviceType() == DeviceType.SIMULATE) {
                AndroidUtil.SoundToast(getActivity(), R.string.device_connect_device_dont_support_function);
            } else {
                // A device already in ROVER mode cannot open the base station screen; any other
                // mode, including BASE, passes.
                if (app.getGnssService().GetDevice().GetDevMode() != DeviceMode.ROVER) {
                    selectedIndex = 3;
                    startActivity(new Intent(getActivity(), BaseStationActivity.class));
                } else {
                    AndroidUtil.SoundToast(getActivity(), R.string.base_rover_station_DisRover);
                }
            }
        } else if (view.getId() == R.id.idTvDeviceRoverStation) {
            if (DataSourceConfig.creatInist().getDeviceType() == DeviceType.NMEA ||
                    DataSourceConfig.creatInist().getDeviceType() == DeviceType.SIMULATE) {
                AndroidUtil.SoundToast(getActivity(), R.string.device_connect_device_dont_support_function);
            } else {
                // This mirrors the base-station rule: only a device in BASE mode is refused the
                // rover screen.
                if (app.getGnssService().GetDevice().GetDevMode() != DeviceMode.BASE) {
                    selectedIndex = 4;
                    startActivity(new Intent(getActivity(), RoverStationActivity.class));
                } else {
                    AndroidUtil.SoundToast(getActivity(), R.string.base_rover_station_DisBase);
                }
            }
        } else if (view.getId() == R.id.idTvDeviceDeviceInfo) {
            // Device info has the same data-source restriction but no device-mode check.
            if (DataSourceConfig.creatInist().getDeviceType() == DeviceType.NMEA ||
                    DataSourceConfig.creatInist().getDeviceType() == DeviceType.SIMULATE) {
                AndroidUtil.SoundToast(getActivity(), R.string.device_connect_device_dont_support_function);
            } else {
                selectedIndex = 5;
                startActivity(new Intent(getActivity(), DeviceInfoActivity.class));
            }
        } else if (view.getId() == R.id.idTvDeviceAnalogyModels) {
            // This item opens no screen. It still becomes the selection and only shows a toast.
            selectedIndex = 7;
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_in_the_rough);
        } else if (view.getId() == R.id.idTvNMEAOutput) {
            selectedIndex = 6;
            startActivity(new Intent(getActivity(), DeviceCMDActivity.class));
        }
        // Runs on every path, refusals included, so each click plays the key sound and re-applies
        // the checked states.
        updateHighlight();
    }

    /**
     * Injected by xUtils from the layout. These seven views are the only targets of setChecked and
     * of selectCurrent.
     */
    @ViewInject(R.id.idTvDeviceDeviceConnect)
    CheckedTextView deviceConnect;
    @ViewInject(R.id.idTvDeviceDataTerminal)
    CheckedTextView dataTerminal;
    @ViewInject(R.id.idTvDeviceBaseStation)
    CheckedTextView baseStation;
    @ViewInject(R.id.idTvDeviceRoverStation)
    CheckedTextView roverStation;
    @ViewInject(R.id.idTvDeviceDeviceInfo)
    CheckedTextView deviceInfo;
    @ViewInject(R.id.idTvDeviceAnalogyModels)
    CheckedTextView analogyModels;
    @ViewInject(R.id.idTvNMEAOutput)
    CheckedTextView nmeaOutput;

    /**
     * The move tables imply a grid: row one holds 1, 2, 3; row two holds 4, 6, 5; row three holds
     * only 7. Up matches moveDown except at 4, which returns to 1, and at 7, which goes to 4, so
     * up only cycles 1 and 4 and 7 cannot be reached this way. Index 0 always becomes 1, so the
     * first arrow press only selects the first item.
     */
    private void moveUp() {
        switch (selectedIndex) {
            case 0:
                selectedIndex = 1;
                break;
            case 1:
                selectedIndex = 4;
                break;
            case 2:
                selectedIndex = 6;
                break;
            case 3:
                selectedIndex = 5;
                break;
            case 4:
                selectedIndex = 1;
                break;
            case 5:
                selectedIndex = 3;
                break;
            case 6:
                selectedIndex = 2;
                break;
            case 7:
                selectedIndex = 4;
                break;
        }
    }

    /**
     * Down moves within each column and wraps: 1 → 4 → 7 → 1, then 2 ↔ 6 and 3 ↔ 5, because the
     * second and third columns hold two items each. For example, pressing Down twice from 1 gives
     * 4 and then 7.
     */
    private void moveDown() {
        switch (selectedIndex) {
            case 0:
                selectedIndex = 1;
                break;
            case 1:
                selectedIndex = 4;
                break;
            case 2:
                selectedIndex = 6;
                break;
            case 3:
                selectedIndex = 5;
                break;
            case 4:
                selectedIndex = 7;
                break;
            case 5:
                selectedIndex = 3;
                break;
            case 6:
                selectedIndex = 2;
                break;
            case 7:
                selectedIndex = 1;
                break;
        }
    }

    /**
     * Left cycles each full row backwards: 1 → 3 → 2 → 1 and 4 → 5 → 6 → 4. The lone item 7 jumps
     * to 1 instead of staying.
     */
    private void moveLeft() {
        switch (selectedIndex) {
            case 0:
                selectedIndex = 1;
                break;
            case 1:
                selectedIndex = 3;
                break;
            case 2:
                selectedIndex = 1;
                break;
            case 3:
                selectedIndex = 2;
                break;
            case 4:
                selectedIndex = 5;
                break;
            case 5:
                selectedIndex = 6;
                break;
            case 6:
                selectedIndex = 4;
                break;
            case 7:
                selectedIndex = 1;
                break;
        }
    }

    /**
     * Right is the inverse of moveLeft on both full rows (1 → 2 → 3 → 1 and 4 → 6 → 5 → 4), and 7
     * again leaves to 1.
     */
    private void moveRight() {
        switch (selectedIndex) {
            case 0:
                selectedIndex = 1;
                break;
            case 1:
                selectedIndex = 2;
                break;
            case 2:
                selectedIndex = 3;
                break;
            case 3:
                selectedIndex = 1;
                break;
            case 4:
                selectedIndex = 6;
                break;
            case 5:
                selectedIndex = 4;
                break;
            case 6:
                selectedIndex = 5;
                break;
            case 7:
                selectedIndex = 1;
                break;
        }
    }

    /**
     * Enter goes through click with the matching view, so keyboard selection gets the same
     * data-source and mode checks as touch. At index 0 no view is chosen, and only the highlight
     * refresh that handleKeyEvent runs afterwards takes place.
     */
    private void selectCurrent() {
        CheckedTextView targetView = null;
        switch (selectedIndex) {
            case 1:
                targetView = deviceConnect;
                break;
            case 2:
                targetView = dataTerminal;
                break;
            case 3:
                targetView = baseStation;
                break;
            case 4:
                targetView = roverStation;
                break;
            case 5:
                targetView = deviceInfo;
                break;
            case 6:
                targetView = nmeaOutput;
                break;
            case 7:
                targetView = analogyModels;
                break;
        }
        if (targetView != null) {
            click(targetView);
        }
    }

    /**
     * Turns selectedIndex into checked states: for 1 to 7, exactly one view is checked and the
     * other six are cleared. The sound plays first on every call, even when the selection does not
     * change.
     */
    private void updateHighlight() {
        // 播放按键音
        SoundPlayer.playKeySound();

        // Cases 1 to 7 call setChecked on all seven fields with no null checks, so they need every
        // view to be injected.
        switch (selectedIndex) {
            case 1:
                deviceConnect.setChecked(true);
                dataTerminal.setChecked(false);
                baseStation.setChecked(false);
                roverStation.setChecked(false);
                deviceInfo.setChecked(false);
                analogyModels.setChecked(false);
                nmeaOutput.setChecked(false);
                break;
            case 2:
                deviceConnect.setChecked(false);
                dataTerminal.setChecked(true);
                baseStation.setChecked(false);
                roverStation.setChecked(false);
                deviceInfo.setChecked(false);
                analogyModels.setChecked(false);
                nmeaOutput.setChecked(false);
                break;
            case 3:
                deviceConnect.setChecked(false);
                dataTerminal.setChecked(false);
                baseStation.setChecked(true);
                roverStation.setChecked(false);
                deviceInfo.setChecked(false);
                analogyModels.setChecked(false);
                nmeaOutput.setChecked(false);
                break;
            case 4:
                deviceConnect.setChecked(false);
                dataTerminal.setChecked(false);
                baseStation.setChecked(false);
                roverStation.setChecked(true);
                deviceInfo.setChecked(false);
                analogyModels.setChecked(false);
                nmeaOutput.setChecked(false);
                break;
            case 5:
                deviceConnect.setChecked(false);
                dataTerminal.setChecked(false);
                baseStation.setChecked(false);
                roverStation.setChecked(false);
                deviceInfo.setChecked(true);
                analogyModels.setChecked(false);
                nmeaOutput.setChecked(false);
                break;
            case 6:
                deviceConnect.setChecked(false);
                dataTerminal.setChecked(false);
                baseStation.setChecked(false);
                roverStation.setChecked(false);
                deviceInfo.setChecked(false);
                analogyModels.setChecked(false);
                nmeaOutput.setChecked(true);
                break;
            case 7:
                deviceConnect.setChecked(false);
                dataTerminal.setChecked(false);
                baseStation.setChecked(false);
                roverStation.setChecked(false);
                deviceInfo.setChecked(false);
                analogyModels.setChecked(true);
                nmeaOutput.setChecked(false);
                break;
            // Index 0, or any value outside 1 to 7, clears every view. This branch skips any view
            // that is still null.
            default:
                if (deviceConnect != null) deviceConnect.setChecked(false);
                if (dataTerminal != null) dataTerminal.setChecked(false);
                if (baseStation != null) baseStation.setChecked(false);
                if (roverStation != null) roverStation.setChecked(false);
                if (deviceInfo != null) deviceInfo.setChecked(false);
                if (analogyModels != null) analogyModels.setChecked(false);
                if (nmeaOutput != null) nmeaOutput.setChecked(false);
                break;
        }
    }

    /**
     * Key codes are compared as plain integers that match the Android D-pad and Enter constants.
     * Any other key moves nothing but still reaches updateHighlight, so it plays the key sound. On
     * Enter, the highlight is refreshed again after click has already refreshed it. Example: at
     * index 1, DPAD_DOWN makes it 4 and roverStation becomes the checked view.
     */
    public void handleKeyEvent(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case 19: // KEYCODE_DPAD_UP
                moveUp();
                break;
            case 20: // KEYCODE_DPAD_DOWN
                moveDown();
                break;
            case 21: // KEYCODE_DPAD_LEFT
                moveLeft();
                break;
            case 22: // KEYCODE_DPAD_RIGHT
                moveRight();
                break;
            case 66: // KEYCODE_ENTER
                selectCurrent();
                break;
        }
        updateHighlight();
    }

    /**
     * With the index back at 0, the next arrow press lands on item 1 whatever its direction.
     */
    public void resetSelection() {
        selectedIndex = 0;
        updateHighlight();
    }
}
