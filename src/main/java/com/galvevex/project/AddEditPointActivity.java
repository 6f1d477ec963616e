/*
 * Collects one point pair for a parameter calculation: a source point given as latitude, longitude
 * and height, and a target point given as north, east and height in the configured length unit.
 * Fields are filled by typing, by picking a survey point (request 1632) or a control point
 * (request 1633) whose name comes back through onActivityResult, by loading a PointParameter when
 * opened in edit mode, or by averaging GNSS fixes over a countdown for the source position.
 * SystemConfig supplies the length unit and the north/east order. Each fill converts stored values
 * into the display unit, and saveParameter converts them back. On save the pair goes back to the
 * caller as a PointParameter extra under "ADD_EDIT_PARAMETER" with RESULT_OK.
 */
package com.galvevex.project;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.garrobex.config.SurveyConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.CoordOrder;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.Position3d;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.databases.PointControlPoint;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.PointParameter;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.gps.GNSSService;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.UnitUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_add_edit_point)
public class AddEditPointActivity extends BaseActivity {
    /**
     * Source fields hold geodetic latitude, longitude and height; target fields hold plane
     * coordinates and height in the display unit.
     */
    @ViewInject(R.id.idEtAddEditPointSourcePointName) EditTextWithDel sourcePointName;
    @ViewInject(R.id.idEtAddEditPointSourceLatitude) EditTextWithDel sourceLatitude;
    @ViewInject(R.id.idEtAddEditPointSourceLongitude) EditTextWithDel sourceLongitude;
    @ViewInject(R.id.idEtAddEditPointSourceAltitude) EditTextWithDel sourceAltitude;

    @ViewInject(R.id.idEtAddEditPointTargetPointName) EditTextWithDel targetPointName;
    @ViewInject(R.id.idEtAddEditPointTargetE) EditTextWithDel targetEast;
    @ViewInject(R.id.idEtAddEditPointTargetN) EditTextWithDel targetNorth;
    @ViewInject(R.id.idEtAddEditPointTargetAltitude) EditTextWithDel targetAltitude;

    /**
     * Label texts are set in init, and which of the first two labels reads north depends on the
     * coordinate order.
     */
    @ViewInject(R.id.idEtAddEditPointLabelN) TextView labelFirst;
    @ViewInject(R.id.idEtAddEditPointLabelE) TextView labelSecond;
    @ViewInject(R.id.idEtAddEditPointLabelH) TextView labelHeight;
    @ViewInject(R.id.idTVAltitudeUnit) TextView altitudeUnitLabel;

    /**
     * Whether add mode;
     */
    private boolean isAddMode = false;

