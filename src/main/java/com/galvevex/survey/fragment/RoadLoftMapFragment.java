/*
 * Runs road stakeout on a map: the user picks a road, steps along its stations, and each periodic
 * refresh compares the live GNSS position with the current stake point to drive the prompt text,
 * the bearing arrow, the tones and the map overlays. The step buttons and updateStakeoutPoint
 * share mileage state (currentMiles, displayMiles, zeroPrefixed) and derive loftCoordinate from
 * it. With road stakeout type 1, they also build the left, middle and right offset points
 * (lineStart, lineMid, lineEnd). OnEventFixedTimeRefresh reads that state, and recordPoint
 * snapshots it into saved points, with onPointSaved and saveSurveyPoint finishing the save.
 * initView must run first, because it creates the handler, registers for bus events and reads
 * surveyConfig, which the event handlers use.
 */
package com.galvevex.survey.fragment;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevex.project.RoadListActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseMapFragment;
import com.galvevex.view.NavigateImageView;
import com.galvevex.view.TipCircleImageView;
import com.garrobex.config.ProjectConfig;
import com.garrobex.config.SurveyConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.BaseMapType;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.DeviceMode;
import com.garrobex.constants.LanguageType;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.LoftPromptType;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.constants.SolutionStatus;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.databases.PointLoftPoint;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.SymbolBitmap;
import com.garrobex.eventbus.EventBaseMap;
import com.garrobex.eventbus.EventFixedTimeRefresh;
import com.garrobex.eventbus.EventHighFixedTimeRefresh;
import com.garrobex.eventbus.EventOverlayAdd;
import com.garrobex.eventbus.EventStakeOutChange;
import com.garrobex.eventbus.EventSurveyHotKey;
import com.garrobex.gps.GNSSService;
import com.garrobex.gps.GpsObservationStatus;
import com.garrobex.label.Label;
import com.garrobex.label.TextInfoWindow;
import com.garrobex.sound.SoundPlayer;
import com.garrobex.symbol.LineSymbol;
import com.garrobex.symbol.PointSymbol;
import com.garrobex.symbol.SymbolFactory;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.FileUtilities;
import com.garrobex.utils.HtmlUtils;
import com.garrobex.utils.ImageUtils;
import com.garrobex.utils.TBDUtils;
import com.garrobex.utils.TimeUtilities;
import com.garrobex.utils.TrdUtils;
import com.garrobex.utils.UnitUtilities;
import com.garrobex.utils.Utilities;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineSegment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.DefaultOverlayManager;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayManager;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Implements OnPointSavedListener so the confirm dialog opened from recordPoint hands the edited
 * point back to onPointSaved, the same method used when points are stored without confirmation.
 */
