/*
 * Wraps the one hardware camera behind a shared instance: init creates it once and get returns it,
 * or null if init was never called. openDriver opens the camera, attaches it to a surface and
 * starts the preview, and closeDriver undoes all of that. Between the two calls,
 * requestPreviewFrame hands exactly the next preview frame to a Handler through the shared
 * PreviewCallback, and the torch methods switch the flash mode.
 */
package com.oblerix.app_android.zxing.camera;

import java.io.IOException;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

/**
 * 摄像头: 打开、预览、取预览帧、闪光灯
 */
public final class CameraManager {

	/**
	 * Created only by init and never replaced, so the context passed to any later init call is
	 * ignored.
	 */
	private static CameraManager cameraManager;

	/**
	 * Non-null only between openDriver and closeDriver; every other method does nothing while it
	 * is null.
	 */
	private Camera camera;
	/**
	 * One callback is reused for every frame request, so each request overwrites the handler and
	 * message of the one before.
	 */
	private final PreviewCallback previewCallback = new PreviewCallback();

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager() {
	}

	/** 打开摄像头, 在holder上开始预览 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// While the camera is already open, further calls return at once without reattaching it to
		// the new holder.
		if (camera == null) {
			camera = Camera.open();
			// Camera.open gives null on a device with no back-facing camera, which is reported to
			// the caller as an IOException.
			if (camera == null) {
				throw new IOException();
			}
			camera.setPreviewDisplay(holder);
			// Rotates only what is drawn on the surface; the frame bytes passed to preview
			// callbacks keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.startPreview();
		}
	}

	/** 停止预览, 释放摄像头 */
	public void closeDriver() {
		if (camera != null) {
			// Clears any armed one-shot callback before stopping, so no frame is delivered after
			// release.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Resetting to null lets openDriver open the camera again later.
			camera = null;
		}
	}

	/** 下一帧预览送给handler, 消息what = message, obj = 帧数据, arg1/arg2 = 宽/高 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null) {
			previewCallback.setHandler(handler, message);
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	public void enableTorch() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void disableTorch() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String flashMode) {
		if (camera != null) {
			// Read-modify-write: the current parameters are fetched, only the flash mode is
			// changed, and all of them are written back.
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(flashMode);
			camera.setParameters(parameters);
		}
	}
}
