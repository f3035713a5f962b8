/*
 * Advances the refresh progress once per timer tick on the Timer's thread and hands UI work to
 * messageHandler. Each tick raises refreshPercent by one and posts 100024; once it exceeds 100,
 * the link is dropped and 100007 is posted instead.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;

import com.oblerix.app_android.util.FileLogger;

import java.util.TimerTask;

class RetryTimerTask extends TimerTask {
    final MyDeviceFragment scanFragment;

    RetryTimerTask(MyDeviceFragment scanFragment) {
        this.scanFragment = scanFragment;
    }

    public void run() {
        // Starting from 0, ticks 1 to 101 raise the value to 101, and tick 102 is the first to
        // disconnect; later ticks repeat that until the timer is cancelled.
        if (this.scanFragment.refreshPercent > 100) {
            FileLogger.info("retryTimer refreshWaitingPercent > 100");
            this.scanFragment.bluetoothService.disconnect();
            Message msg = new Message();
            msg.what = 100007;
            this.scanFragment.messageHandler.sendMessage(msg);
        } else {
            ++this.scanFragment.refreshPercent;
            Message msg = new Message();
            msg.what = 100024;
            this.scanFragment.messageHandler.sendMessage(msg);
        }
    }

}
