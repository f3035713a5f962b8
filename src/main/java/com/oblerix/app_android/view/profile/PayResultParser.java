package com.oblerix.app_android.view.profile;

import com.oblerix.app_android.view.activity.AlipayResultParser;

/**
 * Reads the status code out of the string PayTask.pay returns, as the shop's pay screen does.
 */
class PayResultParser extends AlipayResultParser {

	PayResultParser(OrderPayFragment fragment, String rawResult) {
		super(rawResult);
	}
}
