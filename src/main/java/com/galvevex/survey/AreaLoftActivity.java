/*
 * Hosts a single map fragment under a custom action bar and keeps the bar's connection and
 * precision indicators current. init places an AreaLoftMapFragment in the container, tagged with
 * its class name. It also registers with the default EventBus, so the periodic refresh events can
 * rewrite the status views on the main thread. The config button opens the setup screen with
 * configRequestCode. The result with that code pushes the current SurveyConfig display options
 * back into the fragment found by that same tag. Key-up F3 presses are rebroadcast as hotkey
 * events for whichever screen is listening.
 */
package com.galvevex.survey;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.galvevex.device.DeviceConnectActivity;
import com.galvevex.survey.fragment.AreaLoftMapFragment;
import com.galvevex.survey.fragment.PointLoftMapFragment;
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

@ContentView(value = R.layout.layout_activity_area_loft)
public class AreaLoftActivity extends BaseActivity {
    @ViewInject(R.id.idTvActionBarSurveyLoftTitle)
    TextView titleText;
    @ViewInject(R.id.idTvActionBarSurveyLoftDrawingText)
    TextView drawingText;
    @ViewInject(R.id.idTvActionBarSurveyLoftConnect)
    TextView connectText;
    @ViewInject(R.id.idTv23D)
    TextView text23D;

    /**
     * Shared between onClickActionBarConfig and onActivityResult. A result is only treated as a
     * returning setup screen when it carries this value.
     */
    public int configRequestCode = 1;

