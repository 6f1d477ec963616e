/*
 * Shows every satellite the GNSS service currently reports, as one row per satellite in a list. On
 * each refresh the entries of six per-system SparseArrays are copied into a new list and handed to
 * the adapter, which rebinds the rows. The adapter exists only if the service was running when
 * initView ran; otherwise the progress layout is hidden and later refreshes change nothing. The
 * progress layout is also hidden the first time any row is drawn.
 */
package com.galvevex.gps.fragment;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevex.gps.Refreshable;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.garrobex.constants.NavigationSystem;
import com.garrobex.constants.SatStatus;
import com.garrobex.gps.GNSSService;
import com.garrobex.gps.GpsObservationStatusEx;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.layout_fragment_satellite_table)
public class SatelliteTableFragment extends BaseFragment implements Refreshable {
    @ViewInject(R.id.idLlSatelliteTableProgressBar)
    LinearLayout progressLayout;
    @ViewInject(R.id.idLtSatelliteTable)
    ListView listView;
    private SatelliteTableAdapter adapter;

    @Override
    public void refresh() {
        // With no service the method returns early, and the table keeps whatever list it showed
        // last.
        GNSSService service = app.getGnssService();
        if (service == null) {
            return;
        }

        // The cast requires getGNSS to return a GpsObservationStatusEx; any other type throws
        // ClassCastException here.
        GpsObservationStatusEx gpsObservationStatus = (GpsObservationStatusEx) service.getGNSS();

        SparseArray<SatStatus> gpsSatInfoArray = gpsObservationStatus.getGPSSat();
        SparseArray<SatStatus> glonassSatInfoArray = gpsObservationStatus.getGLNSat();
        SparseArray<SatStatus> beidouSatInfoArray = gpsObservationStatus.getBDSat();
        SparseArray<SatStatus> sbasSatInfoArray = gpsObservationStatus.getSBASSat();
        SparseArray<SatStatus> galileoSatInfoArray = gpsObservationStatus.getGLASat();
        SparseArray<SatStatus> qzssSatInfoArray = gpsObservationStatus.getQZSSSat();
        // A new list is built on every refresh and then swapped into the adapter whole, so the
        // list the ListView is reading is never changed in place.
        List<SatStatus> satStatuses = new LinkedList<>();

        // SparseArray.valueAt walks the entries in ascending key order, so rows come out grouped
        // by system in the order of these six loops and sorted by key within each group. Each
        // entry is copied into a new SatStatus instance.
        for (int i = 0; i < gpsSatInfoArray.size(); i++) {
            SatStatus satStatus = new SatStatus();
            gpsSatInfoArray.valueAt(i).copyTo(satStatus);
            satStatuses.add(satStatus);
        }
        for (int i = 0; i < glonassSatInfoArray.size(); i++) {
            SatStatus satStatus = new SatStatus();
            glonassSatInfoArray.valueAt(i).copyTo(satStatus);
            satStatuses.add(satStatus);
        }
        for (int i = 0; i < beidouSatInfoArray.size(); i++) {
            SatStatus satStatus = new SatStatus();
            beidouSatInfoArray.valueAt(i).copyTo(satStatus);
            satStatuses.add(satStatus);
        }
        for (int i = 0; i < sbasSatInfoArray.size(); i++) {
            SatStatus satStatus = new SatStatus();
            sbasSatInfoArray.valueAt(i).copyTo(satStatus);
            satStatuses.add(satStatus);
        }
        for (int i = 0; i < galileoSatInfoArray.size(); i++) {
            SatStatus satStatus = new SatStatus();
            galileoSatInfoArray.valueAt(i).copyTo(satStatus);
            satStatuses.add(satStatus);
        }
        for (int i = 0; i < qzssSatInfoArray.size(); i++) {
            SatStatus satStatus = new SatStatus();
            qzssSatInfoArray.valueAt(i).copyTo(satStatus);
            satStatuses.add(satStatus);
        }

        // The adapter is null when initView returned early because the service was not started; in
        // that case the built list is dropped.
        if (adapter != null) {
            adapter.setData(satStatuses);
        }
    }

