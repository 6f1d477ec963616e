/*
 * Collects points for an earthwork calculation, from multi-selection in the project's point
 * databases or from a text point file, and hands their Delaunay triangles to GraphicEarthActivity.
 * pointNames and coordinates are kept as parallel lists, and addPoint is the only place that
 * appends to them. Both input routes end in onActivityResult, which adds the points and then calls
 * refresh to redraw the list. The database access objects exist only when a project was open at
 * init.
 */
package com.galvevex.tool;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galvevex.project.PointDatabaseManageActivity;
import com.galvevex.project.SelectFileActivity;
import com.galvevex.project.fragment.ControlPointDatatbaseFragment;
import com.galvevex.project.fragment.LoftPointDatatbaseFragment;
import com.galvevex.project.fragment.SurveyPointDatatbaseFragment;
import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.garrobex.config.SystemConfig;
import com.garrobex.constants.CoordOrder;
import com.garrobex.constants.CoordType;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.Position3d;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 土方测算——取点：从点库多选点或从文件读入点，构建 Delaunay 三角网后交给 GraphicEarthActivity 计算填挖方
 * 文件（.csv/.txt）每行：点名,N,E,H 或 点名,编码,N,E,H（坐标顺序按系统设置，单位按长度单位）；
 * CASS .dat 每行：点名,编码,E,N,H
 */
@ContentView(R.layout.layout_activity_earthwork)
public class EarthWorkActivity extends BaseActivity {
    /**
     * Holds the point count followed by every name; it is fully rewritten by refresh.
     */
    @ViewInject(R.id.idTvEarthWorkPoints)
    TextView pointsView;

    /**
     * These three are created in init only when a project is open and stay null otherwise.
     */
    private PointSurveyPointDao surveyPointDao;//测量点库
    private PointControlPointDao controlPointDao;//已知点库
    private PointLoftPointDao loftPointDao;//放样点库

    /**
     * Index i of pointNames names the point at index i of coordinates; addPoint appends to both
     * together and onClickClear empties both, which keeps them aligned.
     */
    private List<String> pointNames = new ArrayList<String>();//点名
    /**
     * This whole list is what Utilities.earthCal triangulates.
     */
    private ArrayList<Utilities.CoordinateEx> coordinates = new ArrayList<Utilities.CoordinateEx>();//x = E, y = N, z = H，lat/lng/height = WGS84

    @Event(R.id.idBtnEarthWorkSelectPoint)
    private void onClickSelectPoint(View view) {
        // Request code 1633 marks the database multi-select reply that onActivityResult reads;
        // this class's name goes along as an extra.
        app.startActivityWithExtras(this, PointDatabaseManageActivity.class, null, EarthWorkActivity.class.getName(), 1633);
    }

