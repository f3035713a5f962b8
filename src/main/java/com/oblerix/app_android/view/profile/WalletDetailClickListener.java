/*
 * Posts message 400009 to the main activity's handler when tapped, leaving any screen change to
 * that handler.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

class WalletDetailClickListener implements View.OnClickListener {
	final WalletFragment walletFragment;

	WalletDetailClickListener(WalletFragment walletFragment) {
		super();
		this.walletFragment = walletFragment;
	}

	public void onClick(View v) {
		Message msg = new Message();
		msg.what = 400009;
		walletFragment.activity.getHandler().sendMessage(msg);
	}
}
