/*
 * Ends a successful recharge: any button of the result dialog, since which is not checked, posts
 * message 100000 to the main handler, the same code the fragment's back control sends.
 */
package com.oblerix.app_android.view.profile;

import android.content.DialogInterface;
import android.os.Message;

class ResultDialogClickListener implements DialogInterface.OnClickListener {
    final ResultHandler resultHandler;

    ResultDialogClickListener(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        Message msg = new Message();
        msg.what = 100000;
        this.resultHandler.fragment.activity.getMainHandler().sendMessage(msg);
    }
}
