/*
 * Computes point-to-point results between two named points, A and B. On Calculate it resolves each
 * name to a coordinate, stores the pair in a two-slot coordinate list, and writes distance,
 * azimuth, height difference, slope ratio and 3D distance to the result view. A typed name is
 * searched in all three project point databases. A name chosen through the picker is searched only
 * in the database recorded for that slot in pointSourceTypes by onActivityResult. initView must
 * run before any handler, because it creates both two-slot lists and, when a project is open, the
 * DAOs.
 */
package com.galvevex.tool.fragment;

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
import com.galvevex.view.BaseFragment;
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

//点到点计算
@ContentView(R.layout.layout_fragment_point_to_point)
public class PointToPointFragment extends BaseFragment {
    @ViewInject(R.id.idTvPointToPointA)
    EditTextWithDel pointAInput;
    @ViewInject(R.id.idTvPointToPointB)
    EditTextWithDel pointBInput;
     @ViewInject(R.id.idTvIncludeCalculateResult)
     TextView resultView;

    /**
     * All three DAOs are created together from the current project name, in initView or on the
     * first Calculate, so a null surveyPointDao means none exist yet.
     */
    private PointSurveyPointDao surveyPointDao;//测量点数据库
    private PointControlPointDao controlPointDao;//已知点数据库
    private PointLoftPointDao loftPointDao;//放样点数据库
    /**
     * Slot 0 holds A and slot 1 holds B. Both start as default Coordinate objects, and a slot
     * keeps its earlier coordinate whenever a lookup fills nothing.
     */
    private CoordinateList points;//基本计算需要的 A、B点坐标

    /**
     * Index 0 is for A and index 1 for B. An empty string marks a typed name, searched in all
     * three databases. Otherwise the entry is the class name returned by the picker, and it
     * selects the single database to query.
     */
    private ArrayList pointSourceTypes;

