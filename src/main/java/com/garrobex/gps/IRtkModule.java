/*
 * Commands an RTK receiver: switching it to rover or to base at a given position, and turning each
 * NMEA sentence output on or off, each reporting a boolean result.
 */
package com.garrobex.gps;

import com.garrobex.constants.Position3d;

public interface IRtkModule {
		/*
		 * 设置为流动站
		 * 
		 */
		 boolean SetRover();
		/*
		 * 设置为基准站
		 * 
		 */
		 boolean SetBase(Position3d pos);
		 

		/*
		 * 开启或关闭RMC数据
		 * 
		 */
		 boolean EnableRMC(boolean isEnable);
		/*
		 * 开启或关闭GSA数据
		 * 
		 */
		 boolean EnableGSA(boolean isEnable);
		/*
		 * 开启或关闭GSV数据
		 * 
		 */
		 boolean EnableGSV(boolean isEnable);		
		 /*
		  * 开启或关闭GGA数据
		  * 
		  */
		 boolean EnableGGA(boolean isEnable);
		/*
		 * 开启或关闭ZDA数据
		 * 
		 */
		 boolean EnableZDA(boolean isEnable);

		

}
