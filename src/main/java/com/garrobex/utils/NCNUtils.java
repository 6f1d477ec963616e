/*
 * Exports points to space-separated NCN text lines and imports such lines into a project. Export
 * takes the plane coordinates from DxfUtils.realNEH and writes the element at index 1 before the
 * one at index 0. Import reads the fields back in the matching order, so an exported file
 * re-imports with the same coordinates. Imported points go through DxfUtils.newPoint as CT_NEH and
 * are saved together by DxfUtils.savePoints. Any exception prints its stack trace and gives false.
 */
package com.garrobex.utils;

import com.garrobex.constants.CoordType;
import com.garrobex.constants.Position3d;
import com.garrobex.databases.AbstractPoint;
import com.garrobex.databases.Project;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * NCN（.ncn）点文件导入导出。
 * 代码中没有此格式的说明；按 Netcad 点文件的写法（猜测）：每行一个点，空格分隔 "点名 Y X Z 编码"，
 * Y = 东(E)，X = 北(N)，Z = 高(H)，编码可省略。导出用 UTF-8，导入按编码选项（见 SIMAUtils）。
 */
public class NCNUtils {

    public static boolean exportNCN(String fileName, List<AbstractPoint> points) {
        BufferedWriter writer = null;
        try {
            // Export is always UTF-8, whatever encoding option the import side uses.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
            for (AbstractPoint pt : points) {
                double[] neh = DxfUtils.realNEH(pt);
                // For example, neh {4400000.1234, 500000.5, 10} gives "P1 500000.5000 4400000.1234
                // 10.0000". A point name containing spaces would be split into several fields on
                // import.
                writer.write(String.format(Locale.ENGLISH, "%s %.4f %.4f %.4f", pt.getPointName(), neh[1], neh[0], neh[2]));
                // A null or empty code writes no fifth field, and import then gives "".
                if (pt.getCode() != null && !pt.getCode().isEmpty()) {
                    writer.write(" " + pt.getCode());
                }
                writer.write("\r\n");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * @param target 0：控制点；1：放样点；2：测量点
     */
    public static boolean importNcn_Point(Project proj, String filePath, int encode, int target) {
        BufferedReader reader = null;
        try {
            // The encode option goes through SIMAUtils.charsetOf: 1 means GBK, and any other value
            // means UTF-8.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), SIMAUtils.charsetOf(encode)));
            List<AbstractPoint> list = new ArrayList<AbstractPoint>();
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming first keeps leading spaces from producing an empty first field. Runs of
                // spaces or tabs count as one separator.
                String[] fields = line.trim().split("\\s+");
                // Blank or short lines are skipped. A line with four or more fields whose numbers
                // don't parse throws instead, and the whole import fails with nothing saved.
                if (fields.length < 4) {
                    continue;
                }
                // File field 2 goes first and field 1 second, undoing the swap made on export.
                Position3d neh = new Position3d(Double.parseDouble(fields[2]), Double.parseDouble(fields[1]),
                        Double.parseDouble(fields[3]));
                // Only the fifth word becomes the code; any further words are dropped.
                String code = fields.length > 4 ? fields[4] : "";
                list.add(DxfUtils.newPoint(proj, fields[0], code, neh, CoordType.CT_NEH, target));
            }
            return DxfUtils.savePoints(proj, list, target);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
