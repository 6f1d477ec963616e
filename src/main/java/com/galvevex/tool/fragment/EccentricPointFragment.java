/*
 * Computes an eccentric point from a known point A plus a horizontal distance, a height and an
 * azimuth that the user types in, and shows the result in CalculateResultActivity. initView builds
 * the three point DAOs for the open project and seeds pointTypes with one empty entry.
 * onClickPointA opens the point picker, and onActivityResult puts the chosen name into the A field
 * and its database type into pointTypes. onClickCalculate checks the inputs, resolves A to an
 * E/N/H coordinate through the DAOs, converts the lengths to metres and passes everything to
 * Utilities.EccentricPoint.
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
 * 偏心点计算的fragment
 */
@ContentView(R.layout.layout_fragment_eccentric_point)
public class EccentricPointFragment extends BaseFragment {
    @ViewInject(R.id.idTvEccentricPointPointA)
    EditTextWithDel pointAText;//点A
    @ViewInject(R.id.idEtEccentricPointHorizonRange)
    EditTextWithDel horizonRangeText;//水平距离
    @ViewInject(R.id.idEtEccentricPointHeight)
    EditTextWithDel heightText;//高度
    @ViewInject(R.id.idEtEccentricPointAzimuth)
    EditTextWithDel azimuthText;//方位角

    @ViewInject(R.id.idTVEccentricPointHorizonRange)
    TextView horizonRangeLabel;//水平距离（unit）
    @ViewInject(R.id.idTVEccentricPointHeight)
    TextView heightLabel;//高度(unit)

    /**
     * Last resolved coordinate of A. Only onClickCalculate writes it, just before it is passed to
     * Utilities.EccentricPoint.
     */
    private Coordinate pointCoordinate;//A点的坐标
    /**
     * Holds a single entry. Index 0 is either the database-fragment class name returned by the
     * picker or "", which means no database was chosen. initView must create it before any click
     * handler or onActivityResult reads it.
     */
    private ArrayList pointTypes;//点A类型
    /**
     * The three DAOs are opened on the current project's name in initView. They stay null if no
     * project was open at that moment.
     */
    private PointSurveyPointDao surveyPointDao;
    private PointControlPointDao controlPointDao;
    private PointLoftPointDao loftPointDao;

