/*
 * Provides one shared progress dialog for activities, styled with "CustomDialog" and showing the
 * "dod_waiting_progress" layout, both looked up by name through ResourceUtils. newInstance creates
 * the static instance lazily, getDodProgressDialog reads it and setDodProgressDialog replaces or
 * clears it. Callers clear it before calling newInstance, so each new dialog is bound to the
 * current context.
 */
package com.galrodex.dodsdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.ResourceUtils;

/**
 * DOD进度框
 *
 */
public class DodActivityProgressDialog extends Dialog {
	private static DodActivityProgressDialog dodProgressDialog;

	public static DodActivityProgressDialog getDodProgressDialog() {
		return dodProgressDialog;
	}

	public static void setDodProgressDialog(
			DodActivityProgressDialog dodProgressDialogs) {
		DodActivityProgressDialog.dodProgressDialog = dodProgressDialogs;
	}

	public static DodActivityProgressDialog newInstance(Context context) {
		if (dodProgressDialog == null) {
			dodProgressDialog = new DodActivityProgressDialog(context);
		}
		return dodProgressDialog;
	}

	public DodActivityProgressDialog(Context context) {
		super(context, ResourceUtils.getStyleId( context, "CustomDialog"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DodSdkLogger.d("DodSdk", "showProgressDialog: onCreate");
		setContentView(ResourceUtils.getLayoutId(
				getContext(), "dod_waiting_progress"));
	}

	/**
	 * Acts on the static instance rather than on this object, and returns null when no static
	 * instance is set.
	 */
	public DodActivityProgressDialog setDialogCanceledOnTouchOutside(boolean cancel) {
		if (dodProgressDialog != null) {
			dodProgressDialog.setCanceledOnTouchOutside(cancel);
			return dodProgressDialog;
		}
		return null;
	}
}
