/*
 * Holds the projection half of a coordinate system definition and renders it as proj4 text. It
 * covers the projection type, origin, central meridian, false easting and northing, scale,
 * standard parallels, UTM zone and hemisphere, oblique Mercator points and angles, and prime
 * meridian. toProj4Text picks a template by type and builds it from small helpers, and each helper
 * formats numbers through num so none are written in E notation. For the two-point oblique
 * Mercator, twoPointCentre first converts the two points into a centre, an azimuth and a skew,
 * using a fixed eccentricity. The caller appends the ellipsoid, datum shift and units.
 */
package com.garrobex.coordinate;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 描述：投影参数（投影类型、原点纬度、中央子午线、东/北加常数、尺度等）
 * JSON 由 NativeProjectionParamTypeAdapter 读写（NPP_*）
 */
public class NativeProjectionParam implements Serializable {
    private static final long serialVersionUID = -3165927318871650121L;

    // 只有 WGS84/GRS80 的偏心率可用（椭球文本由调用者另外追加），两点斜轴墨卡托据此换算方位角
    private static final double TWO_POINT_ES = 0.00669437999014;

    /**
     * NONE, and any type without its own case, produces +proj=longlat. A null type makes the
     * switch in toProj4Text throw NullPointerException.
     */
    private ProjectionType mPrjType = ProjectionType.NONE; // 投影类型

    private double dOriginLat;          // 原点纬度，度
    private double dCentralMeridian;    // 中央子午线，度（相对起始子午线）
    private double dFalseNorth;         // 北加常数，米
    private double dFalseEast;          // 东加常数，米
    /**
     * Defaults to 1, so a default-constructed object writes +k=1.
     */
    private double dScale = 1;          // 尺度因子

    private double dStandardParallel1;  // 第一标准纬线，度（两点斜轴墨卡托：第一点纬度）
    private double dStandardParallel2;  // 第二标准纬线，度（两点斜轴墨卡托：第二点纬度）

    /**
     * Only the full constructor derives this from the central meridian; setdCentralMeridian leaves
     * it unchanged.
     */
    private int iDividingBelt;          // UTM 带号 1..60
    private boolean bSouthHemis;        // UTM 南半球

    /**
     * Stored only: toProj4Text uses neither axis flag.
     */
    private boolean bXNorth = true;     // X 轴指向北
    private boolean bYEast = true;      // Y 轴指向东

    private double dStandardLon1;       // 两点斜轴墨卡托：第一点经度，度
    private double dStandardLon2;       // 两点斜轴墨卡托：第二点经度，度
    private double dAzimuth;            // RSO：中心线方位角，度
    private double dAzimuthSkew;        // RSO：纠正格网与斜格网夹角，度
    private double dPM;                 // 起始子午线相对格林尼治的经度，度

    public NativeProjectionParam() {
    }

    /**
     * Derives the UTM zone from the central meridian as floor((λ + 180) / 6) + 1. So 117° gives
     * floor(297 / 6) + 1 = 50, and −3° gives floor(177 / 6) + 1 = 30.
     */
    public NativeProjectionParam(ProjectionType prjType, double originLat, double centralMeridian,
            double falseNorth, double falseEast, double scale, boolean xNorth, boolean yEast) {
        mPrjType = prjType;
        dOriginLat = originLat;
        dCentralMeridian = centralMeridian;
        dFalseNorth = falseNorth;
        dFalseEast = falseEast;
        dScale = scale;
        bXNorth = xNorth;
        bYEast = yEast;
        // 中央子午线所在的 UTM 带
        iDividingBelt = (int) Math.floor((centralMeridian + 180) / 6) + 1;
    }

    public ProjectionType getPrjType() {
        return mPrjType;
    }

    public void setPrjType(ProjectionType prjType) {
        mPrjType = prjType;
    }

    public double getdOriginLat() {
        return dOriginLat;
    }

    public void setdOriginLat(double value) {
        dOriginLat = value;
    }

    public double getdCentralMeridian() {
        return dCentralMeridian;
    }

    public void setdCentralMeridian(double value) {
        dCentralMeridian = value;
    }

    public double getdFalseNorth() {
        return dFalseNorth;
    }

    public void setdFalseNorth(double value) {
        dFalseNorth = value;
    }

    public double getdFalseEast() {
        return dFalseEast;
    }

    public void setdFalseEast(double value) {
        dFalseEast = value;
    }

    public double getdScale() {
        return dScale;
    }

    public void setdScale(double value) {
        dScale = value;
    }

    public double getdStandardParallel1() {
        return dStandardParallel1;
    }

    public void setdStandardParallel1(double value) {
        dStandardParallel1 = value;
    }

    public double getdStandardParallel2() {
        return dStandardParallel2;
    }

    public void setdStandardParallel2(double value) {
        dStandardParallel2 = value;
    }

    public int getiDividingBelt() {
        return iDividingBelt;
    }

    public void setdDividingBelt(int value) {
        iDividingBelt = value;
    }

