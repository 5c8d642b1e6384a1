/*
 * Per-user result: overall progress, score and rate, user identity and avatar, one question with
 * the user's answer text, and a per-question ScoreDetail list. is_winner is an int flag that
 * defaults to 0.
 */
package com.melrivik.android.model.learn;

import com.melrivik.android.model.user.AvatarModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScoreResult implements Serializable {
    public int progress;
    public double score;
    public List<ScoreDetail> score_detail = new ArrayList<>();
    public String uid;
    public String nick_name;
    public AvatarModel avatar;
    public int rate;
    public String question_id_v2;
    public String knowledge_id;
    public int question_type;
    public int is_winner = 0;
    public String question_text;
    public String user_answer_text;
    public long created_at;

    public static class ScoreDetail implements Serializable {
        public String kId;
        public int qId;
        public String qIdV2;
        public double score; // 某题的成绩
        public String text;
    }
}
