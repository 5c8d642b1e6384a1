/*
 * Builds room messages and sends them. newMsg is the one path that creates a SystemMsg or
 * NormalMsg and stamps its type; the wrappers supply a random UUID when no id is given. Every send
 * method fills a SystemExtra with an event type plus the current user's id and nickname from
 * UserManager, then passes the message to the message manager's saveMessage for the room. Most
 * sends show a toast when saving fails with an exception; the exit message ignores the result, and
 * the new-room message hands the caller's callback straight through.
 */
package com.melrivik.android.model.msg;

import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.msg.extra.SystemExtra;
import com.melrivik.android.model.msg.type.EventType;
import com.melrivik.android.model.msg.type.MsgType;
import com.melrivik.android.utils.ToastUtils;

import java.util.UUID;

public class MsgCenter {

    public static SystemMsg newSystemMsg() {
        return newSystemMsg(UUID.randomUUID().toString());
    }

    /**
     * The cast holds because newMsg(true, ...) always returns a SystemMsg.
     */
    public static SystemMsg newSystemMsg(String id) {
        return (SystemMsg) newMsg(true, id);
    }

    public static NormalMsg newNormalMsg() {
        return newNormalMsg(UUID.randomUUID().toString());
    }

    public static NormalMsg newNormalMsg(String id) {
        return (NormalMsg) newMsg(false, id);
    }

    /**
     * Sets the type right after construction, so calling setMsgType again on the returned message
     * fails the once-only check in BaseMsg.
     */
    public static BaseMsg newMsg(boolean isSystem, String id) {
        if (isSystem) {
            BaseMsg msg = new SystemMsg(id);
            msg.setMsgType(MsgType.SYSTEM);
            return msg;
        } else {
            BaseMsg msg = new NormalMsg(id);
            msg.setMsgType(MsgType.NORMAL);
            return msg;
        }
    }

    /**
     * data holds the localized exit text with the nickname filled in; the save callback does
     * nothing with the result.
     */
    public static void sendExitRoomMessage(String roomId) {
        SystemMsg msg = newSystemMsg();
        SystemExtra extra = new SystemExtra();
        extra.event_type = EventType.ROOM_USER_EXIT;
        extra.uid = UserManager.getInstance().getUserId();
        extra.nick_name = UserManager.getInstance().getNickName();
        extra.data = App.getContext().getString(R.string.room_user_exit, UserManager.getInstance().getNickName());
        msg.extra =  extra;

        ManagerRegistry.getMessageManager().saveMessage(roomId, msg, (flag, excp) -> {});
    }

    /**
     * data carries the current time in milliseconds as a decimal string; success or failure
     * reaches the caller only through callback.
     */
    public static void sendNewRoomMessage(String roomId, ResultCallback<Boolean> callback) {
        SystemMsg msg = newSystemMsg();
        SystemExtra extra = new SystemExtra();
        extra.event_type = EventType.ROOM_NEW_ROOM_START;
        extra.uid = UserManager.getInstance().getUserId();
        extra.nick_name = UserManager.getInstance().getNickName();
        extra.data = String.valueOf(System.currentTimeMillis());
        msg.extra =  extra;

        ManagerRegistry.getMessageManager().saveMessage(roomId, msg, callback);
    }

    /**
     * No data is set, so extra.data keeps its default.
     */
    public static void sendRequestEnterRoomMessage(String roomId) {
        SystemMsg msg = newSystemMsg();
        SystemExtra extra = new SystemExtra();
        extra.event_type = EventType.ROOM_USER_REQUEST_ENTER;
        extra.uid = UserManager.getInstance().getUserId();
        extra.nick_name = UserManager.getInstance().getNickName();
        msg.extra = extra;
        ManagerRegistry.getMessageManager().saveMessage(roomId, msg, (flag, excp) -> {
            // Shows a toast only when the save failed and an exception was supplied; a failure
            // without an exception stays silent.
            if (!flag && excp != null) {
                ToastUtils.showToast(excp.getMessage());
            }
        });
    }

    public static void sendRoomInternalError(String roomId) {
        sendSystemMessage(roomId, EventType.ROOM_INTERNAL_ERROR);
    }

    public static void sendNewUserMark(String roomId) {
        sendSystemMessage(roomId, EventType.NEW_USER);
    }

    public static void sendHeartMessage(String roomId) {
        sendSystemMessage(roomId, EventType.ROOM_HEART);
    }

    public static void sendRoomComeAgain(String roomId) {
        sendSystemMessage(roomId, EventType.ROOM_COME_AGAIN);
    }

    public static void sendWatchHint(String roomId) {
        sendSystemMessage(roomId, EventType.ROOM_WATCH_HINT);
    }

    /**
     * Built with buildSystemMessage, which leaves data unset, so it is filled here with the string
     * form of true before saving.
     */
    public static void skipCurrentScene(String roomId) {
        SystemMsg msg = buildSystemMessage(EventType.ROOM_SKIP_KNOWLEDGE_PRODUCE);
        msg.extra.data = String.valueOf(true);
        ManagerRegistry.getMessageManager().saveMessage(roomId, msg, (flag, excp) -> {
            if (!flag && excp != null) {
                ToastUtils.showToast(excp.getMessage());
            }
        });
    }

    /**
     * isOpen travels in data as "true" or "false".
     */
    public static void sendSwitchEnableRobot(String roomId, boolean isOpen) {
        sendSystemMessage(roomId, EventType.ROOM_SWITCH_ENABLE_ROBOT, String.valueOf(isOpen));
    }

    /**
     * Sends free text as a system message under EventType.NONE.
     */
    public static void sendSystemMessageText(String roomId, String text) {
        sendSystemMessage(roomId, EventType.NONE, text);
    }

    /**
     * Sends with null data.
     */
    private static void sendSystemMessage(String roomId, int eventType) {
        sendSystemMessage(roomId, eventType, null);
    }

    private static void sendSystemMessage(String roomId, int eventType, String data) {
        SystemMsg msg = newSystemMsg();
        SystemExtra extra = new SystemExtra();
        extra.event_type = eventType;
        extra.uid = UserManager.getInstance().getUserId();
        extra.nick_name = UserManager.getInstance().getNickName();
        extra.data = data;
        msg.extra = extra;
        ManagerRegistry.getMessageManager().saveMessage(roomId, msg, (flag, excp) -> {
            if (!flag && excp != null) {
                ToastUtils.showToast(excp.getMessage());
            }
        });
    }

    /**
     * Builds the message but does not send it; data stays unset so the caller can fill it before
     * saving, as skipCurrentScene does.
     */
    public static SystemMsg buildSystemMessage(int eventType) {
        SystemMsg msg = newSystemMsg();
        SystemExtra extra = new SystemExtra();
        extra.event_type = eventType;
        extra.uid = UserManager.getInstance().getUserId();
        extra.nick_name = UserManager.getInstance().getNickName();
        msg.extra =  extra;
        return msg;
    }
}
