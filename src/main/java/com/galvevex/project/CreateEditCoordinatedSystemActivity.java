package com.galvevex.project;

import android.app.Fragment;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import app.adapter.PageFragmentAdapter;

import com.galvevex.project.fragment.EllipsoidFragment;
import com.galvevex.project.fragment.FourParameterFragment;
import com.galvevex.project.fragment.HeightFittingFragment;
import com.galvevex.project.fragment.ProjectiveFragment;
import com.galvevex.project.fragment.SevenParameterFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.databases.Project;
import com.garrobex.databases.ProjectDao;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.TrdUtils;
import com.google.android.material.tabs.TabLayout;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Edits the open project's coordinate system: ellipsoid, projection, 7/10 parameters, 4 parameters + plane grids,
 * height fitting + geoid. The tabs edit the datum singleton CoordinateSystemDatum.CreateInist(), which is loaded
 * here with a copy of the project's datum; OK writes it back into the project and returns RESULT_OK.
 * Extra "CREATE_EDIT_COORDINATED_SYSTEM": "PROJECT_ATTRIBUTE_EDIT", "PROJECT_ATTRIBUTE_CENTER_EDIT" (opens on the
 * projection with the central meridian focused) or "PRECOORD_SYSTEM_PREVIEW" (nothing can be changed).
 */
@ContentView(R.layout.layout_activity_create_edit_coordinated_system)
public class CreateEditCoordinatedSystemActivity extends BaseActivity {
    /** Preview: every tab is read-only. */
    public static boolean isReadOnlyMode = false;
    /** Predefined system: ellipsoid, projection, 7 and 4 parameters stay as defined; height fitting stays editable. */
    public static boolean isFourParamReadOnly = false;

    @ViewInject(R.id.idTlCreateEditCoordinatedSystem)
    TabLayout tabLayout;
    @ViewInject(R.id.idVpCreateEditCoordinatedSystem)
    ViewPager viewPager;
    @ViewInject(R.id.idBtCreateEditCoordinatedSystemOk)
    Button okButton;

    private EllipsoidFragment ellipsoidFragment = new EllipsoidFragment();
    private ProjectiveFragment projectiveFragment = new ProjectiveFragment();
    private SevenParameterFragment sevenParameterFragment = new SevenParameterFragment();
    private FourParameterFragment fourParameterFragment = new FourParameterFragment();
    private HeightFittingFragment heightFittingFragment = new HeightFittingFragment();
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_create_edit_coordinated_system_text);

        String mode = getIntent().getStringExtra("CREATE_EDIT_COORDINATED_SYSTEM");
        isReadOnlyMode = "PRECOORD_SYSTEM_PREVIEW".equals(mode);
        isFourParamReadOnly = false;
        okButton.setVisibility(isReadOnlyMode ? View.GONE : View.VISIBLE);

        // the tabs keep the singleton from their initView on, so it is set before they are created
        CoordinateSystemDatum.mInist = app.getCurrentProject().getCoordinateSystemDatum();

        projectiveFragment.focusCentralMeridianOnStart = "PROJECT_ATTRIBUTE_CENTER_EDIT".equals(mode);
        fragments.add(ellipsoidFragment);
        fragments.add(projectiveFragment);
        fragments.add(sevenParameterFragment);
        fragments.add(fourParameterFragment);
        fragments.add(heightFittingFragment);

        String[] titles = new String[]{
                getString(R.string.create_edit_coordinated_system_ellipsoid),
                getString(R.string.create_edit_coordinated_system_projection),
                getString(R.string.create_edit_coordinated_system_seven_parameter),
                getString(R.string.create_edit_coordinated_system_four_parameter),
                getString(R.string.create_edit_coordinated_system_height_fitting_parameter)};

        PageFragmentAdapter pagerAdapter = new PageFragmentAdapter(getFragmentManager(), fragments);
        pagerAdapter.setTitles(titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(fragments.size());

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        if (projectiveFragment.focusCentralMeridianOnStart) {
            viewPager.setCurrentItem(1);
        }
    }

    @Event(R.id.idBtCreateEditCoordinatedSystemOk)
    private void onClickOk(View view) {
        // each tab writes its inputs into the singleton
        ellipsoidFragment.saveEllipsoid();
        projectiveFragment.saveProjection();
        sevenParameterFragment.saveParams();
        fourParameterFragment.saveParams();
        heightFittingFragment.saveParams();

        Project project = app.getCurrentProject();
        project.setCoordinateSystemDatum(CoordinateSystemDatum.CreateInist());
        project.setUpdateTime(new Date(System.currentTimeMillis()));
        TrdUtils.deleteTZDFile(project, null);
        if (new ProjectDao().CreateOrUpdateData(project)) {
            AndroidUtil.SoundToast(this, R.string.public_tips_save_successful);
            setResult(RESULT_OK);
            finish();
        } else {
            AndroidUtil.SoundToast(this, R.string.public_tips_save_failed);
        }
    }
}
