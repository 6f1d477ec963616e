/*
 * Shows the ellipsoid of the datum returned by CoordinateSystemDatum.CreateInist() and lets the
 * user pick another from EllipsoidListActivity. A picked ellipsoid is written to that datum in
 * onActivityResult, onResume redisplays whatever the datum holds, and onPause writes the
 * fragment's ellipsoid back. When the coordinate-system activity is in read-only or four-parameter
 * read-only mode, the picker row gets no click handler and nothing is written back.
 */
package com.galvevex.project.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevex.project.CreateEditCoordinatedSystemActivity;
import com.galvevex.project.EllipsoidListActivity;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.databases.EllipsoidParam;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 *椭球说明
 *
 */
@ContentView(R.layout.layout_fragment_ellipsoid)
public class EllipsoidFragment extends BaseFragment {
    //椭球的名称
    @ViewInject(R.id.idTvCreateEditCoordinatedSystemTargetEllipsoid)
    TextView ellipsoidNameView;
    //椭球的长半轴
    @ViewInject(R.id.idTvTargetEllipsoid_semiaxis)
    TextView semiaxisView;
    //椭球的扁率
    @ViewInject(R.id.idTvTargetEllipsoid_flattening)
    TextView flatteningView;

    public String tag = EllipsoidFragment.class.getSimpleName();
    private CoordinateSystemDatum datum = null;
    private EllipsoidParam ellipsoid = null;

    /**
     * Read from static flags of CreateEditCoordinatedSystemActivity in initView.
     */
    private boolean ellipsoidFixed = false;


    @Override
    protected void initView() {
        datum = CoordinateSystemDatum.CreateInist();
        ellipsoid = datum.getmEllipsoid();

        ellipsoidFixed = CreateEditCoordinatedSystemActivity.isReadOnlyMode || CreateEditCoordinatedSystemActivity.isFourParamReadOnly;
    }

    private void showEllipsoid() {
        // Fetched again rather than reusing the field, so the view reflects any ellipsoid set on
        // the datum since, including one just returned from the list.
        datum = CoordinateSystemDatum.CreateInist();
        ellipsoid = datum.getmEllipsoid();

        ellipsoidNameView.setText(ellipsoid.getEllipsoidName());
        semiaxisView.setText(ellipsoid.getMajor_semiaxis()+"");
        flatteningView.setText(ellipsoid.getFlattening()+"");
    }


    /**
     * Writes the ellipsoid held by this fragment back to the datum, unless editing is fixed.
     */
    public void saveEllipsoid() {
        if(!ellipsoidFixed) {
            datum.setmEllipsoid(ellipsoid);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (!ellipsoidFixed) {
            LinearLayout layout = (LinearLayout) (getActivity().findViewById(R.id.idLlCreateEditCoordinatedSystemTargetEllipsoid));
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //新建一个传送Intent Bean
                    Intent intent = new Intent(getActivity(), EllipsoidListActivity.class);
                    // Request code 1 is the one onActivityResult handles.
                    startActivityForResult(intent, 1);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:

                    // 接收Activity页面传过来的数据
                    ellipsoid = (EllipsoidParam) data.getSerializableExtra("ellipsoid");
                    CoordinateSystemDatum datum = CoordinateSystemDatum.CreateInist();
                    datum.setmEllipsoid(ellipsoid);

                    break;
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        saveEllipsoid();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "get onResume!");
        // onActivityResult is delivered before onResume, so a newly picked ellipsoid appears here.
        showEllipsoid();
    }
}
