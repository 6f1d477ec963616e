/*
 * Static helpers used by both station editors. They provide data-link labels, the channel spinner
 * with its custom-frequency row, a case-insensitive index lookup with fallback, and copying of a
 * NetworkConfig client value into the working site. Channel positions run 0–9 for fixed channels
 * and 10 for custom, which maps to the stored value CUSTOM_CHANNEL.
 */
package com.galvevex.device;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.galvevex.application.TBDApplication;
import com.galvevex.tbd.R;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.constants.LinkType;
import com.garrobex.constants.NtripClientValue;
import com.garrobex.gps.Device;
import com.garrobex.gps.GNSSService;
import com.garrobex.net.NtripSite.STNtripSite;

/**
 * 新建/编辑基准站、移动站工作模式两个界面共用的数据链、电台选项
 */
class CreateEditStationHelper {

    /**
     * Saved as the work channel when "custom" is chosen; getChannelIndex maps it back to position
     * 10.
     */
    static final int CUSTOM_CHANNEL = 255;
    /**
     * Parsed with Integer.parseInt in save; the array order defines the spinner positions.
     */
    static final String[] AIR_BAUD_RATES = {"4800", "9600", "19200"};
    // 与 R.array.create_edit_station_protocal 的显示名一一对应
    static final String[] RADIO_PROTOCOLS = {"TRANSEOT", "TT450", "SOUTH", "SATEL", "TRIMMK3"};

    static String getLinkName(Context context, LinkType linkType, int devType) {
        switch (linkType) {
            case LINK_HOST_RAIDO:
                // The radio link is labelled as inner radio for devType 1 and as external radio
                // otherwise.
                return context.getString(devType == 1 ? R.string.workstation_hint_InnerRadio : R.string.workstation_hint_ExtRadio);
            case LINK_HOST_NET:
                return context.getString(R.string.workstation_hint_tersusnet);
            case LINK_HOST_SERIAL:
                return context.getString(R.string.workstation_hint_uart);
            case LINK_PDA_NET:
                return context.getString(R.string.workstation_hint_PDANet);
            case LINK_HOST_CORS:
                return context.getString(R.string.workstation_hint_CorsNet);
            case LINK_PDA_GARROBEX:
                return context.getString(R.string.workstation_hint_PDATERSUS);
            default:
                // Other links use the enum's own label resource.
                return context.getString(linkType.getNameResId());
        }
    }

    private static String[] getChannelNames(Context context, TBDApplication app) {
        Device device = null;
        // Device frequencies are read only while the GNSS service exists and has started;
        // otherwise the labels are plain numbers.
        if (app.getGnssService() != null && GNSSService.IsServiceStarted())
            device = app.getGnssService().GetDevice();
        // Eleven entries. Example: if device.radiochannel[3] is 5, entry 3 reads "3 (5)"; a value
        // of 0 or less leaves just "3".
        String[] names = new String[11];
        for (int i = 0; i < 10; i++) {
            names[i] = Integer.toString(i);
            if (device != null && device.radiochannel[i] > 0)
                names[i] += " (" + device.radiochannel[i] + ")";
        }
        names[10] = context.getString(R.string.create_edit_station_custom);
        return names;
    }

    // 工作信道 0~9 之外（含自定义频率 255）选中最后一项“自定义”
    private static int getChannelIndex(int workChannel) {
        // Example: 7 gives 7, while -1, 12 and 255 all give 10.
        return workChannel == CUSTOM_CHANNEL || workChannel < 0 || workChannel > 9 ? 10 : workChannel;
    }

    // 工作信道下拉框；选中“自定义”时显示自定义频率
    static void showChannel(Context context, TBDApplication app, SpinnerView channelSpinner, final View customFreqLayout,
                            EditTextWithDel customFreqEdit, int workChannel, float customChannel) {
        channelSpinner.setDatas(getChannelNames(context, app));
        channelSpinner.setSelection(getChannelIndex(workChannel));
        channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                customFreqLayout.setVisibility(position == 10 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        customFreqEdit.setCoordinateType(5);
        customFreqEdit.setFormatMode(3);
        // The text is set even when the channel is not custom; for example, 0.0f shows "0.0".
        customFreqEdit.setText(String.valueOf(customChannel));
    }

    /**
     * Case-insensitive search. It returns the first match of value, else the first match of
     * defaultValue, else 0. Example: "h" in {"L","M","H"} gives 2. A null value matches nothing
     * and falls through.
     */
    static int indexOf(String[] values, String value, String defaultValue) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equalsIgnoreCase(value))
                return i;
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i].equalsIgnoreCase(defaultValue))
                return i;
        }
        return 0;
    }

    // NtripSiteManagerActivity 把选中的站点写入了 NetworkConfig
    static void setSite(STNtripSite site, NtripClientValue value) {
        // Copies six fields and replaces whatever site held before.
        site.setSiteName(value.getName());
        site.setSiteHost(value.getHost());
        site.setSitePort(value.getPort());
        site.setSiteUser(value.getUser());
        site.setSitePassword(value.getPassword());
        site.setGGAInterval(value.GetGGAInterval());
    }
}
