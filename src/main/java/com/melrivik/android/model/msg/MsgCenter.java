package com.melrivik.android.model.msg;

import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.msg.extra.SystemExtra;
import com.melrivik.android.utils.ToastUtils;

import java.util.UUID;

public class MsgCenter {

    public static SystemMsg newSystemMsg() {
        return newSystemMsg(UUID.randomUUID().toString());
    }

    public static SystemMsg newSystemMsg(String id) {
        return (SystemMsg) newMsg(true, id);
    }

    public static NormalMsg newNormalMsg() {
        return newNormalMsg(UUID.randomUUID().toString());
    }

    public static NormalMsg newNormalMsg(String id) {
        return (NormalMsg) newMsg(false, id);
    }

    public static BaseMsg newMsg(boolean isSystem, String id) {
        if (isSystem) {
            BaseMsg msg = new SystemMsg(id);
            msg.setMsgType(0);
            return msg;
        } else {
            BaseMsg msg = new NormalMsg(id);
            msg.setMsgType(1);
            return msg;
        }
    }

    public static void sendExitRoomMessage(String roomId) {
        SystemMsg msg = newSystemMsg();
        SystemExtra extra = new SystemExtra();
        extra.event_type = 18;
        extra.uid = UserManager.getInstance().getUserId();
        extra.nick_name = UserManager.getInstance().getNickName();
        extra.data = App.getContext().getString(R.string.room_user_exit, UserManager.getInstance().getNickName());
        msg.extra =  extra;

        ManagerRegistry.getMessageManager().saveMessage(roomId, msg, (flag, excp) -> {});
    }

    public static void sendNewRoomMessage(String roomId, ResultCallback<Boolean> callback) {
        SystemMsg msg = newSystemMsg();
        SystemExtra extra = new SystemExtra();
        extra.event_type = 98;
        extra.uid = UserManager.getInstance().getUserId();
        extra.nick_name = UserManager.getInstance().getNickName();
        extra.data = String.valueOf(System.currentTimeMillis());
        msg.extra =  extra;

        ManagerRegistry.getMessageManager().saveMessage(roomId, msg, callback);
    }

    public static void sendRequestEnterRoomMessage(String roomId) {
        SystemMsg msg = newSystemMsg();
        SystemExtra extra = new SystemExtra();
        extra.event_type = 21;
        extra.uid = UserManager.getInstance().getUserId();
        extra.nick_name = UserManager.getInstance().getNickName();
        msg.extra = extra;
        ManagerRegistry.getMessageManager().saveMessage(roomId, msg, (flag, excp) -> {
            if (!flag && excp != null) {
                ToastUtils.showToast(excp.getMessage());
            }
        });
    }

    public static void sendRoomInternalError(String roomId) {
        sendSystemMessage(roomId, 99);
    }

    public static void sendNewUserMark(String roomId) {
        sendSystemMessage(roomId, 31);
    }

    public static void sendHeartMessage(String roomId) {
        sendSystemMessage(roomId, 96);
    }

    public static void sendRoomComeAgain(String roomId) {
        sendSystemMessage(roomId, 32);
    }

    public static void sendWatchHint(String roomId) {
        sendSystemMessage(roomId, 34);
    }

    public static void skipCurrentScene(String roomId) {
        SystemMsg msg = buildSystemMessage(42);
        msg.extra.data = String.valueOf(true);
        ManagerRegistry.getMessageManager().saveMessage(roomId, msg, (flag, excp) -> {
            if (!flag && excp != null) {
                ToastUtils.showToast(excp.getMessage());
            }
        });
    }

    public static void sendSwitchEnableRobot(String roomId, boolean isOpen) {
        sendSystemMessage(roomId, 47, String.valueOf(isOpen));
    }

    public static void sendSystemMessageText(String roomId, String text) {
        sendSystemMessage(roomId, 0, text);
    }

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
