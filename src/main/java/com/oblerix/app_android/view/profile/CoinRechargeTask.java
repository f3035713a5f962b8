/*
 * Calls owner.rechargeByCoin with the device's balanceSnapshot off the calling thread, then posts
 * the returned string unchanged, as the obj of message 100026, to owner.uiHandler.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;

class CoinRechargeTask implements Runnable {
    final MeterDetailFragment owner;

    CoinRechargeTask(MeterDetailFragment ownerFrag) {
        this.owner = ownerFrag;
    }

    @Override
    public void run() {
        String rechargeResult = owner.rechargeByCoin(this.owner.deviceInfo.balanceSnapshot);

        Message message = new Message();
        message.obj = rechargeResult;
        message.what = 100026;

        owner.uiHandler.sendMessage(message);
    }
}
