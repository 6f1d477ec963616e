/*
 * Plots the satellites of the checked navigation systems on a sky map. The checkboxes keep
 * selectedSystems in step with their state, and the list goes to the map on each change and on
 * resume, but only while the GNSS service is started. refresh passes the service's observation
 * status to the map under the same condition, so with the service stopped the map keeps whatever
 * it showed last.
 */
package com.galvevex.gps.fragment;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.galvevex.gps.Refreshable;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.SkyMapView;
import com.garrobex.constants.NavigationSystem;
import com.garrobex.gps.GNSSService;
import com.garrobex.gps.GpsObservationStatusEx;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_fragment_skymap)
public class SkyMapFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, Refreshable {

    @ViewInject(R.id.idRlSkyMapView)
    RelativeLayout skyMapContainer;
    @ViewInject(R.id.idSkyMapView)
    SkyMapView skyMapView;
    @ViewInject(R.id.idCbSkyMapGPS)
    CheckBox gpsCheckBox;
    @ViewInject(R.id.idCbSkyMapGLN)
    CheckBox glnCheckBox;
    @ViewInject(R.id.idCbSkyMapBDS)
    CheckBox bdsCheckBox;
    @ViewInject(R.id.idCbSkyMapSBAS)
    CheckBox sbasCheckBox;
    @ViewInject(R.id.idCbSkyMapGLA)
    CheckBox glaCheckBox;
    @ViewInject(R.id.idCbSkyMapQZSS)
    CheckBox qzssCheckBox;

    /**
     * Holds each checked system at most once. initView adds them in GPS, GLN, GLA, BDS, SBS, QZSS
     * order, and systems checked later are appended at the end.
     */
    private List<NavigationSystem> selectedSystems = new ArrayList<>();


    @Override
    public void refresh() {
        // The map view is null until views are injected, so refresh does nothing before that.
        if(skyMapView == null)
            return;
        GNSSService service = app.getGnssService();

        GpsObservationStatusEx gpsObservationStatus;
        // With no service a newly constructed status is used, but it reaches the map only if the
        // started check below passes.
        if (service == null) {
            gpsObservationStatus = new GpsObservationStatusEx();
        } else {
            gpsObservationStatus = (GpsObservationStatusEx) service.getGNSS();
        }
        // When the service is not started the map is not updated at all and keeps its previous
        // state.
        if (GNSSService.IsServiceStarted())
            skyMapView.setStats(gpsObservationStatus);
    }

    @Override
    protected void initView() {
        // getWidth returns 0 until the view has been laid out, in which case the minimum height
        // set here is 0.
        skyMapContainer.setMinimumHeight(skyMapContainer.getWidth());
        skyMapView.setMinimumHeight(skyMapView.getWidth());
        // Reading isChecked below does not fire these listeners, so the seeding step does not add
        // any system twice.
        gpsCheckBox.setOnCheckedChangeListener(this);
        glnCheckBox.setOnCheckedChangeListener(this);
        bdsCheckBox.setOnCheckedChangeListener(this);
        sbasCheckBox.setOnCheckedChangeListener(this);
        glaCheckBox.setOnCheckedChangeListener(this);
        qzssCheckBox.setOnCheckedChangeListener(this);

        // Seeds the list from the checked states the layout starts with.
        if (gpsCheckBox.isChecked()) {
            selectedSystems.add(NavigationSystem.GPS);
        }
        if (glnCheckBox.isChecked()) {
            selectedSystems.add(NavigationSystem.GLN);
        }
        if (glaCheckBox.isChecked()) {
            selectedSystems.add(NavigationSystem.GLA);
        }
        if (bdsCheckBox.isChecked()) {
            selectedSystems.add(NavigationSystem.BDS);
        }
        if (sbasCheckBox.isChecked()) {
            selectedSystems.add(NavigationSystem.SBS);
        }
        if (qzssCheckBox.isChecked()) {
            selectedSystems.add(NavigationSystem.QZSS);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.idCbSkyMapBDS:
                // The contains checks keep duplicates out when a box is checked; remove takes the
                // enum element itself, not an index.
                if (isChecked) {
                    if (!selectedSystems.contains(NavigationSystem.BDS)) {
                        selectedSystems.add(NavigationSystem.BDS);
                    }
                } else {
                    if (selectedSystems.contains(NavigationSystem.BDS)) {
                        selectedSystems.remove(NavigationSystem.BDS);
                    }
                }
                break;
            case R.id.idCbSkyMapGLA:
                if (isChecked) {
                    if (!selectedSystems.contains(NavigationSystem.GLA)) {
                        selectedSystems.add(NavigationSystem.GLA);
                    }
                } else {
                    if (selectedSystems.contains(NavigationSystem.GLA)) {
                        selectedSystems.remove(NavigationSystem.GLA);
                    }
                }
                break;
            case R.id.idCbSkyMapGLN:
                if (isChecked) {
                    if (!selectedSystems.contains(NavigationSystem.GLN)) {
                        selectedSystems.add(NavigationSystem.GLN);
                    }
                } else {
                    if (selectedSystems.contains(NavigationSystem.GLN)) {
                        selectedSystems.remove(NavigationSystem.GLN);
                    }
                }
                break;
            case R.id.idCbSkyMapGPS:
                if (isChecked) {
                    if (!selectedSystems.contains(NavigationSystem.GPS)) {
                        selectedSystems.add(NavigationSystem.GPS);
                    }
                } else {
                    if (selectedSystems.contains(NavigationSystem.GPS)) {
                        selectedSystems.remove(NavigationSystem.GPS);
                    }
                }
                break;
            case R.id.idCbSkyMapQZSS:
                if (isChecked) {
                    if (!selectedSystems.contains(NavigationSystem.QZSS)) {
                        selectedSystems.add(NavigationSystem.QZSS);
                    }
                } else {
                    if (selectedSystems.contains(NavigationSystem.QZSS)) {
                        selectedSystems.remove(NavigationSystem.QZSS);
                    }
                }
                break;
            // The SBAS checkbox maps to NavigationSystem.SBS, matching the radio group in the SNR
            // page.
            case R.id.idCbSkyMapSBAS:
                if (isChecked) {
                    if (!selectedSystems.contains(NavigationSystem.SBS)) {
                        selectedSystems.add(NavigationSystem.SBS);
                    }
                } else {
                    if (selectedSystems.contains(NavigationSystem.SBS)) {
                        selectedSystems.remove(NavigationSystem.SBS);
                    }
                }
                break;
            default:
                break;
        }
        // The list is updated even while the service is stopped, so the next resume with the
        // service running passes the current selection.
        if (GNSSService.IsServiceStarted())
            skyMapView.setNavigationSystemList(selectedSystems);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the band as the string "L1" each time the page resumes, and passes the current
        // selection to the map, both only while the service is started.
        if (GNSSService.IsServiceStarted()){
            skyMapView.setFreqBand("L1");
            skyMapView.setNavigationSystemList(selectedSystems);
        }
    }
}
