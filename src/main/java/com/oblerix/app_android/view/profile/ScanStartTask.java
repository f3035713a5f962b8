package com.oblerix.app_android.view.profile;

class ScanStartTask implements Runnable {
    final MeterDetailFragment owner;

    ScanStartTask(MeterDetailFragment ownerFrag) {
        this.owner = ownerFrag;
    }

    @Override
    public void run() {
        // Despite the class name, this only releases the binding.
        owner.releaseBinding();
    }
}
