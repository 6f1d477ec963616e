/*
 * Computes a base-shift translation. The user picks a measured GNSS point and a known control
 * point from the open project, and the north, east and height differences between them are sent to
 * the host BaseTranslationActivity. Each pick opens a point-list activity. onActivityResult looks
 * up the returned name through the matching DAO, keeps the record in gnssPoint or knownPoint, and
 * fills the display fields. onClickCalculate reads both fields, so both picks must finish first.
 * The base name starts from the project and is replaced by each GNSS pick.
 */
package com.galvevex.survey.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvevex.project.ControlPointActivity;
import com.galvevex.project.SurveyPointActivity;
import com.galvevex.survey.BaseTranslationActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.CoordOrder;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.databases.PointControlPoint;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.UnitUtilities;

import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_fragment_baseshift_cal)
public class BaseShiftCalFragment extends BaseFragment {

    @ViewInject(R.id.idTvBaseShiftGNSSName)
    TextView gnssNameText;
    @ViewInject(R.id.idTvBaseShiftKnownName)
    TextView knownNameText;
    @ViewInject(R.id.idTvBaseName)
    TextView baseNameText;
    @ViewInject(R.id.idTvGNSS_N)
    TextView gnssNText;
    @ViewInject(R.id.idTvGNSS_E)
    TextView gnssEText;
    @ViewInject(R.id.idTvGNSS_H)
    TextView gnssHText;
    @ViewInject(R.id.idTvKnown_N)
    TextView knownNText;
    @ViewInject(R.id.idTvKnown_E)
    TextView knownEText;
    @ViewInject(R.id.idTvKnown_H)
    TextView knownHText;
    @ViewInject(R.id.idTvKnown_LabelN)
    TextView knownLabelNText;
    @ViewInject(R.id.idTvKnown_LabelE)
    TextView knownLabelEText;
    @ViewInject(R.id.idTvKnown_LabelH)
    TextView knownLabelHText;

    /**
     * Set only in onActivityResult. If the DAO finds no point these stay null, and the calculation
     * then does nothing even though the name text is filled.
     */
    private PointSurveyPoint gnssPoint = null;
    private PointControlPoint knownPoint = null;

