/*
 * Creates or edits one base station work mode (a DevBase) and hands it back to the caller. init
 * reads the intent extras and either takes the serialized DevBase or makes a new one, typed from
 * the configured device. It then fills every spinner and edit box from that object.
 * showLinkOptions shows only the option groups that fit the chosen data link and device type. The
 * site button and onActivityResult exchange a server through the shared NetworkConfig. save checks
 * the input, writes it back into the same DevBase and returns that object with result code 1.
 */
package com.galvevex.device;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galvevex.device.fragment.CoordSurveyFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.NetworkConfig;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.DiffFormat;
import com.garrobex.constants.LinkType;
import com.garrobex.constants.NtripClientValue;
import com.garrobex.databases.BaseConfigDao;
import com.garrobex.gps.DevBase;
import com.garrobex.net.NtripSite.STNtripSite;
import com.garrobex.utils.AndroidUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 新建/编辑基准站工作模式
 * 输入：KEY_INTENT_ACTION_BAR_TITLE（1 新建，2 编辑），KEY_INTENT_BASE_VALUE（编辑时的 DevBase）
 * 输出：setResult(1)，KEY_INTENT_BASE_VALUE 为保存的 DevBase
 */
@ContentView(R.layout.layout_activity_create_edit_base_station)
public class CreateEditBaseStationActivity extends BaseActivity {

    /**
     * Request code that onActivityResult checks to recognise the return from
     * NtripSiteManagerActivity.
     */
    private static final int REQUEST_NTRIP_SITE = 10;
    /**
     * Spinner position i equals array index i, so save reads the power back by index. At init the
     * stored power is matched case-insensitively, falling back to "L".
     */
    private static final String[] RADIO_POWERS = {"L", "M", "H"};
    /**
     * Spinner order for differential formats; save maps the selected position straight back into
     * this array. If a stored format is not in the list, the spinner shows index 0 (RTCM32).
     */
    private static final DiffFormat[] DIFF_FORMATS = {DiffFormat.RTCM32, DiffFormat.RTCM30,
            DiffFormat.RTCM23, DiffFormat.CMR, DiffFormat.CMRPlus};

    @ViewInject(R.id.idEtStationName)
    EditTextWithDel nameEdit;
    @ViewInject(R.id.idSpStationStartup)
    SpinnerView startupSpinner;
    @ViewInject(R.id.idFlStationCoordSurvey)
    FrameLayout coordLayout;
    @ViewInject(R.id.idCbStationKeep)
    CheckBox keepCheck;
    @ViewInject(R.id.idSpStationLink)
    SpinnerView linkSpinner;
    @ViewInject(R.id.idSpStationFormat)
    SpinnerView formatSpinner;
    @ViewInject(R.id.idLlStationRadio)
    LinearLayout radioLayout;
    @ViewInject(R.id.idSpStationRadioBaud)
    SpinnerView radioBaudSpinner;
    @ViewInject(R.id.idLlStationInnerRadio)
    LinearLayout innerRadioLayout;
    @ViewInject(R.id.idSpStationAirBaud)
    SpinnerView airBaudSpinner;
    @ViewInject(R.id.idSpStationPower)
    SpinnerView powerSpinner;
    @ViewInject(R.id.idSpStationProtocol)
    SpinnerView protocolSpinner;
    @ViewInject(R.id.idSpStationChannel)
    SpinnerView channelSpinner;
    @ViewInject(R.id.idLlStationCustomFreq)
    LinearLayout customFreqLayout;
    @ViewInject(R.id.idEtStationCustomFreq)
    EditTextWithDel customFreqEdit;
    @ViewInject(R.id.idLlStationUart)
    LinearLayout uartLayout;
    @ViewInject(R.id.idSpStationUartBaud)
    SpinnerView uartBaudSpinner;
    @ViewInject(R.id.idLlStationNet)
    LinearLayout netLayout;
    @ViewInject(R.id.idEtStationHost)
    EditTextWithDel hostEdit;
    @ViewInject(R.id.idEtStationPort)
    EditTextWithDel portEdit;
    @ViewInject(R.id.idLlStationPassword)
    LinearLayout passwordLayout;
    @ViewInject(R.id.idEtStationPassword)
    EditTextWithDel passwordEdit;
    @ViewInject(R.id.idLlStationMountPoint)
    LinearLayout mountPointLayout;
    @ViewInject(R.id.idEtStationMountPoint)
    EditTextWithDel mountPointEdit;

