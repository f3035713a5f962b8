/*
 * On the positive button, queues message code 9999 on the main activity's handler, so the reaction
 * runs on that handler's thread; a click on any other button sends nothing.
 */
package com.oblerix.app_android.view.profile;

import android.content.DialogInterface;
import android.os.Message;

class BleWarnDialogListener implements DialogInterface.OnClickListener {
    final MyDeviceFragment scanFragment;

    BleWarnDialogListener(MyDeviceFragment scanFragment) {
        this.scanFragment = scanFragment;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Message msg = new Message();
            msg.what = 9999;
            this.scanFragment.mainActivity.getMainHandler().sendMessage(msg);
        }
    }
}
