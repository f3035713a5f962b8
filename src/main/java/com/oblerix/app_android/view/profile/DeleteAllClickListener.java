/*
 * Opens a confirmation dialog when its view is clicked, using title, message and button labels
 * from string resources. The user's answer goes to a DeleteAllConfirmListener, which carries out
 * the deletion for the owning MessageCenterFragment.
 */
package com.oblerix.app_android.view.profile;

import android.view.View;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;

class DeleteAllClickListener implements View.OnClickListener {
	final MessageCenterFragment owner;

	DeleteAllClickListener(MessageCenterFragment fragment) {
		owner = fragment;
	}

	/**
	 * Every string is read through owner.activity, so the fragment's activity field must be set
	 * before any click arrives.
	 */
	public void onClick(View v) {
		String strTitle = owner.activity.getApplicationContext().getString(
				R.string.msgcenter_deleteal_title);
		String strMsg = owner.activity.getApplicationContext().getString(
				R.string.msgcenter_deleteal_content);
		String strOK = owner.activity.getApplicationContext().getString(
				R.string.msgcenter_deleteal_ok);
		String strCancel = owner.activity.getApplicationContext().getString(
				R.string.msgcenter_deleteal_cancel);
		AppUtils.showDialog(this.owner.getActivity(), strTitle, strMsg, strOK,
				strCancel, new DeleteAllConfirmListener(this));
	}
}
