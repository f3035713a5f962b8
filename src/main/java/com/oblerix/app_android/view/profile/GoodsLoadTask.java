/*
 * Fetches goods on a worker thread, then posts message 1 to refreshHandler to redraw the rows
 * there; it posts even when loading failed.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;

class GoodsLoadTask implements Runnable {
    final RechargeFragment fragment;

    GoodsLoadTask(RechargeFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        this.fragment.loadGoodsInfo();

        Message msg = new Message();
        msg.what = 1;
        this.fragment.refreshHandler.sendMessage(msg);
    }
}
