package com.garrobex.utils;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

import java.io.Serializable;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class TrdUtils {
    public static class TRDCSJK implements Serializable{

		public double fDistance;

		public double fWidth;

		public int iBelongType;

		public int iID;

		public int iTurn;
		public int iType;

		public boolean bFake=false;
	}
    public static class TRDCSCG implements Serializable{

		public double fDistance;

		public double fSlopeRate;

		public int iBelongType;

		public int iID;

		public int iTurn;
		public int iType;

		public boolean bFake=false;
	}
	public static class TRDCrossSection implements Serializable{
		public int iID;
		public int iType;
		public double fWidth;
		public double fSlopeRate;
		public double fDeltaHeight;
		public TRDCrossSection(){}
		public TRDCrossSection(TRDCrossSection jMTDLTBZD){
			this.iID = jMTDLTBZD.iID;
			this.iType = jMTDLTBZD.iType;
			this.fWidth = jMTDLTBZD.fWidth;
			this.fSlopeRate = jMTDLTBZD.fSlopeRate;
			this.fDeltaHeight = jMTDLTBZD.fDeltaHeight;
		}
	}
	public static class TRDTZ{
		public double E;
		public double H;
		public double Lat;
		public double Lon;
		public double N;
		public double dRealMiles;
		public double height;
		public int iID;
		public String sBeginMiles;
		public int version=0;
		public int iType=0;
		
		public GeoPoint ToGeoPoint(){
			return new GeoPoint(this.Lat,this.Lon,this.height);
		}
		
		public GeoPoint ToMarsGeoPoint(){
			Double[] imLocation=new Double[2];
			
			AndroidUtil.getGCJ02(imLocation,this.Lat, this.Lon);
			
			return new GeoPoint(imLocation[0], imLocation[1],this.height);
		}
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
        double dDistToDisgnEdge=0.0;
        double RoadWidth=0.0;
        double dDeltaHeight=0.0;
        if(iTurn==0){
            if(leftArrayList.size()>0){
            	//先把ArrayList左右路肩参数获取

            	ArrayList<TRDCrossSection> vLeft=new ArrayList<TRDCrossSection>();
            	for(int i=0;i<leftArrayList.size();++i){
            		vLeft.add(new TRDCrossSection(leftArrayList.get(i)));
            	}
            	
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
                            		if(JMTDLTB1.iType==61/*动态加宽*/){
                            			JMTDLTB.fWidth = JMTDLTB1.fWidth + (JMTDLTB2.fWidth-JMTDLTB1.fWidth)*(dEdgeDist-JMTDLTB1.fDistance)/(JMTDLTB2.fDistance-JMTDLTB1.fDistance);
                            		}
                            	}
                            	break;
                            }
                            if(dEdgeDist>=clustered_arr[n].get(clustered_arr[n].size()-1).fDistance){
                            	if(vLeft.size()>clustered_arr[n].get(clustered_arr[n].size()-1).iBelongType){
                            		vLeft.get(clustered_arr[n].get(clustered_arr[n].size()-1).iBelongType).fWidth = clustered_arr[n].get(clustered_arr[n].size()-1).fWidth;
                            	}
                                break;
                            }
            			}//...end for ...w
            		}else if(clustered_arr[n].size()==1){
            			if(vLeft.size()>clustered_arr[n].get(0).iBelongType){
                    		vLeft.get(clustered_arr[n].get(0).iBelongType).fWidth = clustered_arr[n].get(0).fWidth;
                        }
            		}
            		
            	}
            	// slope point
            	
            	ArrayList<TRDCSCG> [] clustered_cg= new java.util.ArrayList[leftArrayList.size()];  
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
		return 0.0;
	}	
	
	public static double getNearbyRoadMiles(double northing, double easting, ArrayList arr){


		 double distance = 0.0;
		 double miles = 0.0;
		 double distance_1 = 0.0;
		 double distance_2 = 0.0;
		 double distance_3 = 0.0;
		 ArrayList vArray=new ArrayList();
		 // 找“距离查询点最近的JD”
		 int iIndex = 0;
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

}
