package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;

/**
 * First screen of the login activity. With a stored token it shows a plain "logging in" view and
 * runs quickLogin, whose answers (onQuickLoginSuccess, onQuickLoginFailed) the base class handles.
 * With no stored token it opens the main login chooser in its place.
 */
public class DodQuickLoginFragment extends DodLoginBaseFragment {

    private final String key = "QuickLogin";
    /**
     * The login step runs once per instance, so a view rebuilt for this retained instance does not
     * start it again.
     */
    private boolean mStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_quick_login_layout"), null);
        // This runs once the fragment has been added, so the transaction below removes an added
        // fragment. Its commit is queued on the main looper.
        if (!mStarted) {
            mStarted = true;
            startLogin();
        }
        return mView;
    }

    private void startLogin() {
        String token = DodCache.getInstance().GetDodToken();
        if (token != null && !token.isEmpty()) {
            KEY = key;
            DodSdkLogger.d("DodSdk", "quick login with stored token");
            DodUserManager.getInstance().quickLogin();
        } else {
            DodSdkUtils.removeToFragment(
                    this, DodMainLoginFragment.newInstanec(), getFragmentManager(),
                    DodMainLoginFragment.class.getName(),
                    ResourceUtils.getId(mContext, "rl_login_root")
            );
        }
    }
}
