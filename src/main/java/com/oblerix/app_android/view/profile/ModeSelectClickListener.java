/*
 * Handles a tap on an item in a mode-selection dialog. After FastClickGuard filters repeated taps,
 * a non-negative item index is stored as the owner's meterMode, pendingSwitch is set to 1 and
 * toggleValve runs. Negative which values, which Android uses for dialog buttons, change nothing.
 */
package com.oblerix.app_android.view.profile;

import android.content.DialogInterface;

import com.oblerix.app_android.util.FastClickGuard;

class ModeSelectClickListener implements DialogInterface.OnClickListener {
    final MeterDetailFragment owner;

    ModeSelectClickListener(MeterDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (FastClickGuard.isFastClick())
            return;
        if (which >= 0) {
            this.owner.meterMode = which;
            this.owner.pendingSwitch = 1;
            this.owner.toggleValve();
        }
    }
}
