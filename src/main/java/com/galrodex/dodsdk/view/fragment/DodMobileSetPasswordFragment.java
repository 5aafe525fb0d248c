/*
 * Collects a new password twice, checks it locally and hands it to DodUserManager.setPassword. A
 * single static instance is reused and retained. The static mShowBack, set through setShowBack,
 * decides on each view build whether the screen offers back, which returns to the previous
 * fragment, or close, which finishes.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;

/**
 * Set-password screen: a new password typed twice. The result arrives in the base class
 * onSetPwdMsgRet.
 */
public class DodMobileSetPasswordFragment extends DodLoginBaseFragment {

    /**
     * Returned by every newInstanec call once created, so settings made on it carry over between
     * showings.
     */
    private static DodMobileSetPasswordFragment dodMobileSetPasswordFragment;

    private RelativeLayout mBackrl;
    private RelativeLayout mCloserl;
    private EditText mPwdEdit;
    private EditText mPwdEditAgain;
    private Button mCommitBtn;
    /**
     * Static and read in init(), so it must be set before the view is created and applies to every
     * instance.
     */
    private static boolean mShowBack = false;

    /**
     * Android re-creates fragments through a public no-argument constructor, so this constructor
     * must stay.
     */
    public DodMobileSetPasswordFragment() {
    }

    public static DodMobileSetPasswordFragment newInstanec() {
        if (dodMobileSetPasswordFragment == null) {
            dodMobileSetPasswordFragment = new DodMobileSetPasswordFragment();
        }
        return dodMobileSetPasswordFragment;
    }

    /**
     * Takes effect only when init() next runs; a view already on screen keeps its current buttons.
     */
    public void setShowBack(boolean showBack) {
        mShowBack = showBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_mobile_set_password_layout"), null);
        init();
        return mView;
    }

    private void init() {
        mBackrl = mView.findViewById(ResourceUtils.getId(mContext, "back_button_rl"));
        mBackrl.setOnClickListener(this);
        mCloserl = mView.findViewById(ResourceUtils.getId(mContext, "close_closebtn"));
        mCloserl.setOnClickListener(this);

        mPwdEdit = mView.findViewById(ResourceUtils.getId(mContext, "edt_login_pwd"));
        mPwdEditAgain = mView.findViewById(ResourceUtils.getId(mContext, "edt_login_pwd_again"));
        // The password variation masks the typed characters in both fields.
        mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPwdEditAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // With saving off, a rebuilt view restores neither password.
        mPwdEdit.setSaveEnabled(false);//屏蔽编辑框保存
        mPwdEditAgain.setSaveEnabled(false);//屏蔽编辑框保存

        mCommitBtn = mView.findViewById(ResourceUtils.getId(mContext, "commit_button"));
        mCommitBtn.setOnClickListener(this);

        // Only one of back or close is shown; the other is INVISIBLE.
        if (mShowBack) {
            mBackrl.setVisibility(View.VISIBLE);
            mCloserl.setVisibility(View.INVISIBLE);
        } else {
            mBackrl.setVisibility(View.INVISIBLE);
            mCloserl.setVisibility(View.VISIBLE);
        }
        mPwdEdit.requestFocus();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackrl) {
            // Back calls ColseMask and then closes only this fragment, leaving the activity open.
            // Close ends the activity through the base-class finish().
            ColseMask();
            DodSdkUtils.closeFragment(this, getFragmentManager());
        } else if (v == mCloserl) {
            finish();
        } else if (v == mCommitBtn) {
            // The password is not trimmed, so leading or trailing spaces count toward the length
            // and must match in both fields.
            String pwd = mPwdEdit.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "invalid_pwd_empty"));
                return;
            }
            // Six characters is the minimum: "abc12" (5) is refused with a toast, while "abc123"
            // goes on to the match check.
            if (pwd.length() < 6) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_register_account_fail"));
                return;
            }
            String pwdAgain = mPwdEditAgain.getText().toString();
            // equals is exact and case-sensitive, so "Abc123" and "abc123" do not match.
            if (!pwd.equals(pwdAgain)) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_login_set_pwd_check_error"));
                return;
            }
            DodUserManager.getInstance().setPassword(pwd);
            // Shown after the request; the result callback, not this method, clears it.
            DodSdkUtils.showProgressDialog(this, false);
        }
    }
}
