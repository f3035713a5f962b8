/*
 * Opens the manage-address screen with request code 0 and passes the current address list along as
 * its data.
 */
package com.oblerix.app_android.view.activity;

import android.view.View;

import com.oblerix.app_android.util.AppUtils;

class ManageAddressClickListener implements View.OnClickListener{
	final BLShopSelectAddressActivity activity;

	ManageAddressClickListener(BLShopSelectAddressActivity activity) {
			this.activity=activity;
		}
	
	public void onClick(View v) {
		// 跳转到管理收货地址页面
		AppUtils.startActivityForResultWithData(activity,
				BLShopManageAddressActivity.class, 0, activity.addresses);
	}
}
