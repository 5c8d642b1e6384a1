/*
 * Mutable state of an emcee session: last update time, knowledge learned this round, the last
 * question id, queued notification messages and two counters.
 */
package com.melrivik.android.model.learn;

import com.melrivik.android.model.msg.NormalMsg;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EmceeSnapshot {
    //上次更新时间
    public long timestamp;
    //本次轮次学习的所有知识
    public List<Knowledge> mLearnedKnowledge = new ArrayList<>(3);
    //上次主持人提的问题id
    public int mQuestionId = -2;
    //待处理的主持人通知消息队列
    public List<NormalMsg> mCacheAnswerMsg = new LinkedList<>();
    public int countDownCnt = 0;
    public int lastMsgSign = 0;
}
