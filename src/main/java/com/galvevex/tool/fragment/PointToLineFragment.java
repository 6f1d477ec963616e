/*
 * Turns three point names, typed or picked, into plane coordinates, then shows a point-to-line
 * distance and two along-line distances in the configured length unit. Each name is looked up in
 * the open project's survey, control and loft point databases. The picker activity is started with
 * a request code for each slot and returns a name plus a tag saying which database it came from,
 * so the lookup can skip the other two. Resolved coordinates sit in the shared three-slot
 * coordinates list, and Clear resets the names, the result and the tags. initView must run before
 * any click or result handler, since it creates both lists.
 */
package com.galvevex.tool.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galvevex.project.PointDatabaseManageActivity;
import com.galvevex.project.fragment.ControlPointDatatbaseFragment;
import com.galvevex.project.fragment.LoftPointDatatbaseFragment;
import com.galvevex.project.fragment.SurveyPointDatatbaseFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseFragment;
import com.galvevex.view.EditTextWithDel;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.LengthUnit;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.PointLoftPointDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.CoordUtils;
import com.garrobex.utils.UnitUtilities;
import com.garrobex.utils.Utilities;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateList;

import java.util.ArrayList;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 点到线的距离、垂距、垂直
 */

@ContentView(R.layout.layout_fragment_point_to_line)
public class PointToLineFragment extends BaseFragment {

    /**
     * Name of point A, typed by hand or filled by the picker for request code 1633; its text is
     * looked up in the point databases only when Calculate is pressed.
     */
    @ViewInject(R.id.idTvPointToLineA)
    EditTextWithDel pointAInput;

    /**
     * Name of point B, paired with request code 1634 and slot 1 of both lists.
     */
    @ViewInject(R.id.idTvPointToLineB)
    EditTextWithDel pointBInput;

    /**
     * Name of point C, paired with request code 1635 and slot 2 of both lists.
     */
    @ViewInject(R.id.idTvPointToLineC)
    EditTextWithDel pointCInput;

    /**
     * Receives the three formatted result lines, or is emptied by Clear.
     */
    @ViewInject(R.id.idTvIncludeCalculateResult)
    TextView resultView;

    /**
     * Resolved coordinates of A, B and C at indexes 0, 1 and 2; a slot keeps its last value until
     * a later lookup replaces it.
     */
    private CoordinateList coordinates;

    /**
     * Per slot, the class name of the database fragment a picked point came from, or the empty
     * string to search all three databases; set by onActivityResult and reset only by Clear, so
     * editing a picked name by hand still searches only the earlier database.
     */
    private ArrayList pointDbTypes;
    /**
     * The DAOs are bound to a project name and are built in initView when a project is open, or on
     * the first calculation, and then kept.
     */
    private PointSurveyPointDao surveyPointDao;
    private PointControlPointDao controlPointDao;
    private PointLoftPointDao loftPointDao;