    @Event(R.id.idBtnCalculate)
    private void onClickCalculate(View v){
        String pointA = pointAText.getText().toString();
        String horizonRange = horizonRangeText.getText().toString();
        String height = heightText.getText().toString();
        String azimuth = azimuthText.getText().toString();

        //判空
        if (TextUtils.isEmpty(pointA)) {
            AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_tips_empty), getString(R.string.public_point_A)));
            return;
        }
        if (TextUtils.isEmpty(horizonRange)) {
            AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_tips_empty), getString(R.string.eccentric_point_horizon_range)));
            return;
        }
        if (TextUtils.isEmpty(height)) {
            AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_tips_empty), getString(R.string.eccentric_point_height)));
            return;
        }
        if (TextUtils.isEmpty(azimuth)) {
            AndroidUtil.SoundToast(getActivity(),String.format(getString(R.string.public_tips_empty), getString(R.string.eccentric_point_azimuth)));
            return;
        }

        //获取A点坐标
        if (surveyPointDao == null || controlPointDao == null || loftPointDao == null) {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
            return;
        }
        // With no database chosen, A is searched by name in all three databases and must match
        // exactly once.
        if (pointTypes.get(0).toString().isEmpty()) {//如果没有选择点的类型，则在测量/控制/放样点数据库中查找，点名须唯一
            PointSurveyPoint p_sur = surveyPointDao.querySurveyPointByPointName(pointA);
            AbstractPoint p_control = controlPointDao.queryByPointName(pointA);
            AbstractPoint p_loft = loftPointDao.queryByPointName(pointA);

            // Counts the databases that hold the name. For example, a name found in both the
            // survey and the loft database gives count 2 and the not-unique toast; a name found in
            // none gives 0 and the not-found toast.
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
                // Survey points are converted to N/E/H through the current project's base point.
                // Control and loft points supply E, N and H directly, in the Coordinate order x=E,
                // y=N, z=H.
                if (p_sur != null)
                    pointACoo = CoordUtils.blh2nehByBasePoint(p_sur, app.getCurrentProject());
                else if (p_control != null)
                    pointACoo = new Coordinate(p_control.getE(), p_control.getN(), p_control.getH());
                else if (p_loft != null)
                    pointACoo = new Coordinate(p_loft.getE(), p_loft.getN(), p_loft.getH());
                pointCoordinate = pointACoo;
            }
        } else {//如果已经选了类型
            // The chosen type is compared with the class names of the three database fragments, as
            // the picker returns them under POINT_DB_TYPE.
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
            // pointCoordinate is only overwritten when one of the three type branches produced a
            // coordinate.
            if(pointACoo!=null){
                pointCoordinate = pointACoo;
            }
        }

        //长度参数从当前单位转换为米
        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
        float horizonRangeMetre;
        float heightMetre;
        float azimuthDegree;
        try {
            // Float.valueOf throws NumberFormatException on text that is not a number, and its
            // message is shown as the toast. Both lengths go through MetreConvert with the
            // configured unit. The azimuth is taken as typed, with no conversion.
            horizonRangeMetre = (float) UnitUtilities.MetreConvert(Float.valueOf(horizonRange), lengthUnit);
            heightMetre = (float) UnitUtilities.MetreConvert(Float.valueOf(height), lengthUnit);
            azimuthDegree = Float.valueOf(azimuth);
        } catch (NumberFormatException e) {
            AndroidUtil.SoundToast(getActivity(), String.valueOf(e.getMessage()));
            return;
        }

        //计算偏心点的坐标
        Coordinate eccentricPoint = Utilities.EccentricPoint(pointCoordinate, horizonRangeMetre, heightMetre, azimuthDegree);

        Intent gotoCalculate = new Intent(getActivity(), CalculateResultActivity.class);
        // The Coordinate travels as a Serializable extra under the key ECCENTRIC_POINT.
        gotoCalculate.putExtra("ECCENTRIC_POINT", eccentricPoint);
        startActivity(gotoCalculate);
    }

    @Event(R.id.idBtnClear)
    private void onClickClear(View v){
        pointAText.setText("");
        horizonRangeText.setText("");
        heightText.setText("");
        azimuthText.setText("");
        pointTypes.set(0, "");
    }

    @Event(R.id.idBtnEccentricPointPointASelect)
    private void onClickPointA(View v){
        if (!app.isProjectOpened()) {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
            return;
        }

        Intent intent = new Intent(getActivity(), PointDatabaseManageActivity.class);
        intent.putExtra("SELECT_POINT", EccentricPointFragment.class.getName());
        startActivityForResult(intent, 1633);
    }

    @Override
    protected void initView() {
        //设置输入框的整数位数和小数位数
        horizonRangeText.setCoordinateType(5);
        horizonRangeText.setFormatMode(3);
        azimuthText.setCoordinateType(5);
        azimuthText.setFormatMode(3);
        heightText.setCoordinateType(5);
        heightText.setFormatMode(3);

        //显示当前单位
        String lengthUnit = getString(SystemConfig.creatInist().getLengthUnit().getNameResId());
        String horizonRangeUnit = String.format("%s(%s)", getString(R.string.eccentric_point_horizon_range), lengthUnit);
        String heightUnit = String.format("%s(%s)", getString(R.string.eccentric_point_height), lengthUnit);
        horizonRangeLabel.setText(horizonRangeUnit);
        heightLabel.setText(heightUnit);

        if (app.getCurrentProject() != null) {
            String dbName = app.getCurrentProject().getProjectName();
            surveyPointDao = new PointSurveyPointDao(dbName);
            controlPointDao = new PointControlPointDao(dbName);
            loftPointDao = new PointLoftPointDao(dbName);
        }

        pointTypes = new ArrayList();
        pointTypes.add("");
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
                default:
                    break;
            }
        }
    }
}
