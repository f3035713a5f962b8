package com.oblerix.app_android.view.profile;

import android.os.Handler;
import android.os.Message;

class WalletDetailHandler extends Handler {

    WalletDetailHandler(WalletDetailFragment owner){
        this.owner = owner;
    }

    final WalletDetailFragment owner;

    @Override
    public void handleMessage(Message msg) {
        this.owner.adapter.notifyDataSetChanged();
    }
}
