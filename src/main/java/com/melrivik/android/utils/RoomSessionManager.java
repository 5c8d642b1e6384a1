package com.melrivik.android.utils;

import android.text.TextUtils;

import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.service.message.MessageListener;
import com.melrivik.android.model.learn.GlobalRoom;
import com.melrivik.android.model.msg.BaseMsg;
import com.melrivik.android.model.msg.SystemMsg;
import com.melrivik.android.model.msg.extra.SystemExtra;

/**
 * The session of a room learned in with partners: keeps GlobalRoom's record of who is in the current room, from the
 * room's members when the session starts and from the enter (13), exit (18) and heartbeat (96) notices that follow.
 * It ends with the room's messages (the message manager's listeners are cleared when a room is left).
 */
public class RoomSessionManager implements MessageListener {
    private static final RoomSessionManager instance = new RoomSessionManager();

    private volatile String roomId;

    public static RoomSessionManager getInstance() {
        return instance;
    }

    public void start() {
        String room = UserManager.getInstance().getCurrentRoomId();
        roomId = room;
        if (TextUtils.isEmpty(room)) {
            return;
        }
        ManagerRegistry.getMessageManager().addListener(this);
        ManagerRegistry.getRoomRepository().fetchMatch(room, (match, e) -> {
            if (match != null) {
                for (String userId : match.userList) {
                    GlobalRoom.enterRoom(userId, room);
                }
            }
        });
    }

    @Override
    public void onMessage(BaseMsg msg) {
        SystemExtra extra = msg instanceof SystemMsg ? ((SystemMsg) msg).extra : null;
        String room = roomId;
        if (extra == null || TextUtils.isEmpty(extra.uid) || TextUtils.isEmpty(room)) {
            return;
        }
        if (extra.event_type == 13) {
            GlobalRoom.enterRoom(extra.uid, room);
        } else if (extra.event_type == 18) {
            GlobalRoom.exitRoom(extra.uid, room);
        } else if (extra.event_type == 96) {
            GlobalRoom.refreshRoomActive(extra.uid, room);
        }
    }
}
