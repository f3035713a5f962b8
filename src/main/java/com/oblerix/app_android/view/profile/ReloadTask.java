/*
 * Repeats the load with the dates now shown, on a worker thread, then posts message 0 to refresh
 * the list.
 */
package com.oblerix.app_android.view.profile;

class ReloadTask implements Runnable 
{

    public void run() {
        fragment.loadRecords(1, 200);
        fragment.handler.sendEmptyMessage(0);
    }

    final CzDetailFragment fragment;

    ReloadTask(CzDetailFragment czdetailfragment) {
        fragment = czdetailfragment;
    }
}
