package com.galvevex.project;

import android.app.Fragment;
import android.content.Intent;
import android.widget.AdapterView;

import com.google.android.material.tabs.TabLayout;
import com.galvevex.project.fragment.CSCGFragment;
import com.galvevex.project.fragment.CSJKFragment;
import com.galvevex.project.fragment.CrossSectionFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.ScrollViewListener;
import com.garrobex.databases.Project;
import com.garrobex.utils.TrdUtils;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_add_edit_road)
public class AddEditRoadActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
        ScrollViewListener {

    private Project project;
    private CrossListAdapter crossAdapter;

    private VerticalProListAdapter verticalProAdapter;
    private StopChainListAdapter stopChainAdapter;
    private ElementListAdapter elementAdapter;

    @ViewInject(R.id.idEtAddEditRoadName)
    EditTextWithDel roadNameEdit;

    @ViewInject(R.id.idEtAddEditStartMiles)
    EditTextWithDel startMilesEdit;

    @ViewInject(R.id.idTabLayoutCrossSection)
    TabLayout crossSectionTabLayout;

    @ViewInject(R.id.idTabLayoutCG)
    TabLayout cgTabLayout;

    @ViewInject(R.id.idTabLayoutJK)
    TabLayout jkTabLayout;

    double[] lastMiles = new double[1];


    ArrayList<TrdUtils.TRDCSCG> cgList = new ArrayList<TrdUtils.TRDCSCG>();
    ArrayList<TrdUtils.TRDCSJK> csJkList = new ArrayList<TrdUtils.TRDCSJK>();
    private List<Fragment> crossSectionFragments = new ArrayList<>();
    private List<Fragment> cgFragments = new ArrayList<>();
    private List<Fragment> jkFragments = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            //桩号
            double startMiles = 0.00d;
            try {
                startMiles = Double.valueOf(startMilesEdit.getText().toString());
            } catch (Exception ex) {

            }

            switch (requestCode) {
                case 2177: {
                    TrdUtils.TRDCross tmpCross = (TrdUtils.TRDCross) data.getSerializableExtra(TrdUtils.TRDCross.class.getName());

                    tmpCross.iID = crossAdapter.getItems().size() + 1;
                    crossAdapter.getItems().add(tmpCross);

                    int res = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res == 0) {
                        ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                        ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;

                        TrdUtils.deleteTZDFile(project, roadNameEdit.getText().toString());
                        int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                        if (r1 == 0) {
                            crossAdapter.getSelectedFlags().add(false);
                            lastMiles[0] = startMiles;
                            sendCrosses(crossAdapter.getItems());
                        }
                    }
                    break;
                }

                case 2178: {
                    TrdUtils.TRDCross tmp2 = (TrdUtils.TRDCross) data.getSerializableExtra(TrdUtils.TRDCross.class.getName());

                    crossAdapter.getItems().set(tmp2.iID - 1, tmp2);

                    int res = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res == 0) {
                        ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                        ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;
                        int r1 = 0;

                        TrdUtils.deleteTZDFile(project, roadNameEdit.getText().toString());
                        r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                        if (r1 == 0) {
                            lastMiles[0] = startMiles;
                            sendCrosses(crossAdapter.getItems());
                        }
                    }
                    break;
                }

                case 2179: {
                    crossAdapter.getItems().clear();
                    TrdUtils.TRDElement tmpElement = (TrdUtils.TRDElement) data.getSerializableExtra(TrdUtils.TRDElement.class.getName());

                    tmpElement.iID = elementAdapter.getItems().size() + 1;
                    elementAdapter.getItems().add(tmpElement);

                    int res = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res == 0) {
                        ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                        ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;

                        TrdUtils.deleteTZDFile(project, roadNameEdit.getText().toString());
                        int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                        if (r1 == 0) {
                            lastMiles[0] = startMiles;
                            elementAdapter.getSelectedFlags().add(false);
                            sendElements(elementAdapter.getItems());
                        }
                    }
                    break;
                }

                case 2180: {
                    TrdUtils.TRDElement tmpElement2 = (TrdUtils.TRDElement) data.getSerializableExtra(TrdUtils.TRDElement.class.getName());

                    elementAdapter.getItems().set(tmpElement2.iID - 1, tmpElement2);

                    int res = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res == 0) {
                        ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                        ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;

                        TrdUtils.deleteTZDFile(project, roadNameEdit.getText().toString());
                        int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                        if (r1 == 0) {
                            lastMiles[0] = startMiles;
                            sendElements(elementAdapter.getItems());
                        }
                    }
                    break;
                }

                case 2185: {
                    TrdUtils.TRDCrossSection tmpCrossSection = (TrdUtils.TRDCrossSection) data.getSerializableExtra(TrdUtils.TRDCrossSection.class.getName());

                    tmpCrossSection.iID = ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getItems().size() + 1;
                    ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getItems().add(tmpCrossSection);

                    ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                    ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;

                    int pos = cscs1.size() - 1;
                    if (crossSectionTabLayout.getSelectedTabPosition() == 1) {
                        pos += cscs2.size();
                    }

                    // Items belonging to sections at or after the insert position move up by one
                    for (TrdUtils.TRDCSCG csg : cgList) {
                        if (crossSectionTabLayout.getSelectedTabPosition() == csg.iTurn) {
                            if (csg.iBelongType >= pos) {
                                csg.iBelongType++;
                            }
                        }
                    }

                    for (TrdUtils.TRDCSJK csjk : csJkList) {
                        if (crossSectionTabLayout.getSelectedTabPosition() == csjk.iTurn) {
                            if (csjk.iBelongType >= pos) {
                                csjk.iBelongType++;
                            }
                        }
                    }


                    int res2 = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res2 == 0) {
                        int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                        if (r1 == 0) {
                            ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getSelectedFlags().add(false);
                            lastMiles[0] = startMiles;
                            ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).showCrossSections(((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getItems());
                        }
                    }
                    break;
                }

                case 2192: {
                    TrdUtils.TRDCrossSection tmpCrossSection2 = (TrdUtils.TRDCrossSection) data.getSerializableExtra(TrdUtils.TRDCrossSection.class.getName());

                    ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getItems().set(tmpCrossSection2.iID - 1, tmpCrossSection2);

                    int res2 = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res2 == 0) {
                        ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                        ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;
                        int r1 = 0;

                        r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                        if (r1 == 0) {
                            lastMiles[0] = startMiles;
                            ((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).showCrossSections(((CrossSectionFragment) crossSectionFragments.get(crossSectionTabLayout.getSelectedTabPosition())).adapter.getItems());
                        }
                    }
                    break;
                }

                case 2183: {
                    TrdUtils.TRDVerticalPro tmpVerticalPro = (TrdUtils.TRDVerticalPro) data.getSerializableExtra(TrdUtils.TRDVerticalPro.class.getName());

                    tmpVerticalPro.iID = verticalProAdapter.getItems().size() + 1;
                    tmpVerticalPro.fDistance = TrdUtils.getRealMilesFromDisplay(
                            tmpVerticalPro.fDistance, startMiles
                            , tmpVerticalPro.bFake, (ArrayList) stopChainAdapter.getItems());

                    verticalProAdapter.getItems().add(tmpVerticalPro);

                    int res = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res == 0) {
                        ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                        ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;
                        int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                        if (r1 == 0) {
                            verticalProAdapter.getSelectedFlags().add(false);
                            lastMiles[0] = startMiles;
                            sendVerticalPros(verticalProAdapter.getItems());
                        }
                    }
                    break;
                }

                case 2184: {
                    TrdUtils.TRDVerticalPro tmpVerticalPro2 = (TrdUtils.TRDVerticalPro) data.getSerializableExtra(TrdUtils.TRDVerticalPro.class.getName());

                    tmpVerticalPro2.fDistance = TrdUtils.getRealMilesFromDisplay(
                            tmpVerticalPro2.fDistance, startMiles
                            , tmpVerticalPro2.bFake, (ArrayList) stopChainAdapter.getItems());

                    verticalProAdapter.getItems().set(tmpVerticalPro2.iID - 1, tmpVerticalPro2);

                    int res = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res == 0) {
                        ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                        ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;
                        int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                        if (r1 == 0) {
                            lastMiles[0] = startMiles;
                            sendVerticalPros(verticalProAdapter.getItems());
                        }
                    }
                    break;
                }

                case 2181: {
                    TrdUtils.TRDStopChain tmpStopChain = (TrdUtils.TRDStopChain) data.getSerializableExtra(TrdUtils.TRDStopChain.class.getName());

                    tmpStopChain.iID = stopChainAdapter.getItems().size() + 1;
                    stopChainAdapter.getItems().add(tmpStopChain);

                    ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                    ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;
                    int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                            (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                            (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                    if (r1 == 0) {
                        lastMiles[0] = startMiles;
                        stopChainAdapter.getSelectedFlags().add(false);
                        sendStopChainMessage(stopChainAdapter.getItems());
                    }
                    break;
                }

                case 2182: {
                    TrdUtils.TRDStopChain tmpStopChain2 = (TrdUtils.TRDStopChain) data.getSerializableExtra(TrdUtils.TRDStopChain.class.getName());

                    stopChainAdapter.getItems().set(tmpStopChain2.iID - 1, tmpStopChain2);

                    ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                    ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;
                    int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                            (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                            (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                    if (r1 == 0) {
                        lastMiles[0] = startMiles;
                        sendStopChainMessage(stopChainAdapter.getItems());
                    }
                    break;
                }

                case 2193: {
                    TrdUtils.TRDCSCG cscg1 = (TrdUtils.TRDCSCG) data.getSerializableExtra(TrdUtils.TRDCSCG.class.getName());

                    cscg1.iID = ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getItems().size() + 1;
                    cscg1.iTurn = ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).distanceUnit;
                    cscg1.iBelongType = ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).distanceMode;

                    cscg1.fDistance = TrdUtils.getRealMilesFromDisplay(
                            cscg1.fDistance, startMiles
                            , cscg1.bFake, (ArrayList) stopChainAdapter.getItems());

                    ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getItems().add(cscg1);

                    ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                    ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;

                    int res33 = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res33 == 0) {
                        ArrayList<TrdUtils.TRDCSCG> tmpCscg = new ArrayList<TrdUtils.TRDCSCG>();
                        for (int i = 0; i < cgFragments.size(); i++) {
                            tmpCscg.addAll(((CSCGFragment) cgFragments.get(i)).items);
                        }

                        cgList = tmpCscg;

                        int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, tmpCscg, csJkList, startMiles);

                        if (r1 == 0) {
                            ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getSelectedFlags().add(false);
                            lastMiles[0] = startMiles;
                            ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).setItems(((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getItems());
                        }
                    }
                    break;
                }

                case 2194: {
                    TrdUtils.TRDCSCG tmpCSCG = (TrdUtils.TRDCSCG) data.getSerializableExtra(TrdUtils.TRDCSCG.class.getName());
                    tmpCSCG.iTurn = ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).distanceUnit;
                    tmpCSCG.iBelongType = ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).distanceMode;

                    ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getItems().set(tmpCSCG.iID - 1, tmpCSCG);

                    tmpCSCG.fDistance = TrdUtils.getRealMilesFromDisplay(
                            tmpCSCG.fDistance, startMiles
                            , tmpCSCG.bFake, (ArrayList) stopChainAdapter.getItems());

                    int res33 = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res33 == 0) {
                        ArrayList<TrdUtils.TRDCSCG> tmpCscg = new ArrayList<TrdUtils.TRDCSCG>();
                        for (int i = 0; i < cgFragments.size(); i++) {
                            tmpCscg.addAll(((CSCGFragment) cgFragments.get(i)).items);
                        }

                        cgList = tmpCscg;

                        ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                        ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;
                        int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                        if (r1 == 0) {
                            lastMiles[0] = startMiles;
                            ((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).setItems(((CSCGFragment) cgFragments.get(cgTabLayout.getSelectedTabPosition())).adapter.getItems());
                        }
                    }
                    break;
                }

                case 2195: {
                    TrdUtils.TRDCSJK tmpCSJK = (TrdUtils.TRDCSJK) data.getSerializableExtra(TrdUtils.TRDCSJK.class.getName());

                    tmpCSJK.iID = ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getItems().size() + 1;
                    tmpCSJK.iTurn = ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).unitMode;
                    tmpCSJK.iBelongType = ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).decimalPlaces;

                    ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getItems().add(tmpCSJK);

                    tmpCSJK.fDistance = TrdUtils.getRealMilesFromDisplay(
                            tmpCSJK.fDistance, startMiles
                            , tmpCSJK.bFake, (ArrayList) stopChainAdapter.getItems());

                    ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                    ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;

                    int res6 = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res6 == 0) {
                        ArrayList<TrdUtils.TRDCSJK> tmpCscg = new ArrayList<TrdUtils.TRDCSJK>();
                        for (int i = 0; i < jkFragments.size(); i++) {
                            tmpCscg.addAll(((CSJKFragment) jkFragments.get(i)).items);
                        }

                        csJkList = tmpCscg;

                        int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, tmpCscg, startMiles);

                        if (r1 == 0) {
                            ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getSelectedFlags().add(false);
                            lastMiles[0] = startMiles;
                            ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).showItems(((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getItems());
                        }
                    }
                    break;
                }

                case 2196: {
                    TrdUtils.TRDCSJK tmpCSJK2 = (TrdUtils.TRDCSJK) data.getSerializableExtra(TrdUtils.TRDCSJK.class.getName());
                    tmpCSJK2.iTurn = ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).unitMode;
                    tmpCSJK2.iBelongType = ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).decimalPlaces;

                    ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getItems().set(tmpCSJK2.iID - 1, tmpCSJK2);

                    tmpCSJK2.fDistance = TrdUtils.getRealMilesFromDisplay(
                            tmpCSJK2.fDistance, startMiles
                            , tmpCSJK2.bFake, (ArrayList) stopChainAdapter.getItems());

                    int res6 = TrdUtils.recalPXQ((ArrayList) elementAdapter.getItems(),
                            (ArrayList) crossAdapter.getItems(), (ArrayList) stopChainAdapter.getItems(),
                            (ArrayList) verticalProAdapter.getItems());

                    if (res6 == 0) {
                        ArrayList<TrdUtils.TRDCSJK> tmpCscg = new ArrayList<TrdUtils.TRDCSJK>();
                        for (int i = 0; i < jkFragments.size(); i++) {
                            tmpCscg.addAll(((CSJKFragment) jkFragments.get(i)).items);
                        }

                        csJkList = tmpCscg;

                        ArrayList<TrdUtils.TRDCrossSection> cscs1 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(0)).crossSections;
                        ArrayList<TrdUtils.TRDCrossSection> cscs2 = (ArrayList) ((CrossSectionFragment) crossSectionFragments.get(1)).crossSections;
                        int r1 = TrdUtils.savePXQ(roadNameEdit.getText().toString(), (ArrayList<TrdUtils.TRDElement>) elementAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDCross>) crossAdapter.getItems(), (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getItems(),
                                (ArrayList<TrdUtils.TRDVerticalPro>) verticalProAdapter.getItems(), cscs1, cscs2, cgList, csJkList, startMiles);

                        if (r1 == 0) {
                            lastMiles[0] = startMiles;
                            ((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).showItems(((CSJKFragment) jkFragments.get(jkTabLayout.getSelectedTabPosition())).adapter.getItems());
                        }
                    }

                    break;
                }

                default:
                    break;
            }
        }
    }

}
