/*
 * Handles the retry dialog that MessageHandler shows for 100027. Only the positive button starts a
 * RetryRunnable on a new thread; any other button leaves the sync ended.
 */
package com.oblerix.app_android.view.profile;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final MessageHandler handler;

    RetryClickListener(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            new Thread(new RetryRunnable(this)).start();
        }
    }
}
