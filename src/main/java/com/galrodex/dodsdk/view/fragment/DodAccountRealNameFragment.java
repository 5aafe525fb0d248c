/*
 * Collects a real name and an ID number, validates them, and asks the user to confirm before they
 * are sent through DodUserManager.setRealName. onCreateView inflates the layout and runs init,
 * which binds every view and text watcher. onClick drives the flow: commit validates the input and
 * shows the confirmation panel, and that panel's confirm button submits. The close path either
 * finishes or shows a tips panel, whose cancel button moves on to phone binding, password setup or
 * finish. setPayShow and setShowClose must be called before the view is created, because init
 * reads them to choose the description text and which of the close and back buttons is visible.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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

/**
 * 实名认证接口
 *
 */

public class DodAccountRealNameFragment extends DodLoginBaseFragment {
    /**
     * Lazily created single instance handed out by newInstanec; with setRetainInstance(true) the
     * same object and its fields are reused.
     */
    private static DodAccountRealNameFragment dodRealNameFragment;

    private EditText mNameEdit;
    private EditText mIDEdit;

    private Button mCommitBtn;

    private RelativeLayout mBackrl;
    private RelativeLayout mSubmit;
    //关闭悬浮窗
    private RelativeLayout mCloserl;
    private RelativeLayout mCloseTips;
    private TextView mSubmitBtn;
    private TextView mCanlnalBtn;
    private TextView mCloseSubmitBtn;
    /**
     * Set by the name watcher when the name has at least 2 characters; flag2 is set by the ID
     * watcher. Together they only choose the commit button's drawable, never its enabled state.
     */
    private boolean flag1=false;
    private boolean flag2=false;
    private TextView mCloseCanlnalBtn;
    private TextView mRealNameTxt;
    private TextView mRealNameDescTxt;
    /**
     * Read only in init and onClick: it picks the pay-flow description text, and it makes the
     * close button finish directly instead of showing the close tips panel.
     */
    private boolean mshowPay=false;
    /**
     * Static, so a value set through setShowClose stays for every later init of any instance until
     * it is set again; true shows the close button and hides back, false does the reverse.
     */
    private static boolean mShowClose=false;

    public void setPayShow(boolean showPay){
        mshowPay=showPay;
    }

    public void setShowClose(boolean showClose){
        mShowClose=showClose;
    }
    public static DodAccountRealNameFragment newInstanec() {
        if (dodRealNameFragment == null) {
            dodRealNameFragment = new DodAccountRealNameFragment();
        }
        return dodRealNameFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_account_realname_layout"), null);
        init();
        return mView;

    }

