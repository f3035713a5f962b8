/*
 * Implemented by the scanning screen; DecodeHandler calls handleDecode on a result and
 * drawViewfinder when scanning restarts.
 */
package com.oblerix.app_android.zxing.decoding;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.oblerix.app_android.zxing.view.ViewfinderView;

/**
 * 扫码界面, DecodeHandler把结果交给它
 */
public interface ScanCallback {

	ViewfinderView getViewfinder();

	Handler getHandler();

	void drawViewfinder();

	/**
	 * Called on the handler's thread, at most once per result, because the state leaves PREVIEW
	 * before it is called.
	 */
	void handleDecode(Result result, Bitmap barcode);

	void openUrl(String url);

	void onScanResult(int resultCode, Intent data);
}
