/*
 * Declares asynchronous statistics and points operations, each reporting through ResultCallback.
 * These cover today's DailyStatisticModel, point totals and records, and ChartModel series.
 */
package com.melrivik.android.manager.service.repository;

import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.ChartModel;
import com.melrivik.android.model.DailyStatisticModel;
import com.melrivik.android.model.point.PointsModel;

import java.util.List;

public interface StatisticsRepository {
    /**
     * 加载今日统计
     *
     * @param callback 回调
     */
    void fetchTodayStatistic(ResultCallback<DailyStatisticModel> callback);

    void awardNewUserPoints(int newUserCount, ResultCallback<Integer> callback);

    void fetchTotalPoints(ResultCallback<Integer> callback);

    /**
     * The span is given in days here, while fetchMonthlyChart takes a year instead; both yield
     * ChartModel lists.
     */
    void fetchChart(int days, ResultCallback<List<ChartModel>> callback);

    void fetchMonthlyChart(int year, ResultCallback<List<ChartModel>> callback);

    /**
     * Duration is passed in minutes, whereas DailyStatisticModel stores its durations in seconds.
     */
    void uploadDailyStatistic(int minutes, int newKnowledgeNum, double newScore,
                              ResultCallback<Boolean> callback);

    /**
     * 获取积分记录
     *
     * @param offset 偏移
     * @param callback 回调
     */
    void fetchPointsRecords(int offset, ResultCallback<List<PointsModel>> callback);
}
