/*
 * Shows the login account and password from DodUserManager and lets the user save a picture of
 * this view to the gallery. On Android 6 and later, the save button first checks storage write
 * permission and requests it if it is missing. The capture hides the button, shows the textSay
 * message, saves the bitmap, reports and finishes. If no bitmap comes back or anything throws, the
 * button is restored; close only finishes.
 */
package com.galrodex.dodsdk.view.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodSdkErrorDefine;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ScreenShot;

/**
 * 账号保存
 *
 */

public class DodAccountSaveFragment extends DodLoginBaseFragment  {

    private Button msaveBtn;

    private RelativeLayout mCloserl;

    private TextView mAccountTxt;
    private TextView mPwdTxt;
    private TextView mSayTxt;
    /**
     * Both storage permissions are requested together, while only write access is checked before
     * the request.
     */
    String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_account_save_layout"), null);
        init();
        return mView;
    }

    private void init() {
        msaveBtn = mView.findViewById(ResourceUtils.getId(mContext, "save_button"));
        msaveBtn.setOnClickListener(this);
        mCloserl = mView.findViewById(ResourceUtils.getId(mContext, "close_rebtn"));
        mCloserl.setOnClickListener(this);
        mAccountTxt = mView.findViewById(ResourceUtils.getId(mContext, "edt_login_acc"));
        mPwdTxt = mView.findViewById(ResourceUtils.getId(mContext, "edt_login_pwd"));
        mSayTxt = mView.findViewById(ResourceUtils.getId(mContext, "textSay"));
        // Read once when the view is built, so the screen shows the values current at that moment.
        String account = DodUserManager.getInstance().getLoginAccount();
        String pwd = DodUserManager.getInstance().getLoginPwd();
        mAccountTxt.setText(account);
        mPwdTxt.setText(pwd);
    }

    public void onClick(View view) {
        super.onClick(view);
        if (view == msaveBtn) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permission = ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        // The request goes to the application activity with request code 1;
                        // nothing here waits for the answer.
                        ActivityCompat.requestPermissions(DodCache.getInstance().getApplicationActivity(),PERMISSIONS,1);
                        // Up to Android 9 the picture can't be written without it: the user taps
                        // save again once it is granted. Later versions save to the gallery without it.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                            return;
                        }
                    }
                }
                // Visibility is switched before the capture, so the saved picture shows the
                // textSay message in place of the save button.
                mSayTxt.setVisibility(View.VISIBLE);
                msaveBtn.setVisibility(View.INVISIBLE);
                Bitmap bitmap=ScreenShot.getViewBitmap(mView);
                if(bitmap!=null)
                {
                    ScreenShot.saveImageToGallery(mContext,bitmap);
                    DodSdkErrorDefine.notifyFailedMsg(mContext,-30);
                    // Returns so the restore below is skipped after a successful save.
                    finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                DodSdkErrorDefine.notifyFailedMsg(mContext, e.getMessage(), -1);
            }
            // not saved: the button comes back for another try
            mSayTxt.setVisibility(View.INVISIBLE);
            msaveBtn.setVisibility(View.VISIBLE);
        }
        // A separate if rather than else-if; a save tap never matches mCloserl, so at most one
        // branch acts.
        if (view == mCloserl) {
            finish();
        }
    }
}
