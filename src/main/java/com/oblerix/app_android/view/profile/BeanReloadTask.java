/*
 * Reloads the user's bean count and the two bean system parameters, then sends code 1 to the
 * fragment's result handler. In SubmitResultHandler, that code redraws the bean label and the
 * price.
 */
package com.oblerix.app_android.view.profile;

import com.oblerix.app_android.util.ServerApi;

class BeanReloadTask implements Runnable {
    final OrderSubmitFragment fragment;

    BeanReloadTask(OrderSubmitFragment orderSubmitFragment) {
        this.fragment = orderSubmitFragment;
    }

    @Override
    public void run() {
        this.fragment.loadUserBeans();
        // ServerApi gets the application context, not the activity, before the two parameter syncs
        // run.
        ServerApi.setContext(this.fragment.activity.getApplicationContext());
        ServerApi.syncSysParam("useBeanPercent");
        ServerApi.syncSysParam("BeanExchangeRate");
        this.fragment.resultHandler.sendEmptyMessage(1);
    }
}
