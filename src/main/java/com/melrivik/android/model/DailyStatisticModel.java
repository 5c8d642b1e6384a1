/*
 * Stores one day's learning statistics as a user-data document. The constructor sets the
 * daily-statistic document type and converts durations from seconds into whole minutes on demand.
 */
package com.melrivik.android.model;

import com.melrivik.android.sync.DocumentTypeBody;
import com.melrivik.android.sync.UserDataStore;
import com.melrivik.android.utils.DateUtils;

/**
 * 每日统计数据模型
 */
public class DailyStatisticModel extends DocumentTypeBody {
    public final long id;//日期转换成时间戳

    public int dailyLearnDuration;//每日学习时间(s)
    public int dailyLearnKnowledgeNum;//每日新学知识点
    public double dailyBestMatchScore;//每日最高匹配分

    public int totalLearnDuration;//累计学习时间(s)

    public DailyStatisticModel(long time) {
        // The id is not the raw time passed in but the result of DateUtils.toDayStart applied to
        // it.
        this.id = DateUtils.toDayStart(time);
        this.document_type = UserDataStore.DAILY_STATISTIC_TYPE;
    }

    public int formatDailyLearnDuration2Minute() {

        // Rounds up: 61 s gives ceil(1.017) = 2 minutes and 60 s gives 1. The factor 1.0 avoids
        // integer division, which would truncate 61 s to 1.
        return dailyLearnDuration == 0 ? 0 : (int) Math.ceil(dailyLearnDuration * 1.0 / 60);
    }

    public int formatTotalLearnDuration2Minute() {

        return totalLearnDuration == 0 ? 0 : (int) Math.ceil(totalLearnDuration * 1.0 / 60);
    }
}
