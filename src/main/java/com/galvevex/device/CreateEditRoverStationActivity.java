/*
 * Creates or edits one rover work mode (a DevRover) and returns it to the caller. init fills the
 * controls from the rover, and showLinkOptions shows fields by data link and network protocol.
 * getNetworkType turns the chosen link and the network-type spinner into a protocol code (0 Ntrip,
 * 1 TCP, 2 Garrobex); both visibility and save depend on that code. The source-table button
 * registers this activity on EventBus and asks NtripClient for a source table; onMSGEvent parses
 * the reply and offers its mount points in a dialog. save checks the input, writes it into the
 * same DevRover and returns it with result code 1.
 */
package com.galvevex.device;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.NetworkConfig;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.LinkType;
import com.garrobex.constants.NtripClientValue;
import com.garrobex.databases.RoverConfigDao;
import com.garrobex.eventbus.EventNtripClient;
import com.garrobex.gps.DevRover;
import com.garrobex.net.NtripClient;
import com.garrobex.net.NtripSite;
import com.garrobex.net.SourceTable;
import com.garrobex.utils.AndroidUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 新建/编辑移动站工作模式
 * 输入：KEY_INTENT_ACTION_BAR_TITLE（1 新建，2 编辑），KEY_INTENT_ROVER_VALUE（编辑时的 DevRover）
 * 输出：setResult(1)，KEY_INTENT_ROVER_VALUE 为保存的 DevRover
 */
