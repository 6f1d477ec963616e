/*
 * Computes three grid-to-ground factors for one named point and keeps them in SurveyConfig. The
 * point comes from the picker screen, which returns a name and the database it came from, or from
 * a name typed by hand, which is then looked up in the survey, control and loft point databases.
 * onClickCalculate must run before onClickApply. Calculate fills the three factor views and
 * records the point name in factorPointName, and apply refuses to save unless the name box still
 * matches that name. init restores the last saved point and factors, so reopening the screen shows
 * them again.
 */
package com.galvevex.tool;

import android.app.Activity;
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
import com.garrobex.config.SurveyConfig;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.PointLoftPointDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.CoordUtils;
import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 计算所选点的网格到地面比例因子、高程因子和综合因子
 */
@ContentView(R.layout.layout_activity_grid_ground)
public class Grid2GroundActivity extends BaseActivity {

    @ViewInject(R.id.idTvBasePoint)
    EditTextWithDel pointNameEdit;
    @ViewInject(R.id.idTvGridGroundSF)
    TextView scaleFactorView;
    @ViewInject(R.id.idTvGridGroundEF)
    TextView elevationFactorView;
    @ViewInject(R.id.idTvGridGroundCF)
    TextView combinedFactorView;

    /**
     * Created in init only when a project is open. onClickCalculate treats a null survey DAO as no
     * open project.
     */
    private PointSurveyPointDao surveyPointDao;
    private PointControlPointDao controlPointDao;
    private PointLoftPointDao loftPointDao;

    /**
     * Holds one entry, which selects the lookup branch in onClickCalculate. It is an empty string
     * when the name was typed, or the class name of the database fragment the picker returned. The
     * picked type stays in force if the name is later edited by hand.
     */
    private ArrayList pointDbTypes;

    /**
     * Projected position of the chosen point: x is easting, y is northing and z is height. This
     * matches the order used when building it from E, N, H.
     */
    private Coordinate gridGroundCoordinate = new Coordinate();
    /**
     * Latitude in degrees and ellipsoidal height of the chosen point. Both feed the radius and
     * elevation-factor formulas, and apply saves them.
     */
    private double latitude = 0, ellipsoidalHeight = 0;
    /**
     * Name for which the displayed factors were last computed or restored. Apply compares the name
     * box against it.
     */
    private String factorPointName = "";

