/*
 * Writes a ShapeDataset as .shp, .shx, .dbf and .cpg files sharing one base name. Each item's
 * content is built first so the exact .shp size is known. header allocates each file at full size,
 * writes the common 100-byte header and leaves the buffer at the first record. write then fills
 * record headers into .shp and matching offset entries into .shx. dbf lays out one fixed-width row
 * per item with fieldValue, and the .cpg names the encoding used for that text.
 */
package com.garrobex.shape;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 写shapefile：.shp、.shx（ESRI Shapefile 规范）与 .dbf（dBase III，文字编码 ShapefileReader.DEFAULT_ENCODE，记在 .cpg）
 */
public class ShapefileWriter {

    public static void write(ShapeDataset data, String path) throws IOException {
        // Same base-name rule as ShapefileReader.read.
        String base = path.toLowerCase().endsWith(".shp") ? path.substring(0, path.length() - 4) : path;
        List<ShapeItem> items = data.getItems();

        // 每条记录的内容
        List<byte[]> contents = new ArrayList<byte[]>();
        // Adds 8 header bytes plus the content for each record to the 100-byte file header, e.g.
        // two points give 100 + 2 × 28 = 156.
        int shpLength = 100;
        for (ShapeItem item : items) {
            byte[] content = itemContent(item);
            contents.add(content);
            shpLength += 8 + content.length;
        }

        ByteBuffer shp = header(data, shpLength);
        // .shx holds 8 bytes per record after the same header.
        ByteBuffer shx = header(data, 100 + 8 * items.size());
        int offset = 100;
        for (int i = 0; i < contents.size(); i++) {
            byte[] content = contents.get(i);
            // Record numbers start at 1. Lengths and offsets are in 16-bit words, written
            // big-endian because header returns the buffers in that order. Content bytes are
            // copied raw and keep their little-endian layout.
            shp.putInt(i + 1);
            shp.putInt(content.length / 2);
            shp.put(content);
            // Offset of this record's header: 50 words for the first record, then 50 + 14 = 64
            // after a point.
            shx.putInt(offset / 2);
            shx.putInt(content.length / 2);
            offset += 8 + content.length;
        }
        writeFile(base + ".shp", shp.array());
        writeFile(base + ".shx", shx.array());
        writeFile(base + ".dbf", dbf(data));
        // .cpg 写明 dbf 的编码（ShpUtils 导入时按它读）
        String encode = ShapefileReader.DEFAULT_ENCODE;
        // The encoding name is written as is, except Shift_JIS, which is written as 932.
        writeFile(base + ".cpg", ("Shift_JIS".equals(encode) ? "932" : encode).getBytes("US-ASCII"));
    }

    // 100字节文件头，返回的缓冲区位于记录起点（大端）
    private static ByteBuffer header(ShapeDataset data, int fileLength) {
        ByteBuffer b = ByteBuffer.allocate(fileLength);
        b.order(ByteOrder.BIG_ENDIAN);
        // Writes a big-endian file code, then at byte 24 the length in words; from byte 28 on,
        // version, shape type and box are little-endian.
        b.putInt(9994);
        b.position(24);
        b.putInt(fileLength / 2);
        b.order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(1000);
        b.putInt(data.getType());
        BoundingBox box = null;
        // Takes the union of the items' X and Y bounds, skipping items whose getBound is null. The
        // Z and M limits come from the merged box, which this loop never sets.
        for (ShapeItem item : data.getItems()) {
            BoundingBox ib = item.getBound();
            if (ib == null) {
                continue;
            }
            if (box == null) {
                box = new BoundingBox();
                box.Xmin = ib.Xmin;
                box.Ymin = ib.Ymin;
                box.Xmax = ib.Xmax;
                box.Ymax = ib.Ymax;
            } else {
                box.Xmin = Math.min(box.Xmin, ib.Xmin);
                box.Ymin = Math.min(box.Ymin, ib.Ymin);
                box.Xmax = Math.max(box.Xmax, ib.Xmax);
                box.Ymax = Math.max(box.Ymax, ib.Ymax);
            }
        }
        // When no item has a bound, an unset BoundingBox is written.
        if (box == null) {
            box = new BoundingBox();
        }
        b.putDouble(box.Xmin);
        b.putDouble(box.Ymin);
        b.putDouble(box.Xmax);
        b.putDouble(box.Ymax);
        b.putDouble(box.Zmin);
        b.putDouble(box.Zmax);
        b.putDouble(box.Mmin);
        b.putDouble(box.Mmax);
        // Returned at byte 100 in big-endian order, ready for the record headers.
        b.order(ByteOrder.BIG_ENDIAN);
        return b;
    }