    @Override
    protected void initView() {
        // When the service is not running, no adapter is created, so the list stays empty and only
        // the spinner is removed.
        if (!GNSSService.IsServiceStarted()) {
            if (progressLayout.getVisibility() == View.VISIBLE) {

                progressLayout.setVisibility(View.GONE);
            }
            return;
        }
        adapter = new SatelliteTableAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    public class SatelliteTableAdapter extends BaseAdapter {
        private List<SatStatus> satStatuses;
        private Context context;
        /**
         * Keyed by position, with one inflated row kept per position for the life of the adapter;
         * the convertView the ListView offers is ignored, and a position's row is reused on every
         * refresh.
         */
        private HashMap<Integer, View> viewCache = new HashMap<>();

        public SatelliteTableAdapter(Context context) {
            this.context = context;
        }

        /**
         * Replaces the list reference rather than copying it; notifyDataSetChanged makes the
         * ListView call getView again for the visible rows.
         */
        public void setData(List<SatStatus> satStatuses) {
            this.satStatuses = satStatuses;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Treats a null list the same as an empty one and returns 0.
            if (satStatuses != null && satStatuses.size() > 0) {
                return satStatuses.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (satStatuses != null && satStatuses.size() > 0) {
                return satStatuses.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SatelliteItemHolder satelliteItemHolder;
            // A position seen before gets back the same view and the holder stored in its tag, so
            // no new inflation happens.
            if (viewCache.get(position) == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_satellite_table, null);
                satelliteItemHolder = new SatelliteItemHolder(convertView);
                viewCache.put(position, convertView);
                convertView.setTag(satelliteItemHolder);
            } else {
                convertView = viewCache.get(position);
                satelliteItemHolder = (SatelliteItemHolder) convertView.getTag();
            }
            if(satStatuses.get(position) != null) {
                // BDS numbers of 160 or above are shown offset by 160, for example 165 shows as
                // "5"; BDS numbers below 160 and all other systems show the raw number.
                if(satStatuses.get(position).getNavigationType() == NavigationSystem.BDS && (satStatuses.get(position).getSatNumber()) >= 160) {
                    satelliteItemHolder.prnText.setText("" + (satStatuses.get(position).getSatNumber() - 160));
                }else {
                    satelliteItemHolder.prnText.setText("" + satStatuses.get(position).getSatNumber());
                }
                // Keeps the characters before the first '.', so "123.75" shows as "123" and "-5.7"
                // as "-5"; the digits are cut, not rounded.
                String azimuth = "" + satStatuses.get(position).getAzimuth();
                satelliteItemHolder.azimuthText.setText(azimuth.substring(0, azimuth.indexOf(".")));
                String elevation = "" + satStatuses.get(position).getElevation();
                satelliteItemHolder.elevationText.setText(elevation.substring(0, elevation.indexOf(".")));
                // The first, second and third frequency SNR values fill the L1, L2 and L5 columns
                // in that order, printed unformatted.
                satelliteItemHolder.l1SnrText.setText("" + satStatuses.get(position).getFreq1Snr());
                satelliteItemHolder.l2SnrText.setText("" + satStatuses.get(position).getFreq2Snr());
                satelliteItemHolder.l5SnrText.setText("" + satStatuses.get(position).getFreq3Snr());
                satelliteItemHolder.typeText.setText(satStatuses.get(position).getNavigationType().getNameResId());
                // isValid chooses the text of the lock column: "Used" when true, "Unused" when
                // false.
                if (satStatuses.get(position).isValid()) {
                    satelliteItemHolder.lockText.setText("Used");
                } else {
                    satelliteItemHolder.lockText.setText("Unused");
                }
            }
            // Runs on every row bind, but only the first bind changes anything; if the list stays
            // empty, getView is never called and the spinner stays visible.
            if (progressLayout.getVisibility() == View.VISIBLE) {
                progressLayout.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * One holder per inflated row, stored in the row's tag; xUtils fills the annotated fields from
     * that row's view in the constructor.
     */
    static class SatelliteItemHolder {
        @ViewInject(R.id.idTvSatelliteTableListItemPrn)
        TextView prnText;
        @ViewInject(R.id.idTvSatelliteTableListItemAzi)
        TextView azimuthText;
        @ViewInject(R.id.idTvSatelliteTableListItemEle)
        TextView elevationText;
        @ViewInject(R.id.idTvSatelliteTableListItemL1)
        TextView l1SnrText;
        @ViewInject(R.id.idTvSatelliteTableListItemL2)
        TextView l2SnrText;
        @ViewInject(R.id.idTvSatelliteTableListItemL5)
        TextView l5SnrText;
        @ViewInject(R.id.idTvSatelliteTableListItemType)
        TextView typeText;
        @ViewInject(R.id.idTvSatelliteTableListItemLock)
        TextView lockText;

        public SatelliteItemHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
