/*
 * Lets the user build a named layout of export columns. Field labels move between an available
 * list and a selected list, the user picks a separator, and a coordinate format when a latitude or
 * longitude field is chosen. Shortly after init, a dialog picks create mode (1) or manage mode
 * (2); applyMode then swaps the visible panels and refreshLists rebuilds both lists, in manage
 * mode restoring the format chosen in the name spinner. saveFormat turns the selected labels into
 * stable keys and stores "keys&&formatId&&separator" under the name, while the name store keeps
 * names under dense index keys "0", "1" and so on. The two lists, keyMap, formatNames and the mode
 * and ready flags are shared by all handlers.
 */
package com.galvevex.project;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.config.SystemConfig;
import com.garrobex.config.UserDefinedFormatSharePreference;
import com.garrobex.config.UserDefinedNameSharePreference;
import com.garrobex.constants.CoordFormat;
import com.garrobex.constants.CoordOrder;
import com.garrobex.utils.AndroidUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils annotations bind this layout, fill each ViewInject field and route clicks to the
 * methods marked Event; init, overridden from BaseActivity, does the remaining setup.
 */
@ContentView(R.layout.layout_activity_user_defined_export)
public class UserDefinedActivity extends BaseActivity implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Its selected id picks the separator in getSeparator; selection changes reach onItemSelected,
     * which redraws the preview, and refreshLists moves it to a stored separator.
     */
    @ViewInject(R.id.idSpinnerViewUserDefinedExportSeparativeSign)
    SpinnerView separatorSpinner;

    /**
     * Shows availableItems; its adapter is recreated on every refreshLists call, and clicks go to
     * onItemClick, which tells the two lists apart by view id.
     */
    @ViewInject(R.id.idListViewUserDefinedExportOption)
    ListView optionListView;
    /**
     * Shows selectedItems in export order; tapping a row sends that label back to the available
     * list.
     */
    @ViewInject(R.id.idListViewUserDefinedExportSelected)
    ListView selectedListView;

    /**
     * Visible while a B, L, base B or base L label is selected; onItemClick tracks this through
     * bLabelCount and refreshLists checks the restored selection directly.
     */
    @ViewInject(R.id.idLlUserDefinedExportCoordFormat)
    LinearLayout coordFormatLayout;
    /**
     * Entries come from CoordFormat.getEntries; the selected id is written as the middle field of
     * the saved format string and restored through CoordFormat.getIndexId.
     */
    @ViewInject(R.id.idSpinnerViewUserDefinedExportCoordFormat)
    SpinnerView coordFormatSpinner;

    /**
     * Holds the selected labels joined by the current separator; tapping it shows the same text in
     * a long toast.
     */
    @ViewInject(R.id.idTvUserDefinedExportPreview)
    TextView previewText;
    /**
     * Both adapters are built around the shared lists, so each change to a list is followed by
     * notifyDataSetChanged on its adapter.
     */
    private ArrayAdapter<String> optionAdapter;
    private ArrayAdapter<String> selectedAdapter;

    /**
     * Lists formatNames in order, so a spinner position is both an index into formatNames and the
     * index key under which nameStore holds that name.
     */
    @ViewInject(R.id.idSpinnerViewUserDefinedNameLst)
    SpinnerView nameSpinner;
    /**
     * listLayout, createLayout and managerLayout are shown or hidden together by applyMode.
     */
    @ViewInject(R.id.idLLUserDefinedLst)
    LinearLayout listLayout;
    @ViewInject(R.id.idllCreateDataFormat)
    LinearLayout createLayout;
    @ViewInject(R.id.idLlManagerDataFormat)
    LinearLayout managerLayout;

    /**
     * nameStore keeps format names under string index keys "0" to "n-1"; formatStore maps each
     * name to its encoded format string.
     */
    private UserDefinedNameSharePreference nameStore;
    private UserDefinedFormatSharePreference formatStore;

    /**
     * Display labels of B, L, base B and base L, read in init; selecting any of them calls for a
     * coordinate format.
     */
    private String bLabel = "";
    private String lLabel = "";
    private String baseBLabel = "";
    private String baseLLabel = "";
    /**
     * 1 is create mode and 2 is manage mode; it stays 1 until the mode dialog sets it, and both
     * saveFormat and refreshLists branch on it.
     */
    private int mode = 1;
    public String tag = UserDefinedActivity.class.getSimpleName();

    /**
     * Names loaded by setupSpinners in index-key order, kept in step with nameSpinner when a
     * format is deleted.
     */
    private List<String> formatNames = new ArrayList<>();
    /**
     * availableItems and selectedItems split the field labels between them: each handler that adds
     * a label to one list removes it from the other.
     */
    private List<String> availableItems = new ArrayList<>();
    /**
     * Maps each stored key such as "PointName" or "BASE_LAT" to its display label; saveFormat does
     * the reverse mapping with its else-if chain, so a new field needs an entry here, there and in
     * loadOptions.
     */
    private HashMap<String, String> keyMap = new HashMap<>();
    private List<String> selectedItems = new ArrayList<>();

    /**
     * Counts B/L-type labels added or removed one at a time in onItemClick; the coordinate-format
     * row is hidden once it drops to zero or below.
     */
    private int bLabelCount = 0;
    /**
     * Separator display texts from the resource array, searched in refreshLists to find the
     * spinner position of a stored separator.
     */
    private String[] separatorSigns = null;

    // 避免在初始化阶段操作空间
    private boolean ready = true;

    /**
     * Resets both lists through loadOptions and, in manage mode, rebuilds the selection from the
     * format stored for the spinner's current name before attaching fresh adapters. For the stored
     * string "PointName,B&&1&&," the parts are keys "PointName,B", format id 1 and separator ",".
     * The name and B labels move to the selected list, the separator spinner goes to the first
     * entry containing a comma, and the coordinate-format row is shown.
     */
    private void refreshLists() {
        loadOptions();
        // Manager模式回显内容
        if (mode == 2) {
            int index = nameSpinner.getSelectedItemPosition();
            String name = "";
            // A negative position, as with an empty spinner, or one past the end of formatNames
            // falls back to an empty name.
            if (index > -1 && index < formatNames.size())
                name = formatNames.get(index);
            String exportDataFormat = formatStore.getExportDataFormat(name);
            // A name with no stored format leaves both lists as loadOptions built them, with
            // nothing selected.
            if (!TextUtils.isEmpty(exportDataFormat)) {
                String[] item = exportDataFormat.split("&&");
                // split takes a regular expression; the separators getSeparator produces (comma,
                // semicolon and space) match themselves literally. The keys keep their stored
                // order, which becomes the selected-list order.
                String[] keys = item[0].split(item[2]);
                // The middle field must parse as an integer, or Integer.valueOf throws
                // NumberFormatException.
                CoordFormat coordFormat = CoordFormat.valueOf(Integer.valueOf(item[1]));
                String separator = item[2];

                Log.d(tag, "FileFormat Name: " + name);
                Log.d(tag, "Sepator: " + separator);

                int separatorIndex = 0;
                // Linear search for the first separator display entry that contains the separator
                // text; with no match the index ends equal to the array length and is reset to 0
                // below.
                for (; separatorIndex < separatorSigns.length; separatorIndex++) {
                    if (separatorSigns[separatorIndex].indexOf(separator) > -1) {
                        break;
                    }
                }
                if (separatorIndex == separatorSigns.length)
                    separatorIndex = 0;
                separatorSpinner.setSelection(separatorIndex);
                String value;
                // Each key is mapped back to its display label through keyMap and moved from the
                // available list to the selected one, keeping the two lists apart.
                for (String key : keys) {
                    value = keyMap.get(key);
                    selectedItems.add(value);
                    if (availableItems.contains(value)) {
                        availableItems.remove(value);
                    }
                }

                Log.d(tag, "CoordFormat: " + coordFormat.toString());
                // Shows the row and selects the stored coordinate format when any B/L-type label
                // was restored; otherwise the row is hidden.
                if (selectedItems.contains(bLabel) || selectedItems.contains(lLabel) || selectedItems.contains(baseBLabel) || selectedItems.contains(baseLLabel)) {
                    coordFormatLayout.setVisibility(View.VISIBLE);
                    coordFormatSpinner.setSelection(coordFormat.getIndexId());
                } else {
                    coordFormatLayout.setVisibility(View.GONE);
                }
            }
            // Redraws the preview from the rebuilt selection; when no stored format was found the
            // selection is empty and so is the preview.
            updatePreview();
        }

        // New adapters are built on every call around the same list objects, so both list views
        // show the reset and restored contents.
        optionAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                availableItems
        );
        optionListView.setAdapter(optionAdapter);
        optionListView.setOnItemClickListener(this);

        selectedAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                selectedItems
        );
        selectedListView.setAdapter(selectedAdapter);

        // Both list views share this activity as click listener; onItemClick uses the view id to
        // know which list was tapped.
        selectedListView.setOnItemClickListener(this);
    }

    /**
     * Sets the action bar title and shows the create panel for mode 1, or the name list and manage
     * panel for any other mode.
     */
    private void applyMode() {
        if (mode == 1) {
            // 创建模式
            getSupportActionBar().setTitle(R.string.data_user_defined_Create_DataFormat);
            listLayout.setVisibility(View.GONE);
            createLayout.setVisibility(View.VISIBLE);
            managerLayout.setVisibility(View.GONE);
        } else {
            // 管理模式
            getSupportActionBar().setTitle(R.string.data_user_defined_Manager_DataFormat);
            listLayout.setVisibility(View.VISIBLE);
            createLayout.setVisibility(View.GONE);
            managerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refills availableItems with every field label in display order and empties selectedItems, so
     * each caller starts from an empty selection.
     */
    private void loadOptions() {
        availableItems.clear();
        availableItems.add(getString(R.string.data_export_user_defined_name));
        availableItems.add(getString(R.string.data_export_user_defined_code));
        // With the CR_NEH coordinate order N is listed before E, otherwise E comes first; this
        // changes only the list order, not the keys saved.
        if (SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_NEH) {
            availableItems.add(getString(R.string.data_export_user_defined_n));
            availableItems.add(getString(R.string.data_export_user_defined_e));
        } else {
            availableItems.add(getString(R.string.data_export_user_defined_e));
            availableItems.add(getString(R.string.data_export_user_defined_n));
        }
        availableItems.add(getString(R.string.data_export_user_defined_h));
        availableItems.add(getString(R.string.data_export_user_defined_b));
        availableItems.add(getString(R.string.data_export_user_defined_l));
        availableItems.add(getString(R.string.data_export_user_defined_height));
        availableItems.add(getString(R.string.data_export_user_defined_coord_type));
        availableItems.add(getString(R.string.data_export_user_defined_time));
        availableItems.add(getString(R.string.data_export_user_defined_solution_state));
        availableItems.add(getString(R.string.data_export_user_defined_antenna_height));
        availableItems.add(getString(R.string.data_export_user_defined_pdop));
        availableItems.add(getString(R.string.data_export_user_defined_hdop));
        availableItems.add(getString(R.string.data_export_user_defined_vdop));
        availableItems.add(getString(R.string.data_export_user_defined_hrms));
        availableItems.add(getString(R.string.data_export_user_defined_vrms));
        availableItems.add(getString(R.string.data_export_user_defined_stdlat));
        availableItems.add(getString(R.string.data_export_user_defined_stdlng));
        availableItems.add(getString(R.string.data_export_user_defined_base_name));
        availableItems.add(getString(R.string.data_export_user_defined_base_b));
        availableItems.add(getString(R.string.data_export_user_defined_base_l));
        availableItems.add(getString(R.string.data_export_user_defined_base_height));
        availableItems.add(getString(R.string.data_export_user_defined_baseantheight));
        availableItems.add(getString(R.string.data_export_user_defined_starttime));
        availableItems.add(getString(R.string.data_export_user_defined_samplecnt));
        availableItems.add(getString(R.string.data_export_user_defined_elevmask));
        availableItems.add(getString(R.string.data_export_user_defined_usedsat));
        availableItems.add(getString(R.string.data_export_user_defined_obssat));
        availableItems.add(getString(R.string.data_export_user_defined_conssat));
        availableItems.add(getString(R.string.data_export_user_defined_worstdiffage));
        availableItems.add(getString(R.string.data_export_user_defined_bestdiffage));
        availableItems.add(getString(R.string.data_export_user_defined_antenna_nocheight));
        availableItems.add(getString(R.string.data_export_user_defined_antenna_surveymethod));
        availableItems.add(getString(R.string.data_export_user_defined_antenna_anttype));
        availableItems.add(getString(R.string.data_export_user_defined_antenna_pointtype));
        availableItems.add(getString(R.string.data_export_user_defined_distance));
        availableItems.add(getString(R.string.data_export_user_defined_tiltstatus));
        availableItems.add(getString(R.string.data_export_user_defined_tiltroll));
        availableItems.add(getString(R.string.data_export_user_defined_tiltpitch));
        availableItems.add(getString(R.string.data_export_user_defined_tiltheading));
        availableItems.add(getString(R.string.data_export_user_defined_tiltrollstd));
        availableItems.add(getString(R.string.data_export_user_defined_tiltpitchstd));
        availableItems.add(getString(R.string.data_export_user_defined_tiltheadingstd));
        availableItems.add(getString(R.string.public_x));
        availableItems.add(getString(R.string.public_y));
        availableItems.add(getString(R.string.public_z));
        availableItems.add(getString(R.string.public_b_local));
        availableItems.add(getString(R.string.public_l_local));
        availableItems.add(getString(R.string.public_h_local));
        availableItems.add(getString(R.string.public_gridground_cf));
        availableItems.add(getString(R.string.public_gridground_n));
        availableItems.add(getString(R.string.public_gridground_e));
        availableItems.add(getString(R.string.public_gridground_h));
        availableItems.add(getString(R.string.cs_distance));
        availableItems.add(getString(R.string.cs_x));
        availableItems.add(getString(R.string.cs_y));
        availableItems.add(getString(R.string.cs_z));
        selectedItems.clear();
    }

    /**
     * Maps the separator spinner's selected id 0, 1 or 2 to comma, semicolon or space; any other
     * id yields an empty string. The local mode shadows the field of the same name.
     */
    private String getSeparator() {
        int mode = (int) separatorSpinner.getSelectedItemId();
        String separator = "";
        if (mode == 0) {
            separator = ",";
        } else if (mode == 1) {
            separator = ";";
        } else if (mode == 2) {
            separator = " ";
        }
        return separator;
    }

    private void setupSpinners() {
        // Fills the separator spinner from the resource array and keeps the array for the lookup
        // in refreshLists.
        separatorSigns = getResources().getStringArray(R.array.user_defined_export_SeparativeSign);
        separatorSpinner.setDatas(separatorSigns);
        separatorSpinner.setOnItemSelectedListener(this);

        // The coordinate-format entries come from CoordFormat, so the spinner order matches the
        // ids saved and restored through it.
        CharSequence[] dtmTypes = CoordFormat.getEntries(getResources());

        coordFormatSpinner.setDatas(dtmTypes);

        // Reads names for index keys "0" through size-1 and skips null or empty ones, so
        // formatNames can be shorter than the stored size.
        int size = nameStore.getSharePreferenceSize();
        String name;

        for (int i = 0; i < size; i++) {
            // 载入文件名称
            name = nameStore.getExportDataFormatName(String.valueOf(i));
            if (name != null && !name.isEmpty())
                formatNames.add(name);
        }
        String[] temp = new String[formatNames.size()];
        nameSpinner.setDatas(formatNames.toArray(temp));
        // Registered after setDatas; onItemSelected ignores this spinner until ready turns false.
        nameSpinner.setOnItemSelectedListener(this);
    }

    /**
     * 更新预览
     */
    private void updatePreview() {
        // Joins the selected display labels in list order; for [Name, N, E] with the semicolon
        // separator the preview reads "Name;N;E". A separator is added only once temp is
        // non-empty, so none comes before the first label.
        String separator = getSeparator();
        String temp = "";
        for (String item : selectedItems) {
            if (!TextUtils.isEmpty(temp)) {
                temp += separator;
            }
            temp += item;
        }
        if (previewText != null) {
            previewText.setText(temp);
        }
    }

    /**
     * Shows the full preview text in a long toast.
     */
    @Event(R.id.idTvUserDefinedExportPreview)
    private void onClickDefinedPreview(View view) {
        Toast.makeText(getApplicationContext(), previewText.getText().toString(), Toast.LENGTH_LONG).show();
    }

    /**
     * One handler serves the create button and the manage panel's edit and delete buttons, told
     * apart by view id.
     */
    @Event({
            R.id.idBtUserDefinedExportOk,
            R.id.idbtManagerDataEdit,
            R.id.idbtManagerDataDel
    })
    private void onClickOk(View view) {
        if (view.getId() == R.id.idBtUserDefinedExportOk) {
            // An empty selection is refused with a sound toast before any name is asked for.
            if (selectedItems.size() <= 0) {
                AndroidUtil.SoundToast(this, getString(R.string.data_export_user_defined_tips_item_empty));
                return;
            }

            // Inflates the text-input layout that asks for the new format's name; the
            // EditTextWithDel setup below configures that field.
            final View inputView = getLayoutInflater().inflate(R.layout.layout_preference_edit_text, (ViewGroup)
                    findViewById(R.id.idLayoutContent));

            final EditText b = (EditText) inputView
                    .findViewById(R.id.idEtContent);
            ((EditTextWithDel) b).setCoordinateType(5);
            ((EditTextWithDel) b).setFormatMode(3);
            // Input type 1 is InputType.TYPE_CLASS_TEXT, a plain text field.
            b.setInputType(1);
            b.setText("");
            b.setHint(getString(R.string.data_export_user_defined_name));
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
                    R.string.workstation_hint_ModeName_InputName);

            builder.setView(inputView);

            builder.setPositiveButton(
                    R.string.public_tips_Dialog_OK,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String name = b.getText()
                                    .toString();
                            // An empty name plays a sound and saves nothing; a standard
                            // AlertDialog button still dismisses the dialog, so the user has to
                            // press the create button again.
                            if (name.isEmpty()) {
                                AndroidUtil.Sound(getApplicationContext());
                                return;
                            }
                            // Saves in mode 1, so the name gets the next free index key, then
                            // hands the name back to the caller under the "name" extra and closes
                            // the activity.
                            saveFormat(name);
                            setResult(RESULT_OK, new Intent().putExtra("name", name));
                            finish();
                        }
                    });
            builder.setNegativeButton(
                    R.string.public_tips_Dialog_Cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } else if (view.getId() == R.id.idbtManagerDataEdit) {
            // Overwrites the selected format with the current selection under the same name; a
            // negative position gets the empty-items toast instead.
            int index = nameSpinner.getSelectedItemPosition();
            if (index >= 0) {
                saveFormat(formatNames.get(index));
                Toast.makeText(getApplicationContext(), getString(R.string.data_user_defined_Edit_Successfully), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.data_export_user_defined_tips_item_empty), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.idbtManagerDataDel) {
            int index = nameSpinner.getSelectedItemPosition();
            if (index >= 0) {
                String formatName = formatNames.get(index);
                // Removes the name from formatNames and rebuilds the spinner, then deletes the
                // stored format under that name.
                formatNames.remove(index);
                String[] temp = new String[formatNames.size()];
                nameSpinner.setDatas(formatNames.toArray(temp));
                formatStore.delExportDataFormat(formatName);
                // Every remaining name is rewritten at keys "0" to "n-1" in list order so the keys
                // stay dense; deleting B from [A, B, C] leaves A at "0" and C at "1".
                nameStore.RestoreExportDataFormatName();
                // 调整全部
                for (int i = 0; i < formatNames.size(); i++) {
                    nameStore.setExportDataFormatName(
                            (i + ""),
                            formatNames.get(i)
                    );
                }
                // Reloads the lists for whichever name the spinner now shows.
                refreshLists();
                Toast.makeText(getApplicationContext(), getString(R.string.data_user_defined_Del_Successfully), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.data_export_user_defined_tips_item_empty), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Moves every selected label back to the available list, hides the coordinate-format row and
     * empties the preview.
     */
    @Event(R.id.idBtUserDefinedExportToOption)
    private void onClickToOption(View view) {
        availableItems.addAll(selectedItems);
        optionAdapter.notifyDataSetChanged();
        selectedItems.clear();
        selectedAdapter.notifyDataSetChanged();
        coordFormatLayout.setVisibility(View.GONE);
        previewText.setText("");
    }

    /**
     * Moves every available label into the selection after those already there and shows the
     * coordinate-format row, since B and L are then selected.
     */
    @Event(R.id.idBtUserDefinedExportToSelected)
    private void onClickToSelected(View view) {
        selectedItems.addAll(availableItems);
        selectedAdapter.notifyDataSetChanged();
        availableItems.clear();
        optionAdapter.notifyDataSetChanged();
        coordFormatLayout.setVisibility(View.VISIBLE);
        updatePreview();
    }

    /**
     * Creates the stores and the B/L labels before setupSpinners, which reads nameStore, then
     * builds keyMap and posts the mode dialog 100 ms later on a Handler for the current thread.
     */
    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_user_defined_export_text);
        nameStore = new UserDefinedNameSharePreference(this);
        formatStore = new UserDefinedFormatSharePreference(this);

        bLabel = getString(R.string.data_export_user_defined_b);
        lLabel = getString(R.string.data_export_user_defined_l);
        baseBLabel = getString(R.string.data_export_user_defined_base_b);
        baseLLabel = getString(R.string.data_export_user_defined_base_l);

        setupSpinners();

        keyMap.clear();
        keyMap.put("PointName", getString(R.string.data_export_user_defined_name));
        keyMap.put("Code", getString(R.string.data_export_user_defined_code));
        keyMap.put("N", getString(R.string.data_export_user_defined_n));
        keyMap.put("E", getString(R.string.data_export_user_defined_e));
        keyMap.put("h", getString(R.string.data_export_user_defined_h));
        keyMap.put("B", getString(R.string.data_export_user_defined_b));
        keyMap.put("L", getString(R.string.data_export_user_defined_l));
        keyMap.put("Height", getString(R.string.data_export_user_defined_height));
        keyMap.put("CoordType", getString(R.string.data_export_user_defined_coord_type));
        keyMap.put("CollectionEnd", getString(R.string.data_export_user_defined_time));
        keyMap.put("SolutionState", getString(R.string.data_export_user_defined_solution_state));
        keyMap.put("AntHeight", getString(R.string.data_export_user_defined_antenna_height));
        keyMap.put("PDOP", getString(R.string.data_export_user_defined_pdop));
        keyMap.put("HDOP", getString(R.string.data_export_user_defined_hdop));
        keyMap.put("VDOP", getString(R.string.data_export_user_defined_vdop));
        keyMap.put("HRMS", getString(R.string.data_export_user_defined_hrms));
        keyMap.put("VRMS", getString(R.string.data_export_user_defined_vrms));
        keyMap.put("LatSTD", getString(R.string.data_export_user_defined_stdlat));
        keyMap.put("LngSTD", getString(R.string.data_export_user_defined_stdlng));
        keyMap.put("BASE_NAME", getString(R.string.data_export_user_defined_base_name));
        keyMap.put("BASE_LAT", getString(R.string.data_export_user_defined_base_b));
        keyMap.put("BASE_LON", getString(R.string.data_export_user_defined_base_l));
        keyMap.put("BASE_ALT", getString(R.string.data_export_user_defined_base_height));
        keyMap.put("RefBaseAntHeight", getString(R.string.data_export_user_defined_baseantheight));
        keyMap.put("CollectionStart", getString(R.string.data_export_user_defined_starttime));
        keyMap.put("Epoch", getString(R.string.data_export_user_defined_samplecnt));
        keyMap.put("Elevmask", getString(R.string.data_export_user_defined_elevmask));
        keyMap.put("USEDSAT", getString(R.string.data_export_user_defined_usedsat));
        keyMap.put("OBSSAT", getString(R.string.data_export_user_defined_obssat));
        keyMap.put("CONSSAT", getString(R.string.data_export_user_defined_conssat));
        keyMap.put("WorstDiffAge", getString(R.string.data_export_user_defined_worstdiffage));
        keyMap.put("BestDiffAge", getString(R.string.data_export_user_defined_bestdiffage));
        keyMap.put("ANTHGTNOCOR", getString(R.string.data_export_user_defined_antenna_nocheight));
        keyMap.put("SurveyMethod", getString(R.string.data_export_user_defined_antenna_surveymethod));
        keyMap.put("AntennaType", getString(R.string.data_export_user_defined_antenna_anttype));
        keyMap.put("PointType", getString(R.string.data_export_user_defined_antenna_pointtype));
        keyMap.put("TiltStatus", getString(R.string.data_export_user_defined_tiltstatus));
        keyMap.put("TiltDirect", getString(R.string.data_export_user_defined_tiltroll));
        keyMap.put("TiltAngle", getString(R.string.data_export_user_defined_tiltpitch));
        keyMap.put("TiltHeading", getString(R.string.data_export_user_defined_tiltheading));
        keyMap.put("TiltDirectQuality", getString(R.string.data_export_user_defined_tiltrollstd));
        keyMap.put("TiltAngleQuality", getString(R.string.data_export_user_defined_tiltpitchstd));
        keyMap.put("TiltHeadingQuality", getString(R.string.data_export_user_defined_tiltheadingstd));
        keyMap.put("Distance", getString(R.string.data_export_user_defined_distance));

        keyMap.put("ECEF-X", getString(R.string.public_x));
        keyMap.put("ECEF-Y", getString(R.string.public_y));
        keyMap.put("ECEF-Z", getString(R.string.public_z));
        keyMap.put("LOCAL-B", getString(R.string.public_b_local));
        keyMap.put("LOCAL-L", getString(R.string.public_l_local));
        keyMap.put("LOCAL-H", getString(R.string.public_h_local));
        keyMap.put("GridGround-CF", getString(R.string.public_gridground_cf));
        keyMap.put("Ground-N", getString(R.string.public_gridground_n));
        keyMap.put("Ground-E", getString(R.string.public_gridground_e));
        keyMap.put("Ground-h", getString(R.string.public_gridground_h));
        keyMap.put("CS_Dis", getString(R.string.cs_distance));
        keyMap.put("CS_X", getString(R.string.cs_x));
        keyMap.put("CS_Y", getString(R.string.cs_y));
        keyMap.put("CS_Z", getString(R.string.cs_z));

        // 延时弹出创建/管理模式选择框
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Offers create at index 0 and manage at index 1, with create preselected.
                CharSequence[] flags = {
                        getString(R.string.data_user_defined_Create_DataFormat), // 创建
                        getString(R.string.data_user_defined_Manager_DataFormat) // 管理
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        UserDefinedActivity.this);
                builder.setTitle("");
                // Not cancelable, so the lists stay empty until one of the two items is tapped.
                builder.setCancelable(false);
                builder.setSingleChoiceItems(flags, 0,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Any choice other than index 0 means manage mode.
                                if (which == 0) {
                                    mode = 1;
                                } else {
                                    mode = 2;
                                }
                                // applyMode sets the panels and refreshLists loads the lists;
                                // ready becomes false only after that, so name-spinner selections
                                // fired during this setup do not cause a second reload.
                                applyMode();
                                refreshLists();
                                ready = false;
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        }, 100);
    }

    /**
     * Moves the tapped label between the lists by position, updates both adapters and the preview,
     * and adjusts bLabelCount when the label is B, L, base B or base L.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView.getId() == R.id.idListViewUserDefinedExportOption) {
            // 添加已选项，删除可选项
            String addValue = availableItems.get(position);
            // The label is read before removal because position is only valid against the list as
            // it was when tapped.
            selectedItems.add(addValue);
            selectedAdapter.notifyDataSetChanged();

            // 删除可选项
            availableItems.remove(position);
            optionAdapter.notifyDataSetChanged();

            updatePreview();

            if (addValue.equals(bLabel) || addValue.equals(lLabel) || addValue.equals(baseBLabel) || addValue.equals(baseLLabel)) {
                bLabelCount++;
                if (coordFormatLayout.getVisibility() == View.GONE) {
                    coordFormatLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (adapterView.getId() == R.id.idListViewUserDefinedExportSelected) {
            // 添加可选项，删除已选项
            String addValue = selectedItems.get(position);
            availableItems.add(addValue);
            optionAdapter.notifyDataSetChanged();

            // 删除已选项
            selectedItems.remove(position);
            selectedAdapter.notifyDataSetChanged();

            // 更新格式化
            updatePreview();

            // The row is hidden only once no counted B/L-type label is left.
            if (addValue.equals(bLabel) || addValue.equals(lLabel) || addValue.equals(baseBLabel) || addValue.equals(baseLLabel)) {
                bLabelCount--;
                if (bLabelCount <= 0) {
                    if (coordFormatLayout.getVisibility() == View.VISIBLE) {
                        coordFormatLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * A separator change redraws the preview; a name change reloads the lists for the newly
     * selected format once the mode dialog has finished.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView.getId() == R.id.idSpinnerViewUserDefinedExportSeparativeSign) {
            updatePreview();
        } else if (adapterView.getId() == R.id.idSpinnerViewUserDefinedNameLst) {
            if (!ready) {
                refreshLists();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Encodes the selection as "keys&&formatId&&separator", turning each display label into its
     * stored key with the else-if chain. With Name, N and E selected, separator "," and format id
     * 0 the result is "PointName,N,E&&0&&,". In mode 2 the old entry is deleted and the name is
     * rewritten at the spinner's current position. In mode 1 it goes under the next index key,
     * equal to the stored size, e.g. "3" when three names exist.
     */
    private void saveFormat(String name) {

        String separator = getSeparator();
        StringBuilder builder = new StringBuilder();
        String value;
        for (int i = 0; i < selectedItems.size(); i++) {
            // Checking the builder length puts a separator between keys but never before the
            // first.
            if (builder.toString().length() > 0)
                builder.append(separator);
            value = selectedItems.get(i);

            // Labels are compared against strings read fresh from resources, the same strings
            // keyMap and loadOptions use, so the match follows the current language.
            if (value.equals(getString(R.string.data_export_user_defined_name))) {
                builder.append("PointName");
            } else if (value.equals(getString(R.string.data_export_user_defined_code))) {
                builder.append("Code");
            } else if (value.equals(getString(R.string.data_export_user_defined_n))) {
                builder.append("N");
            } else if (value.equals(getString(R.string.data_export_user_defined_e))) {
                builder.append("E");
            } else if (value.equals(getString(R.string.data_export_user_defined_h))) {
                builder.append("h");
            } else if (value.equals(getString(R.string.data_export_user_defined_b))) {
                builder.append("B");
            } else if (value.equals(getString(R.string.data_export_user_defined_l))) {
                builder.append("L");
            } else if (value.equals(getString(R.string.data_export_user_defined_height))) {
                builder.append("Height");
            } else if (value.equals(getString(R.string.data_export_user_defined_coord_type))) {
                builder.append("CoordType");
            } else if (value.equals(getString(R.string.data_export_user_defined_time))) {
                builder.append("CollectionEnd");
            } else if (value.equals(getString(R.string.data_export_user_defined_solution_state))) {
                builder.append("SolutionState");
            } else if (value.equals(getString(R.string.data_export_user_defined_pdop))) {
                builder.append("PDOP");
            } else if (value.equals(getString(R.string.data_export_user_defined_hdop))) {
                builder.append("HDOP");
            } else if (value.equals(getString(R.string.data_export_user_defined_vdop))) {
                builder.append("VDOP");
            } else if (value.equals(getString(R.string.data_export_user_defined_hrms))) {
                builder.append("HRMS");
            } else if (value.equals(getString(R.string.data_export_user_defined_vrms))) {
                builder.append("VRMS");
            } else if (value.equals(getString(R.string.data_export_user_defined_antenna_height))) {
                builder.append("AntHeight");
            } else if (value.equals(getString(R.string.data_export_user_defined_base_name))) {
                builder.append("BASE_NAME");
            } else if (value.equals(getString(R.string.data_export_user_defined_base_b))) {
                builder.append("BASE_LAT");
            } else if (value.equals(getString(R.string.data_export_user_defined_base_l))) {
                builder.append("BASE_LON");
            } else if (value.equals(getString(R.string.data_export_user_defined_base_height))) {
                builder.append("BASE_ALT");
            } else if (value.equals(getString(R.string.data_export_user_defined_starttime))) {
                builder.append("CollectionStart");
            } else if (value.equals(getString(R.string.data_export_user_defined_samplecnt))) {
                builder.append("Epoch");
            } else if (value.equals(getString(R.string.data_export_user_defined_elevmask))) {
                builder.append("Elevmask");
            } else if (value.equals(getString(R.string.data_export_user_defined_usedsat))) {
                builder.append("USEDSAT");
            } else if (value.equals(getString(R.string.data_export_user_defined_obssat))) {
                builder.append("OBSSAT");
            } else if (value.equals(getString(R.string.data_export_user_defined_conssat))) {
                builder.append("CONSSAT");
            } else if (value.equals(getString(R.string.data_export_user_defined_worstdiffage))) {
                builder.append("WorstDiffAge");
            } else if (value.equals(getString(R.string.data_export_user_defined_bestdiffage))) {
                builder.append("BestDiffAge");
            } else if (value.equals(getString(R.string.data_export_user_defined_antenna_nocheight))) {
                builder.append("ANTHGTNOCOR");
            } else if (value.equals(getString(R.string.data_export_user_defined_antenna_surveymethod))) {
                builder.append("SurveyMethod");
            } else if (value.equals(getString(R.string.data_export_user_defined_antenna_anttype))) {
                builder.append("AntennaType");
            } else if (value.equals(getString(R.string.data_export_user_defined_antenna_pointtype))) {
                builder.append("PointType");
            } else if (value.equals(getString(R.string.data_export_user_defined_baseantheight))) {
                builder.append("RefBaseAntHeight");
            } else if (value.equals(getString(R.string.data_export_user_defined_stdlat))) {
                builder.append("LatSTD");
            } else if (value.equals(getString(R.string.data_export_user_defined_stdlng))) {
                builder.append("LngSTD");
            } else if (value.equals(getString(R.string.data_export_user_defined_tiltstatus))) {
                builder.append("TiltStatus");
            } else if (value.equals(getString(R.string.data_export_user_defined_tiltroll))) {
                builder.append("TiltDirect");
            } else if (value.equals(getString(R.string.data_export_user_defined_tiltpitch))) {
                builder.append("TiltAngle");
            } else if (value.equals(getString(R.string.data_export_user_defined_tiltheading))) {
                builder.append("TiltHeading");
            } else if (value.equals(getString(R.string.data_export_user_defined_tiltrollstd))) {
                builder.append("TiltDirectQuality");
            } else if (value.equals(getString(R.string.data_export_user_defined_tiltpitchstd))) {
                builder.append("TiltAngleQuality");
            } else if (value.equals(getString(R.string.data_export_user_defined_tiltheadingstd))) {
                builder.append("TiltHeadingQuality");
            } else if (value.equals(getString(R.string.data_export_user_defined_distance))) {
                builder.append("Distance");
            } else if (value.equals(getString(R.string.public_x))) {
                builder.append("ECEF-X");
            } else if (value.equals(getString(R.string.public_y))) {
                builder.append("ECEF-Y");
            } else if (value.equals(getString(R.string.public_z))) {
                builder.append("ECEF-Z");
            } else if (value.equals(getString(R.string.public_b_local))) {
                builder.append("LOCAL-B");
            } else if (value.equals(getString(R.string.public_l_local))) {
                builder.append("LOCAL-L");
            } else if (value.equals(getString(R.string.public_h_local))) {
                builder.append("LOCAL-H");
            } else if (value.equals(getString(R.string.public_gridground_cf))) {
                builder.append("GridGround-CF");
            } else if (value.equals(getString(R.string.public_gridground_n))) {
                builder.append("Ground-N");
            } else if (value.equals(getString(R.string.public_gridground_e))) {
                builder.append("Ground-E");
            } else if (value.equals(getString(R.string.public_gridground_h))) {
                builder.append("Ground-h");
            } else if (value.equals(getString(R.string.cs_distance))) {
                builder.append("CS_Dis");
            } else if (value.equals(getString(R.string.cs_x))) {
                builder.append("CS_X");
            } else if (value.equals(getString(R.string.cs_y))) {
                builder.append("CS_Y");
            } else if (value.equals(getString(R.string.cs_z))) {
                builder.append("CS_Z");
            }
        }
        // The coordinate-format id is stored even when no B or L field is selected; the separator
        // comes last, which lets refreshLists split the key field with it.
        String fileFormat = builder.toString() +
                "&&" +
                (int) coordFormatSpinner.getSelectedItemId() +
                "&&" +
                separator;

        // 编辑模式先删除原有格式
        if (mode == 2) {
            // 直接删除
            formatStore.delExportDataFormat(name);
        }

        // 保存文件格式
        formatStore.setExportDataFormat(name, fileFormat);

        // 名称索引
        int dataIndex = nameStore.getSharePreferenceSize();
        // 编辑模式使用选中项的索引
        if (mode == 2)
            dataIndex = nameSpinner.getSelectedItemPosition();
        // 保存文件名称
        nameStore.setExportDataFormatName(String.valueOf(dataIndex), name);
    }
}
