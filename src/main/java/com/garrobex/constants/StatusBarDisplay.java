/*
 * Enumerates the quantities a status bar can display, each pairing a fixed index with a string
 * resource id, and builds the item maps and label arrays offered for choosing among them. Indices
 * 0 to 17 form a shared prefix in every list. getAllItems appends one of three tails from position
 * 18 on, chosen by state 0, state 1 or any other state. getSurveyEntries, getPtLoftEntries and
 * getLineLoftEntries produce labels for those same three tails in the same order. Several methods
 * index values() by position, so each constant's index must stay equal to its declaration order.
 */
package com.garrobex.constants;

import android.content.res.Resources;
import android.util.SparseArray;

import com.garrobex.garrobex.R;

/**
 * <p/>
 * 描述：状态栏显示属性设置
 */
public enum StatusBarDisplay implements IEnum {
    /**北向坐标状态值*/
    SD_NORTH_X(0, R.string.str_sd_northx),
    /**东向坐标状态值*/
    SD_EAST_Y(1, R.string.str_sd_easty),
    /**高程状态值*/
    SD_HEIGHT(2, R.string.str_sd_Height),
    /**纬度状态值*/
    SD_LAT(3, R.string.str_sd_lat),
    /**经度状态值*/
    SD_LON(4, R.string.str_sd_lon),
    /**大地高状态值*/
    SD_ALT_HEIGHT(5, R.string.str_sd_AltHeight),
    /**解状态*/
    SD_SOL(6, R.string.str_sd_sol),
    /**卫星个数状态值*/
    SD_SAT_NUMBER(7, R.string.str_sd_sat_number),
    /**时间状态值*/
    SD_TIME(8, R.string.str_sd_time),
    /**速度状态值*/
    SD_SPEED(9, R.string.str_sd_Speed),
    /**方位角*/
    SD_AZIMUTH(10, R.string.str_sd_azimuth),
    /**天线高*/
    SD_ANT_HEIGHT(11, R.string.str_sd_ant_height),
    /**RMS*/
    SD_RMS(12, R.string.str_sd_RMS),
    /**HRMS*/
    SD_HRMS(13, R.string.str_sd_HRMS),
    /**VRMS*/
    SD_VRMS(14, R.string.str_sd_VRMS),
    /**PDOP*/
    SD_PDOP(15, R.string.str_sd_PDOP),
    /**HDOP*/
    SD_HDOP(16, R.string.str_sd_HDOP),
    /**VDOP*/
    SD_VDOP(17, R.string.str_sd_VDOP),
    /**指向点位*/
    SD_DES_PT(18, R.string.str_sd_des_pt),
    /**目标点北向坐标*/
    SD_DES_NORTH_X(19, R.string.str_sd_des_northx),
    /**目标点东向坐标*/
    SD_DES_EAST_Y(20, R.string.str_sd_des_easty),
    /**目标点高*/
    SD_DES_HEIGHT(21, R.string.str_sd_des_height),
    /**三维距离*/
    SD_DISTANCE(22, R.string.str_sd_dis),
    /**偏电子线的高度*/
    SD_DES_LINE(23, R.string.str_sd_des_line),
    /**放样时垂直距离*/
    SD_VERTICAL_DISTANCE(24, R.string.str_sd_vertical_dis),
    /**线起点距离*/
    SD_START_DISTANCE(25, R.string.str_sd_start_dis),
    /**线终点距离*/
    SD_END_DISTANCE(26, R.string.str_sd_end_dis),
    /**横滚角*/
    SD_ROLL(27, R.string.str_sd_Roll),
    /**俯仰角*/
    SD_PITCH(28, R.string.str_sd_Pitch),
    /**航向角*/
    SD_HEADING(29, R.string.str_sd_Heading),
    /**线起点里程*/
    SD_STARTMILES(30, R.string.str_sd_StartMiles),
    /**上个目标点的距离*/
    SD_LAST_DIS(31, R.string.str_sd_last_todis),
    /**投影高*/
    SD_PROJ_ALT(32, R.string.str_sd_projectheight);

