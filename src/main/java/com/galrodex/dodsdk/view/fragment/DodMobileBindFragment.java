/*
 * Binds a phone number by SMS code. A valid number triggers DodUserManager.bindMobileSendSms and
 * starts a countdown on the get-code button. A valid number plus a six-character code sends
 * bindMobileVerifyCode and shows a progress dialog. The countdown length comes from
 * DodUserManager.getRequestVerifyCodeTime, which is read again on each tick so the button can
 * reset early. reCountButtonOk stops the timer and restores the button, and it runs both when the
 * view is created and when it is destroyed.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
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

public class DodMobileBindFragment extends DodLoginBaseFragment {

    private EditText mPhoneEdit;
    private EditText mVerifyCodeEdit;
    private RelativeLayout mBackrl;
    private RelativeLayout mCloserl;
    private TextView mGetVerifyCodeBtn;
    private Button mLoginBtn;
    private CountDownTimer mCountDownTimer;
    /**
     * This field is static, so a value set through setShowClose on any instance stays until it is
     * changed. It is read only when init builds the view, so setShowClose has to be called before
     * onCreateView to take effect.
     */
    private static boolean mShowClose = false;

    public void setShowClose(boolean showClose){
        mShowClose = showClose;
    }

    /**
     * Creates one instance on first use and keeps it in a static field, so every caller shares it
     * and its retained state.
     */
    public static DodMobileBindFragment newInstanec(){
        if(dodBindMobileragment == null){
            dodBindMobileragment = new DodMobileBindFragment();
        }
        return dodBindMobileragment;
    }

    private static DodMobileBindFragment dodBindMobileragment;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext,"dod_mobile_bind_layout"),
                null);
        init();
        reCountButtonOk();
        return mView;
    }
    private void init(){
        mBackrl = mView.findViewById(ResourceUtils.getId(mContext,"back_button_rl"));
        mBackrl.setOnClickListener(this);
        mCloserl = mView.findViewById(ResourceUtils.getId(mContext,"close_closebtn"));
        mCloserl.setOnClickListener(this);

        mPhoneEdit = mView.findViewById(ResourceUtils.getId(mContext,"edt_login_mobile"));
        mVerifyCodeEdit = mView.findViewById(ResourceUtils.getId(mContext,"edt_login_code"));
        mVerifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable edit) {
                String code = edit.toString();
                // Exactly six characters enable the submit button: "12345" keeps it disabled and
                // "123456" enables it. The same length is checked again when the button is
                // clicked.
                if(code.length() == 6){
                    mLoginBtn.setEnabled(true);
                }else{
                    mLoginBtn.setEnabled(false);
                }
            }
        });
        // Only one exit control is visible at a time: back when mShowClose is false, close when it
        // is true.
        if(!mShowClose){
            mCloserl.setVisibility(View.INVISIBLE);
            mBackrl.setVisibility(View.VISIBLE);
        }else{
            mCloserl.setVisibility(View.VISIBLE);
            mBackrl.setVisibility(View.INVISIBLE);
        }
        mGetVerifyCodeBtn = mView.findViewById(ResourceUtils.getId(mContext,"mobile_get_verify_code_btn"));
        mGetVerifyCodeBtn.setOnClickListener(this);
        mLoginBtn = mView.findViewById(ResourceUtils.getId(mContext,"get_button"));
        mLoginBtn.setOnClickListener(this);
        // The button starts disabled until the watcher above sees six characters.
        mLoginBtn.setEnabled(false);
        // With saved state turned off, a recreated view does not restore the number or code that
        // was typed before.
        mPhoneEdit.setSaveEnabled(false);
        mVerifyCodeEdit.setSaveEnabled(false);
        mPhoneEdit.requestFocus();
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Back removes only this fragment through closeFragment, while close calls finish on the
        // whole flow.
        if(v == mBackrl){
            ColseMask();
            DodSdkUtils.closeFragment(DodMobileBindFragment.this,getFragmentManager());
        }else if(v == mGetVerifyCodeBtn){
            String phone = mPhoneEdit.getText().toString();
            // The SMS request is sent only for a non-empty number that
            // DodSdkUtils.isPhoneNumberValid accepts; otherwise a toast explains the problem.
            if(phone.length() > 0 && DodSdkUtils.isPhoneNumberValid(phone)){
                DodUserManager.getInstance().bindMobileSendSms(phone);
                // The countdown starts as soon as the SMS request call returns.
                createCountDownTimer();
                DodSdkUtils.hideProgressDialog(DodMobileBindFragment.this);
            }else{
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext,"dod_mobile_phone_num_invalid"));
            }
        }else if(v == mLoginBtn){
            String verifyCode = mVerifyCodeEdit.getText().toString();
            String phone = mPhoneEdit.getText().toString();
            // Repeats the get-code phone check and also requires a six-character code, since the
            // button state alone is not trusted here.
            if(phone.length() > 0 && DodSdkUtils.isPhoneNumberValid(phone) && verifyCode.length() == 6){
                DodUserManager.getInstance().bindMobileVerifyCode(phone,verifyCode);
                DodSdkUtils.showProgressDialog(DodMobileBindFragment.this,false);
            }else{
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext,"dod_login_mobile_verify_desc"));
            }
        }else if(v == mCloserl){
            finish();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any running countdown when the view goes away and puts the button back in its
        // ready state, because the fragment itself is retained.
        reCountButtonOk();
    }
    private void reCountButtonOk() {
        // This is null only before init has found the button, and then there is nothing to reset.
        if(mGetVerifyCodeBtn != null){
            if(mCountDownTimer != null){
                mCountDownTimer.cancel();
            }
            mGetVerifyCodeBtn.setEnabled(true);
            mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext,"dod_get_verify_code"));
            mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext,"lightgreen")));

        }
    }
    private void createCountDownTimer() {
        int leftSec = DodUserManager.getInstance().getRequestVerifyCodeTime();
        if(leftSec <= 0){
            mGetVerifyCodeBtn.setEnabled(true);
            mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext,"dod_get_verify_code"));
            mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext,"lightgreen")));
            mCountDownTimer = null;
        }
        mGetVerifyCodeBtn.setEnabled(false);
        // Counts down leftSec seconds in one-second steps, so 60 gives 60000 ms. The integer
        // division in onTick shows 59400 ms as "59".
        mCountDownTimer = new CountDownTimer(leftSec * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(mGetVerifyCodeBtn != null){
                    mGetVerifyCodeBtn.setText(millisUntilFinished / 1000 +"");
                    mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext,"black")));
                }
                // The manager's remaining time is checked on every tick, so if it reaches zero
                // before this local timer does, the button is reset at once.
                int nowSec = DodUserManager.getInstance().getRequestVerifyCodeTime();
                if(nowSec <= 0){
                    reCountButtonOk();
                }
            }
            @Override
            public void onFinish() {
                reCountButtonOk();
            }
        };
        mCountDownTimer.start();
    }
}
