package com.galrodex.dodsdk.callback;

/**
 * SDK 初始化结果回调
 */
public interface DodInitCallback {

	/**
	 * 初始化成功
	 */
	void onInitSuccess();

	/**
	 * 初始化失败
	 * @param msg 失败原因
	 */
	void onInitFailure(String msg);
}