    // 记录内容（小端）：类型 + 坐标
    private static byte[] itemContent(ShapeItem item) {
        int type = item.getType();
        // Point content is 4 type bytes plus two doubles, 20 bytes in all.
        if (type == ShapeItem.TYPE_POINT) {
            PointItem p = (PointItem) item;
            return ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(type).putDouble(p.getX()).putDouble(p.getY()).array();
        } else if (type == ShapeItem.TYPE_POINT_M) {
            PointMItem p = (PointMItem) item;
            return ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(type).putDouble(p.getX()).putDouble(p.getY()).putDouble(p.getM()).array();
        } else if (type == ShapeItem.TYPE_MULTIPOINT) {
            List<PointItem> points = ((MultiPointItem) item).getPoints();
            // Uses 4 type + 32 box + 4 count bytes = 40, plus 16 per point.
            ByteBuffer b = ByteBuffer.allocate(40 + 16 * points.size()).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(type);
            putBox(b, item.getBound());
            b.putInt(points.size());
            for (PointItem p : points) {
                b.putDouble(p.getX()).putDouble(p.getY());
            }
            return b.array();
        } else if (type == ShapeItem.TYPE_POLYLINE || type == ShapeItem.TYPE_POLYGON
                || type == ShapeItem.TYPE_POLYLINE_M) {
            List<List<PointItem>> parts;
            // The concrete class picks the getter; anything that is not a PolyLineItem or
            // PolygonItem is cast to PolyLineMItem.
            if (item instanceof PolyLineItem) {
                parts = ((PolyLineItem) item).getParts();
            } else if (item instanceof PolygonItem) {
                parts = ((PolygonItem) item).getParts();
            } else {
                parts = ((PolyLineMItem) item).getParts();
            }
            // Size is 4 type + 32 box + 4 part count + 4 point count = 44, plus 4 per part start
            // and 16 per point; parts of 3 and 2 points give 44 + 8 + 80 = 132.
            int numPoints = 0;
            for (List<PointItem> part : parts) {
                numPoints += part.size();
            }
            // PolyLineM 不写可选的M值
            ByteBuffer b = ByteBuffer.allocate(44 + 4 * parts.size() + 16 * numPoints)
                    .order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(type);
            putBox(b, item.getBound());
            b.putInt(parts.size());
            b.putInt(numPoints);
            // Part starts are running point counts, e.g. 0 then 3 for parts of 3 and 2 points.
            int start = 0;
            for (List<PointItem> part : parts) {
                b.putInt(start);
                start += part.size();
            }
            for (List<PointItem> part : parts) {
                for (PointItem p : part) {
                    b.putDouble(p.getX()).putDouble(p.getY());
                }
            }
            return b.array();
        }
        // 空图形
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(ShapeItem.TYPE_NULL_SHAPE).array();
    }

    /**
     * Writes only the X and Y limits, 32 bytes.
     */
    private static void putBox(ByteBuffer b, BoundingBox box) {
        b.putDouble(box.Xmin).putDouble(box.Ymin).putDouble(box.Xmax).putDouble(box.Ymax);
    }

