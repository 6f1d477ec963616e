/*
 * Lists the road files ending in ".trd" in a folder on external storage and shows each file's
 * header values in a ListView. From there the user can pick one row and view, edit, delete or
 * return it. init scans the folder once and attaches a RoadListAdapter over the shared roads list.
 * The adapter's reload repeats that scan whenever a child activity returns or a file is deleted.
 * loadRoad reads the values for each row from the file's first "#head" line. The adapter's
 * selectedIndex is the single selection that every menu and button handler reads. When the
 * "SELECT_ROAD" extra is true, the select button sends the chosen name back to the caller.
 */
package com.galvevex.project;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.garrobex.coordinate.RoadListParam;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.TBDUtils;
import com.garrobex.utils.TrdUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Fields marked with ViewInject are filled from this layout by view id, as the xUtils annotation
 * library does.
 */
@ContentView(R.layout.layout_activity_road)
public class RoadListActivity extends BaseActivity {

    @ViewInject(R.id.idLvGeoidManage)
    ListView roadList;
    @ViewInject(R.id.idBtRoadSelect)
    Button selectButton;

    /**
     * The adapter holds this same list object, so reload's clear and add change it too, and the
     * handlers index it with adapter.selectedIndex.
     */
    private List<RoadListParam> roads = null;
    private RoadListAdapter adapter = null;

    /**
     * Set from the "SELECT_ROAD" boolean extra; it only decides whether the select button is
     * shown.
     */
    private boolean selectMode = false;

    /**
     * Path piece placed after the external storage directory. loadRoad and the delete handler join
     * it to a file name by plain string concatenation.
     */
    private String roadDirectory = TrdUtils.dl;

    /**
     * Caches the text views of one row so a recycled row does not look them up again; it is stored
     * as the row view's tag.
     */
    private static class RoadItemHolder {
        @ViewInject(R.id.idTvRoadLstItemName)
        TextView fileNameView;
        @ViewInject(R.id.idTvRoadLstItemGridDistance)
        TextView distanceView;
        @ViewInject(R.id.idTvRoadLstItemLatStart)
        TextView latStartView;
        @ViewInject(R.id.idTvRoadLstItemLatEnd)
        TextView latEndView;
        @ViewInject(R.id.idTvRoadLstItemLonStart)
        TextView lonStartView;
        @ViewInject(R.id.idTvRoadLstItemLonEnd)
        TextView lonEndView;
        @ViewInject(R.id.idTvUnitN)
        TextView unitNView;
        @ViewInject(R.id.idTvUnitE)
        TextView unitEView;

        public RoadItemHolder(View convertView) {
            x.view().inject(this, convertView);
        }
    }

    /**
     * Wraps the activity's roads list and keeps a single selected row, where -1 means no row is
     * selected.
     */
    private class RoadListAdapter extends BaseAdapter {
        private List<RoadListParam> roads = null;
        private int selectedIndex = -1;

        public RoadListAdapter(List<RoadListParam> roads) {
            this.roads = roads;
        }

