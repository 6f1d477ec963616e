/*
 * Creates a new survey point or edits one already stored in the current project's point database.
 * init picks the mode by comparing the ACTION_BAR_TITLE extra with the add and edit title strings,
 * loads the point being edited and locks fields according to its point type. onClickOk reads the
 * name, code and coordinates in the configured length unit, converts them to metres and through
 * the project datum, and checks the name. It then either builds a fresh manual-input point or
 * rewrites only the name, code and antenna settings of a stored point. The NEH/ENH
 * coordinate-order setting swaps the N and E fields when labelling, loading and saving, so those
 * three places must stay consistent. In add mode the screen stays open and proposes the next name;
 * in edit mode it returns the point and finishes.
 */
package com.galvevex.project;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvevex.device.AntennaManageActivity;
import com.galvevex.survey.fragment.DialogCodeFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.AntHeightType;
import com.garrobex.constants.CoordOrder;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.databases.Antenna;
import com.garrobex.databases.AntennaDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.databases.Project;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.CoordUtils;
import com.garrobex.utils.UnitUtilities;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @Function 增加或编辑测站点
 */
@ContentView(R.layout.layout_activity_add_edit_survey_point)
public class AddEditSurveyPointActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, DialogCodeFragment.OnCodeSelectedListener {

    /**
     * The view fields below are bound by the xUtils ViewInject annotation to views of the layout
     * named in ContentView.
     */
    @ViewInject(R.id.idEtAddEditSurveyPointPointName)
    EditTextWithDel pointNameEdit;
    @ViewInject(R.id.idTvAddEditSurveyPointCode)
    TextView codeView;
    @ViewInject(R.id.idSpinnerViewAddEditSurveyPointCoordinatedType)
    SpinnerView coordTypeSpinner;

    //N,E坐标
    @ViewInject(R.id.idLlAddEditSurveyPointXY)
    LinearLayout xyLayout;
    /**
     * When the coordinate order is not NEH, init gives nText the east label and eText the north
     * label.
     */
    @ViewInject(R.id.idEtAddEditSurveyPointLabelN)
    TextView nText;
    @ViewInject(R.id.idEtAddEditSurveyPointLabelE)
    TextView eText;
    @ViewInject(R.id.idEtAddEditSurveyPointLabelh)
    TextView hText;
    @ViewInject(R.id.idTvAddEditSurveyPointLabelAltitude)
    TextView altitudeText;
    //天线高
    @ViewInject(R.id.idTVAntennalHeight)
    TextView antennaHeightText;

    /**
     * Holds whatever the first label says: northing in NEH order, easting otherwise; onClickOk
     * swaps the two values back.
     */
    @ViewInject(R.id.idEtAddEditSurveyPointNCoordinate)
    EditTextWithDel nEdit;
    @ViewInject(R.id.idEtAddEditSurveyPointECoordinate)
    EditTextWithDel eEdit;
    @ViewInject(R.id.idEtAddEditSurveyPointH)
    EditTextWithDel hEdit;


    //经纬度
    @ViewInject(R.id.idLlAddEditSurveyPointLatLon)
    LinearLayout latLonLayout;
    @ViewInject(R.id.idEtAddEditSurveyPointLat)
    EditTextWithDel latEdit;
    @ViewInject(R.id.idEtAddEditSurveyPointLon)
    EditTextWithDel lonEdit;
    @ViewInject(R.id.idEtAddEditSurveyPointHeight)
    EditTextWithDel heightEdit;
    //天线参数配置
    @ViewInject(R.id.idRgSurveyConfigType)
    RadioGroup configTypeGroup;
    @ViewInject(R.id.idEtSurveyConfigAntennaHeight)
    EditTextWithDel antennaHeightEdit;
    @ViewInject(R.id.idTvAntType)
    TextView antennaTypeView;
    //天线配置布局
    @ViewInject(R.id.idLlAntena)
    LinearLayout antennaLayout;

