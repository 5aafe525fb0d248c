/*
 * Base class for the login-flow fragments. It registers itself as the DodUserManager user event
 * listener when created and again whenever it is unhidden. Each callback hides progress dialogs,
 * shows a toast or a coded message, counts and reports logins through shared preferences, and
 * records account or phone history. It then either moves to a follow-up screen (real-name check,
 * set password, bind mobile, save account) or finishes the tracked activities. History is stored
 * as comma-joined entries of name, a separator and a password, newest first, under two preference
 * keys. The payShow flag and the mainMask view are static, so every instance shares them.
 */
package com.galrodex.dodsdk.view.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galrodex.dodsdk.api.DodSDKUser;
import com.galrodex.dodsdk.api.DodSdkErrorDefine;
import com.galrodex.dodsdk.api.DodUserEventListener;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * 登录类 Fragment 基类
 */

public abstract class DodLoginBaseFragment extends Fragment implements View.OnClickListener, DodUserEventListener {

    protected View mView;
    protected Context mContext;
    /**
     * Static, so it is shared by every login fragment; when true, loginTips finishes at once
     * instead of routing to follow-up screens.
     */
    protected static boolean payShow = false;
    /**
     * Compared with the current time in onClick against BLANK_TIME, which is in milliseconds.
     */
    protected long clickTime = 0;//避免2次点击
    protected final int BLANK_TIME = 2000;
    /**
     * Login counter: dataReport loads it from preferences and increments it, and onDataReport
     * resets it to 0 once the report succeeds.
     */
    protected volatile int dataReportNum;
    /**
     * Preference key that holds the login count; dataReport also stores it under
     * DodCache.LOGIN_KEY_FLAG and sends it with the report.
     */
    protected static volatile String KEY = "Login";
    /**
     * One mask view shared by all instances; ShowMask and ColseMask do nothing until SetMask has
     * supplied it.
     */
    protected static View mainMask = null;

    /**
     * 设置支付时显示 统一管理
     *
     * @param b
     */
    public void SetBasePayShow(boolean b) {
        // Writes the static flag, so the change affects every login fragment and not just this
        // one.
        payShow = b;
    }

    /**
     * 设置遮罩
     *
     * @param maskview
     */
    public void SetMask(View maskview) {
        mainMask = maskview;
    }

