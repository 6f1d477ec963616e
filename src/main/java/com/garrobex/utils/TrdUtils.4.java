package com.garrobex.utils;

import com.garrobex.databases.Project;
import com.vividsolutions.jts.geom.Coordinate;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class TrdUtils {

	public static class CoordinateAngle extends Coordinate {
		public double angle;
	}

	public static class TRDVerticalPro implements Serializable {
		// /类型
		public int iType;
		// 变坡点里程
		public double fDistance;
		public boolean bFake = false;
		// 变坡点高程
		public double fHeight;
		// /竖曲线起点里程
		public double fZQDistance;
		// /竖曲线起点高程
		public double fZQHeight;
		// /竖曲线终点高程
		public double fQZHeight;
		// /竖曲线终点里程
		public double fQZDistance;
		// /变坡点后纵坡
		public double fOutSlopeRate;
		// /变坡点前纵坡
		public double fInSlopeRate;
		// 竖曲线半径
		public double fCircleRadius;
		// /内切线长
		public double fInTLen;
		// /外切线长
		public double fOuTLen;
		// 标志
		public int iID;
	}

	public static class TRDStopChain implements Serializable {
		public int iType = 21;// /// 桩号类型
		public double fBefore;// /断前里程
		public double fAfter;// /断后里程
		public String sDesc;// /桩代号
		public int iID;// /标志
	}

	/**
	 * 删除道路文件
	 * 
	 * @param sName //表示要删除的文件的名称，如果为空则删除全部
	 */
	public static void deleteTZDFile(Project pro, String sName) {
		if (pro == null || pro.getProjectName().isEmpty())
			return;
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

	public static CoordinateAngle extendAngleCoordinate(Coordinate pt) {
		CoordinateAngle ptNew = new CoordinateAngle();
		ptNew.x = pt.x;
		ptNew.y = pt.y;
		ptNew.z = pt.z;
		ptNew.angle = 0;
		return ptNew;
	}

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
		int iKm = (int) (fDisplayMiles / 1000);
		float fLeft = (float) (fDisplayMiles - iKm * 1000);
		String sLeft;
		sLeft = String.format(Locale.ENGLISH, "%.4f", fLeft);
		if (sLeft.endsWith(".0000")) {
			sLeft = sLeft.substring(0, sLeft.length() - 5);
		}
		String sLabel = "K" + iKm + "+";
		if (bReversed) {
			sLeft = "0" + sLeft;
		}
		sLabel += sLeft;
		return sLabel;
	}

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
		for (int i = 0; i < vPro.size(); i++) {
			TRDVerticalPro currentTPro = vPro.get(i);
			if (fDistance <= currentTPro.fDistance) {
				if (i == 0)
					return currentTPro.fHeight;
				TRDVerticalPro lastTPro = vPro.get(i - 1);
				if (currentTPro.iType == 31 && lastTPro.iType == 31) {
					return lastTPro.fHeight + (currentTPro.fHeight - lastTPro.fHeight)
							* (fDistance - lastTPro.fDistance) / (currentTPro.fDistance - lastTPro.fDistance);
				} else if (currentTPro.iType == 31 && lastTPro.iType == 32) {
					if (fDistance >= lastTPro.fQZDistance) {
						return lastTPro.fQZHeight + (currentTPro.fHeight - lastTPro.fQZHeight)
								* (fDistance - lastTPro.fQZDistance) / (currentTPro.fDistance - lastTPro.fQZDistance);
					} else {
						double fDis = fDistance - lastTPro.fQZDistance;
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

}
