/*
 * Lets a user log in with a phone number and password. The two fields drive two flags, and the
 * login button is enabled only when the phone passes DodSdkUtils.isPhoneNumberValid and the
 * password has at least six characters. Saved entries in mAccount_pwd, each split by mFenge into
 * account and password, prefill the fields and fill a drop-down list that opens when the account
 * field's right-hand icon is touched. A login click hands the number and password to
 * DodUserManager, and the other clicks switch to the account login or mobile login fragment,
 * passing the typed number on through mOldStr.
 */
package com.galrodex.dodsdk.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;

@SuppressLint("ClickableViewAccessibility")
public  class DodMobileVerifyPwdFragment extends DodLoginBaseFragment implements View.OnTouchListener {

    /**
     * Shared instance handed out by newInstanec; once created it is reused, so field values such
     * as mOldStr carry over between visits.
     */
    private static DodMobileVerifyPwdFragment dodMobileVerifyPwdFragment;
    private CheckBox remberPwdChk;
    private EditText accountEdit;//账号
    private EditText mPwdEdit;//密码
    private Button mLoginBtn;//登录按钮
    private RelativeLayout mBackrl;
    private RelativeLayout mPwdLogin;
    /**
     * Phone number typed on another login screen; the caller sets it before showing this fragment,
     * and it is put back into the account field when the view is built or the fragment is
     * unhidden.
     */
    public String mOldStr;
    private final String key = "MobileVerfyPassword_Login";
    /**
     * Every call after the first returns the same instance, and the delete list relies on this to
     * name this fragment as its back target.
     */
    public static DodMobileVerifyPwdFragment newInstanec(){
        if(dodMobileVerifyPwdFragment == null){
            dodMobileVerifyPwdFragment = new DodMobileVerifyPwdFragment();
        }

        return  dodMobileVerifyPwdFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保留Fragment实例
        setRetainInstance(true);
        // Runs with TYPE_AUTO_PHONE here in onCreate, before init in onCreateView reads
        // mAccount_pwd.
        initAutoCompleteAccounts(TYPE_AUTO_PHONE);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            // A hidden fragment keeps its view, so when it is shown again the list setup is rerun
            // and the number from mOldStr replaces the field text, with the cursor placed at its
            // end.
            initAutoCompleteAccounts(TYPE_AUTO_PHONE);
            if (accountEdit != null && mOldStr != null) {
                accountEdit.setText(mOldStr);
                accountEdit.setSelection(mOldStr.length());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        KEY = key;
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext,"dod_mobile_login_verify_password_layout"), null);
        init();
        return mView;

    }

    private void init() {
        mBackrl = mView.findViewById(ResourceUtils.getId(mContext,"back_button_rl"));
        mBackrl.setOnClickListener(this);

        mPwdLogin = mView.findViewById(ResourceUtils.getId(mContext,"login_create_account"));
        mPwdLogin.setOnClickListener(this);
        remberPwdChk =  mView.findViewById(ResourceUtils.getId(mContext,"checkRemberPwd"));
        accountEdit =mView.findViewById(ResourceUtils.getId(mContext,"edt_login_acc"));
        mPwdEdit =  mView.findViewById(ResourceUtils.getId(mContext,"edt_login_pwd"));
        mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mLoginBtn =  mView.findViewById(ResourceUtils.getId(mContext,"login_button"));

        //保存数据会有问题，例如在账号中输入密码并清除，
        // 已登陆后保存了账号信息。
        // 再次启动该页面时密码错被误填入该页账号。
        // 以上问题源自Android默认将输入数据保存。代码如下设定不保存：
        accountEdit.setSaveEnabled(false);
        mPwdEdit.setSaveEnabled(false);
        //设定登录按钮状态，判断必要字段输入是否为空
        mLoginBtn.setOnClickListener(this);
        // Starts disabled; only the two text watchers below turn it on.
        mLoginBtn.setEnabled(false);

        // Touches on the account field go to onTouch, which opens the saved-entry list.
        accountEdit.setOnTouchListener(this);
        mPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                String pwd = edt.toString();

                // For example, "12345" leaves flag1 false and the button off, and "123456" sets it
                // true.
                if(pwd.length() >= 6) {
                    flag1 = true;
                }else{
                    flag1 = false;
                }
                if(flag1 && flag2) {
                    mLoginBtn.setEnabled(true);
                }
                else {
                    mLoginBtn.setEnabled(false);
                }

            }

        });
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                flag2 = false;
                // The first assignment is overwritten at once, so flag2 holds only the validity of
                // the current text; a valid number is pushed to DodUserManager only when the
                // password also qualifies.
                flag2 = DodSdkUtils.isPhoneNumberValid(edt.toString());
                if(flag2 && flag1) {
                    mLoginBtn.setEnabled(true);
                    DodUserManager.getInstance().setLoginPhoneNum(edt.toString());
                }
                else {
                    mLoginBtn.setEnabled(false);
                }

            }

        });
        //给手机号和密码赋值
        if(mAccount_pwd != null &&  mAccount_pwd.size() > 0) {
            String[] info = mAccount_pwd.get(0).split(mFenge);

            if (info.length > 1) {
                mPwdEdit.setText(info[1]);
            }
            if (mOldStr != null && !mOldStr.isEmpty()) {
                accountEdit.setText(mOldStr);
                accountEdit.setSelection(mOldStr.length());
            } else if (info.length > 0) {
                accountEdit.setText(info[0]);
                accountEdit.setSelection(info[0].length());
            }
        }else{
            if (mOldStr != null && !mOldStr.isEmpty())
            {
                accountEdit.setText(mOldStr);
                accountEdit.setSelection(mOldStr.length());
            }
        }
        accountEdit.requestFocus();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackrl){
            DodAccountLoginFragment dodAccountLoginFragment = DodAccountLoginFragment.newInstanec();
            // Goes back to the account login fragment inside the rl_login_root container.
            DodSdkUtils.removeToFragment(this,dodAccountLoginFragment,getFragmentManager(), DodAccountLoginFragment.class.getName(), ResourceUtils.getId(mContext,"rl_login_root"));

        }

        //登录按钮点击
        else if(v == mLoginBtn ){
            //手机号
            String account = accountEdit.getText().toString();
            // Checks again at click time, because the button state reflects only the last text
            // change.
            if(account.length() == 0 || !DodSdkUtils.isPhoneNumberValid(account)){
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext,"dod_mobile_phone_num_invalid"));
                return;
            }
            //校验密码，密码不能为空
            String pwd = mPwdEdit.getText().toString();
            if(pwd.length() == 0){
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext,"invalid_pwd_empty"));
                return;
            }
            //手机号密码登录
            DodUserManager.getInstance().setLoginPhoneNum(accountEdit.getText().toString());
            // The state of the remember-password checkbox is sent with the request, and the
            // progress dialog is shown after the call returns.
            DodUserManager.getInstance().mobileVerifyPwd(pwd, remberPwdChk.isChecked());
            DodSdkUtils.showProgressDialog(this,false);



        }else if (v == mPwdLogin) {
            //跳转到手机号登录
            DodMobileLoginFragment dodMobileLoginFragment = DodMobileLoginFragment.newInstanec();
            // Hands the typed number to the mobile login screen; this fragment is hidden rather
            // than removed, so its state is still there on the way back.
            dodMobileLoginFragment.mOldStr = accountEdit.getText().toString();
            DodSdkUtils.hideToFragment(this,dodMobileLoginFragment,getFragmentManager(), DodMobileLoginFragment.class.getName(), ResourceUtils.getId(mContext,"rl_login_root"));

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isClick = false;
        // Without at least one non-empty saved entry, false is returned and the field handles the
        // touch as usual.
        if(mAccount_pwd != null && mAccount_pwd.size() > 0 && !mAccount_pwd.get(0).isEmpty()) {

            //当手指抬起的时候
            if (event.getAction() == MotionEvent.ACTION_UP) {
                //只处理输入框右侧图标范围内的点击
                if (event.getX() >= (v.getWidth() - ((EditText) v)
                        .getCompoundDrawables()[2].getBounds().width())) {
                    ShowPop();  //处理事件代码
                    isClick = true;
                }

            }
        }
        return isClick;
    }

    private PopupWindow mPop = null;//下拉框
    private ListView mListView;//下拉框中的列表
    private PopupAdapter mAdapter;//列表适配器
    /**
     * flag1 means a password of six or more characters and flag2 a valid phone number; both must
     * hold for the login button to be enabled.
     */
    private boolean flag1 = false,flag2 = false;  //判断输入信息是否合法

    private void ShowPop() {
        // The first call builds the list at the account field's width and shows it; later calls
        // only show the existing window again.
        if (mPop == null){

            if (mAdapter == null){
                mAdapter = new PopupAdapter(mContext);
                mListView = new ListView(mContext);
                mPop = new PopupWindow(mListView,accountEdit.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT);
                mPop.setBackgroundDrawable(new BitmapDrawable());
                mPop.setOutsideTouchable(true);   //此处是关键用来实现 点击外部后 自动消失！
                mListView.setAdapter(mAdapter);
                mPop.showAsDropDown(accountEdit);
                mPop.setFocusable(true);

            }
        }else{
            if (mPop != null && mAdapter != null){

                mPop.showAsDropDown(accountEdit);
                mPop.setFocusable(true);
            }
        }
    }

    //删除账号密码列表中的一项：如果删除的条目中有输入框当前显示的信息，需要进行其他操作：清空输入框
    @Override
    public void onUpdate(String str) {

        // Any exception here is caught and ignored, so a failure leaves the list and fields as
        // they were.
        try{
            // An empty string reopens the list. Any other string is a removed account: the list
            // closes if no entries remain and is redrawn otherwise, and the fields are cleared if
            // that account is the one on display.
            if (str.isEmpty()){
                ShowPop();

            }else {
                if (mAccount_pwd.size() <= 0) {
                    mPop.setFocusable(false);
                    mPop.dismiss();
                }else{
                    mAdapter.notifyDataSetChanged();
                }
                //当前选择删除的值
                if(str.equals(accountEdit.getText().toString())){
                    clear();
                }
            }

        }catch (Exception e){

        }

    }
    //清空输入框
    private void clear() {

        if(accountEdit != null){
            accountEdit.setText("");
        }
        if(mPwdEdit != null){
            mPwdEdit.setText("");
        }
        // The flags are reset directly so the login button stays off until both fields are filled
        // again.
        flag1 = false;
        flag2 = false;
    }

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
            // Rows are read straight from mAccount_pwd, so notifyDataSetChanged after a removal
            // shrinks the list.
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

            Holder holder = null;

            // The entry is split for every row, recycled views included, so the listeners set
            // below capture this row's own account and password.
            final String[] info = mAccount_pwd.get(position).split(mFenge);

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

            if(holder != null) {
                convertView.setId(position);
                //在每个Item中设定相同的编号用来实现一个可以触发两个事件的条目
                holder.setId(position);
                holder.tv.setText("            " + info[0]); //账号
                //tv控件的点击触发事件
                holder.tv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Picking a row fills both fields, which runs the watchers and updates the
                        // login button, then closes the list; returning true consumes every touch
                        // on the text.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            try {
                                if (info.length > 0) {
                                    accountEdit.setText(info[0]);
                                }
                                if (info.length > 1) {
                                    mPwdEdit.setText(info[1]);

                                }
                                mPop.setFocusable(false);
                                mPop.dismiss();
                            } catch (Exception e) {
                            }

                        }

                        return true;
                    }
                });

                //删除按钮的点击触发事件(删除该条数据)
                holder.ibtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DodAccountDeleteFragment dodAccountDeleteFragment = DodAccountDeleteFragment.newInstanec();
                        // The delete screen receives the row position, the phone list type and the
                        // account, and newInstanec supplies this shared fragment as the place to
                        // return to.
                        dodAccountDeleteFragment.setIndexPosInfo(position,TYPE_AUTO_PHONE,info[0]);
                        dodAccountDeleteFragment.setBackFragment(DodMobileVerifyPwdFragment.newInstanec());
                        // The delete screen is shown in rl_login_root_tips while this fragment
                        // stays in place, and the list is closed right away.
                        DodSdkUtils.showFragment(dodAccountDeleteFragment,getFragmentManager(), DodAccountDeleteFragment.class.getName(),ResourceUtils.getId(mContext,"rl_login_root_tips"));
                        mPop.setFocusable(false);
                        mPop.dismiss();
                    }
                });
            }
            return convertView;

        }

        class Holder {
            TextView tv;
            RelativeLayout ibtn;
            void setId(int position)
            {
                tv.setId(position);
                ibtn.setId(position);
            }
        }
    }

//手机验证密码登录结束
}
