/*
 * Lists the saved base-station configurations for the connected receiver, lets the user create,
 * edit, multi-select and delete them, and starts or stops base mode on the device. Start and stop
 * requests go to the GNSS service's procedure object, and results come back as EventBus events
 * that are re-posted to messageHandler on the main thread. The handler updates the device's worked
 * flag and mode, the start button text and the shared loading dialog. The canHandleEvents flag is
 * cleared while a child screen is open and set again in onActivityResult; while it is clear, Ntrip
 * server events are dropped.
 */
package com.galvevex.device;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.LoadingDialog;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.SurveyConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.DeviceMode;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.LinkType;
import com.garrobex.constants.Position3d;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.databases.BaseConfigDao;
import com.garrobex.databases.Project;
import com.garrobex.eventbus.EventBase;
import com.garrobex.eventbus.EventNtripServer;
import com.garrobex.gps.DevBase;
import com.garrobex.gps.Device;
import com.garrobex.gps.GNSSService;
import com.garrobex.gps.GpsObservationStatus;
import com.garrobex.net.NtripServer;
import com.garrobex.utils.AndroidUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.layout_activity_base_station)
public class BaseStationActivity extends BaseActivity {

    /**
     * Log tag for the message traces written by both event subscribers and the handler.
     */
    public String tag = BaseStationActivity.class.getSimpleName();

    @ViewInject(R.id.idLvBaseStation)
    ListView listView;

    @ViewInject(R.id.idTvBaseStationMultiple)
    CheckedTextView multipleToggle;

    @ViewInject(R.id.idLlNewCreate_Query_Start)
    LinearLayout queryLayout;

    @ViewInject(R.id.idLayout_include_CheckAll_Inverse_Delete)
    LinearLayout checkAllLayout;

    @ViewInject(R.id.idBtIncludeStart)
    Button startButton;

    private DevBaseAdapter adapter;

    /**
     * Read by DevBaseAdapter to decide whether checkboxes are shown and whether a row tap toggles
     * a checkbox or moves the single selection.
     */
    private Boolean multipleMode = false;

    /**
     * Cleared before any child activity is started and set again when onActivityResult runs,
     * whatever the request code, so Ntrip events that arrive while another screen is in front are
     * ignored here.
     */
    private boolean canHandleEvents = true;

    /**
     * The same list object is handed to every DevBaseAdapter, so adding, replacing or removing
     * entries through either one changes the list the other sees.
     */
    private List<DevBase> bases = new ArrayList<DevBase>();

    private BaseConfigDao configDao = null;

    /**
     * Created by setGNSSBaseStart for a pending start and dismissed and nulled by the handler on a
     * start result, start success or stop; each branch checks it for null because any of them may
     * arrive first.
     */
    private LoadingDialog progressDialog2=null;

    private Device device=null;

