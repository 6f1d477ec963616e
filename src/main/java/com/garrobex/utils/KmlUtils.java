/*
 * Exports points to a KML or KMZ file and imports Point placemarks from one into a project. Export
 * builds the whole XML text in memory, then writes it as UTF-8, either as a plain file or as the
 * single entry doc.kml of a zip; the file extension decides which. Import opens the file, moves to
 * the first .kml entry when the file is a KMZ, parses it with DOM, and turns each Placemark that
 * has a Point into a BLH point through DxfUtils.newPoint. The points are saved in one
 * DxfUtils.savePoints call. Both directions print the stack trace and return false on any
 * exception.
 */
package com.garrobex.utils;

import com.garrobex.constants.CoordType;
import com.garrobex.constants.Position3d;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.Project;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * KML/KMZ 点导入导出（WGS84 经纬度；KMZ = 内含 doc.kml 的 zip）
 * 每个点一个 Placemark：name = 点名，description = 编码，Point/coordinates = 经度,纬度,大地高
 */
public class KmlUtils {

    /**
     * The document's name is the output file name with its extension, escaped. Every line ends in
     * CRLF.
     */
    public static boolean exportKML(String fileName, List<AbstractPoint> points) {
        String name = new File(fileName).getName();
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        sb.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\">\r\n");
        sb.append("<Document>\r\n");
        sb.append("<name>").append(escape(name)).append("</name>\r\n");
        for (AbstractPoint pt : points) {
            sb.append("<Placemark>\r\n");
            sb.append("<name>").append(escape(pt.getPointName())).append("</name>\r\n");
            sb.append("<description>").append(escape(pt.getCode())).append("</description>\r\n");
            sb.append("<Point><coordinates>");
            // Locale.ENGLISH keeps '.' as the decimal separator; a comma separator would break the
            // comma-separated triple. For example, lon 116.5, lat 39.9 and height 43.5 give
            // "116.5000000000,39.9000000000,43.5000", in the longitude-first order that KML uses.
            sb.append(String.format(Locale.ENGLISH, "%.10f,%.10f,%.4f", pt.getLon84(), pt.getLat84(), pt.getHeight()));
            sb.append("</coordinates></Point>\r\n");
            sb.append("</Placemark>\r\n");
        }
        sb.append("</Document>\r\n");
        sb.append("</kml>\r\n");

        OutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            // The extension check ignores case, so ".KMZ" is zipped too.
            if (fileName.toLowerCase().endsWith(".kmz")) {
                ZipOutputStream zip = new ZipOutputStream(out);
                // Because out now points at the zip stream, the finally block closes the zip,
                // which writes the archive's trailer and closes the file stream under it.
                out = zip;
                zip.putNextEntry(new ZipEntry("doc.kml"));
                zip.write(sb.toString().getBytes("UTF-8"));
                zip.closeEntry();
            } else {
                out.write(sb.toString().getBytes("UTF-8"));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 导入KML/KMZ中的点（含 Point 的 Placemark）
     *
     * @param target 0：控制点；1：放样点；2：测量点
     */
    public static boolean importKml_Point(Project proj, String filePath, int target) {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            if (filePath.toLowerCase().endsWith(".kmz")) {
                ZipInputStream zip = new ZipInputStream(in);
                in = zip;
                ZipEntry entry = zip.getNextEntry();
                // Entries are walked in archive order, and the first name ending in ".kml" (in any
                // case) is used.
                while (entry != null && !entry.getName().toLowerCase().endsWith(".kml")) {
                    entry = zip.getNextEntry();
                }
                // A KMZ without any .kml entry imports nothing.
                if (entry == null) {
                    return false;
                }
            }
            // The default factory is not namespace-aware, so the unprefixed tag names below match
            // the elements in the KML namespace.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);

            List<AbstractPoint> list = new ArrayList<AbstractPoint>();
            int index = 1;
            // Placemarks are found at any depth, including inside Folders.
            NodeList placemarks = doc.getElementsByTagName("Placemark");
            for (int i = 0; i < placemarks.getLength(); i++) {
                Element placemark = (Element) placemarks.item(i);
                // Placemarks without a Point, such as lines, are skipped. When a placemark has
                // several Points, only the first is read.
                NodeList pointNodes = placemark.getElementsByTagName("Point");
                if (pointNodes.getLength() == 0) {
                    continue;
                }
                String coords = childText((Element) pointNodes.item(0), "coordinates");
                // Coordinates are "lon,lat[,height]". For example, "120.5,30.25" gives a height of
                // 0. Empty coordinates give [""], so parseDouble throws. Any parse error aborts
                // the import, and nothing is saved.
                String[] values = coords.split(",");
                double lon = Double.parseDouble(values[0].trim());
                double lat = Double.parseDouble(values[1].trim());
                double height = values.length > 2 ? Double.parseDouble(values[2].trim()) : 0.0;

                String name = childText(placemark, "name");
                // Only unnamed placemarks advance the counter, so the third unnamed one becomes
                // AUTO_3.
                if (name.isEmpty()) {
                    name = "AUTO_" + index;
                    index++;
                }
                String code = childText(placemark, "description");
                // Position3d takes latitude first here, the reverse of the file's order.
                list.add(DxfUtils.newPoint(proj, name, code, new Position3d(lat, lon, height), CoordType.CT_BLH, target));
            }
            return DxfUtils.savePoints(proj, list, target);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    // 第一个同名子孙元素的文字，没有时为 ""
    private static String childText(Element parent, String tag) {
        // This searches all descendants, not only direct children, and returns the first match in
        // document order.
        NodeList nodes = parent.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return "";
        }
        return nodes.item(0).getTextContent().trim();
    }

    /**
     * Only &, < and > are escaped. That is enough for element text, which is the only place this
     * is used. Null becomes an empty element.
     */
    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
