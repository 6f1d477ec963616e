/*
 * Intersects two circles given by centre north, east and radius, returning both crossing points,
 * or null when there are none.
 */
package com.garrobex.utils;

import com.garrobex.constants.Circle;

/**
 * 两圆交点（距离交会），坐标为北、东，单位米
 */
public class CirIntersect {
    private Circle mCircle1;
    private Circle mCircle2;

    public CirIntersect(Circle circle1, Circle circle2) {
        mCircle1 = circle1;
        mCircle2 = circle2;
    }

    /**
     * 计算交点
     *
     * @return {n1, e1, n2, e2}；两圆不相交（相离、内含或同心）时返回 null，相切时两点相同
     */
    public double[] intersect() {
        double dn = mCircle2.getN() - mCircle1.getN();
        double de = mCircle2.getE() - mCircle1.getE();
        double d = Math.sqrt(dn * dn + de * de);
        double r1 = mCircle1.getR();
        double r2 = mCircle2.getR();
        if (d == 0 || d > r1 + r2 || d < Math.abs(r1 - r2)) {
            return null;
        }
        // 圆心连线上的垂足到圆心 1 的距离，及垂线半长
        double a = (r1 * r1 - r2 * r2 + d * d) / (2 * d);
        // Math.max keeps a tiny negative r1² - a², caused by rounding when the circles just touch,
        // from producing NaN; h is then 0.
        double h = Math.sqrt(Math.max(r1 * r1 - a * a, 0));
        double n0 = mCircle1.getN() + a * dn / d;
        double e0 = mCircle1.getE() + a * de / d;
        // Example: centres (0, 0) and (0, 8), both radii 5, give a = 4 and h = 3. The foot is (0,
        // 4), and the points are (3, 4) and (-3, 4) as north, east.
        return new double[] {
                n0 + h * de / d, e0 - h * dn / d,
                n0 - h * de / d, e0 + h * dn / d };
    }
}
