/*
 * Compound banner that pages through guide titles in a ViewPager with a linked TabLayout. Titles
 * come from a string-array resource named by the guideTitles XML attribute. One page view is
 * inflated per title while the view is built, so later changes to the public titles list do not
 * rebuild the pages.
 */
package com.melrivik.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melrivik.android.R;
import com.melrivik.android.adapter.ViewListPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GuideBannerView extends FrameLayout {
    /**
     * Filled only from XML; with no attribute or resource it stays empty and the pager has no
     * pages.
     */
    public final List<String> titles = new ArrayList<>();

    public GuideBannerView(Context context) {
        super(context);
        initView(context, null);
    }

    public GuideBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public GuideBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attr) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.widget_guide_view_layout, this, true);

        if (attr != null) {
            TypedArray a = context.obtainStyledAttributes(attr, R.styleable.GuideBannerView);
            // -1 marks an unset attribute.
            int guideTitlesId = a.getResourceId(R.styleable.GuideBannerView_guideTitles, -1);
            if (guideTitlesId != -1) {
                String[] array = getResources().getStringArray(guideTitlesId);
                if (array != null) {
                    // Cleared first so the list holds exactly the array's entries, in order.
                    titles.clear();
                    titles.addAll(Arrays.asList(array));
                }
            }
            a.recycle();
        }

        ViewPager viewPager = findViewById(R.id.viewPager);
        // Must run after the titles are read above, because pages are created from the list only
        // at this point.
        viewPager.setAdapter(new ViewListPagerAdapter().setViews(createPageViews(context)));

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Builds tabs from the pager's pages and keeps the selected tab in step while swiping.
        tabLayout.setupWithViewPager(viewPager);
    }

    private List<View> createPageViews(Context context) {
        List<View> results = new ArrayList<>();

        for (String title : titles) {
            // Inflated without a parent, so the pager adapter is left to attach each page.
            View view = LayoutInflater.from(context).inflate(R.layout.item_guide_view_layout, null);
            TextView tvTitle = view.findViewById(R.id.text);
            tvTitle.setText(title);
            results.add(view);
        }

        return results;
    }
}
