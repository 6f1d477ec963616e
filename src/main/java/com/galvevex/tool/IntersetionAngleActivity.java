/*
 * Computes an angle from three named points A, B and C, taken from the open project's survey,
 * control and loft point databases, and shows it with nine decimals. A name is either typed or
 * chosen in PointDatabaseManageActivity. A choice also stores that point's database type in
 * pointDbTypes; a blank type means the name is searched in all three databases and must be found
 * in exactly one. init() must run first: it creates the three-slot coordinates list, the
 * three-slot type list and, only if a project is open, the DAOs. onClickCalculate fills the
 * coordinate slots in order A, B, C and passes the list to Utilities.Angle.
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
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.PointLoftPointDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.CoordUtils;
import com.garrobex.utils.Utilities;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateList;

import java.util.ArrayList;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 夹角计算Activity
 */
@ContentView(R.layout.layout_activity_intersetion_angle)
public class IntersetionAngleActivity extends BaseActivity {
    // 定义点名对应的EditText
    @ViewInject(R.id.idTvIntersetionAnglePointA)
    EditTextWithDel pointAInput;
    @ViewInject(R.id.idTvIntersetionAnglePointB)
    EditTextWithDel pointBInput;
    @ViewInject(R.id.idTvIntersetionAnglePointC)
    EditTextWithDel pointCInput;

    // 定义结果显示View
    @ViewInject(R.id.idTvIncludeCalculateResult)
    TextView resultView;