    public boolean getHemisphereSouth() {
        return bSouthHemis;
    }

    public void setSouthHemis(boolean value) {
        bSouthHemis = value;
    }

    public boolean getXNorth() {
        return bXNorth;
    }

    public void setXNorth(boolean value) {
        bXNorth = value;
    }

    public boolean getYEast() {
        return bYEast;
    }

    public void setYEast(boolean value) {
        bYEast = value;
    }

    public double getdStandardLon1() {
        return dStandardLon1;
    }

    public void setdStandardLon1(double value) {
        dStandardLon1 = value;
    }

    public double getdStandardLon2() {
        return dStandardLon2;
    }

    public void setdStandardLon2(double value) {
        dStandardLon2 = value;
    }

    public double getdAzimuth() {
        return dAzimuth;
    }

    public void setdAzimuth(double value) {
        dAzimuth = value;
    }

    public double getdAzimuthSkew() {
        return dAzimuthSkew;
    }

    public void setdAzimuthSkew(double value) {
        dAzimuthSkew = value;
    }

    public double getdPM() {
        return dPM;
    }

    public void setdPM(double value) {
        dPM = value;
    }

    /**
     * 获得投影部分的 proj4text 串（椭球、七参数、单位由调用者追加）
     *
     * @return String: proj4text
     */
    public String toProj4Text() {
        // Each branch joins helper fragments in a fixed order: any lat_1/lat_2 first, then origin,
        // then scale, then false origin. Types whose branch leaves out scale() ignore dScale.
        String txt;
        switch (mPrjType) {
            case eACER:     // Albers 等积圆锥
                txt = "+proj=aea" + twoParallels() + origin() + falseOrigin();
                break;
            case eBonne:
                // Bonne takes its single standard parallel from the origin latitude, so lat_1 and
                // lat_0 are equal.
                txt = "+proj=bonne +lat_1=" + num(dOriginLat) + origin() + falseOrigin();
                break;
            case eEC:       // 等距圆锥
                txt = "+proj=eqdc" + twoParallels() + origin() + falseOrigin();
                break;
            case eLCC1SP:
                // One-parallel LCC reuses the origin latitude as lat_1 and writes the scale factor
                // in place of a second parallel.
                txt = "+proj=lcc +lat_1=" + num(dOriginLat) + origin() + scale() + falseOrigin();
                break;
            case eLCC2SP:
                txt = "+proj=lcc" + twoParallels() + origin() + falseOrigin();
                break;
            case eMercator:
                txt = "+proj=merc" + origin() + scale() + falseOrigin();
                break;
            case ePolyconic:
                txt = "+proj=poly" + origin() + falseOrigin();
                break;
            case eTM:
            case eTM3:
                txt = "+proj=tmerc" + origin() + scale() + falseOrigin();
                break;
            case eUTM:
                // UTM returns at once with only the zone and hemisphere, so zone 50 in the south
                // gives "+proj=utm +zone=50 +south". The origin, false constants, scale and the
                // +pm suffix are all skipped.
                return "+proj=utm +zone=" + iDividingBelt + (bSouthHemis ? " +south" : "");
            case eCass:
                txt = "+proj=cass" + origin() + falseOrigin();
                break;
            case eSterea:   // 斜轴赤平（双重）
                txt = "+proj=sterea" + origin() + scale() + falseOrigin();
                break;
            case eStere:
                txt = "+proj=stere" + origin() + falseOrigin();
                break;
            case eTcea:
                txt = "+proj=tcea" + origin() + scale() + falseOrigin();
                break;
            case eHOM2:
                // The centre point, azimuth and skew come from twoPointCentre rather than from
                // stored fields.
                txt = "+proj=omerc" + twoPointCentre() + scale() + falseOrigin() + " +no_uoff";
                break;
            case eRSO:
                // RSO writes the stored centre-line azimuth and grid skew directly, using the
                // origin latitude and central meridian as the centre.
                txt = "+proj=omerc +lat_0=" + num(dOriginLat) + " +lonc=" + num(dCentralMeridian)
                        + " +alpha=" + num(dAzimuth) + " +gamma=" + num(dAzimuthSkew)
                        + scale() + falseOrigin() + " +no_uoff";
                break;
            default:        // 无投影：经纬度
                txt = "+proj=longlat";
                break;
        }
        // A prime meridian of exactly 0 adds nothing, so Greenwich stays implicit; 2.5 adds "
        // +pm=2.5".
        if (dPM != 0) {
            txt += " +pm=" + num(dPM);
        }
        return txt;
    }

    private String origin() {
        return " +lat_0=" + num(dOriginLat) + " +lon_0=" + num(dCentralMeridian);
    }

    private String twoParallels() {
        return " +lat_1=" + num(dStandardParallel1) + " +lat_2=" + num(dStandardParallel2);
    }

    private String scale() {
        return " +k=" + num(dScale);
    }

    private String falseOrigin() {
        return " +x_0=" + num(dFalseEast) + " +y_0=" + num(dFalseNorth);
    }

