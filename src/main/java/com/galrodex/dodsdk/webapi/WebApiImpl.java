/*
 * Implements WebApi over DodHttpConnection, with each endpoint method building a list of
 * name/value pairs and a URL under DodCoreConfig.URL. Most methods pass DodCoreConfig.AppID as
 * appid, and both private request helpers append device_id before connecting. The JSON-returning
 * helper turns connection failures into small JSON error objects and parses the body. The callback
 * helper sends the same failures to onFail and the parsed body to onSuccess. Every call runs the
 * network request on the calling thread.
 */
package com.galrodex.dodsdk.webapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodSdkErrorDefine;
import com.galrodex.dodsdk.callback.RequestCallback;
import com.galrodex.dodsdk.util.Constants;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebApiImpl implements WebApi {

	/**
	 * Returns null when the text cannot be parsed, for example a 200 reply with an empty body.
	 * device_id is added to the caller's list, so that list is changed by the call.
	 */
	private JSONObject request(String url, List<Pair<String, String>> listParams) {
		String ret = "";
		JSONObject json = null;

		try {
			listParams.add(new Pair<String, String>("device_id", DodSdkUtils.getDeviceID()));
			ret = DodHttpConnection.connect(url, listParams);
		} catch (MalformedURLException e) {
			// MalformedURLException and SocketTimeoutException are both IOException subclasses, so
			// they must be caught before the general IOException handler.
			ret = String.format("{ret:%d}", -2);
		} catch (SocketTimeoutException e) {
			ret = String.format("{ret:%d}", -404);
		} catch (IOException e) {
			// quote escapes the exception message so the error text stays valid JSON.
			ret = String.format("{ret:%d,info:%s}", -9999, JSONObject.quote(e.getMessage()));
			// The user-facing failure notice is shown only when an application context has been
			// cached. Otherwise the error is reported only through the returned JSON.
			Context context = DodCache.getInstance().getApplicationContext();
			if (context != null) {
				DodSdkErrorDefine.notifyFailedMsg(context, e.getMessage(), -3);
			}
		}

		try {
			json = new JSONObject(ret);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Calls back nothing at all when url is null. An empty body gives onFail(-3) as a number,
	 * while connection errors give onFail with the same JSON error text as the other request
	 * method. Unlike that method, it shows no failure notice.
	 */
	private void request(String url, List<Pair<String, String>> listParams, RequestCallback cb) {
		if (url == null) return;

		String result;
		try {
			listParams.add(new Pair<String, String>("device_id", DodSdkUtils.getDeviceID()));
			result = DodHttpConnection.connect(url, listParams);
			// connect returns {ret:-1} for non-200 statuses, so an empty string here means a 200
			// reply with no body.
			if (TextUtils.isEmpty(result)) {
				cb.onFail(-3);
				return;
			}
		} catch (MalformedURLException e) {
			String ret = String.format("{ret:%d}", -2);
			cb.onFail(ret);
			return;
		} catch (SocketTimeoutException e) {
			String ret = String.format("{ret:%d}", -404);
			cb.onFail(ret);
			return;
		} catch (IOException e) {
			String ret = String.format("{ret:%d,info:%s}", -9999, JSONObject.quote(e.getMessage()));
			cb.onFail(ret);
			return;
		}

		// Any exception thrown inside onSuccess is caught here too and passed to onFail, so a
		// callback can receive both calls.
		try {
			cb.onSuccess(new JSONObject(result));
		} catch (Exception e) {
			e.printStackTrace();
			cb.onFail(e.getMessage());
		}
	}

	@Override
	public JSONObject mobileSendSms(String mobile) {
		String url = DodCoreConfig.URL + "login/login_mobile_send_sms.php";
		List<Pair<String, String>> listParams = new ArrayList<Pair<String, String>>();
		listParams.add(new Pair<String, String>("mobile", mobile));
		listParams.add(new Pair<String, String>("appid", DodCoreConfig.AppID));

		return request(url, listParams);
	}

	@Override
	public JSONObject findAccountPwdCode(String account, String mobile) {
		String url = DodCoreConfig.URL + "login/login_find_dod_account_pwd.php";
		List<Pair<String, String>> listParams = new ArrayList<Pair<String, String>>();
		listParams.add(new Pair<String, String>("account_name", account));
		listParams.add(new Pair<String, String>("mobile", mobile));
		listParams.add(new Pair<String, String>("appid", DodCoreConfig.AppID));

		return request(url, listParams);
	}

	@Override
	public JSONObject mobileLoginCheck(String phone) {
		// Uses the same endpoint and parameters as mobileSendSms, so the two send identical
		// requests.
		String url = DodCoreConfig.URL + "login/login_mobile_send_sms.php";
		List<Pair<String, String>> listParams = new ArrayList<Pair<String, String>>();
		listParams.add(new Pair<String, String>("mobile", phone));
		listParams.add(new Pair<String, String>("appid", DodCoreConfig.AppID));

		return request(url, listParams);
	}

	@Override
	public JSONObject mobileLogin(String phone, String password) {
		String url = DodCoreConfig.URL + "login/login_verify_mobile_passwd.php";
		List<Pair<String, String>> listParams = new ArrayList<Pair<String, String>>();
		// account_type "1" marks a mobile login, while normalLogin sends "2" to the other password
		// endpoint.
		listParams.add(new Pair<String, String>("account_type", "1"));
		listParams.add(new Pair<String, String>("mobile", phone));
		listParams.add(new Pair<String, String>("passwd", password));
		listParams.add(new Pair<String, String>("appid", DodCoreConfig.AppID));

		return request(url, listParams);
	}

	@Override
	public JSONObject mobileVerifyCode(String phone, String code) {
		String url = DodCoreConfig.URL + "login/login_verify_code.php";
		List<Pair<String, String>> listParams = new ArrayList<Pair<String, String>>();
		listParams.add(new Pair<String, String>("mobile", phone));
		listParams.add(new Pair<String, String>("verify_code", code));
		listParams.add(new Pair<String, String>("appid", DodCoreConfig.AppID));

		return request(url, listParams);
	}

	@Override
	public JSONObject normalRegAccount(String account, String password) {
		String url = DodCoreConfig.URL + "login/login_reg_account.php";
		List<Pair<String, String>> listParams = new ArrayList<Pair<String, String>>();
		listParams.add(new Pair<String, String>("account_name", account));
		listParams.add(new Pair<String, String>("passwd", password));
		listParams.add(new Pair<String, String>("appid", DodCoreConfig.AppID));

		return request(url, listParams);
	}

	@Override
	public JSONObject normalLogin(String account, String password) {
		String url = DodCoreConfig.URL + "login/login_verify_passwd.php";
		List<Pair<String, String>> listParams = new ArrayList<Pair<String, String>>();
		listParams.add(new Pair<String, String>("account_type", "2"));
		listParams.add(new Pair<String, String>("account_name", account));
		listParams.add(new Pair<String, String>("passwd", password));
		listParams.add(new Pair<String, String>("appid", DodCoreConfig.AppID));

		return request(url, listParams);
	}

	@Override
	public JSONObject setPassword(String token, String uin, String password) {
		String url = DodCoreConfig.URL + "login/login_set_passwd.php";
		List<Pair<String, String>> listParams = new ArrayList<Pair<String, String>>();
		listParams.add(new Pair<String, String>("token", token));
		listParams.add(new Pair<String, String>("uin", uin));
		listParams.add(new Pair<String, String>("passwd", password));
		listParams.add(new Pair<String, String>("appid", DodCoreConfig.AppID));

		return request(url, listParams);
	}

	@Override
	public JSONObject pay() {
		return null;
	}

	@Override
	public JSONObject guestLogin() {
		String url = DodCoreConfig.URL + "login/login_guest.php";
		List<Pair<String, String>> listParams = new ArrayList<Pair<String, String>>();
		listParams.add(new Pair<String, String>("appid", DodCoreConfig.AppID));
		return request(url, listParams);
	}

	@Override
	public JSONObject bindMobileSendSms(String mobile) {
		String url = DodCoreConfig.URL + "login/login_bind_mobile_send_sms.php";
		List<Pair<String, String>> listParams = new ArrayList<Pair<String, String>>();
		listParams.add(new Pair<String, String>("mobile", mobile));
		listParams.add(new Pair<String, String>("appid", DodCoreConfig.AppID));
		return request(url, listParams);
	}

	@Override
	public JSONObject bindMobileVerifyCode(String mobile, String verifyCode, String vfy_token) {
		String url = DodCoreConfig.URL + "login/login_bind_mobile.php";
		List<Pair<String, String>> listParams = new ArrayList<Pair<String, String>>();
		listParams.add(new Pair<String, String>("mobile", mobile));
		listParams.add(new Pair<String, String>("verify_code", verifyCode));
		listParams.add(new Pair<String, String>("vfy_token", vfy_token));
		listParams.add(new Pair<String, String>("appid", DodCoreConfig.AppID));
		return request(url, listParams);
	}
	@Override
	public JSONObject activeGame(String activeCode, String uin) {
		String url = DodCoreConfig.URL + "/login/login_active_account.php";
		List<Pair<String, String>> listParams = new ArrayList<Pair<String, String>>();
		listParams.add(new Pair<String, String>("uin", uin));
		// The activation code is sent under the name seq.
		listParams.add(new Pair<String, String>("seq", activeCode));
		listParams.add(new Pair<String, String>("appid", DodCoreConfig.AppID));
		return request(url, listParams);
	}

	@Override
	public JSONObject checkLogin(String token) {
		String url = DodCoreConfig.URL + "login/check_login.php";
		List<Pair<String, String>> listParams = new ArrayList<Pair<String, String>>();
		listParams.add(new Pair<String, String>("token", token));
		listParams.add(new Pair<String, String>("appid", DodCoreConfig.AppID));
		return request(url, listParams);
	}

	@Override
	public JSONObject dataReport(String key, Integer level, String uin) {
		String url = DodCoreConfig.URL + "data_report/report.php";
		List<Pair<String, String>> listParams = new ArrayList<Pair<String, String>>();
		JSONObject data = new JSONObject();

		try {
			data.put(key, level);
			String strdata = new String(Base64.encode(data.toString().getBytes(), Base64.DEFAULT));
			DodSdkLogger.d("DodSdk", strdata);
			listParams.add(new Pair<String, String>("data", strdata));
			listParams.add(new Pair<String, String>("uin", uin));
			listParams.add(new Pair<String, String>("appid", DodCoreConfig.AppID));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request(url, listParams);
	}

	@Override
	public void createOrder(String platform, List<Pair<String, String>> listParams, RequestCallback callback) {
		String url = null;
		if (Constants.PLATFORM_WX.equals(platform)) {
			url = DodCoreConfig.URL + "charge/wx/wx_create_order.php";
		}

		if (Constants.PLATFORM_ALIPAY.equals(platform)) {
			url = DodCoreConfig.URL + "charge/alipay/alipay_create_order.php";
		}

		listParams.add(new Pair<String, String>("appid", DodCoreConfig.AppID));
		request(url, listParams, callback);
	}

	@Override
	public void getURL(String appid, RequestCallback callback) {
		List<Pair<String, String>> listParams = new ArrayList<Pair<String, String>>();
		String mUrl = "http://api.gamesdk.example/help/get_html_index.php";

		listParams.add(new Pair<String, String>("sdk_ver", DodSdkUtils.getVersion()));
		listParams.add(new Pair<String, String>("appid", appid));
		request(mUrl, listParams, callback);
	}

	@Override
	public JSONObject findAccount(String mobile, String accountType) {
		String url = DodCoreConfig.URL + "login/login_find_accountname_by_mobile.php";
		List<Pair<String, String>> listParams = new ArrayList<Pair<String, String>>();
		listParams.add(new Pair<String, String>("mobile", mobile));
		listParams.add(new Pair<String, String>("account_type", accountType));
		listParams.add(new Pair<String, String>("appid", DodCoreConfig.AppID));
		return request(url, listParams);
	}

	@Override
	public JSONObject setRealName(String account_name, String real_name, String id_card_str, String token) {
		String url = DodCoreConfig.URL + "login/login_verify_real_name.php";
		List<Pair<String, String>> listParams = new ArrayList<Pair<String, String>>();
		listParams.add(new Pair<String, String>("account_name", account_name));
		listParams.add(new Pair<String, String>("real_name", real_name));
		listParams.add(new Pair<String, String>("id_card_str", id_card_str));
		listParams.add(new Pair<String, String>("token", token));
		listParams.add(new Pair<String, String>("appid", DodCoreConfig.AppID));
		return request(url, listParams);
	}
}
