/*
 * Declares asynchronous per-subject stage operations: submitting a double score for an int stage,
 * fetching the review stage, and fetching a stage's exam Knowledge, all through ResultCallback.
 */
package com.melrivik.android.manager.service.repository;

import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.learn.Knowledge;

public interface KnowledgeRepository {
    void submitScore(String subjectId, int stage, double score,
                     ResultCallback<Boolean> callback);

    void fetchReviewStage(String subjectId, ResultCallback<Integer> callback);

    /**
     * 根据下标获取考点记录
     *
     * @param subjectId 考纲ID
     * @param knowledgeIndex 知识点下标
     * @param callback 回调
     */
    void fetchStageExam(String subjectId, int stage, ResultCallback<Knowledge> callback);
}
