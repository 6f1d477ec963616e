/*
 * Edits the projection parameters of a coordinate system on an Android form, showing only the rows
 * that the selected projection type uses. On each resume, loadProjection takes a
 * CoordinateSystemDatum from CreateInist and keeps its NativeProjectionParam in projectionParam.
 * It then selects the matching spinner entry and calls applyProjectionLayout to show the rows and
 * fill them. On each pause, saveProjection writes the visible values back into that same
 * projectionParam object, and choosing another projection in the spinner sets the new type on
 * projectionParam and reruns the layout. initView configures the edit fields once, wires the
 * spinners and locks every input when either static read-only flag of the hosting activity is set.
 */
package com.galvevex.project.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.galvevex.project.CreateEditCoordinatedSystemActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.coordinate.NativeProjectionParam;
import com.garrobex.coordinate.ProjectionType;
import com.garrobex.gps.GNSSService;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils annotation inflates layout_fragment_projective, and the class is the item listener
 * for both spinners wired in setupSpinners.
 */
@ContentView(R.layout.layout_fragment_projective)
public class ProjectiveFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {

	@ViewInject(R.id.idEtProjectiveFirstStandardLatitude)
	EditTextWithDel firstStandardLatitudeEdit;

	@ViewInject(R.id.idEtProjectiveSecondStandardLatitude)
	EditTextWithDel secondStandardLatitudeEdit;

	@ViewInject(R.id.idEtProjectiveReferenceLatitude)
	EditTextWithDel referenceLatitudeEdit;

	@ViewInject(R.id.idEtProjectiveCentralMeridian)
	EditTextWithDel centralMeridianEdit;

	@ViewInject(R.id.idEtProjectiveNShifting)
	EditTextWithDel nShiftingEdit;

	@ViewInject(R.id.idEtProjectiveEShifting)
	EditTextWithDel eShiftingEdit;

	@ViewInject(R.id.idEtProjectiveScale)
	EditTextWithDel scaleEdit;

	/**
	 * This field and utmNsSpinner are injected from the same view id, so they refer to one
	 * spinner: the layout and save code use this name, and lockInputs uses the other.
	 */
	@ViewInject(R.id.idSpinnerViewUTM_NS)
	SpinnerView utmNsSpinnerView;

	@ViewInject(R.id.idSpinnerViewUTM_NS)
	SpinnerView utmNsSpinner;

	@ViewInject(R.id.idEtProjectiveIndexingBand)
	EditTextWithDel indexingBandEdit;

	@ViewInject(R.id.idEtProjectiveAzimuth)
	EditTextWithDel azimuthEdit;

	@ViewInject(R.id.idEtProjectiveSkewAzimuth)
	EditTextWithDel skewAzimuthEdit;

	@ViewInject(R.id.idEtProjectiveFirstStandardLongitude)
	EditTextWithDel firstStandardLongitudeEdit;

	@ViewInject(R.id.idEtProjectiveSecondStandardLongitude)
	EditTextWithDel secondStandardLongitudeEdit;

	/**
	 * The projection type selector. onItemSelected turns its item id into a ProjectionType, and
	 * loadProjection selects it by getIndexId, so the two mappings must agree for the chosen type
	 * to come back after a pause and resume.
	 */
	@ViewInject(R.id.idSpinnerViewProjectiveProjective)
	SpinnerView projectionSpinner;

	// disable input
	@ViewInject(R.id.idSpinnerViewProjectiveProjective)
	SpinnerView projectiveSpinnerView;

	@ViewInject(R.id.idIvProjectiveFirstStandardLatitude)
	ImageView firstStandardLatitudeIcon;

	@ViewInject(R.id.idIvProjectiveSecondStandardLatitude)
	ImageView secondStandardLatitudeIcon;

	@ViewInject(R.id.idIvProjectiveCentralMeridian)
	ImageView centralMeridianIcon;

	@ViewInject(R.id.idIvProjectiveReferenceLatitude)
	ImageView referenceLatitudeIcon;

	/**
	 * Axis direction toggles; saveProjection writes their checked state through setXNorth and
	 * setYEast.
	 */
	@ViewInject(R.id.idTbX_Positive)
	ToggleButton xPositiveToggle;

	@ViewInject(R.id.idTbY_Positive)
	ToggleButton yPositiveToggle;

	/**
	 * Button that fills the central meridian from the live GNSS longitude; its click is handled in
	 * onClickLatLon.
	 */
	@ViewInject(R.id.idIvGetCentralMeridian)
	ImageView getCentralMeridianIcon;

