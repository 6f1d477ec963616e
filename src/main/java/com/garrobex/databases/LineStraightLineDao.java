/*
 * Keeps line records in TbStraightLine through the xUtils ORM, with the line name as the lookup
 * key, and edits their point lists. The points and stake settings live in the record's Parameter
 * string. Point edits decode it with PolyLinePara.fromGson, change the list, recompute the stored
 * Length by summing straight and arc segments, re-encode it with toGson and save the whole record
 * again. queryStraightLineByLineName is the shared lookup behind adding and removing points, the
 * name check and renaming. queryStraightLineByTerm combines a SQL filter on name and length with
 * an in-memory filter on start and stop point names.
 */
package com.garrobex.databases;

import android.database.Cursor;
import android.text.TextUtils;

import com.garrobex.constants.CoordType;
import com.garrobex.constants.Position3d;
import com.garrobex.utils.Utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class LineStraightLineDao {
    /**
     * Null when DataBaseHelper returns no manager; methods that check it then skip the database
     * and return false, null or an empty result.
     */
    private DbManager dbm;

    public LineStraightLineDao(String projectDBPath) {
        dbm = DataBaseHelper.GetProjectInfoDb(projectDBPath);
    }

    /**
     * 根据rowid生成推荐的名字
     */
    public String GenerateLineName() {
        String name = "";
        // The suffix is the current largest rowid of the table, not a count of lines; an empty
        // string comes back when the query fails or yields no row.
        String sql = String.format("SELECT Max(rowid) FROM %s;", "TbStraightLine");
        try {
            Cursor cursor = dbm.execQuery(sql);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int nNext = cursor.getInt(cursor.getColumnIndex("Max(rowid)"));
                    name = "StakeLine" + nNext;
                } else {
                    cursor.close();
                }
            }
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        return name;
    }

    /**
     * @param lines 添加或者更改直线数据
     */
    public boolean addLines(List<LineStraightLine> lines) {
        boolean result = true;
        if (dbm != null) {
            try {
                // All saves share one transaction. A DbException from any element skips
                // setTransactionSuccessful, so the finally block rolls back every element of the
                // list, not just the failing one.
                dbm.getDatabase().beginTransaction();
                for (int i = 0; i < lines.size(); i++) {
                    dbm.saveOrUpdate(lines.get(i));
                }
                dbm.getDatabase().setTransactionSuccessful();
            } catch (DbException e) {
                result = false;
                e.printStackTrace();
            } finally {
                dbm.getDatabase().endTransaction();
            }
        } else {
            result = false;
        }
        return result;
    }


    public boolean addOrUpdateStraightLien(LineStraightLine lineline) {
        boolean result = false;
        if (dbm != null) {
            try {
                // Catches every exception, not only DbException, and reports it as false.
                dbm.saveOrUpdate(lineline);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * add point for the line,  lineName must not null or ""(because it is primary)
     *
     * @param lineName
     * @param stakeType
     * @param stakeNo
     * @param mileage
     * @param stakeInterval
     * @param point
     * @param index
     */
    public boolean addPointForLine(String lineName, int stakeType, int stakeNo, double mileage, double stakeInterval,
                                   PointSurveyPoint point, int index) {
        // Null here, which includes a null or empty name, means a new line is built below.
        LineStraightLine line = queryStraightLineByLineName(lineName);
        boolean result = false;
        LineStraightLine.PolyLinePara.Point addPoint;
        addPoint = new LineStraightLine.PolyLinePara.Point();
        addPoint.sName = point.PointName;
        // The point keeps both its BLH position and its projected coordinates. pointX takes the
        // northing and pointY the easting, and the length below uses only the projected ones.
        addPoint.pointLat = point.getPos(CoordType.CT_BLH).getLat();
        addPoint.pointLon = point.getPos(CoordType.CT_BLH).getLon();
        addPoint.pointHeight = point.getPos(CoordType.CT_BLH).getHeight();
        addPoint.pointX = point.getRealN();
        addPoint.pointY = point.getRealE();
        addPoint.pointH = point.getRealH();
        addPoint.sCode = point.getCode();
        // A zero interval or stake number is replaced by 1; any other value, including a negative
        // one, is stored unchanged.
        if (stakeInterval == 0) {
            stakeInterval = 1;
        }
        if (stakeNo == 0) stakeNo = 1;
        // A new line holds just this point, so its length is 0 and no segment is computed.
        if (line == null) {
            // create a new line
            line = new LineStraightLine();
            LineStraightLine.PolyLinePara para = new LineStraightLine.PolyLinePara();
            line.setLineName(lineName);
            line.setLength(0.0);
            para.arrayPoint = new ArrayList<>();
            para.arrayPoint.add(addPoint);
            para.setStakeoutInterval(stakeInterval);
            para.setStartPointMileage(mileage);
            para.setStakeType(stakeType);
            para.setStakeNo(stakeNo);
            line.setParameter(para.toGson());
        } else {
            LineStraightLine.PolyLinePara para = LineStraightLine.PolyLinePara.fromGson(line.getParameter());
            boolean bExist = false;
            // Point names must be unique within a line. A name already present makes the method
            // return false without saving and without changing the stake settings.
            for (LineStraightLine.PolyLinePara.Point point1 : para.arrayPoint) {
                if (point1.sName.equals(addPoint.sName)) {
                    bExist = true;
                    break;
                }
            }
            if (bExist) {
                return false;
            }
            para.setStakeoutInterval(stakeInterval);
            para.setStartPointMileage(mileage);
            para.setStakeType(stakeType);
            para.setStakeNo(stakeNo);
            // A non-negative index inserts before the point at that position and shifts the rest.
            // An index above the list size makes ArrayList throw IndexOutOfBoundsException, which
            // is not caught here. Any negative index appends.
            if (index >= 0) {
                para.arrayPoint.add(index, addPoint);
            } else {
                para.arrayPoint.add(addPoint);
            }
            if (para.arrayPoint.size() > 1) {
                Position3d prePos = new Position3d(para.arrayPoint.get(0).pointX, para.arrayPoint.get(0).pointY,
                        para.arrayPoint.get(0).pointH);
                Position3d curPos;
                double length = 0.0;
                // The length is recomputed over the whole list because an insert in the middle
                // changes two segments. A segment from point i-1 to point i is an arc when point
                // i-1 has a bulge outside ±1e-6, and a straight Utilities.Length distance
                // otherwise.
                for (int i = 1; i < para.arrayPoint.size(); i++) {
                    curPos = new Position3d(para.arrayPoint.get(i).pointX, para.arrayPoint.get(i).pointY, para.arrayPoint.get(i)
                            .pointH);
                    if (para.arrayPoint.get(i - 1).bulge > 1e-6 || para.arrayPoint.get(i - 1).bulge < -1e-6) {
                        double dDetax, dDetay;
                        // With bulge b, h = (1/b - b)/2 scales the chord's perpendicular to reach
                        // the arc centre. Example: points (0,0) and (2,0) with bulge 1 give h = 0,
                        // centre (1,0), radius 1, begin angle atan2(-1,0) = -π/2, end angle π/2, a
                        // sweep of π and an arc length of π, which is a half circle.
                        double h = (1.0 / para.arrayPoint.get(i - 1).bulge - para.arrayPoint.get(i - 1).bulge) / 2.0;// 求拱高
                        double dArcy = (para.arrayPoint.get(i - 1).pointY + para.arrayPoint.get(i).pointY - (para.arrayPoint.get(i).pointX - para.arrayPoint.get(i - 1).pointX) * h) / 2.0;// 圆心y
                        double dArcx = (para.arrayPoint.get(i - 1).pointX + para.arrayPoint.get(i).pointX + (para.arrayPoint.get(i).pointY - para.arrayPoint
                                .get(i - 1).pointY) * h) / 2.0;// 圆心x
                        double Radius = Math.sqrt((dArcy - para.arrayPoint.get(i - 1).pointY)
                                * (dArcy - para.arrayPoint.get(i - 1).pointY)
                                + (dArcx - para.arrayPoint.get(i - 1).pointX) * (dArcx - para.arrayPoint.get(i - 1).pointX));
                        dDetax = para.arrayPoint.get(i - 1).pointX - dArcx;
                        dDetay = para.arrayPoint.get(i - 1).pointY - dArcy;
                        // atan2 is given the x difference first, so angles are measured from the Y
                        // axis; the sweep is then brought into [0, 2π).
                        double dBegAngle = Math.atan2(dDetax, dDetay);
                        dDetax = para.arrayPoint.get(i).pointX - dArcx;
                        dDetay = para.arrayPoint.get(i).pointY - dArcy;
                        double dEndAngle = Math.atan2(dDetax, dDetay);
                        dEndAngle = dEndAngle - dBegAngle;
                        if (dEndAngle < 0) {
                            dEndAngle += 2 * Math.PI;
                        }
                        // A negative bulge replaces the sweep with 2π minus the sweep, so the arc
                        // runs the other way round the centre.
                        if (para.arrayPoint
                                .get(i - 1).bulge < 0) {
                            dEndAngle = 2 * Math.PI - dEndAngle;
                        }// 表示优弧
                        if (dEndAngle < 0.0) {
                            dEndAngle += 2 * Math.PI;
                        }
                        double dLength = dEndAngle * Radius;
                        length += dLength;
                    } else {
                        length += Utilities.Length(prePos, curPos);
                    }
                    // prePos advances even after an arc segment, so a following straight segment
                    // starts from point i.
                    prePos.setValues(para.arrayPoint.get(i).pointX, para.arrayPoint.get(i).pointY, para.arrayPoint.get(i)
                            .pointH);
                }
                line.setLength(length);
            }
            line.setParameter(para.toGson());
        }
        // 需要重新设置一下，可能是normal的线
        line.setType(1);
        // By now the type has been set to 1, whatever the stored record had. Save failures are
        // swallowed and give false; with dbm null the record is built but never stored.
        if (dbm != null) {
            try {
                dbm.saveOrUpdate(line);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * delete points for the line,  lineName must not null or ""(because it is primary)
     *
     * @param lineName
     * @param pointNames
     */
    public boolean delPointsForLine(String lineName, List<String> pointNames) {
        boolean result = false;
        LineStraightLine line = queryStraightLineByLineName(lineName);
        // A line that does not exist counts as success because there is nothing to delete.
        if (line == null) {
            // 不存在这个线
            return true;
        }
        LineStraightLine.PolyLinePara para = LineStraightLine.PolyLinePara.fromGson(line.getParameter());
        // Each name removes only the first point that carries it; names that are not found are
        // ignored.
        for (String name : pointNames) {
            Iterator<LineStraightLine.PolyLinePara.Point> iterator = para.arrayPoint.iterator();
            while (iterator.hasNext()) {
                LineStraightLine.PolyLinePara.Point point = iterator.next();
                if (point.sName.equals(name)) {
                    iterator.remove();
                    break;
                }
            }
        }
        // The length is rebuilt with the same straight and arc rules as in addPointForLine; with
        // one or no point left it becomes 0.
        if (para.arrayPoint.size() > 1) {
            Position3d prePos = new Position3d(para.arrayPoint.get(0).pointX, para.arrayPoint.get(0).pointY,
                    para.arrayPoint.get(0).pointH);
            Position3d curPos;
            double length = 0.0;
            for (int i = 1; i < para.arrayPoint.size(); i++) {
                curPos = new Position3d(para.arrayPoint.get(i).pointX, para.arrayPoint.get(i).pointY, para.arrayPoint.get(i)
                        .pointH);
                if (para.arrayPoint.get(i - 1).bulge > 1e-6 || para.arrayPoint.get(i - 1).bulge < -1e-6) {
                    double dDetax, dDetay;
                    double h = (1.0 / para.arrayPoint.get(i - 1).bulge - para.arrayPoint.get(i - 1).bulge) / 2.0;// 求拱高
                    double dArcy = (para.arrayPoint.get(i - 1).pointY + para.arrayPoint.get(i).pointY - (para.arrayPoint.get(i).pointX - para.arrayPoint.get(i - 1).pointX) * h) / 2.0;// 圆心y
                    double dArcx = (para.arrayPoint.get(i - 1).pointX + para.arrayPoint.get(i).pointX + (para.arrayPoint.get(i).pointY - para.arrayPoint
                            .get(i - 1).pointY) * h) / 2.0;// 圆心x
                    double Radius = Math.sqrt((dArcy - para.arrayPoint.get(i - 1).pointY) * (dArcy - para.arrayPoint.get(i - 1).pointY) + (dArcx - para
                            .arrayPoint.get(i - 1).pointX)
                            * (dArcx - para.arrayPoint.get(i - 1).pointX));
                    dDetax = para.arrayPoint.get(i - 1).pointX - dArcx;
                    dDetay = para.arrayPoint.get(i - 1).pointY - dArcy;
                    double dBegAngle = Math.atan2(dDetax, dDetay);
                    dDetax = para.arrayPoint.get(i).pointX - dArcx;
                    dDetay = para.arrayPoint.get(i).pointY - dArcy;
                    double dEndAngle = Math.atan2(dDetax, dDetay);
                    dEndAngle = dEndAngle - dBegAngle;
                    if (dEndAngle < 0) {
                        dEndAngle += 2 * Math.PI;
                    }
                    if (para.arrayPoint
                            .get(i - 1).bulge < 0) {
                        dEndAngle = 2 * Math.PI - dEndAngle;
                    }// 表示优弧
                    if (dEndAngle < 0.0) {
                        dEndAngle += 2 * Math.PI;
                    }
                    double dLength = dEndAngle * Radius;
                    length += dLength;
                } else {
                    length += Utilities.Length(prePos, curPos);
                }
                prePos.setValues(para.arrayPoint.get(i).pointX, para.arrayPoint.get(i).pointY, para.arrayPoint.get(i)
                        .pointH);
            }
            line.setLength(length);
        } else {
            line.setLength(0.0);
        }
        line.setParameter(para.toGson());
        // The record is saved even when no point was removed; save errors are swallowed and give
        // false.
        if (dbm != null) {
            try {
                dbm.saveOrUpdate(line);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 删除多个记录
     *
     * @param listLineNames 其实是主键的值
     */
    public boolean delectStraightLine(List<String> listLineNames) {
        boolean result = false;
        if (dbm != null) {
            try {
                // No transaction is used, so when one delete throws, the names before it stay
                // deleted and the rest are not tried.
                for (String lineName : listLineNames) {
                    dbm.deleteById(LineStraightLine.class, lineName);
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * @param name 判读是否存在该曲线
     */
    public boolean isHaveLineName(String name) {
        boolean result = false;
        LineStraightLine line = queryStraightLineByLineName(name);
        if (line != null) {
            // String.equals compares the stored key exactly; a null or empty name finds no line
            // and gives false.
            if (line.getLineName().equals(name)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * return 返回所有直线的名字
     */
    public List<String> queryAllLineName() {
        List<LineStraightLine> lines = queryAllStraightLine();
        List<String> resultList = new ArrayList<>();
        // Names come back in the order in which findAll returns the records.
        for (LineStraightLine line : lines) {
            resultList.add(line.getLineName());
        }
        return resultList;
    }

    /**
     * return 返回数据表中所有的直线
     */
    public List<LineStraightLine> queryAllStraightLine() {
        List<LineStraightLine> listLines = new ArrayList<>();
        if (dbm != null) {
            try {
                listLines = dbm.findAll(LineStraightLine.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return listLines;
    }

    /**
     * @param name 根据曲线名字（唯一）查询指定的曲线
     */
    public LineStraightLine queryStraightLineByLineName(String name) {
        LineStraightLine line = null;
        // A null or empty name returns null without querying.
        if (dbm != null && !TextUtils.isEmpty(name)) {
            try {
                line = dbm.findById(LineStraightLine.class, name);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return line;
    }

    /**
     * @param minLength
     * @param maxLength
     */
    public List<LineStraightLine> queryStraightLineByTerm(String lineName, String startPointName, String stopPointName,
                                                          double minLength, double maxLength) {
        List<LineStraightLine> listLine = new ArrayList<LineStraightLine>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM TbStraightLine");
        // 根据条件查询匹配项
        if (!TextUtils.isEmpty(lineName)) {
            sql.append(" WHERE");
            // The name filter is a substring match; single quotes in the name are doubled so it
            // stays one SQL literal.
            sql.append(" LineName LIKE '%" + lineName.replace("'", "''") + "%'");
        }

        // The length range applies only when both bounds are non-negative, so a negative bound
        // disables it. Example: lineName "A" with 0 and 100 gives SELECT * FROM TbStraightLine
        // WHERE LineName LIKE '%A%' AND Length BETWEEN 0.0 AND 100.0, with both bounds inclusive.
        if (minLength >= 0 && maxLength >= 0) {
            if (!TextUtils.isEmpty(lineName)) {
                sql.append(" AND");
            } else {
                sql.append(" WHERE");
            }
            sql.append(" Length BETWEEN " + minLength + " AND " + maxLength);
        }

        if (dbm != null) {
            try {
                Cursor cursor = dbm.execQuery(sql.toString());
                // A null cursor makes the method return null rather than an empty list, so callers
                // must handle both.
                if (cursor == null)
                    return null;
                while (cursor.moveToNext()) {
                    // Records are rebuilt column by column from the cursor rather than through the
                    // ORM.
                    LineStraightLine line = new LineStraightLine();
                    line.setLineName(cursor.getString(cursor.getColumnIndex("LineName")));
                    line.setType(cursor.getInt(cursor.getColumnIndex("Type")));
                    line.setWay(cursor.getInt(cursor.getColumnIndex("Way")));
                    line.setLength(cursor.getDouble(cursor.getColumnIndex("Length")));
                    line.setDescribe(cursor.getString(cursor.getColumnIndex("Describe")));
                    line.setParameter(cursor.getString(cursor.getColumnIndex("Parameter")));
                    listLine.add(line);
                }
                cursor.close();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // && binds tighter than ||, so the point-name filter runs when the list is non-empty and a
        // start name is given, or whenever a stop name is given.
        if (listLine.size() > 0 && !TextUtils.isEmpty(startPointName) || !TextUtils.isEmpty(stopPointName)) {
            List<LineStraightLine> tempList = new ArrayList<>();
            LineStraightLine.Para para = null;
            for (LineStraightLine line : listLine) {
                // Start and stop names are read through LineStraightLine.Para, not PolyLinePara; a
                // null name is treated as empty, so it matches no non-empty search text.
                para = LineStraightLine.Para.fromGson(line.getParameter());
                if (para.getStartPointName() == null) para.setStartPointName("");
                if (para.getStopPointName() == null) para.setStopPointName("");
                // When both names are given, both must occur as substrings; otherwise only the
                // given one is checked.
                if (!TextUtils.isEmpty(startPointName) && !TextUtils.isEmpty(stopPointName)) {
                    // 需要同时匹配
                    if (para.getStartPointName().contains(startPointName)
                            && para.getStopPointName().contains(stopPointName)) {
                        tempList.add(line);
                    }
                    continue;
                }
                if (!TextUtils.isEmpty(startPointName) && TextUtils.isEmpty(stopPointName)) {
                    if (para.getStartPointName().contains(startPointName)) {
                        tempList.add(line);
                    }
                    continue;
                }
                if (TextUtils.isEmpty(startPointName) && !TextUtils.isEmpty(stopPointName)) {
                    if (para.getStopPointName().contains(stopPointName)) {
                        tempList.add(line);
                    }
                    continue;
                }
            }
            // The filtered lines replace the SQL result in the same list object.
            listLine.clear();
            listLine.addAll(tempList);
        }
        return listLine;
    }

    /**
     * @param oldName
     * @param newName
     * @param stakeType
     * @param stakeNo
     * @param startMileage
     * @param stakeInterval
     */
    public boolean updateLineName(String oldName, String newName, int stakeType, int stakeNo, double startMileage, double stakeInterval) {
        boolean result = false;
        if (dbm != null) {
            // A missing old name counts as success and nothing is written.
            LineStraightLine line = queryStraightLineByLineName(oldName);
            if (line == null) {
                // 不存在这个线
                return true;
            }
            // These are the same defaults as in addPointForLine: a zero interval or stake number
            // becomes 1.
            if (stakeInterval == 0) {
                stakeInterval = 1;
            }
            if (stakeNo == 0) stakeNo = 1;
            LineStraightLine.PolyLinePara para = LineStraightLine.PolyLinePara.fromGson(line.getParameter());
            para.setStartPointMileage(startMileage);
            para.setStakeoutInterval(stakeInterval);
            para.setStakeType(stakeType);
            para.setStakeNo(stakeNo);
            // The raw UPDATE renames the record in place, resets Type to 1 and stores the new
            // stake settings; the point list and Length are left as they were.
            String sql = "UPDATE TbStraightLine set LineName=? , Type=1, Parameter=? where LineName=?";
            try {
                dbm.getDatabase().execSQL(sql, new Object[]{newName, para.toGson(), oldName});
                result = true;
            } catch (android.database.SQLException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
