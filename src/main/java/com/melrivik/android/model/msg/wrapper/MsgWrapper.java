/*
 * Wraps one BaseMsg as a MultiItemEntity list item and keeps per-item UI state beside it: display
 * state, robot-answer state, answered, forbidden and expanded flags, and the options the user
 * picked. create pairs a message with STATE_SHOW. getItemType inspects the message and its
 * NormalExtra to pick one of the TYPE_ codes, and the layout resource ids for each kind are kept
 * as constants alongside.
 */
package com.melrivik.android.model.msg.wrapper;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melrivik.android.R;
import com.melrivik.android.model.msg.BaseMsg;
import com.melrivik.android.model.msg.NormalMsg;
import com.melrivik.android.model.msg.extra.NormalExtra;
import com.melrivik.android.model.msg.type.QuestionType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;

/**
 * 消息的wrapper，按类型区分列表项
 */
public class MsgWrapper implements MultiItemEntity {

    public BaseMsg msg;

    /**
     * Holds one of the STATE_ codes. MsgState has no members and SOURCE retention, so setMsgState
     * accepts any int at run time.
     */
    @MsgState
    private int state = STATE_SHOW;
    /**
     * Takes RobotAnswerState values and starts at DEFAULT (0).
     */
    public int robotAnswerState = RobotAnswerState.DEFAULT;
    public boolean is_answered = false;
    public boolean forbid_answer = false;
    public boolean is_expand_msg = false;

    /* 缓存用户已选中的选项 */
    public HashSet<Integer> cacheUserSelected = new HashSet<>();

    public static MsgWrapper create(BaseMsg msg) {
        MsgWrapper wrapper = new MsgWrapper();
        wrapper.msg = msg;
        // Repeats the field's initial STATE_SHOW, so every wrapper made by create starts in that
        // state whatever the initializer says.
        wrapper.setMsgState(STATE_SHOW);
        return wrapper;
    }

    public void setMsgState(@MsgState int type) {
        state = type;
    }

    @MsgState
    public int getMsgState() {
        return state;
    }


    /**
     * 不同类型对应的布局
     */
    public static final int SEND_TEXT = R.layout.item_text_send;
    public static final int SYSTEM_NOTIFICATION = R.layout.item_system_notification;

    public static final int RECEIVE_TEXT = R.layout.item_text_receive;
    public static final int RECEIVE_CHOICE = R.layout.item_choice_receive;
    public static final int RECEIVE_MASTER_TEXT = R.layout.item_master_text_receive;
    public static final int RECEIVE_MASTER_TEXT_V2 = R.layout.item_master_text_receive_v2;
    public static final int RECEIVE_IMAGE = R.layout.item_image_receive;

    /**
     * These are the item type codes returned by getItemType. The system notification code, 10,
     * sits apart from 1 to 5.
     */
    public static final int TYPE_SEND_TEXT = 1;
    public static final int TYPE_RECEIVE_TEXT = 2;
    public static final int TYPE_RECEIVE_CHOICE = 3;
    public static final int TYPE_RECEIVE_MASTER_TEXT = 4;
    public static final int TYPE_RECEIVE_IMAGE = 5;
    public static final int TYPE_SYSTEM_NOTIFICATION = 10;

    /**
     * 四种状态
     * 1. 展示状态
     * 2. 隐藏知识点
     * 3. 隐藏答案
     * 4. 隐藏参考答案
     */
    public static final int STATE_SHOW = 1;
    public static final int STATE_HIDDEN_KNOWLEDGE = 2;
    public static final int STATE_HIDDEN_ANSWER = 3;
    public static final int STATE_HIDDEN_REFERENCE_ANSWER = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface MsgState {
    }

    public interface RobotAnswerState {
        int DEFAULT = 0;
        int SHOW = 1;
        int HIDE = 2;
    }

    @Override
    public int getItemType() {

        // Anything that is not a NormalMsg becomes a system notification, including a null msg,
        // since instanceof is false for null.
        if(msg instanceof NormalMsg){
            NormalMsg normalMsg = (NormalMsg) msg;
            NormalExtra extra = normalMsg.extra;
            // Branch order settles overlaps. The choice type needs a single- or multiple-choice
            // question with at least one option, and it wins over is_master and is_image. For
            // example, question_type 2 with an empty option list and is_master true falls through
            // to TYPE_RECEIVE_MASTER_TEXT (4). With is_master and is_image both true the result is
            // 4, not 5.
            if((extra.question_type == QuestionType.SINGLE_CHOICE || extra.question_type == QuestionType.MULTIPLE_CHOICE) && !extra.option.isEmpty()){
                return TYPE_RECEIVE_CHOICE;
            }else if(extra.is_master){
                return TYPE_RECEIVE_MASTER_TEXT;
            }else if(extra.is_image){
                return TYPE_RECEIVE_IMAGE;
            }else{
                return TYPE_RECEIVE_TEXT;
            }
        }else{
            return TYPE_SYSTEM_NOTIFICATION;
        }
    }


}
