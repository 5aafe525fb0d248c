package com.galrodex.platform;

import android.app.Activity;
import android.content.Context;

/**
 * 平台配置，在 PlatformInterface.init 中最先初始化
 */
public class PlatformConfig {

	private static Context sContext = null;

	/**
	 * 保存游戏 Activity 的 Application Context
	 */
	public static void Init(Activity activity) {
		sContext = activity.getApplicationContext();
	}
}
