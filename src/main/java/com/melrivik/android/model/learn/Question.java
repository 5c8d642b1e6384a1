/*
 * Serializable model of one question with its text, answer, options, audio attachments and linked
 * knowledge ids. It lazily caches tag-stripped copies of the text and answer. It builds display
 * strings from decoded separator constants and localized resources taken from App.getContext(). It
 * maps its QuestionType code to a label, a progress weight and a score weight.
 */
package com.melrivik.android.model.learn;

import android.text.TextUtils;

import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.model.api.BaseResp;
import com.melrivik.android.model.msg.type.QuestionType;
import com.melrivik.android.model.review.NoteModel;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.cache.model.response.ConfigResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Question implements Serializable {

    public String _id;
    //老元素
    @Deprecated
    public int question_id = -1;
    //知识点ids
    public List<String> key_words = new ArrayList<>();
    //题目类型
    public int type;
    public int audio_duration;
    public int cost_time;
    //标准答案
    public String answer;

    //备用
    public int answer_audio_duration;
    public int answer_cost_time;
    //题目原文
    public String text;
    //标签
    public String label;
    //备用
    public String hint;
    //选择题选项
    public List<String> option = new ArrayList<>();
    //友好回复
    public List<String> robot_answer = new ArrayList<>();
    //原始解析
    public String information;
    //解析耗时
    public int information_cost_time;
    //题目音频
    public String audio_attachment_id = "";
    public String audio_attachment_sign = "";
    //答案音频
    public String answer_audio_attachment_id = "";
    public String answer_audio_attachment_sign = "";

    //题目原文 忽略所有标签
    public String text_ignore_html = "";
    //答案原文
    public String answer_text_ignore_html = "";
    public HashMap<String, List<String>> associate_knowledge_id = new HashMap<>();
    public NoteModel origin_note;
    public String origin_knowledge_id;
    public String temporary_associate_knowledge_id;

    /**
     * The stripped question text is cached on the first call. While stripping yields an empty
     * string, it runs again on every call.
     */
    public String getTextIgnoreHtml(){
        if(TextUtils.isEmpty(text_ignore_html)){
            text_ignore_html = CommonUtils.stripTags(text);
        }
        return text_ignore_html;
    }

    /**
     * Uses the same lazy caching for the answer, kept in its own field so the two caches stay
     * separate.
     */
    public String getAnswerTextIgnoreHtml(){
        if(TextUtils.isEmpty(answer_text_ignore_html)){
            answer_text_ignore_html = CommonUtils.stripTags(answer);
        }
        return answer_text_ignore_html;
    }

    /**
     * For choice types, the result is the text, a decoded separator, then each option with a
     * decoded delimiter between options but not after the last, so three options get two
     * delimiters. For other types, the information is appended after a localized label only when
     * it is non-empty, and otherwise the bare text is returned.
     */
    public String getCompatText(){
        if(isChoice()){
            StringBuilder sb = new StringBuilder();
            sb.append(text);
            sb.append(ConfigResponse.decode(""));
            for (int i = 0; i < option.size(); i++) {
                String t = option.get(i);
                sb.append(t);
                if(i < option.size() - 1){
                    sb.append(BaseResp.decodeXorString(""));
                }
            }
            return sb.toString();
        }else {
            if(!TextUtils.isEmpty(information)){
                return text + ConfigResponse.decode("") + App.getContext().getString(R.string.remind_msg_split) + BaseResp.decodeXorString("") + information;
            }else {
                return text;
            }
        }
    }

    public boolean isZhenTi(){
        // Returns true only when a label exists and contains the decoded marker. An empty label
        // returns false without decoding.
        return !TextUtils.isEmpty(label) && label.contains(ConfigResponse.decode(""));
    }

    public String formatZhenTiLabel(){
        return String.format(BaseResp.decodeXorString(""),label);
    }

    public String formatQuestionText(){
        // With no label, the raw text is returned. Otherwise the localized format receives the
        // label first, then the text.
        if(TextUtils.isEmpty(label)){
            return text;
        }else {
            return App.getContext().getString(R.string.notify_question_format_with_label,label,text);
        }
    }

    public String formatTypeText(){
        // Each known QuestionType code maps to its own string resource, and any other code gets
        // the unknown-type label.
        if(type == QuestionType.FILL_IN){
            return App.getContext().getString(R.string.type_question_fill_in);
        }else if(type == QuestionType.SINGLE_CHOICE){
            return App.getContext().getString(R.string.type_question_single_choice);
        }else if(type == QuestionType.MULTIPLE_CHOICE){
            return App.getContext().getString(R.string.type_question_multiple_choice);
        }else if(type == QuestionType.SUBJECT){
            return App.getContext().getString(R.string.type_question_subject);
        }else if(type == QuestionType.IDENTIFICATION){
            return App.getContext().getString(R.string.type_question_identification);
        }else if(type == QuestionType.INFORMATION){
            return App.getContext().getString(R.string.type_question_information);
        }else {
            return App.getContext().getString(R.string.type_question_unknow);
        }
    }

    public boolean isFillIn(){
        return type == QuestionType.FILL_IN;
    }

    public boolean isChoice(){
        return type == QuestionType.SINGLE_CHOICE || type == QuestionType.MULTIPLE_CHOICE;
    }

    public float getProgressWeight(){
        // Choice questions weigh 1, subjective, identification and information questions weigh
        // Knowledge.PROGRESS_WEIGHT (4), and fill-in or unrecognised types weigh 2. For example,
        // one single choice plus one fill-in totals 3.
        if(type == QuestionType.SINGLE_CHOICE || type == QuestionType.MULTIPLE_CHOICE){
            return 1.f;
        }else if(type == QuestionType.SUBJECT || type == QuestionType.IDENTIFICATION || type == QuestionType.INFORMATION){
            return Knowledge.PROGRESS_WEIGHT;
        }else {
            return 2.f;
        }
    }

    public int getScoreWeight(){
        // Score weights are fill-in 5, multiple choice 4, single choice 2, subjective,
        // identification and information 10, and anything else 5. For example, a single choice
        // plus a subjective question sum to 12.
        if(QuestionType.FILL_IN == type){
            return 5;
        }else if(QuestionType.MULTIPLE_CHOICE == type){
            return 4;
        }else if(QuestionType.SINGLE_CHOICE == type){
            return 2;
        }else if(type == QuestionType.SUBJECT){
            return 10;
        }else if(QuestionType.IDENTIFICATION == type){
            return 10;
        }else if(QuestionType.INFORMATION == type){
            return 10;
        }else {
            return 5;
        }
    }

}
