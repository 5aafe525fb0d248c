/*
 * Shows a notice after login that names the logged-in account and offers two buttons. The cancel
 * button finishes this fragment, while the bind button opens the account center with its quit
 * option hidden, replacing this fragment in the rl_account_root container through
 * removeToFragment.
 */
package com.galrodex.dodsdk.view.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;

public class DodAccountNoBindTipsFragment extends DodLoginBaseFragment {

    private Button mBingBtn;
    private Button mCannelBtn;
    private TextView mTipsTxt;
    private FragmentManager mFragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so its fields survive when
        // the host activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_login_succ_frist_tips_layout"), null);
        init();
        return mView;
    }

    private void init() {
        // Captured once here and reused by onClick for the screen switch.
        mFragmentManager = getFragmentManager();
        mBingBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_payment_bt_zfb"));
        mBingBtn.setOnClickListener(this);
        mCannelBtn = mView.findViewById(ResourceUtils.getId(mContext,
                "dod_payment_bt_wx"));
        mCannelBtn.setOnClickListener(this);
        mTipsTxt = mView.findViewById(ResourceUtils.getId(mContext, "dod_payment_productName"));
        // The string resource is a format string, and the current login account from
        // DodUserManager is passed as its argument.
        mTipsTxt.setText(mContext.getResources().getString(ResourceUtils.getStringId(mContext,"dod_login_success_frist_desc"), DodUserManager.getInstance().getLoginAccount()));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mCannelBtn) {
            finish();
        } else if (v == mBingBtn) {
            DodAccountCenterFragment toFragment = DodAccountCenterFragment.newInstanec();
            toFragment.setShowQuit(false);
            DodSdkUtils.removeToFragment(this, toFragment, mFragmentManager, DodAccountCenterFragment.class.getName(),
                    ResourceUtils.getId(mContext, "rl_account_root"));
        }
    }


}
