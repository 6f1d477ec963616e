package com.galvevex.project;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.galvevex.project.fragment.ControlPointDatatbaseFragment;
import com.galvevex.project.fragment.LoftPointDatatbaseFragment;
import com.galvevex.project.fragment.SurveyPointDatatbaseFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.CHScrollView;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.ScrollViewListener;
import com.galvevex.view.SpinnerView;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.Position3d;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.LineStraightLine;
import com.garrobex.databases.LineStraightLine.PolyLinePara.Point;
import com.garrobex.databases.LineStraightLineDao;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.PointLoftPointDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.databases.Project;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.CoordUtils;
import com.garrobex.utils.UnitUtilities;
import com.garrobex.utils.Utilities;
import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The activity is itself the listener for all five spinners, for the staking toggle and for the
 * horizontal scroll of the point list, so every layout change and scroll sync runs through the
 * methods of this one object.
 */
@ContentView(R.layout.layout_activity_add_edit_polyline)
public class AddEditLineActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener, ScrollViewListener {

    /**
     * Line DAO bound to the current project's name in init; onClickOk uses it for name checks,
     * deletion on rename and saving, and the polyline paths use it to add or delete points and, in
     * onPause, to write the stake settings.
     */
    private LineStraightLineDao lineDao;
    /**
     * Captured in init; besides supplying the project name for surveyPointDao, it is handed to
     * CoordUtils.coordTransByCoordDatum when a straight line's stop point is computed from azimuth
     * and length.
     */
    private Project project;
    /**
     * Read by onActivityResult for request 1635, where the name picked in the survey point list is
     * turned back into a full point before being added to the polyline.
     */
    private PointSurveyPointDao surveyPointDao; // 当前打开工程里一平db接口

    @ViewInject(R.id.idLlAddEditPolylineLengthUnitMi)
    LinearLayout lengthUnitLayout;// 长度LinearLayout

    @ViewInject(R.id.idEtAddEditPolylineLengthUnitMi)
    EditTextWithDel lengthUnitInput;// 长度输入框

    @ViewInject(R.id.idLlAddEditPolylineRadiusUnitMi)
    LinearLayout radiusUnitLayout;// 半径LinearLayout

    @ViewInject(R.id.idEtAddEditPolylineRadiusUnitMi)
    EditTextWithDel radiusInput;// 半径输入框

    @ViewInject(R.id.idLlAddEditPolylineAzimuthUnitDu)
    LinearLayout azimuthUnitLayout; // 方位角LinearLayout

    @ViewInject(R.id.idEtAddEditPolylineAzimuthUnitDu)
    EditTextWithDel azimuthInput; // 方位角输入框

    @ViewInject(R.id.idEtAddEditPolylineDescribe)
    EditTextWithDel describeInput;// 描述输入框

    /**
     * Its selected id becomes the saved line type, and onClickOk branches on 0 (straight), 2 (arc)
     * and 3 (circle); onItemSelected uses its position to choose which groups are visible, and
     * onPause acts only when it is 1.
     */
    @ViewInject(R.id.idSpinnerViewAddEditPolylineLineType)
    SpinnerView lineTypeSpinner;// 类型

    /**
     * Straight-line method: position 0 needs a stop point, position 1 derives the stop point from
     * azimuth and length; its selected id is saved as the line's way for every type.
     */
    @ViewInject(R.id.idSpinnerViewAddEditPolylineWay)
    SpinnerView waySpinner;// 方式

    /**
     * Arc method: position 0 is three-point and position 1 is start and stop points plus radius,
     * with turn and shape; init selects 1 when restoring an arc of kind 1.
     */
    @ViewInject(R.id.idSpinnerViewAddEditArcWay)
    SpinnerView arcWaySpinner;// 圆弧-方式

    /**
     * Circle method: position 0 is three-point (kind 100), any other position is centre plus
     * radius (kind 110); init restores it from the stored kind.
     */
    @ViewInject(R.id.idSpinnerViewAddEditCircleWay)
    SpinnerView circleWaySpinner;// 圆-方式

    /**
     * Polyline stake method, 0 equal interval and 1 fixed point; its position is what onPause
     * saves as the stake type and what onActivityResult passes to addPointForLine.
     */
    @ViewInject(R.id.idSpinnerViewAddEditPolylineStakeoutMethod)
    SpinnerView stakeoutMethodSpinner;// 等间距法/定点法Spinner

    @ViewInject(R.id.idEtAddEditPolylineName)
    EditTextWithDel nameInput;// 线名输入框

    /**
     * Parsed as an int in onPause and when a survey point is added; text that does not parse
     * counts as 0.
     */
    @ViewInject(R.id.idEtAddEditPolylineStakePointNo)
    EditTextWithDel stakePointNoInput;// 放样定点序号输入框

    /**
     * Filled by the picker rather than typed: clicking it opens PointDatabaseManageActivity with
     * request 1632, and the result also records the point's source database in startPointDbType.
     */
    @ViewInject(R.id.idTvAddEditPolylineStartPoint)
    EditTextWithDel startPointInput;// 起点输入框

    @ViewInject(R.id.idTvAddEditPolylineMiddlePoint)
    EditTextWithDel middlePointInput;// 中点输入框

    @ViewInject(R.id.idTvAddEditPolylineStopPoint)
    EditTextWithDel stopPointInput;// 终点输入框

    @ViewInject(R.id.idTvAddEditPolylineCenterPoint)
    EditTextWithDel centerPointInput;// 圆心输入框

    /**
     * Values here are in the configured length unit; onClickOk and onPause convert them to metres
     * before storing, and init converts stored metres back for display.
     */
    @ViewInject(R.id.idEtAddEditPolylineStartPointMileage)
    EditTextWithDel startMileageInput;// 起点里程输入框

    /**
     * For straight lines this counts only while stakingToggle is on; the toggle and several
     * spinner branches overwrite its text with '0' or '1'.
     */
    @ViewInject(R.id.idEtAddEditPolylineStakeInterval)
    EditTextWithDel stakeIntervalInput;// 桩间距输入框

    /**
     * Stored as the straight line's stake offset in metres; the toggle resets it to '0' whichever
     * way it is switched.
     */
    @ViewInject(R.id.idEtAddEditPolylineStakeOffset)
    EditTextWithDel stakeOffsetInput;// 偏离值输入框

    /**
     * The three point labels are rewritten by onItemSelected: start, middle and stop names for
     * straight lines and arcs, P1 to P3 for a three-point circle.
     */
    @ViewInject(R.id.idTvP1)
    TextView p1Label;// P1标签提示

    @ViewInject(R.id.idTvP2)
    TextView p2Label;// P2标签提示

    @ViewInject(R.id.idTvP3)
    TextView p3Label;// P3标签提示

    /**
     * Shown only for the polyline type, where the point list replaces the single point fields.
     */
    @ViewInject(R.id.idLlListView)
    LinearLayout listViewLayout;// 点列表layout

    @ViewInject(R.id.idLlStakeout)
    RelativeLayout stakeoutLayout;// 放样方式LinearLayout

    @ViewInject(R.id.idLlStakingMethod)
    LinearLayout stakingMethodLayout;// 放样方法LinearLayout

    @ViewInject(R.id.idLlStakeoutInterval)
    LinearLayout stakeoutIntervalLayout;// 放样桩间距LinearLayout

    @ViewInject(R.id.idLlStakeoutOffset)
    LinearLayout stakeoutOffsetLayout;// 放样偏离值LinearLayout

    @ViewInject(R.id.idLlStakeoutPointNo)
    LinearLayout stakeoutPointNoLayout;// 放样定点序号LinearLayout

    @ViewInject(R.id.idLlStartPoint)
    LinearLayout startPointLayout;// 起点LinearLayout

    @ViewInject(R.id.idLlMethod)
    LinearLayout methodLayout;// 方法LinearLayout（直线用）

    @ViewInject(R.id.idLlMethodArc)
    LinearLayout methodArcLayout;// 方法LinearLayout（圆弧用）

    @ViewInject(R.id.idLlMethodCircle)
    LinearLayout methodCircleLayout;// 方法LinearLayout（圆用）

    @ViewInject(R.id.idLlMiddlePoint)
    LinearLayout middlePointLayout;// 中点LinearLayout

    @ViewInject(R.id.idLlAddEditPolylineStopPoint)
    LinearLayout stopPointLayout;// 终点

    @ViewInject(R.id.idLlCenterPoint)
    LinearLayout centerPointLayout;// 圆心LinearLayout

    @ViewInject(R.id.idLlShape)
    RelativeLayout shapeLayout;// 弧形LinearLayout

    @ViewInject(R.id.idLlTurn)
    RelativeLayout turnLayout;// 方向LinearLayout

    @ViewInject(R.id.idRgTurn)
    RadioGroup turnRadioGroup;// 方向RadioGroup

    @ViewInject(R.id.idRgShape)
    RadioGroup shapeRadioGroup;// 弧形RadioGroup

    /**
     * Staking on or off for straight lines; a stored interval of 0 restores it as off.
     */
    @ViewInject(R.id.idTbToggleStaking)
    ToggleButton stakingToggle;// 开启放样Toggle

    @ViewInject(R.id.idTVAddEditPolylineLengthUnit)
    TextView lengthUnitLabel;// 长度标签

    @ViewInject(R.id.idTVStartMileage)
    TextView startMileageLabel;// 起点里程标签

    @ViewInject(R.id.idTVStakeoutInteval)
    TextView stakeoutIntervalLabel;// 桩间距标签

    @ViewInject(R.id.idTVStakeoutOffset)
    TextView stakeoutOffsetLabel;// 偏离值标签

    @ViewInject(R.id.idTVAddEditListLengthUnit)
    TextView listLengthUnitLabel;// 点列表长度单位标签

    /**
     * Shows the point count through the public_all_lines format; rewritten each time the adapter's
     * list is replaced.
     */
    @ViewInject(R.id.idTvIncludeAllLines)
    TextView includeAllLinesText;// 单多选：全部线路条数

    /**
     * Its checked state is the multi-selection flag; toggleMultipleMode flips it and copies the
     * new state into the adapter.
     */
    @ViewInject(R.id.idTvIncludeMultiple)
    CheckedTextView includeMultipleCheck;// 单多选点击检测

    @ViewInject(R.id.idListViewPolylineDatabaseManage)
    ListView listView;// 点列表listview

    /**
     * Horizontal scroller of the list header; init registers it first in the adapter's scroll-view
     * list and sets this activity as its listener, so scrolling it moves every row.
     */
    @ViewInject(R.id.idCHScrollViewListItemStakeoutDB)
    CHScrollView scrollView;

    /**
     * Holds the add and return buttons of the point list; onItemSelected shows it instead of
     * okFrame for polylines and hides it for every other type.
     */
    @ViewInject(R.id.idFlAddReturn)
    FrameLayout addReturnFrame;

    @ViewInject(R.id.idFlOK)
    FrameLayout okFrame;// 确定按钮

    /**
     * Hidden by toggleMultipleMode while multi-selection is on, when checkAllInverseDeleteLayout
     * takes its place.
     */
    @ViewInject(R.id.idLlPolylineDatabaseManageBottomButtons)
    LinearLayout bottomButtonsLayout;

    @ViewInject(R.id.idLayout_include_CheckAll_Inverse_Delete)
    LinearLayout checkAllInverseDeleteLayout;

    private boolean pointsLoaded = false;// 点列表加载标识
    private boolean stakeoutMode = false;// 放样模式标识
    /**
     * Set in init when the title is the edit-detail title; it lets the unchanged name pass the
     * duplicate check in onClickOk and makes the save seed parameters from startPara or arcPara.
     */
    private boolean editMode = false;// 编辑模式标识

    /**
     * Created in the add-stakeout and edit branches of init; the handler, the list buttons,
     * onActivityResult and onScrollChanged all work through it.
     */
    private PointAdapter pointAdapter;// 点列表adapter

    /**
     * Shown by showProgress while edit mode loads the points and closed when message 1 arrives.
     */
    private ProgressDialog progressDialog;

    /**
     * Main-thread handler with two messages: what 1 carries a point list from refreshPointList,
     * what 2 reports a failed addPointForLine. The background load in init uses it so the adapter
     * is touched on the thread that created this handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:// 加载点列表
                {
                    // msg.obj is the list given to refreshPointList; setPoints replaces the
                    // adapter's list, rebuilds one false check state per point and clears the
                    // selected position to -1.
                    List<Point> results = (List<Point>) msg.obj;
                    pointAdapter.setPoints(results);

                    // The shared header goes back to the left edge after the list is replaced.
                    scrollView.scrollTo(0, 0);
                    includeAllLinesText.setText(String.format(getString(R.string.public_all_lines),
                            String.valueOf(pointAdapter.getCount())));
                    // Closes the loading dialog opened in edit mode; when no dialog is showing
                    // this does nothing.
                    dismissProgress();
                    break;
                }
                case 2:// 添加点失败
                {
                    // Shown when lineDao.addPointForLine returns false for a picked survey point;
                    // the duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(AddEditLineActivity.this, R.string.workstation_hint_ModeName_Repeate, 0).show();
                    dismissProgress();
                    break;
                }
            }
        }
    };
    /**
     * Name of the line when it was loaded or generated; onClickOk compares it with the name field
     * to detect a rename, onPause to decide on a write, and the polyline point add and delete
     * calls use it as the key.
     */
    private String originalLineName = "";// 当前编辑的所对应的线路的名称
    /**
     * These four record the polyline stake settings as stored, mileage and interval in metres;
     * onPause writes to the database only when a current value differs from them.
     */
    private double originalStartMileage = 0;// 起始里程
    private double originalStakeInterval = 0;// 等间距法_原始桩间距
    private int originalStakeType = 0;// 放样类型（等间距法/定点法）
    private int originalStakeNo = 0;// 放样定点序号

    /**
     * Stored straight-line parameters from edit mode; onClickOk copies its start and stop
     * coordinates into the new parameters before the point lookups overwrite them.
     */
    private LineStraightLine.Para startPara = null;// 直线
    /**
     * Stored arc or circle parameters from edit mode, used the same way for point slots 0 to 3 of
     * the new ArcPara.
     */
    private LineStraightLine.ArcPara arcPara = null;// 圆弧

    /**
     * Each of these four holds the class name of the database fragment that supplied the picked
     * point (extra POINT_DB_TYPE); when it is empty, onClickOk searches the survey, control and
     * loft databases and needs exactly one match.
     */
    private String startPointDbType;// 起点所属数据库名称
    private String stopPointDbType;// 终点所属数据库名称
    private String middlePointDbType;// 中点所属数据库名称
    private String centerPointDbType;// 圆心所属数据库名称


