/*
 * Runs the recharge request with fee 0.0, type 2 and the card text read when the task starts; the
 * result comes back through resultHandler.
 */
package com.oblerix.app_android.view.profile;

class RechargeTask implements Runnable {
    final CardConfirmClickListener confirmListener;

    RechargeTask(CardConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void run() {
        this.confirmListener.fragment.recharge(0.0D, 2, this.confirmListener.fragment.cardInput.getText().toString());
    }
}