    /**
     * Set only in edit mode when the loaded point's type is PT_JRD; saving then takes the same
     * path as add mode and rebuilds the point from the entered coordinates.
     */
    private boolean coordinatesFixed = false;//编辑的点为手动输入点（PT_JRD），保存时按输入的坐标重新生成
    /**
     * If the title extra matches neither title string, both flags stay false, so onClickOk writes
     * nothing but still returns RESULT_OK and finishes.
     */
    private boolean isAddMode = false;//添加模式（外部跳转）
    private boolean isEditMode = false;//编辑模式（外部跳转）
    /**
     * Loaded by name in init and null in add mode; its stored name stays the row key for
     * replaceSurveyPointByName even after the user types a new name.
     */
    private PointSurveyPoint editingPoint;
    private Project project;//当前项目
    /**
     * Opened in init for the current project's name; every lookup and write on this screen goes
     * through it.
     */
    private PointSurveyPointDao pointDao;

    /**
     * 初始化坐标类型
     */
    private void initCoordinateSpinner() {
        // The selected item ID is later cast to CoordType, and onItemSelected treats 0 as
        // latitude/longitude and 1 as plane coordinates, so both arrays must keep the same item
        // order.
        String[] items;
        if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
            items = getResources().getStringArray(R.array.coordinated_type);
            coordTypeSpinner.setDatas(items);
        } else {
            items = getResources().getStringArray(R.array.coordinated_type_enh);
            coordTypeSpinner.setDatas(items);
        }

