/*
 * Pager adapter that shows the detail activity's imageViews as pages. It adds a view to the
 * container when a page is created and removes it when the page is destroyed. The page object is
 * the view itself, so isViewFromObject compares by identity.
 */
package com.oblerix.app_android.view.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class DetailPagerAdapter extends PagerAdapter {

	/** 父亲Activity,指向唯一目标 */
	final BLShopDetailActivity activity;
	
	/**
	 * 构造器
	 * @param activity 父亲Activity的引用
	 */
	DetailPagerAdapter(final BLShopDetailActivity activity)
	{
		this.activity = activity;
	}
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The modulo maps a page index onto the list; for example, position 5 with 3 views gives
		// view 2. Because getCount equals the list size, the index normally maps to itself.
		container.removeView(activity.imageViews.get(position % activity.imageViews.size()));
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return activity.imageViews.size();
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(activity.imageViews.get(position % activity.imageViews.size()));
		return activity.imageViews.get(position % activity.imageViews.size());
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
