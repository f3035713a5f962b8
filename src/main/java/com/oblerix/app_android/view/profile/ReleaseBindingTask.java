/*
 * Calls owner.releaseBinding() on whichever thread runs it; no result is reported here.
 */
package com.oblerix.app_android.view.profile;

class ReleaseBindingTask implements Runnable {
    final MeterDetailFragment owner;

    ReleaseBindingTask(MeterDetailFragment ownerFrag) {
        this.owner = ownerFrag;
    }

    @Override
    public void run() {
        owner.releaseBinding();
    }
}
