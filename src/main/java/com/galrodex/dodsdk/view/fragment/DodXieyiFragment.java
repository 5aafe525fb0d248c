/*
 * Shows the user agreement page in a WebView and returns to the account login screen when either
 * the agree button or the close control is tapped. Only the agree button also records agreement
 * with DodUserManager, and both paths go through close. The page is loaded from
 * DodCoreConfig.XieyiUrl with JavaScript on and, from KitKat, without cache.
 */
package com.galrodex.dodsdk.view.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class DodXieyiFragment extends DodLoginBaseFragment {

    private static DodXieyiFragment xieyiFragment;
    private Button mAgreeBtn;
    private RelativeLayout mCloserl;
    private WebView mWebView;

    // The first call creates the instance, and every later call returns that same one.
    public static DodXieyiFragment newInstanec(){
        if(xieyiFragment == null){
            xieyiFragment = new DodXieyiFragment();
        }

        return  xieyiFragment;
    }
    // agreed records agreement with the user manager before returning to the account login screen.
    // If the switch throws, the fragment is finished instead.
    private void close(boolean agreed)
    {
        try {
            if(agreed)DodUserManager.getInstance().setagreeXie(true);

            //返回账号登录界面
            DodAccountLoginFragment dodAccountLoginFragment = DodAccountLoginFragment.newInstanec();
            DodSdkUtils.removeToFragment(this,dodAccountLoginFragment,getFragmentManager(), DodAccountLoginFragment.class.getName(),ResourceUtils.getId(mContext,"rl_login_root"));
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent; the view returned from onCreateView is attached
        // by the fragment system.
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext,"dod_xieyi_layout"), null);
        init();
        return mView;
    }

    private void init() {
        mAgreeBtn =  mView.findViewById(ResourceUtils.getId(mContext,"tongyi_button"));
        mAgreeBtn.setOnClickListener(this);
        mCloserl =  mView.findViewById(ResourceUtils.getId(mContext,"close_btnB"));
        mCloserl.setOnClickListener(this);
        mWebView = mView.findViewById(ResourceUtils.getId(mContext,"webcontent"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // LOAD_NO_CACHE makes each load fetch the page from the network instead of using a
            // stored copy.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        // JavaScript in the page reaches this object under the name "android", from API 17 on
        // only: below it every public method, getClass() among them, would reach any page loaded here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.addJavascriptInterface(new TestJavaScriptInterface(), "android");// H5端标注化名为android
        }
        mWebView.setWebViewClient(new WebViewClient() {
            // 所有链接都在当前WebView内加载
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Page start and finish are only logged under the tag WebView; nothing else waits
                // on them.
                Log.d("WebView","onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("WebView","onPageFinished");
            }

        });
        // Loading starts as soon as the view is built, so every onCreateView fetches the page
        // again.
        mWebView.loadUrl(DodCoreConfig.XieyiUrl);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The two checks are separate, but a view can match at most one of them, so close runs
        // once per tap.
        if ( v == mAgreeBtn) {
            close(true);
        }
        if ( v == mCloserl) {
            close(false);
        }
    }

    public class TestJavaScriptInterface{
        @SuppressLint("JavascriptInterface")
        private String testJavaScriptInterface() {
            return "hello javascript";
        }
    }
}
