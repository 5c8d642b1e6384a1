/*
 * Shows the user's point total, a paged history of point records and an optional promotional
 * banner. onViewCreated wires a RecyclerView to an adapter over pointsList, then fetches the total
 * and the first page. Reaching the end of the list triggers loadNextPage, which fetches the page
 * held in pageIndex. Each non-empty page advances pageIndex, so the counter names the next page to
 * fetch. The banner is requested separately, shown only when one arrives, and opens its page in
 * ActivitiesH5Activity when tapped.
 */
package com.melrivik.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.activity.ActivitiesH5Activity;
import com.melrivik.android.adapter.PointsHistoryAdapter;
import com.melrivik.android.manager.BannerPrefs;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.model.activities.ActivityBanner;
import com.melrivik.android.model.point.PointsModel;
import com.melrivik.android.utils.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class PointsFragment extends BaseFragment {

    /**
     * Backing list given to the adapter; loads change it in place and then notify the adapter.
     */
    private final List<PointsModel> pointsList = new ArrayList<>();
    private TextView pointsText;
    private PointsHistoryAdapter pointsAdapter;
    /**
     * Number of the next records page to request, starting at 1; a refresh resets it to 1.
     */
    private int pageIndex = 1;

    public static PointsFragment newInstance() {
        return new PointsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_points;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rcv = view.findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(requireActivity()));
        pointsText = view.findViewById(R.id.points);
        pointsAdapter = new PointsHistoryAdapter(R.layout.item_point_layout, pointsList);
        pointsAdapter.setOnLoadMoreListener(this::loadNextPage, rcv);
        rcv.setAdapter(pointsAdapter);
        rcv.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));
        loadTotalPoints();
        loadPoints(true);

        BannerPrefs.requestBannerLegacy((activityBanner, e) -> showBanner(view, activityBanner, e));
    }

    private void loadNextPage() {
        loadPoints(false);
    }

    private void showBanner(View view, ActivityBanner activityBanner, Exception e) {
        // With no banner the view is left as it is, and the error is not shown.
        if (activityBanner != null) {
            RoundedImageView banner = view.findViewById(R.id.activity_banner);
            ImageLoader.load(banner, activityBanner.bannerRectangleImagePath);
            banner.setVisibility(View.VISIBLE);
            view.findViewById(R.id.activity_banner).setOnClickListener(v -> onBannerClick(activityBanner, v));
        }
    }

    private void onBannerClick(ActivityBanner activityBanner, View v) {
        Tracker.onClick(v);
        ActivitiesH5Activity.start(requireActivity(), activityBanner.activityPageTitle, activityBanner.activityPageUrl);
    }

    private void loadTotalPoints() {
        ManagerRegistry.getStatisticsStore().fetchTotalPoints(this::showTotalPoints);
    }

    private void showTotalPoints(Integer totalPoints, Exception e) {
        // A failed total fetch shows 0 rather than leaving the text blank.
        if (e != null) {
            pointsText.setText(String.valueOf(0));
        } else {
            pointsText.setText(String.valueOf(totalPoints));
        }
    }

    private void loadPoints(boolean refresh) {
        if (refresh) {
            pageIndex = 1;
        }
        ManagerRegistry.getStatisticsStore().fetchPointsRecords(pageIndex, (list, e) -> onPointsLoaded(refresh, list, e));
    }

    private void onPointsLoaded(boolean refresh, List<PointsModel> list, Exception e) {
        if (list != null && e == null) {
            // The fragment may have been detached while the request was in flight; without a
            // context the view updates are skipped.
            if (getContext() == null) {
                return;
            }
            // Example: a refresh with pageIndex 1 that returns 10 records sets pageIndex to 2 and
            // replaces the list. A later empty page ends load-more and leaves pageIndex unchanged.
            if (list.size() > 0) {
                pageIndex++;
                if (refresh) {
                    pointsList.clear();
                }
                pointsList.addAll(list);
                pointsAdapter.notifyDataSetChanged();
                if (!refresh) {
                    pointsAdapter.loadMoreComplete();
                }
            } else {
                pointsAdapter.loadMoreEnd(true);
            }
        } else if (!refresh && getContext() != null) {
            pointsAdapter.loadMoreFail();
        }
    }
}
