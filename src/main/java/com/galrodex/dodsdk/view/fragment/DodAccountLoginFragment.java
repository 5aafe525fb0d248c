/*
 * Drives an account-and-password login screen: it inflates a layout, prefills the fields from the
 * first saved entry in mAccount_pwd, and keeps the login button disabled until both fields pass
 * length checks. A tap on the right-hand drawable of the account field opens a PopupWindow listing
 * saved entries through PopupAdapter. Choosing a row fills both fields, and a row's delete control
 * opens a delete screen for that entry, while onUpdate reopens, closes or clears depending on the
 * account string it receives. onClick routes the buttons: login and guest play go to
 * DodUserManager and show a progress dialog, while register, forgot-password, agreement and mobile
 * login swap in other fragments under the same root container. Account login, guest play,
 * registration and mobile login each require the agreement checkbox to be ticked, and its state is
 * written to and reread from DodUserManager.
 */
package com.galrodex.dodsdk.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
public class DodAccountLoginFragment extends DodLoginBaseFragment implements View.OnTouchListener {
    /**
     * Single cached instance returned by newInstanec; because it is static, the fragment with its
     * flags, popup and adapter is reused whenever the screen is requested again.
     */
    private static DodAccountLoginFragment dodAccountLoginFragment;

    private RelativeLayout mCloserl;
    private EditText accountEdit;
    private EditText mPwdEdit;
    private CheckBox remberPwdChk;
    private CheckBox xieyiChk;
    private Button mLoginBtn;
    private Button mquikPlayBtn;
    private PopupWindow mPop;
    private ListView mListView;
    /**
     * Assigned to KEY in onCreateView before the view is built.
     */
    private final String key = "Account_Login";

