/*
 * Gathers the selected cart rows into GoodsItem objects, deletes each one from the cart on its own
 * background thread, unchecks select-all and opens the order confirmation screen with the list.
 * Nothing happens when no row is selected.
 */
package com.oblerix.app_android.view.activity;

import android.view.View;

import com.oblerix.app_android.model.GoodsItem;
import com.oblerix.app_android.util.AppUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

class CartCheckoutClickListener implements View.OnClickListener {
	
	final BLShopCartActivity activity;
	
	CartCheckoutClickListener(BLShopCartActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		ArrayList<GoodsItem> list = new ArrayList<GoodsItem>();
		// Selection is read from each CartItem's selected field, not from selectedFlags.
		for (int i = 0; i < activity.cartItems.size(); i++) {
			CartItem cartItem = activity.cartItems.get(i);
			if (cartItem.selected) {
				GoodsItem item = new GoodsItem();
				// The cart's gmId becomes goodsId, while the cart's goodsId goes into goodId. The
				// quantity is carried over as a string in count.
				item.goodsId = cartItem.gmId;
				item.description = cartItem.description;
				item.price = cartItem.gmFPrice;
				item.goodId = cartItem.goodsId;
				item.imageUrl = cartItem.imageUrl;
				item.goodsName = cartItem.gmName;
				item.type= cartItem.type;
				item.remark= cartItem.remark;
				item.count = cartItem.quantity;
				list.add(item);
			}
		}

		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				final String itemId = list.get(i).goodsId;
				// Each deletion runs on a separate thread. The confirmation screen opens without
				// waiting for any of them to finish.
				new Thread( new CheckoutRunnable(this, itemId)).start();
			}
			
			activity.selectAllBox.setChecked(false);
			AppUtils.startActivityWithDataAndParams( 
	        		activity,
	        		BLShopConfirmOrderActivity.class,
	                list,
	                new BasicNameValuePair("orderNum", "") );
		}
	}

}
