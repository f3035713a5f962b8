/*
 * Removes one checked-out item from the cart on a background thread. The result of deleteCartItem
 * is ignored and no message is posted.
 */
package com.oblerix.app_android.view.activity;

class CheckoutRunnable implements Runnable {
	
	final CartCheckoutClickListener listener;
	private final String itemId;
	
	CheckoutRunnable(CartCheckoutClickListener listener, String itemId) {
		this.listener = listener;
		this.itemId = itemId;
	}

	@Override
	public void run() {
		listener.activity.deleteCartItem(itemId);
	}

}
