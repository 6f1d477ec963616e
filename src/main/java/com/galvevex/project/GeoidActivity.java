package com.galvevex.project;

import com.galvevex.tbd.R;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.coordinate.Geoid;
import com.garrobex.utils.TBDUtils;

import java.util.List;

/**
 * Geoid file of the edited coordinate system (files in the Geoid folder: ggf, grd, gsf, byn, osgb, gtxa, mnt, gri)
 */
public class GeoidActivity extends GridFileListActivity {

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_geoid_text;
    }

    @Override
    protected List<String> listFiles() {
        return TBDUtils.getGeoidList();
    }

    @Override
    protected String getFileName(CoordinateSystemDatum datum) {
        return datum.getGeoidName();
    }

    @Override
    protected void setFileName(CoordinateSystemDatum datum, String name) {
        datum.setGeoidName(name);
    }

    @Override
    protected boolean loadFile(CoordinateSystemDatum datum, String projectName) {
        Geoid.CreateInst().InitGeoid(projectName, datum.getGeoidName());
        return datum.LoadGGFToGeoid();
    }
}