    /**
     * Numeric index of the item, independent of its resource id; valueOf(int) searches on this
     * value.
     */
    private final int mIndexNo;
    /**
     * String resource id of the item's display label, resolved through Resources.getString by the
     * label-building methods below.
     */
    private final int mResid;

    /**
     * 构造函数
     * @param index 索引值
     * @param resid 资源文件id
     */
    private StatusBarDisplay(int index, int resid) {
        mIndexNo = index;
        mResid = resid;
    }

    @Override
    public int getIndexId() {
        return mIndexNo;
    }

    @Override
    public int getNameResId() {
        return mResid;
    }
    /**
     * 根据索引值获取枚举量
     * @param index 索引值
     * @return 枚举量
     * @throws IllegalArgumentException
     */
    public static StatusBarDisplay valueOf(final int index) throws IllegalArgumentException {
        // Linear scan over all 33 constants; the indices here are unique, so the first match is
        // the only one.
        for (StatusBarDisplay type : values()) {
            if (type.mIndexNo == index) {
                return type;
            }
        }
        // Reached for any index outside 0 to 32, for example -1 or 33.
        throw new IllegalArgumentException();
    }

    /**
     * Builds a position-to-item map for a choice list. Keys are list positions, not item indices,
     * so in state 0 key 18 holds SD_ROLL, whose own index is 27. State 0 yields 22 entries, state
     * 1 yields 27, and every other state value yields 28.
     */
    public static SparseArray<StatusBarDisplay> getAllItems(int state) {
        SparseArray<StatusBarDisplay> result = new SparseArray<>();
        // Copies the shared prefix: positions 0 to 17 map to the items with the same index, ending
        // at SD_VDOP, so valueOf cannot throw here.
        for (int i = 0; i <= SD_VDOP.getIndexId(); i++) {
            result.put(i, valueOf(i));
        }
        // Keys from 18 on never collide with the prefix, and each branch fills consecutive keys,
        // so the map has no gaps and size() equals the list length.
        if (state == 0) {
            result.put(18, SD_ROLL);
            result.put(19, SD_PITCH);
            result.put(20, SD_HEADING);
            result.put(21, SD_LAST_DIS);
        } else if (state == 1) {
            result.put(18, SD_DES_PT);
            result.put(19, SD_DES_NORTH_X);
            result.put(20, SD_DES_EAST_Y);
            result.put(21, SD_DES_HEIGHT);
            result.put(22, SD_DISTANCE);
            result.put(23, SD_LAST_DIS);
            result.put(24, SD_ROLL);
            result.put(25, SD_PITCH);
            result.put(26, SD_HEADING);
        } else {
            // Any state other than 0 and 1, such as 2 or -1, takes this tail. It inserts
            // SD_STARTMILES at 23 and shifts the following items by one compared with state 1.
            result.put(18, SD_DES_PT);
            result.put(19, SD_DES_NORTH_X);
            result.put(20, SD_DES_EAST_Y);
            result.put(21, SD_DES_HEIGHT);
            result.put(22, SD_DISTANCE);
            result.put(23, SD_STARTMILES);
            result.put(24, SD_LAST_DIS);
            result.put(25, SD_ROLL);
            result.put(26, SD_PITCH);
            result.put(27, SD_HEADING);
        }

        return result;
    }

    /**
     * 获取展示RTK偏好设置的显示属性字符串数组
     * @param res 资源
     * @return 显示属性字符串数组
     */
    public static CharSequence[] getEntries(Resources res) {
        // Labels for all 33 items in declaration order, matching getEntryValues position by
        // position.
        final StatusBarDisplay[] values = StatusBarDisplay.values();
        final CharSequence[] entries = new CharSequence[values.length];
        for (int i = 0; i < values.length; i++) {
            entries[i] = res.getString(values[i].mResid);
        }
        return entries;
    }

