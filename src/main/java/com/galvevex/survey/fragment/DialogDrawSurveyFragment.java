/*
 * Confirms and saves a surveyed point. initView takes the code and an optional serialized point
 * from the arguments, shows that point's solution and coordinates in the display unit, and routes
 * Enter and Back keys to the buttons. onResume fills the point name, either a fixed or restored
 * name or one generated by the DAO, and shows the antenna height from SystemConfig. The antenna
 * and code labels open DialogAntennaFragment and DialogCodeFragment with this fragment as their
 * listener; their callbacks refresh the labels and preview the coordinates. OK validates the name,
 * updates or creates the PointSurveyPoint from the config, hands it to OnPointSavedListener and
 * dismisses.
 */
package com.galvevex.survey.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseDialogFragment;
import com.galvevex.view.EditTextWithDel;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.AntHeightType;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.PointType;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.databases.Antenna;
import com.garrobex.databases.AntennaDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.databases.Project;
import com.garrobex.gps.GpsObservationStatus;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.TimeUtilities;
import com.garrobex.utils.UnitUtilities;

import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 测量界面-测量
 */
@ContentView(R.layout.layout_dialog_draw_survey)
public class DialogDrawSurveyFragment extends BaseDialogFragment implements DialogAntennaFragment.OnAntHeightChangeListener,
        DialogCodeFragment.OnCodeSelectedListener {

    public interface OnPointSavedListener {

        /**
         * 保存点位信息
         *
         * @param point 待保存的点
         */
        void onPointSaved(PointSurveyPoint point);
    }

    /**
     * The point name field; onResume overwrites its text on each resume.
     */
    @ViewInject(R.id.idEtTextSurveyPointName)
    EditTextWithDel etPointName;
    @ViewInject(R.id.idTvTextSurveyAntennaHeight)
    TextView tvAntennaHeight;
    @ViewInject(R.id.idTvTextSurveyEncode)
    TextView tvEncode;
    @ViewInject(R.id.surveyconfirmSol)
    TextView tvSolution;
    @ViewInject(R.id.surveyconfirmGrid)
    TextView tvGrid;
    @ViewInject(R.id.surveyconfirmGeodetic)
    TextView tvGeodetic;
    @ViewInject(R.id.surveyconfirmTime)
    TextView tvTime;
    @ViewInject(R.id.idTVAntennalHeight)
    TextView tvAntennaHeightLabel;
    @ViewInject(R.id.idLLSurveyConfim)
    LinearLayout llSurveyConfirm;
    @ViewInject(R.id.idBtnOk)
    Button btnOk;
    @ViewInject(R.id.iddrawBtnCancel)
    Button btnCancel;


    private Project project = null;
    private PointSurveyPointDao pointDao = null;
    private SystemConfig systemConfig = null;
    /**
     * Comes from the "Data" argument; null means a new point is created on OK, and the
     * confirmation panel stays hidden.
     */
    private PointSurveyPoint point = null;
    private OnPointSavedListener listener = null;
    /**
     * If either hasFixedName or isNameRestored is set, onResume shows fixedName instead of asking
     * the DAO for a new name.
     */
    public boolean hasFixedName = false;
    public boolean isNameRestored = false;
    public String fixedName = "";



    /**
     * 判断软键盘是否打开
     * @param act
     * @return
     */
    public static boolean isKeyboardShowing(Activity act) {
        // Compares the root view height with the bottom of the visible frame. For example, a 1920
        // px root with a visible bottom of 1200 px gives 720, and any positive remainder means the
        // keyboard is up. With no keyboard and no navigation bar the result is 1920 - 1920 = 0,
        // which counts as not showing.
        Rect r = new Rect();
        act.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int heightDiff = act.getWindow().getDecorView().getRootView().getHeight() - r.bottom;
        // 扣除导航栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Subtracted so that a navigation bar below the visible frame is not mistaken for the
            // keyboard.
            heightDiff -= getNavigationBarHeight(act);
        }
        return heightDiff > 0;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static int getNavigationBarHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // getMetrics reports the usable height and getRealMetrics the full display height, so
        // their difference is the bar height; for example, 1920 - 1794 = 126 px. The result is
        // never negative because the else branch returns 0.
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }


    /**
     * 设置监听器
     *
     * @param listener 保存点位后回调函数
     */
    public void setListener(OnPointSavedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 生成点名
        String pointName;
        // This runs on every resume, so a name typed before the dialog was paused is replaced. It
        // relies on pointDao having been created in initView.
        if (hasFixedName||isNameRestored) {
            pointName = fixedName;
        } else {
            pointName = pointDao.GeneratePointName();
        }
        etPointName.setText(pointName);

        // In debug mode the code label shows the session name and is disabled, so it stops
        // responding to clicks and the code dialog cannot be opened.
        if (app.debugMode) {
            String sessionName = app.sessionName;
            tvEncode.setText(sessionName);
            tvEncode.setEnabled(false);
        } else {
            tvEncode.setEnabled(true);
        }
        // The config is re-read on each resume so that the antenna label reflects the current type
        // and height.
        systemConfig = SystemConfig.creatInist();
        AntHeightType antHeightType = systemConfig.getAntHeightType();
        float antHeight = systemConfig.getAntHeight();
        String antHeightStr = buildAntHeightText(antHeightType, antHeight);
        tvAntennaHeight.setText(antHeightStr);
    }

    /**
     * 天线高按钮点击事件
     *
     * @param v
     */
    @Event(R.id.idTvTextSurveyAntennaHeight)
    private void onClickAntennaHeight(View v) {
        DialogAntennaFragment dialog = new DialogAntennaFragment();
        dialog.setListener(this);

        // Not cancelable, so the antenna dialog closes only through its own OK or Cancel buttons,
        // both of which dismiss it.
        dialog.setCancelable(false);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        dialog.show(fragmentTransaction, "");
    }

    /**
     * 参考编码点击事件
     *
     * @param v
     */
    @Event(R.id.idTvTextSurveyEncode)
    private void onClickSurveyCode(View v) {
        // The current label text goes to DialogCodeFragment as "Code" so that its list can
        // preselect it.
        String code = tvEncode.getText().toString();

        DialogCodeFragment dialog = new DialogCodeFragment();
        dialog.setListener(this);

        Bundle bundle = new Bundle();
        bundle.putString("Code", code);
        dialog.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        dialog.show(fragmentTransaction, "");
    }

    /**
     * 确定/取消按钮点击事件
     *
     * @param v
     */
    @Event({R.id.idBtnOk, R.id.iddrawBtnCancel})
    private void onClickOk(View v) {
        switch (v.getId()) {
            // OK validates the name and saves the point; Cancel below only dismisses, and no point
            // reaches the listener.
            case R.id.idBtnOk//OK
                    :
                String pointName = etPointName.getText().toString().trim();
                String code = tvEncode.getText().toString().trim();
                // The vertical antenna height as computed by SystemConfig; it is used both for the
                // height correction and as the stored antenna height.
                float antHeight = systemConfig.getAntRealVerticalHeight();

                // Checks run in order: empty name, the reserved "Base_" prefix, then a name
                // already in the project. Each failure shows a toast and returns, leaving the
                // dialog open.
                if (TextUtils.isEmpty(pointName)) {
                    AndroidUtil.SoundToast(getActivity(), R.string.public_tips_point_name_empty);
                    return;
                } else if (pointName.startsWith("Base_")) {
                    AndroidUtil.SoundToast(getActivity(), R.string.public_tips_point_name_notcorrect);
                    return;
                } else if (pointDao.isHavePointName(pointName)) {
                    AndroidUtil.SoundToast(getActivity(), R.string.point_database_manage_tips_point_name_have);
                    return;
                }

                // An existing point keeps its measured data; only the name, code, method and
                // antenna fields are updated.
                if (point != null) {
                    point.setPointName(pointName);
                    point.setCode(code);
                    String surveyMethod = "Slant";

                    // The method text follows the configured type: AHT_H gives "Vertical", AHT_S
                    // gives "Slant" and any other type gives "Pole".
                    if (systemConfig.getAntHeightType() == AntHeightType.AHT_H) {
                        surveyMethod = "Vertical";
                    } else if (systemConfig.getAntHeightType() == AntHeightType.AHT_S) {
                        surveyMethod = "Slant";
                    } else {
                        surveyMethod = "Pole";
                    }
                    point.setSurveyMethod(surveyMethod);
                    // The raw entered height goes to AntHGTNoCor, while AntHeight below receives
                    // the derived vertical height.
                    point.setAntHGTNoCor(systemConfig.getAntHeight());
                    // Both heights move by the old antenna height minus the new one; for example,
                    // with H 100.0, an old antenna height of 1.8 and a new one of 2.0, H becomes
                    // 99.8. refreshSurveyInfo already set the point's antenna height to the config
                    // value in initView, so the shift happens only if the config changed after
                    // that.
                    if (point.getAntHeight() != antHeight) {
                        point.setH(point.getH() + point.getAntHeight() - antHeight);
                        point.setHeight(point.getHeight() + point.getAntHeight() - antHeight);
                    }
                    point.setAntHeight(antHeight);
                } else {
                    // A new point is built from an empty GpsObservationStatus and already carries
                    // the vertical antenna height, so no correction is applied.
                    point = new PointSurveyPoint(pointName, code, antHeight, new GpsObservationStatus(), PointType.PT_LXD);

                    String surveyMethod = "Slant";
                    if (systemConfig.getAntHeightType() == AntHeightType.AHT_H) {
                        surveyMethod = "Vertical";
                    } else if (systemConfig.getAntHeightType() == AntHeightType.AHT_S) {
                        surveyMethod = "Slant";
                    } else {
                        surveyMethod = "Pole";
                    }
                    point.setSurveyMethod(surveyMethod);
                    point.setAntHGTNoCor(systemConfig.getAntHeight());
                }

                // The point is passed on before dismiss; the listener does the actual storing.
                if (listener != null) {
                    listener.onPointSaved(point);
                }
                dismiss();
                break;

            case R.id.iddrawBtnCancel://cancel
                dismiss();
                break;
        }
    }

    @Override
    protected void initView() {
        etPointName.setCoordinateType(5);
        etPointName.setFormatMode(3);
        project = app.getCurrentProject();
        pointDao = new PointSurveyPointDao(project.getProjectName());
        Bundle args = getArguments();
        // Shown in the code label; onClickSurveyCode later sends this text back to
        // DialogCodeFragment.
        String code = args.getString("Code");
        tvEncode.setText(code);
        // Null when no "Data" was supplied, which hides the confirmation panel in
        // refreshSurveyInfo.
        point = (PointSurveyPoint) args.getSerializable("Data");

        LengthUnit antUnit = SystemConfig.creatInist().getLengthUnit();
        String antUnitStr = getString(antUnit.getNameResId());
        String antHeightText = String.format("%s(%s)", getString(R.string.point_database_manage_antenna_height), antUnitStr);
        // Labels the antenna field with the configured unit name, the same way
        // DialogAntennaFragment does.
        tvAntennaHeightLabel.setText(antHeightText);


        refreshSurveyInfo();
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // On key up, Enter or key code 133 first hides the soft keyboard if it is showing;
                // otherwise it triggers OK. Returning true consumes the key in both cases.
                if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == 133) && event.getAction() == KeyEvent.ACTION_UP) { // 回车键
                    if (isKeyboardShowing(getActivity())) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Without an input method manager the key is still consumed, so OK is not
                        // triggered while the keyboard looks open.
                        if (inputMethodManager == null) {
                            return true;
                        }
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        return true;
                    }else {
                        btnOk.performClick();
                        return  true;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    btnCancel.performClick();
                    return  true;
                }
                return false;
            }
        });

    }


    /**
     * Fills the confirmation panel from the point, converting N, E, H and altitude to the display
     * unit with four decimals; latitude and longitude are shown with nine decimals.
     */
    private void refreshSurveyInfo() {
        if (point != null) {
            llSurveyConfirm.setVisibility(View.VISIBLE);
            SystemConfig.creatInist().getCoordFormat();
            // getSolution is mapped through SolutionStatus.valueOf to obtain the display string
            // resource.
            tvSolution.setText(SolutionStatus.valueOf(point.getSolution()).getNameResId());
            LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
            double nLength = UnitUtilities.LengthConvert(point.getN(), lengthUnit);
            double eLength = UnitUtilities.LengthConvert(point.getE(), lengthUnit);
            double hLength = UnitUtilities.LengthConvert(point.getH(), lengthUnit);
            tvGrid.setText(String.format(Locale.ENGLISH, "%s:%.4f \n%s:%.4f \n%s:%.4f",
                    getString(R.string.public_North), nLength, getString(R.string.public_East), eLength,
                    getString(R.string.public_height), hLength));
            double altitude = UnitUtilities.LengthConvert(point.getHeight(), lengthUnit);
            tvGeodetic.setText(String.format(Locale.ENGLISH, "%s:%.9f \n%s:%.9f \n%s:%.4f",
                    getString(R.string.public_latitude), point.getLat84(), getString(R.string.public_longitude), point.getLon84(),
                    getString(R.string.public_altitude), altitude));
            String timeStr = TimeUtilities.long2StringTime(point.getTime().getTime());
            tvTime.setText(timeStr);

            // 根据当前设置保存天线高
            point.setAntHeight(SystemConfig.creatInist().getAntRealVerticalHeight());
        } else {
            llSurveyConfirm.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the antenna label, then for an existing point previews the coordinates with the new
     * height; the point itself is not modified here.
     */
    @Override
    public void onAntHeightChanged(AntHeightType antHeightType, float antHeight) {
        //修改天线高
        String antHeightStr = buildAntHeightText(antHeightType, antHeight);
        tvAntennaHeight.setText(antHeightStr);

        LengthUnit LengthUnit = SystemConfig.creatInist().getLengthUnit();
        // The reported height is passed through MetreConvert with the display unit before the
        // antenna geometry is applied.
        float antennaly = (float) UnitUtilities.MetreConvert(antHeight, LengthUnit);
        float antHeightDelta = 0;
        if (null != point) {
            float trueAntHeight = antennaly;
            AntennaDao antennaDao = new AntennaDao();
            String batID = SystemConfig.creatInist().getAntType();
            // The antenna record is looked up by the type id stored in the config.
            Antenna temp = antennaDao.QueryDataByID(batID);
            // If no record is found, the true height is 0, so the preview lowers H by the point's
            // full stored antenna height.
            if (temp != null) {
                switch (antHeightType) {
                    // Pole height adds the antenna center height; for example, an input of 1.8
                    // with a center of 0.1 gives 1.9.
                    case AHT_G://脚高 = 输入高度 + 天线中心高
                        if (temp != null) {
                            trueAntHeight = antennaly + temp.getAntCenter();
                        } else {
                            trueAntHeight = 0.0f;
                        }
                        break;
                    // Vertical height is used as entered, with no geometry applied.
                    case AHT_H://垂高
                        break;
                    case AHT_S://斜高 垂高 = root(斜高^2 - 天线半径^2) - 天线底面到相位中心距离 + 天线中心高
                        // Slant height removes the antenna radius by Pythagoras; for example, a
                        // slant of 1.5 and a radius of 0.9 give sqrt(2.25 - 0.81) = 1.2. A
                        // radicand of zero or below sets the base to 0 before the center and
                        // bottom offsets are applied.
                        float v = (float) (Math.pow(antennaly, 2) - Math.pow(temp.getAntRadius(), 2));
                        if (v <= 0) {
                            trueAntHeight = 0.0f;
                        } else {
                            trueAntHeight = (float) Math.sqrt(v);
                        }
                        if (temp != null) {
                            // Adds the center height and subtracts the bottom-to-phase-center
                            // distance; abs keeps the result non-negative.
                            trueAntHeight = Math.abs(trueAntHeight + temp.getAntCenter() - temp.getAntBottomHeight());
                        }
                        break;
                }
            } else {
                trueAntHeight = 0.0f;
            }
            // The preview lowers H and altitude by this delta; for example, a true height of 2.0
            // against a stored 1.8 gives 0.2, so H 100.0 is shown as 99.8.
            antHeightDelta = trueAntHeight - point.getAntHeight();
            tvGrid.setText(String.format(Locale.ENGLISH, "%s:%.4f \n%s:%.4f \n%s:%.4f",
                    getString(R.string.public_North), UnitUtilities.LengthConvert(point.getN(), LengthUnit),
                    getString(R.string.public_East), UnitUtilities.LengthConvert(point.getE(), LengthUnit),
                    getString(R.string.public_height), UnitUtilities.LengthConvert(point.getH() - antHeightDelta, LengthUnit)));
            tvGeodetic.setText(String.format(Locale.ENGLISH, "%s:%.9f \n%s:%.9f \n%s:%.4f",
                    getString(R.string.public_latitude), point.getLat84(), getString(R.string.public_longitude), point.getLon84(),
                    getString(R.string.public_altitude), UnitUtilities.LengthConvert(point.getHeight() - antHeightDelta, LengthUnit)));
        }
    }

    /**
     * 创建天线高显示
     */
    private String buildAntHeightText(AntHeightType antHeightType, float antHeight) {
        // Formats the stored height in the display unit with four decimals after a label for the
        // type; any type other than AHT_G or AHT_S uses the vertical label.
        LengthUnit LengthUnit = SystemConfig.creatInist().getLengthUnit();
        double antHeightLength = UnitUtilities.LengthConvert(antHeight, LengthUnit);
        String antHeightStr;
        switch (antHeightType) {
            case AHT_G:
                antHeightStr = String.format("%s %s", getString(R.string.public_survey_pole_height),
                        String.format(Locale.ENGLISH, "%.4f", antHeightLength));
                break;
            case AHT_S:
                antHeightStr = String.format("%s %s", getString(R.string.public_survey_slant_height),
                        String.format(Locale.ENGLISH, "%.4f", antHeightLength));
                break;
            case AHT_H:
            default:
                antHeightStr = String.format("%s %s", getString(R.string.public_survey_vertical_height),
                        String.format(Locale.ENGLISH, "%.4f", antHeightLength));
                break;
        }
        return antHeightStr;
    }

    @Override
    public void onCodeSelected(String code) {
        // The label text is what onClickOk later saves as the point's code.
        tvEncode.setText(code);
    }
}
