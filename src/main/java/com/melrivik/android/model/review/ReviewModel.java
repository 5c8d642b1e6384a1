/*
 * Holds one serializable review item linking a subject, knowledge point and question to its text,
 * score and label. It can also carry the original knowledge, question and note objects.
 */
package com.melrivik.android.model.review;

import android.text.TextUtils;

import com.melrivik.android.cache.model.response.Glyph;
import com.melrivik.android.model.learn.Knowledge;
import com.melrivik.android.model.learn.Question;

import java.io.Serializable;

public class ReviewModel implements Serializable {

    public String subject_id;

    public String knowledge_id;

    public String question_id;

    public String label;

    public String text;

    /**
     * title starts as an empty string instead of null, while label stays null until setLabel is
     * called.
     */
    public String title = "";

    public Knowledge origin_knowledge;

    public Question origin_question;

    public NoteModel origin_note;

    public double score;

    public int order;

    public ReviewModel() {
    }

    public ReviewModel(String subjectId,
                       String knowledgeId,
                       String questionId,
                       String text,
                       double score) {
        this.subject_id = subjectId;
        this.knowledge_id = knowledgeId;
        this.question_id = questionId;
        this.text = text;
        this.score = score;
    }

    /**
     * 标记是否已学习
     */
    public boolean hasLearned() {
        // A score of exactly 0 counts as learned; only negative scores mean not yet learned.
        return score >= 0;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * 判断是否为真题
     */
    public boolean isZhenTi() {
        // A null or empty label gives false. Otherwise the result is whether the label contains
        // the string returned by Glyph.decode.
        return label != null && !TextUtils.isEmpty(label) && label.contains(Glyph.decode(""));
    }
}
