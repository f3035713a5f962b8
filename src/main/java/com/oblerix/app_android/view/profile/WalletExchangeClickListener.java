package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

class WalletExchangeClickListener implements View.OnClickListener {
	final WalletFragment walletFragment;

	WalletExchangeClickListener(WalletFragment p0) {
		super();
		walletFragment = p0;
	}

	public void onClick(View p0) {
		Message msg = new Message();
		msg.what = 400009;
		walletFragment.activity.getHandler().sendMessage(msg);
	}
}