        /**
         * Empties the list and rebuilds it with the same scan as init, then tells the ListView to
         * redraw. It leaves selectedIndex as it is, so a caller that removes files clears the
         * selection first, as the delete handler does.
         */
        public void reload() {

            roads.clear();
            File roadDirectory = new File(TBDUtils.getExternalStorageDirectory(null), RoadListActivity.this.roadDirectory);

            if (!roadDirectory.exists()) {
                // Creating a missing folder lets a first run show an empty list. listFiles can
                // still return null, and the loop condition allows for that.
                roadDirectory.mkdirs();
            }

            File[] roadFiles = roadDirectory.listFiles();

            for (int index = 0; roadFiles != null && index < roadFiles.length; index++) {
                String fileName = roadFiles[index].getName();
                // The name is lowercased with Locale.ENGLISH before the check, so "Road.TRD"
                // matches just as "road.trd" does.
                if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".trd")) {
                    RoadListParam param = loadRoad(fileName);
                    // NAME keeps the full file name with its extension; the handlers strip ".trd"
                    // again before they pass it on.
                    param.NAME = fileName;
                    if (param != null)
                        roads.add(param);
                }
            }

            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return roads != null ? roads.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // A position at or past the end gives null instead of throwing.
            return (roads != null && position < roads.size()) ? roads.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row position, so ids refer to different files after a reload
            // reorders the list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RoadItemHolder holder;
            // A new row view is inflated and given a holder only when there is no recycled view to
            // reuse; otherwise the holder comes back from the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_road_list, null);
                holder = new RoadItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RoadItemHolder) convertView.getTag();
            }
            RoadListParam item = roads.get(position);
            if (item != null) {
                // Rows that are not selected are set back to transparent, because a recycled view
                // may still carry the highlight from another row.
                if (selectedIndex == position) {
                    convertView.setBackgroundResource(R.color.color_device_setup_list);
                } else {
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                }
                String fileName = item.NAME;
                holder.fileNameView.setText(fileName);
                holder.distanceView.setText(String.format(Locale.ENGLISH, "%4f", item.fDistance));
                // Coordinates use four decimals in the English locale, so the separator is always
                // a dot; for example 22.543211 shows as "22.5432".
                holder.latStartView.setText(String.format(Locale.ENGLISH, "%.4f", item.dStartLat));
                holder.latEndView.setText(String.format(Locale.ENGLISH, "%.4f", item.dEndLat));
                holder.lonStartView.setText(String.format(Locale.ENGLISH, "%.4f", item.dStartLng));
                holder.lonEndView.setText(String.format(Locale.ENGLISH, "%.4f", item.dEndLng));
                holder.unitNView.setText(R.string.pqx_database_manage_n);
                holder.unitEView.setText(R.string.pqx_database_manage_e);
                // The listener is rebuilt on every bind so it captures this row's position.
                // Invalidating the data makes every visible row redraw its background for the new
                // selection.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.setSelectedIndex(position);
                        adapter.notifyDataSetInvalidated();
                        roadList.setSelection(position);
                    }
                });
            }
            return convertView;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        /**
         * Returns the selected file name with its extension, or null when nothing is selected; the
         * delete handler treats null as "nothing to delete".
         */
        public String getSelectedName() {
            List<String> files = new ArrayList<String>();
            if (this.selectedIndex >= 0) {
                return ((RoadListParam) getItem(selectedIndex)).NAME;
            }
            return null;
        }
    }

    @Override
    protected void init() {

        // This scan is the same as the one in reload, so a change to which files are listed has to
        // be made in both places.
        roads = new ArrayList<RoadListParam>();

        File roadDirectory = new File(TBDUtils.getExternalStorageDirectory(null), this.roadDirectory);

        if (!roadDirectory.exists()) {
            roadDirectory.mkdirs();
        }

        File[] roadFiles = roadDirectory.listFiles();

        for (int index = 0; roadFiles != null && index < roadFiles.length; index++) {
            String fileName = roadFiles[index].getName();
            if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".trd")) {
                RoadListParam param = loadRoad(fileName);
                param.NAME = fileName;
                if (param != null)
                    roads.add(param);
            }
        }

        adapter = new RoadListAdapter(roads);
        roadList.setAdapter(adapter);
        Intent sourceIntent = getIntent();
        if (sourceIntent != null) {
            // If the extra is missing it defaults to false and the select button is hidden.
            selectMode = sourceIntent.getBooleanExtra("SELECT_ROAD", false);
            if (selectMode)
                selectButton.setVisibility(View.VISIBLE);
            else selectButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning child activity triggers a rescan, whatever its request or result code,
        // so files that were added or edited appear in the list.
        adapter.reload();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_point_database, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.itemPointDatabase) {

            if (adapter != null && adapter.selectedIndex > -1) {
                String fileName = roads.get(adapter.selectedIndex).NAME;
                Intent intent = new Intent(RoadListActivity.this, RoadDetailActivity.class);
                // Cutting off the last 4 characters removes ".trd", so "main.trd" is sent as
                // "main"; a name without that ending is sent unchanged.
                intent.putExtra("ROAD_NAME", fileName.toLowerCase().endsWith(".trd") ? fileName.substring(0, fileName.length() - 4) : fileName);
                startActivityForResult(intent, 0);
            } else {
                Toast.makeText(this, R.string.data_export_user_defined_tips_item_empty, Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Event(R.id.idBtRoadSelect)
    private void onSelect(View v) {
        if (adapter != null && adapter.selectedIndex > -1) {
            // The base name goes back under the same "SELECT_ROAD" key, this time as a string
            // extra, with RESULT_OK.
            String fileName = roads.get(adapter.selectedIndex).NAME;
            fileName = fileName.toLowerCase().endsWith(".trd") ? fileName.substring(0, fileName.length() - 4) : fileName;
            Intent result = new Intent();
            result.putExtra("SELECT_ROAD", fileName);
            setResult(RESULT_OK, result);
            finish();
        } else {
            Toast.makeText(this, R.string.data_export_user_defined_tips_item_empty, Toast.LENGTH_SHORT).show();
        }
    }

    @Event(R.id.idBtRoadDelete)
    private void onClickDelete(View v) {
        // Asks for confirmation first. Cancel does nothing, and OK deletes the file, clears the
        // selection and rescans.
        final String name = adapter.getSelectedName();
        if (name != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.public_tips_delete_select_data);
            builder.setNegativeButton(R.string.public_cancel, null);
            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String roadFilePath = TBDUtils.getExternalStorageDirectory(null) + RoadListActivity.this.roadDirectory + name;
                    File roadFile = new File(roadFilePath);
                    if (roadFile.exists()) {
                        roadFile.delete();
                    }
                    // Clearing the selection before reload stops the index from landing on
                    // whichever file moves into the deleted row's place.
                    adapter.setSelectedIndex(-1);
                    adapter.reload();
                }
            });
            builder.show();
        } else {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_select_delete_data);
        }
    }

    @Event(R.id.idBtRoadEdit)
    private void onClickEdit(View v) {
        if (adapter != null && adapter.selectedIndex > -1) {

            String fileName = roads.get(adapter.selectedIndex).NAME;
            // The edit screen gets a title and the base name; when it returns, onActivityResult
            // rescans the list.
            Intent intent = new Intent(RoadListActivity.this, AddEditRoadActivity.class);
            intent.putExtra("ACTION_BAR_TITLE", getString(R.string.title_activity_edit_detail_road_text));
            intent.putExtra("ROAD_NAME", fileName.toLowerCase().endsWith(".trd") ? fileName.substring(0, fileName.length() - 4) : fileName);
            startActivityForResult(intent, 0);

        } else {
            Toast.makeText(this, R.string.data_export_user_defined_tips_item_empty, Toast.LENGTH_SHORT).show();
        }
    }

    @Event(R.id.idBtRoadNew)
    private void onClickNew(View v) {
        // No extras are sent, so AddEditRoadActivity receives no "ROAD_NAME".
        Intent intent = new Intent(RoadListActivity.this, AddEditRoadActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Returns null only when the file does not exist; otherwise it always returns a RoadListParam.
     * The fields hold whatever the header supplied before any parse failure. For example,
     * "#head,120.5,22.5,113.9,22.6,114.0" gives distance 120.5, start lat 22.5, start lng 113.9,
     * end lat 22.6 and end lng 114.0.
     */
    public RoadListParam loadRoad(String roadName) {
        String roadPath = TBDUtils.getExternalStorageDirectory(null) + roadDirectory + roadName;
        File road = new File(roadPath);
        FileInputStream fis = null;
        if (!road.exists()) {
            return null;
        }

        RoadListParam param = new RoadListParam();
        try {
            fis = new FileInputStream(road);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF8"));
            String lineData;
            // Only the first "#head" line is read: distance, start lat, start lng, end lat, end lng
            while ((lineData = reader.readLine()) != null) {
                if (lineData.startsWith("#")) {
                    String[] lineItemSplit = lineData.split(",");
                    // Any line whose first field starts with "#head" matches. Other "#" lines and
                    // lines without "#" are skipped.
                    if (lineItemSplit[0].startsWith("#head")) {
                        // A header with fewer than six fields, or with text that is not a number,
                        // throws here. The catch below swallows it, and the fields parsed so far
                        // are kept.
                        param.fDistance = Float.parseFloat(lineItemSplit[1]);
                        param.dStartLat = Double.parseDouble(lineItemSplit[2]);
                        param.dEndLat = Double.parseDouble(lineItemSplit[4]);
                        param.dStartLng = Double.parseDouble(lineItemSplit[3]);
                        param.dEndLng = Double.parseDouble(lineItemSplit[5]);
                        break;
                    }
                }
            }
        } catch (FileNotFoundException e) {

        } catch (Exception e) {
        } finally {
            // The stream is closed on every path, including after a parse failure.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return param;
    }
}