	@Event(value = { R.id.idIvProjectiveFirstStandardLatitude, R.id.idIvProjectiveCentralMeridian,
			R.id.idIvProjectiveReferenceLatitude, R.id.idIvProjectiveSecondStandardLatitude,
			R.id.idIvGetCentralMeridian, R.id.idLlProjectiveSecondStandardLogitude,
			R.id.idLlProjectiveFirstStandardLogitude })
	private void onClickLatLon(View view) {
		switch (view.getId()) {
			case R.id.idIvProjectiveFirstStandardLatitude:
				firstStandardLatitudeEdit.cycleFormatMode();
				break;
			case R.id.idIvProjectiveSecondStandardLatitude:
				secondStandardLatitudeEdit.cycleFormatMode();
				break;
			case R.id.idIvProjectiveReferenceLatitude:
				referenceLatitudeEdit.cycleFormatMode();
				break;
			case R.id.idIvProjectiveCentralMeridian:
				centralMeridianEdit.cycleFormatMode();
				break;
			case R.id.idLlProjectiveSecondStandardLogitude:
				secondStandardLongitudeEdit.cycleFormatMode();
				break;
			case R.id.idLlProjectiveFirstStandardLogitude:
				firstStandardLongitudeEdit.cycleFormatMode();
				break;
			case R.id.idIvGetCentralMeridian:
				// Does nothing unless the GNSS service exists, has a receiver object and reports
				// itself started, so a tap without a running service leaves the field unchanged.
				if (app.getGnssService() != null && app.getGnssService().getGNSS() != null && GNSSService.IsServiceStarted()) {
					ProjectionType projectionType = projectionParam.getPrjType();
					double lon = app.getGnssService().getGNSS().getPos().getLon();
                    // For eTM3 the meridian snaps to the nearest multiple of 3 degrees; every
                    // other type rounds the longitude to the nearest whole degree.
                    if (projectionType == ProjectionType.eTM3) {
						// shift negative longitudes into [0, 360) so the int cast rounds down
						boolean western = lon < 0;
                        if (lon < 0) {
                            lon += 360;
                        }
                        // Adding 1.5 before dividing by 3 and truncating gives the nearest
                        // 3-degree step. Example: 117.2 gives 118.7 / 3 = 39.56, which truncates
                        // to 39, and 39 times 3 = 117.
                        int n = (int)((1.5 + lon) / 3);
						n *= 3;
						if (!western) {
							centralMeridianEdit.setText(""+n);
						} else {
							// Western longitudes are mapped back into the negative range. Example:
							// -70.4 becomes 289.6, then 291.1 / 3 = 97.03 truncates to 97, times 3
							// is 291, and 291 - 360 = -69.
							centralMeridianEdit.setText(""+(n-360));
						}
                    } else {
						// Rounds half away from zero by adding 0.5 to the magnitude before
						// truncating. Example: 116.6 gives 117, and -70.4 becomes 70.9, truncates
						// to 70 and is shown as -70. A longitude of exactly 0 takes the else
						// branch and yields 0.
						int n;
						if (lon > 0) {
							lon += 0.5;
							n = (int)lon;
						} else {
							lon = -lon;
							lon += 0.5;
							n = -((int)lon);
						}
						centralMeridianEdit.setText(""+n);
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Row containers whose visibility applyProjectionLayout switches per projection type; hidden
	 * rows keep whatever text their edit fields last held.
	 */
	@ViewInject(R.id.idLlProjectiveCentralMeridian)
	LinearLayout centralMeridianLayout;

	@ViewInject(R.id.idLlProjectiveReferenceLatitude)
	LinearLayout referenceLatitudeLayout;

	@ViewInject(R.id.idLlProjectiveFirstStandardLatitude)
	LinearLayout firstStandardLatitudeLayout;

	@ViewInject(R.id.idLlProjectiveSecondStandardLatitude)
	LinearLayout secondStandardLatitudeLayout;

	@ViewInject(R.id.idLlProjectiveEShifting)
	LinearLayout eShiftingLayout;

	@ViewInject(R.id.idLlProjectiveNShifting)
	LinearLayout nShiftingLayout;

	@ViewInject(R.id.idLlProjectiveScale)
	LinearLayout scaleLayout;

	@ViewInject(R.id.idLlProjectiveIndexingBand)
	LinearLayout indexingBandLayout;

	@ViewInject(R.id.idLlProjectiveIndexingNS)
	LinearLayout indexingNsLayout;

	@ViewInject(R.id.idLlXPositive)
	LinearLayout xPositiveLayout;

	@ViewInject(R.id.idLlYPositive)
	LinearLayout yPositiveLayout;

	@ViewInject(R.id.idLlProjectiveAzimuth)
	LinearLayout azimuthLayout;

	@ViewInject(R.id.idLlProjectiveSkewAzimuth)
	LinearLayout skewAzimuthLayout;

	@ViewInject(R.id.idLlProjectiveFirstStandardLogitude)
	LinearLayout firstStandardLongitudeLayout;

	@ViewInject(R.id.idLlProjectiveSecondStandardLogitude)
	LinearLayout secondStandardLongitudeLayout;

	/**
	 * Datum produced in loadProjection; only its projection parameters are used in this class.
	 */
	private CoordinateSystemDatum coordinateSystem = null;

	/**
	 * Projection parameters shared by load, layout, selection and save. The field is null until
	 * the first loadProjection, and applyProjectionLayout, onItemSelected and saveProjection
	 * dereference it without a check.
	 */
	private NativeProjectionParam projectionParam = null;
	private boolean inputLocked = false;

	/**
	 * Shows the rows used by the given projection type, hides the rest and fills the shown fields
	 * from projectionParam. It is called from loadProjection and onItemSelected. The default
	 * branch leaves visibility and values unchanged, and fields in rows being hidden are not
	 * cleared.
	 */
	@SuppressLint("SetTextI18n")
	private void applyProjectionLayout(ProjectionType type) {
		switch (type) {
			case eUTM:
				firstStandardLatitudeLayout.setVisibility(View.GONE);// first standard latitude
				secondStandardLatitudeLayout.setVisibility(View.GONE);// second standard latitude
				referenceLatitudeLayout.setVisibility(View.GONE);// reference latitude
				centralMeridianLayout.setVisibility(View.GONE);// central meridian
				nShiftingLayout.setVisibility(View.GONE);// n
				eShiftingLayout.setVisibility(View.GONE);// e
				scaleLayout.setVisibility(View.GONE);// scale

				indexingBandLayout.setVisibility(View.VISIBLE);// band indexing
				indexingNsLayout.setVisibility(View.VISIBLE);// ns indexing

				xPositiveLayout.setVisibility(View.GONE);// x
				yPositiveLayout.setVisibility(View.GONE);// y
				firstStandardLongitudeLayout.setVisibility(View.GONE);// first standard longitude
				secondStandardLongitudeLayout.setVisibility(View.GONE);// second standard longitude
				azimuthLayout.setVisibility(View.GONE);// azimuth
				skewAzimuthLayout.setVisibility(View.GONE);// skewAzimuth

				// UTM uses only the zone number and the hemisphere; spinner position 1 means
				// south, matching the non-zero check in saveProjection.
				indexingBandEdit.setValue(projectionParam.getiDividingBelt());
				if (projectionParam.getHemisphereSouth()) {
					utmNsSpinnerView.setSelection(1);// south
				} else {
					utmNsSpinnerView.setSelection(0);// north
				}
				break;
			case eTM3:
			case eTM:
			case eMercator:
			case eTcea:
			case eSterea:
			case eLCC1SP:
				firstStandardLatitudeLayout.setVisibility(View.GONE);
				secondStandardLatitudeLayout.setVisibility(View.GONE);
				referenceLatitudeLayout.setVisibility(View.VISIBLE);
				centralMeridianLayout.setVisibility(View.VISIBLE);
				nShiftingLayout.setVisibility(View.VISIBLE);
				eShiftingLayout.setVisibility(View.VISIBLE);
				scaleLayout.setVisibility(View.VISIBLE);

				indexingBandLayout.setVisibility(View.GONE);
				indexingNsLayout.setVisibility(View.GONE);

				xPositiveLayout.setVisibility(View.VISIBLE);
				yPositiveLayout.setVisibility(View.VISIBLE);
				firstStandardLongitudeLayout.setVisibility(View.GONE);
				secondStandardLongitudeLayout.setVisibility(View.GONE);
				azimuthLayout.setVisibility(View.GONE);
				skewAzimuthLayout.setVisibility(View.GONE);

				referenceLatitudeEdit.setValue(projectionParam.getdOriginLat());
				// The edit shows the stored central meridian plus the value from getdPM, and
				// saveProjection subtracts that value again. Example: stored 0 with getdPM 2.33
				// shows 2.33, and entering 3 stores 0.67.
				centralMeridianEdit.setValue(projectionParam.getdCentralMeridian() + projectionParam.getdPM());
				// False northing and easting are shown with 4 decimals and the scale with 9.
				nShiftingEdit.setValueWithDecimals(projectionParam.getdFalseNorth(), 4);// n
				eShiftingEdit.setValueWithDecimals(projectionParam.getdFalseEast(), 4);// e
				scaleEdit.setValueWithDecimals(projectionParam.getdScale(), 9);// s
				xPositiveToggle.setChecked(projectionParam.getXNorth());
				yPositiveToggle.setChecked(projectionParam.getYEast());

				double centerMeidian = projectionParam.getdPM();

				break;
			// Same rows as the group above, except that the scale row is hidden and its value is
			// neither loaded nor saved.
			case eStere:
				firstStandardLatitudeLayout.setVisibility(View.GONE);// first
				secondStandardLatitudeLayout.setVisibility(View.GONE);// second
				referenceLatitudeLayout.setVisibility(View.VISIBLE);// reference
				centralMeridianLayout.setVisibility(View.VISIBLE);// central meridian
				nShiftingLayout.setVisibility(View.VISIBLE);
				eShiftingLayout.setVisibility(View.VISIBLE);
				scaleLayout.setVisibility(View.GONE);

				indexingBandLayout.setVisibility(View.GONE);
				indexingNsLayout.setVisibility(View.GONE);

				xPositiveLayout.setVisibility(View.VISIBLE);
				yPositiveLayout.setVisibility(View.VISIBLE);
				firstStandardLongitudeLayout.setVisibility(View.GONE);
				secondStandardLongitudeLayout.setVisibility(View.GONE);
				azimuthLayout.setVisibility(View.GONE);
				skewAzimuthLayout.setVisibility(View.GONE);

				referenceLatitudeEdit.setValue(projectionParam.getdOriginLat());
				centralMeridianEdit.setValue(projectionParam.getdCentralMeridian() + projectionParam.getdPM());
				nShiftingEdit.setValueWithDecimals(projectionParam.getdFalseNorth(), 4);// n
				eShiftingEdit.setValueWithDecimals(projectionParam.getdFalseEast(), 4);// e
				xPositiveToggle.setChecked(projectionParam.getXNorth());
				yPositiveToggle.setChecked(projectionParam.getYEast());
				break;
			// These types show both standard latitudes in addition to the rows of the eStere case.
			case eLCC2SP:
			case eEC:
			case eACER:
				firstStandardLatitudeLayout.setVisibility(View.VISIBLE);
				secondStandardLatitudeLayout.setVisibility(View.VISIBLE);
				referenceLatitudeLayout.setVisibility(View.VISIBLE);
				centralMeridianLayout.setVisibility(View.VISIBLE);
				nShiftingLayout.setVisibility(View.VISIBLE);
				eShiftingLayout.setVisibility(View.VISIBLE);
				scaleLayout.setVisibility(View.GONE);

				indexingBandLayout.setVisibility(View.GONE);
				indexingNsLayout.setVisibility(View.GONE);

				xPositiveLayout.setVisibility(View.VISIBLE);
				yPositiveLayout.setVisibility(View.VISIBLE);
				firstStandardLongitudeLayout.setVisibility(View.GONE);
				secondStandardLongitudeLayout.setVisibility(View.GONE);
				azimuthLayout.setVisibility(View.GONE);
				skewAzimuthLayout.setVisibility(View.GONE);

				firstStandardLatitudeEdit.setValue(projectionParam.getdStandardParallel1());
				secondStandardLatitudeEdit.setValue(projectionParam.getdStandardParallel2());

				referenceLatitudeEdit.setValue(projectionParam.getdOriginLat());
				centralMeridianEdit.setValue(projectionParam.getdCentralMeridian() + projectionParam.getdPM());
				nShiftingEdit.setValueWithDecimals(projectionParam.getdFalseNorth(), 4);
				eShiftingEdit.setValueWithDecimals(projectionParam.getdFalseEast(), 4);
				xPositiveToggle.setChecked(projectionParam.getXNorth());
				yPositiveToggle.setChecked(projectionParam.getYEast());
				break;
			// Same rows and values as the eStere case.
			case ePolyconic:
			case eBonne:
				firstStandardLatitudeLayout.setVisibility(View.GONE);
				secondStandardLatitudeLayout.setVisibility(View.GONE);
				referenceLatitudeLayout.setVisibility(View.VISIBLE);
				centralMeridianLayout.setVisibility(View.VISIBLE);
				nShiftingLayout.setVisibility(View.VISIBLE);
				eShiftingLayout.setVisibility(View.VISIBLE);
				scaleLayout.setVisibility(View.GONE);

				indexingBandLayout.setVisibility(View.GONE);
				indexingNsLayout.setVisibility(View.GONE);

				xPositiveLayout.setVisibility(View.VISIBLE);
				yPositiveLayout.setVisibility(View.VISIBLE);
				firstStandardLongitudeLayout.setVisibility(View.GONE);
				secondStandardLongitudeLayout.setVisibility(View.GONE);
				azimuthLayout.setVisibility(View.GONE);
				skewAzimuthLayout.setVisibility(View.GONE);

				referenceLatitudeEdit.setValue(projectionParam.getdOriginLat());
				centralMeridianEdit.setValue(projectionParam.getdCentralMeridian() + projectionParam.getdPM());
				nShiftingEdit.setValueWithDecimals(projectionParam.getdFalseNorth(), 4);
				eShiftingEdit.setValueWithDecimals(projectionParam.getdFalseEast(), 4);
				xPositiveToggle.setChecked(projectionParam.getXNorth());
				yPositiveToggle.setChecked(projectionParam.getYEast());
				break;
			// The first calls hide rows and later calls show some of them again. The final state
			// shows both standard latitudes, both standard longitudes, the reference latitude, the
			// shifts, the axis toggles and the scale, while the central meridian stays hidden and
			// is not saved.
			case eHOM2:
				firstStandardLatitudeLayout.setVisibility(View.GONE);
				secondStandardLatitudeLayout.setVisibility(View.GONE);
				centralMeridianLayout.setVisibility(View.GONE);
				scaleLayout.setVisibility(View.GONE);

				indexingBandLayout.setVisibility(View.GONE);
				indexingNsLayout.setVisibility(View.GONE);

				azimuthLayout.setVisibility(View.GONE);
				skewAzimuthLayout.setVisibility(View.GONE);

				referenceLatitudeLayout.setVisibility(View.VISIBLE);
				firstStandardLatitudeLayout.setVisibility(View.VISIBLE);
				secondStandardLatitudeLayout.setVisibility(View.VISIBLE);
				firstStandardLongitudeLayout.setVisibility(View.VISIBLE);
				secondStandardLongitudeLayout.setVisibility(View.VISIBLE);
				nShiftingLayout.setVisibility(View.VISIBLE);
				eShiftingLayout.setVisibility(View.VISIBLE);

				xPositiveLayout.setVisibility(View.VISIBLE);
				yPositiveLayout.setVisibility(View.VISIBLE);

				scaleLayout.setVisibility(View.VISIBLE);

				referenceLatitudeEdit.setValue(projectionParam.getdOriginLat());
				firstStandardLatitudeEdit.setValue(projectionParam.getdStandardParallel1());
				secondStandardLatitudeEdit.setValue(projectionParam.getdStandardParallel2());
				firstStandardLongitudeEdit.setValue(projectionParam.getdStandardLon1());
				secondStandardLongitudeEdit.setValue(projectionParam.getdStandardLon2());

				nShiftingEdit.setValueWithDecimals(projectionParam.getdFalseNorth(), 4);
				eShiftingEdit.setValueWithDecimals(projectionParam.getdFalseEast(), 4);
				xPositiveToggle.setChecked(projectionParam.getXNorth());
				yPositiveToggle.setChecked(projectionParam.getYEast());
				// Here the scale is filled with setValue, not with the 9-decimal form used by the
				// eTM group.
				scaleEdit.setValue(projectionParam.getdScale());
				break;
			// Same rows and values as the eStere case.
			case eCass:
				firstStandardLatitudeLayout.setVisibility(View.GONE);
				secondStandardLatitudeLayout.setVisibility(View.GONE);
				referenceLatitudeLayout.setVisibility(View.VISIBLE);
				centralMeridianLayout.setVisibility(View.VISIBLE);
				nShiftingLayout.setVisibility(View.VISIBLE);
				eShiftingLayout.setVisibility(View.VISIBLE);
				scaleLayout.setVisibility(View.GONE);

				indexingBandLayout.setVisibility(View.GONE);
				indexingNsLayout.setVisibility(View.GONE);

				xPositiveLayout.setVisibility(View.VISIBLE);
				yPositiveLayout.setVisibility(View.VISIBLE);
				firstStandardLongitudeLayout.setVisibility(View.GONE);
				secondStandardLongitudeLayout.setVisibility(View.GONE);
				azimuthLayout.setVisibility(View.GONE);
				skewAzimuthLayout.setVisibility(View.GONE);

				referenceLatitudeEdit.setValue(projectionParam.getdOriginLat());
				centralMeridianEdit.setValue(projectionParam.getdCentralMeridian() + projectionParam.getdPM());
				nShiftingEdit.setValueWithDecimals(projectionParam.getdFalseNorth(), 4);// n
				eShiftingEdit.setValueWithDecimals(projectionParam.getdFalseEast(), 4);// e
				xPositiveToggle.setChecked(projectionParam.getXNorth());
				yPositiveToggle.setChecked(projectionParam.getYEast());
				break;
			// The azimuth rows are hidden and then shown again, so for eRSO they end up visible
			// together with the central meridian, reference latitude, scale, shifts and axis
			// toggles.
			case eRSO:
				firstStandardLatitudeLayout.setVisibility(View.GONE);
				secondStandardLatitudeLayout.setVisibility(View.GONE);
				indexingBandLayout.setVisibility(View.GONE);
				indexingNsLayout.setVisibility(View.GONE);
				firstStandardLongitudeLayout.setVisibility(View.GONE);
				secondStandardLongitudeLayout.setVisibility(View.GONE);
				azimuthLayout.setVisibility(View.GONE);
				skewAzimuthLayout.setVisibility(View.GONE);

				centralMeridianLayout.setVisibility(View.VISIBLE);
				referenceLatitudeLayout.setVisibility(View.VISIBLE);
				azimuthLayout.setVisibility(View.VISIBLE);
				skewAzimuthLayout.setVisibility(View.VISIBLE);
				scaleLayout.setVisibility(View.VISIBLE);
				nShiftingLayout.setVisibility(View.VISIBLE);
				eShiftingLayout.setVisibility(View.VISIBLE);
				xPositiveLayout.setVisibility(View.VISIBLE);
				yPositiveLayout.setVisibility(View.VISIBLE);

				centralMeridianEdit.setValue(projectionParam.getdCentralMeridian() + projectionParam.getdPM());
				referenceLatitudeEdit.setValue(projectionParam.getdOriginLat());
				azimuthEdit.setValue(projectionParam.getdAzimuth());
				skewAzimuthEdit.setValue(projectionParam.getdAzimuthSkew());
				scaleEdit.setValue(projectionParam.getdScale());
				nShiftingEdit.setValueWithDecimals(projectionParam.getdFalseNorth(), 4);
				eShiftingEdit.setValueWithDecimals(projectionParam.getdFalseEast(), 4);
				xPositiveToggle.setChecked(projectionParam.getXNorth());
				yPositiveToggle.setChecked(projectionParam.getYEast());
				break;
			default:
				break;
		}
	}

	/**
	 * Sets coordinateSystem and projectionParam from whatever CreateInist returns on each call,
	 * then syncs the spinner and the rows to that projection type.
	 */
	private void loadProjection() {
		coordinateSystem = CoordinateSystemDatum.CreateInist();
		projectionParam = coordinateSystem.getmProjetion();

		// The spinner is positioned before the layout is applied, so both reflect the same type.
		projectionSpinner.setSelection(projectionParam.getPrjType().getIndexId());

		applyProjectionLayout(projectionParam.getPrjType());
	}

	/**
	 * Sets each edit field's coordinate type and format mode, wires the spinners, then locks the
	 * inputs if the activity is in either read-only mode. EditTextWithDel interprets the numeric
	 * codes passed to setCoordinateType and setFormatMode.
	 */
	@Override
	protected void initView() {
		firstStandardLatitudeEdit.setCoordinateType(1);
		firstStandardLatitudeEdit.setFormatMode(0);

		secondStandardLatitudeEdit.setCoordinateType(1);
		secondStandardLatitudeEdit.setFormatMode(0);

		referenceLatitudeEdit.setCoordinateType(1);
		referenceLatitudeEdit.setFormatMode(0);

		centralMeridianEdit.setCoordinateType(2);
		centralMeridianEdit.setFormatMode(0);

		indexingBandEdit.setCoordinateType(6);
		indexingBandEdit.setFormatMode(3);

		nShiftingEdit.setCoordinateType(5);
		nShiftingEdit.setFormatMode(3);

		eShiftingEdit.setCoordinateType(5);
		eShiftingEdit.setFormatMode(3);

		scaleEdit.setCoordinateType(5);
		scaleEdit.setFormatMode(3);

		firstStandardLongitudeEdit.setCoordinateType(2);
		firstStandardLongitudeEdit.setFormatMode(0);

		secondStandardLongitudeEdit.setCoordinateType(2);
		secondStandardLongitudeEdit.setFormatMode(0);

		// The azimuth fields get a starting value of 5 and format mode 3 but no coordinate type;
		// applyProjectionLayout overwrites the value for eRSO.
		azimuthEdit.setValue(5d);
		azimuthEdit.setFormatMode(3);

		skewAzimuthEdit.setValue(5d);
		skewAzimuthEdit.setFormatMode(3);

		this.setupSpinners();
		// Either static flag on CreateEditCoordinatedSystemActivity locks the whole form. The
		// flags are read here, so changing them later has no effect on a view that is already set
		// up.
		this.inputLocked = CreateEditCoordinatedSystemActivity.isReadOnlyMode
				|| CreateEditCoordinatedSystemActivity.isFourParamReadOnly;
		this.lockInputs(this.inputLocked);

		// focusCentralMeridianOnStart is read only here, so it has to be set before initView runs.
		if (focusCentralMeridianOnStart) {
			centralMeridianEdit.requestFocus();
		}
	}

	/**
	 * Fills the projection spinner from ProjectionType.getEntries and the hemisphere spinner from
	 * the UTM_NS string array, and registers this fragment on both. onItemSelected ignores the
	 * hemisphere spinner, whose choice is read only in saveProjection.
	 */
	private void setupSpinners() {
		// Set projection types spinner data
		CharSequence[] items = ProjectionType.getEntries(getResources());
		projectionSpinner.setDatas(items);
		// Set spinner's OnItemSelectedListener
		projectionSpinner.setOnItemSelectedListener(this);

		// set utm spinner
		items = this.getResources().getStringArray(R.array.UTM_NS);
		utmNsSpinnerView.setDatas(items);
		utmNsSpinnerView.setOnItemSelectedListener(this);
	}

	/**
	 * 保存本界面的投影信息到投影参数
	 */
	public void saveProjection() {
		// Only the fields used by the current projection type are written, and values in hidden
		// rows stay as they are in projectionParam. The type is not read from the spinner here,
		// because onItemSelected has already stored it.
		try {
			ProjectionType projectType = projectionParam.getPrjType();
			switch (projectType) {
				case eUTM:
					// The getIntValue result is cast to int and stored as the zone through
					// setdDividingBelt.
					int iSelectedItem = (int) this.indexingBandEdit.getIntValue();
					this.projectionParam.setdDividingBelt(iSelectedItem);
					// Any non-zero item id counts as south, mirroring position 1 in
					// applyProjectionLayout.
					if (this.utmNsSpinnerView.getSelectedItemId() != 0) {
						this.projectionParam.setSouthHemis(true);
					} else {
						this.projectionParam.setSouthHemis(false);
					}
					break;
				case eTM3:
				case eTM:
				case eMercator:
				case eTcea:
				case eSterea:
				case eLCC1SP:
					double originLat = this.referenceLatitudeEdit.getValue();
					this.projectionParam.setdOriginLat(originLat);
					double centralMeridian = this.centralMeridianEdit.getValue();
					// Subtracting getdPM undoes the offset added for display, so an untouched
					// value is stored back as it was loaded.
					this.projectionParam.setdCentralMeridian(centralMeridian - this.projectionParam.getdPM());
					double falseNorth = this.nShiftingEdit.getValue();
					this.projectionParam.setdFalseNorth(falseNorth);
					double falseEast = this.eShiftingEdit.getValue();
					this.projectionParam.setdFalseEast(falseEast);

					double scale = this.scaleEdit.getValue();
					this.projectionParam.setdScale(scale);
					break;
				case eLCC2SP:
				case eEC:
				case eACER:
					double stdParal1 = this.firstStandardLatitudeEdit.getValue();
					this.projectionParam.setdStandardParallel1(stdParal1);
					double stdParal2 = this.secondStandardLatitudeEdit.getValue();
					this.projectionParam.setdStandardParallel2(stdParal2);
					double originLat2 = this.referenceLatitudeEdit.getValue();
					this.projectionParam.setdOriginLat(originLat2);
					double centralMeridian2 = this.centralMeridianEdit.getValue();
					this.projectionParam.setdCentralMeridian(centralMeridian2 - this.projectionParam.getdPM());
					double falseNorth2 = this.nShiftingEdit.getValue();
					this.projectionParam.setdFalseNorth(falseNorth2);
					double falseEast2 = this.eShiftingEdit.getValue();
					this.projectionParam.setdFalseEast(falseEast2);
					break;
				case ePolyconic:
				case eBonne:
					double originLat3 = this.referenceLatitudeEdit.getValue();
					this.projectionParam.setdOriginLat(originLat3);
					double centralMeridian3 = this.centralMeridianEdit.getValue();
					this.projectionParam.setdCentralMeridian(centralMeridian3 - this.projectionParam.getdPM());
					double falseNorth3 = this.nShiftingEdit.getValue();
					this.projectionParam.setdFalseNorth(falseNorth3);
					double falseEast3 = this.eShiftingEdit.getValue();
					this.projectionParam.setdFalseEast(falseEast3);
					break;
				case eStere:
					double originLat4 = this.referenceLatitudeEdit.getValue();
					this.projectionParam.setdOriginLat(originLat4);
					double centralMeridian4 = this.centralMeridianEdit.getValue();
					this.projectionParam.setdCentralMeridian(centralMeridian4 - this.projectionParam.getdPM());
					double falseNorth4 = this.nShiftingEdit.getValue();
					this.projectionParam.setdFalseNorth(falseNorth4);
					double falseEast4 = this.eShiftingEdit.getValue();
					this.projectionParam.setdFalseEast(falseEast4);
					break;
				case eHOM2:
					double originLat5 = this.referenceLatitudeEdit.getValue();
					this.projectionParam.setdOriginLat(originLat5);
					double stdParal1_5 = this.firstStandardLatitudeEdit.getValue();
					this.projectionParam.setdStandardParallel1(stdParal1_5);
					double stdParal2_5 = this.secondStandardLatitudeEdit.getValue();
					this.projectionParam.setdStandardParallel2(stdParal2_5);
					double standardLon1 = this.firstStandardLongitudeEdit.getValue();
					this.projectionParam.setdStandardLon1(standardLon1);
					double standardLon2 = this.secondStandardLongitudeEdit.getValue();
					this.projectionParam.setdStandardLon2(standardLon2);
					double falseNorth5 = this.nShiftingEdit.getValue();
					this.projectionParam.setdFalseNorth(falseNorth5);
					double falseEast5 = this.eShiftingEdit.getValue();
					this.projectionParam.setdFalseEast(falseEast5);
					double scale5 = this.scaleEdit.getValue();
					this.projectionParam.setdScale(scale5);
					break;
				case eCass:
					double originLat7 = this.referenceLatitudeEdit.getValue();
					this.projectionParam.setdOriginLat(originLat7);
					double centralMeridian7 = this.centralMeridianEdit.getValue();
					this.projectionParam.setdCentralMeridian(centralMeridian7 - this.projectionParam.getdPM());
					double falseNorth7 = this.nShiftingEdit.getValue();
					this.projectionParam.setdFalseNorth(falseNorth7);
					double falseEast7 = this.eShiftingEdit.getValue();
					this.projectionParam.setdFalseEast(falseEast7);
					break;
				case eRSO:
					double originLat6 = this.referenceLatitudeEdit.getValue();
					this.projectionParam.setdOriginLat(originLat6);
					double centerMeridian6 = this.centralMeridianEdit.getValue();
					this.projectionParam.setdCentralMeridian(centerMeridian6 - this.projectionParam.getdPM());
					double azimuth6 = this.azimuthEdit.getValue();
					this.projectionParam.setdAzimuth(azimuth6);
					double azimuth6Skew = this.skewAzimuthEdit.getValue();
					this.projectionParam.setdAzimuthSkew(azimuth6Skew);
					double scale6 = this.scaleEdit.getValue();
					this.projectionParam.setdScale(scale6);
					double falseNorth6 = this.nShiftingEdit.getValue();
					this.projectionParam.setdFalseNorth(falseNorth6);
					double falseEast6 = this.eShiftingEdit.getValue();
					this.projectionParam.setdFalseEast(falseEast6);
					break;
				default:
					break;
			}

			// Axis directions are written for every type, including eUTM, where their rows are
			// hidden.
			this.projectionParam.setXNorth(this.xPositiveToggle.isChecked());
			this.projectionParam.setYEast(this.yPositiveToggle.isChecked());

		} catch (NumberFormatException e) {
			// If a read throws NumberFormatException, the trace is printed and the remaining
			// assignments, including the axis toggles, are skipped; fields already written stay
			// changed.
			e.printStackTrace();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {
		// Only the projection spinner changes the type; events from the hemisphere spinner pass
		// through without effect.
		if (parent.getId() == R.id.idSpinnerViewProjectiveProjective) {
			// The item id is cast to int and mapped back with ProjectionType.valueOf, the
			// counterpart of the getIndexId call in loadProjection.
			this.projectionParam.setPrjType(ProjectionType
					.valueOf((int)parent.getSelectedItemId()));
			applyProjectionLayout(projectionParam.getPrjType());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Writes the form into projectionParam on every pause; together with loadProjection in
		// onResume, this pairs one save with each load.
		this.saveProjection();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.loadProjection();
	}

	/**
	 * Required by the listener interface; an empty selection changes nothing.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Only locks: with false it does nothing, so it cannot re-enable a form that was locked
	 * earlier. Edit fields lose both focus modes, and the type spinner, the latitude and central
	 * meridian format icons, the axis toggles and the GNSS button stop taking clicks.
	 */
	private void lockInputs(boolean disable) {
		if (disable) {
			this.firstStandardLatitudeEdit.setFocusable(false);
			this.firstStandardLatitudeEdit.setFocusableInTouchMode(false);

			this.secondStandardLatitudeEdit.setFocusable(false);
			this.secondStandardLatitudeEdit.setFocusableInTouchMode(false);

			this.referenceLatitudeEdit.setFocusable(false);
			this.referenceLatitudeEdit.setFocusableInTouchMode(false);

			this.centralMeridianEdit.setFocusable(false);
			this.centralMeridianEdit.setFocusableInTouchMode(false);

			this.nShiftingEdit.setFocusable(false);
			this.nShiftingEdit.setFocusableInTouchMode(false);

			this.eShiftingEdit.setFocusable(false);
			this.eShiftingEdit.setFocusableInTouchMode(false);

			this.scaleEdit.setFocusable(false);
			this.scaleEdit.setFocusableInTouchMode(false);

			// utmNsSpinner refers to the same view as utmNsSpinnerView.
			this.utmNsSpinner.setFocusable(false);
			this.utmNsSpinner.setFocusableInTouchMode(false);

			this.indexingBandEdit.setFocusable(false);
			this.indexingBandEdit.setFocusableInTouchMode(false);

			this.azimuthEdit.setFocusable(false);
			this.skewAzimuthEdit.setFocusable(false);

			this.firstStandardLongitudeEdit.setFocusable(false);
			this.secondStandardLongitudeEdit.setFocusable(false);

			this.azimuthEdit.setFocusableInTouchMode(false);
			this.skewAzimuthEdit.setFocusableInTouchMode(false);

			this.firstStandardLongitudeEdit.setFocusableInTouchMode(false);
			this.secondStandardLongitudeEdit.setFocusableInTouchMode(false);

			// disable spinnerview
			this.projectiveSpinnerView.setClickable(false);
			this.firstStandardLatitudeIcon.setClickable(false);
			this.secondStandardLatitudeIcon.setClickable(false);
			this.referenceLatitudeIcon.setClickable(false);
			this.centralMeridianIcon.setClickable(false);
			this.xPositiveToggle.setClickable(false);
			this.yPositiveToggle.setClickable(false);
			this.getCentralMeridianIcon.setClickable(false);
		}
	}

	/**
	 * Set by the caller before initView to move focus to the central meridian field when the form
	 * starts.
	 */
	public boolean focusCentralMeridianOnStart = false;
}
