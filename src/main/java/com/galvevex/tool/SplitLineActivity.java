/*
 * Divides the straight line between two stored points, A and B, into equal parts, either by a
 * segment count or by a fixed interval length, and previews or saves the division points. The A
 * and B pickers open PointDatabaseManageActivity with request codes 1633 and 1634.
 * onActivityResult puts each returned point name in its text view and records in pointDbTypes
 * which database the point came from. The Calculate and Save handlers each resolve both names to
 * plane coordinates in the shared coordinates list, then derive the line length and the step.
 * Calculate then shows the length and the name range, while Save writes every division point into
 * the survey point database and closes. init must run first, since it builds coordinates,
 * pointDbTypes and, when a project is current, the three point DAOs.
 */
package com.galvevex.tool;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevex.project.PointDatabaseManageActivity;
import com.galvevex.project.fragment.ControlPointDatatbaseFragment;
import com.galvevex.project.fragment.LoftPointDatatbaseFragment;
import com.galvevex.project.fragment.SurveyPointDatatbaseFragment;
import com.galvevex.survey.fragment.DialogCodeFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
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
 * @Summary 等分线
 */
@ContentView(R.layout.layout_activity_split_line)
public class SplitLineActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, DialogCodeFragment.OnCodeSelectedListener {
    /**
     * Name of point A, filled from the picker result; Calculate and Save look this name up in the
     * point databases.
     */
    @ViewInject(R.id.idTvIntersetionAnglePointA)
    TextView pointATextView;
    @ViewInject(R.id.idTvIntersetionAnglePointB)
    TextView pointBTextView;
    @ViewInject(R.id.idSpinnerSplit)
    SpinnerView splitSpinner;
    /**
     * Label whose text onItemSelected switches between the segment-count and interval captions;
     * the empty-value tip in Calculate and Save reuses it, so the message names the active field.
     */
    @ViewInject(R.id.idTvNum)
    TextView numLabel;
    /**
     * Segment count input, read only when the spinner is on position 0 and parsed as an integer.
     */
    @ViewInject(R.id.idEtNum)
    EditTextWithDel segmentNumEdit;
    /**
     * Interval length input, read for any other spinner position and parsed as a double.
     */
    @ViewInject(R.id.idEtNum2)
    EditTextWithDel intervalNumEdit;
    /**
     * Shown survey code; it prefills the code dialog and is written as the code of every saved
     * point.
     */
    @ViewInject(R.id.idTvAddEditSurveyPointCode)
    TextView surveyCodeTextView;
    /**
     * Base name for generated points: the first point gets it as is, later ones get it followed by
     * their index.
     */
    @ViewInject(R.id.idEtFirstName)
    EditTextWithDel firstNameEdit;
    @ViewInject(R.id.idTvIncludeCalculateResult)
    TextView resultTextView;