    /**
     * Resolves A, B and C in that order and stops with a sound toast at the first empty field,
     * missing project or failed lookup, so the result view changes only when all three names
     * resolve.
     */
    @Event(R.id.idBtnPointToLineCalculate)
    private void onClickCalculate(View view) {
        String A = pointAInput.getText().toString();
        String B = pointBInput.getText().toString();
        String C = pointCInput.getText().toString();

        if (TextUtils.isEmpty(A)) {
            // The empty-field template is filled with the localized label of the missing point.
            AndroidUtil.SoundToast(getActivity(), String.format(getString(R.string.public_tips_empty), getString(R.string.public_point_A)));
            return;
        }

        if (TextUtils.isEmpty(B)) {
            AndroidUtil.SoundToast(getActivity(), String.format(getString(R.string.public_tips_empty), getString(R.string.public_point_B)));
            return;
        }

        if (TextUtils.isEmpty(C)) {
            AndroidUtil.SoundToast(getActivity(), String.format(getString(R.string.public_tips_empty), getString(R.string.public_point_C)));
            return;
        }


        // Checked after the field checks, so an empty field is reported even when no project is
        // open.
        if (app.getCurrentProject() == null) {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
            return;
        }
        // Covers the case where initView ran with no project open; all three DAOs are created
        // together, so testing one is enough.
        if (surveyPointDao == null) {
            String projectName = app.getCurrentProject().getProjectName();
            surveyPointDao = new PointSurveyPointDao(projectName);
            controlPointDao = new PointControlPointDao(projectName);
            loftPointDao = new PointLoftPointDao(projectName);
        }

        // An empty tag means the name was typed, so it is searched in all three databases and must
        // match in exactly one; a name found as both a survey and a control point gives pointCount
        // 2 and the not-unique toast.
        if (pointDbTypes.get(0).toString().isEmpty()) {
            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(A);
            AbstractPoint controlPoint = controlPointDao.queryByPointName(A);
            AbstractPoint loftPoint = loftPointDao.queryByPointName(A);
            int pointCount = 0;

            if (surveyPoint != null) {
                pointCount += 1;
            }
            if (controlPoint != null) {
                pointCount += 1;
            }
            if (loftPoint != null) {
                pointCount += 1;
            }

            if (pointCount == 0) {
                AndroidUtil.SoundToast(getActivity(), String.format(getString(R.string.public_notfound_which), A, "Survey/Control/Loft point db."));
                return;
            }

            if (pointCount > 1) {
                AndroidUtil.SoundToast(getActivity(), String.format(getString(R.string.public_notuniq_which), A, "Survey/Control/Loft point db."));
                return;
            }


            // Only one of the three lookups can be non-null at this point, so the order of the
            // branches below never chooses between candidates.
            Coordinate pointA = null;

            if (surveyPoint != null) {
                // Survey points go through CoordUtils.blh2nehByBasePoint with the current project,
                // while control and loft points copy their stored E, N and H directly, with E as x
                // and N as y.
                pointA = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            } else if (controlPoint != null) {
                pointA = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            } else if (loftPoint != null) {
                pointA = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            }
            coordinates.set(0, pointA);
        } else {
            // A tag set by the picker limits the lookup to the database whose fragment class name
            // it holds, so the same name in another database is not reported as a duplicate.
            String pointDbFragment = pointDbTypes.get(0).toString();
            Coordinate pointA = null;

            if (pointDbFragment.equals(SurveyPointDatatbaseFragment.class.getName())) {
                PointSurveyPoint pointPickupData = surveyPointDao.querySurveyPointByPointName(A);
                if (pointPickupData == null) {
                    AndroidUtil.SoundToast(getActivity(), String.format(getString(R.string.public_notfound_which), A, "Survey point db."));
                    return;
                }
                pointA = CoordUtils.blh2nehByBasePoint(pointPickupData, app.getCurrentProject());
            } else if (pointDbFragment.equals(ControlPointDatatbaseFragment.class.getName())) {
                AbstractPoint cp = controlPointDao.queryByPointName(A);
                if (cp == null) {
                    AndroidUtil.SoundToast(getActivity(), String.format(getString(R.string.public_notfound_which), A, "Control point db."));
                    return;
                }
                pointA = new Coordinate(cp.getE(), cp.getN(), cp.getH());
            } else if (pointDbFragment.equals(LoftPointDatatbaseFragment.class.getName())) {
                AbstractPoint lp = loftPointDao.queryByPointName(A);
                if (lp == null) {
                    AndroidUtil.SoundToast(getActivity(), String.format(getString(R.string.public_notfound_which), A, "Loft point db."));
                    return;
                }
                pointA = new Coordinate(lp.getE(), lp.getN(), lp.getH());
            }

            // If the tag matches none of the three class names, pointA stays null and slot 0 keeps
            // its previous coordinate.
            if (pointA != null) {
                coordinates.set(0, pointA);
            }
        }

        // Same resolution as for A, applied to the B name and slot 1.
        if (pointDbTypes.get(1).toString().isEmpty()) {
            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(B);
            AbstractPoint controlPoint = controlPointDao.queryByPointName(B);
            AbstractPoint loftPoint = loftPointDao.queryByPointName(B);
            int pointCount = 0;

            if (surveyPoint != null) {
                pointCount += 1;
            }
            if (controlPoint != null) {
                pointCount += 1;
            }
            if (loftPoint != null) {
                pointCount += 1;
            }

            if (pointCount == 0) {
                AndroidUtil.SoundToast(getActivity(), String.format(getString(R.string.public_notfound_which), B, "Survey/Control/Loft point db."));
                return;
            }

            if (pointCount > 1) {
                AndroidUtil.SoundToast(getActivity(), String.format(getString(R.string.public_notuniq_which), B, "Survey/Control/Loft point db."));
                return;
            }


            Coordinate pointB = null;

            if (surveyPoint != null) {
                pointB = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            } else if (controlPoint != null) {
                pointB = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            } else if (loftPoint != null) {
                pointB = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            }
            coordinates.set(1, pointB);
        } else {
            String pointDbFragment = pointDbTypes.get(1).toString();
            Coordinate pointB = null;

            if (pointDbFragment.equals(SurveyPointDatatbaseFragment.class.getName())) {
                PointSurveyPoint pointPickupData = surveyPointDao.querySurveyPointByPointName(B);
                if (pointPickupData == null) {
                    AndroidUtil.SoundToast(getActivity(), String.format(getString(R.string.public_notfound_which), B, "Survey point db."));
                    return;
                }
                pointB = CoordUtils.blh2nehByBasePoint(pointPickupData, app.getCurrentProject());
            } else if (pointDbFragment.equals(ControlPointDatatbaseFragment.class.getName())) {
                AbstractPoint cp = controlPointDao.queryByPointName(B);
                if (cp == null) {
                    AndroidUtil.SoundToast(getActivity(), String.format(getString(R.string.public_notfound_which), B, "Control point db."));
                    return;
                }
                pointB = new Coordinate(cp.getE(), cp.getN(), cp.getH());
            } else if (pointDbFragment.equals(LoftPointDatatbaseFragment.class.getName())) {
                AbstractPoint lp = loftPointDao.queryByPointName(B);
                if (lp == null) {
                    AndroidUtil.SoundToast(getActivity(), String.format(getString(R.string.public_notfound_which), B, "Loft point db."));
                    return;
                }
                pointB = new Coordinate(lp.getE(), lp.getN(), lp.getH());
            }

            if (pointB != null) {
                coordinates.set(1, pointB);
            }
        }

        // Same resolution applied to C and slot 2; once this block passes, every slot has been set
        // or kept.
        if (pointDbTypes.get(2).toString().isEmpty()) {
            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(C);
            AbstractPoint controlPoint = controlPointDao.queryByPointName(C);
            AbstractPoint loftPoint = loftPointDao.queryByPointName(C);
            int pointCount = 0;

            if (surveyPoint != null) {
                pointCount += 1;
            }
            if (controlPoint != null) {
                pointCount += 1;
            }
            if (loftPoint != null) {
                pointCount += 1;
            }

            if (pointCount == 0) {
                AndroidUtil.SoundToast(getActivity(), String.format(getString(R.string.public_notfound_which), C, "Survey/Control/Loft point db."));
                return;
            }

            if (pointCount > 1) {
                AndroidUtil.SoundToast(getActivity(), String.format(getString(R.string.public_notuniq_which), C, "Survey/Control/Loft point db."));
                return;
            }


            Coordinate pointC = null;

            if (surveyPoint != null) {
                pointC = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
            } else if (controlPoint != null) {
                pointC = new Coordinate(controlPoint.getE(), controlPoint.getN(), controlPoint.getH());
            } else if (loftPoint != null) {
                pointC = new Coordinate(loftPoint.getE(), loftPoint.getN(), loftPoint.getH());
            }
            coordinates.set(2, pointC);
        } else {
            String pointDbFragment = pointDbTypes.get(2).toString();
            Coordinate pointC = null;

            if (pointDbFragment.equals(SurveyPointDatatbaseFragment.class.getName())) {
                PointSurveyPoint pointPickupData = surveyPointDao.querySurveyPointByPointName(C);
                if (pointPickupData == null) {
                    AndroidUtil.SoundToast(getActivity(), String.format(getString(R.string.public_notfound_which), C, "Survey point db."));
                    return;
                }
                pointC = CoordUtils.blh2nehByBasePoint(pointPickupData, app.getCurrentProject());
            } else if (pointDbFragment.equals(ControlPointDatatbaseFragment.class.getName())) {
                AbstractPoint cp = controlPointDao.queryByPointName(C);
                if (cp == null) {
                    AndroidUtil.SoundToast(getActivity(), String.format(getString(R.string.public_notfound_which), C, "Control point db."));
                    return;
                }
                pointC = new Coordinate(cp.getE(), cp.getN(), cp.getH());
            } else if (pointDbFragment.equals(LoftPointDatatbaseFragment.class.getName())) {
                AbstractPoint lp = loftPointDao.queryByPointName(C);
                if (lp == null) {
                    AndroidUtil.SoundToast(getActivity(), String.format(getString(R.string.public_notfound_which), C, "Loft point db."));
                    return;
                }
                pointC = new Coordinate(lp.getE(), lp.getN(), lp.getH());
            }

            // As for A and B, an unrecognized tag leaves slot 2 unchanged.
            if (pointC != null) {
                coordinates.set(2, pointC);
            }
        }

        // The length unit is read on each press, so a changed setting applies to the next
        // calculation.
        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();

        // All three distances come from the same coordinates list and are in the coordinates' own
        // units.
        double fDistance = Utilities.pointToLineDistance(coordinates);//距离
        double fromDistance = Utilities.pointToLineFromDistance(coordinates);//点到线起点
        double endDistance = Utilities.pointToLineEndDistance(coordinates);//点到线终点

        // Each along-line distance treats the distance to a line end as a hypotenuse and fDistance
        // as one leg; for example, fromDistance 5 and fDistance 3 give sqrt(25 - 9) = 4.
        double verticalFromDistance = Math.sqrt(fromDistance * fromDistance - fDistance * fDistance);//垂距起点
        double verticalEndDistance = Math.sqrt(endDistance * endDistance - fDistance * fDistance);//垂距终点

        // Conversion comes after the square roots, so the subtraction runs in raw units;
        // fromDistance and endDistance themselves are never displayed.
        double distance = UnitUtilities.LengthConvert(fDistance, lengthUnit);
        verticalFromDistance = UnitUtilities.LengthConvert(verticalFromDistance, lengthUnit);
        verticalEndDistance = UnitUtilities.LengthConvert(verticalEndDistance, lengthUnit);

        // Locale.ENGLISH keeps a dot as the decimal separator in any device language; for example,
        // 12.34567 prints as 12.3457 followed by the unit's localized name, then goes into the
        // localized distance template.
        String value = String.format(Locale.ENGLISH, "%.4f", distance) + getString(lengthUnit.getNameResId());
        value = String.format(getString(R.string.distance_calculate_distance), value);
        // Newlines put each of the three results on its own line in the text view.
        value += "\n";
        String verticalFromDis = String.format(Locale.ENGLISH, "%.4f", verticalFromDistance) + getString(lengthUnit.getNameResId());
        verticalFromDis = String.format(getString(R.string.vertical_startdis_calculate_result_value), verticalFromDis);
        value += verticalFromDis;
        value += "\n";
        String verticalEndDis = String.format(Locale.ENGLISH, "%.4f", verticalEndDistance) + getString(lengthUnit.getNameResId());
        verticalEndDis = String.format(getString(R.string.vertical_enddis_calculate_result_value), verticalEndDis);
        value += verticalEndDis;
        resultView.setText(value);
    }

