package com.galrodex.dodsdk.callback;

/**
 * 支付结果回调
 */
public interface DodPayCallback {

	/**
	 * 支付成功
	 * @param result 支付结果
	 */
	void onPaySuccess(String result);

	/**
	 * 支付取消或失败
	 * @param msg 原因
	 */
	void onPayCancel(String msg);
}
