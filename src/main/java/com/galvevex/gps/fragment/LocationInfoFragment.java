/*
 * Shows live GNSS position, quality and coordinate-system status for the connected receiver, and
 * lets the user change display settings and send two device commands. initView loads the zone
 * list, picks the preselected zone, builds the message handler and sets which panels are visible;
 * onResume caches the current project and display settings; refresh, called through the
 * Refreshable interface, copies the latest observation status into the text views. The
 * cutoff-angle and RTK-reset clicks pass the shared handler to the device procedure and show a
 * blocking wait dialog, which the handler dismisses when the reply arrives. Choices made in the
 * coordinate format, length unit and time zone dialogs are written to SystemConfig and picked up
 * on the next refresh. onDestroy drops pending messages and sets the procedure's UI handler to
 * null.
 */
package com.galvevex.gps.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevex.gps.Refreshable;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.LoadingDialog;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.CoordFormat;
import com.garrobex.constants.CoordOrder;
import com.garrobex.constants.DeviceMode;
import com.garrobex.constants.DeviceType;
import com.garrobex.constants.Dops;
import com.garrobex.constants.LatLngHeightRms;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.Position3d;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.databases.Project;
import com.garrobex.gps.GNSSService;
import com.garrobex.gps.GpsObservationStatusEx;
import com.garrobex.utils.UnitUtilities;
import com.garrobex.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Layout inflation and the view and click bindings below come from the xUtils annotations, so the
 * injected fields are filled when the view is built; initView and refresh use them without null
 * checks.
 */
@ContentView(R.layout.layout_fragment_location_info)
public class LocationInfoFragment extends BaseFragment implements Refreshable {
    //The LoadingDialog for display
    private LoadingDialog loadingDialog = null;
    //The geodetic datum and the coordinate system
    private Project project = null;
    //The coordinate format
    private CoordFormat coordFormat;
    //The length unit
    private LengthUnit lengthUnit;
    //The time zone name
    private String[] zoneNames;
    /**
     * Item preselected in the zone dialog. initView replaces it with the entry matching the stored
     * zone offset and falls back to 27 when none matches; the zone listener updates it to the
     * user's last choice.
     */
    private int zoneIndex = 27;
    /**
     * Created in initView and passed to the device procedure with each cutoff or RTK-reset request
     * so the reply can be shown here. It stays null until initView runs, and onDestroy checks that
     * to decide whether there is anything to detach.
     */
    private Handler handler = null;

    /*****************UI With Xml Define Start*****************/
    @ViewInject(R.id.idTvLocationInfoUntie)
    TextView untieText;            // Untie state
    @ViewInject(R.id.idTvLocationInfoDate)
    TextView dateText;            // Time
    @ViewInject(R.id.idTvLocationInfoLat)
    TextView latText;
    @ViewInject(R.id.idTvLocationInfoLon)
    TextView lonText;
    @ViewInject(R.id.idTvLocationInfoHeight)
    TextView heightText;        // height
    @ViewInject(R.id.idTvLocationInfoX)
    TextView xText;                // X or NORTH depend on the action of the set coordinates
    @ViewInject(R.id.idTvLocationInfoY)
    TextView yText;                // Y or EAST depend on the action of the set coordinates

    /**
     * Axis label for xText; initView sets it to N or E to match the coordinate order that refresh
     * uses when filling xText and yText.
     */
    @ViewInject(R.id.idTvLocationX)
    TextView xLocText;
    @ViewInject(R.id.idTvLocationY)
    TextView yLocText;

    @ViewInject(R.id.idTvLocationInfoH)
    TextView hText;                // H
    @ViewInject(R.id.idTvLocationInfoDelay)
    TextView delayText;            // Delay
    @ViewInject(R.id.idTvLocationInfoSatellite)
    TextView satelliteText;        // satellites


    @ViewInject(R.id.idTvLocationInfoSpeed)
    TextView speedText;

