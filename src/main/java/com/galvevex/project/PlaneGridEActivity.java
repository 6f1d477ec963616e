/*
 * Supplies the GridFileListActivity steps for the east plane grid: files come from
 * TBDUtils.getGrididEList, and the chosen name is stored as the datum's PlaneEName.
 */
package com.galvevex.project;

import com.galvevex.tbd.R;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.coordinate.GeoidEast;
import com.garrobex.utils.TBDUtils;

import java.util.List;

/**
 * East plane-grid file of the edited coordinate system (files in the GRID_East folder: grd, gsf, osgb, gsba)
 */
public class PlaneGridEActivity extends GridFileListActivity {

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_plane_grid_e_text;
    }

    @Override
    protected List<String> listFiles() {
        return TBDUtils.getGrididEList();
    }

    @Override
    protected String getFileName(CoordinateSystemDatum datum) {
        return datum.getPlaneEName();
    }

    @Override
    protected void setFileName(CoordinateSystemDatum datum, String name) {
        datum.setPlaneEName(name);
    }

    @Override
    protected boolean loadFile(CoordinateSystemDatum datum, String projectName) {
        // GeoidEast is set up with the project and file name first; only the result of
        // LoadGGFToGridE decides success, and on false the base class restores the old name.
        GeoidEast.CreateInst().InitGeoid(projectName, datum.getPlaneEName());
        return datum.LoadGGFToGridE();
    }
}
