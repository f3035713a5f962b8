/*
 * Sets ServerApi's context, blocks on syncUserMessages, then posts 100014 to owner.messageHandler;
 * SyncHandler answers that code by recounting messages and updating the badge.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;

import com.oblerix.app_android.util.ServerApi;

/** Background task: refresh messages and post data-ready notification */
class DeviceInitTask implements Runnable {
    final MyDeviceFragment owner;

    DeviceInitTask(MyDeviceFragment ownerFrag) {
        this.owner = ownerFrag;
    }

    @Override
    public void run() {
        // The context is set before the static sync call, so syncUserMessages runs with the
        // application context already in place.
        ServerApi.setContext(owner.mainActivity.getApplicationContext());
        ServerApi.syncUserMessages();
        Message message = new Message();
        message.what = 100014;
        owner.messageHandler.sendMessage(message);
    }
}