    @ViewInject(R.id.idTvLocationInfoHRMS)
    TextView hrmsText;
    @ViewInject(R.id.idTvLocationInfoVRMS)
    TextView vrmsText;
    @ViewInject(R.id.idTvLocationInfoRMS)
    TextView rmsText;

    @ViewInject(R.id.idTvLocationInfoHDOP)
    TextView hdopText;
    @ViewInject(R.id.idTvLocationInfoVDOP)
    TextView vdopText;
    @ViewInject(R.id.idTvLocationInfoPDOP)
    TextView pdopText;
    @ViewInject(R.id.idTvLocationInfoToBaseDistance)
    TextView toBaseDistanceText;

    /**
     * Holds the cutoff angle as integer text; refresh keeps it in sync with the device only while
     * it is not focused, so the user's typing is not overwritten.
     */
    @ViewInject(R.id.idEtEcutoff)
    EditText ecutoffEdit;    //截止角
    @ViewInject(R.id.idTvIsBaseShift)
    TextView baseShiftText;
    @ViewInject(R.id.idTvIsUse7Para)
    TextView sevenParamText;
    @ViewInject(R.id.idTvIsUse4Para)
    TextView fourParamText;
    @ViewInject(R.id.idTvIsHeightFit)
    TextView heightFitText;

    /**
     * Attitude readouts; shown only when a GNSS service exists and its device reports tilt state
     * at the time initView runs.
     */
    @ViewInject(R.id.idTiltInfo)
    LinearLayout tiltInfoLayout;
    /**
     * RTK reset row; visible for the NEORTK2 device type or when the device parser flag is 1,
     * hidden otherwise.
     */
    @ViewInject(R.id.idLlRTKReset)
    LinearLayout rtkResetLayout;
    @ViewInject(R.id.idTvLocationInfoRoll)
    TextView rollText;
    @ViewInject(R.id.idTvLocationInfoPitch)
    TextView pitchText;
    @ViewInject(R.id.idTvLocationInfoHeading)
    TextView headingText;
    @ViewInject(R.id.idTvLocationInfoRollStd)
    TextView rollStdText;
    @ViewInject(R.id.idTvLocationInfoPitchStd)
    TextView pitchStdText;
    @ViewInject(R.id.idTvLocationInfoHeadingStd)
    TextView headingStdText;

    /*****************UI With Xml Define  End*****************/

    //Date formatter
    private SimpleDateFormat dateFormat;

    //点击set截止角按钮时的回调
    @Event(R.id.idBtnSet)
    private void OnClickSend(android.view.View v) {
        // Dropping focus first lets the next refresh rewrite the field with the device value,
        // since refresh skips the field while it is focused.
        ecutoffEdit.clearFocus();
        try {
            // Non-numeric text, such as the placeholder shown while the service is stopped, throws
            // NumberFormatException here; the empty catch swallows it, so nothing is sent and no
            // wait dialog appears.
            int iCutoff = Integer.parseInt(ecutoffEdit.getText().toString());
            GNSSService gnssService = app.getGnssService();
            if (gnssService == null) {
                return;
            }
            // The new cutoff is stored on the device object first, then the procedure call is made
            // with the handler, whose case 33 reports the result.
            gnssService.GetDevice().SetCutOff(iCutoff);
            app.getGnssService().GetDevProceduer().SetECutoff(handler);

            //弹出等待框，并通知用户等待
            loadingDialog = new LoadingDialog(getActivity(), R.style.style_transparent_no_title);
            loadingDialog.setMessage(R.string.public_tips_Dialog_loading);
            // Back key and outside touches are disabled, so the dialog stays up until case 33 in
            // the handler dismisses it.
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } catch (Exception e) {

        }
    }

    //点击时间Date或时区Zone时弹框回调，click the Time or Zone add the call method
    @Event(R.id.idTvLocationInfoDate)
    private void onClickDate(android.view.View v) {

        // Preselects zoneIndex. The labels come from the same R.array.zone that initView loaded
        // into zoneNames, so the index handed to zoneListener lines up with zoneNames.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(R.array.zone, zoneIndex, zoneListener);
        builder.show();
    }

