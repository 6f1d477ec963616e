/*
 * Lets the user pick how the antenna height is measured and enter its value, stored in the shared
 * SystemConfig instance. initView caches the config, labels the field with the current length unit
 * and fills the radio group and field from the config. In tilt mode it instead disables the
 * radios, checks the pole option and shows the pole height. onClickOk writes the chosen type and
 * the converted height back to the config, calls the listener with the stored values, posts an
 * EventAntChange on the default EventBus and dismisses. isTilt and the listener must be set before
 * the dialog is shown, because initView and onClickOk read them.
 */
package com.galvevex.survey.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseDialogFragment;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.AntHeightType;
import com.garrobex.constants.LengthUnit;
import com.garrobex.eventbus.EventAntChange;
import com.garrobex.utils.UnitUtilities;
import com.garrobex.verification.FloatTextWatcher;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 天线配置界面
 */
@ContentView(R.layout.layout_dialog_antenna)
public class DialogAntennaFragment extends BaseDialogFragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * When true, the type radios are disabled, the pole option is checked and the field starts
     * from the configured pole height; onClickOk then sets bOptionTil on the posted event.
     */
    public boolean isTilt = false;

    /**
     * 选择框变化
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
    }

    public interface OnAntHeightChangeListener {
        void onAntHeightChanged(AntHeightType antHeightType, float antHeight);
    }

    /**
     * Called by onClickOk after the config has been updated; when it is null only the EventBus
     * event is sent.
     */
    public OnAntHeightChangeListener listener;
    @ViewInject(R.id.idRgSurveyConfigType)
    RadioGroup rgSurveyConfigType;
    @ViewInject(R.id.idTVAntennalHeight)
    TextView tvAntennaHeight;
    @ViewInject(R.id.idEtSurveyConfigAntennaHeight)
    EditText etAntennaHeight;

    @Event(R.id.idBtnCancle)
    private void onClickCancle(View view) {
        dismiss();
    }

    /**
     * Assigned in initView and used by onClickOk, so the OK button depends on initView having run.
     */
    private SystemConfig systemConfig = null;

    /**
     * 确定按钮点击事件
     *
     * @param view
     */
    @Event(R.id.idBtnOk)
    private void onClickOk(View view) {
        // Any id other than the slant and pole buttons, including -1 when no radio is checked, is
        // saved as AHT_H.
        int checkedId = rgSurveyConfigType.getCheckedRadioButtonId();
        if (checkedId == R.id.idRbSurveyConfigSlantHeight) {
            // 选择斜高
            systemConfig.setAntHeightType(AntHeightType.AHT_S);
        } else if (checkedId == R.id.idRbSurveyConfigPoleHeight) {
            // 选择脚高
            systemConfig.setAntHeightType(AntHeightType.AHT_G);
        } else {
            // 选择垂高
            systemConfig.setAntHeightType(AntHeightType.AHT_H);
        }
        //检测输入是否为空
        String antHeightStr = etAntennaHeight.getEditableText().toString().trim();
        // Blank input and input that Double.parseDouble rejects both store DEFAULT_ANT_HEIGHT, so
        // the previous height is never kept.
        if (!antHeightStr.isEmpty()) {
            LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
            try {
                // The typed value is in the display unit, so it is passed through MetreConvert
                // with that unit before being stored; initView converts the other way with
                // LengthConvert.
                double metre = UnitUtilities.MetreConvert(Double.parseDouble(antHeightStr), lengthUnit);
                systemConfig.setAntHeight((float) metre);
            } catch (NumberFormatException e) {
                systemConfig.setAntHeight(SystemConfig.DEFAULT_ANT_HEIGHT);
            }
        } else {
            systemConfig.setAntHeight(SystemConfig.DEFAULT_ANT_HEIGHT);
        }
        // The listener gets the type and height read back from the config, so it sees the value
        // actually stored, the default included.
        if (listener != null) {
            listener.onAntHeightChanged(systemConfig.getAntHeightType(), systemConfig.getAntHeight());
        }
        EventAntChange eventAntChange = new EventAntChange();
        if (isTilt) {
            eventAntChange.bOptionTil = true;
        }
        // Posted only after the config setters have run, so subscribers that read SystemConfig see
        // the new values.
        EventBus.getDefault().post(eventAntChange);
        dismiss();
    }

    @Override
    protected void initView() {
        systemConfig = SystemConfig.creatInist();

        LengthUnit antHeightUnit = SystemConfig.creatInist().getLengthUnit();
        String LengthUnitStr = getString(antHeightUnit.getNameResId());
        String antHeightText = String.format("%s(%s)", getString(R.string.point_database_manage_antenna_height), LengthUnitStr);
        tvAntennaHeight.setText(antHeightText);
        // The watcher is added before the field is filled below, so the initial setText text also
        // goes through it.
        FloatTextWatcher floatTextWatcher = new FloatTextWatcher(3);
        etAntennaHeight.addTextChangedListener(floatTextWatcher);

        // In tilt mode no change listener is installed, and the disabled radios keep the pole
        // option that is checked further down.
        if (isTilt) {
            for (int i = 0; i < rgSurveyConfigType.getChildCount(); i++) {
                rgSurveyConfigType.getChildAt(i).setEnabled(false);
            }
        } else {
            rgSurveyConfigType.setOnCheckedChangeListener(this);
        }
        if (!isTilt) {
            AntHeightType antHeightType = systemConfig.getAntHeightType();
            float antHeight = systemConfig.getAntHeight();
            if (antHeightType == AntHeightType.AHT_S) {
                rgSurveyConfigType.check(R.id.idRbSurveyConfigSlantHeight);
            } else if (antHeightType == AntHeightType.AHT_G) {
                rgSurveyConfigType.check(R.id.idRbSurveyConfigPoleHeight);
            } else {
                rgSurveyConfigType.check(R.id.idRbSurveyConfigVerticalHeight);
            }
            double antHeightLength = UnitUtilities.LengthConvert(antHeight, antHeightUnit);
            // Locale.ENGLISH keeps '.' as the decimal separator so that Double.parseDouble in
            // onClickOk can read the text back; for example, 1.8 is shown as "1.8000".
            etAntennaHeight.setText(String.format(Locale.ENGLISH, "%.4f", antHeightLength));
        } else {
            rgSurveyConfigType.check(R.id.idRbSurveyConfigPoleHeight);
            // Tilt mode starts from the configured pole height rather than the antenna height,
            // converted to the display unit in the same way.
            double antHeightLength = UnitUtilities.LengthConvert(systemConfig.getPoleHeight(), antHeightUnit);
            etAntennaHeight.setText(String.format(Locale.ENGLISH, "%.4f", antHeightLength));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setListener(OnAntHeightChangeListener listener) {
        this.listener = listener;
    }
}