    /**
     * Shared click handler for the point-list and bottom buttons, dispatching on the clicked
     * view's id.
     */
    @Event({2131297695, 2131296485, 2131296486, 2131296488, 2131296467, 2131296473, 2131296472, 2131296487})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.idBtIncludeCheckAll:
            {
                selectAll();
                break;
            }
            case R.id.idBtIncludeInverse:
            {
                inverseSelection();
                break;
            }
            case R.id.idBtIncludeDelect:
            {
                deleteSelected();
                break;
            }
            case R.id.idTvIncludeMultiple:
            {
                // Flips between single selection and multi-selection with the check-all, inverse
                // and delete bar.
                toggleMultipleMode();
                break;
            }
            case R.id.idBtPolylineDatabaseManageReturn:
            {
                onBackPressed();
                break;
            }
            case R.id.idBtPolylineDatabaseManageSelect:
            {
                // Returns the selected point's name to the caller and closes.
                confirmSelection();
                break;
            }
            case R.id.idBtPolylineDatabaseManageAdd:
            {
                // Opens the survey point list; its result comes back under request 1635 and is
                // added to the polyline.
                startSurveyPointSelect();
                break;
            }
            default:
                break;
        }
    }

    /**
     * OK handler: parses and validates the form, turns point names into coordinates, builds the
     * parameter object for the selected type and method and saves the line with lineDao, putting
     * it in the result Intent under LineStraightLine's class name. Every validation failure shows
     * a toast and returns with the activity still open; only reaching the end calls finish.
     */
    @SuppressLint("DefaultLocale")
    @Event(2131296415)
    private void onClickOk(View v) {
        // 线名，类型，方式
        String strLineName = nameInput.getText().toString();
        // Selected item ids become the line's type and way; the branches below test the type for
        // 0, 2 and 3.
        int iType = (int) lineTypeSpinner.getSelectedItemId();
        int iWay = (int) waySpinner.getSelectedItemId();

        // 起点，中间点，终点
        String startPoint = startPointInput.getText().toString();
        String midPoint = middlePointInput.getText().toString();
        String endPoint = stopPointInput.getText().toString();

        // 点击等间距法和定点法时使用的起始里程
        String startMileage = startMileageInput.getText().toString();

        // 若是圆心
        String centerPoint = centerPointInput.getText().toString();

        // 桩间距
        String stakeInterval;
        // For a straight line with staking off the interval is taken as empty, which becomes 0
        // below; other types read the field whatever the toggle shows.
        if (iType == 0) {
            if (!stakingToggle.isChecked()) {
                stakeInterval = "";
            } else {
                stakeInterval = stakeIntervalInput.getText().toString();
            }
        } else {
            stakeInterval = stakeIntervalInput.getText().toString();
        }

        // 偏离值
        String offsetValue = stakeOffsetInput.getText().toString();

        // 长度，圆弧半径，方位角，描述
        String strLength = lengthUnitInput.getText().toString();
        String strArcRadiusInput = radiusInput.getText().toString();
        String strAzimuth = azimuthInput.getText().toString();
        String strDescribe = describeInput.getText().toString();

        // Each numeric field defaults to 0 when empty; non-empty text goes through parseValue,
        // which returns NaN for text Double cannot parse.
        double startMileageValue = 0;
        if (!TextUtils.isEmpty(startMileage)) {
            startMileageValue = parseValue(startMileage);
        }

        double stakeIntervalValue = 0;
        if (!TextUtils.isEmpty(stakeInterval)) {
            stakeIntervalValue = parseValue(stakeInterval);
        }

        double offsetValueValue = 0;
        if (!TextUtils.isEmpty(offsetValue)) {
            offsetValueValue = parseValue(offsetValue);
        }

        double strLengthValue = 0;
        if (!TextUtils.isEmpty(strLength)) {
            strLengthValue = parseValue(strLength);
        }

        double azimuthValue = 0;
        if (!TextUtils.isEmpty(strAzimuth)) {
            azimuthValue = parseValue(strAzimuth);
        }

        double strArcRadiusInputValue = 0;
        if (!TextUtils.isEmpty(strArcRadiusInput)) {
            strArcRadiusInputValue = parseValue(strArcRadiusInput);
        }

        // A single NaN makes the whole sum NaN, so one test covers all six fields; for example a
        // length of '12a' gives NaN and the save is refused before anything is written.
        if (Double.isNaN(startMileageValue + stakeIntervalValue + offsetValueValue
                + strLengthValue + azimuthValue + strArcRadiusInputValue)) {
            AndroidUtil.SoundToast(this, R.string.check_input_invalid);
            return;
        }

        // 单位转换
        LengthUnit unit = SystemConfig.creatInist().getLengthUnit();
        // Lengths are typed in the configured unit and converted to the metres stored in the
        // parameters; the azimuth is left as typed.
        startMileageValue = UnitUtilities.MetreConvert(startMileageValue, unit);
        stakeIntervalValue = UnitUtilities.MetreConvert(stakeIntervalValue, unit);
        offsetValueValue = UnitUtilities.MetreConvert(offsetValueValue, unit);
        strLengthValue = UnitUtilities.MetreConvert(strLengthValue, unit);
        strArcRadiusInputValue = UnitUtilities.MetreConvert(strArcRadiusInputValue, unit);

        // The name check comes after parsing, so an invalid number is reported before an empty
        // name.
        if (TextUtils.isEmpty(strLineName)) {
            // 线名不能为空
            AndroidUtil.SoundToast(this, R.string.public_tips_line_name_empty);
            return;
        }
        // 线名已经存在
        if (lineDao.isHaveLineName(strLineName) && !editMode) {
            AndroidUtil.SoundToast(this, R.string.polyline_database_manage_tips_line_name_have);
            return;
        }

        // In add mode an existing name blocks the save; in edit mode the unchanged name is allowed
        // because it is the record being replaced. On a rename in edit mode the new name must be
        // free, and the old record is deleted before the new one is saved; if that deletion fails
        // the method returns without a message.
        if (editMode && originalLineName.compareTo(strLineName) != 0) {// 线路名已修改
            // 线名已经存在
            if (lineDao.isHaveLineName(strLineName)) {
                AndroidUtil.SoundToast(this, R.string.polyline_database_manage_tips_line_name_have);
                return;
            }

            List<String> pointIds = new ArrayList<>();// 要删除的原线名
            pointIds.add(originalLineName);
            if (!lineDao.delectStraightLine(pointIds)) {
                return;
            }
        }

        Project currentOpenPdtObj = app.getCurrentProject();
        // The project name keys three point DAOs (survey, control and loft), created afresh for
        // each save; every point name below is looked up through them.
        String strPdtName = currentOpenPdtObj.getProjectName();

        // 一平db接口
        PointSurveyPointDao pointSurveyPointDao = new PointSurveyPointDao(strPdtName);
        // 二平db接口
        PointControlPointDao pointControlPointDao = new PointControlPointDao(strPdtName);
        // 放样db接口
        PointLoftPointDao pointLoftPointDao = new PointLoftPointDao(strPdtName);

        // 当前选择的是直线
        if (iType == 0) {
            // 起点不能为空
            if (TextUtils.isEmpty(startPoint)) {
                // A straight line always needs a start point, whichever method is selected.
                AndroidUtil.SoundToast(this, R.string.polyline_database_manage_tips_start_point_name_empty);
                return;
            }

            // Straight line: in edit mode the stored coordinates are copied first, then the start
            // point is resolved, then the stop point is resolved (way 0) or projected from azimuth
            // and length (way 1). X holds northing and Y easting throughout.
            LineStraightLine.Para straight = new LineStraightLine.Para();

            // 该线编辑，并非新建
            if (editMode && startPara != null) {
                // 起点
                straight.setStartPointX(startPara.getStartPointX());
                straight.setStartPointY(startPara.getStartPointY());
                straight.setStartPointH(startPara.getStartPointH());
                straight.setStartPointLat(startPara.getStartPointLat());
                straight.setStartPointLon(startPara.getStartPointLon());
                straight.setStartPointHeight(startPara.getStartPointHeight());

                // 终点
                straight.setStopPointX(startPara.getStopPointX());
                straight.setStopPointY(startPara.getStopPointY());
                straight.setStopPointH(startPara.getStopPointH());
                straight.setStopPointLat(startPara.getStopPointLat());
                straight.setStopPointLon(startPara.getStopPointLon());
                straight.setStopPointHeight(startPara.getStopPointHeight());
            }

            // The name is stored as shown; its coordinates come from the database lookup that
            // follows.
            straight.setStartPointName(startPoint);

            // 起点
            if (!TextUtils.isEmpty(startPointDbType)) {
                // A picked point names its database, so only that database is searched. Survey
                // points supply real N, E and H, the other two databases N, E and H, and app.toBlh
                // converts that NEH triple into the latitude, longitude and height stored beside
                // it.
                if (startPointDbType.equals(SurveyPointDatatbaseFragment.class.getName())) {// 一平
                    PointSurveyPoint point = pointSurveyPointDao.querySurveyPointByPointName(startPoint);
                    if (point == null) {
                        AndroidUtil.SoundToast(this,
                                String.format(getString(R.string.public_notfound_which), startPoint, "Survey point db."));
                        return;
                    }

                    // 设置起点参数
                    straight.setStartPointX(point.getRealN());
                    straight.setStartPointY(point.getRealE());
                    straight.setStartPointH(point.getRealH());
                    // The BLH triple is derived from the same NEH values just stored, so both
                    // coordinate forms describe one point.
                    Position3d blh = app.toBlh(
                            new Position3d(point.getRealN(), point.getRealE(), point.getRealH()));
                    straight.setStartPointLat(blh.getLat());
                    straight.setStartPointLon(blh.getLon());
                    straight.setStartPointHeight(blh.getHeight());
                } else if (startPointDbType.equals(ControlPointDatatbaseFragment.class.getName())) {// 二平
                    // Control-database points are read through AbstractPoint's N, E and H rather
                    // than the survey point's real values.
                    AbstractPoint point = pointControlPointDao.queryByPointName(startPoint);
                    if (point == null) {
                        AndroidUtil.SoundToast(this,
                                String.format(getString(R.string.public_notfound_which), startPoint, "Control point db."));
                        return;
                    }

                    // 设置起点参数
                    straight.setStartPointX(point.getN());
                    straight.setStartPointY(point.getE());
                    straight.setStartPointH(point.getH());
                    Position3d blh = app.toBlh(
                            new Position3d(point.getN(), point.getE(), point.getH()));
                    straight.setStartPointLat(blh.getLat());
                    straight.setStartPointLon(blh.getLon());
                    straight.setStartPointHeight(blh.getHeight());
                } else if (startPointDbType.equals(LoftPointDatatbaseFragment.class.getName())) {// 放样
                    // Loft-database points follow the same pattern as control points.
                    AbstractPoint point = pointLoftPointDao.queryByPointName(startPoint);
                    if (point == null) {
                        AndroidUtil.SoundToast(this,
                                String.format(getString(R.string.public_notfound_which), startPoint, "Loft point db."));
                        return;
                    }

                    // 设置起点参数
                    straight.setStartPointX(point.getN());
                    straight.setStartPointY(point.getE());
                    straight.setStartPointH(point.getH());
                    Position3d blh = app.toBlh(
                            new Position3d(point.getN(), point.getE(), point.getH()));
                    straight.setStartPointLat(blh.getLat());
                    straight.setStartPointLon(blh.getLon());
                    straight.setStartPointHeight(blh.getHeight());
                }
            } else {
                // With no recorded source database, all three are queried and the name must exist
                // in exactly one; for example a name present in both the survey and control
                // databases gives iCount 2 and the not-unique toast.
                PointSurveyPoint pointSurveyPoint = pointSurveyPointDao.querySurveyPointByPointName(startPoint);
                AbstractPoint pointControlPoint = pointControlPointDao.queryByPointName(startPoint);
                AbstractPoint pointLoftPoint = pointLoftPointDao.queryByPointName(startPoint);

                int iCount = 0;
                iCount = pointSurveyPoint != null ? iCount + 1 : iCount;
                iCount = pointControlPoint != null ? iCount + 1 : iCount;
                iCount = pointLoftPoint != null ? iCount + 1 : iCount;

                if (iCount == 0) {
                    AndroidUtil.SoundToast(this,
                            String.format(getString(R.string.public_notfound_which), startPoint, "Survey/Control/Loft point db."));
                    return;
                } else if (iCount > 1) {
                    AndroidUtil.SoundToast(this,
                            String.format(getString(R.string.public_notuniq_which), startPoint, "Survey/Control/Loft point db."));
                    return;
                }

                // After the uniqueness check exactly one of the three results is non-null, so one
                // of these branches runs.
                if (pointSurveyPoint != null) {
                    straight.setStartPointX(pointSurveyPoint.getRealN());
                    straight.setStartPointY(pointSurveyPoint.getRealE());
                    straight.setStartPointH(pointSurveyPoint.getRealH());
                    Position3d blh = app.toBlh(new Position3d(pointSurveyPoint.getRealN(),
                            pointSurveyPoint.getRealE(), pointSurveyPoint.getRealH()));
                    straight.setStartPointLat(blh.getLat());
                    straight.setStartPointLon(blh.getLon());
                    straight.setStartPointHeight(blh.getHeight());
                } else if (pointControlPoint != null) {
                    straight.setStartPointX(pointControlPoint.getN());
                    straight.setStartPointY(pointControlPoint.getE());
                    straight.setStartPointH(pointControlPoint.getH());
                    Position3d blh = app
                            .toBlh(new Position3d(pointControlPoint.getN(), pointControlPoint.getE(), pointControlPoint.getH()));
                    straight.setStartPointLat(blh.getLat());
                    straight.setStartPointLon(blh.getLon());
                    straight.setStartPointHeight(blh.getHeight());
                } else if (pointLoftPoint != null) {
                    straight.setStartPointX(pointLoftPoint.getN());
                    straight.setStartPointY(pointLoftPoint.getE());
                    straight.setStartPointH(pointLoftPoint.getH());
                    Position3d blh = app.toBlh(
                            new Position3d(pointLoftPoint.getN(), pointLoftPoint.getE(), pointLoftPoint.getH()));
                    straight.setStartPointLat(blh.getLat());
                    straight.setStartPointLon(blh.getLon());
                    straight.setStartPointHeight(blh.getHeight());
                }
            }

            // 当前方式是定点
            if (iWay == 0) {
                // Way 0 needs a stop point, resolved by the same rules as the start point, and the
                // length is then the distance between the two resolved points.
                if (TextUtils.isEmpty(endPoint)) {
                    AndroidUtil.SoundToast(this, R.string.polyline_database_manage_tips_stop_point_name_empty);
                    return;
                }

                straight.setStopPointName(endPoint);

                // As for the start point, a recorded source database limits the search to that
                // database.
                if (!TextUtils.isEmpty(stopPointDbType)) {
                    if (stopPointDbType.equals(SurveyPointDatatbaseFragment.class.getName())) {// 一平
                        PointSurveyPoint point = pointSurveyPointDao.querySurveyPointByPointName(endPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which),
                                    endPoint, "Survey point db."));
                            return;
                        }

                        // 设置终点参数
                        straight.setStopPointX(point.getRealN());
                        straight.setStopPointY(point.getRealE());
                        straight.setStopPointH(point.getRealH());
                        Position3d blh = app
                                .toBlh(new Position3d(point.getRealN(), point.getRealE(), point.getRealH()));
                        straight.setStopPointLat(blh.getLat());
                        straight.setStopPointLon(blh.getLon());
                        straight.setStopPointHeight(blh.getHeight());
                    } else if (stopPointDbType.equals(ControlPointDatatbaseFragment.class.getName())) {// 二平
                        AbstractPoint point = pointControlPointDao.queryByPointName(endPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this,
                                    String.format(getString(R.string.public_notfound_which), endPoint, "Control point db."));
                            return;
                        }

                        // 设置终点参数
                        straight.setStopPointX(point.getN());
                        straight.setStopPointY(point.getE());
                        straight.setStopPointH(point.getH());
                        Position3d blh = app.toBlh(
                                new Position3d(point.getN(), point.getE(), point.getH()));
                        straight.setStopPointLat(blh.getLat());
                        straight.setStopPointLon(blh.getLon());
                        straight.setStopPointHeight(blh.getHeight());
                    } else if (stopPointDbType.equals(LoftPointDatatbaseFragment.class.getName())) {// 放样
                        AbstractPoint point = pointLoftPointDao.queryByPointName(endPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this,
                                    String.format(getString(R.string.public_notfound_which), endPoint, "Loft point db."));
                            return;
                        }

                        // 设置终点参数
                        straight.setStopPointX(point.getN());
                        straight.setStopPointY(point.getE());
                        straight.setStopPointH(point.getH());
                        Position3d blh = app.toBlh(
                                new Position3d(point.getN(), point.getE(), point.getH()));
                        straight.setStopPointLat(blh.getLat());
                        straight.setStopPointLon(blh.getLon());
                        straight.setStopPointHeight(blh.getHeight());
                    }
                } else {
                    // No recorded source: the stop name must match in exactly one of the three
                    // databases.
                    PointSurveyPoint pointSurveyPoint = pointSurveyPointDao.querySurveyPointByPointName(endPoint);
                    AbstractPoint pointControlPoint = pointControlPointDao.queryByPointName(endPoint);
                    AbstractPoint pointLoftPoint = pointLoftPointDao.queryByPointName(endPoint);

                    int iCount = 0;
                    iCount = pointSurveyPoint != null ? iCount + 1 : iCount;
                    iCount = pointControlPoint != null ? iCount + 1 : iCount;
                    iCount = pointLoftPoint != null ? iCount + 1 : iCount;

                    if (iCount == 0) {
                        AndroidUtil.SoundToast(this,
                                String.format(getString(R.string.public_notfound_which), endPoint, "Survey/Control/Loft point db."));
                        return;
                    } else if (iCount > 1) {
                        AndroidUtil.SoundToast(this,
                                String.format(getString(R.string.public_notuniq_which), endPoint, "Survey/Control/Loft point db."));
                        return;
                    }

                    if (pointSurveyPoint != null) {
                        straight.setStopPointX(pointSurveyPoint.getRealN());
                        straight.setStopPointY(pointSurveyPoint.getRealE());
                        straight.setStopPointH(pointSurveyPoint.getRealH());
                        Position3d blh = app.toBlh(new Position3d(pointSurveyPoint.getRealN(),
                                pointSurveyPoint.getRealE(), pointSurveyPoint.getRealH()));
                        straight.setStopPointLat(blh.getLat());
                        straight.setStopPointLon(blh.getLon());
                        straight.setStopPointHeight(blh.getHeight());
                    } else if (pointControlPoint != null) {
                        straight.setStopPointX(pointControlPoint.getN());
                        straight.setStopPointY(pointControlPoint.getE());
                        straight.setStopPointH(pointControlPoint.getH());
                        Position3d blh = app.toBlh(new Position3d(pointControlPoint.getN(),
                                pointControlPoint.getE(), pointControlPoint.getH()));
                        straight.setStopPointLat(blh.getLat());
                        straight.setStopPointLon(blh.getLon());
                        straight.setStopPointHeight(blh.getHeight());
                    } else if (pointLoftPoint != null) {
                        straight.setStopPointX(pointLoftPoint.getN());
                        straight.setStopPointY(pointLoftPoint.getE());
                        straight.setStopPointH(pointLoftPoint.getH());
                        Position3d blh = app.toBlh(new Position3d(pointLoftPoint.getN(), pointLoftPoint.getE(), pointLoftPoint.getH()));
                        straight.setStopPointLat(blh.getLat());
                        straight.setStopPointLon(blh.getLon());
                        straight.setStopPointHeight(blh.getHeight());
                    }
                }

                // 长度
                strLengthValue = Utilities.Length(
                        new Position3d(straight.getStartPointX(), straight.getStartPointY(), straight.getStartPointH()),
                        new Position3d(straight.getStopPointX(), straight.getStopPointY(), straight.getStopPointH()));
            }
            // 方式是方位角和长度
            else if (iWay == 1) {
                // 终点自动命名
                straight.setStopPointName(startPoint + "_end");
                // 自动计算出终点
                Position3d xyz = new Position3d(straight.getStartPointX(), straight.getStartPointY(), straight.getStartPointH());
                // Way 1: the stop point is named after the start point with '_end' appended ('A'
                // gives 'A_end') and placed by Utilities.EccentricPoint from the start NEH, using
                // the typed length and azimuth narrowed to float.
                Coordinate coord = Utilities
                        .EccentricPoint(xyz.ToCoordinate(), (float) strLengthValue, 0, (float) azimuthValue);
                Position3d pos = new Position3d(coord);
                // The stop point's BLH here comes from CoordUtils.coordTransByCoordDatum with the
                // current project and CT_NEH, not from app.toBlh as on the other paths.
                Position3d blh = CoordUtils.coordTransByCoordDatum(project, pos, CoordType.CT_NEH);
                straight.setStopPointX(pos.getX());
                straight.setStopPointY(pos.getY());
                straight.setStopPointH(pos.getHeight());
                straight.setStopPointLat(blh.getLat());
                straight.setStopPointLon(blh.getLon());
                straight.setStopPointHeight(blh.getHeight());

                // The azimuth is stored only for way 1; a way-0 line keeps the 0 that init would
                // later show.
                straight.setAzimuth(azimuthValue);
            }

            // Mileage, interval and offset go into the parameters in metres, as converted above.
            straight.setStartPointMileage(startMileageValue);
            straight.setStakeoutInterval(stakeIntervalValue);
            straight.setStakeoutOffset(offsetValueValue);

            // 判断长度是否大于0
            if (strLengthValue <= 0) {
                // Zero or negative length is refused: for way 0 that is the distance between the
                // resolved points, for way 1 the typed length, where an empty field counts as 0.
                AndroidUtil.SoundToast(this, R.string.public_tips_line_length_short);
                return;
            }

            // 线实例
            LineStraightLine line = new LineStraightLine();

            // Type and way are the raw spinner ids, the values init later uses to restore both
            // spinners.
            line.setLineName(strLineName);
            line.setType(iType);
            line.setWay(iWay);

            // The length is rounded to four decimals by formatting with Locale.ENGLISH, which
            // keeps a dot that Double.valueOf accepts, and parsing it back; for example 12.345678
            // becomes 12.3457.
            if (strLengthValue > 0) {
                line.setLength(Double.valueOf(String.format(Locale.ENGLISH, "%.4f", strLengthValue)));
            }

            line.setDescribe(strDescribe);
            // Parameters are stored as a serialised string from toGson; init restores them with
            // fromGson of the matching class.
            line.setParameter(straight.toGson());

            // 线保存到db
            lineDao.addOrUpdateStraightLien(line);

            // The line is saved through addOrUpdateStraightLien and also returned to the caller
            // with RESULT_OK under LineStraightLine's class name.
            Intent intent = new Intent();
            intent.putExtra(LineStraightLine.class.getName(), line);
            setResult(Activity.RESULT_OK, intent);
        }

        // 当前选择的是圆弧
        else if (iType == 2) {
            // Arc: method position 0 builds a three-point arc, position 1 a start-and-stop arc
            // with radius. Points live in ArcPara slots by index, 0 start, 1 middle and 2 stop,
            // with slot 3 used only for a circle's centre.
            int arcWayIndex = arcWaySpinner.getSelectedItemPosition();
            LineStraightLine.ArcPara arc = new LineStraightLine.ArcPara();

            // 当前方式为三点法
            if (arcWayIndex == 0) {
                // A three-point arc needs all three names before any lookup; its kind is the
                // method position 0, the value init tests to restore the three point fields.
                if (TextUtils.isEmpty(startPoint)) {
                    AndroidUtil.SoundToast(this, R.string.polyline_database_manage_tips_start_point_name_empty);
                    return;
                }

                if (TextUtils.isEmpty(midPoint)) {
                    AndroidUtil.SoundToast(this, R.string.polyline_database_manage_tips_middle_point_name_empty);
                    return;
                }

                if (TextUtils.isEmpty(endPoint)) {
                    AndroidUtil.SoundToast(this, R.string.polyline_database_manage_tips_stop_point_name_empty);
                    return;
                }

                // 圆弧弧类型
                arc.setiArcKind(arcWayIndex);

                // 编辑模式
                if (editMode && arcPara != null) {
                    // 起点
                    arc.setPointX(arcPara.getPointX(0), 0);
                    // Edit mode seeds all three slots with the stored coordinates before the
                    // lookups overwrite them.
                    arc.setPointY(arcPara.getPointY(0), 0);
                    arc.setPointH(arcPara.getPointH(0), 0);
                    arc.setPointLat(arcPara.getPointLat(0), 0);
                    arc.setPointLon(arcPara.getPointLon(0), 0);
                    arc.setPointHeight(arcPara.getPointHeight(0), 0);

                    // 中点
                    arc.setPointX(arcPara.getPointX(1), 1);
                    arc.setPointY(arcPara.getPointY(1), 1);
                    arc.setPointH(arcPara.getPointH(1), 1);
                    arc.setPointLat(arcPara.getPointLat(1), 1);
                    arc.setPointLon(arcPara.getPointLon(1), 1);
                    arc.setPointHeight(arcPara.getPointHeight(1), 1);

                    // 终点
                    arc.setPointX(arcPara.getPointX(2), 2);
                    arc.setPointY(arcPara.getPointY(2), 2);
                    arc.setPointH(arcPara.getPointH(2), 2);
                    arc.setPointLat(arcPara.getPointLat(2), 2);
                    arc.setPointLon(arcPara.getPointLon(2), 2);
                    arc.setPointHeight(arcPara.getPointHeight(2), 2);
                }

                // 起点
                if (!TextUtils.isEmpty(startPointDbType)) {
                    // The start point fills slot 0, by the same lookup rules as for a straight
                    // line.
                    if (startPointDbType.equals(SurveyPointDatatbaseFragment.class.getName())) {// 一平
                        PointSurveyPoint point = pointSurveyPointDao.querySurveyPointByPointName(startPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which),
                                    startPoint, "Survey point db."));
                            return;
                        }

                        // 设置起点参数
                        arc.setPointX(point.getRealN(), 0);
                        arc.setPointY(point.getRealE(), 0);
                        arc.setPointH(point.getRealH(), 0);
                        Position3d blh = app
                                .toBlh(new Position3d(point.getRealN(), point.getRealE(), point.getRealH()));
                        arc.setPointLat(blh.getLat(), 0);
                        arc.setPointLon(blh.getLon(), 0);
                        arc.setPointHeight(blh.getHeight(), 0);
                    } else if (startPointDbType.equals(ControlPointDatatbaseFragment.class.getName())) {// 二平
                        AbstractPoint point = pointControlPointDao.queryByPointName(startPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this,
                                    String.format(getString(R.string.public_notfound_which), startPoint, "Control point db."));
                            return;
                        }

                        // 设置起点参数
                        arc.setPointX(point.getN(), 0);
                        arc.setPointY(point.getE(), 0);
                        arc.setPointH(point.getH(), 0);
                        Position3d blh = app.toBlh(
                                new Position3d(point.getN(), point.getE(), point.getH()));
                        arc.setPointLat(blh.getLat(), 0);
                        arc.setPointLon(blh.getLon(), 0);
                        arc.setPointHeight(blh.getHeight(), 0);
                    } else if (startPointDbType.equals(LoftPointDatatbaseFragment.class.getName())) {// 放样
                        AbstractPoint point = pointLoftPointDao.queryByPointName(startPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this,
                                    String.format(getString(R.string.public_notfound_which), startPoint, "Loft point db."));
                            return;
                        }

                        // 设置起点参数
                        arc.setPointX(point.getN(), 0);
                        arc.setPointY(point.getE(), 0);
                        arc.setPointH(point.getH(), 0);
                        Position3d blh = app.toBlh(
                                new Position3d(point.getN(), point.getE(), point.getH()));
                        arc.setPointLat(blh.getLat(), 0);
                        arc.setPointLon(blh.getLon(), 0);
                        arc.setPointHeight(blh.getHeight(), 0);
                    }
                } else {
                    // No recorded source for the start point: it must match in exactly one
                    // database.
                    PointSurveyPoint pointSurveyPoint = pointSurveyPointDao.querySurveyPointByPointName(startPoint);
                    AbstractPoint pointControlPoint = pointControlPointDao.queryByPointName(startPoint);
                    AbstractPoint pointLoftPoint = pointLoftPointDao.queryByPointName(startPoint);

                    int iCount = 0;
                    iCount = pointSurveyPoint != null ? iCount + 1 : iCount;
                    iCount = pointControlPoint != null ? iCount + 1 : iCount;
                    iCount = pointLoftPoint != null ? iCount + 1 : iCount;

                    if (iCount == 0) {
                        AndroidUtil.SoundToast(this,
                                String.format(getString(R.string.public_notfound_which), startPoint, "Survey/Control/Loft point db."));
                        return;
                    } else if (iCount > 1) {
                        AndroidUtil.SoundToast(this,
                                String.format(getString(R.string.public_notuniq_which), startPoint, "Survey/Control/Loft point db."));
                        return;
                    }

                    if (pointSurveyPoint != null) {
                        arc.setPointX(pointSurveyPoint.getRealN(), 0);
                        arc.setPointY(pointSurveyPoint.getRealE(), 0);
                        arc.setPointH(pointSurveyPoint.getRealH(), 0);
                        Position3d blh = app.toBlh(new Position3d(pointSurveyPoint.getRealN(),
                                pointSurveyPoint.getRealE(), pointSurveyPoint.getRealH()));
                        arc.setPointLat(blh.getLat(), 0);
                        arc.setPointLon(blh.getLon(), 0);
                        arc.setPointHeight(blh.getHeight(), 0);
                    } else if (pointControlPoint != null) {
                        arc.setPointX(pointControlPoint.getN(), 0);
                        arc.setPointY(pointControlPoint.getE(), 0);
                        arc.setPointH(pointControlPoint.getH(), 0);
                        Position3d blh = app.toBlh(new Position3d(pointControlPoint.getN(),
                                pointControlPoint.getE(), pointControlPoint.getH()));
                        arc.setPointLat(blh.getLat(), 0);
                        arc.setPointLon(blh.getLon(), 0);
                        arc.setPointHeight(blh.getHeight(), 0);
                    } else if (pointLoftPoint != null) {
                        arc.setPointX(pointLoftPoint.getN(), 0);
                        arc.setPointY(pointLoftPoint.getE(), 0);
                        arc.setPointH(pointLoftPoint.getH(), 0);
                        Position3d blh = app.toBlh(
                                new Position3d(pointLoftPoint.getN(), pointLoftPoint.getE(), pointLoftPoint.getH()));
                        arc.setPointLat(blh.getLat(), 0);
                        arc.setPointLon(blh.getLon(), 0);
                        arc.setPointHeight(blh.getHeight(), 0);
                    }
                }

                // 中点
                if (!TextUtils.isEmpty(middlePointDbType)) {
                    // The middle point fills slot 1, searched in its recorded database or else in
                    // all three.
                    if (middlePointDbType.equals(SurveyPointDatatbaseFragment.class.getName())) {// 一平
                        PointSurveyPoint point = pointSurveyPointDao.querySurveyPointByPointName(midPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which),
                                    midPoint, "Survey point db."));
                            return;
                        }

                        // 设置中点参数
                        arc.setPointX(point.getRealN(), 1);
                        arc.setPointY(point.getRealE(), 1);
                        arc.setPointH(point.getRealH(), 1);
                        Position3d blh = app.toBlh(new Position3d(point.getRealN(), point.getRealE(), point.getRealH()));
                        arc.setPointLat(blh.getLat(), 1);
                        arc.setPointLon(blh.getLon(), 1);
                        arc.setPointHeight(blh.getHeight(), 1);
                    } else if (middlePointDbType.equals(ControlPointDatatbaseFragment.class.getName())) {// 二平
                        AbstractPoint point = pointControlPointDao.queryByPointName(midPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this,
                                    String.format(getString(R.string.public_notfound_which), midPoint, "Control point db."));
                            return;
                        }

                        // 设置中点参数
                        arc.setPointX(point.getN(), 1);
                        arc.setPointY(point.getE(), 1);
                        arc.setPointH(point.getH(), 1);
                        Position3d blh = app
                                .toBlh(new Position3d(point.getN(), point.getE(), point.getH()));
                        arc.setPointLat(blh.getLat(), 1);
                        arc.setPointLon(blh.getLon(), 1);
                        arc.setPointHeight(blh.getHeight(), 1);
                    } else if (middlePointDbType.equals(LoftPointDatatbaseFragment.class.getName())) {// 放样
                        AbstractPoint point = pointLoftPointDao.queryByPointName(midPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this,
                                    String.format(getString(R.string.public_notfound_which), midPoint, "Loft point db."));
                            return;
                        }

                        // 设置中点参数
                        arc.setPointX(point.getN(), 1);
                        arc.setPointY(point.getE(), 1);
                        arc.setPointH(point.getH(), 1);
                        Position3d blh = app
                                .toBlh(new Position3d(point.getN(), point.getE(), point.getH()));
                        arc.setPointLat(blh.getLat(), 1);
                        arc.setPointLon(blh.getLon(), 1);
                        arc.setPointHeight(blh.getHeight(), 1);
                    }
                } else {
                    // No recorded source for the middle point: exactly one database may hold the
                    // name.
                    PointSurveyPoint pointSurveyPoint = pointSurveyPointDao.querySurveyPointByPointName(midPoint);
                    AbstractPoint pointControlPoint = pointControlPointDao.queryByPointName(midPoint);
                    AbstractPoint pointLoftPoint = pointLoftPointDao.queryByPointName(midPoint);

                    int iCount = 0;
                    iCount = pointSurveyPoint != null ? iCount + 1 : iCount;
                    iCount = pointControlPoint != null ? iCount + 1 : iCount;
                    iCount = pointLoftPoint != null ? iCount + 1 : iCount;

                    if (iCount == 0) {
                        AndroidUtil.SoundToast(this,
                                String.format(getString(R.string.public_notfound_which), midPoint, "Survey/Control/Loft point db."));
                        return;
                    } else if (iCount > 1) {
                        AndroidUtil.SoundToast(this,
                                String.format(getString(R.string.public_notuniq_which), midPoint, "Survey/Control/Loft point db."));
                        return;
                    }

                    if (pointSurveyPoint != null) {
                        arc.setPointX(pointSurveyPoint.getRealN(), 1);
                        arc.setPointY(pointSurveyPoint.getRealE(), 1);
                        arc.setPointH(pointSurveyPoint.getRealH(), 1);
                        Position3d blh = app.toBlh(new Position3d(pointSurveyPoint.getRealN(),
                                pointSurveyPoint.getRealE(), pointSurveyPoint.getRealH()));
                        arc.setPointLat(blh.getLat(), 1);
                        arc.setPointLon(blh.getLon(), 1);
                        arc.setPointHeight(blh.getHeight(), 1);
                    } else if (pointControlPoint != null) {
                        arc.setPointX(pointControlPoint.getN(), 1);
                        arc.setPointY(pointControlPoint.getE(), 1);
                        arc.setPointH(pointControlPoint.getH(), 1);
                        Position3d blh = app.toBlh(new Position3d(pointControlPoint.getN(),
                                pointControlPoint.getE(), pointControlPoint.getH()));
                        arc.setPointLat(blh.getLat(), 1);
                        arc.setPointLon(blh.getLon(), 1);
                        arc.setPointHeight(blh.getHeight(), 1);
                    } else if (pointLoftPoint != null) {
                        arc.setPointX(pointLoftPoint.getN(), 1);
                        arc.setPointY(pointLoftPoint.getE(), 1);
                        arc.setPointH(pointLoftPoint.getH(), 1);
                        Position3d blh = app.toBlh(
                                new Position3d(pointLoftPoint.getN(), pointLoftPoint.getE(), pointLoftPoint.getH()));
                        arc.setPointLat(blh.getLat(), 1);
                        arc.setPointLon(blh.getLon(), 1);
                        arc.setPointHeight(blh.getHeight(), 1);
                    }
                }

                // 终点
                if (!TextUtils.isEmpty(stopPointDbType)) {
                    // The stop point fills slot 2.
                    if (stopPointDbType.equals(SurveyPointDatatbaseFragment.class.getName())) {// 一平
                        PointSurveyPoint point = pointSurveyPointDao.querySurveyPointByPointName(endPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which),
                                    endPoint, "Survey point db."));
                            return;
                        }

                        // 设置终点参数
                        arc.setPointX(point.getRealN(), 2);
                        arc.setPointY(point.getRealE(), 2);
                        arc.setPointH(point.getRealH(), 2);
                        Position3d blh = app
                                .toBlh(new Position3d(point.getRealN(), point.getRealE(), point.getRealH()));
                        arc.setPointLat(blh.getLat(), 2);
                        arc.setPointLon(blh.getLon(), 2);
                        arc.setPointHeight(blh.getHeight(), 2);
                    } else if (stopPointDbType.equals(ControlPointDatatbaseFragment.class.getName())) {// 二平
                        AbstractPoint point = pointControlPointDao.queryByPointName(endPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this,
                                    String.format(getString(R.string.public_notfound_which), endPoint, "Control point db."));
                            return;
                        }

                        // 设置终点参数
                        arc.setPointX(point.getN(), 2);
                        arc.setPointY(point.getE(), 2);
                        arc.setPointH(point.getH(), 2);
                        Position3d blh = app.toBlh(
                                new Position3d(point.getN(), point.getE(), point.getH()));
                        arc.setPointLat(blh.getLat(), 2);
                        arc.setPointLon(blh.getLon(), 2);
                        arc.setPointHeight(blh.getHeight(), 2);
                    } else if (stopPointDbType.equals(LoftPointDatatbaseFragment.class.getName())) {// 放样
                        AbstractPoint point = pointLoftPointDao.queryByPointName(endPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this,
                                    String.format(getString(R.string.public_notfound_which), endPoint, "Loft point db."));
                            return;
                        }

                        // 设置终点参数
                        arc.setPointX(point.getN(), 2);
                        arc.setPointY(point.getE(), 2);
                        arc.setPointH(point.getH(), 2);
                        Position3d blh = app.toBlh(
                                new Position3d(point.getN(), point.getE(), point.getH()));
                        arc.setPointLat(blh.getLat(), 2);
                        arc.setPointLon(blh.getLon(), 2);
                        arc.setPointHeight(blh.getHeight(), 2);
                    }
                } else {
                    // No recorded source for the stop point: exactly one database may hold the
                    // name.
                    PointSurveyPoint pointSurveyPoint = pointSurveyPointDao.querySurveyPointByPointName(endPoint);
                    AbstractPoint pointControlPoint = pointControlPointDao.queryByPointName(endPoint);
                    AbstractPoint pointLoftPoint = pointLoftPointDao.queryByPointName(endPoint);

                    int iCount = 0;
                    iCount = pointSurveyPoint != null ? iCount + 1 : iCount;
                    iCount = pointControlPoint != null ? iCount + 1 : iCount;
                    iCount = pointLoftPoint != null ? iCount + 1 : iCount;

                    if (iCount == 0) {
                        AndroidUtil.SoundToast(this,
                                String.format(getString(R.string.public_notfound_which), endPoint, "Survey/Control/Loft point db."));
                        return;
                    } else if (iCount > 1) {
                        AndroidUtil.SoundToast(this,
                                String.format(getString(R.string.public_notuniq_which), endPoint, "Survey/Control/Loft point db."));
                        return;
                    }

                    if (pointSurveyPoint != null) {
                        arc.setPointX(pointSurveyPoint.getRealN(), 2);
                        arc.setPointY(pointSurveyPoint.getRealE(), 2);
                        arc.setPointH(pointSurveyPoint.getRealH(), 2);
                        Position3d blh = app.toBlh(new Position3d(pointSurveyPoint.getRealN(),
                                pointSurveyPoint.getRealE(), pointSurveyPoint.getRealH()));
                        arc.setPointLat(blh.getLat(), 2);
                        arc.setPointLon(blh.getLon(), 2);
                        arc.setPointHeight(blh.getHeight(), 2);
                    } else if (pointControlPoint != null) {
                        arc.setPointX(pointControlPoint.getN(), 2);
                        arc.setPointY(pointControlPoint.getE(), 2);
                        arc.setPointH(pointControlPoint.getH(), 2);
                        Position3d blh = app.toBlh(new Position3d(pointControlPoint.getN(),
                                pointControlPoint.getE(), pointControlPoint.getH()));
                        arc.setPointLat(blh.getLat(), 2);
                        arc.setPointLon(blh.getLon(), 2);
                        arc.setPointHeight(blh.getHeight(), 2);
                    } else if (pointLoftPoint != null) {
                        arc.setPointX(pointLoftPoint.getN(), 2);
                        arc.setPointY(pointLoftPoint.getE(), 2);
                        arc.setPointH(pointLoftPoint.getH(), 2);
                        Position3d blh = app.toBlh(
                                new Position3d(pointLoftPoint.getN(), pointLoftPoint.getE(), pointLoftPoint.getH()));
                        arc.setPointLat(blh.getLat(), 2);
                        arc.setPointLon(blh.getLon(), 2);
                        arc.setPointHeight(blh.getHeight(), 2);
                    }
                }

                // Names are stored with the slots so that init can refill the three point fields
                // when editing.
                arc.setStartPointName(startPoint);
                arc.setMidPointName(midPoint);
                arc.setEndPointName(endPoint);

                arc.setStartPointMileage(startMileageValue);
                arc.setStakeoutInterval(stakeIntervalValue);

                // recalCenter runs only after all three slots are filled, because the centre and
                // arc length read afterwards come from it; the centre's NEH is converted with
                // app.toBlh and stored as its BLH.
                arc.recalCenter();// 重新计算

                Position3d blhPos = app.toBlh(new Position3d(arc.getCenterPos(CoordType.CT_NEH).getX(), arc.getCenterPos(CoordType.CT_NEH).getY(),
                        arc.getCenterPos(CoordType.CT_NEH).getZ()));
                arc.setCenterPos(CoordType.CT_BLH, blhPos);

                LineStraightLine line = new LineStraightLine();

                line.setLineName(strLineName);
                line.setType(iType);
                line.setWay(iWay);
                // For arcs and circles the saved length is the arc length from the parameters; the
                // length field and the rounding used for straight lines do not apply.
                line.setLength(arc.getfArcLength());
                line.setDescribe(strDescribe);
                line.setParameter(arc.toGson());

                lineDao.addOrUpdateStraightLien(line);

                Intent intent = new Intent();
                intent.putExtra(LineStraightLine.class.getName(), line);
                setResult(Activity.RESULT_OK, intent);
            }
            // 方式为起终点和半径
            else if (arcWayIndex == 1) {
                // Start-and-stop arc: both names and a radius other than exactly zero are
                // required; slot 1 is not filled for this kind.
                if (TextUtils.isEmpty(startPoint)) {
                    AndroidUtil.SoundToast(this, R.string.polyline_database_manage_tips_start_point_name_empty);
                    return;
                }

                if (TextUtils.isEmpty(endPoint)) {
                    AndroidUtil.SoundToast(this, R.string.polyline_database_manage_tips_stop_point_name_empty);
                    return;
                }

                // Only an exact zero is refused here (an empty field parses to 0); a radius that
                // cannot span the two points is caught after recalCenter by the NaN check.
                if (strArcRadiusInputValue == 0) {
                    AndroidUtil.SoundToast(this, R.string.arcline_database_manage_tips_radius_empty);
                    return;
                }

                // 圆弧弧类型
                arc.setiArcKind(arcWayIndex);

                // 编辑模式
                if (editMode && arcPara != null) {
                    // 起点
                    arc.setPointX(arcPara.getPointX(0), 0);
                    // Edit mode seeds slots 0 and 2 only, the two points this kind uses.
                    arc.setPointY(arcPara.getPointY(0), 0);
                    arc.setPointH(arcPara.getPointH(0), 0);
                    arc.setPointLat(arcPara.getPointLat(0), 0);
                    arc.setPointLon(arcPara.getPointLon(0), 0);
                    arc.setPointHeight(arcPara.getPointHeight(0), 0);

                    // 终点
                    arc.setPointX(arcPara.getPointX(2), 2);
                    arc.setPointY(arcPara.getPointY(2), 2);
                    arc.setPointH(arcPara.getPointH(2), 2);
                    arc.setPointLat(arcPara.getPointLat(2), 2);
                    arc.setPointLon(arcPara.getPointLon(2), 2);
                    arc.setPointHeight(arcPara.getPointHeight(2), 2);
                }

                // 起点
                if (!TextUtils.isEmpty(startPointDbType)) {
                    // Start point into slot 0 from the recorded database.
                    if (startPointDbType.equals(SurveyPointDatatbaseFragment.class.getName())) {// 一平
                        PointSurveyPoint point = pointSurveyPointDao.querySurveyPointByPointName(startPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which),
                                    startPoint, "Survey point db."));
                            return;
                        }

                        // 设置起点参数
                        arc.setPointX(point.getRealN(), 0);
                        arc.setPointY(point.getRealE(), 0);
                        arc.setPointH(point.getRealH(), 0);
                        Position3d blh = app
                                .toBlh(new Position3d(point.getRealN(), point.getRealE(), point.getRealH()));
                        arc.setPointLat(blh.getLat(), 0);
                        arc.setPointLon(blh.getLon(), 0);
                        arc.setPointHeight(blh.getHeight(), 0);
                    } else if (startPointDbType.equals(ControlPointDatatbaseFragment.class.getName())) {// 二平
                        AbstractPoint point = pointControlPointDao.queryByPointName(startPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this,
                                    String.format(getString(R.string.public_notfound_which), startPoint, "Control point db."));
                            return;
                        }

                        // 设置起点参数
                        arc.setPointX(point.getN(), 0);
                        arc.setPointY(point.getE(), 0);
                        arc.setPointH(point.getH(), 0);
                        Position3d blh = app.toBlh(
                                new Position3d(point.getN(), point.getE(), point.getH()));
                        arc.setPointLat(blh.getLat(), 0);
                        arc.setPointLon(blh.getLon(), 0);
                        arc.setPointHeight(blh.getHeight(), 0);
                    } else if (startPointDbType.equals(LoftPointDatatbaseFragment.class.getName())) {// 放样
                        AbstractPoint point = pointLoftPointDao.queryByPointName(startPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this,
                                    String.format(getString(R.string.public_notfound_which), startPoint, "Loft point db."));
                            return;
                        }

                        // 设置起点参数
                        arc.setPointX(point.getN(), 0);
                        arc.setPointY(point.getE(), 0);
                        arc.setPointH(point.getH(), 0);
                        Position3d blh = app.toBlh(
                                new Position3d(point.getN(), point.getE(), point.getH()));
                        arc.setPointLat(blh.getLat(), 0);
                        arc.setPointLon(blh.getLon(), 0);
                        arc.setPointHeight(blh.getHeight(), 0);
                    }
                } else {
                    // No recorded source: the start name must be unique across the three
                    // databases.
                    PointSurveyPoint pointSurveyPoint = pointSurveyPointDao.querySurveyPointByPointName(startPoint);
                    AbstractPoint pointControlPoint = pointControlPointDao.queryByPointName(startPoint);
                    AbstractPoint pointLoftPoint = pointLoftPointDao.queryByPointName(startPoint);

                    int iCount = 0;
                    iCount = pointSurveyPoint != null ? iCount + 1 : iCount;
                    iCount = pointControlPoint != null ? iCount + 1 : iCount;
                    iCount = pointLoftPoint != null ? iCount + 1 : iCount;

                    if (iCount == 0) {
                        AndroidUtil.SoundToast(this,
                                String.format(getString(R.string.public_notfound_which), startPoint, "Survey/Control/Loft point db."));
                        return;
                    } else if (iCount > 1) {
                        AndroidUtil.SoundToast(this,
                                String.format(getString(R.string.public_notuniq_which), startPoint, "Survey/Control/Loft point db."));
                        return;
                    }

                    if (pointSurveyPoint != null) {
                        arc.setPointX(pointSurveyPoint.getRealN(), 0);
                        arc.setPointY(pointSurveyPoint.getRealE(), 0);
                        arc.setPointH(pointSurveyPoint.getRealH(), 0);
                        Position3d blh = app.toBlh(new Position3d(pointSurveyPoint.getRealN(),
                                pointSurveyPoint.getRealE(), pointSurveyPoint.getRealH()));
                        arc.setPointLat(blh.getLat(), 0);
                        arc.setPointLon(blh.getLon(), 0);
                        arc.setPointHeight(blh.getHeight(), 0);
                    } else if (pointControlPoint != null) {
                        arc.setPointX(pointControlPoint.getN(), 0);
                        arc.setPointY(pointControlPoint.getE(), 0);
                        arc.setPointH(pointControlPoint.getH(), 0);
                        Position3d blh = app.toBlh(new Position3d(pointControlPoint.getN(),
                                pointControlPoint.getE(), pointControlPoint.getH()));
                        arc.setPointLat(blh.getLat(), 0);
                        arc.setPointLon(blh.getLon(), 0);
                        arc.setPointHeight(blh.getHeight(), 0);
                    } else if (pointLoftPoint != null) {
                        arc.setPointX(pointLoftPoint.getN(), 0);
                        arc.setPointY(pointLoftPoint.getE(), 0);
                        arc.setPointH(pointLoftPoint.getH(), 0);
                        Position3d blh = app.toBlh(
                                new Position3d(pointLoftPoint.getN(), pointLoftPoint.getE(), pointLoftPoint.getH()));
                        arc.setPointLat(blh.getLat(), 0);
                        arc.setPointLon(blh.getLon(), 0);
                        arc.setPointHeight(blh.getHeight(), 0);
                    }
                }

                // 终点
                if (!TextUtils.isEmpty(stopPointDbType)) {
                    // Stop point into slot 2 from the recorded database.
                    if (stopPointDbType.equals(SurveyPointDatatbaseFragment.class.getName())) {// 一平
                        PointSurveyPoint point = pointSurveyPointDao.querySurveyPointByPointName(endPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which),
                                    endPoint, "Survey point db."));
                            return;
                        }

                        // 设置终点参数
                        arc.setPointX(point.getRealN(), 2);
                        arc.setPointY(point.getRealE(), 2);
                        arc.setPointH(point.getRealH(), 2);
                        Position3d blh = app
                                .toBlh(new Position3d(point.getRealN(), point.getRealE(), point.getRealH()));
                        arc.setPointLat(blh.getLat(), 2);
                        arc.setPointLon(blh.getLon(), 2);
                        arc.setPointHeight(blh.getHeight(), 2);
                    } else if (stopPointDbType.equals(ControlPointDatatbaseFragment.class.getName())) {// 二平
                        AbstractPoint point = pointControlPointDao.queryByPointName(endPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this,
                                    String.format(getString(R.string.public_notfound_which), endPoint, "Control point db."));
                            return;
                        }

                        // 设置终点参数
                        arc.setPointX(point.getN(), 2);
                        arc.setPointY(point.getE(), 2);
                        arc.setPointH(point.getH(), 2);
                        Position3d blh = app.toBlh(
                                new Position3d(point.getN(), point.getE(), point.getH()));
                        arc.setPointLat(blh.getLat(), 2);
                        arc.setPointLon(blh.getLon(), 2);
                        arc.setPointHeight(blh.getHeight(), 2);
                    } else if (stopPointDbType.equals(LoftPointDatatbaseFragment.class.getName())) {// 放样
                        AbstractPoint point = pointLoftPointDao.queryByPointName(endPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this,
                                    String.format(getString(R.string.public_notfound_which), endPoint, "Loft point db."));
                            return;
                        }

                        // 设置终点参数
                        arc.setPointX(point.getN(), 2);
                        arc.setPointY(point.getE(), 2);
                        arc.setPointH(point.getH(), 2);
                        Position3d blh = app.toBlh(
                                new Position3d(point.getN(), point.getE(), point.getH()));
                        arc.setPointLat(blh.getLat(), 2);
                        arc.setPointLon(blh.getLon(), 2);
                        arc.setPointHeight(blh.getHeight(), 2);
                    }
                } else {
                    // No recorded source: the stop name must be unique across the three databases.
                    PointSurveyPoint pointSurveyPoint = pointSurveyPointDao.querySurveyPointByPointName(endPoint);
                    AbstractPoint pointControlPoint = pointControlPointDao.queryByPointName(endPoint);
                    AbstractPoint pointLoftPoint = pointLoftPointDao.queryByPointName(endPoint);

                    int iCount = 0;
                    iCount = pointSurveyPoint != null ? iCount + 1 : iCount;
                    iCount = pointControlPoint != null ? iCount + 1 : iCount;
                    iCount = pointLoftPoint != null ? iCount + 1 : iCount;

                    if (iCount == 0) {
                        AndroidUtil.SoundToast(this,
                                String.format(getString(R.string.public_notfound_which), endPoint, "Survey/Control/Loft point db."));
                        return;
                    } else if (iCount > 1) {
                        AndroidUtil.SoundToast(this,
                                String.format(getString(R.string.public_notuniq_which), endPoint, "Survey/Control/Loft point db."));
                        return;
                    }

                    if (pointSurveyPoint != null) {
                        arc.setPointX(pointSurveyPoint.getRealN(), 2);
                        arc.setPointY(pointSurveyPoint.getRealE(), 2);
                        arc.setPointH(pointSurveyPoint.getRealH(), 2);
                        Position3d blh = app.toBlh(new Position3d(pointSurveyPoint.getRealN(),
                                pointSurveyPoint.getRealE(), pointSurveyPoint.getRealH()));
                        arc.setPointLat(blh.getLat(), 2);
                        arc.setPointLon(blh.getLon(), 2);
                        arc.setPointHeight(blh.getHeight(), 2);
                    } else if (pointControlPoint != null) {
                        arc.setPointX(pointControlPoint.getN(), 2);
                        arc.setPointY(pointControlPoint.getE(), 2);
                        arc.setPointH(pointControlPoint.getH(), 2);
                        Position3d blh = app.toBlh(new Position3d(pointControlPoint.getN(),
                                pointControlPoint.getE(), pointControlPoint.getH()));
                        arc.setPointLat(blh.getLat(), 2);
                        arc.setPointLon(blh.getLon(), 2);
                        arc.setPointHeight(blh.getHeight(), 2);
                    } else if (pointLoftPoint != null) {
                        arc.setPointX(pointLoftPoint.getN(), 2);
                        arc.setPointY(pointLoftPoint.getE(), 2);
                        arc.setPointH(pointLoftPoint.getH(), 2);
                        Position3d blh = app.toBlh(
                                new Position3d(pointLoftPoint.getN(), pointLoftPoint.getE(), pointLoftPoint.getH()));
                        arc.setPointLat(blh.getLat(), 2);
                        arc.setPointLon(blh.getLon(), 2);
                        arc.setPointHeight(blh.getHeight(), 2);
                    }
                }

                arc.setStartPointName(startPoint);
                arc.setEndPointName(endPoint);

                arc.setStartPointMileage(startMileageValue);
                arc.setStakeoutInterval(stakeIntervalValue);

                // The left-turn button stores direction 1 and any other checked state -1; init
                // maps a direction above 0 back to the left button.
                int rightInt = turnRadioGroup.getCheckedRadioButtonId();
                if (rightInt == R.id.idRbTurnLeft) {
                    arc.setiDirection(1);
                } else {
                    arc.setiDirection(-1);
                }

                // The small-shape button stores shape 0, anything else 1, the same mapping init
                // uses to restore the buttons.
                int smallInt = shapeRadioGroup.getCheckedRadioButtonId();
                if (smallInt == R.id.idRbShapeSmall) {
                    arc.setiShape(0);
                } else {
                    arc.setiShape(1);
                }

                // Radius in metres, converted with the other lengths before validation.
                arc.setfRadius(strArcRadiusInputValue);

                // recalCenter uses the direction, shape and radius set above, so all three must be
                // in place before this call.
                arc.recalCenter();// 重新计算

                // 半径无效时角度或弧长为NaN
                if (Double.isNaN(arc.getfStartAngel()) || Double.isNaN(arc.getfStopAngel())
                        || Double.isNaN(arc.getfArcLength())) {
                    // NaN angles or arc length mean no arc with this radius joins the two points;
                    // for example points 100 m apart with a 40 m radius cannot be joined, since a
                    // radius must be at least half the chord.
                    AndroidUtil.SoundToast(this, R.string.arcline_database_manage_tips_radius_invalid);
                    return;
                }

                // The centre found by recalCenter is converted to BLH as for the three-point arc.
                Position3d blhPos = app.toBlh(new Position3d(arc.getCenterPos(CoordType.CT_NEH).getX(), arc.getCenterPos(CoordType.CT_NEH).getY(),
                        arc.getCenterPos(CoordType.CT_NEH).getZ()));
                arc.setCenterPos(CoordType.CT_BLH, blhPos);

                LineStraightLine line = new LineStraightLine();

                line.setLineName(strLineName);
                line.setType(iType);
                line.setWay(iWay);
                line.setLength(arc.getfArcLength());
                line.setDescribe(strDescribe);
                line.setParameter(arc.toGson());

                lineDao.addOrUpdateStraightLien(line);

                Intent intent = new Intent();
                intent.putExtra(LineStraightLine.class.getName(), line);
                setResult(Activity.RESULT_OK, intent);
            }

        }
        // 当前选择的是圆
        else if (iType == 3) {
            // A circle reuses ArcPara; the three-point kind is 100 and the centre-and-radius kind
            // 110, the values init tests to restore the circle method.
            int circleWayIndex = circleWaySpinner.getSelectedItemPosition();
            LineStraightLine.ArcPara circle = new LineStraightLine.ArcPara();

            // 当前方式为三点法
            if (circleWayIndex == 0) {
                // A three-point circle needs all three names, stored in slots 0, 1 and 2 as for an
                // arc.
                if (TextUtils.isEmpty(startPoint)) {
                    AndroidUtil.SoundToast(this, R.string.polyline_database_manage_tips_start_point_name_empty);
                    return;
                }

                if (TextUtils.isEmpty(midPoint)) {
                    AndroidUtil.SoundToast(this, R.string.polyline_database_manage_tips_middle_point_name_empty);
                    return;
                }

                if (TextUtils.isEmpty(endPoint)) {
                    AndroidUtil.SoundToast(this, R.string.polyline_database_manage_tips_stop_point_name_empty);
                    return;
                }

                // 三点法圆
                circle.setiArcKind(100);

                // 编辑模式
                if (editMode && arcPara != null) {
                    // 起点
                    circle.setPointX(arcPara.getPointX(0), 0);
                    // Edit mode seeds the three slots from the stored circle before the lookups
                    // replace them.
                    circle.setPointY(arcPara.getPointY(0), 0);
                    circle.setPointH(arcPara.getPointH(0), 0);
                    circle.setPointLat(arcPara.getPointLat(0), 0);
                    circle.setPointLon(arcPara.getPointLon(0), 0);
                    circle.setPointHeight(arcPara.getPointHeight(0), 0);

                    // 中点
                    circle.setPointX(arcPara.getPointX(1), 1);
                    circle.setPointY(arcPara.getPointY(1), 1);
                    circle.setPointH(arcPara.getPointH(1), 1);
                    circle.setPointLat(arcPara.getPointLat(1), 1);
                    circle.setPointLon(arcPara.getPointLon(1), 1);
                    circle.setPointHeight(arcPara.getPointHeight(1), 1);

                    // 终点
                    circle.setPointX(arcPara.getPointX(2), 2);
                    circle.setPointY(arcPara.getPointY(2), 2);
                    circle.setPointH(arcPara.getPointH(2), 2);
                    circle.setPointLat(arcPara.getPointLat(2), 2);
                    circle.setPointLon(arcPara.getPointLon(2), 2);
                    circle.setPointHeight(arcPara.getPointHeight(2), 2);
                }

                // 起点
                if (!TextUtils.isEmpty(startPointDbType)) {
                    // Start point into slot 0 from the recorded database.
                    if (startPointDbType.equals(SurveyPointDatatbaseFragment.class.getName())) {// 一平
                        PointSurveyPoint point = pointSurveyPointDao.querySurveyPointByPointName(startPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which),
                                    startPoint, "Survey point db."));
                            return;
                        }

                        // 设置起点参数
                        circle.setPointX(point.getRealN(), 0);
                        circle.setPointY(point.getRealE(), 0);
                        circle.setPointH(point.getRealH(), 0);
                        Position3d blh = app
                                .toBlh(new Position3d(point.getRealN(), point.getRealE(), point.getRealH()));
                        circle.setPointLat(blh.getLat(), 0);
                        circle.setPointLon(blh.getLon(), 0);
                        circle.setPointHeight(blh.getHeight(), 0);
                    } else if (startPointDbType.equals(ControlPointDatatbaseFragment.class.getName())) {// 二平
                        AbstractPoint point = pointControlPointDao.queryByPointName(startPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this,
                                    String.format(getString(R.string.public_notfound_which), startPoint, "Control point db."));
                            return;
                        }

                        // 设置起点参数
                        circle.setPointX(point.getN(), 0);
                        circle.setPointY(point.getE(), 0);
                        circle.setPointH(point.getH(), 0);
                        Position3d blh = app.toBlh(
                                new Position3d(point.getN(), point.getE(), point.getH()));
                        circle.setPointLat(blh.getLat(), 0);
                        circle.setPointLon(blh.getLon(), 0);
                        circle.setPointHeight(blh.getHeight(), 0);
                    } else if (startPointDbType.equals(LoftPointDatatbaseFragment.class.getName())) {// 放样
                        AbstractPoint point = pointLoftPointDao.queryByPointName(startPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this,
                                    String.format(getString(R.string.public_notfound_which), startPoint, "Loft point db."));
                            return;
                        }

                        // 设置起点参数
                        circle.setPointX(point.getN(), 0);
                        circle.setPointY(point.getE(), 0);
                        circle.setPointH(point.getH(), 0);
                        Position3d blh = app.toBlh(
                                new Position3d(point.getN(), point.getE(), point.getH()));
                        circle.setPointLat(blh.getLat(), 0);
                        circle.setPointLon(blh.getLon(), 0);
                        circle.setPointHeight(blh.getHeight(), 0);
                    }
                } else {
                    // No recorded source: the start name must be unique across the three
                    // databases.
                    PointSurveyPoint pointSurveyPoint = pointSurveyPointDao.querySurveyPointByPointName(startPoint);
                    AbstractPoint pointControlPoint = pointControlPointDao.queryByPointName(startPoint);
                    AbstractPoint pointLoftPoint = pointLoftPointDao.queryByPointName(startPoint);

                    int iCount = 0;
                    iCount = pointSurveyPoint != null ? iCount + 1 : iCount;
                    iCount = pointControlPoint != null ? iCount + 1 : iCount;
                    iCount = pointLoftPoint != null ? iCount + 1 : iCount;

                    if (iCount == 0) {
                        AndroidUtil.SoundToast(this,
                                String.format(getString(R.string.public_notfound_which), startPoint, "Survey/Control/Loft point db."));
                        return;
                    } else if (iCount > 1) {
                        AndroidUtil.SoundToast(this,
                                String.format(getString(R.string.public_notuniq_which), startPoint, "Survey/Control/Loft point db."));
                        return;
                    }

                    if (pointSurveyPoint != null) {
                        circle.setPointX(pointSurveyPoint.getRealN(), 0);
                        circle.setPointY(pointSurveyPoint.getRealE(), 0);
                        circle.setPointH(pointSurveyPoint.getRealH(), 0);
                        Position3d blh = app.toBlh(new Position3d(pointSurveyPoint.getRealN(),
                                pointSurveyPoint.getRealE(), pointSurveyPoint.getRealH()));
                        circle.setPointLat(blh.getLat(), 0);
                        circle.setPointLon(blh.getLon(), 0);
                        circle.setPointHeight(blh.getHeight(), 0);
                    } else if (pointControlPoint != null) {
                        circle.setPointX(pointControlPoint.getN(), 0);
                        circle.setPointY(pointControlPoint.getE(), 0);
                        circle.setPointH(pointControlPoint.getH(), 0);
                        Position3d blh = app.toBlh(new Position3d(pointControlPoint.getN(),
                                pointControlPoint.getE(), pointControlPoint.getH()));
                        circle.setPointLat(blh.getLat(), 0);
                        circle.setPointLon(blh.getLon(), 0);
                        circle.setPointHeight(blh.getHeight(), 0);
                    } else if (pointLoftPoint != null) {
                        circle.setPointX(pointLoftPoint.getN(), 0);
                        circle.setPointY(pointLoftPoint.getE(), 0);
                        circle.setPointH(pointLoftPoint.getH(), 0);
                        Position3d blh = app.toBlh(
                                new Position3d(pointLoftPoint.getN(), pointLoftPoint.getE(), pointLoftPoint.getH()));
                        circle.setPointLat(blh.getLat(), 0);
                        circle.setPointLon(blh.getLon(), 0);
                        circle.setPointHeight(blh.getHeight(), 0);
                    }
                }

                // 中点
                if (!TextUtils.isEmpty(middlePointDbType)) {
                    // Middle point into slot 1 from the recorded database.
                    if (middlePointDbType.equals(SurveyPointDatatbaseFragment.class.getName())) {// 一平
                        PointSurveyPoint point = pointSurveyPointDao.querySurveyPointByPointName(midPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which),
                                    midPoint, "Survey point db."));
                            return;
                        }

                        // 设置中点参数
                        circle.setPointX(point.getRealN(), 1);
                        circle.setPointY(point.getRealE(), 1);
                        circle.setPointH(point.getRealH(), 1);
                        Position3d blh = app.toBlh(new Position3d(point.getRealN(), point.getRealE(), point.getRealH()));
                        circle.setPointLat(blh.getLat(), 1);
                        circle.setPointLon(blh.getLon(), 1);
                        circle.setPointHeight(blh.getHeight(), 1);
                    } else if (middlePointDbType.equals(ControlPointDatatbaseFragment.class.getName())) {// 二平
                        AbstractPoint point = pointControlPointDao.queryByPointName(midPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this,
                                    String.format(getString(R.string.public_notfound_which), midPoint, "Control point db."));
                            return;
                        }

                        // 设置中点参数
                        circle.setPointX(point.getN(), 1);
                        circle.setPointY(point.getE(), 1);
                        circle.setPointH(point.getH(), 1);
                        Position3d blh = app
                                .toBlh(new Position3d(point.getN(), point.getE(), point.getH()));
                        circle.setPointLat(blh.getLat(), 1);
                        circle.setPointLon(blh.getLon(), 1);
                        circle.setPointHeight(blh.getHeight(), 1);
                    } else if (middlePointDbType.equals(LoftPointDatatbaseFragment.class.getName())) {// 放样
                        AbstractPoint point = pointLoftPointDao.queryByPointName(midPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this,
                                    String.format(getString(R.string.public_notfound_which), midPoint, "Loft point db."));
                            return;
                        }

                        // 设置中点参数
                        circle.setPointX(point.getN(), 1);
                        circle.setPointY(point.getE(), 1);
                        circle.setPointH(point.getH(), 1);
                        Position3d blh = app
                                .toBlh(new Position3d(point.getN(), point.getE(), point.getH()));
                        circle.setPointLat(blh.getLat(), 1);
                        circle.setPointLon(blh.getLon(), 1);
                        circle.setPointHeight(blh.getHeight(), 1);
                    }
                } else {
                    // No recorded source: the middle name must be unique across the three
                    // databases.
                    PointSurveyPoint pointSurveyPoint = pointSurveyPointDao.querySurveyPointByPointName(midPoint);
                    AbstractPoint pointControlPoint = pointControlPointDao.queryByPointName(midPoint);
                    AbstractPoint pointLoftPoint = pointLoftPointDao.queryByPointName(midPoint);

                    int iCount = 0;
                    iCount = pointSurveyPoint != null ? iCount + 1 : iCount;
                    iCount = pointControlPoint != null ? iCount + 1 : iCount;
                    iCount = pointLoftPoint != null ? iCount + 1 : iCount;

                    if (iCount == 0) {
                        AndroidUtil.SoundToast(this,
                                String.format(getString(R.string.public_notfound_which), midPoint, "Survey/Control/Loft point db."));
                        return;
                    } else if (iCount > 1) {
                        AndroidUtil.SoundToast(this,
                                String.format(getString(R.string.public_notuniq_which), midPoint, "Survey/Control/Loft point db."));
                        return;
                    }

                    if (pointSurveyPoint != null) {
                        circle.setPointX(pointSurveyPoint.getRealN(), 1);
                        circle.setPointY(pointSurveyPoint.getRealE(), 1);
                        circle.setPointH(pointSurveyPoint.getRealH(), 1);
                        Position3d blh = app.toBlh(new Position3d(pointSurveyPoint.getRealN(),
                                pointSurveyPoint.getRealE(), pointSurveyPoint.getRealH()));
                        circle.setPointLat(blh.getLat(), 1);
                        circle.setPointLon(blh.getLon(), 1);
                        circle.setPointHeight(blh.getHeight(), 1);
                    } else if (pointControlPoint != null) {
                        circle.setPointX(pointControlPoint.getN(), 1);
                        circle.setPointY(pointControlPoint.getE(), 1);
                        circle.setPointH(pointControlPoint.getH(), 1);
                        Position3d blh = app.toBlh(new Position3d(pointControlPoint.getN(),
                                pointControlPoint.getE(), pointControlPoint.getH()));
                        circle.setPointLat(blh.getLat(), 1);
                        circle.setPointLon(blh.getLon(), 1);
                        circle.setPointHeight(blh.getHeight(), 1);
                    } else if (pointLoftPoint != null) {
                        circle.setPointX(pointLoftPoint.getN(), 1);
                        circle.setPointY(pointLoftPoint.getE(), 1);
                        circle.setPointH(pointLoftPoint.getH(), 1);
                        Position3d blh = app.toBlh(
                                new Position3d(pointLoftPoint.getN(), pointLoftPoint.getE(), pointLoftPoint.getH()));
                        circle.setPointLat(blh.getLat(), 1);
                        circle.setPointLon(blh.getLon(), 1);
                        circle.setPointHeight(blh.getHeight(), 1);
                    }
                }

                // 终点
                if (!TextUtils.isEmpty(stopPointDbType)) {
                    // Stop point into slot 2 from the recorded database.
                    if (stopPointDbType.equals(SurveyPointDatatbaseFragment.class.getName())) {// 一平
                        PointSurveyPoint point = pointSurveyPointDao.querySurveyPointByPointName(endPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which),
                                    endPoint, "Survey point db."));
                            return;
                        }

                        // 设置终点参数
                        circle.setPointX(point.getRealN(), 2);
                        circle.setPointY(point.getRealE(), 2);
                        circle.setPointH(point.getRealH(), 2);
                        Position3d blh = app
                                .toBlh(new Position3d(point.getRealN(), point.getRealE(), point.getRealH()));
                        circle.setPointLat(blh.getLat(), 2);
                        circle.setPointLon(blh.getLon(), 2);
                        circle.setPointHeight(blh.getHeight(), 2);
                    } else if (stopPointDbType.equals(ControlPointDatatbaseFragment.class.getName())) {// 二平
                        AbstractPoint point = pointControlPointDao.queryByPointName(endPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this,
                                    String.format(getString(R.string.public_notfound_which), endPoint, "Control point db."));
                            return;
                        }

                        // 设置终点参数
                        circle.setPointX(point.getN(), 2);
                        circle.setPointY(point.getE(), 2);
                        circle.setPointH(point.getH(), 2);
                        Position3d blh = app.toBlh(
                                new Position3d(point.getN(), point.getE(), point.getH()));
                        circle.setPointLat(blh.getLat(), 2);
                        circle.setPointLon(blh.getLon(), 2);
                        circle.setPointHeight(blh.getHeight(), 2);
                    } else if (stopPointDbType.equals(LoftPointDatatbaseFragment.class.getName())) {// 放样
                        AbstractPoint point = pointLoftPointDao.queryByPointName(endPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this,
                                    String.format(getString(R.string.public_notfound_which), endPoint, "Loft point db."));
                            return;
                        }

                        // 设置终点参数
                        circle.setPointX(point.getN(), 2);
                        circle.setPointY(point.getE(), 2);
                        circle.setPointH(point.getH(), 2);
                        Position3d blh = app.toBlh(
                                new Position3d(point.getN(), point.getE(), point.getH()));
                        circle.setPointLat(blh.getLat(), 2);
                        circle.setPointLon(blh.getLon(), 2);
                        circle.setPointHeight(blh.getHeight(), 2);
                    }
                } else {
                    // No recorded source: the stop name must be unique across the three databases.
                    PointSurveyPoint pointSurveyPoint = pointSurveyPointDao.querySurveyPointByPointName(endPoint);
                    AbstractPoint pointControlPoint = pointControlPointDao.queryByPointName(endPoint);
                    AbstractPoint pointLoftPoint = pointLoftPointDao.queryByPointName(endPoint);

                    int iCount = 0;
                    iCount = pointSurveyPoint != null ? iCount + 1 : iCount;
                    iCount = pointControlPoint != null ? iCount + 1 : iCount;
                    iCount = pointLoftPoint != null ? iCount + 1 : iCount;

                    if (iCount == 0) {
                        AndroidUtil.SoundToast(this,
                                String.format(getString(R.string.public_notfound_which), endPoint, "Survey/Control/Loft point db."));
                        return;
                    } else if (iCount > 1) {
                        AndroidUtil.SoundToast(this,
                                String.format(getString(R.string.public_notuniq_which), endPoint, "Survey/Control/Loft point db."));
                        return;
                    }

                    if (pointSurveyPoint != null) {
                        circle.setPointX(pointSurveyPoint.getRealN(), 2);
                        circle.setPointY(pointSurveyPoint.getRealE(), 2);
                        circle.setPointH(pointSurveyPoint.getRealH(), 2);
                        Position3d blh = app.toBlh(new Position3d(pointSurveyPoint.getRealN(),
                                pointSurveyPoint.getRealE(), pointSurveyPoint.getRealH()));
                        circle.setPointLat(blh.getLat(), 2);
                        circle.setPointLon(blh.getLon(), 2);
                        circle.setPointHeight(blh.getHeight(), 2);
                    } else if (pointControlPoint != null) {
                        circle.setPointX(pointControlPoint.getN(), 2);
                        circle.setPointY(pointControlPoint.getE(), 2);
                        circle.setPointH(pointControlPoint.getH(), 2);
                        Position3d blh = app.toBlh(new Position3d(pointControlPoint.getN(),
                                pointControlPoint.getE(), pointControlPoint.getH()));
                        circle.setPointLat(blh.getLat(), 2);
                        circle.setPointLon(blh.getLon(), 2);
                        circle.setPointHeight(blh.getHeight(), 2);
                    } else if (pointLoftPoint != null) {
                        circle.setPointX(pointLoftPoint.getN(), 2);
                        circle.setPointY(pointLoftPoint.getE(), 2);
                        circle.setPointH(pointLoftPoint.getH(), 2);
                        Position3d blh = app.toBlh(
                                new Position3d(pointLoftPoint.getN(), pointLoftPoint.getE(), pointLoftPoint.getH()));
                        circle.setPointLat(blh.getLat(), 2);
                        circle.setPointLon(blh.getLon(), 2);
                        circle.setPointHeight(blh.getHeight(), 2);
                    }
                }

                circle.setStartPointName(startPoint);
                circle.setMidPointName(midPoint);
                circle.setEndPointName(endPoint);

                circle.setStartPointMileage(startMileageValue);
                circle.setStakeoutInterval(stakeIntervalValue);

                // recalCenter needs all three slots filled; the length saved below is the
                // circumference it yields through getfArcLength.
                circle.recalCenter();// 重新计算

                Position3d blhPos = app.toBlh(new Position3d(circle.getCenterPos(CoordType.CT_NEH).getX(), circle.getCenterPos(CoordType.CT_NEH).getY(),
                        circle.getCenterPos(CoordType.CT_NEH).getZ()));
                circle.setCenterPos(CoordType.CT_BLH, blhPos);

                LineStraightLine line = new LineStraightLine();

                line.setLineName(strLineName);
                line.setType(iType);
                line.setWay(iWay);
                line.setLength(circle.getfArcLength());
                line.setDescribe(strDescribe);
                line.setParameter(circle.toGson());

                lineDao.addOrUpdateStraightLien(line);

                Intent intent = new Intent();
                intent.putExtra(LineStraightLine.class.getName(), line);
                setResult(Activity.RESULT_OK, intent);
            }
            // 当前方式为圆心和半径
            else {
                // Any circle method other than 0 is centre and radius: it needs a centre name and
                // a radius other than exactly zero, and the centre goes into slot 3.
                if (TextUtils.isEmpty(centerPoint)) {
                    AndroidUtil.SoundToast(this, R.string.polyline_database_manage_tips_center_point_name_empty);
                    return;
                }

                if (strArcRadiusInputValue == 0) {
                    AndroidUtil.SoundToast(this, R.string.arcline_database_manage_tips_radius_empty);
                    return;
                }

                // The radius is set before the centre lookup, so it is in place when recalCenter
                // runs.
                circle.setfRadius(strArcRadiusInputValue);

                // 编辑模式
                if (editMode && arcPara != null) {
                    // 圆心
                    circle.setPointX(arcPara.getPointX(3), 3);
                    // Edit mode seeds slot 3 with the stored centre before the lookup replaces it.
                    circle.setPointY(arcPara.getPointY(3), 3);
                    circle.setPointH(arcPara.getPointH(3), 3);
                    circle.setPointLat(arcPara.getPointLat(3), 3);
                    circle.setPointLon(arcPara.getPointLon(3), 3);
                    circle.setPointHeight(arcPara.getPointHeight(3), 3);
                }

                // 圆心
                if (!TextUtils.isEmpty(centerPointDbType)) {
                    // Centre point into slot 3 from its recorded database.
                    if (centerPointDbType.equals(SurveyPointDatatbaseFragment.class.getName())) {// 一平
                        PointSurveyPoint point = pointSurveyPointDao.querySurveyPointByPointName(centerPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which),
                                    centerPoint, "Survey point db."));
                            return;
                        }

                        // 设置圆心参数
                        circle.setPointX(point.getRealN(), 3);
                        circle.setPointY(point.getRealE(), 3);
                        circle.setPointH(point.getRealH(), 3);
                        Position3d blh = app
                                .toBlh(new Position3d(point.getRealN(), point.getRealE(), point.getRealH()));
                        circle.setPointLat(blh.getLat(), 3);
                        circle.setPointLon(blh.getLon(), 3);
                        circle.setPointHeight(blh.getHeight(), 3);
                    } else if (centerPointDbType.equals(ControlPointDatatbaseFragment.class.getName())) {// 二平
                        AbstractPoint point = pointControlPointDao.queryByPointName(centerPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this,
                                    String.format(getString(R.string.public_notfound_which), centerPoint, "Control point db."));
                            return;
                        }

                        // 设置圆心参数
                        circle.setPointX(point.getN(), 3);
                        circle.setPointY(point.getE(), 3);
                        circle.setPointH(point.getH(), 3);
                        Position3d blh = app.toBlh(
                                new Position3d(point.getN(), point.getE(), point.getH()));
                        circle.setPointLat(blh.getLat(), 3);
                        circle.setPointLon(blh.getLon(), 3);
                        circle.setPointHeight(blh.getHeight(), 3);
                    } else if (centerPointDbType.equals(LoftPointDatatbaseFragment.class.getName())) {// 放样
                        AbstractPoint point = pointLoftPointDao.queryByPointName(centerPoint);
                        if (point == null) {
                            AndroidUtil.SoundToast(this,
                                    String.format(getString(R.string.public_notfound_which), centerPoint, "Loft point db."));
                            return;
                        }

                        // 设置圆心参数
                        circle.setPointX(point.getN(), 3);
                        circle.setPointY(point.getE(), 3);
                        circle.setPointH(point.getH(), 3);
                        Position3d blh = app.toBlh(
                                new Position3d(point.getN(), point.getE(), point.getH()));
                        circle.setPointLat(blh.getLat(), 3);
                        circle.setPointLon(blh.getLon(), 3);
                        circle.setPointHeight(blh.getHeight(), 3);
                    }
                } else {
                    // No recorded source: the centre name must be unique across the three
                    // databases.
                    PointSurveyPoint pointSurveyPoint = pointSurveyPointDao.querySurveyPointByPointName(centerPoint);
                    AbstractPoint pointControlPoint = pointControlPointDao.queryByPointName(centerPoint);
                    AbstractPoint pointLoftPoint = pointLoftPointDao.queryByPointName(centerPoint);

                    int iCount = 0;
                    iCount = pointSurveyPoint != null ? iCount + 1 : iCount;
                    iCount = pointControlPoint != null ? iCount + 1 : iCount;
                    iCount = pointLoftPoint != null ? iCount + 1 : iCount;

                    if (iCount == 0) {
                        AndroidUtil.SoundToast(this, String.format(
                                getString(R.string.public_notfound_which), centerPoint, "Survey/Control/Loft point db."));
                        return;
                    } else if (iCount > 1) {
                        AndroidUtil.SoundToast(this, String.format(
                                getString(R.string.public_notuniq_which), centerPoint, "Survey/Control/Loft point db."));
                        return;
                    }

                    if (pointSurveyPoint != null) {
                        circle.setPointX(pointSurveyPoint.getRealN(), 3);
                        circle.setPointY(pointSurveyPoint.getRealE(), 3);
                        circle.setPointH(pointSurveyPoint.getRealH(), 3);
                        Position3d blh = app.toBlh(new Position3d(pointSurveyPoint.getRealN(),
                                pointSurveyPoint.getRealE(), pointSurveyPoint.getRealH()));
                        circle.setPointLat(blh.getLat(), 3);
                        circle.setPointLon(blh.getLon(), 3);
                        circle.setPointHeight(blh.getHeight(), 3);
                    } else if (pointControlPoint != null) {
                        circle.setPointX(pointControlPoint.getN(), 3);
                        circle.setPointY(pointControlPoint.getE(), 3);
                        circle.setPointH(pointControlPoint.getH(), 3);
                        Position3d blh = app.toBlh(new Position3d(pointControlPoint.getN(),
                                pointControlPoint.getE(), pointControlPoint.getH()));
                        circle.setPointLat(blh.getLat(), 3);
                        circle.setPointLon(blh.getLon(), 3);
                        circle.setPointHeight(blh.getHeight(), 3);
                    } else if (pointLoftPoint != null) {
                        circle.setPointX(pointLoftPoint.getN(), 3);
                        circle.setPointY(pointLoftPoint.getE(), 3);
                        circle.setPointH(pointLoftPoint.getH(), 3);
                        Position3d blh = app.toBlh(
                                new Position3d(pointLoftPoint.getN(), pointLoftPoint.getE(), pointLoftPoint.getH()));
                        circle.setPointLat(blh.getLat(), 3);
                        circle.setPointLon(blh.getLon(), 3);
                        circle.setPointHeight(blh.getHeight(), 3);
                    }
                }

                // 圆心和半径
                circle.setiArcKind(110);

                // 圆心点名
                circle.setCirclePointName(centerPoint);

                // 起点里程
                circle.setStartPointMileage(startMileageValue);
                // 桩间距
                circle.setStakeoutInterval(stakeIntervalValue);

                // recalCenter runs with only the centre slot and the radius filled.
                circle.recalCenter();// 重新计算

                Position3d blhPos = app.toBlh(new Position3d(circle.getCenterPos(CoordType.CT_NEH).getX(), circle.getCenterPos(CoordType.CT_NEH).getY(),
                        circle.getCenterPos(CoordType.CT_NEH).getZ()));
                circle.setCenterPos(CoordType.CT_BLH, blhPos);

                LineStraightLine line = new LineStraightLine();

                line.setLineName(strLineName);
                line.setType(iType);
                line.setWay(iWay);
                // Saved length for a centre-and-radius circle also comes from getfArcLength.
                line.setLength(circle.getfArcLength());
                line.setDescribe(strDescribe);
                line.setParameter(circle.toGson());

                lineDao.addOrUpdateStraightLien(line);

                Intent intent = new Intent();
                intent.putExtra(LineStraightLine.class.getName(), line);
                setResult(Activity.RESULT_OK, intent);
            }

        }

        // Reached after a save, or when the type and method match no branch above; every
        // validation failure has already returned and left the activity open.
        this.finish();
    }

    /**
     * Each point field opens PointDatabaseManageActivity with its own request code (1637 centre,
     * 1636 middle, 1634 stop, 1632 start); onActivityResult uses the code to send the picked name
     * and its source database back to the matching field.
     */
    @Event(value = {R.id.idTvAddEditPolylineCenterPoint})
    private void onClickCenteroint(View v) {
        app.startActivityWithExtras(this, PointDatabaseManageActivity.class, null,
                AddEditLineActivity.class.getName(), 1637);
    }

    @Event(value = {R.id.idTvAddEditPolylineMiddlePoint})
    private void onClickMiddlePoint(View v) {
        app.startActivityWithExtras(this, PointDatabaseManageActivity.class, null,
                AddEditLineActivity.class.getName(), 1636);
    }

    @Event(value = {R.id.idTvAddEditPolylineStopPoint})
    private void onClickStopPoint(View v) {
        app.startActivityWithExtras(this, PointDatabaseManageActivity.class, null,
                AddEditLineActivity.class.getName(), 1634);
    }

    @Event(value = {R.id.idTvAddEditPolylineStartPoint})
    private void onClickStartPoint(View v) {
        app.startActivityWithExtras(this, PointDatabaseManageActivity.class, null,
                AddEditLineActivity.class.getName(), 1632);
    }

    /**
     * Setup order: DAOs and spinners, then the unit-labelled captions, then the intent title
     * chooses add-stakeout or edit mode; the staking toggle listener is attached last on both
     * return paths.
     */
    @Override
    protected void init() {
        project = app.getCurrentProject();
        lineDao = new LineStraightLineDao(app.getCurrentProject().getProjectName());
        surveyPointDao = new PointSurveyPointDao(project.getProjectName());
        // initSpinners fills every spinner and registers this activity as their listener before
        // any stored values are restored.
        initSpinners();

        // 输入框显示格式
        nameInput.setCoordinateType(5);
        nameInput.setFormatMode(3);
        startMileageInput.setCoordinateType(5);
        startMileageInput.setFormatMode(3);
        lengthUnitInput.setCoordinateType(5);
        lengthUnitInput.setFormatMode(3);
        azimuthInput.setCoordinateType(5);
        azimuthInput.setFormatMode(3);
        describeInput.setCoordinateType(5);
        describeInput.setFormatMode(3);

        // 标签：单位转换
        LengthUnit unit = SystemConfig.creatInist().getLengthUnit();
        // Captions take the form '<text>(<unit name>)' so the user sees which unit the fields
        // expect; the list's length column reuses the length caption.
        String unitName = getString(unit.getNameResId());
        String lenghtUnit = String.format("%s(%s)", getString(R.string.polyline_database_manage_length), unitName);
        String startLenghtUnit = String.format("%s(%s)", getString(R.string.polyline_database_manage_start_point_mileage), unitName);
        String stakeoutIntervalUnit = String.format("%s(%s)", getString(R.string.polyline_database_manage_stakeout_interval), unitName);
        String stakeoutOffsetUnit = String.format("%s(%s)", getString(R.string.polyline_database_manage_stakeout_offset), unitName);

        lengthUnitLabel.setText(lenghtUnit);
        startMileageLabel.setText(startLenghtUnit);
        stakeoutIntervalLabel.setText(stakeoutIntervalUnit);
        stakeoutOffsetLabel.setText(stakeoutOffsetUnit);

        listLengthUnitLabel.setText(lenghtUnit);

        Intent intent = getIntent();
        // Without an intent only the toggle listener is attached and the form stays at its
        // defaults.
        if (intent == null) {
            stakingToggle.setOnCheckedChangeListener(this);
            return;
        }

        // The ACTION_BAR_TITLE extra both titles the screen and selects the mode by comparison
        // with string resources; a missing title falls back to the add-line text.
        String title = intent.getStringExtra("ACTION_BAR_TITLE");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.title_activity_add_line_text);
        }
        getSupportActionBar().setTitle(title);

        // 添加放样线模式
        if (title.equals(getString(R.string.title_activity_add_stakeout_line_text))) {
            // Add-stakeout mode: a generated name is recorded as the original name at once, so
            // onPause compares later edits against it; mileage, interval and offset start at '0'
            // with staking off.
            stakeoutMode = true;

            // 默认自动生成线名
            nameInput.setText(lineDao.GenerateLineName());
            originalLineName = nameInput.getText().toString();

            startMileageInput.setText("0");
            stakeIntervalInput.setText("0");
            stakingToggle.setChecked(false);
            stakeoutIntervalLayout.setVisibility(View.GONE);
            stakeoutOffsetLayout.setVisibility(View.GONE);
            stakeIntervalInput.setText("0");
            stakeOffsetInput.setText("0");

            // The header reports its horizontal scroll to this activity, which moves every
            // registered row to match.
            scrollView.setScrollViewListener(this);

            List<Point> points = new ArrayList<>();

            pointAdapter = new PointAdapter(this, points, this, listView);
            // The header is added directly because PointAdapter.addScrollView appends only when
            // the list already holds a scroller; rows created later then copy the last scroller's
            // offset.
            pointAdapter.getScrollViews().add(scrollView);
            listView.setAdapter(pointAdapter);

            includeAllLinesText.setText(String.format(getString(R.string.public_all_lines),
                    String.valueOf(pointAdapter.getCount())));
        }
        // 编辑线模式
        else if (title.equals(getString(R.string.title_activity_edit_detail_line_text))) {
            // Edit mode: the line named by the LINE_NAME extra is loaded; if none exists the form
            // keeps its defaults but editMode stays set.
            editMode = true;

            String originalName = intent.getStringExtra("LINE_NAME");
            LineStraightLine line = lineDao.queryStraightLineByLineName(originalName);

            if (line != null) {
                // 线的类型和方式
                lineTypeSpinner.setSelection(line.getType());
                waySpinner.setSelection(line.getWay());

                // 线名
                nameInput.setText(originalName);
                originalLineName = originalName;

                // 参数
                String para = line.getParameter();
                // The parameter string's class depends on the type: Para for 0, PolyLinePara for 1
                // and ArcPara for 2 and 3.
                if (!TextUtils.isEmpty(para)) {
                    // 直线
                    if (line.getType() == 0) {
                        LineStraightLine.Para straight = LineStraightLine.Para.fromGson(para);
                        // Kept so onClickOk can seed the new parameters with these coordinates.
                        startPara = straight;

                        startPointInput.setText(straight.getStartPointName());
                        stopPointInput.setText(straight.getStopPointName());

                        // Stored values are metres; LengthConvert turns them back into the display
                        // unit, the reverse of MetreConvert in onClickOk.
                        double startMileage = UnitUtilities.LengthConvert(straight.getStartPointMileage(), unit);
                        double intervalValue = UnitUtilities.LengthConvert(straight.getStakeoutInterval(), unit);
                        double offsetValue = UnitUtilities.LengthConvert(straight.getStakeoutOffset(), unit);

                        // A zero mileage shows as '0' and any other value with four decimals, for
                        // example 1234.5 shows as '1234.5000'.
                        if (startMileage == 0) {
                            startMileageInput.setText("0");
                        } else {
                            startMileageInput.setText(String.format(Locale.ENGLISH, "%.4f", startMileage));
                        }

                        stakeIntervalInput.setText(String.format(Locale.ENGLISH, "%.4f", intervalValue));
                        stakeOffsetInput.setText(String.format(Locale.ENGLISH, "%.4f", offsetValue));

                        // A stored interval of 0 restores staking as off, with both fields hidden
                        // and zeroed; any other value checks the toggle and shows them. The toggle
                        // listener is not attached yet, so these setChecked calls do not overwrite
                        // the texts loaded above.
                        if (straight.getStakeoutInterval() == 0) {
                            stakingToggle.setChecked(false);
                            stakeoutIntervalLayout.setVisibility(View.GONE);
                            stakeoutOffsetLayout.setVisibility(View.GONE);

                            stakeIntervalInput.setText("0");
                            stakeOffsetInput.setText("0");
                        } else {
                            stakingToggle.setChecked(true);
                            stakeoutIntervalLayout.setVisibility(View.VISIBLE);
                            stakeoutOffsetLayout.setVisibility(View.VISIBLE);
                        }

                        // The azimuth is shown with String.valueOf, not the four-decimal format
                        // used for lengths.
                        azimuthInput.setText(String.valueOf(straight.getAzimuth()));
                    }
                    // 多段线
                    else if (line.getType() == 1) {
                        // Polyline: stake type 0 restores the interval and type 1 the point
                        // number; each also records the stored value that onPause compares
                        // against, mileage and interval kept in metres.
                        LineStraightLine.PolyLinePara polyline = LineStraightLine.PolyLinePara.fromGson(para);
                        double startMileage = UnitUtilities.LengthConvert(polyline.getStartPointMileage(), unit);
                        double stakeInterval = UnitUtilities.LengthConvert(polyline.getStakeoutInterval(), unit);
                        int iStakeType = polyline.getStakeType();
                        int iStakeNo = polyline.getStakeNo();

                        if (startMileage == 0) {
                            startMileageInput.setText("0");
                        } else {
                            startMileageInput.setText(String.format(Locale.ENGLISH, "%.4f", startMileage));
                        }

                        originalStakeType = iStakeType;
                        if (iStakeType == 0)// 等间距法
                        {
                            stakeoutMethodSpinner.setSelection(0);
                            stakeIntervalInput.setText(String.format(Locale.ENGLISH, "%.4f", stakeInterval));
                            originalStakeInterval = polyline.getStakeoutInterval();
                        } else if (iStakeType == 1)// 定点法
                        {
                            stakeoutMethodSpinner.setSelection(1);
                            stakePointNoInput.setText(String.format(Locale.ENGLISH, "%d", iStakeNo));
                            originalStakeNo = iStakeNo;
                        }

                        // Original mileage kept in metres, unconverted, because onPause converts
                        // the field to metres before comparing.
                        originalStartMileage = polyline.getStartPointMileage();
                    }
                    // 圆弧
                    else if (line.getType() == 2) {
                        LineStraightLine.ArcPara arc = LineStraightLine.ArcPara.fromGson(para);
                        // Kept so onClickOk can seed the slots when the arc is saved again.
                        arcPara = arc;

                        // 三点法
                        if (arc.getiArcKind() == 0) {
                            // Kind 0 is the three-point arc: all three names, mileage and interval
                            // are restored.
                            startPointInput.setText(arc.getStartPointName());
                            stopPointInput.setText(arc.getEndPointName());
                            middlePointInput.setText(arc.getMidPointName());

                            double startMileage = UnitUtilities.LengthConvert(arc.getStartPointMileage(), unit);
                            double stakeInterval = UnitUtilities.LengthConvert(arc.getStakeoutInterval(), unit);

                            if (startMileage == 0) {
                                startMileageInput.setText("0");
                            } else {
                                startMileageInput.setText(String.format(Locale.ENGLISH, "%.4f", startMileage));
                            }

                            stakeIntervalInput.setText(String.format(Locale.ENGLISH, "%.4f", stakeInterval));
                        }
                        // 起终点和半径
                        else if (arc.getiArcKind() == 1) {
                            // Kind 1 is start and stop with radius; the radius, arc method, turn
                            // and shape buttons are restored as well.
                            startPointInput.setText(arc.getStartPointName());
                            stopPointInput.setText(arc.getEndPointName());

                            double startMileage = UnitUtilities.LengthConvert(arc.getStartPointMileage(), unit);
                            double stakeInterval = UnitUtilities.LengthConvert(arc.getStakeoutInterval(), unit);
                            double arcRadius = UnitUtilities.LengthConvert(arc.getfRadius(), unit);

                            if (startMileage == 0) {
                                startMileageInput.setText("0");
                            } else {
                                startMileageInput.setText(String.format(Locale.ENGLISH, "%.4f", startMileage));
                            }

                            stakeIntervalInput.setText(String.format(Locale.ENGLISH, "%.4f", stakeInterval));

                            // A zero radius shows as '0', any other radius with four decimals in
                            // the display unit.
                            if (arcRadius == 0) {
                                radiusInput.setText("0");
                            } else {
                                radiusInput.setText(String.format(Locale.ENGLISH, "%.4f", arcRadius));
                            }

                            arcWaySpinner.setSelection(1);

                            // A direction above 0 selects the left-turn button and any other value
                            // the right-turn button.
                            if (arc.getiDirection() > 0) {
                                turnRadioGroup.check(R.id.idRbTurnLeft);
                            } else {
                                turnRadioGroup.check(R.id.idRbTurnRight);
                            }

                            // Shape 0 selects the small-shape button, any other value the big one.
                            if (arc.getiShape() == 0) {
                                shapeRadioGroup.check(R.id.idRbShapeSmall);
                            } else {
                                shapeRadioGroup.check(R.id.idRbShapeBig);
                            }
                        }
                    }
                    // 圆
                    else if (line.getType() == 3) {
                        LineStraightLine.ArcPara arc = LineStraightLine.ArcPara.fromGson(para);
                        // Kept so onClickOk can seed the circle's slots when it is saved again.
                        arcPara = arc;

                        // 三点法
                        if (arc.getiArcKind() == 100) {
                            // Kind 100 is the three-point circle.
                            startPointInput.setText(arc.getStartPointName());
                            stopPointInput.setText(arc.getEndPointName());
                            middlePointInput.setText(arc.getMidPointName());

                            double startMileage = UnitUtilities.LengthConvert(arc.getStartPointMileage(), unit);
                            double stakeInterval = UnitUtilities.LengthConvert(arc.getStakeoutInterval(), unit);

                            if (startMileage == 0) {
                                startMileageInput.setText("0");
                            } else {
                                startMileageInput.setText(String.format(Locale.ENGLISH, "%.4f", startMileage));
                            }

                            stakeIntervalInput.setText(String.format(Locale.ENGLISH, "%.4f", stakeInterval));

                            circleWaySpinner.setSelection(0);
                        }
                        // 圆心和半径
                        else if (arc.getiArcKind() == 110) {
                            // 半径
                            double arcRadius = UnitUtilities.LengthConvert(arc.getfRadius(), unit);

                            // 里程和桩间距
                            double startMileage = UnitUtilities.LengthConvert(arc.getStartPointMileage(), unit);
                            // Kind 110 is centre and radius: radius, mileage, interval and the
                            // centre name are restored.
                            double stakeInterval = UnitUtilities.LengthConvert(arc.getStakeoutInterval(), unit);

                            if (startMileage == 0) {
                                startMileageInput.setText("0");
                            } else {
                                startMileageInput.setText(String.format(Locale.ENGLISH, "%.4f", startMileage));
                            }

                            if (arcRadius == 0) {
                                radiusInput.setText("0");
                            } else {
                                radiusInput.setText(String.format(Locale.ENGLISH, "%.4f", arcRadius));
                            }

                            // 圆心点名
                            centerPointInput.setText(arc.getCirclePointName());

                            stakeIntervalInput.setText(String.format(Locale.ENGLISH, "%.4f", stakeInterval));

                            circleWaySpinner.setSelection(1);
                        }
                    }
                }

                // For every type the stored length is shown in the display unit with four
                // decimals.
                double length = UnitUtilities.LengthConvert(line.getLength(), unit);
                lengthUnitInput.setText(String.format(Locale.ENGLISH, "%.4f", length));

                describeInput.setText(line.getDescribe());

                scrollView.setScrollViewListener(this);

                // The dialog stays up until the loader's message 1 reaches messageHandler, which
                // dismisses it.
                showProgress(getString(R.string.public_tips_layers_loading));

                List<Point> points = new ArrayList<>();

                // The list starts empty and is filled by the background load below.
                pointAdapter = new PointAdapter(this, points, this, listView);
                pointAdapter.getScrollViews().add(scrollView);
                listView.setAdapter(pointAdapter);

                if (!pointsLoaded) {
                    final String id = originalName;
                    // The load runs on an xUtils background task: it re-reads the line by name,
                    // parses its parameter as PolyLinePara whatever the type, and passes
                    // arrayPoint to refreshPointList, which posts it to the main thread.
                    x.task().run(new Runnable() {

                        @Override
                        public void run() {
                            LineStraightLine myLine = lineDao.queryStraightLineByLineName(id);
                            LineStraightLine.PolyLinePara polyLine = LineStraightLine.PolyLinePara
                                    .fromGson(myLine.getParameter());
                            List<Point> pointList = polyLine.arrayPoint;

                            refreshPointList(pointList);
                        }
                    });
                }

            }


        }

        // Attached only after all values are restored, so the setChecked calls above do not
        // trigger onCheckedChanged and reset the interval and offset texts.
        stakingToggle.setOnCheckedChangeListener(this);
    }

    // 获取Activity返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of the point pickers, the survey point list and the point editor arrive here;
        // anything but RESULT_OK is ignored, and the request code chooses the branch.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        List<LineStraightLine.PolyLinePara.Point> pointList;
        // This is the adapter's own list, so the adds and sets below change it in place before
        // refreshPointList posts it again.
        pointList = pointAdapter.getPoints();

        // Point carried by the result; only the add (2177) and edit (2178) branches use it.
        LineStraightLine.PolyLinePara.Point point = (LineStraightLine.PolyLinePara.Point) data
                .getSerializableExtra(LineStraightLine.PolyLinePara.Point.class.getName());

        switch (requestCode) {
            // 添加线点
            case 2177:
                // Add: appended at the end with a false check state; setPoints later rebuilds
                // every check state anyway.
                pointList.add(point);
                pointAdapter.getCheckStates().add(false);
                refreshPointList(pointList);
                break;

            // 编辑线点
            case 2178:
                // Edit: replaces the point at the selected row; with no selection (-1) nothing
                // changes.
                if (pointAdapter.getSelectedPosition() != -1) {
                    pointList.set(pointAdapter.getSelectedPosition(), point);
                    refreshPointList(pointList);
                }
                break;

            // 选择点
            case 1633:
                data.getStringExtra("SELECT_POINT");
                break;

            // 选择起点
            case 1632:
                // 获取起点
                String startPointName = data.getStringExtra("SELECT_POINT");
                // Records which database the start point came from, so onClickOk searches only
                // that database for it.
                startPointDbType = data.getStringExtra("POINT_DB_TYPE");
                if (!TextUtils.isEmpty(startPointName)) {
                    startPointInput.setText(startPointName);
                }
                break;

            // 选择中点
            case 1636:
                // 获取中点
                String middlePointName = data.getStringExtra("SELECT_POINT");
                // Records the middle point's source database for onClickOk.
                middlePointDbType = data.getStringExtra("POINT_DB_TYPE");
                if (!TextUtils.isEmpty(middlePointName)) {
                    middlePointInput.setText(middlePointName);
                }
                break;

            // 选择终点
            case 1634:
                // 获取终点
                String stopPointName = data.getStringExtra("SELECT_POINT");
                // Records the stop point's source database for onClickOk.
                stopPointDbType = data.getStringExtra("POINT_DB_TYPE");
                if (!TextUtils.isEmpty(stopPointName)) {
                    stopPointInput.setText(stopPointName);
                }
                break;

            // 选择圆心点
            case 1637:
                // 获取圆心点
                String centerPointName = data.getStringExtra("SELECT_POINT");
                // Records the centre point's source database for onClickOk.
                centerPointDbType = data.getStringExtra("POINT_DB_TYPE");
                if (!TextUtils.isEmpty(centerPointName)) {
                    centerPointInput.setText(centerPointName);
                }
                break;

            // 从一平db中选择点
            case 1635:

                // Request 1635 comes from startSurveyPointSelect: the picked survey point is
                // written to this polyline in the database and then shown in the list.
                String ptName = data.getStringExtra("SELECT_POINT");

                // 从一平db中选择一个点
                PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(ptName);
                // A name not found in the survey database is ignored without a message.
                if (surveyPoint != null) {
                    LineStraightLine.PolyLinePara.Point tmpPoint = new LineStraightLine.PolyLinePara.Point();

                    tmpPoint.sName = surveyPoint.getPointName();

                    // The list point keeps both the BLH position from getPos(CT_BLH) and the real
                    // N, E and H, as well as the code shown in its row.
                    tmpPoint.pointLat = surveyPoint.getPos(CoordType.CT_BLH).getLat();
                    tmpPoint.pointLon = surveyPoint.getPos(CoordType.CT_BLH).getLon();
                    tmpPoint.pointHeight = surveyPoint.getPos(CoordType.CT_BLH).getHeight();

                    tmpPoint.pointX = surveyPoint.getRealN();
                    tmpPoint.pointY = surveyPoint.getRealE();
                    tmpPoint.pointH = surveyPoint.getRealH();

                    tmpPoint.sCode = surveyPoint.getCode();

                    // 添加定点或者等间距的点
                    int iStakeMethod = stakeoutMethodSpinner.getSelectedItemPosition();

                    // Stake number, mileage and interval are parsed leniently: any parse failure
                    // leaves 0, so empty interval text gives 0.0.
                    int iStakePointNo = 0;
                    String stakePointNo = stakePointNoInput.getText().toString();
                    try {
                        iStakePointNo = Integer.parseInt(stakePointNo);
                    } catch (Exception e) {
                    }

                    // 起点里程
                    double dbValue = 0.0;
                    String value = startMileageInput.getText().toString();
                    try {
                        dbValue = Double.parseDouble(value);
                    } catch (Exception e) {
                    }

                    // 桩间距
                    double interval = 0.0;
                    String stakeInterval = stakeIntervalInput.getText().toString();
                    try {
                        interval = Double.parseDouble(stakeInterval);
                    } catch (Exception e) {
                    }

                    // The database call gets the original line name, the stake method and number,
                    // mileage and interval converted to metres, the survey point and the selected
                    // row (-1 when none); only when it succeeds does the shown list change.
                    if (lineDao.addPointForLine(originalLineName, iStakeMethod, iStakePointNo,
                            UnitUtilities.MetreConvert(dbValue, SystemConfig.creatInist().getLengthUnit()),
                            UnitUtilities.MetreConvert(interval, SystemConfig.creatInist().getLengthUnit()),
                            surveyPoint, pointAdapter.getSelectedPosition())) {
                        if (pointAdapter.getSelectedPosition() != -1) {
                            // With a row selected the new point is inserted at that index, pushing
                            // the selected point down one place; otherwise it is appended.
                            pointList.add(pointAdapter.getSelectedPosition(), tmpPoint);
                        } else {
                            pointList.add(tmpPoint);
                        }

                        refreshPointList(pointList);
                    } else {
                        // A failed add posts message 2, which shows the toast through
                        // messageHandler.
                        Message msg = new Message();
                        msg.what = 2;

                        messageHandler.sendMessage(msg);
                    }
                }

                break;

            default:
                break;
        }
    }

    // toggle点击改变放样间距和偏移值的显示
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching staking off hides and zeroes the interval and offset; switching it on shows
        // them with interval '1' and offset '0'. Typed values are replaced in both directions.
        if (buttonView.getId() == R.id.idTbToggleStaking) {
            if (!isChecked) {
                stakeoutIntervalLayout.setVisibility(View.GONE);
                stakeoutOffsetLayout.setVisibility(View.GONE);

                stakeIntervalInput.setText("0");
                stakeOffsetInput.setText("0");
            } else {
                stakeoutIntervalLayout.setVisibility(View.VISIBLE);
                stakeoutOffsetLayout.setVisibility(View.VISIBLE);

                stakeIntervalInput.setText("1");
                stakeOffsetInput.setText("0");
            }
        }
    }

    // SpinnerView选中的条目
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // One listener for all five spinners, switched on the spinner's view id; position is the
        // newly selected item.
        switch (parent.getId()) {
            // 直线-方式
            case R.id.idSpinnerViewAddEditPolylineWay:
                // A change of straight-line method affects the layout only while the line type is
                // straight.
                int lineType = lineTypeSpinner.getSelectedItemPosition();

                if (lineType == 0) {
                    // 定点
                    if (position == 0) {
                        stopPointLayout.setVisibility(View.VISIBLE);// 显示终点
                        lengthUnitLayout.setVisibility(View.GONE);
                        azimuthUnitLayout.setVisibility(View.GONE);
                    }
                    // 方位角和长度
                    else if (position == 1) {
                        // Position 1 hides the stop point and shows length and azimuth, the inputs
                        // onClickOk uses to project the stop point.
                        stopPointLayout.setVisibility(View.GONE);// 隐藏终点输入框
                        lengthUnitLayout.setVisibility(View.VISIBLE);
                        azimuthUnitLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;

            // 圆弧-方式
            case R.id.idSpinnerViewAddEditArcWay:
                // 三点法
                if (position == 0) {
                    // Three-point arc: start, middle and stop shown, radius, turn and shape
                    // hidden.
                    startPointLayout.setVisibility(View.VISIBLE);
                    stopPointLayout.setVisibility(View.VISIBLE);

                    middlePointLayout.setVisibility(View.VISIBLE);// 三点法显示中点
                    radiusUnitLayout.setVisibility(View.GONE);
                    lengthUnitLayout.setVisibility(View.GONE);
                    azimuthUnitLayout.setVisibility(View.GONE);
                    turnLayout.setVisibility(View.GONE);
                    shapeLayout.setVisibility(View.GONE);
                }
                // 起终点和半径
                else if (position == 1) {
                    // Start and stop with radius: the middle point is hidden, and radius, turn and
                    // shape are shown.
                    startPointLayout.setVisibility(View.VISIBLE);
                    stopPointLayout.setVisibility(View.VISIBLE);// 起终点和半径显示终点

                    middlePointLayout.setVisibility(View.GONE);// 起终点和半径隐藏中点
                    radiusUnitLayout.setVisibility(View.VISIBLE);
                    lengthUnitLayout.setVisibility(View.GONE);
                    azimuthUnitLayout.setVisibility(View.GONE);
                    turnLayout.setVisibility(View.VISIBLE);
                    shapeLayout.setVisibility(View.VISIBLE);
                }
                // 方位角和长度
                else {
                    // Any later arc method shows only the start point with length and azimuth.
                    startPointLayout.setVisibility(View.VISIBLE);
                    stopPointLayout.setVisibility(View.GONE);// 方位角和长度隐藏终点

                    middlePointLayout.setVisibility(View.GONE);
                    radiusUnitLayout.setVisibility(View.GONE);
                    lengthUnitLayout.setVisibility(View.VISIBLE);
                    azimuthUnitLayout.setVisibility(View.VISIBLE);
                    turnLayout.setVisibility(View.GONE);
                    shapeLayout.setVisibility(View.GONE);
                }

                break;

            // 圆-方式
            case R.id.idSpinnerViewAddEditCircleWay:
                // 三点法
                if (position == 0) {
                    // Three-point circle: the point labels become P1 to P3 and the centre field is
                    // hidden.
                    startPointLayout.setVisibility(View.VISIBLE);
                    stopPointLayout.setVisibility(View.VISIBLE);

                    // 三点法
                    middlePointLayout.setVisibility(View.VISIBLE);
                    radiusUnitLayout.setVisibility(View.GONE);
                    lengthUnitLayout.setVisibility(View.GONE);
                    azimuthUnitLayout.setVisibility(View.GONE);
                    turnLayout.setVisibility(View.GONE);
                    shapeLayout.setVisibility(View.GONE);
                    centerPointLayout.setVisibility(View.GONE);// 圆心
                    p1Label.setText(R.string.polyline_database_manage_p1);
                    p2Label.setText(R.string.polyline_database_manage_p2);
                    p3Label.setText(R.string.polyline_database_manage_p3);
                }
                // 圆心和半径
                else if (position == 1) {
                    // Centre and radius: all three point fields are hidden and the centre and
                    // radius fields shown.
                    startPointLayout.setVisibility(View.GONE);
                    stopPointLayout.setVisibility(View.GONE);

                    // 圆心和半径
                    middlePointLayout.setVisibility(View.GONE);
                    radiusUnitLayout.setVisibility(View.VISIBLE);
                    lengthUnitLayout.setVisibility(View.GONE);
                    azimuthUnitLayout.setVisibility(View.GONE);
                    turnLayout.setVisibility(View.GONE);
                    shapeLayout.setVisibility(View.GONE);
                    centerPointLayout.setVisibility(View.VISIBLE);// 圆心
                }
                break;

            // 线类型
            case R.id.idSpinnerViewAddEditPolylineLineType:
                // 直线
                if (position == 0) {
                    // Straight line: the method row and stake toggle are shown and the arc, circle
                    // and polyline parts hidden; the stop point or the length and azimuth follow
                    // the method already selected.
                    methodLayout.setVisibility(View.VISIBLE);// 方法（直线用）

                    // 起终点
                    startPointLayout.setVisibility(View.VISIBLE);
                    stopPointLayout.setVisibility(View.VISIBLE);
                    stakeoutLayout.setVisibility(View.VISIBLE);
                    middlePointLayout.setVisibility(View.GONE);
                    radiusUnitLayout.setVisibility(View.GONE);
                    // Labels are reset to start, middle and stop because the circle branches
                    // rewrite them as P1 to P3.
                    p1Label.setText(R.string.polyline_database_manage_start_point);
                    p2Label.setText(R.string.polyline_database_manage_middle_point);
                    p3Label.setText(R.string.polyline_database_manage_stop_point);
                    stakeoutPointNoLayout.setVisibility(View.GONE);

                    // 定点时显示终点，否则显示长度和方位角
                    if (waySpinner.getSelectedItemPosition() == 0) {
                        stopPointLayout.setVisibility(View.VISIBLE);
                        lengthUnitLayout.setVisibility(View.GONE);
                        azimuthUnitLayout.setVisibility(View.GONE);
                    } else {
                        stopPointLayout.setVisibility(View.GONE);
                        lengthUnitLayout.setVisibility(View.VISIBLE);
                        azimuthUnitLayout.setVisibility(View.VISIBLE);
                    }

                    // 点列表layout隐藏
                    listViewLayout.setVisibility(View.GONE);// 点列表隐藏

                    okFrame.setVisibility(View.VISIBLE);
                    addReturnFrame.setVisibility(View.GONE);

                    stakingMethodLayout.setVisibility(View.GONE);
                    arcWaySpinner.setVisibility(View.GONE);// 圆弧方式spinner隐藏

                    // 圆弧方式隐藏
                    turnLayout.setVisibility(View.GONE);
                    shapeLayout.setVisibility(View.GONE);
                    centerPointLayout.setVisibility(View.GONE);// 圆心隐藏

                    methodCircleLayout.setVisibility(View.GONE);// 方法LinearLayout（圆用）
                    methodArcLayout.setVisibility(View.GONE);// 方法LinearLayout（圆弧用）

                    // 开启放样-桩间距-偏离值
                    if (stakingToggle.isChecked()) {
                        // Interval and offset visibility follows the toggle without changing the
                        // typed values.
                        stakeoutIntervalLayout.setVisibility(View.VISIBLE);
                        stakeoutOffsetLayout.setVisibility(View.VISIBLE);
                    } else {
                        stakeoutIntervalLayout.setVisibility(View.GONE);
                        stakeoutOffsetLayout.setVisibility(View.GONE);
                    }
                }
                // 多段线
                else if (position == 1) {
                    // 隐藏
                    methodLayout.setVisibility(View.GONE);// 方法（直线用）
                    // Polyline: every single-point field and the OK button are hidden, and the
                    // point list with its add and return buttons is shown.
                    methodArcLayout.setVisibility(View.GONE);// 方法LinearLayout（圆弧用）

                    // 起终点
                    startPointLayout.setVisibility(View.GONE);
                    stopPointLayout.setVisibility(View.GONE);
                    stakeoutLayout.setVisibility(View.GONE);

                    middlePointLayout.setVisibility(View.GONE);// 多段线隐藏
                    radiusUnitLayout.setVisibility(View.GONE);// 多段线隐藏

                    methodCircleLayout.setVisibility(View.GONE);// 方法LinearLayout（圆用）
                    stakeoutOffsetLayout.setVisibility(View.GONE);

                    // 点列表layout显示
                    listViewLayout.setVisibility(View.VISIBLE);// 点列表显示

                    okFrame.setVisibility(View.GONE);
                    addReturnFrame.setVisibility(View.VISIBLE);

                    arcWaySpinner.setVisibility(View.GONE);// 圆弧方式spinner隐藏

                    // 圆弧方式隐藏
                    turnLayout.setVisibility(View.GONE);
                    shapeLayout.setVisibility(View.GONE);

                    // 等间距法
                    if (stakeoutMethodSpinner.getSelectedItemPosition() == 0) {
                        // Both stake methods hide the interval and point-number rows here; an
                        // empty or exactly '0' value is set to '1', while text such as '0.0' is
                        // kept because the comparison is on the text.
                        stakeoutIntervalLayout.setVisibility(View.GONE);
                        stakeoutPointNoLayout.setVisibility(View.GONE);

                        String value = stakeIntervalInput.getText().toString();
                        if (stakeIntervalInput.getText().toString().isEmpty() || value.compareTo("0") == 0) {
                            stakeIntervalInput.setText("1");
                        }
                    }
                    // 定点法
                    else {
                        stakeoutIntervalLayout.setVisibility(View.GONE);
                        stakeoutPointNoLayout.setVisibility(View.GONE);

                        String value = stakePointNoInput.getText().toString();
                        if (stakePointNoInput.getText().toString().isEmpty() || value.compareTo("0") == 0) {
                            stakePointNoInput.setText("1");
                        }
                    }

                    centerPointLayout.setVisibility(View.GONE);// 圆心隐藏

                    lengthUnitLayout.setVisibility(View.GONE);
                    azimuthUnitLayout.setVisibility(View.GONE);

                    stakingMethodLayout.setVisibility(View.GONE);
                }
                // 圆弧
                else if (position == 2) {
                    // Arc: the arc method row is shown, and the stake rows, point list and circle
                    // rows are hidden.
                    methodArcLayout.setVisibility(View.VISIBLE);// 方法LinearLayout（圆弧用）
                    methodLayout.setVisibility(View.GONE);// 方法（直线用）
                    methodCircleLayout.setVisibility(View.GONE);// 方法LinearLayout（圆用）

                    // 隐藏全部：stakeIntervalLayout，stakeOffSetLayout,pointListLayout
                    stakeoutOffsetLayout.setVisibility(View.GONE);
                    stakeoutLayout.setVisibility(View.GONE);
                    stakeoutLayout.setVisibility(View.GONE);
                    stakeoutPointNoLayout.setVisibility(View.GONE);
                    listViewLayout.setVisibility(View.GONE);

                    okFrame.setVisibility(View.VISIBLE);
                    addReturnFrame.setVisibility(View.GONE);

                    stakingMethodLayout.setVisibility(View.GONE);

                    stakeoutIntervalLayout.setVisibility(View.GONE);

                    methodCircleLayout.setVisibility(View.GONE);

                    // 初始化桩间距
                    String value = stakeIntervalInput.getText().toString();
                    // An empty or '0' interval becomes '1' when switching to an arc.
                    if (stakeIntervalInput.getText().toString().isEmpty() || value.compareTo("0") == 0) {
                        stakeIntervalInput.setText("1");
                    }

                    turnLayout.setVisibility(View.GONE);
                    shapeLayout.setVisibility(View.GONE);
                    centerPointLayout.setVisibility(View.GONE);// 圆心隐藏

                    arcWaySpinner.setVisibility(View.VISIBLE);// 圆弧方式spinner显示

                    // Point fields follow the arc method already selected, matching what the
                    // arc-method case would show.
                    if (arcWaySpinner.getSelectedItemPosition() == 0) {
                        // 三点法显示中点
                        startPointLayout.setVisibility(View.VISIBLE);
                        stopPointLayout.setVisibility(View.VISIBLE);

                        middlePointLayout.setVisibility(View.VISIBLE);
                        radiusUnitLayout.setVisibility(View.GONE);
                        lengthUnitLayout.setVisibility(View.GONE);
                        azimuthUnitLayout.setVisibility(View.GONE);

                        // 显示P1，P2，P3
                        p1Label.setText(R.string.polyline_database_manage_start_point);
                        p2Label.setText(R.string.polyline_database_manage_middle_point);
                        p3Label.setText(R.string.polyline_database_manage_stop_point);

                        String value2 = stakeIntervalInput.getText().toString();
                        if (stakeIntervalInput.getText().toString().isEmpty() || value2.compareTo("0") == 0) {
                            stakeIntervalInput.setText("1");
                        }
                    } else if (arcWaySpinner.getSelectedItemPosition() == 1) {
                        // 起终点和半径
                        startPointLayout.setVisibility(View.VISIBLE);
                        stopPointLayout.setVisibility(View.VISIBLE);

                        middlePointLayout.setVisibility(View.GONE);
                        radiusUnitLayout.setVisibility(View.VISIBLE);
                        lengthUnitLayout.setVisibility(View.GONE);
                        azimuthUnitLayout.setVisibility(View.GONE);

                        turnLayout.setVisibility(View.VISIBLE);
                        shapeLayout.setVisibility(View.VISIBLE);

                        // 显示P1，P3
                        p1Label.setText(R.string.polyline_database_manage_start_point);
                        // Only the P1 and P3 labels are reset here because the middle field is
                        // hidden for this method.
                        p3Label.setText(R.string.polyline_database_manage_stop_point);
                    } else {
                        // Any later arc method shows the start point with length and azimuth.
                        startPointLayout.setVisibility(View.VISIBLE);
                        stopPointLayout.setVisibility(View.GONE);

                        middlePointLayout.setVisibility(View.GONE);
                        radiusUnitLayout.setVisibility(View.GONE);
                        lengthUnitLayout.setVisibility(View.VISIBLE);
                        azimuthUnitLayout.setVisibility(View.VISIBLE);
                    }

                }
                // 圆
                else if (position == 3) {
                    // Circle: the circle method row is shown and the straight, arc, stake and list
                    // parts hidden.
                    methodArcLayout.setVisibility(View.GONE);// 方法LinearLayout（圆弧用）
                    methodLayout.setVisibility(View.GONE);// 方法（直线用）

                    // 隐藏全部：stakeIntervalLayout，stakeOffSetLayout,pointListLayout
                    stakeoutOffsetLayout.setVisibility(View.GONE);
                    stakeoutLayout.setVisibility(View.GONE);
                    stakeoutLayout.setVisibility(View.GONE);
                    stakeoutPointNoLayout.setVisibility(View.GONE);
                    listViewLayout.setVisibility(View.GONE);

                    okFrame.setVisibility(View.VISIBLE);
                    addReturnFrame.setVisibility(View.GONE);

                    stakingMethodLayout.setVisibility(View.GONE);

                    methodCircleLayout.setVisibility(View.VISIBLE);

                    stakeoutIntervalLayout.setVisibility(View.GONE);
                    // 初始化桩间距
                    String value = stakeIntervalInput.getText().toString();
                    // An empty or '0' interval becomes '1' when switching to a circle.
                    if (stakeIntervalInput.getText().toString().isEmpty() || value.compareTo("0") == 0) {
                        stakeIntervalInput.setText("1");
                    }

                    turnLayout.setVisibility(View.GONE);
                    shapeLayout.setVisibility(View.GONE);

                    // Point fields follow the circle method already selected: P1 to P3 for three
                    // points, otherwise centre and radius.
                    if (circleWaySpinner.getSelectedItemPosition() == 0) {
                        // 三点法显示中点
                        startPointLayout.setVisibility(View.VISIBLE);
                        stopPointLayout.setVisibility(View.VISIBLE);

                        // 显示P1，P2，P3
                        middlePointLayout.setVisibility(View.VISIBLE);
                        p1Label.setText(R.string.polyline_database_manage_p1);
                        p2Label.setText(R.string.polyline_database_manage_p2);
                        p3Label.setText(R.string.polyline_database_manage_p3);
                    } else {
                        // 隐藏P1，P2，P3
                        startPointLayout.setVisibility(View.GONE);
                        stopPointLayout.setVisibility(View.GONE);
                        middlePointLayout.setVisibility(View.GONE);

                        centerPointLayout.setVisibility(View.VISIBLE);// 圆心显示
                        radiusUnitLayout.setVisibility(View.VISIBLE);// 半径单位显示
                    }

                    lengthUnitLayout.setVisibility(View.GONE);
                    azimuthUnitLayout.setVisibility(View.GONE);

                    // 圆弧方式隐藏
                    turnLayout.setVisibility(View.GONE);
                    shapeLayout.setVisibility(View.GONE);
                }

                break;

            // 等间距法/定点法
            case R.id.idSpinnerViewAddEditPolylineStakeoutMethod:
                // Stake method change for polylines: both rows stay hidden, and the field
                // belonging to the chosen method gets '1' if it is empty or exactly '0'.
                if (position == 0) {
                    stakeoutIntervalLayout.setVisibility(View.GONE);
                    stakeoutPointNoLayout.setVisibility(View.GONE);

                    String value2 = stakeIntervalInput.getText().toString();
                    if (stakeIntervalInput.getText().toString().isEmpty() || value2.compareTo("0") == 0) {
                        stakeIntervalInput.setText("1");
                    }
                } else {
                    stakeoutIntervalLayout.setVisibility(View.GONE);
                    stakeoutPointNoLayout.setVisibility(View.GONE);

                    String value2 = stakePointNoInput.getText().toString();
                    if (stakePointNoInput.getText().toString().isEmpty() || value2.compareTo("0") == 0) {
                        stakePointNoInput.setText("1");
                    }
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Polyline settings are written here rather than in onClickOk: when the type position is 1 and
     * the name, mileage, interval, point number or stake type differs from the recorded originals,
     * lineDao.updateLineName stores them.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Only the polyline type position (1) continues past this check.
        int arcWayIndex = lineTypeSpinner.getSelectedItemPosition();

        if (arcWayIndex != 1) {
            return;
        }

        String strLineName = nameInput.getText().toString();
        // The stake method position is what gets saved as the stake type.
        int iType = stakeoutMethodSpinner.getSelectedItemPosition();
        double iDb;
        double iInterval;
        int iPointNo;

        // Fields that do not parse count as 0, so the comparison and write still run.
        String value = startMileageInput.getText().toString();
        try {
            iDb = Double.parseDouble(value);
        } catch (Exception e) {

            iDb = 0;
        }

        String stakeInterval = stakeIntervalInput.getText().toString();
        try {
            iInterval = Double.parseDouble(stakeInterval);
        } catch (Exception e) {
            iInterval = 0;
        }

        String pointNo = stakePointNoInput.getText().toString();
        try {
            iPointNo = Integer.parseInt(pointNo);
        } catch (Exception e) {
            iPointNo = 0;
        }

        // Mileage and interval are converted to metres, the unit of the recorded originals.
        LengthUnit unit = SystemConfig.creatInist().getLengthUnit();
        iDb = UnitUtilities.MetreConvert(iDb, unit);
        iInterval = UnitUtilities.MetreConvert(iInterval, unit);

        Intent data = new Intent();

        // Any single difference triggers a write; for example renaming 'L1' to 'L2' with unchanged
        // stake settings still calls updateLineName with both names.
        if (!originalLineName.equals(strLineName) || originalStartMileage != iDb
                || originalStakeInterval != iInterval || originalStakeNo != iPointNo
                || originalStakeType != iType) {
            if (lineDao.updateLineName(originalLineName, strLineName, iType, iPointNo, iDb, iInterval)) {
                // After a successful write the new name becomes the original, so the next pause
                // and later point edits use it.
                originalLineName = strLineName;
                nameInput.setText(originalLineName);
            } else {
                data.putExtra("err", R.string.public_tips_save_failed);
                Toast.makeText(this, R.string.public_tips_save_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets every check state to true in place and redraws; an empty list does nothing.
     */
    private void selectAll() {
        List<Boolean> checkStates = pointAdapter.getCheckStates();

        if (checkStates != null && checkStates.size() > 0) {
            for (int i = 0; i < checkStates.size(); i++) {
                checkStates.set(i, true);
            }

            pointAdapter.setCheckStates(checkStates);
            pointAdapter.notifyDataSetChanged();
        }
    }

    /**
     * getCheckedNames returns names only while multi-selection is on, so otherwise the
     * please-select toast appears. After confirmation the points are deleted by name, the line is
     * re-read, its points replace the list, and multi-selection is switched off.
     */
    private void deleteSelected() {
        final List<String> ids = pointAdapter.getCheckedNames();

        if (ids != null && ids.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.public_tips_delete_select_data);
            builder.setNegativeButton(R.string.public_cancel, null);
            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletion is keyed by originalLineName and the checked point names.
                    lineDao.delPointsForLine(originalLineName, ids);
                    LineStraightLine myStraightLine = lineDao.queryStraightLineByLineName(originalLineName);
                    LineStraightLine.PolyLinePara polyLine = LineStraightLine.PolyLinePara
                            .fromGson(myStraightLine.getParameter());
                    List<Point> results = polyLine.arrayPoint;

                    // setPoints resets every check state and the selected position for the
                    // reloaded list.
                    pointAdapter.setPoints(results);
                    includeAllLinesText.setText(String.format(getString(R.string.public_all_lines),
                            String.valueOf(pointAdapter.getCount())));

                    // Multi-selection was on for names to be returned, so this toggle switches it
                    // off and restores the bottom buttons.
                    toggleMultipleMode();
                }
            });
            builder.show();
        } else {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_select_delete_data);
        }
    }

    /**
     * Inverts each check state in place; for example [true, false, false] becomes [false, true,
     * true].
     */
    private void inverseSelection() {
        List<Boolean> checkStates = pointAdapter.getCheckStates();

        if (checkStates != null && checkStates.size() > 0) {
            for (int i = 0; i < checkStates.size(); i++) {
                if (checkStates.get(i)) {
                    checkStates.set(i, false);
                } else {
                    checkStates.set(i, true);
                }
            }

            pointAdapter.setCheckStates(checkStates);
            pointAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("NewApi")
    private void toggleMultipleMode() {
        // The toggle flips the checked state first, and the branch below acts on the new state.
        includeMultipleCheck.toggle();

        // Multi-selection on: the button reads cancel, the bottom buttons give way to the
        // check-all, inverse and delete bar, and rows show checkboxes.
        if (includeMultipleCheck.isChecked()) {
            includeMultipleCheck.setText(R.string.public_cancel);

            bottomButtonsLayout.setVisibility(View.GONE);
            checkAllInverseDeleteLayout.setVisibility(View.VISIBLE);
            pointAdapter.setMultiMode(true);
        } else {
            includeMultipleCheck.setText(R.string.public_multiple);

            checkAllInverseDeleteLayout.setVisibility(View.GONE);
            bottomButtonsLayout.setVisibility(View.VISIBLE);
            pointAdapter.setMultiMode(false);
        }

        // Redraw so every row shows or hides its checkbox under the new mode.
        pointAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the single-selected point name as extra SELECT_LINE with RESULT_OK and closes; with
     * no name selected it only shows a toast.
     */
    private void confirmSelection() {
        String selectedId = pointAdapter.getSelectedName();

        if (!TextUtils.isEmpty(selectedId)) {
            Intent data = new Intent();
            data.putExtra("SELECT_LINE", selectedId);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_select_data);
        }
    }

    /**
     * Any earlier dialog is dismissed first so only one is shown; the new one cannot be cancelled
     * by touch or back, so only dismissProgress closes it.
     */
    private void showProgress(String message) {
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.public_tips);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Safe to call when no dialog was created or it is already hidden.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fills the five spinners from string arrays, sets the default positions (0 for stake, arc and
     * circle methods), then registers this activity as listener for all five.
     */
    private void initSpinners() {
        String[] strs1 = getResources().getStringArray(R.array.add_detail_polyline_line_type);
        lineTypeSpinner.setDatas(strs1);

        String[] strs2 = getResources().getStringArray(R.array.add_detail_polyline_way);
        waySpinner.setDatas(strs2);

        String[] strs3 = getResources().getStringArray(R.array.add_detail_arc_way);
        arcWaySpinner.setDatas(strs3);

        String[] strs4 = getResources().getStringArray(R.array.add_detail_circle_way);
        circleWaySpinner.setDatas(strs4);

        String[] strs5 = getResources().getStringArray(R.array.add_detail_polyline_stakeout_method);
        stakeoutMethodSpinner.setDatas(strs5);
        stakeoutMethodSpinner.setSelection(0);

        arcWaySpinner.setSelection(0);
        circleWaySpinner.setSelection(0);

        waySpinner.setOnItemSelectedListener(this);
        arcWaySpinner.setOnItemSelectedListener(this);
        circleWaySpinner.setOnItemSelectedListener(this);
        lineTypeSpinner.setOnItemSelectedListener(this);
        stakeoutMethodSpinner.setOnItemSelectedListener(this);
    }

    // 启动一平数据库选择点
    private void startSurveyPointSelect() {
        // Opens the survey point list; its pick returns under request 1635, where it is added to
        // the polyline.
        app.startActivityWithExtras(this, SurveyPointActivity.class, null, AddEditLineActivity.class.getName(),
                1635);
    }

    // 解析数值，无效时返回NaN
    private double parseValue(String text) {
        // Double.valueOf trims surrounding spaces and accepts forms such as '1e3' (1000.0); text
        // such as '1,5' raises NumberFormatException and gives NaN.
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    // 刷新PointList
    private void refreshPointList(List<Point> pointList) {
        // The list travels as message 1, so the adapter is updated on the handler's thread even
        // when this is called from the background load.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = pointList;
        messageHandler.sendMessage(msg);
    }

    /**
     * Moves the header and every row scroller to the reported offset so all columns stay aligned.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        for (CHScrollView scrollView : pointAdapter.getScrollViews()) {
            scrollView.scrollTo(l, t);
        }
    }


    /**
     * Views of one list row, injected by xUtils from the inflated row and kept in the row's tag so
     * a recycled row skips injection.
     */
    private class ViewHolder {

        @ViewInject(R.id.idCbListItemLineDB)
        CheckBox checkBox;

        @ViewInject(R.id.idTvListItemLineDB_length)
        TextView lengthView;

        @ViewInject(R.id.idTvListItemLineDB_lineName)
        TextView lineNameView;

        @ViewInject(R.id.idTvListItemLineDB_code)
        TextView codeView;

        @ViewInject(R.id.idCHScrollViewListItemStakeoutDB)
        CHScrollView scrollView;

        @ViewInject(R.id.idLlListItemLineDB_Right)
        LinearLayout rightLayout;

        public ViewHolder(View v) {
            x.view().inject(this, v);
        }
    }

    /**
     * Adapter for the polyline's points: it holds the point list, a parallel list of check states,
     * the horizontal scrollers of header and rows, the multi-selection flag and the single
     * selection by name and position.
     */
    private class PointAdapter extends BaseAdapter {
        private List<LineStraightLine.PolyLinePara.Point> points = new ArrayList<>();
        /**
         * Index-aligned with points; setPoints and the constructor create one false entry per
         * point.
         */
        private List<Boolean> checkStates = new LinkedList<>();
        /**
         * Header scroller first (added in init), then one scroller per created row.
         */
        private List<CHScrollView> scrollViews = new ArrayList<>();

        private boolean multiMode = false;
        /**
         * Row of the single selection, -1 when none; setPoints resets it.
         */
        private int selectedPosition = -1;
        /**
         * Rows whose point name equals this get the selected background, so points sharing a name
         * are highlighted together.
         */
        private String selectedName;

        private Context context;
        private ScrollViewListener scrollListener;
        private ListView listView;

        /**
         * Keeps the given list itself, so changes onActivityResult makes through getPoints apply
         * to this list.
         */
        public PointAdapter(Context context, List<Point> points, ScrollViewListener scrollListener, ListView listView) {
            this.context = context;
            this.points = points;
            this.scrollListener = scrollListener;
            this.listView = listView;

            if (points != null && points.size() > 0) {
                checkStates.clear();

                for (int i = 0; i < points.size(); i++) {
                    checkStates.add(false);
                }
            }
        }

        public List<Boolean> getCheckStates() {
            return checkStates;
        }

        public List<LineStraightLine.PolyLinePara.Point> getPoints() {
            return points;
        }

        public String getSelectedName() {
            return selectedName;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * A null or empty list counts as zero rows.
         */
        @Override
        public int getCount() {
            if (points != null && points.size() > 0) {
                return points.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (points != null && points.size() > 0) {
                return points.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates and injects a row on first use and registers its scroller, then binds name,
         * code and the length of the segment from the previous point. Click and check listeners
         * are set again on every bind so they capture the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LengthUnit unit = SystemConfig.creatInist().getLengthUnit();
            final View contentView;
            if (convertView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.list_item_linepoint_dabatase_manage, null);
                holder = new ViewHolder(contentView);

                holder.scrollView.setScrollViewListener(scrollListener);
                addScrollView(holder.scrollView);

                contentView.setTag(holder);
            } else {
                contentView = convertView;
                holder = (ViewHolder) contentView.getTag();
            }

            // A position beyond the list returns the row unbound.
            if (position >= points.size()) {
                return contentView;
            }

            final String schmckillTxt = points.get(position).sName;
            final CheckBox schmckcb = holder.checkBox;

            // item点击
            contentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Row click: in multi-selection it flips the check state; otherwise it selects
                    // this point by name and position and redraws, which moves the highlight.
                    if (multiMode) {
                        toggleCheck(schmckcb, position);
                    } else {
                        contentView.setBackgroundResource(R.color.color_single_selected);
                        selectedName = schmckillTxt;
                        selectedPosition = position;

                        notifyDataSetChanged();
                    }
                }
            });

            // rightLayout点击
            holder.rightLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The right-hand part of a row reacts the same way as the whole row.
                    if (multiMode) {
                        toggleCheck(schmckcb, position);
                    } else {
                        contentView.setBackgroundResource(R.color.color_single_selected);
                        selectedName = schmckillTxt;
                        selectedPosition = position;

                        notifyDataSetChanged();
                    }
                }
            });

            // checkBox点击
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checkbox changes are recorded only while multi-selection is on.
                    if (multiMode) {
                        checkStates.set(position, isChecked);
                        notifyDataSetChanged();
                    }
                }
            });

            if (!points.get(position).sName.equals(selectedName)) {
                contentView.setBackgroundResource(R.drawable.preference_single_item);
            } else {
                contentView.setBackgroundResource(R.color.color_single_selected);
            }

            if (multiMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // The checkbox shows the stored state when one exists for this position.
            if (checkStates.size() > 0 && position < checkStates.size()) {
                holder.checkBox.setChecked(checkStates.get(position));
            }

            if (points.get(position) != null) {
                holder.lineNameView.setText(points.get(position).sName);

                // The first point has no previous point, so its length column shows '-'.
                if (position == 0) {
                    holder.lengthView.setText("-");
                } else {
                    int pos = position - 1;

                    Position3d start = new Position3d(points.get(pos).pointX, points.get(pos).pointY, points.get(pos).pointH);
                    Position3d end = new Position3d(points.get(position).pointX, points.get(position).pointY, points.get(position).pointH);

                    boolean isArc = false;
                    double strLineLength = 0;

                    // A bulge outside ±0.000001 on the previous point makes this segment an arc;
                    // otherwise it is a straight segment.
                    if (points.get(pos).bulge > 0.000001 || points.get(pos).bulge < -0.000001) {
                        double bulge = points.get(pos).bulge;// 圆弧凸度

                        // With bulge b, gap = (1/b - b)/2 and the centre is the chord midpoint
                        // moved along the perpendicular by gap times half the chord, with pointY
                        // as the first axis and pointX as the second. For b = 1, gap is 0 and the
                        // centre is the chord midpoint, a half circle.
                        double gap = (1 / bulge - bulge) / 2;
                        double centerX = ((points.get(pos).pointY + points.get(position).pointY) - (points.get(position).pointX - points.get(pos).pointX) * gap) / 2;
                        double centerY = ((points.get(pos).pointX + points.get(position).pointX) + (points.get(position).pointY - points.get(pos).pointY) * gap) / 2;

                        // Radius is the distance from the centre to the previous point in that
                        // same (Y, X) frame.
                        double r = Math.sqrt((centerX - points.get(pos).pointY) * (centerX - points.get(pos).pointY) + (centerY - points.get(pos).pointX) * (centerY - points.get(pos).pointX));

                        // Both ends are measured by atan2 around the centre; their difference
                        // wrapped into 0 to 2π is the sweep, taken the other way round (2π minus
                        // it) for a negative bulge. Previous (X 0, Y 0) to (X 0, Y 2) with b = 1
                        // gives centre (1, 0), r = 1, angles π and 0, sweep π, length about
                        // 3.1416.
                        double staVet = Math.atan2(points.get(pos).pointX - centerY, points.get(pos).pointY - centerX);
                        double endVet = Math.atan2(points.get(position).pointX - centerY, points.get(position).pointY - centerX);

                        double angle = endVet - staVet;

                        if (angle < 0) {
                            angle += (Math.PI * 2);
                        }

                        if (points.get(pos).bulge < 0) {
                            angle = (Math.PI * 2) - angle;
                        }

                        if (angle < 0) {
                            angle += (Math.PI * 2);
                        }

                        // Arc length is radius times swept angle in radians.
                        strLineLength = r * angle;
                        isArc = true;
                    }

                    // 直线
                    if (!isArc) {
                        // A straight segment's length is the distance between the two NEH points.
                        strLineLength = Utilities.Length(start, end);
                    }

                    // Segment lengths are computed in metres and shown in the configured unit with
                    // four decimals.
                    strLineLength = UnitUtilities.LengthConvert(strLineLength, unit);
                    holder.lengthView.setText(String.format(Locale.ENGLISH, "%.4f", strLineLength));
                }

                holder.codeView.setText(points.get(position).sCode);
            }

            return contentView;
        }

        /**
         * Names at checked indexes, collected only while multi-selection is on; states [true,
         * false, true] on points A, B and C give [A, C].
         */
        public List<String> getCheckedNames() {
            List<String> ids = new ArrayList<String>();

            if (checkStates != null && checkStates.size() > 0) {
                for (int i = 0; i < checkStates.size(); i++) {
                    if (checkStates.get(i) && multiMode) {
                        ids.add(points.get(i).sName);
                    }
                }
            }

            return ids;
        }

        /**
         * Takes the given list itself, rebuilds one false check state per point and clears the
         * selected position; selectedName is kept, so a point with that name stays highlighted.
         */
        public void setPoints(List<Point> points) {
            this.points = points;
            checkStates.clear();

            if (points != null && points.size() > 0) {
                for (int i = 0; i < points.size(); i++) {
                    checkStates.add(false);
                }
            }

            selectedPosition = -1;
            notifyDataSetChanged();
        }

        /**
         * selectAll and inverseSelection change the list in place and pass the same list back
         * here.
         */
        public void setCheckStates(List<Boolean> checkStates) {
            this.checkStates = checkStates;
        }

        public void setMultiMode(boolean multiMode) {
            this.multiMode = multiMode;
        }

        public List<CHScrollView> getScrollViews() {
            return scrollViews;
        }

        /**
         * Inverts from the checkbox's shown state and redraws, and the redraw sets the box from
         * checkStates.
         */
        private void toggleCheck(CheckBox checkbox, int position) {
            if (checkbox.isChecked()) {
                checkStates.set(position, false);
            } else {
                checkStates.set(position, true);
            }

            notifyDataSetChanged();
        }

        /**
         * A new row scroller copies the last registered scroller's horizontal offset, posted to
         * the list view so it applies after layout. Nothing is added while the list is empty,
         * which is why init registers the header directly.
         */
        private void addScrollView(final CHScrollView scrollView) {
            if (!scrollViews.isEmpty()) {
                int size = scrollViews.size();
                CHScrollView scrollView_ = scrollViews.get(size - 1);
                final int scrollX = scrollView_.getScrollX();
                if (scrollX != 0) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(scrollX, 0);
                        }
                    });
                }

                scrollViews.add(scrollView);
            }
        }
    }

}
