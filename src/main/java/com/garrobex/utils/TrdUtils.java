package com.garrobex.utils;
import java.io.Serializable;

public class TrdUtils {

    /**
     * 定义相关常量
     */
    public static final String dl = "/GarrobexSurvey/Road/";   //路线库文件
    public static final String TZ = "/road/";       //特征库文件

    public static final int TYPE_HDM_JDCD = 41;
    public static final int TYPE_HDM_FJDCD = 42;
    public static final int TYPE_HDM_RXD = 43;
    public static final int TYPE_HDM_YLJ = 44;
    public static final int TYPE_HDM_TLJ = 45;
    public static final int TYPE_HDM_ZYFGD = 46;
    public static final int TYPE_HDM_CFD = 47;

    public static final int TYPE_HSM_CG_LINEAR = 51;
    public static final int TYPE_HSM_CG_CUBIC_PARA = 52;
    public static final int TYPE_HSM_CG_END = 59;

    public static final int TYPE_HSM_JK_LINEAR = 61;
    public static final int TYPE_HSM_JK_CUBIC_PARA = 62;
    public static final int TYPE_HSM_JK_END = 62;

    public static final int TYPE_SQX_BROKEN = 31;
    public static final int TYPE_SQX_SLOPE = 32;

    public static String sError = "";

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
        public boolean bUseCustom;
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
        nextEl.fDistance = el.fDistance + el.fLength;
        //当类型为直线的时候，计算方式如下
        if (el.iType == 0) {
            //正常计算N和E   正常进行方向角计算   更新当前的里程信息
            nextEl.fN = el.fN + el.fLength * Math.cos(el.fDirect);
            nextEl.fE = el.fE + el.fLength * Math.sin(el.fDirect);
            if (dAutoCalDubian) {
                //当dAutoCalDubian为true的时候，不计算方向角信息
            } else {
                //当dAutoCalDubian为false的时候，计算方向角信息
                nextEl.fDirect = el.fDirect;            //方向角保持一致
            }
        }
        //当类型为缓和曲线
        else if (el.iType == 1) {
            if (el.fStartRadius == 0) {         //当起始半径为0，计算公式如下
                double R = el.fEndRadius * el.fLength;
                double L = el.fLength;

                double N_m = L - Math.pow(L, 5) / (40 * Math.pow(R, 2)) + Math.pow(el.fLength, 9) / (3456 * Math.pow(R, 4)) - Math.pow(el.fLength, 13) / (599040 * Math.pow(R, 6));
                double E_m = -Math.pow(el.fLength, 3) / (6 * R) + Math.pow(el.fLength, 7) / (336 * Math.pow(R, 3)) - Math.pow(el.fLength, 11) / (42240 * Math.pow(R, 5)) + Math.pow(el.fLength, 15) / (9676800 * Math.pow(R, 7));

                //如果是左转曲线，则计算方向角
                if (el.iTurn < 0) {
                    if (dAutoCalDubian) {
                    } else {
                        nextEl.fDirect = el.fDirect - Math.pow(el.fLength, 2) / (2 * R);
                    }
                }
                //如果是右转曲线，则计算方向角
                else {
                    E_m = -E_m;
                    if (dAutoCalDubian) {
                    } else {
                        nextEl.fDirect = el.fDirect + Math.pow(el.fLength, 2) / (2 * R);
                    }
                }
                //计算该缓和曲线的N和E
                nextEl.fN = el.fN + N_m * Math.cos(el.fDirect) - E_m * Math.sin(el.fDirect);
                nextEl.fE = el.fE + N_m * Math.sin(el.fDirect) + E_m * Math.cos(el.fDirect);
            } else { //当fStartRadius有值的时候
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
                            nextEl.fDirect = el.fDirect - Math.pow(el.fLength, 2) / (2 * RL);
                        }
                    }
                    //如果是右转曲线，则计算方向角
                    else {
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
                    double R = el.fStartRadius;
                    double A = el.fEndRadius;
                    double L = el.fLength;

                    double RL = R * A * L / (R - A);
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
                            nextEl.fDirect = el.fDirect - (el.fLength / R + el.fLength * el.fLength / (2 * RL));
                        }
                    }
                    //如果是右转曲线，则计算方向角
                    else {
                        E_m = -E_m;     //如果右转，则需要乘上-1
                        if (dAutoCalDubian) {

                        } else {
                            nextEl.fDirect = el.fDirect + (el.fLength / R + el.fLength * el.fLength / (2 * RL));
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
            double R = el.fStartRadius;
            double alpha = el.fLength / R;

            //如果是左转曲线，则计算方向角
            double E_m;
            double N_m;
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
            nextEl.fE = el.fE + N_m * Math.sin(el.fDirect) + E_m * Math.cos(el.fDirect);
        }
    }

}
