/*
 * Handles message 1 from GoodsLoadTask by redrawing the goods rows and clearing the card field on
 * the thread the handler was created on; other codes are ignored.
 */
package com.oblerix.app_android.view.profile;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
    final RechargeFragment fragment;

    RefreshHandler(RechargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.fragment.refreshGoodsViews();
                this.fragment.cardInput.setText("");
            default:
                break;
        }
    }
}
