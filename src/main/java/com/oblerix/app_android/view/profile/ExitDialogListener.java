/*
 * Listens for MyDeviceFragment's dialog buttons. Only the positive button acts, posting 9999 to
 * the main activity's handler; other buttons do nothing. It behaves exactly like
 * ReturnDialogListener.
 */
package com.oblerix.app_android.view.profile;

import android.content.DialogInterface;
import android.os.Message;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final MyDeviceFragment owner;

    ExitDialogListener(MyDeviceFragment myDeviceFragment) {
        this.owner = myDeviceFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Message message = new Message();
            message.what = 9999;
            this.owner.mainActivity.getMainHandler().sendMessage(message);
        }
    }
}
