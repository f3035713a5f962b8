package com.oblerix.app_android.view.profile;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final MessageHandler handler;

    RetryClickListener(MessageHandler paramMessageHandler) {
        this.handler = paramMessageHandler;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        if (paramInt == -1) {
            new Thread(new RetryRunnable(this)).start();
        }
    }
}
