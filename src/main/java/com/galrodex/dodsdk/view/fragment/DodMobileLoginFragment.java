/*
 * Runs the phone-number login screen: the user types or picks a saved number, asks for an SMS
 * code, enters a six-character code and submits it through DodUserManager. One static instance is
 * reused, and onCreate and onHiddenChanged reload the saved phone list (mAccount_pwd), which init,
 * onTouch and PopupAdapter read to prefill the field and fill a dropdown. The login button is
 * enabled only while flag1 (valid number) and flag3 (six-character code) are both true; each flag
 * is kept by its own text watcher. A CountDownTimer seeded from DodUserManager's remaining wait
 * time locks the get-code button, and reCountButtonOk cancels the timer and restores the button.
 * onUpdate with a non-empty string refreshes or closes the popup, and clears the field when that
 * string equals the typed number.
 */
package com.galrodex.dodsdk.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;

@SuppressLint("ClickableViewAccessibility")
public class DodMobileLoginFragment extends DodLoginBaseFragment implements View.OnTouchListener {
    /**
     * Held by newInstanec, so every caller gets this same object, including the delete dialog when
     * it sets its back target; fields such as mOldStr and the timer therefore outlive a single
     * screen visit.
     */
    private static DodMobileLoginFragment mobileLoginFragment;
    private LinearLayout mPwdLogin;
    private EditText mPhoneEdit;
    private EditText mVerifyCodeEdit;
    private TextView mGetVerifyCodeBtn;
    private RelativeLayout mBackrl;
    private Button mLoginBtn;
    private PopupWindow mPop;
    /**
     * Phone text to put back into the field; init uses it only when non-empty, and otherwise falls
     * back to the first saved entry.
     */
    public String mOldStr;
    private ListView mListView;
    private CountDownTimer mCountDownTimer;
    /**
     * flag1 means the phone field holds a valid number and flag3 means the code field holds
     * exactly six characters; both must be true to enable login.
     */
    private boolean flag1, flag3;
    private PopupAdapter mAdapter;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DodMobileLoginFragment newInstanec() {
        if (mobileLoginFragment == null)
            mobileLoginFragment = new DodMobileLoginFragment();
        return mobileLoginFragment;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On being shown again, reloads the saved list and restores mOldStr; the mPhoneEdit check
        // covers the case where no view has been built yet. Unlike init, this also writes an empty
        // mOldStr.
        if (!hidden) {
            initAutoCompleteAccounts(TYPE_AUTO_PHONE);
            if (mPhoneEdit != null && mOldStr != null) {
                mPhoneEdit.setText(mOldStr);
                mPhoneEdit.setSelection(mOldStr.length());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this object across configuration changes, which matches the static singleton use.
        setRetainInstance(true);
        initAutoCompleteAccounts(TYPE_AUTO_PHONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the passed container and inflater are not used for
        // layout parameters.
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_mobile_login_layout"), null);
        // The flags live on the reused instance, so they are reset here, before the text watchers
        // exist, to keep the login button disabled on a new view.
        flag3 = false;
        flag1 = false;
        init();
        // Cancels any timer left from an earlier view and shows the get-code button in its ready
        // state.
        reCountButtonOk();
        return mView;
    }

    private void init() {
        mBackrl = mView.findViewById(ResourceUtils.getId(mContext, "back_button_rl"));
        mBackrl.setOnClickListener(this);

        mPwdLogin = mView.findViewById(ResourceUtils.getId(mContext, "login_create_account"));
        mPwdLogin.setOnClickListener(this);

        mLoginBtn = mView.findViewById(ResourceUtils.getId(mContext, "get_button"));
        mLoginBtn.setOnClickListener(this);
        // Stays disabled until both text watchers report valid input.
        mLoginBtn.setEnabled(false);

        mPhoneEdit = mView.findViewById(ResourceUtils.getId(mContext, "edt_login_mobile"));
        mPhoneEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Re-checks the number on each edit; for example, a valid number with a five-character
            // code still leaves the button disabled because flag3 is false.
            public void afterTextChanged(Editable edit) {
                String str = edit.toString();
                if (DodSdkUtils.isPhoneNumberValid(str))
                    flag1 = true;
                else
                    flag1 = false;
                mLoginBtn.setEnabled(flag1 && flag3);
            }
        });
        mVerifyCodeEdit = mView.findViewById(ResourceUtils.getId(mContext, "edt_login_code"));
        // The touch listener opens the saved-number dropdown when the right-hand icon is tapped.
        mPhoneEdit.setOnTouchListener(this);
        // With state saving off, the framework does not restore the typed text, so the field is
        // filled only from mOldStr or the saved list below.
        mPhoneEdit.setSaveEnabled(false);
        mVerifyCodeEdit.setSaveEnabled(false);
        mVerifyCodeEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable edit) {
                String str = edit.toString();
                // Needs an exact length: "123456" enables the button, while "12345" or "1234567"
                // disables it.
                if (str.length() == 6)
                    flag3 = true;
                else
                    flag3 = false;
                mLoginBtn.setEnabled(flag1 && flag3);
            }
        });

        mGetVerifyCodeBtn = mView.findViewById(ResourceUtils.getId(mContext, "mobile_get_verify_code_btn"));
        mGetVerifyCodeBtn.setOnClickListener(this);
        // Order of prefill: a non-empty mOldStr wins, otherwise the first saved entry; if neither
        // exists the field stays empty.
        if (mOldStr != null && !mOldStr.isEmpty()) {
            mPhoneEdit.setText(mOldStr);
            mPhoneEdit.setSelection(mOldStr.length());
        } else {
            if (mAccount_pwd != null && mAccount_pwd.size() > 0) {
                // String.split treats mFenge as a regular expression, and the first field of the
                // entry is used as the phone number.
                String[] info = mAccount_pwd.get(0).split(mFenge);
                if (info.length > 0) {
                    mPhoneEdit.setText(info[0]);
                    mPhoneEdit.setSelection(info[0].length());
                }
            }
        }
        mPhoneEdit.requestFocus();
    }

    private void createCountDownTimer() {
        // Remaining wait in seconds, as held by DodUserManager, so the countdown continues across
        // views and fragments.
        final int leftSec = DodUserManager.getInstance().getRequestVerifyCodeTime();
        if (leftSec <= 0) {
            //计时结束
            mGetVerifyCodeBtn.setEnabled(true);
            mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext, "dod_get_verify_code"));
            mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "lightgreen")));
            mCountDownTimer = null;
        }
        mGetVerifyCodeBtn.setEnabled(false);
        // For example, leftSec 60 gives a 60000 ms timer ticking once a second, and each tick
        // shows the whole seconds left (60, 59, …).
        mCountDownTimer = new CountDownTimer(leftSec * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mGetVerifyCodeBtn != null) {
                    mGetVerifyCodeBtn.setText("" + (int) (millisUntilFinished / 1000));
                    mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "black")));
                }
                // Asks the manager on each tick, so the button unlocks early if the manager's
                // remaining time drops to zero before this timer ends.
                int nowSec = DodUserManager.getInstance().getRequestVerifyCodeTime();
                if (nowSec <= 0) {
                    reCountButtonOk();
                }
            }

            @Override
            public void onFinish() {
                //计时结束
                reCountButtonOk();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackrl) {
            //要重新倒计时
            reCountButtonOk();
            DodAccountLoginFragment canlAccountFragment = DodAccountLoginFragment.newInstanec();
            DodSdkUtils.removeToFragment(this, canlAccountFragment, getFragmentManager(), DodAccountLoginFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));

        } else if (v == mGetVerifyCodeBtn) {
            String phoneNum = mPhoneEdit.getText().toString();
            // The number is stored on the manager before the check is requested; the timer then
            // starts from the manager's wait time and the progress dialog is hidden.
            if (phoneNum.length() > 0 && DodSdkUtils.isPhoneNumberValid(phoneNum)) {
                DodUserManager.getInstance().setLoginPhoneNum(phoneNum);
                DodUserManager.getInstance().mobileLoginCheck();
                createCountDownTimer();
                DodSdkUtils.hideProgressDialog(this);
            } else {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_mobile_phone_num_invalid"));
            }
        } else if (v == mLoginBtn) {
            String verifyCode = mVerifyCodeEdit.getText().toString();
            // Only an empty code is rejected here; the button itself can only be tapped once the
            // code has six characters.
            if (verifyCode.length() == 0) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_login_mobile_verify_desc"));
            } else {
                DodUserManager.getInstance().mobileVerifyCode(verifyCode);
                DodSdkUtils.showProgressDialog(this, false);
            }
        } else if (v == mPwdLogin) {
            DodMobileVerifyPwdFragment fragment = DodMobileVerifyPwdFragment.newInstanec();
            // Passes the typed number on through the password fragment's mOldStr; hideToFragment
            // keeps this fragment under it.
            fragment.mOldStr = mPhoneEdit.getText().toString();
            DodSdkUtils.hideToFragment(this, fragment, getFragmentManager(), DodMobileVerifyPwdFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //停止倒计时
        reCountButtonOk();
    }

    /**
     * Does nothing before init has found the button; the timer is cancelled but its reference is
     * kept, so a later call cancels it again.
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

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        boolean retValue = false;
        // Reacts only when the saved list exists and its first entry is non-empty.
        if (mAccount_pwd != null && mAccount_pwd.size() > 0 && !mAccount_pwd.get(0).isEmpty()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Hit test for the right-hand compound drawable: with a 600 px wide field and a 48
                // px icon, a release at x >= 552 opens the popup. Other touches return false so
                // the EditText handles them as usual.
                if (event.getX() >= (v.getWidth() -
                        ((EditText) v)
                                .getCompoundDrawables()[2].getBounds().width())) {
                    ShowPop();
                    retValue = true;
                }
            }
        }
        return retValue;
    }


    /**
     * Builds the popup and adapter once, sized to the phone field's width at that moment, and on
     * later calls only shows the existing popup again.
     */
    private void ShowPop() {
        if (mPop == null) {
            if (mAdapter == null) {
                mAdapter = new PopupAdapter(mContext);
                mListView = new ListView(mContext);
                mPop = new PopupWindow(mListView,
                        mPhoneEdit.getWidth(),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // A non-null background is what lets a PopupWindow close on outside touches on
                // older Android versions.
                mPop.setBackgroundDrawable(new BitmapDrawable());
                mPop.setOutsideTouchable(true);
                mListView.setAdapter(mAdapter);
                mPop.showAsDropDown(mPhoneEdit);
                mPop.setFocusable(true);
            }
        } else {
            if (mPop != null && mAdapter != null) {
                mPop.showAsDropDown(mPhoneEdit);
                mPop.setFocusable(true);
            }
        }
    }

    /**
     * An empty string just opens the dropdown. Otherwise the popup is closed if the list is now
     * empty, or refreshed if not, and the field is cleared when the string matches the typed
     * number. Any exception, such as a popup that was never built, is ignored.
     */
    @Override
    public void onUpdate(String info) {
        try {
            if (info.isEmpty()) {
                ShowPop();
            } else {
                if (mAccount_pwd.size() <= 0) {
                    mPop.setFocusable(false);
                    mPop.dismiss();
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                String phone = mPhoneEdit.getText().toString();
                if (info.equals(phone)) {
                    clear();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Empties the phone field and resets flag1, although the text watcher also resets it.
     */
    private void clear() {
        if (mPhoneEdit != null)
            mPhoneEdit.setText("");
        flag1 = false;
    }



    /**
     * Reads mAccount_pwd directly, so notifyDataSetChanged shows whatever the outer list holds at
     * that moment.
     */
    class PopupAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private Context context;

        public PopupAdapter() {
        }

        public PopupAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mAccount_pwd.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are built straight from mAccount_pwd, so there is no item object to return.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Split once per row, and the result is captured by both row listeners below.
            final String[] info = mAccount_pwd.get(position).split(mFenge);
            Holder holder;
            if (convertView == null) {
                layoutInflater = LayoutInflater.from(context);
                convertView = layoutInflater.inflate(ResourceUtils.getLayoutId(mContext, "dod_autocomplete_textview"), null);
                holder = new Holder();
                holder.tv = convertView.findViewById(ResourceUtils.getId(mContext, "tv_account"));
                holder.ibtn = convertView.findViewById(ResourceUtils.getId(mContext, "close_lr"));
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            if (holder != null) {
                // Row, text and delete views all take the position as their id.
                convertView.setId(position);
                holder.setId(position);
                holder.tv.setText("            " + info[0]);
                // On release, copies the row's number into the phone field and closes the popup;
                // returning true consumes every touch, so the ListView never sees a row click.
                holder.tv.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            try {
                                if (info.length > 0) {
                                    mPhoneEdit.setText(info[0]);
                                }
                                mPop.setFocusable(false);
                                mPop.dismiss();
                            } catch (Exception e) {
                            }
                        }
                        return true;
                    }
                });
                holder.ibtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DodAccountDeleteFragment deleteFragment = DodAccountDeleteFragment.newInstanec();
                        // The delete fragment receives the position, list type and number, and
                        // returns to the shared login instance.
                        deleteFragment.setIndexPosInfo(position, TYPE_AUTO_PHONE, info[0]);
                        deleteFragment.setBackFragment(DodMobileLoginFragment.newInstanec());
                        DodSdkUtils.showFragment(deleteFragment, getFragmentManager(), DodAccountDeleteFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root_tips"));
                        mPop.setFocusable(false);
                        mPop.dismiss();
                    }
                });
            }
            return convertView;
        }

        /**
         * Caches a row's text and delete views so that recycled rows skip findViewById.
         */
        class Holder {
            void setId(int i) {
                tv.setId(i);
                ibtn.setId(i);
            }

            RelativeLayout ibtn;
            TextView tv;
        }
    }
}
