/*
 * Supplies the shop pager's pages from activity.pagerViews, adding a view to the container when a
 * page is instantiated and removing it when the page is destroyed. Page positions are mapped
 * through modulo list size.
 */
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
	public void destroyItem(ViewGroup container, int position, Object object) {
		// With 3 views, position 4 maps to view 1.
		container.removeView( activity.pagerViews.get( position % activity.pagerViews.size()) );
	}

	@Override
	public int getCount() {
		return activity.pagerViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(activity.pagerViews.get(position % activity.pagerViews.size()));
		// The same view that was added is returned, so the identity check in isViewFromObject
		// matches it.
		return activity.pagerViews.get(position % activity.pagerViews.size());
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
