/*
 * Entry screen of the login flow: it offers a close button and sends the mobile and account
 * buttons to their own login fragments. onCreateView first loads the saved login key from DodCache
 * into the inherited KEY field, using "QuickLogin" when none is stored. It then inflates the
 * layout and wires each button to the shared onClick. Every switch goes through
 * DodSdkUtils.hideToFragment into the rl_login_root container, passing this fragment and the
 * target's cached instance.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;

public class DodMainLoginFragment extends DodLoginBaseFragment {

    private static DodMainLoginFragment dodMainLoginFragment;
    private Button mCloseBtn;
    private Button mAccountLoginBtn;
    private Button mMobileLoginBtn;
    private Button mMobileLoginBtnTuijian;
    /**
     * Creates one instance on first use and keeps it in a static field, so every caller gets the
     * same fragment.
     */
    public static DodMainLoginFragment newInstanec(){
        if(dodMainLoginFragment == null){
            dodMainLoginFragment = new DodMainLoginFragment();
        }
        return dodMainLoginFragment;
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps this fragment object through configuration changes instead of letting it be
        // recreated.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        KEY = DodCache.getInstance().getDodSharedPreferences().getString(DodCache.LOGIN_KEY_FLAG,"QuickLogin");
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext,"dod_main_login_layout"),
                null);
        init();
        return mView;
    }
    private void init(){
        mCloseBtn = mView.findViewById(ResourceUtils.getId(mContext,"close_btn"));
        mCloseBtn.setOnClickListener(this);
        mMobileLoginBtn = mView.findViewById(ResourceUtils.getId(mContext,"main_login_mobile_btn"));
        mMobileLoginBtn.setOnClickListener(this);
        mAccountLoginBtn = mView.findViewById(ResourceUtils.getId(mContext,"main_login_account_btn"));
        mAccountLoginBtn.setOnClickListener(this);
        mMobileLoginBtnTuijian = mView.findViewById(ResourceUtils.getId(mContext,"main_login_mobile_btn_tuijina"));
        mMobileLoginBtnTuijian.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v == mCloseBtn){
            // Reports the cancellation to DodUserManager before finishing, so pressing close ends
            // the flow as a cancelled login.
            DodUserManager.getInstance().cancelLogin();
            finish();
        }else if(v == mMobileLoginBtn ||v == mMobileLoginBtnTuijian){
                DodSdkUtils.hideToFragment(DodMainLoginFragment.this,DodMobileLoginFragment.newInstanec(),getFragmentManager(),DodMobileLoginFragment
                                .class.getName(),
                        ResourceUtils.getId(mContext,"rl_login_root")
                );
        }else if(v == mAccountLoginBtn){
                DodSdkUtils.hideToFragment(DodMainLoginFragment.this,DodAccountLoginFragment.newInstanec(),getFragmentManager(),DodAccountLoginFragment
                                .class.getName(),
                        ResourceUtils.getId(mContext,"rl_login_root")
                );
        }
    }
}