    /**
     * Copies a control point's plane coordinates into the target fields, converted with
     * LengthConvert and written with four decimals. With CR_NEH the north value goes to
     * targetNorth; under any other order the two are swapped, so targetEast receives north and
     * targetNorth receives east. A null point leaves every field unchanged, and the name is copied
     * only in add mode because edit mode locks it.
     */
    @SuppressLint("SetTextI18n")
    private void fillFromControlPoint(PointControlPoint clPoint) {
        if (clPoint != null) {
            // Fill the name only in add mode.
            if (isAddMode)
                targetPointName.setText(clPoint.getPointName());
            LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
            double navigatorNorth_C = UnitUtilities.LengthConvert(clPoint.getN(),lengthUnit);
            double navigatorEast_C = UnitUtilities.LengthConvert(clPoint.getE(),lengthUnit);
            double navigatorHeight_C = UnitUtilities.LengthConvert(clPoint.getH(),lengthUnit);

            if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
                targetNorth.setText(String.format(Locale.ENGLISH, "%.4f", navigatorNorth_C));
                targetEast.setText(String.format(Locale.ENGLISH, "%.4f", navigatorEast_C));
            } else {
                targetEast.setText(String.format(Locale.ENGLISH,  "%.4f", navigatorNorth_C));
                targetNorth.setText(String.format(Locale.ENGLISH,  "%.4f", navigatorEast_C));
            }
            targetAltitude.setText(String.format(Locale.ENGLISH, "%.4f", navigatorHeight_C));
        }
    }
    /**
     * Latitude and longitude go through setValue as stored, while height is converted to the
     * display unit with four decimals. A null point changes nothing, and the name is filled only
     * in add mode since edit mode locks the name field.
     */
    @SuppressLint("SetTextI18n")
    private void fillFromSurveyPoint(PointSurveyPoint surveyPoint) {
        if (surveyPoint != null) {
            // Fill the name only in add mode.
            if (isAddMode) sourcePointName.setText(surveyPoint.getPointName());
            sourceLatitude.setValue(surveyPoint.getLat84());
            sourceLongitude.setValue(surveyPoint.getLon84());
            LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
            double height_C = UnitUtilities.LengthConvert(surveyPoint.getHeight(),lengthUnit);
            sourceAltitude.setText(String.format(Locale.ENGLISH, "%.4f", height_C));
        }
    }
    /**
     * Each icon changes only its own field's format mode; any other id is ignored.
     */
    private void onSourceIconClick(int id) {
        switch (id) {
            case R.id.idIvAddEditPointSourceLatitude:
                sourceLatitude.cycleFormatMode();
                break;
            case R.id.idIvAddEditPointSourceLongitude:
                sourceLongitude.cycleFormatMode();
                break;
        }
    }


    /**
     * Passes request code 1633, which onActivityResult uses to send the chosen name to
     * fillFromControlPoint.
     */
    private void selectControlPoint() {
        app.startActivityWithExtras(this, ControlPointActivity.class, getString(R.string.title_activity_select_control_point_text), AddEditPointActivity.class.getName(), 1633);
    }

    /**
     * Save parameter.
     */
    private void saveParameter() {
        String sourceName = sourcePointName.getText().toString();
        Position3d source3d = new Position3d();
        Double sourceB = sourceLatitude.getValue();
        Double sourceL = sourceLongitude.getValue();
        double sourceHeight = sourceAltitude.getValue();

        String targetName = targetPointName.getText().toString();
        double targetN = targetNorth.getValue();
        double targetE = targetEast.getValue();
        double targetHeight = targetAltitude.getValue();

        // Undo the display swap: under CR_ENH the field bound to targetEast holds the north value.
        // Example: north 3500000.1234 and east 500000.5678 show 3500000.1234 in targetEast, so
        // targetN is read from it.
        if(SystemConfig.creatInist().getCoordOrder()== CoordOrder.CR_ENH)
        {
            targetN = targetEast.getValue();
            targetE = targetNorth.getValue();
        }

        // Plane coordinates and both heights go back through MetreConvert; latitude and longitude
        // are stored as read.
        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
        double Target_N_M = UnitUtilities.MetreConvert(targetN,lengthUnit);
        double Target_E_M = UnitUtilities.MetreConvert(targetE,lengthUnit);
        double Target_H_M = UnitUtilities.MetreConvert(targetHeight,lengthUnit);
        double Source_H_M = UnitUtilities.MetreConvert(sourceHeight,lengthUnit);

        // Either name empty keeps the screen open with a toast and sets no result, even though the
        // values above were already read and converted.
        if (TextUtils.isEmpty(sourceName) || TextUtils.isEmpty(targetName))
        {
            AndroidUtil.SoundToast(this,R.string.public_tips_point_name_empty);
        }
        else
        {
            PointParameter parameter = new PointParameter();
            parameter.setSource_PointName(sourceName);
            parameter.setSource_B(sourceB);
            parameter.setSource_L(sourceL);
            parameter.setSource_H(Source_H_M);
            parameter.setTarget_PointName(targetName);
            parameter.setTarget_N(Target_N_M);
            parameter.setTarget_E(Target_E_M);
            parameter.setTarget_H(Target_H_M);
            // The caller reads the pair from this extra after finish returns RESULT_OK.
            Intent intent = new Intent();
            intent.putExtra("ADD_EDIT_PARAMETER", parameter);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    /**
     * Passes request code 1632, which onActivityResult uses to send the chosen name to
     * fillFromSurveyPoint.
     */
    private void selectSurveyPoint() {
        app.startActivityWithExtras(this, SurveyPointActivity.class, getString(R.string.title_activity_survey_point_database_text), AddEditPointActivity.class.getName(), 1632);
    }
    /**
     * xUtils binds these six view ids to this handler, and each maps to one action in the switch.
     */
    @Event({R.id.idIvAddEditPointSourceLatitude, R.id.idIvAddEditPointSourceLongitude, R.id.idBtAddEditPointOk,
            R.id.idIvAddEditPointSourcePointNameLocation, R.id.idIvAddEditPointSourcePointNameLibrary, R.id.idIvAddEditPointTargetPointName})
    private void onClick(View view) {
        switch (view.getId()) {
            // Source.
            case R.id.idIvAddEditPointSourceLatitude:
            case R.id.idIvAddEditPointSourceLongitude:
                onSourceIconClick(view.getId());
                break;
            case R.id.idIvAddEditPointSourcePointNameLocation: // Get location point.
                locateSourcePoint();
                break;
            case R.id.idIvAddEditPointSourcePointNameLibrary:
                selectSurveyPoint();
                break;


            // Target.
            case R.id.idIvAddEditPointTargetPointName:
                selectControlPoint();
                break;

            // Save.
            case R.id.idBtAddEditPointOk:
                saveParameter();
                break;

        }
    }

    /**
     * Averaging starts only when isGnssReady passes; otherwise it has already shown the matching
     * toast.
     */
    private void locateSourcePoint() {
        // 位置跟踪
        if (isGnssReady()) startSampling();
    }
    /**
     * Returns false with a toast when the service is not started, or when it is started and its
     * solution status is NONE. A null service object skips the second check and counts as ready.
     * readCurrentPosition calls this on every sampling tick, so a lost fix shows the toast again
     * each second.
     */
    public boolean isGnssReady() {
        if(!GNSSService.IsServiceStarted()) {
            AndroidUtil.SoundToast(this, R.string.public_tips_not_connect);
            return false;
        }
        GNSSService navigatorservice = app.getGnssService();
        if (navigatorservice != null && navigatorservice.getGNSS().getSol() == SolutionStatus.NONE){
            AndroidUtil.SoundToast(this, R.string.public_tips_not_positioned);
            return false;
        }
        return true;
    }

    /**
     * Kept so onDestroy can stop the countdown; each startSampling call replaces the reference.
     */
    private SamplingCountdown sampling = null;

    /** Start sampling. */
    protected void startSampling() {
        // The smooth limit is used as the number of one-second ticks, so it sets both the count
        // shown and the most samples taken.
        int smoothLimit = SurveyConfig.creatInist().getSmoothLimit();
        sampling = new AddEditPointActivity.SamplingCountdown(this, smoothLimit);
        // Called from the click handler on the UI thread, runOnUiThread runs the first tick at
        // once, so the first sample is taken without delay.
        runOnUiThread(sampling);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick stops reposts after the activity is gone, and dismissing keeps
        // the dialog from outliving its window.
        if (sampling != null) {
            sampling.cancel();
            sampling = null;
        }
        super.onDestroy();
    }

    /**
     * Samples the current position once per second on the main thread, then fills the source
     * fields with the average. The constructor shows a non-cancelable dialog with the remaining
     * count, and run reposts itself through handler until remaining reaches zero. Example with
     * seconds = 3: ticks at 0, 1 and 2 s show 3, 2 and 1 and each adds a sample if one is
     * available; the tick at 3 s averages up to three samples.
     */
    public class SamplingCountdown implements Runnable {
        private Handler handler = null;
        private Context context = null;
        private AlertDialog dialog = null;
        private TextView tvCountdown = null;
        private int remaining = 0;
        private int seconds = 0;
        private List<Position3d> samples = null;

        /**
         * new Handler() binds to the constructing thread's Looper, which is the UI thread when
         * built from startSampling, so every tick runs there and may touch views.
         */
        public SamplingCountdown(Context context, int seconds) {
            handler = new Handler();
            this.seconds = seconds;
            this.samples = new ArrayList<>();
            this.context = context;

            this.remaining = this.seconds;
            tvCountdown = new TextView(this.context);
            tvCountdown.setText(remaining + "");
            tvCountdown.setTextColor(this.context.getResources().getColor(R.color.color_perference_item_content));
            tvCountdown.setTextSize(80);
            tvCountdown.setGravity(Gravity.CENTER);

            AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.style_transparent_no_title);
            builder.setCancelable(false);
            builder.setTitle("");
            dialog = builder.create();
            dialog.show();
            // The content view is set after show so the dialog displays only the large countdown
            // text.
            dialog.setContentView(tvCountdown);
        }

        /**
         * Stops the next tick and dismisses the dialog only if it is still showing.
         */
        private void cancel() {
            handler.removeCallbacks(this);
            if (dialog.isShowing())
                dialog.dismiss();
        }

        /**
         * Stops ticking and dismisses the dialog, then returns false without touching any field
         * when no sample was collected. Otherwise it writes the arithmetic mean, e.g. latitudes
         * 30.000000001 and 30.000000003 give 30.000000002, written with nine decimals; height is
         * converted to the display unit with four decimals.
         */
        private boolean finishAndFill() {
            handler.removeCallbacks(this);
            dialog.dismiss();
            if(samples.size() <= 0) return false;

            double pdLatitude = 0;
            double pdLongitude = 0;
            double pdAltitude = 0;
            for (Position3d pos : this.samples) {
                pdLatitude += pos.getLat();
                pdLongitude += pos.getLon();
                pdAltitude += pos.getHeight();
            }
            if(this.samples.size() > 0) {
                pdLatitude /= this.samples.size();
                pdLongitude /= this.samples.size();
                pdAltitude /= this.samples.size();
            }

            Position3d pos = new Position3d(pdLatitude,pdLongitude,pdAltitude);
            // Update fill text.
            sourceLatitude.setText(String.format(Locale.ENGLISH, "%.9f", pos.getLat()));
            sourceLongitude.setText(String.format(Locale.ENGLISH, "%.9f", pos.getLon()));
            LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
            double height_C = UnitUtilities.LengthConvert(pos.getHeight(),lengthUnit);
            sourceAltitude.setText(String.format(Locale.ENGLISH, "%.4f", height_C));
            return true;
        }

        @Override
        public void run() {
            // remaining <= 0 also covers a smooth limit of zero or less, which finishes on the
            // first tick with no samples and leaves the fields as they were.
            if (remaining <= 0) {
                finishAndFill();
            } else {
                tvCountdown.setText(remaining + "");
                // A null position is skipped, so fewer samples than ticks may be averaged.
                Position3d pos = readCurrentPosition();
                if (pos != null) {
                    samples.add(pos);
                }

                remaining--;
                // Reposts on the same handler; cancel and finishAndFill remove this pending
                // callback.
                handler.postDelayed(this, 1000);
            }
        }
    }

    /**
     * Copies the receiver's current position and returns it converted by app.toLocalCoords;
     * returns null when isGnssReady fails.
     */
    public Position3d readCurrentPosition(){
        Position3d pos = null;
        if(!isGnssReady()) return pos;
        pos = new Position3d(app.getGnssService().getGNSS().getPos());

        return app.toLocalCoords(pos);
    }

    /**
     * Init.
     */
    @Override
    protected void init() {
        getSupportActionBar();

        sourcePointName.setCoordinateType(5);
        sourcePointName.setFormatMode(3);
        targetPointName.setCoordinateType(5);
        targetPointName.setFormatMode(3);

        targetEast.setCoordinateType(5);
        targetEast.setFormatMode(3);
        targetNorth.setCoordinateType(5);
        targetNorth.setFormatMode(3);
        targetAltitude.setCoordinateType(5);
        targetAltitude.setFormatMode(3);

        // Latitude and longitude are the only fields given types 1 and 2 with mode 0, and they are
        // the fields whose format the icon clicks cycle.
        sourceLatitude.setCoordinateType(1);
        sourceLatitude.setFormatMode(0);
        sourceLongitude.setCoordinateType(2);
        sourceLongitude.setFormatMode(0);
        sourceAltitude.setCoordinateType(5);
        sourceAltitude.setFormatMode(3);
        // Every plane and height label carries the unit name, and the first two labels swap
        // between north and east under the same order check used when filling.
        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
        String unitName = getString(lengthUnit.getNameResId());
        String idEtAddEditNorthName = getString(R.string.public_north_orientation);
        String idEtAddEditEastName = getString(R.string.public_east_orientation);
        String idEtAddEditHeightName = getString(R.string.public_height);
        String altitudename = getString(R.string.public_altitude_unit);
        String pdsheightaltitudeunit = altitudename + "(" + unitName + ")";
        altitudeUnitLabel.setText(pdsheightaltitudeunit);
        if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
            labelFirst.setText(String.format("%s(%s)", idEtAddEditNorthName, unitName));
            labelSecond.setText(String.format("%s(%s)", idEtAddEditEastName, unitName));
            labelHeight.setText(String.format("%s(%s)", idEtAddEditHeightName, unitName));
        } else {
            labelFirst.setText(String.format("%s(%s)", idEtAddEditEastName, unitName));
            labelSecond.setText(String.format("%s(%s)", idEtAddEditNorthName, unitName));
            labelHeight.setText(String.format("%s(%s)", idEtAddEditHeightName, unitName));
        }


        // The action bar title selects the mode: a missing title falls back to the add title and
        // so to add mode, and the edit title loads the passed PointParameter. Any other title
        // leaves isAddMode false and nothing prefilled.
        Intent intent = getIntent();
        if (intent != null) {
            String actionbarTitle = intent.getStringExtra("ACTION_BAR_TITLE");
            if (TextUtils.isEmpty(actionbarTitle))
                actionbarTitle = getString(R.string.title_activity_parameter_calculate_add_point_name_text);
            getSupportActionBar().setTitle(actionbarTitle);
            if (getString(R.string.title_activity_parameter_calculate_add_point_name_text).equals(actionbarTitle)) {
                isAddMode = true;
            } else if (getString(R.string.title_activity_parameter_calculate_edit_point_name_text).equals(actionbarTitle)) {
                PointParameter pointPair = (PointParameter) intent
                        .getSerializableExtra("ADD_EDIT_PARAMETER");
                // Edit mode shows the stored pair converted to the display unit and locks both
                // names, so later picks from the point lists change coordinates only. The same
                // north/east swap as fillFromControlPoint applies.
                if (pointPair != null) {
                    sourcePointName.setText(pointPair.getSource_PointName());
                    sourceLatitude.setValue(pointPair.getSource_B());
                    sourceLongitude.setValue(pointPair.getSource_L());
                    double source_H_C = UnitUtilities.LengthConvert(pointPair.getSource_H(),lengthUnit);
                    sourceAltitude.setText(String.format(Locale.ENGLISH, "%.4f", source_H_C));
                    sourcePointName.setEnabled(false);
                    sourcePointName.setFocusable(false);
                    targetPointName.setText(pointPair.getTarget_PointName());

                    double navigatorNorth_C = UnitUtilities.LengthConvert(pointPair.getTarget_N(),lengthUnit);
                    double navigatorEast_C = UnitUtilities.LengthConvert(pointPair.getTarget_E(),lengthUnit);
                    double navigatorHeight_C = UnitUtilities.LengthConvert(pointPair.getTarget_H(),lengthUnit);

                    if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
                        targetNorth.setText(String.format(Locale.ENGLISH,"%.4f", navigatorNorth_C));
                        targetEast.setText(String.format(Locale.ENGLISH,  "%.4f", navigatorEast_C));
                    } else {
                        targetEast.setText(String.format(Locale.ENGLISH, "%.4f", navigatorNorth_C));
                        targetNorth.setText(String.format(Locale.ENGLISH,"%.4f", navigatorEast_C));
                    }
                    targetAltitude.setText(String.format(Locale.ENGLISH, "%.4f", navigatorHeight_C));
                    targetPointName.setEnabled(false);
                    targetPointName.setFocusable(false);
                }
            }
        }
    }

    /**
     * Both request codes expect the chosen point name under "SELECT_POINT" and look it up in the
     * current project's database. A non-OK result, an empty name or a name with no record changes
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case 1632:
                    String sourcePointName = data.getExtras().getString("SELECT_POINT");
                    if(!TextUtils.isEmpty(sourcePointName)) {
                        String projectName = app.getCurrentProject().getProjectName();
                        PointSurveyPointDao dao = new PointSurveyPointDao(projectName);
                        PointSurveyPoint surveyPoint = dao.querySurveyPointByPointName(sourcePointName);
                        if(surveyPoint != null){
                            fillFromSurveyPoint(surveyPoint);
                        }
                    }
                    break;
                case 1633:
                    String targetPointName = data.getExtras().getString("SELECT_POINT");
                    if(!TextUtils.isEmpty(targetPointName)) {
                        String projectName = app.getCurrentProject().getProjectName();
                        PointControlPointDao dao = new PointControlPointDao(projectName);
                        PointControlPoint controlPoint = dao.queryByPointName(targetPointName);
                        if(controlPoint != null){
                            fillFromControlPoint(controlPoint);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The first back press opens a confirmation dialog and does not call the superclass. OK
     * finishes without setting a result, while Cancel only closes the dialog. Repeated key events
     * and other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && AddEditPointActivity.class.equals(AddEditPointActivity.class)) {
            new AlertDialog.Builder(this).setTitle(R.string.public_tips).setMessage(R.string.public_tips_saveData)
                    .setNegativeButton(R.string.public_tips_Dialog_Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setPositiveButton(R.string.public_tips_Dialog_OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).create().show();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
