package com.garrobex.utils;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class TrdUtils {

    public static class TRDElement implements Serializable {
        public int iType;               // 类型
        public int iID;                 // 编号

        public double fDistance;        // 所处里程(m)
        public double fStartRadius;     // 起点半径(m)
        public double fEndRadius;       // 终点半径(m)
        public double fLength;          // 长度(m)
        public int iTurn;               // 转向
        public double fDirect;          // 方向角

        public double fN, fE;           // 北坐标，东坐标(m)

        public double fDistanceDelta;   // 里程修正值
        public boolean bUseCustom;      // 是否使用定制逻辑
    }

    public static class TRDCross implements Serializable {
        public int iType;
        public int iID;

        public double fDistance;        // 所处里程(m)
        public double fN, fE;           // 南北,东西坐标(m)

        public double fInputCurveLength;// 入圆缓(m)
        public double fCircleRadius;    // 半径
        public double fInTLen, fOuTLen; // 入圆切线，出圆切线
        public double fOutCurveLength;  // 出圆缓

        public double fStartRadius;     // 起点曲率半径(m)
        public double fEndRadius;       // 终点曲率半径(m)
        public double fTotalCurveLength;// 路线总缓和曲线长度(m)

        public double fDistanceDelta;   // 里程修正值
    }

    public static class TRDStopChain implements Serializable {
        public int iType = 21;
        public double fBefore, fAfter; // 断链前，后的里程
        public int iID;
        public String sDesc;
    }

    public static class TRDVerticalPro implements Serializable {
        public int iType;
        public int iID;

        public double fDistance;        // 所处里程(m)
        public double fHeight;          // 所处的高程值(m)
        public double fCircleRadius;    // 半径
        public double fInSlopeRate, fOutSlopeRate;// 变坡点前后坡度
        public double fInTLen, fOuTLen; // 入圆切线，出圆切线

        public double fZQDistance;      // 竖圆缓入线所在点里程
        public double fZQHeight;        // 竖圆缓入线所在点纵坡
        public double fQZDistance;      // 竖圆缓出线所在点里程
        public double fQZHeight;        // 竖圆缓出线所在点纵坡

        public boolean bFake = false;   // 是假的
    }

    public static class TRDCrossSection implements Serializable {
        // 41~47，左，右外半幅有效
        public int iType;
        public int iID;

        public double fWidth;           // 车道外侧路肩宽
        public double fSlopeRate;       // 横坡度
        public double fDeltaHeight;     // 路面高程与中分带车道线的相对高度

        public TRDCrossSection() {}

        public TRDCrossSection(TRDCrossSection section) {
            iID = section.iID;
            iType = section.iType;
            fWidth = section.fWidth;
            fSlopeRate = section.fSlopeRate;
            fDeltaHeight = section.fDeltaHeight;
        }
    }

    public static class TRDCSCG implements Serializable {
        public int iType;
        public int iID;

        public int iTurn;               // 1-左转，-1-右转
        public int iBelongType;         // 所属类型
        public double fDistance;
        public double fSlopeRate;       // 横坡度
        public boolean bFake = false;   // 是假的
    }

    public static class TRDCSJK implements Serializable {
        public int iType;
        public int iID;

        public int iTurn;                // 1-左转，-1-右转
        public int iBelongType;         // 所属类型
        public double fDistance;
        public double fWidth;            // 加宽宽度
        public boolean bFake = false;   // 是假的
    }

    public static double getNextStep(ArrayList<TRDElement> elements, double d, double fContinuousMoveDistance, boolean bForward, StringBuilder sError, double []prevDiffDistance) {
        // 按照TRD拉真实里程变化trace
        sError.setLength(0);
        if (bForward) {
            if (prevDiffDistance[0] < 0) {
                fContinuousMoveDistance += prevDiffDistance[0];
            } else if (prevDiffDistance[0] > 0) {
                fContinuousMoveDistance = prevDiffDistance[0];
                prevDiffDistance[0] = 0;
            } else {
                prevDiffDistance[0] = 0;
            }
            for (int i=0; i < elements.size(); i++) {
                TRDElement element = elements.get(i);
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

    public static String sError = "";
    public static void getTRDFromFile(String sTrdPath, ArrayList<TRDElement> m_ArrayTRDElement, ArrayList<TRDCross> m_ArrayTRDCross, ArrayList<TRDStopChain> m_ArrayTRDStopChain, ArrayList<TRDVerticalPro> m_ArrayTRDVertialProfiles, ArrayList<TRDCrossSection> m_ArrayTRDLeftCrossSections, ArrayList<TRDCrossSection> m_ArrayTRDRightCrossSections, ArrayList<TRDCSCG> m_ArrayTRDSlopeCurvature, ArrayList<TRDCSJK> m_ArrayTRDWideningCurvature, double []fTRDMilesDelta) {
        sError = "";
        if (!TextUtils.isEmpty(sTrdPath)) {
            File path = new File(sTrdPath);
            if ((!path.exists() ) || (path.isFile() != true)) {
            } else{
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
                    int []iCSID = new int[100];

                    // 顺着读文件
                    while ((line = in.readLine()) != null) {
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
                        int elementType = Integer.parseInt(row[0]);
                        if (elementType < 10) // 线，直、缓、圆、卡口有效
                        {
                            TrdUtils.TRDElement element = new TrdUtils.TRDElement();
                            element.iType = elementType;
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
                            element.iID = iElementId++;
                            m_ArrayTRDElement.add(element);
                        } else if (elementType < 20) { // 交点，左右交点有效
                            TrdUtils.TRDCross cross = new TrdUtils.TRDCross();
                            cross.iType = elementType;
                            cross.iID = iCrossId++;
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
                                cross.fInTLen = Double.parseDouble(row[9]);
                                cross.fOuTLen = Double.parseDouble(row[10]);
                            }

                            m_ArrayTRDCross.add(cross);
                        } else if (elementType < 31) { // 断链
                            TrdUtils.TRDStopChain stopchain = new TrdUtils.TRDStopChain();
                            stopchain.iID = iStopChainId++;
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
                            widening.iID = (++iCSID[widening.iBelongType]);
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

    public static class TRDTZ {
        public double E;
        public double H;
        public double Lat;
        public double Lon;
        public double N;
        public double dRealMiles;
        public double height;
        public int iID;
        public String sBeginMiles;
        public int version = 0;
        public int iType = 0;

        public GeoPoint ToGeoPoint() {
            return new GeoPoint(Lat, Lon, height);
        }

        public GeoPoint ToMarsGeoPoint() {
            Double []xy = new Double[2];
            AndroidUtil.getGCJ02(xy, Lat, Lon);
            return new GeoPoint(xy[0], xy[1], height);
        }
    }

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

}
