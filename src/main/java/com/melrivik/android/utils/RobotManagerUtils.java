package com.melrivik.android.utils;

import android.text.TextUtils;

import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.service.message.MessageListener;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.model.msg.BaseMsg;
import com.melrivik.android.model.msg.NormalMsg;
import com.melrivik.android.model.user.AvatarModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The robot partners of the room being learned in. The server reports them as the room's members (its partner list,
 * with their avatars in ext_data.partner_ext): the robots are the members besides the signed-in user. Every robot
 * learns each knowledge point along with the user, so the keys the views pass (knowledge and question) pick no subset;
 * a key picks the one robot that answers its question. The members are asked for when a room starts and at each
 * message of the teacher, under which the robots are shown.
 */
public class RobotManagerUtils implements MessageListener {
    private static final RobotManagerUtils instance = new RobotManagerUtils();

    /** The id of the message that the robots are shown under: the teacher's latest message. */
    public String masterMessageId;
    private volatile List<String> robots = Collections.emptyList();
    private volatile Map<String, AvatarModel> avatars = Collections.emptyMap();

    public static RobotManagerUtils getInstance() {
        return instance;
    }

    /** Starts over for the room being entered: forgets the robots, and follows this room's messages. */
    public void reset() {
        masterMessageId = null;
        robots = Collections.emptyList();
        avatars = Collections.emptyMap();
        ManagerRegistry.getMessageManager().addListener(this);
        refresh();
    }

    @Override
    public void onMessage(BaseMsg msg) {
        if (msg instanceof NormalMsg && ((NormalMsg) msg).extra != null && ((NormalMsg) msg).extra.is_master) {
            masterMessageId = msg.getId();
            refresh();
        }
    }

    private void refresh() {
        String room = UserManager.getInstance().getCurrentRoomId();
        if (!TextUtils.isEmpty(room)) {
            ManagerRegistry.getRoomRepository().fetchMatch(room, (match, e) -> {
                if (match != null && room.equals(UserManager.getInstance().getCurrentRoomId())) {
                    update(match);
                }
            });
        }
    }

    private void update(OnlineMatch match) {
        List<String> members = new ArrayList<>(match.userList);
        members.remove(UserManager.getInstance().getUserId());
        avatars = new HashMap<>(match.userAvatar);
        robots = members;
    }

    public List<AvatarModel> getAvatars(String key) {
        List<AvatarModel> list = new ArrayList<>();
        for (String robot : robots) {
            list.add(avatars.get(robot));
        }
        return list;
    }

    /** The avatar of the robot that answers the question of this key; null in a room without robots. */
    public String getAvatarUrl(String key) {
        List<String> list = robots;
        if (list.isEmpty()) {
            return null;
        }
        return ImageLoader.avatarUrl(avatars.get(list.get(Math.abs(key.hashCode() % list.size()))));
    }

    public int countRobots(String knowledgeId) {
        return robots.size();
    }
}
