/*
 * A ViewPager whose swipe handling can be switched off, while setCurrentItem calls still move the
 * pages.
 */
package com.oblerix.app_android.view.addin;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

	private boolean touchDisabled = false;
	
	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	public void setTouchDisabled(boolean flag){
		touchDisabled = flag;
		
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false from both overrides means the pager neither intercepts nor consumes
		// touches, so the events go to other views.
		if(touchDisabled)
			return false;
		else
			return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(touchDisabled)
			return false;
		else
			return super.onTouchEvent(event);
	}
}
