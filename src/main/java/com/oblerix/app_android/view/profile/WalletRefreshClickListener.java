package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

class WalletRefreshClickListener implements View.OnClickListener {
	final WalletFragment walletFragment;

	WalletRefreshClickListener(WalletFragment p0) {
		super();
		walletFragment = p0;
	}

	public void onClick(View p0) {
		Message msg = new Message();
		msg.what = 100000;
		walletFragment.activity.getHandler().sendMessage(msg);
	}
}
