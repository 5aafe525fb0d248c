/*
 * Shows a single activation-code field. Submitting a non-empty code calls activeGame and shows a
 * progress dialog, while the close button cancels the pending login and finishes through the base
 * class. One instance is kept statically and retained, so the same fragment is reused each time
 * the screen opens.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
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
 * Activation-code screen, opened when the server asks for activation. The result arrives in the
 * base class onActiveRet and, on success, onLoginSuccess.
 */
public class DodLoginActiveFragment extends DodLoginBaseFragment {

    /**
     * Created on the first newInstanec call and returned on every later one.
     */
    private static DodLoginActiveFragment dodLoginActiveFragment;

    private RelativeLayout mCloserl;
    private EditText mActiveCodeEdit;
    private Button mCommitBtn;

    public static DodLoginActiveFragment newInstanec() {
        if (dodLoginActiveFragment == null) {
            dodLoginActiveFragment = new DodLoginActiveFragment();
        }
        return dodLoginActiveFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_login_active_layout"), null);
        init();
        return mView;
    }

    private void init() {
        mCloserl = mView.findViewById(ResourceUtils.getId(mContext, "close_closebtn"));
        mCloserl.setOnClickListener(this);
        mActiveCodeEdit = mView.findViewById(ResourceUtils.getId(mContext, "edt_login_code"));
        // With saving off, a rebuilt view starts with an empty code field instead of restored
        // text.
        mActiveCodeEdit.setSaveEnabled(false);//屏蔽编辑框保存
        mCommitBtn = mView.findViewById(ResourceUtils.getId(mContext, "commit_button"));
        mCommitBtn.setOnClickListener(this);
        mActiveCodeEdit.requestFocus();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mCloserl) {
            DodUserManager.getInstance().cancelLogin();
            finish();
        } else if (v == mCommitBtn) {
            String code = mActiveCodeEdit.getText().toString().trim();
            // The code is trimmed, so an entry of only spaces counts as empty and is refused
            // without any request.
            if (TextUtils.isEmpty(code)) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_login_active_code_empty"));
                return;
            }
            DodUserManager.getInstance().activeGame(code);
            // Shown after the request is made; hiding it is left to the result callbacks.
            DodSdkUtils.showProgressDialog(this, false);
        }
    }
}
