package com.garrobex.utils;
import com.vividsolutions.jts.geom.Coordinate;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class TrdUtils {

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
        public double fInTLen = 0.0;
        public double fOuTLen = 0.0;
    }

    public static class TRDCrossSection implements Serializable {
        public int iID = 0;
        public int iType = 0;
        public double fWidth = 0.0;
        public double fSlopeRate = 0.0;
        public double fDeltaHeight = 0.0;

        public TRDCrossSection() {

        }

        public TRDCrossSection(TRDCrossSection o) {
            this.iID = o.iID;
            this.iType = o.iType;
            this.fWidth = o.fWidth;
            this.fSlopeRate = o.fSlopeRate;
            this.fDeltaHeight = o.fDeltaHeight;
        }
    }

    public static class TRDStopChain implements Serializable{
        public int iID=0;
        public int iType = 21;
        public double fBefore = 0.0;
        public double fAfter = 0.0;
        public String sDesc;
    }

    public static class TRDElement implements Serializable {
        public int iID = 0;
        public int iType = 0;
        public double fDistance = 0.0;
        public double fDistanceDelta = 0.0;
        public double fStartRadius = 0.0;
        public double fEndRadius = 0.0;
        public double fLength = 0.0;
        public int iTurn = 0;
        public double fDirect = 0.0;
        public double fN = 0.0;
        public double fE = 0.0;
        public boolean bUseCustom = false;
    }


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
        public int iTurn = 0;
        public int iBelongType;
        public double fDistance = 0.0;
        public double fSlopeRate = 0.0;
        public boolean bFake = false;
    }

    //加宽
    public static class TRDCSJK implements Serializable {
        public int iID = 0;
        public int iType = 0;
        public int iTurn = 0;
        public int iBelongType;
        public double fDistance = 0.0;
        public double fWidth = 0.0;
        public boolean bFake = false;
    }

    public static class CoordinateAngle extends Coordinate{
        public double angle = 0.0;
    }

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
        public int version = 0;
        public int iType = 0;

        public GeoPoint ToGeoPoint()
        {
            return new GeoPoint(Lat, Lon, height);
        }

        public GeoPoint ToMarsGeoPoint() {
            Double[] m = new Double[2];
            AndroidUtil.getGCJ02(m, this.Lat, this.Lon);
            return new GeoPoint(m[0], m[1], this.height);
        }
    }

    public static int saveExtraPT(String sFilePath, String sFileName, ArrayList<TRDTZ> arrTransPoints) {
        FileWriter out = null;
        File dir = new File(sFilePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(sFilePath + sFileName);
        try {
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

    public static int savePXQ(String sFileName, ArrayList data_zb, ArrayList data_cross, ArrayList data_stopChain, ArrayList data_zp, ArrayList data_kd, ArrayList data_slr, ArrayList data_cscg, ArrayList data_csjk, double lastDistance) {
        FileWriter out = null;
        File file = new File(TBDUtils.getExternalStorageDirectory(null) + "/GarrobexSurvey/Road/" + sFileName + ".trd");

        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            out = new FileWriter(file);
            if (data_cross.size() > 0) {
                String sLine = "#head," + (((TRDCross) data_cross.get(data_cross.size() - 1)).fDistance + ((TRDCross) data_cross.get(data_cross.size() - 1)).fDistanceDelta);
                sLine += "," + (((TRDCross) data_cross.get(0)).fN) + "," + (((TRDCross) data_cross.get(0)).fE) + "," + (((TRDCross) data_cross.get(data_cross.size() - 1)).fN) + "," + (((TRDCross) data_cross.get(data_cross.size() - 1)).fE) + "," + lastDistance;
                out.write(sLine + "\r\n");
                for (int nCross = 0; nCross < data_cross.size(); nCross++) {
                    StringBuffer sb2 = new StringBuffer();
                    TRDCross cross = (TRDCross) data_cross.get(nCross);
                    sb2.append(cross.iType).append(",").append(cross.fDistance).append(",").append(cross.fN).append(",").append(cross.fE).append(",").append(cross.fInputCurveLength).append(",").append(cross.fCircleRadius).append(",").append(cross.fOutCurveLength);
                    sb2.append(",").append(cross.fStartRadius).append(",").append(cross.fEndRadius).append(",").append(cross.fTotalCurveLength).append(",").append(cross.fInTLen).append(",").append(cross.fOutCurveLength).append("\r\n");
                    out.write(sb2.toString());
                }
            } else if (data_zb.size() > 0) {
                String sLine = "#head," + (((TRDElement) data_zb.get(data_zb.size() - 1)).fDistance + ((TRDElement) data_zb.get(data_zb.size() - 1)).fDistanceDelta);
                sLine += "," + (((TRDElement) data_zb.get(0)).fN) + "," + (((TRDElement) data_zb.get(0)).fE) + "," + (((TRDElement) data_zb.get(data_zb.size() - 1)).fN) + "," + (((TRDElement) data_zb.get(data_zb.size() - 1)).fE) + "," + lastDistance;
                out.write(sLine + "\r\n");
            } else {
                String sLine = "#head," + "0,0,0,0,0" + "," + lastDistance;
                out.write(sLine + "\r\n");
            }
            if (data_zb.size() > 0) {
                double dis = 0.0;
                for (int nZb = 0; nZb < data_zb.size(); nZb++) {
                    StringBuffer sb1 = new StringBuffer();
                    TRDElement zb = (TRDElement) data_zb.get(nZb);
                    sb1.append(zb.iType).append(",");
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
}
