/*
 * Serializable model of one knowledge item built from a document-store revision: text, audio
 * attachments, learner counts, its questions and exam weighting. Tag-stripped text is computed
 * lazily and cached, and questions are looked up by their string id.
 */
package com.melrivik.android.model.learn;

import android.text.TextUtils;

import com.cloudant.sync.documentstore.DocumentRevision;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class Knowledge implements Serializable {
    /**
     * Question.getProgressWeight uses this value for subjective, identification and information
     * questions. Choice questions weigh 1 and other types weigh 2.
     */
    public static final float PROGRESS_WEIGHT = 4;

    public String _id;
    public String unit_id;
    public int serial_num;

    //学的人数
    public int begin_learn_person_time;
    public int completed_learn_person_time;
    public int lesson;

    //知识标题
    public String title = "";
    //知识详情
    public String description;
    public String text;
    //音频附件id
    public String audio_attachment_id = "";
    public String audio_attachment_sign = "";
    //音频时长
    public int cost_time;
    public int audio_duration;
    public String recommend;

    public HashSet<String> wrong_question_ids = new HashSet<>();
    public String text_ignore_html = "";

    public List<Question> questions = new ArrayList<>();
    /**
     * key作用
     * value原始知识
     */
    public HashMap<String, List<String>> associate_question_id = new HashMap<>();

    /**
     * Evaluates to 1.0f.
     */
    public float exam_weight = 1 / 1.f;
    public int exam_frequency = 1;

    public String getTextIgnoreHtml(){
        if(TextUtils.isEmpty(text_ignore_html)){
            // The stripped text is cached in the field on the first call. An empty result does not
            // count as cached, so stripping runs again on every call for text with no visible
            // content.
            text_ignore_html = CommonUtils.stripTags(text);
        }
        return text_ignore_html;
    }

    public Question findSpecialQuestion(String questionId) {
        if(TextUtils.isEmpty(questionId)){
            return null;
        }
        for (Question question:questions){
            // Scans the list in order and returns the first question whose _id equals the
            // argument. An empty or null id returns null before the scan.
            if(questionId.equals(question._id)){
                return question;
            }
        }
        return null;
    }

    public static Knowledge parserFromDocument(DocumentRevision documentRevision){
        // The JSON body is parsed first and _id is then overwritten with the revision id, so the
        // store's id wins over any _id inside the body.
        Knowledge knowledge = JsonUtils.fromJson(documentRevision.getBody().asBytes(), Knowledge.class);
        knowledge._id = documentRevision.getId();
        return knowledge;
    }
}
