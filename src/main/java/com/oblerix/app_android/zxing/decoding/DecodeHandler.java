/*
 * Drives scanning as a loop of messages on the handler's thread. The constructor asks for a frame,
 * PreviewCallback posts DECODE, and a DecodeTask on a new thread answers with DECODE_SUCCEEDED or
 * DECODE_NOTHING. An empty result asks for the next frame. A result moves the state to SUCCESS and
 * goes to the ScanCallback, and no more frames are requested until a restart message arrives. quit
 * sets DONE, and every case checks the state first, so messages that arrive after quit are
 * ignored.
 */
package com.oblerix.app_android.zxing.decoding;

import java.util.Hashtable;
import java.util.Vector;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.oblerix.app_android.R;
import com.oblerix.app_android.zxing.camera.CameraManager;

/**
 * 取预览帧, 在工作线程解码, 结果在主线程交给ScanCallback
 */
public final class DecodeHandler extends Handler {

	/** 预览帧到达: obj = 帧数据, arg1/arg2 = 宽/高 */
	static final int DECODE = 1;
	/** 解码成功: obj = DecodeTask */
	static final int DECODE_SUCCEEDED = 2;
	/** 本帧没有二维码 */
	static final int DECODE_NOTHING = 3;

	/**
	 * PREVIEW means frames are being requested and decoded, SUCCESS means a result is waiting for
	 * a restart, and DONE is final.
	 */
	private static final int PREVIEW = 0;
	private static final int SUCCESS = 1;
	private static final int DONE = 2;

	final ScanCallback callback;
	final MultiFormatReader reader = new MultiFormatReader();
	private int state;

	public DecodeHandler(ScanCallback callback, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.callback = callback;
		// With no formats given, only QR codes are searched for.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
		}
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		state = PREVIEW;
		// Needs CameraManager.init to have run, otherwise get returns null; no frame arrives until
		// the camera is open.
		CameraManager.get().requestPreviewFrame(this, DECODE);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DECODE:
			if (state == PREVIEW) {
				// Each frame is decoded on its own thread, so the handler's thread is never
				// blocked by decoding.
				new Thread(new DecodeTask(this, (byte[]) msg.obj, msg.arg1, msg.arg2)).start();
			}
			break;

		case DECODE_NOTHING:
			if (state == PREVIEW) {
				CameraManager.get().requestPreviewFrame(this, DECODE);
			}
			break;

		case DECODE_SUCCEEDED:
			if (state == PREVIEW) {
				state = SUCCESS;
				DecodeTask task = (DecodeTask) msg.obj;
				callback.handleDecode(task.result, task.barcode);
			}
			break;

		// Either message resumes scanning, but only from SUCCESS, so a duplicate restart while
		// previewing does nothing.
		case R.id.restart_preview:
		case R.id.decode_failed:
			// 扫到结果后重新开始解码
			if (state == SUCCESS) {
				state = PREVIEW;
				CameraManager.get().requestPreviewFrame(this, DECODE);
				callback.drawViewfinder();
			}
			break;
		}
	}

	public void quit() {
		state = DONE;
		removeCallbacksAndMessages(null);
	}
}
