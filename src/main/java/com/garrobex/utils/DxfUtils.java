/*
 * Reads DXF drawings for the CAD base map and moves points between DXF files and the project's
 * point stores. importPoint reads POINT entities with Reader and converts them from the file's
 * length unit to metres. It builds each point through newPoint, which fills the missing WGS84 or
 * plane side via CoordUtils, and stores the batch with savePoints. exportPoint builds the HEADER,
 * TABLES and ENTITIES sections as in-memory Element trees, then opens the file and writes them
 * through writeElement and writeData as pairs of group code and value lines.
 */
package com.garrobex.utils;

import android.content.Context;

import com.garrobex.constants.CoordType;
import com.garrobex.constants.LengthUnit;
import com.garrobex.constants.PointType;
import com.garrobex.constants.Position3d;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.LineSurveyLine;
import com.garrobex.databases.PointControlPoint;
import com.garrobex.databases.PointControlPointDao;
import com.garrobex.databases.PointLoftPoint;
import com.garrobex.databases.PointLoftPointDao;
import com.garrobex.databases.PointSurveyPoint;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.databases.Project;
import com.garrobex.dxf.bean.Arc;
import com.garrobex.dxf.bean.Circle;
import com.garrobex.dxf.bean.Face3D;
import com.garrobex.dxf.bean.Line;
import com.garrobex.dxf.bean.LwPolyLine;
import com.garrobex.dxf.bean.Point;
import com.garrobex.dxf.bean.PolyLine;
import com.garrobex.dxf.bean.Text;
import com.garrobex.dxf.pojo.Data;
import com.garrobex.dxf.pojo.Element;
import com.garrobex.dxf.pojo.Entity;
import com.garrobex.dxf.pojo.Reader;
import com.garrobex.dxf.pojo.Section;
import com.garrobex.dxf.pojo.Table;
import com.garrobex.dxf.pojo.TableEntry;
import com.garrobex.dxf.pojo.Tables;
import com.garrobex.dxf.pojo.Variable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * DXF 点线导入导出，CAD底图读取
 * 坐标：DXF X = 东(E)，Y = 北(N)，Z = 高(H)；点所在图层 = 点编码（与 Reader 读点时一致）
 */
public class DxfUtils {
    /**
     * Only importPoint writes this, and it clears it first. After a failed import it holds the
     * exception message; the other methods leave it unchanged.
     */
    public static String sError = "";

    // 点名注记的字高（米）
    private static final double TEXT_HEIGHT = 0.5;

