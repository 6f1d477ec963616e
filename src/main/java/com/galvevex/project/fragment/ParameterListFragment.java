/*
 * Lists the control-point pairs for a parameter calculation and lets the user add, edit,
 * multi-select and delete them. It then runs either a local correction (plane correction and/or
 * height fitting) or a Bursa (seven- or three-parameter) solve on them. initView picks the point
 * list and calculation type by the hosting activity's class, and every change to points is
 * followed by adapter.setPoints and notifyDataSetChanged. calculate checks the point count for
 * calType and delegates to calculateLocalCorrection or calculateBursa, which fill ctrlPoints, the
 * warning flag and the residual summary strings. calculate then passes these to
 * PtCorrectResultActivity. Scrolling of the header CHScrollView is mirrored to every scroll view
 * the adapter keeps.
 */
package com.galvevex.project.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.adapter.DataCalculateAdapter;

import com.galvevex.project.AddEditPointActivity;
import com.galvevex.project.ParameterCalculateActivity;
import com.galvevex.survey.PointCorrectionActivity;
import com.galvevex.survey.PtCorrectResultActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.CHScrollView;
import com.galvevex.view.ScrollViewListener;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.BursaParam;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.coordtransf.CtrlPoint;
import com.garrobex.coordtransf.PtCorrect;
import com.garrobex.databases.EllipsoidParam;
import com.garrobex.databases.PointParameter;
import com.garrobex.databases.Project;
import com.garrobex.utils.AndroidUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils ContentView annotation supplies the layout, and each ViewInject field below is bound
 * by xUtils to the view with that id in it.
 */
@ContentView(R.layout.layout_fragment_parameter_list)
public class ParameterListFragment extends BaseFragment implements ScrollViewListener {

    @ViewInject(R.id.idTvIncludeAllLines)
    TextView tvAllLines;
    @ViewInject(R.id.idTvIncludeMultiple)
    CheckedTextView tvMultiple;
    @ViewInject(R.id.idCHScrollViewDataCalculateList)
    CHScrollView scrollView;
    @ViewInject(R.id.idLayout_include_CheckAll_Inverse_Delete)
    LinearLayout layoutCheckAllInverseDelete;
    @ViewInject(R.id.idLayout_Include_Add_Edit_Calculate)
    LinearLayout layoutAddEditCalculate;
    @ViewInject(R.id.idListViewDataCalculateList)
    ListView listView;

    private DataCalculateAdapter adapter;
    /**
     * Replaced in initView by the app's list for the hosting activity; if the host is neither of
     * the two known activities it stays this empty list.
     */
    private List<PointParameter> points = new ArrayList<>();
    /**
     * Row chosen by editPoint, kept so that onActivityResult for request 1634 knows which entry to
     * replace; -1 means no row.
     */
    private int editIndex = -1;

    @Override
    protected void initView() {
        // Registering this fragment makes onScrollChanged fire for the header scroll view, which
        // then drives the row scroll views.
        scrollView.setScrollViewListener(this);

        // The host is identified by exact class name; for any other host, points and calType keep
        // their field defaults.
        String parent = getActivity().getClass().getName();

        if (parent.equals(PointCorrectionActivity.class.getName())) {
            points = app.getControlPointParams();
            calType = PointCorrectionActivity.getCalculateType();
        } else if (parent.equals(ParameterCalculateActivity.class.getName())) {
            points = app.getSurveyPointParams();
            calType = ParameterCalculateActivity.getCalcType();

        }
        adapter = new DataCalculateAdapter(getActivity(), points, this, listView);
        // The header scroll view is added to the adapter's set, so onScrollChanged moves it
        // together with the row scroll views.
        adapter.getScrollViews().add(scrollView);
        listView.setAdapter(adapter);

        // The count label is rebuilt after every add, edit or delete in the same way.
        tvAllLines.setText(String.format(getString(R.string.public_all_lines), String.valueOf(adapter.getCount())));

    }


    /**
     * xUtils binds each listed view id to this method; the switch dispatches on the clicked id.
     */
    @Event({  R.id.idBtIncludeDataCalculateCalculate,
            R.id.idBtIncludeDataCalculateAdd, R.id.idBtIncludeDataCalculateEdit, R.id.idBtIncludeCheckAll,
            R.id.idBtIncludeInverse, R.id.idTvIncludeMultiple, R.id.idBtIncludeDelect})
    private void onClick(View v) {

        switch (v.getId()) {
            case R.id.idBtIncludeCheckAll:
                checkAll();
                break;
            case R.id.idTvIncludeMultiple:
                toggleMultiple();
                break;
            case R.id.idBtIncludeDelect:
                deleteSelected();
                break;
            case R.id.idBtIncludeDataCalculateAdd:
                startAddPoint();
                break;
            case R.id.idBtIncludeDataCalculateEdit:
                editPoint();
                break;
            case R.id.idBtIncludeDataCalculateCalculate:
                calculate();
                break;
            case R.id.idBtIncludeInverse:
                inverseSelection();
                break;
        }
    }

