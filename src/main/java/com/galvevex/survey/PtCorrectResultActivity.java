/*
 * Shows the transformation parameters computed by an earlier point-correction or
 * parameter-calculation screen and lets the user apply them to the current project. loadResultData
 * reads the calculation type and the warning flag from the launching Intent. It picks the matching
 * PtCorrect source, shows only the panels for that type and caches the parameter objects in
 * fields. applyResult later copies those cached objects into the project's CoordinateSystemDatum,
 * so it relies on init having run loadResultData first. Applying saves the project through
 * ProjectDao and re-syncs its point sets; when the warning flag is set, a confirmation dialog
 * comes first.
 */
package com.galvevex.survey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevex.project.ParameterCalculateActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.garrobex.coordinate.BursaParam;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.coordinate.HeightFittingParam;
import com.garrobex.coordinate.LocalParam;
import com.garrobex.coordinate.MolodenskyParam;
import com.garrobex.coordtransf.PtCorrect;
import com.garrobex.databases.PointParameter;
import com.garrobex.databases.ProjectDao;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.TrdUtils;

import java.io.Serializable;
import java.sql.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_ptcorrect_result)
public class PtCorrectResultActivity extends BaseActivity {

    /**
     * Log tag built from the class's simple name.
     */
    public final String tag = PtCorrectResultActivity.class.getSimpleName();

    @ViewInject(R.id.txtMaxHRMS)
    TextView maxHrmsText;
    @ViewInject(R.id.txtMaxVRMS)
    TextView maxVrmsText;

    @ViewInject(R.id.idEtSevenParameterXTranslation)
    EditText sevenParamDxEdit;
    @ViewInject(R.id.idEtSevenParameterYTranslation)
    EditText sevenParamDyEdit;
    @ViewInject(R.id.idEtSevenParameterZTranslation)
    EditText sevenParamDzEdit;
    @ViewInject(R.id.idEtSevenParameterXAxisRotation)
    EditText sevenParamRxEdit;
    @ViewInject(R.id.idEtSevenParameterYAxisRotation)
    EditText sevenParamRyEdit;
    @ViewInject(R.id.idEtSevenParameterZAxisRotation)
    EditText sevenParamRzEdit;
    @ViewInject(R.id.idEtSevenParameterScale)
    EditText sevenParamScaleEdit;

    @ViewInject(R.id.idTxtHeightA0)
    TextView heightA0Text;
    @ViewInject(R.id.idTxtHeightA1)
    TextView heightA1Text;
    @ViewInject(R.id.idTxtHeightA2)
    TextView heightA2Text;
    @ViewInject(R.id.idTxtHeightA3)
    TextView heightA3Text;
    @ViewInject(R.id.idTxtHeightA4)
    TextView heightA4Text;
    @ViewInject(R.id.idTxtHeightA5)
    TextView heightA5Text;

    //十参数
    @ViewInject(R.id.llTenPara)
    LinearLayout tenParamLayout;
    @ViewInject(R.id.idEtTenParameterDx)
    EditText tenParamDxEdit;
    @ViewInject(R.id.idEtTenParameterDy)
    EditText tenParamDyEdit;
    @ViewInject(R.id.idEtTenParameterDz)
    EditText tenParamDzEdit;
    @ViewInject(R.id.idEtTenParameterRx)
    EditText tenParamRxEdit;
    @ViewInject(R.id.idEtTenParameterRy)
    EditText tenParamRyEdit;
    @ViewInject(R.id.idEtTenParameterRz)
    EditText tenParamRzEdit;
    @ViewInject(R.id.idEtTenParameterX0)
    EditText tenParamX0Edit;
    @ViewInject(R.id.idEtTenParameterY0)
    EditText tenParamY0Edit;
    @ViewInject(R.id.idEtTenParameterZ0)
    EditText tenParamZ0Edit;
    @ViewInject(R.id.idEtTenParameterScale)
    EditText tenParamScaleEdit;

    @ViewInject(R.id.llFourPara)
    LinearLayout fourParamLayout;
    @ViewInject(R.id.llHeight)
    LinearLayout heightLayout;
    @ViewInject(R.id.llSevenPara)
    LinearLayout sevenParamLayout;
    @ViewInject(R.id.llHRMS)
    LinearLayout maxHrmsLayout;
    @ViewInject(R.id.llVRMS)
    LinearLayout maxVrmsLayout;