    /**
     * 显示遮罩
     */
    public void ShowMask() {
        if (mainMask != null) {
            mainMask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏遮罩
     */
    public void ColseMask() {
        if (mainMask != null) {
            mainMask.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes this fragment the target of DodUserManager callbacks, so the on* methods below run
        // for it.
        DodUserManager.getInstance().setUserEventListener(this);
        // mContext is the application context taken from DodCache, not the hosting activity; the
        // callbacks use it for resources, toasts and messages.
        mContext = DodCache.getInstance().getApplicationContext();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A fragment that was hidden (as onNeedActive does) registers itself again when shown, so
        // callbacks reach it once more.
        if (!hidden) {
            DodUserManager.getInstance().setUserEventListener(this);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onLoginFailed(int errorCode, String msg) {
        // Both hideProgressDialog overloads are called, the fragment-scoped one and the
        // no-argument one.
        DodSdkUtils.hideProgressDialog(this);
        DodSdkUtils.hideProgressDialog();
        DodSdkErrorDefine.notifyFailedMsg(mContext, msg, errorCode);
    }

    /**
     * Routing after a successful login. If payShow is set, it finishes. If a forced password set
     * is flagged, it does nothing. Otherwise the first pending step wins, in this order:
     * real-name, set password, bind mobile, else finish. For example, needSetReal false with
     * needSetPwd true opens the set-password screen with back hidden. Any exception while routing
     * also finishes.
     */
    protected void loginTips(DodSDKUser user){
        if (payShow) {
            finish();
        } else {
            // When a forced password set is flagged, the current screen is left as it is.
            if (user.getForceSetPwd() == true) {
                //此处强制走登录
            } else {
                try {
                    if (user.getNeedSetReal()) {
                        DodAccountRealNameFragment toFragment = new DodAccountRealNameFragment();
                        toFragment.setShowClose(true);
                        // Every transition here passes this fragment, the new one, its class name
                        // as tag, and the rl_login_root container id.
                        DodSdkUtils.removeToFragment(
                                this, toFragment, getFragmentManager(),
                                DodAccountRealNameFragment.class.getName(),
                                ResourceUtils.getId(mContext, "rl_login_root")
                        );
                    } else if (user.getNeedSetPwd()) {
                        DodMobileSetPasswordFragment toFragment = new DodMobileSetPasswordFragment();
                        toFragment.setShowBack(false);
                        DodSdkUtils.removeToFragment(
                                this, toFragment, getFragmentManager(),
                                DodMobileSetPasswordFragment.class.getName(),
                                ResourceUtils.getId(mContext, "rl_login_root")
                        );
                    } else if (user.getNeedSetMobile()) {
                        DodMobileBindFragment toFragment = new DodMobileBindFragment();
                        toFragment.setShowClose(true);
                        DodSdkUtils.removeToFragment(
                                this, toFragment, getFragmentManager(),
                                DodMobileBindFragment.class.getName(),
                                ResourceUtils.getId(mContext, "rl_login_root")
                        );
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        }
    }

    @Override
    public void onLoginSuccess(DodSDKUser user) {
        DodSdkLogger.i("DodSdk", getClass().getSimpleName() + "\u3000onLoginSuccess" + ":user:" + user.toString());
        try {
            // Formats the localized success text with the user's login name as its argument.
            String text = mContext.getResources().getString(
                    ResourceUtils.getStringId(mContext, "dod_login_success_desc"), user.getLoginName()
            );
            ToastUtil.getInstance(mContext).showLoginSuccessToast(text);
            DodSdkUtils.hideProgressDialog(this);
            dataReport();
            // Login type 2 is saved to the phone history; any other type is saved with type 0, the
            // account history. Both use remove=true, so an older entry is replaced and moved to
            // the front.
            if (DodUserManager.getInstance().getLoginType() == 2) {
                saveAutoCompleteAccounts(user, TYPE_AUTO_PHONE,true);
            } else {
                saveAutoCompleteAccounts(user, 0,true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block makes sure routing still happens if the toast, the report or the
            // history save throws.
            loginTips(user);
        }
    }

    @Override
    public void onQuickLoginSuccess(DodSDKUser user) {
        // Quick login shows the toast and reports, but records no account history.
        DodSdkUtils.hideProgressDialog(this);
        DodSdkLogger.i("DodSdk", getClass().getSimpleName() + "\u3000onQuickLoginSuccess" + ":user:" + user.toString());
        try {
            String text = mContext.getResources().getString(
                    ResourceUtils.getStringId(mContext, "dod_login_success_desc"), user.getLoginName()
            );
            ToastUtil.getInstance(mContext).showLoginSuccessToast(text);
            dataReport();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loginTips(user);
        }
    }

    /**
     *
     * @param user
     */
    @Override
    public void onGuestRegLoginSuccess(DodSDKUser user) {
        DodSdkUtils.hideProgressDialog(this);
        DodSdkLogger.i("DodSdk", getClass().getSimpleName() + "\u3000onQuickLoginSuccess" + ":user:" + user.toString());
        try {
            String text = mContext.getResources().getString(
                    ResourceUtils.getStringId(mContext, "dod_login_success_desc"), user.getLoginName()
            );
            ToastUtil.getInstance(mContext).showLoginSuccessToast(text);
            dataReport();
            // A guest with a non-empty password is saved to the account history and sent to
            // DodAccountSaveFragment, skipping loginTips. An empty password goes straight to
            // loginTips. A null password throws and reaches the catch, which also calls loginTips.
            if(!user.getUserPwd().isEmpty()){
                // 记录游客信息
                saveAutoCompleteAccounts(user, 0,true);
                DodAccountSaveFragment saveNewAccountFragment = new DodAccountSaveFragment();
                DodSdkUtils.removeToFragment(
                        this,saveNewAccountFragment,getFragmentManager(),DodAccountSaveFragment.class.getName(),
                        ResourceUtils.getId(mContext, "rl_login_root")
                );
            }else{
                loginTips(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loginTips(user);
        }
    }

    @Override
    public void onMobileCodeLoginSuccess(DodSDKUser user) {
        DodSdkLogger.i("DodSdk", getClass().getSimpleName() + "\u3000onLoginSuccess" + ":user:" + user.toString());
        try {
            String text = mContext.getResources().getString(
                    ResourceUtils.getStringId(mContext, "dod_login_success_desc"), user.getLoginName()
            );
            ToastUtil.getInstance(mContext).showLoginSuccessToast(text);
            DodSdkUtils.hideProgressDialog(this);
            dataReport();
            //保存帐号
             saveAutoCompleteAccounts(user, TYPE_AUTO_PHONE,false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loginTips(user);
        }
    }

    @Override
    public void onGetAccountMsg(int ret, String msg) {
        DodSdkUtils.hideProgressDialog(this);
        try {
            // Result 0 passes "1" to onUpdate and result 37 passes a localized message to it; any
            // other code is shown as an error. Subclasses interpret the value.
            if (ret == 0) {
                onUpdate("1");
            } else if (ret == 37) {
                onUpdate(mContext.getResources().getString(
                        ResourceUtils.getStringId(mContext, "DODSDK_MOBILE_IS_ACCOUNT_ERR")));
            } else {
                DodSdkErrorDefine.notifyFailedMsg(mContext, msg, ret);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSetPwdMsgRet(int ret, String message, DodSDKUser user) {
        DodSdkUtils.hideProgressDialog(this);
        DodSdkLogger.i("DodSdk", "on set pwd ret " + ret);
        if (ret != 0) {
            DodSdkErrorDefine.notifyFailedMsg(mContext, message, ret);
        } else {
            //修改成功后，记住帐号密码
            saveAutoCompleteAccounts(user, TYPE_AUTO_GUEST,true);
            // The success text is shown through the same notify helper that shows errors, here
            // with a string resource id.
            DodSdkErrorDefine.notifyFailedMsg(mContext,
                    ResourceUtils.getStringId(mContext, "dod_sdk_set_pwd_succ_text"));
            // If the user is still flagged as needing a password, the whole flow finishes.
            // Otherwise it finishes only when DodSdkUtils reports the login screen, and else it
            // closes just this fragment and the mask.
            if (user.getNeedSetPwd()) {
                finish();
            } else {
                if (DodSdkUtils.fragentIsLogin()) {
                    finish();
                } else {
                    ColseMask();
                    DodSdkUtils.closeFragment(this, getFragmentManager());
                }
            }
        }
    }

    @Override
    public void onNeedSetMobilePwd() {
        DodSdkUtils.hideProgressDialog(this);
        DodSdkLogger.d(getTag(), "onNeedSetMobilePwd");
        // Same password screen and back-hidden setting as the needSetPwd branch of loginTips.
        DodMobileSetPasswordFragment toFragemt = new DodMobileSetPasswordFragment();
        toFragemt.setShowBack(false);
        DodSdkUtils.removeToFragment(
                this, toFragemt, getFragmentManager(),
                DodMobileSetPasswordFragment.class.getName(),
                ResourceUtils.getId(mContext, "rl_login_root")
        );
    }

    @Override
    public void onQuickLoginFailed(int failType) {
        DodSdkUtils.hideProgressDialog(this);
        // 0 opens account login and 2 opens the phone-password screen. 1 opens the phone-password
        // screen only if the latest phone entry holds a password, else the phone code login. Any
        // other value only hides the dialog.
        switch (failType) {
            case 0://帐号登录
                DodSdkUtils.removeToFragment(
                        this, DodAccountLoginFragment.newInstanec(), getFragmentManager(),
                        DodAccountLoginFragment.class.getName(),
                        ResourceUtils.getId(mContext, "rl_login_root")
                );
                break;
            case 1://手机登录
                if (!hasMobilePwd()) {
                    DodSdkUtils.removeToFragment(
                            this, DodMobileLoginFragment.newInstanec(), getFragmentManager(),
                            DodMobileLoginFragment.class.getName(),
                            ResourceUtils.getId(mContext, "rl_login_root")
                    );
                } else {
                    DodSdkUtils.removeToFragment(
                            this, DodMobileVerifyPwdFragment.newInstanec(), getFragmentManager(),
                            DodMobileVerifyPwdFragment.class.getName(),
                            ResourceUtils.getId(mContext, "rl_login_root")
                    );
                }
                break;
            case 2://输入手机密码登录
                DodSdkUtils.removeToFragment(
                        this, DodMobileVerifyPwdFragment.newInstanec(), getFragmentManager(),
                        DodMobileVerifyPwdFragment.class.getName(),
                        ResourceUtils.getId(mContext, "rl_login_root")
                );
                break;

        }
    }

    /**
     * 需要激活时 跳转到激活界面
     */
    @Override
    public void onNeedActive() {
        DodSdkUtils.hideProgressDialog(this);
        // Unlike the other transitions, this uses hideToFragment; when this fragment comes back,
        // onHiddenChanged registers it again as the listener.
        DodSdkUtils.hideToFragment(
                this, DodLoginActiveFragment.newInstanec(), getFragmentManager(),
                DodLoginActiveFragment.class.getName(),
                ResourceUtils.getId(mContext, "rl_login_root")
        );
    }

    /**
     * 激活结果 回调
     *
     * @param ret
     * @param message
     */
    @Override
    public void onActiveRet(int ret, String message) {
        DodSdkUtils.hideProgressDialog(this);
        DodSdkLogger.i("DodSdk", "on active ret " + ret);
        // Success has no handling here, only failures are shown.
        if (ret != 0) {
            DodSdkErrorDefine.notifyFailedMsg(mContext, message, ret);
        }
    }

    @Override
    public void OnMoilbeLoginCheck(int ret, String message, int sendCode) {
        DodSdkUtils.hideProgressDialog(this);
        // Success maps to the predefined message -20, the same one onSendSms uses.
        if (ret == 0) {
            DodSdkErrorDefine.notifyFailedMsg(mContext, -20);
        } else {
            DodSdkErrorDefine.notifyFailedMsg(mContext, message, ret);
        }
    }

    @Override
    public void onSendSms(int ret, String message) {
        DodSdkUtils.hideProgressDialog(this);
        if (ret == 0) {
            //显示发送成功
            DodSdkErrorDefine.notifyFailedMsg(mContext, -20);
        } else {
            DodSdkErrorDefine.notifyFailedMsg(mContext, message, ret);
        }
    }

    @Override
    public void onBindMobileMsg(int ret, String message) {
        DodSdkUtils.hideProgressDialog(this);
        if (ret == 0) {
            // Success shows message -40, then either finishes the flow or closes only this
            // fragment, using the same check as onSetPwdMsgRet.
            DodSdkErrorDefine.notifyFailedMsg(mContext, -40);
            if (DodSdkUtils.fragentIsLogin()) {
                finish();
            } else {
                ColseMask();
                DodSdkUtils.closeFragment(this, getFragmentManager());
            }

        } else {
            DodSdkErrorDefine.notifyFailedMsg(mContext, message, ret);
        }
    }

    /**
     * 实名认证 结果回调
     *
     * @param ret
     * @param message
     * @param user
     */
    @Override
    public void onRealNameMsg(int ret, String message, DodSDKUser user) {
        DodSdkUtils.hideProgressDialog(this);
        if (ret == 0) {
            // The flag is cleared first so that loginTips moves on to the next pending step
            // instead of opening the real-name screen again.
            user.setNeedSetReal(false);
            DodSdkErrorDefine.notifyFailedMsg(mContext, -50);
            if (DodSdkUtils.fragentIsLogin()) {
                loginTips(user);
            } else {
                ColseMask();
                DodSdkUtils.closeFragment(this, getFragmentManager());
            }

        } else {
            DodSdkErrorDefine.notifyFailedMsg(mContext, message, ret);
        }
    }

    @Override
    public void onDataReport(int ret, String message) {
        // Only success resets the stored count to 0. After a failure the count stays, so the next
        // dataReport adds to it: a stored 2 becomes 3.
        if (ret == 0) {
            DodSdkLogger.i("DodSdk", "onDataReport success KEY=" + KEY);

            dataReportNum = 0;
            DodCache.getInstance().SaveDataToSP(KEY, dataReportNum);
        }
    }

    @Override
    public void onDodFinish() {
        finish();
    }

    protected Activity getDodActivity() {
        // When the fragment is detached, getActivity returns null and the static activity from
        // DodLoginActivity is used.
        Activity activity = getActivity();
        if(activity==null){
            activity= DodLoginActivity.getDodLoginActivity();
        }
        return activity;
    }

    /**
     * Finishes and removes every activity in DodCache's deque that is not already finishing. If
     * that throws, it tries to finish this fragment's own activity, and the inner catch covers
     * getActivity returning null.
     */
    protected void finish() {
        Deque<Activity> mActivities = DodCache.getInstance().getActivityRef();
        try {
             for (Activity activity : mActivities) {
                 if (!activity.isFinishing()) {
                     mActivities.remove(activity);
                     activity.finish();
                 }
             }
         }catch(Exception e){
            e.printStackTrace();
            try {
                getActivity().finish();
            } catch(Exception ex) {
                ex.printStackTrace();
            }

        }
    }


    /**
     * Hook for onGetAccountMsg; the base version does nothing.
     */
    public void onUpdate(String message) {
        //子类按需覆盖
    }

    @Override
    public void onClick(View view) {
        long clickTimes = System.currentTimeMillis();
        // Only logs when two clicks fall within BLANK_TIME. It neither blocks the click nor
        // updates clickTime; overriding code decides both.
        if (Math.abs(clickTimes - clickTime) < BLANK_TIME) {
            DodSdkLogger.d("DodSdk", "avoid double click!");
        }

    }

    /**
     * Reads the count under KEY (0 if absent) and adds one. It commits the count and KEY
     * synchronously before sending the report, so a first login stores 1 and reports 1.
     */
    private void dataReport() throws Exception{
        dataReportNum = DodCache.getInstance().getDodSharedPreferences().getInt(KEY, 0);
        dataReportNum++;
        DodCache.getInstance().getDodSharedPreferences()
                .edit()
                .putInt(KEY, dataReportNum)
                .putString(DodCache.LOGIN_KEY_FLAG, KEY)
                .commit();
        DodSdkLogger.d("DodSdk", "KEY: " + KEY + " dataReportNum:" + dataReportNum);
        DodUserManager.getInstance().dataReport(KEY,dataReportNum);
    }

    /************************** 帐号密码 管理*********************************/

    protected  final String mFenge = "\u2763";
    /**
     * Preference keys for the account history and the phone history.
     */
    protected volatile String KEY_AUTO_ACCOUNT =  "dod_key_auto_complete_account";
    protected volatile String KEY_AUTO_PHONE =  "dod_key_auto_complete_phone";

    /**
     * Saving uses type 0 for accounts, while loading and deleting use TYPE_AUTO_ACCOUNT (2);
     * TYPE_AUTO_GUEST only updates entries that already exist.
     */
    protected final int TYPE_AUTO_ACCOUNT = 2;//帐号
    protected final int TYPE_AUTO_PHONE = 1;//手机
    protected final int TYPE_AUTO_GUEST = 3;//游客

    /**
     * Filled by initAutoCompleteAccounts; RemoveAccountPwd uses it, so that must run first.
     */
    protected List<String> mAccount_pwd = null;

    /**
     * 初始化 自动补全帐号
     */
    protected void initAutoCompleteAccounts(int logintype){
        SharedPreferences sp= DodCache.getInstance().getDodSharedPreferences();
        // Any type other than account or phone leaves the list null.
        mAccount_pwd = null;
        String accountHistory = "";
        switch (logintype){
            case TYPE_AUTO_ACCOUNT:
                accountHistory = sp.getString(KEY_AUTO_ACCOUNT, "");
                // An empty history yields an empty list, because getAccount returns a zero-length
                // array for "".
                String[] ACCOUNTS = getAccount(accountHistory);
                // Prints the entry count to standard output.
                System.out.println("ACCOUNTS:"+ ACCOUNTS.length);
                mAccount_pwd = new ArrayList<String>(Arrays.asList(ACCOUNTS));
                break;
            case TYPE_AUTO_PHONE:
                accountHistory = sp.getString(KEY_AUTO_PHONE, "");
                String[] PHONES = getAccount(accountHistory);
                System.out.println("PHONES:"+ PHONES.length);
                mAccount_pwd = new ArrayList<String>(Arrays.asList(PHONES));
                break;
        }
    }

    /**
     * 判断是否有带密码登录过手机号
     * @return
     */
    protected boolean hasMobilePwd()
    {
        boolean has = false;
        SharedPreferences sp= DodCache.getInstance().getDodSharedPreferences();
        String moblies = sp.getString(KEY_AUTO_PHONE, "");
        String[] PHONES = getAccount(moblies);
        // Checks only the newest phone entry. "phone❣pw" splits into two parts, so it returns
        // true. "phone❣" loses its trailing empty part and gives one part, so it returns false.
        if(PHONES!=null && PHONES.length>0){
            String[] temp = PHONES[0].split(mFenge);
            if(temp!=null&&temp.length>1){
                has =true;
            }
        }
        return has;
    }

    /**
     * 删除历史帐密
     * @param pos
     */
    protected void RemoveAccountPwd(int pos,int logintype){
        // pos is checked only against the list size; a valid removal rewrites the whole history
        // under the key that matches logintype.
        if(pos<mAccount_pwd.size()) {
            mAccount_pwd.remove(pos);
            SharedPreferences sp = DodCache.getInstance().getDodSharedPreferences();
            switch (logintype) {
                case TYPE_AUTO_ACCOUNT:
                    sp.edit().putString(KEY_AUTO_ACCOUNT, list2str(mAccount_pwd)).commit();
                    break;
                case TYPE_AUTO_PHONE:
                    sp.edit().putString(KEY_AUTO_PHONE, list2str(mAccount_pwd)).commit();
                    break;
            }
        }
    }


    /**
     * 存帐号密码
     * @param dodSDKUser
     * @param logintype
     * @param remove
     */
    protected void saveAutoCompleteAccounts(DodSDKUser dodSDKUser, int logintype, boolean remove){
        String account;
        String phoneNum;
        String pwd;
        if(dodSDKUser!=null){
            account = dodSDKUser.getLoginName();
            phoneNum = dodSDKUser.getPhoneNum();
            pwd =  dodSDKUser.getUserPwd();
        }else{
            return;
        }

        // Nothing is saved when both the login name and the phone number are empty.
        if(TextUtils.isEmpty(account) &&  TextUtils.isEmpty(phoneNum) ){
            return;
        }
        SharedPreferences sp = DodCache.getInstance().getDodSharedPreferences();
        boolean haveaccount = false;
        //帐号登录(0) 或游客
        if((logintype == 0 || logintype == TYPE_AUTO_GUEST) && !account.isEmpty()) {
            String accountHistory = sp.getString(KEY_AUTO_ACCOUNT, "");
            // A stored empty string splits into one empty element, which stays in the list and is
            // written back with the rest.
            String[] sbarray = accountHistory.split(",");
            ArrayList<String> arrayList =  new ArrayList<String>(Arrays.asList(sbarray));
            // Walks backwards so that removals do not shift the entries not yet visited; every
            // entry whose name part equals the account is dropped.
            for(int i = (arrayList.size()-1); i>=0 ;i--){
                String item = arrayList.get(i);
                if(item.split(mFenge)[0].equals(account)){
                    arrayList.remove(item);
                    haveaccount = true;
                }
            }
            /**游客只覆盖已有的帐号记录*/
            if(logintype != TYPE_AUTO_GUEST || haveaccount) {
                account += mFenge + pwd;
                arrayList.add(0,account);

                sp.edit().putString(KEY_AUTO_ACCOUNT, list2str(arrayList)).commit();
            }
        }
        // Phone history branch, for phone login or guest, when the phone number is non-empty.
        if((logintype == TYPE_AUTO_PHONE  || logintype == TYPE_AUTO_GUEST) && !phoneNum.isEmpty()){
            account = phoneNum;
            haveaccount = false;
            String phones = sp.getString(KEY_AUTO_PHONE, "");
            String[] sbarray = phones.split(",");
            ArrayList<String> arrayList =  new ArrayList<String>(Arrays.asList(sbarray));
            for(int i = (arrayList.size()-1); i>=0 ;i--){
                String item = arrayList.get(i);
                if(item.split(mFenge)[0].equals(account)){
                    haveaccount = true;
                    // With remove=false, the first match stops the whole save, so the existing
                    // entry keeps its old password and position.
                    if(remove== false){return;}
                    arrayList.remove(item);
                }
            }
            /**游客只覆盖已有的记录*/
            if(logintype == TYPE_AUTO_GUEST) {
                if (haveaccount == false) {
                    return;
                }
            }

            account += mFenge + pwd;
            // The newest entry goes to index 0, which is the entry hasMobilePwd inspects.
            arrayList.add(0,account);
            sp.edit().putString(KEY_AUTO_PHONE, list2str(arrayList)).commit();
        }
    }

    /**
     * Joins the entries with commas and no trailing comma; an empty list gives "".
     */
    protected String list2str(List<String> list)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i == (list.size() - 1)) {
                sb.append(list.get(i));
                continue;
            }
            sb.append(list.get(i)+",");
        }
        return sb.toString();
    }

    protected String[] getAccount(String s)
    {
        String[] ACCOUNTS = new String[0];
        // Returns a zero-length array for "", where split would give one empty element.
        if(!s.isEmpty()){
            ACCOUNTS =  s.split(",");
        }
        return ACCOUNTS;
    }
}
