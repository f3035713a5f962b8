/*
 * Returns the tapped address to the calling screen and closes the address picker. The address at
 * the tapped position goes into the result Intent, the result is set and the activity finishes.
 * The position is also stored in the static selectedIndex, which ConfirmAddressClickListener reads
 * later.
 */
package com.oblerix.app_android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

// 选择地址列表监听类
class AddressItemClickListener implements AdapterView.OnItemClickListener{
	final BLShopSelectAddressActivity activity;

	AddressItemClickListener(BLShopSelectAddressActivity activity) {
			this.activity=activity;
		}

	public void onItemClick(AdapterView<?> adapter, View v, int position, long l) {
		// 选中某一条地址,之后立刻返回页面,并附带返回必要的数据.
		Intent intent = new Intent();
		Bundle bd = new Bundle();
		// The key "retrunResult" must match the key the receiving screen reads, so keep its
		// spelling.
		bd.putSerializable("retrunResult",
				activity.addresses.get(position));
		intent.putExtras(bd);
		// Result code 0 is also what ConfirmAddressClickListener sets, so the receiver cannot tell
		// a tap from a confirm by the code.
		activity.setResult(0, intent);
		activity.finish();
		// This runs after finish(). finish() only schedules the close, so the static index is
		// still updated.
		BLShopSelectAddressActivity.selectedIndex = position;
	}
}
