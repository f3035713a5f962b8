/*
 * Opens the address management screen when the profile's address label is tapped. It passes the
 * fragment's address list through AppUtils.startActivityWithData.
 */
package com.oblerix.app_android.view.profile;

import android.view.View;

import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.view.activity.BLShopManageAddressActivity;

class AddressManageClickListener implements View.OnClickListener {
	final ProfileUserInfoFragment fragment;

	AddressManageClickListener(ProfileUserInfoFragment fragment) {
		super();
		this.fragment = fragment;
	}

	public void onClick(View v) {
		AppUtils.startActivityWithData(fragment.activity, BLShopManageAddressActivity.class, fragment.addresses);
	}
}
