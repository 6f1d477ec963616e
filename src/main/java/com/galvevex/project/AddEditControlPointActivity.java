/*
 * Binds the generic point form to control points: its titles, a PointControlPointDao for the open
 * project, and PointControlPoint creation. The base init calls openDao before any query;
 * queryPoint, createPoint, savePoint and deletePoint then serve the duplicate check, the save and
 * the rename.
 */
package com.galvevex.project;

import com.galvevex.tbd.R;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.Position3d;
import com.garrobex.databases.PointControlPoint;
import com.garrobex.databases.PointControlPointDao;

import java.util.Collections;

/**
 * Adds or edits a control point (requests 1633 add / 1634 edit of ControlPointDatatbaseFragment)
 */
public class AddEditControlPointActivity extends AddEditManualPointActivity<PointControlPoint> {
    /**
     * Null until the base init calls openDao.
     */
    private PointControlPointDao pointDao;

    @Override
    protected int getAddTitleResId() {
        return R.string.title_activity_add_control_point_text;
    }

    @Override
    protected int getEditTitleResId() {
        return R.string.title_activity_edit_control_point_text;
    }

    @Override
    protected void openDao(String projectName) {
        pointDao = new PointControlPointDao(projectName);
    }

    @Override
    protected PointControlPoint queryPoint(String name) {
        return pointDao.queryByPointName(name);
    }

    @Override
    protected PointControlPoint createPoint(String name, String code, Position3d pos, CoordType coordType) {
        return new PointControlPoint(name, code, pos, coordType);
    }

    @Override
    protected void savePoint(PointControlPoint point) {
        // The same call serves add and edit; for a rename the base deletes the old name first.
        pointDao.addUpdateControlPoint(point);
    }

    @Override
    protected void deletePoint(PointControlPoint point) {
        // The DAO deletes by list, so the single point is wrapped.
        pointDao.deleteByPointName(Collections.singletonList(point));
    }
}
