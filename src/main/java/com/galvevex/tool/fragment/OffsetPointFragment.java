/*
 * Computes a point from two known points A and B, a horizontal distance, a distance and a height,
 * and shows it in CalculateResultActivity under the same ECCENTRIC_POINT key the eccentric tool
 * uses. initView opens the point DAOs and seeds pointTypes with two empty entries, index 0 for A
 * and index 1 for B. The two select buttons open the point picker with request codes 1633 and
 * 1638, and onActivityResult routes each result to the matching field and pointTypes slot.
 * onClickCalculate checks the inputs, makes sure the DAOs exist, resolves A and then B to E/N/H
 * coordinates, converts all three lengths to metres and calls Utilities.OffsetPoint.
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
import com.galvevex.tool.CalculateResultActivity;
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

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 已知点方位偏距计算
 */
@ContentView(R.layout.layout_activity_offset_point)
public class OffsetPointFragment extends BaseFragment {
    @ViewInject(R.id.idTvEccentricPointPointA)
    EditTextWithDel pointAText;
    @ViewInject(R.id.idTvEccentricPointPointB)
    EditTextWithDel pointBText;
    @ViewInject(R.id.idEtEccentricPointHorizonRange)
    EditTextWithDel horizonRangeText;
    @ViewInject(R.id.idEtOffsetPointDistance)
    EditTextWithDel distanceText;
    @ViewInject(R.id.idEtEccentricPointHeight)
    EditTextWithDel heightText;

    @ViewInject(R.id.idTVEccentricPointHorizonRange)
    TextView horizonRangeLabel;
    @ViewInject(R.id.idTVOffsetPointDistance)
    TextView distanceLabel;
    @ViewInject(R.id.idTVEccentricPointHeight)
    TextView heightLabel;

    /**
     * Written only in onClickCalculate, once the lookups for A and B succeed.
     */
    private Coordinate pointACoordinate;//A点的坐标
    private Coordinate pointBCoordinate;//B点的坐标
    /**
     * Index 0 belongs to A and index 1 to B. Each holds a database-fragment class name from the
     * picker, or "" when the point should be searched in every database.
     */
    private ArrayList pointTypes;//点A、点B类型
    /**
     * The DAOs are opened on the project name in initView. onClickCalculate creates them if they
     * are still null when a project is open.
     */
    private PointSurveyPointDao surveyPointDao;
    private PointControlPointDao controlPointDao;
    private PointLoftPointDao loftPointDao;

    @Override
    protected void initView() {
        //输入框的整数位数和小数位数
        horizonRangeText.setCoordinateType(5);
        horizonRangeText.setFormatMode(3);
        heightText.setCoordinateType(5);
        heightText.setFormatMode(3);
        distanceText.setCoordinateType(5);
        distanceText.setFormatMode(3);

        // With no project open, the DAOs stay null until onClickCalculate finds a project and
        // creates them.
        if (app.getCurrentProject() != null) {
            String dbName = app.getCurrentProject().getProjectName();
            surveyPointDao = new PointSurveyPointDao(dbName);
            controlPointDao = new PointControlPointDao(dbName);
            loftPointDao = new PointLoftPointDao(dbName);
        }

        //当前单位
        String distanceUnit = getString(SystemConfig.creatInist().getLengthUnit().getNameResId());
        String horizonRangeUnit = String.format("%s(%s)", getString(R.string.eccentric_point_horizon_rangel), distanceUnit);
        String distanceUnitUnit = String.format("%s(%s)", getString(R.string.eccentric_point_distance), distanceUnit);
        String heightUnit = String.format("%s(%s)", getString(R.string.eccentric_point_height), distanceUnit);
        horizonRangeLabel.setText(horizonRangeUnit);
        distanceLabel.setText(distanceUnitUnit);
        heightLabel.setText(heightUnit);

        //空字符串表示未选择点的类型
        pointTypes = new ArrayList();
        pointTypes.add("");
        pointTypes.add("");
    }

