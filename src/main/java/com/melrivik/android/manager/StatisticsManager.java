/*
 * Reads and saves the user's learning statistics and points through UserDataStore. Each public
 * method wraps one load or save in an RxJava Observable that runs on an io thread and hands the
 * value or the error to the ResultCallback on the main thread. Saving a daily statistic or
 * awarding points is followed by a push only when the save reports success or a positive count.
 * The chart methods build one entry per day, ending today.
 */
package com.melrivik.android.manager;

import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.manager.service.repository.StatisticsRepository;
import com.melrivik.android.model.ChartModel;
import com.melrivik.android.model.DailyStatisticModel;
import com.melrivik.android.model.point.PointsModel;
import com.melrivik.android.model.user.AvatarModel;
import com.melrivik.android.sync.UserDataStore;
import com.melrivik.android.utils.PointsAwarder;
import com.melrivik.android.utils.StringDecoder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StatisticsManager implements StatisticsRepository {

    // 获取积分记录
    @Override
    public void fetchPointsRecords(int page, ResultCallback<List<PointsModel>> callback) {
        // The load emits one value and completes, so the callback is called once, either with the
        // value or with the error; the other fetch methods follow the same pattern.
        Observable.create((ObservableOnSubscribe<List<PointsModel>>) emitter -> loadPointsRecords(page, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> deliverPointsRecords(callback, it), e -> deliverPointsRecordsError(callback, e));
    }

    private static void loadPointsRecords(int page, ObservableEmitter<List<PointsModel>> emitter) throws Exception {
        // page is passed straight to the store, whose paging rules apply.
        List<PointsModel> list = UserDataStore.getInstance().getPointsPage(page);
        emitter.onNext(list);
        emitter.onComplete();
    }

    private static void deliverPointsRecords(ResultCallback<List<PointsModel>> callback, List<PointsModel> it) throws Exception {
        callback.onResult(it, null);
    }

    private static void deliverPointsRecordsError(ResultCallback<List<PointsModel>> callback, Throwable e) throws Exception {
        callback.onResult(null, (Exception) e);
    }

    @Override
    public void fetchTotalPoints(ResultCallback<Integer> callback) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> loadTotalPoints(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> deliverTotalPoints(callback, it), e -> deliverTotalPointsError(callback, e));
    }

    private static void loadTotalPoints(ObservableEmitter<Integer> emitter) throws Exception {
        int count = UserDataStore.getInstance().getTotalPoints();
        emitter.onNext(count);
        emitter.onComplete();
    }

    private static void deliverTotalPoints(ResultCallback<Integer> callback, Integer it) throws Exception {
        callback.onResult(it, null);
    }

    private static void deliverTotalPointsError(ResultCallback<Integer> callback, Throwable e) throws Exception {
        callback.onResult(null, (Exception) e);
    }

    // 获取今日学习统计
    @Override
    public void fetchTodayStatistic(ResultCallback<DailyStatisticModel> callback) {
        Observable.create((ObservableOnSubscribe<DailyStatisticModel>) emitter -> loadTodayStatistic(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> deliverTodayStatistic(callback, it), e -> deliverTodayStatisticError(callback, e));
    }

    private static void loadTodayStatistic(ObservableEmitter<DailyStatisticModel> emitter) throws Exception {
        // The current time selects today. The true flag here, like false in the chart builders, is
        // the store's second argument, and its meaning is set by UserDataStore.
        DailyStatisticModel todayModel = UserDataStore.getInstance().getDailyStatistic(System.currentTimeMillis(), true);
        emitter.onNext(todayModel);
        emitter.onComplete();
    }

    private static void deliverTodayStatistic(ResultCallback<DailyStatisticModel> callback, DailyStatisticModel it) throws Exception {
        callback.onResult(it, null);
    }

    private static void deliverTodayStatisticError(ResultCallback<DailyStatisticModel> callback, Throwable e) throws Exception {
        callback.onResult(null, (Exception) e);
    }

    // 保存学习统计
    @Override
    public void uploadDailyStatistic(int 总点数, int 正确点数, double 正确率, ResultCallback<Boolean> callback) {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> saveDailyStatistic(总点数, 正确点数, 正确率, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> deliverUploadResult(callback, result), e -> deliverUploadError(callback, e));
    }

    private static void saveDailyStatistic(int 点数, int 正确点数, double 正确率, ObservableEmitter<Boolean> emitter) throws Exception {
        // Stamped with the current time, so the entry belongs to the day of the call.
        boolean result = UserDataStore.getInstance().addDailyStatistic(System.currentTimeMillis(), 点数, 正确点数, 正确率);
        // The push runs only after a successful add, so a failed save sends nothing; an exception
        // from the push becomes the error result.
        if (result) UserDataStore.getInstance().push();
        emitter.onNext(result);
        emitter.onComplete();
    }

    private static void deliverUploadResult(ResultCallback<Boolean> callback, Boolean result) throws Exception {
        if (callback != null)
            callback.onResult(result, new Exception(StringDecoder.decodeString("")));
    }

    /**
     * A failed save reports false. The upload and award deliveries ignore a null callback, while
     * the read deliveries require one.
     */
    private static void deliverUploadError(ResultCallback<Boolean> callback, Throwable ex) throws Exception {
        if (callback != null) callback.onResult(false, (Exception) ex);
    }

    // 获取图表数据
    @Override
    public void fetchChart(int page, ResultCallback<List<ChartModel>> callback) {
        Observable.create((ObservableOnSubscribe<List<ChartModel>>) e -> buildChart(page, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> deliverChart(callback, it), e -> deliverChartError(callback, e));
    }

    /**
     * Builds one entry per day for page days, oldest first and ending today. Example: page 3
     * starts two days back (now minus 2 × 86,400,000 ms) and adds a day each step, giving two days
     * ago, yesterday and today. A page of 0 or less skips the loop and emits an empty list.
     */
    private static void buildChart(int page, ObservableEmitter<List<ChartModel>> emitter) throws Exception {
        List<ChartModel> list = new ArrayList<>();
        // The 24L makes the product a long, so large page values do not overflow an int.
        long time = System.currentTimeMillis() - (page - 1) * 24L * 60 * 60 * 1000;
        SimpleDateFormat sdf = new SimpleDateFormat(AvatarModel.decodeString(""), Locale.getDefault());
        for (int i = 0; i < page; i++) {
            DailyStatisticModel dayModel = UserDataStore.getInstance().getDailyStatistic(time, false);
            // Each label is the day's date formatted with the pattern above, and the value is that
            // day's dailyLearnKnowledgeNum.
            ChartModel chartModel = new ChartModel(sdf.format(new Date(time)), dayModel.dailyLearnKnowledgeNum);
            list.add(chartModel);
            // 86,400,000 fits in an int, so this step is exact.
            time += 24 * 60 * 60 * 1000;
        }
        emitter.onNext(list);
        emitter.onComplete();
    }

    private static void deliverChart(ResultCallback<List<ChartModel>> callback, List<ChartModel> it) throws Exception {
        callback.onResult(it, null);
    }

    private static void deliverChartError(ResultCallback<List<ChartModel>> callback, Throwable e) throws Exception {
        callback.onResult(null, (Exception) e);
    }

    // 获取学习时长图表数据
    @Override
    public void fetchMonthlyChart(int page, ResultCallback<List<ChartModel>> callback) {
        Observable.create((ObservableOnSubscribe<List<ChartModel>>) e -> buildMonthlyChart(page, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> deliverMonthlyChart(callback, it), e -> deliverMonthlyChartError(callback, e));
    }

    /**
     * Uses the same day walk as buildChart, but each value comes from
     * formatDailyLearnDuration2Minute. Despite the method name, page sets a number of days, not
     * months.
     */
    private static void buildMonthlyChart(int page, ObservableEmitter<List<ChartModel>> emitter) throws Exception {
        List<ChartModel> list = new ArrayList<>();
        long time = System.currentTimeMillis() - (page - 1) * 24L * 60 * 60 * 1000;
        SimpleDateFormat sdf = new SimpleDateFormat(AvatarModel.decodeString(""), Locale.getDefault());
        for (int i = 0; i < page; i++) {
            DailyStatisticModel dayModel = UserDataStore.getInstance().getDailyStatistic(time, false);
            ChartModel chartModel = new ChartModel(sdf.format(new Date(time)), dayModel.formatDailyLearnDuration2Minute());
            list.add(chartModel);
            time += 24 * 60 * 60 * 1000;
        }
        emitter.onNext(list);
        emitter.onComplete();
    }

    private static void deliverMonthlyChart(ResultCallback<List<ChartModel>> callback, List<ChartModel> it) throws Exception {
        callback.onResult(it, null);
    }

    private static void deliverMonthlyChartError(ResultCallback<List<ChartModel>> callback, Throwable e) throws Exception {
        callback.onResult(null, (Exception) e);
    }

    // 计算并发放积分奖励
    @Override
    public void awardNewUserPoints(int newUserCount, ResultCallback<Integer> callback) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> awardPoints(newUserCount, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> deliverAwardedPoints(callback, count), e -> deliverAwardError(callback, e));
    }

    private static void awardPoints(int newUserCount, ObservableEmitter<Integer> emitter) throws Exception {
        // PointsAwarder returns a count. A push follows only when that count is positive, so
        // awarding nothing sends nothing.
        int count = PointsAwarder.awardNewContentRewards(newUserCount);
        if (count > 0) UserDataStore.getInstance().push();
        emitter.onNext(count);
        emitter.onComplete();
    }

    private static void deliverAwardedPoints(ResultCallback<Integer> callback, Integer count) throws Exception {
        if (callback != null) callback.onResult(count, null);
    }

    private static void deliverAwardError(ResultCallback<Integer> callback, Throwable ex) throws Exception {
        // On failure the callback gets 0 with the error, the same value as the no-award case.
        if (callback != null) callback.onResult(0, (Exception) ex);
    }
}
