package com.garrobex.utils;
import java.io.Serializable;
import java.util.ArrayList;

public class TrdUtils {

    public static class TRDCross implements Serializable {
        public double fCircleRadius;
        public double fDistance;          // 累距
        public double fDistanceDelta;     // 修正量
        public double fE;
        public double fEndRadius;
        public double fInTLen;
        public double fInputCurveLength;
        public double fN;
        public double fOuTLen;
        public double fOutCurveLength;
        public double fStartRadius;
        public double fTotalCurveLength;
        public int iID;
        public int iType;
    }

    public static class TRDElement implements Serializable {
        public boolean bUseCustom;
        public double fDirect;
        public double fDistance;          // 累距
        public double fDistanceDelta;     // 修正量
        public double fE;
        public double fEndRadius;
        public double fLength;
        public double fN;
        public double fStartRadius;
        public int iID;
        public int iTurn;
        public int iType;
    }

    public static class TRDStopChain implements Serializable {
        public double fAfter;            // 断后里程
        public double fBefore;           // 断前里程
        public int iID;
        public String sDesc;
        public int iType = 21;
    }

    public static class TRDVerticalPro implements Serializable {
        public int iID;                       // ID
        public double fDistance;              // 累距
        public double fHeight;                // 设计高程
        public double fInSlopeRate;           // 入坡
        public double fOutSlopeRate;          // 出坡
        public double fCircleRadius;          // 半径
        public double fInTLen;                // 前切线长
        public double fOuTLen;                // 竖曲线出切长
        public double fZQDistance;            // 起点里程
        public double fZQHeight;              // 起点高程
        public double fQZDistance;            // 终点里程
        public double fQZHeight;              // 终点高程
        public int iType;
        public boolean bFake = false;
    }

    /*
     * Recalculates road alignment elements from the cross points, applies the
     * stop chains and computes the vertical profile curves.
     */
    public static int recalPXQ(ArrayList alTRDElements, ArrayList alTRDCross,
            ArrayList alTRDStopChain, ArrayList alTRDVerticalPro) {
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

        for (iIndex = 1; iIndex < alTRDCross.size(); iIndex++) {
            TRDCross oPeace = (TRDCross) alTRDCross.get(iIndex);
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
                    b1 = Math.atan2((oPeace.fN - preE1.fN), (oPeace.fE - preE1.fE));
                    b2 = Math.atan2((oPeaceE.fN - oPeace.fN), (oPeaceE.fE - oPeace.fE));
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

                    deltao = b1 - b2;

                    if (Math.abs(deltao) > Math.PI) {
                        if (deltao < 0) {
                            deltao = deltao + 2 * Math.PI;
                        } else if (deltao > 0) {
                            deltao = deltao - 2 * Math.PI;
                        }
                    }

                    if (deltao >= 0) {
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

                        oPeace.fDistance = x11 + distance;
                        oPeaceE.fDistance = y22 + x11 - t1 - t2 + Ls_ + distance;

                        l0 = x11 - t1;
                        l3 = l0 + l1; // 缓圆点里程
                        l4 = Ls_ + l0 - l2; // 圆缓点里程
                        l5 = l2 + l4;

                        m = oPeace.fInputCurveLength;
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
                        yuanQuXian.fDirect = direct + l1 / (R * 2);
                        yuanQuXian.fN = Xp;
                        yuanQuXian.fE = Yp;
                        yuanQuXian.iID = coune;
                        alTRDElements.add(yuanQuXian);
                        direct = yuanQuXian.fDirect;
                        coune++;

                        // 第二个缓和曲线
                        g2 = circleLen / (R * 2);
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
                        if (oPeace.fOutCurveLength == 0) {
                            qieXian.fDirect = direct;
                        } else {
                            qieXian.fDirect = direct + Math.pow(l5 - l4, 2)
                                    / (R * 2 * oPeace.fOutCurveLength);
                        }
                        qieXian.fN = N2;
                        qieXian.fE = E2;
                        qieXian.iID = coune;
                        alTRDElements.add(qieXian);
                        coune++;
                    } else {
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
                        iIndex++;
                    }
                    fFlag = true;
                    fOldE = E2;
                    fOldN = N2;
                }
            } else if (oPeace.iType == 11) {
                // 直线
                TRDElement zhiXian = new TRDElement();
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

                fFlag = false;
            }
        }

        if (alTRDCross.size() == 0) {
            for (iIndex = 1; iIndex < alTRDElements.size(); iIndex++) {
                if (((TRDElement) alTRDElements.get(iIndex)).bUseCustom) {
                    calElement((TRDElement) alTRDElements.get(iIndex - 1), (TRDElement) alTRDElements.get(iIndex), true);
                } else {
                    calElement((TRDElement) alTRDElements.get(iIndex - 1), (TRDElement) alTRDElements.get(iIndex), false);
                }
            }
        }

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

        for (iIndex = 1; iIndex < alTRDVerticalPro.size(); iIndex++) {
            TRDVerticalPro oPeace = (TRDVerticalPro) alTRDVerticalPro.get(iIndex);
            if (oPeace.iType == 31) {
                TRDVerticalPro oPeaceE1 = (TRDVerticalPro) alTRDVerticalPro.get(iIndex - 1);
                if (oPeaceE1.iType != 31) {
                    if (oPeaceE1.iType == 32) {
                        if (iIndex - 2 >= 0) {
                            TRDVerticalPro oPeaceE2 = (TRDVerticalPro) alTRDVerticalPro.get(iIndex - 2);

                            deltao = Math.atan((oPeaceE1.fHeight - oPeace.fHeight) / (oPeaceE1.fDistance - oPeace.fDistance))
                                    - Math.atan((oPeaceE2.fHeight - oPeaceE1.fHeight) / (oPeaceE2.fDistance - oPeaceE1.fDistance));
                            t2 = Math.abs(oPeaceE1.fCircleRadius * (Math.tan(deltao / 2)));
                            oPeaceE1.fQZDistance = oPeaceE1.fDistance + (oPeace.fDistance - oPeaceE1.fDistance) * t2 / (oPeace.fDistance - oPeaceE1.fDistance);
                            oPeaceE1.fOutSlopeRate = (oPeaceE1.fHeight - oPeace.fHeight) / (oPeaceE1.fDistance - oPeace.fDistance);
                            oPeaceE1.fOuTLen = t2;
                            oPeaceE1.fQZHeight = oPeaceE1.fHeight + (oPeace.fHeight - oPeaceE1.fHeight) * t2 / (oPeace.fDistance - oPeaceE1.fDistance);
                            oPeace.fInSlopeRate = oPeaceE1.fOutSlopeRate;
                        }
                    }
                }
            } else if (oPeace.iType == 32) {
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
}