    /**
     * 读取DXF文件中的实体（CAD底图），各列表先清空
     */
    public static void getPointLineFromFile(String fileName, ArrayList<Point> points, ArrayList<Line> lines,
                                            ArrayList<Arc> arcs, ArrayList<Text> texts, ArrayList<PolyLine> polylines,
                                            ArrayList<LwPolyLine> lwpolylines, ArrayList<Circle> circles,
                                            ArrayList<Face3D> faces) {
        // Because the lists are cleared first, a file that cannot be opened leaves every list
        // empty, the same as a drawing with no entities.
        points.clear();
        lines.clear();
        arcs.clear();
        texts.clear();
        polylines.clear();
        lwpolylines.clear();
        circles.clear();
        faces.clear();
        Reader reader;
        try {
            reader = new Reader(new File(fileName));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        reader.Read();
        points.addAll(reader.getPointList());
        lines.addAll(reader.getLineList());
        arcs.addAll(reader.getArcList());
        texts.addAll(reader.getTextList());
        polylines.addAll(reader.getPolylineList());
        lwpolylines.addAll(reader.getLwpolylineList());
        circles.addAll(reader.getCircleList());
        faces.addAll(reader.getFace3DList());
    }

    /**
     * 导入DXF中的点（POINT实体）到点库
     *
     * @param unit   文件坐标的长度单位（LengthUnit 序号）
     * @param target 0：控制点；1：放样点；2：测量点
     */
    public static boolean importPoint(Project proj, String filePath, int unit, Context context, int target) {
        sError = "";
        Reader reader;
        try {
            reader = new Reader(new File(filePath));
        } catch (IOException e) {
            sError = e.getMessage();
            return false;
        }
        reader.Read();
        LengthUnit lengthUnit = LengthUnit.valueOf(unit);
        List<AbstractPoint> list = new ArrayList<AbstractPoint>();
        for (Object obj : reader.getPointList()) {
            Point point = (Point) obj;
            // DXF Y becomes N, X becomes E and Z becomes H, each converted from the file unit to
            // metres. For example, X 500, Y 300 gives N 300, E 500.
            Position3d neh = new Position3d(UnitUtilities.MetreConvert(point.PointY, lengthUnit),
                    UnitUtilities.MetreConvert(point.PointX, lengthUnit),
                    UnitUtilities.MetreConvert(point.PointZ, lengthUnit));
            // Points are created as CT_NEH, so newPoint computes their WGS84 position from the
            // project datum.
            list.add(newPoint(proj, point.name, point.code, neh, CoordType.CT_NEH, target));
        }
        return savePoints(proj, list, target);
    }

    /**
     * 导出点（POINT + 点名TEXT）和测量连线（POLYLINE）为DXF（R12，UTF-8）
     *
     * @param unit 输出坐标的长度单位（LengthUnit 序号）
     */
    public static boolean exportPoint(String fileName, List<AbstractPoint> points, List<LineSurveyLine> lines, int unit) {
        LengthUnit lengthUnit = LengthUnit.valueOf(unit);
        BufferedWriter writer = null;
        try {
            Section header = new Section("HEADER");
            // AC1009 is the DXF version code of R12, matching the R12 group codes written below.
            header.AddElement(new Variable("$ACADVER", 1, "AC1009"));
            header.AddElement(new Variable("$DWGCODEPAGE", 3, "UTF-8"));

            // Keeps first-seen order and drops repeated codes, with layer 0 always present. So
            // each layer an entity names gets exactly one LAYER table entry.
            Set<String> layers = new LinkedHashSet<String>();
            layers.add("0");
            Section entities = new Section("ENTITIES");
            // Converted with the same function as the coordinates, so the 0.5 m label height stays
            // in scale with the points in the chosen unit.
            double textHeight = UnitUtilities.LengthConvert(TEXT_HEIGHT, lengthUnit);
            for (AbstractPoint pt : points) {
                String layer = layerName(pt.getCode());
                layers.add(layer);
                double[] neh = realNEH(pt);
                // Each point is written twice at the same position: as a POINT, and as a TEXT
                // holding its name in group 1 with height in group 40.
                Entity point = new Entity("POINT", layer);
                addXYZ(point, 10, neh, lengthUnit);
                entities.AddElement(point);

                Entity text = new Entity("TEXT", layer);
                addXYZ(text, 10, neh, lengthUnit);
                text.AddReplace(40, textHeight);
                text.AddReplace(1, pt.getPointName());
                entities.AddElement(text);
            }
            if (lines != null) {
                for (LineSurveyLine line : lines) {
                    String layer = layerName(line.getCode());
                    layers.add(layer);
                    Entity polyline = new Entity("POLYLINE", layer);
                    // Group 66 = 1 tells readers that VERTEX entities follow, and flag 70 = 0
                    // leaves the polyline open.
                    polyline.AddReplace(66, 1);
                    polyline.AddReplace(70, 0);
                    addXYZ(polyline, 10, new double[]{0, 0, 0}, lengthUnit);
                    for (LineSurveyLine.Para.Point p : LineSurveyLine.Para.fromGson(line.getParameter()).arrayPoint) {
                        Entity vertex = new Entity("VERTEX", layer);
                        // The array is read as N, E, H, so pointX goes in the N slot and pointY in
                        // the E slot. addXYZ then writes pointY to group 10.
                        addXYZ(vertex, 10, new double[]{p.pointX, p.pointY, p.pointH}, lengthUnit);
                        // Group 42 is the bulge to the next vertex; leaving it out when it is zero
                        // gives a straight segment.
                        if (p.bulge != 0) {
                            vertex.AddReplace(42, p.bulge);
                        }
                        polyline.AddElement(vertex);
                    }
                    // writeElement emits the end tag after the children, so SEQEND closes this
                    // polyline's vertex list.
                    polyline.endTag = new Data(0, "SEQEND");
                    entities.AddElement(polyline);
                }
            }

            Table layerTable = new Table("LAYER");
            layerTable.AddReplace(70, layers.size());
            for (String name : layers) {
                TableEntry entry = new TableEntry("LAYER");
                entry.dataAcceptanceList.addAll(Arrays.asList(70, 62, 6));
                entry.AddReplace(2, name);
                entry.AddReplace(70, 0);
                entry.AddReplace(62, 7);
                entry.AddReplace(6, "CONTINUOUS");
                layerTable.AddTableEntry(entry);
            }
            Tables tables = new Tables();
            tables.addTable(layerTable);

            // The file is opened only after all entities are built, so a failure while building
            // leaves no file. It is encoded as UTF-8 to match $DWGCODEPAGE.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
            writeElement(writer, header);
            writeElement(writer, tables);
            writeElement(writer, entities);
            writeData(writer, new Data(0, "EOF"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    // Closing flushes the buffered text. An exception from close is ignored, and
                    // the method still returns true.
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static String layerName(String code) {
        // Null or blank codes go to layer 0; other codes are trimmed, so " A1 " becomes "A1".
        return (code == null || code.trim().isEmpty()) ? "0" : code.trim();
    }

    // 测量点中的基站点，N/E/H 存的是平移量，取实际坐标
    static double[] realNEH(AbstractPoint pt) {
        // Other point kinds return their stored N, E, H.
        if (pt instanceof PointSurveyPoint) {
            PointSurveyPoint sp = (PointSurveyPoint) pt;
            return new double[]{sp.getRealN(), sp.getRealE(), sp.getRealH()};
        }
        return new double[]{pt.getN(), pt.getE(), pt.getH()};
    }

    // 组码 code/code+10/code+20 = E/N/H（按单位换算）
    private static void addXYZ(Element element, int code, double[] neh, LengthUnit unit) throws Exception {
        // Example: neh {100, 200, 5} with code 10 gives group 10 = 200, 20 = 100 and 30 = 5 before
        // unit conversion.
        element.AddReplace(code, UnitUtilities.LengthConvert(neh[1], unit));
        element.AddReplace(code + 10, UnitUtilities.LengthConvert(neh[0], unit));
        element.AddReplace(code + 20, UnitUtilities.LengthConvert(neh[2], unit));
    }

    /**
     * Writes the start tag, then the element's own data, then each child recursively, then the end
     * tag.
     */
    private static void writeElement(BufferedWriter writer, Element element) throws IOException {
        if (element.startTag != null) {
            writeData(writer, element.startTag);
        }
        for (Data data : element.data) {
            writeData(writer, data);
        }
        for (Element child : element.elements) {
            writeElement(writer, child);
        }
        if (element.endTag != null) {
            writeData(writer, element.endTag);
        }
    }

    private static void writeData(BufferedWriter writer, Data data) throws IOException {
        // The group code is right-aligned in three characters, and each line ends in CRLF.
        // Locale.ENGLISH keeps the decimal point a dot whatever the device locale.
        writer.write(String.format(Locale.ENGLISH, "%3d\r\n", data.code));
        if (data.data instanceof Double) {
            // Doubles get six decimals, so 12.5 is written as 12.500000. Integers and strings use
            // their toString form.
            writer.write(String.format(Locale.ENGLISH, "%.6f\r\n", (Double) data.data));
        } else {
            writer.write(data.data + "\r\n");
        }
    }

    /**
     * 按目标点库新建点，并由已知坐标算出另一种坐标（同 ShpUtils.importShp_Point）
     *
     * @param pos    CT_BLH：纬度、经度、大地高；CT_NEH：N、E、H
     * @param target 0：控制点；1：放样点；2：测量点
     */
    static AbstractPoint newPoint(Project proj, String name, String code, Position3d pos, CoordType type, int target) {
        AbstractPoint pt;
        // Any target other than 0 or 1 makes a survey point of type PT_JRD.
        if (target == 0) {
            pt = new PointControlPoint(name, code, pos, type);
        } else if (target == 1) {
            pt = new PointLoftPoint(name, code, pos, type);
        } else {
            pt = new PointSurveyPoint(name, code, pos, type, PointType.PT_JRD);
        }
        // Converts from the given type to the other one. The result is N, E, H for CT_BLH input
        // and latitude, longitude, height otherwise.
        Position3d other = CoordUtils.coordTransByCoordDatum(proj, pos, type);
        if (type == CoordType.CT_BLH) {
            pt.setN(other.getX());
            pt.setE(other.getY());
            pt.setH(other.getZ());
        } else {
            pt.setLat84(other.getX());
            pt.setLon84(other.getY());
            pt.setHeight(other.getZ());
        }
        return pt;
    }

    /**
     * 写入目标点库（点名相同则更新）
     */
    static boolean savePoints(Project proj, List<AbstractPoint> list, int target) {
        if (list.size() <= 0) {
            return true;
        }
        if (target == 0) {
            // The raw List cast relies on newPoint having built every element with the same
            // target, so each element matches the DAO's point class.
            return new PointControlPointDao(proj.getProjectName()).addControlPoints((List) list);
        } else if (target == 1) {
            return new PointLoftPointDao(proj.getProjectName()).addLoftPoints((List) list);
        }
        return new PointSurveyPointDao(proj.getProjectName()).addUpdateSurveyPoint((List) list);
    }
}
