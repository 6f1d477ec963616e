/*
 * Hosts the road stake-out map screen. It installs a custom action bar, places a
 * RoadLoftMapFragment in the map container, and updates a GNSS precision and connection indicator
 * each time an EventFixedTimeRefresh event is posted on EventBus. EventBus registration happens in
 * init and is undone in onDestroy. The config button opens the survey setup screen for a result;
 * on return, its display settings are copied into the map fragment, which is found by its tag.
 * Hardware key handling forwards one key code to EventBus as a survey hotkey.
 */
package com.galvevex.survey;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.galvevex.device.DeviceConnectActivity;
import com.galvevex.survey.fragment.RoadLoftMapFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.SurveyConfig;
import com.garrobex.eventbus.EventFixedTimeRefresh;
import com.garrobex.eventbus.EventSurveyHotKey;
import com.garrobex.gps.GNSSService;
import com.garrobex.gps.GpsObservationStatus;
import com.garrobex.gps.GpsObservationStatusEx;
import com.garrobex.io.StreamType;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_road_loft)
public class RoadLoftActivity extends BaseActivity {
    @ViewInject(R.id.idTvActionBarSurveyLoftTitle)
    TextView titleText;
    @ViewInject(R.id.idTvActionBarSurveyLoftDrawingText)
    TextView drawingText;
    @ViewInject(R.id.idTvActionBarSurveyLoftConnect)
    TextView connectText;
    @ViewInject(R.id.idTv23D)
    TextView status23DText;

    /**
     * Request code for the setup screen; onActivityResult compares against it before touching the
     * map fragment.
     */
    public int configRequestCode = 1;

    /**
     * The fragment is tagged with its class name, which is what onActivityResult uses to look it
     * up again.
     */
    private void showMapFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction=getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.idFragmentRoadLoftMap, fragment, fragment.getClass().getName());
        fragmentTransaction.commit();
    }

    @Event(R.id.idTv23D)
    private void onClick23D(View view) {
        Intent intent = new Intent(this,DeviceConnectActivity.class);
        startActivity(intent);
    }

    @Event(R.id.idTvActionBarSurveyLoftConfig)
    private void onClickActionBarConfig(View v){
        Intent intent = new Intent(this,SurveySetupActivity.class);
        // Type 3 is passed so the setup screen knows which caller opened it.
        intent.putExtra("type",3);
        this.startActivityForResult(intent,configRequestCode);
    }

    @Event(R.id.idTvActionBarSurveyLoftConnect)
    private void onClickActionBarConnect(View view){
        Intent intent = new Intent(this,DeviceConnectActivity.class);
        startActivity(intent);
    }


    /**
     * Delivered on the main thread, so the views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventFixedTimeRefresh(EventFixedTimeRefresh event) {
        GNSSService gnssService = app.getGnssService();
        // When the service is running, the precision indicator replaces the connect button;
        // otherwise the button returns with the disconnected text.
        if (GNSSService.IsServiceStarted() && gnssService != null) {
            this.status23DText.setVisibility(View.VISIBLE);
            this.connectText.setVisibility(View.GONE);

            GpsObservationStatus gps = ((GpsObservationStatusEx) gnssService.getGNSS());
            String str;
            if (gps != null) {
                // Precisions above 10 are cut to whole numbers to keep the label short, and
                // smaller ones get 3 decimals. Example: an HRMS of 12.7 shows "2D:12" and an HRMS
                // of 0.0156 shows "2D:0.016".
                if ((gps.getRmsPrecision().getHrms() > 10) || (gps.getRmsPrecision().getRms() > 10)) {
                    str = String.format(Locale.ENGLISH,
                            "2D:%d\n" +
                                    "3D:%d",
                            (int) gps.getRmsPrecision().getHrms(),
                            (int) gps.getRmsPrecision().getRms());
                    this.status23DText.setText(str);
                } else {
                    str = String.format(Locale.ENGLISH,
                            "2D:%.3f\n" +
                                    "3D:%.3f",
                            gps.getRmsPrecision().getHrms(),
                            gps.getRmsPrecision().getRms());
                    this.status23DText.setText(str);
                }
            }

        } else {
            this.connectText.setText(R.string.navigation_bar_disconnect);
            this.status23DText.setVisibility(View.GONE);
            this.connectText.setVisibility(View.VISIBLE);
        }

        // Checked after the branch above, so a connection still in progress overrides the
        // disconnected text.
        if (gnssService != null && gnssService.IsConnecting()) {
            this.connectText.setText(R.string.navigation_bar_connecting);
        }

        // The connect button's top icon follows the configured stream type: Bluetooth gets one
        // drawable and every other type gets the USB one.
        if (DataSourceConfig.creatInist().getStreamType() == StreamType.BLUETOOTH){
            this.connectText.setCompoundDrawablesWithIntrinsicBounds(null, this.getResources().getDrawable(R.drawable.ic_common_connect_bt), null, null);
        }else{
            this.connectText.setCompoundDrawablesWithIntrinsicBounds(null, this.getResources().getDrawable(R.drawable.ic_common_connect_usb), null, null);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getAction() != KeyEvent.ACTION_DOWN) {//只在按键松开时处理
            // Key 133 is posted as an EventSurveyHotKey, and the method returns false without
            // calling super, so the key is not dispatched any further; Back finishes the activity
            // and then still falls through to super.
            if (133 == keyCode) {
                EventBus.getDefault().post(new EventSurveyHotKey(event.getKeyCode()));
                return false;
            } else if (KeyEvent.KEYCODE_BACK == keyCode) {
                this.finish();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_roadloft_text);
        // The check prevents a duplicate registration, which EventBus rejects, if init runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        titleText.setText(R.string.title_activity_roadloft_text);
        this.showMapFragment(new RoadLoftMapFragment());

        drawingText.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings are copied only for the setup request and only while the drawing label does not
        // show the drawing text. The layers are reloaded only when the FYCJD display flag actually
        // changed; the other settings are simply assigned.
        if (requestCode == this.configRequestCode && !this.getString(R.string.navigation_bar_drawing).equals(drawingText.getText().toString())) {
            RoadLoftMapFragment surveyMapFragment = (RoadLoftMapFragment) this.getFragmentManager().findFragmentByTag(RoadLoftMapFragment.class.getName());
            if (surveyMapFragment != null) {
                surveyMapFragment.pointStyle = SurveyConfig.creatInist().getDisplayPointstyle();
                surveyMapFragment.displayAllLayoutPt = SurveyConfig.creatInist().getDisplayAllLayoutPt();
                surveyMapFragment.overlayEnabled = true;
                if(surveyMapFragment.displayFycjdLayoutPt != SurveyConfig.creatInist().getDisplayFYCJDLayoutPt()){
                    surveyMapFragment.displayFycjdLayoutPt = SurveyConfig.creatInist().getDisplayFYCJDLayoutPt();
                    surveyMapFragment.reloadLayers();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops refresh events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        ActionBar actionBar = this.getSupportActionBar();
        LayoutInflater layoutInfater = LayoutInflater.from(this);
        View customView = layoutInfater.inflate(R.layout.layout_actionbar_survey_loft, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // 加载自定义布局
            actionBar.setCustomView(customView, layoutParams);

            // Once setCustomView has attached the view, its parent is the Toolbar, and zeroing
            // that Toolbar's insets removes the default left and right padding around the custom
            // layout.
            Toolbar parent = (Toolbar) customView.getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }
}
