/*
 * Forwards one preview frame to the handler most recently set, as a message whose arg1 and arg2
 * are the preview width and height and whose obj is the frame bytes.
 */
package com.oblerix.app_android.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;

class PreviewCallback implements Camera.PreviewCallback {

	private Handler handler;
	private int message;

	void setHandler(Handler handler, int message) {
		this.handler = handler;
		this.message = message;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (handler != null) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
			// Clearing the handler means each setHandler call yields at most one message, even if
			// the camera calls back again.
			handler = null;
		}
	}
}
