package com.galvevex.project;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.CHScrollView;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.ScrollViewListener;
import com.garrobex.utils.TrdUtils;
import com.garrobex.utils.TrdUtils.TRDCross;
import com.garrobex.utils.TrdUtils.TRDElement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_add_edit_road)
public class AddEditRoadActivity extends BaseActivity
        implements AdapterView.OnItemSelectedListener, ScrollViewListener {

    @ViewInject(R.id.idEtAddEditRoadName)
    EditTextWithDel roadNameEdit;

    @ViewInject(R.id.idEtAddEditStartMiles)
    EditTextWithDel startMilesEdit;

    private class ElementListAdapter extends BaseAdapter {
        private Context context;
        private List<TRDElement> elements = new ArrayList<TRDElement>();
        private List<Boolean> checkedStates = new LinkedList<Boolean>();
        private List<CHScrollView> scrollViews = new ArrayList<CHScrollView>();
        private boolean editMode = false;
        private ListView listView;
        private int selectedId;
        private int selectedPosition = -1;

        private ScrollViewListener scrollViewListener;

        public ElementListAdapter(Context context, List<TRDElement> elements, ScrollViewListener scrollViewListener,
                           ListView listView) {
            this.context = context;
            this.elements = elements;
            this.scrollViewListener = scrollViewListener;
            this.listView = listView;
            if (elements != null && elements.size() > 0) {
                checkedStates.clear();
                for (int i = 0; i < elements.size(); i++) {
                    checkedStates.add(false);
                }
            }
        }

        public List<Integer> getCheckedIds() {
            List<Integer> ids = new ArrayList<Integer>();
            if (checkedStates != null && checkedStates.size() > 0
                    && checkedStates != null && checkedStates.size() > 0) {
                for (int i = checkedStates.size() - 1; i >= 0; i--) {
                    if (checkedStates.get(i) && editMode) {
                        ids.add(elements.get(i).iID);
                    }
                }
            }
            return ids;
        }

        public List<Boolean> getCheckedStates() {
            return checkedStates;
        }

        public List<TRDElement> getElements() {
            return elements;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public int getCount() {
            if (elements != null && elements.size() > 0) {
                return elements.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (elements != null && elements.size() > 0) {
                return elements.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rootView;
            ElementViewHolder holder;
            if (convertView == null) {
                rootView = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_pxqele_dabatase_manage, null);
                holder = new ElementViewHolder(rootView);
                holder.scrollView.setScrollViewListener(scrollViewListener);
                bindScrollView(holder.scrollView);
                rootView.setTag(holder);
            } else {
                rootView = convertView;
                holder = (ElementViewHolder) rootView.getTag();
            }
            if (position >= elements.size()) return rootView;
            final int elementId = elements.get(position).iID;
            final CheckBox checkBox = holder.checkBox;
            rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (editMode) {
                        toggleCheck(checkBox, position);
                    } else {
                        rootView.setBackgroundResource(R.color.color_single_selected);
                        ElementListAdapter.this.selectedId = elementId;
                        selectedPosition = position;
                        ElementListAdapter.this.notifyDataSetChanged();
                    }
                }


            });
            holder.rightLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (editMode) {
                        toggleCheck(checkBox, position);
                    } else {
                        rootView.setBackgroundResource(R.color.color_single_selected);
                        ElementListAdapter.this.selectedId = elementId;
                        selectedPosition = position;
                        ElementListAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (editMode) {
                        checkedStates.set(position, isChecked);
                        ElementListAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            if (elements.get(position).iID != this.selectedId) {
                rootView.setBackgroundResource(R.drawable.preference_single_item);
            }
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            if ((checkedStates.size() > 0)
                    && position < checkedStates.size()) {
                holder.checkBox.setChecked(checkedStates.get(position));
            }

            if (elements.get(position) != null) {
                holder.idText.setText(elements.get(position).iID + "");

                String displayValue = "";
                switch (elements.get(position).iType) {
                    case 0:
                        displayValue = getString(R.string.pqx_database_manage_line);
                        break;
                    case 1:
                        displayValue = getString(R.string.pqx_database_manage_curve);
                        break;
                    case 2:
                        displayValue = getString(R.string.pqx_database_manage_circle);
                        break;
                }
                holder.eleType.setText(displayValue);

                double startMiles = 0;
                String miles2consider = startMilesEdit.getText().toString();
                if (!miles2consider.isEmpty())
                    startMiles = Double.valueOf(miles2consider);
                String display = TrdUtils.getDisplayMilesFromDisplay(elements.get(position).fDistance, (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getStopChains(), startMiles);

                holder.eleDistance.setText(display);

                if (elements.get(position).iType == 0) {
                    holder.eleStartRadius.setText(getString(R.string.pqx_database_manage_infinity));
                    holder.eleEndRadius.setText(getString(R.string.pqx_database_manage_infinity));
                    holder.eleTurn.setText(getString(R.string.pqx_database_manage_invalid));
                } else if (elements.get(position).iType == 1
                        || elements.get(position).iType == 2) {
                    if (elements.get(position).fStartRadius <= 0.0) {
                        holder.eleStartRadius.setText(getString(R.string.pqx_database_manage_infinity));
                    } else {
                        holder.eleStartRadius.setText(String.format(Locale.ENGLISH,
                                "%.4f", elements.get(position).fStartRadius));
                    }
                    if (elements.get(position).fEndRadius <= 0.0) {
                        holder.eleEndRadius.setText(getString(R.string.pqx_database_manage_infinity));
                    } else {
                        holder.eleEndRadius.setText(String.format(Locale.ENGLISH,
                                "%.4f", elements.get(position).fEndRadius));
                    }
                    if (elements.get(position).iTurn >= 0) {
                        holder.eleTurn.setText(getString(R.string.pqx_database_manage_right));
                    } else {
                        holder.eleTurn.setText(getString(R.string.pqx_database_manage_left));
                    }
                }
                holder.eleLength.setText(String.format(Locale.ENGLISH, "%.4f",
                        elements.get(position).fLength));
                double ang = Math.abs(elements.get(position).fDirect * 180.0 / Math.PI);
                int degree = (int) ang;
                int minute = (int) ((ang - degree) * 60);
                double second = (ang - degree - (double) (minute) / 60) * 3600;
                if (elements.get(position).fDirect >= 0) {
                    holder.eleDirect.setText(String.format(Locale.ENGLISH,
                            "%d°%02d′%2.5f″", degree, minute, second));
                } else {
                    holder.eleDirect.setText(String.format(Locale.ENGLISH,
                            "-%d°%02d′%2.5f″", degree, minute, second));
                }
                holder.eleN.setText(String.format(Locale.ENGLISH, "%.5f",
                        elements.get(position).fN));
                holder.eleE.setText(String.format(Locale.ENGLISH, "%.5f",
                        elements.get(position).fE));
            }
            return rootView;
        }

        public List<CHScrollView> getScrollViews() {
            return scrollViews;
        }

        public void setElements(List<TRDElement> elements) {
            this.elements = elements;
            checkedStates.clear();
            if (this.elements != null && this.elements.size() > 0) {
                for (int i = 0; i < this.elements.size(); i++) {
                    checkedStates.add(false);
                }
            }
            this.notifyDataSetChanged();
        }

        public void setCheckedStates(List<Boolean> states) {
            this.checkedStates = states;
        }

        public void setEditMode(boolean edit) {
            this.editMode = edit;
        }

        private void toggleCheck(CheckBox checkBox, int position) {
            if (checkBox.isChecked()) {
                checkedStates.set(position, false);
            } else {
                checkedStates.set(position, true);
            }
            ElementListAdapter.this.notifyDataSetChanged();

        }

        public void removeCheckedAndRenumber() {
            for (int i = checkedStates.size() - 1; i >= 0; i--) {
                if (checkedStates.get(i) && editMode)
                    this.elements.remove(this.elements.get(i));
            }
            this.checkedStates.clear();
            for (int i = 0; i < elements.size(); i++) {
                elements.get(i).iID = i + 1;
                this.checkedStates.add(false);
            }
        }

        // Scrolls the new row to the offset of the last registered row, then registers it
        private void bindScrollView(final CHScrollView scrollView) {
            if (scrollViews.isEmpty()) {
                return;
            }
            int off = scrollViews.get(
                    scrollViews.size() - 1
            ).getScrollX();
            if (off != 0) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(off, 0);
                    }
                });
            }
            scrollViews.add(scrollView);
        }
    }

    private class CrossListAdapter extends BaseAdapter {
        private Context context;
        private List<TRDCross> crosses = new ArrayList<TRDCross>();
        private List<Boolean> checkedStates = new LinkedList<Boolean>();
        private List<CHScrollView> scrollViews = new ArrayList<CHScrollView>();
        private boolean editMode = false;
        private ListView listView;
        private int selectedId;
        private int selectedPosition = -1;

        private ScrollViewListener scrollViewListener;

        public CrossListAdapter(Context context, List<TRDCross> crosses, ScrollViewListener scrollViewListener,
                         ListView listView) {
            this.context = context;
            this.crosses = crosses;
            this.scrollViewListener = scrollViewListener;
            this.listView = listView;
            if (crosses != null && crosses.size() > 0) {
                checkedStates.clear();
                for (int i = 0; i < crosses.size(); i++) {
                    checkedStates.add(false);
                }
            }
        }

        public List<Integer> getCheckedIds() {
            List<Integer> ids = new ArrayList<Integer>();
            if (checkedStates != null && checkedStates.size() > 0) {
                for (int i = checkedStates.size() - 1; i >= 0; i--) {
                    if (checkedStates.get(i) && editMode) {
                        ids.add(crosses.get(i).iID);
                    }
                }
            }
            return ids;
        }

        public List<Boolean> getCheckedStates() {
            return checkedStates;
        }

        public List<TRDCross> getCrosses() {
            return crosses;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public int getCount() {
            if (crosses != null && crosses.size() > 0) {
                return crosses.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (crosses != null && crosses.size() > 0) {
                return crosses.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rootView;
            CrossViewHolder holder;
            if (convertView == null) {
                rootView = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_pxqcross_dabatase_manage, null);
                holder = new CrossViewHolder(rootView);
                holder.scrollView.setScrollViewListener(scrollViewListener);
                bindScrollView(holder.scrollView);
                rootView.setTag(holder);
            } else {
                rootView = convertView;
                holder = (CrossViewHolder) rootView.getTag();
            }
            if (position >= crosses.size()) return rootView;
            final int elementId = crosses.get(position).iID;
            final CheckBox checkBox = holder.checkBox;
            rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (editMode) {
                        toggleCheck(checkBox, position);
                    } else {
                        rootView.setBackgroundResource(R.color.color_single_selected);
                        CrossListAdapter.this.selectedId = elementId;
                        selectedPosition = position;
                        CrossListAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            holder.rightLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (editMode) {
                        toggleCheck(checkBox, position);
                    } else {
                        rootView.setBackgroundResource(R.color.color_single_selected);
                        CrossListAdapter.this.selectedId = elementId;
                        selectedPosition = position;
                        CrossListAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            holder.checkBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (editMode) {
                                checkedStates.set(position, isChecked);
                                CrossListAdapter.this.notifyDataSetChanged();
                            }
                        }
                    });
            if (crosses.get(position).iID != selectedId) {
                rootView.setBackgroundResource(R.drawable.preference_single_item);
            }
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            if ((checkedStates.size() > 0)
                    && position < checkedStates.size()) {
                holder.checkBox.setChecked(checkedStates.get(position));
            }
            if (crosses.get(position) != null) {
                holder.idText.setText(crosses.get(position).iID + "");
                String displayValue = "";
                switch (crosses.get(position).iType) {
                    case 11:
                        displayValue = getString(R.string.pqx_database_manage_broken);
                        break;
                    case 12:
                        displayValue = getString(R.string.pqx_database_manage_cross);
                        break;
                }
                holder.crossType.setText(displayValue);

                double startMiles = 0;
                String miles2consider = startMilesEdit.getText().toString();
                if (!miles2consider.isEmpty())
                    startMiles = Double.valueOf(miles2consider);
                String display = TrdUtils.getDisplayMilesFromDisplay(crosses.get(position).fDistance, (ArrayList<TrdUtils.TRDStopChain>) stopChainAdapter.getStopChains(), startMiles);

                holder.crossDistance.setText(display);

                holder.crossN.setText(String.format(Locale.ENGLISH, "%.4f",
                        crosses.get(position).fN));
                holder.crossE.setText(String.format(Locale.ENGLISH, "%.4f",
                        crosses.get(position).fE));

                if (crosses.get(position).iType == 11) {
                    holder.iCurveLen.setText(getString(R.string.pqx_database_manage_invalid));
                    holder.circleRadius.setText(getString(R.string.pqx_database_manage_invalid));
                    holder.oCurveLen.setText(getString(R.string.pqx_database_manage_invalid));
                    holder.iStartRadius.setText(getString(R.string.pqx_database_manage_invalid));
                    holder.oEndRadius.setText(getString(R.string.pqx_database_manage_invalid));
                    holder.totalCurveLen.setText(getString(R.string.pqx_database_manage_invalid));
                    holder.inputT.setText(getString(R.string.pqx_database_manage_invalid));
                    holder.outputT.setText(getString(R.string.pqx_database_manage_invalid));
                } else if (crosses.get(position).iType == 12) {
                    holder.iCurveLen.setText(String.format(Locale.ENGLISH, "%.4f",
                            crosses.get(position).fInputCurveLength));
                    holder.circleRadius.setText(String.format(Locale.ENGLISH, "%.4f",
                            crosses.get(position).fCircleRadius));
                    holder.oCurveLen.setText(String.format(Locale.ENGLISH, "%.4f",
                            crosses.get(position).fOutCurveLength));
                    holder.iStartRadius.setText(String.format(Locale.ENGLISH, "%.4f",
                            crosses.get(position).fStartRadius));
                    holder.oEndRadius.setText(String.format(Locale.ENGLISH, "%.4f",
                            crosses.get(position).fEndRadius));
                    if (crosses.get(position).fStartRadius <= 0.0) {
                        holder.iStartRadius.setText(getString(R.string.pqx_database_manage_infinity));
                    } else {
                        holder.iStartRadius.setText(String.format(Locale.ENGLISH,
                                "%.4f", crosses.get(position).fStartRadius));
                    }
                    if (crosses.get(position).fEndRadius <= 0.0) {
                        holder.oEndRadius.setText(getString(R.string.pqx_database_manage_infinity));
                    } else {
                        holder.oEndRadius.setText(String.format(Locale.ENGLISH,
                                "%.4f", crosses.get(position).fEndRadius));
                    }
                    holder.inputT.setText(String.format(Locale.ENGLISH, "%.4f",
                            crosses.get(position).fInTLen));
                    holder.outputT.setText(String.format(Locale.ENGLISH, "%.4f",
                            crosses.get(position).fOuTLen));
                }
                holder.totalCurveLen.setText(String.format(Locale.ENGLISH, "%.4f",
                        crosses.get(position).fTotalCurveLength));
            }
            return rootView;
        }

        public List<CHScrollView> getScrollViews() {
            return scrollViews;
        }

        public void setCrosses(List<TRDCross> cross) {
            this.crosses = cross;
            checkedStates.clear();
            if (this.crosses != null && this.crosses.size() > 0) {
                for (int i = 0; i < this.crosses.size(); i++) {
                    checkedStates.add(false);
                }
            }
            this.notifyDataSetChanged();
        }

        public void setCheckedStates(List<Boolean> states) {
            this.checkedStates = states;
        }

        public void setEditMode(boolean edit) {
            this.editMode = edit;
        }

        private void toggleCheck(CheckBox checkBox, int position) {
            if (checkBox.isChecked()) {
                checkedStates.set(position, false);
            } else {
                checkedStates.set(position, true);
            }
            CrossListAdapter.this.notifyDataSetChanged();
        }

        public void removeCheckedAndRenumber() {
            for (int i = checkedStates.size() - 1; i >= 0; i--) {
                if (checkedStates.get(i) && editMode) {
                    this.crosses.remove(this.crosses.get(i));
                }
            }
            this.checkedStates.clear();
            for (int i = 0; i < crosses.size(); i++) {
                crosses.get(i).iID = i + 1;
                this.checkedStates.add(false);
            }
        }

        // Scrolls the new row to the offset of the last registered row, then registers it
        private void bindScrollView(final CHScrollView scrollView) {
            if (scrollViews.isEmpty()) {
                return;
            }
            int off = scrollViews.get(
                    scrollViews.size() - 1
            ).getScrollX();
            if (off != 0) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(off, 0);
                    }
                });
            }
            scrollViews.add(scrollView);
        }
    }

    private StopChainListAdapter stopChainAdapter;

    @ViewInject(R.id.idTabLayoutCrossSection)
    TabLayout crossSectionTabLayout;

    @ViewInject(R.id.idViewPagerCrossSection)
    ViewPager crossSectionPager;

    @ViewInject(R.id.idTabLayoutCG)
    TabLayout cgTabLayout;

    @ViewInject(R.id.idViewPagerCG)
    ViewPager cgPager;

    @ViewInject(R.id.idTabLayoutJK)
    TabLayout jkTabLayout;

    @ViewInject(R.id.idViewPagerJK)
    ViewPager jkViewPager;

    @ViewInject(R.id.idLlTab)
    LinearLayout tabLayoutContainer;

    @ViewInject(R.id.idLlTabCG)
    LinearLayout cgTabContainer;

    @ViewInject(R.id.idLlTabJK)
    LinearLayout jkTabContainer;

    @ViewInject(R.id.idTvIncludeAllLines)
    TextView includeAllLinesText;

    @ViewInject(R.id.idListViewPQXSCDatabaseManage)
    ListView listView;
}
