/*
 * Runs the SDK login flow full-screen and picks its first fragment from the "payshowrel" intent
 * extra. A value of "1" opens a real-name fragment set up for the payment path and skips
 * loginInit. Any other value, or no extra, runs loginInit and opens the quick-login fragment.
 * Every resume increments a counter stored in shared preferences under "DodLoginOpen", reports it
 * through dataReport and saves it, and every pause stores 0. Back presses either finish the screen
 * or close stacked account sub-pages, depending on which fragments are attached.
 */
package com.galrodex.dodsdk.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.view.fragment.DodAccountCenterFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountLoginFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountRealNameFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileBindFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileSetPasswordFragment;
import com.galrodex.dodsdk.view.fragment.DodQuickLoginFragment;

public class DodLoginActivity extends Activity {

	/**
	 * Static reference returned by getDodLoginActivity; set in onCreate and cleared in onDestroy
	 * only if it still points to this instance.
	 */
	private static DodLoginActivity dodLoginActivity;
	private FragmentManager mFragmentManager;
	private View mask;
	/**
	 * Resume counter. Because onPause stores 0, a resume after a normal pause reports 1. A larger
	 * number appears only when the stored value was not reset before onCreate read it: a stored 1
	 * makes the next resume report 2.
	 */
	private int countIn;
	private final String KEY = "DodLoginOpen";
	/**
	 * True only when the extra equals "1". It selects the first fragment, skips loginInit and
	 * makes back request finish.
	 */
	private boolean showPayrel = false;

	/** The login screen that the system created and has not destroyed yet, else null. */
	public static Activity getDodLoginActivity() {
		return dodLoginActivity;
	}

	@Override 
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.i("DodSdk", getClass().getSimpleName() + " onCreate");

		dodLoginActivity = this;
		DodCache.getInstance().addActivityRef(this);
		Intent intent = this.getIntent();
		// Both null checks come before equals is called on the extra; if the extra is missing,
		// showPayrel stays false.
		if (intent!=null && intent.getStringExtra("payshowrel")!=null) {
			showPayrel = intent.getStringExtra("payshowrel").equals("1");
		}
		if (!showPayrel) {
			DodUserManager.getInstance().loginInit();
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(ResourceUtils.getLayoutId(this, "dod_login_layout"));

		DodSdkUtils.setFragemntType(true);
		init(savedInstanceState);
		// Read after init but before the first onResume, so the increment there starts from the
		// stored value.
		countIn = DodCache.getInstance().getDodSharedPreferences().getInt(KEY, 0);

	}



	@Override
	protected void onResume() {

		super.onResume();
		countIn++;
		DodSdkLogger.d("DodSdk", "KEY: " + KEY+" dataReportNum:"+countIn);
		DodUserManager.getInstance().dataReport(KEY,countIn);
		DodCache.getInstance().SaveDataToSP(KEY,countIn);
	}

	@Override
	protected void onPause() {

		super.onPause();
		countIn = 0;
		DodCache.getInstance().SaveDataToSP(KEY,countIn);
	}

	@Override
	protected void onDestroy() {

		if(dodLoginActivity == this) dodLoginActivity = null;
		DodSdkUtils.hideProgressDialog();
		super.onDestroy();
	}

	private void init(Bundle savedInstanceState) {

		mask = findViewById(ResourceUtils.getId(this, "mask"));
		// On the payment path the real-name fragment is shown with a close control and with its
		// pay flags on; the quick-login fragment gets the base pay flag off.
		if (showPayrel) {
			DodAccountRealNameFragment frgment = new DodAccountRealNameFragment();
			frgment.setShowClose(true);
			frgment.setPayShow(true);
			frgment.SetMask(mask);
			frgment.SetBasePayShow(true);
			toFragement(frgment, DodAccountRealNameFragment.class.getName());
		} else {
			DodQuickLoginFragment frgment = new DodQuickLoginFragment();
			frgment.SetMask(mask);
			frgment.SetBasePayShow(false);
			toFragement(frgment, DodQuickLoginFragment.class.getName());
		}
	}

	private void toFragement(Fragment frgment, String name){

		mFragmentManager = getFragmentManager();
		// Same rule as the account screen: a show transaction if the tag is already attached,
		// otherwise a replace into "rl_login_root" under the tag.
		if(mFragmentManager.findFragmentByTag(name) != null){

			mFragmentManager.beginTransaction().show(frgment).commit();
		}else{

			mFragmentManager.beginTransaction().replace(ResourceUtils.getId(this, "rl_login_root"), frgment, name).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// In payment mode finish is requested, but the method still goes on to the fragment checks
		// below.
		if (showPayrel) {
			finish();
		}
		// With the account-login fragment attached, back finishes only while that fragment is
		// visible; while it is hidden the press does nothing. If neither it nor the account center
		// fragment is attached, back has no effect.
		if(mFragmentManager.findFragmentByTag(DodAccountLoginFragment.class.getName()) != null)
		{
			Fragment fragment = mFragmentManager.findFragmentByTag(DodAccountLoginFragment.class.getName());
			if(!fragment.isHidden())
				finish();
		}
		else if (mFragmentManager.findFragmentByTag(DodAccountCenterFragment.class.getName()) != null)
		{

			mask.setVisibility(View.INVISIBLE);

			// Same order as the account screen: mobile bind, then real-name, then set-password.
			// The first one found is closed, and the activity finishes only when none is attached.
			Fragment fragment = mFragmentManager.findFragmentByTag(DodMobileBindFragment.class.getName());
			if(fragment != null)
			{
				DodSdkUtils.closeFragment(fragment, getFragmentManager());
				return;
			}
			fragment = mFragmentManager.findFragmentByTag(DodAccountRealNameFragment.class.getName());
			if(fragment != null)
			{
				DodSdkUtils.closeFragment(fragment, getFragmentManager());

				return;
			}
			fragment = mFragmentManager.findFragmentByTag(DodMobileSetPasswordFragment.class.getName());
			if(fragment != null)
			{
				DodSdkUtils.closeFragment(fragment, getFragmentManager());
				return;
			}
			finish();
		}
	}
}
