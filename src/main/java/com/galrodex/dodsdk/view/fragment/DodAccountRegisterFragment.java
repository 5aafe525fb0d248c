/*
 * Registers an account from a name and a password typed twice, and counts how often this screen is
 * opened. onCreateView sets the inherited KEY, inflates the layout and runs init to bind views and
 * watchers. dataReport then raises a counter kept in shared preferences and reports it, and
 * onDataReport clears that counter once a report returns 0. Three watchers keep flag1, flag2 and
 * flag3 current, but only to pick the register button's drawable; onClick repeats the checks
 * before calling accountRegister. onLoginSuccess switches KEY before handing off to the base
 * class.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galrodex.dodsdk.api.DodSDKUser;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;

/**
 * 账号注册界面
 *
 */

public class DodAccountRegisterFragment extends DodLoginBaseFragment {
    /**
     * Lazily created single instance returned by newInstanec; with setRetainInstance(true) the
     * same object is reused.
     */
    private static DodAccountRegisterFragment dodAccountRegisterFragment;

    private RelativeLayout mCloserl, mBackrl;
    private Button mRegisterBtn;

    private EditText mAccountEdit;
    private EditText mPwdEdit;
    private EditText mPwdEditAgain;
    private LinearLayout mHelpBtn;
    private boolean flag1=false;
    private boolean flag2=false;
    private boolean flag3=false;

    public static DodAccountRegisterFragment newInstanec() {
        if (dodAccountRegisterFragment == null) {
            dodAccountRegisterFragment = new DodAccountRegisterFragment();
        }
        return dodAccountRegisterFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * Count of screen opens not yet cleared by a successful report, mirrored in the
     * shared-preferences entry named by KEY.
     */
    private volatile int registerCount;
    private final String key="Register_Login";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // KEY must be set before dataReport, which uses it both as the preference name and as the
        // report key.
        KEY=key;
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_account_register_layout"), null);
        init();
        dataReport();
        return mView;
    }

    @Override
    public void onDataReport(int ret, String data){
        // Only a result of 0 resets the stored count; any other result leaves it in place, so the
        // next open reports one more.
        if(ret==0){
            DodSdkLogger.i("DodSdk","onDataReport success， KEY="+KEY);
            registerCount=0;
            DodCache.getInstance().SaveDataToSP(KEY, registerCount);
        }
    }

    /**
     * Example: with 2 stored, the count becomes 3, is saved and then reported; if that report
     * returns 0, onDataReport writes 0 back, otherwise the next open reports 4.
     */
    private void dataReport(){
        registerCount=DodCache.getInstance().getDodSharedPreferences().getInt(KEY,0);
        registerCount++;
        DodCache.getInstance().SaveDataToSP(KEY, registerCount);
        DodUserManager.getInstance().dataReport(KEY, registerCount);
    }

    private void init() {
        flag1=false;
        flag2=false;
        flag3=false;
        mCloserl = mView.findViewById(ResourceUtils.getId(mContext, "close_closebtn"));
        mBackrl = mView.findViewById(ResourceUtils.getId(mContext, "back_button_rl"));
        mRegisterBtn = mView.findViewById(ResourceUtils.getId(mContext, "register_button"));
        mCloserl.setOnClickListener(this);
        mBackrl.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);

