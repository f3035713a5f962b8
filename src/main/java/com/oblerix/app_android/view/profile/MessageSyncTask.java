/*
 * Syncs the user's messages through ServerApi after setting its context to the application
 * context, then posts 100014 to MyDeviceFragment's handler.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;

import com.oblerix.app_android.util.ServerApi;

class MessageSyncTask implements Runnable {
    final MyDeviceFragment owner;

    MessageSyncTask(MyDeviceFragment myDeviceFragment) {
        this.owner = myDeviceFragment;
    }

    @Override
    public void run() {
        ServerApi.setContext(this.owner.mainActivity.getApplicationContext());
        ServerApi.syncUserMessages();
        Message message = new Message();
        message.what = 100014;
        this.owner.messageHandler.sendMessage(message);
    }
}
