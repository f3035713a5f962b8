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
		for (int i = 0; i < activity.cartItems.size(); i++) {
			CartItem ci = activity.cartItems.get(i);
			if (ci.selected) {
				GoodsItem item = new GoodsItem();
				item.goodsId = ci.gmId;
				item.description = ci.description;
				item.price = ci.gmFPrice;
				item.goodId = ci.goodsId;
				item.imageUrl = ci.imageUrl;
				item.goodsName = ci.gmName;
				item.type= ci.type;
				item.remark= ci.remark;
				item.count = ci.quantity;
				list.add(item);
			}
		}

		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				final String itemId = list.get(i).goodsId;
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
