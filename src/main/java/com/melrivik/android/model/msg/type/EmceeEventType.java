/*
 * Groups the int codes for host notification events in a source-retained, deprecated annotation
 * type. NONE is -1, and 4 and 12 are skipped. Many of these numbers also appear in EventType with
 * other meanings, so a bare int cannot tell which set it belongs to.
 */
package com.melrivik.android.model.msg.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Deprecated
@Retention(RetentionPolicy.SOURCE)
public @interface EmceeEventType {
    int NONE = -1;
    int NOTIFY_SHOW_KNOWLEDGE = 1;
    int NOTIFY_HIDE_KNOWLEDGE = 2;
    int NOTIFY_SHOW_QUESTION = 3;
    int NOTIFY_NO_USER_ANSWER = 5;
    int NOTIFY_SHOW_ANSWER = 6;
    int NOTIFY_SHOW_RESULT = 7;
    int NOTIFY_PLAY_BACKGROUND_MUSIC = 8;
    int NOTIFY_STOP_BACKGROUND_MUSIC = 9;
    int NOTIFY_CLOSE_FROM_ERROR = 10;
    int NOTIFY_FORBID_ANSWER = 11;
    int NOTIFY_COUNT_DOWN = 13;
    int NOTIFY_ENABLE_ANSWER = 14;
    int NOTIFY_SHOW_KNOWLEDGE_AFTER_HIDE = 15;
    int NOTIFY_ASSIST_PROLOGUE_READY = 16;
    int NOTIFY_ASSIST_ANSWER_QUESTION_READY = 17;
    int NOTIFY_HIDE_ASSIST_READY = 18;
    int NOTIFY_SHOW_CELEBRATE = 19;
    int NOTIFY_SHOW_ALL_ANSWER = 20;
}
