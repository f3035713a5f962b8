package com.oblerix.app_android.view.profile;

import android.content.DialogInterface;

class SyncErrorDialogListener implements DialogInterface.OnClickListener {
    final SyncHandler owner;

    /**
     * Retry button restarts the synchronization, any other button ends the refresh.
     *
     * @param syncHandler
     */
    SyncErrorDialogListener(SyncHandler syncHandler) {
        this.owner = syncHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Retry runs on a new thread because pushMeterInfo and uploadPushCommand do blocking work
        // off the UI thread.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            new Thread(new SyncRetryTask(this)).start();
        } else {
            // Only the cancel path clears refreshing; on retry the flag stays set until the result
            // message is handled.
            owner.owner.refreshing = false;
        }
    }
}
