package com.galvevex.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvevex.tbd.R;
import com.garrobex.config.SurveyConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.AntHeightType;
import com.garrobex.constants.CollectType;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.DeviceMode;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.databases.DataBaseHelper;
import com.garrobex.databases.LineStraightLineDao;
import com.garrobex.databases.LineSurveyLineDao;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.PointLoftPointDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.databases.Project;
import com.garrobex.gps.GNSSService;
import com.garrobex.gps.GpsObservationStatus;
import com.garrobex.gps.GpsObservationStatusEx;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.TrdUtils;
import com.garrobex.utils.Utilities;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;

/**
 * Base of the survey and stake-out screens.
 * Holds the open project and its point/line tables, checks the receiver against the survey limits of SurveyConfig,
 * averages the GNSS positions of a survey into one position (smooth survey; control survey in repeated sets with an
 * RTK reset between them) and collects points by time or distance (CollectTask). The subclass stores the point in
 * recordPoint(Position3d) and copies the observation quality fields from here.
 */
public abstract class BaseCollectFragment extends BaseFragment {

    private static final double EARTH_RADIUS = 6378137.0;
    private static final int MSG_RTK_RESET = 130;
    private static final long RTK_RESET_SETTLE = 4000;

    protected Project project;
    protected DbManager database;
    protected PointSurveyPointDao pointDao;
    protected PointLoftPointDao loftPointDao;
    protected LineStraightLineDao straightLineDb;
    protected LineSurveyLineDao surveyLineDb;
    protected PointControlPointDao controlPointDb;
    // the map layers' names for pointDao / loftPointDao (same tables)
    protected PointSurveyPointDao surveyPointDb;
    protected PointLoftPointDao loftPointDb;

    // observation quality of the last survey, copied into the stored PointSurveyPoint
    protected Integer solution = -1;
    protected Date startTime = null;
    protected Integer obsSat = 0;
    protected Integer consSat = 0;
    protected Integer usedSat = 0;
    protected Integer sampleCnt = 0;
    protected Float elevMask = 0f;
    protected Float antHgtNoCor = 0f;
    protected Float bestDiffAge = -1f;
    protected Float worstDiffAge = -1f;
    protected String antType = "";
    protected String surveyMethod = "";
    // every averaged epoch (for the smoothing report) and, in a control survey, the mean of every set
    protected ArrayList<PointSurveyPoint> smoothReportPoints = new ArrayList<>();
    protected List<PointSurveyPoint> subPoints = new ArrayList<>();

    // stake-out target in plane coordinates (y = N, x = E, z = H)
    protected TrdUtils.CoordinateAngle loftCoordinate = null;
    protected boolean stakeOutMode = false;
    protected float stakeOutRadius = 0f;
    protected boolean surveyRequested = false;
    protected boolean roadSelected = false;
    protected String selectedRoadName;

    private SolutionStatus solutionLimit = SolutionStatus.FIX;
    private float hrmsLimit = 0f;
    private float vrmsLimit = 0f;
    private int diffAgeLimit = 0;
    private SurveyCountdown countdown = null;

    /**
     * Called when averaging ends with the mean position (shifted BLH), or by CollectTask with null
     * (then the receiver's current position is taken).
     */
    protected abstract void recordPoint(Position3d position);

