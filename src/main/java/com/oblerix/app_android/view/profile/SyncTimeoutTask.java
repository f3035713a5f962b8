/*
 * Counts ticks of a running sync in the owner's waitTicks and gives up once the count passes 100.
 * At that point it disconnects through bleManager and posts 100007, which MessageHandler handles
 * by cancelling refreshTimer and ending the sync as failed.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;

import com.oblerix.app_android.util.FileLogger;

import java.util.TimerTask;

class SyncTimeoutTask extends TimerTask {
    final MeterDetailFragment owner;

    SyncTimeoutTask(MeterDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The check runs before the increment. Starting from 0, runs 1 to 101 raise waitTicks to
        // 101, and run 102 fires the timeout. waitTicks is not incremented after firing.
        if (this.owner.waitTicks > 100) {
            FileLogger.info("detailPage retryTimer refreshWaitingPercent > 100");
            this.owner.bleManager.disconnect();
            Message message = new Message();
            message.what = 100007;
            this.owner.uiHandler.sendMessage(message);
            return;
        }
        this.owner.waitTicks = (1 + this.owner.waitTicks);
    }
}
