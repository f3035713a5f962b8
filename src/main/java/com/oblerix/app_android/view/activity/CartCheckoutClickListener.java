package com.oblerix.app_android.view.activity;

import android.view.View;

import com.oblerix.app_android.model.OrderGoods;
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
		ArrayList<OrderGoods> list = new ArrayList<OrderGoods>();
		for (int i = 0; i < activity.cartItems.size(); i++) {
			CartItem ci = activity.cartItems.get(i);
			if (ci.selected) {
				OrderGoods item = new OrderGoods();
				item.itemId = ci.itemId;
				item.description = ci.description;
				item.price = ci.price;
				item.goodsId = ci.goodsId;
				item.imageUrl = ci.imageUrl;
				item.goodsName = ci.goodsName;
				item.type= ci.type;
				item.remark= ci.remark;
				item.quantity = ci.quantity;
				list.add(item);
			}
		}

		if (list.size() > 0) {
			for (int i = 0; i < activity.cartItems.size(); i++) {
				final String itemId = (activity.cartItems.get(i)).itemId;
				new Thread( new CheckoutRunnable(this, itemId)).start();
			}
			
			activity.checkAllBox.setChecked(false);
			AppUtils.startActivityWithDataAndParams( 
	        		activity,
	        		BLShopConfirmOrderActivity.class,
	                list,
	                new BasicNameValuePair("orderNum", "") );
		}
	}

}
