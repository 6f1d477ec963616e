/*
 * Moves point data between a project and ESRI shapefiles in both directions. Export builds a
 * ShapeDataset of point, polyline or polygon items, derives the DBF columns from the first
 * attribute map through setShpDbfColumns, attaches each map to its item, and passes the dataset to
 * ShapefileWriter. Import first reads the .cpg and .prj files beside the .shp: the .prj is checked
 * against the project's ellipsoid and central meridian, and the .cpg picks the reader's text
 * encoding. Each point then becomes a control, loft or survey point holding both grid and WGS84
 * coordinates, saved through the DAO that matches the requested type. The static sError and
 * ShapefileReader.DEFAULT_ENCODE are shared across calls.
 */
package com.garrobex.utils;

import android.content.Context;
import android.text.TextUtils;

import com.garrobex.constants.CoordType;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.PointControlPoint;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.PointLoftPoint;
import com.garrobex.databases.PointLoftPointDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.databases.Project;
import com.garrobex.shape.PointItem;
import com.garrobex.shape.PolyLineItem;
import com.garrobex.shape.PolygonItem;
import com.garrobex.shape.ShapeAttribute;
import com.garrobex.shape.ShapeDataset;
import com.garrobex.shape.ShapeItem;
import com.garrobex.shape.ShapefileReader;
import com.garrobex.shape.ShapefileWriter;
import com.garrobex.garrobex.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 文件名：ShpUtils.java
 *
 * description:shapfile(点线面)工具
 *
 */

public class ShpUtils {
    private static final String TAG = "ShpUtils";
    /**
     * Set by importShp_Point only when the ellipsoid or central meridian mismatches, and cleared
     * at the start of each import, so callers should read it right after a false return.
     */
    public static String sError = "";

