/*
 * Runs a point-survey screen. It shows the live GNSS position either as projected plane
 * coordinates or as latitude, longitude and altitude, lets the user set the point type, code and
 * antenna height, and starts single, smoothed or continuous collection. initData registers the
 * fragment on the EventBus and onDestroyView unregisters it. While registered, fixed-time refresh
 * events repaint the coordinate fields and hardware hot-key events start surveys the same way the
 * buttons do. recordPoint, the base-class hook, builds and stores each PointSurveyPoint. It reads
 * systemConfig, which onResume sets, so a point can only be recorded after the fragment has
 * resumed once.
 */
package com.galvevex.survey.fragment;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevex.project.SurveyPointActivity;
import com.galvevex.survey.StaticSurveyActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseCollectFragment;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.SurveyConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.AntHeightType;
import com.garrobex.constants.CoordOrder;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.DeviceMode;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.eventbus.EventFixedTimeRefresh;
import com.garrobex.eventbus.EventSurveyHotKey;
import com.garrobex.gps.GNSSService;
import com.garrobex.gps.GpsObservationStatus;
import com.garrobex.gps.GpsObservationStatusEx;
import com.garrobex.sound.SoundPlayer;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.UnitUtilities;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Screen for field point collection; it implements the spinner, antenna-height and code dialog
 * callbacks itself so each dialog reports straight back to this fragment.
 */
@ContentView(R.layout.layout_fragment_text_survey)
public class TextSurveyFragment extends BaseCollectFragment implements AdapterView.OnItemSelectedListener, DialogAntennaFragment.OnAntHeightChangeListener, DialogCodeFragment.OnCodeSelectedListener {
    /**
     * The E and N field pairs are filled by position, not by axis: in NEH mode the coordinate
     * order decides which one holds northing, and in BLH mode the E pair shows latitude and the N
     * pair longitude.
     */
    @ViewInject(R.id.idTvTextSurveyTitleE_Latitude)
    TextView tvTitleE;
    @ViewInject(R.id.idTvTextSurveyContextE_Latitude)
    TextView tvContentE;
    @ViewInject(R.id.idTvTextSurveyTitleN_Longitude)
    TextView tvTitleN;
    @ViewInject(R.id.idTvTextSurveyContextN_Longitude)
    TextView tvContentN;
    @ViewInject(R.id.idTvTextSurveyTitleAltitude)
    TextView tvTitleAltitude;
    @ViewInject(R.id.idTvTextSurveyContextAltitude)
    TextView tvContentAltitude;
    @ViewInject(R.id.idTvTextSurveyAntennaHeight)
    TextView tvAntennaHeight;
    /**
     * Holds the single and smooth buttons; it is visible for the single-point types and hidden
     * when the continuous type is selected, which shows the continuous button instead.
     */
    @ViewInject(R.id.idLlTextSurveyTwoBtn)
    LinearLayout layoutTwoButtons;
    @ViewInject(R.id.idEtTextSurveyPointName)
    EditTextWithDel etPointName;
    @ViewInject(R.id.idTvTextSurveyEncode)
    TextView tvSurveyCode;
    @ViewInject(R.id.idBtTextSurveyContinus)
    Button btnContinuousSurvey;
    @ViewInject(R.id.idSpinnerViewTextSurveyPointType)
    SpinnerView pointTypeSpinner;

    /**
     * Title for the antenna height; its unit suffix is rebuilt on every onResume, so it follows
     * changes to the length unit.
     */
    @ViewInject(R.id.idTVAntennalHeight)
    TextView tvAntennaHeightTitle;

    /**
     * Display mode of the coordinate fields; the type button toggles it, and both the refresh
     * handler and initData read it.
     */
    private CoordType coordType = CoordType.CT_NEH;
    /**
     * Point type stamped on new points; the spinner sets it, and PT_LXD marks the
     * continuous-collection selection.
     */
    private PointType pointType = PointType.PT_SBD;
    /**
     * Assigned in onResume; recordPoint reads the real vertical antenna height from it, so it
     * stays null until the first resume.
     */
    private SystemConfig systemConfig = null;
    /**
     * Non-null only while continuous collection runs; it is cleared on stop, on view destruction,
     * and when recordPoint finds surveying not allowed.
     */
    private CollectTask continuousCollector = null;

