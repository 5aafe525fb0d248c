/*
 * Hosts the account-center screen full-screen, putting an account center fragment into the
 * "rl_account_root" container and using the back key to close sub-pages stacked on it. onCreate
 * publishes the instance through a static field, registers it with DodCache and sets the shared
 * fragment-type flag before building the views. onDestroy clears that field only if it still
 * points to this instance. The "mask" view is handed to the center fragment and is made invisible
 * again on every back press.
 */
package com.galrodex.dodsdk.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.view.fragment.DodAccountCenterFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountRealNameFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileBindFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileSetPasswordFragment;

/**
 * 账号中心Activity
 */
public class DodAccountActivity extends Activity {

	/**
	 * Static reference returned by getDodAccountActivity; set in onCreate and cleared in
	 * onDestroy.
	 */
	private static DodAccountActivity dodAccountActivity;
	private FragmentManager mFragmentManager;
	private View mask;

	/** The account center that the system created and has not destroyed yet, else null. */
	public static Activity getDodAccountActivity() {

		return dodAccountActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Activity管理
		Log.i("DodSdk", getClass().getSimpleName() + " onCreate");
		dodAccountActivity = this;
		DodCache.getInstance().addActivityRef(this);
		// The login activity sets this flag to true. This screen sets it to false before its
		// fragments are created.
		DodSdkUtils.setFragemntType(false);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(ResourceUtils.getLayoutId(this, "dod_account_layout"));

		init(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The comparison matters when a newer instance was created before this one is destroyed:
		// that newer instance keeps its static reference.
		if(dodAccountActivity == this) dodAccountActivity = null;
		DodSdkUtils.hideProgressDialog();
		super.onDestroy();
	}
	
	private void init(Bundle savedInstanceState) {

		mask = findViewById(ResourceUtils.getId(this, "mask"));
		DodAccountCenterFragment frgment = new DodAccountCenterFragment();
		frgment.SetMask(mask);
		toFragement(frgment, DodAccountCenterFragment.class.getName());
	}
	
    private void toFragement(Fragment frgment, String name){
    	
    	mFragmentManager = getFragmentManager();
    	// If a fragment with this tag is already attached, only a show transaction for the passed
    	// instance is committed. Otherwise the passed fragment replaces whatever the
    	// "rl_account_root" container holds and is stored under the tag.
    	if(mFragmentManager.findFragmentByTag(name) != null){
        	
        	mFragmentManager.beginTransaction().show(frgment).commit();
        }else{
        	
        	mFragmentManager.beginTransaction().replace(ResourceUtils.getId(this, "rl_account_root"), frgment, name).commit();
        }
    }
    
    @Override
	public void onBackPressed() {

		mask.setVisibility(View.INVISIBLE);
    	// Sub-pages are checked in a fixed order: mobile bind, then real-name, then set-password.
    	// Each press closes only the first one found, and the activity finishes only when none of
    	// the three is attached.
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