    /**
     * 获取展示RTK偏好设置的显示属性字符串数组
     * @return 显示属性值字符串数组
     */
    public static CharSequence[] getEntryValues() {
        final StatusBarDisplay[] values = StatusBarDisplay.values();
        final CharSequence[] entries = new CharSequence[values.length];
        for (int i = 0; i < values.length; i++) {
            // toString is not overridden, so this yields the constant name, e.g. "SD_NORTH_X",
            // which does not change with the locale the way the labels do.
            entries[i] = values[i].toString();
        }
        return entries;
    }

    /**
     * 获取放样线偏好设置的显示属性
     * @param res 资源
     * @return 放样线偏好设置的显示属性
     */
    public static CharSequence[] getLineLoftEntries(Resources res) {
        final StatusBarDisplay[] values = StatusBarDisplay.values();
        // Length 28 matches the tail getAllItems builds for states other than 0 and 1, so label i
        // belongs to map key i there.
        final CharSequence[] entries = new CharSequence[28];
        // values()[i] is the item with index i only while indices equal declaration order.
        for (int i = 0; i <= SD_VDOP.getIndexId(); i++) {
            entries[i] = res.getString(values[i].mResid);
        }
        entries[18] = res.getString(SD_DES_PT.mResid);
        entries[19] = res.getString(SD_DES_NORTH_X.mResid);
        entries[20] = res.getString(SD_DES_EAST_Y.mResid);
        entries[21] = res.getString(SD_DES_HEIGHT.mResid);
        entries[22] = res.getString(SD_DISTANCE.mResid);
        entries[23] = res.getString(SD_STARTMILES.mResid);
        entries[24] = res.getString(SD_LAST_DIS.mResid);
        entries[25] = res.getString(SD_ROLL.mResid);
        entries[26] = res.getString(SD_PITCH.mResid);
        entries[27] = res.getString(SD_HEADING.mResid);
        return entries;
    }

    /**
     * 获取放样点偏好设置的显示属性
     * @param res 资源
     * @return 放样点偏好设置的显示属性
     */
    public static CharSequence[] getPtLoftEntries(Resources res) {
        final StatusBarDisplay[] values = StatusBarDisplay.values();
        // Length 27 matches the state 1 tail of getAllItems, in the same order from position 18.
        final CharSequence[] entries = new CharSequence[27];
        for (int i = 0; i <= SD_VDOP.getIndexId(); i++) {
            entries[i] = res.getString(values[i].mResid);
        }
        entries[18] = res.getString(SD_DES_PT.mResid);
        entries[19] = res.getString(SD_DES_NORTH_X.mResid);
        entries[20] = res.getString(SD_DES_EAST_Y.mResid);
        entries[21] = res.getString(SD_DES_HEIGHT.mResid);
        entries[22] = res.getString(SD_DISTANCE.mResid);
        entries[23] = res.getString(SD_LAST_DIS.mResid);
        entries[24] = res.getString(SD_ROLL.mResid);
        entries[25] = res.getString(SD_PITCH.mResid);
        entries[26] = res.getString(SD_HEADING.mResid);
        return entries;
    }

    /**
     * 获取测量偏好设置的显示属性
     * @param res 资源
     * @return 测量偏好设置的显示属性
     */
    public static CharSequence[] getSurveyEntries(Resources res) {
        final StatusBarDisplay[] values = StatusBarDisplay.values();
        // Length 22 matches the state 0 tail of getAllItems.
        final CharSequence[] entries = new CharSequence[22];
        // The loop runs up to 21, so positions 18 to 21 first receive the target-point labels and
        // are then replaced by the lines below.
        for (int i = 0; i < entries.length; i++) {
            entries[i] = res.getString(values[i].mResid);
        }
        entries[18] = res.getString(SD_ROLL.mResid);
        entries[19] = res.getString(SD_PITCH.mResid);
        entries[20] = res.getString(SD_HEADING.mResid);
        entries[21] = res.getString(SD_LAST_DIS.mResid);
        return entries;
    }
}
