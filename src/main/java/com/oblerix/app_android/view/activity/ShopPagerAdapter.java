package com.oblerix.app_android.view.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class ShopPagerAdapter extends PagerAdapter {
	
	final BLShopActivity activity;
	
	ShopPagerAdapter(BLShopActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
		arg0.removeView( activity.pagerViews.get( arg1 % activity.pagerViews.size()) );
	}

	@Override
	public int getCount() {
		return activity.pagerViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup arg0, int arg1) {
		arg0.addView(activity.pagerViews.get(arg1 % activity.pagerViews.size()));
		return activity.pagerViews.get(arg1 % activity.pagerViews.size());
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
