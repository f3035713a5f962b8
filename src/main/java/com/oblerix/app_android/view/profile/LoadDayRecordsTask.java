/*
 * Started from onCreateView for the first load. It fetches "day" records off the UI thread, then
 * posts an empty message to refresh the list.
 */
package com.oblerix.app_android.view.profile;

/**
 * 首次加载日统计
 */

class LoadDayRecordsTask implements Runnable{

    final WalletDetailFragment owner;

    LoadDayRecordsTask(WalletDetailFragment owner){
        this.owner = owner;
    }

    @Override
    public void run(){
        this.owner.loadWalletRecords("day");
        this.owner.handler.sendEmptyMessage(0);
    }
}
