/*
 * Lists the stored rover configurations and lets the user create or edit them in
 * CreateEditRoverStationActivity, delete checked ones in multiple-selection mode, and start or
 * stop rover mode on the connected device. Starting runs a chain of checks in toggleRover, stores
 * the chosen rover on the device and asks the GNSS service's procedure object to start. The
 * outcome arrives as EventBus events, which are re-posted to a Handler that switches on the
 * message ID to update the device flags, the wait dialog and the start button. Once the device is
 * working, the screen opens LinkTypeInfoActivity, and navigationEnabled keeps only one child
 * screen open at a time.
 */
package com.galvevex.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.LoadingDialog;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.constants.DeviceMode;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.LinkType;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.databases.RoverConfigDao;
import com.garrobex.eventbus.EventNtripClient;
import com.garrobex.eventbus.EventRover;
import com.garrobex.gps.DevRover;
import com.garrobex.gps.Device;
import com.garrobex.gps.GNSSService;
import com.garrobex.net.NtripClient;
import com.garrobex.utils.AndroidUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_rover_station)
public class RoverStationActivity extends BaseActivity
{
    /**
     * Filled from the layout by xUtils view injection, like the other annotated fields below.
     */
    @ViewInject(R.id.idLvRoverStation)
    ListView roverListView;

    @ViewInject(R.id.idTvRoverStationMultiple)
    CheckedTextView multipleToggle;

    /**
     * normalButtons and checkAllBar are swapped by toggleMultiple, so exactly one of the two bars
     * is visible.
     */
    @ViewInject(R.id.idLlNewCreate_Query_Start)
    LinearLayout normalButtons;

    @ViewInject(R.id.idLayout_include_CheckAll_Inverse_Delete)
    LinearLayout checkAllBar;

    /**
     * The handler sets this button's text to START or STOP to match the device state.
     */
    @ViewInject(R.id.idBtIncludeStart)
    Button startButton;

    public final String logTag = RoverStationActivity.class.getSimpleName().toString();

    /**
     * Replaced by a new adapter in init, onActivityResult and toggleMultiple. A new adapter starts
     * with selectedPosition -1 and nothing checked, so selection is lost unless it is set again.
     */
    private RoverListAdapter roverAdapter;
    /**
     * Read by the inner adapter: it decides checkbox visibility and what a row click does, and
     * getCheckedRovers returns nothing while it is false.
     */
    private Boolean multipleMode = false;
    /**
     * Cleared whenever a child activity is started and set back to true in onActivityResult for
     * any result. While false, showLinkInfoIfWorking does nothing and NtripClient events are
     * dropped.
     */
    private boolean navigationEnabled = true;
    /**
     * The same list instance is handed to every adapter, so removals done in the adapter also
     * change this list.
     */
    private List<DevRover> rovers = new ArrayList<>();
    /**
     * Stays null if init returns early because there is no GNSS service.
     */
    private RoverConfigDao roverDao = null;
    private LoadingDialog waitDialog = null;
    /**
     * Taken from the GNSS service in init; toggleRover treats null as "no device connected".
     */
    private Device device = null;

    /**
     * Request code 1 tells onActivityResult to append the returned rover. The title extra 1 is the
     * same number for create, while editRover sends 2.
     */
    private void openCreateRover()
    {
        navigationEnabled = false;
        Intent intent = new Intent(this,
                CreateEditRoverStationActivity.class);
        intent.putExtra("KEY_INTENT_ACTION_BAR_TITLE", 1);
        startActivityForResult(intent, 1);
    }

