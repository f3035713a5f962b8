/*
 * Loads "year" records on a worker thread. The -8 failure result of loadWalletRecords is ignored,
 * and the empty message still refreshes the list.
 */
package com.oblerix.app_android.view.profile;

//加载年统计
class LoadYearRecordsRunnable implements Runnable{

    final WalletDetailFragment owner;

    LoadYearRecordsRunnable(WalletDetailFragment owner){
        this.owner = owner;
    }

    @Override
    public void run(){
        this.owner.loadWalletRecords("year");
        this.owner.handler.sendEmptyMessage(0);
    }
}
