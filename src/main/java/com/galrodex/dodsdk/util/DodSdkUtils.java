/*
 * Collects static helpers for SDK screens and device data: regex checks on user input, fragment
 * transactions that show, add, hide or remove screens in a container, progress dialogs for
 * fragments and activities, and device id and app version lookups. Each progress helper hides the
 * current dialog and clears its static reference before creating a new one, so every show builds a
 * fresh dialog tied to the caller. The device id and version lookups read the context held by
 * DodCache, so DodCache.setApplicationContext must have been called first.
 */
package com.galrodex.dodsdk.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galrodex.dodsdk.dialog.DodActivityProgressDialog;
import com.galrodex.dodsdk.dialog.DodProgressDialogFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountCenterFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DodSdkUtils {
	/**
	 * Set by setFragemntType and read by fragentIsLogin; true by default, meaning the register
	 * screen returns to login.
	 */
	private static boolean fragmentByLogin = true;//注册fragment返回那个，默认login

	public static void setFragemntType(boolean by) {
		fragmentByLogin = by;
	}

	public static boolean fragentIsLogin() {
		return fragmentByLogin;
	}


	/**
	 * 用户名规则检查
	 *
	 * @param input
	 * @return
	 */
	public static boolean isDMValid(String input) {
		// Allows 5 to 16 letters, digits or underscores, and the lookaheads reject input made only
		// of letters or only of digits: "abc12" passes, while "abcde" and "12345" fail.
		String regex = "^(?![a-zA-Z]+$)(?![0-9]+$)[0-9A-Za-z_]{5,16}$";
		String str = getMatcher(regex, input);
		return !(str == null || str.equals(""));
	}

	/**
	 * 通过正则表达式校验输入
	 *
	 * @param regex 规则
	 * @param str   待校验内容
	 * @return 匹配到的结果
	 */
	public static String getMatcher(String regex, String str) {
		// Returns the first match, or an empty string when there is none; the callers' patterns
		// are anchored, so any match is the whole input.
		String res = "";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		if (matcher.find()) {
			res = matcher.group();
		}
		return res;
	}

	/**
	 * 手机号码规则检查
	 *
	 * @param input
	 * @return
	 */
	public static boolean isPhoneNumberValid(String input) {
		// Allows an optional "+86" or "86" prefix, then a 1 and ten more digits: "12345678901" and
		// "+8612345678901" pass, "1234567890" fails.
		String regex = "^((\\+86)|(86))?(1)\\d{10}$";
		String str = getMatcher(regex, input);
		return !(str == null || str.equals(""));
	}

	/**
	 * 姓名检测
	 *
	 * @param name
	 * @return
	 */
	public static boolean isLegalName(String name) {
		// A name containing a middle dot (U+00B7) or bullet (U+2022) must be two runs of CJK
		// ideographs joined by exactly one such dot; any other name must be CJK ideographs only,
		// so Latin letters, spaces or an empty name fail.
		if (name.contains("·") || name.contains("•")) {
			if (!name.matches("^[\\u4e00-\\u9fa5]+[\\u00b7\\u2022][\\u4e00-\\u9fa5]+$")) {
				return false;
			}
		} else {
			if (!name.matches("^[\\u4e00-\\u9fa5]+$")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 身份证检测
	 *
	 * @param id
	 * @return
	 */
	public static boolean isLegalId(String id) {
		// Accepts 15 digits, or 17 digits followed by a digit or X; upper-casing first lets a
		// trailing lowercase x pass.
		return id.toUpperCase().matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)");
	}

	public static void showFragment(Fragment carrierFragment, FragmentManager manager, String option, int fragment) {
		if (null != manager) {
			try {
				FragmentTransaction transaction = manager.beginTransaction();
				Fragment fragments = manager.findFragmentByTag(option);
				// The carrier is shown if a fragment with this tag exists or the carrier is
				// already added, and is otherwise added to the container under the tag; any
				// exception is logged and dropped.
				if (fragments != null || carrierFragment.isAdded()) {
					transaction.show(carrierFragment);
				} else {
					transaction.add(fragment, carrierFragment, option);
				}
				transaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeFragment(Fragment carrierFragment, FragmentManager manager) {
		if (null != manager) {
			try {
				FragmentTransaction transaction = manager.beginTransaction();
				if (null != carrierFragment) {
					transaction.remove(carrierFragment).commitAllowingStateLoss();
					// After the removal, a visible DodAccountCenterFragment tagged with its class
					// name is refreshed through onUpdate("").
					DodAccountCenterFragment hideFragment = (DodAccountCenterFragment) manager.findFragmentByTag(DodAccountCenterFragment.class.getName());
					if (hideFragment != null && !hideFragment.isHidden()) {
						hideFragment
								.onUpdate("");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void removeToFragment(Fragment carrierFragment, Fragment goFragment, FragmentManager manager, String option, int fragment) {
		if (null != manager) {
			try {
				FragmentTransaction transaction = manager.beginTransaction();
				if (null != carrierFragment) {
					transaction.remove(carrierFragment);
				}
				// The removal shares one transaction with the show or add, so if the tag is absent
				// and goFragment is null or already added, nothing is committed and the carrier
				// stays.
				Fragment fragments = manager.findFragmentByTag(option);
				if (fragments != null && fragments.isAdded()) {
					transaction.show(fragments).commitAllowingStateLoss();
				} else if (goFragment != null && !goFragment.isAdded()) {
					transaction.add(fragment, goFragment, option).commitAllowingStateLoss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void hideToFragment(Fragment carrierFragment, Fragment goFragment, FragmentManager manager, String option, int fragment) {
		if (null != manager) {
			try {
				FragmentTransaction transaction = manager.beginTransaction();
				if (null != carrierFragment) {
					transaction.hide(carrierFragment);
				}
				Fragment fragmentsWithTag = manager.findFragmentByTag(option);
				// goFragment must be non-null; the carrier's hide commits together with showing
				// goFragment, or with adding it under the tag.
				if (fragmentsWithTag != null || goFragment.isAdded()) {
					transaction.show(goFragment).commit();
				} else {
					transaction.add(fragment, goFragment, option).commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public static void showProgressDialog(Fragment fragment, boolean cancelbl) {
		// Clearing the static fragment after hiding makes newInstance build a new one; it is shown
		// only while the caller is attached, tagged with the caller's simple class name plus "
		// Dialog".
		hideProgressDialog(fragment);
		DodProgressDialogFragment.setDodProgressDialogFragment(null);
		if (fragment.isAdded()) {
			try {
				DodSdkLogger.d("DodSdk", "showProgressDialog");
				DodProgressDialogFragment.newInstance().setDialogCancelable(cancelbl)
						.show(fragment.getFragmentManager(), fragment.getClass().getSimpleName() + " Dialog");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void hideProgressDialog(Fragment fragment) {
		// Dismisses the static dialog fragment and, when a host fragment is given, also removes it
		// through the host's manager.
		DodProgressDialogFragment dialogFragment = DodProgressDialogFragment.getInstance();
		if (dialogFragment != null) {
			try {
				dialogFragment.dismissAllowingStateLoss();
				if (fragment != null) {
					fragment.getFragmentManager().beginTransaction().remove(dialogFragment).commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public static void showActivityProgressDialog(Activity mactivity, boolean cancelbl) {
		// Dismissing and clearing the old dialog makes newInstance create a new one on this
		// activity.
		hideProgressDialog();
		DodActivityProgressDialog.setDodProgressDialog(null);
		try {
			DodSdkLogger.d("DodSdk", "showActivityProgressDialog");
			// The instanceof test is false for null, so nothing is shown without an activity.
			if (mactivity instanceof Activity) {
				DodActivityProgressDialog pDialog = DodActivityProgressDialog.newInstance(mactivity);
				DodActivityProgressDialog.setDodProgressDialog(pDialog);
				DodActivityProgressDialog.getDodProgressDialog().
                        setDialogCanceledOnTouchOutside(cancelbl).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void hideProgressDialog() {
		try {
			DodActivityProgressDialog pDialog = DodActivityProgressDialog.getDodProgressDialog();
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			DodActivityProgressDialog.setDodProgressDialog(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String getDeviceID() {
		String deviceId = "";
		try {
			Context mContext=DodCache.getInstance().getApplicationContext();
			TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(
					Context.TELEPHONY_SERVICE);
			// Prefers the telephony device id, then ANDROID_ID, and falls back to "unknown" on
			// null or any exception; checkDeviceID then swaps "unknown" for a UUID from
			// DeviceUuidFactory.
			if (telephonyManager.getDeviceId() == null) {
				deviceId =
						Settings.Secure.getString(mContext.getContentResolver(),
								Settings.Secure.ANDROID_ID);
			} else {
				deviceId = telephonyManager.getDeviceId();
			}
			if (null == deviceId) {
				deviceId = "unknown";
			}
		} catch (Exception e) {
			e.printStackTrace();
			deviceId = "unknown";
		}
		DodSdkLogger.e("DodSdk", "DeviceID:" + deviceId);
		return checkDeviceID(deviceId);
	}

	private static DeviceUuidFactory deviceFact = null;

	private static String checkDeviceID(String ids) {
		String mDeviceID = ids;
		if (mDeviceID.equals("unknown")) {
			// The factory is built once from the DodCache context and reused on later calls.
			if(deviceFact==null){
				Context mContext=DodCache.getInstance().getApplicationContext();
				deviceFact=new DeviceUuidFactory(mContext);
			}
			mDeviceID = deviceFact.getDeviceUuid().toString();
			DodSdkLogger.e("DodSdk", "DeviceID:" + mDeviceID);
		}
		return mDeviceID;
	}


	public static String getVersion() {
		Context mContext=DodCache.getInstance().getApplicationContext();
		// Stays "1" if the package lookup throws.
		String version = "1";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = mContext.getPackageManager();
			// 获取当前应用的包信息，读取版本名
			PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
}
