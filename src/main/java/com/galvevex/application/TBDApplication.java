/*
 * Holds app-wide state for the surveying app: the activity stack, the current project, the GNSS
 * service and a set of status flags that screens set and read. Coordinate helpers convert between
 * WGS84 latitude/longitude/height and the project's plane coordinates, optionally adding the
 * project's base shift. The sync methods rewrite every stored control, loft and survey point
 * through the project's datum. The current project is loaded lazily from the name in ProjectConfig
 * and cached until setProject replaces it; the sync and conversion methods read that cached field
 * directly, so it must be set by getCurrentProject or setProject before they run.
 */
package com.galvevex.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.galvevex.tbd.R;
import com.galvevex.view.LoadingDialog;
import com.garrobex.config.ProjectConfig;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.PointControlPoint;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.PointLoftPoint;
import com.garrobex.databases.PointLoftPointDao;
import com.garrobex.databases.PointParameter;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.databases.Project;
import com.garrobex.databases.ProjectDao;
import com.garrobex.gps.GNSSService;
import com.garrobex.gps.GpsDataLogger;
import com.garrobex.log.LogHandler;
import com.garrobex.net.NtripClient;
import com.garrobex.net.NtripServer;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.CoordUtils;
import com.garrobex.utils.TBDUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.BuildConfig;
import org.xutils.x;

