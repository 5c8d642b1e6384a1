/*
 * Summary of a finished learning session: the knowledge covered, each user's ScoreResult, the
 * winners' user ids, average and pick scores, and duration. hasQuestion checks the knowledge list.
 * The static xorDecode helper works like the one in SceneTimeLeft but uses different keys.
 */
package com.melrivik.android.model.learn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ScoreResultFinal implements Serializable {
    public List<Knowledge> mKnowledgeList = new ArrayList<>();
    public List<ScoreResult> mScoreResult = new LinkedList<>();
    public List<String> mFinalWinnerUserIds = new LinkedList<>();
    public int current_average_score = 0;
    public float current_pick_score = 0F;
    public String learned_knowledge_title; // 学过的知识
    public int learned_question_num;
    public String roomId;
    public int duration; // 这次学习时间的长度
    public LearnedKnowledgeResult.EstimateWrapper estimate;
    public int newUserCount;

    /**
     * Returns true at the first knowledge whose associate_question_id is not empty; an empty list,
     * or one where every id is empty, gives false.
     */
    public boolean hasQuestion() {
        for (Knowledge knowledge : mKnowledgeList) {
            if (!knowledge.associate_question_id.isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same backward two-step walk as SceneTimeLeft.xorDecode: the last character and every second
     * one before it use 0x45, the others 0x51. For length 4, indexes 3 and 1 use 0x45 and indexes
     * 2 and 0 use 0x51.
     */
    public static String xorDecode(Object data) {
        String encoded = (String) data;
        int length = encoded.length();
        char[] decoded = new char[length];
        int index = length - 1;
        // walks backwards, alternating between the two xor keys
        while (index >= 0) {
            char current = encoded.charAt(index);
            int previous = index - 1;
            decoded[index] = (char) (current ^ 0x45);
            if (previous < 0) {
                break;
            }
            index = previous - 1;
            decoded[previous] = (char) (encoded.charAt(previous) ^ 0x51);
        }
        return new String(decoded);
    }
}
