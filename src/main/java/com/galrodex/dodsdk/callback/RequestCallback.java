package com.galrodex.dodsdk.callback;

/**
 * 网络请求回调，在请求所在的线程中调用
 */
public interface RequestCallback {

	/**
	 * 请求成功
	 * @param data 服务器返回的 JSONObject
	 */
	void onSuccess(Object data);

	/**
	 * 请求失败
	 * @param data 错误码或错误信息
	 */
	void onFail(Object data);
}
