/*
 * Confirms the device choice: it dismisses the dialog, then posts code 2 to the wallet handler. In
 * WalletSelectHandler, code 2 starts the exchange thread when deviceNum is non-empty.
 */
package com.oblerix.app_android.view.profile;

import android.app.Dialog;
import android.view.View;

class DialogConfirmClickListener implements View.OnClickListener {
	final WalletFragment walletFragment;
	private final Dialog dialog;

	DialogConfirmClickListener(WalletFragment walletFragment, Dialog dialog) {
		super();
		this.walletFragment = walletFragment;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
		walletFragment.handler.sendEmptyMessage(2);
	}
}
