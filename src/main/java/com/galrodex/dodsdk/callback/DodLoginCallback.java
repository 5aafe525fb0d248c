package com.galrodex.dodsdk.callback;

import com.galrodex.dodsdk.api.DodSDKUser;

/**
 * 登录结果回调，paramExtra 为调用 login 时传入的自定义参数
 */
public interface DodLoginCallback {

	/**
	 * 登录成功
	 */
	void onLoginSuccess(DodSDKUser user, Object paramExtra);

	/**
	 * 用户取消登录
	 */
	void onLoginCancell(Object paramExtra);

	/**
	 * 登录失败
	 */
	void onLoginFail(Object paramExtra);

	/**
	 * 注销
	 */
	void onLogout(Object paramExtra);
}
