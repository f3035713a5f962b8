/*
 * On a worker thread, refetches the cart into the activity and then posts code 2 to the activity's
 * handler; in DetailHandler, code 2 updates the badge count.
 */
package com.oblerix.app_android.view.activity;

class RefreshDetailTask implements Runnable {
	final JoinCartAnimationListener listener;

	RefreshDetailTask(JoinCartAnimationListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.handler.activity.fetchShoppingCart(); // 获取购物车
		listener.handler.activity.handler.sendEmptyMessage(2);
	}
}
