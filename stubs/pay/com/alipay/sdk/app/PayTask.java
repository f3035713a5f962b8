package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (billing, not rebuilt here): it takes the app's order
 * string and answers unpaid, as the SDK does when the user leaves the cashier (status 6001).
 * Only a test's own call to setResultStatus makes it answer otherwise.
 */
public class PayTask {

	private static String resultStatus = "6001";

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	/**
	 * showLoading and the Activity are ignored. The SDK uses them to show its loading view.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		String memo = "9000".equals(resultStatus) ? "" : "用户取消";
		String result = "9000".equals(resultStatus) ? orderInfo + "&success=\"true\"" : "";
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