    /**
     * Sets every row's flag to true; a null or empty state list leaves the adapter untouched.
     */
    private void checkAll() {
        List<Boolean> isCheckedList = adapter.getCheckedStates();
        if (isCheckedList != null && isCheckedList.size() > 0) {
            for (int i = 0; i < isCheckedList.size(); i++) {
                isCheckedList.set(i, true);
            }
            adapter.setCheckedStates(isCheckedList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Flips each row's flag, e.g. [true, false, false] becomes [false, true, true].
     */
    private void inverseSelection() {
        List<Boolean> isCheckedList = adapter.getCheckedStates();
        if (isCheckedList != null && isCheckedList.size() > 0) {
            for (int i = 0; i < isCheckedList.size(); i++) {
                if (isCheckedList.get(i)) {
                    isCheckedList.set(i, false);
                } else {
                    isCheckedList.set(i, true);
                }
            }
            adapter.setCheckedStates(isCheckedList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches between the normal button bar (add, edit, calculate) and the multi-select bar
     * (check all, inverse, delete). The toggle's label reads cancel while multi-select is on.
     */
    @SuppressLint("NewApi")
    private void toggleMultiple() {
        tvMultiple.toggle();
        if (tvMultiple.isChecked()) {
            tvMultiple.setText(R.string.public_cancel);
            adapter.setMultiSelectMode(true);
            layoutAddEditCalculate.setVisibility(View.GONE);
            layoutCheckAllInverseDelete.setVisibility(View.VISIBLE);
        } else {
            tvMultiple.setText(R.string.public_multiple);
            adapter.setMultiSelectMode(false);
            layoutCheckAllInverseDelete.setVisibility(View.GONE);
            layoutAddEditCalculate.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Points are removed only after the user confirms. With nothing checked, only a toast is shown
     * and no dialog opens.
     */
    private void deleteSelected() {
        final List<PointParameter> selectedPoints = adapter.getCheckedParameters();
        if (selectedPoints != null && selectedPoints.size() > 0) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(R.string.app_name);
            dialog.setMessage(R.string.public_tips_delete_select_data);
            dialog.setNegativeButton(R.string.public_cancel, null);
            dialog.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    for (PointParameter parameter : selectedPoints) {
                        // List.remove drops the first element equal to each selected parameter.
                        points.remove(parameter);
                    }
                    adapter.setPoints(points);
                    adapter.notifyDataSetChanged();
                    // Leaves multi-select mode after deleting. The delete button belongs to the
                    // bar that toggleMultiple shows only while that mode is on.
                    toggleMultiple();
                    tvAllLines.setText(String.format(getString(R.string.public_all_lines),
                            String.valueOf(adapter.getCount())));

                }
            });
            dialog.show();
        } else {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_select_delete_data);
        }
    }

    private void startAddPoint() {
        Intent intent = new Intent(getActivity(), AddEditPointActivity.class);
        intent.putExtra("ACTION_BAR_TITLE",
                getString(R.string.title_activity_parameter_calculate_add_point_name_text));
        // Request code 1633 tells onActivityResult to append the returned point.
        startActivityForResult(intent, 1633);
    }

    private void editPoint() {
        // Uses the adapter's single selected row, not the multi-select check flags; -1 means
        // nothing is selected.
        editIndex = adapter.getSelectedPosition();
        if (editIndex > -1) {
            Intent intent = new Intent(getActivity(), AddEditPointActivity.class);
            intent.putExtra("ACTION_BAR_TITLE",
                    getString(R.string.title_activity_parameter_calculate_edit_point_name_text));
            // The point travels under the same extra key that onActivityResult reads back.
            intent.putExtra("ADD_EDIT_PARAMETER", points.get(editIndex));
            startActivityForResult(intent, 1634);
        } else {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_select_edit_data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing. For RESULT_OK, 1633 appends and 1634
        // replaces the row remembered in editIndex.
        if (resultCode == Activity.RESULT_OK) {
            PointParameter parameter = (PointParameter) data.getExtras().getSerializable(
                    "ADD_EDIT_PARAMETER");
            if (requestCode == 1633) {
                if (parameter != null) {
                    points.add(parameter);
                }
            } else if (requestCode == 1634) {
                // The guard skips the replace when no row was remembered or the list has emptied.
                if (parameter != null && points.size() > 0 && editIndex > -1) {
                    points.set(editIndex, parameter);
                }
            }
            adapter.setPoints(points);
            adapter.notifyDataSetChanged();
            // Scrolls the header back to its start; onScrollChanged then carries that position to
            // the row scroll views.
            scrollView.scrollTo(0, 0);
            tvAllLines.setText(String.format(getString(R.string.public_all_lines),
                    String.valueOf(adapter.getCount())));

        }
    }

    // 1：平面校正，2：高程拟合，3：平面校正和高程拟合，4：七参数，5：三参数
    private int calType = 1;
    /**
     * Set when the largest residual of the last calculation exceeds 0.05 and passed on to the
     * result screen.
     */
    private boolean isWarnning = false;
    /**
     * Formatted as the residual to four decimals, a label and the 1-based row of that residual.
     */
    private String maxHrms;
    private String maxVrms;
    /**
     * Rebuilt from points at the start of each calculation and cleared again after the result
     * screen is launched.
     */
    private List<CtrlPoint> ctrlPoints = new ArrayList<>();
    private PtCorrect ptCorrect = null;

    /**
     * Re-reads calType from the host so that a setting changed after initView takes effect. The
     * minimum point counts are: 3 for calType 4, 1 for calType 5, and 2 for calType 1 or 3. For
     * the height fit, fit type 0 needs 1 point, type 1 needs 3 and any other type needs 6. Failing
     * any of these shows a toast and stops.
     */
    private void calculate() {

        if (getActivity().getClass().getName().equals(PointCorrectionActivity.class.getName())) {
            calType = PointCorrectionActivity.getCalculateType();
        } else if (getActivity().getClass().getName().equals(ParameterCalculateActivity.class.getName())) {
            calType = ParameterCalculateActivity.getCalcType();
        }

        boolean hasDone = false;
        if (calType == 4 || calType == 5) {
            if (calType == 4) {
                if (points.size() < 3) {
                    AndroidUtil.SoundToast(getActivity(), R.string.project_CalPara_7);
                    return;
                }
            } else if (calType == 5) {
                if (points.size() <= 0) {
                    AndroidUtil.SoundToast(getActivity(), R.string.project_CalPara_3);
                    return;
                }
            }
            hasDone = calculateBursa();
        } else {
            //有检验点方式校正
            if (calType == 1 || calType == 3) {
                if (points.size() <= 1) {
                    AndroidUtil.SoundToast(getActivity(), R.string.Pt_Correct_Result_Hint_Local);
                    return;
                }
            }
            // 0：固定差，1：平面拟合，其他：曲面拟合
            int htFit_type = 0;
            //计算高程拟合
            if (calType == 2 || calType == 3) {
                // The height-fit type is read from PointCorrectionActivity whatever the hosting
                // activity is.
                htFit_type = PointCorrectionActivity.getHeightFittingType();
                if (htFit_type == 0) {
                    if (points.size() <= 0) {
                        AndroidUtil.SoundToast(getActivity(), R.string.Pt_Correct_Result_Hint_Height_Fix);
                        return;
                    }
                } else if (htFit_type == 1) {
                    if (points.size() < 3) {
                        AndroidUtil.SoundToast(getActivity(), R.string.Pt_Correct_Result_Hint_Height_Plane);
                        return;
                    }
                } else {
                    if (points.size() < 6) {
                        AndroidUtil.SoundToast(getActivity(), R.string.Pt_Correct_Result_Hint_Height_Curve);
                        return;
                    }
                }
            }

            hasDone = calculateLocalCorrection(htFit_type);
        }

        // When either calculation returns false, this shows a general error toast. A missing
        // projection has already raised its own toast, so the user then sees two.
        if (hasDone) {
            Intent intent = new Intent(getActivity(), PtCorrectResultActivity.class);
            intent.putExtra("CalType", calType);
            intent.putExtra("Warnning", isWarnning);
            intent.putExtra("MaxHrms", maxHrms);
            intent.putExtra("MaxVrms", maxVrms);
            intent.putExtra("Res_Lst", (Serializable) points);
            startActivity(intent);
            ctrlPoints.clear();
        } else {
            AndroidUtil.SoundToast(getActivity(), R.string.Pt_Correct_cal_para_Err);
        }
    }

    /**
     * Clears the adjustment flags first, then projects each source point with sysDatum and pairs
     * it with its target coordinates. It solves the plane and/or height fit through
     * PointCorrectionActivity's PtCorrect, then copies residuals back into points. Returns whether
     * the last step that ran succeeded.
     */
    private boolean calculateLocalCorrection(int Fit_Ht_Type) {
        ctrlPoints.clear();

        Project project = app.getCurrentProject();

        boolean hasDone = false;
        // Fitting needs a projected coordinate system; with no project or a NONE projection it
        // returns false before touching any data.
        if (project == null
                || project.getCoordinateSystemDatum().getmProjetion().getPrjType() == ProjectionType.NONE) {
            AndroidUtil.SoundToast(getActivity(), R.string.Pt_Correct_check_prj);
            return hasDone;
        }

        CoordinateSystemDatum sysDatum = project.getCoordinateSystemDatum();
        //若是计算平面拟合，先将已简单编辑好的工程坐标系略有变化的部分恢复成默认。
        if (calType == 1 || calType == 3) {
            // These flags are cleared before the loop below projects each point through sysDatum.
            sysDatum.setIsFourParamUse(false);
        }
        if (calType == 2 || calType == 3) {
            sysDatum.setIsHeightFittingParamUse(false);
        }

        //将添加的控制点信息添加到控制点数组中，准备校正
        for (PointParameter parameter : points) {
            Position3d BLH84 = new Position3d(parameter.getSource_B(), parameter.getSource_L(),
                    parameter.getSource_H());
            Position3d XY = CoordTransf.BLH84_XYh(BLH84, sysDatum);
            // Each control point holds the source B/L/H, its projected X/Y/Z and the target N/E/H.
            CtrlPoint ctrlpoint = new CtrlPoint(parameter.getSource_PointName(), parameter.getSource_B(),
                    parameter.getSource_L(), parameter.getSource_H(), XY.getX(), XY.getY(), XY.getZ(),
                    parameter.getTarget_N(), parameter.getTarget_E(), parameter.getTarget_H());
            ctrlPoints.add(ctrlpoint);
        }

        isWarnning = false;
        ptCorrect = PointCorrectionActivity.getPtCorrect();

        // Because the array has the list's exact size, toArray fills and returns this same array.
        // The loops below therefore read residuals from the same CtrlPoint objects given to the
        // solver.
        CtrlPoint[] controlPointArr = new CtrlPoint[ctrlPoints.size()];
        //计算局部校正
        if (calType == 1 || calType == 3) {
            hasDone = ptCorrect.CalLocalPara(ctrlPoints.toArray(controlPointArr));

            if (hasDone) {
                //返回残差中的数字
                double maxHres = 0;
                //最大水平残差的索引
                int index = 0;
                // The search uses strict greater-than, so ties keep the earlier row and all-zero
                // residuals report row 1. Residuals 0.01, 0.07, 0.07 give maxHres 0.07 at index 1,
                // shown as row 2, and set the warning.
                for (int i = 0; i < controlPointArr.length; i++) {
                    CtrlPoint point = controlPointArr[i];
                    if (point.GetHRes() > maxHres) {
                        maxHres = point.GetHRes();
                        index = i;
                    }
                }

                if (maxHres > 0.05) {
                    isWarnning = true;
                }
                maxHrms = String
                        .format(Locale.ENGLISH,
                                "%.4f     %s: %d",
                                maxHres,
                                getActivity().getString(R.string.Pt_Correct_Result_Max_HRMS_Index),
                                (index + 1));
            }
        }

        //计算高程拟合
        if (calType == 2 || (calType == 3 && hasDone)) {
            hasDone = ptCorrect.CalHTFit(ctrlPoints.toArray(controlPointArr), Fit_Ht_Type);

            if (hasDone) {
                //返回残差中的数字
                double maxVres = 0;
                //最大垂直残差的索引
                int index = 0;
                for (int i = 0; i < controlPointArr.length; i++) {
                    CtrlPoint point = controlPointArr[i];
                    if (point.GetVRes() > maxVres) {
                        maxVres = point.GetVRes();
                        index = i;
                    }
                }

                if (maxVres > 0.05) {
                    isWarnning = true;
                }
                maxVrms = String
                        .format(Locale.ENGLISH,
                                "%.4f     %s: %d",
                                maxVres,
                                getActivity().getString(R.string.Pt_Correct_Result_Max_HRMS_Index),
                                (index + 1));
                ptCorrect.GetHTFitPara();
            }
        }

        // Residuals are matched back by point name, ignoring case, and the first matching row
        // takes them. This runs even when the solve failed.
        for (CtrlPoint point : controlPointArr) {
            for (int i = 0; i < points.size(); i++) {
                if (points.get(i).getSource_PointName()
                        .compareToIgnoreCase(point.GetPtID()) == 0) {
                    points.get(i).setResidual_H(point.GetHRes());
                    points.get(i).setResidual_V(point.GetVRes());
                    break;
                }
            }
        }

        adapter.setPoints(points);
        adapter.notifyDataSetChanged();

        return hasDone;
    }

    /**
     * Disables the seven-parameter setting, then turns each source B/L/H into geocentric XYZ on
     * the WGS84 ellipsoid. It also turns each target N/E/H into XYZ through sysDatum. The Bursa
     * solve comes from ParameterCalculateActivity's PtCorrect, and only horizontal residuals are
     * copied back into points.
     */
    private boolean calculateBursa() {
        ctrlPoints.clear();

        Project project = app.getCurrentProject();

        boolean hasDone = false;
        if (project == null
                || project.getCoordinateSystemDatum().getmProjetion().getPrjType() == ProjectionType.NONE) {
            AndroidUtil.SoundToast(getActivity(), R.string.Pt_Correct_check_prj);
            return hasDone;
        }

        CoordinateSystemDatum sysDatum = project.getCoordinateSystemDatum();
        //先停用七参数，按默认坐标系计算
        sysDatum.setIsSevenParamUse(false);


        //将添加的控制点信息添加到控制点数组中，准备校正
        for (PointParameter parameter : points) {

            Position3d BLH84 = new Position3d(parameter.getSource_B(), parameter.getSource_L(),
                    parameter.getSource_H());

            // WGS84 semi-major axis in metres and inverse flattening.
            EllipsoidParam ellipsoid = new EllipsoidParam("WGS84", 6378137.0, 298.257223563, "WGS 84", 1);
            Position3d XYZ = CoordTransf.BLH_XYZ(BLH84, ellipsoid);

            Position3d XY = new Position3d(parameter.getTarget_N(),
                    parameter.getTarget_E(),
                    parameter.getTarget_H());

            Position3d targetXYZ = CoordTransf.xyh_XYZ(XY, sysDatum);

            CtrlPoint ctrlpoint = new CtrlPoint(parameter.getSource_PointName(),
                    parameter.getSource_B(), parameter.getSource_L(), parameter.getSource_H(),
                    XYZ.getX(), XYZ.getY(), XYZ.getZ(), targetXYZ.getX(), targetXYZ.getY(), targetXYZ.getZ());
            ctrlPoints.add(ctrlpoint);

        }

        isWarnning = false;
        ptCorrect = ParameterCalculateActivity.getPtCorrect();

        CtrlPoint[] controlPointArr = new CtrlPoint[ctrlPoints.size()];

        // ctrlPoints.toArray fills controlPointArr itself here too, so the residual loop reads the
        // solved points.
        hasDone = ptCorrect.CalBursaPara(ctrlPoints.toArray(controlPointArr));

        if (hasDone) {
            //返回残差中的数字
            double maxHres = 0;
            //最大水平残差的索引
            int index = 0;
            for (int i = 0; i < controlPointArr.length; i++) {
                CtrlPoint point = controlPointArr[i];
                if (point.GetHRes() > maxHres) {
                    maxHres = point.GetHRes();
                    index = i;
                }
            }

            if (maxHres > 0.05) {
                isWarnning = true;
            }
            maxHrms = String.format(Locale.ENGLISH, "%.4f     %s: %d", maxHres,
                    getActivity().getString(R.string.Pt_Correct_Result_Max_HRMS_Index), (index + 1));

            BursaParam bp = ptCorrect.GetBursaPara();
            String.format(" Dx: " + bp.getDx() + "\n Dy: " + bp.getDy() + "\n Dz: "
                    + bp.getDz() + "Rx: " + bp.getRx() + "\nRy:" + bp.getRy() + "\nRz:" + bp.getRz()
                    + "\nScale: " + bp.getScale());
        }

        // Only the horizontal residual is copied here; each row's vertical residual is left as it
        // was.
        for (CtrlPoint point : controlPointArr) {
            for (int i = 0; i < points.size(); i++) {
                if (points.get(i).getSource_PointName()
                        .compareToIgnoreCase(point.GetPtID()) == 0) {
                    points.get(i).setResidual_H(point.GetHRes());
                    break;
                }
            }
        }

        adapter.setPoints(points);
        adapter.notifyDataSetChanged();

        return hasDone;
    }

    /**
     * Moves the header and every row scroll view to the same offset, so columns stay aligned
     * across rows.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        for (CHScrollView scrollView : adapter.getScrollViews()) {
            scrollView.scrollTo(l, t);
        }
    }


}
