package com.oblerix.app_android.view.profile;

import android.os.Message;

/**
 * Runs the blocking submitOrder() off the UI thread and forwards its return code unchanged as
 * message.what.
 */
class SubmitStatusTask implements Runnable {
    final OrderSubmitFragment this$0;

    SubmitStatusTask(OrderSubmitFragment orderSubmitFragment) {
        this.this$0 = orderSubmitFragment;
    }

    @Override
    public void run() {
        int submitOrder = this.this$0.submitOrder();
        Message message = new Message();
        message.what = submitOrder;
        this.this$0.resultHandler.sendMessage(message);
    }
}
