/*
 * Declares the calls the SDK makes to its web server for login, registration, account recovery,
 * mobile binding, real-name checks, activation, data reporting and orders. Most methods return the
 * server's reply as a JSONObject. getURL and createOrder return nothing and hand their result to a
 * RequestCallback.
 */
package com.galrodex.dodsdk.webapi;

import android.util.Pair;

import com.galrodex.dodsdk.callback.RequestCallback;

import java.util.List;

import org.json.JSONObject;

public interface WebApi {

    JSONObject mobileSendSms(String phone);
    JSONObject findAccountPwdCode(String account, String mobile);
    JSONObject mobileLoginCheck(String phone);
    JSONObject mobileLogin(String phone, String password);
    JSONObject mobileVerifyCode(String phone, String code);
    JSONObject normalRegAccount(String account, String password);
    JSONObject normalLogin(String account, String password);
    JSONObject setPassword(String token, String uin, String password);
    JSONObject guestLogin();
    JSONObject bindMobileSendSms(String mobile);
    JSONObject bindMobileVerifyCode(String mobile, String code, String vfy_token);
	JSONObject activeGame(String activeCode, String uin);
	JSONObject checkLogin(String token);
	JSONObject dataReport(String key, Integer level, String uin);
	JSONObject findAccount(String accountmobile, String accountType);
	JSONObject setRealName(String accountname, String id_name, String id_card_str, String token);

	/**
	 * Unlike the methods above, these deliver results through RequestCallback.onSuccess or onFail
	 * instead of a return value.
	 */
	JSONObject pay();
	void getURL(String appid, RequestCallback callback);
	/**
	 * listParams is supplied by the caller and receives further pairs during the call.
	 */
	void createOrder(String platform, List<Pair<String, String>> listParams, RequestCallback callback);
}
