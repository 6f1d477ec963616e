/*
 * A form for one position, entered either as latitude, longitude and altitude (BLH) or as north,
 * east and height (NEH), backed by a single PointControlPoint that holds both forms. Values come
 * from typing, from a control point chosen in the open project, or from GNSS fixes averaged over a
 * countdown. syncFields copies values between the edit boxes and controlPoint in either direction.
 * When the project has a projection, it also converts between BLH and NEH so both stay in step.
 * Callers call isPositionValid and then getBlhPosition; setPosition writes in from outside.
 * project is read in initView, so conversions need initView to have run.
 */
package com.galvevex.device.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvevex.project.ControlPointActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.EditTextWithDel;
import com.garrobex.config.SurveyConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.Position3d;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.PointControlPoint;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.Project;
import com.garrobex.gps.GNSSService;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.UnitUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_fragment_coordsurvey)
public class CoordSurveyFragment extends BaseFragment
{
    @ViewInject(R.id.IdRadioGroupCoordType)
    RadioGroup coordTypeGroup;
    @ViewInject(R.id.idLlCoordSurveyNEH)
    LinearLayout nehLayout;
    @ViewInject(R.id.idEtCoordSurvey_N)
    EditTextWithDel nEdit;
    @ViewInject(R.id.idEtCoordSurvey_E)
    EditTextWithDel eEdit;
    @ViewInject(R.id.idEtCoordSurvey_H)
    EditTextWithDel hEdit;
    @ViewInject(R.id.idLlCoordSurveyBLH)
    LinearLayout blhLayout;
    @ViewInject(R.id.idEtCoordSurveyLat)
    EditTextWithDel latEdit;
    @ViewInject(R.id.idEtCoordSurveyLon)
    EditTextWithDel lonEdit;
    @ViewInject(R.id.idEtCoordSurveyAlt)
    EditTextWithDel altEdit;

    @ViewInject(R.id.idTvAltitudeUnit)
    TextView altitudeUnitText;
    @ViewInject(R.id.idTvHeightUnit)
    TextView heightUnitText;
    @ViewInject(R.id.idTvNUnit)
    TextView nUnitText;
    @ViewInject(R.id.idTvEUnit)
    TextView eUnitText;

    /**
     * The single store behind both the BLH and NEH boxes; each sync direction reads or writes it.
     */
    private PointControlPoint controlPoint = new PointControlPoint();
    /**
     * While null, or when the project has no projection, BLH and NEH are never converted into each
     * other.
     */
    private Project project = null;

    @Event(value = {R.id.idIvCoordSurveyPt_Survey, R.id.idIvCoordSurveyPt_LIB})
    private void onChoosePtClick(View v)
    {
        switch (v.getId())
        {
            // Averaging starts only when isGnssReady passes; otherwise that check has already
            // shown a toast with the reason.
            case R.id.idIvCoordSurveyPt_Survey:
                {
                    if (isGnssReady())
                        startSmoothing();
                }
                break;
            // Opens the control point picker with request code 1632, which onActivityResult
            // matches; the "SELECT_POINT" key is also the one the chosen name comes back under.
            case R.id.idIvCoordSurveyPt_LIB:
                {
                    if (app.isProjectOpened())
                    {
                        Intent intent = new Intent(getActivity(), ControlPointActivity.class);
                        intent.putExtra("SELECT_POINT", getString(R.string.title_activity_select_control_point_text));
                        startActivityForResult(intent, 1632);
                    }
                    else
                    {
                        AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
                    }
                }
                break;
        }
    }

    /**
     * Each tap changes only how the latitude or longitude box displays its value.
     */
    @Event(value = {R.id.idIvCoordSurveyLat, R.id.idIvCoordSurveyLon})
    private void onClickLatLon(View v)
    {
        switch (v.getId())
        {
            case R.id.idIvCoordSurveyLat:
                latEdit.cycleFormatMode();
                break;
            case R.id.idIvCoordSurveyLon:
                lonEdit.cycleFormatMode();
                break;
            default:
                break;
        }
    }

    /**
     * Has a side effect: it first writes the visible boxes into controlPoint, then checks the BLH
     * values against latitude [-90, 90], longitude [-180, 180] and height [-9999, 9999], bounds
     * included. In NEH mode with no projection the BLH values are not recomputed, so the check
     * uses the BLH last stored. Example: latitude 91 returns false.
     */
    public boolean isPositionValid()
    {
        boolean bRet = true;
        if (coordTypeGroup.getCheckedRadioButtonId() == R.id.BLHType)
        {
            syncFields(false, CoordType.CT_BLH);
        }
        else
        {
            syncFields(false, CoordType.CT_NEH);
        }
        Position3d pos = controlPoint.getPos(CoordType.CT_BLH);
        if (pos.getLat() < -90f || pos.getLat() > 90f
                || pos.getLon() < -180f || pos.getLon() > 180f
                || pos.getHeight() < -9999 || pos.getHeight() > 9999)
            bRet = false;

        return bRet;
    }

