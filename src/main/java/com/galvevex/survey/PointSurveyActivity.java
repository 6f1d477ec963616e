/*
 * Hosts a point survey screen that swaps between a drawing fragment and a text fragment, with GNSS
 * status shown in a custom action bar. An OnlySelect extra set to true turns it into a selection
 * screen: the bar controls are hidden, EventBus is never joined, the hot key is swallowed and
 * onDestroy skips unregistering. In survey mode, timed refresh events update the connect button
 * and precision readout. Returning from setup pushes SurveyConfig display settings into the
 * DrawingSurveyFragment, found by its class-name tag.
 */
package com.galvevex.survey;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galvevex.device.DeviceConnectActivity;
import com.galvevex.survey.fragment.DrawingSurveyFragment;
import com.galvevex.survey.fragment.TextSurveyFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.SurveyConfig;
import com.garrobex.eventbus.EventFixedTimeRefresh;
import com.garrobex.eventbus.EventSurveyHotKey;
import com.garrobex.gps.GNSSService;
import com.garrobex.gps.GpsObservationStatusEx;
import com.garrobex.io.StreamType;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_point_survey)
public class PointSurveyActivity extends BaseActivity {

    @ViewInject(R.id.idTvActionBarSurveyLoftTitle)
    TextView textTitle;

    @ViewInject(R.id.idTvActionBarSurveyLoftDrawingText)
    TextView textDrawing;

    @ViewInject(R.id.idTvActionBarSurveyLoftConnect)
    TextView textConnect;

    @ViewInject(R.id.idTv23D)
    TextView text23D;

    @ViewInject(R.id.idFragmentPointSurvey)
    LinearLayout layoutContainer;

    @ViewInject(R.id.idTvActionBarSurveyLoftConfig)
    TextView textConfig;

    /**
     * Request code for the setup screen, which onActivityResult matches before refreshing
     * anything.
     */
    public int requestCode = 1;

    /**
     * Read once in init. It decides both whether this instance registers on EventBus and whether
     * onDestroy unregisters, so those two places must stay in step.
     */
    public boolean onlySelect = false;

    @Override
    protected void init() {
        Intent intent = getIntent();
        if(intent != null){
            // A missing extra or a null intent keeps false, which is full survey mode.
            onlySelect = intent.getBooleanExtra("OnlySelect",false);
        }
        getSupportActionBar().setTitle(R.string.title_activity_point_survey_text);
        // The drawing fragment is shown in both modes; select mode only changes the controls and
        // container around it.
        showFragment(new DrawingSurveyFragment());


        // Select mode hides the precision readout, toggle, connect and config controls plus
        // layoutContainer, and swaps both titles to the select text.
        if(onlySelect){
            getSupportActionBar().setTitle(R.string.title_activity_point_select_text);
            text23D.setVisibility(View.GONE);
            textDrawing.setVisibility(View.GONE);
            textConnect.setVisibility(View.GONE);
            textConfig.setVisibility(View.GONE);
            layoutContainer.setVisibility(View.GONE);
            textTitle.setText(R.string.title_activity_point_select_text);
        }else{
            // Only survey mode registers, so timed refreshes and their view updates never reach a
            // select-mode instance.
            if(!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
            }
            textTitle.setText(R.string.title_activity_point_survey_text);
        }

    }

    /**
     * Replaces the content of the survey frame with f, tagged by class name so onActivityResult
     * can look it up later.
     */
    private void showFragment(final Fragment f){
        FragmentManager fManager = getFragmentManager();
        FragmentTransaction ft = fManager.beginTransaction();
        ft.replace(R.id.idFrameLayoutPointSurvey,f, f.getClass().getName());
        ft.commit();
    }

    @Event(R.id.idTv23D)
    private void onClick23D(View view){
        Intent intent = new Intent(this, DeviceConnectActivity.class);
        startActivity(intent);
    }

    @Event(R.id.idTvActionBarSurveyLoftConfig)
    private void onClickActionBarConfig(View view){
        Intent intent = new Intent(this, SurveySetupActivity.class);
        // Survey mode opens setup with type 0, so SurveySetupActivity can tell this caller apart
        // from the stake-out screens.
        intent.putExtra("type", 0);
        startActivityForResult(intent, requestCode);
    }

    @Event(R.id.idTvActionBarSurveyLoftConnect)
    private void onClickActionBarConnect(View view){
        Intent intent = new Intent(this, DeviceConnectActivity.class);
        startActivity(intent);
    }

