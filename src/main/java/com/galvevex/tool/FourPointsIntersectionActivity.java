/*
 * Collects four named points A to D and resolves each to a planar coordinate from the open
 * project's survey, control or loft point database. It then passes the four to
 * Utilities.FourPointIntersector and shows the result in CalculateResultActivity. A name can be
 * typed, or picked through PointDatabaseManageActivity; onActivityResult maps each request code
 * back to one input and to one slot of pointDbTypes, which records the database of the pick. init
 * must run first, because it sizes coordinates and pointDbTypes to four entries and opens the
 * three DAOs when a project is open. On calculate, a slot with an empty type searches all three
 * databases and needs a unique match, while a recorded type queries only that database.
 */
package com.galvevex.tool;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.galvevex.project.PointDatabaseManageActivity;
import com.galvevex.project.fragment.ControlPointDatatbaseFragment;
import com.galvevex.project.fragment.LoftPointDatatbaseFragment;
import com.galvevex.project.fragment.SurveyPointDatatbaseFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.PointLoftPointDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.CoordUtils;
import com.garrobex.utils.Utilities;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateList;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_four_points_intersection)
public class FourPointsIntersectionActivity extends BaseActivity {
    @ViewInject(R.id.idTvFourPointIntersectionPointA)
    EditTextWithDel pointAInput;

    @ViewInject(R.id.idTvFourPointIntersectionPointB)
    EditTextWithDel pointBInput;

    @ViewInject(R.id.idTvFourPointIntersectionPointC)
    EditTextWithDel pointCInput;

    @ViewInject(R.id.idTvFourPointIntersectionPointD)
    EditTextWithDel pointDInput;

    /** 四个交会点的坐标以及选择点库的类型 */
    private CoordinateList coordinates;
    /**
     * Slot i belongs to point i (0 is A, 3 is D). It holds either "" for a name typed or cleared,
     * or the fragment class name sent back as POINT_DB_TYPE by the picker.
     */
    private ArrayList pointDbTypes;

    /** 点数据库连接对象 */
    private PointSurveyPointDao surveyPointDao;
    /**
     * These three DAOs are either all set in init or all left null, so the null check in
     * onClickCalculate covers the no-project case.
     */
    private PointControlPointDao controlPointDao;
    private PointLoftPointDao loftPointDao;

