package com.melrivik.android.fragment;

import androidx.viewpager2.widget.ViewPager2;

/** A screen with a ViewPager2 and an indicator of the page shown, which follows the pager (PageSelectedCallback). */
public interface PagerHost {

    void refreshIndicator();

    /** Has the host refresh its indicator each time the pager selects a page. */
    static void follow(ViewPager2 pager, PagerHost host) {
        pager.registerOnPageChangeCallback(new PageSelectedCallback(host));
    }
}