    /**
     * Called on every onCreateView, so it clears both flags and finds every view again; the two
     * overlay panels mSubmit and mCloseTips start invisible and are only shown from onClick.
     */
    private void init() {
        flag1=false;
        flag2=false;
        mCloserl= mView.findViewById(ResourceUtils.getId(mContext, "close_closebtn"));
        mCloserl.setOnClickListener(this);
        mBackrl= mView.findViewById(ResourceUtils.getId(mContext, "back_button_rl"));
        mSubmit= mView.findViewById(ResourceUtils.getId(mContext, "submit_info_new"));
        mSubmit.setVisibility(View.INVISIBLE);
        mRealNameTxt= mView.findViewById(ResourceUtils.getId(mContext, "textView5"));
        mSubmitBtn= mView.findViewById(ResourceUtils.getId(mContext, "tv_confirm"));
        mSubmitBtn.setOnClickListener(this);
        mCanlnalBtn= mView.findViewById(ResourceUtils.getId(mContext, "tv_cancel"));
        mCanlnalBtn.setOnClickListener(this);
        mCommitBtn = mView.findViewById(ResourceUtils.getId(mContext, "commit_button"));
        mBackrl.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        //处理关闭按钮处理
        mCloseTips= mView.findViewById(ResourceUtils.getId(mContext, "renzheng_tips"));
        mCloseTips.setVisibility(View.INVISIBLE);
        mCloseSubmitBtn=mView.findViewById(ResourceUtils.getId(mContext, "tips_confirm"));
        mCloseSubmitBtn.setOnClickListener(this);
        mCloseCanlnalBtn=mView.findViewById(ResourceUtils.getId(mContext, "tips_cancel"));
        mCloseCanlnalBtn.setOnClickListener(this);

        mRealNameDescTxt=mView.findViewById(ResourceUtils.getId(mContext, "textdesc"));
        if(mshowPay){
            mRealNameDescTxt.setText(ResourceUtils.getStringId(mContext, "dodsdk_pay_relname_tips"));
        }else{
            mRealNameDescTxt.setText(ResourceUtils.getStringId(mContext, "dod_account_center_realname_desc_text"));
        }
        mNameEdit= mView.findViewById(ResourceUtils.getId(mContext, "edt_login_acc"));
        mIDEdit= mView.findViewById(ResourceUtils.getId(mContext, "edt_login_pwd"));
        mNameEdit.setSaveEnabled(false);//屏蔽编辑框保存
        mIDEdit.setSaveEnabled(false);//屏蔽编辑框保存
        // The button is always enabled; only its drawable follows the flags, and the real checks
        // run in onClick when it is tapped.
        mCommitBtn.setEnabled(true);
        mCommitBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext,
                "dod_sdk_button_lan_hui")));
        mNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable edit) {
                String code = edit.toString();
                // Example: one typed character leaves flag1 false and the dod_sdk_button_lan_hui
                // drawable in place; a second character sets it true, and the selector drawable
                // appears only if flag2 is already true.
                flag1= code.length()>=2;
                if(flag1&&flag2) {
                    mCommitBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext,
                            "dod_sdk_button_lan_selector")));
                }else{
                    mCommitBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext,
                            "dod_sdk_button_lan_hui")));
                }
            }
        });
        mIDEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable edit) {
                String code = edit.toString();
                // Checks length alone, 15 through 18 characters inclusive: 15 or 18 sets flag2,
                // while 14 or 19 clears it; the content is checked later by isLegalId.
                flag2=code.length()>=15&&code.length()<=18;
                if(flag2&&flag1) {
                    mCommitBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext,
                            "dod_sdk_button_lan_selector")));
                }else{
                    mCommitBtn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getDrawableId(mContext,
                            "dod_sdk_button_lan_hui")));
                }
            }
        });

        if(!mShowClose){
            mCloserl.setVisibility(View.INVISIBLE);
            mBackrl.setVisibility(View.VISIBLE);
        }else{
            mCloserl.setVisibility(View.VISIBLE);
            mBackrl.setVisibility(View.INVISIBLE);
        }
        mNameEdit.requestFocus();
    }

    /**
     * Calls the base handler first, then dispatches on which view was tapped by comparing it
     * against the fields bound in init.
     */
    public void onClick(View view) {
        super.onClick(view);
        if (view == mBackrl) {
            ColseMask();
            DodSdkUtils.closeFragment(this, getFragmentManager());
        } else if (mCommitBtn == view) {
            String realname = mNameEdit.getText().toString();
            // The name is checked before the ID, so when both are bad only the name error toast
            // shows and nothing else happens.
            if(TextUtils.isEmpty(realname)||!DodSdkUtils.isLegalName(realname)){
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_account_center_realname_nameerror"));
                return;
            }
            String realID = mIDEdit.getText().toString();
            if(TextUtils.isEmpty(realID)||!DodSdkUtils.isLegalId(realID)){
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_account_center_realname_iderror"));
                return;
            }
            // The confirmation text is the dod_account_center_realname_commit_tips_content format
            // string filled with the name and then the ID; nothing is sent until the confirm
            // button in this panel is tapped.
            mRealNameTxt.setText(mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_account_center_realname_commit_tips_content"),realname,realID));
            mSubmit.setVisibility(View.VISIBLE);
        }
        else if(mSubmitBtn==view){
            // Reads both fields again instead of keeping the values from the commit step, so the
            // request uses whatever the fields hold at confirm time.
            String realName=mNameEdit.getText().toString();
            DodSdkUtils.showProgressDialog(this,false);
            String realID = mIDEdit.getText().toString();
            DodUserManager.getInstance().setRealName(realName,realID);
        }else if (mCanlnalBtn == view) {
            mSubmit.setVisibility(View.INVISIBLE);
        } else if (view == mCloserl) {
            // In the pay flow the close button leaves at once; otherwise it only shows the tips
            // panel.
            if(mshowPay)
                finish();
            else
                mCloseTips.setVisibility(View.VISIBLE);
        }else if(view==mCloseSubmitBtn){
            // Confirm in the tips panel just hides it and keeps the user on this screen.
            mCloseTips.setVisibility(View.INVISIBLE);

        }else if(view==mCloseCanlnalBtn){
            // Cancel in the tips panel leaves this screen. Phone binding is checked before the
            // password type, so when both apply the bind screen wins, and only a setPwdType of 1
            // leads to password setup.
            int setpwdType = DodUserManager.getInstance().getSetPwdType();
            if(DodUserManager.getInstance().getNeedSetPhone()){
                DodMobileBindFragment toFragment = DodMobileBindFragment.newInstanec();
                toFragment.setShowClose(true);
                DodSdkUtils.removeToFragment(this,toFragment, getFragmentManager(), DodMobileBindFragment.class.getName(),
                        ResourceUtils.getId(mContext,"rl_login_root"));
            }else if(setpwdType==1) {
                DodMobileSetPasswordFragment toFragment = new DodMobileSetPasswordFragment();
                toFragment.setShowBack(false);
                DodSdkUtils.removeToFragment(this,toFragment, getFragmentManager(), DodMobileSetPasswordFragment.class.getName(),
                        ResourceUtils.getId(mContext,"rl_login_root"));
            }else {
                finish();
            }
        }
    }

}
