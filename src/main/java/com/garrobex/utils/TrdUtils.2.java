package com.garrobex.utils;

import android.os.AsyncTask;

import com.garrobex.constants.CoordType;
import com.garrobex.constants.Position3d;
import com.garrobex.coordinate.CoordTransf;
import com.garrobex.databases.Project;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class TrdUtils {

    public static class TRDTZ {
        public int version = 0;
        public int iID;
        public int iType = 0;
        public double Lat;
        public double Lon;
        public double dRealMiles;
        public String sBeginMiles;
        public double N;
        public double E;
        public double H;
        public double height;

        public GeoPoint ToGeoPoint() {
            return new GeoPoint(Lat, Lon, height);
        }

        public GeoPoint ToMarsGeoPoint() {
            Double[] s = new Double[2];
            AndroidUtil.getGCJ02(s, Lat, Lon);
            double nLat = s[0];
            double nLon = s[1];
            return new GeoPoint(nLat, nLon, height);
        }
    }

    public static class TRDElement implements Serializable {
        public int iID;
        public boolean bUseCustom;
        public int iType;
        public int iTurn;
        public double fStartRadius;
        public double fEndRadius;
        public double fE;
        public double fN;
        public double fDirect;
        public double fDistance;
        public double fDistanceDelta;
        public double fLength;
    }


    public static int createTZDPoint(Project project, ArrayList allElements, ArrayList points, float bStep, AsyncTask task) {
        points.clear();
        double currentCumuLength = 0;
        double counter = 0;
        double fx;
        double fy;

        CoordTransf.bUseStaticTransf = true;
        CoordTransf.staticCR = null;
        for (int i = 0; i < allElements.size(); i++) {
            TRDElement eea = (TRDElement) allElements.get(i);
            if (eea.iType == 0) {
                Position3d utmCordTmp = new Position3d(eea.fN, eea.fE, 0);
                Position3d llaCordTmp = CoordUtils.coordTransByCoordDatum(project, utmCordTmp, CoordType.CT_NEH);
                TRDTZ point = new TRDTZ();
                point.Lat = llaCordTmp.getLat();
                point.Lon = llaCordTmp.getLon();
                point.N = utmCordTmp.getX();
                point.E = utmCordTmp.getY();
                point.version = 1;
                point.dRealMiles = eea.fDistance;
                point.iType = 1;
                points.add(point);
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
                    // transition curve offsets from series expansion, by radius configuration
                    if (eea.fStartRadius == 0) {

                        fx = counter - 1. / 40 * Math.pow(counter, 5.) / Math.pow((eea.fEndRadius * eea.fLength), 2.) + 1. / 3456 * Math.pow(counter, 9.) / Math.pow((eea.fEndRadius * eea.fLength), 4.) - 1. / 599040 * Math.pow(counter, 13.) / Math.pow((eea.fEndRadius * eea.fLength), 6.);

                        fy = -1. / 6 * Math.pow(counter, 3.) / (eea.fEndRadius * eea.fLength) + 1. / 336 * Math.pow(counter, 7.) / Math.pow((eea.fEndRadius * eea.fLength), 3.) - 1. / 42240 * Math.pow(counter, 11.) / Math.pow((eea.fEndRadius * eea.fLength), 5.) + 1. / 9676800 * Math.pow(counter, 15.) / Math.pow((eea.fEndRadius * eea.fLength), 7.);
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
                        point.dRealMiles = currentCumuLength + counter;
                        point.version = 1;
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
                        double fxEull = eea.fStartRadius * 2.0;
                        fx = fxEull * Math.sin(counter / fxEull) * Math.cos(counter / fxEull);
                        fy = -2.0 * eea.fStartRadius * Math.sin(counter / fxEull) * Math.sin(counter / fxEull);
                    } else {
                        double fxEull = eea.fStartRadius * 2.0;
                        fx = fxEull * Math.sin(counter / fxEull) * Math.cos(counter / fxEull);
                        fy = fxEull * Math.sin(counter / fxEull) * Math.sin(counter / fxEull);
                    }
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
}