    @ViewInject(R.id.idTxtFourParameterTranslationX)
    TextView fourParamTranslationXText;
    @ViewInject(R.id.idTxtFourParameterTranslationY)
    TextView fourParamTranslationYText;
    @ViewInject(R.id.idTxtFourParameterAngleRotation)
    TextView fourParamAngleText;
    @ViewInject(R.id.idTxtFourParameterScale)
    TextView fourParamScaleText;

    /**
     * Read from the "CalType" extra, defaulting to 1; type 3 runs both the four-parameter and the
     * height-fitting branches of loadResultData and applyResult in one pass.
     */
    private int calType = 1; //1：四参数；2：拟合高程；3：四参数+拟合高程；4、5：七参数；6：十参数
    private LocalParam localParam = null;
    private HeightFittingParam heightFittingParam = null;
    private BursaParam bursaParam = null;
    private MolodenskyParam molodenskyParam = null;
    private PtCorrect ptCorrect = null;
    /**
     * The current project's datum object, fetched in loadResultData and changed in place by
     * applyResult before being set back on the project.
     */
    private CoordinateSystemDatum coordinateSystemDatum = null;
    //警告
    private boolean showWarning = false;

    /**
     * Per-point results passed in the "Res_Lst" extra and forwarded unchanged to the detail
     * screen.
     */
    private List<PointParameter> resultList = null;

