/*
 * Exports points to comma-separated "name,code,N,E,H" lines and imports them into a project, using
 * the charset chosen by charsetOf for both directions. Export writes the realNEH values in their
 * array order. Import builds CT_NEH points through DxfUtils.newPoint and saves them in one
 * DxfUtils.savePoints call once the whole file has been read. Any exception prints its stack trace
 * and returns false.
 */
package com.garrobex.utils;

import android.content.Context;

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
 * SIMA（.sim）点文件导入导出。
 * 代码中没有此格式的说明，这里用最简单的文本格式：每行一个点 "点名,编码,N,E,H"（平面坐标，米）。
 * 文字编码由界面的编码选项（R.array.create_encode 的序号）决定：0 = UTF-8，1 = GBK。
 */
public class SIMAUtils {

    /**
     * Only 1 selects GBK; 0, 2 or a negative value all give UTF-8. NCNUtils uses this too.
     */
    static String charsetOf(int encode) {
        return encode == 1 ? "GBK" : "UTF-8";
    }

    public static boolean exportSIMA(Context context, String fileName, List<AbstractPoint> points, Project project, int encode) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), charsetOf(encode)));
            for (AbstractPoint pt : points) {
                double[] neh = DxfUtils.realNEH(pt);
                // Fields are joined without quoting, so a name or code containing a comma shifts
                // the columns on re-import. A null code writes an empty field, for example
                // "P1,,4400000.1234,500000.5000,10.0000".
                writer.write(String.format(Locale.ENGLISH, "%s,%s,%.4f,%.4f,%.4f\r\n",
                        pt.getPointName(), pt.getCode() == null ? "" : pt.getCode(), neh[0], neh[1], neh[2]));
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
    public static boolean importSima_Point(Project proj, String filePath, int encode, int target) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), charsetOf(encode)));
            List<AbstractPoint> list = new ArrayList<AbstractPoint>();
            String line;
            while ((line = reader.readLine()) != null) {
                // split keeps empty fields in the middle, so "P1,,1,2,3" has five fields and an
                // empty code.
                String[] fields = line.split(",");
                // Lines with fewer than five fields are skipped, and fields after the fifth are
                // ignored. A non-numeric coordinate throws and aborts the import.
                if (fields.length < 5) {
                    continue;
                }
                Position3d neh = new Position3d(Double.parseDouble(fields[2].trim()),
                        Double.parseDouble(fields[3].trim()), Double.parseDouble(fields[4].trim()));
                // The name and code are trimmed; the coordinates were trimmed before parsing.
                list.add(DxfUtils.newPoint(proj, fields[0].trim(), fields[1].trim(), neh, CoordType.CT_NEH, target));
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
