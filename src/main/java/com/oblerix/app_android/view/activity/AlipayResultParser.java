/*
 * parse splits the raw string on semicolons. For each part that starts with "resultStatus={" and
 * ends with "}", it keeps the text between them. For example, "resultStatus={6001};memo={x}" gives
 * "6001". A later match overwrites an earlier one, and null input leaves the status as "".
 */
package com.oblerix.app_android.view.activity;

/**
 * 解析支付宝返回的结果, 形如 resultStatus={9000};memo={...};result={...},
 * 取出 resultStatus 的状态码交给支付结果页面. 读不出时状态为 "".
 */
public class AlipayResultParser {
	private final String rawResult;
	private String status = "";

	AlipayResultParser(BLShopPayOrderActivity activity, String rawResult) {
		this(rawResult);
	}

	protected AlipayResultParser(String rawResult) {
		this.rawResult = rawResult;
	}

	public void parse() {
		if (rawResult == null)
			return;
		String key = "resultStatus={";
		for (String part : rawResult.split(";")) {
			if (part.startsWith(key) && part.endsWith("}")) {
				status = part.substring(key.length(), part.length() - 1);
			}
		}
	}

	public String getStatus() {
		return status;
	}
}