    private TextView mForgetPwdBtn;
    private TextView mRegisterBtn;
    private TextView mXieyiBtn;
    private TextView mMobileLogin;
    private PopupAdapter mAdapter;
    /**
     * Set when the password text has at least 6 characters; the login button is enabled only while
     * this and flag2 are both true.
     */
    private boolean flag1 = false;
    /**
     * Set when the account text is 5 to 16 characters long, both ends inclusive.
     */
    private boolean flag2 = false;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static DodAccountLoginFragment newInstanec() {
        if (dodAccountLoginFragment == null) {
            dodAccountLoginFragment = new DodAccountLoginFragment();
        }
        return dodAccountLoginFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the saved entries into mAccount_pwd before onCreateView, so init can prefill the
        // fields and the popup has data to list.
        initAutoCompleteAccounts(TYPE_AUTO_ACCOUNT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sets KEY to this screen's key before the layout is inflated.
        KEY = key;
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_account_login_layout"), null);
        init();
        return mView;
    }

    /**
     * Wires the views and listeners and resets both flags, since the shared instance may carry
     * values from an earlier showing; the text watchers added here recompute the button state
     * after every edit.
     */
    private void init() {
        flag1 = false;
        flag2 = false;
        mCloserl = mView.findViewById(ResourceUtils.getId(mContext, "close_lr"));
        mCloserl.setOnClickListener(this);
        remberPwdChk = mView.findViewById(ResourceUtils.getId(mContext, "checkRemberPwd"));
        xieyiChk = mView.findViewById(ResourceUtils.getId(mContext, "CheckBoxxieyi"));
        xieyiChk.setOnClickListener(this);
        mXieyiBtn = mView.findViewById(ResourceUtils.getId(mContext, "textXieyi"));
        mXieyiBtn.setOnClickListener(this);
        mForgetPwdBtn = mView.findViewById(ResourceUtils.getId(mContext, "login_forget_password"));
        mForgetPwdBtn.setOnClickListener(this);
        mRegisterBtn = mView.findViewById(ResourceUtils.getId(mContext, "login_create_account"));
        mRegisterBtn.setOnClickListener(this);
        accountEdit = mView.findViewById(ResourceUtils.getId(mContext, "edt_login_acc"));
        accountEdit.setOnTouchListener(this);
        mPwdEdit = mView.findViewById(ResourceUtils.getId(mContext, "edt_login_pwd"));
        mquikPlayBtn = mView.findViewById(ResourceUtils.getId(mContext, "quik_reg"));
        mquikPlayBtn.setOnClickListener(this);
        mMobileLogin = mView.findViewById(ResourceUtils.getId(mContext, "mobile_login"));
        mMobileLogin.setOnClickListener(this);

        mLoginBtn = mView.findViewById(ResourceUtils.getId(mContext, "login_button"));
        mLoginBtn.setOnClickListener(this);
        // Starts disabled; prefilling the fields further down fires the watchers, so a saved pair
        // that passes both length checks enables the button at once.
        mLoginBtn.setEnabled(false);
        mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }


            @Override
            public void afterTextChanged(Editable edt) {
                String temp = edt.toString();
                // Example: "abc12" has length 5, so flag1 stays false and the button stays
                // disabled even with a valid account, while "abc123" sets it.
                if (temp.length() >= 6)
                    flag1 = true;
                else
                    flag1 = false;
                if (flag1 && flag2)
                    mLoginBtn.setEnabled(true);
                else
                    mLoginBtn.setEnabled(false);
            }
        });
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable edt) {

                String temp = edt.toString();
                // Example: "user" (4 characters) or any 17-character name fails, while "player01"
                // (8 characters) passes.
                if (temp.length() >= 5 && temp.length() <= 16)
                    flag2 = true;
                else
                    flag2 = false;
                if (flag2 && flag1)
                    mLoginBtn.setEnabled(true);
                else
                    mLoginBtn.setEnabled(false);
            }
        });
        //清除状态保存
        accountEdit.setSaveEnabled(false);
        // With state saving off, the framework does not restore these fields; their content comes
        // only from the saved entries below or from typing.
        mPwdEdit.setSaveEnabled(false);
        // Each saved entry is one string split by mFenge into the account at index 0 and the
        // password at index 1; an entry without a separator fills only the account field.
        if (mAccount_pwd != null && mAccount_pwd.size() > 0) {
            String[] info = mAccount_pwd.get(0).split(mFenge);
            if (info.length > 0) {
                accountEdit.setText(info[0]);
                // Puts the cursor after the prefilled account name.
                accountEdit.setSelection(info[0].length());
            }
            if (info.length > 1) {
                mPwdEdit.setText(info[1]);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs each time the screen is shown again after being hidden, rereading the saved entries
        // and refilling the fields from the first one.
        if (!hidden) {
            initAutoCompleteAccounts(TYPE_AUTO_ACCOUNT);
            if (mAccount_pwd != null && mAccount_pwd.size() > 0) {
                String[] info = mAccount_pwd.get(0).split(mFenge);
                if (info.length > 0) {
                    accountEdit.setText(info[0]);
                    accountEdit.setSelection(info[0].length());
                }
                if (info.length > 1) {
                    mPwdEdit.setText(info[1]);
                }
            }
            // Restores the agreement tick from the value stored by setagreeXie when the checkbox
            // was clicked.
            xieyiChk.setChecked(DodUserManager.getInstance().getagreeValue());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch so the field does not also handle it; any other touch
        // falls through to normal editing.
        boolean retValue = false;
        // With no saved entries, or an empty first entry, the drop-down is never opened from here.
        if (mAccount_pwd != null && mAccount_pwd.size() > 0 &&
                !mAccount_pwd.get(0).isEmpty()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
                // right drawable and xLocation is where it begins. Example: a 300-pixel-wide field
                // with a 40-pixel icon gives 260, so a release at x 270 opens the list and one at
                // x 100 does not.
                int xLocation = v.getWidth() - ((EditText) v).getCompoundDrawables()[2].getBounds().width();
                if (event.getX() >= xLocation) {
                    ShowPop();
                    retValue = true;
                }
            }
        }
        return retValue;
    }

    /**
     * On first use, builds the ListView, adapter and popup sized to the account field's width and
     * shows it below that field; later calls reuse the same popup and only show it again.
     */
    private void ShowPop() {
        if (mPop == null) {
            if (mAdapter == null) {
                mAdapter = new PopupAdapter(mContext);
                mListView = new ListView(mContext);
                mPop = new PopupWindow(mListView, accountEdit.getWidth(),
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // 需要设置一下此参数，点击外边可消失
                mPop.setBackgroundDrawable(new BitmapDrawable());
                //设置点击窗口外边窗口消失
                mPop.setOutsideTouchable(true);
                mListView.setAdapter(mAdapter);
                mPop.showAsDropDown(accountEdit);
                // 设置此参数获得焦点，否则无法点击
                mPop.setFocusable(true);
            }
        } else if (mPop != null && mAdapter != null) {
            mPop.showAsDropDown(accountEdit);
            mPop.setFocusable(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the branches below compare the clicked view by
        // identity with the fields set in init.
        super.onClick(v);
        if (v == mCloserl) {
            // Cancels the login in DodUserManager before this fragment finishes.
            DodUserManager.getInstance().cancelLogin();
            finish();
        } else if (v == mLoginBtn) {
            String userAcc = accountEdit.getText().toString();
            // Checks run in order: account, then password, then agreement; the first one that
            // fails shows its own toast and stops the login.
            if (!TextUtils.isEmpty(userAcc) || userAcc.length() != 0) {
                String userPwd = mPwdEdit.getText().toString();
                if (!TextUtils.isEmpty(userPwd) || userPwd.length() != 0) {
                    if (xieyiChk.isChecked()) {
                        // The remember-password tick is passed along with the credentials, and the
                        // progress dialog is shown right after the call.
                        DodUserManager.getInstance().accountLogin(userAcc, userPwd, remberPwdChk.isChecked());
                        DodSdkUtils.showProgressDialog(this, false);
                    } else
                        ToastUtil.getInstance(mContext).
                                showToast(ResourceUtils.getStringId(mContext, "dod_dameng_xieyi_text_tips"));
                } else {
                    ToastUtil.getInstance(mContext).
                            showToast(ResourceUtils.getStringId(mContext, "invalid_pwd_empty"));
                }
            } else {
                ToastUtil.getInstance(mContext).
                        showToast(ResourceUtils.getStringId(mContext, "invalid_account_empty"));
            }
        } else if (v == mForgetPwdBtn) {
            DodFindAccountPwdFragment toFragment = DodFindAccountPwdFragment.newInstanec();
            // hideToFragment receives this fragment, the target, the target's class name and the
            // rl_login_root container, the same pattern used for each screen switch below.
            DodSdkUtils.hideToFragment(this, toFragment, getFragmentManager(),
                    DodFindAccountPwdFragment.class.getName(),
                    ResourceUtils.getId(mContext, "rl_login_root"));
        } else if (v == mRegisterBtn) {
            if (xieyiChk.isChecked()) {
                DodAccountRegisterFragment toFragment = DodAccountRegisterFragment.newInstanec();
                DodSdkUtils.hideToFragment(this, toFragment, getFragmentManager(),
                        DodAccountRegisterFragment.class.getName(),
                        ResourceUtils.getId(mContext, "rl_login_root"));
            } else
                ToastUtil.getInstance(mContext).
                        showToast(ResourceUtils.getStringId(mContext, "dod_dameng_xieyi_text_tips"));
        } else if (v == mquikPlayBtn) {
            if (xieyiChk.isChecked()) {
                DodUserManager.getInstance().guestLogin();
                DodSdkUtils.showProgressDialog(this, false);
            } else
                ToastUtil.getInstance(mContext).
                        showToast(ResourceUtils.getStringId(mContext, "dod_dameng_xieyi_text_tips"));
        } else if (v == mXieyiBtn) {
            DodXieyiFragment toFragment = DodXieyiFragment.newInstanec();
            DodSdkUtils.hideToFragment(this, toFragment, getFragmentManager(),
                    DodXieyiFragment.class.getName(),
                    ResourceUtils.getId(mContext, "rl_login_root"));
        } else if (v == xieyiChk) {
            // Stores the checkbox state on every click; onHiddenChanged reads it back when the
            // screen reappears.
            DodUserManager.getInstance().setagreeXie(xieyiChk.isChecked());
        } else if (v == mMobileLogin) {   //手机账户登录
            if (xieyiChk.isChecked()) {     //包括两种情况,手机默认登陆和手机验证码登陆
                if (!hasMobilePwd()) {       //手机验证码登陆
                    DodSdkUtils.hideToFragment(this, DodMobileLoginFragment.newInstanec(), getFragmentManager(),
                            DodMobileLoginFragment.class.getName(),
                            ResourceUtils.getId(mContext, "rl_login_root"));
                } else {
                    DodSdkUtils.hideToFragment(this, DodMobileVerifyPwdFragment.newInstanec(), getFragmentManager(),
                            DodMobileVerifyPwdFragment.class.getName(),
                            ResourceUtils.getId(mContext, "rl_login_root"));
                }
            } else {
                ToastUtil.getInstance(mContext).
                        showToast(ResourceUtils.getStringId(mContext, "dod_dameng_xieyi_text_tips"));
            }
        }
    }

    /**
     * Receives an account string. An empty string reopens the popup; otherwise the popup closes
     * when no saved entries remain and reopens when some do, and if the string equals the account
     * currently typed, both fields are cleared. Any exception, such as a NullPointerException when
     * mPop was never created, is caught and ignored.
     */
    @Override
    public void onUpdate(String data) {

        try {
            if (data.isEmpty()) {
                ShowPop();
            } else {
                if (mAccount_pwd.size() <= 0) {
                    mPop.setFocusable(false);
                    mPop.dismiss();
                } else
                    ShowPop();
                if (data.equals(accountEdit.getText().toString()))
                    clear();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Empties both fields and resets both flags; setting the text also fires the watchers, which
     * then disable the login button.
     */
    public void clear() {
        if (accountEdit != null) {
            accountEdit.setText("");
        }
        if (mPwdEdit != null) {
            mPwdEdit.setText("");
        }
        flag1 = false;
        flag2 = false;
    }

    /**
     * Adapts mAccount_pwd for the drop-down ListView: each row shows the account part of one entry
     * and carries a delete control. getItem returns null, so rows are identified only by position.
     */
    class PopupAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater layoutInflater;

        public PopupAdapter() {
        }

        public PopupAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the live list size, so the row count follows the current contents of
            // mAccount_pwd.
            return mAccount_pwd.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // info is final so the row's listeners keep the account and password captured for this
            // position.
            final String info[] = mAccount_pwd.get(position).split(mFenge);
            View view = convertView;
            // A row is inflated only when no recycled view is given; a recycled row reuses the
            // Holder stored in its tag.
            if (convertView == null) {
                layoutInflater = LayoutInflater.from(context);
                view = layoutInflater.inflate(ResourceUtils.getLayoutId(mContext, "dod_autocomplete_textview"), null);
                holder = new Holder();
                holder.tv = view.findViewById(ResourceUtils.getId(mContext, "tv_account"));
                holder.ibtn = view.findViewById(ResourceUtils.getId(mContext, "close_lr"));
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            if (holder != null) {
                // The row view, its text and its delete control all take the position as their id.
                view.setId(position);
                holder.setId(position);
                // The account name is prefixed with a fixed run of spaces, shifting it to the
                // right within the row.
                holder.tv.setText("            " + info[0]);
                // On release, fills the account field and, when present, the password field, then
                // closes the popup; returning true consumes every touch on the row text.
                holder.tv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            try {
                                if (info.length > 0)
                                    accountEdit.setText(info[0]);
                                if (info.length > 1)
                                    mPwdEdit.setText(info[1]);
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
                        final DodAccountDeleteFragment toFragment = DodAccountDeleteFragment.newInstanec();
                        // Passes the row position, the account type and the account name. The delete
                        // screen returns to the shared login instance.
                        toFragment.setIndexPosInfo(position, TYPE_AUTO_ACCOUNT, info[0]);
                        toFragment.setBackFragment(DodAccountLoginFragment.newInstanec());
                        DodSdkUtils.showFragment(toFragment, getFragmentManager(),
                                DodAccountDeleteFragment.class.getName(),
                                ResourceUtils.getId(mContext, "rl_login_root_tips"));
                        // The popup is closed only after the delete screen has been shown in the
                        // rl_login_root_tips container.
                        mPop.setFocusable(false);
                        mPop.dismiss();
                    }
                });
            }

            return view;
        }

        /**
         * Caches the row's text view and delete control so recycled rows skip findViewById.
         */
        class Holder {
            TextView tv;
            RelativeLayout ibtn;

            void setId(int position) {
                tv.setId(position);
                ibtn.setId(position);
            }
        }

    }
}
