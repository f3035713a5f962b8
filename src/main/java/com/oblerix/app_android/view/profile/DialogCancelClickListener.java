/*
 * Cancels the device choice by clearing walletFragment.deviceNum to empty, then dismisses the
 * dialog. With deviceNum empty, WalletSelectHandler skips the exchange if code 2 arrives later.
 */
package com.oblerix.app_android.view.profile;

import android.app.Dialog;
import android.view.View;

class DialogCancelClickListener implements View.OnClickListener {
	final WalletFragment walletFragment;
	private final Dialog dialog;

	DialogCancelClickListener(WalletFragment walletFragment, Dialog dialog) {
		super();
		this.walletFragment = walletFragment;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		walletFragment.deviceNum = "";
		dialog.dismiss();
	}
}