    // dBase III 文件
    private static byte[] dbf(ShapeDataset data) throws IOException {
        String encode = ShapefileReader.DEFAULT_ENCODE;
        List<ShapeAttribute> attributes = data.getAttributes();
        List<ShapeItem> items = data.getItems();
        // Header is 32 bytes, plus 32 per field descriptor and one terminator. Each row adds a
        // deletion flag byte to the field widths, and one final byte ends the file. Two fields of
        // 10 and 8 with three items give 97 + 3 × 19 + 1 = 155 bytes.
        int headerLength = 32 + 32 * attributes.size() + 1;
        int recordLength = 1;
        for (ShapeAttribute attr : attributes) {
            recordLength += attr.field_length;
        }
        ByteBuffer b = ByteBuffer.allocate(headerLength + recordLength * items.size() + 1)
                .order(ByteOrder.LITTLE_ENDIAN);
        Calendar now = Calendar.getInstance();
        b.put((byte) 0x03);
        // Last-update date from the local clock: years since 1900, then month and day.
        b.put((byte) (now.get(Calendar.YEAR) - 1900));
        b.put((byte) (now.get(Calendar.MONTH) + 1));
        b.put((byte) now.get(Calendar.DAY_OF_MONTH));
        b.putInt(items.size());
        b.putShort((short) headerLength);
        b.putShort((short) recordLength);
        b.position(32);
        for (ShapeAttribute attr : attributes) {
            int pos = b.position();
            byte[] name = attr.field_name.getBytes(encode);
            // Names longer than 10 bytes are cut, and the rest of the 11-byte slot stays zero from
            // allocate.
            b.put(name, 0, Math.min(10, name.length));
            b.position(pos + 11);
            b.put((byte) fieldType(attr.field_type));
            b.position(pos + 16);
            // Length and decimals go in as single bytes at offsets 16 and 17.
            b.put((byte) attr.field_length);
            b.put((byte) attr.field_decimal);
            b.position(pos + 32);
        }
        b.put((byte) 0x0D);

        for (ShapeItem item : items) {
            // A space marks the row as not deleted.
            b.put((byte) ' ');
            for (ShapeAttribute attr : attributes) {
                // Values are looked up by column name; a missing value is written as blanks.
                b.put(fieldValue(item.getAttribute(attr.field_name), attr, encode));
            }
        }
        b.put((byte) 0x1A);
        return b.array();
    }

    /**
     * Every numeric wrapper maps to N, Boolean to L, and Date and its subclasses to D; anything
     * else, String included, maps to C.
     */
    private static char fieldType(Class<?> cls) {
        if (cls == Integer.class || cls == Long.class || cls == Short.class || cls == Byte.class
                || cls == Double.class || cls == Float.class) {
            return 'N';
        } else if (cls == Boolean.class) {
            return 'L';
        } else if (Date.class.isAssignableFrom(cls)) {
            return 'D';
        }
        return 'C';
    }

    // 定长字段：文字左对齐，数值右对齐，空格填充
    private static byte[] fieldValue(Object value, ShapeAttribute attr, String encode) throws IOException {
        char type = fieldType(attr.field_type);
        String text = "";
        if (value != null) {
            // Floating values are rounded to field_decimal places, e.g. 3.14159 with 2 gives 3.14;
            // integer types go through toString.
            if (type == 'N' && (value instanceof Double || value instanceof Float)) {
                text = String.format(Locale.ENGLISH, "%." + attr.field_decimal + "f", ((Number) value).doubleValue());
            } else if (type == 'L') {
                text = ((Boolean) value) ? "T" : "F";
            } else if (type == 'D') {
                text = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format((Date) value);
            } else {
                text = value.toString();
            }
        }
        // 截断时不拆开多字节字符
        byte[] bytes = text.getBytes(encode);
        // Drops whole characters from the end until the encoded bytes fit, e.g. 12345.67 in a
        // 5-wide field becomes 12345.
        while (bytes.length > attr.field_length) {
            text = text.substring(0, text.length() - 1);
            bytes = text.getBytes(encode);
        }
        byte[] field = new byte[attr.field_length];
        java.util.Arrays.fill(field, (byte) ' ');
        // Numbers are right-aligned and other types left-aligned, padded with spaces: 42 in width
        // 5 is three spaces then 42, and ab is ab then three spaces.
        int start = type == 'N' ? field.length - bytes.length : 0;
        System.arraycopy(bytes, 0, field, start, bytes.length);
        return field;
    }

    private static void writeFile(String path, byte[] bytes) throws IOException {
        // Creates or overwrites the file; the stream is closed even if the write fails.
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