    /**
     * The toggle label names the view that the next tap will show, not the one on screen. If it
     * reads the drawing label, the drawing fragment is shown and the label becomes the text label
     * with the text icon. Otherwise the text fragment is shown and the label becomes the drawing
     * label with the image icon.
     */
    @Event(R.id.idTvActionBarSurveyLoftDrawingText)
    private void onClickActionBarDrawingText(View view){
        String drawText = getString(R.string.navigation_bar_drawing);
        String textText = getString(R.string.navigation_bar_text);

        if(drawText.equals(textDrawing.getText().toString())){
            showFragment(new DrawingSurveyFragment());
            textDrawing.setText(textText);
            textDrawing.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_common_txt), null, null);
        }else{
            showFragment(new TextSurveyFragment());
            textDrawing.setText(drawText);
            textDrawing.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_common_img), null, null);
        }
    }

    /**
     * Runs on the main thread for each timed refresh. It shows the connect button with the
     * disconnect label when the service is not started or absent; otherwise it shows the precision
     * readout.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventFixedTimeRefresh(EventFixedTimeRefresh event)
    {
        GNSSService gnss_service = app.getGnssService();
        if (!GNSSService.IsServiceStarted() || gnss_service == null)
        {
            textConnect.setText(R.string.navigation_bar_disconnect);
            text23D.setVisibility(View.GONE);
            textConnect.setVisibility(View.VISIBLE);
        }else{
            text23D.setVisibility(View.VISIBLE);
            textConnect.setVisibility(View.GONE);
            // A null status leaves the readout with its previous text.
            GpsObservationStatusEx gpsse = (GpsObservationStatusEx) gnss_service.getGNSS();
            if (gpsse != null)
            {
                // If either RMS value is above 10.0, both are truncated to whole numbers, so 15.9
                // and 8.4 give 2D:15 and 3D:8. Otherwise both get three decimals, so 0.0214 and
                // 0.0387 give 2D:0.021 and 3D:0.039.
                if(gpsse.getRmsPrecision().getHrms() > 10.0
                        || gpsse.getRmsPrecision().getRms() > 10.0)
                {

                    String strCoord = String.format(Locale.ENGLISH,"2D:%d\n3D:%d", (int)gpsse.getRmsPrecision().getHrms(),(int)gpsse.getRmsPrecision().getRms());
                    text23D.setText(strCoord);
                }else{
                    String strCoord = String.format(Locale.ENGLISH,"2D:%.3f\n3D:%.3f", gpsse.getRmsPrecision().getHrms(),gpsse.getRmsPrecision().getRms());
                    text23D.setText(strCoord);
                }
            }
        }
        // On this screen a connecting service also swaps visibility back to the connect button.
        // That overrides the readout the branch above may have just shown.
        if (gnss_service != null && gnss_service.IsConnecting())
        {
            textConnect.setText(R.string.navigation_bar_connecting);
            text23D.setVisibility(View.GONE);
            textConnect.setVisibility(View.VISIBLE);
        }

        // The icon depends only on the configured stream type: Bluetooth for BLUETOOTH, USB for
        // anything else.
        if(DataSourceConfig.creatInist().getStreamType() == StreamType.BLUETOOTH){
            textConnect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_common_connect_bt), null, null);
        }else{
            textConnect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_common_connect_usb), null, null);
        }


    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        // Only actions other than ACTION_DOWN are handled, so each key press is acted on once, at
        // release.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            if(133 == code){
                // In select mode the hot key is swallowed without posting, and super is still
                // skipped by returning false.
                if(onlySelect){
                    return false;
                }
                // In survey mode, subscribers receive the key code as an EventSurveyHotKey.
                EventSurveyHotKey e = new EventSurveyHotKey(event.getKeyCode());
                EventBus.getDefault().post(e);
                return false;
            }
            // Back finishes the activity and then still passes the event to super.
            if(KeyEvent.KEYCODE_BACK == code){
                finish();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onActivityResult(int req_code, int res_code, Intent data) {
        // Only requestCode is matched; the result code and data are not read.
        super.onActivityResult(req_code, res_code, data);
        //每次从设置界面返回时刷新地图显示
        //判断是哪个界面返回
        if(req_code == requestCode){
            String drawingText = getString(R.string.navigation_bar_drawing);
            // The label reads the drawing text after the toggle has switched to
            // TextSurveyFragment, so map settings are pushed only while the drawing view was the
            // last one chosen.
            if(drawingText.equals(textDrawing.getText().toString())){
                return;
            }
            //刷新地图显示
            DrawingSurveyFragment fragment = (DrawingSurveyFragment) getFragmentManager().findFragmentByTag(DrawingSurveyFragment.class.getName());
            if(fragment != null){
                //刷新点位的显示方式
                fragment.pointStyle = SurveyConfig.creatInist().getDisplayPointstyle();

                //刷新布设点点位显示格式
                fragment.displayAllLayoutPt = SurveyConfig.creatInist().getDisplayAllLayoutPt();


                //重新增加点位显示
                fragment.overlayEnabled = true;
                // Unlike the point stake-out screen, only point style and layout-point display are
                // pushed before the overlay is rebuilt.
                fragment.createTextOverlay();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors init: only survey mode registered, so only survey mode unregisters.
        if(!onlySelect){
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void setupActionBar() {
        super.setupActionBar();
        //覆盖标题
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // The inflated layout is set below as a custom view filling the bar in both directions.
        View customView = LayoutInflater.from(this).inflate(R.layout.layout_actionbar_survey_loft, null);
        androidx.appcompat.app.ActionBar.LayoutParams params=  new androidx.appcompat.app.ActionBar.LayoutParams(androidx.appcompat.app.ActionBar.LayoutParams.MATCH_PARENT,
                androidx.appcompat.app.ActionBar.LayoutParams.MATCH_PARENT);
        if(actionBar != null){
            // setDisplayOptions replaces every option flag at once; the setters that follow then
            // turn on custom view, title and up navigation individually.
            actionBar.setDisplayOptions(20);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setCustomView(customView, params);

            //设置左右间距
            Toolbar parent =(Toolbar) customView.getParent();
            parent.setContentInsetsAbsolute(0,0);
        }
    }
}