    /**
     * 项目-->点shapefile
     * 注意，写shp文件时的坐标是经纬度坐标
     */
    public static boolean exportShp_Point(String fileName, List<AbstractPoint> listAllPoint, Project proj) {

        //创建点图层的.prj文件（WGS84经纬度）
        if (proj!=null && !TextUtils.isEmpty(fileName) && fileName.endsWith(".shp")){
            // The .prj is always a fixed WGS84 geographic definition, because the points are
            // written with getLon84/getLat84 whatever the project's own datum is.
            StringBuffer prjsb = new StringBuffer()
                    .append("GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]");
            String prjFileName = fileName;
            if (fileName.toLowerCase().endsWith(".shp")){
                // Swaps the last four characters, e.g. "data/pts.shp" becomes "data/pts.prj".
                prjFileName = fileName.substring(0, fileName.length() - 4) + ".prj";
            }
            File save_file = new File(prjFileName);
            BufferedWriter fw = null;
            // If writing the .prj fails, the error is swallowed and the shapefile export still
            // goes ahead.
            try {
                fw = new BufferedWriter(new FileWriter(save_file,
                        false));
                fw.write(prjsb.toString());
            } catch (Exception e) {

            } finally{
                if (fw!=null) {
                    try {
                        fw.close();
                    } catch (Exception e) {
                    }
                }
            }
        }


        // The .prj is written before this check, so a valid name with an empty list still leaves a
        // .prj behind and returns false. The suffix test is case-sensitive, so "pts.SHP" is
        // rejected.
        if (TextUtils.isEmpty(fileName) ||!fileName.endsWith(".shp")
                || listAllPoint == null || listAllPoint.size() <= 0){
            return false;
        }
        // Records come out in HashMap iteration order, not in the order of listAllPoint.
        Map<PointItem, Map<String, Object>> listShapePointItems = new HashMap<>();
        // 组装点坐标及属性
        for (AbstractPoint pt : listAllPoint){
            // Shapefile x is longitude and y is latitude.
            PointItem item = new PointItem(pt.getLon84(), pt.getLat84());
            // 设置属性
            Map<String, Object> attrItem = new HashMap<>();
            // Every map gets the same two keys, which become the two DBF columns.
            attrItem.put("code", pt.getCode());
            attrItem.put("name", pt.getPointName());
            listShapePointItems.put(item, attrItem);
        }


        ShapeDataset data = new ShapeDataset(ShapeItem.TYPE_POINT);

        // 设置属性列
        setShpDbfColumns(data, listShapePointItems.values().toArray());

        // 保存shape
        for (Map.Entry<PointItem, Map<String, Object>> entry : listShapePointItems.entrySet()){
            PointItem item = entry.getKey();
            // 设置属性
            item.setAttribute(entry.getValue());
            data.addItem(item);
        }

        try {
            // Any write exception is printed and reported only as false; sError is left untouched
            // on export.
            ShapefileWriter.write(data, fileName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 导出线或面Shp
     *
     * @param fileName
     * @param TYPE_POLYLINE 或者 TYPE_POLYGON，ShapeItem.TYPE_POLYLINE or ShapeItem.TYPE_POLYGON
     * @param listAllPoly
     * @return
     */
    public static boolean exportShp_Poly(
            String fileName, int TYPE_POLYLINE,
            Map<List<PointItem>, Map<String, Object>> listAllPoly) {
        // Each key is one feature's vertex list and its value that feature's attribute map.
        if (TextUtils.isEmpty(fileName) || TYPE_POLYLINE == 0 || listAllPoly == null
                || listAllPoly.size() <= 0 || !fileName.endsWith(".shp"))
            return false;

        ShapeDataset data = null;
        if (TYPE_POLYLINE == ShapeItem.TYPE_POLYLINE){
            data = new ShapeDataset(ShapeItem.TYPE_POLYLINE);
        } else if (TYPE_POLYLINE == ShapeItem.TYPE_POLYGON){
            data = new ShapeDataset(ShapeItem.TYPE_POLYGON);
        }

        // 设置属性列
        setShpDbfColumns(data, listAllPoly.values().toArray());

        // 保存面或线
        for (Map.Entry<List<PointItem>, Map<String, Object>> entry : listAllPoly.entrySet()){
            List<List<PointItem>> items = new ArrayList<>();
            // Each feature is written with a single part: its vertex list wrapped in a one-element
            // list of parts.
            items.add(entry.getKey());

            if (TYPE_POLYLINE == ShapeItem.TYPE_POLYLINE){
                // 线
                PolyLineItem polyLineItem = new PolyLineItem(items);
                polyLineItem.setAttribute(entry.getValue());
                data.addItem(polyLineItem);
            } else if (TYPE_POLYLINE == ShapeItem.TYPE_POLYGON){
                // 面
                PolygonItem polygonItem = new PolygonItem(items);
                polygonItem.setAttribute(entry.getValue());
                data.addItem(polygonItem);
            }
        }

        try {
            ShapefileWriter.write(data, fileName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 导入项目库，目前这里只解析点
     *
     * @param proj
     * @param filepath
     * @param context
     * @param type     0：控制点；1：放样点；2：测量点
     * @return
     */
    public static boolean importShp_Point(Project proj, String filepath,
                                          Context context, int type){
        // Cleared so that a message from an earlier import is not reported again.
        sError = "";
        String cpgFile = filepath;
        String prjFile = filepath;
        // If the path does not end in ".shp" (in any case), both sidecar paths stay equal to the
        // path itself.
        if (filepath.toLowerCase().endsWith(".shp")){
            cpgFile = filepath.substring(0, filepath.length() - 4) + ".cpg";
        }
        if (filepath.toLowerCase().endsWith(".shp")){
            prjFile = filepath.substring(0, filepath.length() - 4) + ".prj";
        }
        String info = "";
        File file = new File(cpgFile);
        if (file.exists()) {
            BufferedReader bf = null;
            try {
                bf = new BufferedReader(new FileReader(file));
                // Only the first line is used; it names the DBF code page, e.g. "UTF-8" or "936".
                info = bf.readLine();
            } catch (Exception e) {

            } finally{
                if (bf!=null) {
                    try {
                        bf.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        // readLine gives null for an empty file, and info is normalized so the equals calls below
        // cannot throw.
        if (info == null) {
            info = "";
        }
        // 获取椭球参数及投影参数，如果有PROJCS字段，同时检查椭球参数
        boolean isLatLonFile = false;    // 是否经纬度文件，即投影信息不是PROJCS
        // With no .prj or an empty one, isLatLonFile stays false and the coordinates are treated
        // as projected grid values.
        String prj = "";
        File prjf = new File(prjFile);
        if (prjf.exists()) {
            BufferedReader bf = null;
            try {
                bf = new BufferedReader(new FileReader(prjf));
                prj = bf.readLine();
            } catch (Exception e) {

            } finally{
                if (bf!=null) {
                    try {
                        bf.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(prj)) {
            // Only WKT that starts with PROJCS counts as projected. GEOGCS or any other text is
            // read as latitude/longitude and skips the ellipsoid check.
            boolean isPrj = prj.startsWith("PROJCS");
            isLatLonFile = !isPrj;
            int ellipIndex = prj.indexOf("SPHEROID[");
            if (ellipIndex > 0 && isPrj) {
                // Example: SPHEROID["WGS_1984",6378137.0,298.257223563] is cut at the first "]"
                // and split on commas, so strs[1] is "6378137.0" (semi-major axis) and strs[2] is
                // "298.257223563", compared against the project's getFlattening value.
                String ellip = prj.substring(ellipIndex, prj.indexOf("]", ellipIndex));
                String strs[] = ellip.split(",");
                if (strs.length >= 3) {
                    boolean isEquelEllip = true;
                    // If parsing or the datum lookup throws, the catch skips this check and the
                    // import continues.
                    try {
                        double fontf = proj.getCoordinateSystemDatum().getmEllipsoid().getFlattening();
                        double majorSaxis = proj.getCoordinateSystemDatum().getmEllipsoid().getMajor_semiaxis();
                        double prjMajorSaxis = Double.parseDouble(strs[1].trim());
                        double prjfontf = Double.parseDouble(strs[2].trim());
                        // The axis must agree within 0.00001 and the second value within
                        // 0.000000001. Any larger gap aborts the import with a formatted sError.
                        if (!(Math.abs(majorSaxis - prjMajorSaxis) < 0.00001)
                                || !(Math.abs(fontf - prjfontf) < 0.000000001)) {
                            isEquelEllip = false;

                        }
                        if (!isEquelEllip) {
                            sError = String.format(Locale.ENGLISH,
                                    context.getString(R.string.data_import_waring_ellipoid),
                                    majorSaxis, fontf,
                                    prjMajorSaxis, prjfontf);
                            return false;
                        }
                    } catch (Exception e) {

                    }
                }
            }

            // The search ignores case and runs for any non-empty .prj. Example:
            // PARAMETER["Central_Meridian",117.0] gives strs[1] = "117.0".
            int interceptIndex = prj.toLowerCase().indexOf("parameter" + "[" + "\"central_meridian\"");
            if (interceptIndex > 0) {
                String cmStr = prj.substring(interceptIndex, prj.indexOf("]", interceptIndex));
                String strs[] = cmStr.split(",");
                if (strs.length >= 2) {
                    try {
                        String dest = strs[1].trim();
                        double intercept = Double.parseDouble(dest);
                        double orgintercet = proj.getCoordinateSystemDatum().getmProjetion().getdCentralMeridian()
                                + proj.getCoordinateSystemDatum().getmProjetion().getdPM();

                        // The empty branch means a match within 0.000001. The reference value is
                        // the project's central meridian plus getdPM.
                        if (Math.abs(intercept - orgintercet) < 0.000001)
                            ;
                        else {
                            sError = String.format(Locale.ENGLISH,
                                    context.getString(R.string.data_import_waring_project),
                                    orgintercet, intercept);
                            return false;
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }

        // 编码
        if (info.equals("65001")||info.equalsIgnoreCase("utf-8")||info.equalsIgnoreCase("utf8")){
            // Code page 65001 or a UTF-8 name selects UTF-8, 936 or a GBK/GB2312 name selects GBK,
            // and 932 selects Shift_JIS. Any other or empty value leaves the static DEFAULT_ENCODE
            // as it was, so an earlier import's encoding carries over.
            ShapefileReader.DEFAULT_ENCODE = "UTF-8";
        } else if (info.equals("936")||info.equalsIgnoreCase("GBK")||info.equalsIgnoreCase("gb2312")||info.equalsIgnoreCase("cp936")){
            ShapefileReader.DEFAULT_ENCODE = "GBK";
        } else if (info.equals("932")||info.equalsIgnoreCase("shift-jis")){
            ShapefileReader.DEFAULT_ENCODE = "Shift_JIS";
        }

        // 读取shp
        ShapeDataset data = null;
        try {
            // Read errors are printed, and the null data then returns false with sError still
            // empty.
            data = ShapefileReader.read(filepath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (data == null)
            return false;

        List<AbstractPoint> listResultPoint_survey = new ArrayList<AbstractPoint>();
        List<AbstractPoint> listResultPoint_cp = new ArrayList<AbstractPoint>();
        List<AbstractPoint> listResultPoint_loft = new ArrayList<AbstractPoint>();
        // Counts only points that have neither a name nor an ID, giving AUTO_1, AUTO_2 and so on.
        int index = 1;
        for (ShapeItem item : data.getItems()){
            // Non-point items such as polylines or polygons are skipped without notice.
            if (item.getType() == ShapeItem.TYPE_POINT) {
                PointItem ptItem = (PointItem) item;

                String ptName = "";
                String id = "";
                String code = "";

                // Every column is scanned, so if several columns match the same role, the last one
                // wins. Name and code are cast to String, while the ID goes through toString, so a
                // numeric OBJECTID works.
                for (ShapeAttribute attrCol : data.getAttributes()){
                    String columnName = attrCol.field_name;

                    if (columnName.equals("点名") || columnName.equalsIgnoreCase("name")
                            || columnName.equalsIgnoreCase("PointName")){
                        ptName = (String) ptItem.getAttribute(columnName);
                    }

                    if (columnName.equalsIgnoreCase("ID") || columnName.equalsIgnoreCase("OBJECTID")){
                        id = ptItem.getAttribute(columnName).toString();
                    }

                    if (columnName.equals("编码") || columnName.equalsIgnoreCase("code")
                            || columnName.equalsIgnoreCase("PointCode")){
                        code = (String) ptItem.getAttribute(columnName);
                    }
                }

                // 可能未指定点名
                if (TextUtils.isEmpty(ptName)){
                    if (TextUtils.isEmpty(id)){
                        ptName = "AUTO_" + index;
                        index++;
                    } else{
                        ptName = id;
                    }
                }

                if (isLatLonFile) {
                    // 经纬度写法判断
                    // 可能写成x坐标
                    if (ptItem.getY() > 90.0 || ptItem.getY() < -90.0){
                        return false;
                    }

                    if (ptItem.getX() > 180.0 || ptItem.getX() < -180.0){
                        return false;
                    }
                    // 经纬度，转ENH
                    Position3d bh = new Position3d(ptItem.getY(), ptItem.getX(), 0.0);
                    if (type == 2){
                        AbstractPoint pt = new PointSurveyPoint(ptName, code, bh, CoordType.CT_BLH, PointType.PT_JRD);
                        // With CT_BLH the conversion gives project grid coordinates: result x is
                        // stored as N, y as E and z as H.
                        Position3d enh = CoordUtils.coordTransByCoordDatum(proj, bh, CoordType.CT_BLH);
                        pt.setN(enh.getX());
                        pt.setE(enh.getY());
                        pt.setH(enh.getZ());
                        listResultPoint_survey.add(pt);
                    }
                    else if (type == 0){
                        AbstractPoint pt = new PointControlPoint(ptName, code, bh, CoordType.CT_BLH);
                        Position3d enh = CoordUtils.coordTransByCoordDatum(proj, bh, CoordType.CT_BLH);
                        pt.setN(enh.getX());
                        pt.setE(enh.getY());
                        pt.setH(enh.getZ());
                        listResultPoint_cp.add(pt);
                    } else if (type == 1){
                        AbstractPoint pt = new PointLoftPoint(ptName, code, bh, CoordType.CT_BLH);
                        Position3d enh = CoordUtils.coordTransByCoordDatum(proj, bh, CoordType.CT_BLH);
                        pt.setN(enh.getX());
                        pt.setE(enh.getY());
                        pt.setH(enh.getZ());
                        listResultPoint_loft.add(pt);
                    }
                }
                else{
                    if (type == 2) {
                        // 平面坐标，转经纬度
                        Position3d bh = new Position3d(ptItem.getY(), ptItem.getX(), 0.0);
                        AbstractPoint pt = new PointSurveyPoint(ptName, code, bh, CoordType.CT_NEH, PointType.PT_JRD);
                        Position3d enh = CoordUtils.coordTransByCoordDatum(proj, bh, CoordType.CT_NEH);
                        pt.setLat84(enh.getX());
                        pt.setLon84(enh.getY());
                        pt.setHeight(enh.getZ());
                        listResultPoint_survey.add(pt);
                    } else if (type == 0){
                        Position3d bh = new Position3d(ptItem.getY(), ptItem.getX(), 0.0);
                        AbstractPoint pt = new PointControlPoint(ptName, code, bh, CoordType.CT_NEH);
                        Position3d enh = CoordUtils.coordTransByCoordDatum(proj, bh, CoordType.CT_NEH);
                        pt.setLat84(enh.getX());
                        pt.setLon84(enh.getY());
                        pt.setHeight(enh.getZ());
                        listResultPoint_cp.add(pt);
                    } else if (type == 1){
                        Position3d bh = new Position3d(ptItem.getY(), ptItem.getX(), 0.0);
                        AbstractPoint pt = new PointLoftPoint(ptName, code, bh, CoordType.CT_NEH);
                        Position3d enh = CoordUtils.coordTransByCoordDatum(proj, bh, CoordType.CT_NEH);
                        pt.setLat84(enh.getX());
                        pt.setLon84(enh.getY());
                        pt.setHeight(enh.getZ());
                        listResultPoint_loft.add(pt);
                    }
                }
            }
        }
        // Only the list matching type is filled, and the DAO's result is returned. A file with no
        // point items, or a type outside 0–2, returns true with nothing stored.
        if (type == 2 && listResultPoint_survey.size() > 0){
            return new PointSurveyPointDao(proj.getProjectName()).addUpdateSurveyPoint((List) listResultPoint_survey);
        } else if (type == 0 && listResultPoint_cp.size() > 0){
            return new PointControlPointDao(proj.getProjectName()).addControlPoints((List) listResultPoint_cp);
        } else if (type == 1 && listResultPoint_loft.size() > 0){
            return new PointLoftPointDao(proj.getProjectName()).addLoftPoints((List) listResultPoint_loft);
        }
        return true;
    }

    /**
     * Column names and order come from the first map's keySet. Every column is created as String,
     * width 200, with 0 decimals. The unchecked cast assumes each element is a Map<String,
     * Object>.
     */
    private static void setShpDbfColumns(ShapeDataset data, Object[] listObjects) {
        if (data != null && listObjects != null && listObjects.length > 0){
            Object obj = listObjects[0];
            Map<String, Object> attr = (Map<String, Object>) obj;
            Set<String> it = attr.keySet();
            for (String colName : it) {
                ShapeAttribute shapeAttr = new ShapeAttribute(colName, String.class, 200, 0);
                data.addAttribute(shapeAttr);
            }
        }
    }
}
