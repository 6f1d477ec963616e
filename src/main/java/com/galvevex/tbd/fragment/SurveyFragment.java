/*
 * Shows a menu of ten survey functions and opens the screen for the one picked, either by touch or
 * by D-pad keys that the host passes to handleKey. The shared state is the selection index. Arrow
 * keys move it around a grid, Enter opens the selected item through the same click path a tap
 * uses, and updateCheckedStates mirrors the index onto the items' checked marks. Area and CAD
 * lofting first send the user to a file picker. onActivityResult then takes the chosen file and
 * opens the matching screen. reset returns to the no-selection state.
 */
package com.galvevex.tbd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;

import com.galvevex.project.SelectFileActivity;
import com.galvevex.survey.AreaLoftActivity;
import com.galvevex.survey.BaseTranslationActivity;
import com.galvevex.survey.PointCorrectionActivity;
import com.galvevex.survey.PointLoftActivity;
import com.galvevex.survey.PointSurveyActivity;
import com.galvevex.survey.PolylineLoftActivity;
import com.galvevex.survey.RoadLoftActivity;
import com.galvevex.survey.StaticSurveyActivity;
import com.galvevex.survey.SurveySetupActivity;
import com.galvevex.survey.GarrobexCADActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.ProjectConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.DeviceType;
import com.garrobex.sound.SoundPlayer;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.FileUtilities;
import com.garrobex.utils.TBDUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.layout_fragment_survey)
public class SurveyFragment extends BaseFragment {

	@ViewInject(value = R.id.idTvSurveyPointSurvey)
	CheckedTextView pointSurveyItem;
	@ViewInject(value = R.id.idTvSurveyPointLoft)
	CheckedTextView pointLoftItem;
	@ViewInject(value = R.id.idTvSurveyPolylineLoft)
	CheckedTextView polylineLoftItem;
	@ViewInject(value = R.id.idTvSurveyStaticSurvey)
	CheckedTextView staticSurveyItem;
	@ViewInject(value = R.id.idTvSurveyPointCorrection)
	CheckedTextView pointCorrectionItem;
	@ViewInject(value = R.id.idTvSurveySurveyConfig)
	CheckedTextView surveyConfigItem;
	@ViewInject(value = R.id.idTvSurveyBaseTranslation)
	CheckedTextView baseTranslationItem;
	@ViewInject(value = R.id.idTvSurveyRoadLoft)
	CheckedTextView roadLoftItem;
	@ViewInject(value = R.id.idTvSurveyAreaLoft)
	CheckedTextView areaLoftItem;
	@ViewInject(value = R.id.idTvSurveyCADLoft)
	CheckedTextView cadLoftItem;
	
	/**
	 * The selected menu item, numbered 1 to 10 in the order of the fields above; 0 means nothing
	 * is selected, and every move method sends 0 to 1.
	 */
	private int selection = 0;

	@Override
	protected void initView() {

	}

