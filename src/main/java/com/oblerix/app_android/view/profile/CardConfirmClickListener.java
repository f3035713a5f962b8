/*
 * On the confirmation dialog's positive button, runs RechargeTask on a new thread so its network
 * request stays off the UI thread; other buttons start nothing.
 */
package com.oblerix.app_android.view.profile;

import android.content.DialogInterface;

class CardConfirmClickListener implements DialogInterface.OnClickListener {
    final RechargeFragment fragment;

    CardConfirmClickListener(RechargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

        if (which == DialogInterface.BUTTON_POSITIVE) {
            (new Thread(new RechargeTask(this))).start();
        }
    }
}
