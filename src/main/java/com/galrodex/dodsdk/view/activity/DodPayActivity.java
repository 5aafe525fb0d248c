/*
 * Shows a payment sheet with the product name and price from the intent and lets the user pay with
 * WeChat or Alipay, or close it. Either pay button shows a progress dialog and calls
 * DodUserManager.createOrder for that platform. A "ret" of 0 sends the reply's "order_info" to the
 * chosen payment SDK; any other outcome goes to onPayCancel with a string resource name and a
 * detail text. The Alipay result comes back from a posted task through mHandler, while the WeChat
 * result arrives in the separate WeChat entry activity. The activity registers itself as
 * DodUserManager's pay event listener, and its listener methods hide the progress dialog and show
 * failure toasts.
 */
package com.galrodex.dodsdk.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galrodex.dodsdk.api.DodPayEventListener;
import com.galrodex.dodsdk.api.DodSdkEngine;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.callback.RequestCallback;
import com.galrodex.dodsdk.util.Constants;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;
import com.galrodex.dodsdk.view.pay.PayResult;
import com.ta.utdid2.android.utils.StringUtils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay Activity
 */
public class DodPayActivity extends Activity implements View.OnClickListener,DodPayEventListener {

	private RelativeLayout mCloserl;
	private Button wxPay;
	private Button zfbPay;
	private TextView v_productName;
	private TextView v_price;
	private TextView v_priceUnit;
	private View mView;
	private String mOrderID;
	private String mPrice;
	private String mProductName;
	/**
	 * The what code that mHandler matches to recognise the Alipay result map.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private IWXAPI iwxapi;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case SDK_PAY_FLAG: {
					// msg.obj holds the map returned by payV2, and PayResult pulls the result text
					// and status out of it.
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					String resultInfo = payResult.getResult();

					String resultStatus = payResult.getResultStatus();

					// resultStatus "9000" indicates a successful payment; any other value is reported as a failure
					if (TextUtils.equals(resultStatus, "9000")) {
						DodUserManager.getInstance().onPaySuccess(resultInfo);
					} else {
						// Any non-success status becomes a cancel with the raw status string as
						// detail, which onPayCancel below adds in parentheses to the toast.
						DodUserManager.getInstance().onPayCancel("dodsdk_pay_failed", resultStatus);
					}
					break;
				}
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DodCache.getInstance().addActivityRef(this);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Inflated with no parent and kept in mView, so later lookups can go through mView.
		mView =LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "dod_payment_layout"), null);
		setContentView(mView);
		initViewAndData(getIntent(),mView);
		register();
		DodUserManager.getInstance().setPayEventListener(this);
	}

	private void initData(Intent intent){
		mOrderID = intent.getStringExtra("app_order_id");
		mPrice = intent.getStringExtra("price");
		mProductName = intent.getStringExtra("product_name");
	}
	
	private void register(){
		// Binds the WeChat API to the configured app id so the later sendReq in wxToPay goes out
		// under that id.
		iwxapi = WXAPIFactory.createWXAPI(this,Constants.WX_APP_ID ,false);
		iwxapi.registerApp(Constants.WX_APP_ID);
	}
	
	private void initViewAndData(Intent intent,View view){
		initData(intent);
		wxPay = view.findViewById(ResourceUtils.getId(this, "dod_payment_bt_wx"));
		zfbPay = view.findViewById(ResourceUtils.getId(this, "dod_payment_bt_zfb"));
		mCloserl = mView.findViewById(ResourceUtils.getId(this,"close_lr"));
		mCloserl.setOnClickListener(this);
		wxPay.setOnClickListener(this);
		zfbPay.setOnClickListener(this);
		v_productName = view.findViewById(ResourceUtils.getId(this, "dod_payment_productName"));
		v_price = view.findViewById(ResourceUtils.getId(this, "dod_payment_price"));
		v_priceUnit = view.findViewById(ResourceUtils.getId(this, "dod_payment_priceUnit"));
		// An empty or missing extra leaves the layout's default text in place.
		if (!TextUtils.isEmpty(mProductName)) {
			v_productName.setText(mProductName);
		}
		if (!TextUtils.isEmpty(mPrice)) {
			v_price.setText(mPrice);
		}
		v_priceUnit.setText("¥");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		DodSdkUtils.hideProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == wxPay) {
			// minimum WeChat API level that supports payment
			boolean isPaySupported = iwxapi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
			if (isPaySupported) {
				wxToPay();
			} else {
				// When the installed WeChat reports a lower API level, no order is created and
				// only a toast is shown.
				ToastUtil.getInstance(getApplicationContext()).showToast(ResourceUtils.getStringId(this, "dodsdk_pay_weixin_notinstall"));
			}
		} else if(v == zfbPay){
			aliPay();
		} else if(v == mCloserl) {
			// Closing reports a cancel with an empty resource name, so onPayCancel below shows no
			// toast.
			DodUserManager.getInstance().onPayCancel("", "");
			finish();
		}
	}
	private void aliPay(){
		DodSdkUtils.showActivityProgressDialog(DodPayActivity.this, false);
		DodUserManager.getInstance().createOrder(this, Constants.PLATFORM_ALIPAY, new RequestCallback() {

			@Override
			public void onSuccess(Object object) {

				try {
					JSONObject json = (JSONObject)object;
					// getJsonRet returns -3 for a null reply and -4 when "ret" is missing or not
					// an int, so both cases take the cancel branch with that number as detail.
					int ret = getJsonRet(json);
					if (ret==0) {
						// For Alipay, order_info is a plain string that goes straight to payV2.
						String orderInfo = json.getString("order_info");
						DodSdkLogger.i("DodSdk", "orderinfo:" + orderInfo);
						// payV2 waits for the Alipay flow to end and returns its result map. It
						// runs in a task posted through DodSdkEngine, and the map is passed back
						// through mHandler.
						DodSdkEngine.post(new Runnable() {
							@Override
							public void run() {
								PayTask alipay = new PayTask(DodPayActivity.this);
								Map<String, String> result = alipay.payV2(orderInfo, true);
								DodSdkLogger.i("DodSdk", result.toString());
								Message msg = Message.obtain();
								msg.what = SDK_PAY_FLAG;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						});
						// The sheet finishes right after posting, while Alipay may still be
						// running; the PayTask and mHandler keep references to this activity.
						finish();
					} else
					{
						DodUserManager.getInstance().onPayCancel("dodsdk_pay_create_order_ret_error", "" + ret);
						finish();
					}
				} catch (Exception e) {

					e.printStackTrace();
					finish();
					DodUserManager.getInstance().onPayCancel("dodsdk_pay_parse_create_order_error", e.toString());
				}
			}

			@Override
			public void onFail(Object error) {
				DodUserManager.getInstance().onPayCancel("dodsdk_pay_create_order_net_error", error.toString());
				finish();
			}
		});
	}

	private void wxToPay(){
		DodSdkUtils.showActivityProgressDialog(DodPayActivity.this, false);
		DodUserManager.getInstance().createOrder(this, Constants.PLATFORM_WX, new RequestCallback() {

			@Override
			public void onSuccess(Object object) {

				// Unlike the Alipay path, the dialog is hidden as soon as the order reply arrives.
				DodSdkUtils.hideProgressDialog();

				try {
					JSONObject json = (JSONObject)object;
					int ret = getJsonRet(json);
					if (ret==0) {
						// For WeChat, order_info is a nested object whose fields are copied one by
						// one into PayReq. A missing key throws JSONException, which is reported
						// below as a parse error.
						JSONObject payJson = json.getJSONObject("order_info");
						PayReq req = new PayReq();
						req.appId = payJson.getString("appid");
						req.partnerId = payJson.getString("partnerid");
						req.prepayId = payJson.getString("prepayid");
						req.nonceStr = payJson.getString("noncestr");
						req.timeStamp = payJson.getString("timestamp");

						req.packageValue = payJson.getString("package");
						req.sign = payJson.getString("sign");
						iwxapi.sendReq(req);
					} else
					{
						DodUserManager.getInstance().onPayCancel("dodsdk_pay_create_order_ret_error", "" + ret);


					}
				} catch (Exception e) {

					e.printStackTrace();
					DodUserManager.getInstance().onPayCancel("dodsdk_pay_parse_create_order_error", e.toString());
				} finally {
					// The finally block closes the sheet on every outcome of onSuccess, including
					// after sendReq.
					finish();
				}
			}

			@Override
			public void onFail(Object error) {
				DodUserManager.getInstance().onPayCancel("dodsdk_pay_create_order_net_error", error.toString());
				finish();
			}
		});

	}

	private int getJsonRet(JSONObject json)
	{
		// Starts at -4, which stays in place when getInt throws.
		int ret = -4;
		try {
			ret = (json==null)?-3:json.getInt("ret");
		} catch (JSONException e) {
		}

		return ret;
	}

	@Override
	public void onPaySuccess(String mess) {
		DodSdkUtils.hideProgressDialog();
	}

	@Override
	public void onPayCancel(String strResId, String mess) {
		DodSdkUtils.hideProgressDialog();

		if (!StringUtils.isEmpty(strResId))
		{
			// strResId names a string resource that is looked up by name and shown with the detail
			// in parentheses, for example "dodsdk_pay_failed" plus its status.
			String msg = getApplicationContext().getResources().getString(ResourceUtils.getStringId(getApplicationContext(), strResId));
			ToastUtil.getInstance(getApplicationContext()).showLoginSuccessToast(msg+"("+mess+")");
		}
	}

}
