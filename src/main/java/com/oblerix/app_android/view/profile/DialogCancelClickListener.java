package com.oblerix.app_android.view.profile;

import android.app.Dialog;
import android.view.View;

class DialogCancelClickListener implements View.OnClickListener {
	final WalletFragment walletFragment;
	private final Dialog dialog;

	DialogCancelClickListener(WalletFragment p0, Dialog p1) {
		super();
		walletFragment = p0;
		dialog = p1;
	}

	public void onClick(View v) {
		walletFragment.deviceNum = "";
		dialog.dismiss();
	}
}
