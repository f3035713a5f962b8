/*
 * Applies wallet loads on the handler's thread. A message carrying a list replaces walletRecords,
 * and every message, including the runnables' empty ones, refreshes the adapter.
 */
package com.oblerix.app_android.view.profile;

import android.os.Handler;
import android.os.Message;

class WalletDetailHandler extends Handler {

    WalletDetailHandler(WalletDetailFragment owner){
        this.owner = owner;
    }

    final WalletDetailFragment owner;

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (msg.obj != null) {
            this.owner.walletRecords.clear();
            this.owner.walletRecords.addAll((java.util.List<WalletDetailRecord>) msg.obj);
        }
        this.owner.adapter.notifyDataSetChanged();
    }
}
