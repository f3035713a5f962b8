/*
 * Removes a cart row when its delete button is tapped. It hides the revealed button and deletes
 * the item by its gmId on a background thread.
 */
package com.oblerix.app_android.view.activity;

import android.view.View;

class CartDeleteClickListener implements View.OnClickListener {
	
	final CartItemAdapter adapter;
	private final int position;
	
	CartDeleteClickListener(CartItemAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		// Setting this to -1 means no row shows a delete button on the next redraw.
		adapter.selectedPosition = -1;
		String itemId = adapter.owner.cartItems.get(position).gmId;
		new Thread( new CartDeleteRunnable(this, itemId, position)).start();
	}
	
}
