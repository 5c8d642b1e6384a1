/*
 * Builds a study-statistics dashboard: subject header, predicted or average score, points, today's
 * figures, two switchable charts and an optional activity banner. onViewCreated binds the views
 * once and registers each chart's range-change listener. onResume then refreshes every section
 * through a store or the user manager, whose callbacks fill the views and skip results that come
 * with an error. The banner is requested only when the view is created, while everything else
 * reloads on every resume, so returning from the subject list or the points page shows fresh data.
 */
package com.melrivik.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.activity.ActivitiesH5Activity;
import com.melrivik.android.activity.PointsActivity;
import com.melrivik.android.manager.BannerPrefs;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.DailyStatisticModel;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.activities.ActivityBanner;
import com.melrivik.android.model.api.LoginBody;
import com.melrivik.android.model.learn.EstimateResult;
import com.melrivik.android.model.learn.ScoreResultFinal;
import com.melrivik.android.newpackge.activity.NewSubjectListActivity;
import com.melrivik.android.newpackge.font.AppTypefaceCache;
import com.melrivik.android.newpackge.widget.CircleProgressView;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.ImageLoader;
import com.melrivik.android.utils.JoinCampHelper;
import com.melrivik.android.widget.ChartView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class StatisticFragment extends BaseFragment {
    private TextView pointsText;
    private RoundedImageView joinCampImage;
    private CircleProgressView progressView;
    private TextView dailyKnowledgeNumText;
    private TextView dailyBestMatchScore;
    private TextView dailyLearnDuration;
    private TextView totalLearnDurationText;
    private TextView estimateScoreText;
    private TextView estimateScoreTotal;
    private ImageView estimateIntroduce;
    private RelativeLayout estimateGroup;
    private ImageView thumbnail;
    private TextView subjectNameText;
    private TextView leftLabel;
    private ChartView knowledgeChart;
    private ChartView durationChart;

    public static StatisticFragment newInstance() {
        return new StatisticFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindRootView(view);
        joinCampImage = view.findViewById(R.id.join_camp);
        progressView = view.findViewById(R.id.cpv);
        estimateGroup = view.findViewById(R.id.estimate_group);
        estimateScoreText = view.findViewById(R.id.estimateScore);
        // The custom typeface is set once here; the total label gets it again each time an
        // estimate is shown.
        estimateScoreText.setTypeface(AppTypefaceCache.getTypeface());
        estimateScoreTotal = view.findViewById(R.id.estimateScoreTotal);
        leftLabel = view.findViewById(R.id.label_left);
        thumbnail = view.findViewById(R.id.thumbnail);
        knowledgeChart = view.findViewById(R.id.knowledge_chart_view);
        // The chart calls back with itself and whether the thirty-day range is chosen, reusing the
        // same loader that onResume calls.
        knowledgeChart.setListener(this::loadKnowledgeChart);
        durationChart = view.findViewById(R.id.duration_chart_view);
        durationChart.setListener(this::loadDurationChart);
        dailyKnowledgeNumText = view.findViewById(R.id.dailyKnowledgeNum);
        dailyBestMatchScore = view.findViewById(R.id.dailyBestMatchScore);
        dailyLearnDuration = view.findViewById(R.id.dailyLearnDuration);
        totalLearnDurationText = view.findViewById(R.id.dailyTotalLearnDuration);
        pointsText = view.findViewById(R.id.points);
        subjectNameText = view.findViewById(R.id.subject_name);
        view.findViewById(R.id.show_calendar_setting).setOnClickListener(this::onCalendarSettingClick);
        view.findViewById(R.id.subject_container).setOnClickListener(this::onSubjectClick);
        view.findViewById(R.id.gold_container).setOnClickListener(this::onGoldClick);
        estimateIntroduce = view.findViewById(R.id.estimate_introduce);
        // The root view is captured so the callback can find the banner image without a stored
        // field.
        BannerPrefs.requestBannerLegacy(((banner, e) -> onBannerLoaded(view, banner, e)));
    }

    private void onCalendarSettingClick(View v) {
        Tracker.onClick(v);
        CalendarRemindFragment.show(requireActivity(), false);
    }

    private void onSubjectClick(View v) {
        Tracker.onClick(v);
        NewSubjectListActivity.start(requireActivity());
    }

    private void onGoldClick(View v) {
        Tracker.onClick(v);
        openPointsPage();
    }

    private void onBannerLoaded(View rootView, ActivityBanner banner, Exception e) {
        // Without a banner, or on error, the banner view stays as the layout defines it.
        if (banner != null) {
            RoundedImageView image = rootView.findViewById(R.id.activity_banner);
            ImageLoader.load(image, banner.bannerRectangleImagePath);
            image.setVisibility(View.VISIBLE);
            // The tap listener captures this banner, so it opens that banner's own page title and
            // URL.
            rootView.findViewById(R.id.activity_banner).setOnClickListener(v -> onBannerClick(banner, v));
        }
    }

    private void onBannerClick(ActivityBanner banner, View view) {
        Tracker.onClick(view);
        ActivitiesH5Activity.start(requireActivity(), banner.activityPageTitle, banner.activityPageUrl);
    }

    private void loadKnowledgeChart(ChartView chartView, boolean isThirtyDay) {
        // Example: a thirty-day selection requests 30 days; anything else requests 7.
        int dayCount = isThirtyDay ? 30 : 7;
        // The callback passes the requested range along, so the display matches what was fetched.
        ManagerRegistry.getStatisticsStore().fetchChart(dayCount, (statisticModels, e) -> showKnowledgeChart(isThirtyDay, chartView, statisticModels, e));
    }

    // 30-day range is drawn as a line chart, 7-day range as a bar chart
    private static void showKnowledgeChart(boolean isThirtyDay, ChartView chartView, List data, Exception e) {
        // A null result or any error leaves the chart's previous data in place.
        if (data != null && e == null) {
            if (isThirtyDay) {
                chartView.setLineData(data);
            } else {
                chartView.setBarChart(data);
            }
        }
    }

    private void loadDurationChart(ChartView chartView, boolean isThirtyDay) {
        int dayCount = isThirtyDay ? 30 : 7;
        // Same 7 or 30 day count as the knowledge chart, but the data comes from
        // fetchMonthlyChart.
        ManagerRegistry.getStatisticsStore().fetchMonthlyChart(dayCount, (statisticModels, e) -> showDurationChart(isThirtyDay, chartView, statisticModels, e));
    }

    /**
     * Duration data follows the knowledge chart's rule: a line for thirty days, bars for seven,
     * and nothing on failure.
     */
    private static void showDurationChart(boolean isThirtyDay, ChartView chartView, List data, Exception e) {
        if (data != null && e == null) {
            if (isThirtyDay) {
                chartView.setLineData(data);
            } else {
                chartView.setBarChart(data);
            }
        }
    }

    private void loadDailyStatistic() {
        ManagerRegistry.getStatisticsStore().fetchTodayStatistic(this::showDailyStatistic);
    }

    private void showDailyStatistic(DailyStatisticModel statisticModel, Exception e) {
        // The context check drops results that arrive after the fragment has detached.
        if (statisticModel != null && e == null && getContext() != null) {
            dailyKnowledgeNumText.setText(String.valueOf(statisticModel.dailyLearnKnowledgeNum));
            // The int cast shows a whole number; a fractional score such as 87.9 would display as
            // 87.
            dailyBestMatchScore.setText(String.valueOf((int) statisticModel.dailyBestMatchScore));
            dailyLearnDuration.setText(String.valueOf(statisticModel.formatDailyLearnDuration2Minute()));
            totalLearnDurationText.setText(String.valueOf(statisticModel.formatTotalLearnDuration2Minute()));
        }
    }

    private void loadPoints() {
        ManagerRegistry.getStatisticsStore().fetchTotalPoints(this::showPoints);
    }

    private void showPoints(Integer points, Exception e) {
        // Any error shows 0 instead of leaving a stale total; on success the value is shown as
        // delivered.
        if (e != null) {
            pointsText.setText(String.valueOf(0));
            return;
        }
        pointsText.setText(String.valueOf(points));
    }

    private void openPointsPage() {
        PointsActivity.start(requireActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The subject header refreshes first, so the estimate group's visibility is settled before
        // the estimate request starts.
        refreshSubjectHeader();
        loadPoints();
        loadDailyStatistic();
        // Each chart reloads at the range its toggle currently holds, not at a fixed default.
        loadKnowledgeChart(knowledgeChart, knowledgeChart.isThirtyDaySelected());
        loadDurationChart(durationChart, durationChart.isThirtyDaySelected());
        loadEstimate();
        JoinCampHelper.getInstance().bindCampView(getContext(), joinCampImage);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_statistic_layout;
    }

    private void loadEstimate() {
        // No current subject means no estimate request; refreshSubjectHeader hides the estimate
        // group in that case.
        SubjectModel subject = UserManager.getInstance().getCurrentSubject();
        if (subject == null) {
            return;
        }
        // The subject is captured at request time, so the displayed total belongs to the subject
        // the estimate was fetched for.
        UserManager.getInstance().fetchEstimateResult(subject.subjectId, (result, e) -> showEstimate(subject, result, e));
    }

    private void showEstimate(SubjectModel subject, EstimateResult result, Exception e) {
        // A null result shows nothing and leaves the earlier values on screen.
        if (result == null) {
            return;
        }
        // With an estimate, the total label shows the subject's aggregate score. The progress then
        // runs up to the result's aggregate score with the estimate as its value, in the same
        // argument order as the fallback branch, whose full scale is 100.
        if (UserManager.getInstance().isEstimateAvailable()) {
            estimateScoreTotal.setVisibility(View.VISIBLE);
            estimateScoreTotal.setTypeface(AppTypefaceCache.getTypeface());
            estimateScoreTotal.setText(String.format(LoginBody.decodeXorString(""), subject.aggregateScore));
            CommonUtils.animateProgress(progressView, estimateScoreText, result.aggregateScore, result.estimateScore, "");
        } else {
            // Without an estimate, progress shows the average score of learned knowledge out of 100
            estimateScoreTotal.setVisibility(View.GONE);
            CommonUtils.animateProgress(progressView, estimateScoreText, 100, result.avgScoreForLearnedKnowledge, ScoreResultFinal.xorDecode(""));
        }
    }

    private void refreshSubjectHeader() {
        SubjectModel subject = UserManager.getInstance().getCurrentSubject();
        if (subject == null) {
            // With no subject, the header becomes a prompt: the add-subject icon, the normal label
            // colour and a select-subject hint, with the estimate group hidden.
            estimateGroup.setVisibility(View.GONE);
            thumbnail.setImageResource(R.drawable.icon_add_subject);
            subjectNameText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.text_label_normal));
            subjectNameText.setText(R.string.remind_please_select_subject);
            return;
        }
        estimateGroup.setVisibility(View.VISIBLE);
        subjectNameText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.text_highlight_6));
        subjectNameText.setText(subject.subjectName);
        ImageLoader.load(thumbnail, subject.thumbnailUrl);
        leftLabel.setText(subject.formatCategoryLabel());
        // A positive exam weight sum marks a subject that gets predicted points and a tappable
        // explanation; otherwise the accuracy icon shows.
        if (subject.examWeightSum > 0) {
            estimateIntroduce.setImageResource(R.drawable.icon_predicted_points);
            estimateIntroduce.setOnClickListener(this::onEstimateIntroClick);
        } else {
            estimateIntroduce.setImageResource(R.drawable.icon_accuracy_rate);
            // Clearing the listener removes a tap handler left over from a previously shown
            // subject.
            estimateIntroduce.setOnClickListener(null);
        }
    }

    private void onEstimateIntroClick(View v) {
        Tracker.onClick(v);
        // Uses the activity's fragment manager, so the explanation dialog belongs to the host
        // activity rather than to this fragment.
        EstimateIntroduceFragment.show(requireActivity().getSupportFragmentManager());
    }
}
