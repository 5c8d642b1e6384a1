/*
 * ViewPager2 callback that asks its PagerHost to refresh the page indicator each time a page is
 * selected.
 */
package com.melrivik.android.fragment;

import androidx.viewpager2.widget.ViewPager2;

class PageSelectedCallback extends ViewPager2.OnPageChangeCallback {
	final PagerHost owner;

	PageSelectedCallback(final com.melrivik.android.fragment.PagerHost indicatorHost) {
		super();
		this.owner = indicatorHost;
    }

	@Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
		this.owner.refreshIndicator();
    }
}
