/*
 * Stores the delivery type picked in a list dialog and shows its label; the option order must
 * match ConfirmHandler, which treats index 1 as the second send type.
 */
package com.oblerix.app_android.view.activity;

import android.content.DialogInterface;

/**
 * 选择配送方式
 */
class SendTypeListener implements DialogInterface.OnClickListener {
	
	final BLShopConfirmOrderActivity activity;
	
	private final String[] options;
	
	SendTypeListener(BLShopConfirmOrderActivity activity,
						String[] options) {
		this.activity = activity;
		this.options = options;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// List items pass an index of 0 or more, while dialog buttons pass negative constants, so
		// button taps change nothing.
		if (which >= 0) {
			activity.expressType = which;
			activity.sendTypeText.setText(options[activity.expressType]);
		}
	}
}
