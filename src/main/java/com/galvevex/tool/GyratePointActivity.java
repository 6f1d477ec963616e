/*
 * Collects two stored points A and B, a rotation angle and a distance, and passes them to
 * Utilities.GyratePointEx. The resulting coordinate is sent to CalculateResultActivity as the
 * GYRATE_POINT extra. A picked point is read from the database the picker named. A typed name is
 * searched in the survey, control and loft databases and must occur in exactly one. gyratePoints
 * and pointDbTypes each hold two slots, index 0 for A and 1 for B, created in init and updated by
 * picker results and by calculation. When both points come from the picker, their distance is
 * filled into the distance box automatically.
 */
package com.galvevex.tool;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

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
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_gyrate_point)
public class GyratePointActivity extends BaseActivity {

    @ViewInject(R.id.idTvGyratePointPointA)
    EditTextWithDel pointAEdit;
    @ViewInject(R.id.idTvGyratePointPointB)
    EditTextWithDel pointBEdit;
    @ViewInject(R.id.idEtGyratePointGyrateAngle)
    EditTextWithDel gyrateAngleEdit;
    /**
     * Distance entered in the user's configured length unit. It is converted to metres before
     * calculation.
     */
    @ViewInject(R.id.idEtGyratePointGyrateAP)
    EditTextWithDel gyrateApEdit;

    /**
     * Created in init only when a project is open. Calculate checks all three before any lookup.
     */
    private PointSurveyPointDao surveyPointDao;
    private PointControlPointDao controlPointDao;
    private PointLoftPointDao loftPointDao;

    /**
     * Two slots, for A and B. Each is empty for a typed name, or else the class name of the
     * database fragment returned by the picker.
     */
    private ArrayList pointDbTypes;

    /**
     * Coordinates of A (index 0) and B (index 1), with easting as x, northing as y and height as
     * z. Both slots exist from init on, so set replaces them in place.
     */
    private CoordinateList gyratePoints;

