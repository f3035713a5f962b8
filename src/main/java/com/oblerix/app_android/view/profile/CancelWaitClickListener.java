/*
 * Cancels a BLE wait from a button tap. It winds down any refresh still running, then stops
 * scanning, drops the connection, halts the progress timer and closes the wait dialog, leaving the
 * fragment's shared flags and counter reset for the next attempt.
 */
package com.oblerix.app_android.view.profile;

import android.view.View;

class CancelWaitClickListener implements View.OnClickListener {
    final MyDeviceFragment scanFragment;

    CancelWaitClickListener(MyDeviceFragment scanFragment) {
        this.scanFragment = scanFragment;
    }

    @Override
    public void onClick(View view) {
        // a refresh still running is given up: its controls are unlocked before the cleanup below
        if (this.scanFragment.refreshing) {
            this.scanFragment.finishRefresh(false);
            this.scanFragment.refreshing = false;
        }
        if (! this.scanFragment.refreshing) {
            this.scanFragment.linkingDone = false;
            this.scanFragment.refreshing = false;

            // The pending timeout runnable is removed so it cannot fire after the user has
            // cancelled; the step is skipped when no timeout task exists.
            if (this.scanFragment.refreshTimeoutTask != null) {
                this.scanFragment.handler.removeCallbacks(this.scanFragment.refreshTimeoutTask);
            }

            this.scanFragment.setScanning(false);
            this.scanFragment.bluetoothService.disconnect();
            // A cancelled java.util.Timer accepts no further tasks, so any later refresh needs a
            // new Timer.
            this.scanFragment.refreshTimer.cancel();
            this.scanFragment.refreshPercent = 0;

            this.scanFragment.refreshDialog.dismiss();
        }
    }
}
