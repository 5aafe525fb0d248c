/*
 * Handles the help-address reply: a non-empty "help_url" value replaces DodCoreConfig.HelpUrl, and
 * failures are only logged.
 */
package com.galrodex.dodsdk.api;

import android.text.TextUtils;

import com.galrodex.dodsdk.callback.RequestCallback;
import com.galrodex.dodsdk.util.DodSdkLogger;

import org.json.JSONObject;

class DodCoreConfigHelpCallback implements RequestCallback {
	@Override
	public void onSuccess(Object data) {
		try {
			// A non-JSONObject reply or a missing "help_url" key throws, is caught below, and
			// leaves HelpUrl unchanged.
			JSONObject object = (JSONObject) data;
			String mUrl = object.getString("help_url");
			// An empty value keeps the address chosen by Init.
			if(!TextUtils.isEmpty(mUrl)){
				DodCoreConfig.HelpUrl = mUrl;
				DodSdkLogger.d("DodSdk", "HelpUrl:"+DodCoreConfig.HelpUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFail(Object data) {
		// Concatenation with "" lets a null reply print as "null" instead of failing.
		DodSdkLogger.d("DodSdk", ""+data);
	}
}
