/*
 * Posts message 100000 to the main activity's handler when tapped, using the activity reference
 * held by the wallet fragment.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

class WalletBackClickListener implements View.OnClickListener {
	final WalletFragment walletFragment;

	WalletBackClickListener(WalletFragment walletFragment) {
		super();
		this.walletFragment = walletFragment;
	}

	public void onClick(View v) {
		Message msg = new Message();
		msg.what = 100000;
		walletFragment.activity.getHandler().sendMessage(msg);
	}
}
