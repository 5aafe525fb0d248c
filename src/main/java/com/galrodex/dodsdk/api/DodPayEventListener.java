package com.galrodex.dodsdk.api;

/**
 * 支付事件监听：支付界面据此关闭进度框并提示结果
 */
public interface DodPayEventListener {

	/**
	 * 支付成功
	 */
	void onPaySuccess(String mess);

	/**
	 * 支付取消或失败
	 * @param strResId 提示文字的字符串资源名，可为空
	 * @param mess 附加信息
	 */
	void onPayCancel(String strResId, String mess);
}
