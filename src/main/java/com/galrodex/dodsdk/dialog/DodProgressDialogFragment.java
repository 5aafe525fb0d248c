/*
 * Wraps the waiting-progress layout in a DialogFragment kept as one static instance. newInstance
 * creates it lazily, getInstance reads it and setDodProgressDialogFragment replaces or clears it.
 * onCreate applies the "CustomDialog" style before the dialog is built, and onCreateView removes
 * the title bar and inflates "dod_waiting_progress". show works as a toggle: it adds the fragment
 * when it is not attached and dismisses it when it already is.
 */
package com.galrodex.dodsdk.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.ResourceUtils;

/**
 * DOD进度框
 *
 */
public class DodProgressDialogFragment extends DialogFragment {

	private static DodProgressDialogFragment dodProgressDialog;

	public static DodProgressDialogFragment newInstance() {
		if (dodProgressDialog == null) {
			dodProgressDialog = new DodProgressDialogFragment();
		}
		return dodProgressDialog;
	}

	public static DodProgressDialogFragment getInstance() {
		return dodProgressDialog;
	}

	public static void setDodProgressDialogFragment(DodProgressDialogFragment dialogFragment) {
		dodProgressDialog = dialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DodSdkLogger.d("DodSdk", "DodProgressDialogFragment: onCreate");
		// A retained fragment survives configuration changes, so the static reference still points
		// at the attached instance.
		setRetainInstance(true);
		setStyle(STYLE_NORMAL, ResourceUtils.getStyleId(getActivity().getApplicationContext(), "CustomDialog"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title feature has to be requested before the inflated view is set on the dialog's
		// window.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = inflater.inflate(ResourceUtils.getLayoutId
				(getActivity().getApplicationContext(), "dod_waiting_progress"), null);
		return view;
	}

	/**
	 * Sets cancelability on the static instance, creating it if absent, and returns that instance,
	 * which need not be this object.
	 */
	public DodProgressDialogFragment setDialogCancelable(boolean cancelable) {
			DodProgressDialogFragment dodProgressDialogs =  newInstance();
		dodProgressDialogs.setCancelable(cancelable);
			return dodProgressDialogs;
	}


	@Override
	public void dismissAllowingStateLoss() {
		super.dismissAllowingStateLoss();
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		if (!isAdded()) {
			super.show(manager, tag);
		} else {
			dismissAllowingStateLoss();
		}
	}
}
