/*
 * Bridges a Unity game to one channel SDK through static state: init stores the activity, starts
 * the SDK engine, loads the JSON config from the SdkCfg.bytes asset, then builds the channel
 * implementation through ThirdPlatformFactory and initializes it. Game-side calls (login, pay,
 * logout, lifecycle events) are forwarded to sPlatform behind null checks, and SDK-side events
 * return through sendU3dMessage to the Unity object named by SetListener. DealMessage caches role
 * data in sStatisticsData, which the getters read and ClearData resets on init and on a platform
 * logout. init must run before the others, and SetListener must run before any message is sent.
 */
package com.galrodex.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.galrodex.dodsdk.api.DodSdkEngine;
import com.galrodex.thirdPlatform.ThirdPlatformFactory;
import com.galrodex.utils.DodLog;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformInterface {

	/**
	 * Set only by init from the factory; while it is null every forwarding method does nothing or
	 * returns its default, which is 0, false or "".
	 */
	static IThirdPlatform sPlatform = null;
	private static
	Activity mActivity = null;
	private static
    String mListenerName;
	private static
    PlatformStatisticsData sStatisticsData = new PlatformStatisticsData(); // 统计数据
	private static
    JSONObject mSdkCfgJson;
	private static
    boolean m_haveInitCfg = false;
	
	public static
    void init(Activity activity, String param, Bundle savedInstanceState) {
        Log.e("Unity", "init ");
		mActivity = activity;
		DodLog.enableLog(true);
		DodSdkEngine.getInstance().start();
		// Config is loaded before the factory runs, because the channel implementation reads
		// DodAppId from it during initWithInstance.
		PlatformConfig.Init(mActivity);
		ClearData();
		InitSdkCfg(mActivity);        
		sPlatform = ThirdPlatformFactory.create();
		if (null != sPlatform) {
			sPlatform.initWithInstance(mActivity, savedInstanceState);
		}
    }
	
    private static
	void InitSdkCfg(Context context){
		if(!m_haveInitCfg)
		{
			// Flagging first means that even an exception thrown below leaves the config unloaded
			// for the rest of the process.
			m_haveInitCfg = true;
			try {
		            String fileName = "SdkCfg.bytes";
		            InputStream in = context.getResources().getAssets().open(fileName);
		            ByteArrayOutputStream oStream = new ByteArrayOutputStream();
		            // Copies the asset one byte at a time until read returns -1 at end of stream.
		            while (true) {
		                int value = in.read();
		                if (value == -1) {
		                    break;
		                }
		                oStream.write(value);
		            }
		            in.close();
		            // Decodes the bytes with the platform default charset.
		            String text = oStream.toString();
		            mSdkCfgJson = new JSONObject(text);           
		        } catch (Exception e) {
		            // Any failure, whether a missing asset or a JSON parse error, is only printed
		            // and leaves mSdkCfgJson as it was.
		            e.printStackTrace();
		        }
		}
	}
	
	public static
	void initThirdSdk(){
		DodLog.Log("on init thrid sdk");
		if (null != sPlatform) {
			sPlatform.initThirdSdk();
		}
	}
	
	public static
	void SetListener( String listenerName){
	    mListenerName = listenerName;
	}
	
	public static
	void sendU3dMessage(String method, JSONObject jobj){
	    if(jobj != null){
	        UnityPlayer.UnitySendMessage(mListenerName, method, jobj.toString());
	    }else{
	        UnityPlayer.UnitySendMessage(mListenerName, method, "");
	    }
	}
	
	public static
	int doSdkLogin() {
		DodLog.Log("on call sdk login");
        Log.e("Unity", "do sdk login");
		int ret = 0;
		if (null != sPlatform) {
			ret = sPlatform.login();
		}else{
			Log.e("Unity", "splatform is null");
		}
		return ret;
	}
	
	private static
	void ClearData(){
		DodLog.Log("on clear data");
		sStatisticsData.ClearData();
	}
	
	public static 
	void onLoginSuccess(JSONObject jdata) {
		sendU3dMessage("LoginSuccess", jdata);
	}

	public static 
	void onLoginCancel(JSONObject jdata) {
		sendU3dMessage("LoginCancel", jdata);
	}
	
	public static
	void onPaySuccess(JSONObject jdata) {
		sendU3dMessage("onPaySuccess", jdata);
	}
	
	public static
	void onPayCancel(int errorCode) {
	    try {
            JSONObject jdata = new JSONObject();
            jdata.put("type", errorCode);
            sendU3dMessage("onPayCancel", jdata);
        } catch (Throwable e) {
            e.printStackTrace();
        }
	}
	
	public static
	void OnPlatformExit(boolean showGameExit) {
	    try {
            JSONObject jdata = new JSONObject();
            jdata.put("showGameExit", showGameExit ? 1 : 0);
            sendU3dMessage("OnPlatformExit", jdata);
        } catch (Throwable e) {
            e.printStackTrace();
        }
	}
	
	public static
	void GameToPlatformLogout() {
		DodLog.i(DodLog.TAG, "GameToPlatformLogout");
		if (sPlatform != null)
		sPlatform.GameToPlatformLogout();
	}
	
	public static
	void PlatformToGameLogout() {
		DodLog.i(DodLog.TAG, "PlatformToGameLogout");

		ClearData();
		try {
		    JSONObject jsonObject = new JSONObject();
	        jsonObject.put("test", "test");
		    sendU3dMessage("PlatformToGameLogout", jsonObject);
		} catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * These getters return values cached by DealMessage and reset by ClearData; they do not query
	 * the SDK.
	 */
	public static String getGender(){
		return sStatisticsData.m_gender;
	}
	public static String getRoleID(){
		return sStatisticsData.m_roleID;
	}
	public static String getAreaID(){
		return sStatisticsData.m_areaID;
	}
	public static String getAreaName(){
		return sStatisticsData.m_areaName;
	}
	public static String getRoleName(){
		return sStatisticsData.m_roleName;
	}
	public static String getLevel(){
		return sStatisticsData.m_roleLevel;
	}
	public static String getRoleJob(){
		return sStatisticsData.m_roleJob;
	}
	
	public static String getGameGoldBalance(){
		return sStatisticsData.m_gameGoldBalance;
	}
	public static String getFightVal() {
		return sStatisticsData.m_fightVal;
	}
	public static String getRMBVal() {
		return sStatisticsData.m_rmbVal;
	}
	public static String getGameUnionName() {
		return sStatisticsData.m_gameUnionName;
	}
	public static String getVipLv() {
		return sStatisticsData.m_vipLv;
	}
	
	public static String getRoleCreateTime(){
		return sStatisticsData.m_roleCreateTime;
	}
	
	
	public static String getAppName() {
		// Looks up the string resource named app_name in the activity's package; returns "" when
		// called before init.
		String appName = "";
		if(mActivity != null){
			Resources appR = mActivity.getResources();  
			appName = mActivity.getString(appR.getIdentifier("app_name","string", mActivity.getPackageName()));  
		}

		return appName;
	}
	
	public static String getChannelName(){
		if (sPlatform != null) {
			return sPlatform.getChannelName();
		} else {
			return "";
		}
	}
	
	public static int ExitGame(){
		if (null != sPlatform) {
			return sPlatform.exitGame();
		} 
		
		return 0;
	}
	
	public static 
	void doSdkPay(String itemID, String itemName, String callbackUrl, int num, float money, String extData){
		if(sPlatform != null)
		sPlatform.doSdkPay(itemID, itemName, callbackUrl, num, money, extData);
		
	}
	
	public static
    boolean quickLogin(){
	    if (null != sPlatform) {
            return sPlatform.quickLogin();
        } else {
            return false;
        }
	}

	public static
	void onStart() {
		if (sPlatform != null)
			sPlatform.onStart();
	}

	public static
	void onStop() {
		if (sPlatform != null)
			sPlatform.onStop();
	}

	public static 
	void onDestroy() {
		if (sPlatform != null)
			sPlatform.onDestroy();
	}
	
	public static 
	void onResume() {
		if (sPlatform != null)
			sPlatform.onResume();
	}
	
	public static 
	void onPause() {
		if (sPlatform != null)
			sPlatform.onPause();
	}
	
	public static 
	void onConfigurationChanged(Configuration newConfig) {
		if (sPlatform != null)
			sPlatform.onConfigurationChanged(newConfig);
	}
	
	public static 
	void onSaveInstanceState(final Bundle outState){
		if (sPlatform != null)
			sPlatform.onSaveInstanceState(outState);
	}
	
	public static 
	void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (sPlatform != null)
			sPlatform.onActivityResult(requestCode, resultCode, data);
	}
	
	public static 
	void onBackPressed() {
		if (sPlatform != null)
			sPlatform.onBackPressed();
	}
	
	public static 
	void onNewIntent(Intent intent) {
		if (sPlatform != null)
			sPlatform.onNewIntent(intent);
	}

	public static 
	void onRestart() {
		if (sPlatform != null)
			sPlatform.onRestart();
	}
	
	public static 
	void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
		if (sPlatform != null)
			sPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Only the setter codes update the cache, and every code, including unknown ones, is still
	 * forwarded to the platform. For example, type 3 with "1001" stores "1001" as m_roleID and
	 * then reaches sPlatform.DealMessage(3, "1001"); type 16 skips the switch and is handled only
	 * by the platform.
	 */
	public static void DealMessage(int type, String mess) {
		DodLog.Log("type is "+ type + " mess is " + mess);
		switch (type) {
		case PlatformDealType.PDTSetAreaID:
			sStatisticsData.m_areaID = mess;
			break;
		case PlatformDealType.PDTSetRoleID:
			sStatisticsData.m_roleID = mess;
			break;
		case PlatformDealType.PDTSetAreaName:
			sStatisticsData.m_areaName = mess;
			break;
		case PlatformDealType.PDTSetRoleCreateTime:
			sStatisticsData.m_roleCreateTime = mess;
			break;
		case PlatformDealType.PDTSetRoleName:
			sStatisticsData.m_roleName = mess;
			break;
		case PlatformDealType.PDTSetRoleJob:
			sStatisticsData.m_roleJob = mess;
			break;
		case PlatformDealType.PDTSetRoleLevel:
			sStatisticsData.m_roleLevel = mess;
			break;
		case PlatformDealType.PDTSetGold:
			sStatisticsData.m_gameGoldBalance = mess;
			break;
		case PlatformDealType.PDTSetYuan:
			sStatisticsData.m_rmbVal = mess;
			break;
		case PlatformDealType.PDTSetVipLevel:
			sStatisticsData.m_vipLv = mess;
			break;
		case PlatformDealType.PDTSetCorpName:
			sStatisticsData.m_gameUnionName = mess;
			break;
		case PlatformDealType.PDTSetFightVal:
			sStatisticsData.m_fightVal = mess;
			break;
		case PlatformDealType.PDTSetGender:
			sStatisticsData.m_gender = mess;
			break;			
		default:
			break;
		}
		if (null != sPlatform) {
			sPlatform.DealMessage(type,mess);
		}
	}
	
	public static void PreventIndulge() {
		if (sPlatform != null)
			sPlatform.preventIndulge();
	}
	
	public static boolean supportSwitchAccount(){
		if(sPlatform != null)
			return sPlatform.supportSwitchAccount();
		else
			return false;
	}
	
	public static String GetDodSdkCfg(String metaName){
		// Returns the stored value for a present key; a missing key, an absent config or a
		// JSONException all fall through to "".
		if (mSdkCfgJson != null && mSdkCfgJson.has(metaName)) {
			//有meta定义，直接返回
			try {
				return mSdkCfgJson.getString(metaName);
			} catch (JSONException e) {e.printStackTrace();}
		}
		
		return "";
	}
	
	// check sdk if initialized, if not just crash the game
	static void checkInit() {
		if(null == DodSdkEngine.getDodApiHandler()) {
			throw new IllegalStateException("please invoke PlatformInterface.init() first");
		}
	}
	
	/**
	 * Returns the shared object itself, so changes made by a caller are also seen by GetDodSdkCfg.
	 */
	public static JSONObject GetDodSdkCfgJson(){
	    return mSdkCfgJson;
	}
	
	//平台接口定义
	public class PlatformDealType {
		public static final int PDTSetAreaID = 1;
		public static final int PDTSetAreaName = 2;
		public static final int PDTSetRoleID = 3;
		public static final int PDTSetRoleName = 4;
		public static final int PDTSetRoleLevel = 5;
		public static final int PDTSetRoleJob = 6;
		public static final int PDTSetGold = 7;
		public static final int PDTSetYuan = 8;
		public static final int PDTSetCorpName = 9;
		public static final int PDTSetFightVal = 10;
		public static final int PDTCreateRole = 11;
		public static final int PDTEnterGame = 12;
		public static final int PDTUserCenter = 13;
		public static final int PDTSetVipLevel = 14;
		public static final int PDTSetRoleCreateTime = 15;
		public static final int PDTExitGame = 16;
		public static final int PDTSetPayUrl = 17;
		public static final int PDTChargeSuccess = 18;
		public static final int PDTSetGender = 19;
		
	}
}
