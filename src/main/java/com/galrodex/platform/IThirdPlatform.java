/*
 * Channel contract. The implementation built by ThirdPlatformFactory receives the game's init,
 * login, pay, message and exit requests, plus the Activity lifecycle, result and permission
 * callbacks listed here. Each implementation must provide every one of these methods, even those
 * its channel has no use for.
 */
package com.galrodex.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 渠道接口：PlatformInterface 把 Unity 的调用和 Activity 生命周期转给渠道实现
 */
public interface IThirdPlatform {

	/**
	 * 初始化渠道
	 */
	void initWithInstance(Activity activity, Bundle savedInstanceState);

	void initThirdSdk();

	/**
	 * 快速登录，不支持时返回 false
	 */
	boolean quickLogin();

	/**
	 * 登录，结果通过回调异步通知
	 */
	int login();

	boolean supportSwitchAccount();

	/**
	 * 游戏发起的注销
	 */
	void GameToPlatformLogout();

	/**
	 * 防沉迷
	 */
	void preventIndulge();

	/**
	 * 支付
	 */
	void doSdkPay(String itemID, String itemName, String callbackUrl, int num, float money, String extData);

	String getChannelName();

	/**
	 * 处理游戏发来的消息，type 见 PlatformInterface.PlatformDealType
	 */
	void DealMessage(int type, String mess);

	/**
	 * 退出游戏
	 */
	int exitGame();

	void onStart();

	void onStop();

	void onDestroy();

	void onResume();

	void onPause();

	void onRestart();

	void onNewIntent(Intent intent);

	void onBackPressed();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onSaveInstanceState(Bundle outState);

	void onConfigurationChanged(Configuration newConfig);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