    /**
     * 计算执行按钮点击事件，执行计算操作，并且显示计算结果
     */
    @Event(value = R.id.execute)
    private void onClickCalculate(View view){
        // The raw text is read without trimming, so a name with surrounding spaces is looked up as
        // typed. If any of the three names is empty, the method stops before touching a database.
        String pointA = pointAInput.getText().toString();
        String pointB = pointBInput.getText().toString();
        String pointC = pointCInput.getText().toString();

        // 判断输入框是否为空
        if (TextUtils.isEmpty(pointA)) {
            // public_tips_empty is a format string whose one placeholder receives the localized
            // label of the empty point.
            AndroidUtil.SoundToast(this,
                    String.format(getString(R.string.public_tips_empty),getString(R.string.public_point_A)));
            return;
        }
        if (TextUtils.isEmpty(pointB)) {
            AndroidUtil.SoundToast(this,
                    String.format(getString(R.string.public_tips_empty),getString(R.string.public_point_B)));
            return;
        }
        if (TextUtils.isEmpty(pointC)) {
            AndroidUtil.SoundToast(this,
                    String.format(getString(R.string.public_tips_empty),getString(R.string.public_point_C)));
            return;
        }

        // The DAOs are built in init() only when a project was open at that moment, so null here
        // means the screen started without a project. All three are checked because any point may
        // need any database.
        if (surveyPointDao == null || controlPointDao == null || loftPointDao == null) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_open_project);
            return;
        }

        // 根据点类型查找对应的点坐标
        // 查找pointA
        if (pointDbTypes.get(0).toString().isEmpty()) {
            // 没有找到对应点库，需要使用输入的点名来寻找,搜索该点到底属于哪个点库
            PointSurveyPoint tmpSurveyPoint = surveyPointDao.querySurveyPointByPointName(pointA);
            // All three databases are queried even after a hit, because the name has to be counted
            // across them to detect an ambiguous name.
            AbstractPoint tmpControlPoint = controlPointDao.queryByPointName(pointA);
            AbstractPoint tmpLoftPoint = loftPointDao.queryByPointName(pointA);

            // Counts the databases holding this name. 0 means not found and 1 means usable. A name
            // present in both the control and loft databases gives 2, which is rejected as not
            // unique.
            int exitCount = 0;
            if(tmpSurveyPoint != null) {
                exitCount++;
            }
            if(tmpControlPoint != null) {
                exitCount++;
            }
            if(tmpLoftPoint != null) {
                exitCount++;
            }
            // Both toasts fill their format string with the point name and a fixed label listing
            // the databases that were searched.
            if (exitCount == 0) {
                // 该点在任何点库中，都不存在
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_notfound_which),pointA, "Survey/Control/Loft point db."));
                return;
            } else if (exitCount > 1) {
                // 该点名在不止一个点库中存在
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_notuniq_which),pointA, "Survey/Control/Loft point db."));
                return;
            }

            // 将查找到的点添加到该点坐标中,存在且唯一
            Coordinate coordinate = null;
            // Exactly one candidate is non-null at this point, so the else-if order does not
            // choose between points; it only picks the conversion to apply.
            if(tmpSurveyPoint != null) {
                // Survey points are converted to north/east/height through the current project's
                // base point, so they end up in the same plane system as control and loft points.
                coordinate = CoordUtils.blh2nehByBasePoint(tmpSurveyPoint, app.getCurrentProject());
            }  else if(tmpControlPoint != null) {
                // Control and loft points already hold plane values. E goes to x, N to y and H to
                // z, the axis order used for every slot.
                coordinate = new Coordinate(tmpControlPoint.getE(), tmpControlPoint.getN(), tmpControlPoint.getH());
            } else if(tmpLoftPoint!= null) {
                coordinate = new Coordinate(tmpLoftPoint.getE(), tmpLoftPoint.getN(), tmpLoftPoint.getH());
            }
            // Slot 0 belongs to point A, and the slot order is the order Utilities.Angle receives.
            // If a later return happens for B or C, this slot stays updated even though no result
            // is shown.
            coordinates.set(0, coordinate);
        } else {
            // 已经存在对应点库，则直接按照该点库的类型查找
            String dbType = pointDbTypes.get(0).toString();

            Coordinate coordinate = null;
            // The stored type is the class name of the picker fragment the point came from, so it
            // is compared against those names. The search is then limited to that one database,
            // even if the same name also exists in another.
            if (dbType.equals(SurveyPointDatatbaseFragment.class.getName())) {
                // 实测点点库
                PointSurveyPoint tmpSurveyPoint = surveyPointDao.querySurveyPointByPointName(pointA);
                if(tmpSurveyPoint == null) {
                    // 该点在Survey点库中，不存在
                    AndroidUtil.SoundToast(this,
                            String.format(getString(R.string.public_notfound_which),pointA, "Survey point db."));
                    return;
                }
                coordinate = CoordUtils.blh2nehByBasePoint(tmpSurveyPoint, app.getCurrentProject());
            } else if (dbType.equals(ControlPointDatatbaseFragment.class.getName())) {
                // 控制点点库
                AbstractPoint tmpControlPoint = controlPointDao.queryByPointName(pointA);
                if(tmpControlPoint == null) {
                    // 该点在控制点点库中，不存在
                    AndroidUtil.SoundToast(this,
                            String.format(getString(R.string.public_notfound_which),pointA, "Control point db."));
                    return;
                }
                coordinate = new Coordinate(tmpControlPoint.getE(), tmpControlPoint.getN(), tmpControlPoint.getH());
            } else if (dbType.equals(LoftPointDatatbaseFragment.class.getName())) {
                // 放样点点库
                AbstractPoint tmpLoftPoint = loftPointDao.queryByPointName(pointA);
                if(tmpLoftPoint == null) {
                    // 该点在放样点点库中，不存在
                    AndroidUtil.SoundToast(this,
                            String.format(getString(R.string.public_notfound_which),pointA, "Loft point db."));
                    return;
                }
                coordinate = new Coordinate(tmpLoftPoint.getE(), tmpLoftPoint.getN(), tmpLoftPoint.getH());
            }
            // Null only when the stored type matched none of the three fragment names, because
            // each matching branch returns early when its point is missing.
            if(coordinate != null) {
                coordinates.set(0, coordinate);
            }
        }

        // 查找pointB
        if (pointDbTypes.get(1).toString().isEmpty()) {
            // 没有找到对应点库
            PointSurveyPoint tmpSurveyPoint = surveyPointDao.querySurveyPointByPointName(pointB);
            // Point B goes through the same three-database count as A, and its result lands in
            // slot 1.
            AbstractPoint tmpControlPoint = controlPointDao.queryByPointName(pointB);
            AbstractPoint tmpLoftPoint = loftPointDao.queryByPointName(pointB);

            int exitCount = 0;
            if(tmpSurveyPoint != null) {
                exitCount++;
            }
            if(tmpControlPoint != null) {
                exitCount++;
            }
            if(tmpLoftPoint != null) {
                exitCount++;
            }
            if (exitCount == 0) {
                // 该点在任何点库中，都不存在
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_notfound_which),pointB, "Survey/Control/Loft point db."));
                return;
            } else if (exitCount > 1) {
                // 该点名在不止一个点库中存在
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_notuniq_which),pointB, "Survey/Control/Loft point db."));
                return;
            }

            // 将查找到的点添加到该点坐标中,存在且唯一
            Coordinate coordinate = null;
            if(tmpSurveyPoint != null) {
                coordinate = CoordUtils.blh2nehByBasePoint(tmpSurveyPoint, app.getCurrentProject());
            } else if(tmpControlPoint != null) {
                coordinate = new Coordinate(tmpControlPoint.getE(), tmpControlPoint.getN(), tmpControlPoint.getH());
            } else if(tmpLoftPoint!= null) {
                coordinate = new Coordinate(tmpLoftPoint.getE(), tmpLoftPoint.getN(), tmpLoftPoint.getH());
            }
            // Slot 1 holds point B, the middle entry of the list passed to Utilities.Angle.
            coordinates.set(1, coordinate);
        } else {
            // 已经存在对应点库，则直接按照该点库的类型查找
            String dbType = pointDbTypes.get(1).toString();

            Coordinate coordinate = null;
            // Point B's stored type limits the search to one database, with the same per-database
            // not-found toasts as for A.
            if (dbType.equals(SurveyPointDatatbaseFragment.class.getName())) {
                // 实测点点库
                PointSurveyPoint tmpSurveyPoint = surveyPointDao.querySurveyPointByPointName(pointB);
                if(tmpSurveyPoint == null) {
                    // 该点在Survey点库中，不存在
                    AndroidUtil.SoundToast(this,
                            String.format(getString(R.string.public_notfound_which),pointB, "Survey point db."));
                    return;
                }
                coordinate = CoordUtils.blh2nehByBasePoint(tmpSurveyPoint, app.getCurrentProject());
            } else if (dbType.equals(ControlPointDatatbaseFragment.class.getName())) {
                // 控制点点库
                AbstractPoint tmpControlPoint = controlPointDao.queryByPointName(pointB);
                if(tmpControlPoint == null) {
                    // 该点在控制点点库中，不存在
                    AndroidUtil.SoundToast(this,
                            String.format(getString(R.string.public_notfound_which),pointB, "Control point db."));
                    return;
                }
                coordinate = new Coordinate(tmpControlPoint.getE(), tmpControlPoint.getN(), tmpControlPoint.getH());
            } else if (dbType.equals(LoftPointDatatbaseFragment.class.getName())) {
                // 放样点点库
                AbstractPoint tmpLoftPoint = loftPointDao.queryByPointName(pointB);
                if(tmpLoftPoint == null) {
                    // 该点在放样点点库中，不存在
                    AndroidUtil.SoundToast(this,
                            String.format(getString(R.string.public_notfound_which),pointB, "Loft point db."));
                    return;
                }
                coordinate = new Coordinate(tmpLoftPoint.getE(), tmpLoftPoint.getN(), tmpLoftPoint.getH());
            }

            if(coordinate != null) {
                coordinates.set(1, coordinate);
            }
        }

        // 查找pointC
        if (pointDbTypes.get(2).toString().isEmpty()) {
            // 没有找到对应点库
            PointSurveyPoint tmpSurveyPoint = surveyPointDao.querySurveyPointByPointName(pointC);
            // Point C is searched in all three databases when no type was stored for it; the
            // result goes to slot 2.
            AbstractPoint tmpControlPoint = controlPointDao.queryByPointName(pointC);
            AbstractPoint tmpLoftPoint = loftPointDao.queryByPointName(pointC);

            int exitCount = 0;
            if(tmpSurveyPoint != null) {
                exitCount++;
            }
            if(tmpControlPoint != null) {
                exitCount++;
            }
            if(tmpLoftPoint != null) {
                exitCount++;
            }
            // For C, a name absent from every database or found in more than one stops the run
            // with a toast, and the result view keeps its old text.
            if (exitCount == 0) {
                // 该点在任何点库中，都不存在
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_notfound_which),pointC, "Survey/Control/Loft point db."));
                return;
            } else if (exitCount > 1) {
                // 该点名在不止一个点库中存在
                AndroidUtil.SoundToast(this,
                        String.format(getString(R.string.public_notuniq_which),pointC, "Survey/Control/Loft point db."));
                return;
            }

            // 将查找到的点添加到该点坐标中,存在且唯一
            Coordinate coordinate = null;
            if(tmpSurveyPoint != null) {
                coordinate = CoordUtils.blh2nehByBasePoint(tmpSurveyPoint, app.getCurrentProject());
            } else if(tmpControlPoint != null) {
                coordinate = new Coordinate(tmpControlPoint.getE(), tmpControlPoint.getN(), tmpControlPoint.getH());
            } else if(tmpLoftPoint!= null) {
                coordinate = new Coordinate(tmpLoftPoint.getE(), tmpLoftPoint.getN(), tmpLoftPoint.getH());
            }
            // Slot 2 holds point C, the last entry of the list.
            coordinates.set(2, coordinate);
        } else {
            // 已经存在对应点库，则直接按照该点库的类型查找
            String dbType = pointDbTypes.get(2).toString();

            Coordinate coordinate = null;
            if (dbType.equals(SurveyPointDatatbaseFragment.class.getName())) {
                // 实测点点库
                PointSurveyPoint tmpSurveyPoint = surveyPointDao.querySurveyPointByPointName(pointC);
                if(tmpSurveyPoint == null) {
                    // 该点在Survey点库中，不存在
                    AndroidUtil.SoundToast(this,
                            String.format(getString(R.string.public_notfound_which),pointC, "Survey point db."));
                    return;
                }
                coordinate = CoordUtils.blh2nehByBasePoint(tmpSurveyPoint, app.getCurrentProject());
            } else if (dbType.equals(ControlPointDatatbaseFragment.class.getName())) {
                // 控制点点库
                AbstractPoint tmpControlPoint = controlPointDao.queryByPointName(pointC);
                if(tmpControlPoint == null) {
                    // 该点在控制点点库中，不存在
                    AndroidUtil.SoundToast(this,
                            String.format(getString(R.string.public_notfound_which),pointC, "Control point db."));
                    return;
                }
                coordinate = new Coordinate(tmpControlPoint.getE(), tmpControlPoint.getN(), tmpControlPoint.getH());
            } else if (dbType.equals(LoftPointDatatbaseFragment.class.getName())) {
                // 放样点点库
                AbstractPoint tmpLoftPoint = loftPointDao.queryByPointName(pointC);
                if(tmpLoftPoint == null) {
                    // 该点在放样点点库中，不存在
                    AndroidUtil.SoundToast(this,
                            String.format(getString(R.string.public_notfound_which),pointC, "Loft point db."));
                    return;
                }
                coordinate = new Coordinate(tmpLoftPoint.getE(), tmpLoftPoint.getN(), tmpLoftPoint.getH());
            }

            if(coordinate != null) {
                coordinates.set(2, coordinate);
            }
        }

        // 计算夹角
        double result = Utilities.Angle(coordinates);

        // 设置结果显示
        String resultString = String.format(getString(R.string.intersetion_angle_calculate_result_value), String.format(Locale.ENGLISH, "%.9f", result));
        // The number is formatted with Locale.ENGLISH so the decimal separator is always a dot,
        // for example 45.5 becomes "45.500000000". That text then fills the placeholder of the
        // localized result string.
        resultView.setText(resultString);
    }

    /**
     * 清除所有数据
     */
    @Event(value = R.id.clear)
    private void onClickClear(View view) {
        // Clearing only the names would not be enough. The stored types are reset below as well;
        // otherwise a newly typed name would still be searched only in the database of an earlier
        // pick.
        pointAInput.setText("");
        pointBInput.setText("");
        pointCInput.setText("");
        resultView.setText("");
        // An empty string is the marker that onClickCalculate reads as "database unknown, search
        // all three".
        pointDbTypes.set(0, "");
        pointDbTypes.set(1, "");
        pointDbTypes.set(2, "");
    }

    // 打开点库选择界面，请求码1633/1634/1635分别对应pointA/pointB/pointC
    @Event(value = {R.id.idIvIntersetionAnglePointA, R.id.idIvIntersetionAnglePointB, R.id.idIvIntersetionAnglePointC})
    private void onClickPointAPointBPointC(View view){
        // This checks the app's current project state rather than the DAOs, so the picker is
        // refused whenever no project is open now.
        if (!app.isProjectOpened()) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_open_project);
            return;
        }

        // The tapped icon decides the request code. onActivityResult maps that code back to the
        // matching input field and type slot.
        switch (view.getId()) {
            case R.id.idIvIntersetionAnglePointA:
                // Request code 1633 comes back in onActivityResult as slot 0, point A.
                app.startActivityWithExtras(IntersetionAngleActivity.this, PointDatabaseManageActivity.class, null, IntersetionAngleActivity.class.getName(), 1633);
                break;

            case R.id.idIvIntersetionAnglePointB:
                // Request code 1634 comes back as slot 1, point B.
                app.startActivityWithExtras(IntersetionAngleActivity.this, PointDatabaseManageActivity.class, null, IntersetionAngleActivity.class.getName(), 1634);
                break;

            case R.id.idIvIntersetionAnglePointC:
                // Request code 1635 comes back as slot 2, point C.
                app.startActivityWithExtras(IntersetionAngleActivity.this, PointDatabaseManageActivity.class, null, IntersetionAngleActivity.class.getName(), 1635);
                break;

            default:
                break;
        }
    }

    /**
     * Index 0, 1 and 2 hold A, B and C. init() pre-fills the list with three empty Coordinates so
     * that set() by index works; set() on a shorter list throws IndexOutOfBoundsException.
     */
    private CoordinateList coordinates;
    /**
     * The DAOs are opened against the database named after the current project, and stay null if
     * no project was open when init() ran.
     */
    private PointSurveyPointDao surveyPointDao;
    private PointControlPointDao controlPointDao;
    /**
     * pointDbTypes is a raw ArrayList of Strings, each either empty or a picker fragment class
     * name, read through toString() in onClickCalculate.
     */
    private PointLoftPointDao loftPointDao;

    // 保存pointA，pointB，pointC的点库类型
    private ArrayList pointDbTypes;

    /**
     * 进行一些初始化工作
     */
    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_intersection_angle_text);

        // Three placeholder Coordinates are added up front. onClickCalculate only replaces entries
        // and never adds them.
        coordinates = new CoordinateList();
        coordinates.add(new Coordinate());
        coordinates.add(new Coordinate());
        coordinates.add(new Coordinate());

        // The project is read once here. If a project is opened after this screen started, the
        // DAOs stay null and onClickCalculate keeps asking for a project.
        if(app.getCurrentProject() != null){
            String databaseName = app.getCurrentProject().getProjectName();
            surveyPointDao = new PointSurveyPointDao(databaseName);
            controlPointDao = new PointControlPointDao(databaseName);
            loftPointDao = new PointLoftPointDao(databaseName);
        }

        // Each entry starts empty, meaning the database is unknown, until a pick stores a type for
        // that point.
        pointDbTypes = new ArrayList();
        pointDbTypes.add("");
        pointDbTypes.add("");
        pointDbTypes.add("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves both the name field and its stored type unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // "SELECT_POINT" carries the chosen name and "POINT_DB_TYPE" carries the type string
            // that onClickCalculate compares with the fragment class names.
            String pointName = data.getStringExtra("SELECT_POINT");
            String pointDbType = data.getStringExtra("POINT_DB_TYPE");

            // Codes 1633, 1634 and 1635 map to slots 0, 1 and 2. The type is stored together with
            // the name shown in the field, and any other code is ignored.
            switch (requestCode) {
                case 1633:
                    pointDbTypes.set(0, pointDbType);
                    pointAInput.setText(pointName);
                    break;

                case 1634:
                    pointDbTypes.set(1, pointDbType);
                    pointBInput.setText(pointName);
                    break;

                case 1635:
                    pointDbTypes.set(2, pointDbType);
                    pointCInput.setText(pointName);
                    break;

                default:
                    break;
            }
        }
    }
}
