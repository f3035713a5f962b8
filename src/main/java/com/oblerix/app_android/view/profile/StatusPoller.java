package com.oblerix.app_android.view.profile;

class StatusPoller implements Runnable {

    StatusPoller(RechargeFragment2 rechargeFragment2) {
        monitor = rechargeFragment2;
    }

    public void run() {
        int status = monitor.loadGoods();
        if (status == 0)
            monitor.handler.sendEmptyMessage(0);
        else
        if (status ==  - 1)
            monitor.handler.sendEmptyMessageDelayed(-1, 600L);
        else
            monitor.handler.sendEmptyMessageDelayed(-8, 600L);
    }

    final RechargeFragment2 monitor;
}