	/**
	 * One handler serves both real taps and activateSelected, so both paths set the selection and
	 * open the same screen.
	 */
	@Event(value = { R.id.idTvSurveyPointSurvey, R.id.idTvSurveyPointLoft,
			R.id.idTvSurveyPolylineLoft, R.id.idTvSurveyStaticSurvey,
			R.id.idTvSurveyPointCorrection, R.id.idTvSurveySurveyConfig,
			R.id.idTvSurveyBaseTranslation, R.id.idTvSurveyRoadLoft,
			R.id.idTvSurveyAreaLoft ,R.id.idTvSurveyCADLoft})
	private void click(View v) {
		if (v.getId() == R.id.idTvSurveyPointSurvey) {
			selection = 1;
			app.startActivity(getActivity(), PointSurveyActivity.class);
		} else if (v.getId() == R.id.idTvSurveyPointLoft) {
			selection = 2;
			app.startActivity(getActivity(), PointLoftActivity.class);

		} else if (v.getId() == R.id.idTvSurveyPolylineLoft) {
			selection = 3;
			app.startActivity(getActivity(), PolylineLoftActivity.class);
		} else if (v.getId() == R.id.idTvSurveyStaticSurvey) {
			// Static survey is refused for NMEA and simulated data sources; the toast is shown and
			// the selection keeps its previous value.
			if (DataSourceConfig.creatInist().getDeviceType() == DeviceType.NMEA
					|| DataSourceConfig.creatInist().getDeviceType() == DeviceType.SIMULATE) {
				AndroidUtil.SoundToast(getActivity(),
						R.string.device_connect_device_dont_support_function);
			} else {
				selection = 4;
				Intent intent = new Intent(getActivity(), StaticSurveyActivity.class);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.idTvSurveyPointCorrection) {
			selection = 5;
			app.startActivity(getActivity(), PointCorrectionActivity.class);
		} else if (v.getId() == R.id.idTvSurveySurveyConfig) {
			// This branch returns early without an open project, so updateCheckedStates is skipped
			// and the checked marks stay as they were.
			if (app.getCurrentProject() == null) {
				AndroidUtil.SoundToast(getActivity(),
						R.string.public_tips_please_open_project);
				return;
			}
			selection = 6;
			Intent intent = new Intent(getActivity(), SurveySetupActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.idTvSurveyBaseTranslation) {
			selection = 7;
			Intent intent = new Intent(getActivity(), BaseTranslationActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.idTvSurveyRoadLoft) {
			selection = 8;
			app.startActivity(getActivity(), RoadLoftActivity.class);
		} else if (v.getId() == R.id.idTvSurveyAreaLoft) {
			selection = 9;
			// A CAD type of 0 means no drawing has been chosen for the project yet, so a .dxf must
			// be picked first (request 3); onActivityResult then sets the type to 1, and later
			// taps open area lofting directly.
			if(ProjectConfig.creatInist().getCadType() == 0){
				Intent intent = new Intent(getActivity(),SelectFileActivity.class);
				intent.putExtra("SELECT_FILE", GarrobexCADActivity.class.getName());
				// The format extra is a semicolon-separated list of extensions; this picker
				// accepts only .dxf, while the CAD loft picker also accepts .dwg.
				intent.putExtra("FILE_FORMAT", ".dxf;");
				startActivityForResult(intent, 3);
			}else{
				app.startActivity(getActivity(), AreaLoftActivity.class);
			}
		} else if (v.getId() == R.id.idTvSurveyCADLoft) {
			selection = 10;
			Intent file = new Intent(getActivity(),SelectFileActivity.class);
			// The recent-CAD hint is sent only when one is stored, so the picker gets no empty
			// value.
			if(!SystemConfig.creatInist().getRecentCad().isEmpty())
				file.putExtra("recent", SystemConfig.creatInist().getRecentCad());
			file.putExtra("SELECT_FILE", GarrobexCADActivity.class.getName());
			file.putExtra("FILE_FORMAT", ".dxf;.dwg");
			// Request code 2 marks a CAD loft pick, and 3 marks an area loft pick;
			// onActivityResult tells the two apart by these codes.
			startActivityForResult(file,2);
		}
		updateCheckedStates();
	}

	/**
	 * The move methods treat the items as a grid of three columns, 1-2-3, 4-5-6, 7-8-9, with 10
	 * alone on a fourth row. Down walks a column and wraps, for example 7→10→1, or 8→2 because
	 * column two has only three items.
	 */
	private void moveDown() {
		switch (selection) {
		case 0:
			selection = 1;
			break;
		case 1:
			selection = 4;
			break;
		case 2:
			selection = 5;
			break;
		case 3:
			selection = 6;
			break;
		case 4:
			selection = 7;
			break;
		case 5:
			selection = 8;
			break;
		case 6:
			selection = 9;
			break;
		case 7:
			selection = 10;
			break;
		case 8:
			selection = 2;
			break;
		case 9:
			selection = 3;
			break;
		case 10:
			selection = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * Left steps back within a row and wraps to the row's end, for example 1→3 or 7→9; item 10 is
	 * alone in its row, so it stays put.
	 */
	private void moveLeft() {
		switch (selection) {
		case 0:
			selection = 1;
			break;
		case 1:
			selection = 3;
			break;
		case 2:
			selection = 1;
			break;
		case 3:
			selection = 2;
			break;
		case 4:
			selection = 6;
			break;
		case 5:
			selection = 4;
			break;
		case 6:
			selection = 5;
			break;
		case 7:
			selection = 9;
			break;
		case 8:
			selection = 7;
			break;
		case 9:
			selection = 8;
			break;
		case 10:
			selection = 10;
			break;
		default:
			break;
		}
	}

	/**
	 * Right steps forward within a row and wraps to the row's start, for example 3→1 or 9→7; item
	 * 10 stays put.
	 */
	private void moveRight() {
		switch (selection) {
		case 0:
			selection = 1;
			break;
		case 1:
			selection = 2;
			break;
		case 2:
			selection = 3;
			break;
		case 3:
			selection = 1;
			break;
		case 4:
			selection = 5;
			break;
		case 5:
			selection = 6;
			break;
		case 6:
			selection = 4;
			break;
		case 7:
			selection = 8;
			break;
		case 8:
			selection = 9;
			break;
		case 9:
			selection = 7;
			break;
		case 10:
			selection = 10;
			break;
		default:
			break;
		}
	}

	/**
	 * Up is the reverse of moveDown, for example 1→10 and 2→8, so pressing down then up returns to
	 * the starting item.
	 */
	private void moveUp() {
		switch (selection) {
		case 0:
			selection = 1;
			break;
		case 1:
			selection = 10;
			break;
		case 2:
			selection = 8;
			break;
		case 3:
			selection = 9;
			break;
		case 4:
			selection = 1;
			break;
		case 5:
			selection = 2;
			break;
		case 6:
			selection = 3;
			break;
		case 7:
			selection = 4;
			break;
		case 8:
			selection = 5;
			break;
		case 9:
			selection = 6;
			break;
		case 10:
			selection = 7;
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the selection index back to its view so Enter can reuse click; index 0 leaves v null.
	 */
	private void activateSelected() {
		View v = null;
		switch (selection) {
		case 1:
			v = pointSurveyItem;
			break;
		case 2:
			v = pointLoftItem;
			break;
		case 3:
			v = polylineLoftItem;
			break;
		case 4:
			v = staticSurveyItem;
			break;
		case 5:
			v = pointCorrectionItem;
			break;
		case 6:
			v = surveyConfigItem;
			break;
		case 7:
			v = baseTranslationItem;
			break;
		case 8:
			v = roadLoftItem;
			break;
		case 9:
			v = areaLoftItem;
			break;
		case 10:
			v = cadLoftItem;
			break;
		default:
			break;
		}
		// nothing is selected yet, so there is no item to open
		if (v != null)
			click(v);
	}
	
	/**
	 * Exactly one item ends up checked for indexes 1 to 10, and none for any other value.
	 */
	private void updateCheckedStates(){
		if(pointSurveyItem==null||pointSurveyItem==null||polylineLoftItem==null||staticSurveyItem
				==null||pointCorrectionItem==null||surveyConfigItem==null||baseTranslationItem==null||roadLoftItem==
				null||areaLoftItem==null||cadLoftItem==null)
			return;
		
				// The key sound plays on every call, including taps, moves and reset.
				SoundPlayer.playKeySound();
		switch (selection) {
		case 1:
			pointSurveyItem.setChecked(true);
			pointLoftItem.setChecked(false);
			polylineLoftItem.setChecked(false);
			staticSurveyItem.setChecked(false);
			pointCorrectionItem.setChecked(false);
			surveyConfigItem.setChecked(false);
			baseTranslationItem.setChecked(false);
			roadLoftItem.setChecked(false);
			areaLoftItem.setChecked(false);
			cadLoftItem.setChecked(false);
			break;
		case 2:
			pointSurveyItem.setChecked(false);
			pointLoftItem.setChecked(true);
			polylineLoftItem.setChecked(false);
			staticSurveyItem.setChecked(false);
			pointCorrectionItem.setChecked(false);
			surveyConfigItem.setChecked(false);
			baseTranslationItem.setChecked(false);
			roadLoftItem.setChecked(false);
			areaLoftItem.setChecked(false);
			cadLoftItem.setChecked(false);
			break;
		case 3:
			pointSurveyItem.setChecked(false);
			pointLoftItem.setChecked(false);
			polylineLoftItem.setChecked(true);
			staticSurveyItem.setChecked(false);
			pointCorrectionItem.setChecked(false);
			surveyConfigItem.setChecked(false);
			baseTranslationItem.setChecked(false);
			roadLoftItem.setChecked(false);
			areaLoftItem.setChecked(false);
			cadLoftItem.setChecked(false);
			break;
		case 4:
			pointSurveyItem.setChecked(false);
			pointLoftItem.setChecked(false);
			polylineLoftItem.setChecked(false);
			staticSurveyItem.setChecked(true);
			pointCorrectionItem.setChecked(false);
			surveyConfigItem.setChecked(false);
			baseTranslationItem.setChecked(false);
			roadLoftItem.setChecked(false);
			areaLoftItem.setChecked(false);
			cadLoftItem.setChecked(false);
			break;
		case 5:
			pointSurveyItem.setChecked(false);
			pointLoftItem.setChecked(false);
			polylineLoftItem.setChecked(false);
			staticSurveyItem.setChecked(false);
			pointCorrectionItem.setChecked(true);
			surveyConfigItem.setChecked(false);
			baseTranslationItem.setChecked(false);
			roadLoftItem.setChecked(false);
			areaLoftItem.setChecked(false);
			cadLoftItem.setChecked(false);
			break;
		case 6:
			pointSurveyItem.setChecked(false);
			pointLoftItem.setChecked(false);
			polylineLoftItem.setChecked(false);
			staticSurveyItem.setChecked(false);
			pointCorrectionItem.setChecked(false);
			surveyConfigItem.setChecked(true);
			baseTranslationItem.setChecked(false);
			roadLoftItem.setChecked(false);
			areaLoftItem.setChecked(false);
			cadLoftItem.setChecked(false);
			break;
		case 7:
			pointSurveyItem.setChecked(false);
			pointLoftItem.setChecked(false);
			polylineLoftItem.setChecked(false);
			staticSurveyItem.setChecked(false);
			pointCorrectionItem.setChecked(false);
			surveyConfigItem.setChecked(false);
			baseTranslationItem.setChecked(true);
			roadLoftItem.setChecked(false);
			areaLoftItem.setChecked(false);
			cadLoftItem.setChecked(false);
			break;
		case 8:
			pointSurveyItem.setChecked(false);
			pointLoftItem.setChecked(false);
			polylineLoftItem.setChecked(false);
			staticSurveyItem.setChecked(false);
			pointCorrectionItem.setChecked(false);
			surveyConfigItem.setChecked(false);
			baseTranslationItem.setChecked(false);
			roadLoftItem.setChecked(true);
			areaLoftItem.setChecked(false);
			cadLoftItem.setChecked(false);
			break;
		case 9:
			pointSurveyItem.setChecked(false);
			pointLoftItem.setChecked(false);
			polylineLoftItem.setChecked(false);
			staticSurveyItem.setChecked(false);
			pointCorrectionItem.setChecked(false);
			surveyConfigItem.setChecked(false);
			baseTranslationItem.setChecked(false);
			roadLoftItem.setChecked(false);
			areaLoftItem.setChecked(true);
			cadLoftItem.setChecked(false);
			break;
		case 10:
			pointSurveyItem.setChecked(false);
			pointLoftItem.setChecked(false);
			polylineLoftItem.setChecked(false);
			staticSurveyItem.setChecked(false);
			pointCorrectionItem.setChecked(false);
			surveyConfigItem.setChecked(false);
			baseTranslationItem.setChecked(false);
			roadLoftItem.setChecked(false);
			areaLoftItem.setChecked(false);
			cadLoftItem.setChecked(true);
			break;
		// Reached for selection 0 after reset, so all checked marks are cleared.
		default:
			pointSurveyItem.setChecked(false);
			pointLoftItem.setChecked(false);
			polylineLoftItem.setChecked(false);
			staticSurveyItem.setChecked(false);
			pointCorrectionItem.setChecked(false);
			surveyConfigItem.setChecked(false);
			baseTranslationItem.setChecked(false);
			roadLoftItem.setChecked(false);
			areaLoftItem.setChecked(false);
			cadLoftItem.setChecked(false);
			break;
		}
	}

	/**
	 * The host forwards D-pad and Enter key codes here; other keys are ignored, but the checked
	 * marks are still refreshed below.
	 */
	public void handleKey(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			moveUp();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			moveDown();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			moveRight();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			moveLeft();
			break;
		case KeyEvent.KEYCODE_ENTER:
			activateSelected();
			break;
		default:
			break;
		}
		// Refreshes the marks after every key, because the move methods only change the index.
		updateCheckedStates();

	}

	/**
	 * Clears the selection and its checked marks.
	 */
	public void reset() {
		selection = 0;
		updateCheckedStates();
	}
	/**
	 * Handles only results marked RESULT_OK; a cancelled picker does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			// A CAD file was chosen: its path is passed to the CAD screen under the "file" extra.
			case 2:
				String cadpath = data.getData().getPath().toString();
				// An empty path opens nothing.
				if(TextUtils.isEmpty(cadpath))
					break;
				Intent intent = new Intent(getActivity(), GarrobexCADActivity.class);
				intent.putExtra("file", cadpath);
				startActivityForResult(intent, 0);
				break;
			case 3:
				String path = data.getData().getPath().toString();
				if (!TextUtils.isEmpty(path)) {
					// The name is the text after the last slash, so "/sdcard/Download/site.dxf"
					// gives "site.dxf".
					String name = path.substring(path.lastIndexOf("/") + 1);
					// A file outside the project's Maps folder under external storage is copied in
					// under the same name; a file already there is used in place.
					if(!path.startsWith(TBDUtils.getExternalStorageDirectory(null)+ "/GarrobexSurvey/Maps/")){
						try {
							FileUtilities.copyFile(path, TBDUtils
									.getExternalStorageDirectory(null)
									+ "/GarrobexSurvey/Maps/" + name);
						} catch (Exception e) {
							// If the copy fails, this breaks out before the CAD type and name are
							// saved, so the project still has no drawing.
							e.printStackTrace();
							break;
						}
					}
					// Saving type 1 and the name makes later area loft taps skip the file picker.
					ProjectConfig.creatInist().setCadType(1);
					ProjectConfig.creatInist().setCadName(name);
					app.startActivity(getActivity(), AreaLoftActivity.class);
				}
				break;
			}
		}
	}
}
