/*
 * Decodes one preview frame off the handler's thread and posts the outcome back to its
 * DecodeHandler. On success the task itself is the message object, carrying result and barcode.
 */
package com.oblerix.app_android.zxing.decoding;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 解码一帧预览 (NV21, 只用亮度部分)
 */
class DecodeTask implements Runnable {

	final DecodeHandler handler;
	final byte[] data;
	final int width;
	final int height;
	Result result;
	Bitmap barcode;

	DecodeTask(DecodeHandler handler, byte[] data, int width, int height) {
		this.handler = handler;
		this.data = data;
		this.width = width;
		this.height = height;
	}

	@Override
	public void run() {
		// Treats the first width*height bytes as the luminance plane and uses the whole frame,
		// from offset 0,0, with no horizontal flip; a 640x480 frame reads 307200 bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			result = handler.reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			result = null;
		} finally {
			// The reader is reset whether or not decoding succeeded, so state kept by
			// decodeWithState does not carry over to the next frame.
			handler.reader.reset();
		}

		if (result != null) {
			// The bitmap is a reduced grey image of the decoded frame, built from the thumbnail
			// pixels of the same source.
			barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			handler.obtainMessage(DecodeHandler.DECODE_SUCCEEDED, this).sendToTarget();
		} else {
			handler.obtainMessage(DecodeHandler.DECODE_NOTHING).sendToTarget();
		}
	}
}
