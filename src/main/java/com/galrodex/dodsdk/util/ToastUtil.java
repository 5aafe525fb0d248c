/*
 * Shows toasts through one shared ToastUtil and one static Toast created in getInstance. showToast
 * and showToastShort reuse that Toast by changing its text, while showLoginSuccessToast builds a
 * separate Toast with a custom layout on each call. getInstance must run before showToastShort,
 * which uses the static Toast without a null check.
 */
package com.galrodex.dodsdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * toast工具类
 * 
 */
@SuppressLint("ShowToast")
public class ToastUtil {
	private Context mContext;
	private static Toast toast;
	private static ToastUtil toastUtil;
	private String mMsg = "";

	private static byte[] sync = new byte[0];

	private ToastUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * The first call's context is kept for resource lookups; once the instance exists, later calls
	 * return it unchanged.
	 */
	public static ToastUtil getInstance(Context context) {
		if (toastUtil == null) {
            synchronized (sync) {
                toastUtil = new ToastUtil(context);
            }
		}
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }

		return toastUtil;
	}

	/**
	 * 显示Toast
	 *
	 * @param msg
	 */
	public synchronized void showToast(final String msg) {
		try {
			// Null or empty messages, and ones equal to mMsg, are skipped; others are shown at the
			// top, offset 50 pixels down.
			if (msg != null && !msg.isEmpty() && !msg.equals(mMsg)) {
				if (toast == null) {
					toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
				} else {
					toast.setText(msg);
				}
				toast.setGravity(Gravity.TOP, 0, 50);
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示Toast
	 *
	 * @param msgStringId
	 */
	public synchronized void showToast(final int msgStringId) {
		try {
			// The resource is resolved with the stored context; an unknown id throws and is only
			// logged.
			String msg = mContext.getResources().getString(msgStringId);
			showToast(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 短时间显示信息
	 *
	 * @param msg
	 */
	public void showToastShort(final String msg) {
		try {
			if (!mMsg.equals(msg)) {
				toast.setText(msg);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 短时间显示信息
	 *
	 * @param msgStringId
	 */
	public void showToastShort(final int msgStringId) {
		String msg = mContext.getResources().getString(msgStringId);
		showToastShort(msg);
	}

	/**
	 *
	 * @Title: showLoginSuccessToast
	 * @Description: 显示登录成功后的toast样式
	 * @return: void
	 */
	public void showLoginSuccessToast(String msg) {
		// Inflates "dod_login_success_toast" and sets the message on its "toast_message" view; a
		// new Toast is made each time so the shared one keeps its default view.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View toastRoot = inflater.inflate(ResourceUtils.
				getLayoutId(mContext, "dod_login_success_toast"), null);
		TextView message = toastRoot.findViewById(ResourceUtils.getId(mContext, "toast_message"));
		message.setText(msg);
		Toast toastStart = new Toast(mContext);
		toastStart.setGravity(Gravity.TOP, 0, 10); // 设置显示在屏幕顶部
		toastStart.setDuration(Toast.LENGTH_LONG);
		toastStart.setView(toastRoot);
		toastStart.show();
	}
}
