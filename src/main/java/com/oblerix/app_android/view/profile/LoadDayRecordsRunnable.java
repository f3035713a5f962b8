/*
 * Worker-thread job for the day button. It loads "day" records, then posts an empty message; its
 * null obj makes WalletDetailHandler only refresh the adapter.
 */
package com.oblerix.app_android.view.profile;

//加载日统计
class LoadDayRecordsRunnable implements Runnable{

    final WalletDetailFragment owner;

    LoadDayRecordsRunnable(WalletDetailFragment owner){
        this.owner = owner;
    }

    @Override
    public void run(){
        this.owner.loadWalletRecords("day");
        this.owner.handler.sendEmptyMessage(0);
    }
}
