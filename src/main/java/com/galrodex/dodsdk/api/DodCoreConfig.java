/*
 * Holds global server settings as static fields. Init stores the app id, chooses the debug or
 * release address set, then posts a request onto the DodSdkEngine thread. The reply may replace
 * HelpUrl through DodCoreConfigHelpCallback, so DodSdkEngine must be started before Init.
 */
package com.galrodex.dodsdk.api;

public class DodCoreConfig {
	public static final String ReleaseHostUrl = "https://api.sdkvendor.example/";

	public static final String ReleaseHelpUrl = "https://api.sdkvendor.example/help/index.php";
	public static final String ReleaseXieyiUrl = "https://api.sdkvendor.example/help/privacy.html";
	public static final String DebugHostUrl = "http://192.168.1.2/dodsdk/";
	public static final String DebugHelpUrl = "http://192.168.1.3/help/index.html";
	public static final String DebugXieyiUrl = "http://192.168.1.2/dodsdk/help/privacy.html";

	
	
	//dod core url地址
	public static String URL = DebugHostUrl;
	/**
	 * Until Init runs, these and URL hold the debug addresses.
	 */
	public static String HelpUrl = DebugHelpUrl;
	public static String XieyiUrl = DebugXieyiUrl;
	/**
	 * Empty until Init stores the id passed to DodSDKApi.init.
	 */
	public static String AppID = "";
	public static String Version = "3.4";
	
	public static void Init(String appId,boolean isDebug) {
		AppID = appId;
		
		if(isDebug) {
			URL = DebugHostUrl;
			HelpUrl = DebugHelpUrl;
			XieyiUrl = DebugXieyiUrl;
		}else{
			URL = ReleaseHostUrl;
			HelpUrl = ReleaseHelpUrl;
			XieyiUrl = ReleaseXieyiUrl;
		}
		// The fetch is asynchronous. Code that reads HelpUrl before the reply gets the value
		// chosen above.
		getURL(appId);
	}

	private static void getURL(String appid){
		// Throws RuntimeException if the engine handler is null, and that exception propagates out
		// of Init.
		DodSdkEngine.post(new Runnable() {
			@Override
			public void run() {
				DodUserManager.getInstance().getURL(appid,new DodCoreConfigHelpCallback());
			}
		});
	}
}