        // Index 1 selects plane coordinates by default; in edit mode init overrides it with the
        // stored coordinate type.
        coordTypeSpinner.setSelection(1);
        coordTypeSpinner.setOnItemSelectedListener(this);
    }

    /**
     * 选择天线类型
     *
     * @param view
     */
    @Event(R.id.idLlDeviceConnectAerialType)
    private void onClickAerialType(View view) {
        switch (view.getId()) {
            case R.id.idLlDeviceConnectAerialType:
                // Request code 3 is the one onActivityResult matches to put the chosen antenna
                // name into antennaTypeView.
                startActivityForResult(new Intent(this, AntennaManageActivity.class), 3);
                break;
            default:
                break;
        }
    }

    /**
     * 点击经纬度输入框旁的图标
     *
     * @param view
     */
    @Event({R.id.idIvAddEditSurveyPointLat, R.id.idIvAddEditSurveyPointLon})
    private void onClickLatLon(View view) {
        switch (view.getId()) {
            case R.id.idIvAddEditSurveyPointLat:
                // Each icon steps the format mode of its own field only; the other field is left
                // unchanged.
                latEdit.cycleFormatMode();
                break;
            case R.id.idIvAddEditSurveyPointLon:
                lonEdit.cycleFormatMode();
                break;
            default:
                break;
        }
    }

    /**
     * 获取成果类型
     *
     * @param view
     */
    @Event(R.id.idTvAddEditSurveyPointCode)
    private void onClickSurveyCode(View view) {
        // The current code is passed as the "Code" argument, and the chosen code comes back
        // through onCodeSelected because this activity is the listener.
        String strCode = codeView.getText().toString();
        DialogCodeFragment dialogCodeFragment = new DialogCodeFragment();
        dialogCodeFragment.setListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("Code", strCode);
        dialogCodeFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        dialogCodeFragment.show(fragmentTransaction, "");
    }

    /**
     * 保存
     *
     * @param view
     */
    @Event(R.id.idButtonAddEditSurveyPointOk)
    @SuppressLint("DefaultLocale")
    private void onClickOk(View view) {
        String pointName = pointNameEdit.getText().toString();//点名称
        String code = codeView.getText().toString();//成果类型
        // Item ID 0 goes to the latitude/longitude branch and 1 to the plane branch below.
        CoordType coordinateType = CoordType.valueOf((int) coordTypeSpinner.getSelectedItemId());//坐标类型
        Position3d datumPos = new Position3d();//输入的坐标
        //经纬度
        Double lat = latEdit.getValue();
        Double lon = lonEdit.getValue();
        double height = heightEdit.getValue();
        //转换为米

        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
        // Converts the entered height from the configured display unit to metres; angles need no
        // conversion.
        height = UnitUtilities.MetreConvert(height, lengthUnit);
        //N,E坐标、H坐标
        double n, e, h;
        n = nEdit.getValue();
        e = eEdit.getValue();
        h = hEdit.getValue();
        // In ENH order the first field holds easting, so the values are swapped back. For example,
        // entering 500 in the first field and 3000 in the second gives n = 3000 and e = 500.
        if (SystemConfig.creatInist().getCoordOrder() != CoordOrder.CR_NEH) {
            n = eEdit.getValue();
            e = nEdit.getValue();
        }
        //坐标转换
        if (coordinateType == CoordType.CT_BLH) {//大地坐标转换-米
            // Geodetic input uses the height field; the H field is ignored here.
            datumPos.setValues(lat, lon, height);
        } else if (coordinateType == CoordType.CT_NEH) {//平面坐标转换-米
            // Plane input is converted to metres only in this branch, after the order swap above.
            n = UnitUtilities.MetreConvert(n, lengthUnit);
            e = UnitUtilities.MetreConvert(e, lengthUnit);
            h = UnitUtilities.MetreConvert(h, lengthUnit);
            datumPos.setValues(n, e, h);
        }

        // Transforms the input through the current project's datum. For BLH input the code reads
        // plane values from getX/getY/getZ, and for NEH input it reads geodetic values from
        // getLat/getLon/getHeight. This runs before the name checks, so it also runs when the save
        // is then rejected.
        Position3d pos84 = CoordUtils.coordTransByCoordDatum(project, datumPos, coordinateType);

        //判断点名称是否为空
        if (TextUtils.isEmpty(pointName)) {
            AndroidUtil.SoundToast(this, R.string.public_tips_point_name_empty);
            return;
        }

        // In add mode any existing name is rejected; in edit mode only a name different from the
        // point's own is rejected. For example, editing "P5" and keeping "P5" passes, but renaming
        // it to an existing "P6" is refused.
        if (pointDao.isHavePointName(pointName)) {//存在点名称
            if (isAddMode) {//添加
                AndroidUtil.SoundToast(this, R.string.point_database_manage_tips_point_name_have);
                return;
            } else {
                if (!editingPoint.getPointName().equals(pointName)) {
                    AndroidUtil.SoundToast(this, R.string.point_database_manage_tips_point_name_have);
                    return;
                }
            }
        }

        PointSurveyPoint point;
        Intent data = new Intent();
        // Add mode, or editing a PT_JRD point: a new point of type PT_JRD is built from the
        // entered coordinates.
        if ((isAddMode || coordinatesFixed)) {//添加模式或者手动输入点
            point = new PointSurveyPoint(pointName, code, datumPos, coordinateType, PointType.PT_JRD);
            if (coordinateType == CoordType.CT_BLH) {
                // The entered coordinates fill one set of fields and the transformed result fills
                // the other set.
                point.setN(pos84.getX());
                point.setE(pos84.getY());
                point.setH(pos84.getZ());
            } else {
                point.setLat84(pos84.getLat());
                point.setLon84(pos84.getLon());
                point.setHeight(pos84.getHeight());
            }
            //如果编辑模式
            if (isEditMode) {
                //判断是否需要编辑点名称
                ContentValues values = new ContentValues();
                // PointName goes into the update only when it changed, because the row is located
                // by the old name.
                if (!pointName.equals(editingPoint.getPointName())) {
                    values.put("PointName", pointName);
                }
                values.put("N", point.getN());
                values.put("E", point.getE());
                values.put("H", point.getH());
                values.put("Lat84", point.getLat84());
                values.put("Lon84", point.getLon84());
                values.put("Height", point.getHeight());
                values.put("Code", point.getCode());
                values.put("CoordinateType", point.getCoordinateType());
                values.put("PointType", point.getPointType());
                // Every coordinate column is rewritten from the freshly built point, keyed by the
                // name stored before this edit.
                pointDao.replaceSurveyPointByName(editingPoint.getPointName(), values);
            } else {
                // Add mode writes the whole point object rather than a set of columns.
                pointDao.addUpdateSurveyPoint(point);
            }
            point.setPointName(pointName);
            // The extra is returned only in edit mode; in add mode the screen stays open and this
            // Intent is dropped.
            data.putExtra(PointSurveyPoint.class.getName(), point);
        } else if (!coordinatesFixed) {//编辑其他类型的点，坐标不变
            if (isEditMode && editingPoint != null && !coordinatesFixed) {
                // The code is set on the object as well, so the returned point and the row agree.
                editingPoint.setCode(code);
                ContentValues values = new ContentValues();
                //判断是否需要编辑点名称
                if (!pointName.equals(editingPoint.getPointName())) {
                    values.put("PointName", pointName);
                }
                values.put("N", editingPoint.getN());
                values.put("E", editingPoint.getE());
                values.put("H", editingPoint.getH());
                values.put("Lat84", editingPoint.getLat84());
                values.put("Lon84", editingPoint.getLon84());
                values.put("Height", editingPoint.getHeight());
                values.put("Code", editingPoint.getCode());
                values.put("CoordinateType", editingPoint.getCoordinateType());
                values.put("PointType", editingPoint.getPointType());

                //天线参数配置
                if (editingPoint.getPointType().intValue() == PointType.PT_LXD.getIndexId() ||
                        editingPoint.getPointType().intValue() == PointType.PT_SBD.getIndexId() || editingPoint.getPointType().intValue() == PointType.PT_FYCJD.getIndexId()) {
                    //天线高量取方式
                    String surveyMethod = "Vertical";
                    // Vertical is the default, including when no radio button is checked. The
                    // method strings written here are the ones init matches when loading.
                    AntHeightType antHeightType = AntHeightType.AHT_H;
                    if (configTypeGroup.getCheckedRadioButtonId() == R.id.idRbSurveyConfigSlantHeight) {
                        surveyMethod = "Slant";
                        antHeightType = AntHeightType.AHT_S;
                    } else if (configTypeGroup.getCheckedRadioButtonId() == R.id.idRbSurveyConfigPoleHeight) {
                        surveyMethod = "Pole";
                        antHeightType = AntHeightType.AHT_G;
                    }
                    //天线高
                    float antHGTNoCor = 0;
                    // An empty field counts as 0; a non-numeric entry makes parseDouble throw
                    // NumberFormatException.
                    if (!antennaHeightEdit.getText().toString().isEmpty()) {
                        antHGTNoCor = (float) UnitUtilities.MetreConvert(Double.parseDouble(antennaHeightEdit.getText().toString()), lengthUnit);
                    }
                    //天线高修正值
                    float dAntHeight = 0;
                    AntennaDao antennaDao = new AntennaDao();
                    // The antenna is looked up by the name shown in antennaTypeView. If none is
                    // found, dAntHeight stays 0 whatever height was entered.
                    Antenna antenna = antennaDao.QueryDataByID(antennaTypeView.getText().toString());
                    if (antenna != null) {
                        switch (antHeightType) {
                            case AHT_H://垂直
                                dAntHeight = antHGTNoCor;
                                break;
                            case AHT_S://斜高
                                // Slant height is reduced to a vertical height with sqrt(slant² −
                                // radius²), then the antenna centre is added and the bottom height
                                // subtracted. For example, slant 1.5 and radius 0.9 give
                                // sqrt(1.44) = 1.2; with centre 0.05 and bottom 0.02 the result is
                                // 1.23.
                                float fAntR = (float) (Math.pow(antHGTNoCor, 2.0) - Math.pow(antenna.getAntRadius(), 2.0));
                                // A slant not longer than the radius gives a vertical component of
                                // 0, avoiding the square root of a negative number.
                                if (fAntR <= 0.0)
                                    dAntHeight = 0;
                                else
                                    dAntHeight = (float) Math.sqrt(fAntR);
                                if (antenna != null) {
                                    dAntHeight = Math.abs(dAntHeight + antenna.getAntCenter() - antenna.getAntBottomHeight());
                                }
                                break;
                            case AHT_G://对中杆
                                // Pole height is the measured value plus the antenna centre
                                // offset.
                                dAntHeight = antHGTNoCor;
                                if (antenna != null) {
                                    dAntHeight = dAntHeight + antenna.getAntCenter();
                                }
                                break;
                            default:
                                dAntHeight = antHGTNoCor;
                                break;
                        }
                    }

                    //修改数据库参数
                    values.put("AntHeight", dAntHeight);
                    // The uncorrected entry is stored separately, and init shows it back in the
                    // antenna height field.
                    values.put("ANTHGTNOCOR", antHGTNoCor);
                    values.put("SurveyMethod", surveyMethod);
                    values.put("ANTTYPE", antennaTypeView.getText().toString());
                    // Undoes the old corrected antenna height and applies the new one. For
                    // example, H 100.0 with a stored AntHeight of 1.8 and a new dAntHeight of 2.0
                    // becomes 100.0 + 1.8 − 2.0 = 99.8.
                    values.put("Height", editingPoint.getHeight() + editingPoint.getAntHeight() - dAntHeight);
                    values.put("H", editingPoint.getH() + editingPoint.getAntHeight() - dAntHeight);

                    // These setters run after the values are built because both expressions read
                    // the old height and H.
                    editingPoint.setHeight(editingPoint.getHeight() + editingPoint.getAntHeight() - dAntHeight);
                    editingPoint.setH(editingPoint.getH() + editingPoint.getAntHeight() - dAntHeight);
                }
                // The row is replaced under the old name first; only afterwards does the object
                // take the new name it is returned with.
                pointDao.replaceSurveyPointByName(editingPoint.getPointName(), values);
                editingPoint.setPointName(pointName);
                data.putExtra(PointSurveyPoint.class.getName(), editingPoint);
            }
        }

        // Increments a trailing number so the next point gets a new name. For example, "P09"
        // becomes "P10", "12" becomes "13" and "A" becomes "A1"; leading zeros are lost ("P009"
        // becomes "P10"), and digits beyond int range make parseInt throw.
        if (isAddMode) {//如果为添加模式，点名加1，方便下次操作
            Pattern pattern = Pattern.compile("\\d+$");
            Matcher matcher = pattern.matcher(pointName);
            if (matcher.find()) {
                String num = matcher.group();
                int nextNum = Integer.parseInt(num) + 1;
                String nextPointName;
                if (num.length() == pointName.length()) {
                    nextPointName = "" + nextNum;
                } else {
                    nextPointName = pointName.substring(0, pointName.length() - num.length());
                    nextPointName += nextNum;
                }
                pointNameEdit.setText(nextPointName);
            } else {
                pointNameEdit.setText(pointName + "1");
            }
            // Coordinate fields are cleared for the next point, while the code and coordinate type
            // are kept.
            nEdit.setText("");
            latEdit.setText("");
            eEdit.setText("");
            lonEdit.setText("");
            hEdit.setText("");
            heightEdit.setText("");
            AndroidUtil.SoundToast(this, R.string.public_tips_save_successful);
        } else {
            // Edit mode returns the point under the PointSurveyPoint class name key before
            // closing.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void finish() {
        // Add mode never sets a result in onClickOk, so this empty RESULT_OK Intent is how the
        // caller learns to refresh. In edit mode the result set before finish is left as it is.
        if (isAddMode) {//添加模式，通知刷新
            Intent data = new Intent();
            setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent datas) {
        //选择完天线，返回那天执行代码
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3://选择天线结果
                    // A RESULT_OK with no Intent is ignored; otherwise the "key" extra holds the
                    // chosen antenna name.
                    if (datas == null) {
                        return;
                    }
                    String strAerial = datas.getStringExtra("key");
                    antennaTypeView.setText(strAerial);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 初始化界面
     */
    @Override
    protected void init() {
        // pointDao depends on the project, so both must be set before any other setup that reads
        // the database.
        project = app.getCurrentProject();
        //数据库
        pointDao = new PointSurveyPointDao(project.getProjectName());
        initCoordinateSpinner();
        //点名
        pointNameEdit.setCoordinateType(5);
        pointNameEdit.setFormatMode(3);
        //N,E,H
        eEdit.setCoordinateType(5);
        eEdit.setFormatMode(3);
        nEdit.setCoordinateType(5);
        nEdit.setFormatMode(3);
        hEdit.setCoordinateType(5);
        hEdit.setFormatMode(3);
        //经纬度
        latEdit.setCoordinateType(1);
        latEdit.setFormatMode(0);
        lonEdit.setCoordinateType(2);
        lonEdit.setFormatMode(0);
        heightEdit.setCoordinateType(5);
        heightEdit.setFormatMode(3);

        //天线配置，默认隐藏
        antennaLayout.setVisibility(View.GONE);

        //初始化标题信息
        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
        // Each label is formatted as "name(unit)" in the configured length unit, matching the unit
        // onClickOk converts from.
        String unitStr = getString(lengthUnit.getNameResId());
        //北坐标
        String nCoordinateStr = String.format("%s(%s)", getString(R.string.public_north_orientation), unitStr);
        //东坐标
        String eCoordinateStr = String.format("%s(%s)", getString(R.string.public_east_orientation), unitStr);
        //高程
        String hCoordinateStr = String.format("%s(%s)", getString(R.string.public_height), unitStr);
        //高度
        String altitudeStr = String.format("%s(%s)", getString(R.string.public_altitude_unit), unitStr);
        //天线高
        String antennaHeightStr = String.format("%s(%s)", getString(R.string.point_database_manage_antenna_height), unitStr);

        // The swapped labels here match the value swap in onClickOk and the field swap when
        // loading.
        if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
            nText.setText(nCoordinateStr);
            eText.setText(eCoordinateStr);
            hText.setText(hCoordinateStr);
        } else {
            nText.setText(eCoordinateStr);
            eText.setText(nCoordinateStr);
            hText.setText(hCoordinateStr);
        }
        altitudeText.setText(altitudeStr);
        antennaHeightText.setText(antennaHeightStr);

        Intent intentData = getIntent();
        if (intentData != null) {
            // A missing or empty title falls back to the add title, which makes the screen open in
            // add mode.
            String title_activity = intentData.getStringExtra("ACTION_BAR_TITLE");
            if (TextUtils.isEmpty(title_activity)) {
                title_activity = getString(R.string.title_activity_add_survey_point_text);
            }
            getSupportActionBar().setTitle(title_activity);

            // The mode is picked by comparing localized title strings, so the caller must pass
            // exactly one of these two strings.
            if (title_activity.equals(getString(R.string.title_activity_add_survey_point_text))) {//判断是否为添加
                isAddMode = true;
                pointNameEdit.requestFocus();
            } else if (title_activity.equals(getString(R.string.title_activity_edit_survey_point_text))) {//判断是否为编辑
                isEditMode = true;
                String pointName = intentData.getStringExtra("SELECT_POINT");
                // If no point has this name, editingPoint stays null and the fields stay empty
                // while isEditMode is still true.
                editingPoint = pointDao.querySurveyPointByPointName(pointName);
                if (editingPoint != null) {
                    pointNameEdit.setText(pointName);
                    codeView.setText(editingPoint.getCode());
                    coordTypeSpinner.setSelection(editingPoint.getCoordinateType());
                    // Stored metre values are converted to the display unit and written with
                    // Locale.ENGLISH so the decimal separator is always '.'.
                    double northValue = UnitUtilities.LengthConvert(editingPoint.getRealN(), lengthUnit);
                    double eastValue = UnitUtilities.LengthConvert(editingPoint.getRealE(), lengthUnit);
                    double hValue = UnitUtilities.LengthConvert(editingPoint.getRealH(), lengthUnit);
                    if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
                        nEdit.setText(String.format(Locale.ENGLISH, "%.4f", northValue));
                        eEdit.setText(String.format(Locale.ENGLISH, "%.4f", eastValue));
                    } else {
                        eEdit.setText(String.format(Locale.ENGLISH, "%.4f", northValue));
                        nEdit.setText(String.format(Locale.ENGLISH, "%.4f", eastValue));
                    }
                    hEdit.setText(String.format(Locale.ENGLISH, "%.4f", hValue));
                    latEdit.setValue(editingPoint.getLat84());
                    lonEdit.setValue(editingPoint.getLon84());
                    double heightValue = UnitUtilities.LengthConvert(editingPoint.getHeight(), lengthUnit);
                    heightEdit.setText(String.format(Locale.ENGLISH, "%.4f", heightValue));
                    //手动输入点允许编辑坐标，其他点不允许编辑坐标和坐标类型
                    if (editingPoint.getPointType() == PointType.PT_JRD.getIndexId()) {
                        coordinatesFixed = true;
                    } else {
                        coordTypeSpinner.setEnabled(false);
                        nEdit.setEnabled(false);
                        eEdit.setEnabled(false);
                        hEdit.setEnabled(false);
                        latEdit.setEnabled(false);
                        lonEdit.setEnabled(false);
                        heightEdit.setEnabled(false);
                    }
                    //基站点名称不允许编辑
                    if (editingPoint.getPointType() == PointType.PT_JZD.getIndexId()) {
                        pointNameEdit.setEnabled(false);
                        pointNameEdit.setFocusable(false);
                    } else {
                        pointNameEdit.setEnabled(true);
                        pointNameEdit.setFocusable(true);
                    }

                    //判断是否显示天线
                    if (editingPoint.getPointType() == PointType.PT_LXD.getIndexId() ||
                            editingPoint.getPointType() == PointType.PT_SBD.getIndexId() || editingPoint.getPointType() == PointType.PT_FYCJD.getIndexId()) {
                        //根据量取方式，选中对应的选项
                        String type = editingPoint.getSurveyMethod();
                        // Matches the strings written in onClickOk; anything other than "Slant" or
                        // "Pole" is shown as vertical.
                        if (type.equals("Slant")) {
                            configTypeGroup.check(R.id.idRbSurveyConfigSlantHeight);
                        } else if (type.equals("Pole")) {
                            configTypeGroup.check(R.id.idRbSurveyConfigPoleHeight);
                        } else {
                            configTypeGroup.check(R.id.idRbSurveyConfigVerticalHeight);
                        }
                        // The uncorrected measured height is shown, not the corrected AntHeight,
                        // because onClickOk recomputes the correction from this entry.
                        double antheightValue = UnitUtilities.LengthConvert(editingPoint.getAntHGTNoCor(), lengthUnit);
                        antennaHeightEdit.setText(String.format(Locale.ENGLISH, "%.4f", antheightValue));
                        antennaLayout.setVisibility(View.VISIBLE);
                        // An antenna name missing from the antenna table is shown blank; saving
                        // then finds no antenna and stores a corrected height of 0.
                        if (new AntennaDao().isHaveAnt(editingPoint.getAntType())) {
                            antennaTypeView.setText(editingPoint.getAntType());
                        } else {
                            antennaTypeView.setText("");
                        }

                        // A tilt status of 1 locks the antenna controls, and saving recomputes the
                        // correction from those locked values.
                        if (editingPoint.getTiltStatus() == 1) {
                            antennaTypeView.setEnabled(false);
                            antennaHeightEdit.setEnabled(false);

                            for (int i = 0; i < configTypeGroup.getChildCount(); i++) {
                                configTypeGroup.getChildAt(i).setEnabled(false);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Item 1 shows the plane-coordinate fields and item 0 the latitude/longitude fields; any
        // other ID leaves both layouts as they are.
        int selectId = (int) arg0.getSelectedItemId();
        switch (selectId) {
            case 1:
                xyLayout.setVisibility(View.VISIBLE);
                latLonLayout.setVisibility(View.GONE);
                break;
            case 0:
                xyLayout.setVisibility(View.GONE);
                latLonLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    public void onCodeSelected(String code) {
        // The code only reaches the database when the user presses OK.
        codeView.setText(code);
    }

}
