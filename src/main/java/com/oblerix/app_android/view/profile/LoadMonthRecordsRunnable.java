/*
 * Worker-thread job for the month button. The empty message queues behind any record list that
 * loadWalletRecords has posted, so the refresh is handled last.
 */
package com.oblerix.app_android.view.profile;

//加载月统计
class LoadMonthRecordsRunnable implements Runnable{

    final WalletDetailFragment owner;

    LoadMonthRecordsRunnable(WalletDetailFragment owner){
        this.owner = owner;
    }

    @Override
    public void run(){
        this.owner.loadWalletRecords("month");
        this.owner.handler.sendEmptyMessage(0);
    }
}