    /**
     * Editing needs a selected row. The selected rover goes to the editor as a serializable extra
     * with request code 2, and the returned rover replaces it at the same position.
     */
    private void editRover()
    {
        if (roverAdapter != null && roverAdapter.selectedPosition > -1)
        {
            navigationEnabled = false;
            DevRover Rover = (DevRover) rovers.get(roverAdapter.selectedPosition);
            Intent intent = new Intent(this,
                    CreateEditRoverStationActivity.class);
            intent.putExtra("KEY_INTENT_ACTION_BAR_TITLE", 2);
            intent.putExtra("KEY_INTENT_ROVER_VALUE", Rover);
            startActivityForResult(intent, 2);
        } else
        {
            AndroidUtil.SoundToast(this, R.string.workstation_hint_SelMode);
        }
    }

    /**
     * Acts as a start/stop toggle. A working device is stopped. Otherwise a selected rover must
     * pass every check below before the device is put into rover mode and started. Each failed
     * check shows a toast and returns without changing the device.
     */
    private void toggleRover()
    {
        if (device == null || roverAdapter == null)
        {
            AndroidUtil.SoundToast(this, R.string.public_tips_connect_device);
            return;
        }
        if (!device.bHaveRoverRight)
        {
            AndroidUtil.SoundToast(this, R.string.device_connect_device_dont_support_function);
            return;
        }
        // Stopping is only requested here; the confirmation arrives later as message 519, which
        // resets the button.
        if (this.device.IsDevWorked())
        {
            app.getGnssService().GetDevProceduer().StopRover();
            app.getGnssService().getGNSS().setTiltStatus(0);
        }
        else
        {
            if (roverAdapter.selectedPosition > -1)
            {
                app.getGnssService();
                if (GNSSService.IsServiceStarted())
                {
                    DevRover rover = (DevRover) rovers.get(roverAdapter.selectedPosition);
                    // For a PDA network link with network type 0, a VRS rover or the mountpoint
                    // "NearBy" (case-insensitive) is refused while the GNSS solution is still
                    // NONE.
                    if (rover.GetLinkType() == LinkType.LINK_PDA_NET && rover.GetNetWorkType() == 0)
                    {
                        if (rover.GetNetWorkIsVRS() || rover.GetMP().equalsIgnoreCase("NearBy"))
                        {
                            if (app.getGnssService().getGNSS().getSol() == SolutionStatus.NONE)
                            {
                                Toast.makeText(this, R.string.workstation_BaseCoordinate_check_waitValidPos, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    // On NEORTK2 with a host radio link, the eighth character of the part number
                    // (index 7) decides support. The length test of more than 8 makes sure that
                    // index exists. For example, "ABCDEFG0X" has '0' there and is refused.
                    if (rover.GetLinkType() == LinkType.LINK_HOST_RAIDO && DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType() && device.sPN.length() > 8)
                    {// 广播流模式
                        if (device.sPN.charAt(7) == '0')
                        {
                            AndroidUtil.SoundToast(this, R.string.device_connect_device_dont_support_function);
                            return;
                        }
                    }
                    // On NEORTK2, CORS and PDA network rovers must match an allow-list entry when
                    // the device has the matching limit flag. Network type 0 is checked against
                    // the NTRIP list and type 1 against the TCP list.
                    if (rover.GetLinkType() == LinkType.LINK_HOST_CORS || rover.GetLinkType() == LinkType.LINK_PDA_NET)
                    {
                        if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType())
                        {
                            if (this.device.bHaveLimitNtrip && rover.GetNetWorkType() == 0)
                            {
                                boolean bCheck = false;
                                for (String sIPPort : this.device.ntripAllowNtripIPPort)
                                {
                                    String[] inputipport = sIPPort.split(":");
                                    if (inputipport.length > 0)
                                    {
                                        // With no NTRIP client the host test is skipped, but any
                                        // entry that gives a port then fails the port test, so
                                        // only entries without a port can match.
                                        if (rover.GetNtripClient() != null)
                                        {
                                            if (rover.GetNtripClient().getSiteHost().compareToIgnoreCase(inputipport[0]) != 0)
                                            {
                                                continue;
                                            }
                                        }
                                    }
                                    if (inputipport.length > 1)
                                    {
                                        int iPort = 0;
                                        try
                                        {
                                            // A port that cannot be parsed stays 0, so that entry
                                            // can match only a site port of 0.
                                            iPort = Integer.parseInt(inputipport[1]);
                                        } catch (Exception e)
                                        {
                                            // a port that is not a number stays 0
                                        }
                                        if (rover.GetNtripClient() == null || rover.GetNtripClient().getSitePort() != iPort)
                                        {
                                            continue;
                                        }
                                    }
                                    bCheck = true;
                                }
                                if (!bCheck)
                                {
                                    AndroidUtil.SoundToast(this, R.string.workstation_hint_limit_Inputip);
                                    return;
                                }
                            }
                            // Same matching as the NTRIP list above, but it uses the TCP allow
                            // list and still compares against the rover's NTRIP client host and
                            // port.
                            if (this.device.bHaveLimitTcp && rover.GetNetWorkType() == 1)
                            {
                                boolean bCheck = false;
                                for (String sIPPort : this.device.ntripAllowTCPIPPort)
                                {
                                    String[] inputipport = sIPPort.split(":");
                                    if (inputipport.length > 0)
                                    {
                                        if (rover.GetNtripClient() != null)
                                        {
                                            if (rover.GetNtripClient().getSiteHost().compareToIgnoreCase(inputipport[0]) != 0)
                                            {
                                                continue;
                                            }
                                        }
                                    }
                                    if (inputipport.length > 1)
                                    {
                                        int iPort = 0;
                                        try
                                        {
                                            iPort = Integer.parseInt(inputipport[1]);
                                        } catch (Exception e)
                                        {
                                            // a port that is not a number stays 0
                                        }
                                        if (rover.GetNtripClient() == null || rover.GetNtripClient().getSitePort() != iPort)
                                        {
                                            continue;
                                        }
                                    }
                                    bCheck = true;
                                }
                                if (!bCheck)
                                {
                                    AndroidUtil.SoundToast(this, R.string.workstation_hint_limit_Inputip);
                                    return;
                                }
                            }
                        }
                    }
                    // Mode and rover are stored on the device before StartRover is called. The
                    // handler later reads device.GetDevRover() to choose its status and failure
                    // messages.
                    this.device.SetDevMode(DeviceMode.ROVER);
                    this.device.SetDevRover(rover);
                    app.setProjectReady(false);
                    app.getGnssService().GetDevProceduer().StartRover();

                    // The dialog cannot be dismissed by the user. It stays until the handler
                    // closes it on message 518 (failure, or a link other than PDA network), 15 or
                    // 13.
                    waitDialog = new LoadingDialog(this, R.style.style_transparent_no_title);
                    waitDialog.setMessage(R.string.base_rover_station_StartRover);
                    waitDialog.setCancelable(false);
                    waitDialog.setCanceledOnTouchOutside(false);
                    waitDialog.show();
                } else
                {
                    AndroidUtil.SoundToast(this, R.string.public_tips_connect_device);
                }
            }
            else
            {
                AndroidUtil.SoundToast(this, R.string.workstation_hint_SelMode);
            }
        }
    }

    public RoverStationActivity()
    {
        super();
    }

    @Override
    protected void init()
    {
        getSupportActionBar().setTitle(R.string.title_activity_rover_station_text);

        // Without a GNSS service, init stops here, leaving device, roverDao and roverAdapter null.
        if (app.getGnssService() == null)
        {
            return;
        }
        device = app.getGnssService().GetDevice();

        roverDao = new RoverConfigDao();

        if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType())
        {
            rovers = roverDao.QueryAllData(0);
        } else if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType())
        {
            rovers = roverDao.QueryAllData(1);
        }

        roverAdapter = new RoverListAdapter(this, rovers);
        roverListView.setAdapter(roverAdapter);
        // EventBus register throws if the subscriber is already registered, so registration is
        // guarded.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        showLinkInfoIfWorking();
    }

    /**
     * xUtils binds clicks on each listed view ID to this method, which only dispatches by ID.
     */
    @Event(value = {R.id.idBtIncludeNewCreate, R.id.idBtIncludeCheck,
            R.id.idBtIncludeDelect, R.id.idBtIncludeStart,
            R.id.idBtIncludeCheckAll, R.id.idBtIncludeInverse,
            R.id.idTvRoverStationMultiple})
    private void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.idBtIncludeNewCreate:
                openCreateRover();
                break;
            case R.id.idBtIncludeCheck:
                editRover();
                break;
            case R.id.idBtIncludeDelect:
                deleteSelected();
                break;
            case R.id.idBtIncludeStart:
                toggleRover();
                break;
            case R.id.idBtIncludeCheckAll:
                checkAll();
                break;
            case R.id.idBtIncludeInverse:
                invertSelection();
                break;
            case R.id.idTvRoverStationMultiple:
                toggleMultiple();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result code 1 means the editor returned a rover in the extra. The list changes only if
        // the database write succeeds. A create appends the rover and selects the new last row (3
        // rovers become 4, so newPosition is 3). An edit replaces the rover in place and keeps its
        // row selected.
        if ((requestCode == 1 || requestCode == 2) &&
                resultCode == 1)
        {
            DevRover newRover = (DevRover) data.getSerializableExtra("KEY_INTENT_ROVER_VALUE");
            int newPosition = 0;

            if (roverDao.CreateOrUpdateData(newRover))
            {
                newPosition =roverAdapter.selectedPosition;
                if (requestCode == 1)
                {
                    rovers.add(newRover);
                    newPosition= rovers.size()-1;
                }
                else
                {
                    rovers.set(roverAdapter.selectedPosition, newRover);
                }
                // A new adapter is built so its checked-state list again has one entry per rover
                // after an append. Selection is then restored on the new adapter.
                roverAdapter = new RoverListAdapter(this, rovers);
                roverListView.setAdapter(roverAdapter);
                roverAdapter.setSelectedPosition(newPosition);
                roverListView.setSelection(newPosition);
            }
        }
        else
        {
            // Request code 3 is the return from LinkTypeInfoActivity. If the device is still
            // working this screen closes too; otherwise it stays open so another rover can be
            // started.
            if (requestCode == 3 && device.IsDevWorked())
            {
                finish();
            }
        }
        // Re-enabled for every result, including a cancelled editor, so the next navigation is
        // allowed.
        navigationEnabled=true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // ID 15 marks the device working in rover mode and opens the link info screen. The
                // button text is not changed here.
                case 15:
                    if (waitDialog != null)
                    {
                        waitDialog.dismiss();
                        waitDialog = null;
                    }
                    device.SetDevWorked(true);
                    device.SetDevMode(DeviceMode.ROVER);
                    showLinkInfoIfWorking();
                    break;
                // ID 13 returns the device to general mode and picks the failure toast from the
                // rover's network type: 0 for NTRIP, 1 for TCP, anything else for the third
                // variant.
                case 13:
                    if (waitDialog != null)
                    {
                        waitDialog.dismiss();
                        waitDialog = null;
                    }
                    device.SetDevWorked(false);
                    device.SetDevMode(DeviceMode.GENERAL);
                    startButton.setText(R.string.base_rover_station_START);
                    if (device.GetDevRover().GetNetWorkType() == 0)
                    {
                        AndroidUtil.SoundToast(RoverStationActivity.this, R.string.base_rover_station_StartRover_Ntrip_FAILED);
                    } else if (device.GetDevRover().GetNetWorkType() == 1) {
                        AndroidUtil.SoundToast(RoverStationActivity.this, R.string.base_rover_station_StartRover_TCP_FAILED);
                    } else {
                        AndroidUtil.SoundToast(RoverStationActivity.this, R.string.base_rover_station_StartRover_TCS_FAILED);
                    }
                    break;
                // ID 519 confirms a stop. A PDA network link also stops the NTRIP client. Only on
                // DAVID are the worked flag and mode cleared here; other types keep them as they
                // are.
                case 519:
                    Log.d(logTag, "Get CMD_COMBINED_STOPROVER  Message!");
                    if (device.GetCurLinkType() == LinkType.LINK_PDA_NET)
                    {
                        device.StopNtripClient();
                    }
                    if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType())
                    {
                        device.SetDevWorked(false);
                        device.SetDevMode(DeviceMode.GENERAL);
                    }
                    startButton.setText(R.string.base_rover_station_START);
                    Toast.makeText(RoverStationActivity.this, R.string.base_rover_station_StopRover_OK, Toast.LENGTH_SHORT).show();
                    break;
                // ID 518 carries the start result in arg1, where 1 means success. On a PDA network
                // or PDA GARROBEX link the start is not finished yet: the dialog stays open with a
                // new text and the NTRIP client is started, and the final result comes back as 15
                // or 13. Here type 0 shows NTRIP, 2 shows TCS and anything else shows TCP.
                case 518:
                    Log.d(logTag, "Get StartRover return MSG! Result: " + msg.arg1);
                    if (msg.arg1 == 1)
                    {
                        if (device.GetCurLinkType() == LinkType.LINK_PDA_NET || device.GetCurLinkType() == LinkType.LINK_PDA_GARROBEX)
                        {
                            if (waitDialog != null)
                            {
                                if (device.GetDevRover().GetNetWorkType() == 0)
                                {
                                    waitDialog.setMessage(R.string.base_rover_station_StartRover_Ntrip);
                                } else if (device.GetDevRover().GetNetWorkType() == 2) {
                                    waitDialog.setMessage(R.string.base_rover_station_StartRover_TCS);
                                } else {
                                    waitDialog.setMessage(R.string.base_rover_station_StartRover_TCP);
                                }
                            }
                            // The current GGA sentence is handed to the NTRIP client before the
                            // client is started.
                            NtripClient.GetNtripInstacne().SetGGASendtoServer(app.getGnssService().GetCurGGA());
                            device.StartNtripClient();
                        } else {
                            // 电台模式到此就结束了，而Ntrip模式要有客户端得到登陆成功的状态才开始走航
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                                waitDialog = null;
                            }
                            Toast.makeText(RoverStationActivity.this, R.string.base_rover_station_StartRover_OK, Toast.LENGTH_SHORT).show();
                            device.SetDevWorked(true);
                            device.SetDevMode(DeviceMode.ROVER);
                            startButton.setText(R.string.base_rover_station_STOP);
                            showLinkInfoIfWorking();
                        }
                    } else {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                            waitDialog = null;
                        }
                        // Any arg1 other than 1 is a failure and puts the device back in general
                        // mode.
                        device.SetDevMode(DeviceMode.GENERAL);
                        device.SetDevWorked(false);
                        startButton.setText(R.string.base_rover_station_START);
                        AndroidUtil.SoundToast(RoverStationActivity.this, R.string.base_rover_station_StartRover_FAILED);
                    }
                    break;
                // ID 12 only sets the button to STOP, and only when the device is already working.
                case 12:
                    if (device.IsDevWorked())
                    {
                        startButton.setText(R.string.base_rover_station_STOP);
                    }
                    break;
            }
        }
    };

    /**
     * Opens the link info screen once. Clearing navigationEnabled first means a later message,
     * such as 15 after a start, cannot open it a second time before onActivityResult sets the flag
     * again.
     */
    private void showLinkInfoIfWorking()
    {
        if (device.IsDevWorked())
        {
            if (navigationEnabled)
            {
                navigationEnabled = false;
                Intent intent = new Intent(this, LinkTypeInfoActivity.class);
                startActivityForResult(intent, 3);
            }
        }
    }

    private void checkAll()
    {
        if (null != roverAdapter)
        {
            roverAdapter.checkAll();
        }
    }

    /**
     * Refuses the whole delete if any checked rover's name contains the localized default-mode
     * text. Otherwise it deletes the checked rovers and calls toggleMultiple. toggleMultiple flips
     * the mode and rebuilds the adapter, so the checked-state list again matches the shortened
     * rover list. It runs even when nothing was checked.
     */
    private void deleteSelected()
    {
        if (null != roverAdapter)
        {
            boolean bHasDefaultMode = false;
            ArrayList<DevRover> checkedRovers = roverAdapter.getCheckedRovers();

            for (DevRover rover : checkedRovers)
            {
                if (rover.GetWorkModeName().indexOf(getString(R.string.Dev_Default)) > -1)
                {
                    bHasDefaultMode = true;
                    break;
                }
            }
            if (!bHasDefaultMode)
            {
                roverAdapter.deleteChecked();
                roverListView.setAdapter(roverAdapter);
                this.toggleMultiple();
            } else {
                AndroidUtil.SoundToast(this, R.string.base_rover_station_DefaultValue_Hint_Del);
            }
        }
    }

    private void invertSelection()
    {
        if (null != roverAdapter)
        {
            roverAdapter.invertChecks();
        }
    }

    /**
     * The adapter is rebuilt on every switch, which clears all checks and the single selection.
     */
    @SuppressLint("NewApi")
    private void toggleMultiple()
    {
        multipleToggle.toggle();

        if (multipleToggle.isChecked())
        {
            multipleToggle.setText(R.string.public_cancel);
            normalButtons.setVisibility(View.GONE);
            checkAllBar.setVisibility(View.VISIBLE);
            multipleMode = true;
        } else {
            multipleToggle.setText(R.string.public_multiple);
            checkAllBar.setVisibility(View.GONE);
            normalButtons.setVisibility(View.VISIBLE);
            multipleMode = false;
        }

        // sideEffect: reload data
        roverAdapter = new RoverListAdapter(this, rovers);
        roverListView.setAdapter(roverAdapter);
    }

    /**
     * Shares the activity's rover list and keeps checkedStates in parallel with it, one flag per
     * rover, created at construction. The two lists fall out of step when roverList changes size,
     * so the activity builds a new adapter after each insert or delete.
     */
    public class RoverListAdapter extends BaseAdapter
    {
        private Context context = null;
        private List<DevRover> roverList = null;
        private List<Boolean> checkedStates = null;
        /**
         * -1 means no row is selected. The activity reads and writes this field directly for edit
         * and start.
         */
        private int selectedPosition = -1;

        public RoverListAdapter(Context context, List<DevRover> roverList)
        {
            super();
            this.context = context;
            this.roverList = roverList;

            checkedStates = new ArrayList<Boolean>();
            for (int i = 0; i < this.roverList.size(); i++)
            {
                checkedStates.add(false);
            }
        }

        /**
         * Does nothing when the list is empty.
         */
        public void checkAll()
        {
            if (null != checkedStates && checkedStates.size() > 0)
            {
                for (int i = 0; i < checkedStates.size(); i++) {
                    checkedStates.set(i, true);
                }
                notifyDataSetChanged();
            }
        }

        public void invertChecks()
        {
            if (null != checkedStates && checkedStates.size() > 0)
            {
                for (int i = 0; i < checkedStates.size(); i++) {
                    if (checkedStates.get(i))
                    {
                        checkedStates.set(i, false);
                    } else {
                        checkedStates.set(i, true);
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Collects rovers whose flag is set, but only in multiple mode; outside it the result is
         * always empty, even if flags remain set.
         */
        public ArrayList<DevRover> getCheckedRovers()
        {
            ArrayList<DevRover> checkedRovers = new ArrayList<DevRover>();
            for (int i = 0; i < roverList.size(); i++)
            {
                if (checkedStates.get(i) && multipleMode)
                {
                    checkedRovers.add(roverList.get(i));
                }
            }
            return checkedRovers;
        }

        /**
         * Uses the activity's roverAdapter field, which is this same adapter when called from
         * deleteSelected. If the database delete fails, only a toast is shown and the rovers are
         * still removed from the list. checkedStates is not shortened here.
         */
        public void deleteChecked()
        {
            ArrayList<DevRover> checkedRovers = roverAdapter.getCheckedRovers();
            if (checkedRovers.size() <= 0)
            {
                return;
            }
            boolean isSuccess;
            isSuccess = roverDao.Delete(checkedRovers);
            if (!isSuccess)
            {
                Toast.makeText(RoverStationActivity.this, "Delete File Failed!", Toast.LENGTH_SHORT).show();
            }
            roverList.removeAll(checkedRovers);
        }

        @Override
        public int getCount()
        {
            return roverList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return roverList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The ID is the row position.
            return position;
        }

        /**
         * Reuses recycled row views through BaseStationActivity's ViewHolder stored in the view
         * tag. It highlights the selected row and attaches a fresh click listener for this
         * position on each bind.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            BaseStationActivity.ViewHolder holder = null;

            if (null == convertView)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.list_item_devconfig_checkbox, null);
                holder = new BaseStationActivity.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BaseStationActivity.ViewHolder) convertView.getTag();
            }
            // This guard skips filling the row text when the list is empty.
            if (roverList.size() > 0)
            {
                String name = roverList.get(position).GetWorkModeName();
                boolean isChecked = checkedStates.get(position);
                holder.contentText.setText(name);
                if (multipleMode)
                {
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }
                holder.checkBox.setChecked(isChecked);
            }

            if (selectedPosition == position)
            {
                convertView.setBackgroundResource(R.color.color_device_setup_list);
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

            final CheckBox checkBox = holder.checkBox;

            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // In multiple mode a click toggles the check. The state is taken from the
                    // checkbox before the checkbox flips, so both end up equal: an unchecked box
                    // stores true and then becomes checked. Otherwise the click moves the single
                    // selection and redraws the list to move the highlight.
                    if (multipleMode)
                    {
                        checkedStates.set(position, !checkBox.isChecked());
                        checkBox.setChecked(!checkBox.isChecked());
                    } else {
                        roverAdapter.setSelectedPosition(position);
                        roverAdapter.notifyDataSetInvalidated();
                        roverListView.setSelection(position);
                    }
                }
            });

            return convertView;
        }

        public void setSelectedPosition(int selectedPosition)
        {
            this.selectedPosition = selectedPosition;
        }
    }

    /**
     * Every rover event is forwarded to the handler, with its message ID as what and its argument
     * as arg1.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMSGEvent(EventRover mEvent)
    {
        Log.d(logTag, "RoverStattion MSG ID: 0x" + Integer.toHexString(mEvent.GetMsgID()) + ", Flag: " + mEvent.GetArg() + "+++++");
        if (handler != null)
        {
            Message msg1 = Message.obtain(handler, mEvent.GetMsgID(),
                    mEvent.GetArg(), 0);
            handler.sendMessage(msg1);
        }
    }

    /**
     * NTRIP client events are forwarded only while navigationEnabled is true, so they are dropped
     * while a child screen such as link info or the editor is open.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMSGEvent(EventNtripClient mEvent)
    {
        Log.d(logTag, "RoverStation NtripClientEvent MSG ID: 0x" + Integer.toHexString(mEvent.GetMsgID()) + ", Flag: " + mEvent.GetArg() + "+++++");
        if (handler != null && navigationEnabled)
        {
            Message msg1 = Message.obtain(handler, mEvent.GetMsgID(),
                    mEvent.GetArg(), 0);
            handler.sendMessage(msg1);
        }
    }
}
