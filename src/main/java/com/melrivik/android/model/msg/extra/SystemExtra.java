/*
 * Holds the payload of a system message: the user it concerns, event and scene codes, knowledge
 * and question ids, a nested list of system messages and a score result. clone builds a new
 * instance and copies each field by plain assignment.
 */
package com.melrivik.android.model.msg.extra;

import com.melrivik.android.model.learn.ScoreResultFinal;
import com.melrivik.android.model.msg.SystemMsg;

import java.util.ArrayList;
import java.util.List;

public class SystemExtra {
    public String uid;
    public String data;
    public String nick_name;
    public String knowledge_id;
    public int question_id;
    /**
     * Defaults to 0, the value of EventType.NONE.
     */
    public int event_type = 0;
    public int scene_mode;
    public String extra_data;
    public String subjectId;
    /**
     * Starts as an empty list, not null.
     */
    public List<SystemMsg> extra_list = new ArrayList<>();

    public ScoreResultFinal scoreResultFinal;
    public int round_num;

    //复制一个数据存储
    @Override
    public SystemExtra clone(){
        // Each field is copied by plain assignment. extra_list and scoreResultFinal are copied as
        // references, so the copy and the original share the same list and score object, and
        // adding to one's extra_list shows in the other.
        SystemExtra systemExtra = new SystemExtra();
        systemExtra.event_type = this.event_type;
        systemExtra.data = this.data;
        systemExtra.knowledge_id = this.knowledge_id;
        systemExtra.question_id = this.question_id;
        systemExtra.uid = this.uid;
        systemExtra.nick_name = this.nick_name;
        systemExtra.scoreResultFinal = this.scoreResultFinal;
        systemExtra.subjectId = this.subjectId;
        systemExtra.scene_mode = this.scene_mode;
        systemExtra.extra_data = this.extra_data;
        systemExtra.extra_list = this.extra_list;
        systemExtra.round_num = this.round_num;
        return systemExtra;
    }

}
