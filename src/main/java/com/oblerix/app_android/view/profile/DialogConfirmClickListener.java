package com.oblerix.app_android.view.profile;

import android.app.Dialog;
import android.view.View;

class DialogConfirmClickListener implements View.OnClickListener {
	final WalletFragment walletFragment;
	private final Dialog dialog;

	DialogConfirmClickListener(WalletFragment p0, Dialog p1) {
		super();
		walletFragment = p0;
		dialog = p1;
	}

	public void onClick(View p0) {
		dialog.dismiss();
		walletFragment.handler.sendEmptyMessage(2);
	}
}