    @Override
    protected void initView() {
        project = app.getCurrentProject();
        if (project != null) {
            String name = project.getProjectName();
            database = DataBaseHelper.GetProjectInfoDb(name);
            pointDao = new PointSurveyPointDao(name);
            loftPointDao = new PointLoftPointDao(name);
            straightLineDb = new LineStraightLineDao(name);
            surveyLineDb = new LineSurveyLineDao(name);
            controlPointDb = new PointControlPointDao(name);
            surveyPointDb = pointDao;
            loftPointDb = loftPointDao;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // after the whole initView chain, so the subclasses' data can use their views
        initData();
    }

    /**
     * A newly shown screen starts with no survey in progress and the current limits.
     */
    protected void initData() {
        solution = -1;
        startTime = null;
        sampleCnt = 0;
        bestDiffAge = -1f;
        worstDiffAge = -1f;
        smoothReportPoints.clear();
        subPoints.clear();
        surveyRequested = false;
        refreshSurveyStatus();
    }

    /**
     * Reloads the survey limits (solution, HRMS/VRMS for that solution, differential age) from SurveyConfig.
     */
    protected void refreshSurveyStatus() {
        SurveyConfig config = SurveyConfig.creatInist();
        solutionLimit = config.getSolutionLimit();
        diffAgeLimit = config.getDiffAgeLimit();
        switch (solutionLimit) {
            case FIX:
                hrmsLimit = config.getHrmsLimit();
                vrmsLimit = config.getVrmsLimit();
                break;
            case SINGLE:
                hrmsLimit = config.getHrmsLimitSingle();
                vrmsLimit = config.getVrmsLimitSingle();
                break;
            case DGPS:
                hrmsLimit = config.getHrmsLimitDGPS();
                vrmsLimit = config.getVrmsLimitDGPS();
                break;
            case SBAS:
                hrmsLimit = config.getHrmsLimitSBAS();
                vrmsLimit = config.getVrmsLimitSBAS();
                break;
            case FLOAT:
                hrmsLimit = config.getHrmsLimitFloat();
                vrmsLimit = config.getVrmsLimitFloat();
                break;
            default:
                break;
        }
    }

    /**
     * Receiver connected and positioned (no message).
     */
    protected boolean isGnssReady() {
        GNSSService gnssService = app.getGnssService();
        return GNSSService.IsServiceStarted() && gnssService != null
                && gnssService.getGNSS().getSol() != SolutionStatus.NONE;
    }

    /**
     * Receiver connected and positioned; otherwise tells the user why not.
     */
    protected boolean canSurvey() {
        if (isGnssReady()) {
            return true;
        }
        if (!GNSSService.IsServiceStarted() || app.getGnssService() == null) {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_not_connect);
        } else {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_not_positioned);
        }
        return false;
    }

    /**
     * Checks the current solution against the survey limits and, in stake-out, the distance to the target.
     */
    protected boolean checkSurveyCondition(boolean showMsg) {
        GNSSService gnssService = app.getGnssService();
        GpsObservationStatus status = gnssService.getGNSS();
        boolean tiltOn = gnssService.GetDevice().isMbTiltState();

        if (status.getSol().getIndexId() < solutionLimit.getIndexId()) {
            return refuse(showMsg, R.string.public_tips_solution_limit_not_meet);
        }
        if (tiltOn && gnssService.GetDevice().GetDevMode() == DeviceMode.ROVER && status.getTiltStatus() != 1) {
            return refuse(showMsg, R.string.public_tips_solution_tilt_meet);
        }
        if ((float) status.getRmsPrecision().getHrms() > hrmsLimit) {
            return refuse(showMsg, R.string.public_tips_hrms_limit_not_meet);
        }
        if ((float) status.getRmsPrecision().getVrms() > vrmsLimit) {
            return refuse(showMsg, R.string.public_tips_vrms_limit_not_meet);
        }
        if (status.getiDelay() > diffAgeLimit && solutionLimit != SolutionStatus.SINGLE) {
            return refuse(showMsg, R.string.public_tips_diffage_limit_not_meet);
        }
        if (tiltOn && status.getTiltStatus() != 1) {
            return refuse(showMsg, R.string.public_tips_pos_tilt_invalid);
        }
        if ((stakeOutMode || surveyRequested) && loftCoordinate != null) {
            Position3d current = toPlanePosition(currentPosition());
            if (current != null && Utilities.Length(current, new Position3d(loftCoordinate)) >= stakeOutRadius) {
                return refuse(showMsg, R.string.public_tips_pos_limit_not_meet);
            }
        }
        return true;
    }

    private boolean refuse(boolean showMsg, int resId) {
        if (showMsg) {
            AndroidUtil.SoundToast(getActivity(), resId);
        }
        return false;
    }

    /**
     * Starts averaging (SurveyConfig smoothLimit epochs; in a control survey smoothRepeateLimit sets of
     * smoothControlLimit epochs). recordPoint is called with the mean when it ends.
     *
     * @return false when the receiver is not ready or the limits are not met
     */
    protected boolean startSurvey() {
        if (!canSurvey()) {
            return false;
        }
        if (!checkSurveyCondition(true)) {
            return false;
        }
        solution = -1;
        startTime = null;
        sampleCnt = 0;
        bestDiffAge = -1f;
        worstDiffAge = -1f;
        smoothReportPoints.clear();
        subPoints.clear();

        SurveyConfig config = SurveyConfig.creatInist();
        if (config.getSurveyHotkey() == 2) {
            countdown = new SurveyCountdown(config.getSmoothControlLimit(), config.getSmoothRepeateLimit(), true);
        } else {
            countdown = new SurveyCountdown(config.getSmoothLimit(), 1, false);
        }
        countdown.start();
        return true;
    }

    /**
     * Current position, base shift applied (BLH); null without a position (no message).
     */
    protected Position3d currentPosition() {
        if (!isGnssReady()) {
            return null;
        }
        return app.toLocalCoords(new Position3d(app.getGnssService().getGNSS().getPos()));
    }

    /**
     * Current position, base shift applied (BLH); null (with a message) when the receiver is not ready.
     */
    protected Position3d getCurrentPosition() {
        if (!canSurvey()) {
            return null;
        }
        return currentPosition();
    }

    /**
     * Position as reported by the receiver (BLH); null (with a message) when the receiver is not ready.
     */
    protected Position3d getRawPosition() {
        if (!canSurvey()) {
            return null;
        }
        return new Position3d(app.getGnssService().getGNSS().getPos());
    }

    /**
     * BLH to the project's plane coordinates (N, E, h); null without a projection.
     */
    protected Position3d toPlanePosition(Position3d blh) {
        return app.toXyh(blh, false);
    }

    /**
     * Project plane coordinates (N, E, h) to BLH.
     */
    protected Position3d planeToBlh(Position3d xyh) {
        return app.toBlh(xyh);
    }

    /**
     * Heading in radians: tilt or dual-antenna heading when the receiver gives one, otherwise the azimuth.
     */
    protected Double getMapRotation() {
        if (!isGnssReady()) {
            return 0.0;
        }
        GNSSService gnssService = app.getGnssService();
        GpsObservationStatus status = gnssService.getGNSS();
        if ((status.getTiltStatus() == 1 && gnssService.GetDevice().isMbTiltState()) || status.getHeadingStatus() != 0) {
            return status.getfHeading() * Math.PI / 180;
        }
        return status.getAzimuth() * Math.PI / 180;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countdown != null) {
            countdown.cancel();
        }
    }

    // solution, start time and differential ages of one more epoch
    private void addEpochQuality(GpsObservationStatus status) {
        if (startTime == null) {
            startTime = new Date(status.getTime().getUTCDate().getTime());
        }
        float delay = status.getiDelay();
        if (worstDiffAge == -1 || worstDiffAge < delay) {
            worstDiffAge = delay;
        }
        if (bestDiffAge == -1 || bestDiffAge > delay) {
            bestDiffAge = delay;
        }
        if (solution == -1 || solution < status.getSol().getIndexId()) {
            solution = status.getSol().getIndexId();
        }
    }

    // satellites, elevation mask and antenna of the receiver at the end of a survey
    private void readObservationInfo() {
        GNSSService gnssService = app.getGnssService();
        GpsObservationStatusEx status = (GpsObservationStatusEx) gnssService.getGNSS();
        elevMask = (float) gnssService.GetDevice().GetCutOff();
        usedSat = status.getnUsedSatNum();
        obsSat = status.getTotalVisibleNum();
        consSat = status.getTotalConstellNum();
        SystemConfig systemConfig = SystemConfig.creatInist();
        antHgtNoCor = systemConfig.getAntHeight();
        if (systemConfig.getAntHeightType() == AntHeightType.AHT_H) {
            surveyMethod = "Vertical";
        } else if (systemConfig.getAntHeightType() == AntHeightType.AHT_S) {
            surveyMethod = "Slant";
        } else {
            surveyMethod = "Pole";
        }
        antType = systemConfig.getAntType();
    }

    // a position (shifted BLH) as a report/sub point: plane coordinates, antenna height, and DOP/RMS/time of the epoch
    private PointSurveyPoint makeSamplePoint(Position3d blh, GpsObservationStatus status) {
        PointSurveyPoint point = new PointSurveyPoint("", "", SystemConfig.creatInist().getAntRealVerticalHeight(),
                status, PointType.PT_SBD);
        point.setPos(blh, CoordType.CT_BLH);
        Position3d xyh = toPlanePosition(blh);
        if (xyh != null) {
            point.setPos(xyh, CoordType.CT_NEH);
        }
        return point;
    }

    private static Position3d mean(List<Position3d> positions) {
        double lat = 0;
        double lon = 0;
        double height = 0;
        for (Position3d pos : positions) {
            lat += pos.getLat();
            lon += pos.getLon();
            height += pos.getHeight();
        }
        int count = positions.size();
        return new Position3d(lat / count, lon / count, height / count);
    }

    // horizontal distance in metres between two nearby BLH positions
    private static double horizontalDistance(Position3d from, Position3d to) {
        double lat = Math.toRadians((from.getLat() + to.getLat()) / 2);
        double dN = Math.toRadians(to.getLat() - from.getLat()) * EARTH_RADIUS;
        double dE = Math.toRadians(to.getLon() - from.getLon()) * EARTH_RADIUS * Math.cos(lat);
        return Math.sqrt(dN * dN + dE * dE);
    }

    /**
     * Averages one epoch per second while the limits are met, showing the epochs left, until all sets are
     * observed. A control-survey set that differs from the earlier sets by more than the plane/height limits
     * is observed again (at most smoothRepeateTimes times).
     */
    private class SurveyCountdown implements Runnable {
        private final int epochs;
        private final boolean control;
        private int setsLeft;
        private int retriesLeft;
        private int remaining;
        private boolean stopped = false;
        private long settleFrom = 0;
        private final List<Position3d> samples = new ArrayList<>();
        private final List<Position3d> setSamples = new ArrayList<>();
        private final List<PointSurveyPoint> setReportPoints = new ArrayList<>();
        private final Handler handler;
        private final AlertDialog dialog;
        private TextView countView;

        SurveyCountdown(int epochs, int sets, boolean control) {
            this.epochs = epochs;
            this.control = control;
            setsLeft = sets;
            remaining = epochs;
            retriesLeft = SurveyConfig.creatInist().getSmoothRepeateTimes();
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == MSG_RTK_RESET && !stopped) {
                        if (msg.arg1 == 1) {
                            AndroidUtil.SoundToast(getActivity(), R.string.response_rtkreset_ok);
                            countView.setText(R.string.survey_config_rtkreset_finish);
                            settleFrom = System.currentTimeMillis();
                        } else {
                            AndroidUtil.SoundToast(getActivity(), R.string.response_rtkreset_ng);
                            cancel();
                        }
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.style_transparent_no_title);
            builder.setCancelable(false);
            builder.setTitle("");
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                            && !event.isCanceled()) {
                        cancel();
                        return true;
                    }
                    return false;
                }
            });
        }

        void start() {
            dialog.show();
            View layout = LayoutInflater.from(dialog.getContext()).inflate(R.layout.layout_pointalert, null);
            dialog.setContentView(layout);
            countView = (TextView) layout.findViewById(R.id.idTimeText);
            countView.setText("" + remaining);
            countView.setTextColor(getResources().getColor(R.color.color_perference_item_content));
            countView.setTextSize(80);
            countView.setGravity(Gravity.CENTER);
            Button stopButton = (Button) layout.findViewById(R.id.idBtStop);
            stopButton.setText(R.string.public_stop);
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancel();
                }
            });
            handler.post(this);
        }

        void cancel() {
            close();
            surveyRequested = false;
        }

        private void close() {
            stopped = true;
            handler.removeCallbacksAndMessages(null);
            dialog.dismiss();
            if (countdown == this) {
                countdown = null;
            }
        }

        @Override
        public void run() {
            if (stopped) {
                return;
            }
            if (System.currentTimeMillis() - settleFrom > RTK_RESET_SETTLE) {
                Position3d pos = currentPosition();
                if (pos != null && checkSurveyCondition(false)) {
                    GpsObservationStatus status = app.getGnssService().getGNSS();
                    addEpochQuality(status);
                    setSamples.add(pos);
                    if (SurveyConfig.creatInist().getSmoothReport()) {
                        setReportPoints.add(makeSamplePoint(pos, status));
                    }
                    remaining--;
                    countView.setText("" + remaining);
                    if (remaining <= 0 && !endSet(status)) {
                        return;
                    }
                }
            }
            handler.postDelayed(this, 1000);
        }

        // false when the survey has ended
        private boolean endSet(GpsObservationStatus status) {
            if (control) {
                Position3d setMean = mean(setSamples);
                if (!samples.isEmpty()) {
                    Position3d earlier = mean(samples);
                    SurveyConfig config = SurveyConfig.creatInist();
                    if (horizontalDistance(earlier, setMean) > config.getSmoothPlaneLimit()
                            || Math.abs(setMean.getHeight() - earlier.getHeight()) > config.getSmoothHgtLimit()) {
                        setSamples.clear();
                        setReportPoints.clear();
                        if (retriesLeft <= 0) {
                            AndroidUtil.SoundToast(getActivity(), R.string.collect_tips_control_sets_differ);
                            cancel();
                            return false;
                        }
                        retriesLeft--;
                        remaining = epochs;
                        resetRtk();
                        return true;
                    }
                }
                PointSurveyPoint setPoint = makeSamplePoint(setMean, status);
                setPoint.setSampleCnt(setSamples.size());
                subPoints.add(setPoint);
            }
            samples.addAll(setSamples);
            smoothReportPoints.addAll(setReportPoints);
            setSamples.clear();
            setReportPoints.clear();

            setsLeft--;
            if (setsLeft > 0) {
                remaining = epochs;
                resetRtk();
                return true;
            }

            close();
            sampleCnt = samples.size();
            readObservationInfo();
            recordPoint(mean(samples));
            surveyRequested = false;
            return false;
        }

        // re-initialises the RTK solution between the sets; sampling resumes a while after the reply
        private void resetRtk() {
            countView.setText(R.string.survey_config_rtkreset);
            settleFrom = System.currentTimeMillis();
            app.getGnssService().GetDevProceduer().ResetRTK(handler);
        }
    }

    /**
     * Continuous collection: records a point every SurveyConfig time interval (seconds) or each time the
     * position has moved the distance interval (metres), while the limits are met.
     */
    public class CollectTask {
        private final Handler handler = new Handler();
        private boolean running = false;
        private Position3d lastPosition = null;
        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    return;
                }
                SurveyConfig config = SurveyConfig.creatInist();
                boolean byDistance = config.getAutoCollectType() == CollectType.DISTANCE;
                handler.postDelayed(this, byDistance ? 1000 : Math.max(1, config.getTimeInterval()) * 1000L);

                if (!isGnssReady()) {
                    // the screen stops the collection and tells the user
                    recordPoint(null);
                    return;
                }
                if (!checkSurveyCondition(false)) {
                    return;
                }
                Position3d pos = currentPosition();
                if (byDistance && lastPosition != null
                        && horizontalDistance(lastPosition, pos) < config.getDistanceInterval()) {
                    return;
                }
                lastPosition = pos;

                GpsObservationStatus status = app.getGnssService().getGNSS();
                solution = -1;
                startTime = null;
                bestDiffAge = -1f;
                worstDiffAge = -1f;
                addEpochQuality(status);
                sampleCnt = 1;
                readObservationInfo();
                recordPoint(null);
            }
        };

        public void start() {
            running = true;
            lastPosition = null;
            handler.post(tick);
        }

        public void stop() {
            running = false;
            handler.removeCallbacks(tick);
        }

        public boolean isRunning() {
            return running;
        }
    }
}