    @Override
    protected void initView() {
        // Without an open project the base name stays empty, which blocks onClickCalculate until a
        // GNSS pick supplies one.
        if (app.isProjectOpened()) {
            String refBaseName = app.getCurrentProject().getRefBaseName();
            baseNameText.setText(refBaseName);
        }

        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
        String unitName = getString(lengthUnit.getNameResId());
        String labelN = String.format("%s(%s)", getString(R.string.public_north_orientation), unitName);
        String labelE = String.format("%s(%s)", getString(R.string.public_east_orientation), unitName);
        String labelH = String.format("%s(%s)", getString(R.string.public_height), unitName);
        // When the order is not CR_NEH the first two label views swap texts so East is shown
        // first; onActivityResult swaps the values the same way, keeping labels and numbers
        // aligned.
        if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
            knownLabelNText.setText(labelN);
            knownLabelEText.setText(labelE);
            knownLabelHText.setText(labelH);
        } else {
            knownLabelNText.setText(labelE);
            knownLabelEText.setText(labelN);
            knownLabelHText.setText(labelH);

        }
    }

    @Event(R.id.idLlBaseShiftCal)
    private void onClickGnssPoint(View view) {
        if (app.isProjectOpened()) {
            Intent intent = new Intent(getActivity(), SurveyPointActivity.class);
            intent.putExtra("SELECT_POINT", BaseShiftCalFragment.class.getName());
            startActivityForResult(intent, 0x661);
        }else{
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
        }
    }

    @Event(R.id.idLlKnownPoint)
    private void onClickKnownPoint(View view) {
        if (app.isProjectOpened()) {
            Intent intent = new Intent(getActivity(), ControlPointActivity.class);
            intent.putExtra("SELECT_POINT", BaseShiftCalFragment.class.getName());
            startActivityForResult(intent, 0x662);
        }else{
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
        }
    }

    @Event(R.id.idBtnBaseCal)
    private void onClickCalculate(View view) {
        // These checks test the displayed names rather than the stored points, and stop at the
        // first empty one with its own toast.
        if(gnssNameText.getText().toString().isEmpty()){
            AndroidUtil.SoundToast(getActivity(), R.string.base_translation_tip_Input_GNSS);
            return;
        }
        if(knownNameText.getText().toString().isEmpty()){
            AndroidUtil.SoundToast(getActivity(), R.string.base_translation_tip_Input_Kknown);
            return;
        }
        if(baseNameText.getText().toString().isEmpty()){
            AndroidUtil.SoundToast(getActivity(), R.string.base_translation_tip_NoBaseName);
            return;
        }

        // A name can be shown while its lookup returned null; then nothing happens and no message
        // appears. The host must be a BaseTranslationActivity, or the cast below throws
        // ClassCastException.
        if (gnssPoint != null && knownPoint != null) {
            // The GNSS point's latitude, longitude and height are projected to plane coordinates
            // with the project datum; X pairs with north, Y with east and Z with height.
            Position3d posBLH84 = new Position3d(gnssPoint.getLat84(), gnssPoint.getLon84(), gnssPoint.getHeight());
            Position3d posXYh = CoordTransf.BLH84_XYh(posBLH84, app.getCurrentProject().getCoordinateSystemDatum());

            // Each difference is known minus measured, in stored units rather than the converted
            // display values; for example, a known N of 1000.0 against a projected X of 998.5
            // gives a dN of 1.5.
            double dN = knownPoint.getN() - posXYh.getX();
            double dE = knownPoint.getE() - posXYh.getY();
            double dH = knownPoint.getH() - posXYh.getZ();

            ((BaseTranslationActivity) getActivity()).applyTranslationParams(baseNameText.getText().toString(), dN, dE, dH);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Assumes a project is open, since the pick handlers launch only when one is; the
            // extra holds the chosen point name.
            String projectPathName = app.getCurrentProject().getProjectName();
            String selectPoint = data.getStringExtra("SELECT_POINT");
            if (requestCode == 0x661) {
                PointSurveyPointDao surveyPointDao = new PointSurveyPointDao(projectPathName);
                gnssPoint = surveyPointDao.querySurveyPointByPointName(selectPoint);

                gnssNameText.setText(selectPoint);
                if (gnssPoint != null) {
                    // A point of type PT_JZD is its own base, so its name becomes the base name;
                    // other points use their stored reference base name.
                    if (gnssPoint.getPointType() == PointType.PT_JZD.getIndexId()) {
                        baseNameText.setText(selectPoint);
                    } else {
                        // With no reference base, the base name and coordinates are cleared and
                        // the method returns; gnssPoint stays set, but the empty base name blocks
                        // the calculation.
                        if (gnssPoint.getRefBaseName().isEmpty()) {
                            baseNameText.setText("");
                            gnssNText.setText("");
                            gnssEText.setText("");
                            gnssHText.setText("");
                            AndroidUtil.SoundToast(getActivity(), R.string.base_translation_tip_NoBaseName);
                            return;
                        } else {
                            baseNameText.setText(gnssPoint.getRefBaseName());
                        }
                    }
                    // Latitude and longitude fill the N and E fields with nine decimals, and
                    // height fills H with four.
                    gnssNText.setText(String.format(Locale.ENGLISH,"%.9f", gnssPoint.getLat84()));
                    gnssEText.setText(String.format(Locale.ENGLISH,"%.9f", gnssPoint.getLon84()));
                    gnssHText.setText(String.format(Locale.ENGLISH,"%.4f", gnssPoint.getHeight()));
                } else {
                    baseNameText.setText("");
                    gnssNText.setText("");
                    gnssEText.setText("");
                    gnssHText.setText("");
                }

            } else if (requestCode == 0x662) {
                PointControlPointDao controlPointDao = new PointControlPointDao(projectPathName);
                knownPoint = controlPointDao.queryByPointName(selectPoint);

                knownNameText.setText(selectPoint);
                if (knownPoint != null) {
                    if (knownPoint != null) {
                        // Coordinates are converted to the selected length unit only for display;
                        // onClickCalculate uses the unconverted values.
                        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
                        double N = UnitUtilities.LengthConvert(knownPoint.getN(), lengthUnit);
                        double E = UnitUtilities.LengthConvert(knownPoint.getE(), lengthUnit);
                        double H = UnitUtilities.LengthConvert(knownPoint.getH(), lengthUnit);
                        // N and E values swap under the same coordinate-order rule as the labels
                        // set in initView, while H always stays in the third field.
                        if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
                            knownNText.setText(String.format(Locale.ENGLISH,"%.4f", N));
                            knownEText.setText(String.format(Locale.ENGLISH,"%.4f", E));
                        } else {
                            knownNText.setText(String.format(Locale.ENGLISH, "%.4f", E));
                            knownEText.setText(String.format(Locale.ENGLISH, "%.4f", N));
                        }
                        knownHText.setText(String.format(Locale.ENGLISH, "%.4f", H));
                    }
                }
            }
        }
    }
}
