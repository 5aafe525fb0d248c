/*
 * Asks the user to confirm or cancel removing a saved account entry, and reports the answer to the
 * fragment that opened it. The caller first passes the entry's index, type and info string through
 * setIndexPosInfo and itself through setBackFragment. On confirm, that fragment removes the entry
 * and receives onUpdate with the stored info; on cancel, it receives onUpdate with an empty
 * string. Either button then closes this dialog.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;

public class DodAccountDeleteFragment extends DodLoginBaseFragment {

	/**
	 * Single shared instance, so index, type, info and back fragment stay set until the next
	 * caller overwrites them.
	 */
	private static DodAccountDeleteFragment doddeleteFragment;
	
	private TextView mCloseSubmitBtn;
	
	private TextView mCloseCanlnalBtn;
	
	private int mindex;
	private int mtype;
	
	private String mInfo;
	
	/**
	 * Fragment that gets the removal call and the update; when it is null, the buttons only close
	 * the dialog.
	 */
	private DodLoginBaseFragment mFragment;
	
	public static DodAccountDeleteFragment newInstanec() {
		if(doddeleteFragment==null) {
			doddeleteFragment = new DodAccountDeleteFragment();
		}
		return doddeleteFragment;
	}
	
	public void setIndexPosInfo(int index,int type,String info) {
		mindex = index;
		mtype = type;
		mInfo = info;
	}
	
	public void setBackFragment(DodLoginBaseFragment _fragment){
		mFragment = _fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = LayoutInflater.from(mContext).inflate(
				ResourceUtils.getLayoutId(mContext, "dod_account_delete_tips_layout"), null);
		init();
		return mView;
	}

    private void init() {
		mCloseSubmitBtn = mView.findViewById(ResourceUtils.getId(mContext, "tips_confirm"));
		mCloseSubmitBtn.setOnClickListener(this);
		
		mCloseCanlnalBtn = mView.findViewById(ResourceUtils.getId(mContext, "tips_cancel"));
		mCloseCanlnalBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The screen below was not hidden, so it takes the login answers back here.
		if(mFragment!=null) DodUserManager.getInstance().setUserEventListener(mFragment);
		if(v==mCloseSubmitBtn){
			if(mFragment!=null){
				// The entry is removed before onUpdate, so the back fragment refreshes from the
				// list without it.
				mFragment.RemoveAccountPwd(mindex, mtype);
                mFragment.onUpdate(mInfo);
			}
			DodSdkUtils.closeFragment(this, getFragmentManager());
		}else if(v==mCloseCanlnalBtn){
			if(mFragment!=null){
				mFragment.onUpdate("");
			}
			DodSdkUtils.closeFragment(this, getFragmentManager());
		}
	}
}
