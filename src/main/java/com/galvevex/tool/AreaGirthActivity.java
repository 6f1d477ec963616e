/*
 * Builds a polygon from points the user picks, either several from a point database or all the
 * vertices of one stored line. It shows the polygon's area and perimeter in the configured units
 * and, once there are three vertices, can pass them to a map screen. Picks come back through
 * onActivityResult with request code 1633 for points and 1637 for a line. points and coordinates
 * are filled side by side: the first for display and the map hand-off, the second for the area and
 * perimeter maths. refresh recomputes the text from them after every change.
 */
package com.galvevex.tool;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galvevex.project.ConnectLineActivity;
import com.galvevex.project.PointDatabaseManageActivity;
import com.galvevex.project.fragment.ControlPointDatatbaseFragment;
import com.galvevex.project.fragment.LoftPointDatatbaseFragment;
import com.galvevex.project.fragment.SurveyPointDatatbaseFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.AreaUnit;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.Position3d;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.LineSurveyLine;
import com.garrobex.databases.LineSurveyLineDao;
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
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 面积周长：由点库中多选的点（按选择顺序）或连线库中的一条线围成的多边形，计算面积和周长，并可在地图上显示（GraphicActivity）
 */
@ContentView(R.layout.layout_activity_area_girth)
public class AreaGirthActivity extends BaseActivity {
    @ViewInject(R.id.idTvAreaGirthPoints)
    TextView pointsView;
    @ViewInject(R.id.idTvIncludeCalculateResult)
    TextView resultView;

    private PointSurveyPointDao surveyPointDao;//测量点库
    private PointControlPointDao controlPointDao;//已知点库
    private PointLoftPointDao loftPointDao;//放样点库
    private LineSurveyLineDao surveyLineDao;//连线库

    private List<AbstractPoint> points = new ArrayList<AbstractPoint>();//多边形顶点（用于地图显示）
    private List<Coordinate> coordinates = new ArrayList<Coordinate>();//顶点平面坐标 x = E, y = N, z = H

    @Event(R.id.idBtnAreaGirthSelectPoint)
    private void onClickSelectPoint(View view) {
        // Request code 1633 routes the returned picks to the point branch of onActivityResult.
        app.startActivityWithExtras(this, PointDatabaseManageActivity.class, null, AreaGirthActivity.class.getName(), 1633);
    }

    @Event(R.id.idBtnAreaGirthSelectLine)
    private void onClickSelectLine(View view) {
        // Request code 1637 routes the returned line name to setLine.
        app.startActivityWithExtras(this, ConnectLineActivity.class, null, AreaGirthActivity.class.getName(), 1637);
    }

    @Event(R.id.idBtnAreaGirthClear)
    private void onClickClear(View view) {
        points.clear();
        coordinates.clear();
        refresh();
    }

    @Event(R.id.idBtnAreaGirthGraphic)
    private void onClickGraphic(View view) {
        // Fewer than three vertices enclose no area, so the map is not opened.
        if (points.size() < 3) {
            AndroidUtil.SoundToast(this, R.string.area_girth_tips_three_points);
            return;
        }
        Intent intent = new Intent(this, GraphicActivity.class);
        // The receiver gets the vertex count under the class-name key, and vertex i under that key
        // with i appended, in polygon order.
        intent.putExtra(AreaGirthActivity.class.getName(), points.size());
        for (int i = 0; i < points.size(); i++) {
            intent.putExtra(AreaGirthActivity.class.getName() + i, points.get(i));
        }
        startActivity(intent);
    }

    // 只有平面坐标的点，由平面坐标算出 WGS84 坐标，供地图显示
    private void fillWgs84(AbstractPoint point) {
        Double lat = point.getLat84();
        Double lon = point.getLon84();
        // Missing, or both zero, latitude and longitude count as having no WGS84 position;
        // otherwise the stored values are kept. The conversion uses the open project's datum.
        if (lat == null || lon == null || (lat == 0 && lon == 0)) {
            Position3d neh = new Position3d(point.getN(), point.getE(), point.getH());
            Position3d blh = CoordUtils.coordTransByCoordDatum(app.getCurrentProject(), neh, CoordType.CT_NEH);
            point.setLat84(blh.getLat());
            point.setLon84(blh.getLon());
            point.setHeight(blh.getHeight());
        }
    }

