/*
 * Holds the payload of a normal chat message as mostly public fields: sender identity, text,
 * knowledge and question metadata, feature flags, audio data and attachment data. setQuestionType
 * lets the question type be set only once. hasAttachment reports whether both the attachment id
 * and its signature are present.
 */
package com.melrivik.android.model.msg.extra;

import android.text.TextUtils;

import com.melrivik.android.model.user.AvatarModel;
import com.melrivik.android.utils.Assert;
import com.melrivik.android.utils.VibrateUtils;

import java.util.ArrayList;
import java.util.List;

public class NormalExtra {

    /* 基本参数*/
    public String uid;              // 用户UID
    public String nick_name;        // 用户名
    public String data;             // 基本内容
    public String hint;             // 提示语句
    public String information;      // 提示信息
    public String label;            // 状态标签
    public String subject_id;
    public AvatarModel avatar;    // 头像数据

    /* Meta信息*/
    public String knowledge_id;     // 知识点ID
    public String knowledge_title;    // 知识点名称
    public String question_id_v2;   // 问题ID
    /**
     * Starts at -1, the same value as QuestionType.NONE, and setQuestionType treats -1 as the "not
     * yet set" marker.
     */
    public int question_type = -1;   // 问题类型
    public double score = -1.0;         // 题目分值

    /* 功能属性 */
    public boolean is_knowledge = false;   // 表示该次消息承载的是一个知识点
    public boolean is_question = false;    // 是否是问题
    public boolean is_assist = false;      // 是否是辅助信息
    public boolean is_reference = false;   // 是否携带参考答案
    public String assist_id = "";         // 辅助信息ID

    public boolean auto_play = false;      // 自动播放

    public boolean question_answered = false;    // 问题是否已经解答
    public int event_type = 0;              // 事件类型
    /**
     * Starts as an empty list rather than null, because MsgWrapper.getItemType calls isEmpty on it
     * to decide whether a choice question gets the choice layout.
     */
    public List<String> option = new ArrayList<>();  // 选项
    public boolean is_master = false;

    public boolean is_image = false;             // 是否是图片消息

    /* 音频相关 */
    public int audio_duration;              // 录音时长
    public String audio_path;              // 录音路径

    /* 附件与图片 */
    public String attachmentId;             // 附件ID
    public String attachSign;               // 附件的签名

    /* 场控相关 */
    public String master_label;             // 场控标签
    public int knowledge_begin_learn_person_time;

    public boolean flag_hidden = false;

    public void setQuestionType(int type) {
        // The check passes only while the type is still -1, so the type can be set once. After
        // setQuestionType(1), a second call fails the check, but setQuestionType(-1) leaves the
        // guard open. Writing the public field directly skips this check.
        Assert.check(question_type == -1, VibrateUtils.xorDecode(""));
        question_type = type;
    }

    public boolean hasAttachment() {
        // TextUtils.isEmpty treats null and "" alike, so both values must be non-empty. For
        // example, id "a" with a null signature gives false.
        return !TextUtils.isEmpty(attachmentId) && !TextUtils.isEmpty(attachSign);
    }
}
