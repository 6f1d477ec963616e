/*
 * Presents each software setting as a spinner or check box, starts it from SystemConfig, and
 * writes any change back to SystemConfig as soon as it is made. Spinners map their position to an
 * enum constant by ordinal: init selects the stored constant's ordinal, and onItemSelected reads
 * values()[position]. The time zone is the exception; it is stored as minutes east of UTC and
 * matched against the zone list. A language change is not stored here but posted on the EventBus,
 * leaving the store and the restart to the receiver.
 */
package com.galvevex.project;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.SpinnerView;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.AreaUnit;
import com.garrobex.constants.CoordFormat;
import com.garrobex.constants.CoordOrder;
import com.garrobex.constants.LanguageType;
import com.garrobex.constants.LengthUnit;
import com.garrobex.eventbus.EventLanguageChange;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Software settings kept in SystemConfig: length and area unit, coordinate format and order, language, time zone,
 * keep the screen on, check for updates, share the receiver position as the device location.
 * Each change is stored at once; a new language is handed to the main screen (EventLanguageChange), which stores it
 * and restarts the app.
 */
@ContentView(R.layout.layout_activity_software_settings)
public class SoftwareSettingsActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.idSpinnerViewSettingsLengthUnit)
    SpinnerView lengthUnitSpinner;
    @ViewInject(R.id.idSpinnerViewSettingsAreaUnit)
    SpinnerView areaUnitSpinner;
    @ViewInject(R.id.idSpinnerViewSettingsCoordFormat)
    SpinnerView coordFormatSpinner;
    @ViewInject(R.id.idSpinnerViewSettingsCoordOrder)
    SpinnerView coordOrderSpinner;
    @ViewInject(R.id.idSpinnerViewSettingsLanguage)
    SpinnerView languageSpinner;
    @ViewInject(R.id.idSpinnerViewSettingsTimeZone)
    SpinnerView timeZoneSpinner;
    @ViewInject(R.id.idCbSettingsNormallyOn)
    CheckBox normallyOnCheck;
    @ViewInject(R.id.idCbSettingsUpdateCheck)
    CheckBox updateCheck;
    @ViewInject(R.id.idCbSettingsLocationSharing)
    CheckBox locationSharingCheck;

    /**
     * Zone labels from R.array.zone, kept so that onItemSelected can turn a spinner position back
     * into minutes.
     */
    private String[] zones;

    // minutes east of UTC of an R.array.zone item, which starts "(UTC+HH:MM" or "(UTC-HH:MM"
    private static int zoneMinutes(String zone) {
        // Characters 5 to 9 are the HH:MM part after the sign. For "(UTC+05:30" this gives
        // "05:30", so 5*60+30 = 330; for "(UTC-03:00" it gives -180.
        String[] parts = zone.substring(5, 10).split(":");
        int minutes = Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        return zone.contains("+") ? minutes : -minutes;
    }

    private void setupSpinner(SpinnerView spinner, CharSequence[] items, int selection) {
        spinner.setDatas(items);
        spinner.setSelection(selection);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_software_settings_text);
        SystemConfig config = SystemConfig.creatInist();

        // Each entry list must be in the same order as the enum's values(), because the stored
        // constant's ordinal picks the row here and onItemSelected maps the row back with
        // values()[position].
        setupSpinner(lengthUnitSpinner, LengthUnit.getEntries(getResources()), config.getLengthUnit().ordinal());
        setupSpinner(areaUnitSpinner, AreaUnit.getEntries(getResources()), config.getAreaUnit().ordinal());
        setupSpinner(coordFormatSpinner, CoordFormat.getEntries(getResources()), config.getCoordFormat().ordinal());
        setupSpinner(coordOrderSpinner, CoordOrder.getEntries(getResources()), config.getCoordOrder().ordinal());
        setupSpinner(languageSpinner, LanguageType.getEntries(getResources()), config.getLanguageType().ordinal());

        zones = getResources().getStringArray(R.array.zone);
        // If no zone matches the stored offset, the first zone is shown. If several match, the
        // last match wins, because the loop does not stop early.
        int zoneIndex = 0;
        for (int i = 0; i < zones.length; i++) {
            if (zoneMinutes(zones[i]) == config.getZoneTime()) {
                zoneIndex = i;
            }
        }
        setupSpinner(timeZoneSpinner, zones, zoneIndex);

        // Checked states are set before the listeners are attached, so restoring them does not
        // write back to SystemConfig.
        normallyOnCheck.setChecked(config.getNormallyOn());
        updateCheck.setChecked(config.getUpdateCheck());
        locationSharingCheck.setChecked(config.getLocationSharing());
        normallyOnCheck.setOnCheckedChangeListener(this);
        updateCheck.setOnCheckedChangeListener(this);
        locationSharingCheck.setOnCheckedChangeListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each case stores only the setting for the spinner that reported, identified by its view
        // id.
        SystemConfig config = SystemConfig.creatInist();
        switch (parent.getId()) {
            case R.id.idSpinnerViewSettingsLengthUnit:
                config.setLengthUnit(LengthUnit.values()[position]);
                break;
            case R.id.idSpinnerViewSettingsAreaUnit:
                config.setAreaUnit(AreaUnit.values()[position]);
                break;
            case R.id.idSpinnerViewSettingsCoordFormat:
                config.setCoordFormat(CoordFormat.values()[position]);
                break;
            case R.id.idSpinnerViewSettingsCoordOrder:
                config.setCoordOrder(CoordOrder.values()[position]);
                break;
            case R.id.idSpinnerViewSettingsLanguage:
                LanguageType language = LanguageType.values()[position];
                // Comparing with the stored language means reselecting the current one posts
                // nothing, including the initial selection if it is reported. The stored value
                // itself is not changed here.
                if (language != config.getLanguageType()) {
                    // the main screen acts on a positive value and reads the language from its last two digits
                    EventBus.getDefault().post(new EventLanguageChange(100 + language.getIndexId()));
                }
                break;
            case R.id.idSpinnerViewSettingsTimeZone:
                // Uses the same zone list as init, so the position indexes the label the user
                // sees.
                config.setZoneTime(zoneMinutes(zones[position]));
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Check boxes are told apart by view id in the same way as the spinners; an unknown id
        // changes nothing.
        SystemConfig config = SystemConfig.creatInist();
        switch (buttonView.getId()) {
            case R.id.idCbSettingsNormallyOn:
                config.setNormallyOn(isChecked);
                break;
            case R.id.idCbSettingsUpdateCheck:
                config.setUpdateCheck(isChecked);
                break;
            case R.id.idCbSettingsLocationSharing:
                config.setLocationSharing(isChecked);
                break;
            default:
                break;
        }
    }
}
