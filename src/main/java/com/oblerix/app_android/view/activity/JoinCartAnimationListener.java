/*
 * Finishes the add-to-cart flight: when the animation ends, it hides the animation view and starts
 * RefreshDetailTask on a new thread so the cart is refetched and the badge is updated.
 */
package com.oblerix.app_android.view.activity;

import android.view.View;
import android.view.animation.Animation;

class JoinCartAnimationListener implements Animation.AnimationListener {
	final DetailHandler handler;

	JoinCartAnimationListener(DetailHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		handler.activity.joinCartAnimView.setVisibility(View.GONE);
		// The fetch runs off the UI thread; the listener passes itself so the task can reach the
		// activity through the handler.
		new Thread(new RefreshDetailTask(this)).start();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
