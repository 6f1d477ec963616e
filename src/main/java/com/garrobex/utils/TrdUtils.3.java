package com.garrobex.utils;
import java.io.Serializable;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class TrdUtils {

	public static class TRDTZ {
		public int iID;
		public double Lat;
		public double Lon;
		public double N;
		public double E;
		public double height;
		public double H;
		public double dRealMiles;
		public String sBeginMiles;
		public int version = 0;
		public int iType = 0;   //0：正常点；1：尾点

		public GeoPoint ToGeoPoint()
		{
			return new GeoPoint(Lat, Lon, height);
		}

		public GeoPoint ToMarsGeoPoint()
		{
			Double[] arrF = new Double[2];
			AndroidUtil.getGCJ02(arrF,Lat,Lon);
			double gcjLgitude = arrF[0].doubleValue();
			double gcjLatitude = arrF[1].doubleValue();
			return new GeoPoint(gcjLgitude, gcjLatitude, height);
		}
	}

	public static class TRDElement implements Serializable{
		public int iID;
		public int iType;
		public double fDistance;
		public double fDistanceDelta;
		public double fLength;
		public double fN;
		public double fE;
		public double fDirect;
		public double fStartRadius;
		public double fEndRadius;
		public int iTurn;
		public boolean bUseCustom;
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
		trPointList.clear();
		double dAssociatedWithRealMilesInterval = interval;
		double fUndoDistance = dBeginDisMile;
		int iPointIdTemp = 1;
		for (int i = 0; i < trElementList.size(); i++) {
			TRDElement pTRElement = trElementList.get(i);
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

			if (pTRElement.iType == 0) {
				while (true) {
					TRDTZ pPoint = new TRDTZ();
					pPoint.iID = iPointIdTemp++;
					pPoint.Lat = pTRElement.fN + (fUndoDistance - pTRElement.fDistance)
							* Math.cos(pTRElement.fDirect);
					pPoint.Lon = pTRElement.fE + (fUndoDistance - pTRElement.fDistance)
							* Math.sin(pTRElement.fDirect);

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
				fUndoDistance = fNextDistance;
			} else if (pTRElement.iType == 1) {
				while (true) {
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
						fUndoDistance = fNextDistance;
						continue;
					}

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
		return 0;
	}
}
