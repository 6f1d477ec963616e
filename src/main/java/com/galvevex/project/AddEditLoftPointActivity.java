/*
 * Binds the generic point form to stakeout points: its titles, a PointLoftPointDao for the open
 * project, and PointLoftPoint creation. The base init calls openDao before any query; the other
 * overrides serve its duplicate check, save and rename.
 */
package com.galvevex.project;

import com.galvevex.tbd.R;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.Position3d;
import com.garrobex.databases.PointLoftPoint;
import com.garrobex.databases.PointLoftPointDao;

import java.util.Collections;

/**
 * Adds or edits a stakeout point (requests 1633 add / 1634 edit of LoftPointDatatbaseFragment)
 */
public class AddEditLoftPointActivity extends AddEditManualPointActivity<PointLoftPoint> {
    /**
     * Null until the base init calls openDao.
     */
    private PointLoftPointDao pointDao;

    @Override
    protected int getAddTitleResId() {
        return R.string.title_activity_add_loft_point_text;
    }

    @Override
    protected int getEditTitleResId() {
        return R.string.title_activity_edit_loft_point_text;
    }

    @Override
    protected void openDao(String projectName) {
        pointDao = new PointLoftPointDao(projectName);
    }

    @Override
    protected PointLoftPoint queryPoint(String name) {
        return pointDao.queryByPointName(name);
    }

    @Override
    protected PointLoftPoint createPoint(String name, String code, Position3d pos, CoordType coordType) {
        return new PointLoftPoint(name, code, pos, coordType);
    }

    @Override
    protected void savePoint(PointLoftPoint point) {
        // Used for both add and edit; a renamed point's old record is deleted by the base first.
        pointDao.addUpdateLoftPoint(point);
    }

    @Override
    protected void deletePoint(PointLoftPoint point) {
        // The DAO takes a list, so the point is wrapped.
        pointDao.deleteByPoint(Collections.singletonList(point));
    }
}
