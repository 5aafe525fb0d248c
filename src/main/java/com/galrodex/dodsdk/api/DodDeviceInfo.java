package com.galrodex.dodsdk.api;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DodDeviceInfo {
	private static String deviceID;
	private static boolean deviceIDInited = false;

	/**
	 * Computed once and cached. An empty result (no context, or no id at all) is cached too, so
	 * later calls never try again.
	 */
	public static String GetDeviceID() {
		if(!deviceIDInited) InitDeviceID();
		return deviceID;
	}
	
	private static void InitDeviceID() {
		String udid = "";
		try {
			Context ctx = com.galrodex.dodsdk.util.DodCache.getInstance().getApplicationContext();
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			
			String deviceId = null;
			try {
				deviceId = tm.getDeviceId();
			} catch (Exception e) {
				// no phone-state permission, or not given on this Android version: the fallbacks below
			}
			
	        // The telephony id is rejected when null, empty, shorter than 7 characters, or
	        // containing "000000". In that case the MAC address is tried, then ANDROID_ID. From
	        // Android 6 the MAC query gives the fixed 02:00:00:00:00:00, which is passed over too.
	        if (deviceId == null || "".equals(deviceId) || deviceId.contains("000000") || deviceId.length() < 7) {
	            String macAddress = null;
	            try {
	                WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
	                WifiInfo info = wifi.getConnectionInfo();
	                macAddress = info.getMacAddress();
	            } catch (Exception e) {
	                // no wifi-state permission: ANDROID_ID below
	            }
	            
	            if (macAddress != null && !"".equals(macAddress) && !"02:00:00:00:00:00".equals(macAddress)) {
	            	udid = macAddress;
	            }else {
			        final String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			        if (androidId != null && !"".equals(androidId)) {
			        	udid = androidId;
			        }
	            }
	        } else {
	            udid = deviceId;
	        }
		} catch (Exception e) {
			// nop, udid will be ""
		}
		
		// Any failure above leaves udid as "". The context comes from the util DodCache.
		deviceID = udid;
		deviceIDInited = true;
	}
}
