/*
 * Runs on a worker thread and loads "all" wallet records. It then posts an empty message, so the
 * list refreshes even when loading fails.
 */
package com.oblerix.app_android.view.profile;

//加载全部统计
class LoadAllRecordsRunnable implements Runnable{

    final WalletDetailFragment owner;

    LoadAllRecordsRunnable(WalletDetailFragment owner){
        this.owner = owner;
    }

    @Override
    public void run(){
        this.owner.loadWalletRecords("all");
        this.owner.handler.sendEmptyMessage(0);
    }
}
