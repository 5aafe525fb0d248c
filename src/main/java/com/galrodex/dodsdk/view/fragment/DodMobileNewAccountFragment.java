/*
 * Handles the code-entry step for a phone number already held by DodUserManager: it shows that
 * number, sends an SMS code on request and submits a six-character code. Like the login screen, it
 * is one reused, retained instance, and a CountDownTimer seeded from DodUserManager's remaining
 * wait time locks the get-code button. The timer starts as soon as the view is built. Close, back,
 * change-account and the move to the password step call reCountButtonOk to cancel it and restore
 * the button. onNeedSetMobilePwd opens the set-password fragment and keeps this one underneath.
 */
package com.galrodex.dodsdk.view.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;

public class DodMobileNewAccountFragment extends DodLoginBaseFragment {
    private RelativeLayout mCloserl;
    private RelativeLayout mBackrl;
    private LinearLayout mHelpBtn;
    /**
     * Copied into the inherited KEY each time the view is created.
     */
    private final String key = "MobileNewAccoun_Register";
    private EditText mVerifyCodeEdit;
    private Button mGetVerifyCodeBtn;
    private TextView mMobileDescText;
    private Button mLoginBtn;
    /**
     * Shared by newInstanec, so every caller gets this same object and its timer field.
     */
    private static DodMobileNewAccountFragment dodMobileNewAccountFragment;
    private FragmentManager mFragmentManager;
    private CountDownTimer mCountDownTimer;
    private LinearLayout dod_change_account;

    public static DodMobileNewAccountFragment newInstanec() {
        if (dodMobileNewAccountFragment == null)
            dodMobileNewAccountFragment = new DodMobileNewAccountFragment();
        return dodMobileNewAccountFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before inflation so the inherited KEY names this screen for the whole life of the
        // view.
        KEY = key;
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_mobile_new_account_layout"), null);
        init();
        // Starts the countdown straight away, because reaching this screen follows a code request
        // made by the login screen.
        createCountDownTimer();
        return mView;
    }

