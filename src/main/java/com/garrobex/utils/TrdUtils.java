/*
 * Turns a road alignment stored as comma-separated .trd text into objects, rebuilds its geometry,
 * samples it and writes it back. The objects are horizontal elements (straight, transition curve,
 * circular arc), intersection points, chainage breaks (stop chains), vertical profile points,
 * cross-section bands, and the superelevation and widening points that adjust those bands.
 * recalPXQ rebuilds the element list from intersection points and derives vertical-curve start and
 * end values; calElement passes each element's end on as the next element's start. The sampling,
 * height and offset methods then walk the element list by chainage, and stop chains are applied
 * both ways to turn internal chainage into a displayed K-label and back. Shared static state is
 * the sError field, cleared by both file readers, and the CoordTransf static-transform flag, which
 * createTZDPoint switches on for the length of its sampling loop.
 */
package com.garrobex.utils;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.garrobex.constants.CoordType;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.databases.Project;
import com.vividsolutions.jts.geom.Coordinate;
import org.osmdroid.util.GeoPoint;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class TrdUtils {

    /**
     * 定义相关常量
     */
    public static final String dl = "/GarrobexSurvey/Road/";   //路线库文件
    /**
     * Folder name under a project directory. deleteTZDFile uses the same "/road/" text directly,
     * whether it removes one file or the whole folder.
     */
    public static final String TZ = "/road/";       //特征库文件

    /**
     * Cross-section row types. getTRDFromFile puts any row type from 41 to 47 into the left or
     * right section list, so a new cross-section type must stay inside that range to be read at
     * all.
     */
    public static final int TYPE_HDM_JDCD = 41;
    public static final int TYPE_HDM_FJDCD = 42;
    public static final int TYPE_HDM_RXD = 43;
    public static final int TYPE_HDM_YLJ = 44;
    public static final int TYPE_HDM_TLJ = 45;
    public static final int TYPE_HDM_ZYFGD = 46;
    public static final int TYPE_HDM_CFD = 47;

    /**
     * Superelevation row types. The reader accepts 48 to 59 for this record kind. Interpolation in
     * getHeightFromCS and pointAlongOffset acts only on type 51 pairs; other types leave the
     * section's own slope in place between their points.
     */
    public static final int TYPE_HSM_CG_LINEAR = 51;
    public static final int TYPE_HSM_CG_CUBIC_PARA = 52;
    public static final int TYPE_HSM_CG_END = 59;

    /**
     * Widening row types. The reader accepts 60 to 62 for this record kind, and only type 61 pairs
     * are linearly interpolated in getHeightFromCS and pointAlongOffset.
     */
    public static final int TYPE_HSM_JK_LINEAR = 61;
    public static final int TYPE_HSM_JK_CUBIC_PARA = 62;
    public static final int TYPE_HSM_JK_END = 62;

    /**
     * Vertical profile point types. getHeight and pointAlongOffset compare against the literals 31
     * and 32: a 31 point joins grade lines with no curve, and a 32 point carries a vertical curve
     * of radius fCircleRadius.
     */
    public static final int TYPE_SQX_BROKEN = 31;
    public static final int TYPE_SQX_SLOPE = 32;

    /**
     * Shared status text, reset to empty by getTRDFromFile and getTRDTZFromFile. getNextStep
     * reports through its own StringBuilder parameter of the same name, not through this field.
     */
    public static String sError = "";

    /**
     * One horizontal alignment element. iType 0 is a straight, 1 a transition curve and 2 a
     * circular arc. fN, fE, fDirect and fDistance describe the element's start, and its end lies
     * at chainage fDistance + fLength. fDirect is an azimuth in radians measured from north toward
     * east: the code advances north by its cosine and east by its sine.
     */
    public static class TRDElement implements Serializable {
        public int iID;             //用于表示是第几个元素
        public int iType;           //用于表示该元素的类型
        public double fN;           //用于表示当前N值
        public double fE;           //用于表示当前E值
        public double fDirect;      //用于表示元素的方向角
        public double fDistance;    //用于表示当前里程值
        public int iTurn;           //用于表示转向，小于0为左转，否则为右转
        public double fStartRadius; //用于表示起始半径
        public double fEndRadius;   //用于表示结束半径
        public double fLength;      //用于表示当前元素长度
        /**
         * recalPXQ passes this flag to calElement as dAutoCalDubian. A true value keeps the
         * element's own stored fDirect instead of taking the end heading of the element before it.
         */
        public boolean bUseCustom;
        /**
         * Chainage shift that recalPXQ accumulates from the stop chains lying at or before this
         * element. savePXQ adds it to the last element's fDistance when it writes the #head line.
         */
        public double fDistanceDelta;
    }

    /**
     * 计算下一个元素的里程、N、E、方向角信息
     *
     * @param el             当前元素
     * @param nextEl         下一个元素，计算结果写入其中
     * @param dAutoCalDubian 为true时不计算方向角
     */
    public static void calElement(TRDElement el, TRDElement nextEl, boolean dAutoCalDubian) {
        // The next element starts where this one ends, so start chainage 100 with length 50 gives
        // nextEl.fDistance 150. Only nextEl's chainage, N, E and, unless suppressed, fDirect are
        // written; its radii, length and turn are left as the caller set them.
        nextEl.fDistance = el.fDistance + el.fLength;
        //当类型为直线的时候，计算方式如下
        if (el.iType == 0) {
            //正常计算N和E   正常进行方向角计算   更新当前的里程信息
            nextEl.fN = el.fN + el.fLength * Math.cos(el.fDirect);
            // Straight case, together with the N line above: the start moves along the azimuth.
            // With fDirect 0 and length 50 from N 1000, the next start is at N 1050 and E is
            // unchanged; with fDirect π/2 the whole move goes east.
            nextEl.fE = el.fE + el.fLength * Math.sin(el.fDirect);
            // When dAutoCalDubian is true, nextEl.fDirect is left untouched in every branch, so it
            // keeps whatever heading it already held, for example one read from the file.
            if (dAutoCalDubian) {
                //当dAutoCalDubian为true的时候，不计算方向角信息
            } else {
                //当dAutoCalDubian为false的时候，计算方向角信息
                nextEl.fDirect = el.fDirect;            //方向角保持一致
            }
        }
        //当类型为缓和曲线
        else if (el.iType == 1) {
            // A start radius of 0 selects the series that depends on the end radius alone. If both
            // radii are equal and non-zero, none of the transition branches matches, and nextEl
            // receives only its new fDistance.
            if (el.fStartRadius == 0) {         //当起始半径为0，计算公式如下
                // R holds end radius times length, the single constant of this series; an end
                // radius of 500 with length 100 gives R = 50000.
                double R = el.fEndRadius * el.fLength;
                double L = el.fLength;

                // N_m is the offset along the start tangent and E_m the offset across it, both
                // from a truncated series. With L 100 and R 50000, the second term of N_m is 100^5
                // / (40 × 50000²) = 0.1, so N_m is about 99.9. E_m starts near −100³ / 300000 =
                // −3.333, a left-side offset.
                double N_m = L - Math.pow(L, 5) / (40 * Math.pow(R, 2)) + Math.pow(el.fLength, 9) / (3456 * Math.pow(R, 4)) - Math.pow(el.fLength, 13) / (599040 * Math.pow(R, 6));
                double E_m = -Math.pow(el.fLength, 3) / (6 * R) + Math.pow(el.fLength, 7) / (336 * Math.pow(R, 3)) - Math.pow(el.fLength, 11) / (42240 * Math.pow(R, 5)) + Math.pow(el.fLength, 15) / (9676800 * Math.pow(R, 7));

                //如果是左转曲线，则计算方向角
                if (el.iTurn < 0) {
                    if (dAutoCalDubian) {
                    } else {
                        // A left turn lowers the heading by L²/(2R). Since R is end radius × L,
                        // this equals L / (2 × end radius); for L 100 and R 50000 it is 0.1 rad.
                        nextEl.fDirect = el.fDirect - Math.pow(el.fLength, 2) / (2 * R);
                    }
                }
                //如果是右转曲线，则计算方向角
                else {
                    // A right turn, meaning iTurn ≥ 0 and so including the default 0, mirrors the
                    // lateral offset to the right side before the rotation below.
                    E_m = -E_m;
                    if (dAutoCalDubian) {
                    } else {
                        nextEl.fDirect = el.fDirect + Math.pow(el.fLength, 2) / (2 * R);
                    }
                }
                //计算该缓和曲线的N和E
                nextEl.fN = el.fN + N_m * Math.cos(el.fDirect) - E_m * Math.sin(el.fDirect);
                // Together with the N line above, this rotates the local offset (N_m, E_m) by the
                // start azimuth el.fDirect, not by the new heading, and adds it to the start
                // point. For fDirect 0 the result is simply N + N_m and E + E_m.
                nextEl.fE = el.fE + N_m * Math.sin(el.fDirect) + E_m * Math.cos(el.fDirect);
            } else { //当fStartRadius有值的时候
                // Transition that ends at radius 0 and starts from radius R. Here RL = R × L plays
                // the part the product played in the branch above, and the series carries terms in
                // both R and RL.
                if (el.fEndRadius == 0) {           //当结束半径为0，计算方式如下
                    double R = el.fStartRadius;
                    double L = el.fLength;
                    double RL = R * L;
                    double N_m = L - Math.pow(L, 3) / (6 * Math.pow(R, 2)) + Math.pow(L, 4) / (8 * R * RL) - Math.pow(el.fLength, 5) / (40 * Math.pow(RL, 2)) + Math.pow(el.fLength, 5) / (120 * Math.pow(R, 4)) - Math.pow(el.fLength, 6) / (72 * Math.pow(R, 3) * RL) + Math.pow(el.fLength, 7) / (112 * Math.pow(R, 2) * Math.pow(RL, 2)) - Math.pow(el.fLength, 8) / (384 * R * Math.pow(RL, 3)) + Math.pow(el.fLength, 9) / (3456 * Math.pow(RL, 4)) - Math.pow(el.fLength, 7) / (5040 * Math.pow(R, 6)) + Math.pow(el.fLength, 8) / (1920 * Math.pow(R, 5) * RL) - Math.pow(el.fLength, 9) / (1728 * Math.pow(R, 4) * Math.pow(RL, 2)) + Math.pow(el.fLength, 10) / (2880 * Math.pow(R, 3) * Math.pow(RL, 3)) - Math.pow(el.fLength, 11) / (8448 * Math.pow(R, 2) * Math.pow(RL, 4)) + Math.pow(el.fLength, 12) / (46080 * R * Math.pow(RL, 5)) - Math.pow(el.fLength, 13) / (599040 * Math.pow(RL, 6));
                    double E_m = -Math.pow(el.fLength, 2) / (2 * R) + Math.pow(el.fLength, 3) / (6 * RL) + Math.pow(el.fLength, 4) / (24 * Math.pow(R, 3)) - Math.pow(el.fLength, 5) / (20 * Math.pow(R, 2) * RL) + Math.pow(el.fLength, 6) / (48 * R * Math.pow(RL, 2)) - Math.pow(el.fLength, 7) / (336 * Math.pow(RL, 3)) - Math.pow(el.fLength, 6) / (720 * Math.pow(R, 5)) + Math.pow(el.fLength, 7) / (336 * Math.pow(R, 4) * RL) - Math.pow(el.fLength, 8) / (384 * Math.pow(R, 3) * Math.pow(RL, 2)) + Math.pow(el.fLength, 9) / (864 * Math.pow(R, 2) * Math.pow(RL, 3)) - Math.pow(el.fLength, 10) / (3840 * R * Math.pow(RL, 4)) + Math.pow(el.fLength, 11) / (42240 * Math.pow(RL, 5)) + Math.pow(el.fLength, 8) / (40320 * Math.pow(R, 7)) - Math.pow(el.fLength, 9) / (12960 * Math.pow(R, 6) * RL) + Math.pow(el.fLength, 10) / (9600 * Math.pow(R, 5) * Math.pow(RL, 2)) - Math.pow(el.fLength, 11) / (12672 * Math.pow(R, 4) * Math.pow(RL, 3)) + Math.pow(el.fLength, 12) / (27648 * Math.pow(R, 3) * Math.pow(RL, 4)) - Math.pow(el.fLength, 13) / (99840 * Math.pow(R, 2) * Math.pow(RL, 5)) + Math.pow(el.fLength, 14) / (645120 * R * Math.pow(RL, 6)) - Math.pow(el.fLength, 15) / (9676800 * Math.pow(RL, 7));
                    //如果是左转曲线，则计算方向角
                    if (el.iTurn < 0) {
                        if (dAutoCalDubian) {

                        } else {
                            // Left-turn heading change L²/(2RL), which equals L/(2R); a start
                            // radius of 500 with length 100 gives 0.1 rad.
                            nextEl.fDirect = el.fDirect - Math.pow(el.fLength, 2) / (2 * RL);
                        }
                    }
                    //如果是右转曲线，则计算方向角
                    else {
                        // A right turn mirrors the lateral offset, as in the other transition
                        // branches, before the same rotation into N and E.
                        E_m = -E_m;
                        if (dAutoCalDubian) {

                        } else {
                            nextEl.fDirect = el.fDirect + Math.pow(el.fLength, 2) / (2 * RL);
                        }
                    }
                    //计算该缓和曲线的N和E
                    nextEl.fN = el.fN + N_m * Math.cos(el.fDirect) - E_m * Math.sin(el.fDirect);
                    nextEl.fE = el.fE + N_m * Math.sin(el.fDirect) + E_m * Math.cos(el.fDirect);
                }
                //当起始半径大于结束半径的时候，计算公式如下
                else if (el.fStartRadius > el.fEndRadius) {
                    // Tightening transition: R is the start radius and A the end radius, and the
                    // constant of the series depends on both, as computed below.
                    double R = el.fStartRadius;
                    double A = el.fEndRadius;
                    double L = el.fLength;

                    // RL = R·A·L / (R − A), which is positive because R > A. With R 1000, A 500
                    // and L 100, RL = 1000·500·100 / 500 = 100000.
                    double RL = R * A * L / (R - A);
                    // N_m and E_m are built up over several statements from the same style of
                    // series. The term signs differ from those in the opening-radius branch
                    // further down.
                    double N_m = L - Math.pow(L, 3) / (6 * Math.pow(R, 2)) - Math.pow(L, 4) / (8 * R * RL);
                    N_m = N_m - Math.pow(L, 5) / (40 * Math.pow(RL, 2)) + Math.pow(el.fLength, 5) / (120 * Math.pow(R, 4)) + Math.pow(el.fLength, 6) / (72 * Math.pow(R, 3) * RL);
                    N_m = N_m + Math.pow(el.fLength, 7) / (112 * Math.pow(R, 2) * Math.pow(RL, 2)) + Math.pow(el.fLength, 8) / (384 * R * Math.pow(RL, 3)) + Math.pow(el.fLength, 9) / (3456 * Math.pow(RL, 4)) - Math.pow(el.fLength, 7) / (5040 * Math.pow(R, 6));
                    N_m = N_m - Math.pow(el.fLength, 8) / (1920 * Math.pow(R, 5) * RL) - Math.pow(el.fLength, 9) / (1728 * Math.pow(R, 4) * Math.pow(RL, 2)) - Math.pow(el.fLength, 10) / (2880 * Math.pow(R, 3) * Math.pow(RL, 3)) - Math.pow(el.fLength, 11) / (8448 * Math.pow(R, 2) * Math.pow(RL, 4)) - Math.pow(el.fLength, 12) / (46080 * R * Math.pow(RL, 5)) - Math.pow(el.fLength, 13) / (599040 * Math.pow(RL, 6));
                    double E_m = -Math.pow(el.fLength, 2) / (2 * R) - Math.pow(el.fLength, 3) / (6 * RL) + Math.pow(el.fLength, 4) / (24 * Math.pow(R, 3));
                    E_m = E_m + Math.pow(el.fLength, 5) / (20 * Math.pow(R, 2) * RL) + Math.pow(el.fLength, 6) / (48 * R * Math.pow(RL, 2)) + Math.pow(el.fLength, 7) / (336 * Math.pow(RL, 3)) - Math.pow(el.fLength, 6) / (720 * Math.pow(R, 5));
                    E_m = E_m - Math.pow(el.fLength, 7) / (336 * Math.pow(R, 4) * RL) - Math.pow(el.fLength, 8) / (384 * Math.pow(R, 3) * Math.pow(RL, 2)) - Math.pow(el.fLength, 9) / (864 * Math.pow(R, 2) * Math.pow(RL, 3)) - Math.pow(el.fLength, 10) / (3840 * R * Math.pow(RL, 4)) - Math.pow(el.fLength, 11) / (42240 * Math.pow(RL, 5));
                    E_m = E_m + Math.pow(el.fLength, 8) / (40320 * Math.pow(R, 7)) + Math.pow(el.fLength, 9) / (12960 * Math.pow(R, 6) * RL) + Math.pow(el.fLength, 10) / (9600 * Math.pow(R, 5) * Math.pow(RL, 2)) + Math.pow(el.fLength, 11) / (12672 * Math.pow(R, 4) * Math.pow(RL, 3)) + Math.pow(el.fLength, 12) / (27648 * Math.pow(R, 3) * Math.pow(RL, 4)) + Math.pow(el.fLength, 13) / (99840 * Math.pow(R, 2) * Math.pow(RL, 5)) + Math.pow(el.fLength, 14) / (645120 * R * Math.pow(RL, 6)) + Math.pow(el.fLength, 15) / (9676800 * Math.pow(RL, 7));
                    //如果是左转曲线，则计算方向角
                    if (el.iTurn < 0) {
                        if (dAutoCalDubian) {
                        } else {
                            // The heading change in this branch is L/R + L²/(2RL). With the
                            // numbers above that is 0.1 + 0.05 = 0.15 rad, subtracted for a left
                            // turn and added for a right turn.
                            nextEl.fDirect = el.fDirect - (el.fLength / R + el.fLength * el.fLength / (2 * RL));
                        }
                    }
                    //如果是右转曲线，则计算方向角
                    else {
                        E_m = -E_m;
                        if (dAutoCalDubian) {
                        } else {
                            nextEl.fDirect = el.fDirect + (el.fLength / R + el.fLength * el.fLength / (2 * RL));
                        }
                    }
                    //计算该缓和曲线的N和E
                    nextEl.fN = el.fN + N_m * Math.cos(el.fDirect) - E_m * Math.sin(el.fDirect);
                    nextEl.fE = el.fE + N_m * Math.sin(el.fDirect) + E_m * Math.cos(el.fDirect);
                }
                //当起始半径小于结束半径的时候
                else if (el.fStartRadius < el.fEndRadius) {
                    // Opening transition: RL = R·A·L / (A − R), which is positive because A > R.
                    // With R 500, A 1000 and L 100, RL = 500·1000·100 / 500 = 100000.
                    double R = el.fStartRadius;
                    double A = el.fEndRadius;
                    double L = el.fLength;

                    double RL = R * A * L / (A - R);
                    double N_m = L - Math.pow(L, 3) / (6 * Math.pow(R, 2)) + Math.pow(L, 4) / (8 * R * RL) - Math.pow(L, 5) / (40 * Math.pow(RL, 2)) + Math.pow(el.fLength, 5) / (120 * Math.pow(R, 4));
                    N_m = N_m - Math.pow(el.fLength, 6) / (72 * Math.pow(R, 3) * RL) + Math.pow(el.fLength, 7) / (112 * Math.pow(R, 2) * Math.pow(RL, 2)) - Math.pow(el.fLength, 8) / (384 * R * Math.pow(RL, 3)) + Math.pow(el.fLength, 9) / (3456 * Math.pow(RL, 4)) - Math.pow(el.fLength, 7) / (5040 * Math.pow(R, 6));
                    N_m = N_m + Math.pow(el.fLength, 8) / (1920 * Math.pow(R, 5) * RL) - Math.pow(el.fLength, 9) / (1728 * Math.pow(R, 4) * Math.pow(RL, 2)) + Math.pow(el.fLength, 10) / (2880 * Math.pow(R, 3) * Math.pow(RL, 3)) - Math.pow(el.fLength, 11) / (8448 * Math.pow(R, 2) * Math.pow(RL, 4)) + Math.pow(el.fLength, 12) / (46080 * R * Math.pow(RL, 5));
                    N_m = N_m - Math.pow(el.fLength, 13) / (599040 * Math.pow(RL, 6));

                    double E_m = -Math.pow(el.fLength, 2) / (2 * R) + Math.pow(el.fLength, 3) / (6 * RL) + Math.pow(el.fLength, 4) / (24 * Math.pow(R, 3));
                    E_m = E_m - Math.pow(el.fLength, 5) / (20 * Math.pow(R, 2) * RL) + Math.pow(el.fLength, 6) / (48 * R * Math.pow(RL, 2)) - Math.pow(el.fLength, 7) / (336 * Math.pow(RL, 3)) - Math.pow(el.fLength, 6) / (720 * Math.pow(R, 5));
                    E_m = E_m + Math.pow(el.fLength, 7) / (336 * Math.pow(R, 4) * RL) - Math.pow(el.fLength, 8) / (384 * Math.pow(R, 3) * Math.pow(RL, 2)) + Math.pow(el.fLength, 9) / (864 * Math.pow(R, 2) * Math.pow(RL, 3)) - Math.pow(el.fLength, 10) / (3840 * R * Math.pow(RL, 4)) + Math.pow(el.fLength, 11) / (42240 * Math.pow(RL, 5));
                    E_m = E_m + Math.pow(el.fLength, 8) / (40320 * Math.pow(R, 7)) - Math.pow(el.fLength, 9) / (12960 * Math.pow(R, 6) * RL) + Math.pow(el.fLength, 10) / (9600 * Math.pow(R, 5) * Math.pow(RL, 2)) - Math.pow(el.fLength, 11) / (12672 * Math.pow(R, 4) * Math.pow(RL, 3));
                    E_m = E_m + Math.pow(el.fLength, 12) / (27648 * Math.pow(R, 3) * Math.pow(RL, 4)) - Math.pow(el.fLength, 13) / (99840 * Math.pow(R, 2) * Math.pow(RL, 5)) + Math.pow(el.fLength, 14) / (645120 * R * Math.pow(RL, 6)) - Math.pow(el.fLength, 15) / (9676800 * Math.pow(RL, 7));
                    //如果是左转曲线，则计算方向角
                    if (el.iTurn < 0) {
                        if (dAutoCalDubian) {

                        } else {
                            // The heading change here is L/R − L²/(2RL). With the numbers above
                            // that is 0.2 − 0.05 = 0.15 rad.
                            nextEl.fDirect = el.fDirect - (el.fLength / R - el.fLength * el.fLength / (2 * RL));
                        }
                    }
                    //如果是右转曲线，则计算方向角
                    else {
                        E_m = -E_m;     //如果右转，则需要乘上-1
                        if (dAutoCalDubian) {

                        } else {
                            nextEl.fDirect = el.fDirect + (el.fLength / R - el.fLength * el.fLength / (2 * RL));
                        }
                    }
                    //计算该缓和曲线的N和E
                    nextEl.fN = el.fN + N_m * Math.cos(el.fDirect) - E_m * Math.sin(el.fDirect);
                    nextEl.fE = el.fE + N_m * Math.sin(el.fDirect) + E_m * Math.cos(el.fDirect);
                }
            }
        }
        //当类型为圆弧
        else if (el.iType == 2) {
            // Arc of radius fStartRadius; fEndRadius is not read in this branch. alpha is the
            // angle turned: length 100 on radius 500 gives 0.2 rad.
            double R = el.fStartRadius;
            double alpha = el.fLength / R;

            //如果是左转曲线，则计算方向角
            double E_m;
            double N_m;
            // N_m = 2R·sin(α/2)·cos(α/2) = R·sin α, and |E_m| = 2R·sin²(α/2) = R(1 − cos α). For R
            // 500 and α 0.2 that is about 99.33 along and 9.97 across, negative across for a left
            // turn. A radius of 0 makes alpha infinite and the offsets NaN.
            if (el.iTurn < 0) {
                //用于计算E和N的值
                N_m = 2 * R * Math.sin(alpha / 2) * Math.cos(alpha / 2);
                E_m = - 2 * R * Math.sin(alpha / 2) * Math.sin(alpha / 2);

                if (dAutoCalDubian) {
                } else {
                    nextEl.fDirect = el.fDirect - alpha;
                }
            }
            //如果是右转曲线，则计算方向角
            else {
                N_m = 2 * R * Math.sin(alpha / 2) * Math.cos(alpha / 2);
                E_m = 2 * R * Math.sin(alpha / 2) * Math.sin(alpha / 2);
                if (dAutoCalDubian) {

                } else {
                    nextEl.fDirect = el.fDirect + alpha;
                }
            }
            //计算该圆弧的N和E
            nextEl.fN = el.fN + N_m * Math.cos(el.fDirect) - E_m * Math.sin(el.fDirect);
            // Same start-azimuth rotation as in the transition case, applied to the arc's chord
            // components.
            nextEl.fE = el.fE + N_m * Math.sin(el.fDirect) + E_m * Math.cos(el.fDirect);
        }
    }


    /**
     * Samples the whole alignment into TRDTZ points. A straight gives one point at its start, plus
     * its end when it is the last element; transitions and arcs give one point every bStep from
     * their start. Each point keeps grid N and E and gets Lat/Lon from
     * CoordUtils.coordTransByCoordDatum using the project's datum. points is cleared first, and
     * the method returns 0 when it completes.
     */
    public static int createTZDPoint(Project project, ArrayList allElements, ArrayList points, float bStep, AsyncTask task) {
        points.clear();
        double currentCumuLength = 0;
        double counter = 0;
        double fx;
        double fy;

        // Turns on CoordTransf's static transform mode, with staticCR cleared, for the whole
        // sampling run. It is switched back off after the loop, so calls into CoordTransf made in
        // between see the static mode.
        CoordTransf.bUseStaticTransf = true;
        CoordTransf.staticCR = null;
        for (int i = 0; i < allElements.size(); i++) {
            TRDElement eea = (TRDElement) allElements.get(i);
            // Straight: its start point is added with iType 1. getNearbyRoadMiles uses that marker
            // to treat consecutive such points as a segment to project onto.
            if (eea.iType == 0) {
                Position3d utmCordTmp = new Position3d(eea.fN, eea.fE, 0);
                Position3d llaCordTmp = CoordUtils.coordTransByCoordDatum(project, utmCordTmp, CoordType.CT_NEH);
                TRDTZ point = new TRDTZ();
                point.Lat = llaCordTmp.getLat();
                point.Lon = llaCordTmp.getLon();
                point.N = utmCordTmp.getX();
                point.E = utmCordTmp.getY();
                // version 1 marks a point whose N, E and dRealMiles are filled, the same meaning
                // getTRDTZFromFile gives it when reading points back.
                point.version = 1;
                point.dRealMiles = eea.fDistance;
                point.iType = 1;
                points.add(point);
                // When the last element is a straight, its end point is also needed. It is placed
                // fLength along fDirect at chainage fDistance + fLength. For other straights, the
                // next element's first sample covers the join.
                if (i == allElements.size() - 1) {
                    double ffN = eea.fN + eea.fLength * Math.cos(eea.fDirect);
                    double ffE = eea.fE + eea.fLength * Math.sin(eea.fDirect);
                    Position3d utmCord = new Position3d(ffN, ffE, 0);
                    Position3d llaCord = CoordUtils.coordTransByCoordDatum(project, utmCord, CoordType.CT_NEH);
                    TRDTZ point1 = new TRDTZ();
                    point1.Lat = llaCord.getLat();
                    point1.Lon = llaCord.getLon();
                    point1.N = utmCord.getX();
                    point1.E = utmCord.getY();
                    point1.version = 1;
                    point1.dRealMiles = eea.fDistance + eea.fLength;
                    point1.iType = 1;
                    points.add(point1);
                }
            } else if (eea.iType == 1) {
                // counter is the distance into this element and currentCumuLength its start
                // chainage, so each sample gets dRealMiles = start + counter.
                currentCumuLength = eea.fDistance;
                counter = 0;
                boolean bFinished = false;
                while (!bFinished) {
                    //do some visual refresh
                    if ((points.size() % 1000) == 0 && task != null) {
                        // Progress is reported when the point count is a multiple of 1000, which
                        // includes an empty list. The task is asked by reflection for a public
                        // OurProgress(Integer) method, and any failure there, including a task
                        // class without that method, is ignored.
                        try {
                            Method compute = task.getClass().getMethod("OurProgress", new Class[]{Integer.class});
                            compute.invoke(task, new Object[]{new Integer((int) (currentCumuLength + counter))});
                        } catch (Exception e) {

                        }
                    }
                    // On the last element the counter is clamped to fLength and the loop ends
                    // after that sample, so the true end point is emitted. On other elements the
                    // loop stops before reaching fLength. Example: with length 25 and step 10, an
                    // inner element gives samples 0, 10 and 20, and the last element gives 0, 10,
                    // 20 and 25.
                    if (i == allElements.size() - 1) {
                        if (counter >= eea.fLength) {
                            counter = eea.fLength;
                            bFinished = true;
                        }
                    } else if (counter >= eea.fLength) {
                        break;
                    }
                    // transition curve offsets from series expansion, by radius configuration
                    if (eea.fStartRadius == 0) {

                        // fx runs along the start tangent and fy across it. The series is the same
                        // one calElement uses, with counter in place of the full length; fy starts
                        // on the left and is flipped for right turns just below.
                        fx = counter - 1. / 40 * Math.pow(counter, 5.) / Math.pow((eea.fEndRadius * eea.fLength), 2.) + 1. / 3456 * Math.pow(counter, 9.) / Math.pow((eea.fEndRadius * eea.fLength), 4.) - 1. / 599040 * Math.pow(counter, 13.) / Math.pow((eea.fEndRadius * eea.fLength), 6.);

                        fy = -1. / 6 * Math.pow(counter, 3.) / (eea.fEndRadius * eea.fLength) + 1. / 336 * Math.pow(counter, 7.) / Math.pow((eea.fEndRadius * eea.fLength), 3.) - 1. / 42240 * Math.pow(counter, 11.) / Math.pow((eea.fEndRadius * eea.fLength), 5.) + 1. / 9676800 * Math.pow(counter, 15.) / Math.pow((eea.fEndRadius * eea.fLength), 7.);
                        if (eea.iTurn >= 0) fy = -1 * fy;
                        // Rotates the local offset by the element's start azimuth and adds the
                        // start point, as calElement does for the element's end.
                        double tdfN = eea.fN + Math.cos(eea.fDirect) * fx - Math.sin(eea.fDirect) * fy;
                        double tdfE = eea.fE + Math.sin(eea.fDirect) * fx + Math.cos(eea.fDirect) * fy;

                        Position3d utmCord = new Position3d(tdfN, tdfE, 0);
                        Position3d llaCord = CoordUtils.coordTransByCoordDatum(project, utmCord, CoordType.CT_NEH);
                        TRDTZ point = new TRDTZ();
                        point.Lat = llaCord.getLat();
                        point.Lon = llaCord.getLon();
                        point.N = utmCord.getX();
                        point.E = utmCord.getY();
                        point.dRealMiles = currentCumuLength + counter;
                        point.version = 1;
                        // The first sample and the clamped final sample are marked iType 1;
                        // intermediate samples keep the default 0.
                        if (counter == 0) point.iType = 1;
                        if (bFinished) point.iType = 1;
                        points.add(point);
                    } else if (eea.fEndRadius == 0) {
                        double a = eea.fLength * eea.fStartRadius;

                        fx = counter - 1. / 6 * Math.pow(counter, 3.) / Math.pow(eea.fStartRadius, 2.) + 1. / 8 * Math.pow(counter, 4.) / (eea.fStartRadius * a) - 1. / 40 * Math.pow(counter, 5.) / Math.pow(a, 2.) + 1. / 120 * Math.pow(counter, 5) / Math.pow(eea.fStartRadius, 4.) - 1. / 72 * Math.pow(counter, 6) / (Math.pow(eea.fStartRadius, 3.) * a) + 1. / 112 * Math.pow(counter, 7) / (Math.pow(eea.fStartRadius, 2.) * Math.pow(a, 2.)) - 1. / 384 * Math.pow(counter, 8) / (eea.fStartRadius * Math.pow(a, 3)) + 1. / 3456 * Math.pow(counter, 9) / Math.pow(a, 4.) - 1. / 5040 * Math.pow(counter, 7) / Math.pow(eea.fStartRadius, 6.) + 1. / 1920 * Math.pow(counter, 8) / (Math.pow(eea.fStartRadius, 5.) * a) - 1. / 1728 * Math.pow(counter, 9) / (Math.pow(eea.fStartRadius, 4.) * Math.pow(a, 2.)) + 1. / 2880 * Math.pow(counter, 10) / (Math.pow(eea.fStartRadius, 3.) * Math.pow(a, 3.)) - 1. / 8448 * Math.pow(counter, 11) / (Math.pow(eea.fStartRadius, 2.) * Math.pow(a, 4.)) + 1. / 46080 * Math.pow(counter, 12) / (eea.fStartRadius * Math.pow(a, 5.)) - 1. / 599040 * Math.pow(counter, 13) / Math.pow(a, 6.);

                        fy = -1. / 2 * Math.pow(counter, 2.) / eea.fStartRadius + 1. / 6 * Math.pow(counter, 3.) / a + 1. / 24 * Math.pow(counter, 4.) / Math.pow(eea.fStartRadius, 3.) - 1. / 20 * Math.pow(counter, 5.) / (Math.pow(eea.fStartRadius, 2.) * a) + 1. / 48 * Math.pow(counter, 6.) / (eea.fStartRadius * Math.pow(a, 2.)) - 1. / 336 * Math.pow(counter, 7.) / Math.pow(a, 3.) - 1. / 720 * Math.pow(counter, 6.) / Math.pow(eea.fStartRadius, 5.) + 1. / 336 * Math.pow(counter, 7.) / (Math.pow(eea.fStartRadius, 4.) * a) - 1. / 384 * Math.pow(counter, 8.) / (Math.pow(eea.fStartRadius, 3.) * Math.pow(a, 2.)) + 1. / 864 * Math.pow(counter, 9.) / (Math.pow(eea.fStartRadius, 2.) * Math.pow(a, 3.)) - 1. / 3840 * Math.pow(counter, 10.) / (eea.fStartRadius * Math.pow(a, 4.)) + 1. / 42240 * Math.pow(counter, 11.) / Math.pow(a, 5.) + 1. / 40320 * Math.pow(counter, 8.) / Math.pow(eea.fStartRadius, 7.) - 1. / 12960 * Math.pow(counter, 9.) / (Math.pow(eea.fStartRadius, 6.) * a) + 1. / 9600 * Math.pow(counter, 10.) / (Math.pow(eea.fStartRadius, 5.) * Math.pow(a, 2.)) - 1. / 12672 * Math.pow(counter, 11.) / (Math.pow(eea.fStartRadius, 4.) * Math.pow(a, 3.)) + 1. / 27648 * Math.pow(counter, 12.) / (Math.pow(eea.fStartRadius, 3.) * Math.pow(a, 4.)) - 1. / 99840 * Math.pow(counter, 13.) / (Math.pow(eea.fStartRadius, 2.) * Math.pow(a, 5.)) + 1. / 645120 * Math.pow(counter, 14.) / (eea.fStartRadius * Math.pow(a, 6.)) - 1. / 9676800 * Math.pow(counter, 15.) / Math.pow(a, 7.);
                        if (eea.iTurn >= 0) fy = -1 * fy;
                        double tdfN = eea.fN + Math.cos(eea.fDirect) * fx - Math.sin(eea.fDirect) * fy;
                        double tdfE = eea.fE + Math.sin(eea.fDirect) * fx + Math.cos(eea.fDirect) * fy;

                        Position3d utmCord = new Position3d(tdfN, tdfE, 0);
                        Position3d llaCord = CoordUtils.coordTransByCoordDatum(project, utmCord, CoordType.CT_NEH);
                        TRDTZ point = new TRDTZ();
                        point.Lat = llaCord.getLat();
                        point.Lon = llaCord.getLon();
                        point.N = utmCord.getX();
                        point.E = utmCord.getY();
                        point.version = 1;
                        point.dRealMiles = currentCumuLength + counter;
                        if (counter == 0) point.iType = 1;
                        if (bFinished) point.iType = 1;
                        points.add(point);
                    } else if (eea.fStartRadius > eea.fEndRadius) {
                        // Tightening transition: a = R_start·R_end·L / (R_start − R_end), the same
                        // constant calElement calls RL.
                        double a = (eea.fStartRadius * eea.fEndRadius * eea.fLength) / (eea.fStartRadius - eea.fEndRadius);

                        fx = counter - 1. / 6 * Math.pow(counter, 3.) / Math.pow(eea.fStartRadius, 2.) - 1. / 8 * Math.pow(counter, 4.) / (eea.fStartRadius * a) - 1. / 40 * Math.pow(counter, 5.) / Math.pow(a, 2.) + 1. / 120 * Math.pow(counter, 5) / Math.pow(eea.fStartRadius, 4.) + 1. / 72 * Math.pow(counter, 6) / (Math.pow(eea.fStartRadius, 3.) * a) + 1. / 112 * Math.pow(counter, 7) / (Math.pow(eea.fStartRadius, 2.) * Math.pow(a, 2.)) + 1. / 384 * Math.pow(counter, 8) / (eea.fStartRadius * Math.pow(a, 3)) + 1. / 3456 * Math.pow(counter, 9) / Math.pow(a, 4.) - 1. / 5040 * Math.pow(counter, 7) / Math.pow(eea.fStartRadius, 6.) - 1. / 1920 * Math.pow(counter, 8) / (Math.pow(eea.fStartRadius, 5.) * a) - 1. / 1728 * Math.pow(counter, 9) / (Math.pow(eea.fStartRadius, 4.) * Math.pow(a, 2.)) - 1. / 2880 * Math.pow(counter, 10) / (Math.pow(eea.fStartRadius, 3.) * Math.pow(a, 3.)) - 1. / 8448 * Math.pow(counter, 11) / (Math.pow(eea.fStartRadius, 2.) * Math.pow(a, 4.)) - 1. / 46080 * Math.pow(counter, 12) / (eea.fStartRadius * Math.pow(a, 5.)) - 1. / 599040 * Math.pow(counter, 13) / Math.pow(a, 6.);

                        fy = -1. / 2 * Math.pow(counter, 2.) / eea.fStartRadius - 1. / 6 * Math.pow(counter, 3.) / a + 1. / 24 * Math.pow(counter, 4.) / Math.pow(eea.fStartRadius, 3.) + 1. / 20 * Math.pow(counter, 5.) / (Math.pow(eea.fStartRadius, 2.) * a) + 1. / 48 * Math.pow(counter, 6.) / (eea.fStartRadius * Math.pow(a, 2.)) + 1. / 336 * Math.pow(counter, 7.) / Math.pow(a, 3.) - 1. / 720 * Math.pow(counter, 6.) / Math.pow(eea.fStartRadius, 5.) - 1. / 336 * Math.pow(counter, 7.) / (Math.pow(eea.fStartRadius, 4.) * a) - 1. / 384 * Math.pow(counter, 8.) / (Math.pow(eea.fStartRadius, 3.) * Math.pow(a, 2.)) - 1. / 864 * Math.pow(counter, 9.) / (Math.pow(eea.fStartRadius, 2.) * Math.pow(a, 3.)) - 1. / 3840 * Math.pow(counter, 10.) / (eea.fStartRadius * Math.pow(a, 4.)) - 1. / 42240 * Math.pow(counter, 11.) / Math.pow(a, 5.) + 1. / 40320 * Math.pow(counter, 8.) / Math.pow(eea.fStartRadius, 7.) + 1. / 12960 * Math.pow(counter, 9.) / (Math.pow(eea.fStartRadius, 6.) * a) + 1. / 9600 * Math.pow(counter, 10.) / (Math.pow(eea.fStartRadius, 5.) * Math.pow(a, 2.)) + 1. / 12672 * Math.pow(counter, 11.) / (Math.pow(eea.fStartRadius, 4.) * Math.pow(a, 3.)) + 1. / 27648 * Math.pow(counter, 12.) / (Math.pow(eea.fStartRadius, 3.) * Math.pow(a, 4.)) + 1. / 99840 * Math.pow(counter, 13.) / (Math.pow(eea.fStartRadius, 2.) * Math.pow(a, 5.)) + 1. / 645120 * Math.pow(counter, 14.) / (eea.fStartRadius * Math.pow(a, 6.)) + 1. / 9676800 * Math.pow(counter, 15.) / Math.pow(a, 7.);

                        if (eea.iTurn >= 0) fy = -1 * fy;
                        double tdfN = eea.fN + Math.cos(eea.fDirect) * fx - Math.sin(eea.fDirect) * fy;
                        double tdfE = eea.fE + Math.sin(eea.fDirect) * fx + Math.cos(eea.fDirect) * fy;

                        Position3d utmCord = new Position3d(tdfN, tdfE, 0);
                        Position3d llaCord = CoordUtils.coordTransByCoordDatum(project, utmCord, CoordType.CT_NEH);
                        TRDTZ point = new TRDTZ();
                        point.Lat = llaCord.getLat();
                        point.Lon = llaCord.getLon();
                        point.N = utmCord.getX();
                        point.E = utmCord.getY();
                        point.version = 1;

                        point.dRealMiles = currentCumuLength + counter;
                        if (counter == 0) point.iType = 1;
                        if (bFinished) point.iType = 1;
                        points.add(point);
                    } else if (eea.fStartRadius < eea.fEndRadius) {
                        // Opening transition: a = R_start·R_end·L / (R_end − R_start). If both
                        // radii are equal and non-zero, no branch matches, so the element adds no
                        // points while its counter still runs to the end.
                        double a = (eea.fStartRadius * eea.fEndRadius * eea.fLength) / (eea.fEndRadius - eea.fStartRadius);

                        fx = counter - 1. / 6 * Math.pow(counter, 3.) / Math.pow(eea.fStartRadius, 2.) + 1. / 8 * Math.pow(counter, 4.) / (eea.fStartRadius * a) - 1. / 40 * Math.pow(counter, 5.) / Math.pow(a, 2.) + 1. / 120 * Math.pow(counter, 5) / Math.pow(eea.fStartRadius, 4.) - 1. / 72 * Math.pow(counter, 6) / (Math.pow(eea.fStartRadius, 3.) * a) + 1. / 112 * Math.pow(counter, 7) / (Math.pow(eea.fStartRadius, 2.) * Math.pow(a, 2.)) - 1. / 384 * Math.pow(counter, 8) / (eea.fStartRadius * Math.pow(a, 3)) + 1. / 3456 * Math.pow(counter, 9) / Math.pow(a, 4.) - 1. / 5040 * Math.pow(counter, 7) / Math.pow(eea.fStartRadius, 6.) + 1. / 1920 * Math.pow(counter, 8) / (Math.pow(eea.fStartRadius, 5.) * a) - 1. / 1728 * Math.pow(counter, 9) / (Math.pow(eea.fStartRadius, 4.) * Math.pow(a, 2.)) + 1. / 2880 * Math.pow(counter, 10) / (Math.pow(eea.fStartRadius, 3.) * Math.pow(a, 3.)) - 1. / 8448 * Math.pow(counter, 11) / (Math.pow(eea.fStartRadius, 2.) * Math.pow(a, 4.)) + 1. / 46080 * Math.pow(counter, 12) / (eea.fStartRadius * Math.pow(a, 5.)) - 1. / 599040 * Math.pow(counter, 13) / Math.pow(a, 6.);

                        fy = -1. / 2 * Math.pow(counter, 2.) / eea.fStartRadius + 1. / 6 * Math.pow(counter, 3.) / a + 1. / 24 * Math.pow(counter, 4.) / Math.pow(eea.fStartRadius, 3.) - 1. / 20 * Math.pow(counter, 5.) / (Math.pow(eea.fStartRadius, 2.) * a) + 1. / 48 * Math.pow(counter, 6.) / (eea.fStartRadius * Math.pow(a, 2.)) - 1. / 336 * Math.pow(counter, 7.) / Math.pow(a, 3.) - 1. / 720 * Math.pow(counter, 6.) / Math.pow(eea.fStartRadius, 5.) + 1. / 336 * Math.pow(counter, 7.) / (Math.pow(eea.fStartRadius, 4.) * a) - 1. / 384 * Math.pow(counter, 8.) / (Math.pow(eea.fStartRadius, 3.) * Math.pow(a, 2.)) + 1. / 864 * Math.pow(counter, 9.) / (Math.pow(eea.fStartRadius, 2.) * Math.pow(a, 3.)) - 1. / 3840 * Math.pow(counter, 10.) / (eea.fStartRadius * Math.pow(a, 4.)) + 1. / 42240 * Math.pow(counter, 11.) / Math.pow(a, 5.) + 1. / 40320 * Math.pow(counter, 8.) / Math.pow(eea.fStartRadius, 7.) - 1. / 12960 * Math.pow(counter, 9.) / (Math.pow(eea.fStartRadius, 6.) * a) + 1. / 9600 * Math.pow(counter, 10.) / (Math.pow(eea.fStartRadius, 5.) * Math.pow(a, 2.)) - 1. / 12672 * Math.pow(counter, 11.) / (Math.pow(eea.fStartRadius, 4.) * Math.pow(a, 3.)) + 1. / 27648 * Math.pow(counter, 12.) / (Math.pow(eea.fStartRadius, 3.) * Math.pow(a, 4.)) - 1. / 99840 * Math.pow(counter, 13.) / (Math.pow(eea.fStartRadius, 2.) * Math.pow(a, 5.)) + 1. / 645120 * Math.pow(counter, 14.) / (eea.fStartRadius * Math.pow(a, 6.)) - 1. / 9676800 * Math.pow(counter, 15.) / Math.pow(a, 7.);

                        if (eea.iTurn >= 0) fy = -1 * fy;
                        double tdfN = eea.fN + Math.cos(eea.fDirect) * fx - Math.sin(eea.fDirect) * fy;
                        double tdfE = eea.fE + Math.sin(eea.fDirect) * fx + Math.cos(eea.fDirect) * fy;

                        Position3d utmCord = new Position3d(tdfN, tdfE, 0);
                        Position3d llaCord = CoordUtils.coordTransByCoordDatum(project, utmCord, CoordType.CT_NEH);
                        TRDTZ point = new TRDTZ();
                        point.Lat = llaCord.getLat();
                        point.Lon = llaCord.getLon();
                        point.N = utmCord.getX();
                        point.E = utmCord.getY();
                        point.version = 1;

                        point.dRealMiles = currentCumuLength + counter;
                        if (counter == 0) point.iType = 1;
                        if (bFinished) point.iType = 1;
                        points.add(point);
                    }


                    // Advances by the step. With a bStep of 0 or less the counter never reaches
                    // fLength, so the loop does not finish.
                    counter += bStep;
                }
            } else if (eea.iType == 2) {
                currentCumuLength = eea.fDistance;
                counter = 0;
                boolean bFinished = false;
                while (!bFinished) {
                    //do some visual refresh
                    if ((points.size() % 1000) == 0 && task != null) {
                        try {
                            Method compute = task.getClass().getMethod("OurProgress", new Class[]{Integer.class});
                            compute.invoke(task, new Object[]{new Integer((int) (currentCumuLength + counter))});
                        } catch (Exception e) {

                        }
                    }
                    if (i == allElements.size() - 1) {
                        if (counter >= eea.fLength) {
                            counter = eea.fLength;
                            bFinished = true;
                        }
                    } else if (counter >= eea.fLength) {
                        break;
                    }

                    if (eea.iTurn < 0) {
                        // fxEull is the diameter 2R, so fx = R·sin(c/R) and fy = R(1 − cos(c/R)).
                        // With R 500 and counter 100, fx ≈ 99.33 and fy ≈ 9.97, negative for a
                        // left turn.
                        double fxEull = eea.fStartRadius * 2.0;
                        fx = fxEull * Math.sin(counter / fxEull) * Math.cos(counter / fxEull);
                        fy = -2.0 * eea.fStartRadius * Math.sin(counter / fxEull) * Math.sin(counter / fxEull);
                    } else {
                        double fxEull = eea.fStartRadius * 2.0;
                        fx = fxEull * Math.sin(counter / fxEull) * Math.cos(counter / fxEull);
                        fy = fxEull * Math.sin(counter / fxEull) * Math.sin(counter / fxEull);
                    }
                    // Same start-azimuth rotation as for the transition samples.
                    double tdfN = eea.fN + Math.cos(eea.fDirect) * fx - Math.sin(eea.fDirect) * fy;
                    double tdfE = eea.fE + Math.sin(eea.fDirect) * fx + Math.cos(eea.fDirect) * fy;

                    Position3d utmCord = new Position3d(tdfN, tdfE, 0);
                    Position3d llaCord = CoordUtils.coordTransByCoordDatum(project, utmCord, CoordType.CT_NEH);
                    TRDTZ point = new TRDTZ();
                    point.Lat = llaCord.getLat();
                    point.Lon = llaCord.getLon();
                    point.N = utmCord.getX();
                    point.E = utmCord.getY();
                    point.version = 1;
                    point.dRealMiles = currentCumuLength + counter;
                    if (counter == 0) point.iType = 1;
                    if (bFinished) point.iType = 1;
                    points.add(point);


                    counter += bStep;

                }

            }
        }
        CoordTransf.bUseStaticTransf = false;
        return 0;
    }

	/**
	 * 创建轨迹边界点
	 *
	 * @param trElementList        轨迹元素
	 * @param trPointList          边界点
	 * @param interval             间隔
	 * @param displayList          显示里程信息
	 * @param heightList           高程信息
	 * @param PK_INTERVAL          间隔等级
	 * @param dBeginDisMile        起始边界点距离计算起点的距离
	 * @return 始终返回0
	 */
	public static int createTZDPointNM(ArrayList<TRDElement> trElementList,
									   ArrayList<TRDTZ> trPointList,
									   float interval, ArrayList displayList, ArrayList heightList,
									   double PK_INTERVAL, double dBeginDisMile) { // dBeginDisMile:起始边界点的距离计算起点的距离
		// fUndoDistance is the chainage of the next point to emit. It starts at dBeginDisMile and
		// is carried from element to element, so the spacing continues across joins. Points here
		// store N in Lat and E in Lon with no datum conversion, and iID numbers them from 1 in
		// output order.
		trPointList.clear();
		double dAssociatedWithRealMilesInterval = interval;
		double fUndoDistance = dBeginDisMile;
		int iPointIdTemp = 1;
		for (int i = 0; i < trElementList.size(); i++) {
			TRDElement pTRElement = trElementList.get(i);
			// Skips elements that start after the pending chainage, and elements of zero or
			// negative length.
			if (fUndoDistance < pTRElement.fDistance || pTRElement.fLength <= 0)
				continue;
			double fNextDistance = fUndoDistance + dAssociatedWithRealMilesInterval;

			boolean bIsLastElement = false;
			// 判断是否够一个整段
			if (fUndoDistance - pTRElement.fDistance > pTRElement.fLength) {
				if (pTRElement.fDistance + pTRElement.fLength < fUndoDistance) {
					fNextDistance = fUndoDistance;
				}
				fUndoDistance = pTRElement.fDistance + pTRElement.fLength;//补全整段
				bIsLastElement = true;//到最后一个元素
			}

			// Straight: each point lies (fUndoDistance − fDistance) along fDirect from the element
			// start.
			if (pTRElement.iType == 0) {
				while (true) {
					TRDTZ pPoint = new TRDTZ();
					pPoint.iID = iPointIdTemp++;
					pPoint.Lat = pTRElement.fN + (fUndoDistance - pTRElement.fDistance)
							* Math.cos(pTRElement.fDirect);
					pPoint.Lon = pTRElement.fE + (fUndoDistance - pTRElement.fDistance)
							* Math.sin(pTRElement.fDirect);

					// displayList is read as a list of TRDStopChain and heightList as
					// TRDVerticalPro. The label comes from getDisplayMilesFromDisplay, with
					// PK_INTERVAL added as an offset, and the height from getHeight at the same
					// chainage.
					String strKM = getDisplayMilesFromDisplay(fUndoDistance, displayList, PK_INTERVAL);
					pPoint.sBeginMiles = strKM;
					double h1 = 0;
					h1 = getHeight(heightList, fUndoDistance);
					pPoint.height = h1;
					trPointList.add(pPoint);

					if (bIsLastElement) {
						//处理整段完成
						break;
					}
					// If the next spacing would pass the element end, the end point itself is
					// added with iType 1 and the loop stops. The carried chainage then lies beyond
					// the end: with end 600, last point 580 and interval 40, the tail is at 600
					// and the next element resumes at 620.
					fNextDistance = fUndoDistance + dAssociatedWithRealMilesInterval;
					if (!bIsLastElement && fNextDistance > pTRElement.fDistance + pTRElement.fLength) {
						// 添加尾点
						TRDTZ pPoint2 = new TRDTZ();
						pPoint2.iID = iPointIdTemp++;
						pPoint2.Lat = pTRElement.fN + pTRElement.fLength
								* Math.cos(pTRElement.fDirect);
						pPoint2.Lon = pTRElement.fE + pTRElement.fLength
								* Math.sin(pTRElement.fDirect);
						strKM = getDisplayMilesFromDisplay(pTRElement.fDistance + pTRElement.fLength, displayList, PK_INTERVAL);
						pPoint2.sBeginMiles = strKM;

						h1 = getHeight(heightList, pTRElement.fDistance + pTRElement.fLength);
						pPoint2.height = h1;
						pPoint2.iType = 1;//尾点
						trPointList.add(pPoint2);
						break;
					}
					fUndoDistance = fNextDistance;
				}
				// Carries the first chainage beyond this element into the next one. In the
				// end-point-only case this restores the chainage saved at the top of the element.
				fUndoDistance = fNextDistance;
			} else if (pTRElement.iType == 1) {
				while (true) {
					// fS is the distance into the transition. The four branches below evaluate the
					// same series as createTZDPoint and are selected by the same radius tests.
					double fS = fUndoDistance - pTRElement.fDistance;
					double fX = 0;
					double fY = 0;
					if (pTRElement.fStartRadius == 0) {
						double s = pTRElement.fEndRadius * pTRElement.fLength;
						fX = fS - Math.pow(fS, 5) / (40 * Math.pow(s, 2))
								+ Math.pow(fS, 9) / (3456 *
								Math.pow(s, 4)) - Math.pow(fS, 13) / (599040 * Math.pow(s, 6));
						fY = -Math.pow(fS, 3) / (6 * s) + Math.pow(fS, 7) / (336 *
								Math.pow(s, 3))
								- Math.pow(fS, 11) / (42240 * Math.pow(s, 5)) + Math.pow(fS, 15) /
								(9676800 * Math.pow(s, 7));
						if (pTRElement.iTurn >= 0)
							fY = -fY;
					} else if (pTRElement.fEndRadius == 0) {
						double s = pTRElement.fStartRadius * pTRElement.fLength;
						fX = fS - Math.pow(fS, 3) / (6 * Math.pow(pTRElement.fStartRadius, 2))
								+ Math.pow(fS, 4) / (8 * pTRElement.fStartRadius * s) -
								Math.pow(fS, 5) / (40 * Math.pow(s, 2)) +
								Math.pow(fS, 5) / (120 * Math.pow(pTRElement.fStartRadius, 4)) -
								Math.pow(fS, 6) / (72 * Math.pow(pTRElement.fStartRadius, 3) * s) +
								Math.pow(fS, 7) / (112 * Math.pow(pTRElement.fStartRadius, 2) * Math.pow(s, 2)) -
								Math.pow(fS, 8) / (384 * pTRElement.fStartRadius * Math.pow(s, 3)) +
								Math.pow(fS, 9) / (3456 * Math.pow(s, 4)) -
								Math.pow(fS, 7) / (5040 * Math.pow(pTRElement.fStartRadius, 6)) +
								Math.pow(fS, 8) / (1920 * Math.pow(pTRElement.fStartRadius, 5) * s) -
								Math.pow(fS, 9) / (1728 * Math.pow(pTRElement.fStartRadius, 4) * Math.pow(s, 2)) +
								Math.pow(fS, 10) / (2880 * Math.pow(pTRElement.fStartRadius, 3) * Math.pow(s, 3)) -
								Math.pow(fS, 11) / (8448 * Math.pow(pTRElement.fStartRadius, 2) * Math.pow(s, 4)) +
								Math.pow(fS, 12) / (46080 * pTRElement.fStartRadius * Math.pow(s, 5)) -
								Math.pow(fS, 13) / (599040 * Math.pow(s, 6));

						fY = -Math.pow(fS, 2) / (2 * pTRElement.fStartRadius) + Math.pow(fS, 3) / (6 * s) +
								Math.pow(fS, 4) / (24 *
										Math.pow(pTRElement.fStartRadius, 3)) - Math.pow(fS, 5) / (20 * Math.pow(pTRElement.fStartRadius, 2) * s) +
								Math.pow(fS, 6) / (48 * pTRElement.fStartRadius * Math.pow(s, 2)) - Math.pow(fS, 7) / (336 * Math.pow(s, 3)) -
								Math.pow(fS, 6) / (720 * Math.pow(pTRElement.fStartRadius, 5)) + Math.pow(fS, 7) / (336 * Math.pow(pTRElement.fStartRadius, 4) * s) -
								Math.pow(fS, 8) / (384 * Math.pow(pTRElement.fStartRadius, 3) * Math.pow(s, 2)) + Math.pow(fS, 9) / (864 * Math.pow(pTRElement.fStartRadius, 2) * Math.pow(s, 3)) -
								Math.pow(fS, 10) / (3840 * pTRElement.fStartRadius * Math.pow(s, 4)) + Math.pow(fS, 11) / (42240 * Math.pow(s, 5)) +
								Math.pow(fS, 8) / (40320 * Math.pow(pTRElement.fStartRadius, 7)) - Math.pow(fS, 9) / (12960 * Math.pow(pTRElement.fStartRadius, 6) * s) +
								Math.pow(fS, 10) / (9600 * Math.pow(pTRElement.fStartRadius, 5) * Math.pow(s, 2)) - Math.pow(fS, 11) / (12672 * Math.pow(pTRElement.fStartRadius, 4) * Math.pow(s, 3)) +
								Math.pow(fS, 12) / (27648 * Math.pow(pTRElement.fStartRadius, 3) * Math.pow(s, 4)) - Math.pow(fS, 13) / (99840 * Math.pow(pTRElement.fStartRadius, 2) * Math.pow(s, 5)) +
								Math.pow(fS, 14) / (645120 * pTRElement.fStartRadius * Math.pow(s, 6)) - Math.pow(fS, 15) / (9676800 * Math.pow(s, 7));

						if (pTRElement.iTurn >= 0)
							fY = -fY;
					} else if (pTRElement.fStartRadius > pTRElement.fEndRadius) {
						double s = (pTRElement.fStartRadius * pTRElement.fEndRadius * pTRElement.fLength) /
								(pTRElement.fStartRadius - pTRElement.fEndRadius);
						fX = fS - Math.pow(fS, 3) / (6 * Math.pow(pTRElement.fStartRadius, 2)) -
								Math.pow(fS, 4) / (8 * pTRElement.fStartRadius * s) - Math.pow(fS, 5) / (40 * Math.pow(s, 2)) +
								Math.pow(fS, 5) / (120 * Math.pow(pTRElement.fStartRadius, 4)) + Math.pow(fS, 6) / (72 * Math.pow(pTRElement.fStartRadius, 3) * s) +
								Math.pow(fS, 7) / (112 * Math.pow(pTRElement.fStartRadius, 2) * Math.pow(s, 2)) + Math.pow(fS, 8) / (384 * pTRElement.fStartRadius * Math.pow(s, 3)) +
								Math.pow(fS, 9) / (3456 * Math.pow(s, 4)) - Math.pow(fS, 7) / (5040 * Math.pow(pTRElement.fStartRadius, 6)) -
								Math.pow(fS, 8) / (1920 * Math.pow(pTRElement.fStartRadius, 5) * s) - Math.pow(fS, 9) / (1728 * Math.pow(pTRElement.fStartRadius, 4) * Math.pow(s, 2)) -
								Math.pow(fS, 10) / (2880 * Math.pow(pTRElement.fStartRadius, 3) * Math.pow(s, 3)) - Math.pow(fS, 11) / (8448 * Math.pow(pTRElement.fStartRadius, 2) * Math.pow(s, 4)) -
								Math.pow(fS, 12) / (46080 * pTRElement.fStartRadius * Math.pow(s, 5)) - Math.pow(fS, 13) / (599040 * Math.pow(s, 6));

						fY = -Math.pow(fS, 2) / (2 * pTRElement.fStartRadius) - Math.pow(fS, 3) / (6 * s) +
								Math.pow(fS, 4) / (24 *
										Math.pow(pTRElement.fStartRadius, 3)) + Math.pow(fS, 5) / (20 * Math.pow(pTRElement.fStartRadius, 2) * s) +
								Math.pow(fS, 6) / (48 * pTRElement.fStartRadius * Math.pow(s, 2)) + Math.pow(fS, 7) / (336 * Math.pow(s, 3)) -
								Math.pow(fS, 6) / (720 * Math.pow(pTRElement.fStartRadius, 5)) - Math.pow(fS, 7) / (336 * Math.pow(pTRElement.fStartRadius, 4) * s) -
								Math.pow(fS, 8) / (384 * Math.pow(pTRElement.fStartRadius, 3) * Math.pow(s, 2)) - Math.pow(fS, 9) / (864 * Math.pow(pTRElement.fStartRadius, 2) * Math.pow(s, 3)) -
								Math.pow(fS, 10) / (3840 * pTRElement.fStartRadius * Math.pow(s, 4)) - Math.pow(fS, 11) / (42240 * Math.pow(s, 5)) +
								Math.pow(fS, 8) / (40320 * Math.pow(pTRElement.fStartRadius, 7)) + Math.pow(fS, 9) / (12960 * Math.pow(pTRElement.fStartRadius, 6) * s) +
								Math.pow(fS, 10) / (9600 * Math.pow(pTRElement.fStartRadius, 5) * Math.pow(s, 2)) + Math.pow(fS, 11) / (12672 * Math.pow(pTRElement.fStartRadius, 4) * Math.pow(s, 3)) +
								Math.pow(fS, 12) / (27648 * Math.pow(pTRElement.fStartRadius, 3) * Math.pow(s, 4)) + Math.pow(fS, 13) / (99840 * Math.pow(pTRElement.fStartRadius, 2) * Math.pow(s, 5)) +
								Math.pow(fS, 14) / (645120 * pTRElement.fStartRadius * Math.pow(s, 6)) + Math.pow(fS, 15) / (9676800 * Math.pow(s, 7));
						if (pTRElement.iTurn >= 0)
							fY = -fY;
					} else if (pTRElement.fStartRadius < pTRElement.fEndRadius) {
						double s = (pTRElement.fStartRadius * pTRElement.fEndRadius *
								pTRElement.fLength) / (pTRElement.fEndRadius - pTRElement.fStartRadius);
						fX = fS - Math.pow(fS, 3) / (6 * Math.pow(pTRElement.fStartRadius, 2))
								+ Math.pow(fS, 4) / (8 * pTRElement.fStartRadius * s)
								- Math.pow(fS, 5) / (40 * Math.pow(s, 2))
								+ Math.pow(fS, 5) / (120 * Math.pow(pTRElement.fStartRadius, 4))
								- Math.pow(fS, 6) / (72 * Math.pow(pTRElement.fStartRadius, 3) * s)
								+ Math.pow(fS, 7) / (112 * Math.pow(pTRElement.fStartRadius, 2)
								* Math.pow(s, 2)) - Math.pow(fS, 8) /
								(384 * pTRElement.fStartRadius * Math.pow(s, 3))
								+ Math.pow(fS, 9) / (3456 * Math.pow(s, 4))
								- Math.pow(fS, 7) / (5040 * Math.pow(pTRElement.fStartRadius, 6))
								+ Math.pow(fS, 8) / (1920 * Math.pow(pTRElement.fStartRadius, 5) * s)
								- Math.pow(fS, 9) / (1728 * Math.pow(pTRElement.fStartRadius, 4)
								* Math.pow(s, 2)) + Math.pow(fS, 10) / (2880 * Math.pow(pTRElement.fStartRadius, 3)
								* Math.pow(s, 3)) - Math.pow(fS, 11) / (8448 * Math.pow(pTRElement.fStartRadius, 2)
								* Math.pow(s, 4)) + Math.pow(fS, 12) / (46080 * pTRElement.fStartRadius * Math.pow(s, 5))
								- Math.pow(fS, 13) / (599040 * Math.pow(s, 6));
						fY = -Math.pow(fS, 2) / (2 * pTRElement.fStartRadius)
								+ Math.pow(fS, 3) / (6 * s)
								+ Math.pow(fS, 4) / (24 * Math.pow(pTRElement.fStartRadius, 3))
								- Math.pow(fS, 5) / (20 * Math.pow(pTRElement.fStartRadius, 2) * s)
								+ Math.pow(fS, 6) / (48 * pTRElement.fStartRadius * Math.pow(s, 2))
								- Math.pow(fS, 7) / (336 * Math.pow(s, 3))
								- Math.pow(fS, 6) / (720 * Math.pow(pTRElement.fStartRadius, 5))
								+ Math.pow(fS, 7) / (336 * Math.pow(pTRElement.fStartRadius, 4) * s)
								- Math.pow(fS, 8) / (384 * Math.pow(pTRElement.fStartRadius, 3) * Math.pow(s, 2))
								+ Math.pow(fS, 9) / (864 * Math.pow(pTRElement.fStartRadius, 2) * Math.pow(s, 3))
								- Math.pow(fS, 10) / (3840 * pTRElement.fStartRadius * Math.pow(s, 4))
								+ Math.pow(fS, 11) / (42240 * Math.pow(s, 5))
								+ Math.pow(fS, 8) / (40320 * Math.pow(pTRElement.fStartRadius, 7))
								- Math.pow(fS, 9) / (12960 * Math.pow(pTRElement.fStartRadius, 6) * s)
								+ Math.pow(fS, 10) / (9600 * Math.pow(pTRElement.fStartRadius, 5) * Math.pow(s, 2))
								- Math.pow(fS, 11) / (12672 * Math.pow(pTRElement.fStartRadius, 4) * Math.pow(s, 3))
								+ Math.pow(fS, 12) / (27648 * Math.pow(pTRElement.fStartRadius, 3) * Math.pow(s, 4))
								- Math.pow(fS, 13) / (99840 * Math.pow(pTRElement.fStartRadius, 2) * Math.pow(s, 5))
								+ Math.pow(fS, 14) / (645120 * pTRElement.fStartRadius * Math.pow(s, 6))
								- Math.pow(fS, 15) / (9676800 * Math.pow(s, 7));

						if (pTRElement.iTurn >= 0)
							fY = -fY;
					} else {
						// 起终半径相等时不生成点
						fNextDistance = fUndoDistance + dAssociatedWithRealMilesInterval;
						// Although this case emits nothing, the chainage still steps forward, so
						// the loop reaches the element end and breaks.
						if (bIsLastElement || fNextDistance > pTRElement.fDistance + pTRElement.fLength) {
							break;
						}
						fUndoDistance = fNextDistance;
						continue;
					}

					// Rotates the local offset by the element's start azimuth; as in the straight
					// case, N goes into Lat and E into Lon.
					double fN = pTRElement.fN + fX * Math.cos(pTRElement.fDirect)
							- Math.sin(pTRElement.fDirect) * fY;
					double fE = pTRElement.fE + fX * Math.sin(pTRElement.fDirect)
							+ fY * Math.cos(pTRElement.fDirect);

					TRDTZ pPoint2 = new TRDTZ();
					pPoint2.iID = iPointIdTemp++;
					pPoint2.Lat = fN;
					pPoint2.Lon = fE;

					String strKM = getDisplayMilesFromDisplay(fUndoDistance, displayList, PK_INTERVAL);
					pPoint2.sBeginMiles = strKM;

					double h1 = 0;
					h1 = getHeight(heightList, fUndoDistance);
					pPoint2.height = h1;
					trPointList.add(pPoint2);

					if (bIsLastElement) {
						break;
					}
					// When the next spacing passes the element end, the end point is evaluated at
					// fS1 = fLength with the same series and added as the tail.
					fNextDistance = fUndoDistance + dAssociatedWithRealMilesInterval;
					if (!bIsLastElement && fNextDistance > pTRElement.fDistance + pTRElement.fLength) {
						double fS1 = pTRElement.fLength;
						double fX1 = 0;
						double fY1 = 0;
						if (pTRElement.fStartRadius == 0) {
							double s = pTRElement.fEndRadius * pTRElement.fLength;
							fX1 = fS1
									- Math.pow(fS1, 5) / (40 * Math.pow(s, 2))
									+ Math.pow(fS1, 9) / (3456 * Math.pow(s, 4))
									- Math.pow(fS1, 13) / (599040 * Math.pow(s, 6));
							fY1 = -Math.pow(fS1, 3) / (6 * s)
									+ Math.pow(fS1, 7) / (336 * Math.pow(s, 3))
									- Math.pow(fS1, 11) / (42240 * Math.pow(s, 5))
									+ Math.pow(fS1, 15) / (9676800 * Math.pow(s, 7));
							if (pTRElement.iTurn >= 0)
								fY1 = -fY1;
						} else if (pTRElement.fEndRadius == 0) {
							double s = pTRElement.fStartRadius * pTRElement.fLength;
							fX1 = fS1 - Math.pow(fS1, 3) / (6 * Math.pow(pTRElement.fStartRadius, 2))
									+ Math.pow(fS1, 4) / (8 * pTRElement.fStartRadius * s) -
									Math.pow(fS1, 5) / (40 * Math.pow(s, 2)) +
									Math.pow(fS1, 5) / (120 * Math.pow(pTRElement.fStartRadius, 4)) -
									Math.pow(fS1, 6) / (72 * Math.pow(pTRElement.fStartRadius, 3) * s) +
									Math.pow(fS1, 7) / (112 * Math.pow(pTRElement.fStartRadius, 2) * Math.pow(s, 2)) -
									Math.pow(fS1, 8) / (384 * pTRElement.fStartRadius * Math.pow(s, 3)) +
									Math.pow(fS1, 9) / (3456 * Math.pow(s, 4)) -
									Math.pow(fS1, 7) / (5040 * Math.pow(pTRElement.fStartRadius, 6)) +
									Math.pow(fS1, 8) / (1920 * Math.pow(pTRElement.fStartRadius, 5) * s) -
									Math.pow(fS1, 9) / (1728 * Math.pow(pTRElement.fStartRadius, 4) * Math.pow(s, 2)) +
									Math.pow(fS1, 10) / (2880 * Math.pow(pTRElement.fStartRadius, 3) * Math.pow(s, 3)) -
									Math.pow(fS1, 11) / (8448 * Math.pow(pTRElement.fStartRadius, 2) * Math.pow(s, 4)) +
									Math.pow(fS1, 12) / (46080 * pTRElement.fStartRadius * Math.pow(s, 5)) -
									Math.pow(fS1, 13) / (599040 * Math.pow(s, 6));

							fY1 = -Math.pow(fS1, 2) / (2 * pTRElement.fStartRadius)
									+ Math.pow(fS1, 3) / (6 * s) +
									Math.pow(fS1, 4) / (24 *
											Math.pow(pTRElement.fStartRadius, 3)) - Math.pow(fS1, 5) / (20 * Math.pow(pTRElement.fStartRadius, 2) * s)
									+ Math.pow(fS1, 6) / (48 * pTRElement.fStartRadius * Math.pow(s, 2)) - Math.pow(fS1, 7) / (336 * Math.pow(s, 3)) -
									Math.pow(fS1, 6) / (720 * Math.pow(pTRElement.fStartRadius, 5)) + Math.pow(fS1, 7) / (336 * Math.pow(pTRElement.fStartRadius, 4) * s) -
									Math.pow(fS1, 8) / (384 * Math.pow(pTRElement.fStartRadius, 3) * Math.pow(s, 2)) + Math.pow(fS1, 9) / (864 * Math.pow(pTRElement.fStartRadius, 2) * Math.pow(s, 3)) -
									Math.pow(fS1, 10) / (3840 * pTRElement.fStartRadius * Math.pow(s, 4)) + Math.pow(fS1, 11) / (42240 * Math.pow(s, 5)) +
									Math.pow(fS1, 8) / (40320 * Math.pow(pTRElement.fStartRadius, 7)) - Math.pow(fS1, 9) / (12960 * Math.pow(pTRElement.fStartRadius, 6) * s) +
									Math.pow(fS1, 10) / (9600 * Math.pow(pTRElement.fStartRadius, 5) * Math.pow(s, 2)) - Math.pow(fS1, 11) / (12672 * Math.pow(pTRElement.fStartRadius, 4) * Math.pow(s, 3)) +
									Math.pow(fS1, 12) / (27648 * Math.pow(pTRElement.fStartRadius, 3) * Math.pow(s, 4)) - Math.pow(fS1, 13) / (99840 * Math.pow(pTRElement.fStartRadius, 2) * Math.pow(s, 5)) +
									Math.pow(fS1, 14) / (645120 * pTRElement.fStartRadius * Math.pow(s, 6)) - Math.pow(fS1, 15) / (9676800 * Math.pow(s, 7));

							if (pTRElement.iTurn >= 0)
								fY1 = -fY1;
						} else if (pTRElement.fStartRadius > pTRElement.fEndRadius) {
							double s = (pTRElement.fStartRadius * pTRElement.fEndRadius * pTRElement.fLength) /
									(pTRElement.fStartRadius - pTRElement.fEndRadius);
							fX1 = fS1 - Math.pow(fS1, 3) / (6 * Math.pow(pTRElement.fStartRadius, 2)) -
									Math.pow(fS1, 4) / (8 * pTRElement.fStartRadius * s) - Math.pow(fS1, 5) / (40 * Math.pow(s, 2)) +
									Math.pow(fS1, 5) / (120 * Math.pow(pTRElement.fStartRadius, 4)) + Math.pow(fS1, 6) / (72 * Math.pow(pTRElement.fStartRadius, 3) * s) +
									Math.pow(fS1, 7) / (112 * Math.pow(pTRElement.fStartRadius, 2) * Math.pow(s, 2)) + Math.pow(fS1, 8) / (384 * pTRElement.fStartRadius * Math.pow(s, 3)) +
									Math.pow(fS1, 9) / (3456 * Math.pow(s, 4)) - Math.pow(fS1, 7) / (5040 * Math.pow(pTRElement.fStartRadius, 6)) -
									Math.pow(fS1, 8) / (1920 * Math.pow(pTRElement.fStartRadius, 5) * s) - Math.pow(fS1, 9) / (1728 * Math.pow(pTRElement.fStartRadius, 4) * Math.pow(s, 2)) -
									Math.pow(fS1, 10) / (2880 * Math.pow(pTRElement.fStartRadius, 3) * Math.pow(s, 3)) - Math.pow(fS1, 11) / (8448 * Math.pow(pTRElement.fStartRadius, 2) * Math.pow(s, 4)) -
									Math.pow(fS1, 12) / (46080 * pTRElement.fStartRadius * Math.pow(s, 5)) - Math.pow(fS1, 13) / (599040 * Math.pow(s, 6));

							fY1 = -Math.pow(fS1, 2) / (2 * pTRElement.fStartRadius) - Math.pow(fS1, 3) / (6 * s) +
									Math.pow(fS1, 4) / (24 *
											Math.pow(pTRElement.fStartRadius, 3)) + Math.pow(fS1, 5) / (20 * Math.pow(pTRElement.fStartRadius, 2) * s) +
									Math.pow(fS1, 6) / (48 * pTRElement.fStartRadius * Math.pow(s, 2)) + Math.pow(fS1, 7) / (336 * Math.pow(s, 3)) -
									Math.pow(fS1, 6) / (720 * Math.pow(pTRElement.fStartRadius, 5)) - Math.pow(fS1, 7) / (336 * Math.pow(pTRElement.fStartRadius, 4) * s) -
									Math.pow(fS1, 8) / (384 * Math.pow(pTRElement.fStartRadius, 3) * Math.pow(s, 2)) - Math.pow(fS1, 9) / (864 * Math.pow(pTRElement.fStartRadius, 2) * Math.pow(s, 3)) -
									Math.pow(fS1, 10) / (3840 * pTRElement.fStartRadius * Math.pow(s, 4)) - Math.pow(fS1, 11) / (42240 * Math.pow(s, 5)) +
									Math.pow(fS1, 8) / (40320 * Math.pow(pTRElement.fStartRadius, 7)) + Math.pow(fS1, 9) / (12960 * Math.pow(pTRElement.fStartRadius, 6) * s) +
									Math.pow(fS1, 10) / (9600 * Math.pow(pTRElement.fStartRadius, 5) * Math.pow(s, 2)) + Math.pow(fS1, 11) / (12672 * Math.pow(pTRElement.fStartRadius, 4) * Math.pow(s, 3)) +
									Math.pow(fS1, 12) / (27648 * Math.pow(pTRElement.fStartRadius, 3) * Math.pow(s, 4)) + Math.pow(fS1, 13) / (99840 * Math.pow(pTRElement.fStartRadius, 2) * Math.pow(s, 5)) +
									Math.pow(fS1, 14) / (645120 * pTRElement.fStartRadius * Math.pow(s, 6)) + Math.pow(fS1, 15) / (9676800 * Math.pow(s, 7));
							if (pTRElement.iTurn >= 0)
								fY1 = -fY1;
						} else if (pTRElement.fStartRadius < pTRElement.fEndRadius) {
							double s = (pTRElement.fStartRadius * pTRElement.fEndRadius *
									pTRElement.fLength) / (pTRElement.fEndRadius - pTRElement.fStartRadius);
							fX1 = fS1 - Math.pow(fS1, 3) / (6 * Math.pow(pTRElement.fStartRadius, 2))
									+ Math.pow(fS1, 4) / (8 * pTRElement.fStartRadius * s)
									- Math.pow(fS1, 5) / (40 * Math.pow(s, 2))
									+ Math.pow(fS1, 5) / (120 * Math.pow(pTRElement.fStartRadius, 4))
									- Math.pow(fS1, 6) / (72 * Math.pow(pTRElement.fStartRadius, 3) * s)
									+ Math.pow(fS1, 7) / (112 * Math.pow(pTRElement.fStartRadius, 2)
									* Math.pow(s, 2)) - Math.pow(fS1, 8) /
									(384 * pTRElement.fStartRadius * Math.pow(s, 3))
									+ Math.pow(fS1, 9) / (3456 * Math.pow(s, 4))
									- Math.pow(fS1, 7) / (5040 * Math.pow(pTRElement.fStartRadius, 6))
									+ Math.pow(fS1, 8) / (1920 * Math.pow(pTRElement.fStartRadius, 5) * s)
									- Math.pow(fS1, 9) / (1728 * Math.pow(pTRElement.fStartRadius, 4)
									* Math.pow(s, 2)) + Math.pow(fS1, 10) / (2880 * Math.pow(pTRElement.fStartRadius, 3)
									* Math.pow(s, 3)) - Math.pow(fS1, 11) / (8448 * Math.pow(pTRElement.fStartRadius, 2)
									* Math.pow(s, 4)) + Math.pow(fS1, 12) / (46080 * pTRElement.fStartRadius * Math.pow(s, 5))
									- Math.pow(fS1, 13) / (599040 * Math.pow(s, 6));

							fY1 = -Math.pow(fS1, 2) / (2 * pTRElement.fStartRadius)
									+ Math.pow(fS1, 3) / (6 * s)
									+ Math.pow(fS1, 4) / (24 * Math.pow(pTRElement.fStartRadius, 3))
									- Math.pow(fS1, 5) / (20 * Math.pow(pTRElement.fStartRadius, 2) * s)
									+ Math.pow(fS1, 6) / (48 * pTRElement.fStartRadius * Math.pow(s, 2))
									- Math.pow(fS1, 7) / (336 * Math.pow(s, 3))
									- Math.pow(fS1, 6) / (720 * Math.pow(pTRElement.fStartRadius, 5))
									+ Math.pow(fS1, 7) / (336 * Math.pow(pTRElement.fStartRadius, 4) * s)
									- Math.pow(fS1, 8) / (384 * Math.pow(pTRElement.fStartRadius, 3) * Math.pow(s, 2))
									+ Math.pow(fS1, 9) / (864 * Math.pow(pTRElement.fStartRadius, 2) * Math.pow(s, 3))
									- Math.pow(fS1, 10) / (3840 * pTRElement.fStartRadius * Math.pow(s, 4))
									+ Math.pow(fS1, 11) / (42240 * Math.pow(s, 5))
									+ Math.pow(fS1, 8) / (40320 * Math.pow(pTRElement.fStartRadius, 7))
									- Math.pow(fS1, 9) / (12960 * Math.pow(pTRElement.fStartRadius, 6) * s)
									+ Math.pow(fS1, 10) / (9600 * Math.pow(pTRElement.fStartRadius, 5) * Math.pow(s, 2))
									- Math.pow(fS1, 11) / (12672 * Math.pow(pTRElement.fStartRadius, 4) * Math.pow(s, 3))
									+ Math.pow(fS1, 12) / (27648 * Math.pow(pTRElement.fStartRadius, 3) * Math.pow(s, 4))
									- Math.pow(fS1, 13) / (99840 * Math.pow(pTRElement.fStartRadius, 2) * Math.pow(s, 5))
									+ Math.pow(fS1, 14) / (645120 * pTRElement.fStartRadius * Math.pow(s, 6))
									- Math.pow(fS1, 15) / (9676800 * Math.pow(s, 7));

							if (pTRElement.iTurn >= 0)
								fY1 = -fY1;
						}

						// Tail position from the full-length offsets. Unlike the straight's tail,
						// this point keeps iType 0.
						double dN = pTRElement.fN + fX1 * Math.cos(pTRElement.fDirect)
								- Math.sin(pTRElement.fDirect) * fY1;
						double dE = pTRElement.fE + fX1 * Math.sin(pTRElement.fDirect)
								+ fY1 * Math.cos(pTRElement.fDirect);

						// 添加尾点
						TRDTZ pPoint3 = new TRDTZ();
						pPoint3.iID = iPointIdTemp++;
						pPoint3.Lat = dN;
						pPoint3.Lon = dE;
						strKM = getDisplayMilesFromDisplay(pTRElement.fDistance + pTRElement.fLength, displayList, PK_INTERVAL);
						pPoint3.sBeginMiles = strKM;

						h1 = getHeight(heightList, pTRElement.fDistance + pTRElement.fLength);
						pPoint3.height = h1;
						trPointList.add(pPoint3);
						break;
					}
					fUndoDistance = fNextDistance;
				}
				fUndoDistance = fNextDistance;

			} else if (pTRElement.iType == 2) {
				while (true) {
					// Arc samples use fS into the arc with t = 2R, giving fX = R·sin(fS/R) and fY
					// = ±R(1 − cos(fS/R)), negative for a left turn.
					double fS = fUndoDistance - pTRElement.fDistance;
					double fX;
					double fY;
					if (pTRElement.iTurn < 0) {
						double t = pTRElement.fStartRadius * 2;
						fX = t * Math.sin(fS / t) * Math.cos(fS / t);
						fY = -2 * pTRElement.fStartRadius * Math.sin(fS / t) * Math.sin(fS / t);
					} else {
						double t = pTRElement.fStartRadius * 2;
						fX = t * Math.sin(fS / t) * Math.cos(fS / t);
						fY = t * Math.sin(fS / t) * Math.sin(fS / t);
					}

					double fN = pTRElement.fN + fX * Math.cos(pTRElement.fDirect)
							- Math.sin(pTRElement.fDirect) * fY;
					double fE = pTRElement.fE + fX * Math.sin(pTRElement.fDirect)
							+ fY * Math.cos(pTRElement.fDirect);

					TRDTZ pPoint4 = new TRDTZ();
					pPoint4.iID = iPointIdTemp++;
					pPoint4.Lat = fN;
					pPoint4.Lon = fE;

					String strKM = getDisplayMilesFromDisplay(fUndoDistance, displayList, PK_INTERVAL);
					pPoint4.sBeginMiles = strKM;


					double h1 = 0;
					h1 = getHeight(heightList, fUndoDistance);
					pPoint4.height = h1;
					trPointList.add(pPoint4);

					if (bIsLastElement) {
						break;
					}
					fNextDistance = fUndoDistance + dAssociatedWithRealMilesInterval;

					// The arc tail sits at the full arc length. It is added like the transition
					// tail and likewise keeps iType 0.
					if (!bIsLastElement && fNextDistance > pTRElement.fDistance + pTRElement.fLength) {
						double fS1 = pTRElement.fLength;
						double fX1;
						double fY1;
						if (pTRElement.iTurn < 0) {
							double t = pTRElement.fStartRadius * 2;
							fX1 = t * Math.sin(fS1 / t) * Math.cos(fS1 / t);
							fY1 = -2 * pTRElement.fStartRadius * Math.sin(fS1 / t) * Math.sin(fS1 / t);
						} else {
							double t = pTRElement.fStartRadius * 2;
							fX1 = t * Math.sin(fS1 / t) * Math.cos(fS1 / t);
							fY1 = t * Math.sin(fS1 / t) * Math.sin(fS1 / t);
						}

						double fN1 = pTRElement.fN + fX1 * Math.cos(pTRElement.fDirect)
								- Math.sin(pTRElement.fDirect) * fY1;
						double fE1 = pTRElement.fE + fX1 * Math.sin(pTRElement.fDirect)
								+ fY1 * Math.cos(pTRElement.fDirect);

						// 添加尾点
						TRDTZ pPoint5 = new TRDTZ();
						pPoint5.iID = iPointIdTemp++;
						pPoint5.Lat = fN1;
						pPoint5.Lon = fE1;
						strKM = getDisplayMilesFromDisplay(pTRElement.fDistance + pTRElement.fLength, displayList, PK_INTERVAL);
						pPoint5.sBeginMiles = strKM;

						h1 = getHeight(heightList, pTRElement.fDistance + pTRElement.fLength);
						pPoint5.height = h1;
						trPointList.add(pPoint5);
						break;
					}
					fUndoDistance = fNextDistance;
				}
				fUndoDistance = fNextDistance;
			}
		}
		// Returns 0 regardless of how many points were produced.
		return 0;
	}

	/**
	 * 删除道路文件
	 * 
	 * @param sName //表示要删除的文件的名称，如果为空则删除全部
	 */
	public static void deleteTZDFile(Project pro, String sName) {
		// Nothing happens without a project or when its name is empty. getProjectName() must not
		// return null here, because isEmpty is called on its result directly.
		if (pro == null || pro.getProjectName().isEmpty())
			return;
		// A null or empty name removes the project's whole road folder. Otherwise only <name>.meta
		// in that folder is deleted, and only when it exists as a regular file.
		if (sName == null || sName.isEmpty()) {
			// 删除全部
			FileUtilities.deleteDirectory(
					TBDUtils.getProjectDirectory() + "/" + pro.getProjectName() + "/road/");
			return;
		}

		File tzdFile = new File(
				TBDUtils.getProjectDirectory() + "/" + pro.getProjectName() + "/road/" + sName + ".meta");
		if (tzdFile.exists() && tzdFile.isFile())
			tzdFile.delete();
	}

	/**
	 * Copies x, y and z of a JTS Coordinate into a CoordinateAngle whose heading starts at 0.
	 */
	public static CoordinateAngle extendAngleCoordinate(Coordinate pt) {
		CoordinateAngle ptNew = new CoordinateAngle();
		ptNew.x = pt.x;
		ptNew.y = pt.y;
		ptNew.z = pt.z;
		ptNew.angle = 0;
		return ptNew;
	}

	/**
	 * Converts an internal chainage into a label of the form 'K<km>+<metres>'. fMinDisMile is
	 * added first, then the stop chains are applied in list order. A forward chain (fBefore <
	 * fAfter) lifts values at or after fBefore by the gap; a backward chain lowers values at or
	 * after fBefore by the overlap. Example: chain 1200→1250 with input 1300 gives 1350, printed
	 * as 'K1+350'.
	 */
	public static String getDisplayMilesFromDisplay(double fDisplayMiles, ArrayList<TRDStopChain> stopChainInfo,
			double fMinDisMile) {
		fDisplayMiles += fMinDisMile;
		boolean bReversed = false;
		for (int i = 0; i < stopChainInfo.size(); i++) {
			TRDStopChain stopChain = stopChainInfo.get(i);
			if (stopChain.fBefore < stopChain.fAfter) {
				if (fDisplayMiles >= stopChain.fBefore) {
					fDisplayMiles += (stopChain.fAfter - stopChain.fBefore);
				}
			} else {
				// Backward chain, for example fBefore 1300 and fAfter 1250. A value from 1300 to
				// 1350 lies in the repeated stretch, so it is lowered by 50 and flagged as
				// reversed: 1320 becomes 1270. Larger values are lowered by 50 without the flag.
				if (fDisplayMiles >= stopChain.fBefore) {
					if (fDisplayMiles <= stopChain.fBefore - stopChain.fAfter + stopChain.fBefore) {
						fDisplayMiles -= (stopChain.fBefore - stopChain.fAfter);
						bReversed = true;
					} else {
						fDisplayMiles -= (stopChain.fBefore - stopChain.fAfter);
					}
				}
			}
		}
		// Splits the value into whole kilometres and metres: 1234.5 gives iKm 1 and fLeft 234.5.
		// The remainder is formatted with four decimals in English locale, and a trailing '.0000'
		// is cut, so 350.0 prints as '350' while 234.5 prints as '234.5000'.
		int iKm = (int) (fDisplayMiles / 1000);
		float fLeft = (float) (fDisplayMiles - iKm * 1000);
		String sLeft;
		sLeft = String.format(Locale.ENGLISH, "%.4f", fLeft);
		if (sLeft.endsWith(".0000")) {
			sLeft = sLeft.substring(0, sLeft.length() - 5);
		}
		String sLabel = "K" + iKm + "+";
		// A value inside a backward chain's repeated stretch gets a leading '0' on its metre part,
		// giving 'K1+0270' for the example above. Its label therefore differs from the first pass
		// over that chainage.
		if (bReversed) {
			sLeft = "0" + sLeft;
		}
		sLabel += sLeft;
		return sLabel;
	}

	/**
	 * Applies the same offset and stop-chain shifts as getDisplayMilesFromDisplay but returns
	 * numbers instead of a label. result[0] receives the shifted chainage, and result[1] gets 1.0
	 * when the value falls in a backward chain's repeated stretch, else 0. result must hold at
	 * least two slots.
	 */
	public static void getDisplayMilesFromReal(double fRealMiles, ArrayList<TRDStopChain> stopChainInfo,
			double fMinDisMile, Double[] result) {
		fRealMiles += fMinDisMile;
		boolean bReversed = false;
		for (int i = 0; i < stopChainInfo.size(); i++) {
			TRDStopChain stopChain = stopChainInfo.get(i);
			if (stopChain.fBefore < stopChain.fAfter) {
				if (fRealMiles >= stopChain.fBefore) {
					fRealMiles += (stopChain.fAfter - stopChain.fBefore);
				}
			} else {
				if (fRealMiles >= stopChain.fBefore) {
					if (fRealMiles <= stopChain.fBefore - stopChain.fAfter + stopChain.fBefore) {
						fRealMiles -= (stopChain.fBefore - stopChain.fAfter);
						bReversed = true;
					} else {
						fRealMiles -= (stopChain.fBefore - stopChain.fAfter);
					}
				}
			}
		}
		result[0] = fRealMiles;
		result[1] = (bReversed ? 1.0 : 0);
	}

	// 根据竖曲线计算指定里程处的高程
	public static double getHeight(ArrayList<TRDVerticalPro> vPro, double fDistance) {
		// Scans the profile points in order and uses the first one at or beyond fDistance together
		// with the one before it, so the list must be sorted by fDistance. At or before the first
		// point, that point's height is returned. The result is 0 past the last point, for an
		// empty list, or for any type pair other than the four 31/32 combinations.
		for (int i = 0; i < vPro.size(); i++) {
			TRDVerticalPro currentTPro = vPro.get(i);
			if (fDistance <= currentTPro.fDistance) {
				if (i == 0)
					return currentTPro.fHeight;
				TRDVerticalPro lastTPro = vPro.get(i - 1);
				// Two plain grade points give straight-line interpolation: points at 100 (height
				// 50) and 300 (height 54) give 52 at 200.
				if (currentTPro.iType == 31 && lastTPro.iType == 31) {
					return lastTPro.fHeight + (currentTPro.fHeight - lastTPro.fHeight)
							* (fDistance - lastTPro.fDistance) / (currentTPro.fDistance - lastTPro.fDistance);
				} else if (currentTPro.iType == 31 && lastTPro.iType == 32) {
					// The previous point carries a vertical curve that ends at its fQZDistance.
					// Past that end, the grade line from (fQZDistance, fQZHeight) to the current
					// point applies. Before it, the height is the previous point's outgoing grade
					// line plus or minus the curve ordinate.
					if (fDistance >= lastTPro.fQZDistance) {
						return lastTPro.fQZHeight + (currentTPro.fHeight - lastTPro.fQZHeight)
								* (fDistance - lastTPro.fQZDistance) / (currentTPro.fDistance - lastTPro.fQZDistance);
					} else {
						double fDis = fDistance - lastTPro.fQZDistance;
						// The curve ordinate is fDis²/(2R), measured from the curve end: 50 before
						// it with radius 10000 gives 2500/20000 = 0.125. It is added when the
						// grade change (out minus in) is positive and subtracted otherwise.
						double fR = fDis * fDis / (lastTPro.fCircleRadius * 2.0);
						if (lastTPro.fOutSlopeRate - lastTPro.fInSlopeRate > 0) {
							// /凹形竖曲线
							return lastTPro.fQZHeight - (lastTPro.fQZHeight - lastTPro.fHeight)
									* (lastTPro.fQZDistance - fDistance)
									/ (lastTPro.fQZDistance - lastTPro.fDistance) + fR;
						} else {
							// /凸形竖曲线
							return lastTPro.fQZHeight - (lastTPro.fQZHeight - lastTPro.fHeight)
									* (lastTPro.fQZDistance - fDistance)
									/ (lastTPro.fQZDistance - lastTPro.fDistance) - fR;
						}
					}
				} else if (currentTPro.iType == 32 && lastTPro.iType == 31) {
					// The current point carries a curve that begins at its fZQDistance. Up to that
					// start, the grade line from the previous point to (fZQDistance, fZQHeight)
					// applies. After it, the height is the incoming grade through the current
					// point plus or minus (d − fZQDistance)²/(2R).
					if (fDistance <= currentTPro.fZQDistance) {
						return lastTPro.fHeight + (currentTPro.fZQHeight - lastTPro.fHeight)
								* (fDistance - lastTPro.fDistance) / (currentTPro.fZQDistance - lastTPro.fDistance);
					} else {
						double fDis = fDistance - currentTPro.fZQDistance;
						double fR = fDis * fDis / (currentTPro.fCircleRadius * 2.0);
						if (currentTPro.fOutSlopeRate - currentTPro.fInSlopeRate > 0) {
							// /凹形竖曲线
							return lastTPro.fHeight
									+ (currentTPro.fHeight - lastTPro.fHeight) * (fDistance - lastTPro.fDistance)
											/ (currentTPro.fDistance - lastTPro.fDistance)
									+ fR;
						} else {
							// /凸形竖曲线
							return lastTPro.fHeight
									+ (currentTPro.fHeight - lastTPro.fHeight) * (fDistance - lastTPro.fDistance)
											/ (currentTPro.fDistance - lastTPro.fDistance)
									- fR;
						}
					}
				} else if (currentTPro.iType == 32 && lastTPro.iType == 32) {
					// Both points carry curves. Between the previous curve's end and the current
					// curve's start, a grade line joins their end and start heights. Before that
					// end the previous curve applies, and past that start the current curve
					// applies, each as in the single-curve cases.
					if (fDistance <= currentTPro.fZQDistance) {
						if (fDistance >= lastTPro.fQZDistance)
							return lastTPro.fQZHeight
									+ (currentTPro.fZQHeight - lastTPro.fQZHeight) * (fDistance - lastTPro.fQZDistance)
											/ (currentTPro.fZQDistance - lastTPro.fQZDistance);
						else {
							double fDis = fDistance - lastTPro.fQZDistance;
							double fR = fDis * fDis / (lastTPro.fCircleRadius * 2.0);
							if (lastTPro.fOutSlopeRate - lastTPro.fInSlopeRate > 0) {
								// /凹形竖曲线
								return lastTPro.fQZHeight
										- (lastTPro.fQZHeight - lastTPro.fHeight)
												* (lastTPro.fQZDistance - fDistance)
												/ (lastTPro.fQZDistance - lastTPro.fDistance)
										+ fR;
							} else {
								// /凸形竖曲线
								return lastTPro.fQZHeight
										- (lastTPro.fQZHeight - lastTPro.fHeight)
												* (lastTPro.fQZDistance - fDistance)
												/ (lastTPro.fQZDistance - lastTPro.fDistance)
										- fR;
							}
						}
					} else {
						double fDis = fDistance - currentTPro.fZQDistance;
						double fR = fDis * fDis / (currentTPro.fCircleRadius * 2.0);
						if (currentTPro.fOutSlopeRate - currentTPro.fInSlopeRate > 0) {
							// /凹形竖曲线
							return currentTPro.fZQHeight
									- (currentTPro.fZQHeight - currentTPro.fHeight)
											* (currentTPro.fZQDistance - fDistance)
											/ (currentTPro.fZQDistance - currentTPro.fDistance)
									+ fR;
						} else {
							// /凸形竖曲线
							return currentTPro.fZQHeight
									- (currentTPro.fZQHeight - currentTPro.fHeight)
											* (currentTPro.fZQDistance - fDistance)
											/ (currentTPro.fZQDistance - currentTPro.fDistance)
									- fR;
						}
					}
				}
				// 类型组合不匹配
				return 0;
			}
		}
		return 0;
	}

	/**
	 * 根据沿线距离、距路基路面设计线的距离、左右侧以及路基路面设计线的高程拟合成高程
	 * 全宽超高计算方法
	 * @param dEdgeDist           目标点沿线距离
	 * @param dEdgeWidth          目标点距离路基路面设计线距离
	 * @param iTurn               0：左侧 1：右侧
	 * @param dEdgeCLHeight       高程 路基路面设计线 
	 * @param leftArrayList       左侧断面
	 * @param rightArrayList      右侧断面
	 * @param ArrayList           坡率变化点
	 * @param arrPMBTCG           宽度变化点
	 * @return 目标点高程，无断面时为0
	 */
	public static double getHeightFromCS(double dEdgeDist,double dEdgeWidth,int iTurn,
			                              double dEdgeCLHeight,
			                              ArrayList<TRDCrossSection> leftArrayList,
			                              ArrayList<TRDCrossSection> rightArrayList,
			                              ArrayList<TRDCSCG> ArrayList,
			                              ArrayList<TRDCSJK>   arrPMBTCG
			                              ) {
        // Works on the side chosen by iTurn (0 left, any other value right) and returns 0 when
        // that side has no sections. dEdgeWidth is measured outward from the design line. The
        // result is the design-line height plus the height change summed across the sections the
        // target width reaches.
        double dDistToDisgnEdge=0.0;
        double RoadWidth=0.0;
        double dDeltaHeight=0.0;
        if(iTurn==0){
            if(leftArrayList.size()>0){
            	//先把ArrayList左右路肩参数获取

            	ArrayList<TRDCrossSection> vLeft=new ArrayList<TRDCrossSection>();
            	// The sections are copied, so interpolated widths and slopes do not change the
            	// caller's lists between calls.
            	for(int i=0;i<leftArrayList.size();++i){
            		vLeft.add(new TRDCrossSection(leftArrayList.get(i)));
            	}
            	
            	// Groups this side's widening points into runs of consecutive entries that share
            	// one iBelongType, in list order; a belong type that reappears after another
            	// starts a new run. The array has one slot per section, so this side must not have
            	// more runs than sections.
            	ArrayList<TRDCSJK> [] clustered_arr= new ArrayList[leftArrayList.size()]; 
            	int iCurBelongType = -1,iClusterID=0;
            	for(int n=0;n<arrPMBTCG.size();++n){
            		if(arrPMBTCG.get(n).iTurn!=0)continue;
            		if(iCurBelongType==-1){
            			iCurBelongType = arrPMBTCG.get(n).iBelongType;
            			clustered_arr[iClusterID]=new ArrayList<TRDCSJK>();
            			clustered_arr[iClusterID].add(arrPMBTCG.get(n));
            			continue;
            		}else if(iCurBelongType==arrPMBTCG.get(n).iBelongType){
            			clustered_arr[iClusterID].add(arrPMBTCG.get(n));
            		}else{
            			iClusterID++;
            			clustered_arr[iClusterID]=new ArrayList<TRDCSJK>();
            			iCurBelongType = arrPMBTCG.get(n).iBelongType;
            			clustered_arr[iClusterID].add(arrPMBTCG.get(n));
            		}
            	}//...end_for...n    
            	// assign initial values 	
            	for(int n=0;n<clustered_arr.length;++n){
            		// For each run, the width of section iBelongType is set from the run's points.
            		// Before the first point it takes the first width; between two type-61 points
            		// it is interpolated; at or past the last point it takes the last width.
            		// Example: 3.5 at chainage 100 and 4.5 at 200 give 4.0 at 150.
            		if(clustered_arr[n]==null)continue;
            		if(clustered_arr[n].size()>1){
            			for(int w=1;w<clustered_arr[n].size();++w){
            				TRDCSJK JMTDLTB1 = clustered_arr[n].get(w-1);
                    		TRDCSJK JMTDLTB2 = clustered_arr[n].get(w);
                    		if(dEdgeDist<=clustered_arr[n].get(0).fDistance){
                    			if(vLeft.size()>clustered_arr[n].get(0).iBelongType){
                    				vLeft.get(clustered_arr[n].get(0).iBelongType).fWidth = clustered_arr[n].get(0).fWidth;
                    			}
                    			break;
                    		}
                            if((JMTDLTB1.iTurn==0)&&(JMTDLTB1.iTurn==JMTDLTB2.iTurn)  && (JMTDLTB1.iBelongType == JMTDLTB2.iBelongType) && 
                               (dEdgeDist>=JMTDLTB1.fDistance && dEdgeDist<JMTDLTB2.fDistance)){
                            	// execute interpolation 线性内插
                            	if(vLeft.size()>JMTDLTB1.iBelongType){
                            		TRDCrossSection JMTDLTB = vLeft.get(JMTDLTB1.iBelongType);
                            		// Only type 61 pairs interpolate. For other types the section
                            		// keeps its width from the file between the points.
                            		if(JMTDLTB1.iType==61/*动态加宽*/){
                            			JMTDLTB.fWidth = JMTDLTB1.fWidth + (JMTDLTB2.fWidth-JMTDLTB1.fWidth)*(dEdgeDist-JMTDLTB1.fDistance)/(JMTDLTB2.fDistance-JMTDLTB1.fDistance);
                            		}
                            	}
                            	break;
                            }
                            // At or beyond the run's last point the last width holds. This test
                            // runs after the pair test, so it takes effect only when no earlier
                            // pair matched.
                            if(dEdgeDist>=clustered_arr[n].get(clustered_arr[n].size()-1).fDistance){
                            	if(vLeft.size()>clustered_arr[n].get(clustered_arr[n].size()-1).iBelongType){
                            		vLeft.get(clustered_arr[n].get(clustered_arr[n].size()-1).iBelongType).fWidth = clustered_arr[n].get(clustered_arr[n].size()-1).fWidth;
                            	}
                                break;
                            }
            			}//...end for ...w
            		}else if(clustered_arr[n].size()==1){
            			// A run of a single point sets the width whatever the chainage.
            			if(vLeft.size()>clustered_arr[n].get(0).iBelongType){
                    		vLeft.get(clustered_arr[n].get(0).iBelongType).fWidth = clustered_arr[n].get(0).fWidth;
                        }
            		}
            		
            	}
            	// slope point
            	
            	ArrayList<TRDCSCG> [] clustered_cg= new java.util.ArrayList[leftArrayList.size()];  
            	 // Superelevation points are grouped and applied the same way, setting the
            	 // section's fSlopeRate instead of its width.
            	 iCurBelongType = -1;
            	 iClusterID=0;
            	for(int n=0;n<ArrayList.size();++n){
            		if(ArrayList.get(n).iTurn!=0)continue;
            		if(iCurBelongType==-1){
            			iCurBelongType = ArrayList.get(n).iBelongType;
            			clustered_cg[iClusterID]=new ArrayList<TRDCSCG>();
            			clustered_cg[iClusterID].add(ArrayList.get(n));
            		}else if(iCurBelongType==ArrayList.get(n).iBelongType){
            			clustered_cg[iClusterID].add(ArrayList.get(n));
            		}else{
            			iClusterID++;
            			clustered_cg[iClusterID]=new ArrayList<TRDCSCG>();
            			iCurBelongType = ArrayList.get(n).iBelongType;
            			clustered_cg[iClusterID].add(ArrayList.get(n));
            		}
            	}//...end_for...n
            	// assign initial values 
            	for(int n=0;n<clustered_cg.length;++n){
            		if(clustered_cg[n]==null)continue;
            		if(clustered_cg[n].size()>1){
            			for(int w=1;w<clustered_cg[n].size();++w){
            				TRDCSCG CSCG1 = clustered_cg[n].get(w-1);
                    		TRDCSCG CSCG2 = clustered_cg[n].get(w);
                    		// Before a run's first superelevation point, the first slope applies,
                    		// as with widths.
                    		if(dEdgeDist<=clustered_cg[n].get(0).fDistance){
                    			if(vLeft.size()>clustered_cg[n].get(0).iBelongType){
                            		vLeft.get(clustered_cg[n].get(0).iBelongType).fSlopeRate = clustered_cg[n].get(0).fSlopeRate;
                            	}
                                break;
                            }
                            if((CSCG1.iTurn==0)&&(CSCG1.iTurn==CSCG2.iTurn)  && (CSCG1.iBelongType == CSCG2.iBelongType) && 
                               (dEdgeDist>=CSCG1.fDistance && dEdgeDist<CSCG2.fDistance)){
                            	// execute interpolation 线性内插
                            	if(vLeft.size()>CSCG1.iBelongType){
                            		TRDCrossSection JMTDLTBZD = vLeft.get(CSCG1.iBelongType);
                            		// Type 51 pairs interpolate the slope: 2 at 100 and 6 at 200
                            		// give 4 at 150. Other types keep the file slope between
                            		// points.
                            		if(CSCG1.iType==51/*渐变道路超高*/){
                            			JMTDLTBZD.fSlopeRate = CSCG1.fSlopeRate + (CSCG2.fSlopeRate-CSCG1.fSlopeRate)*(dEdgeDist-CSCG1.fDistance)/(CSCG2.fDistance-CSCG1.fDistance);
                            		}
                            	}
                                break;
                            }
                            if(dEdgeDist>=clustered_cg[n].get(clustered_cg[n].size()-1).fDistance){
                            	if(vLeft.size()>clustered_cg[n].get(clustered_cg[n].size()-1).iBelongType){
                            		vLeft.get(clustered_cg[n].get(clustered_cg[n].size()-1).iBelongType).fSlopeRate = clustered_cg[n].get(clustered_cg[n].size()-1).fSlopeRate;
                            	}
                            	break;
                            }
            			}
            		}else if(clustered_cg[n].size()==1){
            			if(vLeft.size()>clustered_cg[n].get(0).iBelongType){
                    		vLeft.get(clustered_cg[n].get(0).iBelongType).fSlopeRate = clustered_cg[n].get(0).fSlopeRate;
                        }
            		}
            	}//...end...n
                // 逐段累加高差，直到目标点所在的断面
                dDistToDisgnEdge = 0.0;
                dDeltaHeight = 0.0;
                // Walks the sections outward from the design line. A section lying fully inside
                // dEdgeWidth adds its fDeltaHeight plus width × slope / 100. The section that
                // contains the target adds its fDeltaHeight plus the partial width × slope / 100,
                // and the walk stops. Widths 3.75 at slope −2 and 2.5 at −3 with target 5 give
                // −0.075 − 0.0375 = −0.1125. A target beyond the total width adds every section in
                // full.
                for(int u=0;u<vLeft.size();++u){

                    TRDCrossSection leftCrossSection = vLeft.get(u);
                    RoadWidth = leftCrossSection.fWidth;
                    if ((dDistToDisgnEdge+RoadWidth)>dEdgeWidth)
                    {    
                        dDeltaHeight += leftCrossSection.fDeltaHeight + (dEdgeWidth-dDistToDisgnEdge)*leftCrossSection.fSlopeRate/100.0;
                        break;
                    }
                    dDistToDisgnEdge += RoadWidth;
                    dDeltaHeight += leftCrossSection.fDeltaHeight + RoadWidth*leftCrossSection.fSlopeRate/100.0;
                    
                }//...end...u
                return dEdgeCLHeight + dDeltaHeight;
			}

        }else{
        	// The right side follows the same steps, with superelevation and widening points
        	// filtered by iTurn 1. Their iBelongType counts the left sections first, so the left
        	// list's size is subtracted to index the right copy: with 3 left sections, belong type
        	// 4 is right section 1.
        	if(rightArrayList.size()>0){
		    	//先把ArrayList左右路肩参数获取

		    	ArrayList<TRDCrossSection> vLeft=new ArrayList<TRDCrossSection>();
		    	for(int i=0;i<rightArrayList.size();++i){
		    		vLeft.add(new TRDCrossSection(rightArrayList.get(i)));
		    	}
		    	
		    	ArrayList<TRDCSJK> [] clustered_arr= new ArrayList[rightArrayList.size()]; 
		    	int iCurBelongType = -1,iClusterID=0;
		    	for(int n=0;n<arrPMBTCG.size();++n){
		    		if(arrPMBTCG.get(n).iTurn!=1)continue;
		    		if(iCurBelongType==-1){
            			iCurBelongType = arrPMBTCG.get(n).iBelongType;
            			clustered_arr[iClusterID]=new ArrayList<TRDCSJK>();
            			clustered_arr[iClusterID].add(arrPMBTCG.get(n));
            			continue;
            		}else if(iCurBelongType==arrPMBTCG.get(n).iBelongType){
            			clustered_arr[iClusterID].add(arrPMBTCG.get(n));
            		}else{
            			iClusterID++;
            			clustered_arr[iClusterID]=new ArrayList<TRDCSJK>();
            			iCurBelongType = arrPMBTCG.get(n).iBelongType;
            			clustered_arr[iClusterID].add(arrPMBTCG.get(n));
            		}
            	}//...end_for...n    
            	// assign initial values 	
            	for(int n=0;n<clustered_arr.length;++n){
            		if(clustered_arr[n]==null)continue;
            		if(clustered_arr[n].size()>1){
            			for(int w=1;w<clustered_arr[n].size();++w){
            				TRDCSJK JMTDLTB1 = clustered_arr[n].get(w-1);
                    		TRDCSJK JMTDLTB2 = clustered_arr[n].get(w);
                    		if(dEdgeDist<=clustered_arr[n].get(0).fDistance){
                    			if(vLeft.size()>clustered_arr[n].get(0).iBelongType-leftArrayList.size()){
                    				vLeft.get(clustered_arr[n].get(0).iBelongType-leftArrayList.size()).fWidth = clustered_arr[n].get(0).fWidth;
                    			}
                    			break;
                    		}
                            if((JMTDLTB1.iTurn==1)&&(JMTDLTB1.iTurn==JMTDLTB2.iTurn)  && (JMTDLTB1.iBelongType == JMTDLTB2.iBelongType) && 
                               (dEdgeDist>=JMTDLTB1.fDistance && dEdgeDist<JMTDLTB2.fDistance)){
                            	// execute interpolation 线性内插
                            	if(vLeft.size()>JMTDLTB1.iBelongType-leftArrayList.size()){
                            		TRDCrossSection JMTDLTB = vLeft.get(JMTDLTB1.iBelongType-leftArrayList.size());
                            		if(JMTDLTB1.iType==61/*动态加宽*/){
                            			JMTDLTB.fWidth = JMTDLTB1.fWidth + (JMTDLTB2.fWidth-JMTDLTB1.fWidth)*(dEdgeDist-JMTDLTB1.fDistance)/(JMTDLTB2.fDistance-JMTDLTB1.fDistance);
                            		}
                            	}
                            }else if(dEdgeDist>=clustered_arr[n].get(clustered_arr[n].size()-1).fDistance){
                            	if(vLeft.size()>clustered_arr[n].get(clustered_arr[n].size()-1).iBelongType-leftArrayList.size()){
                            		vLeft.get(clustered_arr[n].get(clustered_arr[n].size()-1).iBelongType-leftArrayList.size()).fWidth = clustered_arr[n].get(clustered_arr[n].size()-1).fWidth;
                            	}
                                break;
                            }
            			}//...end for ...w
            		}else if(clustered_arr[n].size()==1){
            			if(vLeft.size()>clustered_arr[n].get(0).iBelongType-leftArrayList.size()){
                    		vLeft.get(clustered_arr[n].get(0).iBelongType-leftArrayList.size()).fWidth = clustered_arr[n].get(0).fWidth;
                        }
            		}
            		
            	}
            	// slope point
            	
            	ArrayList<TRDCSCG> [] clustered_cg= new java.util.ArrayList[rightArrayList.size()];  
            	iCurBelongType = -1;
            	iClusterID=0;
            	for(int n=0;n<ArrayList.size();++n){
            		if(ArrayList.get(n).iTurn!=1)continue;
            		if(iCurBelongType==-1){
            			iCurBelongType = ArrayList.get(n).iBelongType;
            			clustered_cg[iClusterID]=new ArrayList<TRDCSCG>();
            			clustered_cg[iClusterID].add(ArrayList.get(n));
            		}else if(iCurBelongType==ArrayList.get(n).iBelongType){
            			clustered_cg[iClusterID].add(ArrayList.get(n));
            		}else{
            			iClusterID++;
            			clustered_cg[iClusterID]=new ArrayList<TRDCSCG>();
            			iCurBelongType = ArrayList.get(n).iBelongType;
            			clustered_cg[iClusterID].add(ArrayList.get(n));
            		}
            	}//...end_for...n
            	// assign initial values 
            	for(int n=0;n<clustered_cg.length;++n){
            		if(clustered_cg[n]==null)continue;
            		if(clustered_cg[n].size()>1){
            			for(int w=1;w<clustered_cg[n].size();++w){
            				TRDCSCG CSCG1 = clustered_cg[n].get(w-1);
                    		TRDCSCG CSCG2 = clustered_cg[n].get(w);
                    		if(dEdgeDist<=clustered_cg[n].get(0).fDistance){
                    			if(vLeft.size()>clustered_cg[n].get(0).iBelongType-leftArrayList.size()){
                            		vLeft.get(clustered_cg[n].get(0).iBelongType-leftArrayList.size()).fSlopeRate = clustered_cg[n].get(0).fSlopeRate;
                            	}
                                break;
                            }
                            if((CSCG1.iTurn==1)&&(CSCG1.iTurn==CSCG2.iTurn)  && (CSCG1.iBelongType == CSCG2.iBelongType) && 
                               (dEdgeDist>=CSCG1.fDistance && dEdgeDist<CSCG2.fDistance)){
                            	// execute interpolation 线性内插
                            	if(vLeft.size()>CSCG1.iBelongType-leftArrayList.size()){
                            		TRDCrossSection JMTDLTBZD = vLeft.get(CSCG1.iBelongType-leftArrayList.size());
                            		if(CSCG1.iType==51/*渐变道路超高*/){
                            			JMTDLTBZD.fSlopeRate = CSCG1.fSlopeRate + (CSCG2.fSlopeRate-CSCG1.fSlopeRate)*(dEdgeDist-CSCG1.fDistance)/(CSCG2.fDistance-CSCG1.fDistance);
                            		}
                            	}
                            }else if(dEdgeDist>=clustered_cg[n].get(clustered_cg[n].size()-1).fDistance){
                            	if(vLeft.size()>clustered_cg[n].get(clustered_cg[n].size()-1).iBelongType-leftArrayList.size()){
                            		vLeft.get(clustered_cg[n].get(clustered_cg[n].size()-1).iBelongType-leftArrayList.size()).fSlopeRate = clustered_cg[n].get(clustered_cg[n].size()-1).fSlopeRate;
                            	}
                            	break;
                            }
            			}
            		}else if(clustered_cg[n].size()==1){
            			if(vLeft.size()>clustered_cg[n].get(0).iBelongType-leftArrayList.size()){
                    		vLeft.get(clustered_cg[n].get(0).iBelongType-leftArrayList.size()).fSlopeRate = clustered_cg[n].get(0).fSlopeRate;
                        }
            		}
            	}//...end...n
			
                // 逐段累加高差，直到目标点所在的断面
		        dDistToDisgnEdge = 0.0;
                dDeltaHeight = 0.0;
                for(int u=0;u<vLeft.size();++u){
                	TRDCrossSection rightCrossSection = vLeft.get(u);
                	RoadWidth = rightCrossSection.fWidth;
                	if ((dDistToDisgnEdge+RoadWidth)>dEdgeWidth)
                    {
                        dDeltaHeight += rightCrossSection.fDeltaHeight + (dEdgeWidth-dDistToDisgnEdge)*rightCrossSection.fSlopeRate/100.0;
                        break;
                    }
                	dDistToDisgnEdge += RoadWidth;
                	dDeltaHeight += rightCrossSection.fDeltaHeight + RoadWidth*rightCrossSection.fSlopeRate/100.0;
                }//...end for ... u
                return dEdgeCLHeight + dDeltaHeight;
			}
            
        } // ... end if ... else 
		// Reached only when the chosen side has no sections.
		return 0.0;
	}	

	/**
	 * Estimates the chainage of the alignment point nearest to (northing, easting) from a list of
	 * TRDTZ samples, reading their N, E, dRealMiles and iType. Squared distances are compared
	 * throughout, and a stored distance of 0 is treated as not yet set.
	 */
	public static double getNearbyRoadMiles(double northing, double easting, ArrayList arr){


		 double distance = 0.0;
		 double miles = 0.0;
		 double distance_1 = 0.0;
		 double distance_2 = 0.0;
		 double distance_3 = 0.0;
		 ArrayList vArray=new ArrayList();
		 // 找“距离查询点最近的JD”
		 int iIndex = 0;
		 // First pass: tracks the nearest sample. For consecutive pairs of iType 1 points it also
		 // projects onto the segment between them, and keeps that projection when its squared
		 // perpendicular distance is smaller than the best so far.
		 for (int i=0;i<arr.size();i++)
		 {
			 TRDTZ cp = (TRDTZ)arr.get(i);
			 if(distance==0) 
			 {
				 distance = pow((cp.N - northing), 2) + pow((cp.E - easting), 2);
				 miles    = cp.dRealMiles;
				 iIndex   = i;
			 } 
			 else 
			 {
				  // Later samples replace the best one when they are at least as near, so among
				  // equal distances the later sample wins.
				  if(distance >= (pow((cp.N - northing), 2) + pow((cp.E - easting), 2)))
				  {
					  distance = pow((cp.N - northing), 2) + pow((cp.E - easting), 2);
					  miles    = cp.dRealMiles;
					  iIndex   = i;
				  }   
			 }      
			 if(cp.iType==1){
				 if(i<arr.size()-1){
					 distance_1 = (pow(((TRDTZ)arr.get(i)).N - northing, 2) + pow(((TRDTZ)arr.get(i)).E - easting, 2));
					 
					 distance_2 = (pow(((TRDTZ)arr.get(i+1)).N - northing, 2) + pow(((TRDTZ)arr.get(i+1)).E - easting, 2));
					 if(((TRDTZ)arr.get(i+1)).iType==1){
						 
						   double dist = sqrt(pow(((TRDTZ)arr.get(i)).N - ((TRDTZ)arr.get(i+1)).N, 2) + 
								   pow(((TRDTZ)arr.get(i)).E - ((TRDTZ)arr.get(i+1)).E, 2));
						   // distance_3 is the projection length from point i along the segment,
						   // ((d1² − d2²)/L + L)/2 by the law of cosines. With i at N 0, E 0, i+1
						   // at N 10, E 0 and the query at N 3, E 4: d1² = 25, d2² = 65, so the
						   // projection is (−4 + 10)/2 = 3, the perpendicular² is 25 − 9 = 16, and
						   // the chainage is that of i plus 3.
						   distance_3 = ((distance_1 - distance_2)/dist + dist)/2;
						   if(distance_3>=0 && distance_3<=dist){
							   if(distance==0){
								   distance = distance_1 - distance_3*distance_3;
								   miles    = ((TRDTZ)arr.get(i)).dRealMiles + distance_3;
								   iIndex = i;
							   }else if(distance>= distance_1 - distance_3*distance_3) {
								   distance = distance_1 - distance_3*distance_3;
								   miles    = ((TRDTZ)arr.get(i)).dRealMiles + distance_3;
								   iIndex = i;
							   }
						   }else{
							   // A projection that falls before point i or beyond point i+1 uses
							   // that endpoint's chainage instead, when that endpoint is nearer
							   // than the best so far.
							   if(distance_3<0){
								   if(distance> distance_1){
									   miles    = ((TRDTZ)arr.get(i)).dRealMiles;
									   distance = distance_1;
									   iIndex = i;
								   }
							   }else if(distance_3>dist){
								   if(distance> distance_2){
									   miles    = ((TRDTZ)arr.get(i+1)).dRealMiles;
									   iIndex = i;
									   distance = distance_2;
								   }
							   }
						   }
					 }
				 }// end if(i<arr.size()-1)
					 
			 }
			 
		 }// ...end for ... 
			 
			 // Second pass around the best index: projects onto the segments to the previous and
			 // the next sample, whatever their iType, so interior curve samples also refine the
			 // result. The list must not be empty, because the sample at iIndex is read without a
			 // check.
			 TRDTZ q1 = null;
			 TRDTZ q2 = null;
			 TRDTZ q3 = null;
			 if(iIndex>0) q1 = (TRDTZ)arr.get(iIndex - 1);
			 
			 q2 = (TRDTZ)arr.get(iIndex);
			 if(iIndex<arr.size()-1) q3 = (TRDTZ)arr.get(iIndex + 1); 
			 if(q1!=null)// 前面有
			 {
				 distance_1 = (pow(q1.N - northing, 2) + pow(q1.E - easting, 2));
				 distance_2 = (pow(q2.N - northing, 2) + pow(q2.E - easting, 2));

				 double dist = sqrt(pow(q2.N - q1.N, 2) + pow(q2.E - q1.E, 2));
				 distance_3 = ((distance_1 - distance_2)/dist + dist)/2;
				 if(distance_3>=0 && distance_3<=dist){	/* 里面 */
					 if(distance==0){
						 distance = distance_1 - distance_3*distance_3;
						 miles    = q1.dRealMiles + distance_3;
					   }else if(distance>= distance_1 - distance_3*distance_3) {
						   distance = distance_1 - distance_3*distance_3;
						   miles    = q1.dRealMiles + distance_3;
					   }
				 }else {/* 里面以外 */
					 if(distance_3<0){	/* 前面 */
						 if(distance> distance_1){
							 miles    = q1.dRealMiles;
							 distance = distance_1;
							 
						 }
					 }else if(distance_3>dist){
						 if(distance> distance_2){
							 miles    = q2.dRealMiles;
							 distance = distance_2;
						 }
					 }
				 }
			 }
			 
			 
			 // The segment to the following sample updates miles by the same tests but does not
			 // lower distance, so it is the last adjustment made.
			 if(q3!=null)// 后面有
			 {
				 distance_1 = (pow(q2.N - northing, 2) + pow(q2.E - easting, 2));
				 distance_2 = (pow(q3.N - northing, 2) + pow(q3.E - easting, 2));
				 double dist = sqrt(pow(q3.N - q2.N, 2) + pow(q3.E - q2.E, 2));
				 distance_3 = ((distance_1 - distance_2)/dist + dist)/2;
				 if(distance_3>=0 && distance_3<=dist){	/* 里面 */
					 if(distance==0){
						 miles    = q2.dRealMiles + distance_3;
					 }else if(distance>= distance_1 - distance_3*distance_3) {
						 miles    = q2.dRealMiles + distance_3;
					 }
				 }else {/* 里面以外 */
					 if(distance_3<0){	/* 前面 */
						 if(distance> distance_1){
							 miles    = q2.dRealMiles;
						 }
					 }else if(distance_3>dist){
						 if(distance> distance_2){
							 miles    = q3.dRealMiles;
						 }
					 }
				 }
			 }
			 return miles;
		 }

    /**
     * Moves chainage d by fContinuousMoveDistance, forward or backward, without crossing the
     * boundary of the element that contains d. When a move is cut short at a boundary, a negative
     * carry is kept in prevDiffDistance[0], and the next call in the same direction moves only the
     * remainder. sError is cleared, then set to 'OK' when an element is found; otherwise d is
     * returned unchanged and the carry is cleared.
     */
    public static double getNextStep(ArrayList<TRDElement> elements, double d, double fContinuousMoveDistance, boolean bForward, StringBuilder sError, double []prevDiffDistance) {
        // 按照TRD拉真实里程变化trace
        sError.setLength(0);
        if (bForward) {
            // Forward: a negative carry, which is minus the distance already moved, shortens this
            // step. Example: step 10 from 95 in an element ending at 100 returns 100 with carry
            // −5; the next forward call from 100 moves 10 − 5 = 5, to 105.
            if (prevDiffDistance[0] < 0) {
                fContinuousMoveDistance += prevDiffDistance[0];
            } else if (prevDiffDistance[0] > 0) {
                // A positive carry replaces the step entirely and is then cleared.
                fContinuousMoveDistance = prevDiffDistance[0];
                prevDiffDistance[0] = 0;
            } else {
                prevDiffDistance[0] = 0;
            }
            for (int i=0; i < elements.size(); i++) {
                TRDElement element = elements.get(i);
                // The forward lookup treats elements as half-open [start, end), so a d equal to
                // the last element's end matches nothing and is returned unchanged.
                if (d >= element.fDistance && d < (element.fDistance + element.fLength)) {
                    // 已经进入了当前元素
                    if ((d + fContinuousMoveDistance) < (element.fDistance + element.fLength)) {
                        sError.append("OK");
                        prevDiffDistance[0] = 0;
                        return d + fContinuousMoveDistance;
                    } else {
                        sError.append("OK");
                        prevDiffDistance[0] += -(element.fLength + element.fDistance - d);
                        return element.fDistance + element.fLength;
                    }
                }
            }
        } else {
            // Backward: a negative carry holds the remaining distance, which becomes the whole
            // step. Example: step 10 from 105 in an element starting at 100 returns 100 with carry
            // 105 − 100 − 10 = −5; the next backward call from 100 moves 5, to 95.
            if (prevDiffDistance[0] < 0) {
                fContinuousMoveDistance = -prevDiffDistance[0];
                prevDiffDistance[0] = 0;
            } else if (prevDiffDistance[0] < fContinuousMoveDistance) {
                fContinuousMoveDistance -= prevDiffDistance[0];
            } else {
                prevDiffDistance[0] = 0;
            }
            for (int i=elements.size() - 1; i >= 0; i--) {
                TRDElement element = elements.get(i);
                // The backward lookup uses (start, end], so a d at an element's start belongs to
                // the element before it.
                if (d > element.fDistance && d <= (element.fDistance + element.fLength)) {
                    if (d - fContinuousMoveDistance < element.fDistance) {
                        sError.append("OK");
                        prevDiffDistance[0] += d - element.fDistance - fContinuousMoveDistance;
                        return element.fDistance;
                    } else {
                        sError.append("OK");
                        prevDiffDistance[0] = 0;
                        return d - fContinuousMoveDistance;
                    }
                }
            }
        }
        // 找不到所在元素
        prevDiffDistance[0] = 0;
        return d;
    }

    /**
     * Turns a displayed chainage back into an internal one. It undoes the stop chains from last to
     * first, then subtracts fTRDMilesDelta and clamps the result into the element range. With a
     * forward chain 1200→1250, display 1350 becomes 1300. With a backward chain 1300→1250, display
     * 1270 stays 1270 unless bUpDown picks the repeated stretch, which gives 1320; values above
     * 1300 gain 50.
     */
    public static double getRealMilesFromDisplay(double fMiles, double fTRDMilesDelta, boolean bUpDown, ArrayList<TRDElement> m_ArrayTRDElement, ArrayList<TRDStopChain> m_ArrayTRDStopChain) {
        for (int i = m_ArrayTRDStopChain.size() - 1; i >= 0; i--) {
            TRDStopChain stopChain = m_ArrayTRDStopChain.get(i);
            if (stopChain.fBefore < stopChain.fAfter) {
                if (fMiles >= stopChain.fAfter) {
                    fMiles += stopChain.fBefore - stopChain.fAfter;
                }
            } else {
                if (fMiles > stopChain.fBefore) {
                    fMiles += stopChain.fBefore - stopChain.fAfter;
                }
                else if (fMiles <= stopChain.fBefore && bUpDown && fMiles >= stopChain.fAfter) {
                    fMiles += stopChain.fBefore - stopChain.fAfter;
                }
            }
        }
        // When elements exist, the result is clamped: elements covering 0–2000 turn 2100 into 2000
        // and −10 into 0. Without elements the unclamped value is returned.
        if (m_ArrayTRDElement.size() > 0) {
            if (fMiles  - fTRDMilesDelta > m_ArrayTRDElement.get(m_ArrayTRDElement.size() -1).fDistance + m_ArrayTRDElement.get(m_ArrayTRDElement.size() -1).fLength) {
                return m_ArrayTRDElement.get(m_ArrayTRDElement.size() -1).fDistance + m_ArrayTRDElement.get(m_ArrayTRDElement.size() -1).fLength;

            }
            if (fMiles - fTRDMilesDelta < m_ArrayTRDElement.get(0).fDistance) {
                return m_ArrayTRDElement.get(0).fDistance;
            }
        }
        return fMiles  - fTRDMilesDelta;
    }

    /**
     * Appends to the given lists the rows of one .trd file, read as UTF-8 comma-separated text;
     * the lists are not cleared first. A missing path or one that is not a file does nothing. A
     * parse error stops reading at that line, prints the stack trace, and keeps the rows already
     * added.
     */
    public static void getTRDFromFile(String sTrdPath, ArrayList<TRDElement> m_ArrayTRDElement, ArrayList<TRDCross> m_ArrayTRDCross, ArrayList<TRDStopChain> m_ArrayTRDStopChain, ArrayList<TRDVerticalPro> m_ArrayTRDVertialProfiles, ArrayList<TRDCrossSection> m_ArrayTRDLeftCrossSections, ArrayList<TRDCrossSection> m_ArrayTRDRightCrossSections, ArrayList<TRDCSCG> m_ArrayTRDSlopeCurvature, ArrayList<TRDCSJK> m_ArrayTRDWideningCurvature, double []fTRDMilesDelta) {
        sError = "";
        if (!TextUtils.isEmpty(sTrdPath)) {
            File path = new File(sTrdPath);
            if ((!path.exists() ) || (path.isFile() != true)) {
            } else{
                // in stays null until the stream opens, so the finally block closes only a reader
                // that was actually opened.
                BufferedReader in = null;
                try {
                    ArrayList<String> l = new ArrayList<String>();
                    in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
                    String line;

                    int iElementId = 1;
                    int iCrossId = 1;
                    int iStopChainId = 1;
                    int iVerticleId = 1;
                    int iLeftCS = 1;
                    int iRightCS = 1;
                    // Counters per belong type that number superelevation and widening points.
                    // Belong types must lie in 0–99 to index them.
                    int []iCSID = new int[100], iJKID = new int[100];

                    // 顺着读文件
                    while ((line = in.readLine()) != null) {
                        // Lines starting with '#' are skipped. A '#head' line with more than six
                        // fields sets fTRDMilesDelta[0] from its seventh field, which savePXQ
                        // writes as lastDistance.
                        if (line.startsWith("#")) {
                            // 带#的是注释行，#head 行带有里程修正值
                            String[] result = line.split(",");
                            // fTRDMilesDelta
                            if (result[0].startsWith("#head") && result.length > 6) {
                                fTRDMilesDelta[0] = Double.parseDouble(result[6]);
                            }
                            continue;
                        }
                        String[] row = line.split(",");
                        // The first field's numeric range picks the record kind: below 10 an
                        // element, 10–19 an intersection point, 20–30 a stop chain, 31–40 a
                        // vertical point, 41–47 a cross section, 48–59 superelevation and 60–62
                        // widening. Larger types are ignored.
                        int elementType = Integer.parseInt(row[0]);
                        if (elementType < 10) // 线，直、缓、圆、卡口有效
                        {
                            TrdUtils.TRDElement element = new TrdUtils.TRDElement();
                            element.iType = elementType;
                            // Element field order is type, start chainage, start radius, end
                            // radius, length, turn, azimuth, N, E, then an optional custom-heading
                            // flag; savePXQ writes the same order.
                            element.fDistance = Double.parseDouble(row[1]);
                            element.fStartRadius = Double.parseDouble(row[2]);
                            element.fEndRadius = Double.parseDouble(row[3]);
                            element.fLength = Double.parseDouble(row[4]);
                            element.iTurn = Integer.parseInt(row[5]);
                            element.fDirect = Double.parseDouble(row[6]);
                            element.fN = Double.parseDouble(row[7]);
                            element.fE = Double.parseDouble(row[8]);
                            if (row.length > 9) {
                                element.bUseCustom = Boolean.parseBoolean(row[9]);
                            }
                            // Element ids count from 1 in file order, independent of the other
                            // record kinds.
                            element.iID = iElementId++;
                            m_ArrayTRDElement.add(element);
                        } else if (elementType < 20) { // 交点，左右交点有效
                            TrdUtils.TRDCross cross = new TrdUtils.TRDCross();
                            cross.iType = elementType;
                            cross.iID = iCrossId++;
                            // Intersection fields follow savePXQ's order: chainage, N, E,
                            // in-transition length, radius, out-transition length, start and end
                            // radius, total curve length, then the two tangent lengths.
                            cross.fDistance = Double.parseDouble(row[1]);
                            cross.fN = Double.parseDouble(row[2]);
                            cross.fE = Double.parseDouble(row[3]);
                            cross.fInputCurveLength = Double.parseDouble(row[4]);
                            cross.fCircleRadius = Double.parseDouble(row[5]);
                            cross.fOutCurveLength = Double.parseDouble(row[6]);
                            cross.fStartRadius = Double.parseDouble(row[7]);
                            cross.fEndRadius = Double.parseDouble(row[8]);
                            cross.fTotalCurveLength = Double.parseDouble(row[9]);
                            if (row.length > 9) {
                                cross.fInTLen = Double.parseDouble(row[10]);
                                cross.fOuTLen = Double.parseDouble(row[11]);
                            }

                            m_ArrayTRDCross.add(cross);
                        } else if (elementType < 31) { // 断链
                            TrdUtils.TRDStopChain stopchain = new TrdUtils.TRDStopChain();
                            stopchain.iID = iStopChainId++;
                            // Everything after the third field is joined back with commas into the
                            // description, so a description may itself contain commas.
                            stopchain.fBefore = Double.parseDouble(row[1]);;
                            stopchain.fAfter = Double.parseDouble(row[2]);;
                            stopchain.sDesc = "";
                            for (int i=3; i < row.length; i++) {
                                if (i > 3) {
                                    stopchain.sDesc += ",";
                                }
                                stopchain.sDesc += row[i];
                            }
                            m_ArrayTRDStopChain.add(stopchain);
                        } else if (elementType < 41) { // 纵坡，左右纵坡有效
                            TrdUtils.TRDVerticalPro proFile = new TrdUtils.TRDVerticalPro();
                            proFile.iID = iVerticleId++;
                            proFile.iType = elementType;
                            proFile.fDistance = Double.parseDouble(row[1]);
                            proFile.fHeight = Double.parseDouble(row[2]);
                            proFile.fCircleRadius = Double.parseDouble(row[3]);
                            proFile.fInSlopeRate = Double.parseDouble(row[4]);
                            proFile.fOutSlopeRate = Double.parseDouble(row[5]);
                            proFile.fInTLen = Double.parseDouble(row[6]);
                            proFile.fOuTLen = Double.parseDouble(row[7]);

                            // Curve start and end distances and heights are read only when the row
                            // has more than eight fields; otherwise they stay 0 until recalPXQ
                            // computes them.
                            if (row.length > 8) {
                                proFile.fZQDistance = Double.parseDouble(row[8]);
                                proFile.fZQHeight = Double.parseDouble(row[9]);
                                proFile.fQZDistance = Double.parseDouble(row[10]);
                                proFile.fQZHeight = Double.parseDouble(row[11]);
                            }

                            m_ArrayTRDVertialProfiles.add(proFile);
                        }
                        else if (elementType <= 47) { // 横断，左右外半幅有效
                            TrdUtils.TRDCrossSection cross = new TrdUtils.TRDCrossSection();
                            cross.iType = elementType;
                            cross.fWidth = Double.parseDouble(row[2]);
                            cross.fSlopeRate = Double.parseDouble(row[3]);
                            cross.fDeltaHeight = Double.parseDouble(row[4]);

                            // The second field marks the side: text starting with '0' goes to the
                            // left list and anything else to the right. savePXQ writes '0' or '1'
                            // there.
                            if (row[1].startsWith("0")) {
                                cross.iID = iLeftCS++;
                                m_ArrayTRDLeftCrossSections.add(cross);
                            } else {
                                cross.iID = iRightCS++;
                                m_ArrayTRDRightCrossSections.add(cross);
                            }
                        }
                        else if (elementType <= 59) { // 超高，左右超高纵坡有效
                            TrdUtils.TRDCSCG slopeCurvature = new TrdUtils.TRDCSCG();
                            slopeCurvature.iType = elementType;
                            slopeCurvature.iTurn = Integer.parseInt(row[1]);
                            slopeCurvature.iBelongType = Integer.parseInt(row[2]);
                            // Ids count per belong type, so two points of belong type 2 get ids 1
                            // and 2 whatever lies between them.
                            slopeCurvature.iID = (++iCSID[slopeCurvature.iBelongType]);
                            slopeCurvature.fDistance = Double.parseDouble(row[3]);
                            slopeCurvature.fSlopeRate = Double.parseDouble(row[4]);
                            m_ArrayTRDSlopeCurvature.add(slopeCurvature);
                        }
                        else if (elementType <= 62) { // 加宽，左右加宽有效
                            TrdUtils.TRDCSJK widening = new TrdUtils.TRDCSJK();
                            widening.iType = elementType;
                            widening.iTurn = Integer.parseInt(row[1]);
                            widening.iBelongType = Integer.parseInt(row[2]);
                            widening.iID = (++iJKID[widening.iBelongType]);
                            widening.fDistance = Double.parseDouble(row[3]);
                            widening.fWidth = Double.parseDouble(row[4]);
                            m_ArrayTRDWideningCurvature.add(widening);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads sampled points written by saveExtraPT, appending one TRDTZ per line. A parse error
     * ends the read and keeps the points read so far.
     */
    public static void getTRDTZFromFile(String sTrdPath, ArrayList<TRDTZ> m_ArrayTransitionPoint) {
        sError = "";
        if (!TextUtils.isEmpty(sTrdPath)) {
            File path = new File(sTrdPath);
            if ((!path.exists() ) || (path.isFile() != true)) {
            } else{
                BufferedReader in = null;
                try {
                    in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
                    String line;

                    // 顺着读文件
                    while ((line = in.readLine()) != null) {
                        String[] row = line.split(",");
                        TRDTZ transitionPoint = new TRDTZ();
                        transitionPoint.iType = Integer.parseInt(row[0]);
                        transitionPoint.Lat = Double.parseDouble(row[1]);
                        transitionPoint.Lon = Double.parseDouble(row[2]);

                        // Lines with more than six fields also restore N, E and the real chainage
                        // and are marked version 1. The height and H columns are not read back.
                        if (row.length > 6) {
                            transitionPoint.version = 1;
                            transitionPoint.N = Double.parseDouble(row[4]);
                            transitionPoint.E = Double.parseDouble(row[5]);
                            transitionPoint.dRealMiles = Double.parseDouble(row[7]);
                        }
                        m_ArrayTransitionPoint.add(transitionPoint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

	/**
	 * Finds the 3D point at chainage distanceAlong, either on the design line or offset to the
	 * outer edge of the left (side 0) or right (side 2) cross section. The result stores easting
	 * in x, northing in y, height in z and the tangent azimuth in angle. Any other side value
	 * returns the centre-line point.
	 */
	public static CoordinateAngle pointAlongOffset(double distanceAlong,
			int side, ArrayList<TRDElement> elements,
			ArrayList<TRDVerticalPro> verticalPros,
			ArrayList<TRDCrossSection> treeLeft,
			ArrayList<TRDCrossSection> treeRight,
			ArrayList<TRDCSCG> treeCrossSlope,
			ArrayList<TRDCSJK> treeCrossWidth) {
		CoordinateAngle coordAngle = new CoordinateAngle();
		double angleValue = 0.0;
		
		double tmpn = 0.0;
		double tmpe = 0.0;
		double tmpAngle = 0.0;
				
		// Takes the first element whose closed range [start, start + length] contains the
		// chainage, so a point on a joint uses the earlier element. When no element contains it, x
		// and y keep the Coordinate defaults of 0 and angle stays 0.
		for(int  n=0 ; n<elements.size() ; n++){
			TRDElement tmpElement = elements.get(n);
			//插值的话所选择的器距离必须是在当前的线元当中的
			if(distanceAlong >= tmpElement.fDistance && distanceAlong <= (tmpElement.fDistance+tmpElement.fLength)){
				 double tmpRealDistance =	distanceAlong - tmpElement.fDistance;
				switch (tmpElement.iType) {
				case 0: //直线元
						tmpn = tmpElement.fN + (distanceAlong - tmpElement.fDistance)* Math.cos(tmpElement.fDirect);
						tmpe = tmpElement.fE + (distanceAlong - tmpElement.fDistance)* Math.sin(tmpElement.fDirect);
						tmpAngle = tmpElement.fDirect;
					break;
				case 1: //缓和曲线
						if(tmpElement.fStartRadius==0){//正向缓和曲线
							// Same series as calElement, with the distance travelled in place of
							// the length. At distance s the heading has changed by s²/(2P).
							double tmpP=tmpElement.fEndRadius*tmpElement.fLength;
							double tmpx=tmpRealDistance-Math.pow(tmpRealDistance, 5)/(40*Math.pow(tmpP, 2))+Math.pow(tmpRealDistance, 9)/(3456*Math.pow(tmpP, 4))-Math.pow(tmpRealDistance, 13)/(599040*Math.pow(tmpP, 6));
							double tmpy=-(Math.pow(tmpRealDistance, 3)/(6*tmpP)-Math.pow(tmpRealDistance, 7)/(336*Math.pow(tmpP, 3))+Math.pow(tmpRealDistance, 11)/(42240*Math.pow(tmpP, 5))-Math.pow(tmpRealDistance, 15)/(9676800*Math.pow(tmpP, 7)));
							if(tmpElement.iTurn<0){
								tmpAngle =tmpElement.fDirect-tmpRealDistance*tmpRealDistance/(2*tmpP);
							}else{
								tmpy=-tmpy;
								tmpAngle = tmpElement.fDirect+tmpRealDistance*tmpRealDistance/(2*tmpP);
							}
							tmpn= tmpElement.fN + tmpx * Math.cos(tmpElement.fDirect) - tmpy * Math.sin(tmpElement.fDirect);
							tmpe= tmpElement.fE + tmpx * Math.sin(tmpElement.fDirect) + tmpy * Math.cos(tmpElement.fDirect);
							
						}else if(tmpElement.fEndRadius==0){//反向缓和曲线
							// For a transition ending at radius 0, the heading turns by s/R −
							// s²/(2P). With R 500, P 50000 and s 100 that is 0.2 − 0.1 = 0.1 rad.
							double tmpP=tmpElement.fLength * tmpElement.fStartRadius;
							double tmpx=tmpRealDistance-Math.pow(tmpRealDistance, 3)/(6*Math.pow(tmpElement.fStartRadius, 2))+Math.pow(tmpRealDistance, 4)/(8*tmpElement.fStartRadius*tmpP)-Math.pow(tmpRealDistance, 5)/(40*Math.pow(tmpP, 2))+Math.pow(tmpRealDistance, 5)/(120*Math.pow(tmpElement.fStartRadius, 4))
									-Math.pow(tmpRealDistance, 6)/(72*Math.pow(tmpElement.fStartRadius, 3)*tmpP)+Math.pow(tmpRealDistance, 7)/(112*Math.pow(tmpElement.fStartRadius, 2)*Math.pow(tmpP, 2))-Math.pow(tmpRealDistance, 8)/(384*tmpElement.fStartRadius*Math.pow(tmpP, 3))+Math.pow(tmpRealDistance, 9)/(3456*Math.pow(tmpP, 4))
									-Math.pow(tmpRealDistance, 7)/(5040*Math.pow(tmpElement.fStartRadius, 6))+Math.pow(tmpRealDistance, 8)/(1920*Math.pow(tmpElement.fStartRadius, 5)*tmpP)-Math.pow(tmpRealDistance, 9)/(1728*Math.pow(tmpElement.fStartRadius, 4)*Math.pow(tmpP, 2))+Math.pow(tmpRealDistance, 10)/(2880*Math.pow(tmpElement.fStartRadius, 3)*Math.pow(tmpP, 3))
									-Math.pow(tmpRealDistance, 11)/(8448*Math.pow(tmpElement.fStartRadius, 2)*Math.pow(tmpP, 4))+Math.pow(tmpRealDistance, 12)/(46080*tmpElement.fStartRadius*Math.pow(tmpP, 5))-Math.pow(tmpRealDistance, 13)/(599040*Math.pow(tmpP, 6));
							double tmpy=-Math.pow(tmpRealDistance, 2)/(2*tmpElement.fStartRadius)+Math.pow(tmpRealDistance, 3)/(6*tmpP)+Math.pow(tmpRealDistance, 4)/(24*Math.pow(tmpElement.fStartRadius, 3))-Math.pow(tmpRealDistance, 5)/(20*Math.pow(tmpElement.fStartRadius, 2)*tmpP)+Math.pow(tmpRealDistance, 6)/(48*tmpElement.fStartRadius*Math.pow(tmpP, 2))-Math.pow(tmpRealDistance, 7)/(336*Math.pow(tmpP, 3))
									-Math.pow(tmpRealDistance, 6)/(720*Math.pow(tmpElement.fStartRadius, 5))+Math.pow(tmpRealDistance, 7)/(336*Math.pow(tmpElement.fStartRadius, 4)*tmpP)-Math.pow(tmpRealDistance, 8)/(384*Math.pow(tmpElement.fStartRadius, 3)*Math.pow(tmpP, 2))+Math.pow(tmpRealDistance, 9)/(864*Math.pow(tmpElement.fStartRadius, 2)*Math.pow(tmpP, 3))
									-Math.pow(tmpRealDistance, 10)/(3840*tmpElement.fStartRadius*Math.pow(tmpP, 4))+Math.pow(tmpRealDistance, 11)/(42240*Math.pow(tmpP, 5))+Math.pow(tmpRealDistance, 8)/(40320*Math.pow(tmpElement.fStartRadius, 7))-Math.pow(tmpRealDistance, 9)/(12960*Math.pow(tmpElement.fStartRadius, 6)*tmpP)+Math.pow(tmpRealDistance, 10)/(9600*Math.pow(tmpElement.fStartRadius, 5)*Math.pow(tmpP, 2))
									-Math.pow(tmpRealDistance, 11)/(12672*Math.pow(tmpElement.fStartRadius, 4)*Math.pow(tmpP, 3))+Math.pow(tmpRealDistance, 12)/(27648*Math.pow(tmpElement.fStartRadius, 3)*Math.pow(tmpP, 4))-Math.pow(tmpRealDistance, 13)/(99840*Math.pow(tmpElement.fStartRadius, 2)*Math.pow(tmpP, 5))+Math.pow(tmpRealDistance, 14)/(645120*tmpElement.fStartRadius*Math.pow(tmpP, 6))
									-Math.pow(tmpRealDistance, 15)/(9676800*Math.pow(tmpP, 7));
							if(tmpElement.iTurn<0){
								tmpAngle =tmpElement.fDirect+tmpRealDistance*tmpRealDistance/(2*tmpP)-tmpRealDistance /tmpElement.fStartRadius;
							}else{
								tmpy=-tmpy;
								tmpAngle =tmpElement.fDirect-tmpRealDistance*tmpRealDistance/(2*tmpP)+tmpRealDistance /tmpElement.fStartRadius;
							}
							tmpn= tmpElement.fN + tmpx * Math.cos(tmpElement.fDirect) - tmpy * Math.sin(tmpElement.fDirect);
							tmpe= tmpElement.fE + tmpx * Math.sin(tmpElement.fDirect) + tmpy * Math.cos(tmpElement.fDirect);
						}else if(tmpElement.fStartRadius>tmpElement.fEndRadius){//正向复合缓和曲线,从大圆到小圆
							 // Tightening transition: the heading changes by s/R_start + s²/(2P),
							 // as in calElement.
							 double tmpP = tmpElement.fStartRadius * tmpElement.fEndRadius * tmpElement.fLength /(tmpElement.fStartRadius - tmpElement.fEndRadius);
							 double tmpx=tmpRealDistance-Math.pow(tmpRealDistance, 3)/(6*Math.pow(tmpElement.fStartRadius, 2))-Math.pow(tmpRealDistance, 4)/(8*tmpElement.fStartRadius*tmpP)-Math.pow(tmpRealDistance, 5)/(40*Math.pow(tmpP, 2))+Math.pow(tmpRealDistance, 5)/(120*Math.pow(tmpElement.fStartRadius, 4))
										+Math.pow(tmpRealDistance, 6)/(72*Math.pow(tmpElement.fStartRadius, 3)*tmpP)+Math.pow(tmpRealDistance, 7)/(112*Math.pow(tmpElement.fStartRadius, 2)*Math.pow(tmpP, 2))+Math.pow(tmpRealDistance, 8)/(384*tmpElement.fStartRadius*Math.pow(tmpP, 3))+Math.pow(tmpRealDistance, 9)/(3456*Math.pow(tmpP, 4))
										-Math.pow(tmpRealDistance, 7)/(5040*Math.pow(tmpElement.fStartRadius, 6))-Math.pow(tmpRealDistance, 8)/(1920*Math.pow(tmpElement.fStartRadius, 5)*tmpP)-Math.pow(tmpRealDistance, 9)/(1728*Math.pow(tmpElement.fStartRadius, 4)*Math.pow(tmpP, 2))-Math.pow(tmpRealDistance, 10)/(2880*Math.pow(tmpElement.fStartRadius, 3)*Math.pow(tmpP, 3))
										-Math.pow(tmpRealDistance, 11)/(8448*Math.pow(tmpElement.fStartRadius, 2)*Math.pow(tmpP, 4))-Math.pow(tmpRealDistance, 12)/(46080*tmpElement.fStartRadius*Math.pow(tmpP, 5))-Math.pow(tmpRealDistance, 13)/(599040*Math.pow(tmpP, 6));
							 double tmpy=-Math.pow(tmpRealDistance, 2)/(2*tmpElement.fStartRadius)-Math.pow(tmpRealDistance, 3)/(6*tmpP)+Math.pow(tmpRealDistance, 4)/(24*Math.pow(tmpElement.fStartRadius, 3))+Math.pow(tmpRealDistance, 5)/(20*Math.pow(tmpElement.fStartRadius, 2)*tmpP)+Math.pow(tmpRealDistance, 6)/(48*tmpElement.fStartRadius*Math.pow(tmpP, 2))+Math.pow(tmpRealDistance, 7)/(336*Math.pow(tmpP, 3))
										-Math.pow(tmpRealDistance, 6)/(720*Math.pow(tmpElement.fStartRadius, 5))-Math.pow(tmpRealDistance, 7)/(336*Math.pow(tmpElement.fStartRadius, 4)*tmpP)-Math.pow(tmpRealDistance, 8)/(384*Math.pow(tmpElement.fStartRadius, 3)*Math.pow(tmpP, 2))-Math.pow(tmpRealDistance, 9)/(864*Math.pow(tmpElement.fStartRadius, 2)*Math.pow(tmpP, 3))
										-Math.pow(tmpRealDistance, 10)/(3840*tmpElement.fStartRadius*Math.pow(tmpP, 4))-Math.pow(tmpRealDistance, 11)/(42240*Math.pow(tmpP, 5))+Math.pow(tmpRealDistance, 8)/(40320*Math.pow(tmpElement.fStartRadius, 7))+Math.pow(tmpRealDistance, 9)/(12960*Math.pow(tmpElement.fStartRadius, 6)*tmpP)+Math.pow(tmpRealDistance, 10)/(9600*Math.pow(tmpElement.fStartRadius, 5)*Math.pow(tmpP, 2))
										+Math.pow(tmpRealDistance, 11)/(12672*Math.pow(tmpElement.fStartRadius, 4)*Math.pow(tmpP, 3))+Math.pow(tmpRealDistance, 12)/(27648*Math.pow(tmpElement.fStartRadius, 3)*Math.pow(tmpP, 4))+Math.pow(tmpRealDistance, 13)/(99840*Math.pow(tmpElement.fStartRadius, 2)*Math.pow(tmpP, 5))+Math.pow(tmpRealDistance, 14)/(645120*tmpElement.fStartRadius*Math.pow(tmpP, 6))
										+Math.pow(tmpRealDistance, 15)/(9676800*Math.pow(tmpP, 7));
									 if(tmpElement.iTurn<0){
										tmpAngle =tmpElement.fDirect-(tmpRealDistance /tmpElement.fStartRadius+tmpRealDistance*tmpRealDistance/(2*tmpP));
									}else{
										tmpy=-tmpy;
										tmpAngle =tmpElement.fDirect+(tmpRealDistance /tmpElement.fStartRadius+tmpRealDistance*tmpRealDistance/(2*tmpP));
									}
									tmpn= tmpElement.fN + tmpx * Math.cos(tmpElement.fDirect) - tmpy * Math.sin(tmpElement.fDirect);
									tmpe= tmpElement.fE + tmpx * Math.sin(tmpElement.fDirect) + tmpy * Math.cos(tmpElement.fDirect);
						 } else if(tmpElement.fStartRadius<tmpElement.fEndRadius){//反向复合缓和曲线
							// Opening transition. The heading term s/R_end + L·s/P equals
							// s/R_start, because L/P = 1/R_start − 1/R_end. The heading change
							// therefore matches calElement's s/R_start − s²/(2P).
							double tmpP = tmpElement.fStartRadius * tmpElement.fEndRadius * tmpElement.fLength /(tmpElement.fEndRadius - tmpElement.fStartRadius);
							double tmpx=tmpRealDistance-Math.pow(tmpRealDistance, 3)/(6*Math.pow(tmpElement.fStartRadius, 2))+Math.pow(tmpRealDistance, 4)/(8*tmpElement.fStartRadius*tmpP)-Math.pow(tmpRealDistance, 5)/(40*Math.pow(tmpP, 2))+Math.pow(tmpRealDistance, 5)/(120*Math.pow(tmpElement.fStartRadius, 4))
										-Math.pow(tmpRealDistance, 6)/(72*Math.pow(tmpElement.fStartRadius, 3)*tmpP)+Math.pow(tmpRealDistance, 7)/(112*Math.pow(tmpElement.fStartRadius, 2)*Math.pow(tmpP, 2))-Math.pow(tmpRealDistance, 8)/(384*tmpElement.fStartRadius*Math.pow(tmpP, 3))+Math.pow(tmpRealDistance, 9)/(3456*Math.pow(tmpP, 4))
										-Math.pow(tmpRealDistance, 7)/(5040*Math.pow(tmpElement.fStartRadius, 6))+Math.pow(tmpRealDistance, 8)/(1920*Math.pow(tmpElement.fStartRadius, 5)*tmpP)-Math.pow(tmpRealDistance, 9)/(1728*Math.pow(tmpElement.fStartRadius, 4)*Math.pow(tmpP, 2))+Math.pow(tmpRealDistance, 10)/(2880*Math.pow(tmpElement.fStartRadius, 3)*Math.pow(tmpP, 3))
										-Math.pow(tmpRealDistance, 11)/(8448*Math.pow(tmpElement.fStartRadius, 2)*Math.pow(tmpP, 4))+Math.pow(tmpRealDistance, 12)/(46080*tmpElement.fStartRadius*Math.pow(tmpP, 5))-Math.pow(tmpRealDistance, 13)/(599040*Math.pow(tmpP, 6));
							double tmpy=-Math.pow(tmpRealDistance, 2)/(2*tmpElement.fStartRadius)+Math.pow(tmpRealDistance, 3)/(6*tmpP)+Math.pow(tmpRealDistance, 4)/(24*Math.pow(tmpElement.fStartRadius, 3))-Math.pow(tmpRealDistance, 5)/(20*Math.pow(tmpElement.fStartRadius, 2)*tmpP)+Math.pow(tmpRealDistance, 6)/(48*tmpElement.fStartRadius*Math.pow(tmpP, 2))-Math.pow(tmpRealDistance, 7)/(336*Math.pow(tmpP, 3))
										-Math.pow(tmpRealDistance, 6)/(720*Math.pow(tmpElement.fStartRadius, 5))+Math.pow(tmpRealDistance, 7)/(336*Math.pow(tmpElement.fStartRadius, 4)*tmpP)-Math.pow(tmpRealDistance, 8)/(384*Math.pow(tmpElement.fStartRadius, 3)*Math.pow(tmpP, 2))+Math.pow(tmpRealDistance, 9)/(864*Math.pow(tmpElement.fStartRadius, 2)*Math.pow(tmpP, 3))
										-Math.pow(tmpRealDistance, 10)/(3840*tmpElement.fStartRadius*Math.pow(tmpP, 4))+Math.pow(tmpRealDistance, 11)/(42240*Math.pow(tmpP, 5))+Math.pow(tmpRealDistance, 8)/(40320*Math.pow(tmpElement.fStartRadius, 7))-Math.pow(tmpRealDistance, 9)/(12960*Math.pow(tmpElement.fStartRadius, 6)*tmpP)+Math.pow(tmpRealDistance, 10)/(9600*Math.pow(tmpElement.fStartRadius, 5)*Math.pow(tmpP, 2))
										-Math.pow(tmpRealDistance, 11)/(12672*Math.pow(tmpElement.fStartRadius, 4)*Math.pow(tmpP, 3))+Math.pow(tmpRealDistance, 12)/(27648*Math.pow(tmpElement.fStartRadius, 3)*Math.pow(tmpP, 4))-Math.pow(tmpRealDistance, 13)/(99840*Math.pow(tmpElement.fStartRadius, 2)*Math.pow(tmpP, 5))+Math.pow(tmpRealDistance, 14)/(tmpElement.fStartRadius*645120*Math.pow(tmpP, 6))
										-Math.pow(tmpRealDistance, 15)/(9676800*Math.pow(tmpP, 7));
									if(tmpElement.iTurn<0){
										tmpAngle =tmpElement.fDirect+tmpRealDistance*tmpRealDistance/(2*tmpP)-tmpRealDistance /tmpElement.fEndRadius-tmpElement.fLength*tmpRealDistance/tmpP;
									}else{
										tmpy=-tmpy;
										tmpAngle = tmpElement.fDirect-tmpRealDistance*tmpRealDistance/(2*tmpP)+tmpRealDistance /tmpElement.fEndRadius+tmpElement.fLength*tmpRealDistance/tmpP;
									}
									tmpn= tmpElement.fN + tmpx * Math.cos(tmpElement.fDirect) - tmpy * Math.sin(tmpElement.fDirect);
									tmpe= tmpElement.fE + tmpx * Math.sin(tmpElement.fDirect) + tmpy * Math.cos(tmpElement.fDirect);
						}
						break;
				case 2 ://圆曲线
						// Arc: chord components 2R·sin(s/2R)·cos(s/2R) along and ∓2R·sin²(s/2R)
						// across, with heading change s/R.
						if(tmpElement.iTurn<0){
							double tmpx=2*tmpElement.fStartRadius*Math.sin(tmpRealDistance/(2*tmpElement.fStartRadius))*Math.cos(tmpRealDistance/(2*tmpElement.fStartRadius));
							double tmpy=-2*tmpElement.fStartRadius*Math.sin(tmpRealDistance/(2*tmpElement.fStartRadius))*Math.sin(tmpRealDistance/(2*tmpElement.fStartRadius));
							tmpAngle= tmpElement.fDirect - tmpRealDistance /tmpElement.fStartRadius;
							tmpn = tmpElement.fN + tmpx * Math.cos(tmpElement.fDirect)- tmpy * Math.sin(tmpElement.fDirect);
							tmpe = tmpElement.fE + tmpx * Math.sin(tmpElement.fDirect)+ tmpy * Math.cos(tmpElement.fDirect);
						}else{
							double tmpx=2*tmpElement.fStartRadius*Math.sin(tmpRealDistance/(2*tmpElement.fStartRadius))*Math.cos(tmpRealDistance/(2*tmpElement.fStartRadius));
							double tmpy=2*tmpElement.fStartRadius*Math.sin(tmpRealDistance/(2*tmpElement.fStartRadius))*Math.sin(tmpRealDistance/(2*tmpElement.fStartRadius));
							tmpAngle=tmpElement.fDirect+ tmpRealDistance /tmpElement.fStartRadius;
							tmpn=tmpElement.fN+ tmpx * Math.cos(tmpElement.fDirect)- tmpy * Math.sin(tmpElement.fDirect);
							tmpe=tmpElement.fE+ tmpx * Math.sin(tmpElement.fDirect)+ tmpy * Math.cos(tmpElement.fDirect);								
						}
						break;
				default:
					break;
				}
				// Northing goes to y and easting to x.
				coordAngle.y=tmpn;
				coordAngle.x=tmpe;
				angleValue =tmpAngle;
			    break;
			}
		}
		coordAngle.angle =angleValue;
		//计算高程
		for(int z =0; z<verticalPros.size() ;z++){
			TRDVerticalPro tmpVPro = verticalPros.get(z);
			// Height follows the same rules as getHeight. When no profile point lies at or beyond
			// distanceAlong, z keeps the JTS Coordinate default, which is NaN.
			if(distanceAlong<=tmpVPro.fDistance){
				if(z==0){
					coordAngle.z =tmpVPro.fHeight;
				}else{
					TRDVerticalPro preVPro = verticalPros.get(z-1);
					if (tmpVPro.iType == 31 && preVPro.iType == 31) { //直线段+直线段
						coordAngle.z =preVPro.fHeight+(tmpVPro.fHeight-preVPro.fHeight)
								*(distanceAlong-preVPro.fDistance)/(tmpVPro.fDistance-preVPro.fDistance);
					} else if (tmpVPro.iType == 31 && preVPro.iType == 32) { //直线段 + 竖曲线起点
						if (distanceAlong >= preVPro.fQZDistance) {
							coordAngle.z =preVPro.fQZHeight+(tmpVPro.fHeight-preVPro.fQZHeight)
									*(distanceAlong-preVPro.fQZDistance)/(tmpVPro.fDistance-preVPro.fQZDistance);
						} else {
							if ((preVPro.fOutSlopeRate - preVPro.fInSlopeRate) > 0.0) {
								coordAngle.z =(preVPro.fQZHeight-(preVPro.fQZHeight-preVPro.fHeight)*(preVPro.fQZDistance-distanceAlong)/(preVPro.fQZDistance-preVPro.fDistance)
										+(distanceAlong-preVPro.fQZDistance)*(distanceAlong-preVPro.fQZDistance)/(2*preVPro.fCircleRadius));
							} else {
								coordAngle.z =(preVPro.fQZHeight-(preVPro.fQZHeight-preVPro.fHeight)*(preVPro.fQZDistance-distanceAlong)/(preVPro.fQZDistance-preVPro.fDistance)-
										+(distanceAlong-preVPro.fQZDistance)*(distanceAlong-preVPro.fQZDistance)/(2*preVPro.fCircleRadius));
							}
						}
					} else if (tmpVPro.iType == 32 && preVPro.iType == 31) {//  竖曲线终点 + 直线段
						if (distanceAlong <= tmpVPro.fZQDistance) {
							coordAngle.z =preVPro.fHeight+(tmpVPro.fZQHeight-preVPro.fHeight)*(distanceAlong-preVPro.fDistance)/(tmpVPro.fZQDistance-preVPro.fDistance);
						} else {
							if ((tmpVPro.fOutSlopeRate - tmpVPro.fInSlopeRate) > 0.0) {
								coordAngle.z =(preVPro.fHeight+(tmpVPro.fHeight-preVPro.fHeight)*(distanceAlong-preVPro.fDistance)/(tmpVPro.fDistance-preVPro.fDistance)
										+(distanceAlong-tmpVPro.fZQDistance)*(distanceAlong-tmpVPro.fZQDistance)/(2*tmpVPro.fCircleRadius));
							} else {
								coordAngle.z =(preVPro.fHeight+(tmpVPro.fHeight-preVPro.fHeight)*(distanceAlong-preVPro.fDistance)/(tmpVPro.fDistance-preVPro.fDistance)
										-(distanceAlong-tmpVPro.fZQDistance)*(distanceAlong-tmpVPro.fZQDistance)/(2*tmpVPro.fCircleRadius));
							}
						}
					} else if (tmpVPro.iType == 32 && preVPro.iType == 32) { //  竖曲线终点 + 竖曲线起点
						if (distanceAlong <= tmpVPro.fZQDistance) {
							if (distanceAlong >= preVPro.fQZDistance) {
								coordAngle.z =preVPro.fQZHeight+(tmpVPro.fZQHeight-preVPro.fQZHeight)*(distanceAlong-preVPro.fQZDistance)/(tmpVPro.fZQDistance-preVPro.fQZDistance);
							} else { // 向终点
								if ((preVPro.fOutSlopeRate - preVPro.fInSlopeRate) > 0.0) {
									coordAngle.z =(preVPro.fQZHeight-(preVPro.fQZHeight-preVPro.fHeight)*(preVPro.fQZDistance- distanceAlong)/(preVPro.fQZDistance-preVPro.fDistance)
											+(distanceAlong-preVPro.fQZDistance)*(distanceAlong-preVPro.fQZDistance)/(2*preVPro.fCircleRadius));
								} else {
									coordAngle.z =(preVPro.fQZHeight-(preVPro.fQZHeight-preVPro.fHeight)*(preVPro.fQZDistance-distanceAlong)/(preVPro.fQZDistance-preVPro.fDistance)
											-(distanceAlong-preVPro.fQZDistance)*(distanceAlong-preVPro.fQZDistance)/(2*preVPro.fCircleRadius));
								}
							}
						} else {
							if ((tmpVPro.fOutSlopeRate - tmpVPro.fInSlopeRate) > 0.0) {
								coordAngle.z =(tmpVPro.fZQHeight-(tmpVPro.fZQHeight-tmpVPro.fHeight)*(tmpVPro.fZQDistance- distanceAlong)/(tmpVPro.fZQDistance-tmpVPro.fDistance) 
										+(distanceAlong-tmpVPro.fZQDistance)*(distanceAlong-tmpVPro.fZQDistance)/(2*tmpVPro.fCircleRadius));
							} else {
								coordAngle.z =(tmpVPro.fZQHeight-(tmpVPro.fZQHeight-tmpVPro.fHeight)*(tmpVPro.fZQDistance- distanceAlong)/(tmpVPro.fZQDistance-tmpVPro.fDistance) 
										-(distanceAlong-tmpVPro.fZQDistance)*(distanceAlong-tmpVPro.fZQDistance)/(2*tmpVPro.fCircleRadius));
							}
						}
					}
				}
				break;
			}
		}
		
		// Left offset: the section list is copied, and its slopes and widths are set from the
		// superelevation and widening runs as in getHeightFromCS. The total width then moves the
		// point sideways, and the full-width height change is added to z.
		if (side == 0){
			if (treeLeft.size() > 0) {
				ArrayList<TRDCrossSection> crossSections = new ArrayList<TRDCrossSection>();
				ArrayList<TRDCrossSection> leftCrossSections = treeLeft; //取出当前的断面形式集合
				for (TRDCrossSection crossSec : leftCrossSections) {
					crossSections.add(new TRDCrossSection(crossSec));//切片集合中的新断面形式是老的断面形式的拷贝
				}
				//进行横坡的插值
				/* 以下分两种情况进行处理
				 * 1. 单条边插值
				 * 2. 双条边插值
				 */
				// 先分组
				ArrayList<TRDCSCG>[] slopes = new ArrayList[treeLeft.size()];
				// Runs are split where iBelongType changes. The array has one slot per left
				// section, so this side must have no more runs than sections.
				int oldBelongType = -1;
				int index = 0;
				for (TRDCSCG cscg : treeCrossSlope) {
					if (cscg.iTurn == 0) {
						if (oldBelongType == -1) { //老的属于子块-1 表示还没有初始化呢
							slopes[index] = new ArrayList<TRDCSCG>();
							slopes[index].add(cscg);
							oldBelongType = cscg.iBelongType; //确定好老的属于子块值
						} else {
							if (oldBelongType == cscg.iBelongType) {
								slopes[index].add(cscg);
							} else {//属于不同的子块,那么后开一组
								index += 1; //增加一个索引值
								slopes[index] = new ArrayList<TRDCSCG>();
								oldBelongType = cscg.iBelongType;
								slopes[index].add(cscg);
							}
						}
					}
				}		
				//循环所有的组数据
				for (ArrayList<TRDCSCG> cscgs : slopes) { //每一个数据的属于块都相同
					if (cscgs !=null) {
						if (cscgs.size() > 1) { //大于1
							for (int i = 1; i < cscgs.size(); i++) {
								TRDCSCG start = cscgs.get(i - 1);
								TRDCSCG end = cscgs.get(i);
								if (distanceAlong <= cscgs.get(0).fDistance) {
									if (crossSections.size() > cscgs.get(0).iBelongType){
										crossSections.get(cscgs.get(0).iBelongType).fSlopeRate = cscgs.get(0).fSlopeRate;//换当前的值
									}
									break;
								}
								if (start.iTurn == 0 && start.iTurn == end.iTurn && start.iBelongType == end.iBelongType) {
									if (distanceAlong >= start.fDistance && distanceAlong < end.fDistance) {
										if (crossSections.size() > start.iBelongType) { //如果该值的索引在指定的范围内
											TRDCrossSection crossSec = crossSections.get(start.iBelongType); //获取索引获得断面形式类
											if (start.iType == 51) { //插值出车道横坡点的值
												crossSec.fSlopeRate = start.fSlopeRate +
												(end.fSlopeRate - start.fSlopeRate) * (distanceAlong - start.fDistance) /(end.fDistance - start.fDistance);
											}
										}
										break;
									}
								}
								if (distanceAlong >= cscgs.get(cscgs.size() - 1).fDistance) { //超过的话以最后一个横坡为准
									if (crossSections.size() > cscgs.get(cscgs.size() - 1).iBelongType){
										crossSections.get(cscgs.get(cscgs.size() - 1).iBelongType).fSlopeRate = cscgs.get(cscgs.size() - 1).fSlopeRate;
									}
									break;
								}
							}
						} else if (cscgs.size() == 1) {
							if (crossSections.size() > cscgs.get(0).iBelongType)
							{
								//直接赋值
								crossSections.get(cscgs.get(0).iBelongType).fSlopeRate = cscgs.get(0).fSlopeRate;
							}
						}
					}
				}
				//进行宽度的插值,插值同横坡点的插值
				ArrayList<TRDCSJK>[] widths = new ArrayList[treeLeft.size()];
				oldBelongType = -1;
				index = 0;
				for (TRDCSJK cscg : treeCrossWidth) { //把所有的点先插到1个弧组当中
					if (cscg.iTurn == 0) {
						if (oldBelongType == -1) { //老的属于子块-1 就说明,这个组当中还没有任何的数据
							widths[index] = new ArrayList<TRDCSJK>();
							widths[index].add(cscg);
							oldBelongType = cscg.iBelongType; //确定好老的属于子块值							
						} else {
							if (oldBelongType == cscg.iBelongType) { //如果相等,那么说明属于一个块
								widths[index].add(cscg);//那么就在当前组当中增加一个数据
							} else { //属于不同的子块,那么后开一组
								index += 1; //增加一个索引值
								widths[index] = new ArrayList<TRDCSJK>();//创建组
								oldBelongType = cscg.iBelongType;
								widths[index].add(cscg);
							}
						}
					}
				}
				for (ArrayList<TRDCSJK> cscgs : widths) { //每一组当中应该的数据标示的属于块都相同
					if (cscgs !=null) {
						if (cscgs.size() > 1) {
							for (int i = 1; i < cscgs.size(); i++) {
								TRDCSJK start = cscgs.get(i - 1);
								TRDCSJK end = cscgs.get(i);
									if (distanceAlong <= cscgs.get(0).fDistance) {
										if (crossSections.size() > cscgs.get(0).iBelongType){
											//直接赋值
											crossSections.get(cscgs.get(0).iBelongType).fWidth = cscgs.get(0).fWidth;
										}
										break;
									}
									if (start.iTurn == 0 && start.iTurn == end.iTurn && start.iBelongType == end.iBelongType) {
										if (distanceAlong >= start.fDistance && distanceAlong < end.fDistance) {
											if (crossSections.size() > start.iBelongType) {
												TRDCrossSection crossSec = crossSections.get(start.iBelongType);
												if (start.iType == 61) { //插值出车道宽度的值
													crossSec.fWidth = start.fWidth +
													(end.fWidth - start.fWidth) * (distanceAlong - start.fDistance) /(end.fDistance - start.fDistance);
												}
											}
											break;
										}
									}
									if (distanceAlong >= cscgs.get(cscgs.size() - 1).fDistance) { //超过的话以最后一个车道宽度为准
										//直接赋值
										if (crossSections.size() > cscgs.get(cscgs.size() - 1).iBelongType)
										{
											crossSections.get(cscgs.get(cscgs.size() - 1).iBelongType).fWidth = cscgs.get(cscgs.size() - 1).fWidth;
										}
										break;
									}
							}
						} else if (cscgs.size() == 1) {
							if (crossSections.size() > cscgs.get(0).iBelongType)
							{
								//直接赋值
								crossSections.get(cscgs.get(0).iBelongType).fWidth = cscgs.get(0).fWidth;
							}
						}
					}
				}
				//左边插值完
				double fWidthSum = 0;
				double fHeightSum = 0;
				// Unlike getHeightFromCS, which stops at a given width, this sums the full width
				// and the full height change of every section.
				for (TRDCrossSection crossSection : crossSections) { //获得一边的断面宽度和高度
					fWidthSum += crossSection.fWidth;
					fHeightSum += crossSection.fDeltaHeight + crossSection.fWidth * crossSection.fSlopeRate / 100.0;
				}
				// Moves the point perpendicular to the heading: for azimuth 0 (north), a left
				// offset of 10 decreases x (east) by 10, placing the point to the west.
				if (side == 0) {//左偏移
					coordAngle.y += fWidthSum * Math.sin(angleValue); //因为是依附在中心线的坐标上
					coordAngle.x -= fWidthSum * Math.cos(angleValue);
					coordAngle.z += fHeightSum;
				} else { //右偏移
					coordAngle.y -= fWidthSum * Math.sin(angleValue); //因为是依附在中心线的坐标上
					coordAngle.x += fWidthSum * Math.cos(angleValue);
					coordAngle.z += fHeightSum;
				}
			}
		} else {
			// The right offset for side 2 follows the same steps, filtering on iTurn 1 and
			// indexing right sections by iBelongType minus the left section count.
			if (side == 2) { //右偏移	
				if (treeRight.size() > 0) {
					ArrayList<TRDCrossSection> crossSections = new ArrayList<TRDCrossSection>();
					ArrayList<TRDCrossSection> leftCrossSections = treeRight; //取出当前的树下断面形式集合
					for (TRDCrossSection crossSec : leftCrossSections) {
						crossSections.add(new TRDCrossSection(crossSec));//切片集合中的新断面形式是老的断面形式的拷贝
					}
					//进行横坡的插值
					/* 以下分两种情况进行处理
					 * 1. 单条边插值
					 * 2. 双条边插值
					 */
					// 先分组
					ArrayList<TRDCSCG>[] slopes = new ArrayList[treeRight.size()];
					int oldBelongType = -1;
					int index = 0;
					for (TRDCSCG cscg : treeCrossSlope) {
						if (cscg.iTurn == 1) { //是否在树下
							if (oldBelongType == -1) { //老的属于子块-1 表示还没有初始化呢
								slopes[index] = new ArrayList<TRDCSCG>();
								slopes[index].add(cscg);
								oldBelongType = cscg.iBelongType; //确定好老的属于子块值
							} else {
								if (oldBelongType == cscg.iBelongType) {
									slopes[index].add(cscg);
								} else {//属于不同的子块,那么后开一组
									index += 1; //增加一个索引值
									slopes[index] = new ArrayList<TRDCSCG>();
									oldBelongType = cscg.iBelongType;
									slopes[index].add(cscg);
								}
							}
						}
					}		
					//循环所有的组数据
					for (ArrayList<TRDCSCG> cscgs : slopes) { //每一个数据的属于块都相同
						if (cscgs !=null) {
							if (cscgs.size() > 1) { //大于1
								for (int i = 1; i < cscgs.size(); i++) {
									TRDCSCG start = cscgs.get(i - 1);
									TRDCSCG end = cscgs.get(i);
									if (distanceAlong <= cscgs.get(0).fDistance) {
										if (crossSections.size() > cscgs.get(0).iBelongType - treeLeft.size()){
											//直接赋值
											crossSections.get(cscgs.get(0).iBelongType - treeLeft.size()).fSlopeRate = cscgs.get(0).fSlopeRate;
										}
										break;
									}
									if (start.iTurn == 1 && start.iTurn == end.iTurn && start.iBelongType == end.iBelongType
											&& distanceAlong >= start.fDistance && distanceAlong < end.fDistance) {
										if (crossSections.size() > start.iBelongType - treeLeft.size()) {
											TRDCrossSection crossSec = crossSections.get(start.iBelongType - treeLeft.size());
											if (start.iType == 51) { //插值出车道横坡点的值
												crossSec.fSlopeRate = start.fSlopeRate +
												(end.fSlopeRate - start.fSlopeRate) * (distanceAlong - start.fDistance) /(end.fDistance - start.fDistance);
											}
										}
									} else if (distanceAlong >= cscgs.get(cscgs.size() - 1).fDistance) { //超过的话以最后一个横坡为准
										if (crossSections.size() > cscgs.get(cscgs.size() - 1).iBelongType - treeLeft.size()){
											crossSections.get(cscgs.get(cscgs.size() - 1).iBelongType - treeLeft.size()).fSlopeRate = cscgs.get(cscgs.size() - 1).fSlopeRate;
										}
										break;
									}
								}
							} else if (cscgs.size() == 1) {
								if (crossSections.size() > cscgs.get(0).iBelongType - treeLeft.size())
								{
									//直接赋值
									crossSections.get(cscgs.get(0).iBelongType - treeLeft.size()).fSlopeRate = cscgs.get(0).fSlopeRate;
								}
							}
						}
					}
					//进行宽度的插值,插值同横坡点的插值
					ArrayList<TRDCSJK>[] widths = new ArrayList[treeRight.size()];
					oldBelongType = -1;
					index = 0;
					for (TRDCSJK cscg : treeCrossWidth) { //把所有的点先插到1个弧组当中
						if (cscg.iTurn == 1) { //是否在树下
							if (oldBelongType == -1) { //老的属于子块-1 就说明,这个组当中还没有任何的数据
								widths[index] = new ArrayList<TRDCSJK>();
								widths[index].add(cscg);
								oldBelongType = cscg.iBelongType; //确定好老的属于子块值							
							} else {
								if (oldBelongType == cscg.iBelongType) { //如果相等,那么说明属于一个块
									widths[index].add(cscg);//那么就在当前组当中增加一个数据
								} else { //属于不同的子块,那么后开一组
									index += 1; //增加一个索引值
									widths[index] = new ArrayList<TRDCSJK>();//创建组
									oldBelongType = cscg.iBelongType;
									widths[index].add(cscg);
								}
							}
						}
					}
					for (ArrayList<TRDCSJK> cscgs : widths) { //每一组当中应该的数据标示的属于块都相同
						if (cscgs !=null) {
							if (cscgs.size() > 1) {
								for (int i = 1; i < cscgs.size(); i++) {
									TRDCSJK start = cscgs.get(i - 1);
									TRDCSJK end = cscgs.get(i);
										if (distanceAlong <= cscgs.get(0).fDistance) {
											//直接赋值
											if (crossSections.size() > cscgs.get(0).iBelongType - treeLeft.size())
											{
												crossSections.get(cscgs.get(0).iBelongType - treeLeft.size()).fWidth = cscgs.get(0).fWidth;
											}
											break;
										}
										if (start.iTurn == 1 && start.iTurn == end.iTurn && start.iBelongType == end.iBelongType
												&& distanceAlong >= start.fDistance && distanceAlong < end.fDistance) {
											if (crossSections.size() > start.iBelongType - treeLeft.size())
											{
												TRDCrossSection crossSec = crossSections.get(start.iBelongType - treeLeft.size());
												if (start.iType == 61) { //插值出车道宽度的值
													crossSec.fWidth = start.fWidth +
													(end.fWidth - start.fWidth) * (distanceAlong - start.fDistance) /(end.fDistance - start.fDistance);
												}
											}
										} else if (distanceAlong >= cscgs.get(cscgs.size() - 1).fDistance) { //超过的话以最后一个车道宽度为准
											//直接赋值
											if (crossSections.size() > cscgs.get(cscgs.size() - 1).iBelongType - treeLeft.size())
											{
												crossSections.get(cscgs.get(cscgs.size() - 1).iBelongType - treeLeft.size()).fWidth = cscgs.get(cscgs.size() - 1).fWidth;
											}
											break;
										}
								}
							} else if (cscgs.size() == 1) {
								if (crossSections.size() > cscgs.get(0).iBelongType - treeLeft.size())
								{
									//直接赋值
									crossSections.get(cscgs.get(0).iBelongType - treeLeft.size()).fWidth = cscgs.get(0).fWidth;
								}
							}
						}
					}
					//右边插值完
					double fWidthSum = 0;
					double fHeightSum = 0;
					for (TRDCrossSection crossSection : crossSections) { //获得一边的断面宽度和高度
						fWidthSum += crossSection.fWidth;
						fHeightSum += crossSection.fDeltaHeight + crossSection.fWidth * crossSection.fSlopeRate / 100.0;
					}
					if (side == 0) {//左偏移
						coordAngle.y += fWidthSum * Math.sin(angleValue); //因为是依附在中心线的坐标上
						coordAngle.x -= fWidthSum * Math.cos(angleValue);
						coordAngle.z += fHeightSum;
					} else { //右偏移
						// For azimuth 0, a right offset of 10 increases x by 10, moving the point
						// east.
						coordAngle.y -= fWidthSum * Math.sin(angleValue); //因为是依附在中心线的坐标上
						coordAngle.x += fWidthSum * Math.cos(angleValue);
						coordAngle.z += fHeightSum;
					}
				}			
			}
		}
		return coordAngle;
	}

    /*
     * Recalculates road alignment elements from the cross points, applies the
     * stop chains and computes the vertical profile curves.
     */
    public static int recalPXQ(ArrayList alTRDElements, ArrayList alTRDCross,
            ArrayList alTRDStopChain, ArrayList alTRDVerticalPro) {
        // When intersection points exist, the element list is rebuilt from them. Without any, the
        // existing elements are kept and only re-chained by calElement further down.
        if (alTRDCross.size() > 0) alTRDElements.clear();
        TRDElement preE;
        double N1 = 0;
        double E1 = 0;
        double N2 = 0;
        double E2 = 0;

        double b1 = 0;
        double b2 = 0;
        double deltao = 0;
        double l1 = 0;
        double l2 = 0;
        double t1 = 0;
        double t2 = 0;
        double x1 = 0;
        double x11 = 0;
        double y1 = 0;
        double y22 = 0;

        double m = 0;
        double p1 = 0;
        double p2 = 0;
        double Lo1 = 0;
        double Lo2 = 0;
        double Ls_ = 0;
        double R = 0;

        double b3, b4, direct, circleLen;
        double g2, true_gap, false_gap;
        double Xp, Yp, xh, yh;
        double l0, l3, l4, l5;

        int iIndex = 1;

        double Xpm = 0;
        double Ypm = 0;
        int coune = 1;
        double distance = 0;
        double fOldE = 0.0f;
        double fOldN = 0.0f;
        boolean fFlag = false;
        TRDCross oPeaceE;

        // Walks the intersection points from the second one on. Each point is considered with its
        // predecessor and, for type 12, with its successor as well.
        for (iIndex = 1; iIndex < alTRDCross.size(); iIndex++) {
            TRDCross oPeace = (TRDCross) alTRDCross.get(iIndex);
            // A type 12 point with a successor becomes a straight, entry transition, arc, exit
            // transition and straight. A type 12 point in last position only resets its
            // predecessor's chainage, and only when that predecessor is the first point.
            if (oPeace.iType == 12) {
                if ((iIndex + 1) >= alTRDCross.size()) {
                    TRDCross preE1 = (TRDCross) alTRDCross.get(iIndex - 1);
                    if (iIndex - 1 == 0) {
                        preE1.fDistance = 0;
                    }
                } else {
                    TRDCross preE1 = (TRDCross) alTRDCross.get(iIndex - 1);
                    oPeaceE = (TRDCross) alTRDCross.get(iIndex + 1);
                    if (iIndex - 1 == 0) {
                        preE1.fDistance = 0;
                    }
                    // b1 and b2 are the mathematical angles, measured from east toward north, of
                    // the incoming leg (predecessor to this point) and the outgoing leg (this
                    // point to successor), as returned by atan2(dN, dE).
                    b1 = Math.atan2((oPeace.fN - preE1.fN), (oPeace.fE - preE1.fE));
                    b2 = Math.atan2((oPeaceE.fN - oPeace.fN), (oPeaceE.fE - oPeace.fE));
                    // Converts b2 into an azimuth from north in [0, 2π): π/2 − b2, adding 2π when
                    // that is negative. An outgoing leg toward the south-east, b2 = −π/4, gives b3
                    // = 3π/4.
                    if (b2 >= 0 && b2 <= (Math.PI / 2)) {
                        b3 = Math.PI / 2 - b2;
                    } else if ((b2 > (Math.PI / 2) && b2 <= Math.PI)
                            || (b2 > Math.PI && b2 <= (Math.PI * 1.5))) {
                        b3 = Math.PI / 2 - b2 + (Math.PI * 2);
                    } else if (b2 > (Math.PI * 1.5) && b2 <= (Math.PI * 2)) {
                        b3 = (Math.PI * 2.5) - b2;
                    } else if (b2 >= (-Math.PI / 2) && b2 < 0) {
                        b3 = Math.abs(b2) + (Math.PI / 2);
                    } else if (b2 >= -Math.PI && b2 < (-Math.PI / 2)) {
                        b3 = Math.abs(b2) + (Math.PI / 2);
                    } else {
                        b3 = 0.0f;
                    }

                    // The same conversion gives b4, the azimuth of the incoming leg.
                    if (b1 >= 0 && b1 <= (Math.PI / 2)) {
                        b4 = Math.PI / 2 - b1;
                    } else if ((b1 > (Math.PI / 2) && b1 <= Math.PI)
                            || (b1 > Math.PI && b1 <= (Math.PI * 1.5))) {
                        b4 = Math.PI / 2 - b1 + (Math.PI * 2);
                    } else if (b1 > (Math.PI * 1.5) && b1 <= (Math.PI * 2)) {
                        b4 = (Math.PI * 2.5) - b1;
                    } else if (b1 >= (-Math.PI / 2) && b1 < 0) {
                        b4 = Math.abs(b1) + (Math.PI / 2);
                    } else if (b1 >= -Math.PI && b1 < (-Math.PI / 2)) {
                        b4 = Math.abs(b1) + (Math.PI / 2);
                    } else {
                        b4 = 0.0f;
                    }

                    if (b1 < 0) {
                        b1 = b1 + 2 * Math.PI;
                    }

                    if (b2 < 0) {
                        b2 = b2 + 2 * Math.PI;
                    }

                    // Turning angle from the two leg angles, normalised into [−π, π]. A positive
                    // value means the mathematical angle decreased, which is a clockwise (right)
                    // turn: incoming north (π/2) then outgoing east (0) gives +π/2.
                    deltao = b1 - b2;

                    if (Math.abs(deltao) > Math.PI) {
                        if (deltao < 0) {
                            deltao = deltao + 2 * Math.PI;
                        } else if (deltao > 0) {
                            deltao = deltao - 2 * Math.PI;
                        }
                    }

                    if (deltao >= 0) {
                        // x11 is the length of the incoming leg and y22 the length of the outgoing
                        // leg.
                        x11 = Math.sqrt((oPeace.fN - preE1.fN) * (oPeace.fN - preE1.fN)
                                + (oPeace.fE - preE1.fE) * (oPeace.fE - preE1.fE));
                        y22 = Math.sqrt((oPeace.fN - oPeaceE.fN) * (oPeace.fN - oPeaceE.fN)
                                + (oPeace.fE - oPeaceE.fE) * (oPeace.fE - oPeaceE.fE)); // 计算两点的距离

                        l1 = oPeace.fInputCurveLength;
                        l2 = oPeace.fOutCurveLength;
                        R = oPeace.fCircleRadius;

                        // 切线增长值
                        Lo1 = l1 / 2 - Math.pow(l1, 3) / (240 * R * R) + Math.pow(l1, 5) / (Math.pow(R, 4) * 34560);
                        // Lo1 and Lo2 are the tangent increments for the in and out transitions,
                        // taken from a truncated series; a transition length of 0 gives 0.
                        Lo2 = l2 / 2 - Math.pow(l2, 3) / (240 * R * R) + Math.pow(l2, 5) / (Math.pow(R, 4) * 34560);

                        // 内移值
                        p1 = l1 * l1 / (R * 24) - Math.pow(l1, 4) / (Math.pow(R, 3) * 2688) + Math.pow(l1, 6) / (Math.pow(R, 5) * 506880);
                        // p1 and p2 are the arc shifts caused by each transition; both vanish for
                        // a zero-length transition.
                        p2 = l2 * l2 / (R * 24) - Math.pow(l2, 4) / (Math.pow(R, 3) * 2688) + Math.pow(l2, 6) / (Math.pow(R, 5) * 506880);

                        // Tangent lengths from the intersection point to the curve's start and
                        // end. Unequal transitions tilt them by (p1 − p2)/sin Δ. With no
                        // transitions, R 500 and Δ π/2, both are 500 × tan(π/4) = 500.
                        t1 = Lo1 + (R + p1) * Math.tan(deltao / 2) - (p1 - p2) / Math.sin(deltao);
                        t2 = Lo2 + (R + p2) * Math.tan(deltao / 2) + (p1 - p2) / Math.sin(deltao);

                        oPeace.fInTLen = t1;
                        oPeace.fOuTLen = t2;

                        // Total curve length: the arc part (Δ − l1/2R − l2/2R)·R plus both
                        // transitions. The example above gives (π/2)·500 ≈ 785.4.
                        Ls_ = (deltao - l1 / (R * 2) - l2 / (R * 2)) * R + l1 + l2;

                        oPeace.fTotalCurveLength = Ls_;

                        // N1/E1 is the curve start, t1 back along the incoming azimuth (adding π
                        // reverses it). N2/E2 is the curve end, t2 forward along the outgoing
                        // azimuth.
                        N1 = oPeace.fN + Math.cos(b4 + Math.PI) * t1;
                        E1 = oPeace.fE + Math.sin(b4 + Math.PI) * t1;

                        N2 = oPeace.fN + Math.cos(b3) * t2;
                        E2 = oPeace.fE + Math.sin(b3) * t2;

                        // Another curve point came just before this one. The straight added after
                        // that curve is dropped, this incoming leg is measured from that curve's
                        // end (fOldN, fOldE), and chainage continues from the end of the element
                        // that is now last.
                        if (fFlag && preE1.iType == 12) {
                            if (Math.abs(E1 - preE1.fE) < Math.abs(fOldE - preE1.fE)) {
                                if (alTRDElements.size() > 0) {
                                    alTRDElements.remove(alTRDElements.size() - 1);
                                    coune--;
                                }
                                x11 = Math.sqrt((oPeace.fN - fOldN) * (oPeace.fN - fOldN)
                                        + (oPeace.fE - fOldE) * (oPeace.fE - fOldE));
                                // preE is the element now at the end of the list, the exit
                                // transition of the previous curve. Its end chainage becomes the
                                // base for everything built for this curve.
                                preE = (TRDElement) alTRDElements.get(alTRDElements.size() - 1);
                                distance = preE.fLength + preE.fDistance;
                            } else {
                                if (alTRDElements.size() > 0) {
                                    alTRDElements.remove(alTRDElements.size() - 1);
                                    coune--;
                                }
                                x11 = Math.sqrt((oPeace.fN - fOldN) * (oPeace.fN - fOldN)
                                        + (oPeace.fE - fOldE) * (oPeace.fE - fOldE));
                                preE = (TRDElement) alTRDElements.get(alTRDElements.size() - 1);
                                distance = preE.fLength + preE.fDistance;
                            }
                        } else {
                            // Otherwise the incoming straight starts at the predecessor point
                            // itself.
                            fOldE = preE1.fE;
                            fOldN = preE1.fN;
                        }

                        // This point's chainage lies along the incoming leg. The successor's
                        // chainage follows the curve-shortened path: x11 − t1 + Ls + (y22 − t2).
                        oPeace.fDistance = x11 + distance;
                        oPeaceE.fDistance = y22 + x11 - t1 - t2 + Ls_ + distance;

                        // Key chainages, all relative to distance: l0 is the curve start, l3 the
                        // end of the entry transition, l4 the start of the exit transition and l5
                        // the curve end.
                        l0 = x11 - t1;
                        l3 = l0 + l1; // 缓圆点里程
                        l4 = Ls_ + l0 - l2; // 圆缓点里程
                        l5 = l2 + l4;

                        m = oPeace.fInputCurveLength;
                        // Local end of the entry transition: xh = m − m³/(40R²) + …, yh = m²/(6R)
                        // − …; m 100 and R 500 give about 99.9 and 3.333. These are rotated by b4
                        // onto the right-hand side of the curve start.
                        if (m == 0) {
                            Xp = N1;
                            Yp = E1;
                        } else {
                            xh = m - Math.pow(m, 5) / (Math.pow(R, 2) * 40 * Math.pow(m, 2))
                                    + Math.pow(m, 9) / (Math.pow(R * m, 4) * 3456);
                            yh = Math.pow(m, 3) / (R * 6 * m)
                                    - Math.pow(m, 7) / (Math.pow(R * m, 3) * 336);

                            Xp = Math.cos(b4) * xh + N1 - Math.sin(b4) * yh;
                            Yp = E1 + xh * Math.sin(b4) + yh * Math.cos(b4);
                        }

                        // 直线
                        TRDElement zhiXian = new TRDElement();
                        zhiXian.iType = 0;
                        zhiXian.fDistance = distance;
                        zhiXian.fLength = l0;
                        zhiXian.fDirect = b4;
                        zhiXian.fN = fOldN;
                        zhiXian.fE = fOldE;
                        // Elements are numbered by coune, which is decremented whenever a straight
                        // is removed, so ids stay consecutive.
                        zhiXian.iID = coune;
                        alTRDElements.add(zhiXian);
                        direct = zhiXian.fDirect;
                        coune++;

                        // 第一个缓和曲线
                        TRDElement huanHeQuXian = new TRDElement();
                        huanHeQuXian.iType = 1;
                        huanHeQuXian.fDistance = l0 + distance;
                        huanHeQuXian.fStartRadius = 0;
                        huanHeQuXian.fEndRadius = R;
                        huanHeQuXian.fLength = l1;
                        // The entry transition starts on the straight's azimuth. iTurn is left at
                        // 0 here, which calElement and the samplers treat as a right turn.
                        huanHeQuXian.fDirect = direct + 0.0;
                        huanHeQuXian.fN = N1;
                        huanHeQuXian.fE = E1;
                        huanHeQuXian.iID = coune;
                        alTRDElements.add(huanHeQuXian);
                        direct = huanHeQuXian.fDirect;
                        coune++;
                        // 圆曲线

                        TRDElement yuanQuXian = new TRDElement();
                        yuanQuXian.iType = 2;
                        yuanQuXian.fDistance = l3 + distance;
                        yuanQuXian.fStartRadius = R;
                        yuanQuXian.fEndRadius = R;
                        circleLen = l4 - l3;
                        yuanQuXian.fLength = circleLen;
                        // The arc starts rotated by the entry transition's deflection, l1/(2R).
                        yuanQuXian.fDirect = direct + l1 / (R * 2);
                        yuanQuXian.fN = Xp;
                        yuanQuXian.fE = Yp;
                        yuanQuXian.iID = coune;
                        alTRDElements.add(yuanQuXian);
                        direct = yuanQuXian.fDirect;
                        coune++;

                        // 第二个缓和曲线
                        g2 = circleLen / (R * 2);
                        // The exit transition starts a chord away from the arc start. g2 is half
                        // the arc angle, so true_gap = R·sin(2g2) along and false_gap = R(1 − cos
                        // 2g2) across, and its heading adds circleLen/R.
                        true_gap = Math.sin(g2) * (R * 2) * Math.cos(g2);
                        false_gap = (R * 2) * Math.sin(g2) * Math.sin(g2);
                        Xpm = Xp + Math.cos(direct) * true_gap - Math.sin(direct) * false_gap;
                        Ypm = Yp + true_gap * Math.sin(direct) + false_gap * Math.cos(direct);
                        TRDElement huanHeQuXian1 = new TRDElement();
                        huanHeQuXian1.iType = 1;
                        huanHeQuXian1.fDistance = l4 + distance;
                        huanHeQuXian1.fStartRadius = R;
                        huanHeQuXian1.fEndRadius = 0;
                        huanHeQuXian1.fLength = l2;
                        huanHeQuXian1.fDirect = direct + circleLen / R;
                        huanHeQuXian1.fN = Xpm;
                        huanHeQuXian1.fE = Ypm;
                        huanHeQuXian1.iID = coune;
                        alTRDElements.add(huanHeQuXian1);
                        direct = huanHeQuXian1.fDirect;
                        coune++;

                        TRDElement qieXian = new TRDElement();
                        qieXian.iType = 0;
                        qieXian.fDistance = l5 + distance;
                        qieXian.fStartRadius = 0;
                        qieXian.fEndRadius = 0;
                        qieXian.fLength = y22 - t2;
                        // The outgoing straight adds the exit deflection (l5 − l4)²/(2R·l2) =
                        // l2/(2R). The zero-length case is skipped, which also keeps l2 out of a
                        // divisor.
                        if (oPeace.fOutCurveLength == 0) {
                            qieXian.fDirect = direct;
                        } else {
                            qieXian.fDirect = direct + Math.pow(l5 - l4, 2)
                                    / (R * 2 * oPeace.fOutCurveLength);
                        }
                        // It starts at the curve end N2/E2 and has length y22 − t2.
                        qieXian.fN = N2;
                        qieXian.fE = E2;
                        qieXian.iID = coune;
                        alTRDElements.add(qieXian);
                        coune++;
                    } else {
                        // Left turn: Δ is made positive and the same quantities are computed, with
                        // iTurn −1 on the curve elements and mirrored lateral terms.
                        deltao = -deltao;

                        x11 = Math.sqrt((oPeace.fN - preE1.fN) * (oPeace.fN - preE1.fN)
                                + (oPeace.fE - preE1.fE) * (oPeace.fE - preE1.fE));
                        y22 = Math.sqrt((oPeace.fN - oPeaceE.fN) * (oPeace.fN - oPeaceE.fN)
                                + (oPeace.fE - oPeaceE.fE) * (oPeace.fE - oPeaceE.fE)); // 计算两点的距离

                        l1 = oPeace.fInputCurveLength;
                        l2 = oPeace.fOutCurveLength;
                        R = oPeace.fCircleRadius;

                        // 切线增长值
                        Lo1 = l1 / 2 - Math.pow(l1, 3) / (240 * R * R) + Math.pow(l1, 5) / (Math.pow(R, 4) * 34560);
                        Lo2 = l2 / 2 - Math.pow(l2, 3) / (240 * R * R) + Math.pow(l2, 5) / (Math.pow(R, 4) * 34560);

                        // 内移值
                        p1 = l1 * l1 / (R * 24) - Math.pow(l1, 4) / (Math.pow(R, 3) * 2688) + Math.pow(l1, 6) / (Math.pow(R, 5) * 506880);
                        p2 = l2 * l2 / (R * 24) - Math.pow(l2, 4) / (Math.pow(R, 3) * 2688) + Math.pow(l2, 6) / (Math.pow(R, 5) * 506880);

                        t1 = Lo1 + (R + p1) * Math.tan(deltao / 2) - (p1 - p2) / Math.sin(deltao);
                        t2 = Lo2 + (R + p2) * Math.tan(deltao / 2) + (p1 - p2) / Math.sin(deltao);

                        oPeace.fInTLen = t1;
                        oPeace.fOuTLen = t2;

                        Ls_ = (deltao - l1 / (R * 2) - l2 / (R * 2)) * R + l1 + l2;

                        oPeace.fTotalCurveLength = Ls_;

                        N1 = oPeace.fN + Math.cos(b4 + Math.PI) * t1;
                        E1 = oPeace.fE + Math.sin(b4 + Math.PI) * t1;

                        N2 = oPeace.fN + Math.cos(b3) * t2;
                        E2 = oPeace.fE + Math.sin(b3) * t2;

                        if (fFlag && preE1.iType == 12) {
                            if (Math.abs(E1 - preE1.fE) < Math.abs(fOldE - preE1.fE)) {
                                if (alTRDElements.size() > 0) {
                                    alTRDElements.remove(alTRDElements.size() - 1);
                                    coune--;
                                }
                                x11 = Math.sqrt((oPeace.fN - fOldN) * (oPeace.fN - fOldN)
                                        + (oPeace.fE - fOldE) * (oPeace.fE - fOldE));
                                preE = (TRDElement) alTRDElements.get(alTRDElements.size() - 1);
                                distance = preE.fLength + preE.fDistance;
                            } else {
                                if (alTRDElements.size() > 0) {
                                    alTRDElements.remove(alTRDElements.size() - 1);
                                    coune--;
                                }
                                x11 = Math.sqrt((oPeace.fN - fOldN) * (oPeace.fN - fOldN)
                                        + (oPeace.fE - fOldE) * (oPeace.fE - fOldE));
                                preE = (TRDElement) alTRDElements.get(alTRDElements.size() - 1);
                                distance = preE.fLength + preE.fDistance;
                            }
                        } else {
                            fOldE = preE1.fE;
                            fOldN = preE1.fN;
                        }

                        l0 = x11 - t1;
                        l3 = l0 + l1; // 缓圆点里程
                        l4 = l0 + Ls_ - l2; // 圆缓点里程
                        l5 = l4 + l2;

                        oPeace.fDistance = x11 + distance;
                        oPeaceE.fDistance = y22 + x11 - t1 - t2 + Ls_ + distance;

                        m = oPeace.fInputCurveLength;
                        if (m == 0) {
                            Xp = N1;
                            Yp = E1;
                        } else {
                            xh = m - Math.pow(m, 5) / (Math.pow(R, 2) * 40 * Math.pow(m, 2))
                                    + Math.pow(m, 9) / (Math.pow(R * m, 4) * 3456);
                            yh = Math.pow(m, 3) / (R * 6 * m)
                                    - Math.pow(m, 7) / (Math.pow(R * m, 3) * 336);
                            // Lateral term mirrored to the left of the incoming azimuth.
                            Xp = Math.cos(b4) * xh + N1 + Math.sin(b4) * yh;
                            Yp = xh * Math.sin(b4) + E1 - yh * Math.cos(b4);
                        }

                        // 直线
                        TRDElement zhiXian = new TRDElement();
                        zhiXian.iType = 0;
                        zhiXian.fDistance = distance;
                        zhiXian.fLength = l0;
                        zhiXian.fDirect = b4;
                        zhiXian.fN = fOldN;
                        zhiXian.fE = fOldE;
                        zhiXian.fDirect = b4;
                        zhiXian.iID = coune;
                        alTRDElements.add(zhiXian);
                        direct = zhiXian.fDirect;
                        coune++;

                        // 第一个缓和曲线
                        TRDElement huanHeQuXian = new TRDElement();
                        huanHeQuXian.iType = 1;
                        huanHeQuXian.fDistance = l0 + distance;
                        huanHeQuXian.fStartRadius = 0;
                        huanHeQuXian.fEndRadius = R;
                        huanHeQuXian.fLength = l1;
                        huanHeQuXian.fDirect = direct - 0.0;
                        huanHeQuXian.fN = N1;
                        huanHeQuXian.fE = E1;
                        huanHeQuXian.iTurn = -1;
                        huanHeQuXian.iID = coune;
                        alTRDElements.add(huanHeQuXian);
                        direct = huanHeQuXian.fDirect;
                        coune++;
                        // 圆曲线
                        TRDElement yuanQuXian = new TRDElement();
                        yuanQuXian.iType = 2;
                        yuanQuXian.fDistance = l3 + distance;
                        yuanQuXian.fStartRadius = R;
                        yuanQuXian.fEndRadius = R;
                        circleLen = l4 - l3;
                        yuanQuXian.fLength = circleLen;
                        yuanQuXian.fDirect = direct - l1 / (R * 2);
                        yuanQuXian.fN = Xp;
                        yuanQuXian.fE = Yp;
                        yuanQuXian.iTurn = -1;
                        yuanQuXian.iID = coune;
                        alTRDElements.add(yuanQuXian);
                        direct = yuanQuXian.fDirect;
                        coune++;

                        // 第二个缓和曲线
                        g2 = circleLen / (R * 2);
                        true_gap = (R * 2) * Math.sin(g2) * Math.cos(g2);
                        // false_gap is negated so the chord bends to the left.
                        false_gap = (R * -2) * Math.sin(g2) * Math.sin(g2);
                        Xpm = Xp + Math.cos(direct) * true_gap - Math.sin(direct) * false_gap;
                        Ypm = Yp + true_gap * Math.sin(direct) + false_gap * Math.cos(direct);
                        TRDElement huanHeQuXian1 = new TRDElement();
                        huanHeQuXian1.iType = 1;
                        huanHeQuXian1.fDistance = l4 + distance;
                        huanHeQuXian1.fStartRadius = R;
                        huanHeQuXian1.fEndRadius = 0;
                        huanHeQuXian1.fLength = l2;
                        huanHeQuXian1.fDirect = direct - circleLen / R;
                        huanHeQuXian1.fN = Xpm;
                        huanHeQuXian1.fE = Ypm;
                        huanHeQuXian1.iTurn = -1;
                        huanHeQuXian1.iID = coune;
                        alTRDElements.add(huanHeQuXian1);
                        direct = huanHeQuXian1.fDirect;
                        coune++;

                        TRDElement qieXian = new TRDElement();
                        qieXian.iType = 0;
                        qieXian.fDistance = l5 + distance;
                        qieXian.fStartRadius = 0;
                        qieXian.fEndRadius = 0;
                        qieXian.fLength = y22 - t2;
                        if (oPeace.fOutCurveLength == 0) {
                            qieXian.fDirect = direct;
                        } else {
                            qieXian.fDirect = direct - Math.pow(l5 - l4, 2)
                                    / (R * 2 * oPeace.fOutCurveLength);
                        }
                        qieXian.fN = N2;
                        qieXian.fE = E2;
                        qieXian.iID = coune;
                        alTRDElements.add(qieXian);
                        coune++;

                    }
                    // 下一个交点为直线点时跳过
                    if (oPeaceE.iType == 11) {
                        // A straight point that follows a curve point has already served as that
                        // curve's successor, with its leg used as the outgoing tangent, so the
                        // loop steps over it.
                        iIndex++;
                    }
                    // Remembers the curve end, so that a following curve point can replace the
                    // outgoing straight just added.
                    fFlag = true;
                    fOldE = E2;
                    fOldN = N2;
                }
            } else if (oPeace.iType == 11) {
                // 直线
                TRDElement zhiXian = new TRDElement();
                // Type 11 point: a straight from the predecessor is added only when that
                // predecessor is also type 11. Its azimuth is π/2 minus the atan2 angle, wrapped
                // into [0, 2π).
                TRDCross preE1 = (TRDCross) alTRDCross.get(iIndex - 1);
                if (iIndex - 1 == 0) {
                    preE1.fDistance = 0;
                }
                if (preE1.iType == 11) {
                    x1 = oPeace.fN - preE1.fN;
                    y1 = oPeace.fE - preE1.fE;
                    x11 = Math.sqrt(x1 * x1 + y1 * y1);

                    b1 = Math.PI / 2 - (Math.atan2((oPeace.fN - preE1.fN), (oPeace.fE - preE1.fE)));
                    if (b1 < 0) {
                        b1 = b1 + 2 * Math.PI;
                    }
                    oPeace.fDistance = x11 + distance;

                    zhiXian.iType = 0;
                    zhiXian.fDistance = distance;
                    zhiXian.fLength = x11;
                    zhiXian.fDirect = b1;
                    zhiXian.fN = preE1.fN;
                    zhiXian.fE = preE1.fE;
                    zhiXian.fDirect = b1;
                    zhiXian.iID = coune;
                    alTRDElements.add(zhiXian);
                    coune++;
                }

                // Clears the curve marker, so a following curve point measures its incoming leg
                // from this point.
                fFlag = false;
            }
        }

        // Without intersection points, the stored elements are chained: each takes its start from
        // the one before it, and keeps its own heading when bUseCustom is set.
        if (alTRDCross.size() == 0) {
            for (iIndex = 1; iIndex < alTRDElements.size(); iIndex++) {
                if (((TRDElement) alTRDElements.get(iIndex)).bUseCustom) {
                    calElement((TRDElement) alTRDElements.get(iIndex - 1), (TRDElement) alTRDElements.get(iIndex), true);
                } else {
                    calElement((TRDElement) alTRDElements.get(iIndex - 1), (TRDElement) alTRDElements.get(iIndex), false);
                }
            }
        }

        // Applies stop chains to elements and intersection points. A chain 1200→1250 adds 50 to
        // the fDistanceDelta of everything whose shifted start is at or after 1200. Chains stack
        // in list order, and fDistanceDelta is not reset here, so a repeated call on the same
        // objects adds the shifts again.
        for (int i = 0; i < alTRDStopChain.size(); i++) {
            TRDStopChain oChain = (TRDStopChain) alTRDStopChain.get(i);
            for (int j = 0; j < alTRDElements.size(); j++) {
                TRDElement oObj = (TRDElement) alTRDElements.get(j);
                if (oChain.fBefore <= (oObj.fDistance + oObj.fDistanceDelta)) {
                    oObj.fDistanceDelta += (oChain.fAfter - oChain.fBefore);
                }
            }
            for (int k = 0; k < alTRDCross.size(); k++) {
                TRDCross oObj = (TRDCross) alTRDCross.get(k);
                if (oChain.fBefore <= (oObj.fDistance + oObj.fDistanceDelta)) {
                    oObj.fDistanceDelta += (oChain.fAfter - oChain.fBefore);
                }
            }
        }

        // Derives vertical-curve geometry from neighbouring profile points. The list must be
        // ordered by fDistance; the point at index 0 is only read as a neighbour.
        for (iIndex = 1; iIndex < alTRDVerticalPro.size(); iIndex++) {
            TRDVerticalPro oPeace = (TRDVerticalPro) alTRDVerticalPro.get(iIndex);
            if (oPeace.iType == 31) {
                TRDVerticalPro oPeaceE1 = (TRDVerticalPro) alTRDVerticalPro.get(iIndex - 1);
                if (oPeaceE1.iType != 31) {
                    if (oPeaceE1.iType == 32) {
                        if (iIndex - 2 >= 0) {
                            TRDVerticalPro oPeaceE2 = (TRDVerticalPro) alTRDVerticalPro.get(iIndex - 2);

                            // A grade point that follows a curve point fixes that curve's end. Δ
                            // is the difference of the two grade angles and the tangent length is
                            // T = |R·tan(Δ/2)|. Grades +0.02 then −0.02 with R 10000 give Δ ≈
                            // −0.04 and T ≈ 200, so a curve point at 500, height 100, ends at 700,
                            // height 96.
                            deltao = Math.atan((oPeaceE1.fHeight - oPeace.fHeight) / (oPeaceE1.fDistance - oPeace.fDistance))
                                    - Math.atan((oPeaceE2.fHeight - oPeaceE1.fHeight) / (oPeaceE2.fDistance - oPeaceE1.fDistance));
                            t2 = Math.abs(oPeaceE1.fCircleRadius * (Math.tan(deltao / 2)));
                            // (d_next − d)·t2/(d_next − d) reduces to t2, so fQZDistance is the
                            // point's chainage plus T. fOutSlopeRate stores the outgoing grade as
                            // a ratio, and it becomes the next point's incoming grade.
                            oPeaceE1.fQZDistance = oPeaceE1.fDistance + (oPeace.fDistance - oPeaceE1.fDistance) * t2 / (oPeace.fDistance - oPeaceE1.fDistance);
                            oPeaceE1.fOutSlopeRate = (oPeaceE1.fHeight - oPeace.fHeight) / (oPeaceE1.fDistance - oPeace.fDistance);
                            oPeaceE1.fOuTLen = t2;
                            oPeaceE1.fQZHeight = oPeaceE1.fHeight + (oPeace.fHeight - oPeaceE1.fHeight) * t2 / (oPeace.fDistance - oPeaceE1.fDistance);
                            oPeace.fInSlopeRate = oPeaceE1.fOutSlopeRate;
                        }
                    }
                }
            } else if (oPeace.iType == 32) {
                // A curve point with a successor starts T before itself on the incoming grade,
                // giving fZQDistance 300 and fZQHeight 96 in the example above. A curve point in
                // last position is left untouched.
                TRDVerticalPro oPeaceE1 = (TRDVerticalPro) alTRDVerticalPro.get(iIndex - 1);
                if (iIndex != (alTRDVerticalPro.size() - 1)) {
                    TRDVerticalPro oPeaceE2 = (TRDVerticalPro) alTRDVerticalPro.get(iIndex + 1);
                    if (oPeaceE1.iType == 31) {
                        deltao = Math.atan((oPeaceE2.fHeight - oPeace.fHeight) / (oPeaceE2.fDistance - oPeace.fDistance))
                                - Math.atan((oPeaceE1.fHeight - oPeace.fHeight) / (oPeaceE1.fDistance - oPeace.fDistance));

                        t1 = Math.abs(oPeace.fCircleRadius * (Math.tan(deltao / 2)));
                        oPeace.fZQDistance = oPeace.fDistance - (oPeace.fDistance - oPeaceE1.fDistance) * t1 / (oPeace.fDistance - oPeaceE1.fDistance);
                        oPeace.fInSlopeRate = (oPeaceE1.fHeight - oPeace.fHeight) / (oPeaceE1.fDistance - oPeace.fDistance);
                        oPeace.fInTLen = t1;
                        oPeace.fZQHeight = oPeace.fHeight - t1 * (oPeace.fHeight - oPeaceE1.fHeight) / (oPeace.fDistance - oPeaceE1.fDistance);
                        oPeaceE1.fOutSlopeRate = (oPeaceE1.fHeight - oPeace.fHeight) / (oPeaceE1.fDistance - oPeace.fDistance);
                    } else if (oPeaceE1.iType == 32) {
                        deltao = Math.atan((oPeaceE2.fHeight - oPeace.fHeight) / (oPeaceE2.fDistance - oPeace.fDistance))
                                - Math.atan((oPeaceE1.fHeight - oPeace.fHeight) / (oPeaceE1.fDistance - oPeace.fDistance));

                        t1 = Math.abs(oPeace.fCircleRadius * (Math.tan(deltao / 2)));
                        oPeace.fZQDistance = oPeace.fDistance - (oPeace.fDistance - oPeaceE1.fDistance) * t1 / (oPeace.fDistance - oPeaceE1.fDistance);
                        oPeace.fInSlopeRate = (oPeaceE1.fHeight - oPeace.fHeight) / (oPeaceE1.fDistance - oPeace.fDistance);

                        oPeace.fInTLen = t1;
                        oPeace.fZQHeight = oPeace.fHeight - t1 * (oPeace.fHeight - oPeaceE1.fHeight) / (oPeace.fDistance - oPeaceE1.fDistance);
                        // When the predecessor is also a curve point, its end is recomputed here
                        // from the point two back, as in the grade-point branch.
                        if (iIndex - 2 >= 0) {
                            TRDVerticalPro oPeaceE3 = (TRDVerticalPro) alTRDVerticalPro.get(iIndex - 2);
                            deltao = Math.atan((oPeaceE1.fHeight - oPeace.fHeight) / (oPeaceE1.fDistance - oPeace.fDistance))
                                    - Math.atan((oPeaceE3.fHeight - oPeaceE1.fHeight) / (oPeaceE3.fDistance - oPeaceE1.fDistance));

                            t2 = Math.abs(oPeaceE1.fCircleRadius * (Math.tan(deltao / 2)));
                            oPeaceE1.fQZDistance = oPeaceE1.fDistance + (oPeace.fDistance - oPeaceE1.fDistance) * t2 / (oPeace.fDistance - oPeaceE1.fDistance);
                            oPeaceE1.fOutSlopeRate = (oPeaceE1.fHeight - oPeace.fHeight) / (oPeaceE1.fDistance - oPeace.fDistance);
                            oPeaceE1.fOuTLen = t2;
                            oPeaceE1.fQZHeight = oPeaceE1.fHeight + (oPeace.fHeight - oPeaceE1.fHeight) * t2 / (oPeace.fDistance - oPeaceE1.fDistance);
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Intersection point of the horizontal alignment. recalPXQ handles types 11 and 12: 11 points
     * are joined by straights, and 12 points are rounded by transitions and an arc. recalPXQ
     * writes fDistance, fInTLen, fOuTLen, fTotalCurveLength and fDistanceDelta back into the
     * object.
     */
    public static class TRDCross implements Serializable { //一个标识点
        public int iID = 0;
        public int iType = 0;
        public double fDistance = 0.0;  //开始距离，庄号（公里数）
        public double fDistanceDelta = 0.0; // 全部直线长度， 本点到起点的距离
        public double fN = 0.0; //北坐标 Y
        public double fE = 0.0; //东坐标 X
        public double fInputCurveLength = 0.0; //直缓长度
        public double fCircleRadius = 0.0; //半径
        public double fOutCurveLength = 0.0; //缓直长度
        public double fStartRadius = 0.0;
        public double fEndRadius = 0.0;

        public double fTotalCurveLength = 0.0; //曲线长度
        /**
         * Tangent lengths from the point to the curve start and the curve end, as computed by
         * recalPXQ.
         */
        public double fInTLen = 0.0;
        public double fOuTLen = 0.0;
    }

    /**
     * One band of a half cross section. fSlopeRate is a percentage, applied as width × fSlopeRate
     * / 100, and fDeltaHeight is a fixed height change added along with it.
     */
    public static class TRDCrossSection implements Serializable {
        public int iID = 0;
        public int iType = 0;
        public double fWidth = 0.0;
        public double fSlopeRate = 0.0;
        public double fDeltaHeight = 0.0;

        public TRDCrossSection() {

        }

        /**
         * Copy constructor used by getHeightFromCS and pointAlongOffset, so interpolation works on
         * copies rather than on the caller's sections.
         */
        public TRDCrossSection(TRDCrossSection o) {
            this.iID = o.iID;
            this.iType = o.iType;
            this.fWidth = o.fWidth;
            this.fSlopeRate = o.fSlopeRate;
            this.fDeltaHeight = o.fDeltaHeight;
        }
    }

    /**
     * Chainage break: at fBefore the count continues from fAfter. fBefore < fAfter skips chainage,
     * and fBefore > fAfter repeats a stretch. The default type 21 falls in the 20–30 range that
     * the reader treats as stop chains.
     */
    public static class TRDStopChain implements Serializable{
        public int iID=0;
        public int iType = 21;
        public double fBefore = 0.0;
        public double fAfter = 0.0;
        public String sDesc;
    }

    /**
     * Vertical profile point at chainage fDistance with height fHeight. For type 32 it carries a
     * curve of radius fCircleRadius, whose start (ZQ) and end (QZ) distances and heights come from
     * recalPXQ or the file. fInSlopeRate and fOutSlopeRate are grades as ratios, and their
     * difference picks sag or crest.
     */
    public static class TRDVerticalPro implements Serializable {
        public int iID = 0;
        public int iType = 0;
        public double fDistance = 0.0;// 起点距离
        public double fHeight = 0.0;//起点高程
        public double fCircleRadius = 0.0;

        public double fInSlopeRate = 0.0;// 起点的坡度
        public double fOutSlopeRate = 0.0;//结束点的坡度
        public double fInTLen = 0.0;// 起点的纵距
        public double fOuTLen = 0.0;//终点的纵距

        public double fZQDistance = 0.0;
        public double fZQHeight = 0.0;
        public double fQZDistance = 0.0;
        public double fQZHeight = 0.0;

        public boolean bFake = false;

        public TRDVerticalPro() {
        }
    }

    //超高缓长
    public static class TRDCSCG implements Serializable {
        public int iID = 0;
        public int iType = 0;
        /**
         * Side: 0 for left, 1 for right, as filtered by getHeightFromCS and pointAlongOffset.
         */
        public int iTurn = 0;
        /**
         * Index of the cross section this point controls; right-side values count the left
         * sections first.
         */
        public int iBelongType;
        public double fDistance = 0.0;
        /**
         * Slope in percent, interpolated along chainage between type 51 points.
         */
        public double fSlopeRate = 0.0;
        public boolean bFake = false;
    }

    //加宽
    public static class TRDCSJK implements Serializable {
        public int iID = 0;
        public int iType = 0;
        /**
         * Side: 0 for left, 1 for right.
         */
        public int iTurn = 0;
        /**
         * Index of the cross section whose width this point controls, counted the same way as for
         * superelevation.
         */
        public int iBelongType;
        public double fDistance = 0.0;
        /**
         * Target band width, interpolated along chainage between type 61 points.
         */
        public double fWidth = 0.0;
        public boolean bFake = false;
    }

    /**
     * JTS Coordinate that also carries the tangent azimuth, in radians, at that point.
     */
    public static class CoordinateAngle extends Coordinate{
        public double angle = 0.0;
    }

    /**
     * Sampled alignment point, as produced by the sampling methods and the point file. iType 1
     * marks element boundaries. Lat/Lon hold geographic values from createTZDPoint but grid N and
     * E from createTZDPointNM.
     */
    public static class TRDTZ
    {
        public int iID = 0;
        public double dRealMiles = 0.0;
        public String sBeginMiles;
        public double Lon = 0.0;//经度
        public double Lat = 0.0;//纬度
        public double height = 0.0;//高度
        public double N = 0.0;//北坐标
        public double E = 0.0;//东坐标
        public double H = 0.0;
        /**
         * Set to 1 by createTZDPoint and by the point reader when N, E and dRealMiles are filled.
         */
        public int version = 0;
        public int iType = 0;

        /**
         * height is passed to GeoPoint as its altitude.
         */
        public GeoPoint ToGeoPoint()
        {
            return new GeoPoint(Lat, Lon, height);
        }

        /**
         * Passes Lat/Lon through AndroidUtil.getGCJ02 and builds the point from the two values it
         * returns, keeping height.
         */
        public GeoPoint ToMarsGeoPoint() {
            Double[] m = new Double[2];
            AndroidUtil.getGCJ02(m, this.Lat, this.Lon);
            return new GeoPoint(m[0], m[1], this.height);
        }
    }

    /**
     * Writes sampled points as CRLF-terminated CSV lines: type, Lat, Lon, height, N, E, H, real
     * chainage and a trailing comma. getTRDTZFromFile reads fields 0, 1, 2, 4, 5 and 7 back.
     * sFilePath and sFileName are concatenated directly, so the path must end with a separator.
     * Returns 0, or −1 on an IOException.
     */
    public static int saveExtraPT(String sFilePath, String sFileName, ArrayList<TRDTZ> arrTransPoints) {
        FileWriter out = null;
        File dir = new File(sFilePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(sFilePath + sFileName);
        try {
            // An existing file is deleted and recreated, so the write replaces it completely; a
            // missing folder is created first.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            out = new FileWriter(file);
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < arrTransPoints.size(); i++) {
                TRDTZ transPt = arrTransPoints.get(i);
                sb.append(transPt.iType);
                sb.append(",");
                sb.append(transPt.Lat);
                sb.append(",");
                sb.append(transPt.Lon);
                sb.append(",");
                sb.append(transPt.height);
                sb.append(",");
                sb.append(transPt.N);
                sb.append(",");
                sb.append(transPt.E);
                sb.append(",");
                sb.append(transPt.H);
                sb.append(",");
                sb.append(transPt.dRealMiles);
                sb.append(",");
                sb.append("\r\n");
                out.write(sb.toString());
                sb.setLength(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;

    }

    /**
     * Writes a whole road under the Road folder of external storage, in the layout getTRDFromFile
     * reads. The order is a #head line, then intersection points, elements, stop chains, vertical
     * points, left and right cross sections, superelevation rows and widening rows. Returns 0, or
     * −1 on an IOException.
     */
    public static int savePXQ(String sFileName, ArrayList data_zb, ArrayList data_cross, ArrayList data_stopChain, ArrayList data_zp, ArrayList data_kd, ArrayList data_slr, ArrayList data_cscg, ArrayList data_csjk, double lastDistance) {
        FileWriter out = null;
        File file = new File(TBDUtils.getExternalStorageDirectory(null) + "/GarrobexSurvey/Road/" + sFileName + ".trd");
        // Parent folders are created before writing; only the file name varies between calls.
        file.getParentFile().mkdirs();

        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            out = new FileWriter(file);
            if (data_cross.size() > 0) {
                // Head fields: total length (the last intersection's chainage plus its stop-chain
                // shift), first N and E, last N and E, and lastDistance, which the reader takes
                // back as fTRDMilesDelta.
                String sLine = "#head," + (((TRDCross) data_cross.get(data_cross.size() - 1)).fDistance + ((TRDCross) data_cross.get(data_cross.size() - 1)).fDistanceDelta);
                sLine += "," + (((TRDCross) data_cross.get(0)).fN) + "," + (((TRDCross) data_cross.get(0)).fE) + "," + (((TRDCross) data_cross.get(data_cross.size() - 1)).fN) + "," + (((TRDCross) data_cross.get(data_cross.size() - 1)).fE) + "," + lastDistance;
                out.write(sLine + "\r\n");
                for (int nCross = 0; nCross < data_cross.size(); nCross++) {
                    StringBuffer sb2 = new StringBuffer();
                    TRDCross cross = (TRDCross) data_cross.get(nCross);
                    sb2.append(cross.iType).append(",").append(cross.fDistance).append(",").append(cross.fN).append(",").append(cross.fE).append(",").append(cross.fInputCurveLength).append(",").append(cross.fCircleRadius).append(",").append(cross.fOutCurveLength);
                    sb2.append(",").append(cross.fStartRadius).append(",").append(cross.fEndRadius).append(",").append(cross.fTotalCurveLength).append(",").append(cross.fInTLen).append(",").append(cross.fOuTLen).append("\r\n");
                    out.write(sb2.toString());
                }
            } else if (data_zb.size() > 0) {
                String sLine = "#head," + (((TRDElement) data_zb.get(data_zb.size() - 1)).fDistance + ((TRDElement) data_zb.get(data_zb.size() - 1)).fDistanceDelta);
                sLine += "," + (((TRDElement) data_zb.get(0)).fN) + "," + (((TRDElement) data_zb.get(0)).fE) + "," + (((TRDElement) data_zb.get(data_zb.size() - 1)).fN) + "," + (((TRDElement) data_zb.get(data_zb.size() - 1)).fE) + "," + lastDistance;
                out.write(sLine + "\r\n");
            } else {
                // Without intersection points or elements, the head carries zeros but still
                // records lastDistance.
                String sLine = "#head," + "0,0,0,0,0" + "," + lastDistance;
                out.write(sLine + "\r\n");
            }
            if (data_zb.size() > 0) {
                double dis = 0.0;
                for (int nZb = 0; nZb < data_zb.size(); nZb++) {
                    StringBuffer sb1 = new StringBuffer();
                    TRDElement zb = (TRDElement) data_zb.get(nZb);
                    sb1.append(zb.iType).append(",");
                    // Rewrites each element's fDistance in the caller's list as the running sum of
                    // the lengths before it, starting at 0, and then writes it. The head line
                    // above was written from the values as they were before this rewrite.
                    zb.fDistance = dis;
                    sb1.append(zb.fDistance).append(",").append(zb.fStartRadius).append(",").append(zb.fEndRadius).append(",").append(zb.fLength).append(",").append(zb.iTurn).append(",").append(zb.fDirect).append(",").append(zb.fN).append(",").append(zb.fE).append(",").append(zb.bUseCustom).append("\r\n");

                    out.write(sb1.toString());
                    dis += zb.fLength;
                }
            }
            if (data_stopChain.size() > 0) {
                for (int nStop = 0; nStop < data_stopChain.size(); nStop++) {
                    StringBuffer sb1 = new StringBuffer();
                    TRDStopChain stopChain = (TRDStopChain) data_stopChain.get(nStop);
                    // A null description is written as the text 'null', which the reader then
                    // keeps as the description.
                    sb1.append(stopChain.iType).append(",").append(stopChain.fBefore).append(",").append(stopChain.fAfter).append(",").append(stopChain.sDesc).append("\r\n");
                    out.write(sb1.toString());
                }
            }
            if (data_zp.size() > 0) {
                for (int nZp = 0; nZp < data_zp.size(); nZp++) {
                    StringBuffer sb1 = new StringBuffer();
                    TRDVerticalPro zp = (TRDVerticalPro) data_zp.get(nZp);
                    sb1.append(zp.iType).append(",").append(zp.fDistance).append(",").append(zp.fHeight).append(",").append(zp.fCircleRadius).append(",").append(zp.fInSlopeRate).append(",").append(zp.fOutSlopeRate);
                    sb1.append(",").append(zp.fInTLen).append(",").append(zp.fOuTLen).append(",").append(zp.fZQDistance).append(",").append(zp.fZQHeight).append(",").append(zp.fQZDistance).append(",").append(zp.fQZHeight).append("\r\n");
                    out.write(sb1.toString());
                }
            }
            if (data_kd.size() > 0) {
                for (int nKd = 0; nKd < data_kd.size(); nKd++) {
                    StringBuffer sb1 = new StringBuffer();
                    TRDCrossSection kd = (TRDCrossSection) data_kd.get(nKd);
                    // Left sections get '0' as their side field and right sections (data_slr) get
                    // '1', which the reader uses to sort them back into two lists.
                    sb1.append(kd.iType).append(",").append("0,").append(kd.fWidth).append(",").append(kd.fSlopeRate).append(",").append(kd.fDeltaHeight).append("\r\n");
                    out.write(sb1.toString());
                }
            }

            if (data_slr.size() > 0) {
                for (int nKd = 0; nKd < data_slr.size(); nKd++) {
                    StringBuffer sb1 = new StringBuffer();
                    TRDCrossSection kd = (TRDCrossSection) data_slr.get(nKd);
                    sb1.append(kd.iType).append(",").append("1,").append(kd.fWidth).append(",").append(kd.fSlopeRate).append(",").append(kd.fDeltaHeight).append("\r\n");
                    out.write(sb1.toString());
                }
            }
            if (data_cscg.size() > 0) {
                for (int nKd = 0; nKd < data_cscg.size(); nKd++) {
                    StringBuffer sb1 = new StringBuffer();
                    TRDCSCG cscg = (TRDCSCG) data_cscg.get(nKd);
                    // Superelevation and widening rows keep side and belong type, so the reader
                    // can rebuild the per-belong-type ids.
                    sb1.append(cscg.iType).append(",").append(cscg.iTurn).append(",").append(cscg.iBelongType).append(",").append(cscg.fDistance).append(",").append(cscg.fSlopeRate).append("\r\n");
                    out.write(sb1.toString());
                }
            }
            if (data_csjk.size() > 0) {
                for (int nKd = 0; nKd < data_csjk.size(); nKd++) {
                    StringBuffer sb1 = new StringBuffer();
                    TRDCSJK csjk = (TRDCSJK) data_csjk.get(nKd);
                    sb1.append(csjk.iType).append(",").append(csjk.iTurn).append(",").append(csjk.iBelongType).append(",").append(csjk.fDistance).append(",").append(csjk.fWidth).append("\r\n");
                    out.write(sb1.toString());
                }
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Undoes stop chains like the other getRealMilesFromDisplay, but without clamping. A forward
     * chain 1200→1250 leaves values below 1250 as they are and lowers values from 1250 on by 50. A
     * backward chain 1300→1250 raises values above 1300 by 50, and values from 1250 to 1300 as
     * well when bGreat is set. dMossMiles is subtracted at the end.
     */
    static public double getRealMilesFromDisplay(double dDisplayMiles, double dMossMiles, boolean bGreat, ArrayList data_StopChain )
    {
        double dRealMiles = dDisplayMiles;
        for (int indexStop = data_StopChain.size() - 1; indexStop >= 0; indexStop--) {
            TRDStopChain stopChain = (TRDStopChain) data_StopChain.get(indexStop);
            if (stopChain.fBefore < stopChain.fAfter) {
                if (dRealMiles < stopChain.fBefore) {
                    ;
                } else if (dRealMiles >= stopChain.fAfter) {
                    dRealMiles -= stopChain.fAfter - stopChain.fBefore;
                }
            } else {
                if (dRealMiles > stopChain.fBefore) {
                    dRealMiles += stopChain.fBefore - stopChain.fAfter;
                } else if (dRealMiles <= stopChain.fBefore) {
                    if (bGreat) {
                        if (dRealMiles >= stopChain.fAfter) {
                            dRealMiles += stopChain.fBefore - stopChain.fAfter;
                        }
                    }
                }
            }
        }
        return dRealMiles - dMossMiles;
    }
} // end of class TrdUtils
