/*
 * On a worker thread, requests records with begin count 1 and end count 200, then posts an empty
 * message 0 so the list refreshes.
 */
package com.oblerix.app_android.view.profile;

class InitialLoader implements Runnable 
{

    public void run() {
        fragment.loadRecords(1, 200);
        fragment.handler.sendEmptyMessage(0);
    }

    final CzDetailFragment fragment;

    InitialLoader(CzDetailFragment czdetailfragment) {
        fragment = czdetailfragment;
    }
}
