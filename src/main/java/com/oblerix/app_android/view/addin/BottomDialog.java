/*
 * Shows an AlertDialog pinned to the bottom of the screen, stretched to the full screen width and
 * to the height of the visible display area.
 */
package com.oblerix.app_android.view.addin;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.oblerix.app_android.R;

public class BottomDialog extends AlertDialog {

	private Context context;

	public BottomDialog(Context context) {
		super(context, R.style.myDialogTheme2);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void show() {
		// The window is resized only after super.show(), and again on every show call.
		super.show();

		WindowManager wm = (WindowManager) this.context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		Rect rect = new Rect();
		// The visible display frame leaves out areas such as the status bar, so the dialog's
		// height matches the space the app can actually draw in.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.gravity = Gravity.BOTTOM;
		p.width = screenWidth;
		p.height = rect.height();

		// Removes the decor view's default inset so the content reaches the screen edges.
		getWindow().getDecorView().setPadding(0, 0, 0, 0);// 消除边距
		getWindow().setAttributes(p);
	}
}
