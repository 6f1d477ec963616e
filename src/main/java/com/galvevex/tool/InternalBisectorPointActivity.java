/*
 * Lets the user name three points and a distance, looks each point up in the open project's
 * survey, control and loft point databases, and passes their plane coordinates and the distance in
 * metres to Utilities.IBBPPoint, whose result opens CalculateResultActivity. Names come either
 * from typing or from PointDatabaseManageActivity, whose reply in onActivityResult fills a name
 * field and records which database the point came from. Two three-slot lists, coordinates and
 * pointDbTypes, are shared by position: slot 0 is A, 1 is B, 2 is C. init must run first, since it
 * creates both lists and, only when a project is open, the three DAOs that the calculation checks
 * for.
 */
package com.galvevex.tool;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galvevex.project.PointDatabaseManageActivity;
import com.galvevex.project.fragment.ControlPointDatatbaseFragment;
import com.galvevex.project.fragment.LoftPointDatatbaseFragment;
import com.galvevex.project.fragment.SurveyPointDatatbaseFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.LengthUnit;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.PointLoftPointDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.CoordUtils;
import com.garrobex.utils.UnitUtilities;
import com.garrobex.utils.Utilities;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateList;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 三点内角平分点
 */
@ContentView(R.layout.layout_activity_internal_bisector)
public class InternalBisectorPointActivity extends BaseActivity {

    /**
     * Name fields for points A, B and C; each is also a click target that opens the point picker,
     * and a picked name is written back into it.
     */
    @ViewInject(R.id.idTvIBPointA)
    EditTextWithDel pointAInput;

    @ViewInject(R.id.idTvIBPointB)
    EditTextWithDel pointBInput;

    @ViewInject(R.id.idTvIBPointC)
    EditTextWithDel pointCInput;

    /**
     * Distance entered in the configured length unit, converted to metres before the calculation.
     */
    @ViewInject(R.id.idEtIBBPMetre)
    EditTextWithDel metreInput;

    /**
     * Label that init sets to the distance caption followed by the unit name in parentheses.
     */
    @ViewInject(R.id.idTVBP)
    TextView resultText;

    /**
     * Resolved coordinates of A, B and C in slots 0 to 2; a slot is replaced only when its point
     * resolves, so otherwise it keeps an earlier value or the empty Coordinate from init.
     */
    private CoordinateList coordinates;

    /**
     * Survey point db data access object.
     */
    private PointSurveyPointDao surveyPointDao;

    /**
     * Control point db data access object.
     */
    private PointControlPointDao controlPointDao;

    /**
     * Loft point db data access object.
     */
    private PointLoftPointDao loftPointDao;

    /**
     * Point database type list.
     */
    private ArrayList pointDbTypes;

