package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's API (billing, not rebuilt here): registration and the pay request.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	void unregisterApp();

	/**
	 * The SDK's sendReq takes any BaseReq, not only PayReq.
	 */
	boolean sendReq(PayReq req);
}
