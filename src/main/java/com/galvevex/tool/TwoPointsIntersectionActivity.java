/*
 * Computes a new point from two known points A and B, either from the angles at A and B or from
 * the distances from A and B, and passes the result to CalculateResultActivity. Point names are
 * typed or picked through PointDatabaseManageActivity. A pick also records which point database
 * fragment the name came from, and onClickCalculate uses that record to decide whether to query
 * one database or all three. Both resolved coordinates go into a two-slot coordinateList that is
 * reused across calculations and handed to Utilities. The lists and DAOs built in init are used by
 * every handler after it.
 */
package com.galvevex.tool;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevex.project.PointDatabaseManageActivity;
import com.galvevex.project.fragment.ControlPointDatatbaseFragment;
import com.galvevex.project.fragment.LoftPointDatatbaseFragment;
import com.galvevex.project.fragment.SurveyPointDatatbaseFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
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

@ContentView(R.layout.layout_activity_two_points_intersection)
public class TwoPointsIntersectionActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Mode choosers for A and B; onItemSelected keeps both on the same position, because
     * onClickCalculate only computes when the two positions match.
     */
    @ViewInject(R.id.idSpinnerViewTwoPointIntersectionPointA)
    SpinnerView spinnerPointA;

    @ViewInject(R.id.idSpinnerViewTwoPointIntersectionPointB)
    SpinnerView spinnerPointB;

    /**
     * Show what the value inputs currently mean: an angle label in mode 0, a distance label with
     * the length unit in mode 1.
     */
    @ViewInject(R.id.idTvTwoPointIntersectionPointAType)
    TextView typeLabelA;

    @ViewInject(R.id.idTvTwoPointIntersectionPointBType)
    TextView typeLabelB;

    @ViewInject(R.id.idIvImage)
    ImageView imageView;

    /**
     * Point names, typed by hand or filled by onActivityResult after a pick.
     */
    @ViewInject(R.id.idTvTwoPointIntersectionPointA)
    EditTextWithDel pointAInput;
    @ViewInject(R.id.idTvTwoPointIntersectionPointB)
    EditTextWithDel pointBInput;
    /**
     * Despite the names, each holds an angle in mode 0 and a distance in mode 1; onItemSelected
     * empties it when its mode changes.
     */
    @ViewInject(R.id.idEtTwoPointIntersectionPointAType)
    EditTextWithDel distanceAInput;
    @ViewInject(R.id.idEtTwoPointIntersectionPointBType)
    EditTextWithDel distanceBInput;

    /**
     * Holds exactly two entries after init, index 0 for A and index 1 for B; later code only
     * replaces them with set, which needs the preset placeholders to have an index to replace.
     */
    private CoordinateList coordinateList;
    // Point database fragment class name per point; empty means the source database is unknown
    private ArrayList pointDbTypes;
    /**
     * Created only in init and only when a project is open; onClickCalculate refuses to run while
     * any of them is null.
     */
    private PointSurveyPointDao surveyPointDao;
    private PointControlPointDao controlPointDao;
    private PointLoftPointDao loftPointDao;

    /**
     * Both spinners get the same entries, so a position means the same mode on each; the activity
     * listens to both and onItemSelected tells them apart by view id.
     */
    private void setupSpinners() {
        String[] strings = getResources().getStringArray(R.array.two_point_intersection_type);
        spinnerPointA.setDatas(strings);
        spinnerPointB.setDatas(strings);
        spinnerPointA.setOnItemSelectedListener(this);
        spinnerPointB.setOnItemSelectedListener(this);
    }

    @Event(R.id.idBtnTwoPointIntersectionCal)
    private void onClickCalculate(View view) {
        String strPointA = pointAInput.getText().toString();
        String strPointB = pointBInput.getText().toString();
        String strDistanceA = distanceAInput.getText().toString();
        String strDistanceB = distanceBInput.getText().toString();
        // The selected ids are cast to int and compared with 0 and 1 below as the mode index.
        int positionA = (int) spinnerPointA.getSelectedItemId();
        int positionB = (int) spinnerPointB.getSelectedItemId();

        if (TextUtils.isEmpty(strPointA)) {
            AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                    String.format(getString(R.string.public_tips_empty), getString(R.string.public_point_A)));
            return;
        }
        if (TextUtils.isEmpty(strPointB)) {
            AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                    String.format(getString(R.string.public_tips_empty), getString(R.string.public_point_B)));
            return;
        }
        // The DAOs are checked only after both names, so an empty name is reported first even
        // without a project.
        if (surveyPointDao == null || controlPointDao == null || loftPointDao == null) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_open_project);
            return;
        }

        // Unknown source database: the point name must be found in exactly one database
        if (pointDbTypes.get(0).toString().isEmpty()) {
            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(strPointA);
            AbstractPoint controlPoint = controlPointDao.queryByPointName(strPointA);
            AbstractPoint loftPoint = loftPointDao.queryByPointName(strPointA);
            int count = 0;
            if (surveyPoint != null) {
                count++;
            }
            if (controlPoint != null) {
                count++;
            }
            if (loftPoint != null) {
                count++;
            }
            if (count == 0) {
                AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                        String.format(getString(R.string.public_notfound_which),
                                strPointA, "Survey/Control/Loft point db."));
                return;
            } else if (count > 1) {
                AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                        String.format(getString(R.string.public_notuniq_which),
                                strPointA, "Survey/Control/Loft point db."));
                return;
            }
            // Exactly one of the three is non-null here. Control and loft points already carry E,
            // N, H and map to x, y, z; a survey point is converted by
            // CoordUtils.blh2nehByBasePoint using the current project.
            Coordinate coordinate = null;
            if (surveyPoint != null) {
                coordinate = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            } else if (controlPoint != null) {
                coordinate = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            } else if (loftPoint != null) {
                coordinate = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            }
            coordinateList.set(0, coordinate);
        } else {
            // The stored class name is compared with the fragment classes' getName(), so only that
            // one database is queried and a duplicate name in another database is not a conflict.
            String classNameA = pointDbTypes.get(0).toString();
            Coordinate coordinateA = null;
            if (classNameA.equals(SurveyPointDatatbaseFragment.class.getName())) {
                PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(strPointA);
                if (surveyPoint == null) {
                    AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                            String.format(getString(R.string.public_notfound_which), strPointA, "Survey point db."));
                    return;
                }else{
                    coordinateA = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
                }
            } else if (classNameA.equals(ControlPointDatatbaseFragment.class.getName())) {
                AbstractPoint controlPoint = controlPointDao.queryByPointName(strPointA);
                if (controlPoint == null) {
                    AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                            String.format(getString(R.string.public_notfound_which), strPointA, "Control point db."));
                    return;
                }else{
                    coordinateA = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
                }
            } else if (classNameA.equals(LoftPointDatatbaseFragment.class.getName())) {
                AbstractPoint loftPoint = loftPointDao.queryByPointName(strPointA);
                if (loftPoint == null) {
                    AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                            String.format(getString(R.string.public_notfound_which), strPointA, "Loft point db."));
                    return;
                }else{
                    coordinateA = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
                }
            }
            // If the class name matches none of the three fragments, coordinateA stays null and
            // slot 0 keeps what it held: the placeholder or the point from an earlier click.
            if (coordinateA != null) {
                coordinateList.set(0, coordinateA);
            }
        }
        // Point B is resolved the same way into slot 1, using the second stored db type.
        if (pointDbTypes.get(1).toString().isEmpty()) {
            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(strPointB);
            AbstractPoint controlPoint = controlPointDao.queryByPointName(strPointB);
            AbstractPoint loftPoint = loftPointDao.queryByPointName(strPointB);
            int count = 0;
            if (surveyPoint != null) {
                count++;
            }
            if (controlPoint != null) {
                count++;
            }
            if (loftPoint != null) {
                count++;
            }
            if (count == 0) {
                AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                        String.format(getString(R.string.public_notfound_which),
                                strPointB, "Survey/Control/Loft point db."));
                return;
            } else if (count > 1) {
                AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                        String.format(getString(R.string.public_notuniq_which),
                                strPointB, "Survey/Control/Loft point db."));
                return;
            }
            Coordinate coordinate = null;
            if (surveyPoint != null) {
                coordinate = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            } else if (controlPoint != null) {
                coordinate = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            } else if (loftPoint != null) {
                coordinate = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            }
            coordinateList.set(1, coordinate);
        } else {
            String classNameB = pointDbTypes.get(1).toString();
            Coordinate coordinateB = null;
            if (classNameB.equals(SurveyPointDatatbaseFragment.class.getName())) {
                PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(strPointB);
                if (surveyPoint == null) {
                    AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                            String.format(getString(R.string.public_notfound_which), strPointB, "Survey point db."));
                    return;
                }else{
                    coordinateB = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
                }
            } else if (classNameB.equals(ControlPointDatatbaseFragment.class.getName())) {
                AbstractPoint controlPoint = controlPointDao.queryByPointName(strPointB);
                if (controlPoint == null) {
                    AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                            String.format(getString(R.string.public_notfound_which), strPointB, "Control point db."));
                    return;
                }else{
                    coordinateB = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
                }
            } else if (classNameB.equals(LoftPointDatatbaseFragment.class.getName())) {
                AbstractPoint loftPoint = loftPointDao.queryByPointName(strPointB);
                if (loftPoint == null) {
                    AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                            String.format(getString(R.string.public_notfound_which), strPointB, "Loft point db."));
                    return;
                }else{
                    coordinateB = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
                }
            }
            if (coordinateB != null) {
                coordinateList.set(1, coordinateB);
            }
        }

        // Stays null when the two spinner positions differ or match neither mode, which leads to
        // the empty-result tip at the end.
        CoordinateList coordinateListResult = null;
        // Position 0: intersection by angles, position 1: intersection by distances
        if (positionA == 0 && positionB == 0) {
            // In angle mode the two inputs are the angles at A and B, checked for emptiness before
            // parsing.
            if (TextUtils.isEmpty(strDistanceA)) {
                AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.two_point_intersection_angle_PAB)));
                return;
            }
            if (TextUtils.isEmpty(strDistanceB)) {
                AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.two_point_intersection_angle_PBA)));
                return;
            }
            float fDistanceA;
            float fDistanceB;
            // A value that does not parse as float gets the same 'greater than 0' tip as a
            // non-positive one.
            try {
                fDistanceA = Float.valueOf(strDistanceA);
                fDistanceB = Float.valueOf(strDistanceB);
            } catch (NumberFormatException e) {
                AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                        R.string.two_point_intersection_tips_angle_greater_than_0);
                return;
            }
            // Both angles must be positive and sum to less than 180: 60 and 70 (sum 130) pass,
            // while 100 and 80 (sum 180) are rejected.
            if (fDistanceA <= 0 || fDistanceB <= 0) {
                AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                        R.string.two_point_intersection_tips_angle_greater_than_0);
                return;
            }
            if ((fDistanceA + fDistanceB) >= 180) {
                AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                        R.string.two_point_intersection_tips_angle_less_than_180);
                return;
            }
            // Both known points travel in coordinateList, A at index 0 and B at index 1, together
            // with the two angles.
            coordinateListResult = Utilities.TwoPointIntersector_Angle(coordinateList, fDistanceA, fDistanceB);
        } else if (positionA == 1 && positionB == 1) {
            if (TextUtils.isEmpty(strDistanceA)) {
                AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.two_point_intersection_ap_distance)));
                return;
            }
            if (TextUtils.isEmpty(strDistanceB)) {
                AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                        String.format(getString(R.string.public_tips_empty),
                                getString(R.string.two_point_intersection_bp_distance)));
                return;
            }
            // Distances are parsed as double, unlike the float angles above.
            double fDistanceA;
            double fDistanceB;
            try {
                fDistanceA = Double.valueOf(strDistanceA);
                fDistanceB = Double.valueOf(strDistanceB);
            } catch (NumberFormatException e) {
                AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                        R.string.two_point_intersection_tips_distance_greater_than_0);
                return;
            }

            // Each distance goes through UnitUtilities.MetreConvert with the configured length
            // unit, the same unit onItemSelected shows in the label; the positive check runs on
            // the converted values.
            LengthUnit unit = SystemConfig.creatInist().getLengthUnit();
            fDistanceA = UnitUtilities.MetreConvert(fDistanceA, unit);
            fDistanceB = UnitUtilities.MetreConvert(fDistanceB, unit);
            if (fDistanceA <= 0 || fDistanceB <= 0) {
                AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                        R.string.two_point_intersection_tips_distance_greater_than_0);
                return;
            }
            // The result may hold several coordinates; each one is written to the log under the
            // tag "Test".
            coordinateListResult = Utilities.TwoPointIntersector_Length(coordinateList, fDistanceA, fDistanceB);
            if (coordinateListResult.size() > 0) {
                for (int i = 0; i < coordinateListResult.size(); i++) {
                    Log.e("Test", "coordinateList " + i + " = " + coordinateListResult.getCoordinate(i).toString());
                }
            }
        }

        // Each result coordinate becomes its own Serializable extra keyed COORDINATELIST0,
        // COORDINATELIST1 and so on, plus the count under COORDINATELIST_SIZE; two results give
        // those two keys and a size of 2.
        if (coordinateListResult != null && coordinateListResult.size() > 0) {
            Intent intent = new Intent(this, CalculateResultActivity.class);
            for (int i = 0; i < coordinateListResult.size(); i++) {
                intent.putExtra("COORDINATELIST" + i, coordinateListResult.getCoordinate(i));
            }
            intent.putExtra("COORDINATELIST_SIZE", coordinateListResult.size());
            startActivity(intent);
        } else {
            AndroidUtil.SoundToast(TwoPointsIntersectionActivity.this,
                    R.string.two_point_intersection_tips_intersection_is_empty);
        }
    }

    @Event(R.id.idBtnTwoPointIntersectionClear)
    private void onClickClear(View view) {
        // Emptying the db types makes the next calculation search all three databases. Otherwise a
        // picked db type stays in force, even if the name is later edited by hand, until the next
        // pick or clear.
        pointAInput.setText("");
        pointBInput.setText("");
        distanceAInput.setText("");
        distanceBInput.setText("");
        pointDbTypes.set(0, "");
        pointDbTypes.set(1, "");
    }

    @Event(R.id.idIvPointA)
    private void onClickPointA(View view) {
        // Picking needs an open project. Request code 1633 marks this pick as point A and is
        // matched in onActivityResult.
        if (!app.isProjectOpened()) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_open_project);
            return;
        }
        app.startActivityWithExtras(TwoPointsIntersectionActivity.this,
                PointDatabaseManageActivity.class, null,
                TwoPointsIntersectionActivity.class.getName(), 1633);
    }

    @Event(R.id.idIvPointB)
    private void onClickPointB(View view) {
        // Same as for A, with request code 1634 routing the pick to point B.
        if (!app.isProjectOpened()) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_open_project);
            return;
        }
        app.startActivityWithExtras(TwoPointsIntersectionActivity.this,
                PointDatabaseManageActivity.class, null,
                TwoPointsIntersectionActivity.class.getName(), 1634);
    }

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_two_points_intersection_text);
        setupSpinners();
        distanceAInput.setCoordinateType(5);
        distanceAInput.setFormatMode(3);
        distanceBInput.setCoordinateType(5);
        distanceBInput.setFormatMode(3);
        pointAInput.setCoordinateType(5);
        pointAInput.setFormatMode(3);
        pointBInput.setCoordinateType(5);
        pointBInput.setFormatMode(3);
        // Two placeholder coordinates and two empty db types set up slot 0 for A and slot 1 for B.
        coordinateList = new CoordinateList();
        coordinateList.add(new Coordinate());
        coordinateList.add(new Coordinate());
        pointDbTypes = new ArrayList();
        pointDbTypes.add("");
        pointDbTypes.add("");
        // All three DAOs are opened on the current project's name. With no project open here they
        // stay null, and every calculation reports the open-project tip.
        if (app.getCurrentProject() != null) {
            String dbName = app.getCurrentProject().getProjectName();
            surveyPointDao = new PointSurveyPointDao(dbName);
            controlPointDao = new PointControlPointDao(dbName);
            loftPointDao = new PointLoftPointDao(dbName);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful picks are handled. The picked name and its source fragment class name
        // are stored in the slot chosen by the request code, and other codes are ignored.
        if (resultCode == RESULT_OK) {
            String pointName = data.getStringExtra("SELECT_POINT");
            String pointDbClassName = data.getStringExtra("POINT_DB_TYPE");
            switch (requestCode) {
                case 1633:
                    pointDbTypes.set(0, pointDbClassName);
                    pointAInput.setText(pointName);
                    break;
                case 1634:
                    pointDbTypes.set(1, pointDbClassName);
                    pointBInput.setText(pointName);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        String info;
        // The unit is read on every selection, so a distance label shows the current length unit
        // as the label text followed by the unit name in parentheses.
        LengthUnit unit = SystemConfig.creatInist().getLengthUnit();
        switch (adapterView.getId()) {
            case R.id.idSpinnerViewTwoPointIntersectionPointA:
                if (position == 0) {
                    typeLabelA.setText(R.string.two_point_intersection_angle_PAB);
                    imageView.setImageResource(R.drawable.ic_gj_djjh);
                } else if (position == 1) {
                    String strUnit = getString(unit.getNameResId());
                    String strInfo = getString(R.string.two_point_intersection_ap_distance);
                    info = String.format("%s(%s)", strInfo, strUnit);
                    typeLabelA.setText(info);
                    imageView.setImageResource(R.drawable.ic_gj_dxjh);
                }
                // Copies A's mode to B so the pair stays in step, and empties A's value because
                // its meaning changed between angle and distance.
                spinnerPointB.setSelection(spinnerPointA.getSelectedItemPosition());
                distanceAInput.setText("");
                break;
            case R.id.idSpinnerViewTwoPointIntersectionPointB:
                if (position == 0) {
                    typeLabelB.setText(R.string.two_point_intersection_angle_PBA);
                    imageView.setImageResource(R.drawable.ic_gj_djjh);
                } else if (position == 1) {
                    String strUnit = getString(unit.getNameResId());
                    String strInfo = getString(R.string.two_point_intersection_bp_distance);
                    info = String.format("%s(%s)", strInfo, strUnit);
                    typeLabelB.setText(info);
                    imageView.setImageResource(R.drawable.ic_gj_dxjh);
                }
                // Mirror of the step above: B's mode is copied to A and B's value is emptied.
                spinnerPointA.setSelection(spinnerPointB.getSelectedItemPosition());
                distanceBInput.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Nothing to do; the labels and image keep their last state.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
