/*
 * Implements the channel interface for the "dodsdk" channel on top of DodSDKApi. initWithInstance
 * keeps the activity in the static mContext and, on the UI thread, initializes the SDK with the
 * DodAppId config value and three callback objects that turn SDK login, logout and pay events into
 * PlatformInterface calls that reach Unity. login, logout, pay, exit and the exit-game message all
 * post their work to the UI thread through mContext, so initWithInstance has to run first. The
 * lifecycle hooks and several optional features are empty.
 */
package com.galrodex.thirdPlatform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galrodex.dodsdk.DodSDKApi;
import com.galrodex.dodsdk.api.DodSDKUser;
import com.galrodex.dodsdk.callback.DodInitCallback;
import com.galrodex.dodsdk.callback.DodLoginCallback;
import com.galrodex.dodsdk.callback.DodPayCallback;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.platform.IThirdPlatform;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.utils.DodLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPlatform implements IThirdPlatform {
	/**
	 * Static, so it is shared by every instance; it is assigned only in initWithInstance and used
	 * by every later SDK call.
	 */
	static Activity mContext = null;
	@Override
	public void initWithInstance(Activity activity, Bundle savedInstanceState) {
	    DodSdkLogger.d("DodSdk", getChannelName() + "init");
	    mContext = activity;
        try
        {
            // SDK init is posted to the UI thread, so this method returns before init finishes,
            // and the outcome is only logged by the init callback.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run ()
                {
                    
                    // Gets "" when the config lacks DodAppId, and that value is passed to init as
                    // is.
                    String appid = PlatformInterface.GetDodSdkCfg("DodAppId");
                    DodSDKApi.init(mContext, appid, false, new DodInitCallback() {
                        
                        @Override
                        public void onInitSuccess ()
                        {
                            DodSdkLogger.d("DodSdk", getChannelName() + "onInitSuccess");
                            
                        }
                        
                        @Override
                        public void onInitFailure (String msg)
                        {
                            DodSdkLogger.d("DodSdk", getChannelName() + "onInitFailure: " + msg);
                            
                        }
                    }, new DodLoginCallback() {
                        
                        @Override
                        public void onLogout (Object paramExtra)
                        {
                            DodSdkLogger.d("DodSdk", getChannelName() + "onLogout");
                            // A logout started by the SDK clears the cached role data and notifies
                            // the game through PlatformInterface.
                            PlatformInterface.PlatformToGameLogout();
                        }
                        
                        @Override
                        public void onLoginSuccess (DodSDKUser user, Object paramExtra)
                        {
                            DodSdkLogger.d("DodSdk", getChannelName() + "onLoginSuccess");
                            // Unity receives {"token": ...}; if the put fails, an empty object is
                            // sent instead.
                            JSONObject jdata = new JSONObject();
                            try {
                                jdata.put("token", user.getToken());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            PlatformInterface.onLoginSuccess(jdata);
                        }
                        
                        @Override
                        public void onLoginCancell (Object paramExtra)
                        {
                            DodSdkLogger.d("DodSdk", getChannelName() + "onLoginCancell");
                            JSONObject jdata = new JSONObject();
                            try {
                                // Cancel uses code -1 and failure below uses -2; both go through
                                // onLoginCancel, so the game tells them apart only by code.
                                jdata.put("code", -1);
                                jdata.put("msg", "取消登录");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            PlatformInterface.onLoginCancel(jdata);
                            
                        }
                        
                        @Override
                        public void onLoginFail (Object paramExtra)
                        {
                            DodSdkLogger.d("DodSdk", getChannelName() + "onLoginFail");
                            JSONObject jdata = new JSONObject();
                            try {
                                jdata.put("code", -2);
                                jdata.put("msg", "登录失败");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            PlatformInterface.onLoginCancel(jdata);
                            
                        }
                    }, new DodPayCallback() {
                        
                        @Override
                        public void onPaySuccess (String result)
                        {
                            DodSdkLogger.d("DodSdk", getChannelName() + "onPaySuccess");
                            try
                            {
                                // The SDK result string is forwarded as parsed JSON; if it does
                                // not parse, Unity still gets onPaySuccess but with an empty
                                // string payload.
                                PlatformInterface.onPaySuccess(new JSONObject(result));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                PlatformInterface.onPaySuccess(null);
                            }
                        }
                        
                        @Override
                        public void onPayCancel (String msg)
                        {
                            DodSdkLogger.d("DodSdk", getChannelName() + "onPayCancel:" + msg);
                            // The SDK's message is only logged; the game receives only code -1.
                            PlatformInterface.onPayCancel(-1);
                        }
                    });
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}

	@Override
	public void initThirdSdk() {
	}

	@Override
	public boolean quickLogin() {
		return false;
	}

	@Override
	public int login() {
	    // Returns 1 as soon as the call is posted, before login has run; the real result comes
	    // through the login callbacks registered in initWithInstance.
	    DodSdkLogger.d("DodSdk", getChannelName() + "login");	    
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run ()
            {
                try
                {
                    DodSDKApi.login(mContext, "test");
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // reported as the login callback's onLoginFail reports a failure
                    try {
                        PlatformInterface.onLoginCancel(new JSONObject().put("code", -2).put("msg", "登录失败"));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }                
            }
        });
        return 1;
	}

	@Override
	public boolean supportSwitchAccount() {
		// Reports account switching as supported, so PlatformInterface.supportSwitchAccount
		// returns true for this channel.
		return true;
	}

	@Override
	public void GameToPlatformLogout() {
	    // Posts the SDK logout to the UI thread; an exception is only printed and nothing is
	    // reported to the game.
	    DodSdkLogger.d("DodSdk", getChannelName() + "GameToPlatformLogout");
	       mContext.runOnUiThread(new Runnable() {
	            @Override
	            public void run ()
	            {
	                try
	                {
	                    DodSDKApi.logout();
	                } catch (Exception e)
	                {
	                    e.printStackTrace();
	                }             
	            }
	        });
	}

	@Override
	public void preventIndulge() {
	}

	@Override
	public void doSdkPay(final String itemID, final String itemName,
			String callbackUrl, final int num, final float money, final String extData) {
		// Builds the SDK order on the UI thread. extData fills both app_order_id and extra_info,
		// and the float price becomes a string, so 6.0f is sent as "6.0" while num stays a number.
		DodLog.d(DodLog.TAG, getChannelName() + "pay");	
		mContext.runOnUiThread(new Runnable() {
            @Override
            public void run ()
            {
                try
                {
                    JSONObject payParameter = new JSONObject();
                    payParameter.put("app_order_id", extData);
                    payParameter.put("product_id", itemID);                     
                    payParameter.put("price", money + "");
                    payParameter.put("product_name", itemName);
                    payParameter.put("product_number", num);
                    payParameter.put("extra_info", extData);
                    DodSDKApi.pay(mContext, payParameter);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // Any exception while building the order or calling pay reaches the game as a
                    // pay cancel with code -2.
                    PlatformInterface.onPayCancel(-2);
                }                
            }
        });
	}

	@Override
	public String getChannelName() {
		return "dodsdk";
	}

	@Override
	public void DealMessage(int type, String mess) {
		switch (type) {	
		case PlatformInterface.PlatformDealType.PDTExitGame:
		    DodSdkLogger.d("DodSdk", getChannelName() + "PDTExitGame");
		    mContext.runOnUiThread(new Runnable() {
                @Override
                public void run ()
                {
                    try
                    {
                        // Releases the SDK on the UI thread when the game reports it is exiting;
                        // errors are only printed.
                        DodSDKApi.freeAll();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
			break;
		case PlatformInterface.PlatformDealType.PDTSetPayUrl:
		    // The pay URL is only logged and is not stored.
		    DodSdkLogger.d("DodSdk", "mPayUrl:" + mess);
			break;
		default:
		    break;
		}		
	}

	@Override
	public int exitGame() {
        DodSdkLogger.d("DodSdk", getChannelName() + "exitGame");           
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run ()
            {
                PlatformInterface.OnPlatformExit(true);
            }
        });
        return 1;
	}

	/**
	 * Lifecycle, intent, permission and activity-result hooks are empty for this channel, so
	 * PlatformInterface's forwarding of them has no effect here.
	 */
	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
	}

}
