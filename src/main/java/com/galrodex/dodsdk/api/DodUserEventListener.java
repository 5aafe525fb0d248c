package com.galrodex.dodsdk.api;

/**
 * 用户事件监听：DodUserManager 在主线程中把请求结果通知给当前的登录界面
 */
public interface DodUserEventListener {

	/**
	 * 登录失败
	 */
	void onLoginFailed(int errorCode, String msg);

	/**
	 * 帐号或手机密码登录成功
	 */
	void onLoginSuccess(DodSDKUser user);

	/**
	 * 使用缓存 token 快速登录成功
	 */
	void onQuickLoginSuccess(DodSDKUser user);

	/**
	 * 游客注册并登录成功
	 */
	void onGuestRegLoginSuccess(DodSDKUser user);

	/**
	 * 手机验证码登录成功
	 */
	void onMobileCodeLoginSuccess(DodSDKUser user);

	/**
	 * 找回帐号结果
	 */
	void onGetAccountMsg(int ret, String msg);

	/**
	 * 设置密码结果
	 */
	void onSetPwdMsgRet(int ret, String message, DodSDKUser user);

	/**
	 * 需要设置手机密码
	 */
	void onNeedSetMobilePwd();

	/**
	 * 快速登录失败，failType 为上次的登录方式
	 */
	void onQuickLoginFailed(int failType);

	/**
	 * 需要激活
	 */
	void onNeedActive();

	/**
	 * 激活结果
	 */
	void onActiveRet(int ret, String message);

	/**
	 * 手机登录检查（发送验证码）结果
	 */
	void OnMoilbeLoginCheck(int ret, String message, int sendCode);

	/**
	 * 发送短信验证码结果
	 */
	void onSendSms(int ret, String message);

	/**
	 * 绑定手机结果
	 */
	void onBindMobileMsg(int ret, String message);

	/**
	 * 实名认证结果
	 */
	void onRealNameMsg(int ret, String message, DodSDKUser user);

	/**
	 * 数据上报结果
	 */
	void onDataReport(int ret, String message);

	/**
	 * 关闭 SDK 界面
	 */
	void onDodFinish();
}
