/*
 * Draws a square scan frame centred in the view, with a translucent dark mask over the rest of the
 * view.
 */
package com.oblerix.app_android.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫描框: 中间方框, 框外半透明遮罩
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// For a 1080x1920 view, size is 1080*5/8 = 675, left is (1080-675)/2 = 202 and top is
		// (1920-675)/2 = 622.
		int size = Math.min(width, height) * 5 / 8;
		int left = (width - size) / 2;
		int top = (height - size) / 2;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		// The four strips above, left of, right of and below the square cover the view without
		// overlapping, so the mask has the same shade everywhere.
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, top + size, paint);
		canvas.drawRect(left + size, top, width, top + size, paint);
		canvas.drawRect(0, top + size, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		// Opaque green outline drawn last, so it sits on top of the mask edge.
		paint.setColor(0xFF00FF00);
		canvas.drawRect(left, top, left + size, top + size, paint);
	}

	/**
	 * Only asks for a redraw; the frame is recomputed from the current size in onDraw.
	 */
	public void drawViewfinder() {
		invalidate();
	}
}
