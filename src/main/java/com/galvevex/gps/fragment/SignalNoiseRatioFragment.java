/*
 * Draws a signal-to-noise chart for one navigation system and one frequency band at a time. The
 * radio group chooses the system; tapping the chart cycles the band, and the text of the label is
 * what records which band is current. Each refresh passes the service's observation status to the
 * chart, or a newly constructed status when the service is not running or missing.
 */
package com.galvevex.gps.fragment;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvevex.gps.Refreshable;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.SignalNoiseRatioView;
import com.garrobex.constants.NavigationSystem;
import com.garrobex.gps.GNSSService;
import com.garrobex.gps.GpsObservationStatusEx;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_fragment_signal_noise_ration)
public class SignalNoiseRatioFragment extends BaseFragment implements Refreshable {
    @ViewInject(R.id.idTvSignalNoiseRatioSNR)
    TextView snrText;
    @ViewInject(R.id.idSignalNoiseRatioView)
    SignalNoiseRatioView noiseRatioView;
    @ViewInject(R.id.idRgSignalNoiseRatio)
    RadioGroup bandGroup;
    @ViewInject(R.id.idRbSignalNoiseRatioGPS)
    RadioButton gpsButton;
    @ViewInject(R.id.idRbSignalNoiseRatioGLN)
    RadioButton glnButton;
    @ViewInject(R.id.idRbSignalNoiseRatioBDS)
    RadioButton bdsButton;
    @ViewInject(R.id.idRbSignalNoiseRatioSBAS)
    RadioButton sbasButton;
    @ViewInject(R.id.idRbSignalNoiseRatioGLA)
    RadioButton glaButton;
    @ViewInject(R.id.idRbSignalNoiseRatioQZSS)
    RadioButton qzssButton;

    /**
     * Built in initView from one format string. click compares the label text against them, so
     * they serve as the band state as well as the display text.
     */
    private String l1Label;
    private String l2Label;
    private String l5Label;
    /**
     * Maps the checked radio id to a system on the chart; the SBAS button selects
     * NavigationSystem.SBS. Ids not listed leave the chart unchanged.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener =new RadioGroup.OnCheckedChangeListener(){

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.idRbSignalNoiseRatioBDS:
                    bdsButton.setChecked(true);
                    noiseRatioView.setNavigationSystem(NavigationSystem.BDS);
                    break;
                case R.id.idRbSignalNoiseRatioGLA:
                    glaButton.setChecked(true);
                    noiseRatioView.setNavigationSystem(NavigationSystem.GLA);
                    break;
                case R.id.idRbSignalNoiseRatioGLN:
                    glnButton.setChecked(true);
                    noiseRatioView.setNavigationSystem(NavigationSystem.GLN);
                    break;
                case R.id.idRbSignalNoiseRatioGPS:
                    gpsButton.setChecked(true);
                    noiseRatioView.setNavigationSystem(NavigationSystem.GPS);
                    break;
                case R.id.idRbSignalNoiseRatioQZSS:
                    qzssButton.setChecked(true);
                    noiseRatioView.setNavigationSystem(NavigationSystem.QZSS);
                    break;
                case R.id.idRbSignalNoiseRatioSBAS:
                    sbasButton.setChecked(true);
                    noiseRatioView.setNavigationSystem(NavigationSystem.SBS);
                    break;
            }
        }
    };

    /**
     * xUtils wires this method to clicks on the chart view by its id.
     */
    @Event({R.id.idSignalNoiseRatioView})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.idSignalNoiseRatioView:
                // cycle the shown frequency band L1 -> L2 -> L5 -> L1
                String value = snrText.getText().toString();
                // Band numbers 1, 2 and 5 go to the chart, for example a tap while the L2 label is
                // shown switches to the L5 label and band 5. If the text matches none of the
                // labels, as before initView has set them, the tap does nothing.
                if (value.equals(l1Label)) {
                    snrText.setText(l2Label);
                    noiseRatioView.setFreqBand(2);
                } else if (value.equals(l2Label)) {
                    snrText.setText(l5Label);
                    noiseRatioView.setFreqBand(5);
                } else if (value.equals(l5Label)) {
                    snrText.setText(l1Label);
                    noiseRatioView.setFreqBand(1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void refresh() {
        // The chart is null until views are injected, and a timed refresh can arrive before that.
        if(noiseRatioView == null)
            return;
        GNSSService service = app.getGnssService();
        GpsObservationStatusEx gpsObservationStatus;
        // Both conditions must hold; otherwise the chart gets a new GpsObservationStatusEx instead
        // of keeping the last status it was given.
        if (GNSSService.IsServiceStarted() && service != null) {
            gpsObservationStatus = (GpsObservationStatusEx) service.getGNSS();
        } else {
            gpsObservationStatus = new GpsObservationStatusEx();
        }
        noiseRatioView.setStats(gpsObservationStatus);
    }

    @Override
    protected void initView() {
        bandGroup.setOnCheckedChangeListener(checkedChangeListener);

        l1Label = String.format(getString(R.string.satellite_info_singl_noise_ration_snr_l), "L1/B1/E1");
        l2Label = String.format(getString(R.string.satellite_info_singl_noise_ration_snr_l), "L2/B2/E5a");
        l5Label = String.format(getString(R.string.satellite_info_singl_noise_ration_snr_l), "L5/B3/E5b");
        // The label and the band must agree from the start, because click reads the label to
        // decide the next band.
        snrText.setText(l1Label);
        noiseRatioView.setFreqBand(1);
        noiseRatioView.setNavigationSystem(NavigationSystem.GPS);
    }
}
