/*
 * Declares int score lookups by knowledge id, Question or Knowledge, plus a per-question times
 * count.
 */
package com.melrivik.android.manager.service.common;

import com.melrivik.android.model.learn.Knowledge;
import com.melrivik.android.model.learn.Question;

public interface ScoreProvider {
    int getScoreById(String knowledgeId);

    int getQuestionScore(Question question);

    int getKnowledgeScore(Knowledge knowledge);

    int getQuestionTimes(Question question);
}
