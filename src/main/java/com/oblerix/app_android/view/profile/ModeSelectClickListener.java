package com.oblerix.app_android.view.profile;

import android.content.DialogInterface;

import com.oblerix.app_android.util.FastClickGuard;

class ModeSelectClickListener implements DialogInterface.OnClickListener {
    final MeterDetailFragment owner;

    ModeSelectClickListener(MeterDetailFragment paramDeviceSyncController) {
        this.owner = paramDeviceSyncController;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        if (FastClickGuard.isFastClick())
            return;
        if (paramInt >= 0) {
            this.owner.meterMode = paramInt;
            this.owner.pendingSwitch = 1;
            this.owner.toggleValve();
        }
    }
}
