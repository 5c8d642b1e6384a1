/*
 * Pages through a list of prebuilt views: each page key is the view itself, which is added to the
 * container when the page is created and removed when it is destroyed.
 */
package com.melrivik.android.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<>();

    /**
     * Copies the given views into its own list and returns this for chaining; it does not call
     * notifyDataSetChanged itself.
     */
    public ViewListPagerAdapter setViews(List<View> views) {
        this.views.clear();
        this.views.addAll(views);
        return this;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // An identity check is enough because instantiateItem returns the view as the page key.
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = views.get(position);
        container.removeView(view);
    }
}
