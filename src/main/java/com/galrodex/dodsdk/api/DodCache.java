/*
 * Process-wide singleton that holds the application context, stacks of Activity and Fragment
 * references and one SharedPreferences instance. getInstance creates it lazily with double-checked
 * locking on a private lock. The context must be set through setApplicationContext before
 * getApplicationContext returns anything but null.
 */
package com.galrodex.dodsdk.api;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayDeque;
import java.util.Deque;

public class DodCache {
	/** 登录key的缓存key值 */
	public static final String LOGIN_KEY_FLAG = "login_key_flag";
	
	/**
	 * volatile so the double-checked read in getInstance never sees a half-built object.
	 */
	private static volatile DodCache instance = null;
	private static SharedPreferences sPreferences = null;
	/**
	 * Used only as a lock object.
	 */
	private static byte[] sync = new byte[0];
	/**
	 * ArrayDeque rejects null elements, which is why the add methods skip null.
	 */
	private final Deque<Activity> mActivityRef;
	private final Deque<Fragment> mFragmentRef;
	private Context mContext;
	
	public static DodCache getInstance() {
		if(instance == null) {
			synchronized (sync) {
				if(instance == null) instance = new DodCache();
			}
		}
		return instance;
	}
	
	private DodCache() {
		mFragmentRef = new ArrayDeque<>(0);
		mActivityRef = new ArrayDeque<>(0);
	}
	
	public synchronized void addActivityRef(Activity activity) {
		if(activity != null) mActivityRef.add(activity);
	}
	
	/**
	 * Returns the live deque, not a copy, so callers see later additions.
	 */
	public Deque<Activity> getActivityRef() {
		return mActivityRef;
	}
	
	public synchronized void setFragmentRef(Fragment fragment) {
		if(fragment != null) mFragmentRef.add(fragment);
	}
	
	public Deque<Fragment> getFragmentRef() {
		return mFragmentRef;
	}
	
	/**
	 * When no context is set, it prints a stack trace for diagnosis and still returns null, so
	 * callers must handle null.
	 */
	public Context getApplicationContext() {
		if(mContext == null) {
			try {
				throw new Exception("Context in DodCache should not be null");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return mContext;
	}
	
	public void setApplicationContext(Context context) {
		mContext = context;
	}
	
	/**
	 * The first call fixes the "dod_cofig" preferences. After that the context argument is
	 * ignored.
	 */
	public SharedPreferences getDodSharedPreferences(Context context) {
		if(sPreferences == null) {
			sPreferences = context.getSharedPreferences("dod_cofig", Context.MODE_PRIVATE);
		}
		
		return sPreferences;
	}
}