    @Event(R.id.idBtnCalculateBack)
    private void onClickCalculate(View view){
        // Both names must be non-empty before any database is touched; the first empty one is
        // reported and the calculation stops.
        String pointA = pointAInput.getText().toString();
        String pointB = pointBInput.getText().toString();
        if (TextUtils.isEmpty(pointA)){
            AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_tips_empty),
                    getString(R.string.public_point_A)));
            return;
        }
        if (TextUtils.isEmpty(pointB)){
            AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_tips_empty),
                    getString(R.string.public_point_B)));
            return;
        }
        // DAOs are built here when no project was open during initView; with still no project, the
        // user is told to open one and nothing is computed.
        if (surveyPointDao == null) {
            if (app.getCurrentProject() == null) {
                AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
                return;
            }
            String projectName = app.getCurrentProject().getProjectName();
            surveyPointDao = new PointSurveyPointDao(projectName);
            controlPointDao = new PointControlPointDao(projectName);
            loftPointDao = new PointLoftPointDao(projectName);
        }
        Coordinate coordinate = null;
        //手动输入
        if (pointSourceTypes.get(0).toString().isEmpty()){
            // The typed name must exist in exactly one of the three databases. For example, a name
            // stored both as a control point and as a loft point gives count 2 and the not-unique
            // toast; a name found nowhere gives count 0 and the not-found toast.
            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointA);
            AbstractPoint controlPoint = controlPointDao.queryByPointName(pointA);
            AbstractPoint loftPoint = loftPointDao.queryByPointName(pointA);
            int count = 0;
            if(surveyPoint !=null){
                count ++;
            }
            if(controlPoint !=null){
                count ++;
            }
            if(loftPoint !=null){
                count ++;
            }
            //未找到
            if(count == 0){
                AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_notfound_which),
                        pointA, "Survey/Control/Loft point db."));
                return;
            }else if(count!=1){
                //不唯一
                AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_notuniq_which),
                        pointA,  "Survey/Control/Loft point db."));
                return;
            }
            // With count exactly 1, only one of these three branches runs. A survey point is
            // converted through CoordUtils with the current project, while control and loft points
            // are used as stored, with getE, getN and getH becoming x, y and z.
            if(surveyPoint !=null){
                coordinate = CoordUtils.blh2nehByBasePoint(surveyPoint,app.getCurrentProject());
            }
            if(controlPoint !=null){
                coordinate = new Coordinate(controlPoint.getE(),controlPoint.getN(),controlPoint.getH());
            }
            if(loftPoint !=null){
                coordinate = new Coordinate(loftPoint.getE(),loftPoint.getN(),loftPoint.getH());
            }
            // Reaching this line means exactly one match was found, so a typed name always
            // replaces slot 0.
            points.set(0,coordinate);
        }else {
            // 点数据库选点
            String clsName = pointSourceTypes.get(0).toString();
            // For a picked point, only the database matching the recorded class name is queried,
            // so the same name existing in another database does not matter.
            if(clsName.equals(SurveyPointDatatbaseFragment.class.getName())){
                PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointA);
                if(surveyPoint == null){
                    AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_notfound_which),
                            pointA, "Survey point db."));
                    return;
                }
                coordinate = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            } else if(clsName.equals(ControlPointDatatbaseFragment.class.getName())){
                AbstractPoint controlPoint = controlPointDao.queryByPointName(pointA);
                if(controlPoint == null){
                    AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_notfound_which),
                            pointA, "Control point db."));
                    return;
                }
                coordinate = new Coordinate(controlPoint.getE(),controlPoint.getN(),controlPoint.getH());
            } else if(clsName.equals(LoftPointDatatbaseFragment.class.getName())){
                AbstractPoint loftPoint = loftPointDao.queryByPointName(pointA);
                if(loftPoint == null){
                    AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_notfound_which),
                            pointA, "Loft point db."));
                    return;
                }
                coordinate = new Coordinate(loftPoint.getE(),loftPoint.getN(),loftPoint.getH());
            }
           // If the recorded class name matches none of the three fragments, coordinate stays null
           // and slot 0 keeps its coordinate from an earlier calculation or the initial default.
           if(coordinate !=null){
               points.set(0, coordinate);
           }
        }
        //同理，第二点
        coordinate = null;
        // Point B repeats the same two paths against slot 1. A failure here returns after slot 0
        // has already been updated, but no result text is written.
        if (pointSourceTypes.get(1).toString().isEmpty()){
            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointB);
            AbstractPoint controlPoint = controlPointDao.queryByPointName(pointB);
            AbstractPoint loftPoint = loftPointDao.queryByPointName(pointB);
            int count = 0;
            if(surveyPoint !=null){
                count ++;
            }
            if(controlPoint !=null){
                count ++;
            }
            if(loftPoint !=null){
                count ++;
            }
            if(count == 0){
                AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_notfound_which),
                        pointB, "Survey/Control/Loft point db."));
                return;
            }else if(count!=1){
                AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_notuniq_which),
                        pointB, "Survey/Control/Loft point db."));
                return;
            }
            if(surveyPoint !=null){
                coordinate = CoordUtils.blh2nehByBasePoint(surveyPoint,app.getCurrentProject());
            }
            if(controlPoint !=null){
                coordinate = new Coordinate(controlPoint.getE(),controlPoint.getN(),controlPoint.getH());
            }
            if(loftPoint !=null){
                coordinate = new Coordinate(loftPoint.getE(),loftPoint.getN(),loftPoint.getH());
            }
            points.set(1,coordinate);
        }else {
            String clsName = pointSourceTypes.get(1).toString();
            if(clsName.equals(SurveyPointDatatbaseFragment.class.getName())){
                PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointB);
                if(surveyPoint == null){
                    AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_notfound_which),
                            pointB, "Survey point db."));
                    return;
                }
                coordinate = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            } else if(clsName.equals(ControlPointDatatbaseFragment.class.getName())){
                AbstractPoint controlPoint = controlPointDao.queryByPointName(pointB);
                if(controlPoint == null){
                    AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_notfound_which),
                            pointB, "Control point db."));
                    return;
                }
                coordinate = new Coordinate(controlPoint.getE(),controlPoint.getN(),controlPoint.getH());
            } else if(clsName.equals(LoftPointDatatbaseFragment.class.getName())){
                AbstractPoint loftPoint = loftPointDao.queryByPointName(pointB);
                if(loftPoint == null){
                    AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_notfound_which),
                            pointB, "Loft point db."));
                    return;
                }
                coordinate = new Coordinate(loftPoint.getE(),loftPoint.getN(),loftPoint.getH());
            }
            if(coordinate !=null){
                points.set(1, coordinate);
            }
        }
        //点到点，计算结果
        //1、长度单位
        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
        //2、根据坐标获取计算结果
        String calDistance = String.format(getString(R.string.distance_calculate_distance),
                String.format(Locale.ENGLISH, "%.4f",UnitUtilities.LengthConvert(Utilities.Distance(points), lengthUnit))
                        +getString(lengthUnit.getNameResId()));
        // Distance, height difference and 3D distance are converted to the configured length unit
        // and printed with 4 decimals; for example, 12.34567 prints as 12.3457. Locale.ENGLISH
        // makes the decimal separator a point on every device locale. The azimuth is printed
        // without unit conversion, with 9 decimals.
        String calAzimuth = String.format(getString(R.string.azimuth_calculate_result_value),
                String.format(Locale.ENGLISH, "%.9f",Utilities.Azimuth(points)));
        // Height difference and distance stay in their stored units here, so their ratio has no
        // unit and does not depend on the chosen length unit.
        double eleDiff= Utilities.ElevationDiff(points);
        double horDistance =Utilities.Distance(points);
        String calEleDiff = String.format(getString(R.string.elevationdiff_calculate_result_value),
                String.format(Locale.ENGLISH, "%.4f",UnitUtilities.LengthConvert(eleDiff, lengthUnit))
                        +getString(lengthUnit.getNameResId()));
        String calSloRatio;
        // Coincident horizontal positions give a distance of zero, and the ratio is then shown as
        // INVALID instead of dividing. Example: a height difference of 2 over a distance of 10
        // prints 0.2000.
        if (horDistance != 0) {
            calSloRatio = String.format(getString(R.string.slopratio_calculate_result_value),
                    String.format(Locale.ENGLISH, "%.4f",eleDiff/horDistance));
        } else {
            calSloRatio = String.format(getString(R.string.slopratio_calculate_result_value),"INVALID");
        }
        String calSloDistance3d = String.format(getString(R.string.slopedis_calculate_result_value),
                String.format(Locale.ENGLISH, "%.4f",UnitUtilities.LengthConvert(Utilities.Distance3D(points), lengthUnit))
                        +getString(lengthUnit.getNameResId()));
        //3、值显示
        String result = String.format("%s\n%s\n%s\n%s\n%s",calDistance,calAzimuth,calEleDiff,calSloRatio,
                calSloDistance3d);
        // The result has five lines in fixed order: distance, azimuth, height difference, slope
        // ratio, slope distance.
        resultView.setText(result);
    }

    @Event(R.id.idBtnCalculateClear)
    private void onClickClear(View view){
        pointAInput.setText("");
        pointBInput.setText("");
        resultView.setText("");
        // Resetting both source types makes later names count as typed again. A picked type
        // otherwise stays until this runs, even if the name is edited by hand.
        pointSourceTypes.set(0,"");
        pointSourceTypes.set(1,"");
    }

    @Event({R.id.idIvPointToPointA, R.id.idIvPointToPointB})
    private void onClickPointAPointB(View view){
        // Picking a point needs an open project.
        if (!app.isProjectOpened()) {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
            return;
        }
        Intent intent = new Intent(getActivity(), PointDatabaseManageActivity.class);
        // The SELECT_POINT extra carries this fragment's class name to the database screen.
        intent.putExtra("SELECT_POINT", PointToPointFragment.class.getName());
        // Request codes 1633 and 1634 are how onActivityResult tells whether the pick was for A or
        // for B.
        if (view.getId() == R.id.idIvPointToPointA){
            startActivityForResult(intent, 1633);
        }else if (view.getId() == R.id.idIvPointToPointB){
            startActivityForResult(intent, 1634);
        }
    }

    @Override
    protected void initView() {
        // The two placeholder coordinates let onClickCalculate call set(0) and set(1) without
        // checking the list size.
        points = new CoordinateList();
        points.add(new Coordinate());
        points.add(new Coordinate());
        if (app.getCurrentProject() != null) {
            String projectName = app.getCurrentProject().getProjectName();
            surveyPointDao = new PointSurveyPointDao(projectName);
            controlPointDao = new PointControlPointDao(projectName);
            loftPointDao = new PointLoftPointDao(projectName);
        }
        // Two empty entries mark both points as typed until a pick records a database class name.
        pointSourceTypes = new ArrayList<>();
        pointSourceTypes.add("");
        pointSourceTypes.add("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick changes state. The returned database class name goes into that
        // slot's source type, and the point name fills the matching input; other request codes are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            String pointName = data.getStringExtra("SELECT_POINT");
            String clsName = data.getStringExtra("POINT_DB_TYPE");
            switch (requestCode) {
                case 1633:
                    pointSourceTypes.set(0,clsName);
                    pointAInput.setText(pointName);
                    break;
                case 1634:
                    pointSourceTypes.set(1,clsName);
                    pointBInput.setText(pointName);
                    break;
            }
        }
    }
}
