/*
 * Runs the point stake-out screen on a map. The user picks a target point from the loft-point
 * list, and on each timed GNSS refresh the fragment compares the target's plane coordinates with
 * the receiver's. It then updates the direction arrow, the text prompt and the tolerance sounds,
 * and redraws a tolerance circle, a guide line and a marker over the base map. Measuring a point
 * (button or hot key 133) calls startSurvey, and the recordPoint override builds the stored point,
 * which ends in onPointSaved and then saveSurveyPoint; that marks the target as staked out and
 * steps to the next name in pointNames. Base-map and CAD-file choices go through chained dialogs
 * that write ProjectConfig and post EventBaseMap, while initData registers for EventBus and raises
 * the GGA rate and onDestroyView undoes both.
 */
package com.galvevex.survey.fragment;

import android.app.Activity;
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
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevex.project.LoftPointActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseMapFragment;
import com.galvevex.view.NavigateImageView;
import com.galvevex.view.TipCircleImageView;
import com.garrobex.config.DataSourceConfig;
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
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.SymbolBitmap;
import com.garrobex.eventbus.EventBaseMap;
import com.garrobex.eventbus.EventFixedTimeRefresh;
import com.garrobex.eventbus.EventHighFixedTimeRefresh;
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
 * 基础放样 地图模式
 *
 */
@ContentView(R.layout.layout_fragment_point_loft_map)
public class PointLoftMapFragment extends BaseMapFragment implements DialogDrawSurveyFragment.OnPointSavedListener {
	/**
	 * Name given to the next point when it is saved without the confirmation dialog; initData and
	 * each successful save refill it from pointDao.GeneratePointName().
	 */
	private String pointName;		
	/**
	 * Code remembered from the last saved point; it is passed into the confirmation dialog's
	 * arguments.
	 */
	private String code;				
	/**
	 * Antenna height remembered from the last saved point and set on points saved without
	 * confirmation.
	 */
	private float antennaHeight;	
    /**
     * Tolerance radius, reloaded in onResume; it decides the sounds, the circle size and whether
     * the circle is drawn as a Polygon or a Polyline.
     */
    private float stakeOutLimit;
    /**
     * When false, neither the in-tolerance sound nor the leaving-tolerance warning plays.
     */
    private boolean loftTone;
	
    ///<summary>
    ///提示是否东反向(导航箭头)
    ///</summary>
    boolean eastReversed = false;
    
    ///<summary>
    ///提示是否北反向(导航箭头)
    ///</summary>
    boolean northReversed = false;
    
    /**
     * Ordered loft-point names used by next/previous navigation; only onActivityResult loads it,
     * so it stays null until a point is chosen from the list screen.
     */
    private List<String> pointNames = null;
	/**
	 * Type stamped on the PointSurveyPoint built in recordPoint; createCadPointOverlay resets it
	 * to PT_FYCJD before each survey.
	 */
	private PointType pointType = PointType.PT_FYCJD;

	private SurveyConfig surveyConfig = null;
    /**
     * Selects the prompt layout: LPT_ESWN gives north/east/height offsets, and any other value
     * gives forward/right offsets rotated by the map rotation.
     */
    private LoftPromptType promptType = LoftPromptType.LPT_ESWN;

	private BaseMapFragment.LayerLoadTask loadTask = null;
	/**
	 * Created in initData; it runs the delayed alarm reset and is emptied in onDestroyView so no
	 * reset runs after the view is gone.
	 */
	private Handler handler = null;
	/**
	 * Time of the last automatic re-centre; re-centring is held to at most once every 3000 ms.
	 */
	private long lastReportTime = 0L;
	/**
	 * Time of the last processed refresh, used both for the 500 ms throttle and as the clock for
	 * the re-centre interval.
	 */
	private long currentTime = 0L;
	/**
	 * True while the in-tolerance sound cycle runs; it keeps the sound from restarting on every
	 * refresh and triggers the warning sound once on leaving the circle.
	 */
	private boolean alarmActive = false;
	/**
	 * Last distance to the target; it starts at -1 and keeps its previous value on refreshes where
	 * either plane position is missing.
	 */
	private double distance = -1.0;
	/**
	 * Overlays for the current target (circle, guide line, marker, tilt arc), removed from the map
	 * and rebuilt on every drawStakeOutOverlays call.
	 */
	public DefaultOverlayManager stakeOutOverlays = new DefaultOverlayManager(null);

	// state view
	@ViewInject(R.id.idFrameLayoutLoftMapStateBar)
	FrameLayout stateBarFrame;
	@ViewInject(R.id.idIvLoftMapStateBar)
	ImageView stateBarImage;
	@ViewInject(R.id.idTvStakeoutTip)
	TextView stakeoutTipText;
	@ViewInject(R.id.idCircleTip)
	TipCircleImageView circleTipView;
	@ViewInject(R.id.idIvIncludeMapNavigate)
	NavigateImageView navigateImage;

