package com.galrodex.dodsdk.util;

/**
 * SDK 常量
 */
public class Constants {

	/**
	 * 微信 AppId，初始化时从 Manifest 的 meta-data WxAppID 读取
	 */
	public static String WX_APP_ID = "";

	/**
	 * 支付平台：微信
	 */
	public static final String PLATFORM_WX = "wx";

	/**
	 * 支付平台：支付宝
	 */
	public static final String PLATFORM_ALIPAY = "alipay";
}
