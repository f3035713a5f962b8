package com.oblerix.app_android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

// 确定地址的监听类,用于将选中的地址的内容传递给上个页面.
class ConfirmAddressClickListener implements View.OnClickListener{

	final BLShopSelectAddressActivity activity;

	ConfirmAddressClickListener(BLShopSelectAddressActivity activity) {
			this.activity=activity;
		}

	public void onClick(View v) {
		// 将选中的地址的内容传递给下个页面
		Intent intent = new Intent();
		Bundle bd = new Bundle();
		// The selected index is static, so it can outlive a shorter address list; here it is reset
		// to 0 when out of range. With an empty list no address is returned.
		if (BLShopSelectAddressActivity.selectedIndex > activity.addresses.size() - 1) {
			// 如果选中的下标超出列表范围,则默认选择第一条
			BLShopSelectAddressActivity.selectedIndex = 0;
		}
		// "retrunResult" is the key the calling page reads, so its spelling must stay as it is.
		if (activity.addresses.size() > 0)
			bd.putSerializable("retrunResult",
				activity.addresses
						.get(BLShopSelectAddressActivity.selectedIndex));
		intent.putExtras(bd);
		activity.setResult(0, intent);
		activity.finish();
	}
}