    @Event(R.id.idBtnCalculate)
    private void onClickCalculate(View v){
        String pointA = pointAText.getText().toString();
        String pointB = pointBText.getText().toString();
        String horizonRange = horizonRangeText.getText().toString();
        String height = heightText.getText().toString();
        String distance = distanceText.getText().toString();

        //判空
        if (TextUtils.isEmpty(pointA)) {
            AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_tips_empty), getString(R.string.public_point_A)));
            return;
        }
        if (TextUtils.isEmpty(pointB)) {
            AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_tips_empty), getString(R.string.public_point_B)));
            return;
        }
        if (TextUtils.isEmpty(horizonRange)) {
            AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_tips_empty), getString(R.string.eccentric_point_horizon_range)));
            return;
        }
        if (TextUtils.isEmpty(distance)) {
            AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_tips_empty), getString(R.string.eccentric_point_distance)));
            return;
        }
        if (TextUtils.isEmpty(height)) {
            AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_tips_empty), getString(R.string.eccentric_point_height)));
            return;
        }

        // The project check comes before the DAO check, because app.getCurrentProject() is
        // dereferenced to get the database name.
        if (app.getCurrentProject() == null) {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
            return;
        }
        // Opens the DAOs lazily, which covers a project opened after initView ran.
        if (surveyPointDao == null || controlPointDao == null || loftPointDao == null) {
            String dbName = app.getCurrentProject().getProjectName();
            surveyPointDao = new PointSurveyPointDao(dbName);
            controlPointDao = new PointControlPointDao(dbName);
            loftPointDao = new PointLoftPointDao(dbName);
        }

        //获取A点坐标
        if (pointTypes.get(0).toString().isEmpty()) {//如果没有选择点的类型，则在测量/控制/放样点数据库中查找，点名须唯一
            PointSurveyPoint p_sur = surveyPointDao.querySurveyPointByPointName(pointA);
            AbstractPoint p_control = controlPointDao.queryByPointName(pointA);
            AbstractPoint p_loft = loftPointDao.queryByPointName(pointA);

            int count = 0;//找到点的次数
            if (p_sur != null) ++count;
            if (p_control != null) ++count;
            if (p_loft != null) ++count;

            if (count == 0) {
                AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_notfound_which), pointA, "Survey/Control/Loft point db."));
                return;
            } else if (count > 1) {
                AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_notuniq_which), pointA, "Survey/Control/Loft point db."));
                return;
            } else {
                Coordinate pointACoo = null;
                // Survey points are converted through the project's base point. Control and loft
                // points are read as E, N, H into Coordinate x, y, z.
                if (p_sur != null)
                    pointACoo = CoordUtils.blh2nehByBasePoint(p_sur, app.getCurrentProject());
                else if (p_control != null)
                    pointACoo = new Coordinate(p_control.getE(), p_control.getN(), p_control.getH());
                else if (p_loft != null)
                    pointACoo = new Coordinate(p_loft.getE(), p_loft.getN(), p_loft.getH());
                pointACoordinate = pointACoo;
            }
        } else {//如果已经选了类型
            // The type string is matched against the class names of the survey, control and loft
            // database fragments.
            String type = pointTypes.get(0).toString();
            Coordinate pointACoo = null;
            //来自测量点数据库
            if (type.equals(SurveyPointDatatbaseFragment.class.getName())) {
                PointSurveyPoint p_sur = surveyPointDao.querySurveyPointByPointName(pointA);
                if (p_sur == null) {
                    AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_notfound_which), pointA, "Survey point db."));
                    return;
                }
                pointACoo = CoordUtils.blh2nehByBasePoint(p_sur, app.getCurrentProject());
            }
            //来自控制点数据库
            else if (type.equals(ControlPointDatatbaseFragment.class.getName())) {
                AbstractPoint p_control = controlPointDao.queryByPointName(pointA);
                if (p_control == null) {
                    AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_notfound_which), pointA, "Control point db."));
                    return;
                }
                pointACoo = new Coordinate(p_control.getE(), p_control.getN(), p_control.getH());
            }
            //来自放样点数据库
            else if (type.equals(LoftPointDatatbaseFragment.class.getName())) {
                AbstractPoint p_loft = loftPointDao.queryByPointName(pointA);
                if (p_loft == null) {
                    AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_notfound_which), pointA, "Loft point db."));
                    return;
                }
                pointACoo = new Coordinate(p_loft.getE(), p_loft.getN(), p_loft.getH());
            }
            // pointACoordinate keeps its previous value unless one of the type branches produced a
            // coordinate.
            if(pointACoo!=null){
                pointACoordinate = pointACoo;
            }
        }

        //获取B点坐标
        if (pointTypes.get(1).toString().isEmpty()) {//如果没有选择点的类型，则在测量/控制/放样点数据库中查找，点名须唯一
            PointSurveyPoint p_sur = surveyPointDao.querySurveyPointByPointName(pointB);
            AbstractPoint p_control = controlPointDao.queryByPointName(pointB);
            AbstractPoint p_loft = loftPointDao.queryByPointName(pointB);

            int count = 0;//找到点的次数
            if (p_sur != null) ++count;
            if (p_control != null) ++count;
            if (p_loft != null) ++count;

            if (count == 0) {
                AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_notfound_which), pointB, "Survey/Control/Loft point db."));
                return;
            } else if (count > 1) {
                AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_notuniq_which), pointB, "Survey/Control/Loft point db."));
                return;
            } else {
                Coordinate pointBCoo = null;
                if (p_sur != null)
                    pointBCoo = CoordUtils.blh2nehByBasePoint(p_sur, app.getCurrentProject());
                else if (p_control != null)
                    pointBCoo = new Coordinate(p_control.getE(), p_control.getN(), p_control.getH());
                else if (p_loft != null)
                    pointBCoo = new Coordinate(p_loft.getE(), p_loft.getN(), p_loft.getH());
                pointBCoordinate = pointBCoo;
            }
        } else {//已经选了类型
            // The class-name comparison works exactly as for A, but reads slot 1.
            String type = pointTypes.get(1).toString();
            Coordinate pointBCoo = null;
            //来自测量点数据库
            if (type.equals(SurveyPointDatatbaseFragment.class.getName())) {
                PointSurveyPoint p_sur = surveyPointDao.querySurveyPointByPointName(pointB);
                if (p_sur == null) {
                    AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_notfound_which), pointB, "Survey point db."));
                    return;
                }
                pointBCoo = CoordUtils.blh2nehByBasePoint(p_sur, app.getCurrentProject());
            }
            //来自控制点数据库
            else if (type.equals(ControlPointDatatbaseFragment.class.getName())) {
                AbstractPoint p_control = controlPointDao.queryByPointName(pointB);
                if (p_control == null) {
                    AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_notfound_which), pointB, "Control point db."));
                    return;
                }
                pointBCoo = new Coordinate(p_control.getE(), p_control.getN(), p_control.getH());
            }
            //来自放样点数据库
            else if (type.equals(LoftPointDatatbaseFragment.class.getName())) {
                AbstractPoint p_loft = loftPointDao.queryByPointName(pointB);
                if (p_loft == null) {
                    AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_notfound_which), pointB, "Loft point db."));
                    return;
                }
                pointBCoo = new Coordinate(p_loft.getE(), p_loft.getN(), p_loft.getH());
            }
            // pointBCoordinate is only replaced when a branch matched the stored type.
            if(pointBCoo!=null){
                pointBCoordinate = pointBCoo;
            }
        }

        //所有参数从现在单位转换为米
        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
        float horizonRangeMetre, heightMetre, distanceMetre;
        try {
            // A parse failure in any of the three values shows the exception message and stops
            // before any calculation is done.
            horizonRangeMetre = (float) UnitUtilities.MetreConvert(Float.valueOf(horizonRange), lengthUnit);
            heightMetre = (float) UnitUtilities.MetreConvert(Float.valueOf(height), lengthUnit);
            distanceMetre = (float) UnitUtilities.MetreConvert(Float.valueOf(distance), lengthUnit);
        } catch (NumberFormatException e) {
            AndroidUtil.SoundToast(getActivity(), String.valueOf(e.getMessage()));
            return;
        }

        //求已知点方位偏距点坐标
        Coordinate offsetPoint = Utilities.OffsetPoint(pointACoordinate, pointBCoordinate, horizonRangeMetre, distanceMetre, heightMetre);

        Intent gotoCalculate = new Intent(getActivity(), CalculateResultActivity.class);
        // The result uses the ECCENTRIC_POINT key, the same key EccentricPointFragment sends to
        // CalculateResultActivity.
        gotoCalculate.putExtra("ECCENTRIC_POINT", offsetPoint);
        startActivity(gotoCalculate);
    }

    @Event(R.id.idBtnClear)
    private void onClickClear(View v){
        pointAText.setText("");
        pointBText.setText("");
        horizonRangeText.setText("");
        heightText.setText("");
        distanceText.setText("");
        pointTypes.set(0, "");
        pointTypes.set(1, "");
    }

    @Event(R.id.idBtnEccentricPointPointASelect)
    private void onClickPointA(View v){
        if (!app.isProjectOpened()) {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
            return;
        }

        Intent intent = new Intent(getActivity(), PointDatabaseManageActivity.class);
        intent.putExtra("SELECT_POINT", OffsetPointFragment.class.getName());
        startActivityForResult(intent, 1633);
    }

    @Event(R.id.idBtnEccentricPointPointBSelect)
    private void onClickPointB(View v){
        if (!app.isProjectOpened()) {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
            return;
        }
        Intent intent = new Intent(getActivity(), PointDatabaseManageActivity.class);
        intent.putExtra("SELECT_POINT", OffsetPointFragment.class.getName());
        startActivityForResult(intent, 1638);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            String pointName = data.getStringExtra("SELECT_POINT");
            String pointtType = data.getStringExtra("POINT_DB_TYPE");
            switch (requestCode) {
                case 1633:
                    pointTypes.set(0, pointtType);
                    pointAText.setText(pointName);
                    break;
                case 1638:
                    pointTypes.set(1, pointtType);
                    pointBText.setText(pointName);
                    break;
                default:
                    break;
            }
        }
    }
}
