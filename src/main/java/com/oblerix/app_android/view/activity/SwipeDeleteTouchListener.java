/*
 * Tells taps from horizontal swipes on a manage-address row. A tap opens the edit screen. A
 * leftward swipe shows the delete button, and a rightward swipe hides it again.
 */
package com.oblerix.app_android.view.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;

class SwipeDeleteTouchListener implements View.OnTouchListener{
	final AddressListAdapter adapter;
	private final int position;

	SwipeDeleteTouchListener(AddressListAdapter adapter, int position) {
			this.adapter = adapter;
			this.position=position;
		}
	public boolean onTouch(View v, MotionEvent event) {
		// 左右滑动事件监听
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// downX and upX live on the adapter, so all rows share one gesture state.
			adapter.downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			adapter.upX = event.getX();
			// Movement under 30 px between down and up counts as a tap. For example, down 200 and
			// up 210 differ by 10, so the edit screen opens with request code 0.
			if (Math.abs(adapter.upX - adapter.downX) < 30) {
				// 只执行点击操作
				// 跳转到编辑收货地址的页面
				AppUtils.startActivityForResultWithData(adapter.activity,
						BLShopCreateAndEditAddressActivity.class, 0,
						adapter.activity.addresses.get(position));
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// upX is updated on every move, so the check below uses the total drag since down.
			adapter.upX = event.getX();
			// 打开删除按钮
			if (adapter.downX - adapter.upX > 30) {
				((Button) v
						.findViewById(R.id.btn_blshopmanageaddr_delete))
						.setVisibility(View.VISIBLE);
				// The swiped row is recorded before the list refresh, so the adapter can keep only
				// that row's delete button open.
				adapter.selectedPosition = position;
				adapter.notifyDataSetChanged();
			}
			// 隐藏删除按钮
			if (adapter.upX - adapter.downX > 30) {
				((Button) v
						.findViewById(R.id.btn_blshopmanageaddr_delete))
						.setVisibility(View.GONE);
				// Swiping right by more than 30 px clears the open row, using -1 as the
				// no-selection value.
				adapter.selectedPosition = -1;
			}
		}
		// Every event is consumed, so the row gets no separate click or long-click events.
		return true;
	}
}
