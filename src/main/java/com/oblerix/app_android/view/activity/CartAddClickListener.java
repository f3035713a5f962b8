/*
 * Increments one cart row's quantity when its plus button is tapped, writes the new count back to
 * the item as text, shows it in the row and recomputes the cart total.
 */
package com.oblerix.app_android.view.activity;

import android.view.View;
import android.widget.TextView;

class CartAddClickListener implements View.OnClickListener {
	
	final CartItemAdapter adapter;
	private final CartItem item;
	private final TextView quantityView;
	
	CartAddClickListener(CartItemAdapter adapter, CartItem item, TextView quantityView) {
		this.adapter = adapter;
		this.item = item;
		this.quantityView = quantityView;
	}
	
	@Override
	public void onClick(View v) {
		// The quantity is stored as a string, so it is parsed, incremented and formatted back. For
		// example, "3" becomes "4". A non-numeric value makes parseInt throw.
		int quantity = Integer.parseInt(item.quantity);
		quantity = quantity + 1;
		item.quantity = Integer.toString(quantity);
		quantityView.setText("" + item.quantity);
		
		adapter.owner.updateTotal();
	}

}
