/*
 * Click handler that asks AppUtils to open BLShopCreateAndEditAddressActivity from the parent
 * address-management activity, passing 0 and null as the last two arguments.
 */
package com.oblerix.app_android.view.activity;

import android.view.View;

import com.oblerix.app_android.util.AppUtils;

class AddressAddClickListener implements View.OnClickListener {

	/** 父亲Activity,指向唯一目标 */
	final BLShopManageAddressActivity activity;
	
	/**
	 * 构造器
	 * @param activity 父亲Activity的引用
	 */
	AddressAddClickListener(final BLShopManageAddressActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		AppUtils.startActivityForResultWithData(activity, BLShopCreateAndEditAddressActivity.class, 0, null);
	}

}