    /**
     * Loads the base list for the current receiver type and registers for events, then opens the
     * link-info screen if the device is already running.
     */
    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_base_station_text);
        // Without a GNSS service, init stops here: device, configDao and adapter stay null and no
        // EventBus registration is made.
        if(app.getGnssService()==null){
            return;
        }
        device=app.getGnssService().GetDevice();
        configDao = new BaseConfigDao();


        // Receiver type DAVID loads the records stored under 0 and NEORTK2 those under 1; any
        // other type keeps the empty list made at field initialisation.
        if (DataSourceConfig.creatInist().getDeviceType() == DeviceType.DAVID) {
            bases = configDao.QueryAllData(0);
        } else if (DataSourceConfig.creatInist().getDeviceType() == DeviceType.NEORTK2) {
            bases = configDao.QueryAllData(1);
        }
        adapter = new DevBaseAdapter(this, bases);
        listView.setAdapter(adapter);

        // The registration check keeps a repeated init from registering this activity twice, which
        // EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Called last, so the list and the subscription are ready before the link-info screen may
        // take focus.
        openLinkTypeInfo();
    }

    /**
     * Request 1 is create and 2 is edit, and a result code of 1 carries the saved base under
     * KEY_INTENT_BASE_VALUE; request 3 is the link-info screen opened by openLinkTypeInfo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 1 || requestCode == 2) && resultCode == 1) {
            DevBase base = (DevBase) data.getSerializableExtra("KEY_INTENT_BASE_VALUE");
            // 创建或更新数据
            if (configDao.CreateOrUpdateData(base)) {
                // For an edit the highlighted row stays where it was; for a create it is moved
                // below to the appended entry, e.g. with three stored bases the new one gets index
                // 3.
                int position = adapter.selectedPosition;
                // 判断是否为创建操作
                if (requestCode == 1) {
                    // 将新创建的基站添加到列表中
                    bases.add(base);
                    // 获取新基站的索引
                    position = bases.size() - 1;
                } else {
                    // 更新现有基站的数据
                    bases.set(adapter.selectedPosition, base);
                }
                // 创建适配器并设置给列表视图
                adapter = new DevBaseAdapter(this, bases);
                // A fresh adapter rebuilds checkedStates to the new list size, but it starts with
                // no selection, so the position saved above is set back on it.
                listView.setAdapter(adapter);
                // 设置选定的项目
                adapter.setSelectedPosition(position);
                // 设置ListView当前选中的位置
                listView.setSelection(position);
            }
        }
        // 从连接信息界面返回时，若设备已在工作则关闭本界面
        else if (requestCode == 3) {
            // Leaving the link-info screen while the base is still working closes this screen as
            // well.
            if (device.IsDevWorked()) {
                finish();
            }
        }
        //标识事务已经处理
        canHandleEvents = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * @param event 在主线程接收设备事务消息并转发给 Handler
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMSGEvent(EventBase event) {
        // Every device event is forwarded whatever canHandleEvents says, so stop and start results
        // still update the device state while a child screen is open.
        Log.d(tag, "BaseStattion MSG ID: 0x" + Integer.toHexString(event.GetMsgID()) + ", Flag: " + event.GetArg() + "+++++");
        if (messageHandler != null) {
            Message msg = Message.obtain(messageHandler, event.GetMsgID(), event.GetArg(), 0);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Opens the link-info screen only once per waiting period: the flag check blocks a second
     * launch until onActivityResult sets canHandleEvents again.
     */
    private void openLinkTypeInfo() {
        if (device.IsDevWorked() && canHandleEvents) {
            Intent intent = new Intent(this, LinkTypeInfoActivity.class);
            startActivityForResult(intent, 3);
            //标识事务不会立即响应
            canHandleEvents = false;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 基站已在工作，按钮显示为停止
                case 20:
                    // Keeps the button consistent when the device reports that base mode is
                    // already running.
                    startButton.setText(R.string.base_rover_station_STOP);
                    break;
                // 停止基站
                case 517:
                    Log.d(tag, "Get CMD_COMBINED_STOP  Message!");
                    if (progressDialog2!=null){
                        progressDialog2.dismiss();
                        progressDialog2=null;
                    }
                    // Only DAVID and NEORTK2 receivers have the local Ntrip server stopped and the
                    // device flags reset here; other types only get the button text and the toast.
                    if (DeviceType.DAVID == DataSourceConfig.creatInist().getDeviceType() || DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
                        // The Ntrip server runs only for the two PDA-side link types, so it is
                        // stopped only when one of those is in use and the server reports it is
                        // working.
                        if ((device.GetCurLinkType() == LinkType.LINK_PDA_NET || device.GetCurLinkType() == LinkType.LINK_PDA_GARROBEX) && NtripServer.GetNtripServerInstance().IsNtripServerWorked()) {
                            device.StopNtripServer();
                        }
                        device.SetDevWorked(false);
                        device.SetDevMode(DeviceMode.GENERAL);
                    }
                    startButton.setText(R.string.base_rover_station_START);
                    Toast.makeText(BaseStationActivity.this, R.string.base_rover_station_StopBase_OK, Toast.LENGTH_SHORT).show();
                    break;
                // 基站启动成功
                case 18:
                    if (progressDialog2!=null){
                        progressDialog2.dismiss();
                        progressDialog2=null;
                    }
                    // Marking the device as a working base before openLinkTypeInfo is required,
                    // because that method only opens the screen when IsDevWorked is true.
                    device.SetDevWorked(true);
                    device.SetDevMode(DeviceMode.BASE);
                    openLinkTypeInfo();
                    break;
                // 启动基站的返回结果
                case 516:
                    // arg1 carries the start result; 1 means the receiver accepted the base start,
                    // and any other value is handled as a failure below.
                    Log.d(tag, "Get StartBase return MSG! Result: " + msg.arg1);
                    if (msg.arg1 == 1) {
                        // For PDA network links the receiver start is only the first stage: the
                        // dialog stays open with a new message, the Ntrip server is started, and
                        // the method returns without marking the device worked, leaving that to a
                        // later message.
                        if (device.GetCurLinkType() == LinkType.LINK_PDA_NET || device.GetCurLinkType() == LinkType.LINK_PDA_GARROBEX) {
                            if (progressDialog2 != null) {
                                if (device.GetCurLinkType() == LinkType.LINK_PDA_NET) {
                                    progressDialog2.setMessage(R.string.base_rover_station_StartBase_NtripServer);
                                } else
                                    progressDialog2.setMessage(R.string.base_rover_station_StartBase_TCS);
                            }
                            if (DataSourceConfig.creatInist().getDeviceType() == DeviceType.DAVID) {
                                if (device.GetCurLinkType() == LinkType.LINK_PDA_GARROBEX) {
                                    // With a DAVID receiver on the PDA_GARROBEX link, the mount
                                    // point of the device's current base gets the prefix OSCAR_
                                    // before the server starts.
                                    DevBase devBase = device.GetDevBase();
                                    devBase.SetMP("OSCAR_" + devBase.GetMP());
                                }
                            }
                            device.StartNtripServer();
                            return;
                        }
                        if (progressDialog2 != null) {
                            progressDialog2.dismiss();
                            progressDialog2 = null;
                        }
                        // Reached for the remaining link types, where a successful receiver start
                        // alone completes the base start.
                        Toast.makeText(BaseStationActivity.this, R.string.base_rover_station_StartBase_OK, Toast.LENGTH_SHORT).show();
                        device.SetDevWorked(true);
                        device.SetDevMode(DeviceMode.BASE);
                        startButton.setText(R.string.base_rover_station_STOP);
                        openLinkTypeInfo();
                    } else {
                        if (progressDialog2 != null) {
                            progressDialog2.dismiss();
                            progressDialog2 = null;
                        }
                        // On failure the device goes back to general mode and is not marked
                        // worked, so the next button press tries a start again.
                        device.SetDevMode(DeviceMode.GENERAL);
                        device.SetDevWorked(false);
                        AndroidUtil.SoundToast(BaseStationActivity.this, R.string.base_rover_station_StartBase_FAILED);
                    }
                    break;
                // Ntrip 服务出错，停止基站并提示原因
                case 19:
                case 23:
                    // An Ntrip server error stops the receiver base too, so the device never stays
                    // in base mode without its data stream.
                    app.getGnssService().GetDevProceduer().StopBase();
                    device.SetDevWorked(false);
                    device.SetDevMode(DeviceMode.GENERAL);
                    startButton.setText(R.string.base_rover_station_START);
                    String errMsg="";
                    // arg1 values 1 to 6 choose an error text; any other value leaves errMsg empty
                    // and the toast below shows no text.
                    switch (msg.arg1) {
                        case 1:
                            errMsg =getString( R.string.Ntrip_ErrMsg_CONERR);
                            break;
                        case 2:
                            errMsg =getString(  R.string.Ntrip_ErrMsg_BadUSERPWD);
                            break;
                        case 3:
                            errMsg = getString(R.string.Ntrip_ErrMsg_NO_ICY);
                            break;
                        case 4:
                            errMsg = getString(R.string.Ntrip_ErrMsg_Bad_REQUEST);
                            break;
                        case 5:
                            errMsg =getString( R.string.Ntrip_ErrMsg_MAXTRY );
                            break;
                        case 6:
                            errMsg =getString( R.string.Ntrip_ErrMsg_MUSTWAIT);
                            break;
                    }
                    Toast.makeText(BaseStationActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @param event 在主线程接收 Ntrip 服务消息，仅在未等待其他界面结果时转发
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMSGEvent(EventNtripServer event) {
        Log.d(tag, "BaseStation NtripServerEvent MSG ID: 0x" + Integer.toHexString(event.GetMsgID()) + ", Flag: " + event.GetArg() + "+++++");
        // Unlike device events, Ntrip server events are dropped while canHandleEvents is false,
        // that is while a create, edit or link-info screen is waiting for its result.
        if (messageHandler != null && canHandleEvents) {
            Message msg = Message.obtain(messageHandler, event.GetMsgID(), event.GetArg(), 0);
            messageHandler.sendMessage(msg);
        }
    }


    /**
     * xUtils binds these view IDs to this method, which dispatches each click to the matching
     * action by view ID.
     */
    @Event({R.id.idBtIncludeCheck, R.id.idBtIncludeNewCreate,
            R.id.idTvBaseStationMultiple, R.id.idBtIncludeStart,
            R.id.idBtIncludeCheckAll, R.id.idBtIncludeInverse,
            R.id.idBtIncludeDelect})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.idBtIncludeCheck:
                editBaseStation();
                break;
            case R.id.idBtIncludeNewCreate:
                createBaseStation();
                break;
            case R.id.idTvBaseStationMultiple:
                toggleMultiple();
                break;
            case R.id.idBtIncludeStart:
                toggleBase();
                break;
            case R.id.idBtIncludeCheckAll:
                checkAll();
                break;
            case R.id.idBtIncludeInverse:
                inverseSelection();
                break;
            case R.id.idBtIncludeDelect:
                deleteSelected();
                break;
            default:
                break;
        }
    }

    /**
     * Request code 1 and title value 1 mark a create; onActivityResult appends the returned base
     * under that code.
     */
    private void createBaseStation() {
        //标识事务不会立即响应
        canHandleEvents = false;
        Intent intent = new Intent(this, CreateEditBaseStationActivity.class);
        intent.putExtra("KEY_INTENT_ACTION_BAR_TITLE", 1);
        startActivityForResult(intent, 1);
    }

    private void checkAll() {
        if (adapter != null) {
            adapter.selectAll();
        }
    }

    /**
     * The deletion is refused as a whole if any selected entry's work mode name contains the
     * default-entry text, so default configurations cannot be removed.
     */
    private void deleteSelected() {
        if (adapter != null) {
            boolean bRet = false;
            // getSelectedBases returns entries only while multiple mode is on, so outside that
            // mode the list is empty and nothing is deleted.
            List<DevBase> bs = adapter.getSelectedBases();
            for (DevBase devBase : bs) {
                if (devBase.GetWorkModeName().indexOf(getString(R.string.Dev_Default)) > -1) {
                    bRet = true;
                    break;
                }
            }
            if (!bRet) {
                adapter.deleteSelectedBases();
                listView.setAdapter(adapter);
                // Leaves multiple mode after a deletion; toggleMultiple also builds a new adapter,
                // so checkedStates matches the shortened list again.
                toggleMultiple();
            } else {
                AndroidUtil.SoundToast(this, R.string.base_rover_station_DefaultValue_Hint_Del);
            }

        }

    }

    private void inverseSelection() {
        if (adapter != null) {
            adapter.invertSelection();
        }
    }

    /**
     * Switches between single selection, with the query and start bar shown, and multiple
     * selection, with the check-all, inverse and delete bar shown.
     */
    @SuppressLint("NewApi")
    private void toggleMultiple() {
        multipleToggle.toggle();
        if (multipleToggle.isChecked()) {
            multipleToggle.setText(R.string.public_cancel);
            queryLayout.setVisibility(View.GONE);
            checkAllLayout.setVisibility(View.VISIBLE);
            multipleMode = true;
        } else {
            multipleToggle.setText(R.string.public_multiple);
            checkAllLayout.setVisibility(View.GONE);
            queryLayout.setVisibility(View.VISIBLE);
            multipleMode = false;
        }
        // Rebuilding the adapter clears every checkbox and the highlighted row on each switch, so
        // a selection never carries across modes.
        adapter = new DevBaseAdapter(this, bases);
        listView.setAdapter(adapter);

    }

    /**
     * Needs a highlighted row; it sends that base with title value 2 under request code 2, so
     * onActivityResult replaces the entry at the same index.
     */
    private void editBaseStation() {
        if (adapter != null && adapter.selectedPosition > -1) {
            //标识事务不会立即响应
            canHandleEvents = false;
            DevBase base = bases.get(adapter.selectedPosition);
            Intent intent = new Intent(this, CreateEditBaseStationActivity.class);
            intent.putExtra("KEY_INTENT_ACTION_BAR_TITLE", 2);
            intent.putExtra("KEY_INTENT_BASE_VALUE", base);
            startActivityForResult(intent, 2);
        } else {
            AndroidUtil.SoundToast(this, R.string.workstation_hint_SelMode);
        }
    }


    /**
     * A press stops base mode when the device is working; otherwise it starts base mode with the
     * highlighted configuration after checking the device, its base permission, the selection and
     * the service.
     */
    private void toggleBase() {
        if (device == null || adapter == null) {
            AndroidUtil.SoundToast(this, R.string.public_tips_connect_device);
            return;
        }
        if(!device.bHaveBaseRight){
            AndroidUtil.SoundToast(this,R.string.device_connect_device_dont_support_function);
            return;
        }
        SurveyConfig.creatInist();

        // A stop only sends StopBase; the button text and device flags are updated when the stop
        // message reaches messageHandler.
        if (device.IsDevWorked()) {
            app.getGnssService().GetDevProceduer().StopBase();
        } else {
            if (adapter.selectedPosition > -1) {
                if(GNSSService.IsServiceStarted()){
                    final DevBase base = bases.get(adapter.selectedPosition);
                    if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
                        // For NEORTK2 with the host-radio link, a product number longer than eight
                        // characters whose eighth character is '0' refuses the start; otherwise
                        // the user must confirm the antenna state in the dialog before
                        // setGNSSBaseStart runs.
                        if (base.GetLinkType() == LinkType.LINK_HOST_RAIDO) {
                            //过码验证产品数字位
                            if (device.sPN.length() > 8 && device.sPN.charAt(7) == '0') {
                                AndroidUtil.SoundToast(this, R.string.device_connect_device_dont_support_function);
                                return;
                            }
                            //添加一个提示框，内置电台需要有天线状态确认操作
                            LayoutInflater inflater = LayoutInflater.from(this);
                            final View view = inflater.inflate(R.layout.layout_dialog_image, null);
                            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linlayoutpic);
                            ImageView imageView = (ImageView) view.findViewById(R.id.imageViewPicture);
                            imageView.setImageResource(R.drawable.ic_antenna);
                            TextView textView = (TextView) view.findViewById(R.id.textView);
                            textView.setText(R.string.confirm_antenna_status);
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.app_name);
                            builder.setView(view);
                            builder.setNegativeButton(R.string.public_cancel, null);
                            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setGNSSBaseStart(base);
                                }
                            });
                            builder.show();
                        } else
                            setGNSSBaseStart(base);
                    } else
                        setGNSSBaseStart(base);
                }else {
                    AndroidUtil.SoundToast(this, R.string.public_tips_connect_device);
                    return;
                }
            } else {
                AndroidUtil.SoundToast(this, R.string.workstation_hint_SelMode);
            }
        }
    }

    /**
     * Checks the startup type, copies base, antenna and height settings to the device, and then
     * asks the receiver to start; the result arrives later as message 516.
     */
    private void setGNSSBaseStart(DevBase base) {
        // Startup type 1 needs a current fix, and the stored base position must lie within the
        // distance allowed by isPositionClose before the start goes on.
        if (base.GetBaseStartupType() == 1) {
            GpsObservationStatus gos = app.getGnssService().getGNSS();
            if (gos.getSol() == SolutionStatus.NONE) {
                AndroidUtil.SoundToast(BaseStationActivity.this, R.string.workstation_BaseCoordinate_check_waitValidPos);
                return;
            }
            Position3d currentPosition = gos.getPos();
            // Reads the highlighted list entry, which is the same entry toggleBase passed in as
            // base.
            if (!isPositionClose(bases.get(adapter.selectedPosition).GetBasePos(), currentPosition)) {
                AndroidUtil.SoundToast(BaseStationActivity.this, R.string.workstation_BaseCoordinate_check_Invalid);
                return;
            }
            //更新设备高程异常值
            device.SetUndulationH(gos.getUndulationH());
        }
        //真正开始基站之前更新下作业模式
        device.SetDevMode(DeviceMode.BASE);
        device.SetDevBase(base);
        //更新设备天线配置
        device.SetAntType(SystemConfig.creatInist().getAntType());
        device.SetAntVH(SystemConfig.creatInist().getAntRealVerticalHeight());
        //更新设备天线高配置
        if (!device.IsStaticWorked()) {
            SystemConfig.creatInist().setStaticAntHeight(SystemConfig.creatInist().getAntHeight());
            SystemConfig.creatInist().setStaticAntHeightType(SystemConfig.creatInist().getAntHeightType());
        }

        // The start is refused only when the base has the keep flag and the receiver's hardware
        // version string starts with fwver:V1.; in every other case StartBase is sent and a
        // non-cancellable loading dialog waits for the result.
        if (!base.GetKeep() || !app.getGnssService().GetDevice().GetHDVer().startsWith("fwver:V1.")) {
            app.getGnssService().GetDevProceduer().StartBase();
            progressDialog2 = new LoadingDialog(BaseStationActivity.this, R.style.style_transparent_no_title);
            progressDialog2.setMessage(R.string.base_rover_station_StartBase);
            progressDialog2.setCancelable(false);
            progressDialog2.setCanceledOnTouchOutside(false);
            progressDialog2.show();
        } else {
            String msg = getString(R.string.workstation_base_keep_notsupported);
            Toast.makeText(BaseStationActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isPositionClose(Position3d pos1, Position3d pos2) {
        // 检查当前项目是否为空
        Project project = app.getCurrentProject();
        // 如果 project 为空，则直接返回true
        if (project == null) {
            return true;
        }

        double distanceThreshold = 30.0;
        double distance;
        CoordinateSystemDatum systemDatum = app.getCurrentProject().getCoordinateSystemDatum();
        Position3d xyh1 = CoordTransf.BLH84_XYh(pos1, systemDatum);
        Position3d xyh2 = CoordTransf.BLH84_XYh(pos2, systemDatum);
        // Example: offsets of 3 in X, 4 in Y and 0 in height give sqrt(9+16+0) = 5, which is
        // within 30, so the method returns true; a distance of exactly 30 also passes because only
        // a greater value fails.
        distance = Math.sqrt(Math.pow(Math.abs(xyh1.getX() - xyh2.getX()), 2) + Math.pow(Math.abs(xyh1.getY() - xyh2.getY()), 2) + Math.pow(Math.abs(xyh1.getZ() - xyh2.getZ()), 2));
        return !(distance > distanceThreshold);
    }


    /**
     * Binds the shared base list to rows and keeps two separate selections: checkedStates,
     * parallel to bases by index, for multiple mode, and selectedPosition, -1 when no row is
     * highlighted, for single mode.
     */
    public class DevBaseAdapter extends BaseAdapter {
        private Context context = null;
        private List<DevBase> bases = null;
        private List<Boolean> checkedStates = null;
        private int selectedPosition = -1;

        /**
         * Collects checked entries in list order; the multipleMode test makes the result empty
         * whenever single selection is active.
         */
        public ArrayList<DevBase> getSelectedBases() {
            ArrayList<DevBase> selectedBases = new ArrayList<DevBase>();
            for (int i = 0; i < this.bases.size(); i++) {
                if (checkedStates.get(i) && multipleMode) {
                    selectedBases.add(this.bases.get(i));
                }
            }
            return selectedBases;
        }

        //反选
        public void invertSelection() {
            // Flips every checkbox state and redraws; an empty list is left unchanged.
            if (checkedStates != null && checkedStates.size() > 0) {
                for (int i = 0; i < checkedStates.size(); i++) {
                    if (checkedStates.get(i)) {
                        checkedStates.set(i, false);

                    } else {
                        checkedStates.set(i, true);
                    }
                }
                notifyDataSetChanged();
            }

        }

        /**
         * Every checkbox starts unchecked and the list of states is sized to the base list at
         * construction, which is why the activity builds a new adapter whenever the list length
         * changes.
         */
        public DevBaseAdapter(Context context, List<DevBase> devBases) {
            this.context = context;
            this.bases = devBases;
            //处理选中标记
            checkedStates = new ArrayList<Boolean>();
            for (int i = 0; i < bases.size(); i++) {
                checkedStates.add(false);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View reuseView, ViewGroup parent) {
            ViewHolder viewHolder;
            final View itemView;
            if (reuseView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                reuseView = inflater.inflate(R.layout.list_item_devconfig_checkbox, null);
                viewHolder = new ViewHolder(reuseView);
                reuseView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) reuseView.getTag();
            }
            itemView = reuseView;
            // Row content is bound only when the list has entries; the checkbox is shown only in
            // multiple mode but its state is always restored from checkedStates, so recycled rows
            // do not keep another row's tick.
            if (bases.size() > 0) {
                DevBase base = bases.get(position);
                String content = base.GetWorkModeName();
                Boolean isChecked = checkedStates.get(position);
                viewHolder.contentText.setText(content);
                if (multipleMode) {
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkBox.setVisibility(View.GONE);
                }
                viewHolder.checkBox.setChecked(isChecked);
            }

            // Background is set on every bind, both for the highlighted row and for the rest,
            // because a recycled view may still carry the highlight from the row it showed before.
            if (selectedPosition == position) {
                // 设置选定项样式
                itemView.setBackgroundResource(R.color.color_device_setup_list);

            } else {
                // 恢复默认样式
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            final CheckBox checkBox = viewHolder.checkBox;
            // A new listener is attached on each bind so it uses this row's position; in multiple
            // mode a tap flips the checkbox and records it, otherwise it moves the highlight and
            // invalidates the list so every row redraws its background.
            reuseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (multipleMode) {
                        checkBox.setChecked(!checkBox.isChecked());
                        checkedStates.set(position, checkBox.isChecked());
                    } else {
                        adapter.setSelectedPosition(position);
                        adapter.notifyDataSetInvalidated(); // 通知适配器数据发生变化
                        listView.setSelection(position);
                    }
                }
            });

            return reuseView;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        //全选操作
        public void selectAll() {
            // Sets every checkbox state to checked and redraws; an empty list is left unchanged.
            if (checkedStates != null && checkedStates.size() > 0) {
                for (int i = 0; i < checkedStates.size(); i++) {
                    checkedStates.set(i, true);
                }
                notifyDataSetChanged();
            }
        }

        //删除操作
        public void deleteSelectedBases() {
            // Takes the checked entries through the activity's current adapter, so nothing happens
            // outside multiple mode or when none are checked.
            ArrayList<DevBase> basearray = adapter.getSelectedBases();
            if (basearray.size() <= 0) {
                return;
            }

            // When the database delete fails a toast is shown, but the entries are still removed
            // from the displayed list.
            if (!configDao.Delete(basearray)) {
                Toast.makeText(BaseStationActivity.this, "Delete File Failed!", Toast.LENGTH_SHORT).show();
            }
            // Removal from the shared list also removes the entries from the activity's bases,
            // because both refer to the same list object.
            bases.removeAll(basearray);
        }


        @Override
        public int getCount() {
            return bases.size();
        }

        @Override
        public Object getItem(int i) {
            return bases.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row IDs are the list positions, so an ID changes whenever entries before it are
            // deleted.
            return i;
        }
    }

    /**
     * Holds one row's text and checkbox so that recycled row views are not searched again for
     * their children.
     */
    public static class ViewHolder {
        @ViewInject(R.id.idTvContent)
        TextView contentText;

        @ViewInject(R.id.idCheck)
        CheckBox checkBox;

        public ViewHolder(View contentView) {
            // xUtils fills the @ViewInject fields from the given row view, so the layout passed in
            // must contain both IDs.
            x.view().inject(this, contentView);
        }
    }
}
