/*
 * Edits the display options kept in SurveyConfig: checkboxes for point type, names, bubble, all
 * layout points, stake points and rotation, a per-type filter list, a point style spinner and a
 * point colour. initView reads the "type" extra from the host activity, loads the config, binds it
 * to the widgets through bindConfig and then hides rows by page type. Checkbox and list changes
 * live in the widgets and in ptTypeChecked until onPause writes them back through saveConfig,
 * while the colour picker writes its colour to config at once. setUserVisibleHint reloads the
 * checkboxes from config each time the page becomes visible.
 */
package com.galvevex.survey.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevex.survey.DisplayFilterAdvance;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.ColorPickerDialog;
import com.galvevex.view.SpinnerView;
import com.garrobex.config.SurveyConfig;
import com.garrobex.constants.PointType;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.ImageUtils;
import com.garrobex.utils.TBDUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.layout_fragment_displayconfig)
public class DisplaySurveyConfigFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {
    @ViewInject(R.id.idlvDisplayType)
    LinearLayout displayTypeLayout;
    @ViewInject(R.id.idLvDisplayPtType)
    ListView ptTypeList;

    @ViewInject(R.id.idDisplayShowType)
    CheckBox showTypeCheck;
    @ViewInject(R.id.idDisplayShowName)
    CheckBox showNameCheck;
    @ViewInject(R.id.idDisplayAllLayoutPt)
    CheckBox allLayoutPtCheck;
    @ViewInject(R.id.idDisplayStakePt)
    CheckBox stakePtCheck;
    @ViewInject(R.id.idDisplayBubble)
    CheckBox bubbleCheck;

    @ViewInject(R.id.idLlDisplayAllLayout)
    LinearLayout allLayoutLayout;
    @ViewInject(R.id.idLlDisplayStake)
    LinearLayout stakeLayout;
    @ViewInject(R.id.idLLDisplayPtType)
    LinearLayout ptTypeLayout;
    @ViewInject(R.id.idLlDisplayShowName)
    LinearLayout showNameLayout;

    @ViewInject(R.id.idSpinnerViewDisplayConfigPointStyle)
    SpinnerView pointStyleSpinner;
    @ViewInject(R.id.idLlDisplayConfigPointColor)
    LinearLayout pointColorLayout;
    @ViewInject(R.id.idLlDisplayConfigPointStyle)
    LinearLayout pointStyleLayout;

    @ViewInject(R.id.idLlDisplayRotate)
    LinearLayout rotateLayout;
    @ViewInject(R.id.idDisplayRotate)
    CheckBox rotateCheck;