    // 加入从点库选中的点
    private void addPoint(String name, String dbType) {
        AbstractPoint point = null;
        Coordinate coordinate = null;
        if (SurveyPointDatatbaseFragment.class.getName().equals(dbType)) {
            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(name);
            if (surveyPoint != null) {
                // Survey point plane coordinates come from blh2nehByBasePoint with the open
                // project. If that returns null, the stored N/E/H below is used, as for control
                // and loft points.
                coordinate = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
                point = surveyPoint;
            }
        } else if (ControlPointDatatbaseFragment.class.getName().equals(dbType)) {
            point = controlPointDao.queryByPointName(name);
        } else if (LoftPointDatatbaseFragment.class.getName().equals(dbType)) {
            point = loftPointDao.queryByPointName(name);
        }
        // A name not found in the chosen database, or an unknown dbType, adds nothing and shows a
        // toast naming the point.
        if (point == null) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), name,
                    "Survey/Control/Loft point db."));
            return;
        }
        if (coordinate == null) {
            // Coordinate order is x = E, y = N, matching the area maths.
            coordinate = new Coordinate(point.getE(), point.getN(), point.getH());
        }
        fillWgs84(point);
        // Both lists grow together, so vertex i of points and vertex i of coordinates are the same
        // point.
        points.add(point);
        coordinates.add(coordinate);
    }

    // 用连线库中的一条线的点替换当前的点
    private void setLine(String lineName) {
        LineSurveyLine line = surveyLineDao.querySurveyLineByLineName(lineName);
        // A missing line, or one with no stored parameters, leaves the current vertices untouched.
        if (line == null || TextUtils.isEmpty(line.getParameter())) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_select_data);
            return;
        }
        LineSurveyLine.Para para = LineSurveyLine.Para.fromGson(line.getParameter());
        // Unlike point picks, which append, a line replaces all current vertices.
        points.clear();
        coordinates.clear();
        for (LineSurveyLine.Para.Point linePoint : para.arrayPoint) {
            PointSurveyPoint point = new PointSurveyPoint();
            point.setPointName(linePoint.sName);
            // The line stores pointX as north and pointY as east, so the Coordinate below is built
            // as (pointY, pointX) to keep x = E.
            point.setN(linePoint.pointX);
            point.setE(linePoint.pointY);
            point.setH(linePoint.pointH);
            point.setLat84(linePoint.pointLat);
            point.setLon84(linePoint.pointLon);
            point.setHeight(linePoint.pointHeight);
            // Line vertices with no stored WGS84 position get one computed from N/E/H.
            fillWgs84(point);
            points.add(point);
            coordinates.add(new Coordinate(linePoint.pointY, linePoint.pointX, linePoint.pointH));
        }
    }

    // 显示所选的点，三个点以上时显示面积和周长
    private void refresh() {
        StringBuilder names = new StringBuilder(String.format(getString(R.string.calculate_points_count), points.size()));
        for (int i = 0; i < points.size(); i++) {
            // For example, picks A, B, C give the count line, then a newline and "A, B, C".
            names.append(i == 0 ? "\n" : ", ").append(points.get(i).getPointName());
        }
        pointsView.setText(names.toString());

        // Below three vertices the result text is cleared, so a stale area does not stay after
        // Clear.
        if (coordinates.size() < 3) {
            resultView.setText("");
            return;
        }
        // Both measures get the vertices in the order they were picked.
        double area = Utilities.Area(new CoordinateList(coordinates.toArray(new Coordinate[0])));
        double girth = Utilities.Girth(new CoordinateList(coordinates.toArray(new Coordinate[0])));

        AreaUnit areaUnit = SystemConfig.creatInist().getAreaUnit();
        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
        // Four decimals in English locale with the unit name appended directly, so 1234.5 after
        // conversion shows as "1234.5000" plus the unit name.
        String areaText = String.format(Locale.ENGLISH, "%.4f", UnitUtilities.AreaConvert(area, areaUnit))
                + getString(areaUnit.getNameResId());
        String girthText = String.format(Locale.ENGLISH, "%.4f", UnitUtilities.LengthConvert(girth, lengthUnit))
                + getString(lengthUnit.getNameResId());
        resultView.setText(String.format(getString(R.string.area_girth_area), areaText) + "\n"
                + String.format(getString(R.string.area_girth_girth), girthText));
    }

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.tool_menu_area_girth);

        // The DAOs are created only when a project is open.
        if (app.getCurrentProject() != null) {
            String projectName = app.getCurrentProject().getProjectName();
            surveyPointDao = new PointSurveyPointDao(projectName);
            controlPointDao = new PointControlPointDao(projectName);
            loftPointDao = new PointLoftPointDao(projectName);
            surveyLineDao = new LineSurveyLineDao(projectName);
        }
        refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without data, leaves the vertices as they were.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 1633: //点库多选
                String dbType = data.getStringExtra("POINT_DB_TYPE");
                // Names arrive as SELECT_POINT0 to SELECT_POINT{count-1}, all from the one
                // database named by POINT_DB_TYPE; a missing count adds nothing.
                int count = data.getIntExtra("SELECT_POINT_COUNT", 0);
                for (int i = 0; i < count; i++) {
                    addPoint(data.getStringExtra("SELECT_POINT" + i), dbType);
                }
                refresh();
                break;
            case 1637: //连线库选线
                String lineName = data.getStringExtra("SELECT_LINE");
                // An empty line name is ignored without refreshing.
                if (!TextUtils.isEmpty(lineName)) {
                    setLine(lineName);
                    refresh();
                }
                break;
        }
    }
}