        mAccountEdit = mView.findViewById(ResourceUtils.getId(mContext, "edt_login_acc"));
        mPwdEdit = mView.findViewById(ResourceUtils.getId(mContext, "edt_login_pwd"));
        mPwdEditAgain = mView.findViewById(ResourceUtils.getId(mContext, "edt_login_pwd_again"));
        mHelpBtn = mView.findViewById(ResourceUtils.getId(mContext, "help_btn"));
        mHelpBtn.setOnClickListener(this);
        // Always enabled; the flags only switch its drawable, and onClick does the real checks.
        mRegisterBtn.setEnabled(true);
        mRegisterBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext,
                "dod_sdk_button_lan_hui")));
        mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mAccountEdit.setSaveEnabled(false);//屏蔽编辑框保存
        mPwdEdit.setSaveEnabled(false);//屏蔽编辑框保存
        mPwdEditAgain.setSaveEnabled(false);//屏蔽编辑框保存
        mPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable edit) {
                String code = edit.toString();
                flag1= code.length()>=6;
                // The confirmation check is recomputed here as well, so editing the first password
                // after the second keeps flag3 in step. Example: both fields holding abcdef set
                // it, and adding a g here clears it.
                flag3= mPwdEditAgain.getText().length()>=6&&mPwdEditAgain.getText().toString().equals(code);
                if(flag1&&flag2&&flag3) {
                    mRegisterBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext,
                            "dod_sdk_button_lan_selector")));
                }else{
                    mRegisterBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext,
                            "dod_sdk_button_lan_hui")));
                }
            }
        });
        mPwdEditAgain.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPwdEditAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable edit) {
                String code = edit.toString();
                // Needs at least 6 characters and an exact match with the first password field.
                flag3= code.length()>=6&&code.equals(mPwdEdit.getText().toString());
                if(flag1&&flag2&&flag3) {
                    mRegisterBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext,
                            "dod_sdk_button_lan_selector")));
                }else{
                    mRegisterBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext,
                            "dod_sdk_button_lan_hui")));
                }
            }
        });

        mAccountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable edit) {
                String code = edit.toString();
                // What counts as a valid account is left to isDMValid; the 5 to 16 length range is
                // only checked in onClick.
                flag2=DodSdkUtils.isDMValid(code);
                if(flag2&&flag1&&flag3) {
                    mRegisterBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext,
                            "dod_sdk_button_lan_selector")));
                }else{
                    mRegisterBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext,
                            "dod_sdk_button_lan_hui")));
                }
            }
        });
        mAccountEdit.requestFocus();
    }

    public void onClick(View view) {
        super.onClick(view);
        if (view == mCloserl) {
            finish();
        } else if (mHelpBtn == view) {
            DodLoginHelpFragment toFragment = DodLoginHelpFragment.newInstanec();
            // The help screen is given this class as the screen to go back to.
            toFragment.setBackFragment(this.getClass());
            DodSdkUtils.hideToFragment(this,toFragment, getFragmentManager(), DodLoginHelpFragment.class.getName(),
                    ResourceUtils.getId(mContext,"rl_login_root"));

        } else if (view == mBackrl) {
            DodAccountLoginFragment toFragment = DodAccountLoginFragment.newInstanec();
            DodSdkUtils.removeToFragment(this,toFragment, getFragmentManager(), DodAccountLoginFragment.class.getName(),
                    ResourceUtils.getId(mContext,"rl_login_root"));

        } else if (mRegisterBtn == view) {
            String account = mAccountEdit.getText().toString();
            // Empty input and text that fails isDMValid share one toast.
            if ((TextUtils.isEmpty(account) && account.length() == 0)||!DodSdkUtils.isDMValid(account)) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "invalid_account_empty"));
                return;
            }

            String pwd = mPwdEdit.getText().toString();
            if (TextUtils.isEmpty(pwd) && pwd.length() == 0) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "invalid_pwd_empty"));
                return;
            }

            // The account must be 5 to 16 characters and the password at least 6. Example: a
            // 17-character account or a 5-character password gets the dod_register_account_fail
            // toast even though the earlier checks passed.
            if (account.length()<5||account.length()>16||pwd.length()<=5) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_register_account_fail"));
                return;
            }

            String pwdagain = mPwdEditAgain.getText().toString();
            // Compared only after the length checks, so a short, mismatched password reports the
            // length error first.
            if (!pwd.equals(pwdagain)) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_login_set_pwd_check_error"));
                return;
            }
            // Each check above returns early with its own toast, so this call is reached only when
            // all of them pass.
            DodUserManager.getInstance().accountRegister(account, pwd, true);
            DodSdkUtils.showProgressDialog(this, false);
        }
    }


    /**
     * KEY is changed before the base handler runs, so any use of KEY inside it sees the success
     * key instead of the one set in onCreateView.
     */
    public void onLoginSuccess(DodSDKUser user) {
        KEY="Register_Login_Success";
        super.onLoginSuccess(user);
    }
}
