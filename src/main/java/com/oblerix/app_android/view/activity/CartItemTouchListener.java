/*
 * Tells a tap from a horizontal swipe on a cart row by comparing the x position at down with the
 * position at up or move. A tap opens the product detail screen. A left swipe reveals this row's
 * delete button and a right swipe hides it.
 */
package com.oblerix.app_android.view.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;

import org.apache.http.message.BasicNameValuePair;

class CartItemTouchListener implements View.OnTouchListener {
	
	final CartItemAdapter adapter;
	private final int position;
	
	CartItemTouchListener(CartItemAdapter adapter,  int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			adapter.downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			adapter.upX = event.getX();
			// Movement under 30 pixels counts as a tap. For example, down at 100 and up at 120
			// gives 20, which opens the detail screen with isFromCart set to "yes". Up at 50 gives
			// 50, which does not.
			if (Math.abs(adapter.upX-adapter.downX) < 30) {
				BasicNameValuePair idParam = new BasicNameValuePair("select_g_id", adapter.owner.cartItems.get(position).goodsId);
	            BasicNameValuePair isFromCartParam = new BasicNameValuePair("isFromCart", "yes"); 
	            AppUtils.startActivityWithParams( 
	            		adapter.owner,
	            		BLShopDetailActivity.class,
	                    idParam,
	                    isFromCartParam );
			}
			
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			adapter.upX = event.getX();

			// 显示删除的按钮
			if (adapter.downX - adapter.upX > 30) {// 距离
				Button delete = (Button) v.findViewById(R.id.btn_blshopcart_delete_item);
				delete.setVisibility(View.VISIBLE);
				adapter.selectedPosition = position;
				adapter.notifyDataSetChanged();
			}

			// 隐藏删除的按钮
			if (adapter.upX - adapter.downX > 30) {// 距离
				Button delete = (Button) v .findViewById(R.id.btn_blshopcart_delete_item);
				delete.setVisibility(View.GONE);
				adapter.selectedPosition = -1;
			} 
		}

		// Returning true consumes every event, so the row alone handles the whole gesture.
		return true;
	}

}