	// 选择DXF文件作为CAD底图
	private DialogInterface.OnClickListener cadFileChoiceListener = new DialogInterface.OnClickListener() {
		// Stores the picked DXF file name with cadType 1 and clears cadGeoPoints before BM_CAD is
		// posted; which indexes cadFileList, filled in the same order as the names shown. With an
		// empty list the dialog only closes.
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			if (cadFileList.size() > 0) {
				ProjectConfig.creatInist().setCadType(1);
				String name = cadFileList.get(which).getName();
				ProjectConfig.creatInist().setCadName(name);
				cadGeoPoints.clear();
				EventBus.getDefault().post(new EventBaseMap(BaseMapType.BM_CAD));
			}
			dialogInterface.dismiss();
		}
	};

	// 选择离线地图文件
	private DialogInterface.OnClickListener offlineMapChoiceListener = new DialogInterface.OnClickListener() {
		// Saves the offline base map and the picked file name; which indexes mapFileList, filled
		// in the same order as the names shown, and baseMapType was already set by
		// baseMapChoiceListener before this dialog opened.
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			if (mapFileList.size() > 0) {
				ProjectConfig.creatInist().setBaseMap(BaseMapType.BM_OFFLINE);
				String name = mapFileList.get(which).getName();
				ProjectConfig.creatInist().setBaseMapOffline(name);
				EventBus.getDefault().post(new EventBaseMap(baseMapType));
			}
			dialogInterface.dismiss();
		}
	};

	/**
	 * Makes the multi-choice list act as one radio group for the base maps plus an independent CAD
	 * toggle in the last row: checking a base-map row unchecks the other base-map rows and leaves
	 * the CAD row alone. pendingIndexes, filled by onClickChangeBaseMap, turns the row position
	 * into a BaseMapType id, with 999 for the CAD row.
	 */
	private DialogInterface.OnMultiChoiceClickListener baseMapChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
			AlertDialog dialog = (AlertDialog) dialogInterface;
			int count = dialog.getListView().getCount();
			// 除最后一项(CAD)外，底图只能单选
			if (isChecked) {
				int last = count - 1;
				if (which != last) {
					for (int i = 0; i < last; i++) {
						if (i != which) {
							dialog.getListView().setItemChecked(i, false);
						}
					}
				}
			}
			baseMapType = BaseMapType.valueOf(pendingIndexes[which]);
			// CAD row: turning it on opens a DXF file chooser, and turning it off clears every
			// cached CAD geometry list and sets cadType 0 before BM_CAD is posted.
			if (which == count - 1) {
				dialogInterface.dismiss();
				dialog.getListView().getCheckedItemPositions();
				if (isChecked) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.layer_manage_dxf_load);
					File[] dxfFiles = TBDUtils.getMapsDirectory().listFiles(FileUtilities.sDxfMapFileFilter);
					cadFileList.clear();
					// With no DXF files only a toast is shown and cadType keeps its old value.
					if (dxfFiles.length > 0) {
						List<CharSequence> names = new ArrayList<>();
						for (File file : dxfFiles) {
							names.add(file.getName());
							cadFileList.add(file);
						}
						int index = names.indexOf(ProjectConfig.creatInist().getBaseMapOffline());
						builder.setSingleChoiceItems(names.toArray(new CharSequence[names.size()]), index,
								cadFileChoiceListener);
						builder.show();
					} else {
						Toast.makeText(getActivity(), R.string.layer_manage_dxf_none_tip, Toast.LENGTH_SHORT).show();
					}
				} else {
					cadGeoPoints.clear();
					geoTexts.clear();
					cadPointData.clear();
					cadLines.clear();
					cadPolylines.clear();
					cadLwPolylines.clear();
					cadCircles.clear();
					cadArcs.clear();
					cadTexts.clear();
					cadFaces.clear();
					ProjectConfig.creatInist().setCadType(0);
					EventBus.getDefault().post(new EventBaseMap(BaseMapType.BM_CAD));
				}
			} else {
				// Any base-map row closes the dialog at once, so one tap both selects and applies.
				dialogInterface.dismiss();
				// Offline maps need a file choice first and are saved in offlineMapChoiceListener;
				// other types are saved now and the stored offline file name is cleared.
				if (baseMapType == BaseMapType.BM_OFFLINE) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.layer_manage_offline_map);
					File[] offlineFiles = TBDUtils.getMapsDirectory().listFiles(FileUtilities.sOfflineMapFileFilter);
					mapFileList.clear();
					if (offlineFiles.length > 0) {
						List<CharSequence> names = new ArrayList<>();
						for (File file : offlineFiles) {
							names.add(file.getName());
							mapFileList.add(file);
						}
						int index = names.indexOf(ProjectConfig.creatInist().getBaseMapOffline());
						builder.setSingleChoiceItems(names.toArray(new CharSequence[names.size()]), index,
								offlineMapChoiceListener);
						builder.show();
					} else {
						Toast.makeText(getActivity(), R.string.layer_manage_offline_map_none_tip, Toast.LENGTH_SHORT).show();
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
	 * Builds the base-map list to match what can be offered: the two China-specific rows appear
	 * only for Chinese (set explicitly, or automatic with a ZH/CN locale), and the offline row
	 * only when the maps directory holds offline files. pendingIndexes is written in step with the
	 * rows kept and ends with 999 for the CAD row. Example: no offline files and a non-Chinese
	 * language give five rows mapped to ids 0, 1, 2, 4 and 999.
	 */
	@Event(R.id.idBtnLoftMapChangeBaseMap)
	private void onClickChangeBaseMap(View v) {
		CharSequence[] items;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		CharSequence[] values = BaseMapType.getEntries(getResources());
		File[] offlinemaps = TBDUtils.getMapsDirectory().listFiles(FileUtilities.sOfflineMapFileFilter);
		BaseMapType bm = ProjectConfig.creatInist().getBaseMap();
		boolean isLan = false;
		LanguageType type = SystemConfig.creatInist().getLanguageType();
		String lan = Locale.getDefault().getLanguage().toUpperCase();
		if (type == LanguageType.LT_CHINESE || (type == LanguageType.LT_AUTO && (lan.contains("ZH") || lan.contains("CN")))) {
			isLan = true;
		}

		if (offlinemaps.length > 0) {
			if (isLan) {
				items = new CharSequence[8];
				pendingIndexes[0] = 0;
				pendingIndexes[1] = 1;
				pendingIndexes[2] = 2;
				pendingIndexes[3] = 3;
				pendingIndexes[4] = 4;
				pendingIndexes[5] = 5;
				pendingIndexes[6] = 6;
				pendingIndexes[7] = 999;
				for (int i = 0, j = 0; i < values.length; i++, j++) {
					items[j] = values[i];
				}
			} else {
				items = new CharSequence[6];
				pendingIndexes[0] = 0;
				pendingIndexes[1] = 1;
				pendingIndexes[2] = 2;
				pendingIndexes[3] = 4;
				pendingIndexes[4] = 5;
				pendingIndexes[5] = 999;
				for (int i = 0, j = 0; i < values.length; i++) {
					if ((i == BaseMapType.BM_GPPGLE_CHINA_ROAD_ONLINE.getIndexId())
							||(i == BaseMapType.BM_GAODE.getIndexId())){

					}else{
						items[j] = values[i];
						j++;
					}
				}
			}
		} else {
			// Without offline files a saved offline base map cannot be shown, so it falls back to
			// BM_NONE both in config and for the check marks.
			if (bm == BaseMapType.BM_OFFLINE) {
				ProjectConfig.creatInist().setBaseMap(BaseMapType.BM_NONE);
				bm = BaseMapType.BM_NONE;
			}

			if (isLan) {
				items = new CharSequence[7];
				pendingIndexes[0] = 0;
				pendingIndexes[1] = 1;
				pendingIndexes[2] = 2;
				pendingIndexes[3] = 3;
				pendingIndexes[4] = 4;
				pendingIndexes[5] = 6;
				pendingIndexes[6] = 999;
				for (int i = 0, j = 0; i < values.length; i++) {
					if (i == BaseMapType.BM_OFFLINE.getIndexId()) {

					} else {
						items[j] = values[i];
						j++;
					}
				}
			} else {
				items = new CharSequence[5];
				pendingIndexes[0] = 0;
				pendingIndexes[1] = 1;
				pendingIndexes[2] = 2;
				pendingIndexes[3] = 4;
				pendingIndexes[4] = 999;
				for (int i = 0, j = 0; i < values.length; i++) {
					if ((i == BaseMapType.BM_OFFLINE.getIndexId())
							||(i == BaseMapType.BM_GPPGLE_CHINA_ROAD_ONLINE.getIndexId())
							||(i == BaseMapType.BM_GAODE.getIndexId())){

					} else {
						items[j] = values[i];
						j++;
					}
				}
			}
		}

		// Checks the row whose id matches the current base map, so at most one base-map row starts
		// checked.
		boolean[] flags = new boolean[items.length];
		for (int i = 0; i < flags.length; i++) {
			if (pendingIndexes[i] == bm.getIndexId()) {
				flags[i] = true;
			}
		}

		// If the stored CAD file is no longer in the maps directory the CAD setting is turned off;
		// otherwise the CAD row shows the file name and starts checked.
		if (ProjectConfig.creatInist().getCadType() != 0) {
			String cadpath = TBDUtils.getMapsDirectory() + "/" + ProjectConfig.creatInist().getCadName();
			if (!new File(cadpath).exists()) {
				ProjectConfig.creatInist().setCadType(0);
			} else {
				items[items.length - 1] = items[items.length - 1] + "(" + ProjectConfig.creatInist().getCadName() + ")";
				flags[flags.length - 1] = true;
			}
		}


		builder.setMultiChoiceItems(items, flags, baseMapChoiceListener);
		builder.show();
	}

	/**
	 * Opens the loft-point list with request code 1; onActivityResult then loads the picked point
	 * and centres on it.
	 */
	@Event(R.id.idBtnLoftMapSelectPoint)
	private void onClickLoftPointLibrary(View v) {
		if (!app.isProjectOpened()) {
			AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
			return;
		}
		if (!canSurvey()) {
			return;
		}

		Intent intent = new Intent(getActivity(), LoftPointActivity.class);
		if (!TextUtils.isEmpty(PointLoftMapFragment.class.getName())) {
			intent.putExtra("SELECT_POINT",
					PointLoftMapFragment.class.getName());
		}
		startActivityForResult(intent, 1);
	}

	/**
	 * Both step buttons refuse while no target is set and do nothing until pointNames has been
	 * loaded.
	 */
	@Event(R.id.idBtnMapLoftMoveDown)
	private void onClickPointLineLoftDown(View v) {
		moveToNextPoint();
	}

	@Event(R.id.idBtnMapLoftMoveUp)
	private void onClickPointLineLoftUp(View v) {
		moveToPreviousPoint();
	}
	
	/**
	 * Needs a target, because recordPoint computes the offset to pendingLoftPoint.
	 */
	@Event(R.id.idBtnMapLoftGetPoint)
	private void onClickPointSurvey(View v) {
		if (pendingLoftPoint == null) {
			AndroidUtil.SoundToast(getActivity(), R.string.loft_select_point);
			return;
		}

		createCadPointOverlay();
	}

	@Event(R.id.idIvLoftMapStateBar)
	private void onClickStateBarBotton(View v) {
		// Only VISIBLE and GONE are handled; a bar in any other state is left as it is.
		if (stateBarFrame.getVisibility() == View.VISIBLE) {
			stateBarFrame.setVisibility(View.GONE);
			stateBarImage.setImageResource(R.drawable.ic_open);
		} else if (stateBarFrame.getVisibility() == View.GONE) {
			stateBarFrame.setVisibility(View.VISIBLE);
			stateBarImage.setImageResource(R.drawable.ic_close);
		}
	}

	/**
	 * Main stake-out update: compares the target with the receiver in plane coordinates, then
	 * steers the arrow, the sounds, auto-centring and the text prompt, and redraws the overlays.
	 * pos1, the display position, is used for centring and drawing, while pos2, the raw position
	 * converted to plane, is what the offsets and distance use.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void OnEventFixedTimeRefresh(EventFixedTimeRefresh event) {

		// Events with a time of 0 bypass the 500 ms throttle; any other event arriving within 500
		// ms of the last processed one is dropped.
		if(event.getTime()!=0) {
			if (System.currentTimeMillis() - currentTime < 500) {
				return;
			}
		}
		currentTime = System.currentTimeMillis();

		if ((mapView == null) || (pendingLoftPoint == null) || (!canSurvey())) {
			return;
		}

        Position3d pos1 = getCurrentPosition();
        
        Position3d pos2 = toPlanePosition(getRawPosition());
        
        Double angle = getMapRotation();
        
        // 获取放样点的经纬度坐标
        Position3d refpos = pendingLoftPoint.getPos(CoordType.CT_BLH);
        Position3d pos3;
		// A target stored as BLH is projected to get its plane position; otherwise its N/E/H are
		// used as plane values and refpos is recomputed from them by planeToBlh.
		if(pendingLoftPoint.getCoordType()==CoordType.CT_BLH){
			pos3=toPlanePosition(refpos);
		}
		else {
			pos3 = new Position3d(pendingLoftPoint.getN(), pendingLoftPoint.getE(), pendingLoftPoint.getH());
			refpos=planeToBlh(pos3);
		}

        
        if ((pos3 != null) && (pos2 != null)) {

            // Offsets are target minus receiver, with X as north and Y as east, so positive values
            // mean the target lies north, east or above.
            Double dif_n = pos3.getX() - pos2.getX();
            Double dif_e = pos3.getY() - pos2.getY();
            Double dif_h = pos3.getZ() - pos2.getZ();

            //计算绘制方向箭头
            double bearing = Math.atan2(dif_e, dif_n);
            if (bearing < 0)
            	bearing += 2 * Math.PI;
            bearing = 90 - (bearing - getMapRotation()) * 180 / Math.PI;
            if (bearing < 0)
            	bearing += 360;

            navigateImage.setfBearing((float)bearing);
            navigateImage.postInvalidate();
            
            distance = Utilities.Length(pos3, pos2);

            // Inside the tolerance the stake-out sound plays and alarmActive blocks replays; the
            // runnable clears the flag after 1000 ms only if still inside, so the sound repeats
            // about once a second while the receiver stays in the circle.
            if ((distance <= stakeOutLimit)&&( loftTone)) {
                if (alarmActive == false) {
                    alarmActive = true;
                    SoundPlayer.playStakeOutSound();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if ((distance <= stakeOutLimit)&&( loftTone))
                                alarmActive = false;
                        }
                    }, 1000);
                }
            } else {
                // Leaving the circle while the cycle is active plays the warning sound once and
                // ends the cycle.
                if ((distance > stakeOutLimit)&&( loftTone) &&( alarmActive)) {
                    alarmActive = false;
                    SoundPlayer.playWarnSound();
                }
            }

            // Between the tolerance and 5 distance units the map re-centres on receiver and target
            // at most every 3000 ms. Example: with limit 0.05, a distance of 2.3 and 3.2 s since
            // the last re-centre it centres now, while at 0.04 or 6.0 it never does.
            if ((distance > stakeOutLimit) && (distance <= 5) && (currentTime - lastReportTime >= 3000)) {
                centerOnPositions(pos1, refpos, null);
                lastReportTime = currentTime;
            }

            // 箭头显示模式
            String str;
            LengthUnit unit = SystemConfig.creatInist().getLengthUnit();
            String strUnit = getString(unit.getNameResId());

            // The reversal flags from initData flip each axis before the direction word is chosen;
            // the sign picks the word and LengthConvert gets the absolute value, shown to 3
            // decimals with the unit name. A positive height offset is shown as fill and a
            // negative one as cut.
            if (promptType == LoftPromptType.LPT_ESWN) {

            	if (northReversed)
            	{
            		dif_n = -dif_n;
            	}
            	String str_dif_n = "";
                if (dif_n >= 0) {
                	dif_n = UnitUtilities.LengthConvert(dif_n, unit);
                	str_dif_n = String.format(getString(R.string.loft_northward), "" + Utilities.DoublePrecis(dif_n,3));
                } else {
                	dif_n = UnitUtilities.LengthConvert(Math.abs(dif_n), unit);
                	str_dif_n = String.format(getString(R.string.loft_southward), "" + Utilities.DoublePrecis(dif_n,3));
                }
                String str_dif_n_2 = str_dif_n + "(" + strUnit + ")";
                
                if (eastReversed)
                {
                	dif_e = -dif_e;
                }
                String str_dif_e = "";
                if (dif_e >= 0) {
                	dif_e = UnitUtilities.LengthConvert(dif_e, unit);
                	str_dif_e = String.format(getString(R.string.loft_eastward), "" + Utilities.DoublePrecis(dif_e,3));
                } else {
                	dif_e = UnitUtilities.LengthConvert(Math.abs(dif_e), unit);
                	str_dif_e = String.format(getString(R.string.loft_westward), "" + Utilities.DoublePrecis(dif_e,3));
                }
                String str_dif_e_2 = str_dif_e + "(" + strUnit + ")";

                String str_dif_h = "";
                if (dif_h >= 0) {
                	dif_h = UnitUtilities.LengthConvert(dif_h, unit);
                	str_dif_h = String.format(getString(R.string.loft_fill), "" + Utilities.DoublePrecis(dif_h,3));
                } else {
                	dif_h = UnitUtilities.LengthConvert(- dif_h, unit);
                    str_dif_h = String.format(getString(R.string.loft_cut), "" + Utilities.DoublePrecis(dif_h,3));
                }
                String str_dif_h_2 = str_dif_h + "(" + strUnit + ")";
                
                str = str_dif_n_2 + "\n" + str_dif_e_2 + "\n" + str_dif_h_2;
                stakeoutTipText.setText(str);
            } else {
                // Rotates the north/east offsets by 2π minus the map rotation to get forward (x)
                // and right (y) offsets. Example: rotation π/2 gives cos 0 and sin -1, so dif_x
                // becomes dif_e and dif_y becomes -dif_n.
                Double rot_angle = 2 * Math.PI - angle;
                Double dif_x = dif_n * Math.cos(rot_angle) - dif_e * Math.sin(rot_angle);
                Double dif_y = dif_e * Math.cos(rot_angle) + dif_n * Math.sin(rot_angle);

                String str_dif_x = "";

                // The reversal flags are applied after the rotation, north to x and east to y.
                if (northReversed){
                    dif_x = -dif_x;
                }

				if (dif_x >= 0) {
					dif_x = UnitUtilities.LengthConvert(dif_x, unit);
					str_dif_x = String.format(getString(R.string.loft_foward), "" + Utilities.DoublePrecis(dif_x,3));
				}
				else {
					dif_x = UnitUtilities.LengthConvert(Math.abs(dif_x), unit);
					str_dif_x = String.format(getString(R.string.loft_backward), "" + Utilities.DoublePrecis(dif_x,3));
				}
                String str_dif_x_2 = str_dif_x + "(" + strUnit + ")";

                String str_dif_y = "";
                if (eastReversed){
                    dif_y = -dif_y;
                }

				if (dif_y >= 0) {
					dif_y = UnitUtilities.LengthConvert(dif_y, unit);
					str_dif_y = String.format(getString(R.string.loft_rightward), "" + Utilities.DoublePrecis(dif_y,3));
				}
				else {
					dif_y = UnitUtilities.LengthConvert(Math.abs(dif_y), unit);
					str_dif_y = String.format(getString(R.string.loft_leftward), "" + Utilities.DoublePrecis(dif_y,3));
				}
                String str_dif_y_2 = str_dif_y + "(" + strUnit + ")";
                
                String str_dif_h = "";
                if (dif_h >= 0) {
                	dif_h = UnitUtilities.LengthConvert(dif_h, unit);
                	str_dif_h = String.format(getString(R.string.loft_fill), "" + Utilities.DoublePrecis(dif_h,3));
                } else {
                	dif_h = UnitUtilities.LengthConvert(-dif_h, unit);
                	str_dif_h = String.format(getString(R.string.loft_cut), "" + Utilities.DoublePrecis(dif_h,3));
                }
                String str_dif_h_2 = str_dif_h + "(" + strUnit + ")";
                
                str = str_dif_x_2 + "\n" + str_dif_y_2 + "\n" + str_dif_h_2;
                stakeoutTipText.setText(str);
            }
        }
        
        // Runs even when a plane position is missing, using the previous distance; with the
        // initial -1 the in-tolerance Polygon form is drawn.
        drawStakeOutOverlays(pos1, refpos, distance);
    }

	/**
	 * On each high-rate refresh, shows the level-bubble view with the device's tilt state and
	 * x/y/z values while the service runs and bubble display is on; turning the setting off hides
	 * it whatever the service state.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void OnEventHighFixedTimeRefresh(EventHighFixedTimeRefresh event) {
		GNSSService gnssService = app.getGnssService();
		if (GNSSService.IsServiceStarted()) {
			if (surveyConfig.getDisplayBubble()) {
				circleTipView.setVisibility(View.VISIBLE);
				circleTipView.setDragState(gnssService.GetDevice().tipStatus, gnssService.GetDevice().tipX, gnssService.GetDevice().tipY, gnssService.GetDevice().tipZ);
				circleTipView.postInvalidate();
			}
		}
		if (!surveyConfig.getDisplayBubble()) {
			circleTipView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Loads the picked target for request codes 1 and 200. The name list is reloaded from
	 * loftPointDao first, and the returned name must appear in it for anything to change.
	 * loftCoordinate is created if needed and gets N in y, E in x and H in z. Only code 1
	 * re-centres the map, using the point's WGS84 position converted by toLocalCoords.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			String namestr = data.getStringExtra("SELECT_POINT");
			if (loftPointDao != null) {
				pointNames = loftPointDao.queryAllPointName();
			}
			if ((requestCode == 1 || requestCode == 200)
					&& pointNames != null && !pointNames.isEmpty()) {
				for (String itemName : pointNames) {
					if (itemName.equals(namestr)) {
						pendingLoftPoint = loftPointDao.queryByPointName(itemName);
						if (loftCoordinate == null) {
							loftCoordinate = new TrdUtils.CoordinateAngle();
						}
						loftCoordinate.y = pendingLoftPoint.getN();
						loftCoordinate.x = pendingLoftPoint.getE();
						loftCoordinate.z = pendingLoftPoint.getH();

						EventBus.getDefault().post(new EventStakeOutChange(pendingLoftPoint));

						if (requestCode == 1) {
							Position3d refpos = new Position3d(pendingLoftPoint.getLat84(), pendingLoftPoint.getLon84(),
									pendingLoftPoint.getHeight());
							refpos = app.toLocalCoords(refpos);
							Position3d pos1 = getCurrentPosition();
							centerOnPositions(pos1, refpos, null);

						}

						break;
					}
				}
			}
		}
	}

	/**
	 * Undoes initData: unregisters from EventBus, lets the screen sleep, drops the pending alarm
	 * reset and calls changeGGAFrequence(false), the opposite of the call made in initData.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		EventBus.getDefault().unregister(this);
		app.keepScreenOn = false;
		if (handler != null)
			handler.removeCallbacksAndMessages(null);

		if (loadTask != null) {
			loadTask.cancel(true);
		}

		if (app.getGnssService() != null && app.getGnssService().getGNSS() != null) {
			app.getGnssService().GetDevProceduer().changeGGAFrequence(false);
		}
	}

	/**
	 * Hot key 133 measures like the get-point button and other keys are ignored; the result is
	 * false in every case.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public boolean onEventSurvey(EventSurveyHotKey event)
	{
		if (event.GetKeyCode() == 133)  {

			if (pendingLoftPoint == null) {
				AndroidUtil.SoundToast(getActivity(), R.string.loft_select_point);
				return false;
			}

			createCadPointOverlay();
		}
		return false;
	}

	/**
	 * Settings are reread on every resume so changes apply when the fragment returns; the
	 * tolerance is also copied into the inherited stakeOutRadius.
	 */
	@Override
	public void onResume() {
		super.onResume();
        
        stakeOutLimit = surveyConfig.getStakeOutDisLimit();
        stakeOutLimit = surveyConfig.getStakeOutDisLimit2();
        stakeOutRadius = stakeOutLimit;
        loftTone = surveyConfig.getLoftTone();
        promptType = surveyConfig.getLoftPromptType();
        refreshSurveyStatus();
    	
	}
	
    ///<summary>
    ///按钮向下切换
    ///</summary>
	//点线放样向下一点
	private void moveToNextPoint() {
		// Finds the current target's name in pointNames and loads the next one. A name not in the
		// list gives index -1 + 1 = 0, so the first point is loaded; at the end of the list the
		// target stays and a toast says it is the last. saveSurveyPoint also reaches this after
		// each save, so a successful stake-out advances on its own.
		if (!app.isProjectOpened()) {
			AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
			return;
		}

		if (!canSurvey()) {
			return;
		}
		if ((pointNames == null) || (pointNames.isEmpty())) {
			return;
		}

		int maxsize = pointNames.size();

		if (pendingLoftPoint == null) {
			AndroidUtil.SoundToast(getActivity(), R.string.loft_select_point);
			return;
		} else {
			int index = pointNames.indexOf(pendingLoftPoint.getPointName());
			index++;
			if (index < maxsize) {
				pendingLoftPoint = loftPointDao.queryByPointName(pointNames.get(index));
			} else {
				AndroidUtil.SoundToast(getActivity(), R.string.loft_last_point);
			}
		}

		if (pendingLoftPoint != null) {
			// Unlike onActivityResult, this does not create loftCoordinate and only updates it
			// when it already exists.
			if (loftCoordinate != null) {
				loftCoordinate.y = pendingLoftPoint.getN();
				loftCoordinate.x = pendingLoftPoint.getE();
				loftCoordinate.z = pendingLoftPoint.getH();
			}
			EventBus.getDefault().post(new EventStakeOutChange(pendingLoftPoint));
		}

		// The map is centred using the point's stored WGS84 latitude, longitude and height.
		Position3d refpos = new Position3d(pendingLoftPoint.getLat84(), pendingLoftPoint.getLon84(),pendingLoftPoint.getHeight());
		Position3d pos1 = getCurrentPosition();
		centerOnPositions(pos1, refpos, null);
	}

	//点线放样向上一点
	private void moveToPreviousPoint() {
		// Steps back instead of forward. At index 0, and also when the name is not in the list (-1
		// - 1 = -2), the target stays and a first-point toast is shown.
		if (!app.isProjectOpened()) {
			AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
			return;
		}
		if (!canSurvey()) {
			return;
		}
		if ((pointNames == null) || (pointNames.isEmpty())) {
			return;
		}

		if (pendingLoftPoint == null) {
			AndroidUtil.SoundToast(getActivity(), R.string.loft_select_point);
			return;
		} else {
			int index = pointNames.indexOf(pendingLoftPoint.getPointName());
			index--;
			if(index >= 0) {
				pendingLoftPoint = loftPointDao.queryByPointName(pointNames.get(index));
			}
			else {
				AndroidUtil.SoundToast(getActivity(), R.string.loft_firt_point);
			}
		}

		if (pendingLoftPoint != null) {
			if (loftCoordinate != null) {
				loftCoordinate.y = pendingLoftPoint.getN();
				loftCoordinate.x = pendingLoftPoint.getE();
				loftCoordinate.z = pendingLoftPoint.getH();
			}
			EventBus.getDefault().post(new EventStakeOutChange(pendingLoftPoint));
		}

		Position3d refpos = new Position3d(pendingLoftPoint.getLat84(), pendingLoftPoint.getLon84(),pendingLoftPoint.getHeight());
		Position3d pos1 = getCurrentPosition();
		centerOnPositions(pos1, refpos, null);

		ProjectConfig.creatInist().getCadType();

	}

	/**
	 * Sets up the screen: keeps it on, creates the handler used by the alarm timer and registers
	 * for events only if not yet registered. It also applies the saved base map, loads the survey
	 * config read later by onResume and the refresh handlers, and prepares the next auto point
	 * name. stakeOutMode is switched on for the base class and the layers are loaded through
	 * createTextOverlay.
	 */
	@Override
	protected void initData() {
		super.initData();

		app.keepScreenOn = true;
		handler = new Handler();

		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		BaseMapType bmType = ProjectConfig.creatInist().getBaseMap();
		EventBus.getDefault().post(new EventBaseMap(bmType));

		surveyConfig = SurveyConfig.creatInist();
		pointName = pointDao.GeneratePointName();

		code = "";
		antennaHeight = SystemConfig.creatInist().getAntRealVerticalHeight();

		DataSourceConfig.creatInist().getDeviceType();

		stakeOutMode = true;
		displayFycjdLayoutPt = surveyConfig.getDisplayFYCJDLayoutPt();

		if (getActivity().getIntent() != null) {
			pendingRestore = true;
		}

		createTextOverlay();	
		if (app.getGnssService() != null && app.getGnssService().getGNSS() != null) {
			app.getGnssService().GetDevProceduer().changeGGAFrequence(true);
		}

		// The arrow and prompt axes are flipped when the projection's X is not north or Y is not
		// east, and a negative scale flips both again. Example: X north, Y not east and scale -1
		// give north false→true and east true→false.
		if (project != null)
		{
    		if (!project.getCoordinateSystemDatum().getmProjetion().getXNorth()){
                northReversed = true;
            }   
    		if (!project.getCoordinateSystemDatum().getmProjetion().getYEast()){
                eastReversed = true;
            }
    		
    		if (project.getCoordinateSystemDatum().getmProjetion().getdScale() < 0 ){
                eastReversed ^= true;
                northReversed ^= true;
            }
    		
    		navigateImage.flipX = eastReversed;  
    		navigateImage.flipY = northReversed;
		}
	}

	///<summary>
	///执行碎部测量记录
	///</summary>
	@Override
	protected void recordPoint(Position3d rectiedPosi) {

		// Builds the survey record for the current fix: GNSS quality fields inherited from the
		// base class, the position, a reference-base entry and the offset to the target. A
		// non-null rectiedPosi replaces the averaged fix.
		if (!canSurvey()) {
			return;
		}

		if(!checkSurveyCondition(true)){
			return;
		}

		GpsObservationStatus gpsStatus = app.getGnssService().getGNSS();

		PointSurveyPoint bufPt = new PointSurveyPoint("", "", 0f, gpsStatus, pointType);

		if (solution != -1) {
			bufPt.setSolution(solution);
		}
		// Without a recorded start time the point's own time is used, so start and end times
		// match.
		if (startTime != null) {
            bufPt.setStartTime(startTime);
        } else {
			bufPt.setStartTime(bufPt.getTime());
        }

		bufPt.setObsSat(obsSat);
		bufPt.setConsSat(consSat);
		bufPt.setUsedSat(usedSat);
		bufPt.setSampleCnt(sampleCnt);
		bufPt.setElevMask(elevMask);
		bufPt.setAntHGTNoCor(antHgtNoCor);
		bufPt.setAntType(antType);
		bufPt.setSurveyMethod(surveyMethod);
		bufPt.setBestDiffAge(bestDiffAge);
		bufPt.setWorstDiffAge(worstDiffAge);

		// The stored BLH is either the given position or the averaged fix converted by
		// toLocalCoords; NEH is added only when the project has a projection other than NONE.
		if (rectiedPosi != null) {
			bufPt.setPos(rectiedPosi, CoordType.CT_BLH);
		} else {
			bufPt.setPos(app.toLocalCoords(gpsStatus.getAvgPos()), CoordType.CT_BLH);
		}

		bufPt.getPos(CoordType.CT_BLH);

		if (project != null) { // 存在坐标系
			if (project.getCoordinateSystemDatum().getmProjetion().getPrjType() != ProjectionType.NONE) {
				bufPt.setPos(CoordTransf.BLH84_XYh(bufPt.getPos(CoordType.CT_BLH), project.getCoordinateSystemDatum()), CoordType.CT_NEH);
			}
		}

		GNSSService gnssService = app.getGnssService();
		// Rover mode records the reference base: a VRS network stores the name VRS with the base
		// position reported by GNSS, otherwise the project's base name, position and antenna
		// height. Other modes store an empty name and a zero position.
		if (gnssService != null && gnssService.GetDevice().GetDevMode() == DeviceMode.ROVER) {
			// 当前为移动站模式
			if (gnssService.GetDevice().GetDevRover().GetNetWorkIsVRS()) {
				bufPt.setRefPos("VRS", gnssService.getGNSS().getRefBasePos());
			} else {
				// 非VRS模式
				bufPt.setRefPos(app.getCurrentProject().getRefBaseName(), app.getCurrentProject().getRefBasePos());
				bufPt.setdRefBaseAntHeight(app.getCurrentProject().getRefBaseAntHGT());
			}

		} else {
			bufPt.setRefPos("", new Position3d(0, 0, 0));
		}

		// The offset is stored as target minus measured for N, E and H, narrowed to float; this
		// dereferences pendingLoftPoint, which the button and hot-key paths check before starting
		// the survey.
		bufPt.setDistT((float)(pendingLoftPoint.getN() - bufPt.getN()), (float)(pendingLoftPoint.getE() - bufPt.getE()), (float)(pendingLoftPoint.getH() - bufPt.getH()));


		// With confirmation, the dialog is prefilled with the target name and its stake-out count
		// (for example P7_2 for a target staked twice), reports back through onPointSaved as the
		// listener, and cannot be dismissed by back or outside taps. Without confirmation the auto
		// name, an empty code and the stored antenna height are set and the point is saved
		// directly.
		if (surveyConfig.getStoreWithConfirm()) {
			final DialogDrawSurveyFragment pickDrawCodeDlg = new DialogDrawSurveyFragment();
			pickDrawCodeDlg.isNameRestored=true;
			pickDrawCodeDlg.fixedName=pendingLoftPoint.getPointName()+"_"+pendingLoftPoint.getStakeOutTimes();
			Bundle bundle = new Bundle();
			bundle.putString("Code", code);
			bundle.putSerializable("Data", bufPt);
			pickDrawCodeDlg.setArguments(bundle);
			pickDrawCodeDlg.setListener(this);
			pickDrawCodeDlg.setCancelable(false);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			pickDrawCodeDlg.show(ft, "");
		} else {
			bufPt.setPointName(pointName);
			bufPt.setCode("");
			bufPt.setAntHeight(antennaHeight);
			onPointSaved(bufPt);
		}
	}

	/**
	 * Starts a measurement of a PT_FYCJD point. When app.autoSave is on it refuses once pointDao
	 * holds 5 or more points, so at 4 points one more measurement is allowed.
	 */
	public void createCadPointOverlay() {
		if (app.autoSave && pointDao.getCount() >= 5) {
			Toast.makeText(getActivity(), "5 point limited in current NMEA device.", Toast.LENGTH_LONG).show();
			return;
		}

		pointType = PointType.PT_FYCJD;
		startSurvey();
	}

	/**
	 * Clears the stake-out overlays from the map and starts a LayerLoadTask for PT_FYD points,
	 * plus PT_FYCJD points when displayFycjdLayoutPt is on. With a CAD base map active one extra
	 * argument is added: KEEPCAD when overlayEnabled is set (which is then cleared), otherwise
	 * CADLayer.
	 */
	public void createTextOverlay() {
		if (null != stakeOutOverlays) {
			mapView.getOverlays().removeAll(stakeOutOverlays);
			stakeOutOverlays.clear();
		}

		int cadType = ProjectConfig.creatInist().getCadType();

		boolean cadFlag = (cadType != 0);

		BaseMapFragment.LayerLoadTask task = new BaseMapFragment.LayerLoadTask();

		if (!cadFlag) {
			if (displayFycjdLayoutPt) {
				task.execute(PointType.PT_FYD.toString(), PointType.PT_FYCJD.toString());
			} else {
				task.execute(PointType.PT_FYD.toString());
			}

		} else {
			if (overlayEnabled) {
				overlayEnabled = false;
				if (displayFycjdLayoutPt) {

					task.execute(PointType.PT_FYD.toString(), PointType.PT_FYCJD.toString(), "KEEPCAD");
				} else {
					task.execute(PointType.PT_FYD.toString(),"KEEPCAD");
				}

			} else {
				if (displayFycjdLayoutPt) {
					task.execute(PointType.PT_FYD.toString(), PointType.PT_FYCJD.toString(), "CADLayer");
				} else {
					task.execute(PointType.PT_FYD.toString(),"CADLayer");
				}

			}
		}

	}

	/**
	 * Rebuilds the target's overlays on every refresh, removing the old set first so overlays do
	 * not pile up; marsCoordinates picks which GeoPoint conversion is used for every point drawn.
	 */
	public void drawStakeOutOverlays(Position3d localPos, Position3d refPos, double distance) {
		mapView.getOverlays().removeAll(stakeOutOverlays);
		stakeOutOverlays.clear();

		Label label = new Label();
		SymbolBitmap symbolBitmap = ((PointSymbol) SymbolFactory.CreateStakeOutPointSymbol().get(1)).getSymbolBitmap();
		Drawable locationDrawable = ImageUtils.SymbolBitmapToDrawable(getActivity(), symbolBitmap);

		// 画放样限差圆，中心为放样点位置
		GeoPoint center = (marsCoordinates ? refPos.ToMarsGeoPoint() : refPos.ToGeoPoint());
		int strokeColor = Color.GREEN;
		// The circle around the target has radius stakeOutLimit; it is a Polygon when the distance
		// is within the limit and a Polyline otherwise, so its look changes on arrival.
		if (distance <= stakeOutLimit) {
			Polygon circle = Utilities.CreateCirclePolygon(mapView, strokeColor, 1f, stakeOutLimit, center);
			stakeOutOverlays.add(circle);
		} else {
			Polyline polyline = Utilities.CreateCircle(mapView, strokeColor, 1f, stakeOutLimit, center);
			stakeOutOverlays.add(polyline);
		}

		// 画放样线
		LineSymbol lineSimbol = SymbolFactory.CreateActiveStakeOutLineSymbol(getActivity());
		float[] dashFloatArray = lineSimbol.getDashFloatPattern();
		DashPathEffect dashPathEffect = null;
		if (dashFloatArray != null) {
			dashPathEffect = new DashPathEffect(dashFloatArray, 1);
		}
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		points.add((marsCoordinates ? refPos.ToMarsGeoPoint() : refPos.ToGeoPoint()));
		points.add((marsCoordinates ? localPos.ToMarsGeoPoint() : localPos.ToGeoPoint()));
		Polyline line = Utilities.CreatePolylinePath(mapView, lineSimbol.getLineColor(), (int) lineSimbol.getLineWidth(), points);
		Paint paint = line.getPaint();
		if (dashPathEffect != null) {
			paint.setPathEffect(dashPathEffect);
		}
		line.setVisible(true);
		line.setOnClickListener(new Polyline.OnClickListener() {

			@Override
			public boolean onClick(Polyline polyline, MapView mapView, GeoPoint eventPos) {
				return false;
			}
		});
		stakeOutOverlays.add(line);

		// The marker sits at the target, anchored at the symbol's hot point and titled with the
		// target name for its info window.
		Marker marker = Utilities.createMarker(mapView, locationDrawable, center,
				symbolBitmap.getHotpoint_x(), symbolBitmap.getHotpoint_y());
		marker.setEnabled(true);
		TextInfoWindow infoWindow = new TextInfoWindow(mapView, label);
		marker.setTitle(pendingLoftPoint.getPointName());
		marker.setInfoWindow(infoWindow);
		stakeOutOverlays.add(marker);

		// When the receiver reports tilt status 1 and the device is in tilt mode, an arc around
		// the receiver shows the tilt direction; its radius is the sine of the tilt angle, e.g.
		// 30° gives 0.5.
		if (app.getGnssService() != null && app.getGnssService().getGNSS() != null) {
			GpsObservationStatus gpsObservationStatus = app.getGnssService().getGNSS();
			if (gpsObservationStatus.getTiltStatus() == 1 && app.getGnssService().GetDevice().isMbTiltState()) {
				//绘制倾斜方向弧
				float angle = gpsObservationStatus.getfTiltDirection();
				float radius = (float) Math.sin(gpsObservationStatus.getfTiltAngle() * Math.PI / 180);
				GeoPoint centerPoint = (marsCoordinates ? localPos.ToMarsGeoPoint() : localPos.ToGeoPoint());
				Polygon warplette = Utilities.CreateArc(mapView, Color.DKGRAY, 1, radius, angle, 2, centerPoint);
				stakeOutOverlays.add(warplette);
			}
		}


		// The overlays are added at the end of the overlay list so they draw above the base map
		// and the other layers.
		OverlayManager manager = mapView.getOverlayManager();
		int size = manager.size();
		manager.addAll(size, stakeOutOverlays);

		mapView.invalidate();
	}
	
    /**
     * Saves the point and, on success, prepares the next one: a new auto name is generated, the
     * target is marked staked out with its count raised and stored, the layers are reloaded and
     * navigation moves to the next target. In the CAD case this always passes KEEPCAD and leaves
     * overlayEnabled untouched. On failure only the remembered name, code and antenna height
     * change.
     */
    private boolean saveSurveyPoint(PointSurveyPoint pt) {
        // save
        pointName = pt.getPointName();
        code = pt.getCode();
        antennaHeight = pt.getAntHeight();
        boolean success = pointDao.addUpdateSurveyPoint(pt);
        if (success) {
            pointName = pointDao.GeneratePointName();

            if (surveyConfig.getSurveyTone()) {
            	SoundPlayer.playSurveySound();
            }

            if (pendingLoftPoint != null) {
                int cadType = ProjectConfig.creatInist().getCadType();
                boolean cadFlag = (cadType != 0);

                pendingLoftPoint.setIsStakeOut(1);
                pendingLoftPoint.stakeOutTimesAdd();
                loftPointDao.addUpdateLoftPoint(pendingLoftPoint);

                BaseMapFragment.LayerLoadTask task = new BaseMapFragment.LayerLoadTask();

                if (!cadFlag) {
                    if (displayFycjdLayoutPt) {
                        task.execute(PointType.PT_FYD.toString(), PointType.PT_FYCJD.toString());
                    } else {
                        task.execute(PointType.PT_FYD.toString());
                    }

                } else {
                    if (displayFycjdLayoutPt) {
                        task.execute(PointType.PT_FYD.toString(), PointType.PT_FYCJD.toString(), "KEEPCAD");
                    } else {
                        task.execute(PointType.PT_FYD.toString(), "KEEPCAD");
                    }
                }
            }
            // Advancing goes through the down-button handler, so it does nothing until pointNames
            // is loaded and stops with a toast at the last point.
            onClickPointLineLoftDown(null);
        }

        return success;
    }

    /**
     * Reached from the confirmation dialog or directly from recordPoint. When smooth reporting is
     * on and samples were collected the report is written first, and the point is saved in every
     * case.
     */
    @Override
    public void onPointSaved(PointSurveyPoint point) {
        if (surveyConfig.getSmoothReport()) {
            if (smoothReportPoints != null && smoothReportPoints.size() > 0) {
            	
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone(SystemConfig.creatInist().getZoneTimeStr()));

                String strReportPath = "";
                // Hot-key mode 2 writes an HTML control report named Report_Control_ followed by
                // the yyyyMMddHHmmss time in the configured zone; other modes append CSV lines to
                // the configured report file.
                if (SurveyConfig.creatInist().getSurveyHotkey() == 2) {
                    String reportName = "Report_Control_" + simpleDateFormat.format(new java.util.Date())  + ".html";
                    strReportPath = TBDUtils.getProjectDirectory() + "/" + app.getCurrentProject().getProjectName() + "/" + reportName;
                } else {
                    strReportPath = TBDUtils.getProjectDirectory() + "/" + app.getCurrentProject().getProjectName() + "/" + SurveyConfig.creatInist().getSmoothReportName();
                }

                if (surveyConfig.getSurveyHotkey() != 2) {
                    BufferedWriter bufferedWriter = null;
                    try {
                        // Opened in append mode so each save adds lines; if opening fails nothing
                        // is written and the point is still saved.
                        bufferedWriter = new BufferedWriter(new FileWriter(strReportPath, true));
                    } catch (Exception e) {
                    }

                    if (bufferedWriter != null) {
                        try {
                            for (int i = 0; i < smoothReportPoints.size(); i++) {
                                PointSurveyPoint bufPt = smoothReportPoints.get(i);
                                // Each sample line starts with the saved point's name and code,
                                // then the sample's N, E and H to 4 decimals, latitude and
                                // longitude to 9, height to 4, and its time. Heights are shifted
                                // to the saved point's antenna height: 12.3400 with a 1.80 sample
                                // antenna and a 2.00 point antenna gives 12.1400.
                                bufferedWriter.write(point.getPointName());
                                bufferedWriter.write(",");
                                bufferedWriter.write(point.getCode());
                                bufferedWriter.write(",");

                                bufferedWriter.write(String.format(Locale.ENGLISH, "%.4f,", bufPt.getN()));
                                bufferedWriter.write(String.format(Locale.ENGLISH, "%.4f,", bufPt.getE()));
                                bufferedWriter.write(String.format(Locale.ENGLISH, "%.4f,", (bufPt.getH() + bufPt.getAntHeight()) - point.getAntHeight()));
                                bufferedWriter.write(String.format(Locale.ENGLISH, "%.9f,", bufPt.getLat84()));
                                bufferedWriter.write(String.format(Locale.ENGLISH, "%.9f,", bufPt.getLon84()));
                                bufferedWriter.write(String.format(Locale.ENGLISH, "%.4f,", (bufPt.getHeight() + bufPt.getAntHeight()) - point.getAntHeight()));
                                bufferedWriter.write(TimeUtilities.long2StringTime(bufPt.getTime().getTime()));
                                bufferedWriter.write("\r\n");
                            }
                        } catch (Exception e) {
                        } finally {
                            // A write error ends the loop without a message, and the writer is
                            // closed here either way.
                            if (bufferedWriter != null) {
                                try {
                                    bufferedWriter.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                } else {
					HtmlUtils.exportControlHTML(getActivity(),strReportPath,point,smoothReportPoints,project);
                }
            }
        }

        saveSurveyPoint(point);
    }

}