    /**
     * Returns the stored BLH without reading the boxes, so edits count only after isPositionValid
     * or another sync has run.
     */
    public Position3d getBlhPosition()
    {
        return controlPoint.getPos(CoordType.CT_BLH);
    }

    /**
     * Returns null, after isGnssReady's toast, when no fix is usable; otherwise the receiver
     * position passed through app.toLocalCoords. The countdown calls it once a second, so a lost
     * fix also toasts once a second.
     */
    public Position3d getCurrentPosition()
    {
        if (!isGnssReady())
        {
            return null;
        }
        return app.toLocalCoords(new Position3d(app.getGnssService().getGNSS().getPos()));
    }

    /**
     * A running service with a solution status other than NONE is required; if the service is
     * running but app returns no GNSSService, the method still returns true.
     */
    public boolean isGnssReady()
    {
        if (!GNSSService.IsServiceStarted())
        {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_not_connect);
            return false;
        }

        GNSSService gnss = app.getGnssService();
        if (gnss != null && gnss.getGNSS().getSol() == SolutionStatus.NONE)
        {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_not_positioned);
            return false;
        }
        return true;
    }

    /**
     * Holds the running countdown so onDestroyView can stop it.
     */
    private AveragingCountdown averaging = null;

    /**
     * The configured smooth limit sets the number of one-second ticks; runOnUiThread runs the
     * first tick immediately when called from the UI thread.
     */
    protected void startSmoothing()
    {
        int countdown = SurveyConfig.creatInist().getSmoothLimit();
        AveragingCountdown smooth = new AveragingCountdown(getActivity(), countdown);
        averaging = smooth;
        getActivity().runOnUiThread(smooth);
    }

    @Override
    public void onDestroyView()
    {
        // Removes the pending tick and closes the dialog so no later tick touches views that have
        // been torn down.
        if (averaging != null)
        {
            averaging.cancel();
            averaging = null;
        }
        super.onDestroyView();
    }

    /**
     * Shows a large countdown number in a dialog. Each run takes one sample and posts itself again
     * after 1000 ms, and the run after the count reaches zero averages the samples. Example: a
     * limit of 3 shows 3, 2, 1, gathers up to three samples over about three seconds, and the
     * fourth run finishes.
     */
    public class AveragingCountdown implements Runnable
    {
        /**
         * Bound to the thread that creates the countdown, so every tick runs there.
         */
        private Handler handler = new Handler();
        private int remaining = 0;
        private Context context = null;
        private int sampleCount = 0;
        private AlertDialog dialog = null;
        private TextView countText = null;
        private List<Position3d> samples;


        public AveragingCountdown(Context context, int sampleCount)
        {
            this.sampleCount = sampleCount;
            this.samples = new ArrayList<>();
            this.context = context;
            // A limit of zero or less makes the first run finish with no samples: the dialog
            // closes and the fields stay unchanged.
            this.remaining = sampleCount;
            this.countText = new TextView(this.context);
            this.countText.setText(remaining + "");
            this.countText.setTextColor(this.context.getResources().getColor(R.color.color_perference_item_content));
            this.countText.setTextSize(80);
            this.countText.setGravity(Gravity.CENTER);

            // Not cancellable, so the countdown ends only when it finishes or when cancel is
            // called.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.style_transparent_no_title);
            builder.setCancelable(false);
            builder.setTitle("");
            dialog = builder.create();
            dialog.show();
            dialog.setContentView(this.countText);
        }

        private void cancel()
        {
            handler.removeCallbacks(this);
            if (dialog.isShowing())
                dialog.dismiss();
        }

        /**
         * Returns false with no samples; otherwise takes the plain mean of each component.
         * Example: (30.0, 120.0, 10) and (30.2, 120.2, 14) average to (30.1, 120.1, 12). It
         * switches the form to BLH and stores the result, computing NEH only under a projection,
         * so without one the previous NEH stays.
         */
        private boolean finishAveraging()
        {
            Position3d avgPosition = null;
            handler.removeCallbacks(this);
            dialog.dismiss();
            if (samples.size() <= 0)
            {
                return false;
            }

            double lat = 0;
            double lon = 0;
            double height = 0;
            for (Position3d pos : samples)
            {
                lat += pos.getLat();
                lon += pos.getLon();
                height += pos.getHeight();
            }
            // Always true here, since the empty case has already returned.
            if (samples.size() > 0)
            {
                avgPosition = new Position3d(lat / samples.size(), lon / samples.size(), height / samples.size());
                coordTypeGroup.check(R.id.BLHType);
                controlPoint.setPos(avgPosition, CoordType.CT_BLH);
                if (project != null)
                {
                    Position3d posNEH = null;
                    if (project.getCoordinateSystemDatum().getmProjetion().getPrjType() != ProjectionType.NONE)
                    {
                        posNEH = CoordTransf.BLH84_XYh(avgPosition, project.getCoordinateSystemDatum());
                        controlPoint.setPos(posNEH, CoordType.CT_NEH);
                    }
                }
            }
            // Pushes the averaged values from controlPoint into the boxes.
            syncFields(true, CoordType.CT_BLH);
            return true;
        }

        @Override
        public void run()
        {
            if (remaining <= 0)
            {
                finishAveraging();
            }
            else
            {
                countText.setText("" + remaining);
                // A tick without a fix adds no sample but still counts down, so the average can
                // cover fewer samples than ticks.
                Position3d currentPos = getCurrentPosition();
                if (currentPos != null)
                    samples.add(currentPos);
                remaining--;
                handler.postDelayed(this, 1000);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick with request code 1632 is handled, and the name is looked up in
        // the current project's control point table.
        if (resultCode == Activity.RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            String strSelPtName = bundle.getString("SELECT_POINT");
            if (requestCode == 1632)
            {
                PointControlPointDao controlPointDao = new PointControlPointDao(app
                        .getCurrentProject().getProjectName());
                AbstractPoint controlpoint = controlPointDao
                        .queryByPointName(strSelPtName);
                // Both forms are copied from the stored point as they are, with no conversion, so
                // a chosen point keeps its own NEH even without a projection.
                controlPoint.setPos(new Position3d(controlpoint.getLat84(),
                        controlpoint.getLon84(), controlpoint.getHeight()), CoordType.CT_BLH);
                controlPoint.setPos(new Position3d(controlpoint.getN(),
                        controlpoint.getE(), controlpoint.getH()), CoordType.CT_NEH);
                syncFields(true, CoordType.CT_BLH);

            }
        }
    }

    @Override
    protected void initView()
    {
        // The listener is attached before the initial check so that check already hides the NEH
        // layout.
        coordTypeGroup.setOnCheckedChangeListener(coordTypeListener);
        coordTypeGroup.check(R.id.BLHType);
        // Read once; a project opened later is not seen by this form.
        project = app.getCurrentProject();

        // Init fields.
        nEdit.setCoordinateType(5);
        nEdit.setFormatMode(3);
        eEdit.setCoordinateType(5);
        eEdit.setFormatMode(3);
        hEdit.setCoordinateType(5);
        hEdit.setFormatMode(3);
        // Latitude and longitude get their own coordinate types and start in the same format mode,
        // while the four length boxes share one type and format.
        latEdit.setCoordinateType(1);
        latEdit.setFormatMode(0);
        lonEdit.setCoordinateType(2);
        lonEdit.setFormatMode(0);
        altEdit.setCoordinateType(5);
        altEdit.setFormatMode(3);

        // Each label reads "<caption>(<unit name>)" using the configured length unit.
        String unitSymbleTips = getString(SystemConfig.creatInist().getLengthUnit().getNameResId());

        String altitudeUnitDesc = String.format("%s(%s)", getString(R.string.public_altitude_unit), unitSymbleTips);
        String height = String.format("%s(%s)", getString(R.string.public_height), unitSymbleTips);
        String nTips = String.format("%s(%s)", getString(R.string.public_north_orientation), unitSymbleTips); // 北(N)
        String eTips = String.format("%s(%s)", getString(R.string.public_east_orientation), unitSymbleTips); // 东(E)
        altitudeUnitText.setText(altitudeUnitDesc);
        heightUnitText.setText(height);
        nUnitText.setText(nTips);
        eUnitText.setText(eTips);
    }

    /**
     * Stores the position as BLH. NEH is computed only when the project has a projection, X is
     * strictly between -90 and 90 and Y is strictly between -180 and 180; otherwise NEH becomes
     * (0, 0, 0). Example: X exactly 90 gives a zero NEH.
     */
    public void setPosition(Position3d position)
    {
        controlPoint.setPos(position, CoordType.CT_BLH);
        Position3d posNEH = null;
        Position3d zeroPos = new Position3d(0.0, 0.0, 0.0);
        if (project != null
                && project.getCoordinateSystemDatum().getmProjetion().getPrjType() != ProjectionType.NONE
                && (position.getX() > -90f && position.getX() < 90f)
                && (position.getY() > -180f && position.getY() < 180f))
        {
            posNEH = CoordTransf.BLH84_XYh(position, project.getCoordinateSystemDatum());
        }
        else
        {
            posNEH = zeroPos;
        }
        controlPoint.setPos(posNEH, CoordType.CT_NEH);
        syncFields(true, CoordType.CT_BLH);
    }


    /**
     * Only swaps which layout is visible; no values are converted until syncFields runs.
     */
    private RadioGroup.OnCheckedChangeListener coordTypeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            int radioButtonId = group.getCheckedRadioButtonId();
            switch (radioButtonId)
            {
                case R.id.BLHType:
                    nehLayout.setVisibility(View.GONE);
                    blhLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.NEHType:
                    nehLayout.setVisibility(View.VISIBLE);
                    blhLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * true shows controlPoint in the boxes, converting stored lengths to the configured unit.
     * false reads the boxes of the given type, converts typed lengths with MetreConvert, stores
     * them, and under a projection recomputes the other form; without one, the other form is left
     * as it was.
     */
    private void syncFields(boolean toLocalCoords, CoordType coordType)
    { // Synchronize the field values between field edit box to control point
        if (toLocalCoords)
        { // Show control point info to related view.
            LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
            double GPScoordinateAltitude = UnitUtilities.LengthConvert(controlPoint.getHeight(), lengthUnit);
            double GPScoordinateN = UnitUtilities.LengthConvert(controlPoint.getN(), lengthUnit);
            double GPScoordinateE = UnitUtilities.LengthConvert(controlPoint.getE(), lengthUnit);
            double GPScoordinateH = UnitUtilities.LengthConvert(controlPoint.getH(), lengthUnit);
            // Locale.ENGLISH keeps a dot decimal separator whatever the device locale, with four
            // decimals, so 12.3456789 shows as "12.3457".
            altEdit.setText(String.format(Locale.ENGLISH, "%.4f", GPScoordinateAltitude));
            nEdit.setText(String.format(Locale.ENGLISH, "%.4f", GPScoordinateN));
            eEdit.setText(String.format(Locale.ENGLISH, "%.4f", GPScoordinateE));
            hEdit.setText(String.format(Locale.ENGLISH, "%.4f", GPScoordinateH));
            latEdit.setValue(controlPoint.getLat84());
            lonEdit.setValue(controlPoint.getLon84());
        }
        else
        {
            if (coordType == CoordType.CT_BLH)
            {
                double lat = latEdit.getValue();
                double lon = lonEdit.getValue();
                LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
                double altitude = altEdit.getValue();
                double H = UnitUtilities.MetreConvert(altitude, lengthUnit);
                Position3d pos = new Position3d(lat, lon, H);
                controlPoint.setPos(pos, CoordType.CT_BLH);
                Position3d posXYh = null;
                // Converted NEH is stored only under a projection, so NEH can lag behind newly
                // typed BLH.
                if (project != null && project.getCoordinateSystemDatum().getmProjetion().getPrjType() != ProjectionType.NONE)
                {
                    posXYh = CoordTransf.BLH84_XYh(pos, project.getCoordinateSystemDatum());
                    controlPoint.setPos(posXYh, CoordType.CT_NEH);
                }
            }
            else
            {
                double n = nEdit.getValue();
                double e = eEdit.getValue();
                double h = hEdit.getValue();
                LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
                n = UnitUtilities.MetreConvert(n, lengthUnit);
                e = UnitUtilities.MetreConvert(e, lengthUnit);
                h = UnitUtilities.MetreConvert(h, lengthUnit);
                Position3d pos = new Position3d(n, e, h);
                controlPoint.setPos(pos, CoordType.CT_NEH);
                Position3d posBlh84 = null;
                if (project != null && project.getCoordinateSystemDatum().getmProjetion().getPrjType() != ProjectionType.NONE)
                {
                    // The reverse conversion, run only under a projection, so typed NEH updates
                    // BLH only in that case.
                    posBlh84 = CoordTransf.xyh_BLH(pos, project.getCoordinateSystemDatum(), false);
                    controlPoint.setPos(posBlh84, CoordType.CT_BLH);
                }
            }
        }
    }
}