    /**
     * Emptying the tags returns each slot to search-all mode; coordinates are not cleared because
     * the next full calculation sets every slot or stops first.
     */
    @Event(R.id.idBtnPointToLineClear)
    private void onClickClear(View view) {
        pointAInput.setText("");
        pointBInput.setText("");
        pointCInput.setText("");
        resultView.setText("");
        pointDbTypes.set(0, "");
        pointDbTypes.set(1, "");
        pointDbTypes.set(2, "");
    }

    /**
     * Opens the point picker for the tapped icon; the request code, 1633 for A, 1634 for B and
     * 1635 for C, is how onActivityResult routes the answer to the right field and slot.
     */
    @Event({R.id.idIvPointToLineA, R.id.idIvPointToLineB, R.id.idIvPointToLineC})
    private void onClickPointAPointBPointC(View view) {
        // Without an open project the picker is not started.
        if (!app.isProjectOpened()) {
            AndroidUtil.SoundToast(getActivity(), R.string.public_tips_please_open_project);
            return;
        }

        Intent intent = new Intent(getActivity(), PointDatabaseManageActivity.class);
        // The SELECT_POINT extra carries this fragment's class name to the picker, and the same
        // key carries the chosen point name back in the result.
        intent.putExtra("SELECT_POINT", PointToLineFragment.class.getName());
        if (view.getId() == R.id.idIvPointToLineA) {
            startActivityForResult(intent, 1633);
        } else if (view.getId() == R.id.idIvPointToLineB) {
            startActivityForResult(intent, 1634);
        } else if (view.getId() == R.id.idIvPointToLineC) {
            startActivityForResult(intent, 1635);
        }
    }

