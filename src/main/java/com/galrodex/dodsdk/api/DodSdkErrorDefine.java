/*
 * Turns a failure into a toast. A non-empty server message is shown as is; otherwise a code is
 * mapped to a string resource looked up by name. showToast moves the toast onto the main thread
 * when it is called from another thread.
 */
package com.galrodex.dodsdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;

/**
 * 错误码与提示：把服务器信息、SDK 内部码（负数）或字符串资源以 toast 显示给用户。
 * 文字在 res/values/dod_error_strings.xml 中，按名称查找。
 */
public class DodSdkErrorDefine {

	/**
	 * 显示 msg；msg 为空时显示 code 对应的文字
	 */
	public static void notifyFailedMsg(Context context, String msg, int code) {
		// isEmpty treats both null and "" as missing, so either falls back to the code text, while
		// a message of only spaces is still shown.
		if (TextUtils.isEmpty(msg)) {
			msg = getCodeText(context, code);
		}
		showToast(context, msg);
	}

	/**
	 * 负数为 SDK 内部码（-20 验证码已发送，-30 帐号已保存到相册，-40 手机已绑定，-50 实名认证完成等），
	 * 正数为字符串资源 id，0 不提示
	 */
	public static void notifyFailedMsg(Context context, int codeOrStringId) {
		String msg;
		// Example: -20 goes through getCodeText, a positive R.string id is read directly, and 0
		// returns before any toast is shown.
		if (codeOrStringId < 0) {
			msg = getCodeText(context, codeOrStringId);
		} else if (codeOrStringId > 0) {
			msg = context.getResources().getString(codeOrStringId);
		} else {
			return;
		}
		showToast(context, msg);
	}

	private static String getCodeText(Context context, int code) {
		String name;
		switch (code) {
			case -3:
				name = "dod_error_network";
				break;
			case -10:
				name = "dod_error_login_cancel";
				break;
			case -20:
				name = "dod_error_sms_sent";
				break;
			case -30:
				name = "dod_error_account_saved";
				break;
			case -40:
				name = "dod_error_mobile_bound";
				break;
			case -50:
				name = "dod_error_real_name_done";
				break;
			// Codes with no case of their own, such as -7, use dod_error_unknown and pass the code
			// as its format argument, so the number appears in that text.
			default:
				return context.getResources().getString(
						ResourceUtils.getStringId(context, "dod_error_unknown"), code);
		}
		return context.getResources().getString(ResourceUtils.getStringId(context, name));
	}

	/**
	 * Toast 只能在主线程创建，后台线程（如 DodSdkEngine）调用时转到主线程显示
	 */
	private static void showToast(final Context context, final String msg) {
		// Comparing loopers tells whether this is the main thread. The posted Runnable captures
		// context and msg, which is why both parameters are final.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ToastUtil.getInstance(context).showToast(msg);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.getInstance(context).showToast(msg);
				}
			});
		}
	}
}
