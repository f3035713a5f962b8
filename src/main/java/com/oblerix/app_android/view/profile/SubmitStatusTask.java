/*
 * Runs OrderSubmitFragment.submitOrder off the UI thread and posts its int result, unchanged, as
 * the message code to the fragment's result handler.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;

class SubmitStatusTask implements Runnable {
    final OrderSubmitFragment fragment;

    SubmitStatusTask(OrderSubmitFragment orderSubmitFragment) {
        this.fragment = orderSubmitFragment;
    }

    @Override
    public void run() {
        int result = this.fragment.submitOrder();
        Message message = new Message();
        message.what = result;
        this.fragment.resultHandler.sendMessage(message);
    }
}