public class TBDApplication extends Application {
	/**
	 * Activities registered through addActivity, without duplicates; removeActivity,
	 * finishAllActivities and exitApp finish them from here.
	 */
	private List<Activity> activities = new ArrayList<Activity>();
	private Project currentProject;
	private GNSSService gnssService = null;
	private boolean projectOpened = false;
	private boolean shiftEnabled = false;
	private boolean projectReady = false;
	private boolean pointsLoaded = false;
	/**
	 * Both lists are handed out by reference through their getters, so callers fill and read this
	 * same shared list.
	 */
	private List<PointParameter> controlPointParams = new ArrayList<>();
	private List<PointParameter> surveyPointParams = new ArrayList<>();
	public boolean keepScreenOn = false;
	public boolean autoSave = false;
	public boolean debugMode = false;
	public String sessionName;
	public String sessionPath;
	public int selectedIndex = -1;
	public void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}
	public void removeActivity(Activity activity) {
		if (activities.contains(activity)) {
			activities.remove(activity);
			// Removal also finishes the activity, so callers need not call finish themselves.
			activity.finish();
		}
	}
	public GNSSService getGnssService() {
		return gnssService;
	}
	public void setProjectOpened(boolean projectOpened) {
		this.projectOpened = projectOpened;
	}
	public boolean isProjectReady() {
		return projectReady;
	}
	public boolean isShiftEnabled() {
		return shiftEnabled;
	}
	public boolean hasValidCurrentProject() {
		// A stored name whose project no longer exists is cleared from ProjectConfig and its
		// record is deleted, so the next call stops at the empty-name test and returns false.
		String curProject = ProjectConfig.creatInist().getCurrentProjectName();
		if (TextUtils.isEmpty(curProject)) {
			return false;
		}
		ProjectDao dao = new ProjectDao();
		boolean isExist = TBDUtils.IsProjectExist(curProject);
		if (!isExist) {
			ProjectConfig.creatInist().setCurrentProjectName("");
			List<String> array = new ArrayList<>();
			array.add(curProject);
			dao.DeleteDataByIDs(array);
			return false;
		}
		return true;
	}
	public boolean isPointsLoaded() {
		return pointsLoaded;
	}
	public boolean isProjectOpened() {
		return projectOpened;
	}
	public void syncControlPoints() {
		// Re-derives each control point's second coordinate set from its stored one: a BLH point
		// gets fresh N/E/H from the transform's X/Y/Z, and an NEH point gets fresh WGS84
		// lat/lon/height. A point of any other coord type is transformed from a default
		// Position3d. Each result is written back with addUpdateControlPoint.
		PointControlPointDao dao = new PointControlPointDao(currentProject.getProjectName());
		List<PointControlPoint> list = dao.queryAllData();
		for (int i = 0; i < list.size(); i++) {
			AbstractPoint srcPt = list.get(i);
			Position3d srcPos = new Position3d();
			if (srcPt.getCoordType() == CoordType.CT_BLH) {
				srcPos.setValues(srcPt.getLat84(), srcPt.getLon84(), srcPt.getHeight());
			} else if (srcPt.getCoordType() == CoordType.CT_NEH) {
				srcPos.setValues(srcPt.getN(), srcPt.getE(), srcPt.getH());
			}
			Position3d dstPos = CoordUtils.coordTransByCoordDatum(currentProject, srcPos, srcPt.getCoordType());
			PointControlPoint dstPt = new PointControlPoint(srcPt.getPointName(), srcPt.getCode(), srcPos,
					srcPt.getCoordType());
			if (srcPt.getCoordType() == CoordType.CT_BLH) {
				dstPt.setN(dstPos.getX());
				dstPt.setE(dstPos.getY());
				dstPt.setH(dstPos.getZ());
			} else {
				dstPt.setLat84(dstPos.getLat());
				dstPt.setLon84(dstPos.getLon());
				dstPt.setHeight(dstPos.getHeight());
			}
			dao.addUpdateControlPoint(dstPt);
		}
	}
	public void syncLoftPoints() {
		// Same procedure as syncControlPoints, applied to loft points and saved with
		// addUpdateLoftPoint.
		PointLoftPointDao dao = new PointLoftPointDao(currentProject.getProjectName());
		List<PointLoftPoint> list = dao.queryAllData();
		for (int i = 0; i < list.size(); i++) {
			AbstractPoint srcPt = list.get(i);
			Position3d srcPos = new Position3d();
			if (srcPt.getCoordType() == CoordType.CT_BLH) {
				srcPos.setValues(srcPt.getLat84(), srcPt.getLon84(), srcPt.getHeight());
			} else if (srcPt.getCoordType() == CoordType.CT_NEH) {
				srcPos.setValues(srcPt.getN(), srcPt.getE(), srcPt.getH());
			}
			Position3d dstPos = CoordUtils.coordTransByCoordDatum(currentProject, srcPos, srcPt.getCoordType());
			PointLoftPoint dstPt = new PointLoftPoint(srcPt.getPointName(), srcPt.getCode(), srcPos,
					srcPt.getCoordType());
			if (srcPt.getCoordType() == CoordType.CT_BLH) {
				dstPt.setN(dstPos.getX());
				dstPt.setE(dstPos.getY());
				dstPt.setH(dstPos.getZ());
			} else {
				dstPt.setLat84(dstPos.getLat());
				dstPt.setLon84(dstPos.getLon());
				dstPt.setHeight(dstPos.getHeight());
			}
			dao.addUpdateLoftPoint(dstPt);
		}
	}
	public void syncSurveyPoints() {
		PointSurveyPointDao dao = new PointSurveyPointDao(currentProject.getProjectName());
		List<PointSurveyPoint> list = dao.queryAllSurveyPoint();
		for (int i = 0; i < list.size(); i++) {
			PointSurveyPoint srcPt = list.get(i);
			// PT_JZD points keep their WGS84 values; the transformed position goes into the
			// reference-base fields instead, and a point whose lat, lon and height are all zero is
			// skipped and not saved.
			if (srcPt.getPointType() == PointType.PT_JZD.getIndexId()) {
				Position3d srcPos = new Position3d();
				srcPos.setValues(srcPt.getLat84(), srcPt.getLon84(), srcPt.getHeight());
				if (!(srcPt.getLat84() == 0 && srcPt.getLon84() == 0 && srcPt.getHeight() == 0)) {
					Position3d dstPos = CoordUtils.coordTransByCoordDatum(currentProject, srcPos, CoordType.CT_BLH);
					srcPt.setRefBaseLat(dstPos.getX());
					srcPt.setRefBaseLon(dstPos.getY());
					srcPt.setRefBaseAlt(dstPos.getZ());
					dao.addUpdateSurveyPoint(srcPt);
				}
			} else {
				Position3d dstPos = new Position3d();
				if (srcPt.getCoordType() == CoordType.CT_BLH) {
					dstPos.setValues(srcPt.getLat84(), srcPt.getLon84(), srcPt.getHeight());
				} else if (srcPt.getCoordType() == CoordType.CT_NEH) {
					dstPos.setValues(srcPt.getN(), srcPt.getE(), srcPt.getH());
				}
				// The point is updated in place, unlike the control and loft sync, which build a
				// new object to save.
				dstPos = CoordUtils.coordTransByCoordDatum(currentProject, dstPos, srcPt.getCoordType());
				if (srcPt.getCoordType() == CoordType.CT_BLH) {
					srcPt.setN(dstPos.getX());
					srcPt.setE(dstPos.getY());
					srcPt.setH(dstPos.getZ());
				} else {
					srcPt.setLat84(dstPos.getLat());
					srcPt.setLon84(dstPos.getLon());
					srcPt.setHeight(dstPos.getHeight());
				}
				dao.addUpdateSurveyPoint(srcPt);
			}
		}
	}
	public void finishAllActivities() {
		// Finishes in registration order, then empties the list so a repeated call does nothing.
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
	@Override
	public void onCreate() {
		// Set before the xUtils init below so the static context is already available to later
		// start-up code.
		TBDUtils.appContext = this;
		super.onCreate();
		x.Ext.init(this);
		x.Ext.setDebug(BuildConfig.DEBUG);
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Stops the LogHandler's save thread; Android calls onTerminate only on emulators, so this
		// does not run on real devices.
		LogHandler.getInstance(this).stopSaveLogThread();
	}
	public void setPointsLoaded(boolean pointsLoaded) {
		this.pointsLoaded = pointsLoaded;
	}
	public List<PointParameter> getControlPointParams() {
		return controlPointParams;
	}
	public void startActivityWithExtras(Activity aty, Class target, String acTitle, String selectItem,
			int requestCode) {
		// No screen opens until a project is open; the user gets a sound toast instead, and no
		// result callback follows.
		if (!projectOpened) {
			AndroidUtil.SoundToast(aty, R.string.public_tips_please_open_project);
			return;
		}
		Intent it = new Intent(this, target);
		if (!TextUtils.isEmpty(acTitle)) {
			it.putExtra("ACTION_BAR_TITLE", acTitle);
		}
		if (!TextUtils.isEmpty(selectItem)) {
			it.putExtra("SELECT_POINT", selectItem);
		}
		// Empty title or selection strings add no extras, which is how startActivity opens a
		// screen with defaults and request code 0.
		aty.startActivityForResult(it, requestCode);
	}
	public Position3d toLocalCoords(Position3d blh) {
		// The input is returned as is when there is no project, no projection or no base shift
		// needed. Otherwise the point is projected to plane coordinates, shifted, and projected
		// back; for example, a projected north of 1000.0 with an N shift of 0.25 becomes 1000.25
		// before the return to BLH.
		if (currentProject == null || currentProject.getCoordinateSystemDatum().getmProjetion().getPrjType() == ProjectionType.NONE
				|| !currentProject.IsNeedBaseShift()) {
			return blh;
		}
		Position3d pos = CoordTransf.BLH84_XYh(blh, currentProject.getCoordinateSystemDatum());
		Position3d shifted = applyBaseShift(pos);
		// Copies the shifted values into pos so the back-projection uses them.
		pos.setValues(shifted.getX(), shifted.getY(), shifted.getZ());
		return CoordTransf.xyh_BLH(pos, currentProject.getCoordinateSystemDatum(), false);
	}
	public void showRefreshDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.public_tips);
		builder.setMessage(R.string.project_attribute_tips_refresh_point_db_data);
		builder.setNegativeButton(R.string.public_cancel, null);
		builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				final LoadingDialog loadingDialog = new LoadingDialog(context, R.style.style_transparent_no_title);
				loadingDialog.setMessage(R.string.data_source_data_Link);
				// The loading dialog cannot be dismissed by the user, so it stays until all three
				// syncs finish.
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.show();
				// The three sync passes run off the UI thread in a fixed order: survey, then
				// control, then loft. The dismiss is posted to the main looper because the dialog
				// must be touched on the UI thread.
				x.task().run(new Runnable() {
					@Override
					public void run() {
						syncSurveyPoints();
						syncControlPoints();
						syncLoftPoints();
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();
							}
						});
					}
				});
			}
		});
		builder.setCancelable(false);
		builder.show();
	}
	public void startActivity(Activity aty, Class target) {
		startActivityWithExtras(aty, target, "", "", 0);
	}
	public Project getCurrentProject() {
		// Cached after the first lookup; a project switched in ProjectConfig is not picked up
		// until setProject replaces this field.
		if (currentProject != null) {
			return currentProject;
		}
		String curProject = ProjectConfig.creatInist().getCurrentProjectName();
		if (curProject.isEmpty()) {
			return null;
		}
		ProjectDao dao = new ProjectDao();
		// A null lookup result leaves the cache empty, so the next call queries again.
		currentProject = dao.QueryDataByID(curProject);
		return currentProject;
	}
	public Position3d shiftPosition(double x, double y, double z) {
		Project curPrj = getCurrentProject();
		// The shift is added only when the project is marked opened and it has a base-shift point;
		// otherwise the values come back unchanged in a new Position3d. Example: (100, 200, 10)
		// with shifts (0.5, -0.2, 0.1) gives (100.5, 199.8, 10.1).
		if (isProjectOpened()) {
			PointSurveyPoint spt = curPrj.GetBaseShift();
			if (spt != null) {
				x += spt.getNshift();
				y += spt.getEShift();
				z += spt.getHShift();
				return new Position3d(x, y, z);
			}
		}
		return new Position3d(x, y, z);
	}
	public void setShiftEnabled(boolean shiftEnabled) {
		this.shiftEnabled = shiftEnabled;
	}
	public Position3d toBlh(Position3d xyh) {
		if (xyh == null) {
			return null;
		}
		// Without a project or a projection, a fresh default Position3d is returned rather than
		// the input.
		if (currentProject == null || currentProject.getCoordinateSystemDatum().getmProjetion().getPrjType() == ProjectionType.NONE) {
			return new Position3d();
		}
		return CoordTransf.xyh_BLH(xyh, currentProject.getCoordinateSystemDatum(), false);
	}
	public Position3d applyBaseShift(Position3d sourcePos) {
		// Returns a new position; sourcePos itself is left unchanged.
		return shiftPosition(sourcePos.getX(), sourcePos.getY(), sourcePos.getZ());
	}
	public void exitApp(Context context) {
		// Each service is stopped only if it is running. Activities are finished before
		// System.exit ends the process, since nothing after that call runs.
		GpsDataLogger gpsDataLogger = GpsDataLogger.CreateInist();
		if (gpsDataLogger.IsLogging()) {
			gpsDataLogger.StopLog();
		}
		if (NtripClient.GetNtripInstacne().NtripIsWroked()) {
			NtripClient.GetNtripInstacne().StopNtrip(true);
		}
		if (NtripServer.GetNtripServerInstance().IsNtripServerWorked()) {
			NtripServer.GetNtripServerInstance().StopNtripServer(true);
		}
		if (gnssService != null) {
			gnssService.stopSelf();
		}
		finishAllActivities();
		setProjectOpened(false);
		Log.d("TBD", "++++++++++TBD exit safely++++++++++++++++");
		System.exit(0);
	}
	public void setGnssService(GNSSService gnssService) {
		this.gnssService = gnssService;
	}
	public void setProject(Project p) {
		this.currentProject = p;
	}
	public void setProjectReady(boolean projectReady) {
		this.projectReady = projectReady;
	}
	public List<PointParameter> getSurveyPointParams() {
		return surveyPointParams;
	}
	public Position3d toXyh(Position3d blh, boolean applyShift) {
		if (blh == null) {
			return null;
		}
		Position3d tmp = null;
		// Returns null both for a null input and when there is no project or projection.
		// applyShift adds the base shift only when the project also needs one.
		if (currentProject != null && currentProject.getCoordinateSystemDatum().getmProjetion().getPrjType() != ProjectionType.NONE) {
			tmp = CoordTransf.BLH84_XYh(blh, currentProject.getCoordinateSystemDatum());
			if (applyShift) {
				if (currentProject.IsNeedBaseShift()) {
					Position3d pos = applyBaseShift(tmp);
					// Copies the shifted values back into tmp so the projected object is what gets
					// returned.
					tmp.setValues(pos.getX(), pos.getY(), pos.getZ());
				}
			}
		}
		return tmp;
	}
}
