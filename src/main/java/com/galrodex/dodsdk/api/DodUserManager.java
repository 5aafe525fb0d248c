/*
 * Runs the SDK's account session as one shared manager: public methods either open the login,
 * account or pay activities, or post WebApi calls to DodSdkEngine's worker. Each worker result is
 * sent as a Message to mHandler on the main looper, tagged with a code that picks how it is
 * handled. Login-style responses go through parseLogin into the single static DodSDKUser, then to
 * success or failure helpers that set mIsLogin, notify the listener and callback, and store the
 * token and login type in SharedPreferences. Worker threads write mLoginPwd and
 * mLastGetVerifyCodeTime before posting, and the handler reads them afterwards. login must run
 * before quickLogin, because only readCache, called from login, loads the stored token.
 */
package com.galrodex.dodsdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.galrodex.dodsdk.callback.DodLoginCallback;
import com.galrodex.dodsdk.callback.DodPayCallback;
import com.galrodex.dodsdk.callback.RequestCallback;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.view.activity.DodAccountActivity;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;
import com.galrodex.dodsdk.view.activity.DodPayActivity;
import com.galrodex.dodsdk.webapi.WebApi;
import com.galrodex.dodsdk.webapi.WebApiImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DodUserManager {

    /**
     * Message.what codes that tag engine results for mHandler. They must stay distinct because
     * handleMessage switches on them; MobileSendSms is shared by four SMS requests and
     * MobileGetAccountMsg by two.
     */
    private static final int MobileVerifyCodeMsg = 1;
    private static final int MobileVerifyPwdMsg = 2;
    private static final int AccountRegisterMsg = 3;
    private static final int AccountLoginMsg = 4;
    private static final int SetPwdMsg = 5;
    private static final int GuestLoginMsg = 6;
    private static final int MobileSendSms = 7;
    private static final int ActiveGameMsg = 8;
    private static final int QuickLoginMsg = 9;
    private static final int MobileLoginCheck = 10;
    private static final int REPORTDATEMSG = 11;
    private static final int MobileGetAccountMsg = 12;
    private static final int MobileBindMsg = 13;
    private static final int SetRealName = 14;

    /**
     * Taken from the runtime class, so it names the class of the object actually created.
     */
    private String TAG = this.getClass().getSimpleName();

    /**
     * Created lazily by getInstance and cleared by freeAll, so the next getInstance builds a new
     * manager with no listeners or callbacks set.
     */
    private static DodUserManager mInstance = null;
    /**
     * Static and final, so it outlives freeAll; it is reset in place with initDodSDKUser, and
     * every listener receives this same object.
     */
    private static final DodSDKUser mDodUser = new DodSDKUser();

    private DodUserEventListener mUserEvent;
    private DodPayEventListener mPayEvent;
    private WebApi mWebApi;
    /**
     * Filled from DodCache's application context on any getInstance call while it is still null.
     * saveCache, saveLoginType and readCache do nothing while it is null, and getLoginType returns
     * 0.
     */
    private static Context mContext = null;
    /**
     * Filled by pay; createOrder sends a copy of it with uin added, on the engine thread.
     */
    private final List<Pair<String, String>> mListParams = new ArrayList<>(0);
    /**
     * Becomes true only on a success path that did not stop for a forced password or activation.
     * logout, loginInit and both failure helpers clear it.
     */
    private boolean mIsLogin = false;
    /**
     * Number used by the mobile requests that take no phone argument, such as mobileSendSms and
     * mobileVerifyCode; it is set only through setLoginPhoneNum.
     */
    private String mLoginPhoneNum = "";
    /**
     * Password written on the worker thread before its response is posted, then copied into
     * mDodUser by parseLogin when ret is 0. An empty value means no password is kept.
     */
    private String mLoginPwd = "";
    private boolean mBagreeXieyi = false;
    private DodLoginCallback mLoginCallback;
    private DodPayCallback mDodPayCallback;
    /**
     * Epoch milliseconds of the last verification-code request, or 0 when there was none or the
     * server rejected it. It drives the countdown in getRequestVerifyCodeTime.
     */
    private long mLastGetVerifyCodeTime = 0;
    /**
     * Token read from preferences by readCache. quickLogin sends a request only when it is
     * non-empty, and logout and the failure helpers clear it.
     */
    private String mCachedToken = "";
    /**
     * Value passed to login and handed back to the DodLoginCallback on success or cancel.
     */
    private Object mLoginCustomParams;
    /**
     * Static; holds the last activity given to login or showUserCenter, and pay's forced real-name
     * branch launches from it.
     */
    private static Activity mActivity = null;
    /**
     * Debounce window in milliseconds. With clickTime at 10000, a call at 11500 gives a difference
     * of 1500, which is under 2000, so it is ignored; a call at 12100 is accepted. login,
     * showUserCenter and pay share clickTime, so a pay within two seconds of login is ignored.
     * createOrder uses its own clickTimeOrder.
     */
    private final int BLANK_TIME = 2000;
    private long clickTime = 0L;
    private long clickTimeOrder = 0L;
    /**
     * Reset to 0 and written to preferences under KEY after a data report returns ret 0.
     */
    private volatile int dataReportNum = 0;
    private String KEY = "QuickLogin";

    /**
     * Private, so getInstance is the only way to create the manager; the WebApi is built at that
     * point.
     */
    private DodUserManager() {
        DodSdkLogger.i(TAG, "this is dodUserManager");
        init();
    }

    /**
     * Synchronized, so two first calls on different threads still create one instance. The context
     * check runs on every call, so a context that DodCache only gets later is still picked up.
     */
    public static synchronized DodUserManager getInstance() {
        if (mInstance == null) {
            mInstance = new DodUserManager();
        }
        if (mContext == null) {
            mContext = DodCache.getInstance().getApplicationContext();
        }
        return mInstance;
    }

    private void init() {
        mWebApi = new WebApiImpl();
    }

    /**
     * The custom params and activity are stored even when the call is rejected as a double click.
     * readCache loads the stored token before DodLoginActivity starts, so a quickLogin started
     * from that screen can use it. With a null activity nothing is launched, but clickTime is
     * still updated.
     */
    public void login(Activity activity, Object customParams) {
        mLoginCustomParams = customParams;
        mActivity = activity;
        long nowTime = System.currentTimeMillis();
        // The absolute difference also catches a clock set backwards. The first call compares
        // against 0, so it is always accepted.
        if (Math.abs(nowTime - clickTime) < BLANK_TIME) {
            DodSdkLogger.d("DodSdk", "avoid double click!");
        } else {
            clickTime = System.currentTimeMillis();
            readCache();
            if (mActivity != null) {
                Intent intent = new Intent(mActivity, DodLoginActivity.class);
                mActivity.startActivity(intent);
            }
        }
    }

    /**
     * Does nothing and reports nothing while the user is not logged in.
     */
    public void showUserCenter(Activity activity) {
        if (isLogined()) {
            mActivity = activity;
            long nowTime = System.currentTimeMillis();
            if (Math.abs(nowTime - clickTime) < BLANK_TIME) {
                DodSdkLogger.d("DodSdk", "avoid double click!");
            } else {
                clickTime = System.currentTimeMillis();
                if (mActivity != null) {
                    Intent intent = new Intent(mActivity, DodAccountActivity.class);
                    mActivity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Checks run in a fixed order: logged in, non-null json, forced real name, then debounce. Only
     * the first two report back, through onPayCancel with a string id.
     */
    public void pay(Activity activity, JSONObject json) {
        // 如果未登录，回调
        DodSdkLogger.i("DodSdk", "pay");
        if (!isLogined()) {
            onPayCancel("dodsdk_pay_not_login", "");
            return;
        }

        if (json == null) {
            onPayCancel("dodsdk_pay_pay_info_empty", "");
            return;
        }
        // When real-name verification is pending, DodLoginActivity is opened with payshowrel set
        // to "1" instead of the pay screen, and no pay callback fires.
        if (mDodUser.getNeedSetReal()) {
            // 回调强制实名
            Intent intent = new Intent(activity, DodLoginActivity.class);
            intent.putExtra("payshowrel", "1");
            mActivity.startActivity(intent);
        } else {
            // mListParams is rebuilt for every pay attempt. createOrder later sends a copy of it
            // with uin added.
            mListParams.clear();
            // The list was already cleared above, so a pay call rejected here as a double click
            // leaves mListParams empty. A createOrder after that sends only the uin pair.
            long nowTime = System.currentTimeMillis();
            if (Math.abs(nowTime - clickTime) < BLANK_TIME) {
                DodSdkLogger.d("DodSdk", "avoid double click!");
            } else {
                clickTime = System.currentTimeMillis();
                // getString throws if any of the six keys is missing, and the catch turns that
                // into a pay_info_empty cancel. Only app_order_id and productid go into
                // mListParams; the rest go to the activity as extras.
                try {
                    String app_order_id = json.getString("app_order_id");
                    String price = json.getString("price");
                    String product_name = json.getString("product_name");
                    String product_number = json.getString("product_number");
                    String product_id = json.getString("product_id");
                    String extra_info = json.getString("extra_info");
                    mListParams.add(new Pair<>("app_order_id", app_order_id));
                    mListParams.add(new Pair<>("productid", product_id == null ? "1"
                            : product_id));
                    Intent intent = new Intent(activity,
                            DodPayActivity.class);
                    intent.putExtra("app_order_id", app_order_id);
                    intent.putExtra("price", price);
                    intent.putExtra("product_name", product_name);
                    intent.putExtra("product_number", product_number);
                    intent.putExtra("extra_info", extra_info);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    getInstance().onPayCancel(
                            "dodsdk_pay_pay_info_empty", "");
                }
            }
        }
    }

    /**
     * Debounced with clickTimeOrder, separately from pay's clickTime. The outcome reaches the
     * caller only through cb, which is passed to WebApi, and nothing is posted to mHandler.
     */
    public void createOrder(Activity activity, final String platorm,
                            final RequestCallback cb) {
        DodSdkLogger.i("DodSdk", "createOrder: " + platorm);
        long nowTime = System.currentTimeMillis();
        if (Math.abs(nowTime - clickTimeOrder) < BLANK_TIME) {
            DodSdkLogger.d("DodSdk", "avoid double click!");
        } else {
            clickTimeOrder = System.currentTimeMillis();
            DodSdkEngine.post(new Runnable() {
                @Override
                public void run() {
                    if (mListParams != null) {
                        // Runs on the engine thread. Each accepted call sends its own copy of the
                        // list built by pay, with one uin pair added.
                        List<Pair<String, String>> params = new ArrayList<>(mListParams);
                        // The uin is read when the task runs on the worker, so it reflects the
                        // user at that moment and not at the time of the call.
                        params.add(new Pair<>("uin", mDodUser.getUin()));
                        mWebApi.createOrder(platorm, params, cb);
                    }
                }
            });
        }
    }


    public boolean isLogined() {
        return mIsLogin;
    }

    /**
     * The verify-code timestamp is set on the calling thread right after posting, and the handler
     * resets it to 0 if the check returns a non-zero ret. A null response leaves the timestamp and
     * posts nothing.
     */
    public void mobileLoginCheck() {
        DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = mWebApi
                        .mobileLoginCheck(getLoginPhoneNum());
                if (json != null) {
                    mHandler.obtainMessage(MobileLoginCheck, json)
                            .sendToTarget();
                }
            }
        });
        mLastGetVerifyCodeTime = new Date().getTime();
    }

    /**
     * Makes the same WebApi call as mobileSendSms, but the result goes to onGetAccountMsg through
     * MobileGetAccountMsg, and the verify-code timer is not touched.
     */
    public void mobileSendGetAccountSms() {
        DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = mWebApi
                        .mobileSendSms(getLoginPhoneNum());
                if (json != null) {
                    mHandler.obtainMessage(MobileGetAccountMsg, json)
                            .sendToTarget();
                }
            }
        });

    }

    /**
     * The mobile number is added to the response as bindmobile, so the handler can store it on
     * mDodUser once ret is 0. If the put fails, the handler's getString fails too and the number
     * is not stored, but the listener is still called.
     */
    public void bindMobileVerifyCode(final String mobile, final String code) {
        DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = mWebApi.bindMobileVerifyCode(mobile, code,
                        mDodUser.getToken());
                if (json != null) {
                    try {
                        json.put("bindmobile", mobile);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mHandler.obtainMessage(MobileBindMsg, json)
                            .sendToTarget();
                }
            }
        });
    }

    /**
     * The submitted name is added to the response as realname, and the handler copies it into
     * mDodUser only when ret is 0.
     */
    public void setRealName(final String realName, final String cardid) {
        DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = mWebApi.setRealName(mDodUser.getLoginName(), realName, cardid,
                        mDodUser.getToken());
                if (json != null) {
                    try {
                        json.put("realname", realName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mHandler.obtainMessage(SetRealName, json)
                            .sendToTarget();
                }
            }
        });
    }

    /**
     * The timestamp is set before posting so the countdown starts at once. A non-zero ret resets
     * it to 0, which makes getRequestVerifyCodeTime return 0 so the user can request again. A null
     * response keeps the timestamp and posts nothing.
     */
    public void bindMobileSendSms(final String mobile) {
        mLastGetVerifyCodeTime = new Date().getTime();
        DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = mWebApi.bindMobileSendSms(mobile);
                if (json != null) {
                    int ret = getJsonRet(json);
                    if (ret != 0) {
                        mLastGetVerifyCodeTime = 0;
                    }
                    mHandler.obtainMessage(MobileSendSms, json)
                            .sendToTarget();
                }
            }
        });
    }

    /**
     * Follows the same timer pattern as bindMobileSendSms, using the number stored by
     * setLoginPhoneNum.
     */
    public void mobileSendSms() {
        mLastGetVerifyCodeTime = new Date().getTime();
        DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = mWebApi
                        .mobileSendSms(getLoginPhoneNum());
                if (json != null) {
                    int ret = getJsonRet(json);
                    if (ret != 0) {
                        mLastGetVerifyCodeTime = 0;
                    }
                    mHandler.obtainMessage(MobileSendSms, json)
                            .sendToTarget();
                }
            }
        });
    }

    /**
     * A password-recovery code request that uses the same timer rules and the same MobileSendSms
     * routing to onSendSms.
     */
    public void findpwdCode(final String account, final String phone) {
        mLastGetVerifyCodeTime = new Date().getTime();
        DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = mWebApi
                        .findAccountPwdCode(account, phone);
                if (json != null) {
                    int ret = getJsonRet(json);
                    if (ret != 0) {
                        mLastGetVerifyCodeTime = 0;
                    }
                    mHandler.obtainMessage(MobileSendSms, json)
                            .sendToTarget();
                }
            }
        });
    }

    /**
     * Same as mobileSendSms, but with an explicit number instead of the stored one.
     */
    public void mobileSendVCode(final String phone) {
        mLastGetVerifyCodeTime = new Date().getTime();
        DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = mWebApi
                        .mobileSendSms(phone);
                if (json != null) {
                    int ret = getJsonRet(json);
                    if (ret != 0) {
                        mLastGetVerifyCodeTime = 0;
                    }
                    mHandler.obtainMessage(MobileSendSms, json)
                            .sendToTarget();
                }
            }
        });
    }

    /**
     * Uses the stored phone number. The handler passes the result to parseLogin as a mobile-code
     * login, which ends in onMobileCodeLoginSuccess and saves login type 1.
     */
    public void mobileVerifyCode(final String verfyCode) {
        DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = mWebApi.mobileVerifyCode(getLoginPhoneNum(),
                        verfyCode);
                if (json != null) {
                    mHandler.obtainMessage(MobileVerifyCodeMsg, json)
                            .sendToTarget();
                }
            }
        });
    }

    /**
     * When findpwd is true and the server sent no flag, mobile_need_set_pwd_force is set to 1.
     * parseLogin then marks a forced password, and onMobileCodeLoginSuccess sends the flow to
     * onNeedSetMobilePwd instead of completing the login.
     */
    public void mobileVVerifyCode(final String phone, final String verfyCode, final boolean findpwd) {
        DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = mWebApi.mobileVerifyCode(phone,
                        verfyCode);
                if (json != null) {
                    if (findpwd && !json.has("mobile_need_set_pwd_force")) {
                        try {
                            json.put("mobile_need_set_pwd_force", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    mHandler.obtainMessage(MobileVerifyCodeMsg, json)
                            .sendToTarget();
                }
            }
        });
    }

    /**
     * mLoginPwd is written on the worker before the message is posted, so parseLogin on the main
     * thread reads the new value. The handler tags this response with logintype 2, which
     * onLoginSuccess saves.
     */
    public void mobileVerifyPwd(final String pwd, final boolean savePwd) {
        DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = mWebApi.mobileLogin(getLoginPhoneNum(), pwd);
                if (json != null) {
                    int ret = getJsonRet(json);
                    if (ret == 0 && savePwd) {
                        mLoginPwd = pwd;
                    } else {
                        mLoginPwd = "";
                    }
                    mHandler.obtainMessage(MobileVerifyPwdMsg, json)
                            .sendToTarget();
                }
            }
        });
    }

    /**
     * Keeps the password only when registration returned ret 0 and savePwd is set; otherwise it
     * clears it.
     */
    public void accountRegister(final String account, final String password,
                                final boolean savePwd) {
        DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = mWebApi.normalRegAccount(account, password);
                if (json != null) {
                    int ret = getJsonRet(json);
                    if (ret == 0 && savePwd) {
                        mLoginPwd = password;
                    } else {
                        mLoginPwd = "";
                    }
                    mHandler.obtainMessage(AccountRegisterMsg, json)
                            .sendToTarget();
                }
            }
        });
    }

    /**
     * Unlike the two methods above, this keeps the password whatever ret is, but parseLogin copies
     * it to the user only on success. savePwd is unboxed, so it must not be null.
     */
    public void accountLogin(final String account, final String password,
                             final Boolean savePwd) {
        DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = mWebApi.normalLogin(account,
                        password);
                if (json != null) {
                    DodSdkLogger.i("DodSdk", "rebelmfdsafd pwd" + savePwd);
                    if (savePwd) {
                        mLoginPwd = password;
                    } else {
                        mLoginPwd = "";
                    }
                    mHandler.obtainMessage(AccountLoginMsg, json)
                            .sendToTarget();
                }
            }
        });
    }

    /**
     * A SetPwdMsg is posted even when the response is null, and the handler drops it. On ret 0 the
     * password is stored on mDodUser here on the worker, and the handler later clears ForceSetPwd
     * after notifying the listener.
     */
    public void setPassword(final String password) {
        DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                if (mDodUser != null) {
                    JSONObject json = mWebApi.setPassword(
                            mDodUser.getToken(), mDodUser.getUin(),
                            password);
                    if (json != null) {
                        int ret = getJsonRet(json);
                        if (ret == 0) {
                            mLoginPwd = password;
                            mDodUser.setUserPwd(mLoginPwd);
                        }
                    }
                    mHandler.obtainMessage(SetPwdMsg, json)
                            .sendToTarget();
                }
            }
        });
    }

    /**
     * mLoginPwd is cleared first, so the stored password is empty unless the response has
     * guest_account_pwd, which parseLogin applies last.
     */
    public void guestLogin() {
        mLoginPwd = "";
        DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = mWebApi.guestLogin();
                if (json != null) {
                    mHandler.obtainMessage(GuestLoginMsg, json)
                            .sendToTarget();
                }
            }
        });
    }


    /**
     * On ret 0 the handler clears the activation flag and runs onLoginSuccess again with login
     * type 0. That completes the login unless a forced password is still pending.
     */
    public void activeGame(final String activeCode) {
        DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = mWebApi.activeGame(activeCode, mDodUser.getUin());
                if (json != null) {
                    mHandler.obtainMessage(ActiveGameMsg, json).sendToTarget();
                }
            }
        });
    }

    /**
     * The result shares MobileGetAccountMsg with mobileSendGetAccountSms, so both reach
     * onGetAccountMsg.
     */
    public void findAccount(final String mobile) {
        DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = mWebApi.findAccount(mobile, "");
                if (json != null) {
                    mHandler.obtainMessage(MobileGetAccountMsg, json).sendToTarget();
                }
            }
        });
    }

    /**
     * Runs on the engine after 100 ms. A DodLoginOpen result is only logged; any other key is
     * posted to the handler even when json is null, and a null is then dropped. On ret 0 the
     * handler resets the stored counter.
     */
    public void dataReport(final String key, final Integer value) {
        DodSdkEngine.postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject json = mWebApi.dataReport(key, value, mDodUser.getUin());
                if (json != null) {
                    Log.d("DodSdk", json.toString());
                }
                if ("DodLoginOpen".equals(key)) {
                    DodSdkLogger.i("DodSdk", "onDataReport success KEY=" + key);
                } else {
                    mHandler.obtainMessage(REPORTDATEMSG, json).sendToTarget();
                }
            }
        }, 100);
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper, so every listener callback below is delivered on the UI
            // thread. Messages whose obj is null, such as a failed request, are dropped without any
            // callback, except a quickLogin with no response, which is a quick-login failure.
            JSONObject json = (JSONObject) msg.obj;
            // Default used by cases that leave ret unset; each case that reads ret overwrites it
            // from the response.
            int ret = 0;
            if (json != null) {
                switch (msg.what) {
                    case MobileVerifyCodeMsg:
                        parseLogin(json, false, false, true);
                        break;
                    case MobileVerifyPwdMsg:
                        try {
                            // Tags the response as a mobile-password login, so parseLogin passes 2
                            // to onLoginSuccess. Account and register logins carry no tag and save
                            // 0.
                            json.put("logintype", 2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        parseLogin(json, false, false, false);
                        break;
                    case GuestLoginMsg:
                        parseLogin(json, false, true, false);
                        break;
                    case AccountRegisterMsg:
                    case AccountLoginMsg:
                        parseLogin(json, false, false, false);
                        break;
                    case QuickLoginMsg:
                        parseLogin(json, true, false, false);
                        break;
                    case SetPwdMsg:
                        ret = getJsonRet(json);
                        // Called without a null check, as in the SMS, activation, account, bind
                        // and real-name cases, so setUserEventListener must have run before these
                        // responses arrive.
                        mUserEvent.onSetPwdMsgRet(ret, getJsonInfo(json), mDodUser);
                        if (ret == 0) {
                            mDodUser.setForceSetPwd(false);
                        }
                        break;
                    case MobileSendSms:
                        ret = getJsonRet(json);
                        mUserEvent.onSendSms(ret, getJsonInfo(json));
                        break;
                    case ActiveGameMsg:
                        ret = getJsonRet(json);
                        mUserEvent.onActiveRet(ret, getJsonInfo(json));
                        if (ret == 0) {
                            mDodUser.setNeedActive(false);
                            onLoginSuccess(mDodUser, 0);
                        }
                        break;
                    case REPORTDATEMSG:
                        try {
                            ret = getJsonRet(json);
                            if (ret == 0) {
                                if (mUserEvent != null) {
                                    mUserEvent.onDataReport(ret, getJsonInfo(json));
                                }
                                dataReportNum = 0;
                                DodCache.getInstance().SaveDataToSP(KEY, dataReportNum);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case MobileLoginCheck:
                        ret = getJsonRet(json);
                        // The handler always reports a send code of 0 to the listener.
                        int sendCode = 0;
                        if (ret != 0) {
                            mLastGetVerifyCodeTime = 0;
                        }
                        OnMoilbeLoginCheck(ret, getJsonInfo(json), sendCode);
                        break;
                    case MobileGetAccountMsg:
                        ret = getJsonRet(json);
                        mUserEvent.onGetAccountMsg(ret, getJsonInfo(json));
                        break;
                    case MobileBindMsg:
                        ret = getJsonRet(json);
                        if (ret == 0) {
                            try {
                                String mobile = json.getString("bindmobile");
                                mDodUser.setBingPhone(mobile);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        mUserEvent.onBindMobileMsg(ret, getJsonInfo(json));
                        break;
                    case SetRealName:
                        ret = getJsonRet(json);
                        if (ret == 0) {
                            try {
                                if (json.has("realname")) {
                                    String realname = json.getString("realname");
                                    mDodUser.setCertificName(realname);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        mUserEvent.onRealNameMsg(ret, getJsonInfo(json), mDodUser);
                        break;
                    default:
                        break;
                }

            } else if (msg.what == QuickLoginMsg) {
                onQuickLoginFailed();
            }
        }
    };

    /**
     * On ret 0 the fields uin, create_time, login_time and account_type are required. If any is
     * missing, JSONException sets ret to -3, which runs the failure path. vfy_type and need_active
     * fall back to 0 and false when absent, while the other optional flags keep the values already
     * on mDodUser. The flags pick one success helper, checked in this order: quick, guest, mobile
     * code, then normal with the tagged logintype. A failure goes to onQuickLoginFailed for a
     * quick login and to onLoginFailed otherwise.
     */
    private void parseLogin(JSONObject json, boolean quickLogin,
                            boolean guestRegLogin, boolean mobileCodeLogin) {
        if (json != null) {
            int ret = getJsonRet(json);
            String info = getJsonInfo(json);
            if (ret == 0) {
                try {
                    // A password set by the worker is copied here. A later guest_account_pwd in
                    // the response replaces it.
                    if (!mLoginPwd.isEmpty()) {
                        mDodUser.setUserPwd(mLoginPwd);
                    } else {
                        mDodUser.setUserPwd("");
                    }
                    mDodUser.setUin(json.getString("uin"));
                    mDodUser.setCreateTime(json.getInt("create_time"));
                    mDodUser.setLoginTime(json.getInt("login_time"));
                    mDodUser.setAccountType(json.getInt("account_type"));
                    // For a quick login the cached token is applied first, and a token in the
                    // response then replaces it.
                    if (quickLogin) {
                        mDodUser.setToken(mCachedToken);
                    }
                    if (json.has("token")) {
                        mDodUser.setToken(json.getString("token"));
                    }
                    if (json.has("vfy_type")) {
                        mDodUser.setVerifyType(json.getInt("vfy_type"));
                    } else {
                        mDodUser.setVerifyType(0);
                    }
                    if (json.has("need_active")) {
                        mDodUser.setNeedActive(json.getInt("need_active") == 1);
                    } else {
                        mDodUser.setNeedActive(false);
                    }
                    if (json.has("mobile_need_set_pwd")) {
                        mDodUser.setNeedSetPwd(json
                                .getInt("mobile_need_set_pwd") == 1);
                    }
                    if (json.has("mobile_need_set_pwd_force")) {
                        mDodUser.setForceSetPwd(json
                                .getInt("mobile_need_set_pwd_force") == 1);
                    }
                    if (json.has("account_name")) {
                        mDodUser.setUserName(json.getString("account_name"));
                    }
                    // A returned mobile number is stored both as the login phone and as the bound
                    // phone.
                    if (json.has("mobile")) {
                        mDodUser.setPhoneNum(json.getString("mobile"));
                        mDodUser.setBingPhone(json.getString("mobile"));
                    }
                    if (json.has("realname")) {
                        mDodUser.setCertificName(json.getString("realname"));
                    }
                    if (json.has("guest_account_pwd")) {
                        mDodUser.setUserPwd(json
                                .getString("guest_account_pwd"));
                    }
                    if (json.has("is_need_bind_mobile")) {
                        mDodUser.setNeedSetMobile(json
                                .getInt("is_need_bind_mobile") == 1);
                    }
                    if (json.has("is_need_verify_realname")) {
                        mDodUser.setNeedSetReal(json
                                .getInt("is_need_verify_realname") == 1);
                    }
                    int logintype = 0;
                    if (json.has("logintype")) {
                        logintype = json.getInt("logintype");
                    }

                    if (quickLogin) {
                        onQuickSuccess(mDodUser);
                    } else {
                        if (guestRegLogin) {
                            onGuestRegLoginSuccess(mDodUser);
                        } else {
                            if (mobileCodeLogin) {
                                onMobileCodeLoginSuccess(mDodUser);
                            } else {
                                onLoginSuccess(mDodUser, logintype);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ret = -3;
                }
            }

            // For example, a response without "ret" gives -4 from getJsonRet and reaches
            // onLoginFailed(-4, info). A non-quick failure always passes the server's info text.
            if (ret != 0) {
                if (quickLogin) {
                    onQuickLoginFailed();
                } else {
                    onLoginFailed(ret, info);
                }
            }
        }
    }

    /**
     * Returns -3 for a null response and -4 when "ret" is missing or not an int. parseLogin also
     * uses -3 for a failed field read.
     */
    private int getJsonRet(JSONObject json) {
        try {
            return json == null ? -3 : json.getInt("ret");
        } catch (JSONException e) {
            return -4;
        }
    }

    /**
     * Returns an empty string for a null response or a missing "info", so listeners never receive
     * null.
     */
    private String getJsonInfo(JSONObject json) {
        try {
            return json == null ? "" : json.getString("info");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Sends the failure code -10 with a localized message through onLoginFailed, which resets the
     * user and token, then calls onLoginCancell with the custom params. mContext must be set.
     */
    public void cancelLogin() {
        String info = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_login_user_cancell"));
        onLoginFailed(-10, info);
        if (mLoginCallback != null) {
            mLoginCallback.onLoginCancell(mLoginCustomParams);
        }
    }

    /**
     * The event listener receives the error string id and the message; the DodPayCallback receives
     * only the message.
     */
    public void onPayCancel(String errorStringId, String msg) {
        if (mPayEvent != null) {
            mPayEvent.onPayCancel(errorStringId, msg);
        }
        if (mDodPayCallback != null) {
            mDodPayCallback.onPayCancel(msg);
        }

    }

    public void onPaySuccess(String result) {
        if (mPayEvent != null) {
            mPayEvent.onPaySuccess(result);
        }
        if (mDodPayCallback != null) {
            mDodPayCallback.onPaySuccess(result);
        }
    }

    /**
     * Depends on readCache having loaded the token, which login does. The response is posted even
     * when null, so the handler can report a failure. An empty token fails at once on the calling
     * thread.
     */
    public void quickLogin() {
        if (mCachedToken.length() > 0) {
            DodSdkEngine.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = mWebApi.checkLogin(mCachedToken);
                    mHandler.obtainMessage(QuickLoginMsg, json)
                            .sendToTarget();
                    Log.d(TAG, "quickLogin");
                }
            });
        } else {
            onQuickLoginFailed();
            Log.d(TAG, "onQuickLoginFailed");
        }
    }

    /**
     * saveCache runs last, so the stored token is taken from the user that was just reset.
     */
    public void logout() {
        mIsLogin = false;
        mDodUser.initDodSDKUser();
        mCachedToken = "";
        mLoginPwd = "";
        if (mLoginCallback != null) {
            mLoginCallback.onLogout(null);
        }
        saveCache();
    }

    /**
     * Resets the in-memory session like logout, but keeps the cached token, fires no callback and
     * writes nothing to preferences.
     */
    public void loginInit() {
        mIsLogin = false;
        mDodUser.initDodSDKUser();
        mLoginPwd = "";
    }

    /**
     * The listener is notified before the reset. The stored preference token is not changed here;
     * it changes only at the next saveCache.
     */
    private void onLoginFailed(int failedCode, String info) {
        DodSdkLogger.e("DodSdk", "on login failed");
        if (mUserEvent != null) {
            mUserEvent.onLoginFailed(failedCode, info);
        }
        mIsLogin = false;
        mDodUser.initDodSDKUser();
        mCachedToken = "";
    }

    /**
     * Passes the saved login type so the listener can choose which login screen to show.
     */
    private void onQuickLoginFailed() {
        if (mUserEvent != null) {
            mUserEvent.onQuickLoginFailed(getLoginType());
        }
        mIsLogin = false;
        mDodUser.initDodSDKUser();
        mCachedToken = "";
    }

    /**
     * The login type is saved before the checks, so it is stored even when the flow stops. A
     * forced password comes before activation, and in both cases mIsLogin stays false and no token
     * is saved. For example, with both flags set, only onNeedSetMobilePwd is called.
     */
    private void onLoginSuccess(DodSDKUser user, int logintype) {
        DodSdkLogger.e("DodSdk", "on login success");
        saveLoginType(logintype);
        if (mDodUser.getForceSetPwd()) {
            onNeedSetMobilePwd();
        } else if (mDodUser.getNeedActivate()) {
            onNeedActive();
        } else {
            mIsLogin = true;
            if (mUserEvent != null) {
                mUserEvent.onLoginSuccess(user);
            }
            if (mLoginCallback != null) {
                mLoginCallback.onLoginSuccess(mDodUser, mLoginCustomParams);
            }
            saveCache();
        }
    }

    /**
     * Skips the forced-password and activation checks, and saves login type 0 after the callbacks.
     */
    private void onGuestRegLoginSuccess(DodSDKUser user) {
        mIsLogin = true;
        if (mUserEvent != null) {
            mUserEvent.onGuestRegLoginSuccess(user);
        }
        if (mLoginCallback != null) {
            mLoginCallback.onLoginSuccess(mDodUser, mLoginCustomParams);
        }
        saveLoginType(0);
        saveCache();
    }

    /**
     * Same gating as onLoginSuccess, but login type 1 is saved only when the login completes.
     */
    private void onMobileCodeLoginSuccess(DodSDKUser user) {
        DodSdkLogger.e("DodSdk", "on login success");
        if (mDodUser.getForceSetPwd()) {
            onNeedSetMobilePwd();
        } else if (mDodUser.getNeedActivate()) {
            onNeedActive();
        } else {
            mIsLogin = true;
            if (mUserEvent != null) {
                mUserEvent.onMobileCodeLoginSuccess(user);
            }
            if (mLoginCallback != null) {
                mLoginCallback.onLoginSuccess(mDodUser, mLoginCustomParams);
            }
            saveLoginType(1);
            saveCache();
        }
    }

    /**
     * Saves no login type, so the value from the last full login is kept.
     */
    private void onQuickSuccess(DodSDKUser user) {
        mIsLogin = true;
        if (mUserEvent != null) {
            mUserEvent.onQuickLoginSuccess(user);
        }
        if (mLoginCallback != null) {
            mLoginCallback.onLoginSuccess(mDodUser, mLoginCustomParams);
        }
        saveCache();
    }

    private void onNeedSetMobilePwd() {
        DodSdkLogger.i("DodSdk", "on need set mobile pwd");
        if (mUserEvent != null) {
            mUserEvent.onNeedSetMobilePwd();
        }
    }

    private void onNeedActive() {
        DodSdkLogger.i("DodSdk", "on need active ");
        if (mUserEvent != null) {
            mUserEvent.onNeedActive();
        }
    }

    private void OnMoilbeLoginCheck(int retCode, String retMsg, int sendCode) {
        if (mUserEvent != null) {
            mUserEvent.OnMoilbeLoginCheck(retCode, retMsg, sendCode);
        }
    }

    public void setUserEventListener(DodUserEventListener eventListener) {
        this.mUserEvent = eventListener;
    }

    public void setPayEventListener(DodPayEventListener eventListener) {
        this.mPayEvent = eventListener;
    }

    /**
     * Returns the singleton so calls can be chained.
     */
    public DodUserManager setLoginCallback(DodLoginCallback loginCallback) {
        this.mLoginCallback = loginCallback;
        return mInstance;
    }

    public DodUserManager setPayCallback(DodPayCallback dodPayCallback) {
        this.mDodPayCallback = dodPayCallback;
        return mInstance;
    }

    /**
     * Returns the seconds left in a 60-second window. For a request 15400 ms ago, (60000 - 15400)
     * / 1000 truncates to 44. After the window the value goes negative, for example -15 at 75000
     * ms.
     */
    public int getRequestVerifyCodeTime() {
        if (mLastGetVerifyCodeTime == 0) {
            return 0;
        }
        return (int) ((mLastGetVerifyCodeTime + 60 * 1000 - new Date()
                .getTime()) / 1000);
    }

    /**
     * Returns "" instead of null so callers can pass the number straight to WebApi.
     */
    public String getLoginPhoneNum() {
        return mLoginPhoneNum == null ? "" : mLoginPhoneNum;
    }

    /**
     * Kept only in memory, so a new process starts with false.
     */
    public void setagreeXie(boolean agreeS) {
        mBagreeXieyi = agreeS;
    }

    public Boolean getagreeValue() {
        return mBagreeXieyi;
    }

    public String getLoginAccount() {
        return mDodUser != null ? mDodUser.getLoginName() : "";
    }

    public String getLoginPwd() {
        return mDodUser != null ? mDodUser.getUserPwd() : "";
    }

    public String getBingPhone() {
        return mDodUser != null ? mDodUser.getBingPhone() : "";
    }

    public boolean getNeedSetPhone() {
        return mDodUser != null ? mDodUser.getNeedSetMobile() : false;

    }

    public String getCertificName() {
        return mDodUser != null ? mDodUser.getCertificName() : "";
    }

    /**
     * Returns 2 for a forced password, 1 for a suggested one and 0 otherwise. The forced flag is
     * checked first.
     */
    public int getSetPwdType() {
        if (mDodUser != null) {
            if (mDodUser.getForceSetPwd()) {
                return 2;
            }
            if (mDodUser.getNeedSetPwd()) {
                return 1;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Synchronized on the singleton; the worker tasks read the number through getLoginPhoneNum.
     */
    public synchronized void setLoginPhoneNum(String loginPhoneNum) {
        mLoginPhoneNum = loginPhoneNum;
    }

    /**
     * The static user, context and activity outlive this call; only the instance reference is
     * dropped. The engine is destroyed, so later posts depend on how DodSdkEngine handles that
     * state. Always returns true.
     */
    public boolean freeAll() {
        mInstance = null;
        mDodUser.initDodSDKUser();
        DodSdkEngine.getInstance().destory();
        finishActivies();
        return true;
    }

    /**
     * Finishes each tracked activity that is not already finishing and removes it from DodCache's
     * deque. Any exception stops the loop and is only printed.
     */
    public void finishActivies() {
        Deque<Activity> activityRef = DodCache.getInstance().getActivityRef();
        try {
            for (Activity activity : activityRef) {
                if (activity != null && !activity.isFinishing()) {
                    activityRef.remove(activity);
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 保存缓存
     */
    private void saveCache() {
        if (mContext == null) {
            return;
        }
        // Only the token is written, and commit writes it synchronously before the method returns.
        SharedPreferences settings = DodCache.getInstance().getDodSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        if (mDodUser != null) {
            editor.putString("token", mDodUser.getToken());
        } else {
            editor.putString("token", "");
        }
        editor.commit();
    }

    /**
     * 保存登录方式
     *
     * @param i 0=账号或游客， 1=手机验证码，2=手机密码
     */
    private void saveLoginType(int i) {
        if (mContext == null) {
            return;
        }
        // commit is synchronous, so getLoginType reads the new value right away.
        SharedPreferences settings = DodCache.getInstance().getDodSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("logintype", i);
        editor.commit();
    }

    private void readCache() {
        if (mContext == null) {
            return;
        }
        SharedPreferences settings = DodCache.getInstance().getDodSharedPreferences();
        // Defaults to an empty string, which makes quickLogin fail without a request. The log
        // shows only whether a token exists, never its value.
        mCachedToken = settings.getString("token", "");
        DodSdkLogger.i("DodSdk", "mCachedToken: "
                + (mCachedToken != null && mCachedToken.length() > 0 ? "<cached>" : ""));
    }

    /**
     * 获取保存的登录方式
     *
     * @return 0=账号或游客， 1=手机验证码，2=手机密码
     */
    public int getLoginType() {
        if (mContext == null) {
            return 0;
        }
        // Defaults to 0, the account or guest type, when nothing has been saved.
        SharedPreferences settings = DodCache.getInstance().getDodSharedPreferences();
        return settings.getInt("logintype", 0);
    }

    public void getURL(String appid, RequestCallback callback) {
        // Called directly on the caller's thread instead of through DodSdkEngine, and the result
        // goes only to callback.
        if (mWebApi != null) {
            mWebApi.getURL(appid, callback);
        }
    }
}
