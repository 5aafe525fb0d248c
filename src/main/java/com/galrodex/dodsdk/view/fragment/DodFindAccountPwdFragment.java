/*
 * Runs the password-recovery screen from one shared, retained instance. The get-code button checks
 * the account and phone, asks DodUserManager for an SMS code and starts a countdown paced by the
 * manager's remaining request time. The commit button checks the phone and code length before
 * verifying. The timer field outlives views, so every exit path resets through reCountButtonOk:
 * back, view teardown, timer end, and the manager's time reaching zero.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;

/**
 * Forgotten-password screen: account name and phone get an SMS code; a six-character code is
 * verified with a forced password reset, so the base class onNeedSetMobilePwd then opens the
 * set-password screen.
 */
public class DodFindAccountPwdFragment extends DodLoginBaseFragment {

    /**
     * Held statically, so newInstanec hands out the same fragment, with its fields and its timer,
     * each time the screen opens.
     */
    private static DodFindAccountPwdFragment dodFindAccountPwdFragment;

    private RelativeLayout mBackrl;
    private EditText mAccountEdit;
    private EditText mPhoneEdit;
    private EditText mVerifyCodeEdit;
    private TextView mGetVerifyCodeBtn;
    private Button mCommitBtn;
    private CountDownTimer mCountDownTimer;

    public static DodFindAccountPwdFragment newInstanec() {
        if (dodFindAccountPwdFragment == null) {
            dodFindAccountPwdFragment = new DodFindAccountPwdFragment();
        }
        return dodFindAccountPwdFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the instance and its fields survive a configuration change while
        // onCreateView rebuilds the widgets.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; mContext and mView come from the base class.
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_find_account_pwd_layout"), null);
        init();
        // The instance is shared, so a timer from an earlier view may still exist.
        reCountButtonOk();
        return mView;
    }

    private void init() {
        mBackrl = mView.findViewById(ResourceUtils.getId(mContext, "back_button_rl"));
        mBackrl.setOnClickListener(this);

        mAccountEdit = mView.findViewById(ResourceUtils.getId(mContext, "edt_login_acc"));
        mPhoneEdit = mView.findViewById(ResourceUtils.getId(mContext, "edt_login_mobile"));
        mVerifyCodeEdit = mView.findViewById(ResourceUtils.getId(mContext, "edt_login_code"));
        // With saving off, Android does not restore typed text when the view is rebuilt, so the
        // fields start empty.
        mAccountEdit.setSaveEnabled(false);//屏蔽编辑框保存
        mPhoneEdit.setSaveEnabled(false);
        mVerifyCodeEdit.setSaveEnabled(false);

        mGetVerifyCodeBtn = mView.findViewById(ResourceUtils.getId(mContext, "mobile_get_verify_code_btn"));
        mGetVerifyCodeBtn.setOnClickListener(this);
        mCommitBtn = mView.findViewById(ResourceUtils.getId(mContext, "get_button"));
        mCommitBtn.setOnClickListener(this);
        mAccountEdit.requestFocus();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackrl) {
            // Stops the countdown before switching to the account-login screen, because this
            // instance will be reused next time.
            reCountButtonOk();
            DodAccountLoginFragment toFragment = DodAccountLoginFragment.newInstanec();
            DodSdkUtils.removeToFragment(this, toFragment, getFragmentManager(), DodAccountLoginFragment.class.getName(),
                    ResourceUtils.getId(mContext, "rl_login_root"));
        } else if (v == mGetVerifyCodeBtn) {
            String account = mAccountEdit.getText().toString().trim();
            String phone = mPhoneEdit.getText().toString().trim();
            // The account is checked first. Example: an empty account shows invalid_account_empty
            // whatever the phone holds, and only after that must the phone be non-empty and pass
            // isPhoneNumberValid.
            if (TextUtils.isEmpty(account)) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "invalid_account_empty"));
            } else if (phone.length() > 0 && DodSdkUtils.isPhoneNumberValid(phone)) {
                DodUserManager.getInstance().findpwdCode(account, phone);
                // Started right after the request, so the button is disabled while the manager's
                // wait runs.
                createCountDownTimer();
                DodSdkUtils.hideProgressDialog(this);
            } else {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_mobile_phone_num_invalid"));
            }
        } else if (v == mCommitBtn) {
            String phone = mPhoneEdit.getText().toString().trim();
            String verifyCode = mVerifyCodeEdit.getText().toString().trim();
            // Commit does not read the account field. A phone failing validation gets the same
            // toast as above, and the trimmed code must be exactly six characters, so "12345" and
            // "1234567" are both refused.
            if (phone.length() == 0 || !DodSdkUtils.isPhoneNumberValid(phone)) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_mobile_phone_num_invalid"));
            } else if (verifyCode.length() != 6) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_login_mobile_verify_desc"));
            } else {
                DodUserManager.getInstance().mobileVVerifyCode(phone, verifyCode, true);
                // The dialog goes up after the request is made; clearing it is left to the result
                // callbacks.
                DodSdkUtils.showProgressDialog(this, false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown when the view goes away.
        reCountButtonOk();
    }

    /**
     * Cancels any running timer and restores the enabled green label; does nothing before init()
     * has found the button.
     */
    private void reCountButtonOk() {
        if (mGetVerifyCodeBtn != null) {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                // Nulling the field lets later resets and createCountDownTimer see that no timer
                // is running.
                mCountDownTimer = null;
            }
            mGetVerifyCodeBtn.setEnabled(true);
            mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext, "dod_get_verify_code"));
            mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "lightgreen")));
        }
    }

    private void createCountDownTimer() {
        // This is the number of seconds still to wait, as kept by DodUserManager. Zero or less
        // means no wait is running, so the button is simply reset.
        int leftSec = DodUserManager.getInstance().getRequestVerifyCodeTime();
        if (leftSec <= 0) {
            reCountButtonOk();
            return;
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mGetVerifyCodeBtn.setEnabled(false);
        // Example: 60 seconds gives a 60000 ms timer ticking every 1000 ms. A tick with 45300 ms
        // left shows "45", because integer division drops the fraction.
        mCountDownTimer = new CountDownTimer(leftSec * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mGetVerifyCodeBtn != null) {
                    mGetVerifyCodeBtn.setText(millisUntilFinished / 1000 + "");
                    mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "black")));
                }
                // Ends early if the manager's remaining time reaches zero first, e.g. when the
                // request failed.
                int nowSec = DodUserManager.getInstance().getRequestVerifyCodeTime();
                if (nowSec <= 0) {
                    reCountButtonOk();
                }
            }

            @Override
            public void onFinish() {
                // At the end, the label, colour and enabled state go back through the same reset
                // used elsewhere.
                reCountButtonOk();
            }
        };
        mCountDownTimer.start();
    }
}
