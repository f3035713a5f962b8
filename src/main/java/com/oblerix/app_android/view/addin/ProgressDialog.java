/*
 * A borderless, non-cancelable progress dialog sized from the screen dimensions, with an animated
 * spinner that starts once the window gains or loses focus.
 */
package com.oblerix.app_android.view.addin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerix.app_android.R;

public class ProgressDialog extends Dialog {

	Context context;
	View contentView;
	AnimationDrawable spinnerAnimation;
	TextView messageView;
	ImageView spinnerView;
	
	public ProgressDialog(Context context) {
		super(context, R.style.DialogTheme);
		// requestWindowFeature must be called before setContentView, otherwise the framework
		// throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题，必须在所有加载之前
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);

		this.context = context;
		contentView = this.getLayoutInflater().inflate(R.layout.dialog_progress, null);
		messageView = (TextView) contentView.findViewById(R.id.textview_message);
		spinnerView = (ImageView) contentView.findViewById(R.id.imageview_progress_spinner);
		
		applySpinnerStyle(0);
		setContentView(contentView);
		
		//调整宽度
		WindowManager wm=(WindowManager)this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		Window window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		// Integer division runs first: a width of 1080 gives 1080/9 = 120, times 4 = 480; a height
		// of 1920 gives 480.
		p.width = screenWidth / 9 * 4;
		p.height = (int) ((double) screenHeight / 4);

		window.setAttributes(p);
	}

	/**
	 * Every style currently loads the same frame animation; the drawable is cast and cached so it
	 * can be started later.
	 */
	public void applySpinnerStyle(int style) {
		switch (style) {
		case 0:
			spinnerView.setImageResource(R.anim.round_spinner_fade);
			break;
		default:
			spinnerView.setImageResource(R.anim.round_spinner_fade);
			break;
		}

		spinnerAnimation = (AnimationDrawable) spinnerView.getDrawable();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Posting defers start() until the view is attached and laid out, since a frame animation
		// started before that may not play.
		spinnerView.post(new SpinnerStartTask(this));
	}

	public void show() {
		// The context must be an Activity; showing while it is finishing would fail because its
		// window token is going away.
		if(!((Activity)context).isFinishing()){
			super.show();
		}
	}
}
