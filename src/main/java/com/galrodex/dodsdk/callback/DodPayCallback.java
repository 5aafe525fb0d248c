package com.galrodex.dodsdk.callback;

/**
 * 支付结果回调
 */
public interface DodPayCallback {

	/**
	 * 支付成功
	 * @param paramString 支付结果
	 */
	void onPaySuccess(String paramString);

	/**
	 * 支付取消或失败
	 * @param paramString 原因
	 */
	void onPayCancel(String paramString);
}
