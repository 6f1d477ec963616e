package com.garrobex.utils;
import com.vividsolutions.jts.geom.Coordinate;
import java.io.Serializable;
import java.util.ArrayList;

public class TrdUtils {
	// 带方位角的坐标
	public static class CoordinateAngle extends Coordinate {
		public double angle;
	}

	// 行车道宽度类
	public static class TRDCSJK implements Serializable {
		public int iID; // 断面ID
		public int iBelongType; // 属于子块
		public int iTurn; // 所在树上(0)、树下(1)
		public int iType; // 段名
		public double fDistance; // 起点里程
		public double fWidth; // 宽度
		public boolean bFake = false;// 是否是虚拟的，特殊线元都有两次有的断面形式
	}

	// 车道横坡类
	public static class TRDCSCG implements Serializable {
		public int iID; // 断面ID
		public int iBelongType; // 属于子块
		public int iTurn; // 所在树上(0)、树下(1)
		public int iType; // 段名
		public double fDistance; // 起点里程
		public double fSlopeRate;// 从路中线向路肩方向升降的比率slope rate
		public boolean bFake = false;// 是否是虚拟的，特殊线元都有两次有的断面形式
	}

	// 断面形式类
	public static class TRDCrossSection implements Serializable {
		public int iID;
		public int iType;
		public double fWidth;
		public double fSlopeRate;
		public double fDeltaHeight;

		public TRDCrossSection() {}

		// 拷贝构造
		public TRDCrossSection(TRDCrossSection section) {
			iID = section.iID;
			iType = section.iType;
			fWidth = section.fWidth;
			fSlopeRate = section.fSlopeRate;
			fDeltaHeight = section.fDeltaHeight;
		}
	}

	// 竖曲线类
	public static class TRDVerticalPro implements Serializable {
		public double fCircleRadius;
		public double fDistance;
		public double fHeight;
		public double fInSlopeRate;
		public double fInTLen;
		public double fOuTLen;
		public double fOutSlopeRate;
		public double fQZDistance;
		public double fQZHeight;
		public double fZQDistance;
		public double fZQHeight;
		public int iID;
		public int iType;
		public boolean bFake = false;
	}

	// 平曲线线元类
	public static class TRDElement implements Serializable {
		public boolean bUseCustom;
		public double fDirect;
		public double fDistance;
		public double fDistanceDelta;
		public double fE;
		public double fEndRadius;
		public double fLength;
		public double fN;
		public double fStartRadius;
		public int iID;
		public int iTurn;
		public int iType;
	}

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
				for (TRDCrossSection crossSection : crossSections) { //获得一边的断面宽度和高度
					fWidthSum += crossSection.fWidth;
					fHeightSum += crossSection.fDeltaHeight + crossSection.fWidth * crossSection.fSlopeRate / 100.0;
				}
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
						coordAngle.y -= fWidthSum * Math.sin(angleValue); //因为是依附在中心线的坐标上
						coordAngle.x += fWidthSum * Math.cos(angleValue);
						coordAngle.z += fHeightSum;
					}
				}			
			}
		}
		return coordAngle;
	}
} // end of class TrdUtils
