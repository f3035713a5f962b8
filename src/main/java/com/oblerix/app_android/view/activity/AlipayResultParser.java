package com.oblerix.app_android.view.activity;

/**
 * 解析支付宝返回的结果, 形如 resultStatus={9000};memo={...};result={...},
 * 取出 resultStatus 的状态码交给支付结果页面.
 */
class AlipayResultParser {
	final BLShopPayOrderActivity activity;
	private final String rawResult;
	private String status = "";

	AlipayResultParser(BLShopPayOrderActivity activity, String rawResult) {
		this.activity = activity;
		this.rawResult = rawResult;
	}

	void parse() {
		String[] parts = rawResult.split(";");
		for (String part : parts) {
			if (part.startsWith("resultStatus={")) {
				status = part.substring("resultStatus={".length(), part.lastIndexOf("}"));
			}
		}
	}

	String getStatus() {
		return status;
	}
}
