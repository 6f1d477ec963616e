/*
 * Publishes receiver fixes to Android as a test (mock) location provider. isUsableLocationSharing
 * must succeed first, because on Android 6.0 and later it is what registers and enables the test
 * provider. startMockLocation then pushes each fix, and stopMockLocation removes the provider.
 * tipOpenMockLocation shows the shared tip text as a toast once per instance.
 */
package com.garrobex.gps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.garrobex.config.SystemConfig;
import com.garrobex.utils.AndroidUtil;

public class LocationSharing {
	
	private Context mContext;
	private LocationManager mLocationManager;
	private String mProvider;
	/**
	 * Static, so one text set by setToastTipString serves every instance, both as the log message
	 * and as the toast.
	 */
	private static String mTipString;
	/**
	 * Set after the first toast, so the tip is shown once per instance.
	 */
	private boolean isTip = false;
	private Integer mMin;
	
	public LocationSharing(Context context,String providerName,String mockTipString){
		mContext = context;
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		mMin = SystemConfig.creatInist().getZoneTime();
		if(!TextUtils.isEmpty(providerName)){
			mProvider = providerName;
		}else{
			// An empty or null provider name falls back to the GPS provider.
			mProvider = LocationManager.GPS_PROVIDER;
		}
	}

	
	public static void setToastTipString(String toastTipString){
		mTipString = toastTipString;
	}
	
	/**
	 * 检测手机设置中的模拟定位功能是否开启.:需增加权限 and <uses-permission
	 *         android:name="android.permission.ACCESS_MOCK_LOCATION"/>
	 */	
	public boolean isUsableLocationSharing(){		
		// Before 6.0 the answer comes from the system mock-location setting; from 6.0 on it comes
		// from whether registering a test provider succeeds.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			//6.0之前版本
			if (Settings.Secure.getInt(mContext.getContentResolver(),
	                Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0) {
	            return true;
	        }
		}else{
			//6.0及之后版本
			
			try{
				LocationProvider loctionProvider = mLocationManager.
						                           getProvider(mProvider);
			if (loctionProvider != null) {
				// addTestProvider throws when the app is not allowed to mock locations, which
				// lands in the catch and returns false.
				mLocationManager.addTestProvider(loctionProvider.getName(), false, false,
						false, false, true, true, true, Criteria.POWER_HIGH,
						Criteria.ACCURACY_FINE);
			} else {
				mLocationManager.addTestProvider(mProvider, false, false,
						false, false, true, true, true, Criteria.POWER_HIGH,
						Criteria.ACCURACY_FINE);
			}
			mLocationManager.setTestProviderEnabled(mProvider, true);  
			mLocationManager.setTestProviderStatus(mProvider,  
	                    LocationProvider.AVAILABLE,  
	                    null,  
	                    System.currentTimeMillis());  
			return true;
			} catch (Exception e) {
				Log.e(LocationSharing.class.getName(), mTipString);// 没有模拟位置权限，清单文件加入Android.permission.ACCESS_MOCK_LOCATION
				e.printStackTrace();
				return false;
			}
		}

		

		// Reached only before 6.0 with the mock-location setting off.
		return false;
	}
	
	public void startMockLocation(GpsObservationStatus status){
		Location location = null;
		double alt;
		// A null status pushes nothing and leaves the provider as it is.
		if (status != null) {
			try {
				location = new Location(mProvider);
				location.setLatitude(status.getPos().getLat());
				location.setLongitude(status.getPos().getLon());
				// Reports ground height rather than antenna height: 52.30 m with a 1.80 m antenna
				// gives 50.50 m.
				alt = status.getPos().getHeight()
						- SystemConfig.creatInist().getAntRealVerticalHeight();
				location.setAltitude((double) alt);
				location.setBearing(status.getfHeading());
				location.setSpeed(status.getSpeed());
				location.setAccuracy((float) status.getRmsPrecision().getHrms());
				location.setTime(status.getTime().getUTCDate().getTime());
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// The test provider rejects a location without elapsed realtime.
					location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				}
				// 设置模拟的定位信息
				mLocationManager.setTestProviderLocation(mProvider,
						location);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure removes the test provider, so later fixes fail until
				// isUsableLocationSharing registers it again.
				stopMockLocation();
			}
		}

	}
	
	public void stopMockLocation() {
	    // May be called when the provider was never added; the resulting exception is only
	    // printed.
	    try {
	        mLocationManager.clearTestProviderEnabled(mProvider);
	        mLocationManager.removeTestProvider(mProvider);
	    }
	    catch (Exception e) {
	       e.printStackTrace();
	   }
	}

	
	public void tipOpenMockLocation() {
		if (null!=mTipString&&!isTip) {
			AndroidUtil.SoundToast(mContext, mTipString);
			isTip = true;
		}
	}



}