    /**
     * Built in init with three entries, of which only index 0 (A) and index 1 (B) are ever
     * written; both are overwritten on each Calculate or Save, except where a lookup leaves coord
     * null and the earlier value stays.
     */
    private CoordinateList coordinates;//保存A、B点坐标
    /**
     * The three DAOs are bound to the current project's name in init and stay null when no project
     * is current.
     */
    private PointSurveyPointDao surveyPointDao;//测量点库
    private PointControlPointDao controlPointDao;//控制点库
    private PointLoftPointDao loftPointDao;//放样点库
    /**
     * Entries 0 and 1 receive the database type returned with the picked A and B points, which is
     * compared against database fragment class names; an empty entry means the name is searched in
     * all three databases.
     */
    private ArrayList pointDbTypes;//A、B点所对应的点坐标库类型
    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_split_text);
        // Placeholder coordinates are added so that later set(0, ...) and set(1, ...) calls
        // replace existing entries; set on an index past the end of this list would throw.
        coordinates = new CoordinateList();
        coordinates.add(new Coordinate());
        coordinates.add(new Coordinate());
        coordinates.add(new Coordinate());
        //数据库操作
        if (app.getCurrentProject() != null){
            String lastProjectName = app.getCurrentProject().getProjectName();
            surveyPointDao = new PointSurveyPointDao(lastProjectName);
            controlPointDao = new PointControlPointDao(lastProjectName);
            loftPointDao = new PointLoftPointDao(lastProjectName);
        }
        //等分方式
        String[] splitMethods = getResources().getStringArray(R.array.split_method);
        splitSpinner.setDatas(splitMethods);
        // Position 0 is segment-count mode in every handler below, so a fresh screen starts in
        // that mode.
        splitSpinner.setSelection(0);
        splitSpinner.setOnItemSelectedListener(this);
        //初始化保存的点库数据
        pointDbTypes = new ArrayList();
        pointDbTypes.add("");
        pointDbTypes.add("");
        pointDbTypes.add("");
    }

    /**
     * 测量编码选择监听方法
     *
     * @see com.galvevex.survey.fragment.DialogCodeFragment.OnCodeSelectedListener
     */
    @Override
    public void onCodeSelected(String string) {
        // Called back by DialogCodeFragment after onClickSurveyCode registers this activity as its
        // listener.
        surveyCodeTextView.setText(string);
    }

    /**
     * 选择测量编码
     */
    @Event({R.id.idTvAddEditSurveyPointCode})
    private void onClickSurveyCode(View v) {
        // The current code goes to the dialog under the "Code" argument so the dialog can start
        // from the existing value.
        String surveyCode = surveyCodeTextView.getText().toString();
        DialogCodeFragment dialog = new DialogCodeFragment();
        dialog.setListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("Code", surveyCode);
        dialog.setArguments(bundle);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        dialog.show(transaction, "");
    }

    /**
     * 保存数据
     */
    @Event({R.id.idBtnSave})
    private void onClickSave(View v) {
        // Save checks, in order, the A name, the B name, the base name, then resolves A and B,
        // then the number; the first failure shows a sound toast and returns before anything is
        // written.
        String pointAGroup = pointATextView.getText().toString();
        String pointBGroup = pointBTextView.getText().toString();
        String firstName = firstNameEdit.getText().toString();
        if (TextUtils.isEmpty(pointAGroup)) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.public_point_A)));
            return;
        }
        if (TextUtils.isEmpty(pointBGroup)) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.public_point_B)));
            return;
        }
        if (TextUtils.isEmpty(firstName)) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.public_split_startname)));
            return;
        }
        // With no recorded database, the name is looked up in all three databases and must exist
        // in exactly one: a name present in both the survey and control databases counts 2 and is
        // rejected as not unique, while a name found nowhere counts 0 and is rejected as not
        // found.
        if(pointDbTypes.get(0).toString().isEmpty() == true){//没选择项目点坐标库
            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointAGroup);
            AbstractPoint controlPoint = controlPointDao.queryByPointName(pointAGroup);
            AbstractPoint loftPoint = loftPointDao.queryByPointName(pointAGroup);
            int nums = 0;
            nums += surveyPoint == null ? 0 : 1; //是否在测量坐标库中
            nums += controlPoint == null ? 0 : 1; //是否在控制点坐标库中
            nums += loftPoint == null ? 0 : 1;    //是否在放样点坐标库中
            if (nums == 0){
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointAGroup, "Survey/Control/Loft point db."));
                return;
            }else if (nums > 1){
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notuniq_which), pointAGroup, "Survey/Control/Loft point db."));
                return;
            }
            // Survey points go through CoordUtils.blh2nehByBasePoint with the current project,
            // while control and loft points are used from their stored E, N, H values; each
            // Coordinate is built as x = E, y = N, z = H.
            Coordinate coord = null;
            if(surveyPoint != null){
                coord = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            }else if(controlPoint != null){
                coord = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            }else if(loftPoint != null){
                coord = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());;
            }
            coordinates.set(0, coord);//A点坐标
        }else{//项目点坐标库
            String dbName0 = pointDbTypes.get(0).toString();
            Coordinate coord = null;
            if(dbName0.equals(SurveyPointDatatbaseFragment.class.getName()) == true){//测量坐标库
                PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointAGroup);
                if(surveyPoint == null){
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointAGroup, "Survey point db."));
                    return;
                }else {
                    coord = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
                }
            }else if(dbName0.equals(ControlPointDatatbaseFragment.class.getName()) == true){//控制点坐标库
                AbstractPoint controlPoint = controlPointDao.queryByPointName(pointAGroup);
                if(controlPoint == null){
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointAGroup, "Control point db."));
                    return;
                }else{
                    coord = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
                }
            }else if(dbName0.equals(LoftPointDatatbaseFragment.class.getName()) == true){//放样坐标库
                AbstractPoint loftPoint = loftPointDao.queryByPointName(pointAGroup);
                if(loftPoint == null){
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointAGroup, "Loft point db."));
                    return;
                }else {
                    coord = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
                }
            }
            if(coord != null) {
                coordinates.set(0, coord);//A点坐标
            }
        }

        // Point B is resolved by the same rules as A and stored at index 1.
        if(pointDbTypes.get(1).toString().isEmpty() == true){//没选择项目点坐标库
            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointBGroup);
            AbstractPoint controlPoint = controlPointDao.queryByPointName(pointBGroup);
            AbstractPoint loftPoint = loftPointDao.queryByPointName(pointBGroup);
            int nums = 0;
            nums += surveyPoint == null ? 0 : 1; //是否在测量坐标库中
            nums += controlPoint == null ? 0 : 1; //是否在控制点坐标库中
            nums += loftPoint == null ? 0 : 1;    //是否在放样点坐标库中
            if (nums == 0){
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointBGroup, "Survey/Control/Loft point db."));
                return;
            }else if (nums > 1){
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notuniq_which), pointBGroup, "Survey/Control/Loft point db."));
                return;
            }
            Coordinate coord = null;
            if(surveyPoint != null){
                coord = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            }else if(controlPoint != null){
                coord = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            }else if(loftPoint != null){
                coord = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());;
            }
            coordinates.set(1, coord);//B点坐标
        }else{//项目点坐标库
            String dbNameB = pointDbTypes.get(1).toString();
            Coordinate coord = null;
            if(dbNameB.equals(SurveyPointDatatbaseFragment.class.getName()) == true){//测量坐标库
                PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointBGroup);
                if(surveyPoint == null){
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointBGroup, "Survey point db."));
                    return;
                }else {
                    coord = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
                }
            }else if(dbNameB.equals(ControlPointDatatbaseFragment.class.getName()) == true){//控制点坐标库
                AbstractPoint controlPoint = controlPointDao.queryByPointName(pointBGroup);
                if(controlPoint == null){
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointBGroup, "Control point db."));
                    return;
                }else{
                    coord = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
                }
            }else if(dbNameB.equals(LoftPointDatatbaseFragment.class.getName()) == true){//放样坐标库
                AbstractPoint loftPoint = loftPointDao.queryByPointName(pointBGroup);
                if(loftPoint == null){
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointBGroup, "Loft point db."));
                    return;
                }else {
                    coord = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
                }
            }
            if(coord != null) {
                coordinates.set(1, coord);//B点坐标
            }
        }

        // In segment mode, text like "3.5" makes Integer.parseInt throw, the catch leaves 0, and
        // the check below rejects it; interval mode accepts decimals such as "2.5".
        double segmentNum = 0.0;
        if(splitSpinner.getSelectedItemPosition() == 0){
            if (segmentNumEdit.getText().toString().isEmpty()){
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.public_split_segment_nums)));
                return;
            }
            try{
                segmentNum = Integer.parseInt(segmentNumEdit.getText().toString());
            }catch (Exception ex){
                ;
            }
        }else{
            if (intervalNumEdit.getText().toString().isEmpty()){
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.public_split_interval_nums)));
                return;
            }
            try{
                segmentNum = Double.parseDouble(intervalNumEdit.getText().toString());
            }catch (Exception ex){
                ;
            }
        }
        // The threshold rejects zero, negatives and failed parses, and the tip names whichever
        // field numLabel currently captions.
        if (segmentNum < 0.0001) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), numLabel.getText()));
            return;
        }
        if (coordinates.size() < 2) {
            return;
        }
        // Position3d copies of A and B give the x (E), y (N) and z (H) values used in the
        // interpolation below.
        Position3d coordPointA = new Position3d(coordinates.getCoordinate(0));
        Position3d coordPointB = new Position3d(coordinates.getCoordinate(1));
        // The length comes from Utilities.Distance over the coordinate list, which holds A and B
        // at indices 0 and 1.
        double dis = Utilities.Distance(coordinates);
        String code = surveyCodeTextView.getText().toString();

        // Segment mode splits the length evenly, so length 100 with 4 segments gives step 25.
        // Interval mode keeps the entered step and rounds the count up: step 30 on length 100
        // gives ceil(3.33) = 4 segments, so points fall at 0, 30, 60 and 90, and the last gap to B
        // is 10.
        double step;
        if(splitSpinner.getSelectedItemPosition() == 0){
            step = dis / segmentNum;
        }else{
            step = segmentNum;
            segmentNum = (int) Math.ceil(dis / step);
        }
        // dx and dy are the east and north differences and dh the height difference, all taken
        // from A to B.
        double dx = coordPointB.getX() - coordPointA.getX();
        double dy = coordPointB.getY() - coordPointA.getY();
        double dh = coordPointB.getZ() - coordPointA.getZ();
        // atan2(dx, dy) gives the bearing measured from the y (north) axis toward x (east), so
        // sin(bearing) and cos(bearing) are the east and north parts of a unit step; dx = 3 and dy
        // = 4 give 0.6 and 0.8.
        double bearing = Math.atan2(dx, dy);
        //开始添加数据
        for (int i = 0; i <= segmentNum; i++) {
            double coordX = coordPointA.getX() + Math.sin(bearing) * (step * i);
            double coordY = coordPointA.getY() + Math.cos(bearing) * (step * i);
            // Height is interpolated linearly by the distance travelled along the line relative to
            // the full length.
            double coordH = coordPointA.getZ() + dh * (step * i) / dis;
            // Names run firstName, firstName1, firstName2 and so on, e.g. P, P1 through P4 for
            // four segments.
            String name = i == 0 ? firstName : firstName + i;
            // The last point takes B's coordinates directly, so in interval mode it lands on B
            // rather than a full step past the previous point.
            if (i == segmentNum) {
                Position3d position3d = new Position3d(coordPointB.getX(), coordPointB.getY(), coordPointB.getZ());
                // Each point is stored as a CT_NEH survey point of type PT_JSD with the chosen
                // code. Its lat, lon and height from CoordUtils.coordTransByCoordDatum are saved
                // alongside the plane values.
                PointSurveyPoint surveyPoint = new PointSurveyPoint(name, code, position3d, CoordType.CT_NEH, PointType.PT_JSD);
                Position3d position84 = CoordUtils.coordTransByCoordDatum(app.getCurrentProject(), position3d, CoordType.CT_NEH);
                surveyPoint.setLat84(position84.getLat());
                surveyPoint.setLon84(position84.getLon());
                surveyPoint.setHeight(position84.getHeight());
                surveyPointDao.addUpdateSurveyPoint(surveyPoint);
            } else {
                // Intermediate points use the interpolated position along the bearing.
                Position3d position3d = new Position3d(coordX, coordY, coordH);
                PointSurveyPoint surveyPoint = new PointSurveyPoint(name, code, position3d, CoordType.CT_NEH, PointType.PT_JSD);
                Position3d position84 = CoordUtils.coordTransByCoordDatum(app.getCurrentProject(), position3d, CoordType.CT_NEH);
                surveyPoint.setLat84(position84.getLat());
                surveyPoint.setLon84(position84.getLon());
                surveyPoint.setHeight(position84.getHeight());
                surveyPointDao.addUpdateSurveyPoint(surveyPoint);
            }
        }
        // The success toast and finish run only after every point has been passed to the DAO.
        Toast.makeText(this, R.string.public_tips_save_successful, Toast.LENGTH_SHORT).show();
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results change anything; the request code tells whether the picked point is A
        // (1633) or B (1634), matching the codes sent by onClickPointAPointBPointC.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String pointGroup = data.getStringExtra("SELECT_POINT");
            String pointDbType = data.getStringExtra("POINT_DB_TYPE");
            switch (requestCode) { //判断是从哪个界面接收数据
                case 1633:   //起点
                    // The type recorded here decides, on the next Calculate or Save, whether the
                    // name is searched only in that database or in all three.
                    pointDbTypes.set(0, pointDbType); //设置点库类型
                    pointATextView.setText(pointGroup);
                    break;
                case 1634:   //终点
                    pointDbTypes.set(1, pointDbType); //设置点库类型
                    pointBTextView.setText(pointGroup);
                    break;
            }
        }
    }

    @Event({R.id.idIvIntersetionAnglePointA, R.id.idIvIntersetionAnglePointB})
    private void onClickPointAPointBPointC(View v) {
        // Without an open project the picker is not opened, and a tip asks for a project.
        if (!app.isProjectOpened()) {
            AndroidUtil.SoundToast(SplitLineActivity.this, R.string.public_tips_please_open_project);
            return;
        }
        switch (v.getId()) {
            case R.id.idIvIntersetionAnglePointA: //点击起点的查找点坐标
                // The class name and request code 1633 are passed so the result returns to
                // onActivityResult as point A; 1634 below does the same for B.
                app.startActivityWithExtras(this, PointDatabaseManageActivity.class, null, SplitLineActivity.class.getName(), 1633);
                break;
            case R.id.idIvIntersetionAnglePointB: //点击终点的查找点坐标
                app.startActivityWithExtras(this, PointDatabaseManageActivity.class, null, SplitLineActivity.class.getName(), 1634);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the split spinner is handled. Position 0 shows the segment-count input and any
        // other position shows the interval input. Both inputs keep their text, so the handlers
        // read only the one matching the current position.
        int pid = parent.getId();
        switch (pid){
            case R.id.idSpinnerSplit: {
                if(position == 0){
                    numLabel.setText(getString(R.string.public_split_segment_nums));
                    segmentNumEdit.setVisibility(View.VISIBLE);
                    intervalNumEdit.setVisibility(View.GONE);
                }else{
                    numLabel.setText(getString(R.string.public_split_interval_nums));
                    segmentNumEdit.setVisibility(View.GONE);
                    intervalNumEdit.setVisibility(View.VISIBLE);
                }
                break;
            }
            default:{
                break;
            }
        }
    }

    /**
     * 计算结果
     */
    @Event({R.id.idBtnCalculate})
    private void onClickCalculate(View v) {
        // Calculate only previews and writes nothing. It checks the A name, the B name, the number
        // and then the base name before resolving the points.
        String pointAGroup = pointATextView.getText().toString();
        String pointBGroup = pointBTextView.getText().toString();
        String firstName = firstNameEdit.getText().toString();
        if (TextUtils.isEmpty(pointAGroup)) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.public_point_A)));
            return;
        }
        if (TextUtils.isEmpty(pointBGroup)) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.public_point_B)));
            return;
        }

        // An empty field fails parsing just like bad text, leaving 0 for the check below, so here
        // no separate empty check is made.
        double segmentNum = 0.0;
        if(splitSpinner.getSelectedItemPosition() == 0){
            try{
                segmentNum = Integer.parseInt(segmentNumEdit.getText().toString());
            }catch (Exception ex){
                ;
            }
        }else{
            try{
                segmentNum = Double.parseDouble(intervalNumEdit.getText().toString());
            }catch (Exception ex){
                ;
            }
        }
        if (segmentNum < 0.0001) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), numLabel.getText()));
            return;
        }
        if (TextUtils.isEmpty(firstName)) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.public_split_startname)));
            return;
        }

        // Point A is resolved by the same rules as in onClickSave.
        if(pointDbTypes.get(0).toString().isEmpty() == true){//没选择项目点坐标库
            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointAGroup);
            AbstractPoint controlPoint = controlPointDao.queryByPointName(pointAGroup);
            AbstractPoint loftPoint = loftPointDao.queryByPointName(pointAGroup);
            int nums = 0;
            nums += surveyPoint == null ? 0 : 1; //是否在测量坐标库中
            nums += controlPoint == null ? 0 : 1; //是否在控制点坐标库中
            nums += loftPoint == null ? 0 : 1;    //是否在放样点坐标库中
            if (nums == 0){
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointAGroup, "Survey/Control/Loft point db."));
                return;
            }else if (nums > 1){
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notuniq_which), pointAGroup, "Survey/Control/Loft point db."));
                return;
            }
            Coordinate coord = null;
            if(surveyPoint != null){
                coord = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            }else if(controlPoint != null){
                coord = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            }else if(loftPoint != null){
                coord = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());;
            }
            coordinates.set(0, coord);//A点坐标
        }else{//项目点坐标库
            String dbName0 = pointDbTypes.get(0).toString();
            Coordinate coord = null;
            if(dbName0.equals(SurveyPointDatatbaseFragment.class.getName()) == true){//测量坐标库
                PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointAGroup);
                if(surveyPoint == null){
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointAGroup, "Survey point db."));
                    return;
                }else {
                    coord = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
                }
            }else if(dbName0.equals(ControlPointDatatbaseFragment.class.getName()) == true){//控制点坐标库
                AbstractPoint controlPoint = controlPointDao.queryByPointName(pointAGroup);
                if(controlPoint == null){
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointAGroup, "Control point db."));
                    return;
                }else{
                    coord = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
                }
            }else if(dbName0.equals(LoftPointDatatbaseFragment.class.getName()) == true){//放样坐标库
                AbstractPoint loftPoint = loftPointDao.queryByPointName(pointAGroup);
                if(loftPoint == null){
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointAGroup, "Loft point db."));
                    return;
                }else {
                    coord = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
                }
            }
            if(coord != null) {
                coordinates.set(0, coord);//A点坐标
            }
        }

        // Point B likewise, into index 1.
        if(pointDbTypes.get(1).toString().isEmpty() == true){//没选择项目点坐标库
            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointBGroup);
            AbstractPoint controlPoint = controlPointDao.queryByPointName(pointBGroup);
            AbstractPoint loftPoint = loftPointDao.queryByPointName(pointBGroup);
            int nums = 0;
            nums += surveyPoint == null ? 0 : 1; //是否在测量坐标库中
            nums += controlPoint == null ? 0 : 1; //是否在控制点坐标库中
            nums += loftPoint == null ? 0 : 1;    //是否在放样点坐标库中
            if (nums == 0){
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointBGroup, "Survey/Control/Loft point db."));
                return;
            }else if (nums > 1){
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notuniq_which), pointBGroup, "Survey/Control/Loft point db."));
                return;
            }
            Coordinate coord = null;
            if(surveyPoint != null){
                coord = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            }else if(controlPoint != null){
                coord = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            }else if(loftPoint != null){
                coord = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());;
            }
            coordinates.set(1, coord);//B点坐标
        }else{//项目点坐标库
            String dbNameB = pointDbTypes.get(1).toString();
            Coordinate coord = null;
            if(dbNameB.equals(SurveyPointDatatbaseFragment.class.getName()) == true){//测量坐标库
                PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointBGroup);
                if(surveyPoint == null){
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointBGroup, "Survey point db."));
                    return;
                }else {
                    coord = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
                }
            }else if(dbNameB.equals(ControlPointDatatbaseFragment.class.getName()) == true){//控制点坐标库
                AbstractPoint controlPoint = controlPointDao.queryByPointName(pointBGroup);
                if(controlPoint == null){
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointBGroup, "Control point db."));
                    return;
                }else{
                    coord = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
                }
            }else if(dbNameB.equals(LoftPointDatatbaseFragment.class.getName()) == true){//放样坐标库
                AbstractPoint loftPoint = loftPointDao.queryByPointName(pointBGroup);
                if(loftPoint == null){
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointBGroup, "Loft point db."));
                    return;
                }else {
                    coord = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
                }
            }
            if(coord != null) {
                coordinates.set(1, coord);//B点坐标
            }
        }

        double dis = Utilities.Distance(coordinates);
        // Locale.ENGLISH keeps a dot as the decimal separator for the length, printed with nine
        // decimals.
        String result = String.format(Locale.ENGLISH, "%s:%.9f", getString(R.string.pqx_database_manage_length), dis);

        // The step and count rules are the same as in onClickSave, so the preview matches what
        // Save would write.
        double step;
        if(splitSpinner.getSelectedItemPosition() == 0){
            step = dis / segmentNum;
        }else{
            step = segmentNum;
            segmentNum = (int) Math.ceil(dis / step);
        }
        // An interval longer than the line is rejected, e.g. step 120 on length 100. In segment
        // mode the step is the length divided by a count of at least 1, so it cannot exceed the
        // length.
        if(step > dis){
            //提示超出了有效范围
            AndroidUtil.SoundToast(SplitLineActivity.this, getString(R.string.public_split_over));
            return;
        }
        // The end name is built the same way Save names its last point: base name plus the segment
        // count.
        String endName = firstName + (int)segmentNum;
        // The range text gets the first and last names and the step, and is shown under the length
        // line.
        String ret = String.format(Locale.ENGLISH, getString(R.string.public_split_range), firstName, endName, step);
        resultTextView.setText(result + "\r\n" + ret);
    }

    /**
     * No action; the label and the visible input stay as the last selection left them.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