    /**
     * 两点式斜轴墨卡托（中心纬度 + 中心线上两点）换算为 proj4j 可读的中心点式
     * （+lat_0 +lonc +alpha +gamma，纠正角等于中心线方位角），公式同 PROJ omerc 两点模式
     */
    private String twoPointCentre() {
        // Works in radians with the fixed es. lam1 and lam2 are the two points' longitudes, and
        // the standard parallels hold their latitudes.
        double es = TWO_POINT_ES;
        double e = Math.sqrt(es);
        double phi0 = Math.toRadians(dOriginLat);
        double lam1 = Math.toRadians(dStandardLon1);
        double lam2 = Math.toRadians(dStandardLon2);
        double com = Math.sqrt(1 - es);
        double b, d, f, eConst;
        // Away from the equator, B, D, F and E depend on the origin latitude. Within 1e-10 rad of
        // the equator they reduce to B = 1/√(1 − es) and D = F = E = 1.
        if (Math.abs(phi0) > 1E-10) {
            double sinPhi0 = Math.sin(phi0);
            double cosPhi0 = Math.cos(phi0);
            double con = 1 - es * sinPhi0 * sinPhi0;
            b = Math.sqrt(1 + es * Math.pow(cosPhi0, 4) / (1 - es));
            d = b * com / (cosPhi0 * Math.sqrt(con));
            f = d * d - 1;
            // D² − 1 is clamped at 0 before the square root, and the root takes the sign of the
            // hemisphere. So F = D + √(D² − 1) in the north and D − √(D² − 1) in the south.
            if (f <= 0) {
                f = 0;
            } else {
                f = Math.sqrt(f);
                if (phi0 < 0) {
                    f = -f;
                }
            }
            f += d;
            eConst = f * Math.pow(tsfn(phi0, e), b);
        } else {
            b = 1 / com;
            d = 1;
            f = 1;
            eConst = 1;
        }
        // H and L are tsfn of each point's latitude raised to the power B; P compares the two, and
        // J compares E² with their product.
        double h = Math.pow(tsfn(Math.toRadians(dStandardParallel1), e), b);
        double l = Math.pow(tsfn(Math.toRadians(dStandardParallel2), e), b);
        double f2 = eConst / h;
        double p = (l - h) / (l + h);
        double j = eConst * eConst;
        j = (j - l * h) / (j + l * h);
        // When the points straddle ±180°, lam2 shifts by 2π so the two are compared the short way
        // round. For 179° and −179° the difference is 358°, so lam2 becomes 181° and the
        // difference becomes −2°.
        double dLam = lam1 - lam2;
        if (dLam < -Math.PI) {
            lam2 -= 2 * Math.PI;
        } else if (dLam > Math.PI) {
            lam2 += 2 * Math.PI;
        }
        // Longitude of the line's central meridian, wrapped into [−π, π] by adjlon.
        double lam0 = adjlon(0.5 * (lam1 + lam2) - Math.atan(j * Math.tan(0.5 * b * (lam1 - lam2)) / p) / b);
        double gamma0 = Math.atan(2 * Math.sin(b * adjlon(lam1 - lam0)) / (f2 - 1 / f2));
        double alpha = Math.toDegrees(Math.asin(d * Math.sin(gamma0)));
        double lonc = Math.toDegrees(lam0 + Math.asin(0.5 * (f - 1 / f) * Math.tan(gamma0)) / b);
        // gamma is written equal to alpha, so the rectified grid angle equals the centre-line
        // azimuth.
        return " +lat_0=" + num(dOriginLat) + " +lonc=" + num(lonc) + " +alpha=" + num(alpha)
                + " +gamma=" + num(alpha);
    }

    /**
     * Returns tan(π/4 − φ/2) divided by ((1 − e·sinφ)/(1 + e·sinφ))^(e/2). At φ = 0 both parts are
     * 1, so the result is 1.
     */
    private static double tsfn(double phi, double e) {
        double sinPhi = Math.sin(phi);
        return Math.tan(0.5 * (Math.PI / 2 - phi)) / Math.pow((1 - e * sinPhi) / (1 + e * sinPhi), 0.5 * e);
    }

    /**
     * Adds or subtracts whole turns until the angle lies in [−π, π]; 4 rad becomes 4 − 2π ≈
     * −2.283.
     */
    private static double adjlon(double lon) {
        while (lon > Math.PI) {
            lon -= 2 * Math.PI;
        }
        while (lon < -Math.PI) {
            lon += 2 * Math.PI;
        }
        return lon;
    }

    // 不用科学计数法（proj4j 把角度里的 E 当作东经标记）
    private static String num(double value) {
        // BigDecimal.valueOf rejects NaN and infinities, so those are returned as Java's own "NaN"
        // or "Infinity" text.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        // valueOf takes Double.toString's shortest digits, then trailing zeros are stripped and
        // the number is written without an exponent. So 500000.0 becomes "500000", 1.0E-7 becomes
        // "0.0000001" and 6.0 becomes "6".
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