    //设置页返回后刷新显示配置
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The comparison below lets the refresh run only when the drawing view's text differs from
        // the navigation_bar_drawing resource string.
        if (requestCode == configRequestCode) {
            String detail = getString(R.string.navigation_bar_drawing);
            if(!detail.equals(drawingText.getText().toString())) {
                // The lookup uses the class-name tag that showMapFragment assigned. It yields null
                // if no such fragment is attached, so the block is skipped.
                AreaLoftMapFragment pointLoftMapFragment = (AreaLoftMapFragment) getFragmentManager()
                        .findFragmentByTag(AreaLoftMapFragment.class.getName());
                if (pointLoftMapFragment != null) {
                    pointLoftMapFragment.pointStyle = SurveyConfig.creatInist().getDisplayPointstyle();
                    pointLoftMapFragment.displayAllLayoutPt = SurveyConfig.creatInist().getDisplayAllLayoutPt();
                    pointLoftMapFragment.displayFycjdLayoutPt = SurveyConfig.creatInist().getDisplayFYCJDLayoutPt();
                    // The overlay is enabled before createTextOverlay runs, so the overlay is
                    // rebuilt with the point style and layout-point flags just copied from
                    // SurveyConfig.
                    pointLoftMapFragment.overlayEnabled = true;
                    pointLoftMapFragment.createTextOverlay();
                }
            }
        }
    }

    private void showMapFragment(Fragment nextFragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // replace drops any fragment already in the container. The class name is passed as the tag
        // so onActivityResult can find the fragment again.
        fragmentTransaction.replace(R.id.idFragmentPointLoftMap,
                nextFragment, nextFragment.getClass().getName());
        fragmentTransaction.commit();
    }

    /**
     * The 2D/3D readout opens the same device connection screen as the connect button.
     */
    @Event(R.id.idTv23D)
    private void onClick23D(View v) {
        Intent intent = new Intent(AreaLoftActivity.this, DeviceConnectActivity.class);
        startActivity(intent);
    }
    //设置按钮
    @Event(R.id.idLlActionBarSurveyLoftConfig)
    private void onClickActionBarConfig(View v) {
        Intent intent = new Intent(AreaLoftActivity.this, SurveySetupActivity.class);
        // Extra "type" = 1 is passed to the setup screen, which returns through onActivityResult
        // because it is started for a result.
        intent.putExtra("type", 1);
        startActivityForResult(intent, configRequestCode);
    }
    //连接按钮
    @Event(R.id.idTvActionBarSurveyLoftConnect)
    private void onClickActionBarConnect(View v) {
        Intent intent = new Intent(AreaLoftActivity.this, DeviceConnectActivity.class);
        startActivity(intent);
    }
    /**
     * 固定时间更新事件
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventFixedTimeRefresh(EventFixedTimeRefresh eventFixedTimeRefresh){
        String str_2D = "2D";
        String str_3D = "3D";
        String str_2D3D = "";
        GNSSService gnssService = app.getGnssService();
        // While the service is running, the precision readout replaces the connect indicator.
        // Otherwise the indicator shows the disconnected text and the readout is hidden.
        if(GNSSService.IsServiceStarted() && gnssService != null){
            text23D.setVisibility(View.VISIBLE);
            connectText.setVisibility(View.GONE);

            GpsObservationStatus gpsObservationStatus = ((GpsObservationStatusEx)gnssService.getGNSS());
            if(gpsObservationStatus != null) {
                // Either value above 10 switches both values to truncated integers. For example,
                // hrms 12.7 with rms 3.2 shows "2D:12" and "3D:3". Only when both are at most 10
                // do they get three decimals; hrms 0.0123 and rms 0.0456 show "2D:0.012" and
                // "3D:0.046". Locale.ENGLISH keeps the decimal point a dot.
                if(gpsObservationStatus.getRmsPrecision().getHrms() > 10.00 || gpsObservationStatus.getRmsPrecision().getRms() > 10.00){
                    str_2D3D = String.format(Locale.ENGLISH, str_2D+":%d\n"+str_3D+":%d",(int)gpsObservationStatus.getRmsPrecision().getHrms(), (int)gpsObservationStatus.getRmsPrecision().getRms());
                    text23D.setText(str_2D3D);
                }else{
                    str_2D3D = String.format(Locale.ENGLISH, str_2D+":%.3f\n"+str_3D+":%.3f",gpsObservationStatus.getRmsPrecision().getHrms(), gpsObservationStatus.getRmsPrecision().getRms());
                    text23D.setText(str_2D3D);
                }
            }
        }else {
            connectText.setText(R.string.navigation_bar_disconnect);
            text23D.setVisibility(View.GONE);
            connectText.setVisibility(View.VISIBLE);
        }

        // This runs after the branch above, so a connecting service overrides the disconnected
        // text.
        if(gnssService != null && gnssService.IsConnecting()){
            connectText.setText(R.string.navigation_bar_connecting);
        }

        // The icon drawn above the connect text follows the configured stream type: Bluetooth gets
        // its own icon, and every other type gets the USB icon.
        if (DataSourceConfig.creatInist().getStreamType() == StreamType.BLUETOOTH){
            connectText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_common_connect_bt), null, null);
        }else{
            connectText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_common_connect_usb), null, null);
        }
    }

    /**
     * 拦截返回键和测地通配器热键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-down events pass straight through, so the F3 and back handling below reacts only to
        // the key-up half of each press.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }
        //获取手簿上所按热键并转发给具体正在工作的窗口
        if (KeyEvent.KEYCODE_F3 == event.getKeyCode()) {
            EventBus.getDefault().post(new EventSurveyHotKey(event.getKeyCode()));
            // Returning false after posting means F3 key-ups never reach the default dispatch.
            return false;
        }

        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            // finish is called, but the event still goes on to the default dispatch below.
            finish();
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_area_loft_text);
        // The check avoids registering twice, which greenrobot EventBus rejects with an exception.
        // onDestroy removes the registration.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        titleText.setText(R.string.title_activity_area_loft_text);

        showMapFragment(new AreaLoftMapFragment());

        // The drawing indicator is hidden here, even though onActivityResult still reads its text.
        drawingText.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        ActionBar actionBar = getSupportActionBar();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The custom bar is inflated without a parent. Its toolbar parent only exists after
        // setCustomView, so the inset reset must come afterwards.
        View customActionBar = layoutInflater.inflate(
                R.layout.layout_actionbar_survey_loft, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                    | ActionBar.DISPLAY_SHOW_HOME);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setCustomView(customActionBar, lp);
            Toolbar parent = (Toolbar) customActionBar.getParent();
            // Zero content insets let the custom view span the whole toolbar width instead of
            // starting after the default inset.
            parent.setContentInsetsAbsolute(0, 0);
        }
    }
}
