package com.galvevex.project;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galvevex.project.fragment.CSCGFragment;
import com.galvevex.project.fragment.CSJKFragment;
import com.galvevex.project.fragment.CrossSectionFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.galvevex.view.ViewCallback;
import com.garrobex.utils.AndroidUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_add_edit_road)
public class AddEditRoadActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, ViewCallback {

    private ElementListAdapter eleAdapter;
    private CrossListAdapter crossAdapter;
    private StopChainListAdapter stopChainAdapter;
    private VerticalProListAdapter vertaicalProAdapter;

    @ViewInject(R.id.idEtAddEditRoadName)
    EditTextWithDel inputRoadName;
    @ViewInject(R.id.idSpinnerViewQueryType)
    SpinnerView spinnerQueryType;
    @ViewInject(R.id.idTabLayoutCrossSection)
    TabLayout tl_CrossSection;
    @ViewInject(R.id.idViewPagerCrossSection)
    ViewPager vp_CrossSection;
    @ViewInject(R.id.idTabLayoutCG)
    TabLayout tl_CG;
    @ViewInject(R.id.idViewPagerCG)
    ViewPager vp_CG;
    @ViewInject(R.id.idTabLayoutJK)
    TabLayout tl_JK;

    private List<Fragment> crossSectionFragments = new ArrayList<>();
    private List<Fragment> cgFragments = new ArrayList<>();
    private List<Fragment> jkFragments = new ArrayList<>();

