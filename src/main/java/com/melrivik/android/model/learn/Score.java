/*
 * Holds one question's score and text, plus whether the current user earned it.
 */
package com.melrivik.android.model.learn;

import java.io.Serializable;

public class Score implements Serializable {
    public int questionId = 0;
    public double score = 0D;
    public String text;
    public boolean isMeWinner = false; // 是我获得的分数
}
