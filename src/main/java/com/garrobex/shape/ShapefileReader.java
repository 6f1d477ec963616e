/*
 * Loads a .shp file and its same-named .dbf into a ShapeDataset. read walks the .shp record by
 * record, readItem turns each record's content into a shape object, and readDbf then builds the
 * attribute columns and gives each item the values of the dbf record at the same index. readFile
 * loads both files fully into memory. A missing file or an unsupported shape type fails the whole
 * read with an IOException.
 */
package com.garrobex.shape;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 读取shapefile：.shp（图形，ESRI Shapefile 规范）与同名 .dbf（属性，dBase III）
 */
public class ShapefileReader {

    // dbf 中文字的编码（无 .cpg 时沿用；ShpUtils 按 .cpg 设置），写 dbf 时也用它
    public static String DEFAULT_ENCODE = "GBK";

    public static ShapeDataset read(String path) throws IOException {
        // Drops a .shp suffix in any case, so "a.SHP" and "a" both give base "a"; lowercase
        // extensions are then appended.
        String base = path.toLowerCase().endsWith(".shp") ? path.substring(0, path.length() - 4) : path;
        ByteBuffer shp = ByteBuffer.wrap(readFile(new File(base + ".shp")));

        // 文件头100字节：文件长度(字,大端)在24，图形类型(小端)在32
        shp.order(ByteOrder.BIG_ENDIAN);
        // The header counts 16-bit words, so 5000 means 10000 bytes. Capping at the buffer limit
        // keeps a header that overstates the size from sending the loop past the data read.
        int fileEnd = Math.min(shp.getInt(24) * 2, shp.limit());
        shp.order(ByteOrder.LITTLE_ENDIAN);
        ShapeDataset dataset = new ShapeDataset(shp.getInt(32));

        int pos = 100;
        // Each record is an 8-byte header followed by content; the header holds a big-endian
        // record number and a content length in words. pos advances by the declared length, not by
        // what readItem consumed, so unread bytes such as PolyLineM measures are skipped.
        while (pos + 8 <= fileEnd) {
            shp.order(ByteOrder.BIG_ENDIAN);
            int contentLength = shp.getInt(pos + 4) * 2;
            shp.order(ByteOrder.LITTLE_ENDIAN);
            // readItem reads relatively from here, in little-endian order.
            shp.position(pos + 8);
            dataset.addItem(readItem(shp));
            pos += 8 + contentLength;
        }

        readDbf(new File(base + ".dbf"), dataset);
        return dataset;
    }

    private static ShapeItem readItem(ByteBuffer b) throws IOException {
        int type = b.getInt();
        switch (type) {
            case ShapeItem.TYPE_NULL_SHAPE:
                return new NullShapeItem();
            case ShapeItem.TYPE_POINT:
                return new PointItem(b.getDouble(), b.getDouble());
            case ShapeItem.TYPE_POINT_M:
                return new PointMItem(b.getDouble(), b.getDouble(), b.getDouble());
            case ShapeItem.TYPE_MULTIPOINT: {
                // The stored box is skipped; only the points are kept.
                b.position(b.position() + 32);   // 外包矩形
                int numPoints = b.getInt();
                List<PointItem> points = new ArrayList<PointItem>();
                for (int i = 0; i < numPoints; i++) {
                    points.add(new PointItem(b.getDouble(), b.getDouble()));
                }
                return new MultiPointItem(points);
            }
            case ShapeItem.TYPE_POLYLINE:
            case ShapeItem.TYPE_POLYGON:
            case ShapeItem.TYPE_POLYLINE_M: {
                b.position(b.position() + 32);   // 外包矩形
                int numParts = b.getInt();
                int numPoints = b.getInt();
                // One extra slot holds numPoints as the end of the last part. With 2 parts, 5
                // points and starts 0 and 3, the parts get points 0-2 and 3-4.
                int[] starts = new int[numParts + 1];
                for (int i = 0; i < numParts; i++) {
                    starts[i] = b.getInt();
                }
                starts[numParts] = numPoints;
                List<List<PointItem>> parts = new ArrayList<List<PointItem>>();
                for (int i = 0; i < numParts; i++) {
                    List<PointItem> part = new ArrayList<PointItem>();
                    for (int j = starts[i]; j < starts[i + 1]; j++) {
                        part.add(new PointItem(b.getDouble(), b.getDouble()));
                    }
                    parts.add(part);
                }
                // PolyLineM 的M值（可选）不保留
                if (type == ShapeItem.TYPE_POLYLINE) {
                    return new PolyLineItem(parts);
                } else if (type == ShapeItem.TYPE_POLYGON) {
                    return new PolygonItem(parts);
                }
                // Only TYPE_POLYLINE_M reaches this line.
                return new PolyLineMItem(parts);
            }
            default:
                // Aborts the whole read; no later record is parsed.
                throw new IOException("Unsupported shape type: " + type);
        }
    }