    //坐标格式单击回调，coordinate system clicked the call method
    private DialogInterface.OnClickListener coordFormatListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Maps the clicked row index straight to a format through CoordFormat.valueOf, so the
            // order of CoordFormat.getEntries must match that mapping; refresh reads the new
            // format on its next pass.
            SystemConfig.creatInist().setCoordFormat(CoordFormat.valueOf(which));
            dialog.dismiss();
        }
    };

    //点击经度或纬度时回调
    @Event({R.id.idTvLocationInfoLat, R.id.idTvLocationInfoLon})
    private void onClickLatLon(android.view.View v) {
        // Local shadows the field; the dialog preselects the currently saved format through its
        // index id.
        CoordFormat coordFormat = SystemConfig.creatInist().getCoordFormat();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(CoordFormat.getEntries(getResources()), coordFormat.getIndexId(), coordFormatListener);
        builder.show();
    }

    //时区单击回调，zone clicked the call method
    private DialogInterface.OnClickListener zoneListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Entries are expected to start with "(UTC+hh:mm" or "(UTC-hh:mm", the same prefix
            // initView builds, so characters 5 to 9 hold hh:mm; an entry shorter than ten
            // characters would throw StringIndexOutOfBoundsException here.
            String tZone = zoneNames[which];
            zoneIndex = which;
            String[] tempStrs = tZone.substring(5, 10).split(":");
            int hour = Integer.parseInt(tempStrs[0]);
            int minutes = Integer.parseInt(tempStrs[1]);

            // The offset is stored in minutes and signed by whether the entry contains a plus
            // sign: "(UTC+05:30" gives 5*60+30 = 330, "(UTC-03:30" gives -210.
            int iZoneTime = 0;
            if (tZone.contains("+")) {
                iZoneTime = hour * 60 + minutes;
            } else {
                iZoneTime = (hour * 60 + minutes) * -1;
            }

            // This saved minute value is what initView later turns back into a prefix to find the
            // same entry again.
            SystemConfig.creatInist().setZoneTime(iZoneTime);

            dialog.dismiss();
        }
    };

    @Event(R.id.idLlRTKReset)
    private void onClickRTKReset(android.view.View v) {
        try {
            // With no service the method returns before any dialog is built; otherwise the reset
            // request carries the handler and its reply arrives as message 130.
            if (app.getGnssService() == null) {
                return;
            }

            app.getGnssService().GetDevProceduer().ResetRTK(handler);
        } catch (Exception e) {

        }

        //弹出等待框，并通知用户等待
        loadingDialog = new LoadingDialog(getActivity(), R.style.style_transparent_no_title);
        loadingDialog.setMessage(R.string.public_tips_Dialog_loading);
        // Back key and outside touches are disabled, so the dialog stays until case 130 in the
        // handler dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    //长度单位单击回调，length unit clicked the call method
    private DialogInterface.OnClickListener lengthUnitListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Same index-to-enum mapping as the coordinate format listener, via
            // LengthUnit.valueOf; refresh applies the unit to height, grid coordinates and base
            // distance.
            SystemConfig.creatInist().setLengthUnit(LengthUnit.valueOf(which));
            dialog.dismiss();
        }
    };

    //点击X或Y或Height时回调
    @Event(value = {R.id.idTvLocationInfoX, R.id.idTvLocationInfoY, R.id.idTvLocationInfoH,
            R.id.idTvLocationInfoHeight})
    private void onClickXYHheight(android.view.View v) {
        // All four height and grid views open the same unit chooser, preselected at the saved
        // unit's index id.
        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(LengthUnit.getEntries(getResources()), lengthUnit.getIndexId(),
                lengthUnitListener);
        builder.show();
    }

    @Override
    public void onDestroy() {
        // Pending replies are removed and the procedure's UI handler is set to null so no message
        // is handled after the fragment is gone; the block is skipped if initView never created
        // the handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            GNSSService gnssService = app.getGnssService();
            if (gnssService != null) {
                gnssService.GetDevProceduer().SetUIHandler(null);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Project and settings are reread on every resume, so a project opened or changed
        // elsewhere is used by later refreshes; refresh treats a null project as having no
        // coordinate system.
        project = app.getCurrentProject();
        coordFormat = SystemConfig.creatInist().getCoordFormat();
        lengthUnit = SystemConfig.creatInist().getLengthUnit();
        super.onResume();
    }

    @Override
    protected void initView() {

        // zoneNames is filled here, before any zone dialog can open.
        zoneNames = getResources().getStringArray(R.array.zone);

        Integer zoneTime = SystemConfig.creatInist().getZoneTime();
        // Splits the absolute minute offset into hours and minutes: 330 gives 5 and 30, and -210
        // gives 3 and 30.
        int zHour = Math.abs(zoneTime) / 60;
        int zMin = Math.abs(zoneTime) - (zHour * 60);
        String tZoneTime;
        // Only positive offsets get a plus sign, so a stored 0 builds "(UTC-00:00"; this prefix is
        // then matched against the list to find the entry to preselect.
        if (zoneTime > 0) {
            tZoneTime = String.format(Locale.ENGLISH, "(UTC+%02d:%02d", zHour, zMin);
        } else {
            tZoneTime = String.format(Locale.ENGLISH, "(UTC-%02d:%02d", zHour, zMin);
        }

        // Reset to the fallback before searching so a value from an earlier initView does not
        // carry over; the first entry starting with the prefix wins.
        zoneIndex = 27;
        for (int i = 0; i < zoneNames.length; i++) {
            if (zoneNames[i].startsWith(tZoneTime)) {
                zoneIndex = i;
                break;
            }
        }


        // the formatter of date string
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Tilt panel visibility is decided once here; refresh still writes placeholders into the
        // tilt fields when the status carries no tilt data.
        if (app.getGnssService() == null || !app.getGnssService().GetDevice().isMbTiltState()) {
            tiltInfoLayout.setVisibility(View.GONE);
        } else {
            tiltInfoLayout.setVisibility(View.VISIBLE);
        }
        // Handles the device responses to RTK reset (130) and cutoff angle setting (33)
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 130:
                        // arg1 equal to 1 selects the success toast and any other value the
                        // failure text. Each case also dismisses and clears the wait dialog, so a
                        // later request starts with a fresh one.
                        if (msg.arg1 == 1) {
                            Toast.makeText(getActivity(), R.string.response_rtkreset_ok, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(getActivity(), R.string.response_rtkreset_ng, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        //取消等待框
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        break;
                    // As the last case it needs no break; any other message code is ignored.
                    case 33:
                        if (msg.arg1 == 1) {
                            Toast.makeText(getActivity(), R.string.response_set_ecutoff, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(getActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
                        }
                        //取消等待框
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                }
            }
        };

        // Device type is checked first; otherwise the row shows only when a service exists and its
        // device parser flag equals 1.
        if (DeviceType.NEORTK2 == DataSourceConfig.creatInist().getDeviceType()) {
            rtkResetLayout.setVisibility(View.VISIBLE);
        } else if (app.getGnssService() != null && app.getGnssService().GetDevice().iParserFlag == 1) {
            rtkResetLayout.setVisibility(View.VISIBLE);
        } else {
            rtkResetLayout.setVisibility(View.GONE);
        }

        CoordOrder tCoordOrder = SystemConfig.creatInist().getCoordOrder();
        // With CR_NEH, xLocText is labelled E and yLocText N, matching refresh, which then puts
        // the Y value into xText and the X value into yText; any other order keeps xLocText as N.
        if (tCoordOrder == CoordOrder.CR_NEH) {
            yLocText.setText(R.string.satellite_info_location_info_N);
            xLocText.setText(R.string.satellite_info_location_info_E);
        } else {
            //默认EN
            xLocText.setText(R.string.satellite_info_location_info_N);
            yLocText.setText(R.string.satellite_info_location_info_E);
        }
    }

    // Refreshes the displayed location information
    @SuppressLint("StringFormatInvalid")
    @Override
    public void refresh() {

        // With no service nothing is updated, and the views keep whatever they last showed.
        GNSSService gnssService = app.getGnssService();
        if (gnssService == null) {
            return;
        }

        // GNSS service not running
        if (!GNSSService.IsServiceStarted()) {
            // Stopped service: every position, quality and cutoff field gets the placeholder, the
            // tilt fields are left as they were, and the project section at the end still runs.
            untieText.setText(R.string.public_default_value);

            dateText.setText(R.string.public_default_value);

            latText.setText(R.string.public_default_value);

            lonText.setText(R.string.public_default_value);

            heightText.setText(R.string.public_default_value);

            xText.setText(R.string.public_default_value);
            yText.setText(R.string.public_default_value);
            hText.setText(R.string.public_default_value);

            delayText.setText(String.format(getString(R.string.satellite_info_location_info_delay_value),
                    getString(R.string.public_default_value)));
            satelliteText.setText(String.format(getString(R.string.satellite_info_location_info_satellite_value),
                    getString(R.string.public_default_value)));
            speedText.setText(String.format(getString(R.string.satellite_info_location_info_speed_value),
                    getString(R.string.public_default_value)));

            hrmsText.setText(R.string.public_default_value);
            vrmsText.setText(R.string.public_default_value);
            rmsText.setText(R.string.public_default_value);

            hdopText.setText(R.string.public_default_value);
            vdopText.setText(R.string.public_default_value);
            pdopText.setText(R.string.public_default_value);

            ecutoffEdit.setText(R.string.public_default_value);
            toBaseDistanceText.setText(String.format(getString(R.string.satellite_info_location_info_to_base_distance_value),
                    getString(R.string.public_default_value)));


        } else {
            // The cast requires the service's observation object to be a GpsObservationStatusEx;
            // any other type throws ClassCastException.
            GpsObservationStatusEx status = (GpsObservationStatusEx) gnssService.getGNSS();
            Position3d pos = status.getPos();
            SolutionStatus sol = status.getSol();
            // Tilt values are shown only when the status reports a nonzero tilt state and the
            // device is in tilt mode; each is printed with four decimals and a degree sign.
            if (status.getTiltStatus() == 0 || !app.getGnssService().GetDevice().isMbTiltState()) {
                rollText.setText(R.string.public_default_value);
                pitchText.setText(R.string.public_default_value);
                headingText.setText(R.string.public_default_value);
                rollStdText.setText(R.string.public_default_value);
                pitchStdText.setText(R.string.public_default_value);
                headingStdText.setText(R.string.public_default_value);
            } else {
                rollText.setText(String.format(Locale.ENGLISH, "%.4f°", status.getfTiltDirection()));
                pitchText.setText(String.format(Locale.ENGLISH, "%.4f°", status.getfTiltAngle()));
                headingText.setText(String.format(Locale.ENGLISH, "%.4f°", status.getfHeading()));
                rollStdText.setText(String.format(Locale.ENGLISH, "%.4f°", status.getfDirectionStd()));
                pitchStdText.setText(String.format(Locale.ENGLISH, "%.4f°", status.getfAngleStd()));
                headingStdText.setText(String.format(Locale.ENGLISH, "%.4f°", status.getfHeadingStd()));
            }

            //The coordinate format may be changed
            coordFormat = SystemConfig.creatInist().getCoordFormat();
            // Format and unit are reread from SystemConfig on every refresh, so a dialog choice
            // shows on the next pass without waiting for onResume.
            latText.setText(pos.Lat2String(coordFormat));

            lonText.setText(pos.Lon2String(coordFormat));
            //the zone may be changed
            SystemConfig.creatInist().getZoneTime();
            //Length unit may be changed
            lengthUnit = SystemConfig.creatInist().getLengthUnit();
            heightText.setText(pos.Height2String(lengthUnit, getActivity()));


            try {
                // Skipped while the user is editing. Numeric text is replaced only when it differs
                // from the device's cutoff; anything else, such as the placeholder, is replaced
                // outright. Exceptions from the device lookup are swallowed.
                if (!ecutoffEdit.isFocused()) {
                    if (ecutoffEdit.getText().toString().matches("-?\\d+")) {
                        if (Integer.parseInt(ecutoffEdit.getText().toString()) != gnssService.GetDevice()
                                .GetCutOff())
                            ecutoffEdit.setText(String.valueOf(gnssService.GetDevice().GetCutOff()));
                    } else {
                        ecutoffEdit.setText(String.valueOf(gnssService.GetDevice().GetCutOff()));
                    }

                }
            } catch (Exception e) {

            }


            // Grid coordinates need a projection: without a project, or with projection type NONE,
            // all three show the placeholder; otherwise app.toXyh converts the position.
            if (project == null || project.getCoordinateSystemDatum().getmProjetion().getPrjType() == ProjectionType.NONE) {
                xText.setText(R.string.public_default_value);
                yText.setText(R.string.public_default_value);
                hText.setText(R.string.public_default_value);
            } else {
                Position3d position3d = app.toXyh(pos, true);

                //The Coordorder may be changed
                CoordOrder tCoordOrder = SystemConfig.creatInist().getCoordOrder();
                // CR_NEH swaps which view gets which value, so xText shows the Y string and yText
                // the X string, in line with the labels set in initView.
                if (tCoordOrder == CoordOrder.CR_NEH) {
                    xText.setText(position3d.Y2String(lengthUnit, getActivity()));
                    yText.setText(position3d.X2String(lengthUnit, getActivity()));
                } else {
                    yText.setText(position3d.Y2String(lengthUnit, getActivity()));
                    xText.setText(position3d.X2String(lengthUnit, getActivity()));
                }

                hText.setText(position3d.Height2String(lengthUnit, getActivity()));
            }
            // A base solution shows how the base was started, Auto for startup type 0 and Manual
            // for any other value; every other solution shows its own name resource.
            if (sol == SolutionStatus.BASE) {
                if ((gnssService.GetDevice()).GetDevBase().GetBaseStartupType() == 0) {
                    untieText.setText(R.string.device_base_Auto);
                } else {
                    untieText.setText(R.string.device_base_Manual);
                }
            } else {
                untieText.setText(getString(sol.getNameResId()));
            }

            Date date = new Date();
            // Copies the receiver's UTC instant into a Date; the formatter's time zone is reset
            // from the saved zone string each time, so a new zone applies on the next refresh.
            date.setTime(status.getTime().getUTCDate().getTime());
            //The TimeZone may be changed
            dateFormat.setTimeZone(TimeZone.getTimeZone(SystemConfig.creatInist().getZoneTimeStr()));
            dateText.setText(dateFormat.format(date));

            LatLngHeightRms latlngheightrms = status.getRmsPrecision();
            // RMS values get four decimals and DOP values two, formatted with Locale.ENGLISH so
            // the decimal separator is always a dot.
            hrmsText.setText(String.format(Locale.ENGLISH, "%.4f", latlngheightrms.getHrms()));
            vrmsText.setText(String.format(Locale.ENGLISH, "%.4f", latlngheightrms.getVrms()));
            rmsText.setText(String.format(Locale.ENGLISH, "%.4f", latlngheightrms.getRms()));

            Dops dops = status.getDopPrecision();
            hdopText.setText(String.format(Locale.ENGLISH, "%.2f", dops.getHdop()));
            vdopText.setText(String.format(Locale.ENGLISH, "%.2f", dops.getVdop()));
            pdopText.setText(String.format(Locale.ENGLISH, "%.2f", dops.getPdop()));
            status.getTotalVisibleNum();
            // A negative used-satellite count is clamped to 0, so -1 used with 12 visible shows
            // "0/12".
            int totalNum = status.getnUsedSatNum();
            totalNum = totalNum < 0 ? 0 : totalNum;
            satelliteText.setText(String.format(getString(R.string.satellite_info_location_info_satellite_value),
                    totalNum + "/" + status.getTotalVisibleNum()));
            speedText.setText(String.format(getString(R.string.satellite_info_location_info_speed_value),
                    String.format(Locale.ENGLISH, "%.2fm/s", status.getSpeed())));

            // The delay value is shown only in rover mode; other modes get the placeholder.
            if (gnssService.GetDevice().GetDevMode() == DeviceMode.ROVER) {
                delayText.setText(String.format(getString(R.string.satellite_info_location_info_delay_value),
                        "" + status.getiDelay()));
            } else {
                delayText.setText(String.format(getString(R.string.satellite_info_location_info_delay_value),
                        getString(R.string.public_default_value)));
            }
            // Base distance is shown only for a rover with a projected coordinate system. A
            // nonzero reported distance is used directly; when it is 0, the distance is computed
            // from the reference base position instead.
            if (gnssService.GetDevice().GetDevMode() == DeviceMode.ROVER) {
                if (project == null || project.getCoordinateSystemDatum().getmProjetion().getPrjType() == ProjectionType.NONE) {
                    toBaseDistanceText.setText(String.format(getString(R.string.satellite_info_location_info_to_base_distance_value),
                            getString(R.string.public_default_value)));
                } else {
                    //distance from basestation to the whole distance of rover
                    double distance = gnssService.getGNSS().getRefbaseDistance();
                    if (gnssService.getGNSS().getRefbaseDistance() != 0) {
                        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
                        // After unit conversion, values up to 1000 print with two decimals; larger
                        // ones are divided by 1000 and printed as a multiple, so 2345.6 becomes
                        // "2.346*1000(" followed by the unit name.
                        double convertdistance = UnitUtilities.LengthConvert(distance, lengthUnit);
                        if (convertdistance <= 1000) {
                            toBaseDistanceText.setText(String.format(getString(R.string.satellite_info_location_info_to_base_distance_value),
                                    String.format(Locale.ENGLISH, "%.2f(%s)", (convertdistance),
                                            getString(lengthUnit.getNameResId()))));
                        } else {
                            toBaseDistanceText.setText(String.format(getString(R.string.satellite_info_location_info_to_base_distance_value),
                                    String.format(Locale.ENGLISH, "%.3f*1000(%s)", (convertdistance / 1000.0),
                                            getString(lengthUnit.getNameResId()))));
                        }
                    } else {
                        Position3d position3d = gnssService.getGNSS().getRefBasePos();
                        // An all-zero base position means no base is known, so the placeholder is
                        // shown; otherwise both positions are converted to Cartesian XYZ on the
                        // project ellipsoid and Length3D gives the straight-line distance.
                        if (position3d.getX() == 0 && position3d.getY() == 0 && position3d.getZ() == 0) {
                            toBaseDistanceText.setText(String.format(getString(R.string.satellite_info_location_info_to_base_distance_value),
                                    getString(R.string.public_default_value)));
                        } else {
                            double mDistanceSta2Sta = Utilities.Length3D(
                                    CoordTransf.BLH_XYZ(position3d, project.getCoordinateSystemDatum().getmEllipsoid()),
                                    CoordTransf.BLH_XYZ(pos, project.getCoordinateSystemDatum().getmEllipsoid()));

                            LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
                            // Same 1000 threshold and the same two formats as the
                            // reported-distance branch above.
                            mDistanceSta2Sta = UnitUtilities.LengthConvert(mDistanceSta2Sta, lengthUnit);
                            if (mDistanceSta2Sta <= 1000) {
                                toBaseDistanceText.setText(String.format(getString(R.string.satellite_info_location_info_to_base_distance_value),
                                        String.format(Locale.ENGLISH, "%.2f(%s)", (mDistanceSta2Sta),
                                                getString(lengthUnit.getNameResId()))));
                            } else {
                                toBaseDistanceText.setText(String.format(getString(R.string.satellite_info_location_info_to_base_distance_value),
                                        String.format(Locale.ENGLISH, "%.3f*1000(%s)", (mDistanceSta2Sta / 1000.0),
                                                getString(lengthUnit.getNameResId()))));
                            }
                        }
                    }
                }
            } else {
                // Outside rover mode no base distance is shown.
                toBaseDistanceText.setText(String.format(getString(R.string.satellite_info_location_info_to_base_distance_value),
                        getString(R.string.public_default_value)));
            }
        }

        // The four coordinate-system lines are filled only when a project is open and one is
        // cached; that path returns early, and every other path falls through to the N/A lines at
        // the end. This section runs whether or not the service is started.
        if (app.isProjectOpened()) {
            //新工程并且具有可用的坐标系时显示
            if (project != null) {
                {
                    String strMcbIsBaseShift = "No";
                    strMcbIsBaseShift = (project.IsNeedBaseShift() ? "Yes" : "No");
                    // %-8s left-justifies ":" in an eight-character field, so the colon is
                    // followed by seven spaces before the value.
                    baseShiftText.setText(String.format("%s %-8s%s",
                            getString(R.string.satellite_hint_IsBaseShift), ":", strMcbIsBaseShift));

                    CoordinateSystemDatum tDatum = project.getCoordinateSystemDatum();

                    {
                        String bUse7Para = "No";
                        // The Yes or No shown here comes from the datum's seven-parameter flag.
                        if (tDatum.isIsSevenParamUse())
                            bUse7Para = "Yes";
                        // 是否使用7参数
                        sevenParamText.setText(String.format("%s %-8s%s",
                                getString(R.string.create_edit_coordinated_system_seven_parameter), ":",
                                bUse7Para));
                    }

                    {
                        // Collects each active planar correction: the four-parameter name, then
                        // one line per plane grid item; an empty result becomes "No". Because the
                        // plane pieces begin with "\r\n", a plane item on its own produces text
                        // that starts with a line break.
                        String bUse4Para = "";
                        //要用的平跟四参都设为空
                        if (tDatum.isIsFourParamUse())
                            bUse4Para += getString(R.string.public_CoordSys_4Param);
                        if (tDatum.isPlaneNUse()) {
                            bUse4Para += "\r\n"
                                    + "PlaneGridNorth:" + tDatum.getPlaneNName();
                        }
                        if (tDatum.isPlaneEUse()) {
                            bUse4Para += "\r\n"
                                    + "PlaneGridEast:" + tDatum.getPlaneNName();
                        }
                        if (bUse4Para.isEmpty()) {
                            bUse4Para = "No";
                        }
                        fourParamText.setText(String.format("%s %-8s%s",
                                getString(R.string.create_edit_coordinated_system_four_parameter), ":", bUse4Para));
                    }


                    {
                        // Same pattern for height: the height-fitting name, then the geoid name on
                        // its own line, or "No" when neither is used.
                        String bUseHeightFit = "";
                        if (tDatum.isIsHeightFittingParamUse())
                            bUseHeightFit += getString(R.string.public_CoordSys_ParamHitting);
                        if (tDatum.isGeoidUse()) {
                            bUseHeightFit += "\r\n" + "Geoid:" + tDatum.getGeoidName();
                        }
                        if (bUseHeightFit.isEmpty()) {
                            bUseHeightFit = "No";
                        }

                        // 是否使用高程拟合参数与
                        heightFitText.setText(String.format("%s %-8s%s",
                                getString(R.string.create_edit_coordinated_system_height_fitting_parameter),
                                ":", bUseHeightFit));
                    }
                    // Returning here skips the N/A block below.
                    return;
                }
            }
        }
        // 不显示
        baseShiftText.setText(String.format("%s %-8sN/A",
                getString(R.string.satellite_hint_IsBaseShift), ":"));
        // Reached when no project is open or none is cached; each line keeps the same label and
        // padding but ends in N/A.
        sevenParamText.setText(String.format("%s %-8sN/A",
                getString(R.string.create_edit_coordinated_system_seven_parameter), ":"));
        fourParamText.setText(String.format("%s %-8sN/A",
                getString(R.string.create_edit_coordinated_system_four_parameter), ":"));
        heightFitText.setText(String.format("%s %-8sN/A",
                getString(R.string.create_edit_coordinated_system_height_fitting_parameter), ":"));
    }

}