    // Validates the road name, then opens the editor for the road object type chosen in the spinner.
    private void launchEditorForSelection(){
        String roadName = inputRoadName.getText().toString();

        if(roadName.isEmpty()){
            AndroidUtil.SoundToast(this, R.string.public_tips_road_name_empty);
            return;
        }

        if ( roadName.indexOf("<") >= 0 || roadName.indexOf(">") >= 0 ||
                roadName.indexOf("/") >= 0 || roadName.indexOf("\\") >= 0  ||
                roadName.indexOf("?") >= 0 || roadName.indexOf("*") >= 0  ||
                roadName.indexOf("|") >= 0 || roadName.indexOf(":") >= 0  ||
                roadName.indexOf("\"") >= 0  ) {
            AndroidUtil.SoundToast(this,R.string.project_manage_tips_road_name_invalid);
            return;
        }
        if (spinnerQueryType.getSelectedItemPosition() == 1) {//jd
            Intent eleJdIntent = new Intent(AddEditRoadActivity.this, AddEditRoadJDActivity.class);
            eleJdIntent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_add_road_point));
            startActivityForResult(eleJdIntent, 2177);

        } else if (spinnerQueryType.getSelectedItemPosition() == 0) {//ele
            if(crossAdapter.getCrosses().size()>0){
                final Intent eleIntent = new Intent(AddEditRoadActivity.this, AddEditRoadEleActivity.class);
                eleIntent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_add_road_element));
                AlertDialog.Builder builder = new AlertDialog.Builder(AddEditRoadActivity.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.public_tips_delete_crs_data);
                builder.setNegativeButton( R.string.public_cancel, null);
                builder.setPositiveButton( R.string.public_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        crossAdapter.getCrosses().clear();
                        if (eleAdapter.getElements().size() > 0) {
                            eleIntent.putExtra("LAST_ELE_OBJ", (Serializable) eleAdapter.getElements().get(eleAdapter.getElements().size() - 1));
                        }
                        startActivityForResult(eleIntent, 2179);
                    }
                });
                builder.show();
            }else{
                final Intent lineIntent = new Intent(AddEditRoadActivity.this, AddEditRoadEleActivity.class);
                lineIntent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_add_road_element));
                if (eleAdapter.getElements().size() > 0) {
                    lineIntent.putExtra("LAST_ELE_OBJ", (Serializable) eleAdapter.getElements().get(eleAdapter.getElements().size() - 1));
                }
                startActivityForResult(lineIntent, 2179);
            }

        } else if (spinnerQueryType.getSelectedItemPosition() == 2) {//stopchain
            Intent stopChainIntent = new Intent(AddEditRoadActivity.this, AddEditRoadStopActivity.class);
            stopChainIntent.putExtra("STOP_ALL_OBJ", (Serializable) stopChainAdapter.getStopChains());
            stopChainIntent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_add_road_stopchain));
            startActivityForResult(stopChainIntent, 2181);

        } else if (spinnerQueryType.getSelectedItemPosition() == 3) {//vertical
            Intent sqxIntent = new Intent(AddEditRoadActivity.this, AddEditRoadSQXActivity.class);
            sqxIntent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_add_road_vertical_profile));
            startActivityForResult(sqxIntent, 2183);
        }else if (spinnerQueryType.getSelectedItemPosition() == 4) {//CS
            if (((CrossSectionFragment)crossSectionFragments.get(tl_CrossSection.getSelectedTabPosition())).crossSectionAdapter.getItems().size() > 20) {
                AndroidUtil.SoundToast(this, R.string.public_tips_over_number);
                return;
            }
            Intent sqxIntent = new Intent(AddEditRoadActivity.this, AddEditRoadCrossSectionActivity.class);
            sqxIntent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_add_road_cs));
            startActivityForResult(sqxIntent, 2185);
        }else if (spinnerQueryType.getSelectedItemPosition() == 5) {//CSCG
            int id = tl_CG.getSelectedTabPosition();
            if (id < 0 ) {//tab
                AndroidUtil.SoundToast(this, R.string.public_tips_need_hdm);
                return;
            }

            Intent sqxIntent = new Intent(AddEditRoadActivity.this, AddEditRoadCSCGActivity.class);
            sqxIntent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_add_road_cscg));
            sqxIntent.putExtra("STOP_CSCG", (Serializable) ((CSCGFragment)cgFragments.get(tl_CG.getSelectedTabPosition())).cgAdapter.getItems());
            startActivityForResult(sqxIntent, 2193);
        }else if (spinnerQueryType.getSelectedItemPosition() == 6) {//CSJK
            int id = tl_JK.getSelectedTabPosition();
            if ( id < 0 ) {//tab
                AndroidUtil.SoundToast(this, R.string.public_tips_need_hdm);
                return;
            }

            Intent sqxIntent = new Intent(AddEditRoadActivity.this, AddEditRoadCSJKActivity.class);
            sqxIntent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_add_road_csjk));
            sqxIntent.putExtra("CS_CSJK", (Serializable) ((CSJKFragment)jkFragments.get(tl_JK.getSelectedTabPosition())).jkAdapter.getItems());
            startActivityForResult(sqxIntent, 2195);
        }

    }

    // Marks every entry of the list shown for the current spinner selection as checked.
    private void selectAllInCurrentList(){
        if (spinnerQueryType.getSelectedItemPosition() == 0) {//ele
            List<Boolean> checked = eleAdapter.getCheckedStates();
            if (checked != null && checked.size() > 0) {
                for (int idx = 0; idx < checked.size(); idx++) {
                    checked.set(idx, true);
                }
                eleAdapter.setCheckedStates(checked);
                eleAdapter.notifyDataSetChanged();
            }
        } else if (spinnerQueryType.getSelectedItemPosition() == 1) {//jd
            List<Boolean> checked = crossAdapter.getCheckedStates();
            if (checked != null && checked.size() > 0) {
                for (int idx = 0; idx < checked.size(); idx++) {
                    checked.set(idx, true);
                }
                crossAdapter.setCheckedStates(checked);
                crossAdapter.notifyDataSetChanged();
            }
        } else if (spinnerQueryType.getSelectedItemPosition() == 2) {//stopchain
            List<Boolean> checked = stopChainAdapter.getCheckedStates();
            if (checked != null && checked.size() > 0) {
                for (int idx = 0; idx < checked.size(); idx++) {
                    checked.set(idx, true);
                }
                stopChainAdapter.setCheckedStates(checked);
                stopChainAdapter.notifyDataSetChanged();
            }
        } else if (spinnerQueryType.getSelectedItemPosition() == 3) {//vertical
            List<Boolean> checked = vertaicalProAdapter.getCheckedStates();
            if (checked != null && checked.size() > 0) {
                for (int idx = 0; idx < checked.size(); idx++) {
                    checked.set(idx, true);
                }
                vertaicalProAdapter.setCheckedStates(checked);
                vertaicalProAdapter.notifyDataSetChanged();
            }
        } else if (spinnerQueryType.getSelectedItemPosition() == 4) {//CS
            List<Boolean> checked = ((CrossSectionFragment)crossSectionFragments.get(tl_CrossSection.getSelectedTabPosition())).crossSectionAdapter.getCheckedStates();
            if (checked != null && checked.size() > 0) {
                for (int idx = 0; idx < checked.size(); idx++) {
                    checked.set(idx, true);
                }
                ((CrossSectionFragment)crossSectionFragments.get(tl_CrossSection.getSelectedTabPosition())).crossSectionAdapter.setCheckedStates(checked);
                ((CrossSectionFragment)crossSectionFragments.get(tl_CrossSection.getSelectedTabPosition())).crossSectionAdapter.notifyDataSetChanged();
            }
        } else if (spinnerQueryType.getSelectedItemPosition() == 5 && cgFragments.size() != 0) {//CSCG
            List<Boolean> checked = ((CSCGFragment)cgFragments.get(tl_CG.getSelectedTabPosition())).cgAdapter.getCheckedStates();
            if (checked != null && checked.size() > 0) {
                for (int idx = 0; idx < checked.size(); idx++) {
                    checked.set(idx, true);
                }
                ((CSCGFragment)cgFragments.get(tl_CG.getSelectedTabPosition())).cgAdapter.setCheckedStates(checked);
                ((CSCGFragment)cgFragments.get(tl_CG.getSelectedTabPosition())).cgAdapter.notifyDataSetChanged();
            }
        } else if (spinnerQueryType.getSelectedItemPosition() == 6 && jkFragments.size() != 0) {//CSJK
            List<Boolean> checked = ((CSJKFragment)jkFragments.get(tl_JK.getSelectedTabPosition())).jkAdapter.getCheckedStates();
            if (checked != null && checked.size() > 0) {
                for (int idx = 0; idx < checked.size(); idx++) {
                    checked.set(idx, true);
                }
                ((CSJKFragment)jkFragments.get(tl_JK.getSelectedTabPosition())).jkAdapter.setCheckedStates(checked);
                ((CSJKFragment)jkFragments.get(tl_JK.getSelectedTabPosition())).jkAdapter.notifyDataSetChanged();
            }
        }
    }

}
