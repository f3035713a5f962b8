package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's factory (billing, not rebuilt here). The API it makes answers
 * unpaid: WeChat is not on this device, so no request is sent and no pay result comes back.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public void unregisterApp() {
			}

			@Override
			public boolean sendReq(PayReq req) {
				// Never sends anything. The SDK hands the request to WeChat.
				return false;
			}
		};
	}
}