    /**
     * Only sets use flags to true and stores parameters for the sets calType covers; flags already
     * enabled in the datum for other sets are left as they are. Example: calType 3 enables both
     * the four-parameter and the height-fitting parameters, while calType 6 touches only the
     * ten-parameter set.
     */
    private void applyResult() {
        if (this.calType == 1 || this.calType == 3) {
            coordinateSystemDatum.setIsFourParamUse(true);
            coordinateSystemDatum.setmFourParm(this.localParam);
        }
        if (this.calType == 2 || this.calType == 3) {
            coordinateSystemDatum.setIsHeightFittingParamUse(true);
            coordinateSystemDatum.setmHeightFittingParam(this.heightFittingParam);
        }
        if (this.calType == 5 || this.calType == 4) {
            coordinateSystemDatum.setIsSevenParamUse(true);
            coordinateSystemDatum.setmSevenParam(this.bursaParam);
        }
        //十参数
        if (this.calType == 6) {
            coordinateSystemDatum.setIsTenParamUse(true);
            coordinateSystemDatum.setmTenParam(this.molodenskyParam);
        }

        // The datum is set back on the project, the update time is stamped and the project's TZD
        // file is deleted through TrdUtils before the project is saved.
        app.getCurrentProject().setCoordinateSystemDatum(coordinateSystemDatum);
        app.getCurrentProject().setUpdateTime(new Date(System.currentTimeMillis()));
        TrdUtils.deleteTZDFile(app.getCurrentProject(), null);
        ProjectDao projectDao = new ProjectDao();
        // After a successful save, the control, loft and survey points are re-synced through the
        // application object, and the screen closes.
        if (projectDao.CreateOrUpdateData(app.getCurrentProject())) {
            Toast.makeText(this, R.string.Pt_Correct_Result_Apply_OK, Toast.LENGTH_SHORT).show();
            app.syncControlPoints();
            app.syncLoftPoints();
            app.syncSurveyPoints();
            this.finish();
        } else {
            Toast.makeText(this, R.string.Pt_Correct_Result_Apply_OK, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Fills the result panels from the Intent extras and the PtCorrect instance, and caches the
     * parameter objects that applyResult later writes to the datum.
     */
    private void loadResultData() {
        Intent intent = this.getIntent();
        this.calType = intent.getIntExtra("CalType", 1);
        this.showWarning = intent.getBooleanExtra("Warnning", false);

        // Types 1 to 3 read PtCorrect from PointCorrectionActivity's static getter and all other
        // types read it from ParameterCalculateActivity's, so the chosen activity must already
        // hold its result before this screen opens.
        if (this.calType == 1 || this.calType == 3 || this.calType == 2) {
            this.ptCorrect = PointCorrectionActivity.getPtCorrect();
        } else {
            this.ptCorrect = ParameterCalculateActivity.getPtCorrect();
        }

        // Every panel is hidden first so that only the ones matching calType become visible below.
        this.fourParamLayout.setVisibility(View.GONE);
        this.heightLayout.setVisibility(View.GONE);
        this.sevenParamLayout.setVisibility(View.GONE);
        this.maxHrmsLayout.setVisibility(View.GONE);
        this.maxVrmsLayout.setVisibility(View.GONE);
        //十参数
        this.tenParamLayout.setVisibility(View.GONE);

        this.coordinateSystemDatum = app.getCurrentProject().getCoordinateSystemDatum();

        if (this.calType == 1 || this.calType == 3) {
            //四参数
            this.fourParamLayout.setVisibility(View.VISIBLE);
            this.maxHrmsLayout.setVisibility(View.VISIBLE);
            this.localParam = this.ptCorrect.GetLocalPara();
            // Each value is shown after its label string: translations with 4 decimals, the
            // rotation angle with 8 and the scale with 10. Example: DX 12.5 is shown as the label
            // followed by "12.5000".
            this.fourParamTranslationXText.setText(String.format(Locale.ENGLISH, "%s%.4f", getString(R.string.project_attribute_translation_X_unit_mi), this.localParam.getDX()));
            this.fourParamTranslationYText.setText(String.format(Locale.ENGLISH, "%s%.4f", getString(R.string.project_attribute_translation_Y_unit_mi), this.localParam.getDY()));
            this.fourParamAngleText.setText(String.format(Locale.ENGLISH, "%s%.8f", getString(R.string.project_attribute_angle_rotation), this.localParam.getRotation_angle()));
            this.fourParamScaleText.setText(String.format(Locale.ENGLISH, "%s%.10f", getString(R.string.project_attribute_scale), this.localParam.getScale()));
            // The maximum HRMS arrives as a ready-made string in the "MaxHrms" extra and is shown
            // as is.
            this.maxHrmsText.setText(intent.getStringExtra("MaxHrms"));
        }
        if (this.calType == 2 || this.calType == 3) {
            //高程拟合
            this.heightLayout.setVisibility(View.VISIBLE);
            this.maxVrmsLayout.setVisibility(View.VISIBLE);
            this.heightFittingParam = this.ptCorrect.GetHTFitPara();
            // The height-fitting coefficients use the default double-to-string conversion rather
            // than a fixed number of decimals.
            this.heightA0Text.setText("A0: " + this.heightFittingParam.getdA0());
            this.heightA1Text.setText("A1: " + this.heightFittingParam.getdA1());
            this.heightA2Text.setText("A2: " + this.heightFittingParam.getdA2());
            this.heightA3Text.setText("A3: " + this.heightFittingParam.getdA3());
            this.heightA4Text.setText("A4: " + this.heightFittingParam.getdA4());
            this.heightA5Text.setText("A5: " + this.heightFittingParam.getdA5());
            this.maxVrmsText.setText(intent.getStringExtra("MaxVrms"));
        }
        if (this.calType == 4 || this.calType == 5) {
            //七参数
            this.sevenParamLayout.setVisibility(View.VISIBLE);
            this.maxHrmsLayout.setVisibility(View.VISIBLE);
            this.bursaParam = this.ptCorrect.GetBursaPara();

            // The seven-parameter values are shown in editable fields with 6 decimals (scale with
            // 10), but applyResult stores the bursaParam object, so edits made in these fields are
            // not what gets applied.
            this.sevenParamDxEdit.setText(String.format(Locale.ENGLISH, "%.6f", this.bursaParam.getDx()));
            this.sevenParamDyEdit.setText(String.format(Locale.ENGLISH, "%.6f", this.bursaParam.getDy()));
            this.sevenParamDzEdit.setText(String.format(Locale.ENGLISH, "%.6f", this.bursaParam.getDz()));
            this.sevenParamRxEdit.setText(String.format(Locale.ENGLISH, "%.6f", this.bursaParam.getRx()));
            this.sevenParamRyEdit.setText(String.format(Locale.ENGLISH, "%.6f", this.bursaParam.getRy()));
            this.sevenParamRzEdit.setText(String.format(Locale.ENGLISH, "%.6f", this.bursaParam.getRz()));
            this.sevenParamScaleEdit.setText(String.format(Locale.ENGLISH, "%.10f", this.bursaParam.getScale()));
            this.maxHrmsText.setText(intent.getStringExtra("MaxHrms"));

            // Debug log of the unformatted seven-parameter values.
            String strParams = String.format(Locale.ENGLISH,
                    " Dx: " + this.bursaParam.getDx() + "\n" +
                            " Dy: " + this.bursaParam.getDy() + "\n" +
                            " Dz: " + this.bursaParam.getDz() +
                            "Rx: " + this.bursaParam.getRx() + "\n" +
                            "Ry:" + this.bursaParam.getRy() + "\n" +
                            "Rz:" + this.bursaParam.getRz() + "\n" +
                            "Scale: " + this.bursaParam.getScale());
            Log.d(tag, strParams);
        }

        //十参数
        if (this.calType == 6) {
            // The ten-parameter panel uses the same layout as the seven-parameter one: 6 decimals
            // for each value, including the X0/Y0/Z0 values, and 10 decimals for the scale.
            this.tenParamLayout.setVisibility(View.VISIBLE);
            this.maxHrmsLayout.setVisibility(View.VISIBLE);

            this.tenParamDxEdit.setText(String.format(Locale.ENGLISH, "%.6f", this.molodenskyParam.getDx()));
            this.tenParamDyEdit.setText(String.format(Locale.ENGLISH, "%.6f", this.molodenskyParam.getDy()));
            this.tenParamDzEdit.setText(String.format(Locale.ENGLISH, "%.6f", this.molodenskyParam.getDz()));
            this.tenParamRxEdit.setText(String.format(Locale.ENGLISH, "%.6f", this.molodenskyParam.getRx()));
            this.tenParamRyEdit.setText(String.format(Locale.ENGLISH, "%.6f", this.molodenskyParam.getRy()));
            this.tenParamRzEdit.setText(String.format(Locale.ENGLISH, "%.6f", this.molodenskyParam.getRz()));
            this.tenParamX0Edit.setText(String.format(Locale.ENGLISH, "%.6f", this.molodenskyParam.getX0()));
            this.tenParamY0Edit.setText(String.format(Locale.ENGLISH, "%.6f", this.molodenskyParam.getY0()));
            this.tenParamZ0Edit.setText(String.format(Locale.ENGLISH, "%.6f", this.molodenskyParam.getZ0()));
            this.tenParamScaleEdit.setText(String.format(Locale.ENGLISH, "%.10f", this.molodenskyParam.getScale()));
            this.maxHrmsText.setText(intent.getStringExtra("MaxHrms"));
        }

        // This is an unchecked cast; the list is null when the extra is absent, and in that case
        // the Detail button does nothing.
        this.resultList = (List<PointParameter>) intent.getSerializableExtra("Res_Lst");
        if (this.resultList != null) {
            Log.d(tag, "ResultActivity LstSize: " + this.resultList.size());
        }
    }

    @Override
    protected void init() {
        // init is the BaseActivity setup hook; it sets the title and then fills the panels.
        getSupportActionBar().setTitle(R.string.Pt_Correct_Result_Hint);
        loadResultData();
    }

    /**
     * A single xUtils event handler serves all three buttons and tells them apart by view id.
     */
    @Event({R.id.idbtnPtResultCancel, R.id.idbtnPtResultApply, R.id.idbtnPtResultDetail})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.idbtnPtResultCancel:
                this.finish();
                break;
            case R.id.idbtnPtResultDetail:
                // The detail screen opens only when there is at least one result to list.
                if (this.resultList != null && this.resultList.size() > 0) {
                    Intent resultIntent = new Intent(this, ParaListResultActivity.class);
                    resultIntent.putExtra("Res_Lst", (Serializable) this.resultList);
                    this.startActivity(resultIntent);
                }
                break;
            case R.id.idbtnPtResultApply:
                // With the warning flag set, the method plays a sound and shows a dialog that
                // cannot be dismissed by tapping outside it. Cancel leaves everything unchanged
                // and only OK applies the parameters.
                if (this.showWarning) {
                    AndroidUtil.Sound(this);
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.public_tips))
                            .setCancelable(false)
                            .setMessage(getString(R.string.Pt_Correct_Result_MAXRMS_Hint))
                            .setNegativeButton(getString(R.string.public_tips_Dialog_Cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setPositiveButton(getString(R.string.public_tips_Dialog_OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Qualified this reaches the activity from inside the
                                    // anonymous listener.
                                    PtCorrectResultActivity.this.applyResult();
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                } else {
                    this.applyResult();
                }
                break;
        }
    }
}