    @Event(R.id.idBtnEarthWorkImport)
    private void onClickImport(View view) {
        // File points are converted with the current project's datum in addPoint, so an open
        // project is required before importing.
        if (!app.isProjectOpened()) {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_open_project);
            return;
        }
        Intent intent = new Intent(this, SelectFileActivity.class);
        intent.putExtra("SELECT_FILE", EarthWorkActivity.class.getName());
        // A ".dat" file switches importFile to the fixed CASS column order.
        intent.putExtra("FILE_FORMAT", ".csv;.txt;.dat");
        // Request code 1639 marks the file-selection reply in onActivityResult.
        startActivityForResult(intent, 1639);
    }

    @Event(R.id.idBtnEarthWorkClear)
    private void onClickClear(View view) {
        pointNames.clear();
        coordinates.clear();
        refresh();
    }

    // 构建三角网，打开土方计算
    @Event(R.id.idBtnEarthWorkCalculate)
    private void onClickCalculate(View view) {
        // At least three points are needed before a triangle can be formed.
        if (coordinates.size() < 3) {
            AndroidUtil.SoundToast(this, R.string.area_girth_tips_three_points);
            return;
        }
        Utilities.Delaunay delaunay = Utilities.earthCal(coordinates);
        // When the triangulation yields no triangle, nothing is opened and only a tip is shown.
        if (delaunay.triangles.isEmpty()) {
            AndroidUtil.SoundToast(this, R.string.earthwork_input_tips_no_triangle);
            return;
        }
        Intent intent = new Intent(this, GraphicEarthActivity.class);
        // Only the triangle list is passed, keyed by this class's name.
        intent.putExtra(EarthWorkActivity.class.getName(), delaunay.triangles);
        startActivity(intent);
    }

    // 由平面坐标（N、E、H，米）加入一个点，并算出 WGS84 坐标
    private void addPoint(String name, double n, double e, double h) {
        // The WGS84 latitude, longitude and height come from transforming the plane N, E, H with
        // the current project's datum, then the full overload stores the point.
        Position3d blh = CoordUtils.coordTransByCoordDatum(app.getCurrentProject(), new Position3d(n, e, h), CoordType.CT_NEH);
        addPoint(name, n, e, h, blh.getLat(), blh.getLon(), blh.getHeight());
    }

    private void addPoint(String name, double n, double e, double h, double lat, double lon, double height) {
        // Names are unique: a point whose name is already listed is ignored silently, so the first
        // point added under a name is kept whether it came from a database or a file.
        if (pointNames.contains(name)) {
            return;
        }
        pointNames.add(name);
        // The arguments go in E, N order to match the x = E, y = N layout of the list.
        coordinates.add(new Utilities.CoordinateEx(e, n, h, lat, lon, height));
    }

    // 加入从点库选中的点
    private void addDbPoint(String name, String dbType) {
        // point stays null for the survey branch, which handles its point itself, and for an
        // unrecognised dbType; both cases reach the not-found tip.
        AbstractPoint point = null;
        if (SurveyPointDatatbaseFragment.class.getName().equals(dbType)) {
            PointSurveyPoint surveyPoint = surveyPointDao.querySurveyPointByPointName(name);
            if (surveyPoint != null) {
                // The result has x = E, y = N and z = H, which is why y is passed as n and x as e.
                Coordinate coordinate = CoordUtils.blh2nehByBasePoint(surveyPoint, app.getCurrentProject());
                // A survey point stored as BLH keeps its recorded WGS84 values; any other survey
                // point gets them from the datum transform.
                if (surveyPoint.getCoordType() == CoordType.CT_BLH) {
                    addPoint(name, coordinate.y, coordinate.x, coordinate.z,
                            surveyPoint.getLat84(), surveyPoint.getLon84(), surveyPoint.getHeight());
                } else {
                    addPoint(name, coordinate.y, coordinate.x, coordinate.z);
                }
                // Returning here keeps a found survey point from reaching the not-found tip below;
                // a missing one falls through to it.
                return;
            }
        } else if (ControlPointDatatbaseFragment.class.getName().equals(dbType)) {
            point = controlPointDao.queryByPointName(name);
        } else if (LoftPointDatatbaseFragment.class.getName().equals(dbType)) {
            point = loftPointDao.queryByPointName(name);
        }
        if (point == null) {
            AndroidUtil.SoundToast(this, String.format(getString(R.string.public_notfound_which), name,
                    "Survey/Control/Loft point db."));
            return;
        }
        // Control and loft points use their stored N, E, H, and their WGS84 values are derived
        // from these.
        addPoint(name, point.getN(), point.getE(), point.getH());
    }

    // 读入点文件，返回读到的点数
    private int importFile(String path) {
        int count = 0;
        // The extension check ignores case, so ".DAT" is also read in CASS order.
        boolean cassDat = path.toLowerCase().endsWith(".dat");
        // The coordinate order and the length unit are read once and applied to every line of the
        // file.
        boolean enh = SystemConfig.creatInist().getCoordOrder() == CoordOrder.CR_ENH;
        LengthUnit lengthUnit = SystemConfig.creatInist().getLengthUnit();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(path)), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                // A line with any comma is split on commas, otherwise on runs of whitespace;
                // String.split drops trailing empty fields, so "P1,1,2,3," still gives four
                // fields.
                String[] fields = line.contains(",") ? line.split(",") : line.split("\\s+");
                double first, second, h;
                try {
                    // Four fields are name, first, second, H; five are name, code, first, second,
                    // H; lines with any other field count are skipped.
                    if (fields.length == 4) {
                        first = Double.parseDouble(fields[1].trim());
                        second = Double.parseDouble(fields[2].trim());
                        h = Double.parseDouble(fields[3].trim());
                    } else if (fields.length == 5) {
                        first = Double.parseDouble(fields[2].trim());
                        second = Double.parseDouble(fields[3].trim());
                        h = Double.parseDouble(fields[4].trim());
                    } else {
                        continue;
                    }
                } catch (NumberFormatException ex) {
                    continue; // 表头等非坐标行
                }
                // For example, "P1,100,200,5" with NEH order gives n = 100 and e = 200, while a
                // .dat line "P1,c,200,100,5" gives e = 200 and n = 100.
                double n = (cassDat || enh) ? second : first;
                double e = (cassDat || enh) ? first : second;
                // Each value is passed through MetreConvert with the configured unit before
                // storing, and the name is trimmed.
                addPoint(fields[0].trim(), UnitUtilities.MetreConvert(n, lengthUnit),
                        UnitUtilities.MetreConvert(e, lengthUnit), UnitUtilities.MetreConvert(h, lengthUnit));
                // count counts the coordinate lines that were read, including lines that addPoint
                // ignored because their name was already listed.
                count++;
            }
        } catch (IOException ex) {
            // A read error ends the loop; the points added before it stay in the list and their
            // count is still returned.
            ex.printStackTrace();
        } finally {
            // The reader is closed in finally, so a read error does not leave the file open.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return count;
    }

    private void refresh() {
        // With the names A, B and C the text is the count line, a line break, then "A, B, C".
        StringBuilder names = new StringBuilder(String.format(getString(R.string.calculate_points_count), pointNames.size()));
        for (int i = 0; i < pointNames.size(); i++) {
            names.append(i == 0 ? "\n" : ", ").append(pointNames.get(i));
        }
        pointsView.setText(names.toString());
    }

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_graphic_text);

        // Without an open project the database access objects stay null.
        if (app.getCurrentProject() != null) {
            String projectName = app.getCurrentProject().getProjectName();
            surveyPointDao = new PointSurveyPointDao(projectName);
            controlPointDao = new PointControlPointDao(projectName);
            loftPointDao = new PointLoftPointDao(projectName);
        }
        refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or a reply without data changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 1633: //点库多选
                // The selected names arrive as SELECT_POINT0 up to SELECT_POINT(count - 1), all
                // from the one database named by POINT_DB_TYPE.
                String dbType = data.getStringExtra("POINT_DB_TYPE");
                int count = data.getIntExtra("SELECT_POINT_COUNT", 0);
                for (int i = 0; i < count; i++) {
                    addDbPoint(data.getStringExtra("SELECT_POINT" + i), dbType);
                }
                // The list is redrawn once, after every selected point has been tried.
                refresh();
                break;
            case 1639: //选择文件
                Uri uri = data.getData();
                if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                    // The URI path is read as a plain file path; a count of zero brings up the
                    // empty-file tip, and the list is redrawn either way.
                    if (importFile(uri.getPath()) == 0) {
                        AndroidUtil.SoundToast(this, R.string.earthwork_input_tips_file_empty);
                    }
                    refresh();
                }
                break;
        }
    }
}