    private void init() {
        mFragmentManager = getFragmentManager();
        mMobileDescText = mView.findViewById(ResourceUtils.getId(mContext, "mobile_desc_text"));
        // Shows the number that the login screen stored on the manager, passed through
        // String.format.
        mMobileDescText.setText(String.format(DodUserManager.getInstance().getLoginPhoneNum()));

        mBackrl = mView.findViewById(ResourceUtils.getId(mContext, "back_button_rl"));
        mBackrl.setOnClickListener(this);
        mCloserl = mView.findViewById(ResourceUtils.getId(mContext, "close_lr"));
        mCloserl.setOnClickListener(this);

        mHelpBtn = mView.findViewById(ResourceUtils.getId(mContext, "help_btn"));
        mHelpBtn.setOnClickListener(this);
        mVerifyCodeEdit = mView.findViewById(ResourceUtils.getId(mContext, "edit_login_verify_code"));
        mVerifyCodeEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable edit) {
                String str = edit.toString();
                // Exactly six characters enable login; for example, "12345" or "1234567" leave it
                // disabled.
                if (str.length() != 6) {
                    mLoginBtn.setEnabled(false);
                } else {
                    mLoginBtn.setEnabled(true);
                }
            }
        });
        mGetVerifyCodeBtn = mView.findViewById(ResourceUtils.getId(mContext, "mobile_get_verify_code_btn"));
        mGetVerifyCodeBtn.setOnClickListener(this);

        mLoginBtn = mView.findViewById(ResourceUtils.getId(mContext, "login_button"));
        mLoginBtn.setOnClickListener(this);
        mLoginBtn.setEnabled(false);

        dod_change_account = mView.findViewById(ResourceUtils.getId(mContext, "dod_change_account"));
        dod_change_account.setOnClickListener(this);
    }

    private void createCountDownTimer() {
        // A timer of an earlier view or click stops, so that one alone drives the button.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Remaining wait in seconds as held by the manager; for example, 60 gives a 60000 ms timer
        // that ticks once a second.
        final int leftSec = DodUserManager.getInstance().getRequestVerifyCodeTime();
        if (leftSec <= 0) {
            //无需倒计时
            mGetVerifyCodeBtn.setEnabled(true);
            mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext, "dod_get_verify_code"));
            mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "lightgreen")));
            mCountDownTimer = null;
        }
        mGetVerifyCodeBtn.setEnabled(false);
        mCountDownTimer = new CountDownTimer(leftSec * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The null check keeps a tick arriving before init from touching a missing button.
                if (mGetVerifyCodeBtn != null) {
                    mGetVerifyCodeBtn.setText("" + (int) (millisUntilFinished / 1000));
                    mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "black")));
                }
            }

            @Override
            public void onFinish() {
                //计时结束
                if (mGetVerifyCodeBtn != null) {
                    mGetVerifyCodeBtn.setEnabled(true);
                    mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext, "dod_get_verify_code"));
                    mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "lightgreen")));

                }
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Close cancels the whole login in the manager and finishes, then cancels the countdown.
        if (v == mCloserl) {
            //取消登录
            DodUserManager.getInstance().cancelLogin();
            finish();
            reCountButtonOk();
        } else if (v == mBackrl) {
            DodMobileLoginFragment dodMobileLoginFragment = DodMobileLoginFragment.newInstanec();
            DodSdkUtils.removeToFragment(this, dodMobileLoginFragment, getFragmentManager(), DodMobileLoginFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            reCountButtonOk();
        } else if (v == mHelpBtn) {
            DodLoginHelpFragment loginHelpFragment = DodLoginHelpFragment.newInstanec();
            // Tells the help screen which fragment class to return to; hideToFragment keeps this
            // one under it.
            loginHelpFragment.setBackFragment(this.getClass());
            DodSdkUtils.hideToFragment(this, loginHelpFragment, mFragmentManager, DodLoginHelpFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        } else if (v == dod_change_account) {
            DodMobileLoginFragment dodMobileLoginFragment = DodMobileLoginFragment.newInstanec();
            DodSdkUtils.removeToFragment(this, dodMobileLoginFragment, getFragmentManager(), DodMobileLoginFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            reCountButtonOk();
        } else if (v == mGetVerifyCodeBtn) {
            // Sends the SMS through the manager, restarts the countdown from the manager's wait
            // time, and shows a progress dialog that cannot be cancelled.
            DodUserManager.getInstance().mobileSendSms();
            createCountDownTimer();
            DodSdkUtils.showProgressDialog(this, false);
        } else if (v == mLoginBtn) {
            String verifyCode = mVerifyCodeEdit.getText().toString();
            // Only an empty code is rejected, since the button is enabled only at six characters.
            if (verifyCode.length() == 0) {

                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_login_mobile_verify_desc"));
            } else {
                DodUserManager.getInstance().mobileVerifyCode(verifyCode);
                DodSdkUtils.showProgressDialog(this, false);
            }
        }
    }

    /**
     * When the manager reports that a password must be set, shows the set-password fragment over
     * this one and stops the countdown.
     */
    @Override
    public void onNeedSetMobilePwd() {
        super.onNeedSetMobilePwd();
        DodMobileSetPasswordFragment dodMobileSetPasswordFragment = DodMobileSetPasswordFragment.newInstanec();
        DodSdkUtils.hideToFragment(this, dodMobileSetPasswordFragment, getFragmentManager(), DodMobileSetPasswordFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        reCountButtonOk();
    }

    /**
     * Does nothing before init has found the button; otherwise cancels any timer and returns the
     * button to its enabled "get code" state and colour.
     */
    private void reCountButtonOk() {
        if (mGetVerifyCodeBtn != null) {
            if (null != mCountDownTimer) {
                mCountDownTimer.cancel();
            }
            mGetVerifyCodeBtn.setEnabled(true);
            mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext, "dod_get_verify_code"));
            mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "lightgreen")));
        }
    }

}
