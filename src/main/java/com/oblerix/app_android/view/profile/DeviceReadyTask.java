/*
 * Sets ServerApi's context, blocks on syncUserMessages, then posts 100015 to owner.uiHandler; the
 * message carries no result, so the handler learns only that the sync call returned.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;

import com.oblerix.app_android.util.ServerApi;

/**
 * Refreshes the user messages from the server, then notifies the handler.
 */
class DeviceReadyTask implements Runnable {
    final MeterDetailFragment owner;

    DeviceReadyTask(MeterDetailFragment ownerFrag) {
        this.owner = ownerFrag;
    }

    @Override
    public void run() {
        ServerApi.setContext(owner.mainActivity.getApplicationContext());
        ServerApi.syncUserMessages();

        Message message = new Message();
        message.what = 100015;
        owner.uiHandler.sendMessage(message);
    }
}
