/*
 * Receives WeChat callbacks for payments started from DodPayActivity. The starting intent, or a
 * later one delivered to onNewIntent, goes to handleIntent, which calls onReq or onResp. onResp
 * maps the WeChat error code to onPaySuccess or to onPayCancel with a string resource name. Both
 * callbacks then ask DodUserManager to finish the SDK's activities.
 */
package com.galrodex.dodsdk.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.Constants;
import com.galrodex.dodsdk.util.DodCache;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class DodPayEntryActivity extends Activity implements IWXAPIEventHandler
{
    /**
     * Static so that onNewIntent can reuse the API created in onCreate; each onCreate replaces it.
     */
    private static IWXAPI mIWXAPI;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("DodSdk", getClass().getSimpleName() + " onCreate");

        // Activity管理
        DodCache.getInstance().addActivityRef(this);

        mIWXAPI = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
        mIWXAPI.handleIntent(getIntent(), this);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent first keeps getIntent consistent with the one being handled.
        setIntent(intent);
        mIWXAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

        Log.i("DodSdk", getClass().getSimpleName() + " onReq");
        DodUserManager.getInstance().finishActivies();
    }

    @Override
    public void onResp(BaseResp baseResp) {

        Log.i("DodSdk", getClass().getSimpleName() + " onResp:" + baseResp.errCode);
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                DodUserManager.getInstance().onPaySuccess("");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                DodUserManager.getInstance().onPayCancel("dodsdk_pay_user_cancel", "");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                DodUserManager.getInstance().onPayCancel("dodsdk_pay_wx_auth_denied", "");
                break;
            default:
                // Codes not listed above are reported as a failure, with the numeric code as
                // detail.
                DodUserManager.getInstance().onPayCancel("dodsdk_pay_failed", "" + baseResp.errCode);
                break;
        }
        DodUserManager.getInstance().finishActivies();
    }

}