    private static void readDbf(File file, ShapeDataset dataset) throws IOException {
        ByteBuffer dbf = ByteBuffer.wrap(readFile(file)).order(ByteOrder.LITTLE_ENDIAN);
        // Record count sits at byte 4, and the header and record lengths at 8 and 10 as unsigned
        // 16-bit values, all little-endian.
        int recordCount = dbf.getInt(4);
        int headerLength = dbf.getShort(8) & 0xFFFF;
        int recordLength = dbf.getShort(10) & 0xFFFF;

        // 字段描述，每个32字节，0x0D结束
        for (int pos = 32; pos + 32 <= headerLength && dbf.get(pos) != 0x0D; pos += 32) {
            int nameLength = 0;
            // A name ends at the first zero byte or after 11 bytes, and is decoded with
            // DEFAULT_ENCODE.
            while (nameLength < 11 && dbf.get(pos + nameLength) != 0) {
                nameLength++;
            }
            String name = new String(dbf.array(), pos, nameLength, DEFAULT_ENCODE).trim();
            char type = (char) dbf.get(pos + 11);
            // Length and decimal count are single unsigned bytes, so each is 0-255.
            int length = dbf.get(pos + 16) & 0xFF;
            int decimal = dbf.get(pos + 17) & 0xFF;
            Class<?> cls = String.class;
            // N with no decimals becomes Long, N with decimals or F becomes Double, L becomes
            // Boolean and D becomes Date; any other type letter is read as String.
            if (type == 'N' || type == 'F') {
                cls = (type == 'N' && decimal == 0) ? Long.class : Double.class;
            } else if (type == 'L') {
                cls = Boolean.class;
            } else if (type == 'D') {
                cls = java.util.Date.class;
            }
            dataset.addAttribute(new ShapeAttribute(name, cls, length, decimal));
        }

        List<ShapeItem> items = dataset.getItems();
        List<ShapeAttribute> attributes = dataset.getAttributes();
        // Records pair with items by index, up to the smaller of the two counts; items without a
        // record keep an empty attribute map. Example: with header 97 and record length 19, record
        // 2's first field starts at 97 + 38 + 1 = 136.
        for (int r = 0; r < recordCount && r < items.size(); r++) {
            int pos = headerLength + r * recordLength + 1;   // 跳过删除标记
            Map<String, Object> values = new HashMap<String, Object>();
            for (int f = 0; f < attributes.size(); f++) {
                ShapeAttribute attr = attributes.get(f);
                // Each field occupies exactly field_length bytes, and trim removes its space
                // padding.
                String text = new String(dbf.array(), pos, attr.field_length, DEFAULT_ENCODE).trim();
                values.put(attr.field_name, parseValue(text, attr));
                pos += attr.field_length;
            }
            items.get(r).setAttribute(values);
        }
    }

    private static Object parseValue(String text, ShapeAttribute attr) throws IOException {
        // Text columns keep even an empty string; other types turn a blank field into null.
        if (attr.field_type == String.class) {
            return text;
        }
        if (text.isEmpty()) {
            return null;
        }
        if (attr.field_type == Long.class) {
            // Text that is not a number throws NumberFormatException out of read.
            return Long.valueOf(text);
        } else if (attr.field_type == Double.class) {
            return Double.valueOf(text);
        } else if (attr.field_type == Boolean.class) {
            // Only the first letter counts: T or Y is true, F or N is false, and anything else,
            // such as ?, gives null.
            char c = Character.toUpperCase(text.charAt(0));
            return (c == 'T' || c == 'Y') ? Boolean.TRUE : (c == 'F' || c == 'N') ? Boolean.FALSE : null;
        }
        try {
            // Date fields are parsed as yyyyMMdd.
            return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).parse(text);
        } catch (java.text.ParseException e) {
            throw new IOException("Bad date in dbf: " + text);
        }
    }

    private static byte[] readFile(File file) throws IOException {
        // Sized from file.length(); reading stops early at end of stream, leaving the rest of the
        // array zero.
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return bytes;
    }
}