    /**
     * 2 means edit; any other value is handled as create. It also decides whether the name is
     * editable and whether save runs the duplicate-name check.
     */
    private int action = 1;
    private DevBase base = null;
    /**
     * Only the value 1 is tested: 1 enables the inner-radio, serial and keep options, and every
     * other value gets the external radio set.
     */
    private int devType = 0;                // 0: DAVID，1: NEORTK2
    /**
     * Runs parallel to the link spinner's entries, so a spinner position indexes straight into
     * this array in both the listener and save.
     */
    private LinkType[] linkTypes = null;
    /**
     * Shared by the external-radio and UART baud spinners. save runs Integer.parseInt on the
     * selected entry, so every entry must be an integer string.
     */
    private String[] baudRates = null;
    /**
     * Working copy of the server settings. It is filled from the base, replaced by the
     * site-manager result and written back to the base on save for network links.
     */
    private STNtripSite site = null;
    private CoordSurveyFragment coordFragment = null;
    /**
     * Set only in edit mode and consumed once in onStart.
     */
    private boolean positionPending = false;

    @Override
    protected void init() {
        action = getIntent().getIntExtra("KEY_INTENT_ACTION_BAR_TITLE", 1);
        if (action == 2) {
            getSupportActionBar().setTitle(R.string.title_activity_edit_base_station_text);
            // In edit mode the caller's DevBase becomes the object that save changes and returns.
            base = (DevBase) getIntent().getSerializableExtra("KEY_INTENT_BASE_VALUE");
        } else {
            getSupportActionBar().setTitle(R.string.title_activity_create_base_station_text);
            base = new DevBase();
            // A new base gets devType 1 when the configured device is NEORTK2, otherwise 0.
            base.SetDevType(DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType() ? 1 : 0);
        }
        devType = base.GetDevType();

        // 模式名称是数据库中的主键，编辑时不可修改
        nameEdit.setCoordinateType(5);
        nameEdit.setFormatMode(3);
        nameEdit.setText(base.GetWorkModeName());
        // The name cannot be changed in edit mode, which is why save skips the duplicate check
        // there.
        nameEdit.setEnabled(action != 2);

        // 启动方式：自动 / 手动（手动需输入基站坐标）
        startupSpinner.setDatas(new String[]{getString(R.string.device_base_Auto), getString(R.string.device_base_Manual)});
        // A stored startup type of 1 selects Manual; every other value shows Auto. save stores the
        // position itself as the startup type, so 0 means auto and 1 means manual.
        startupSpinner.setSelection(base.GetBaseStartupType() == 1 ? 1 : 0);
        startupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                coordLayout.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Applies the visibility for the stored startup type directly, without waiting for a
        // selection callback.
        coordLayout.setVisibility(base.GetBaseStartupType() == 1 ? View.VISIBLE : View.GONE);
        coordFragment = new CoordSurveyFragment();
        // commit() is asynchronous, so the fragment cannot take the stored coordinates here. They
        // are applied in onStart through positionPending.
        getFragmentManager().beginTransaction().replace(R.id.idFlStationCoordSurvey, coordFragment).commit();
        // Only an edited base has coordinates to restore; a new base leaves the fragment empty.
        positionPending = action == 2;

        keepCheck.setChecked(base.GetKeep());
        // Hidden for non-NEORTK2 devices; save then stores keep as false whatever the box shows.
        keepCheck.setVisibility(devType == 1 ? View.VISIBLE : View.GONE);

        // 数据链
        if (devType == 1) {
            // NEORTK2 gets six links, adding host network, serial and CORS. Other devices get
            // three: radio, PDA network and PDA Garrobex.
            linkTypes = new LinkType[]{LinkType.LINK_HOST_RAIDO, LinkType.LINK_HOST_NET, LinkType.LINK_HOST_SERIAL,
                    LinkType.LINK_PDA_NET, LinkType.LINK_HOST_CORS, LinkType.LINK_PDA_GARROBEX};
        } else {
            linkTypes = new LinkType[]{LinkType.LINK_HOST_RAIDO, LinkType.LINK_PDA_NET, LinkType.LINK_PDA_GARROBEX};
        }
        String[] linkNames = new String[linkTypes.length];
        int linkIndex = 0;
        for (int i = 0; i < linkTypes.length; i++) {
            linkNames[i] = CreateEditStationHelper.getLinkName(this, linkTypes[i], devType);
            // linkIndex stays 0 (radio) when the stored link is not offered. For example, a serial
            // link on a devType 0 base opens as external radio.
            if (linkTypes[i] == base.GetLinkType())
                linkIndex = i;
        }
        linkSpinner.setDatas(linkNames);
        linkSpinner.setSelection(linkIndex);
        linkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes linkTypes because both arrays were built in the same loop
                // order.
                showLinkOptions(linkTypes[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 差分格式
        String[] formatNames = new String[DIFF_FORMATS.length];
        int formatIndex = 0;
        for (int i = 0; i < DIFF_FORMATS.length; i++) {
            formatNames[i] = getString(DIFF_FORMATS[i].getNameResId());
            // The format is found by enum identity; if there is no match the index stays 0.
            if (DIFF_FORMATS[i] == base.GetDiffFormat())
                formatIndex = i;
        }
        formatSpinner.setDatas(formatNames);
        formatSpinner.setSelection(formatIndex);

        // 外挂电台（DAVID）
        baudRates = getResources().getStringArray(R.array.create_edit_station_baud_rate);
        radioBaudSpinner.setDatas(baudRates);
        // Example: a stored rate of 9600 selects the "9600" entry if present. An unknown rate
        // falls back to "38400", and then to index 0 if that is missing too.
        radioBaudSpinner.setSelection(CreateEditStationHelper.indexOf(baudRates, String.valueOf(base.GetRadioBaudRate()), "38400"));

        // 内置电台（NEORTK2）
        airBaudSpinner.setDatas(CreateEditStationHelper.AIR_BAUD_RATES);
        // Example: a stored air baud of 19200 gives index 2 in {"4800","9600","19200"}. An unknown
        // value falls back to 9600, which is index 1.
        airBaudSpinner.setSelection(CreateEditStationHelper.indexOf(CreateEditStationHelper.AIR_BAUD_RATES,
                String.valueOf(base.GetRadioAirBaudRate()), "9600"));
        powerSpinner.setDatas(RADIO_POWERS);
        powerSpinner.setSelection(CreateEditStationHelper.indexOf(RADIO_POWERS, base.GetRadioPower(), "L"));
        // The displayed names come from the resource array, but the index is looked up in
        // RADIO_PROTOCOLS. Both arrays must keep the same order or the wrong protocol is selected
        // and saved.
        protocolSpinner.setDatas(getResources().getStringArray(R.array.create_edit_station_protocal));
        protocolSpinner.setSelection(CreateEditStationHelper.indexOf(CreateEditStationHelper.RADIO_PROTOCOLS,
                base.GetProtocal(), "TRANSEOT"));
        // Fills the channel spinner, installs its listener, which toggles customFreqLayout, and
        // sets the custom frequency text.
        CreateEditStationHelper.showChannel(this, app, channelSpinner, customFreqLayout, customFreqEdit,
                base.GetWorkChannel(), base.GetCustomChannel());

        // 串口（NEORTK2）
        uartBaudSpinner.setDatas(baudRates);
        // Same baud list as the external radio, but the fallback is "115200".
        uartBaudSpinner.setSelection(CreateEditStationHelper.indexOf(baudRates, String.valueOf(base.GetUartBaudRate()), "115200"));

        // 网络
        site = new STNtripSite();
        // With no stored server, site keeps the default values of a new STNtripSite.
        if (base.GetNtripServer() != null)
            site.setNtripSite(base.GetNtripServer());
        hostEdit.setCoordinateType(5);
        hostEdit.setFormatMode(3);
        portEdit.setCoordinateType(6);
        portEdit.setFormatMode(3);
        passwordEdit.setCoordinateType(5);
        passwordEdit.setFormatMode(3);
        mountPointEdit.setCoordinateType(5);
        mountPointEdit.setFormatMode(3);
        // The mount point is set separately because it is stored on the base, not on the site.
        showSite();
        mountPointEdit.setText(base.GetMP());

        // Sets the initial visibility for the stored link; the listener only covers later changes.
        showLinkOptions(linkTypes[linkIndex]);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 坐标输入界面创建后再填入编辑的基站坐标
        if (positionPending) {
            positionPending = false;
            // Forces the committed replace to run so that setPosition reaches an attached
            // fragment.
            getFragmentManager().executePendingTransactions();
            coordFragment.setPosition(base.GetBasePos());
        }
    }

    private void showLinkOptions(LinkType linkType) {
        // True for the four network links; the radio and serial links are false.
        boolean net = linkType == LinkType.LINK_PDA_NET || linkType == LinkType.LINK_HOST_CORS
                || linkType == LinkType.LINK_HOST_NET || linkType == LinkType.LINK_PDA_GARROBEX;
        // The external radio group is for devices other than 1 and the inner radio group for
        // devType 1, and only when the link is radio.
        radioLayout.setVisibility(linkType == LinkType.LINK_HOST_RAIDO && devType != 1 ? View.VISIBLE : View.GONE);
        innerRadioLayout.setVisibility(linkType == LinkType.LINK_HOST_RAIDO && devType == 1 ? View.VISIBLE : View.GONE);
        // Keeps the custom-frequency row in step with channel position 10 ("custom") whenever the
        // link changes.
        customFreqLayout.setVisibility(channelSpinner.getSelectedItemPosition() == 10 ? View.VISIBLE : View.GONE);
        uartLayout.setVisibility(linkType == LinkType.LINK_HOST_SERIAL ? View.VISIBLE : View.GONE);
        netLayout.setVisibility(net ? View.VISIBLE : View.GONE);
        // The password and mount point rows are hidden only for LINK_HOST_NET; they are shown for
        // every other link.
        passwordLayout.setVisibility(linkType == LinkType.LINK_HOST_NET ? View.GONE : View.VISIBLE);
        mountPointLayout.setVisibility(linkType == LinkType.LINK_HOST_NET ? View.GONE : View.VISIBLE);
    }

    /**
     * Only host, port and password are shown; this screen has no user field.
     */
    private void showSite() {
        hostEdit.setText(site.getSiteHost());
        portEdit.setText(Integer.toString(site.getSitePort()));
        passwordEdit.setText(site.getSitePassword());
    }

    @Event({R.id.idBtnStationSites, R.id.idBtnStationSave})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.idBtnStationSites: {
                // 站点输入界面按 NetworkConfig 的协议显示账号字段，基站为 Ntrip
                NtripClientValue value = NetworkConfig.creatInist().GetNtripValue();
                // Overwrites the protocol type in the shared NetworkConfig value with 0 before the
                // site manager reads it.
                value.setProtocolType(0);
                NetworkConfig.creatInist().SetNtripClient(value);
                startActivityForResult(new Intent(this, NtripSiteManagerActivity.class), REQUEST_NTRIP_SITE);
            }
            break;
            case R.id.idBtnStationSave:
                save();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 copies a site; any other result leaves the fields as they are.
        if (requestCode == REQUEST_NTRIP_SITE && resultCode == 1) {
            // NtripSiteManagerActivity 把选中的站点写入了 NetworkConfig
            CreateEditStationHelper.setSite(site, NetworkConfig.creatInist().GetNtripValue());
            showSite();
        }
    }

    /**
     * Checks run in this order: name, coordinates, then link-specific fields. A failed check shows
     * a toast and returns with the activity still open. Setters that already ran stay applied to
     * base, but nothing is returned until setResult.
     */
    private void save() {
        String name = nameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            AndroidUtil.SoundToast(this, R.string.workstation_hint_ModeName_InputName);
            return;
        }
        // The duplicate-name lookup runs only when creating, since an edited name is locked.
        if (action != 2 && new BaseConfigDao().isNameExist(name)) {
            AndroidUtil.SoundToast(this, R.string.workstation_hint_ModeName_Repeate);
            return;
        }

        int startupType = startupSpinner.getSelectedItemPosition();
        if (startupType == 1) {
            // Only a manual startup checks and stores coordinates; auto leaves the previous
            // BasePos untouched.
            if (!coordFragment.isPositionValid()) {
                AndroidUtil.SoundToast(this, R.string.workstation_BaseCoordinate_check_Invalid);
                return;
            }
            base.SetBasePos(coordFragment.getBlhPosition());
        }

        LinkType linkType = linkTypes[linkSpinner.getSelectedItemPosition()];
        if (linkType == LinkType.LINK_HOST_RAIDO) {
            if (devType == 1) {
                int channel = channelSpinner.getSelectedItemPosition();
                float customFreq = 0.0f;
                // Position 10 is "custom". Example: "463.125" is saved as channel 255 with
                // frequency 463.125f. Position 3 saves channel 3 with frequency 0.0f.
                if (channel == 10) {
                    try {
                        customFreq = Float.parseFloat(customFreqEdit.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        AndroidUtil.SoundToast(this, R.string.public_tips_param_not_usable);
                        return;
                    }
                    channel = CreateEditStationHelper.CUSTOM_CHANNEL;
                }
                base.SetRadioAirBaudRate(Integer.parseInt(
                        CreateEditStationHelper.AIR_BAUD_RATES[airBaudSpinner.getSelectedItemPosition()]));
                base.SetRadioPower(RADIO_POWERS[powerSpinner.getSelectedItemPosition()]);
                base.SetProtocal(CreateEditStationHelper.RADIO_PROTOCOLS[protocolSpinner.getSelectedItemPosition()]);
                base.SetWorkChannel(channel);
                base.SetCustomChannel(customFreq);
            } else {
                // For the external radio, only the baud rate is saved.
                base.SetRadioBaudRate(Integer.parseInt(baudRates[radioBaudSpinner.getSelectedItemPosition()]));
            }
        } else if (linkType == LinkType.LINK_HOST_SERIAL) {
            base.SetUartBaudRate(Integer.parseInt(baudRates[uartBaudSpinner.getSelectedItemPosition()]));
        } else {
            String host = hostEdit.getText().toString().trim();
            if (host.isEmpty()) {
                AndroidUtil.SoundToast(this, getString(R.string.public_tips_empty, getString(R.string.create_edit_station_host)));
                return;
            }
            int port;
            try {
                // Empty or non-numeric text throws NumberFormatException, which is reported as an
                // unusable parameter.
                port = Integer.parseInt(portEdit.getText().toString().trim());
            } catch (NumberFormatException e) {
                AndroidUtil.SoundToast(this, R.string.public_tips_param_not_usable);
                return;
            }
            site.setSiteHost(host);
            site.setSitePort(port);
            site.setSitePassword(passwordEdit.getText().toString().trim());
            base.SetNtripServer(site);
            // The mount point is saved even for LINK_HOST_NET, where its row is hidden.
            base.SetMP(mountPointEdit.getText().toString().trim());
        }

        base.SetWorkModeName(name);
        base.SetDevType(devType);
        base.SetBaseStartupType(startupType);
        // Keep is true only for NEORTK2 with the box checked.
        base.SetKeep(devType == 1 && keepCheck.isChecked());
        base.SetLinkType(linkType);
        base.SetDiffFormat(DIFF_FORMATS[formatSpinner.getSelectedItemPosition()]);

        Intent data = new Intent();
        data.putExtra("KEY_INTENT_BASE_VALUE", base);
        // Result code 1 carries the updated base under KEY_INTENT_BASE_VALUE; leaving with Back
        // returns no data.
        setResult(1, data);
        finish();
    }
}
