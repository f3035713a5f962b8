/*
 * Handles a choice in the goods-type list dialog on BLShopDetailActivity, storing the chosen index
 * and showing that item's model.
 */
package com.oblerix.app_android.view.activity;

import android.content.DialogInterface;

class ShopDetailItemClickListener implements android.content.DialogInterface.OnClickListener {
	final BLShopDetailActivity activity;
	ShopDetailItemClickListener(BLShopDetailActivity detailActivity)
	{
		activity = detailActivity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dialog buttons report negative constants, so only list-item taps, which give an index of
		// 0 or more, change the selection.
		if(which>=0)
		{
			activity.selectedIndex = which;
			activity.goodTypeText.setText(activity.goodInfos.get(activity.selectedIndex).model);
			
		}
		
	}

}
