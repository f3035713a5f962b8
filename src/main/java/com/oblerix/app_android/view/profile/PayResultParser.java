package com.oblerix.app_android.view.profile;

/**
 * Reads the status code out of the string PayTask.pay returns, for example
 * resultStatus={9000};memo={...};result={...}. An unreadable string leaves the status "".
 */
class PayResultParser {

	private final String result;
	private String status = "";

	PayResultParser(OrderPayFragment k, String r) {
		result = r;
	}

	void parse() {
		if (result == null)
			return;
		String key = "resultStatus={";
		for (String part : result.split(";")) {
			if (part.startsWith(key) && part.endsWith("}")) {
				status = part.substring(key.length(), part.length() - 1);
			}
		}
	}

	String getStatus() {
		return status;
	}
}
