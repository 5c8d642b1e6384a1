/*
 * Shows a horizontally paged, snapping image gallery with a row of tabs as its page indicator,
 * plus a button that leaves the guide for the login flow. The gallery and the indicator are both
 * built from the shared static image list, so indicator tab i matches gallery page i. Auto-scroll
 * is a delayed callback posted on the gallery while the fragment is resumed and removed on pause.
 */
package com.melrivik.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.melrivik.android.R;
import com.melrivik.android.activity.LoginTransitActivity;
import com.melrivik.android.adapter.GalleryAdapter;
import com.melrivik.android.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends BaseFragment {

    /**
     * List order is display order. The list is filled once when the class loads and is shared by
     * every instance.
     */
    static final List<Integer> guideImages = new ArrayList<>();
    static {
        guideImages.add(R.drawable.landing_introduction_06);
        guideImages.add(R.drawable.landing_introduction_01);
        guideImages.add(R.drawable.landing_introduction_02);
        guideImages.add(R.drawable.landing_introduction_03);
        guideImages.add(R.drawable.landing_introduction_04);
    }

    RecyclerView gallery;
    private TabLayout indicator;
    /**
     * A single task instance is kept so the same Runnable can be both posted to the gallery's
     * queue and removed from it.
     */
    private final Runnable autoScrollTask = new AutoScrollTask(this);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.enter_app).setOnClickListener(this::onEnterAppClick);
        gallery = view.findViewById(R.id.gallery);
        // The gallery is set up before the indicator. Page 0 is selected only after the tabs
        // exist, because selectPage needs a tab at that position.
        setupGallery();
        indicator = view.findViewById(R.id.indicator);
        setupIndicator();
        selectPage(0);
    }

    private void onEnterAppClick(View v) {
        Tracker.onClick(v);
        LoginTransitActivity.start(requireActivity());
        // Finishing the host activity after starting the login flow takes the guide off the back
        // stack.
        CommonUtils.finishSafely(requireActivity());
    }

    private void setupIndicator() {
        if (indicator == null) {
            return;
        }
        // A single page needs no indicator; startAutoScroll uses the same two-image threshold.
        if (guideImages.size() < 2) {
            indicator.setVisibility(View.GONE);
            return;
        }
        // One untitled tab per image, cleared first so that a repeated setup does not stack extra
        // tabs.
        indicator.removeAllTabs();
        for (Integer ignored : guideImages) {
            indicator.addTab(indicator.newTab().setText(""));
        }
        // Runs after the tabs are added, because it only reaches tab views already in the strip.
        disableTabClicks();
    }

    private void setupGallery() {
        if (gallery == null) {
            return;
        }
        gallery.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false));
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(gallery);
        gallery.setAdapter(new GalleryAdapter(guideImages));
        gallery.addOnScrollListener(new AutoScrollListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAutoScroll();
    }

    final void startAutoScroll() {
        if (gallery == null) {
            return;
        }
        if (guideImages.size() < 2) {
            return;
        }
        // Removing any pending post first keeps at most one scroll task queued, even if this is
        // called repeatedly; the task then fires 3000 ms later.
        stopAutoScroll();
        gallery.postDelayed(autoScrollTask, 3000L);
    }

    final void stopAutoScroll() {
        if (gallery == null) {
            return;
        }
        gallery.removeCallbacks(autoScrollTask);
    }

    /**
     * Returns -1 when there is no gallery or no layout manager; findFirstVisibleItemPosition
     * itself also returns -1 when nothing is laid out.
     */
    final int getCurrentPosition() {
        if (gallery == null) {
            return -1;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) gallery.getLayoutManager();
        if (layoutManager == null) {
            return -1;
        }
        return layoutManager.findFirstVisibleItemPosition();
    }

    void selectPage(int position) {
        // Does nothing when that tab is already selected; a position outside the tab range yields
        // no tab and is ignored.
        if (indicator != null && indicator.getSelectedTabPosition() != position) {
            TabLayout.Tab tab = indicator.getTabAt(position);
            if (tab == null) {
                return;
            }
            tab.select();
        }
    }

    // The indicator only reflects the gallery position; its tabs must not be tappable
    private void disableTabClicks() {
        if (indicator == null) {
            return;
        }
        // Relies on the TabLayout's first child being the strip that holds one view per tab.
        LinearLayout tabStrip = (LinearLayout) indicator.getChildAt(0);
        if (tabStrip == null) {
            return;
        }
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            if (tabView != null) {
                tabView.setClickable(false);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide_layout;
    }
}
