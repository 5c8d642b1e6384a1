/*
 * Serializable value object for one assessment result. LearnedKnowledgeResult.EstimateWrapper
 * compares two of these to report how scores changed.
 */
package com.melrivik.android.model.learn;

import java.io.Serializable;

public class EstimateResult implements Serializable {

    /**
     * 评级
     */
    public float estimateScore;
    /**
     * 超过同级多少
     */
    public float estimateRate;
    /**
     * 历史知识平均分
     */
    public float avgScoreForLearnedKnowledge;
    /**
     * 聚合得分
     */
    public int aggregateScore;
    /**
     * 是否是原始数据
     */
    public boolean isOrigin;
}