    /**
     * Validates the four inputs, resolves A and then B into gyratePoints, and parses the angle and
     * distance before calling the rotation helper. Any failure shows a message and returns without
     * opening the result screen. A failure on B leaves A's newly resolved coordinate in the list.
     */
    @Event(value = {R.id.btn_base_calculate})
    private void onClickCalculate(View view) {
        String pointA = pointAEdit.getText().toString();
        String pointB = pointBEdit.getText().toString();
        String gyrateAngle = gyrateAngleEdit.getText().toString();
        String gyrateAP = gyrateApEdit.getText().toString();

        if (TextUtils.isEmpty(pointA)) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.public_point_A)));
            return;
        }
        if (TextUtils.isEmpty(pointB)) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.public_point_B)));
            return;
        }
        if (TextUtils.isEmpty(gyrateAngle)) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.gyrate_point_gyrate_angle)));
            return;
        }
        if (TextUtils.isEmpty(gyrateAP)) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.eccentric_point_horizon_range)));
            return;
        }

        if (surveyPointDao == null || controlPointDao == null || loftPointDao == null) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_open_project);
            return;
        }
        Coordinate coordinate = null;
        //点A从库中获取即可
        if (pointDbTypes.get(0).toString().isEmpty()) {

            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointA);
            AbstractPoint controlPoint = controlPointDao.queryByPointName(pointA);
            AbstractPoint loftPoint = loftPointDao.queryByPointName(pointA);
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
                AndroidUtil.SoundToast(this, String.format(
                        getString(R.string.public_notfound_which),
                        pointA, "Survey/Control/Loft point db."));
                return;
            } else if (count > 1) {
                AndroidUtil.SoundToast(this, String.format(
                        getString(R.string.public_notuniq_which),
                        pointA, "Survey/Control/Loft point db."));
                return;
            }
            // Survey points are converted from stored geodetic values to grid coordinates. Control
            // and loft points already carry E, N, H.
            if (surveyPoint != null) {
                coordinate = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            } else if (controlPoint != null) {
                coordinate = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            } else if (loftPoint != null) {
                coordinate = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            }
            gyratePoints.set(0, coordinate);
        } else {
            String pointDbType = pointDbTypes.get(0).toString();
            if (pointDbType.equals(SurveyPointDatatbaseFragment.class.getName())) {
                PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointA);
                if (surveyPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(
                            getString(R.string.public_notfound_which),
                            pointA, "Survey point db."
                    ));
                    return;
                }
                coordinate = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            } else if (pointDbType.equals(ControlPointDatatbaseFragment.class.getName())) {
                AbstractPoint controlPoint = controlPointDao.queryByPointName(pointA);
                if (controlPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(
                            getString(R.string.public_notfound_which),
                            pointA, "Control point db."
                    ));
                    return;
                }
                coordinate = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            } else if (pointDbType.equals(LoftPointDatatbaseFragment.class.getName())) {
                AbstractPoint loftPoint = loftPointDao.queryByPointName(pointA);
                if (loftPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(
                            getString(R.string.public_notfound_which),
                            pointA, "Loft point db."
                    ));
                    return;
                }
                coordinate = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            }
            // A type naming none of the three fragments leaves coordinate null. The slot then
            // keeps its earlier value, such as one set by setPickedCoordinate.
            if (coordinate != null) {
                gyratePoints.set(0, coordinate);
            }
        }
        // Reset so that B's lookup cannot carry over A's coordinate when B's type matches no
        // fragment.
        coordinate = null;
        // Same resolution for B as for A, writing to slot 1.
        if (pointDbTypes.get(1).toString().isEmpty()) {
            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointB);
            AbstractPoint controlPoint = controlPointDao.queryByPointName(pointB);
            AbstractPoint loftPoint = loftPointDao.queryByPointName(pointB);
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
                AndroidUtil.SoundToast(this, String.format(
                        getString(R.string.public_notfound_which),
                        pointB, "Survey/Control/Loft point db."));
                return;
            } else if (count > 1) {
                AndroidUtil.SoundToast(this, String.format(
                        getString(R.string.public_notuniq_which),
                        pointB, "Survey/Control/Loft point db."));
                return;
            }
            if (surveyPoint != null) {
                coordinate = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            } else if (controlPoint != null) {
                coordinate = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            } else if (loftPoint != null) {
                coordinate = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            }
            gyratePoints.set(1, coordinate);
        } else {
            String pointDbType = pointDbTypes.get(1).toString();
            if (pointDbType.equals(SurveyPointDatatbaseFragment.class.getName())) {
                PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointB);
                if (surveyPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(
                            getString(R.string.public_notfound_which),
                            pointB, "Survey point db."
                    ));
                    return;
                }
                coordinate = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            } else if (pointDbType.equals(ControlPointDatatbaseFragment.class.getName())) {
                AbstractPoint controlPoint = controlPointDao.queryByPointName(pointB);
                if (controlPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(
                            getString(R.string.public_notfound_which),
                            pointB, "Control point db."
                    ));
                    return;
                }
                coordinate = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            } else if (pointDbType.equals(LoftPointDatatbaseFragment.class.getName())) {
                AbstractPoint loftPoint = loftPointDao.queryByPointName(pointB);
                if (loftPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(
                            getString(R.string.public_notfound_which),
                            pointB, "Loft point db."
                    ));
                    return;
                }
                coordinate = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            }
            if (coordinate != null) {
                gyratePoints.set(1, coordinate);
            }
        }

        // The distance is converted from the configured length unit to metres, and the angle is
        // parsed as entered. If either field fails to parse, the invalid-input message is shown
        // and nothing is computed.
        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
        double dHR;
        float fGyrateAngle;
        try {
            dHR = UnitUtilities.MetreConvert(Double.valueOf(gyrateAP), lengthUnit);
            fGyrateAngle = Float.valueOf(gyrateAngle);
        } catch (NumberFormatException e) {
            AndroidUtil.SoundToast(this, R.string.check_input_invalid);
            return;
        }
        // gyratePoints is passed with A first and B second, together with the angle and the metre
        // distance.
        Coordinate staePoint = Utilities.GyratePointEx(gyratePoints, fGyrateAngle, dHR);

        Intent intent = new Intent(this, CalculateResultActivity.class);
        intent.putExtra("GYRATE_POINT", staePoint);
        startActivity(intent);
    }

    /**
     * Clears the names and angle and resets both types to empty, so the next calculation searches
     * all three databases again. The distance box and the stored coordinates are left as they are.
     */
    @Event(value = {R.id.btn_base_clear})
    private void onClickClear(View view) {
        pointAEdit.setText("");
        pointBEdit.setText("");
        gyrateAngleEdit.setText("");
        pointDbTypes.set(0, "");
        pointDbTypes.set(1, "");
    }

    /**
     * Picker requests use code 1633 for A and 1634 for B. onActivityResult routes each result to
     * the matching slot by that code.
     */
    @Event(value = {R.id.idIvGyratePointPointA})
    private void onClickPointA(View view) {
        if (!app.isProjectOpened()) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_open_project);
            return;
        }
        app.startActivityWithExtras(this, PointDatabaseManageActivity.class, null, GyratePointActivity.class.getName(), 1633);
    }

    @Event(value = {R.id.idIvGyratePointPointB})
    private void onClickPointB(View view) {
        // Same picker for B, returning under request code 1634.
        app.startActivityWithExtras(this, PointDatabaseManageActivity.class, null, GyratePointActivity.class.getName(), 1634);
    }

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_gyrate_point_text);

        gyrateAngleEdit.setCoordinateType(5);
        gyrateAngleEdit.setFormatMode(3);

        gyrateApEdit.setCoordinateType(5);
        gyrateApEdit.setFormatMode(3);

        // Two placeholder coordinates, so both slots exist before any pick or calculation.
        gyratePoints = new CoordinateList();
        gyratePoints.add(new Coordinate());
        gyratePoints.add(new Coordinate());

        // Without an open project the DAOs stay null, and calculate refuses to run.
        if (app.getCurrentProject() != null) {
            String projectName = app.getCurrentProject().getProjectName();
            surveyPointDao = new PointSurveyPointDao(projectName);
            controlPointDao = new PointControlPointDao(projectName);
            loftPointDao = new PointLoftPointDao(projectName);
        }

        // Both types start empty, which marks the names as typed.
        pointDbTypes = new ArrayList();
        pointDbTypes.add("");
        pointDbTypes.add("");
    }

    // 选中点的坐标，供自动填入 A、B 距离
    private void setPickedCoordinate(int index, String name, String dbType) {
        AbstractPoint point = null;
        if (SurveyPointDatatbaseFragment.class.getName().equals(dbType)) {
            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(name);
            if (surveyPoint != null) {
                gyratePoints.set(index, CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject()));
            }
            return;
        } else if (ControlPointDatatbaseFragment.class.getName().equals(dbType)) {
            point = controlPointDao.queryByPointName(name);
        } else if (LoftPointDatatbaseFragment.class.getName().equals(dbType)) {
            point = loftPointDao.queryByPointName(name);
        }
        if (point != null) {
            gyratePoints.set(index, new Coordinate(point.getE(), point.getN(), point.getH()));
        }
    }

    /**
     * Records the picked name and database for A or B, then refreshes that slot's coordinate from
     * the database.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 更新点名
            String pointName = data.getStringExtra("SELECT_POINT");
            String pointDbType = data.getStringExtra("POINT_DB_TYPE");
            switch (requestCode) {
                case 1633:
                    pointDbTypes.set(0, pointDbType);
                    pointAEdit.setText(pointName);
                    setPickedCoordinate(0, pointName, pointDbType);
                    break;
                case 1634:
                    pointDbTypes.set(1, pointDbType);
                    pointBEdit.setText(pointName);
                    setPickedCoordinate(1, pointName, pointDbType);
                    break;
            }
            // The distance is filled only when both names are present and both types came from the
            // picker. By then both slots were set from the picked databases. The value from
            // Utilities.Distance goes through LengthConvert into the configured unit and is shown
            // with four decimals, so 12.34567 becomes 12.3457.
            if (!pointAEdit.getText().toString().isEmpty() && !pointBEdit.getText().toString().isEmpty()
                    && !TextUtils.isEmpty((String) pointDbTypes.get(0)) && !TextUtils.isEmpty((String) pointDbTypes.get(1))) {
                //计算此次的HR，并填入
                LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
                double HR = Utilities.Distance(gyratePoints);
                HR = UnitUtilities.LengthConvert(Double.valueOf(HR), lengthUnit);
                String strInput = String.format(Locale.ENGLISH, "%.4f", HR);
                gyrateApEdit.setText(strInput);
            }
        }
    }
}