    /**
     * Opens the point picker for A with request code 1633, so onActivityResult puts the reply in
     * slot 0; B and C use 1634 and 1635 the same way.
     */
    @Event(R.id.idTvIBPointA)
    private void onClickPointA(View v) {
        // Without an open project there is nothing to pick from, so the picker is not started;
        // only A's handler checks this.
        if(! app.isProjectOpened()) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_open_project);
            return;
        }

        app.startActivityWithExtras(this, PointDatabaseManageActivity.class, null, InternalBisectorPointActivity.class.getName(), 1633);
    }

    @Event(R.id.idTvIBPointB)
    private void onClickPointB(View v) {
        app.startActivityWithExtras(this, PointDatabaseManageActivity.class, null, InternalBisectorPointActivity.class.getName(), 1634);
    }

    @Event(R.id.idTvIBPointC)
    private void onClickPointC(View v) {
        app.startActivityWithExtras(this, PointDatabaseManageActivity.class, null, InternalBisectorPointActivity.class.getName(), 1635);
    }

    /**
     * Empties all four inputs and forgets where the points were picked from, so the next
     * calculation searches all three databases again for each name.
     */
    @Event(R.id.idRLIBClear)
    private void onClickClear(View v) {
        pointAInput.setText("");
        pointBInput.setText("");
        pointCInput.setText("");
        metreInput.setText("");
        pointDbTypes.set(0, "");
        pointDbTypes.set(1, "");
        pointDbTypes.set(2, "");
    }

    /**
     * Validates the inputs, resolves A, B and C in that order, then computes; the first failing
     * step shows a toast and returns, so no result activity is started.
     */
    @Event(R.id.idRLIBCalculate)
    private void onClickCalculate(View v) {

        String pointAName = pointAInput.getText().toString();
        String pointBName = pointBInput.getText().toString();
        String pointCName = pointCInput.getText().toString();
        String inputBPDis = metreInput.getText().toString();

        // Each empty field is reported by name through the same template, checked in the order A,
        // B, C, then the distance.
        if(TextUtils.isEmpty(pointAName)) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.public_point_A)));
            return;
        }
        if(TextUtils.isEmpty(pointBName)) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.public_point_B)));
            return;
        }
        if(TextUtils.isEmpty(pointCName)) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.public_point_C)));
            return;
        }
        if(TextUtils.isEmpty(inputBPDis)) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.inter_bisector_bp)));
            return;
        }

        // The DAOs exist only if a project was open when init ran, so their absence means there is
        // no database to query.
        if(surveyPointDao == null || controlPointDao == null || loftPointDao == null) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_open_project);
            return;
        }

        PointSurveyPoint surveyPoint;
        AbstractPoint controlPoint;
        AbstractPoint loftPoint;

        //PointA
        if(pointDbTypes.get(0).toString().isEmpty()) {
            // No source was recorded for A, so all three databases are searched by name and the
            // name must occur in exactly one. For example, a name found only in the control
            // database gives ckCount 1 and that point is used; a name found in both control and
            // loft gives 2 and is refused as not unique.
            surveyPoint = surveyPointDao.querySurveyPointByPointName(pointAName);
            controlPoint = controlPointDao.queryByPointName(pointAName);
            loftPoint = loftPointDao.queryByPointName(pointAName);
            int ckCount = 0;
            if(surveyPoint != null)
                ckCount++;
            if(controlPoint != null)
                ckCount++;
            if(loftPoint != null)
                ckCount++;
            if(ckCount == 0) {
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointAName, "Survey/Control/Loft point db."));
                return;
            }
            else if(ckCount > 1) {
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notuniq_which), pointAName, "Survey/Control/Loft point db."));
                return;
            }
            Coordinate tempCoordinate = null;
            // Survey points are converted through CoordUtils.blh2nehByBasePoint with the current
            // project; control and loft points already hold E, N, H, which go into the Coordinate
            // as x, y, z in that order.
            if(surveyPoint != null)
                tempCoordinate = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            else if(controlPoint != null)
                tempCoordinate = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            else if(loftPoint != null)
                tempCoordinate = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            coordinates.set(0, tempCoordinate);
        }
        else {
            // A source was recorded by the picker, so only that database is queried; the stored
            // value is compared with the fragment class names, and a name missing there is
            // reported even if another database has it.
            String pointADbType = pointDbTypes.get(0).toString();
            Coordinate tempCoordinate = null;
            if(pointADbType.equals(SurveyPointDatatbaseFragment.class.getName())) {
                surveyPoint = surveyPointDao.querySurveyPointByPointName(pointAName);
                if(surveyPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointAName, "Survey point db."));
                    return;
                }
                tempCoordinate = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            }
            else if(pointADbType.equals(ControlPointDatatbaseFragment.class.getName())) {
                controlPoint = controlPointDao.queryByPointName(pointAName);
                if(controlPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointAName, "Control point db."));
                    return;
                }
                tempCoordinate = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            }
            else if(pointADbType.equals(LoftPointDatatbaseFragment.class.getName())) {
                loftPoint = loftPointDao.queryByPointName(pointAName);
                if(loftPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointAName, "Loft point db."));
                    return;
                }
                tempCoordinate = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            }
            // tempCoordinate stays null only when the stored source matches none of the three
            // class names, and then slot 0 is left as it was.
            if(tempCoordinate != null)
                coordinates.set(0, tempCoordinate);
        }

        //PointB
        if(pointDbTypes.get(1).toString().isEmpty()) {
            // Point B follows the same two paths as A, writing slot 1.
            surveyPoint = surveyPointDao.querySurveyPointByPointName(pointBName);
            controlPoint = controlPointDao.queryByPointName(pointBName);
            loftPoint = loftPointDao.queryByPointName(pointBName);
            int ckCount = 0;
            if(surveyPoint != null)
                ckCount++;
            if(controlPoint != null)
                ckCount++;
            if(loftPoint != null)
                ckCount++;
            if(ckCount == 0) {
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointBName, "Survey/Control/Loft point db."));
                return;
            }
            else if(ckCount > 1) {
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notuniq_which), pointBName, "Survey/Control/Loft point db."));
                return;
            }
            Coordinate tempCoordinate = null;
            if(surveyPoint != null)
                tempCoordinate = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            else if(controlPoint != null)
                tempCoordinate = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            else if(loftPoint != null)
                tempCoordinate = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            coordinates.set(1, tempCoordinate);
        }
        else {
            String pointBDbType = pointDbTypes.get(1).toString();
            Coordinate tempCoordinate = null;
            if(pointBDbType.equals(SurveyPointDatatbaseFragment.class.getName())) {
                surveyPoint = surveyPointDao.querySurveyPointByPointName(pointBName);
                if(surveyPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointBName, "Survey point db."));
                    return;
                }
                tempCoordinate = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            }
            else if(pointBDbType.equals(ControlPointDatatbaseFragment.class.getName())) {
                controlPoint = controlPointDao.queryByPointName(pointBName);
                if(controlPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointBName, "Control point db."));
                    return;
                }
                tempCoordinate = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            }
            else if(pointBDbType.equals(LoftPointDatatbaseFragment.class.getName())) {
                loftPoint = loftPointDao.queryByPointName(pointBName);
                if(loftPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointBName, "Loft point db."));
                    return;
                }
                tempCoordinate = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            }
            if(tempCoordinate != null)
                coordinates.set(1, tempCoordinate);
        }

        //PointC
        if(pointDbTypes.get(2).toString().isEmpty()) {
            // Point C follows the same two paths as A, writing slot 2.
            surveyPoint = surveyPointDao.querySurveyPointByPointName(pointCName);
            controlPoint = controlPointDao.queryByPointName(pointCName);
            loftPoint = loftPointDao.queryByPointName(pointCName);
            int ckCount = 0;
            if(surveyPoint != null)
                ckCount++;
            if(controlPoint != null)
                ckCount++;
            if(loftPoint != null)
                ckCount++;
            if(ckCount == 0) {
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointCName, "Survey/Control/Loft point db."));
                return;
            }
            else if(ckCount > 1) {
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notuniq_which), pointCName, "Survey/Control/Loft point db."));
                return;
            }
            Coordinate tempCoordinate = null;
            if(surveyPoint != null)
                tempCoordinate = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            else if(controlPoint != null)
                tempCoordinate = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            else if(loftPoint != null)
                tempCoordinate = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            coordinates.set(2, tempCoordinate);
        }
        else {
            String pointCDbType = pointDbTypes.get(2).toString();
            Coordinate tempCoordinate = null;
            if(pointCDbType.equals(SurveyPointDatatbaseFragment.class.getName())) {
                surveyPoint = surveyPointDao.querySurveyPointByPointName(pointCName);
                if(surveyPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointCName, "Survey point db."));
                    return;
                }
                tempCoordinate = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            }
            else if(pointCDbType.equals(ControlPointDatatbaseFragment.class.getName())) {
                controlPoint = controlPointDao.queryByPointName(pointCName);
                if(controlPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointCName, "Control point db."));
                    return;
                }
                tempCoordinate = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            }
            else if(pointCDbType.equals(LoftPointDatatbaseFragment.class.getName())) {
                loftPoint = loftPointDao.queryByPointName(pointCName);
                if(loftPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointCName, "Loft point db."));
                    return;
                }
                tempCoordinate = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            }
            if(tempCoordinate != null)
                coordinates.set(2, tempCoordinate);
        }

        // The distance is read in the unit currently set in SystemConfig, the same one init used
        // for the label.
        LengthUnit unit = SystemConfig.creatInist().getLengthUnit();
        double inputValue;
        try {
            inputValue = Double.parseDouble(inputBPDis);
        } catch (NumberFormatException e) {
            // Text that does not parse as a number gets the same message as an empty distance.
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.inter_bisector_bp)));
            return;
        }
        // Converted to metres, then narrowed to float for IBBPPoint, which receives all three
        // coordinates through the shared list in slot order A, B, C.
        double metre = UnitUtilities.MetreConvert(inputValue, unit);
        Coordinate retCoordinate = Utilities.IBBPPoint(coordinates, (float) metre);

        // The computed coordinate travels to CalculateResultActivity as the GYRATE_POINT extra;
        // only this local variable holds it here.
        Intent intent = new Intent(this, CalculateResultActivity.class);
        intent.putExtra("GYRATE_POINT", retCoordinate);
        startActivity(intent);
    }

    @Override
    protected void init() {

        // Sets up the screen and the shared state that the click handlers rely on.
        LengthUnit unit = SystemConfig.creatInist().getLengthUnit();

        getSupportActionBar().setTitle(R.string.title_activity_internal_bisector);

        metreInput.setCoordinateType(5);
        metreInput.setFormatMode(3);
        String unitName = getString(unit.getNameResId());
        // For example, with a unit whose name resource reads m, the label becomes the distance
        // caption followed by (m).
        String resultTitle = String.format("%s(%s)", getString(R.string.inter_bisector_bp), unitName);
        resultText.setText(resultTitle);

        // Three placeholder coordinates are added so that set(0..2) in onClickCalculate has slots
        // to replace; set on an empty list would throw.
        coordinates = new CoordinateList();
        coordinates.add(new Coordinate());
        coordinates.add(new Coordinate());
        coordinates.add(new Coordinate());

        // The DAOs are opened on the database named after the project only when a project is open
        // now; if none is, onClickCalculate keeps refusing for the life of this activity.
        if(app.getCurrentProject() != null) {
            String dbName = app.getCurrentProject().getProjectName();
            surveyPointDao = new PointSurveyPointDao(dbName);
            controlPointDao = new PointControlPointDao(dbName);
            loftPointDao = new PointLoftPointDao(dbName);
        }

        // Empty strings mean no recorded source; only onClickClear and onActivityResult overwrite
        // these three slots, so typing a different name by hand leaves a recorded source in place.
        pointDbTypes = new ArrayList();
        pointDbTypes.add("");
        pointDbTypes.add("");
        pointDbTypes.add("");
    }

    /**
     * Receives the picker's reply: the chosen name and the class name of the database fragment it
     * came from.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks change nothing.
        if(resultCode == RESULT_OK) {
            String pointName = data.getStringExtra("SELECT_POINT");
            String dbType = data.getStringExtra("POINT_DB_TYPE");
            // Request codes map back to the slot and field that started the pick; any other code
            // is ignored.
            switch(requestCode) {
                case 1633:
                    pointDbTypes.set(0, dbType);
                    pointAInput.setText(pointName);
                    break;
                case 1634:
                    pointDbTypes.set(1, dbType);
                    pointBInput.setText(pointName);
                    break;
                case 1635:
                    pointDbTypes.set(2, dbType);
                    pointCInput.setText(pointName);
                    break;
                default:
                    break;
            }
        }
    }
}
