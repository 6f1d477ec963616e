/*
 * Supplies the GridFileListActivity steps for the north plane grid: files come from
 * TBDUtils.getGrididNList, and the chosen name is stored as the datum's PlaneNName.
 */
package com.galvevex.project;

import com.galvevex.tbd.R;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.coordinate.GeoidNorth;
import com.garrobex.utils.TBDUtils;

import java.util.List;

/**
 * North plane-grid file of the edited coordinate system (files in the GRID_North folder: grd, gsf, osgb, gsba)
 */
public class PlaneGridNActivity extends GridFileListActivity {

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_plane_grid_n_text;
    }

    @Override
    protected List<String> listFiles() {
        return TBDUtils.getGrididNList();
    }

    @Override
    protected String getFileName(CoordinateSystemDatum datum) {
        return datum.getPlaneNName();
    }

    @Override
    protected void setFileName(CoordinateSystemDatum datum, String name) {
        datum.setPlaneNName(name);
    }

    @Override
    protected boolean loadFile(CoordinateSystemDatum datum, String projectName) {
        // GeoidNorth is set up with the project and file name first; only the result of
        // LoadGGFToGridN decides success, and on false the base class restores the old name.
        GeoidNorth.CreateInst().InitGeoid(projectName, datum.getPlaneNName());
        return datum.LoadGGFToGridN();
    }
}
