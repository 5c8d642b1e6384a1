/*
 * Holds one step of a learning script: display text with optional audio, countdown entries,
 * triggered actions, question and knowledge flags and ids, and answer options. All fields are
 * public and mutable. The lists start empty rather than null, and uuid gets a fresh random value
 * for each instance, so two scenes built from identical data still differ by uuid.
 */
package com.melrivik.android.model.learn;

import com.alibaba.fastjson.JSONObject;
import com.melrivik.android.model.msg.type.QuestionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class Scene {
    public String text;
    public String extra_text;
    public JSONObject source;
    public HashMap<String, Object> sourceExtra;
    public int audio_duration;
    public boolean count_down = false;
    public String information;
    public boolean is_question;
    public long delay = 100;
    public long special_delay = 0;
    public boolean auto_play = false;
    public List<SceneTimeLeft> time_left = new ArrayList<>();
    public List<SceneAction> actions = new ArrayList<>();
    public int type = Type.NORMAL;
    public List<String> option = new ArrayList<>();
    public boolean is_assist = false;
    public boolean is_knowledge = false;
    public boolean is_reference = false;
    public boolean is_image = false;
    public int question_id;
    public String knowledge_id;
    public int question_type = 0;
    public boolean is_master = false;
    public String hint;
    public boolean is_guide_after_knowledge = false;
    public String master_label;
    public boolean ignore_hide_reference = false;
    public int questionNum;
    public String audio_attachment_id = "";
    public String audio_attachment_sign = "";
    public boolean lazy = false;
    public List<String> requiredVariable = new ArrayList<>();
    /**
     * Generated when the object is constructed, so each new Scene gets its own value.
     */
    public String uuid = UUID.randomUUID().toString();

    /**
     * Values for the type field; NORMAL is the default.
     */
    public static class Type {
        public static final int NORMAL = 0;
        public static final int PROLOGUE = 3;
    }

    /**
     * True only for the two choice kinds in QuestionType; every other question_type value,
     * including the default 0 unless a choice constant equals 0, gives false.
     */
    public boolean isChoice() {
        return question_type == QuestionType.SINGLE_CHOICE || question_type == QuestionType.MULTIPLE_CHOICE;
    }
}
