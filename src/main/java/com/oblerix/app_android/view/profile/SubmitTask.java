/*
 * Runs on a worker thread: submits the feedback, then passes the result code to the fragment's
 * handler for display.
 */
package com.oblerix.app_android.view.profile;

class SubmitTask implements Runnable {
    final SubmitClickListener listener;

    SubmitTask(SubmitClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        int result = listener.owner.submitFeedback();
        listener.owner.handler.sendEmptyMessage(result);
    }
}