    @ViewInject(R.id.idIvDisplayConfigPointColor)
    ImageView pointColorImage;
    /**
     * Recoloured marker shown in the colour row; recycled in onDestroy.
     */
    private Bitmap pointBitmap;
    private SurveyConfig config = null;
    private PtTypeAdapter ptTypeAdapter = null;
    /**
     * Parallel to ptTypeChecked: entry i names the type whose flag is at index i.
     */
    private List<String> ptTypeNames = new ArrayList<String>();
    /**
     * The same list instance is handed to PtTypeAdapter, so ticks made in the list are what
     * saveConfig writes.
     */
    private ArrayList<Boolean> ptTypeChecked = new ArrayList<Boolean>();
    /**
     * Replaced in initView by the intent's "type" extra, which defaults to 2 when missing.
     */
    private int pageType = 1;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.idSpinnerViewDisplayConfigPointStyle:
                int style = parent.getSelectedItemPosition();
                // Style 0 shows the colour row and style 1 hides it; other positions leave it
                // unchanged.
                switch (style) {
                    case 0:
                        pointColorLayout.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        pointColorLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * 绑定配置信息
     */
    private void bindConfig() {

        // This order fixes the type indices 0 to 4 used in the stored string; index 4 is PT_FYCJD,
        // which the stake row also toggles.
        ptTypeNames.add(getString(PointType.PT_SBD.getNameResId()));
        ptTypeNames.add(getString(PointType.PT_LXD.getNameResId()));
        ptTypeNames.add(getString(PointType.PT_JRD.getNameResId()));
        ptTypeNames.add(getString(PointType.PT_JSD.getNameResId()));
        ptTypeNames.add(getString(PointType.PT_FYCJD.getNameResId()));

        showTypeCheck.setChecked(config.getDisplayPtType());
        displayTypeLayout.setEnabled(showTypeCheck.isChecked());
        bubbleCheck.setChecked(config.getDisplayBubble());
        showNameCheck.setChecked(config.getDisplayPtName());
        allLayoutPtCheck.setChecked(config.getDisplayAllLayoutPt());
        // The stake flag is taken from config only while point-type display is on; otherwise the
        // box starts cleared.
        if (config.getDisplayPtType()) {
            stakePtCheck.setChecked(config.getDisplayFYCJDLayoutPt());
        } else {
            stakePtCheck.setChecked(false);
        }
        rotateCheck.setChecked(config.getRotateDisplay());

        // Fills one false per name first, so set(index) below has a slot to write into.
        for (int i = 0; i < ptTypeNames.size(); i++) {
            ptTypeChecked.add(false);
        }
        // Stored as indices joined by ";", e.g. "0;2;4;" splits into 0, 2 and 4, which are ticked;
        // indices outside 0 to 4 are ignored, and an empty string ticks none.
        String ptTypes = config.getDisplayPtTypeDetail();
        if (!ptTypes.isEmpty()) {
            String[] checkeds = ptTypes.split(";");
            for (String checked : checkeds) {
                int index = Integer.parseInt(checked);
                if (index >= 0 && index < ptTypeChecked.size()) {
                    ptTypeChecked.set(index, true);
                }
            }
        }
        ptTypeAdapter = new PtTypeAdapter(ptTypeNames, ptTypeChecked);
        ptTypeList.setAdapter(ptTypeAdapter);


        //显示点设置
        String[] pointStyles = getResources().getStringArray(
                R.array.survey_point_number);
        pointStyleSpinner.setDatas(pointStyles);
        int displayPointstyle = config.getDisplayPointstyle();
        pointStyleSpinner.setSelection(displayPointstyle);
        pointStyleSpinner.setOnItemSelectedListener(this);

        int color = config.getDisplayPointColor();
        // Recolours only when the stored colour differs from the default; otherwise the image from
        // the layout stays as it is.
        if (color != SurveyConfig.DEFAULT_DISPLAY_POINT_COLOR) {
            Bitmap bp = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.shape_marker));
            // Replaces the default colour in the marker shape with the stored one; the source
            // bitmap is recycled afterwards.
            pointBitmap = ImageUtils.replaceBitmapColor(bp, SurveyConfig.DEFAULT_DISPLAY_POINT_COLOR, color);
            if (pointBitmap != null)
                pointColorImage.setImageBitmap(pointBitmap);
            if (bp != null)
                bp.recycle();
        }
    }

    /**
     * 保存配置信息
     */
    private void saveConfig() {
        config.setDisplayPtName(showNameCheck.isChecked());
        config.setDisplayPtType(showTypeCheck.isChecked());
        config.setDisplayAllLayouPt(allLayoutPtCheck.isChecked());
        config.setDisplayBubble(bubbleCheck.isChecked());
        config.setRotateDisplay(rotateCheck.isChecked());

        // Writes each ticked index followed by ";", e.g. ticks at 0 and 4 give "0;4;"; no ticks
        // give "", which bindConfig reads back as none ticked.
        String ptTypes = "";
        for (int i = 0; i < ptTypeChecked.size(); i++) {
            if (ptTypeChecked.get(i)) {
                ptTypes += Integer.toString(i) + ";";
            }
        }
        config.setDisplayPtTypeDetail(ptTypes);

        // The stake row is visible only for page types 1, 3 and 4. A ticked stake box forces
        // point-type display on, and the stake flag is saved only while point-type display is on.
        if (stakeLayout.getVisibility() == View.VISIBLE) {
            if (stakePtCheck.isChecked()) {
                config.setDisplayPtType(true);
            }
            if (config.getDisplayPtType()) {
                config.setDisplayFYCJDLayouPt(stakePtCheck.isChecked());
            }
        }

        //显示点
        config.setDisplayPointstyle(pointStyleSpinner.getSelectedItemPosition());
    }

    @Event(value = {R.id.idDisplayShowType, R.id.idLlDisplayStake,
            R.id.idLlDisplayBubble, R.id.idLlDisplayAllLayout,
            R.id.idLlDisplayRotate, R.id.idLlDisplayShowName,
            R.id.idLlDisplayConfigPointColor, R.id.idBtFilterAdvance})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.idBtFilterAdvance:
                startActivity(new Intent(getActivity(), DisplayFilterAdvance.class));
                break;
            case R.id.idDisplayShowType:
                displayTypeLayout.setEnabled(showTypeCheck.isChecked());
                break;
            case R.id.idLlDisplayShowName:
                if (showNameCheck.isChecked()) {
                    showNameCheck.setChecked(false);
                } else {
                    showNameCheck.setChecked(true);
                }
                break;
            case R.id.idLlDisplayStake:
                if (stakePtCheck.isChecked()) {
                    stakePtCheck.setChecked(false);
                    // Keeps the stake (index 4) entry of the type filter in step with the stake
                    // checkbox.
                    ptTypeChecked.set(4, false);
                } else {
                    stakePtCheck.setChecked(true);
                    ptTypeChecked.set(4, true);
                }
                break;
            case R.id.idLlDisplayBubble:
                if (bubbleCheck.isChecked()) {
                    bubbleCheck.setChecked(false);
                } else {
                    bubbleCheck.setChecked(true);
                }
                break;
            case R.id.idLlDisplayAllLayout:
                if (allLayoutPtCheck.isChecked()) {
                    allLayoutPtCheck.setChecked(false);
                } else {
                    allLayoutPtCheck.setChecked(true);
                }
                break;

            case R.id.idLlDisplayRotate:
                if (rotateCheck.isChecked()) {
                    rotateCheck.setChecked(false);
                } else {
                    rotateCheck.setChecked(true);
                }
                break;

            case R.id.idLlDisplayConfigPointColor:
                // The picker opens on the stored colour.
                int currentColor = config.getDisplayPointColor();
                ColorPickerDialog dialog = new ColorPickerDialog(getActivity(),
                        "Color Picker", currentColor, colorPickerListener);
                dialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * Recolours the marker with the picked colour, stores the colour in config at once, shows it
     * and saves the bitmap as a PNG under external storage.
     */
    private ColorPickerDialog.OnColorSelectedListener colorPickerListener = new ColorPickerDialog.OnColorSelectedListener() {
        @Override
        public void onColorSelected(int color) {
            //将图标的默认颜色换成设置的颜色，并保存为png文件
            Bitmap bp = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.shape_marker));
            pointBitmap = ImageUtils.replaceBitmapColor(bp, SurveyConfig.DEFAULT_DISPLAY_POINT_COLOR, color);
            config.setDisplayPointColor(color);
            if (pointBitmap != null)
                pointColorImage.setImageBitmap(pointBitmap);
            AndroidUtil.saveBitmap(pointBitmap, TBDUtils.getExternalStorageDirectory(null) + "/GarrobexSurvey/CAD/simplesurvey.png");
            if (bp != null)
                bp.recycle();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (pointBitmap != null)
            pointBitmap.recycle();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause, including when the advanced filter screen is opened over this one.
        saveConfig();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // config is null until initView has run, so an early visibility call skips the reload.
        if (getUserVisibleHint() && config != null) {
            // Each box is cleared first and then set from config, so unsaved ticks are dropped in
            // favour of the stored values.
            showTypeCheck.setChecked(false);
            displayTypeLayout.setEnabled(false);
            bubbleCheck.setChecked(false);
            showNameCheck.setChecked(false);
            allLayoutPtCheck.setChecked(false);
            stakePtCheck.setChecked(false);
            rotateCheck.setChecked(false);

            showTypeCheck.setChecked(config.getDisplayPtType());
            displayTypeLayout.setEnabled(showTypeCheck.isChecked());
            bubbleCheck.setChecked(config.getDisplayBubble());
            showNameCheck.setChecked(config.getDisplayPtName());
            allLayoutPtCheck.setChecked(config.getDisplayAllLayoutPt());
            if (config.getDisplayPtType()) {
                stakePtCheck.setChecked(config.getDisplayFYCJDLayoutPt());
            } else {
                stakePtCheck.setChecked(false);
            }
            rotateCheck.setChecked(config.getRotateDisplay());
        }
    }

    @Override
    protected void initView() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // Page type selects which rows are visible below; without an intent the field keeps 1.
            pageType = intent.getIntExtra("type", 2);
        }
        config = SurveyConfig.creatInist();
        bindConfig();
        // Hidden by default and shown again only for page types 1, 3 and 4; other types leave the
        // stake flag unsaved.
        stakeLayout.setVisibility(View.GONE);
        // 0 hides the layout and rotate rows; 1 hides the filter and point style/colour rows; 3
        // also hides names and layout; 4 leaves only the stake row among these. Any other value,
        // such as the default 2, only hides the stake row.
        switch (pageType) {
            case 0:
                allLayoutLayout.setVisibility(View.GONE);
                rotateLayout.setVisibility(View.GONE);
                break;
            case 1:
                ptTypeLayout.setVisibility(View.GONE);
                pointStyleLayout.setVisibility(View.GONE);
                pointColorLayout.setVisibility(View.GONE);
                allLayoutLayout.setVisibility(View.VISIBLE);
                rotateLayout.setVisibility(View.VISIBLE);
                stakeLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                ptTypeLayout.setVisibility(View.GONE);
                allLayoutLayout.setVisibility(View.GONE);
                showNameLayout.setVisibility(View.GONE);
                pointStyleLayout.setVisibility(View.GONE);
                pointColorLayout.setVisibility(View.GONE);
                rotateLayout.setVisibility(View.VISIBLE);
                stakeLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                ptTypeLayout.setVisibility(View.GONE);
                allLayoutLayout.setVisibility(View.GONE);
                showNameLayout.setVisibility(View.GONE);
                pointStyleLayout.setVisibility(View.GONE);
                pointColorLayout.setVisibility(View.GONE);
                rotateLayout.setVisibility(View.GONE);
                stakeLayout.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Caches the two child views of a row; x.view().inject fills the annotated fields from the row
     * view.
     */
    private static class PtTypeViewHolder {
        @ViewInject(R.id.idTvPtFilterType)
        TextView ptTypeText;
        @ViewInject(R.id.idPtFilterCheck)
        CheckBox ptTypeCheck;

        public PtTypeViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * Writes ticks straight into the list it was given, which is the fragment's ptTypeChecked.
     */
    public class PtTypeAdapter extends BaseAdapter {
        private List<String> names = null;
        private ArrayList<Boolean> checked = null;

        public PtTypeAdapter(List<String> names, ArrayList<Boolean> checked) {
            this.names = names;
            this.checked = checked;
        }

        @Override
        public int getCount() {
            // A null name list yields an empty list view.
            if (names != null) return names.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (names != null && names.size() > 0) {
                return names.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PtTypeViewHolder holder = null;
            View view = null;
            // Reuses convertView when possible, keeping its holder in the view tag.
            if (convertView == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.list_item_pttype_filter, null);
                holder = new PtTypeViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (PtTypeViewHolder) convertView.getTag();
            }

            if (names != null) {
                holder.ptTypeText.setText(names.get(position));
            }
            final CheckBox checkBox = holder.ptTypeCheck;
            // Boxes are disabled while point-type display is off; this is only re-evaluated when a
            // row is bound.
            checkBox.setEnabled(showTypeCheck.isChecked());
            // Set before the setChecked at the end, so the listener fired by that call writes the
            // row's own value back to its own position rather than a recycled row's old position.
            holder.ptTypeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ticks are ignored while point-type display is off.
                    if (showTypeCheck.isChecked()) {
                        checked.set(position, isChecked);
                        checkBox.setChecked(isChecked);
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showTypeCheck.isChecked()) {
                        // Tapping anywhere on the row flips the box, and the change listener above
                        // records it.
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                }
            });
            // Shows the stored flag for this position.
            holder.ptTypeCheck.setChecked(checked.get(position));
            return view;
        }
    }
}
