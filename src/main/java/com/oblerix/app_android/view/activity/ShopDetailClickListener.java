/*
 * Opens the product detail screen for a tapped shop item. It reads the row position from the item
 * view's tag and passes the item's goodsId with isFromCart set to "no".
 */
package com.oblerix.app_android.view.activity;

import android.view.View;

import com.oblerix.app_android.util.AppUtils;

import org.apache.http.message.BasicNameValuePair;

class ShopDetailClickListener implements View.OnClickListener {
	
	final BLShopActivityHandler owner;
	private final View itemView;
	
	ShopDetailClickListener(BLShopActivityHandler owner, View itemView) {
		this.owner = owner;
		this.itemView = itemView;
	}
	
	@Override
	public void onClick(View v) {
		// The tag must hold an Integer position. It is read at click time, so the view reports
		// whichever row it is currently bound to.
		int position = (Integer) itemView.getTag();
		final GoodsItem item = owner.activity.goodsItems.get(position);
		
        BasicNameValuePair idParam = new BasicNameValuePair("select_g_id", item.goodsId);
        BasicNameValuePair isFromCartParam = new BasicNameValuePair("isFromCart", "no"); 
        AppUtils.startActivityWithParams( 
        		owner.activity,
        		BLShopDetailActivity.class,
                idParam,
                isFromCartParam );
	}

}
