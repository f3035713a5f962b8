/*
 * Pages over owner.meterViews and uses each stored View as its own page key: instantiateItem adds
 * the view to the container and returns it, destroyItem removes it, and isViewFromObject compares
 * by identity.
 */
package com.oblerix.app_android.view.profile;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class MeterPagerAdapter extends PagerAdapter {
    final MyDeviceFragment owner;

    MeterPagerAdapter(MyDeviceFragment ownerFrag) {
        this.owner = ownerFrag;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The modulo maps a position onto the list, for example position 4 with 3 views gives
        // index 1; because getCount returns the list size, positions already fall inside it.
        container.removeView(owner.meterViews.get(position % owner.meterViews.size()));
    }

    @Override
    public int getCount() {
        return owner.meterViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(owner.meterViews.get(position % owner.meterViews.size()));
        return owner.meterViews.get(position % owner.meterViews.size());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
