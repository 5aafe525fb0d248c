/*
 * Shows the logged-in user's account center: a greeting, the bound phone and real-name state, and
 * entries for binding a phone, verifying identity, setting a password and logging out. The view is
 * built once in onCreateView through init, and updateBtnStatc refreshes the bind rows from
 * DodUserManager whenever the fragment is shown again or another screen calls onUpdate. The bind
 * and password rows open their own fragments into the shared "rl_login_root" container. The quit
 * button's visibility comes from a static flag, so setShowQuit has to be called before the view is
 * created.
 */
package com.galrodex.dodsdk.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;

public class DodAccountCenterFragment extends DodLoginBaseFragment {
	
	/**
	 * Single shared instance handed out by newInstanec, so state set on it carries over between
	 * openings.
	 */
	private static DodAccountCenterFragment dodAccountCenterFragment;
	private RelativeLayout mBackrl;
	
	private Button mQuitBtn;
	
	private RelativeLayout mBingMobileBtn;
	private RelativeLayout mBingIDBtn;
	private RelativeLayout mPwdSetBtn;
	
	private TextView mBingMobileTxt;
	private TextView mBingNameTxt;
	
	private TextView mHiNameTxt;
	
	/**
	 * Static, so the last value set applies to every instance; init reads it only once, when the
	 * view is built.
	 */
	private static boolean mShowQuit = true;
	
	public static DodAccountCenterFragment newInstanec() {
		if(dodAccountCenterFragment==null) {
			dodAccountCenterFragment = new DodAccountCenterFragment();
		}
		return dodAccountCenterFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The one instance is kept across configuration changes instead of being rebuilt.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = LayoutInflater.from(mContext).inflate(
				ResourceUtils.getLayoutId(mContext, "dod_account_center_layout"), null);
		init();
		return mView;
	}
	
	public void setShowQuit(boolean showQuit) {
		mShowQuit = showQuit;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Bind state may have changed on a screen shown over this one, so the rows are re-read
		// each time it becomes visible.
		if(!hidden){
			updateBtnStatc();
		}
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onUpdate(String info) {
		updateBtnStatc();
	}
	
	private void init() {
		mBackrl = mView.findViewById(ResourceUtils.getId(mContext, "close_lr"));
		mBackrl.setOnClickListener(this);
		
		mQuitBtn = mView.findViewById(ResourceUtils.getId(mContext, "quit_button"));
		mQuitBtn.setOnClickListener(this);
		
		mBingMobileTxt = mView.findViewById(ResourceUtils.getId(mContext, "bing_mobile_tex"));
		mBingNameTxt = mView.findViewById(ResourceUtils.getId(mContext, "bang_name_tex"));
		
		mHiNameTxt = mView.findViewById(ResourceUtils.getId(mContext, "hiname"));

		mBingMobileBtn = mView.findViewById(ResourceUtils.getId(mContext, "bing_mobile_button"));
		mBingMobileBtn.setOnClickListener(this);
		
		mBingIDBtn = mView.findViewById(ResourceUtils.getId(mContext, "id_renzheng_button"));
		mBingIDBtn.setOnClickListener(this);
		
		mPwdSetBtn = mView.findViewById(ResourceUtils.getId(mContext, "id_pwd_button"));
		mPwdSetBtn.setOnClickListener(this);
		
		// INVISIBLE keeps the button's space in the layout, so the other rows do not shift when it
		// is hidden.
		if(mShowQuit){
			mQuitBtn.setVisibility(View.VISIBLE);
		}else{
			mQuitBtn.setVisibility(View.INVISIBLE);
		}
		
		mHiNameTxt.setText("Hi，"+DodUserManager.getInstance().getLoginAccount());
		
		updateBtnStatc();
	}
	
	private void updateBtnStatc(){
		String bingphone = DodUserManager.getInstance().getBingPhone();
		String certificname = DodUserManager.getInstance().getCertificName();
		
		// An unbound phone leaves the row clickable; a bound one disables it and greys out the
		// masked number.
		if(bingphone.isEmpty()){
			mBingMobileBtn.setEnabled(true);
		}else{
			StringBuilder sb = new StringBuilder();
			// Keeps the first three characters and everything from index 7 on, so an 11-character
			// "12345678901" becomes "123****8901".
			sb.append(bingphone.substring(0, 3));
			sb.append("****");
			sb.append(bingphone.substring(7));
			// The masked number is filled into the "dod_bing_phone_ok" format string.
			String text = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_bing_phone_ok"), sb.toString());
			mBingMobileBtn.setEnabled(false);
			mBingMobileTxt.setText(text);
			mBingMobileTxt.setTextColor(Color.parseColor("#D7D7D7"));
		}
		
		if(certificname.isEmpty()){
			mBingIDBtn.setEnabled(true);
		}else{
			StringBuilder sb = new StringBuilder();
			// Only the first character of the verified name is kept, so "Xyz" shows as "X**".
			sb.append(certificname.substring(0, 1));
			sb.append("**");
			String text = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_bing_id_ok"), sb.toString());
			mBingIDBtn.setEnabled(false);
			mBingNameTxt.setText(text);
			mBingNameTxt.setTextColor(Color.parseColor("#D7D7D7"));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v==mBackrl) {
			finish();
		}else if(mQuitBtn==v) {
			// A failure in logout or in the toast is only printed, and the screen still closes
			// below.
			try{
				DodUserManager.getInstance().logout();
				String text = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_account_logout_tips_text"));
				ToastUtil.getInstance(mContext).showLoginSuccessToast(text);
			}catch(Exception e) {
				e.printStackTrace();
			}
			finish();
		}else if(mBingMobileBtn==v){
			DodMobileBindFragment toFragment = DodMobileBindFragment.newInstanec();
			// The bind screen is opened without its close control and with a mask behind it; the
			// password screen instead gets a back control.
			toFragment.setShowClose(false);
			toFragment.ShowMask();
			DodSdkUtils.showFragment(toFragment, getFragmentManager(), 
					DodMobileBindFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
		}else if(mBingIDBtn==v){
			DodAccountRealNameFragment toFragment = DodAccountRealNameFragment.newInstanec();
			toFragment.setShowClose(false);
			toFragment.ShowMask();
			DodSdkUtils.showFragment(toFragment, getFragmentManager(), 
					DodAccountRealNameFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
		}else if(mPwdSetBtn==v){
			DodMobileSetPasswordFragment toFragment = DodMobileSetPasswordFragment.newInstanec();
			toFragment.ShowMask();
			toFragment.setShowBack(true);
			DodSdkUtils.showFragment(toFragment, getFragmentManager(), 
							DodMobileSetPasswordFragment.class.getName(),ResourceUtils.getId(mContext, "rl_login_root"));
		}
	}
}