@ContentView(R.layout.layout_activity_create_edit_rover_station)
public class CreateEditRoverStationActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult for the site manager's result.
     */
    private static final int REQUEST_NTRIP_SITE = 10;
    // 网络协议：0 Ntrip，1 TCP（控制器/接收机 CORS 网络）；控制器 Garrobex 网络为 2
    private static final String[] NETWORK_TYPES = {"Ntrip", "TCP"};

    @ViewInject(R.id.idEtStationName)
    EditTextWithDel nameEdit;
    @ViewInject(R.id.idSpStationLink)
    SpinnerView linkSpinner;
    @ViewInject(R.id.idLlStationRadio)
    LinearLayout radioLayout;
    @ViewInject(R.id.idSpStationRadioBaud)
    SpinnerView radioBaudSpinner;
    @ViewInject(R.id.idLlStationInnerRadio)
    LinearLayout innerRadioLayout;
    @ViewInject(R.id.idSpStationAirBaud)
    SpinnerView airBaudSpinner;
    @ViewInject(R.id.idSpStationProtocol)
    SpinnerView protocolSpinner;
    @ViewInject(R.id.idSpStationChannel)
    SpinnerView channelSpinner;
    @ViewInject(R.id.idLlStationCustomFreq)
    LinearLayout customFreqLayout;
    @ViewInject(R.id.idEtStationCustomFreq)
    EditTextWithDel customFreqEdit;
    @ViewInject(R.id.idLlStationNet)
    LinearLayout netLayout;
    @ViewInject(R.id.idLlStationNetworkType)
    LinearLayout networkTypeLayout;
    @ViewInject(R.id.idSpStationNetworkType)
    SpinnerView networkTypeSpinner;
    @ViewInject(R.id.idEtStationHost)
    EditTextWithDel hostEdit;
    @ViewInject(R.id.idEtStationPort)
    EditTextWithDel portEdit;
    @ViewInject(R.id.idLlStationUser)
    LinearLayout userLayout;
    @ViewInject(R.id.idEtStationUser)
    EditTextWithDel userEdit;
    @ViewInject(R.id.idLlStationPassword)
    LinearLayout passwordLayout;
    @ViewInject(R.id.idEtStationPassword)
    EditTextWithDel passwordEdit;
    @ViewInject(R.id.idLlStationMountPoint)
    LinearLayout mountPointLayout;
    @ViewInject(R.id.idEtStationMountPoint)
    EditTextWithDel mountPointEdit;
    @ViewInject(R.id.idCbStationVrs)
    CheckBox vrsCheck;

    /**
     * 2 means edit; any other value creates a new rover.
     */
    private int action = 1;
    private DevRover rover = null;
    /**
     * Only 1 is tested, as NEORTK2; every other value gets the external-radio options.
     */
    private int devType = 0;                // 0: DAVID，1: NEORTK2
    /**
     * Parallel to the link spinner entries; getSelectedLinkType indexes it by spinner position.
     */
    private LinkType[] linkTypes = null;
    /**
     * Shared radio baud list; save parses the selected entry with Integer.parseInt.
     */
    private String[] baudRates = null;
    /**
     * Working copy of the server settings, written to the rover on save for any non-radio link.
     */
    private NtripSite.STNtripSite site = null;

    @Override
    protected void init() {
        action = getIntent().getIntExtra("KEY_INTENT_ACTION_BAR_TITLE", 1);
        if (action == 2) {
            getSupportActionBar().setTitle(R.string.title_activity_edit_rover_station_text);
            // In edit mode the passed DevRover is the object that save changes and returns.
            rover = (DevRover) getIntent().getSerializableExtra("KEY_INTENT_ROVER_VALUE");
        } else {
            getSupportActionBar().setTitle(R.string.title_activity_create_rover_station_text);
            rover = new DevRover();
            // A new rover gets devType 1 when the configured device is NEORTK2, otherwise 0.
            rover.SetDevType(DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType() ? 1 : 0);
        }
        devType = rover.GetDevType();

        // 模式名称是数据库中的主键，编辑时不可修改
        nameEdit.setCoordinateType(5);
        nameEdit.setFormatMode(3);
        nameEdit.setText(rover.GetWorkModeName());
        // The name is locked in edit mode, so save skips the duplicate check there.
        nameEdit.setEnabled(action != 2);

        // 数据链
        if (devType == 1) {
            // NEORTK2 gets five links. Unlike the base station there is no serial link, and host
            // network comes before CORS.
            linkTypes = new LinkType[]{LinkType.LINK_HOST_RAIDO, LinkType.LINK_PDA_NET, LinkType.LINK_HOST_NET,
                    LinkType.LINK_HOST_CORS, LinkType.LINK_PDA_GARROBEX};
        } else {
            linkTypes = new LinkType[]{LinkType.LINK_HOST_RAIDO, LinkType.LINK_PDA_NET, LinkType.LINK_PDA_GARROBEX};
        }
        String[] linkNames = new String[linkTypes.length];
        int linkIndex = 0;
        for (int i = 0; i < linkTypes.length; i++) {
            linkNames[i] = CreateEditStationHelper.getLinkName(this, linkTypes[i], devType);
            // If the stored link is not offered, linkIndex stays 0 and the radio is shown.
            if (linkTypes[i] == rover.GetLinkType())
                linkIndex = i;
        }
        linkSpinner.setDatas(linkNames);
        linkSpinner.setSelection(linkIndex);
        linkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // showLinkOptions reads the spinner itself, so the callback passes no position.
                showLinkOptions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 外挂电台（DAVID）
        baudRates = getResources().getStringArray(R.array.create_edit_station_baud_rate);
        radioBaudSpinner.setDatas(baudRates);
        // Falls back to "38400" for an unknown stored rate, then to index 0.
        radioBaudSpinner.setSelection(CreateEditStationHelper.indexOf(baudRates, String.valueOf(rover.GetRadioBaudRate()), "38400"));

        // 内置电台（NEORTK2）
        airBaudSpinner.setDatas(CreateEditStationHelper.AIR_BAUD_RATES);
        // Example: a stored 4800 gives index 0. An unknown value falls back to "9600", which is
        // index 1.
        airBaudSpinner.setSelection(CreateEditStationHelper.indexOf(CreateEditStationHelper.AIR_BAUD_RATES,
                String.valueOf(rover.GetRadioAirBaudRate()), "9600"));
        // The labels come from the resource array but the index comes from RADIO_PROTOCOLS, so
        // both must keep the same order.
        protocolSpinner.setDatas(getResources().getStringArray(R.array.create_edit_station_protocal));
        protocolSpinner.setSelection(CreateEditStationHelper.indexOf(CreateEditStationHelper.RADIO_PROTOCOLS,
                rover.GetProtocal(), "TRANSEOT"));
        // Fills the channel spinner and the custom frequency, and wires the custom-row toggle.
        CreateEditStationHelper.showChannel(this, app, channelSpinner, customFreqLayout, customFreqEdit,
                rover.GetWorkChannel(), rover.GetCustomChannel());

        // 网络
        networkTypeSpinner.setDatas(NETWORK_TYPES);
        // A stored value of 1 selects TCP; every other value, including 2 for Garrobex, shows
        // Ntrip.
        networkTypeSpinner.setSelection(rover.GetNetWorkType() == 1 ? 1 : 0);
        networkTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the protocol changes which user, password, mount point and VRS rows
                // apply.
                showLinkOptions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        site = new NtripSite.STNtripSite();
        // With no stored client, site keeps the default values of a new STNtripSite.
        if (rover.GetNtripClient() != null)
            site.setNtripSite(rover.GetNtripClient());
        hostEdit.setCoordinateType(5);
        hostEdit.setFormatMode(3);
        portEdit.setCoordinateType(6);
        portEdit.setFormatMode(3);
        userEdit.setCoordinateType(5);
        userEdit.setFormatMode(3);
        passwordEdit.setCoordinateType(5);
        passwordEdit.setFormatMode(3);
        mountPointEdit.setCoordinateType(5);
        mountPointEdit.setFormatMode(3);
        showSite();
        // The mount point and VRS flag are stored on the rover itself, not on site.
        mountPointEdit.setText(rover.GetMP());
        vrsCheck.setChecked(rover.GetNetWorkIsVRS());

        // Sets the initial visibility; the listeners only react to later changes.
        showLinkOptions();
    }

    /**
     * The spinner position indexes linkTypes because both were built in the same loop.
     */
    private LinkType getSelectedLinkType() {
        return linkTypes[linkSpinner.getSelectedItemPosition()];
    }

    /**
     * @return 当前数据链对应的网络协议：0 Ntrip，1 TCP，2 Garrobex
     */
    private int getNetworkType() {
        // Example: PDA network with TCP selected gives 1. PDA Garrobex gives 2. Host network or
        // radio gives 0.
        LinkType linkType = getSelectedLinkType();
        if (linkType == LinkType.LINK_PDA_NET || linkType == LinkType.LINK_HOST_CORS)
            return networkTypeSpinner.getSelectedItemPosition();
        if (linkType == LinkType.LINK_PDA_GARROBEX)
            return 2;
        return 0;
    }

    private void showLinkOptions() {
        LinkType linkType = getSelectedLinkType();
        // Only PDA network and CORS offer the Ntrip/TCP choice.
        boolean caster = linkType == LinkType.LINK_PDA_NET || linkType == LinkType.LINK_HOST_CORS;
        boolean ntrip = caster && networkTypeSpinner.getSelectedItemPosition() == 0;
        radioLayout.setVisibility(linkType == LinkType.LINK_HOST_RAIDO && devType != 1 ? View.VISIBLE : View.GONE);
        innerRadioLayout.setVisibility(linkType == LinkType.LINK_HOST_RAIDO && devType == 1 ? View.VISIBLE : View.GONE);
        customFreqLayout.setVisibility(channelSpinner.getSelectedItemPosition() == 10 ? View.VISIBLE : View.GONE);
        // The network group is shown for every link except radio.
        netLayout.setVisibility(linkType == LinkType.LINK_HOST_RAIDO ? View.GONE : View.VISIBLE);
        networkTypeLayout.setVisibility(caster ? View.VISIBLE : View.GONE);
        // User and password appear only for an Ntrip caster or for Garrobex; TCP and host network
        // hide them.
        userLayout.setVisibility(ntrip || linkType == LinkType.LINK_PDA_GARROBEX ? View.VISIBLE : View.GONE);
        passwordLayout.setVisibility(ntrip || linkType == LinkType.LINK_PDA_GARROBEX ? View.VISIBLE : View.GONE);
        // The mount point is shown for an Ntrip caster and for every non-caster link; only TCP on
        // a caster hides it.
        mountPointLayout.setVisibility(ntrip || !caster ? View.VISIBLE : View.GONE);
        // VRS is offered only for Ntrip on a caster link.
        vrsCheck.setVisibility(ntrip ? View.VISIBLE : View.GONE);
    }

    private void showSite() {
        hostEdit.setText(site.getSiteHost());
        portEdit.setText(Integer.toString(site.getSitePort()));
        userEdit.setText(site.getSiteUser());
        passwordEdit.setText(site.getSitePassword());
    }

    @Event({R.id.idBtnStationSites, R.id.idBtnStationSourceTable, R.id.idBtnStationSave})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.idBtnStationSites: {
                // 站点输入界面按 NetworkConfig 的协议显示账号字段（1: TCP 不需要账号）
                NtripClientValue value = NetworkConfig.creatInist().GetNtripValue();
                // Example: with PDA Garrobex selected, protocol type 2 is written into the shared
                // NetworkConfig before the site manager opens.
                value.setProtocolType(getNetworkType());
                NetworkConfig.creatInist().SetNtripClient(value);
                startActivityForResult(new Intent(this, NtripSiteManagerActivity.class), REQUEST_NTRIP_SITE);
            }
            break;
            case R.id.idBtnStationSourceTable: {
                // 通过手机网络向播发台取源列表，选挂载点
                String port = portEdit.getText().toString().trim();
                // The guard keeps a repeated tap from registering this activity twice.
                if (!EventBus.getDefault().isRegistered(this))
                    EventBus.getDefault().register(this);
                // An empty port is sent as 0.
                NtripClient.GetNtripInstacne().StartSourceTable(hostEdit.getText().toString().trim(),
                        port.isEmpty() ? 0 : Integer.parseInt(port));
            }
            break;
            case R.id.idBtnStationSave:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread so it can show a toast or dialog.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMSGEvent(EventNtripClient event) {
        if (event.GetMsgID() == NtripClient.MSG_UpdateST_Failed) {
            AndroidUtil.SoundToast(this, R.string.ntrip_client_nomount);
        } else if (event.GetMsgID() == NtripClient.MSG_UpdateST_OK) {
            SourceTable table = SourceTable.GetSTInstance();
            // The payload is raw bytes decoded with the platform default charset. It is parsed
            // into the shared SourceTable instance, which may also be used elsewhere.
            table.ParseFromString(new String((byte[]) event.GetMsg()));
            List<String> mounts = new ArrayList<>();
            for (SourceTable.STSourceTable st : table.getArrST())
                mounts.add(st.getMountPoint());
            // Choosing an item only fills the mount point box; nothing is saved until save runs.
            final String[] items = mounts.toArray(new String[0]);
            new AlertDialog.Builder(this).setTitle(R.string.create_edit_station_mountpoint)
                    .setItems(items, (dialog, which) -> mountPointEdit.setText(items[which])).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 replaces the site fields.
        if (requestCode == REQUEST_NTRIP_SITE && resultCode == 1) {
            // NtripSiteManagerActivity 把选中的站点写入了 NetworkConfig
            CreateEditStationHelper.setSite(site, NetworkConfig.creatInist().GetNtripValue());
            showSite();
        }
    }

    /**
     * Checks run name first, then link fields. A failure shows a toast and leaves the activity
     * open, while setters that already ran stay applied to rover.
     */
    private void save() {
        String name = nameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            AndroidUtil.SoundToast(this, R.string.workstation_hint_ModeName_InputName);
            return;
        }
        // The duplicate-name lookup runs only when creating a new mode.
        if (action != 2 && new RoverConfigDao().isNameExist(name)) {
            AndroidUtil.SoundToast(this, R.string.workstation_hint_ModeName_Repeate);
            return;
        }

        LinkType linkType = getSelectedLinkType();
        if (linkType == LinkType.LINK_HOST_RAIDO) {
            if (devType == 1) {
                int channel = channelSpinner.getSelectedItemPosition();
                float customFreq = 0.0f;
                // Position 10 is "custom". Example: "433.5" is saved as channel 255 with frequency
                // 433.5f. Position 4 saves channel 4 with frequency 0.0f.
                if (channel == 10) {
                    try {
                        customFreq = Float.parseFloat(customFreqEdit.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        AndroidUtil.SoundToast(this, R.string.public_tips_param_not_usable);
                        return;
                    }
                    channel = CreateEditStationHelper.CUSTOM_CHANNEL;
                }
                // The rover stores no radio power, unlike the base station.
                rover.SetRadioAirBaudRate(Integer.parseInt(
                        CreateEditStationHelper.AIR_BAUD_RATES[airBaudSpinner.getSelectedItemPosition()]));
                rover.SetProtocal(CreateEditStationHelper.RADIO_PROTOCOLS[protocolSpinner.getSelectedItemPosition()]);
                rover.SetWorkChannel(channel);
                rover.SetCustomChannel(customFreq);
            } else {
                // For the external radio, only the baud rate is saved.
                rover.SetRadioBaudRate(Integer.parseInt(baudRates[radioBaudSpinner.getSelectedItemPosition()]));
            }
        } else {
            String host = hostEdit.getText().toString().trim();
            if (host.isEmpty()) {
                AndroidUtil.SoundToast(this, getString(R.string.public_tips_empty, getString(R.string.create_edit_station_host)));
                return;
            }
            int port;
            try {
                // Empty or non-numeric port text is rejected here.
                port = Integer.parseInt(portEdit.getText().toString().trim());
            } catch (NumberFormatException e) {
                AndroidUtil.SoundToast(this, R.string.public_tips_param_not_usable);
                return;
            }
            int networkType = getNetworkType();
            site.setSiteHost(host);
            site.setSitePort(port);
            // User and password are saved even when their rows are hidden, for example under TCP.
            site.setSiteUser(userEdit.getText().toString().trim());
            site.setSitePassword(passwordEdit.getText().toString().trim());
            rover.SetNtripClient(site);
            rover.SetNetWorkType(networkType);
            rover.SetMP(mountPointEdit.getText().toString().trim());
            // Example: host network also yields networkType 0, but its VRS box is hidden, so the
            // visibility test makes VRS false.
            rover.SetNetWorkIsVRS(networkType == 0 && vrsCheck.getVisibility() == View.VISIBLE && vrsCheck.isChecked());
        }

        rover.SetWorkModeName(name);
        rover.SetDevType(devType);
        rover.SetLinkType(linkType);

        Intent data = new Intent();
        data.putExtra("KEY_INTENT_ROVER_VALUE", rover);
        // Result code 1 carries the rover under KEY_INTENT_ROVER_VALUE.
        setResult(1, data);
        finish();
    }
}
