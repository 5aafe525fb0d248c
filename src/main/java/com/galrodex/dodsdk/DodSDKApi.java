/*
 * Exposes the SDK to a host app through static methods. init checks its arguments, reads the
 * WxAppID meta-data from the app manifest and stores the activity. It then starts the DodSdkEngine
 * background handler, sets server addresses through DodCoreConfig.Init, registers the login and
 * pay callbacks with DodUserManager and reports to the init callback. login, showAccountCenter,
 * pay and logout call checkInit first, so they throw IllegalStateException until init has started
 * the engine and cached a context. freeAll and dataReport forward to DodUserManager without that
 * check.
 */
package com.galrodex.dodsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodSdkEngine;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.callback.DodInitCallback;
import com.galrodex.dodsdk.callback.DodLoginCallback;
import com.galrodex.dodsdk.callback.DodPayCallback;
import com.galrodex.dodsdk.util.Constants;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.ta.utdid2.android.utils.StringUtils;

import org.json.JSONObject;

public class DodSDKApi {
	/**
	 * Activity passed to the last init call; logout uses it because it takes no activity of its
	 * own.
	 */
	static Activity mContext;
	/**
	 * 初始化DodSdk
	 * @param activity
	 * @param appId
	 */
	public static void init(Activity activity, String appId,boolean isDebug, DodInitCallback initcallback, DodLoginCallback dodLoginCallback, DodPayCallback dodPayCallback) {
		// Logged before any check, so the version shows even when init throws.
		Log.e("DodSdk", "init dod sdk ver:" + DodCoreConfig.Version);
		// These argument failures are thrown to the caller; initcallback is not invoked for them.
		if(activity == null) throw new RuntimeException("activity in init should not be null");
		if(initcallback == null) throw new RuntimeException("initcallback can not be null");
		if(dodLoginCallback == null) throw new RuntimeException("dodLoginCallback can not be null");
		if(dodPayCallback == null) throw new RuntimeException("dodPayCallback can not be null");
		if(TextUtils.isEmpty(appId)) throw new RuntimeException("appId in init can not be empty");
		
		// Set before the WxAppID check, so it stays set even when that check throws.
		mContext = activity;
		String wxAppId = "";
		try {
			// If the app has no meta-data, metaData is null and the getString call throws; the
			// exception is caught and wxAppId keeps its empty value.
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			wxAppId = appInfo.metaData.getString("WxAppID");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A failed lookup is thrown here rather than reported through onInitFailure.
		if(StringUtils.isEmpty(wxAppId))
			throw new RuntimeException("Manifest.xml配置中获取微信AppId失败");
		
		try{
			// The context must be cached before DodSdkLogger reads it back on the next line.
			DodCache.getInstance().setApplicationContext(activity);
			DodSdkLogger.setDebugOpen(DodCache.getInstance().getApplicationContext());
			
			Constants.WX_APP_ID = wxAppId;
			
			// Must run before DodCoreConfig.Init, which posts a request through DodSdkEngine.post;
			// that call throws while the handler is null.
			DodSdkEngine.getInstance().start();
	
			DodCoreConfig.Init(appId,isDebug); 	//配置要使用的url地址
			// Callbacks are registered before onInitSuccess so that login and pay started from the
			// success callback can report back.
			DodUserManager.getInstance().setLoginCallback(dodLoginCallback).setPayCallback(dodPayCallback);
			initcallback.onInitSuccess();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the steps above ends up here, and its message may be null.
			initcallback.onInitFailure(e.getMessage());
		}
		
	}
	/**
	 * 用户登录
	 * @throws Exception
	 */
	public static void login(Activity activity, Object customParams) throws Exception {
		DodSDKApi.checkInit();
		DodUserManager.getInstance().login(activity, customParams);
	}
	
	/**
	 * 显示账户中心
	 * @param activity
	 * @throws Exception
	 */
	public static void showAccountCenter(Activity activity) throws Exception {
		DodSDKApi.checkInit();
		DodUserManager.getInstance().showUserCenter(activity);
	}
	
	/**
	 * 支付
	 * @param activity
	 * @throws Exception
	 */
	public static void pay(Activity activity, JSONObject customParams) throws Exception {
		DodSDKApi.checkInit();
		DodUserManager.getInstance().pay(activity, customParams);
	}
	
	/**
	 * 注销
	 * @throws Exception
	 */
	public static void logout() throws Exception {
		DodSDKApi.checkInit();
		// Opens the same user center as showAccountCenter, using the activity saved by init.
		if(mContext != null) DodUserManager.getInstance().showUserCenter(mContext);
	}
	
	/**
	 * 释放所有占用的资源
	 * @return
	 * @throws Exception
	 */
	public static boolean freeAll() throws Exception {
		return DodUserManager.getInstance().freeAll();
	}

	/**
	 * 数据上报
	 * @throws Exception
	 */
	public static void dataReport() throws Exception {
		// Reports with the fixed arguments "dod" and 1.
		DodUserManager.getInstance().dataReport("dod", 1);
	}


	/**
	 * 对应App对应onCreate方法
	 * @param context
	 */
	public static void onCreate(Activity context){
	}

	/**
	 * 对应App对应onStop方法
	 * @param context
	 */
	public static void onStop(Activity context){
	}

	/**
	 * 对应App对应onStart方法
	 * @param context
	 */
	public static void onStart(Activity context){
	}

	/**
	 * 对应App对应onResume方法
	 * @param context
	 */
	public static void onResume(Activity context){
	}

	/**
	 * 对应App对应onPause方法
	 * @param context
	 */
	public static void onPause(Activity context){
	}

	/**
	 * 对应App对应onRestart方法
	 * @param context
	 */
	public static void onRestart(Activity context){
	}

	/**
	 * 对应App对应onDestroy方法
	 * @param context
	 */
	public static void onDestroy(Activity context){
	}
	
	
	public static void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
	}
	
	public static void onNewIntent(Intent intent) {
		
	}

	/**
	 * The first check fails before init and after DodSdkEngine.destory, since both leave the
	 * handler null. The second fails when no context has been cached.
	 */
	static void checkInit() {
		if(DodSdkEngine.getDodApiHandler() == null) throw new IllegalStateException("please invoke DodSDKApi.init() first");
		if(DodCache.getInstance().getApplicationContext() == null) throw new IllegalStateException("please invoke DodSDKApi.init() first or invoke DodCache.setApplicationContext() first");
	}


}