    /**
     * Loads the point-type labels from resources and routes selection changes to onItemSelected;
     * onViewCreated calls it so the spinner is ready before onResume restores its selection.
     */
    private void initPointTypeSpinner() {
        String[] dataList = getResources().getStringArray(R.array.text_survey_point_type);
        pointTypeSpinner.setDatas(dataList);
        pointTypeSpinner.setOnItemSelectedListener(this);
    }


    /**************************************************************************
     * 天线高按钮：点击事件
     **************************************************************************/
    @Event(value = {R.id.idTvTextSurveyAntennaHeight})
    private void onClickAntennaHeight(View button) {
        // The dialog reports back through onAntHeightChanged, which reformats the antenna height
        // label.
        DialogAntennaFragment dialog = new DialogAntennaFragment();
        dialog.setListener(this);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // DialogFragment.show with a transaction adds the dialog and commits the transaction
        // itself, so no explicit commit follows.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        //让DialogFragment开启一个新的事务
        dialog.show(transaction, "");
    }


    /**************************************************************************
     * 初步坐标：按钮方式北(Lat/X/E)  东(Long/Y/N)  高程(H)切换
     **************************************************************************/
    @Event(value = {R.id.idBtTextSurveyTypeHeight})
    private void onClickTbTextSurvey(View button) {
        // Flips between the two modes and rewrites only the titles; the value fields change on the
        // next fixed-time refresh event.
        if (coordType == CoordType.CT_NEH) {
            tvTitleE.setText(R.string.public_latitude_unit_du);
            tvTitleN.setText(R.string.public_longitude_unit_du);
            // The unit name comes from the configured length unit, so the title reads as the
            // altitude label followed by that unit in parentheses.
            String format = getString(SystemConfig.creatInist().getLengthUnit().getNameResId());
            String strAltitudeTitle = String.format("%s(%s)", getString(R.string.public_altitude_unit), format);
            tvTitleAltitude.setText(strAltitudeTitle);
            coordType = CoordType.CT_BLH;
        } else {
            String format = getString(SystemConfig.creatInist().getLengthUnit().getNameResId());
            String strXName = String.format("%s(%s)", getString(R.string.public_north_orientation), format);
            String strYName = String.format("%s(%s)", getString(R.string.public_east_orientation), format);
            String strHtName = String.format("%s(%s)", getString(R.string.public_height), format);


            // With CR_NEH the N field gets the north title and the E field the east title; any
            // other order swaps them, matching the X/Y swap of the values in
            // OnEventFixedTimeRefresh.
            if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
                tvTitleN.setText(strXName);
                tvTitleE.setText(strYName);
                tvTitleAltitude.setText(strHtName);
            } else {
                tvTitleN.setText(strYName);
                tvTitleE.setText(strXName);
                tvTitleAltitude.setText(strHtName);
            }
            coordType = CoordType.CT_NEH;
        }
    }


    /**************************************************************************
     * 测量编码：点击事件
     **************************************************************************/


    @Event(value = {R.id.idTvTextSurveyEncode})
    private void onClickSurveyCode(View button) {
        // The current code text is passed as the Code argument so the dialog starts from it; the
        // chosen code comes back through onCodeSelected.
        String code = tvSurveyCode.getText().toString();
        DialogCodeFragment dialog = new DialogCodeFragment();
        dialog.setListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("Code", code);
        dialog.setArguments(bundle);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        dialog.show(transaction, "");
    }

    /**************************************************************************
     * listener
     **************************************************************************/

    @Override
    public void onCodeSelected(String code) {
        // Only the label changes; recordPoint reads the code from this label when it stores a
        // point.
        tvSurveyCode.setText(code);
    }

    /**************************************************************************
     * Event subscribe <EventBus>
     **************************************************************************/
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventFixedTimeRefresh(EventFixedTimeRefresh msgRefresh) {
        // Runs on the main thread for each timer event and does nothing until the GNSS service is
        // started and available.
        GNSSService svc = app.getGnssService();
        if (GNSSService.IsServiceStarted() && svc != null) {
            // The cast requires the service's GNSS object to be the extended status type, which
            // exposes the current position.
            Position3d pos = ((GpsObservationStatusEx) svc.getGNSS()).getPos();
            if (coordType == CoordType.CT_NEH) {
                // Plane coordinates need a project whose datum has a projection; without one, all
                // three fields show the default placeholder text.
                if (project != null && project.getCoordinateSystemDatum().getmProjetion().getPrjType() != ProjectionType.NONE) {
                    Position3d pos3d = CoordTransf.BLH84_XYh(pos, project.getCoordinateSystemDatum());
                    // A rover in a project that needs a base shift has the shift applied to the
                    // projected point, and the shifted values are copied back into pos3d before
                    // display.
                    if (app.getGnssService().GetDevice().GetDevMode() == DeviceMode.ROVER && project.IsNeedBaseShift(
                    )) {
                        Position3d posOld = app.applyBaseShift(pos3d);
                        pos3d.setValues(posOld.getX(), posOld.getY(), posOld.getZ());
                    }
                    LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
                    // Same rule as the titles: with CR_NEH, X goes to the N field and Y to the E
                    // field; otherwise they swap.
                    if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
                        tvContentE.setText(pos3d.Y2String(lengthUnit, getActivity()));
                        tvContentN.setText(pos3d.X2String(lengthUnit, getActivity()));
                    } else {
                        tvContentN.setText(pos3d.Y2String(lengthUnit, getActivity()));
                        tvContentE.setText(pos3d.X2String(lengthUnit, getActivity()));
                    }
                    tvContentAltitude.setText(pos3d.Height2String(lengthUnit, getActivity()));
                } else {
                    tvContentE.setText(R.string.public_default_value);
                    tvContentN.setText(R.string.public_default_value);
                    tvContentAltitude.setText(R.string.public_default_value);
                }
            } else {
                // BLH mode shows the raw position with no projection or base shift; only the
                // height goes through the length unit.
                tvContentE.setText(pos.Lat2String());
                tvContentN.setText(pos.Lon2String());
                LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
                tvContentAltitude.setText(pos.Height2String(lengthUnit, getActivity()));
            }
        }
    }

    /**************************************************************************
     * listener
     **************************************************************************/
    @Override
    public void onAntHeightChanged(AntHeightType antHeightType, float antHeight) {
        // Called by the antenna dialog; only the label is refreshed here, while recordPoint takes
        // the height from systemConfig.
        String strAntenna = formatAntHeight(antHeightType, antHeight);
        tvAntennaHeight.setText(strAntenna);
    }

    /**************************************************************************
     * 导航名称：数据库管理
     **************************************************************************/
    @Event(R.id.idBtTextSurveyDataManager)
    private void onClickPointDatabase(View button) {
        // Opens the point database screen on top of the current activity.
        app.startActivity(getActivity(), SurveyPointActivity.class);
    }


    /**************************************************************************
     * 导航名称：平滑采集
     **************************************************************************/
    @Event(R.id.idBtTextSurveyCollectsmooth)
    private void onClickSmooth(View button) {
        // With autoSave on, no new survey starts once the point store already holds five points;
        // the user only sees a toast.
        if (app.autoSave && pointDao.getCount() >= 5) {
            Toast.makeText(getActivity(), "5 point limited in current NMEA device.", Toast.LENGTH_LONG).show();
            return;
        }

        // Position 0 of the spinner, with PPK survey enabled on an NEORTK2 device, takes the PPK
        // stop/go path; every other case falls through to a plain startSurvey.
        if (pointTypeSpinner.getSelectedItemPosition() == 0) {
            if (SurveyConfig.creatInist().getPPKSurvey() && DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
                // If the host is not in static state, the user is offered the static survey screen
                // instead and nothing is collected.
                if (!app.getGnssService().GetDevice().GetHostStaticState()) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.public_tips_auto_ppk_survey)
                            .setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(TextSurveyFragment.this.getActivity(), StaticSurveyActivity.class);
                                    TextSurveyFragment.this.startActivity(intent);
                                }
                            }).create().show();
                    return;
                }

                String name = etPointName.getText().toString();
                // Maps the antenna height type to a mode number: 1 for AHT_H, 2 for AHT_G, 0
                // otherwise, so AHT_S gives 0.
                int antHeightMode = SystemConfig.creatInist().getAntHeightType() == AntHeightType.AHT_H ? 1 : (SystemConfig.creatInist().getAntHeightType() == AntHeightType.AHT_G ? 2 : 0);
                float hgt = SystemConfig.creatInist().getAntHeight();
                // The stop command is sent only if startSurvey reports that it began; for example,
                // point P1 with height 1.8 and type AHT_G sends "stop P1 1.8 2".
                if (startSurvey()) {
                    app.getGnssService().GetDevProceduer().stopgo(null, "stop " + name + " " + hgt + " " + antHeightMode);
                }
                return;
            }
        }

        startSurvey();
    }


    /**************************************************************************
     * 导航名称：连续测量
     **************************************************************************/
    @Event(R.id.idBtTextSurveyContinus)
    private void onClickContinusSurvey(View button) {
        // The button label doubles as the state: the begin text starts a new CollectTask, and any
        // other text stops the running one.
        if (btnContinuousSurvey.getText().toString().equals(getString(R.string.public_begin))) {
            continuousCollector = new CollectTask();
            continuousCollector.start();
            btnContinuousSurvey.setText(R.string.public_stop);
        } else {
            if (continuousCollector != null) {
                continuousCollector.stop();
                // Dropping the reference lets the next begin create a fresh task rather than
                // restart the old one.
                continuousCollector = null;
            }
            btnContinuousSurvey.setText(R.string.public_begin);
        }
    }

    @Override
    protected void initData() {
        // The isRegistered guard avoids a second registration of the same subscriber, which
        // EventBus rejects with an exception.
        super.initData();
        if (!EventBus.getDefault().isRegistered(TextSurveyFragment.this)) {
            EventBus.getDefault().register(TextSurveyFragment.this);
        }

        etPointName.setCoordinateType(5);
        etPointName.setFormatMode(3);
        // Builds the titles for the current mode without toggling it, using the same texts and
        // CR_NEH ordering as onClickTbTextSurvey.
        if (coordType == CoordType.CT_BLH) {
            tvTitleE.setText(R.string.public_latitude_unit_du);
            tvTitleN.setText(R.string.public_longitude_unit_du);
            String format = getString(SystemConfig.creatInist().getLengthUnit().getNameResId());
            String strAltitudeTitle = String.format("%s(%s)", getString(R.string.public_altitude_unit), format);
            tvTitleAltitude.setText(strAltitudeTitle);
        } else {
            String format = getString(SystemConfig.creatInist().getLengthUnit().getNameResId());
            String strXName = String.format("%s(%s)", getString(R.string.public_north_orientation), format);
            String strYName = String.format("%s(%s)", getString(R.string.public_east_orientation), format);
            String strHtName = String.format("%s(%s)", getString(R.string.public_height), format);

            if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
                tvTitleN.setText(strXName);
                tvTitleE.setText(strYName);
                tvTitleAltitude.setText(strHtName);
            } else {
                tvTitleN.setText(strYName);
                tvTitleE.setText(strXName);
                tvTitleAltitude.setText(strHtName);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // A running continuous task is stopped before unregistering, so no collection continues
        // after the view is gone; unregister pairs with the registration in initData.
        super.onDestroyView();
        if (continuousCollector != null && continuousCollector.isRunning()) {
            continuousCollector.stop();
            continuousCollector = null;
        }
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void recordPoint(Position3d position3d) {
        // When canSurvey is false, the else branch stops any continuous run and resets its button
        // instead of storing a point.
        if (canSurvey()) {
            if (!checkSurveyCondition(true)) return;
            // Name and code are trimmed; an empty name, or one already in the point store, rejects
            // the point with a sound toast before anything is saved.
            String strName = etPointName.getText().toString().trim();
            String strCode = tvSurveyCode.getText().toString().trim();
            // Reads systemConfig, so onResume must have run first.
            float antHeight = systemConfig.getAntRealVerticalHeight();

            if (TextUtils.isEmpty(strName)) {
                AndroidUtil.SoundToast(getActivity(), R.string.public_tips_point_name_empty);
                return;
            }

            if (pointDao.isHavePointName(strName)) {
                AndroidUtil.SoundToast(getActivity(), R.string.point_database_manage_tips_point_name_have);
                return;
            }

            if (SurveyConfig.creatInist().getSurveyTone()) {
                SoundPlayer.playSurveySound();
            }


            GNSSService svc = app.getGnssService();
            GpsObservationStatus pos = svc.getGNSS();//完成测量时核心数据的存储

            // The point is built from the current observation status, then the statistics the base
            // class collected are copied onto it; a solution of -1 or a null start time leaves
            // those fields unset.
            PointSurveyPoint newPoint = new PointSurveyPoint(strName, strCode, antHeight, pos, pointType);
            newPoint.setAntType(SystemConfig.creatInist().getAntType());
            if (solution != -1) {
                newPoint.setSolution(solution);
            }

            if (startTime != null) {
                newPoint.setStartTime(startTime);
            }
            newPoint.setObsSat(obsSat);
            newPoint.setConsSat(consSat);
            newPoint.setUsedSat(usedSat);
            newPoint.setSampleCnt(sampleCnt);
            newPoint.setElevMask(elevMask);
            newPoint.setAntHGTNoCor(antHgtNoCor);
            newPoint.setAntType(antType);
            newPoint.setSurveyMethod(surveyMethod);
            newPoint.setBestDiffAge(bestDiffAge);
            newPoint.setWorstDiffAge(worstDiffAge);
            // A supplied position takes priority; otherwise the averaged observation is converted
            // with app.toLocalCoords. Either result is stored as BLH.
            if (position3d != null) {
                newPoint.setPos(position3d, CoordType.CT_BLH);
            } else {
                Position3d posOld = app.toLocalCoords(pos.getAvgPos());
                newPoint.setPos(posOld, CoordType.CT_BLH);
            }

            // With a projected datum, the BLH position is also projected and stored as NEH, so
            // points in unprojected projects carry BLH only.
            if (project != null) {
                if (project.getCoordinateSystemDatum().getmProjetion().getPrjType() != ProjectionType.NONE) {
                    Position3d pos3d = CoordTransf.BLH84_XYh(newPoint.getPos(CoordType.CT_BLH), project.getCoordinateSystemDatum());
                    newPoint.setPos(pos3d, CoordType.CT_NEH);
                }
            }

            // A rover records its reference: the name VRS with the observed base position on a VRS
            // network, otherwise the project's base name, position and antenna height. Any other
            // device mode stores an empty name and a zero position.
            if (svc != null && svc.GetDevice().GetDevMode() == DeviceMode.ROVER) {
                if (svc.GetDevice().GetDevRover().GetNetWorkIsVRS()) {
                    newPoint.setRefPos("VRS", svc.getGNSS().getRefBasePos());
                } else {
                    newPoint.setRefPos(app.getCurrentProject().getRefBaseName(), app.getCurrentProject().getRefBasePos());
                    newPoint.setdRefBaseAntHeight(app.getCurrentProject().getRefBaseAntHGT());
                }
            } else
                newPoint.setRefPos("", new Position3d(0, 0, 0));


            // The stored name becomes the new prefix, and a fresh name for the next point is
            // generated only if the save succeeded.
            boolean isOpt = pointDao.addUpdateSurveyPoint(newPoint);
            SurveyConfig.creatInist().setPrefixName(newPoint.getPointName());

            if (isOpt == true) {
                String strPointName = pointDao.GeneratePointName();
                etPointName.setText(strPointName);
            }
            // Closes the PPK stop/go cycle: a single point with hot-key setting 0, PPK enabled and
            // an NEORTK2 device sends go, pairing with the stop sent after startSurvey.
            if (SurveyConfig.creatInist().getSurveyHotkey() == 0 && SurveyConfig.creatInist().getPPKSurvey() && DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
                if (pointType == PointType.PT_SBD) {
                    app.getGnssService().GetDevProceduer().stopgo(null, "go");
                }
            }
        } else {
            if (continuousCollector != null && continuousCollector.isRunning() == true) {
                continuousCollector.stop();
                continuousCollector = null;
                //点击开始连续测量
                btnContinuousSurvey.setText(R.string.public_begin);
            }
        }

    }

    /**
     * eventbus 硬件按钮消息接收
     **/
    @Subscribe(threadMode = ThreadMode.MainThread)
    public boolean onEventSurvey(EventSurveyHotKey event) {
        // Only key code 133 triggers anything, and every path returns false.
        if (event.GetKeyCode() == 133) {
            if (app.autoSave && pointDao.getCount() >= 5) {
                Toast.makeText(getActivity(), "5 point limited in current NMEA device.", Toast.LENGTH_LONG).show();
                return false;
            }
            // The continuous type toggles collection through the continuous button's own click
            // handler; other types follow the same autoSave limit, PPK and plain paths as
            // onClickSmooth.
            if (pointType == PointType.PT_LXD) {
                btnContinuousSurvey.performClick();
            } else {
                if (pointTypeSpinner.getSelectedItemPosition() == 0) {
                    if (SurveyConfig.creatInist().getPPKSurvey() && DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
                        if (!app.getGnssService().GetDevice().GetHostStaticState()) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(R.string.public_tips_auto_ppk_survey)
                                    .setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(TextSurveyFragment.this.getActivity(), StaticSurveyActivity.class);
                                            TextSurveyFragment.this.startActivity(intent);
                                        }
                                    }).create().show();
                            return false;
                        }

                        String name = etPointName.getText().toString();
                        int antHeightMode = SystemConfig.creatInist().getAntHeightType() == AntHeightType.AHT_H ? 1 : (SystemConfig.creatInist().getAntHeightType() == AntHeightType.AHT_G ? 2 : 0);
                        float hgt = SystemConfig.creatInist().getAntHeight();
                        if (startSurvey()) {
                            app.getGnssService().GetDevProceduer().stopgo(null, "stop " + name + " " + hgt + " " + antHeightMode);
                        }
                        return false;
                    }
                }

                startSurvey();
            }
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position is saved as the hot-key setting, which onResume restores and
        // recordPoint compares with 0.
        SurveyConfig.creatInist().setSurveyHotKey(position);
        // Items 0 and 2 both give the single-point layout and PT_SBD, and item 1 shows only the
        // continuous button with PT_LXD; any other id leaves the layout and type unchanged.
        int value = (int) parent.getSelectedItemId();
        switch (value) {
            case 0:
            case 2:
                layoutTwoButtons.setVisibility(View.VISIBLE);
                btnContinuousSurvey.setVisibility(View.GONE);
                pointType = PointType.PT_SBD;
                break;
            case 1:
                layoutTwoButtons.setVisibility(View.GONE);
                btnContinuousSurvey.setVisibility(View.VISIBLE);
                pointType = PointType.PT_LXD;
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume regenerates the next point name, replacing any text typed before the
        // fragment paused.
        String strPointName = pointDao.GeneratePointName();
        etPointName.setText(strPointName);

        String format = getString(SystemConfig.creatInist().getLengthUnit().getNameResId());
        String strAntHeightTitle = String.format("%s(%s)", getString(R.string.point_database_manage_antenna_height), format);
        tvAntennaHeightTitle.setText(strAntHeightTitle);

        // Refreshed on every resume, so recordPoint uses the configuration as it stood at the last
        // resume.
        systemConfig = SystemConfig.creatInist();
        String strAntenna = formatAntHeight(systemConfig.getAntHeightType(), systemConfig.getAntHeight());
        tvAntennaHeight.setText(strAntenna);

        // Restores the spinner to the saved hot-key setting, so the point type shown survives
        // leaving and returning to the screen.
        pointTypeSpinner.setSelection(SurveyConfig.creatInist().getSurveyHotkey());
        refreshSurveyStatus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner is filled here, after the view exists, so that onResume can select a saved
        // position.
        initPointTypeSpinner();
    }

    /**
     * 格式化天线高文本
     */
    private String formatAntHeight(AntHeightType type, float antHeight) {
        // Converts the stored height into the configured unit and prefixes a type label: AHT_S
        // gets the slant label, AHT_G the pole label, and every other type the vertical label.
        // Locale.ENGLISH keeps a dot as the decimal separator, so a converted 1.5 prints as
        // 1.5000.
        String strAntenna = "";
        double dHeight = UnitUtilities.LengthConvert(antHeight, SystemConfig.creatInist().getLengthUnit());
        switch (type) {
            default:
                strAntenna = getString(R.string.public_survey_vertical_height) + " " + String.format(Locale.ENGLISH, "%.4f", dHeight);
                break;
            case AHT_S:
                strAntenna = getString(R.string.public_survey_slant_height) + " " + String.format(Locale.ENGLISH, "%.4f", dHeight);
                break;
            case AHT_G:
                strAntenna = getString(R.string.public_survey_pole_height) + " " + String.format(Locale.ENGLISH, "%.4f", dHeight);
                break;
        }
        return strAntenna;
    }
}
