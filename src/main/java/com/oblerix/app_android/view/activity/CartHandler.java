/*
 * Applies cart changes on the handler's thread. Message 0 removes the row at arg1 and rebuilds
 * selectedFlags. Message 1 follows a reload and either shows the empty layout or installs a fresh
 * adapter with cleared flags.
 */
package com.oblerix.app_android.view.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class CartHandler extends Handler {
	
	final BLShopCartActivity activity;
	
	CartHandler(BLShopCartActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.cartItems.remove(msg.arg1);
			// selectedFlags must match the length of cartItems. It is rebuilt from each item's
			// selected field because removal shifts indices. For example, removing row 1 of 3
			// moves the old row 2 to index 1.
			activity.selectedFlags = new int[activity.cartItems.size()];
			for (int i = 0; i < activity.selectedFlags.length; i++)
				activity.selectedFlags[i] = activity.cartItems.get(i).selected ? 1 : 0;
			activity.updateTotal();
			activity.adapter.notifyDataSetChanged();
			break;

		case 1:
			if (activity.cartItems.size() <= 0) {
				activity.selectedFlags = null;
				activity.emptyLayout.setVisibility(View.VISIBLE);
				activity.listView.setVisibility(View.GONE);
								
			} else {
				
				// A new int array starts at all zeros, so after a reload no row is flagged as
				// selected.
				activity.selectedFlags = new int[activity.cartItems.size()];
				activity.emptyLayout.setVisibility(View.GONE);
				activity.adapter = new CartItemAdapter(activity);
				activity.listView.setAdapter(activity.adapter);
				activity.updateTotal();
			} 
			break;

		default:
			break;
		}
	}

}
