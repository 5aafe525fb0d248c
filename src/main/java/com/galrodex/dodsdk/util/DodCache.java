/*
 * Holds SDK-wide state in a lazily created singleton: the activity and application context set by
 * setApplicationContext, queues of registered activities and fragments, and a private preferences
 * file named "dod_sdk_cofig". setApplicationContext must run before getDodSharedPreferences,
 * SaveDataToSP or GetDodToken, because those reach preferences through mContext and throw when it
 * is null. The context and activity getters only log a stack trace when unset and still return
 * null.
 */
package com.galrodex.dodsdk.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 缓存类 本地缓存放这里
 * 
 */
public class DodCache {
	private static volatile DodCache instance;
	/**
	 * Adds go through synchronized methods, while the getters hand out these live deques rather
	 * than copies.
	 */
	private final Deque<Fragment> mFragmentRef = new ArrayDeque<Fragment>(0);
	private final Deque<Activity> mActivityRef = new ArrayDeque<Activity>(0);
	private Context mContext;
	private Activity mActivity;

    /**
     * Empty arrays used only as locks: sync_a guards singleton creation and sync_b guards
     * preference writes.
     */
    private static byte[] sync_a = new byte[0];
    private static byte[] sync_b = new byte[0];

	private DodCache() {
	}

	private static SharedPreferences sPreferences;
	private final String DOD_SDK_COFIG = "dod_sdk_cofig";
	public static final String LOGIN_KEY_FLAG = "login_key_flag";

	public static DodCache getInstance() {
		// Double-checked creation: the volatile field lets the unlocked first check see a fully
		// built instance, and the second check inside the lock stops two threads from each
		// creating one.
		if (instance == null) {
            synchronized (sync_a) {
                if (instance == null) instance = new DodCache();
            }
		}
		return instance;
	}

	public synchronized void addActivityRef(Activity activity) {
        if (activity != null) {
		    mActivityRef.add(activity);
        }
	}

	public Deque<Activity> getActivityRef() {
		return mActivityRef;
	}

	public synchronized void setFragmentRef(Fragment fragment) {
        if (fragment != null) {
		    mFragmentRef.add(fragment);
        }
	}

	public Deque<Fragment> getFragmentRef() {
		return mFragmentRef;
	}

	public Context getApplicationContext() {
		if (mContext == null) {
			try {
				throw new Exception("Context in DodCache should not be null");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mContext;
	}

	public Activity getApplicationActivity() {
		if (mActivity == null) {
			try {
				throw new Exception("Activity in DodCache should not be null");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mActivity;
	}

	/**
	 * activity must be non-null, since getApplicationContext is called on it; the application
	 * context is stored because it outlives the activity.
	 */
	public void setApplicationContext(Activity activity) {
			mActivity = activity;
			mContext = activity.getApplicationContext();
	}

	public SharedPreferences getDodSharedPreferences() {
		if (mContext == null) {
			throw new RuntimeException(
					"Context is null, please invoke DodSDKApi.int() first!");
		}
		// The preferences object is cached statically after the first call, so a later context
		// change does not change which file is used.
		if (sPreferences == null) {
			sPreferences = mContext.getSharedPreferences(DOD_SDK_COFIG,
					Context.MODE_PRIVATE);
		}
		return sPreferences;
	}

	
	/**
	 * 保存值到SP文件
	 * 
	 * @param key
	 * @param value
	 */
	public boolean SaveDataToSP(String key, Object value) {
		// Only String, Integer, Float, Long and Boolean values are written, each with a
		// synchronous commit whose success is returned; any other type, including null, stores
		// nothing and returns false.
		boolean result = false;

        SharedPreferences sp = getDodSharedPreferences();
        synchronized (sync_b) {
            if (sp != null) {
                if (value instanceof String) {
                    result = sp.edit().putString(key, (String) value).commit();
                } else if (value instanceof Integer) {
                    result = sp.edit().putInt(key, (Integer) value).commit();
                } else if (value instanceof Float) {
                    result = sp.edit().putFloat(key, (Float) value).commit();
                } else if (value instanceof Long) {
                    result = sp.edit().putLong(key, (Long) value).commit();
                } else if (value instanceof Boolean) {
                    result = sp.edit().putBoolean(key, (Boolean) value).commit();
                }
            }
        }

		return result;
	}


	public String GetDodToken() {
		// Yields the "token" entry, or an empty string when none has been saved.
		String mCachedToken = getDodSharedPreferences().getString("token","");
		DodSdkLogger.i("DodSdk", "mCachedToken: " + mCachedToken);
		return mCachedToken;
	}
}