    /**
     * Builds the two three-slot lists that every calculation, clear and result writes into by
     * index, so it must precede them.
     */
    @Override
    protected void initView() {
        // Three default Coordinate objects make set at indexes 0 to 2 valid before any point is
        // resolved.
        coordinates = new CoordinateList();
        coordinates.add(new Coordinate());
        coordinates.add(new Coordinate());
        coordinates.add(new Coordinate());

        // Empty strings start every slot in search-all mode.
        pointDbTypes = new ArrayList();
        pointDbTypes.add("");
        pointDbTypes.add("");
        pointDbTypes.add("");

        // With no project open the DAOs stay null here, and onClickCalculate creates them later.
        if (app.getCurrentProject() != null) {
            String projectName = app.getCurrentProject().getProjectName();
            surveyPointDao = new PointSurveyPointDao(projectName);
            controlPointDao = new PointControlPointDao(projectName);
            loftPointDao = new PointLoftPointDao(projectName);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing; on success the point name and its database tag are
        // stored together for the slot chosen by the request code.
        if (resultCode == Activity.RESULT_OK) {
            String pointname = data.getStringExtra("SELECT_POINT");
            String currentTag = data.getStringExtra("POINT_DB_TYPE");
            switch (requestCode) {
                case 1633:
                    pointDbTypes.set(0, currentTag);
                    pointAInput.setText(pointname);
                    break;
                case 1634:
                    pointDbTypes.set(1, currentTag);
                    pointBInput.setText(pointname);
                    break;
                case 1635:
                    pointDbTypes.set(2, currentTag);
                    pointCInput.setText(pointname);
                    break;
                // Any other request code leaves the fields and tags unchanged.
                default:
                    break;
            }
        }
    }
}
