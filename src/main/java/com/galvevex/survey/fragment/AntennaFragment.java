/*
 * Shows and edits the antenna type and antenna height settings held in the shared SystemConfig
 * instance. initView reads the config and fills the views. When the host activity is
 * StaticSurveyActivity it reads the static height and height type instead of the regular ones.
 * Radio changes are written straight back by onCheckedChanged, while the typed height is written
 * by saveAntHeight, which onPause calls only outside static mode. Each save posts an
 * EventAntChange carrying the mode on the default EventBus.
 */
package com.galvevex.survey.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextWatcher;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvevex.survey.StaticSurveyActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.EditTextWithDel;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.AntHeightType;
import com.garrobex.constants.LengthUnit;
import com.garrobex.databases.AntennaDao;
import com.garrobex.eventbus.EventAntChange;
import com.garrobex.utils.UnitUtilities;
import com.garrobex.verification.FloatTextWatcher;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_fragment_antenna)
public class AntennaFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    @ViewInject(R.id.idRgSurveyConfigType)
    RadioGroup antHeightTypeGroup;
    @ViewInject(R.id.idTvAntType)
    TextView antTypeText;
    @ViewInject(R.id.idEtSurveyConfigAntennaHeight)
    EditTextWithDel antHeightInput;
    @ViewInject(R.id.idTVAntennalHeight)
    TextView antHeightLabel;

    private SystemConfig systemConfig = null;
    /**
     * True when hosted by StaticSurveyActivity; selects whether every read and write uses the
     * static or the regular height and height-type config fields.
     */
    private boolean staticMode = false;

    @Override
    protected void initView() {
        systemConfig = SystemConfig.creatInist();

        antHeightInput.setCoordinateType(5);
        antHeightInput.setFormatMode(3);

        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
        String unitStr = getString(lengthUnit.getNameResId());
        String antHeightTip = String.format("%s(%s)", getString(R.string.point_database_manage_antenna_height), unitStr);
        antHeightLabel.setText(antHeightTip);

        TextWatcher textWatcher1 = new FloatTextWatcher(3);
        antHeightInput.addTextChangedListener(textWatcher1);

        // The listener is registered before the check() calls below, so selecting the initial
        // button also fires onCheckedChanged and writes the same height type back to config.
        antHeightTypeGroup.setOnCheckedChangeListener(this);

        String antennaType = systemConfig.getAntType();
        // An antenna type that AntennaDao does not know is shown as blank.
        boolean isHaveAnt = (new AntennaDao()).isHaveAnt(antennaType);
        if (isHaveAnt) {
            antTypeText.setText(antennaType);
        } else {
            antTypeText.setText("");
        }

        AntHeightType antHeightType = systemConfig.getAntHeightType();
        // Static mode needs an exact class-name match with the host activity.
        String className = getActivity().getClass().getName();
        if (className.equals(StaticSurveyActivity.class.getName())) {
            staticMode = true;
            antHeightType = systemConfig.getStaticAntHeightType();
        }
        if (antHeightType == AntHeightType.AHT_S) {
            antHeightTypeGroup.check(R.id.idRbSurveyConfigSlantHeight);
        } else if (antHeightType == AntHeightType.AHT_G) {
            antHeightTypeGroup.check(R.id.idRbSurveyConfigPoleHeight);
        } else {
            antHeightTypeGroup.check(R.id.idRbSurveyConfigVerticalHeight);
        }

        float antHeight = systemConfig.getAntHeight();
        if (staticMode) {
            antHeight = systemConfig.getStaticAntHeight();
        }
        // The config height is converted into the selected length unit for display; saveAntHeight
        // reverses this with MetreConvert.
        double convertedHeight = UnitUtilities.LengthConvert(antHeight, lengthUnit);

        // Locale.ENGLISH keeps '.' as the decimal separator, so Double.parseDouble in
        // saveAntHeight can read the text back.
        antHeightInput.setText(String.format(Locale.ENGLISH,"%.4f", convertedHeight));

        for (int i = 0; i < antHeightTypeGroup.getChildCount(); i++) {
            antHeightTypeGroup.getChildAt(i).setEnabled(true);
        }

        antHeightInput.setEnabled(true);
    }


    /**
     * Writes the typed height to the static or regular config field. Empty text stores
     * DEFAULT_ANT_HEIGHT, and so does text such as "1.2.3" that parseDouble rejects. In static
     * mode a parsed value is stored only while the input is enabled, but the change event is
     * posted in every case.
     */
    public void saveAntHeight() {
        String antHeight = antHeightInput.getEditableText().toString().trim();
        if (!antHeight.isEmpty()) {
            LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
            float height;
            try {
                height = (float) UnitUtilities.MetreConvert(Double.parseDouble(antHeight), lengthUnit);
            } catch (NumberFormatException e) {
                height = SystemConfig.DEFAULT_ANT_HEIGHT;
            }
            if (staticMode) {
                if (antHeightInput.isEnabled())
                    systemConfig.setStaticAntHeight(height);
            } else {
                systemConfig.setAntHeight(height);
            }
        } else {
            if (staticMode)
                systemConfig.setStaticAntHeight(SystemConfig.DEFAULT_ANT_HEIGHT);
            else
                systemConfig.setAntHeight(SystemConfig.DEFAULT_ANT_HEIGHT);
        }
        EventBus.getDefault().post(new EventAntChange(staticMode));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled: the returned "key" extra updates the displayed antenna
        // type, and nothing is written to config here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {                 // 天线类型
                if (data != null) {
                    String key = data.getStringExtra("key");
                    antTypeText.setText(key);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each button maps to one height type, stored in the static or regular field according to
        // the mode; any id other than the slant or pole button stores AHT_H.
        if (checkedId == R.id.idRbSurveyConfigSlantHeight) {
            if (staticMode) {
                systemConfig.setStaticAntHeightType(AntHeightType.AHT_S);
            }else {
                systemConfig.setAntHeightType(AntHeightType.AHT_S);
            }
        } else if (checkedId == R.id.idRbSurveyConfigPoleHeight) {
            if (staticMode) {
                systemConfig.setStaticAntHeightType(AntHeightType.AHT_G);
            }else {
                systemConfig.setAntHeightType(AntHeightType.AHT_G);
            }
        } else {
            if (staticMode) {
                systemConfig.setStaticAntHeightType(AntHeightType.AHT_H);
            }else {
                systemConfig.setAntHeightType(AntHeightType.AHT_H);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // In static mode, leaving the fragment saves nothing; in this class the static height is
        // written only when saveAntHeight is called directly.
        if (!staticMode) {
            saveAntHeight();
        }
    }
}