@ContentView(R.layout.layout_fragment_road_loft_map)
public class RoadLoftMapFragment extends BaseMapFragment
        implements DialogDrawSurveyFragment.OnPointSavedListener
{

	/**
	 * Collapsible status bar; onClickStateBarBotton toggles it between VISIBLE and GONE and swaps
	 * the icon to match.
	 */
	@ViewInject(R.id.idFrameLayoutLoftMapStateBar)
	FrameLayout stateBarLayout;

	@ViewInject(R.id.idIvLoftMapStateBar)
	ImageView stateBarIcon;

	/**
	 * Receives the three-line prompt (two horizontal components plus fill or cut) rebuilt on every
	 * accepted refresh.
	 */
	@ViewInject(R.id.idTvStakeoutTip)
	TextView stakeoutTip;

	/**
	 * Bubble indicator, updated on the high-rate refresh only while the bubble display option is
	 * on.
	 */
	@ViewInject(R.id.idCircleTip)
	TipCircleImageView circleTip;

	// --- Members ---
	private String pointName;
	private String pointCode;
	/**
	 * Reset to PT_FYCJD by requestSurvey before each survey; it is passed into the new point and
	 * used as the layer key of the overlay event after saving.
	 */
	private PointType pointType = PointType.PT_FYCJD;
	/**
	 * Read once in initView and applied only on the no-confirmation path of recordPoint.
	 */
	private float antHeight;
	/**
	 * Distance threshold, in plane units, that switches the stake tone, fills the circle drawn in
	 * drawStakeout and bounds the re-centering window; reloaded in onResume.
	 */
	private float stakeoutLimit;
	private boolean loftTone;
	/**
	 * Arrow whose bearing is set from the plane offset to the stake point; initView copies the
	 * axis flips onto it.
	 */
	@ViewInject(R.id.idIvIncludeMapNavigate)
	NavigateImageView navigateView;
	/**
	 * Null until initView assigns it, so the event handlers that dereference it depend on initView
	 * having run.
	 */
	private SurveyConfig surveyConfig = null;
	/**
	 * Time of the last automatic re-centering; the refresh handler re-centers at most once per
	 * 3000 ms.
	 */
	private long lastWarnTime = 0;
	/**
	 * Time of the last accepted refresh; non-zero-time events arriving within 500 ms of it are
	 * dropped.
	 */
	private long lastFixedRefreshTime = 0;
	/**
	 * Chooses between compass-style (east/north) prompts and prompts rotated into
	 * forward/rightward by the map rotation; reloaded in onResume.
	 */
	private LoftPromptType loftPromptType = LoftPromptType.LPT_ESWN;
	/**
	 * Set when the stake tone plays. A runnable posted 1000 ms later clears it if the captured
	 * distance was inside the limit and tones are still on, so the tone can sound again while the
	 * user stays inside. If the distance exceeds the limit while the flag is still set, the
	 * warning tone plays once and the flag clears.
	 */
	private boolean stakeSoundPlayed = false;
	/**
	 * Set in initView from the projection's axis orientation and scale sign; flipY negates the X
	 * difference and flipX the Y difference in the prompt text and in the tilt offsets of
	 * recordPoint.
	 */
	boolean flipX = false, flipY = false;

	/**
	 * Holds only this fragment's stakeout overlays, so drawStakeout and reloadLayers can remove
	 * them from the map as a group before rebuilding them.
	 */
	public DefaultOverlayManager overlayManager = new DefaultOverlayManager(null);
	private LayerLoadTask loadTask = null;
	/**
	 * Created in initView and used to delay the tone reset; onDestroyView drops its pending
	 * callbacks so none run after the view is gone.
	 */
	private Handler handler = null;

	// --- For road mile realtime update. ---
	public boolean pendingMileUpdate = false;

	// --- For tilted road. ---
	public TrdUtils.CoordinateAngle lineStart = null, lineEnd = null, lineMid = null;
	/**
	 * Segment from lineStart to lineEnd; each tilt-mode refresh projects the live position onto it
	 * to get the moving stake point.
	 */
	private LineSegment stakeLine = null;

	// --- Road clicked point names for displaying offset to line (instead of point name). ---
	private Coordinate lastCoord = null;
	/**
	 * Station name such as K12+300 without the L/M/R suffix; tilt-mode stake points and stored
	 * names append an underscore and the signed offset to it.
	 */
	private String pointNamePrefix = "";
	/**
	 * One-element out-parameter filled by TrdUtils.getNextStep; the up step adds it to the
	 * interval, and updateStakeoutPoint resets it to 0.
	 */
	private double[]stepHolder = new double[1];

	/**
	 * Builds a multi-choice base-map dialog whose rows depend on two facts: whether offline map
	 * files exist in the maps directory, and whether the language is Chinese (set explicitly, or
	 * set to auto with a default locale language containing ZH or CN). pendingIndexes maps each
	 * dialog row to a BaseMapType index id, and the last row, marked 999, is the CAD overlay row
	 * handled separately by baseMapListener.
	 */
	@Event(R.id.idImageButtonRoadLoftMapButtons)
	private void onClickChangeBaseMap(View paramView)
	{
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(getActivity());
		CharSequence[] arrayOfCharSequence1 = BaseMapType.getEntries(getResources());

		File[] arrayOfFile = TBDUtils.getMapsDirectory().listFiles(FileUtilities.sOfflineMapFileFilter);
		BaseMapType localBaseMapType1 = ProjectConfig.creatInist().getBaseMap();
		CharSequence[] arrayOfCharSequence2;
		boolean[] arrayOfBoolean;
		int i;

		String loc = Locale.getDefault().getLanguage().toUpperCase();
		LanguageType lang = SystemConfig.creatInist().getLanguageType();
		boolean chinese = false;
		if (lang == LanguageType.LT_CHINESE ||
				(lang == LanguageType.LT_AUTO && (loc.contains("ZH") || loc.contains("CN"))))
			chinese	= true;

		// With offline files present, Chinese copies every entry into 8 rows; otherwise the two
		// types excluded by the loop below are left out, giving 6 rows mapped to ids 0, 1, 2, 4, 5
		// and 999.
		if (arrayOfFile.length > 0) {
			if (chinese) {
				arrayOfCharSequence2 = new CharSequence[8];
				pendingIndexes[0] = 0;
				pendingIndexes[1] = 1;
				pendingIndexes[2] = 2;
				pendingIndexes[3] = 3;
				pendingIndexes[4] = 4;
				pendingIndexes[5] = 5;
				pendingIndexes[6] = 6;
				pendingIndexes[7] = 999;
				i = 0;
				for (int j = 0; j < arrayOfCharSequence1.length; j++) {
					arrayOfCharSequence2[i] = arrayOfCharSequence1[j];
					i++;
				}
			} else {
				arrayOfCharSequence2 = new CharSequence[6];
				pendingIndexes[0] = 0;
				pendingIndexes[1] = 1;
				pendingIndexes[2] = 2;
				pendingIndexes[3] = 4;
				pendingIndexes[4] = 5;
				pendingIndexes[5] = 999;
				i = 0;
				for (int j = 0; j < arrayOfCharSequence1.length; j++) {
					if (j != BaseMapType.BM_GPPGLE_CHINA_ROAD_ONLINE.getIndexId() &&
							j != BaseMapType.BM_GAODE.getIndexId()) {
						arrayOfCharSequence2[i] = arrayOfCharSequence1[j];
						i++;
					}
				}

			}
			arrayOfBoolean = new boolean[arrayOfCharSequence2.length];
		} else {
			// With no offline files, a stored BM_OFFLINE choice is replaced by BM_NONE in both the
			// config and the local copy, so the dialog never pre-checks a map that cannot load.
			if (localBaseMapType1 == BaseMapType.BM_OFFLINE) {
				ProjectConfig.creatInist().setBaseMap(BaseMapType.BM_NONE);
				localBaseMapType1 = BaseMapType.BM_NONE;
			}
			if (chinese) {
				arrayOfCharSequence2 = new CharSequence[7];
				pendingIndexes[0] = 0;
				pendingIndexes[1] = 1;
				pendingIndexes[2] = 2;
				pendingIndexes[3] = 3;
				pendingIndexes[4] = 4;
				pendingIndexes[5] = 6;
				pendingIndexes[6] = 999;
				i = 0;
				for (int j = 0; j < arrayOfCharSequence1.length; j++) {
					if (j != BaseMapType.BM_OFFLINE.getIndexId()) {
						arrayOfCharSequence2[i] = arrayOfCharSequence1[j];
						i++;
					}
				}
				arrayOfBoolean = new boolean[arrayOfCharSequence2.length];

			} else {
				arrayOfCharSequence2 = new CharSequence[5];
				pendingIndexes[0] = 0;
				pendingIndexes[1] = 1;
				pendingIndexes[2] = 2;
				pendingIndexes[3] = 4;
				pendingIndexes[4] = 999;
				i = 0;
				for (int j = 0; j < arrayOfCharSequence1.length; j++) {
					if (j != BaseMapType.BM_OFFLINE.getIndexId() &&
							j != BaseMapType.BM_GPPGLE_CHINA_ROAD_ONLINE.getIndexId() &&
							j != BaseMapType.BM_GAODE.getIndexId()) {
						arrayOfCharSequence2[i] = arrayOfCharSequence1[j];
						i++;
					}
				}
				arrayOfBoolean = new boolean[arrayOfCharSequence2.length];
			}
		}
		// Pre-checks the row whose mapped id equals the current base map; the 999 row never
		// matches a map id and is handled by the CAD check below.
		for(int j = 0; j < arrayOfBoolean.length; j++) {
			if (pendingIndexes[j] == localBaseMapType1.getIndexId()) {
				arrayOfBoolean[j] = true;
			}
		}

		// The CAD row is checked, and its label gets the file name in parentheses, only if the
		// configured CAD file still exists; otherwise the CAD type is reset to 0.
		if (ProjectConfig.creatInist().getCadType() != 0) {
			String path = TBDUtils.getMapsDirectory() + "/" + ProjectConfig.creatInist().getCadName();
			File file = new File(path);
			if (!file.exists()) {
				ProjectConfig.creatInist().setCadType(0);
			} else {
				arrayOfBoolean[arrayOfBoolean.length - 1] = true;
				arrayOfCharSequence2[arrayOfCharSequence2.length - 1] = arrayOfCharSequence2[arrayOfCharSequence2.length - 1]
						+ "(" + ProjectConfig.creatInist().getCadName() + ")";
			}
		}

		localBuilder.setMultiChoiceItems(arrayOfCharSequence2, arrayOfBoolean, baseMapListener);
		localBuilder.show();
	}
	/**
	 * Needs an open project; opens the road list in selection mode with request code 2, and
	 * onActivityResult then loads the chosen road.
	 */
	@Event(R.id.idImageButtonRoadLoftMapLoftRoad)
	private void onClickLoftPointLibrary(View paramView)
	{
		if (!app.isProjectOpened()) {
			AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
			return;
		}

		Intent localIntent = new Intent(getActivity(), RoadListActivity.class);
		localIntent.putExtra("SELECT_ROAD", true);
		startActivityForResult(localIntent, 2);
	}

	/**
	 * Moves the stake point one interval forward along the road and republishes it;
	 * saveSurveyPoint also calls it with a null view to auto-advance after a save.
	 */
	@Event(R.id.idIvMapLoftDownMile)
	private void onClickPointLineLoftDown(View paramView)
	{
		if (!app.isProjectOpened()) {
			AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
			return;
		}

		// Returns only when surveying is unavailable and no road is selected; either condition
		// alone lets the step proceed.
		if (!canSurvey() && !roadSelected) {
			return;
		}

		if (roadStations.size() == 0) {
			return;
		}

		StringBuilder builder = new StringBuilder();
		// An empty builder after the call means no further station exists; the toast warns, but
		// the point at the returned mileage is still computed and published.
		currentMiles = TrdUtils.getNextStep(roadStations, currentMiles, stakeoutInterval, true, builder, stepHolder);
		if (builder.length() == 0) {
			AndroidUtil.SoundToast(getActivity(), R.string.loft_last_point);
		}

		PointLoftPoint loftPoint = new PointLoftPoint();
		loftPoint.setIsStakeOut(1);

		// --- Update display miles. ---
		Double result[] = new Double[2];
		// Converts the internal mileage to the displayed chainage; a non-zero second result marks
		// a zero-prefixed chainage, which changes the name format below.
		TrdUtils.getDisplayMilesFromReal(currentMiles, roadMileages, roadMileageRef[0], result);
		displayMiles = result[0];
		if (result[1] == 0) {
			zeroPrefixed = false;
		} else {
			zeroPrefixed = true;
		}

		// Splits the chainage into kilometres and metres. For example, 12345.5 gives K12+345.5000,
		// and 12300.0 gives K12+300 because a trailing .0000 is cut. With zeroPrefixed, one extra
		// 0 follows the plus sign, so a chainage of 12045 gives K12+045 rather than K12+45.
		int kiloMeters = (int) (displayMiles / 1000);
		float mile = (float) (displayMiles - kiloMeters * 1000);
		String mileStr = String.format(Locale.ENGLISH, "%.4f", mile);

		if (mileStr.endsWith(".0000")) {
			mileStr = mileStr.substring(0, mileStr.length() - 5);
		}

		String name = "K" + kiloMeters + "+";
		if (zeroPrefixed) {
			name += "0" + mileStr;
		} else {
			name += mileStr;
		}

		// --- Print offset suffix. ---
		String offname = "";
		// Suffix from the configured offset type: 0 is L, 1 is M, 2 is R; any other value adds
		// nothing.
		if (SurveyConfig.creatInist().getRoadStakeoutLofttype() == 0) {
			offname = "L";
		} else if (SurveyConfig.creatInist().getRoadStakeoutLofttype() == 1) {
			offname = "M";
		} else if (SurveyConfig.creatInist().getRoadStakeoutLofttype() == 2) {
			offname = "R";
		}

		loftPoint.setPointName(name + offname);

		loftCoordinate = TrdUtils.pointAlongOffset(currentMiles,
				SurveyConfig.creatInist().getRoadStakeoutLofttype(),
				roadStations, roadOffsetsLeft, roadCurveStarts, roadCurveEnds, roadCurveTypes, roadCurveParams);

		loftPoint.setPos(new Position3d(loftCoordinate), CoordType.CT_NEH);

		// Tilt mode publishes nothing here. It rebuilds the cross line, and the refresh handler
		// then posts a stake point that follows the user along it. Other modes post the fixed
		// offset point with its direction angle straight away.
		if (SurveyConfig.creatInist().getRoadStakeoutType() == 1) {
			// --- Tilting road. ---
			lineStart = TrdUtils.pointAlongOffset(currentMiles,
					0, roadStations, roadOffsetsLeft, roadCurveStarts, roadCurveEnds, roadCurveTypes, roadCurveParams);
			lineEnd = TrdUtils.pointAlongOffset(currentMiles,
					2, roadStations, roadOffsetsLeft, roadCurveStarts, roadCurveEnds, roadCurveTypes, roadCurveParams);
			lineMid = TrdUtils.pointAlongOffset(currentMiles,
					1, roadStations, roadOffsetsLeft, roadCurveStarts, roadCurveEnds, roadCurveTypes, roadCurveParams);
			stakeLine = new LineSegment(lineStart, lineEnd);
			pointNamePrefix = name;

		} else {
			EventBus.getDefault().post(new EventStakeOutChange(loftPoint, loftCoordinate.angle));
		}
		// Persists chainage, interval and prefix flag so the stakeout resumes at the same station.
		SurveyConfig.creatInist().setRoadStakeoutBegin(displayMiles);
		SurveyConfig.creatInist().setRoadStakeoutStep(stakeoutInterval);
		SurveyConfig.creatInist().setRoadStakeoutFake(zeroPrefixed);

	}
	/**
	 * Mirror of the down step that moves backward. The step is the interval plus the extra
	 * distance getNextStep left in stepHolder on the previous call, and an empty builder means the
	 * first station has been reached.
	 */
	@Event(R.id.idIvMapLoftUpMile)
	private void onClickPointLineLoftUp(View paramView)
	{

		if (!app.isProjectOpened()) {
			AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
			return;
		}

		if (!canSurvey() && !roadSelected) {
			return;
		}

		StringBuilder builder = new StringBuilder();
		currentMiles = TrdUtils.getNextStep(roadStations, currentMiles, stakeoutInterval + stepHolder[0], false, builder, stepHolder);
		if (builder.length() == 0) {
			AndroidUtil.SoundToast(getActivity(), R.string.loft_firt_point);
		}

		Double result[] = new Double[2];
		TrdUtils.getDisplayMilesFromReal(currentMiles, roadMileages, roadMileageRef[0], result);
		displayMiles = result[0];
		if (result[1] == 0) {
			zeroPrefixed = false;
		} else {
			zeroPrefixed = true;
		}

		PointLoftPoint loftPoint = new PointLoftPoint();
		loftPoint.setIsStakeOut(1);

		int kiloMeters = (int) (displayMiles / 1000);
		float mile = (float) (displayMiles - kiloMeters * 1000);
		String mileStr = String.format(Locale.ENGLISH, "%.4f", mile);

		if (mileStr.endsWith(".0000")) {
			mileStr = mileStr.substring(0, mileStr.length() - 5);
		}

		String name = "K" + kiloMeters + "+";

		if (zeroPrefixed) {
			name += "0" + mileStr;
		} else {
			name += mileStr;
		}

		String offname = "";
		if (SurveyConfig.creatInist().getRoadStakeoutLofttype() == 0) {
			offname = "L";
		} else if (SurveyConfig.creatInist().getRoadStakeoutLofttype() == 1) {
			offname = "M";
		} else if (SurveyConfig.creatInist().getRoadStakeoutLofttype() == 2) {
			offname = "R";
		}

		loftPoint.setPointName(name + offname);

		loftCoordinate = TrdUtils.pointAlongOffset(currentMiles, SurveyConfig.creatInist()
				.getRoadStakeoutLofttype(), roadStations, roadOffsetsLeft, roadCurveStarts, roadCurveEnds, roadCurveTypes, roadCurveParams);
		loftPoint.setPos(new Position3d(loftCoordinate), CoordType.CT_NEH);

		if (SurveyConfig.creatInist().getRoadStakeoutType() == 1) {
			// --- Tilting road. ---
			lineStart = TrdUtils.pointAlongOffset(currentMiles,
					0, roadStations, roadOffsetsLeft, roadCurveStarts, roadCurveEnds, roadCurveTypes, roadCurveParams);
			lineEnd = TrdUtils.pointAlongOffset(currentMiles,
					2, roadStations, roadOffsetsLeft, roadCurveStarts, roadCurveEnds, roadCurveTypes, roadCurveParams);
			lineMid = TrdUtils.pointAlongOffset(currentMiles,
					1, roadStations, roadOffsetsLeft, roadCurveStarts, roadCurveEnds, roadCurveTypes, roadCurveParams);
			stakeLine = new LineSegment(lineStart, lineEnd);
			pointNamePrefix = name;
		} else {
			EventBus.getDefault().post(new EventStakeOutChange(loftPoint, loftCoordinate.angle));
		}
		SurveyConfig.creatInist().setRoadStakeoutBegin(displayMiles);
		SurveyConfig.creatInist().setRoadStakeoutStep(stakeoutInterval);
		SurveyConfig.creatInist().setRoadStakeoutFake(zeroPrefixed);
	}
	/**
	 * Marks the survey as user-requested for the base class, then runs the same checks as the
	 * hotkey path.
	 */
	@Event(R.id.rlMapSurveyButton)
	private void onClickPointSurvey(View paramView)
	{
		surveyRequested = true;
		requestSurvey();
	}
	@Event(R.id.idLoftMapStateBarBotton)
	private void onClickStateBarBotton(View paramView)
	{
		if (stateBarLayout.getVisibility() == View.VISIBLE) {
			stateBarLayout.setVisibility(View.GONE);
			stateBarIcon.setImageResource(R.drawable.ic_open);
		} else if (stateBarLayout.getVisibility() == View.GONE) {
			stateBarLayout.setVisibility(View.VISIBLE);
			stateBarIcon.setImageResource(R.drawable.ic_close);
		}
	}

	/**
	 * Core stakeout loop. It throttles events, computes the stake point (a projection onto the
	 * cross line in tilt mode, or an optional nearest-mileage update otherwise), then derives the
	 * plane offsets. From them it updates the arrow, tones, re-centering and prompt text, and
	 * finally redraws the overlays.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void OnEventFixedTimeRefresh(EventFixedTimeRefresh event)
	{
		// Events with time 0 bypass the 500 ms throttle, so they always force a refresh.
		if (event.getTime() != 0 && System.currentTimeMillis() - lastFixedRefreshTime < 500){
			return;
		}
		lastFixedRefreshTime = System.currentTimeMillis();

		if (mapView == null || !roadSelected)
			return;
		if (!GNSSService.IsServiceStarted() || app.getGnssService() == null ||
				app.getGnssService().getGNSS().getSol() == SolutionStatus.NONE){
			return;
		}

		// currentPos is used for drawing and centering; the raw position converted to plane
		// coordinates supplies the differences to the stake point.
		Position3d currentPos = getCurrentPosition();
		Position3d GnssPos = getRawPosition();
		GnssPos = toPlanePosition(GnssPos);

		Double northAngle = getMapRotation();

		// Side of the mid point the stake lies on; stays 0 outside tilt mode and is read again by
		// the tilt display block below.
		int side = 0;
		if (SurveyConfig.creatInist().getRoadStakeoutType() == 1) {
			if (GnssPos != null && lineMid != null) {
				// Projects the live position onto the cross line, so the stake point is the
				// closest point of the line to the user.
				Coordinate result = stakeLine.project(GnssPos.ToCoordinate());
				loftCoordinate = TrdUtils.extendAngleCoordinate(result);

				double bisections[], distances[];
				Position3d start = new Position3d(lineStart);
				Position3d end = new Position3d(lineEnd);
				Position3d mid = new Position3d(lineMid);
				Position3d stake = new Position3d(loftCoordinate);
				distances = new double[3];

				distances[0] = Utilities.Length(start, mid); // Length between start and mid point.
				distances[1] = Utilities.Length(end, mid); // Length between end and mid point.
				distances[2] = Utilities.Length(end, start); // Length between start and end point.
				bisections = distances;

				// --- Close line stake. ---
				double close = 0.001, dist = 0, dist1 = 0;
				boolean closed = false;
				double sum = bisections[1] + bisections[0];
				if (sum < bisections[2] + close) {
					closed = true;
				}

				// --- Which side is near, side 0 or side 1. ---
				dist = Utilities.Length(start, stake); // Length between stake point and start point.
				if (closed) {
					dist1 = bisections[0]; // Length between mid point and start point.
				} else {
					dist1 = Utilities.Length(end, stake); // Length between stake point and end point.
				}
				side = 1;
				if (dist <= dist1) { // Stake point is on side 0.
					side = 0;
				}

				// --- Final offset to mid point. ---
				Coordinate midCoord = lineMid;
				// The stake height is looked up from the cross section by distance from the mid
				// point and side, replacing the projected z.
				double offset = Utilities.Length(mid, stake); // Length between stake point and mid point.
				dist = TrdUtils.getHeightFromCS(currentMiles, offset, side, midCoord.z,
						roadCurveStarts, roadCurveEnds, roadCurveTypes, roadCurveParams);
				loftCoordinate.z = dist;
			}
		} else {
			// --- For possible real time road mile and offset updates. ---
			if (pendingMileUpdate) {
				if (roadPoints.size() > 0) {
					// Road data with version 0 stops the whole refresh with a warning, before any
					// stake point is updated.
					if (((TrdUtils.TRDTZ) roadPoints.get(0)).version == 0) {
						AndroidUtil.SoundToast(getActivity(), R.string.public_tips_old_road);
						return;
					}

					// Finds the mileage nearest the current local XY position and derives its
					// display chainage; updateStakeoutPoint then rebuilds the point from that
					// chainage.
					Position3d refPos = app.toXyh(getCurrentPosition(), false);
					currentMiles = TrdUtils.getNearbyRoadMiles(refPos.getX(), refPos.getY(), roadPoints);
					Double result[] = new Double[2];
					TrdUtils.getDisplayMilesFromReal(currentMiles, roadMileages, roadMileageRef[0], result);
					displayMiles = result[0];
				}
				updateStakeoutPoint();
			}
		} // End of (if SurveyConfig.creatInist().getRoadStakeoutType() == 1)


		// Nothing further can be shown until both a plane position and a stake point exist.
		if (GnssPos == null || loftCoordinate == null) {
			return;
		}

		Position3d stakePoint = new Position3d(loftCoordinate);
		Position3d blh = null;
		// A geographic position of the stake point is needed for centering and drawing; without a
		// projection it stays null and drawStakeout is skipped.
		if (project != null && project.getCoordinateSystemDatum().getmProjetion().getPrjType() != ProjectionType.NONE) {
			blh = CoordTransf.xyh_BLH(stakePoint, project.getCoordinateSystemDatum(), false);
		}
		// Differences run from the current position to the stake point, so positive values say how
		// far to move, and positive dU means the stake is higher.
		Double dE = stakePoint.getX() - GnssPos.getX();
		Double dN = stakePoint.getY() - GnssPos.getY();
		Double dU = stakePoint.getZ() - GnssPos.getZ();

		double distValue = Math.sqrt(dE * dE + dN * dN);
		// Math angle from the X axis, normalised to 0..2π, is turned into a clockwise bearing from
		// screen-up after subtracting the map rotation. With rotation 0: dE 0 and dN 5 gives 90 −
		// 90 = 0°, and dE 5 and dN 0 gives 90°.
		double angleS = Math.atan2(dN, dE);
		double angleF = 0;
		if (angleS < 0) {
			angleS += 2 * Math.PI;
		}
		angleF = 90 - (angleS - getMapRotation()) * 180 / Math.PI;
		if (angleF < 0) {
			angleF += 360;
		}
		navigateView.setfBearing((float) angleF);
		navigateView.postInvalidate();

		// Inside the limit the stake tone plays once per latch; leaving the limit with the latch
		// set plays the warning tone.
		if (distValue <= stakeoutLimit && loftTone) {
			if (!stakeSoundPlayed) {
				stakeSoundPlayed = true;
				SoundPlayer.playStakeOutSound();
				long wait = 1000;
				final double tmp = distValue;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (tmp <= stakeoutLimit && loftTone) {
							stakeSoundPlayed = false;
						}
					}
				}, wait);
			}

		} else if (distValue > stakeoutLimit && loftTone) {
			if (stakeSoundPlayed) {
				stakeSoundPlayed = false;
				SoundPlayer.playWarnSound();
			}

		}

		// Between the limit and 5.0 units away, the map re-centers on the user and stake point at
		// most every 3000 ms, using the refresh time as the clock.
		if (distValue > stakeoutLimit && distValue <= 5.0 && lastFixedRefreshTime - lastWarnTime >= 3000) {
			centerOnPositions(currentPos, blh, null);
			lastWarnTime = lastFixedRefreshTime;
		}


		LengthUnit localLengthUnit = SystemConfig.creatInist().getLengthUnit();
		String unit = getString(localLengthUnit.getNameResId());

		// Compass prompt: dE is shown with the northward/southward strings and dN with
		// eastward/westward, after the axis flips. Each value is converted to the configured unit
		// and rounded to 3 decimals, and a negative dU is shown as cut with its absolute value.
		if (loftPromptType == LoftPromptType.LPT_ESWN) {
			String ty = "";
			if (flipY) dE = -dE;
			if (flipX) dN = -dN;

			// Tilt mode writes its own along-line and across-line prompt further down, so both
			// prompt styles are skipped for it.
			if (SurveyConfig.creatInist().getRoadStakeoutType() != 1) {
				if (dE >= 0) {
					double dECon = UnitUtilities.LengthConvert(dE, localLengthUnit);
					ty = String.format(getString(R.string.loft_northward), Utilities.DoublePrecis(dECon, 3) + "");
				} else {
					double dN_d = UnitUtilities.LengthConvert(Math.abs(dE), localLengthUnit);
					ty = String.format(getString(R.string.loft_southward), Utilities.DoublePrecis(dN_d, 3) + "");
				}
				ty += "(" + unit + ")" + "\n";

				if (dN >= 0) {
					double dNCon = UnitUtilities.LengthConvert(dN, localLengthUnit);
					ty += String.format(getString(R.string.loft_eastward), Utilities.DoublePrecis(dNCon, 3) + "");
				} else {
					double dNCon = UnitUtilities.LengthConvert(Math.abs(dN), localLengthUnit);
					ty += String.format(getString(R.string.loft_westward), Utilities.DoublePrecis(dNCon, 3) + "");
				}
				ty += "(" + unit + ")" + "\n";

				if (dU >= 0) {
					double dUCon = UnitUtilities.LengthConvert(dU, localLengthUnit);
					ty += String.format(getString(R.string.loft_fill), Utilities.DoublePrecis(dUCon, 3) + "");
				} else {
					double dUCon = UnitUtilities.LengthConvert(0 - dU, localLengthUnit);
					ty += String.format(getString(R.string.loft_cut), Utilities.DoublePrecis(dUCon, 3) + "");
				}

				ty += "(" + unit + ")";
				stakeoutTip.setText(ty);
			}
		} else {
			if (SurveyConfig.creatInist().getRoadStakeoutType() != 1) {
				// Rotate the offsets by the north angle.
				Double forward = dE * Math.cos(northAngle) - dN * Math.sin(northAngle);
				Double rightward = dN * Math.cos(northAngle) + dE * Math.sin(northAngle);

				if (flipY) forward = -forward;
				String ty = null;
				if (forward >= 0) {
					double dECon = UnitUtilities.LengthConvert(forward, localLengthUnit);
					ty = String.format(getString(R.string.loft_foward), Utilities.DoublePrecis(dECon, 3) + "");
				} else {
					double dN_d = UnitUtilities.LengthConvert(Math.abs(forward), localLengthUnit);
					ty = String.format(getString(R.string.loft_backward), Utilities.DoublePrecis(dN_d, 3) + "");
				}
				ty += "(" + unit + ")" + "\n";

				if (flipX) rightward = -rightward;
				if (rightward >= 0) {
					double dNCon = UnitUtilities.LengthConvert(rightward, localLengthUnit);
					ty += String.format(getString(R.string.loft_rightward), Utilities.DoublePrecis(dNCon, 3) + "");
				} else {
					double dNCon = UnitUtilities.LengthConvert(Math.abs(rightward), localLengthUnit);
					ty += String.format(getString(R.string.loft_leftward), Utilities.DoublePrecis(dNCon, 3) + "");
				}
				ty += "(" + unit + ")" + "\n";
				if (dU >= 0) {
					double dUCon = UnitUtilities.LengthConvert(dU, localLengthUnit);
					ty += String.format(getString(R.string.loft_fill), Utilities.DoublePrecis(dUCon, 3) + "");
				} else {
					double dUCon = UnitUtilities.LengthConvert(0 - dU, localLengthUnit);
					ty += String.format(getString(R.string.loft_cut), Utilities.DoublePrecis(dUCon, 3) + "");
				}

				ty += "(" + unit + ")";
				stakeoutTip.setText(ty);
			}
		} // else(loftPromptType == LoftPromptType.LPT_ESWN)),

		// Tilt prompt: the along-line offset is the distance from the mid point, negated on side
		// 0. The across-line value is the horizontal distance to the stake, with its sign set by
		// the direction from start to end and the sign of dE. In the compass prompt mode, that dE
		// has already been negated when flipY is set.
		if (SurveyConfig.creatInist().getRoadStakeoutType() == 1 && lineMid != null) {
			Position3d start = new Position3d(lineStart);
			Position3d end = new Position3d(lineEnd);
			Position3d mid = new Position3d(lineMid);
			Position3d stakePt = new Position3d(loftCoordinate);

			// --- Final offset to mid point. This is a signed distance along mid line. ---
			double offset = Utilities.Length(stakePt, mid); // Length between stake point and mid point.
			if (side == 0) offset = -offset;

			// --- Signed distance vertical to mid line. ---
			double opp = Math.sqrt(dE * dE + dN * dN);
			// Compares start and end by getLat first, and by getLon when getLat is equal, so each
			// line direction gets one sign rule for dE.
			if (start.getLat() < end.getLat() && dE < 0 ||
					start.getLat() > end.getLat() && dE >= 0 ||
					start.getLat() == end.getLat() && start.getLon() < end.getLon() && dE >= 0 ||
					start.getLat() == end.getLat() && start.getLon() >= end.getLon() && dE < 0) {
				opp = -opp;
			}

			double offsetCon = UnitUtilities.LengthConvert(offset, localLengthUnit);
			String ty = String.format(getString(R.string.loft_h_offset), Utilities.DoublePrecis(offsetCon, 3) + "");
			ty += "(" + unit + ")" + "\n";

			double oppCon = UnitUtilities.LengthConvert(opp, localLengthUnit);
			ty += String.format(getString(R.string.loft_v_offset), Utilities.DoublePrecis(oppCon, 3) + "");
			ty += "(" + unit + ")" + "\n";

			if (dU >= 0) {
				double dUCon = UnitUtilities.LengthConvert(dU, localLengthUnit);
				ty += String.format(getString(R.string.loft_fill), Utilities.DoublePrecis(dUCon, 3) + "");
			} else {
				double dUCon = UnitUtilities.LengthConvert(0 - dU, localLengthUnit);
				ty += String.format(getString(R.string.loft_cut), Utilities.DoublePrecis(dUCon, 3) + "");
			}

			ty += "(" + unit + ")";
			stakeoutTip.setText(ty);
			stakePoint = new Position3d(loftCoordinate);

			PointLoftPoint loftPoint = new PointLoftPoint();
			loftPoint.setIsStakeOut(1);
			loftPoint.setPos(stakePoint, CoordType.CT_NEH);
			// Publishes the moving stake point named with the station prefix and the offset to two
			// decimals, for example K1+200_-3.25.
			String name = pointNamePrefix + "_" + String.format(Locale.ENGLISH, "%.2f", offset);
			loftPoint.setPointName(name);
			EventBus.getDefault().post(new EventStakeOutChange(loftPoint, loftCoordinate.angle));
		} // if (SurveyConfig.creatInist().getRoadStakeoutType() == 1)
		if (blh != null) {
			drawStakeout(currentPos, blh, distValue);
		}

	}

	/**
	 * Updates the bubble from the device tilt fields while GNSS runs and the option is on, and
	 * hides it when the option is off.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void OnEventHighFixedTimeRefresh(EventHighFixedTimeRefresh event) {
		GNSSService gnssService = app.getGnssService();

		if (GNSSService.IsServiceStarted() && surveyConfig.getDisplayBubble()) {
			circleTip.setVisibility(View.VISIBLE);
			circleTip.setDragState(gnssService.GetDevice().tipStatus, gnssService.GetDevice().tipX,
					gnssService.GetDevice().tipY,
					gnssService.GetDevice().tipZ);
			circleTip.postInvalidate();
		}
		if (!surveyConfig.getDisplayBubble()) {
			circleTip.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A result code of -1 (RESULT_OK) selects the returned road even before the request code is
	 * checked; request code 2 then loads its layer while keeping any CAD overlay.
	 */
	@Override
	public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
	{
		super.onActivityResult(paramInt1, paramInt2, paramIntent);
		if (paramInt2 == -1) {
			roadSelected = true;
			selectedRoadName = paramIntent.getStringExtra("SELECT_ROAD");
			if (paramInt1 == 2) {
				String[] arg = new String[2];
				arg[0] = "RoadLayer;" + selectedRoadName;
				arg[1] = "KEEPCAD";
				new LayerLoadTask().execute(arg);
			}
		}
	}

	/**
	 * Undoes initView: unregisters from the bus, releases keep-screen-on, drops delayed tone
	 * resets, and returns the GGA output rate to normal.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		app.keepScreenOn = false;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		if (app.getGnssService() != null && app.getGnssService().getGNSS() != null) {
			app.getGnssService().GetDevProceduer().changeGGAFrequence(false);
		}
	}

	/**
	 * Key code 133 starts a survey through the same checks as the on-screen button; returns false
	 * for every event.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public boolean onEventSurvey(EventSurveyHotKey event)
	{
		if (event.GetKeyCode() == 133) {
			requestSurvey();
		}
		return false;
	}

	/**
	 * paramInt indexes cadFileList, which is filled in the same order as the dialog rows. Choosing
	 * a file sets CAD type 1, stores its name and clears cached CAD points before the BM_CAD event
	 * reloads the layer.
	 */
	private DialogInterface.OnClickListener cadListener =
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface paramDialogInterface,int paramInt)
			{
				if (cadFileList.size() > 0) {
					ProjectConfig.creatInist().setCadType(1);
					String cadName = cadFileList.get(paramInt).getName();
					ProjectConfig.creatInist().setCadName(cadName);
					cadGeoPoints.clear();
					EventBus.getDefault().post(new EventBaseMap(BaseMapType.BM_CAD));
				}
				paramDialogInterface.dismiss();
			}
		};

	/**
	 * Makes the map rows behave as a single choice: checking one unchecks all other rows except
	 * the last. The last row toggles CAD independently; checking it opens a DXF file picker, and
	 * unchecking it clears every cached CAD collection and sets the CAD type to 0.
	 */
	private DialogInterface.OnMultiChoiceClickListener baseMapListener =
		new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface paramDialogInterface,
								int checkedPosition,
								boolean checked)
			{
				AlertDialog pop = (AlertDialog)paramDialogInterface;
				int itemCount = pop.getListView().getCount();
				if (checked && checkedPosition != itemCount - 1) {
					for (int j = 0; j < itemCount - 1; j++) {
						if (j == checkedPosition) {
							continue;
						}
						pop.getListView().setItemChecked(j, false);
					}
				}
				// Converts the tapped row to a map type through pendingIndexes; the offline
				// listener below reads this field later.
				baseMapType = BaseMapType.valueOf(pendingIndexes[checkedPosition]);
				if (checkedPosition == itemCount - 1) {
					paramDialogInterface.dismiss();
					pop.getListView().getCheckedItemPositions();
					if (checked) {
						AlertDialog.Builder localBuilder =
								new AlertDialog.Builder(getActivity());
						localBuilder.setTitle(R.string.layer_manage_dxf_load);
						File[] files = TBDUtils.getMapsDirectory().listFiles(FileUtilities.sDxfMapFileFilter);
						cadFileList.clear();
						if (files.length > 0) {
							List<CharSequence> array = new ArrayList<CharSequence>();
							for (File file : files) {
								array.add(file.getName());
								cadFileList.add(file);
							}
							String cadname = ProjectConfig.creatInist().getBaseMapOffline();
							int selected = array.indexOf(cadname);
							localBuilder.setSingleChoiceItems(array.toArray(new CharSequence[array.size()]),
									selected,
									cadListener);
							localBuilder.show();
						} else {
							Toast.makeText(getActivity(),  R.string.layer_manage_dxf_none_tip, Toast.LENGTH_SHORT).show();
						}

					} else {
						cadGeoPoints.clear();
						geoTexts.clear();
						cadPointData.clear();
						cadLines.clear();
						cadPolylines.clear();
						cadLwPolylines.clear();
						cadArcs.clear();
						cadTexts.clear();
						cadCircles.clear();
						cadFaces.clear();
						ProjectConfig.creatInist().setCadType(0);
						EventBus.getDefault().post(new EventBaseMap(BaseMapType.BM_CAD));
					}
				} else {
					paramDialogInterface.dismiss();
					// Offline maps need a file choice first, so the type is stored only in
					// offlineMapListener; any other map is stored and announced at once, and the
					// stored offline file name is cleared.
					if(baseMapType == BaseMapType.BM_OFFLINE) {
						AlertDialog.Builder localBuilder =
								new AlertDialog.Builder(getActivity());
						localBuilder.setTitle(R.string.layer_manage_offline_map);
						File[] files = TBDUtils.getMapsDirectory().listFiles(FileUtilities.sOfflineMapFileFilter);
						mapFileList.clear();
						if (files.length > 0) {
							List<CharSequence> array = new ArrayList<CharSequence>();
							for (File file : files) {
								array.add(file.getName());
								mapFileList.add(file);
							}
							String offlineMapName = ProjectConfig.creatInist().getBaseMapOffline();
							int selected = array.indexOf(offlineMapName);
							localBuilder.setSingleChoiceItems(array.toArray(new CharSequence[array.size()]),
									selected,
									offlineMapListener);
							localBuilder.show();
						} else {
							Toast.makeText(getActivity(),  R.string.layer_manage_offline_map_none_tip, Toast.LENGTH_SHORT).show();
						}
					} else {
						ProjectConfig.creatInist().setBaseMap(baseMapType);
						EventBus.getDefault().post(new EventBaseMap(baseMapType));
						ProjectConfig.creatInist().setBaseMapOffline("");
					}
				}
			}
		};

	/**
	 * Stores BM_OFFLINE with the chosen file name, then posts baseMapType, which baseMapListener
	 * left as BM_OFFLINE when it opened this picker.
	 */
	private DialogInterface.OnClickListener offlineMapListener =
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface paramDialogInterface,
								int paramInt)
			{
				if(mapFileList.size() > 0) {
					ProjectConfig.creatInist().setBaseMap(BaseMapType.BM_OFFLINE);
					String offlineName = mapFileList.get(paramInt).getName();
					ProjectConfig.creatInist().setBaseMapOffline(offlineName);
					EventBus.getDefault().post(new EventBaseMap(baseMapType));
				}
				paramDialogInterface.dismiss();
			}
		};

	/**
	 * Builds the survey point from the GNSS status and the observation statistics held by the base
	 * class, then either opens the confirm dialog or saves directly. It uses the reported position
	 * when given, otherwise the averaged position in local coordinates.
	 */
	@Override
	protected void recordPoint(final Position3d reportedPosition)
	{
		GpsObservationStatus gpsObservationStatus = app.getGnssService().getGNSS();
		final PointSurveyPoint pnt = new PointSurveyPoint("", "", 0.f,
				gpsObservationStatus, pointType);
		if (solution != -1) {
			pnt.setSolution(solution);
		}
		if (startTime != null)  {
			pnt.setStartTime(startTime);
		} else {
			pnt.setStartTime(pnt.getTime());
		}
		pnt.setObsSat(obsSat);
		pnt.setConsSat(consSat);
		pnt.setUsedSat(usedSat);
		pnt.setSampleCnt(sampleCnt);
		pnt.setElevMask(elevMask);
		pnt.setAntHGTNoCor(antHgtNoCor);
		pnt.setAntType(antType);
		pnt.setSurveyMethod(surveyMethod);
		pnt.setBestDiffAge(bestDiffAge);
		pnt.setWorstDiffAge(worstDiffAge);

		if (reportedPosition != null) {
			pnt.setPos(reportedPosition, CoordType.CT_BLH);
		} else {
			pnt.setPos(app.toLocalCoords(gpsObservationStatus.getAvgPos()), CoordType.CT_BLH);
		}
		pnt.getPos(CoordType.CT_BLH);

		// Plane coordinates are filled only when the project has a projection; the tilt
		// cross-section values need them too.
		if (project != null
				&& project.getCoordinateSystemDatum().getmProjetion().getPrjType() != ProjectionType.NONE) {
			Position3d xyh = pnt.getPos(CoordType.CT_BLH);
			Position3d poistion = CoordTransf.BLH84_XYh(xyh, project.getCoordinateSystemDatum());
			pnt.setPos(poistion, CoordType.CT_NEH);
			// Tilt mode repeats the side and sign rules of the refresh handler, but against
			// lastCoord and the measured position. It stores the chainage, the signed across-line
			// distance, the signed offset from the mid point and the height difference in the Cs
			// fields.
			if (SurveyConfig.creatInist().getRoadStakeoutType() == 1 && lastCoord != null) {

				double bisections[], distances[];
				Position3d start = new Position3d(lineStart);
				Position3d end = new Position3d(lineEnd);
				Position3d mid = new Position3d(lineMid);
				Position3d stake = new Position3d(lastCoord);
				distances = new double[3];

				distances[0] = Utilities.Length(start, mid); // Length between start and mid point.
				distances[1] = Utilities.Length(end, mid); // Length between end and mid point.
				distances[2] =  Utilities.Length(end, start); // Length between start and end point.
				bisections = distances;

				// --- Close line stake. ---
				double close = 0.001, dist = 0, dist1 = 0;
				boolean closed = false;
				double sum = bisections[1] + bisections[0];
				if (sum < bisections[2] + close) {
					closed = true;
				}

				// --- Which side is near, side 0 or side 1. ---
				dist = Utilities.Length(start, stake); // Length between stake point and start point.
				if (closed) {
					dist1 = bisections[0]; // Length between mid point and start point.
				}
				else {
					dist1 = Utilities.Length(end, stake); // Length between stake point and end point.
				}
				int side = 1;
				if (dist <= dist1) { // Stake point is on side 0.
					side = 0;
				}

				// --- Final offset to mid point. ---
				Position3d stakeXYH = new Position3d(lastCoord);
				double dE = stakeXYH.getX() - poistion.getX();
				double dN = stakeXYH.getY() - poistion.getY();
				double dU = stakeXYH.getZ() - poistion.getZ();
				if (flipY) dE = -dE;
				if (flipX) dN = -dN;

				double offset = Utilities.Length(stake, mid);
				if (side == 0) offset = -offset;

				// --- Signed distance vertical to mid line. ---
				double opp = Math.sqrt(dE * dE + dN * dN);
				if (start.getLat() < end.getLat() && dE < 0) {
					opp = -opp;
				} else if (start.getLat() > end.getLat() && dE >= 0) {
					opp = -opp;
				} else if (start.getLat() == end.getLat() && start.getLon() < end.getLon() && dE >= 0) {
					opp = -opp;
				} else if (start.getLat() == end.getLat() && start.getLon() >= end.getLon() && dE < 0) {
					opp = -opp;
				}

				pnt.setCs_Distance((float)displayMiles);
				pnt.setCs_x((float)opp);
				pnt.setCs_y((float)offset);
				pnt.setCs_z((float)dU);
			}
		}

		// A rover on VRS records the network reference; any other rover records the project's base
		// name, position and antenna height; a non-rover device gets an empty name and a zero
		// position.
		GNSSService ser = app.getGnssService();
		if (ser != null && ser.GetDevice().GetDevMode() == DeviceMode.ROVER) {
			if (ser.GetDevice().GetDevRover().GetNetWorkIsVRS()) {
				pnt.setRefPos("VRS", ser.getGNSS().getRefBasePos());
			} else {
				pnt.setRefPos(app.getCurrentProject().getRefBaseName(),
						app.getCurrentProject().getRefBasePos());
				pnt.setdRefBaseAntHeight(app.getCurrentProject().getRefBaseAntHGT());
			}
		} else {
			pnt.setRefPos("", new Position3d(0.0, 0.0, 0.0));
		}
		// Stakeout residuals are stored as stake minus measured, pairing the stake's y with N, x
		// with E and z with H.
		if (null != loftCoordinate) {
			pnt.setDistT((float)(loftCoordinate.y - pnt.getN()),
					(float)(loftCoordinate.x - pnt.getE()),
					(float)(loftCoordinate.z - pnt.getH()));
		}

		// The confirm dialog gets a fixed name: the chainage string, plus an underscore and the
		// offset to 4 decimals in tilt mode. It receives the point code and the point itself, and
		// is not cancelable, so it must end by calling back or be dismissed explicitly.
		if (surveyConfig.getStoreWithConfirm()) {
			final DialogDrawSurveyFragment dialogFragment = new DialogDrawSurveyFragment();
			dialogFragment.hasFixedName = true;
			CoordTransf.BLH84_XYh(pnt.getPos(CoordType.CT_BLH),
					project.getCoordinateSystemDatum());
			String milesStr = TrdUtils.getDisplayMilesFromDisplay(currentMiles, roadMileages, roadMileageRef[0]);
			if (SurveyConfig.creatInist().getRoadStakeoutType() == 1) {
				dialogFragment.fixedName = milesStr + "_" +
						String.format(Locale.ENGLISH, "%.4f", pnt.getCs_y());
			} else {
				dialogFragment.fixedName = milesStr;
			}

			Bundle bundle = new Bundle();
			bundle.putString("Code", pointCode);
			bundle.putSerializable("Data", pnt);
			dialogFragment.setArguments(bundle);
			dialogFragment.setListener(this);
			dialogFragment.setCancelable(false);

			FragmentTransaction transition = getFragmentManager()
					.beginTransaction();
			transition.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

			dialogFragment.show(transition, "");

		} else {
			// Without confirmation, the point takes the generated name, an empty code and the
			// configured antenna height.
			pnt.setPointName(pointName);
			pnt.setCode("");
			pnt.setAntHeight(antHeight);
			onPointSaved(pnt);
		}
	}



	/**
	 * Requires a selected road, and blocks saving once 5 points exist while auto-save is on. It
	 * snapshots the current stake point before the survey starts.
	 */
	public void requestSurvey() {

		// --- Save the clicked point for offset display. ---
		if (!roadSelected) {
			AndroidUtil.SoundToast(getActivity(), R.string.loft_select_line);
			return;
		}

		if (app.autoSave && pointDao.getCount() >= 5) {
			Toast.makeText(this.getActivity(), "5 point limited in current NMEA device.", Toast.LENGTH_LONG).show();
			return;
		}

		pointType = PointType.PT_FYCJD;
		lastCoord = loftCoordinate;
		startSurvey();
	}

	/**
	 * Rebuilds the layer list: the selected road as "RoadLayer;<name>", and with CAD enabled
	 * either "KEEPCAD" (used once, after which overlayEnabled is cleared) or "CADLayer". Without a
	 * road, only the CAD layer or no layer is loaded. The stakeout overlays are removed first so
	 * stale graphics do not remain.
	 */
	public void reloadLayers() {
		boolean mbCadEnabled = false;
		LayerLoadTask loadTask = null;
		if (ProjectConfig.creatInist().getCadType() != 0) {
			mbCadEnabled = true;
		}

		if (roadSelected) {
			if (overlayManager != null) {
				mapView.getOverlays().removeAll(overlayManager);
				overlayManager.clear();
			}
			loadTask = new LayerLoadTask();
			if (!mbCadEnabled) {
				loadTask.execute("RoadLayer;" + selectedRoadName);
			} else {
				if (overlayEnabled) {
					overlayEnabled = false;
					loadTask.execute("RoadLayer;" + selectedRoadName, "KEEPCAD");
				} else {
					loadTask.execute("RoadLayer;" + selectedRoadName, "CADLayer");
				}
			}
		} else {
			loadTask = new LayerLoadTask();
			if (!mbCadEnabled) {
				loadTask.execute();
			} else {
				loadTask.execute("CADLayer");
			}
		}
	}

	/**
	 * Rebuilds the stake point from displayMiles, for example after the nearest-mileage update. It
	 * converts to internal mileage and back so displayMiles and zeroPrefixed come out normalised,
	 * and it resets stepHolder so the next up step uses the plain interval.
	 */
	public void updateStakeoutPoint() {

		if (!app.isProjectOpened()) {
			AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
			return;
		}

		if (!roadSelected) {
			return;
		}

		if (roadStations.size() == 0) {
			return;
		}

		currentMiles = TrdUtils.getRealMilesFromDisplay(displayMiles, roadMileageRef[0], zeroPrefixed, roadStations, roadMileages);
		stepHolder[0] = 0;
		PointLoftPoint loftPoint = new PointLoftPoint();
		loftPoint.setIsStakeOut(1);

		// --- Update display miles. ---
		Double result[] = new Double[2];
		TrdUtils.getDisplayMilesFromReal(currentMiles, roadMileages, roadMileageRef[0], result);
		displayMiles = result[0];
		if (result[1] == 0) {
			zeroPrefixed = false;
		} else {
			zeroPrefixed = true;
		}

		SurveyConfig.creatInist().setRoadStakeoutBegin(displayMiles);
		SurveyConfig.creatInist().setRoadStakeoutStep(stakeoutInterval);
		SurveyConfig.creatInist().setRoadStakeoutFake(zeroPrefixed);

		int kiloMeters = (int)(displayMiles / 1000);
		float mile = (float)(displayMiles - kiloMeters * 1000);
		String mileStr = String.format(Locale.ENGLISH, "%.4f", mile);

		if (mileStr.endsWith(".0000")) {
			mileStr = mileStr.substring(0, mileStr.length() - 5);
		}

		String name = "K" + kiloMeters + "+";
		if (zeroPrefixed) {
			name += "0" + mileStr;
		} else {
			name += mileStr;
		}

		// --- Print offset suffix. ---
		String offname = "";
		if (SurveyConfig.creatInist().getRoadStakeoutLofttype() == 0) {
			offname = "L";
		} else if (SurveyConfig.creatInist().getRoadStakeoutLofttype() == 1) {
			offname = "M";
		} else if (SurveyConfig.creatInist().getRoadStakeoutLofttype() == 2) {
			offname = "R";
		}

		loftPoint.setPointName(name + offname);

		// Only type 0 publishes a single offset point here; any other type takes the tilt branch,
		// whereas the step buttons test for type 1.
		if (SurveyConfig.creatInist().getRoadStakeoutType() == 0) {
			loftCoordinate = TrdUtils.pointAlongOffset(currentMiles, SurveyConfig.creatInist()
							.getRoadStakeoutLofttype(), roadStations,
					roadOffsetsLeft, roadCurveStarts, roadCurveEnds, roadCurveTypes, roadCurveParams);
			loftPoint.setPos(new Position3d(loftCoordinate), CoordType.CT_NEH);
			EventBus.getDefault().post(new EventStakeOutChange(loftPoint, loftCoordinate.angle));
		} else { // Tilting road.
			lineStart = TrdUtils.pointAlongOffset(currentMiles,
					0, roadStations, roadOffsetsLeft, roadCurveStarts, roadCurveEnds, roadCurveTypes, roadCurveParams);
			lineEnd = TrdUtils.pointAlongOffset(currentMiles,
					2, roadStations, roadOffsetsLeft, roadCurveStarts, roadCurveEnds, roadCurveTypes, roadCurveParams);
			lineMid = TrdUtils.pointAlongOffset(currentMiles,
					1, roadStations, roadOffsetsLeft, roadCurveStarts, roadCurveEnds, roadCurveTypes, roadCurveParams);
			stakeLine = new LineSegment(lineStart, lineEnd);
			pointNamePrefix = name;
		}
	}

	/**
	 * Replaces this fragment's overlays with a fresh set: the tilt cross line, a circle of radius
	 * stakeoutLimit around the stake, a dashed line from stake to user, the stake marker and, when
	 * available, a tilt arc. Everything is appended after the existing overlays, so it draws on
	 * top of them.
	 */
	public void drawStakeout(Position3d currentPos, Position3d stakePoint, double distValue) {

		mapView.getOverlays().removeAll(overlayManager);
		overlayManager.clear();

		if (SurveyConfig.creatInist().getRoadStakeoutType() == 1 && lineEnd != null) {
			// --- Draw the cross line from its start point to its end point. ---
			Label infoLabel = new Label();
			List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
			Position3d start = new Position3d(lineStart);
			Position3d end = new Position3d(lineEnd);
			Position3d blh1 = null, blh2 = null;
			if (project != null && project.getCoordinateSystemDatum().getmProjetion().getPrjType() != ProjectionType.NONE) {
				blh1 = CoordTransf.xyh_BLH(start, project.getCoordinateSystemDatum(), false);
				blh2 = CoordTransf.xyh_BLH(end, project.getCoordinateSystemDatum(), false);
			}

			// The cross-line ends use geographic positions converted only when a projection
			// exists, and marsCoordinates selects which GeoPoint conversion applies.
			if (marsCoordinates) {
				geoPoints.add(blh1.ToMarsGeoPoint());
			} else {
				geoPoints.add(blh1.ToGeoPoint());
			}
			if (marsCoordinates) {
				geoPoints.add(blh2.ToMarsGeoPoint());
			} else {
				geoPoints.add(blh2.ToGeoPoint());
			}

			float width = getResources().getDisplayMetrics().scaledDensity * 2.0F;
			int color = Color.parseColor("#706BA0");
			Polyline polyline0 = Utilities.CreatePolyline(mapView, color, width, geoPoints);
			polyline0.setVisible(true);
			if (marsCoordinates) {
				polyline0.setInfoWindowLocation(blh1.ToMarsGeoPoint());
			} else {
				polyline0.setInfoWindowLocation(blh1.ToGeoPoint());
			}

			TextInfoWindow tiw = new TextInfoWindow(mapView, infoLabel);
			polyline0.setInfoWindow(tiw);
			polyline0.setOnClickListener(new Polyline.OnClickListener() {
				@Override
				public boolean onClick(Polyline polyline, MapView mapView, GeoPoint eventPos) {
					return false;
				}
			});
			overlayManager.add(polyline0);
		}

		Label infoLabel = new Label();
		SymbolBitmap symbolBitmap =
				((PointSymbol) SymbolFactory.CreateStakeOutPointSymbol().get(1)).getSymbolBitmap();
		
		Drawable drawable = ImageUtils.SymbolBitmapToDrawable(getActivity(), symbolBitmap);
		GeoPoint point = marsCoordinates ?
				stakePoint.ToMarsGeoPoint() : stakePoint.ToGeoPoint();
		
		int fillColor = Color.GREEN;
		float lineWidth = 1;
		float radius = stakeoutLimit;
		// The circle is drawn filled once the user is within the limit, and as an outline
		// otherwise, giving a visible cue of being on the point.
		if (distValue <= radius) {
			Polygon circle = Utilities.CreateCirclePolygon(mapView, fillColor, lineWidth, radius, point);
			overlayManager.add(circle);
		} else {
			Polyline circle = Utilities.CreateCircle(mapView, fillColor, lineWidth, radius, point);
			overlayManager.add(circle);
		}

		LineSymbol lineSymbol = SymbolFactory.CreateActiveStakeOutLineSymbol(getActivity());
		float[] dashes = lineSymbol.getDashFloatPattern();
		DashPathEffect pathEffect = null;
		// A dash pattern from the active stakeout line symbol, if it has one, makes the
		// user-to-stake line dashed.
		if (dashes != null) {
			pathEffect = new DashPathEffect(dashes, 1);
		}

		// --- Line from the stake point to the current position. ---
		List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
		if (marsCoordinates) {
			geoPoints.add(stakePoint.ToMarsGeoPoint());
		} else {
			geoPoints.add(stakePoint.ToGeoPoint());
		}
		if (marsCoordinates) {
			geoPoints.add(currentPos.ToMarsGeoPoint());
		} else {
			geoPoints.add(currentPos.ToGeoPoint());
		}
		int color = lineSymbol.getLineColor();
		int width = (int) lineSymbol.getLineWidth();
		Polyline polyline0 = Utilities.CreatePolylinePath(mapView, color, width, geoPoints);

		// Make the line dashed.
		Paint paint0 = polyline0.getPaint();
		if (pathEffect != null) {
			paint0.setPathEffect(pathEffect);
		}

		polyline0.setVisible(true);
		polyline0.setOnClickListener(new Polyline.OnClickListener() {
			@Override
			public boolean onClick(Polyline polyline, MapView mapView, GeoPoint eventPos) {
				return false;
			}
		});
		overlayManager.add(polyline0);

		// The marker is anchored at the symbol's hot point, so the icon's reference pixel sits on
		// the stake position.
		Marker marker = Utilities.createMarker(mapView, drawable, point,
							symbolBitmap.getHotpoint_x(), symbolBitmap.getHotpoint_y());
		marker.setEnabled(true);
		TextInfoWindow tiw = new TextInfoWindow(mapView, infoLabel);
		marker.setTitle("");
		marker.setInfoWindow(tiw);
		overlayManager.add(marker);

		// Draw tilt plane circle.
		GpsObservationStatus gos = null;
		if (app.getGnssService() != null && app.getGnssService().getGNSS() != null) {
			gos = app.getGnssService().getGNSS();
			// Draws the tilt arc only when the receiver reports tilt status 1 and the device is in
			// tilt mode; its size is the sine of the tilt angle in degrees, so 30° gives 0.5.
			if (gos.getTiltStatus() == 1 && app.getGnssService().GetDevice().isMbTiltState()) {

				float tiltAngle = gos.getfTiltDirection();
				float altitudeAngle = (float) gos.getfTiltAngle();
				altitudeAngle = (float) Math.sin(altitudeAngle * Math.PI / 180);
				
				point = marsCoordinates ?
						currentPos.ToMarsGeoPoint() : currentPos.ToGeoPoint();
				
				int configColor = Color.DKGRAY;
				float configWidth = 1f;
				Polygon fillArc = Utilities.CreateArc(mapView, configColor, configWidth,
						altitudeAngle, tiltAngle, 2f, point);

				overlayManager.add(fillArc);
			}
		}

		OverlayManager manager = mapView.getOverlayManager();
		manager.addAll(manager.size(), overlayManager);
		mapView.invalidate();
	}

	/**
	 * Reloads the distance limit, tone and prompt style on every resume, so changed settings take
	 * effect without recreating the view; the base class's stake radius follows the same limit.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		surveyConfig.getStakeOutDisLimit();
		stakeoutLimit = surveyConfig.getStakeOutDisLimit2();
		stakeOutRadius = stakeoutLimit;
		loftTone = surveyConfig.getLoftTone();
		loftPromptType = surveyConfig.getLoftPromptType();
		refreshSurveyStatus();
	}


	/**
	 * One-time setup, which must precede the event handlers: it creates the handler, registers for
	 * events, applies the saved base map, loads settings and layers, and raises the GGA rate.
	 */
	@Override
	protected void initView()
	{
		super.initView();

		handler = new Handler();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		app.keepScreenOn = true;

		BaseMapType baseMapType = ProjectConfig.creatInist().getBaseMap();
		EventBus.getDefault().post(new EventBaseMap(baseMapType));

		surveyConfig = SurveyConfig.creatInist();
		pointName = pointDao.GeneratePointName();
		pointCode = "";
		antHeight  = SystemConfig.creatInist().getAntRealVerticalHeight();
		displayFycjdLayoutPt= surveyConfig.getDisplayFYCJDLayoutPt();

		reloadLayers();

		if (app.getGnssService() != null && app.getGnssService().getGNSS() != null) {
			app.getGnssService().GetDevProceduer().changeGGAFrequence(true);
		}

		// Derives the axis flips from the projection: X not north sets flipY, Y not east sets
		// flipX, and a negative scale toggles both. For example, X not north, Y east and scale −1
		// end with flipY false and flipX true.
		if (project != null) {
			if (!project.getCoordinateSystemDatum().getmProjetion().getXNorth()) {
				flipY = true;
			}
			if (!project.getCoordinateSystemDatum().getmProjetion().getYEast()) {
				flipX = true;
			}
			if (project.getCoordinateSystemDatum().getmProjetion().getdScale() < 0) {
				flipX = !flipX;
				flipY = !flipY;
			}
			navigateView.flipX = flipX;
			navigateView.flipY = flipY;
		}
	}

	/**
	 * After a successful store it refreshes the next point name, plays the survey tone, and adds
	 * the point to the map when enabled. Outside tilt mode it also advances to the next station,
	 * so the user can stake point after point.
	 */
	private boolean saveSurveyPoint(PointSurveyPoint pnt){
		boolean blnSaved = pointDao.addUpdateSurveyPoint(pnt);

		if(blnSaved){

			pointName= pointDao.GeneratePointName();
			if (surveyConfig.getSurveyTone()) {
				SoundPlayer.playSurveySound();
			}
			if (displayFycjdLayoutPt) {
				EventBus.getDefault().post(
						new EventOverlayAdd(pointType.toString(), pnt.getPointName())
				);
			}


			if (SurveyConfig.creatInist().getRoadStakeoutType() != 1) {
				//Update next station or offset point
				onClickPointLineLoftDown(null);
			}

		}
		return blnSaved;
	}



	/**
	 * Writes an optional smoothing report from the collected samples and then saves the point.
	 * Hotkey mode 2 exports an HTML control report to a time-stamped file in the configured zone;
	 * other modes append text lines to the configured report file.
	 */
	@Override
	public void onPointSaved(PointSurveyPoint pnt)
	{
		//Save report data.
		if(surveyConfig.getSmoothReport() && smoothReportPoints != null && smoothReportPoints.size() > 0){

			String strFileName;
			String strAllFile;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			formatter.setTimeZone(TimeZone.getTimeZone(SystemConfig.creatInist().getZoneTimeStr()));

			if(SurveyConfig.creatInist().getSurveyHotkey() == 2){

				strFileName = "Report_Control_" + formatter.format(new java.util.Date())+".html";
				strAllFile = TBDUtils.getProjectDirectory() + "/" +
						app.getCurrentProject().getProjectName() + "/" + strFileName;

			}else{
				//Text report file.
				strAllFile = TBDUtils.getProjectDirectory() + "/" +
						app.getCurrentProject().getProjectName() + "/" + SurveyConfig.creatInist().getSmoothReportName();
			}

			//Write / Append data.
			if(surveyConfig.getSurveyHotkey()!=2){
				BufferedWriter writer = null;
				try {
					writer = new BufferedWriter(new FileWriter(strAllFile, true));
				} catch (Exception e) { // INFO: ignore.
				}

				PointSurveyPoint pntStored ;
				if (writer != null) {
					try {
						// Each line carries the saved point's name and code with one sample's
						// coordinates. Heights are corrected by the sample's antenna height minus
						// the final one, so H 10.000 with antenna heights 1.8 and 2.0 is written
						// as 9.8000.
						for (int i = 0; i < smoothReportPoints.size(); i++) {
							pntStored = smoothReportPoints.get(i);
							writer.write(pnt.getPointName());
							writer.write(",");
							writer.write(pnt.getCode());
							writer.write(",");

							writer.write(String.format(Locale.ENGLISH, "%.4f,", pntStored.getN()));
							writer.write(String.format(Locale.ENGLISH, "%.4f,", pntStored.getE()));
							writer.write(String.format(Locale.ENGLISH, "%.4f,", pntStored.getH() + pntStored.getAntHeight() - pnt.getAntHeight()));

							writer.write(String.format(Locale.ENGLISH, "%.9f,", pntStored.getLat84()));
							writer.write(String.format(Locale.ENGLISH, "%.9f,", pntStored.getLon84()));
							writer.write(String.format(Locale.ENGLISH, "%.4f,", pntStored.getHeight() + pntStored.getAntHeight() - pnt.getAntHeight()));

							//Time
							String strTime = TimeUtilities.long2StringTime(pntStored.getTime().getTime());
							writer.write(strTime);
							writer.write("\r\n");

						}
					} catch (Exception e) { // INFO: ignore.
					} finally {
						// be sure to close the file
						try {
							writer.close();
						} catch (Exception e) { // INFO: ignore.
						}
					}
				}
			}else {
					HtmlUtils.exportControlHTML(getActivity(), strAllFile, pnt, smoothReportPoints, project);
			}
		}

		// The point is saved whether or not the report was written, since report errors are
		// swallowed above.
		saveSurveyPoint(pnt);
	}
}
