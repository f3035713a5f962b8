/*
 * Calls the fragment's loadGoods and signals its handler: status 0 sends message 0 at once, -1
 * sends -1 after 600 ms, and any other status sends -8 after 600 ms.
 */
package com.oblerix.app_android.view.profile;

class BillLoadTask implements Runnable {

    BillLoadTask(BillPayFragment billPayFragment) {
        fragment = billPayFragment;
    }

    public void run() {
        int status = fragment.loadGoods();
        if (status == 0)
            fragment.handler.sendEmptyMessage(0);
        else
        if (status ==  - 1)
            fragment.handler.sendEmptyMessageDelayed(-1, 600L);
        else
            fragment.handler.sendEmptyMessageDelayed(-8, 600L);
    }

    final BillPayFragment fragment;
}
