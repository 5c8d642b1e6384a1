/*
 * Collects the int codes for room, input, answer, learning-progress and client-side events in a
 * plain interface. The codes are not declared in numeric order and skip some numbers (14, 27, 29,
 * 50). A few sit far apart: 95 to 100, 1000 and 2000. Java does not reject two names with the same
 * value, so check every declared value before adding a new code.
 */
package com.melrivik.android.model.msg.type;

public interface EventType {
    /**
     * 0 is also the initial event_type in NormalExtra and SystemExtra, so an event that was never
     * set reads as NONE.
     */
    int NONE = 0;
    int PLAY_BACKGROUND = 1;
    int STOP_BACKGROUND = 2;
    // 控制输入框状态
    int ENABLE_EDIT_INPUT = 3;
    int FORBID_EDIT_INPUT = 4;
    int ENABLE_ASSIST_INPUT = 5;
    int HIDE_ASSIST = 6;
    int SHOW_ALL_ANSWER = 7;
    int HIDE_SPECIAL_KNOWLEDGE = 8;
    int SHOW_SPECIAL_KNOWLEDGE = 9;
    int SHOW_CELEBRATE = 10;
    int NOTIFY_COUNT_DOWN = 11;

    /**
     * Numbering resumes at 12 after the blank line, and 14 is skipped before ROBOT_ASSIST_INPUT at
     * 15.
     */
    int SHOW_RESULT = 12;
    int USER_ENTER_ROOM = 13;
    // 机器人的输入框，能否输入
    int ROBOT_ASSIST_INPUT = 15;
    int FORBID_SELECT_CHOICE = 16;
    int RESET_COUNT_DOWN = 17;
    int ROOM_USER_EXIT = 18;
    int ROOM_LEARNING = 19;
    int ROOM_REACH_MAX_MEMBER_NUM = 20;
    int ROOM_USER_REQUEST_ENTER = 21;
    int ROOM_ALLOW_USER_ENTER = 22;
    int ROOM_OWNER_PROLOGUE = 23;
    int ROOM_BEGIN_LEARNING = 24;
    int ROOM_SKIP_CURRENT = 25;
    int ROOM_HIDE_SKIP_CURRENT = 26;
    /**
     * 27 is skipped here and 29 just below.
     */
    int ROOM_HIDE_REFERENCE_ANSWER = 28;
    int REPORT_NEW_USER_ID = 30;
    int NEW_USER = 31;
    int ROOM_COME_AGAIN = 32;
    int ROOM_OWNER_TIME_OUT = 33;
    int ROOM_WATCH_HINT = 34;
    int ROOM_PLAY_SOUND = 35;
    int ROOM_VIBRATE = 36;
    int ROOM_SHOW_ALL_REFERENCE = 37;
    // 隐藏邀请卡片
    int ROOM_HIDE_INVITE = 38;
    // 为房主打开辅助输入
    int ENABLE_ASSIST_INPUT_OWNER = 39;
    // 场控刷新进度
    int ROOM_REFRESH_PROGRESS = 40;
    // 场控忽略知识点进度
    int ROOM_IGNORE_KNOWLEDGE_PROGRESS = 41;
    // 场控将一个skip后的知识点强制修改为produce
    int ROOM_SKIP_KNOWLEDGE_PRODUCE = 42;
    // 场控推送当前的配置信息
    int ROOM_UPDATE_LOCAL_CONFIG = 43;
    // 客户端拉取房间状态
    int CLIENT_FETCH_ROOM_STATE = 2000;
    // 知识点ID和问题ID
    int ROOM_KNOWLEDGE_AND_QUESTION_META = 44;
    // 场控展示机器人的输入框
    int ROOM_SHOW_ROBOT_ANSWER_INPUT_LOADING = 45;
    // 场控隐藏机器人的输入框
    int ROOM_HIDE_ROBOT_ANSWER_INPUT_LOADING = 46;
    // 场控开启/关闭 机器人
    int ROOM_SWITCH_ENABLE_ROBOT = 47;
    // 场控服务端产生的游戏消息
    int ROOM_GAME_EVENT = 48;
    // 打开辅助输入作答
    int ROOM_ENABLE_ASSIST_INPUT_ANSWER = 49;


    // 跳转到指定问题
    int ROOM_GO_SPECIAL_QUESTION = 1000;
    // 房间过期定义
    int ROOM_EXPIRED = 100;
    // 系统消息组
    int ROOM_SYSTEM_MESSAGE_GROUP = 95;
    // 心跳消息
    int ROOM_HEART = 96;
    /**
     * Belongs to the 95 to 99 block with the heart, system-group, new-room and internal-error
     * codes, all declared after ROOM_EXPIRED at 100.
     */
    int ROOM_AUTO_SCROLL = 97;
    // 非消息,打开新房间
    int ROOM_NEW_ROOM_START = 98;
    // 非消息，房间内部错误
    int ROOM_INTERNAL_ERROR = 99;
    // 场控跳到下一个知识点
    int ROOM_LEARN_NEXT_KNOWLEDGE = 51;
    // 标记知识点已学习
    int ROOM_MARK_KNOWLEDGE_LEARNED = 52;

    /**
     * Follows 51 and 52 declared above, while 50 stays unused.
     */
    int ROOM_SHOW_LEARN_PROGRESS_ANIMATION = 53;
}
