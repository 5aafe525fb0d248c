/*
 * Shows the help page from DodCoreConfig.HelpUrl in a WebView inside the login container, and
 * decides where the user goes when leaving it. newInstanec hands out one shared instance, and
 * setBackFragment has to be called before close runs, because close builds a new fragment of that
 * class and hands it to DodSdkUtils.removeToFragment. The back control first steps back through
 * the WebView's history and leaves only when there is nothing left to go back to. The close
 * control leaves straight away.
 */
package com.galrodex.dodsdk.view.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;

@SuppressLint("JavascriptInterface")
public class DodLoginHelpFragment extends DodLoginBaseFragment {

    /**
     * This field is static, so a class set through setBackFragment on any instance is shared by
     * all of them. If it is never set, newInstance throws inside close's try block and the catch
     * falls through to finish.
     */
    private  static Class<?> mBackFragment;
    private WebView mWebView;
    private LinearLayout mBackll;
    private RelativeLayout mCloserl;
    private View mView;
    /**
     * Creates one instance on first use and keeps it in a static field, so every later call
     * returns that same fragment.
     */
    public static DodLoginHelpFragment newInstanec(){
        if(dodLoginHelpFragment == null){
            dodLoginHelpFragment = new DodLoginHelpFragment();
        }
        return dodLoginHelpFragment;
    }

    private static DodLoginHelpFragment dodLoginHelpFragment;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Asks the framework to keep this fragment object through configuration changes instead of
        // recreating it.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the container plays no part in building
        // it.
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext,"dod_login_help_layout"),
                null);
        init();
        return mView;
    }
    private void init(){
        mBackll = mView.findViewById(ResourceUtils.getId(mContext,"dod_back"));
        mBackll.setOnClickListener(this);
        mCloserl = mView.findViewById(ResourceUtils.getId(mContext,"close_rl"));
        mCloserl.setOnClickListener(this);
        mWebView = mView.findViewById(ResourceUtils.getId(mContext,"help_web_view"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the help page is always loaded from the network rather than from the
            // WebView cache.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Below API 17 every public method of the object, getClass() among them, would reach the
        // page's script, so it is handed on only from 17, where none of its methods is exposed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.addJavascriptInterface(new TestJavaScriptInterface(),"android");
        }
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("WebView","onPageFinished");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("WebView","onPageStarted");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("WebView","shouldOverrideUrlLoading url:" + url );
                // Returning false lets the WebView load clicked links itself instead of handing
                // them to another app.
                return false;
            }
        });

        DodSdkLogger.d("DodSdk","HelpUrl:" + DodCoreConfig.HelpUrl);
        mWebView.loadUrl(DodCoreConfig.HelpUrl);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v == mBackll){
            // Steps back through pages opened inside the help view, and closes the screen only
            // once the WebView has no history left.
            if(mWebView.canGoBack()){
                mWebView.goBack();
            }else{
                close();
            }

        }else if(v == mCloserl){
            close();
        }
    }



    private void close(){
        try {
            // This needs an accessible no-argument constructor on the saved class. A null class,
            // or a failed construction or swap, ends up in the catch block.
            Fragment fragment = (Fragment) mBackFragment.newInstance();
            // Passes this fragment, the new one, the class name and the rl_login_root container id
            // to removeToFragment.
            DodSdkUtils.removeToFragment(DodLoginHelpFragment.this,fragment,getFragmentManager(),mBackFragment.getName(),ResourceUtils.getId(mContext,"rl_login_root")
            );
            return;
        } catch (Exception exception) {
           exception.printStackTrace();
        }
        // Fall back to closing the login flow when the previous fragment cannot be restored
        finish();

    }
    public class TestJavaScriptInterface {
        @SuppressLint("JavascriptInterface")
        private String testJavaScriptInterface() {
            return "hello javascript";
        }
    }
    public void setBackFragment(Class<?> backfragment){
        this.mBackFragment = backfragment;
    }
}