    /**
     * The checks run in a fixed order: all four names non-empty, then an open project, then point
     * A to D in turn. The first failure plays a toast and returns. Slots already resolved before
     * that failure keep their new coordinates in the coordinates list.
     */
    @Event(R.id.idBtnFourPointIntersectionCalculate)
    private void onClickCalculate(View view) {
        String pointA = pointAInput.getText().toString();
        String pointB = pointBInput.getText().toString();
        String pointC = pointCInput.getText().toString();
        String pointD = pointDInput.getText().toString();

        // Only an empty string is rejected here. A name of spaces passes and fails later at the
        // database lookup instead.
        if (TextUtils.isEmpty(pointA)) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.public_point_A)));
            return;
        }

        if (TextUtils.isEmpty(pointB)) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.public_point_B)));
            return;
        }

        if (TextUtils.isEmpty(pointC)) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.public_point_C)));
            return;
        }

        if (TextUtils.isEmpty(pointD)) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_tips_empty), getString(R.string.public_point_D)));
            return;
        }

        // This check has to come after the name checks and before any query, because each DAO is
        // dereferenced below.
        if (surveyPointDao == null || controlPointDao == null || loftPointDao == null) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_open_project);
            return;
        }

        // 坐标A
        if (pointDbTypes.get(0).toString().isEmpty()) {
            // With no recorded type, the name is queried in all three databases, so it may exist
            // in any of them.
            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointA);
            AbstractPoint controlPoint = controlPointDao.queryByPointName(pointA);
            AbstractPoint loftPoint = loftPointDao.queryByPointName(pointA);

            // This counts how many databases hold the name. For example, a name found in both
            // survey and control gives 2 and the not-unique toast, and a name found nowhere gives
            // 0 and the not-found toast. Only exactly 1 goes on.
            int dbSize = 0;
            dbSize = (surveyPoint != null) ? dbSize + 1 : dbSize;
            dbSize = (controlPoint != null) ? dbSize + 1 : dbSize;
            dbSize = (loftPoint != null) ? dbSize + 1 : dbSize;

            if (dbSize == 0) {
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointA, "Survey/Control/Loft point db."));
                return;
            } else if (dbSize > 1) {
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notuniq_which), pointA, "Survey/Control/Loft point db."));
                return;
            }

            // Since dbSize is 1, exactly one of the three branches below runs. A survey point goes
            // through CoordUtils.blh2nehByBasePoint with the current project, while control and
            // loft points use their E, N, H values directly as x, y, z.
            Coordinate c = null;

            if (surveyPoint != null) {
                c = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            } else if (controlPoint != null) {
                c = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            } else if (loftPoint != null) {
                c = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            }

            // Overwrites the placeholder that init put in slot 0. set needs that slot to exist
            // already.
            coordinates.set(0, c);

        } else {
            // The recorded type is compared with the three fragment class names, so only the
            // database it names is queried, and the same name in another database is ignored.
            String pointADbType =  pointDbTypes.get(0).toString();
            Coordinate c = null;

            // Within each branch, a name missing from the chosen database gives a not-found toast
            // that names only that database.
            if (pointADbType.equals(SurveyPointDatatbaseFragment.class.getName())) {
                PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointA);
                if (surveyPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointA, "Survey point db."));
                    return;
                }

                c = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());

            } else if (pointADbType.equals(ControlPointDatatbaseFragment.class.getName())) {
                AbstractPoint controlPoint = controlPointDao.queryByPointName(pointA);
                if (controlPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointA, "Control point db."));
                    return;
                }

                c = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());

            } else if (pointADbType.equals(LoftPointDatatbaseFragment.class.getName())) {
                AbstractPoint loftPoint = loftPointDao.queryByPointName(pointA);
                if (loftPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointA, "Loft point db."));
                    return;
                }

                c = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            }

            // If the type matches none of the three class names, c stays null and slot 0 keeps
            // whatever coordinate it held before.
            if (c != null) {
                coordinates.set(0, c);
            }
        }

        // 坐标B
        if (pointDbTypes.get(1).toString().isEmpty()) {
            // Point B repeats point A's logic on slot 1: all databases and a unique match when
            // untyped, otherwise only the recorded database.
            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointB);
            AbstractPoint controlPoint = controlPointDao.queryByPointName(pointB);
            AbstractPoint loftPoint = loftPointDao.queryByPointName(pointB);

            // The uniqueness rule is the same as for A: 0 matches means not found, 2 or 3 means
            // not unique.
            int dbSize = 0;
            dbSize = (surveyPoint != null) ? dbSize + 1 : dbSize;
            dbSize = (controlPoint != null) ? dbSize + 1 : dbSize;
            dbSize = (loftPoint != null) ? dbSize + 1 : dbSize;

            if (dbSize == 0) {
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointB, "Survey/Control/Loft point db."));
                return;
            } else if (dbSize > 1) {
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notuniq_which), pointB, "Survey/Control/Loft point db."));
                return;
            }

            Coordinate c = null;

            if (surveyPoint != null) {
                c = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            } else if (controlPoint != null) {
                c = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            } else if (loftPoint != null) {
                c = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            }

            // Slot 1 always exists because init added four entries.
            coordinates.set(1, c);

        } else {
            // The type recorded by the B picker (request code 1634) selects the database.
            String pointBDbType =  pointDbTypes.get(1).toString();
            Coordinate c = null;

            if (pointBDbType.equals(SurveyPointDatatbaseFragment.class.getName())) {
                PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointB);
                if (surveyPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointB, "Survey point db."));
                    return;
                }

                c = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());

            } else if (pointBDbType.equals(ControlPointDatatbaseFragment.class.getName())) {
                AbstractPoint controlPoint = controlPointDao.queryByPointName(pointB);
                if (controlPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointB, "Control point db."));
                    return;
                }

                c = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());

            } else if (pointBDbType.equals(LoftPointDatatbaseFragment.class.getName())) {
                AbstractPoint loftPoint = loftPointDao.queryByPointName(pointB);
                if (loftPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointB, "Loft point db."));
                    return;
                }

                c = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            }

            // When no branch matched, slot 1 keeps its earlier coordinate.
            if (c != null) {
                coordinates.set(1, c);
            }
        }

        // 坐标C
        if (pointDbTypes.get(2).toString().isEmpty()) {
            // Point C uses the same resolution rules and writes slot 2.
            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointC);
            AbstractPoint controlPoint = controlPointDao.queryByPointName(pointC);
            AbstractPoint loftPoint = loftPointDao.queryByPointName(pointC);

            // As for A, exactly one database must hold the name before a coordinate is built.
            int dbSize = 0;
            dbSize = (surveyPoint != null) ? dbSize + 1 : dbSize;
            dbSize = (controlPoint != null) ? dbSize + 1 : dbSize;
            dbSize = (loftPoint != null) ? dbSize + 1 : dbSize;

            if (dbSize == 0) {
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointC, "Survey/Control/Loft point db."));
                return;
            } else if (dbSize > 1) {
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notuniq_which), pointC, "Survey/Control/Loft point db."));
                return;
            }

            Coordinate c = null;

            if (surveyPoint != null) {
                c = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            } else if (controlPoint != null) {
                c = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            } else if (loftPoint != null) {
                c = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            }

            // Slot 2 is written with the single match from the three lookups.
            coordinates.set(2, c);

        } else {
            // The type set by the C picker (request code 1635) chooses which DAO is queried.
            String pointCDbType =  pointDbTypes.get(2).toString();
            Coordinate c = null;

            if (pointCDbType.equals(SurveyPointDatatbaseFragment.class.getName())) {
                PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointC);
                if (surveyPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointC, "Survey point db."));
                    return;
                }

                c = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());

            } else if (pointCDbType.equals(ControlPointDatatbaseFragment.class.getName())) {
                AbstractPoint controlPoint = controlPointDao.queryByPointName(pointC);
                if (controlPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointC, "Control point db."));
                    return;
                }

                c = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());

            } else if (pointCDbType.equals(LoftPointDatatbaseFragment.class.getName())) {
                AbstractPoint loftPoint = loftPointDao.queryByPointName(pointC);
                if (loftPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointC, "Loft point db."));
                    return;
                }

                c = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            }

            // An unrecognised type leaves slot 2 unchanged.
            if (c != null) {
                coordinates.set(2, c);
            }
        }

        // 坐标D
        if (pointDbTypes.get(3).toString().isEmpty()) {
            // Point D, the last one, uses the same rules and writes slot 3.
            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointD);
            AbstractPoint controlPoint = controlPointDao.queryByPointName(pointD);
            AbstractPoint loftPoint = loftPointDao.queryByPointName(pointD);

            // As for A, exactly one database must hold the name before a coordinate is built.
            int dbSize = 0;
            dbSize = (surveyPoint != null) ? dbSize + 1 : dbSize;
            dbSize = (controlPoint != null) ? dbSize + 1 : dbSize;
            dbSize = (loftPoint != null) ? dbSize + 1 : dbSize;

            if (dbSize == 0) {
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointD, "Survey/Control/Loft point db."));
                return;
            } else if (dbSize > 1) {
                AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notuniq_which), pointD, "Survey/Control/Loft point db."));
                return;
            }

            Coordinate c = null;

            if (surveyPoint != null) {
                c = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            } else if (controlPoint != null) {
                c = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            } else if (loftPoint != null) {
                c = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            }

            // When this point is reached, all four slots hold coordinates for the current names,
            // except where an unrecognised type left an older value.
            coordinates.set(3, c);

        } else {
            // The type set by the D picker (request code 1636) chooses the DAO.
            String pointDDbType =  pointDbTypes.get(3).toString();
            Coordinate c = null;

            if (pointDDbType.equals(SurveyPointDatatbaseFragment.class.getName())) {
                PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(pointD);
                if (surveyPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointD, "Survey point db."));
                    return;
                }

                c = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());

            } else if (pointDDbType.equals(ControlPointDatatbaseFragment.class.getName())) {
                AbstractPoint controlPoint = controlPointDao.queryByPointName(pointD);
                if (controlPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointD, "Control point db."));
                    return;
                }

                c = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());

            } else if (pointDDbType.equals(LoftPointDatatbaseFragment.class.getName())) {
                AbstractPoint loftPoint = loftPointDao.queryByPointName(pointD);
                if (loftPoint == null) {
                    AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), pointD, "Loft point db."));
                    return;
                }

                c = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            }

            // An unrecognised type leaves slot 3 unchanged.
            if (c != null) {
                coordinates.set(3, c);
            }
        }

        // 计算交会点的坐标
        Coordinate coordinate = Utilities.FourPointIntersector(coordinates);

        // 输出计算的结果
        Intent intent = new Intent(this, CalculateResultActivity.class);
        // JTS Coordinate is Serializable, so the result travels as a serializable extra under the
        // key COORDINATE.
        intent.putExtra("COORDINATE", coordinate);
        startActivity(intent);
    }

    /**
     * Resets the inputs and every type slot to "". The next calculation then searches all three
     * databases again, even for names picked before. The coordinates list is not reset, but each
     * successful lookup overwrites its slot.
     */
    @Event(R.id.idBtnFourPointIntersectionCancle)
    private void onClickClear(View view) {
        pointAInput.setText("");
        pointBInput.setText("");
        pointCInput.setText("");
        pointDInput.setText("");
        // pointDbTypes keeps its size of four, because only set is used and never remove.
        for (int i = 0; i < pointDbTypes.size(); i++) {
            pointDbTypes.set(i, "");
        }
    }

    /**
     * One handler serves all four picker icons. It tells them apart by view id and starts
     * PointDatabaseManageActivity with a distinct request code for each.
     */
    @Event({R.id.idIvFourPointIntersectionPointA, R.id.idIvFourPointIntersectionPointB, R.id.idIvFourPointIntersectionPointC, R.id.idIvFourPointIntersectionPointD})
    private void onClickPointAPointBPointCPointD(View view) {
        switch (view.getId()) {
            case R.id.idIvFourPointIntersectionPointA:
                // Request codes 1633 to 1636 must match the cases in onActivityResult, which route
                // the pick to point A, B, C or D.
                app.startActivityWithExtras(this, PointDatabaseManageActivity.class, null, FourPointsIntersectionActivity.class.getName(), 1633);
                break;

            case R.id.idIvFourPointIntersectionPointB:
                app.startActivityWithExtras(this, PointDatabaseManageActivity.class, null, FourPointsIntersectionActivity.class.getName(), 1634);
                break;

            case R.id.idIvFourPointIntersectionPointC:
                app.startActivityWithExtras(this, PointDatabaseManageActivity.class, null, FourPointsIntersectionActivity.class.getName(), 1635);
                break;

            case R.id.idIvFourPointIntersectionPointD:
                app.startActivityWithExtras(this, PointDatabaseManageActivity.class, null, FourPointsIntersectionActivity.class.getName(), 1636);
                break;
        }
    }

    /**
     * Runs before any click handler can use the lists or DAOs.
     */
    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_four_points_intersection_text);

        // 默认有4个空坐标
        coordinates = new CoordinateList();
        // There are four placeholders, so onClickCalculate can call set on indexes 0 to 3. set on
        // an empty list would throw IndexOutOfBoundsException.
        coordinates.add(new Coordinate());
        coordinates.add(new Coordinate());
        coordinates.add(new Coordinate());
        coordinates.add(new Coordinate());

        // 点的选择类型默认为空
        pointDbTypes = new ArrayList();
        // Four empty types mean every point starts in search-all-databases mode.
        pointDbTypes.add("");
        pointDbTypes.add("");
        pointDbTypes.add("");
        pointDbTypes.add("");

        // Without an open project the DAOs stay null, and onClickCalculate then asks the user to
        // open a project.
        if (app.getCurrentProject() != null) {
            String projectName = app.getCurrentProject().getProjectName();
            surveyPointDao = new PointSurveyPointDao(projectName);
            controlPointDao = new PointControlPointDao(projectName);
            loftPointDao = new PointLoftPointDao(projectName);
        }
    }

    /**
     * Receives the picker result and stores both the point name and its database type in the slot
     * chosen by the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick changes nothing, so the input and its type keep their earlier values.
        if (resultCode == RESULT_OK) {
            // The name and the type are read before the switch. Both are stored together so the
            // type always describes the name now in the input.
            String selectedPointName = data.getStringExtra("SELECT_POINT");
            String dbType = data.getStringExtra("POINT_DB_TYPE");

            // Request codes other than 1633 to 1636 match no case and are ignored.
            switch (requestCode) {
                case 1633:
                    pointDbTypes.set(0, dbType);
                    pointAInput.setText(selectedPointName);
                    break;

                case 1634:
                    pointDbTypes.set(1, dbType);
                    pointBInput.setText(selectedPointName);
                    break;

                case 1635:
                    pointDbTypes.set(2, dbType);
                    pointCInput.setText(selectedPointName);
                    break;

                case 1636:
                    pointDbTypes.set(3, dbType);
                    pointDInput.setText(selectedPointName);
                    break;
            }
        }
    }
}