    /**
     * Saves the point and the three displayed factors, then closes the screen. The factors are
     * parsed back from the text views, so what is saved is the eight-decimal text shown, not the
     * unrounded values.
     */
    @Event(R.id.btn_base_ok)
    private void onClickApply(View view) {
        //应用
        if (combinedFactorView.getText().toString().isEmpty()
                || !pointNameEdit.getText().toString().equals(factorPointName)) {
            AndroidUtil.SoundToast(this, R.string.grid_ground_cf_name_empty);
            return;
        }
        //点名不为空
        String pointNameText = pointNameEdit.getText().toString();
        if (TextUtils.isEmpty(pointNameText)) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.grid_ground_pt)));
            return;
        }
        //保存
        SurveyConfig.creatInist().setGridGroundName(pointNameText);
        SurveyConfig.creatInist().setGridGroundLat(latitude);
        SurveyConfig.creatInist().setGridGroundELH(ellipsoidalHeight);
        SurveyConfig.creatInist().setGridGroundN(gridGroundCoordinate.y);
        SurveyConfig.creatInist().setGridGroundE(gridGroundCoordinate.x);
        SurveyConfig.creatInist().setGridGroundH(gridGroundCoordinate.z);

        // A view that is empty or holds unparseable text leaves its factor at 0. init later treats
        // 0 as no saved value and leaves that view blank.
        double dSF = 0, dEF = 0, dCF = 0;
        try {
            dSF = Double.parseDouble(scaleFactorView.getText().toString());
        } catch (Exception e) {

        }
        try {
            dEF = Double.parseDouble(elevationFactorView.getText().toString());
        } catch (Exception e) {

        }
        try {
            dCF = Double.parseDouble(combinedFactorView.getText().toString());
        } catch (Exception e) {

        }

        SurveyConfig.creatInist().setGridGroundSF(dSF);
        SurveyConfig.creatInist().setGridGroundEF(dEF);
        SurveyConfig.creatInist().setGridGroundCF(dCF);

        finish();
    }

    /**
     * Looks up the point and derives the elevation factor from the ellipsoid. It then picks the
     * scale factor by projection type and writes the combined factor as their product. Each early
     * return leaves the views as they were.
     */
    @Event(R.id.btn_base_calculate)
    private void onClickCalculate(View view) {

        String pointNameText = pointNameEdit.getText().toString();
        if (TextUtils.isEmpty(pointNameText)) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.grid_ground_pt)));
            return;
        }
        Coordinate coordinate = null;
        // The DAOs exist only when init found an open project.
        if (surveyPointDao == null) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_open_project);
            return;
        }

        // An empty type means the name was typed. All three databases are queried, and the name
        // must occur in exactly one of them, otherwise a not-found or not-unique message is shown.
        if (pointDbTypes.get(0).toString().isEmpty()) {
            //先在三个库中找点
            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointNameText);
            AbstractPoint controlPoint = controlPointDao.queryByPointName(pointNameText);
            AbstractPoint loftPoint = loftPointDao.queryByPointName(pointNameText);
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
                        pointNameText, "Survey/Control/Loft point db."));
                return;
            } else if (count > 1) {
                AndroidUtil.SoundToast(this, String.format(
                        getString(R.string.public_notuniq_which),
                        pointNameText, "Survey/Control/Loft point db."));
                return;
            }
            // Survey points are converted from their stored geodetic position to grid coordinates.
            // Control and loft points already carry E, N, H.
            if (surveyPoint != null) {
                coordinate = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
                latitude = surveyPoint.getLat84();
                ellipsoidalHeight = surveyPoint.getHeight();
            } else if (controlPoint != null) {
                coordinate = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
                latitude = controlPoint.getLat84();
                ellipsoidalHeight = controlPoint.getHeight();
            } else if (loftPoint != null) {
                coordinate = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
                latitude = loftPoint.getLat84();
                ellipsoidalHeight = loftPoint.getHeight();
            }
            gridGroundCoordinate = coordinate;
        } else {
            String pointDbType = pointDbTypes.get(0).toString();
            if (pointDbType.equals(SurveyPointDatatbaseFragment.class.getName())) {
                PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointNameText);
                if (surveyPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(
                            getString(R.string.public_notfound_which),
                            pointNameText, "Survey point db."
                    ));
                    return;
                }
                coordinate = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
                latitude = surveyPoint.getLat84();
                ellipsoidalHeight = surveyPoint.getHeight();
            } else if (pointDbType.equals(ControlPointDatatbaseFragment.class.getName())) {
                AbstractPoint controlPoint = controlPointDao.queryByPointName(pointNameText);
                if (controlPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(
                            getString(R.string.public_notfound_which),
                            pointNameText, "Control point db."
                    ));
                    return;
                }
                coordinate = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
                latitude = controlPoint.getLat84();
                ellipsoidalHeight = controlPoint.getHeight();
            } else if (pointDbType.equals(LoftPointDatatbaseFragment.class.getName())) {
                AbstractPoint loftPoint = loftPointDao.queryByPointName(pointNameText);
                if (loftPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(
                            getString(R.string.public_notfound_which),
                            pointNameText, "Loft point db."
                    ));
                    return;
                }
                coordinate = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
                latitude = loftPoint.getLat84();
                ellipsoidalHeight = loftPoint.getHeight();
            }
            // If the type string names none of the three fragments, coordinate stays null and the
            // earlier grid coordinate and latitude are kept.
            if (coordinate != null) {
                gridGroundCoordinate = coordinate;
            }
        }

        double dF = 0, dSimia = 0, dE = 0;

        // Ellipsoid constants: dSimia is the semi-major axis a, and dF is used as the inverse
        // flattening, so the semi-minor axis is a - a/dF. With a = 6378137 and dF = 298.257223563,
        // the semi-minor axis is about 6356752.3, and dE, the first eccentricity, gives e² ≈
        // 0.0066944.
        dSimia = app.getCurrentProject().getCoordinateSystemDatum().getmEllipsoid().getMajor_semiaxis();
        dF = app.getCurrentProject().getCoordinateSystemDatum().getmEllipsoid().getFlattening();
        double dShort = dSimia - (dSimia / dF);
        dE = Math.sqrt(dSimia * dSimia - dShort * dShort) / dSimia;
        // dRn is the prime-vertical radius a/sqrt(1 - e² sin²φ), and dRm is the meridian radius
        // a(1 - e²)/(1 - e² sin²φ)^1.5. The latitude φ is converted from degrees to radians in
        // both.
        double dRn = dSimia * Math.pow(1 - dE * dE * Math.sin(latitude * Math.PI / (double) 180)
                * Math.sin(latitude * Math.PI / (double) 180), (double) -0.5);
        double dRm = dSimia * (1 - dE * dE) * Math.pow(1 - dE * dE * Math.sin(latitude * Math.PI / (double) 180)
                * Math.sin(latitude * Math.PI / (double) 180), (double) -1.5);
        // The geometric mean of the two radii stands in for the local earth radius. At φ = 0, dRn
        // = a and dRm = a(1 - e²), so dRmn = a·sqrt(1 - e²) ≈ 6356752.3. With a height of 100 m
        // the elevation factor is then 6356752.3 / 6356852.3 ≈ 0.99998427.
        double dRmn = Math.sqrt(dRm * dRn);
        double dEF = dRmn / (ellipsoidalHeight + dRmn);
        String strEF = String.format(Locale.ENGLISH, "%.8f", dEF);
        elevationFactorView.setText(strEF);
        //校验投影方式
        if (app.getCurrentProject().getCoordinateSystemDatum().getmProjetion().getPrjType() == ProjectionType.eTM
                || app.getCurrentProject().getCoordinateSystemDatum().getmProjetion().getPrjType() == ProjectionType.eTM3) {
            dE = gridGroundCoordinate.x - app.getCurrentProject().getCoordinateSystemDatum().getmProjetion().getdFalseEast();
        } else if (app.getCurrentProject().getCoordinateSystemDatum().getmProjetion().getPrjType() == ProjectionType.eUTM) {
            //UTM 投影方式，比例因子固定为 0.9996
            dE = gridGroundCoordinate.x - 500000;
            // UTM uses the fixed central scale 0.9996 in the same k0 + dE²/(2·k0·R²) form, where
            // 1.9992 is 2·0.9996. For an easting of 600000, dE = 100000, and with R ≈ 6356752 the
            // scale factor is about 0.9996 + 0.00012379 = 0.99972379.
            double dm = 0.9996 + ((dE * dE) / (1.9992 * dRmn * dRmn));
            String strM = String.format(Locale.ENGLISH, "%.8f", dm);
            scaleFactorView.setText(strM);
            String strCF = String.format(Locale.ENGLISH, "%.8f", dEF * dm);
            combinedFactorView.setText(strCF);
            factorPointName = pointNameText;
            return;
        } else {
            //任意投影,SF手动输入
            if (scaleFactorView.getText().toString().isEmpty()) {
                AndroidUtil.SoundToast(this, R.string.grid_ground_sf_name_empty);
                return;
            }

            double dScaleFactor = 0;
            try {
                dScaleFactor = Double.parseDouble(scaleFactorView.getText().toString());
            } catch (Exception e) {

            }

            String strSF = String.format(Locale.ENGLISH, "%.8f", dScaleFactor);
            scaleFactorView.setText(strSF);
            String strCF = String.format(Locale.ENGLISH, "%.8f", dEF * dScaleFactor);
            combinedFactorView.setText(strCF);
            factorPointName = pointNameText;

            return;
        }
        //TM 投影方式
        double dm = app.getCurrentProject().getCoordinateSystemDatum().getmProjetion().getdScale() + ((dE * dE) / (2 * app.getCurrentProject().getCoordinateSystemDatum().getmProjetion().getdScale() * dRmn * dRmn));
        String strM = String.format(Locale.ENGLISH, "%.8f", dm);
        scaleFactorView.setText(strM);
        String strCF = String.format(Locale.ENGLISH, "%.8f", dEF * dm);
        combinedFactorView.setText(strCF);
        factorPointName = pointNameText;
    }

    //选择点
    @Event(value = {R.id.idIvBasePoint})
    private void onClickPointAPointBPointC(View view) {
        if (!app.isProjectOpened()) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_open_project);
            return;
        }
        if (view.getId() == R.id.idIvBasePoint) {
            app.startActivityWithExtras(this, PointDatabaseManageActivity.class, null, Grid2GroundActivity.class.getName(), 1633);
        }
    }

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_grid2ground_text);

        // Without an open project the DAOs stay null, and calculation is refused.
        if (app.getCurrentProject() != null) {
            String projectName = app.getCurrentProject().getProjectName();
            surveyPointDao = new PointSurveyPointDao(projectName);
            controlPointDao = new PointControlPointDao(projectName);
            loftPointDao = new PointLoftPointDao(projectName);
        }
        //数据回显
        String pointName = SurveyConfig.creatInist().getGridGroundName();
        if (!pointName.isEmpty()) {
            pointNameEdit.setText(pointName);
            factorPointName = pointName;
            latitude = SurveyConfig.creatInist().getGridGroundLat();
            ellipsoidalHeight = SurveyConfig.creatInist().getGridGroundELH();

            gridGroundCoordinate.y = SurveyConfig.creatInist().getGridGroundN();
            gridGroundCoordinate.x = SurveyConfig.creatInist().getGridGroundE();
            gridGroundCoordinate.z = SurveyConfig.creatInist().getGridGroundH();

            double dSF = SurveyConfig.creatInist().getGridGroundSF();
            double dEF = SurveyConfig.creatInist().getGridGroundEF();
            double dCF = SurveyConfig.creatInist().getGridGroundCF();

            if (dSF != 0) {
                scaleFactorView.setText(String.format(Locale.ENGLISH, "%.8f", dSF));
            }
            if (dEF != 0) {
                elevationFactorView.setText(String.format(Locale.ENGLISH, "%.8f", dEF));
            }
            if (dCF != 0) {
                combinedFactorView.setText(String.format(Locale.ENGLISH, "%.8f", dCF));
            }
        }

        // Starts with an empty type, so a restored or typed name is looked up in all three
        // databases.
        pointDbTypes = new ArrayList();
        pointDbTypes.add("");
    }

    /**
     * Only request 1633 is handled. It records the database the picked point came from and puts
     * its name in the box. Coordinates are looked up later, when calculate runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String pointName = data.getStringExtra("SELECT_POINT");
            String pointDbType = data.getStringExtra("POINT_DB_TYPE");

            if (requestCode == 1633) {
                pointDbTypes.set(0, pointDbType);
                pointNameEdit.setText(pointName);
            }
        }
    }
}
