package com.melrivik.android.utils;

import android.app.Activity;

import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.model.learn.Room;
import com.melrivik.android.model.learn.SceneMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the rooms of the current subject that a learner enters alone, through the room repository (the server
 * creates them), and turns a server's room into the OnlineMatch that ChatActivity opens.
 */
public class RoomUtils {

    /** A stage test (stage 1 to 3, or 4: the final test) of the current subject. */
    public static void startMatch(Activity activity, int learnFrom, int stage, ResultCallback<OnlineMatch> callback) {
        Room.RoomExt room = newRoom(SceneMode.MODE_SUBJECT_TEST, learnFrom);
        room.room_test_stage = stage;
        create(activity, room, callback);
    }

    /** The given round of learning the current subject. */
    public static void startRoomFlow(Activity activity, int learnFrom, int roundNum, ResultCallback<OnlineMatch> callback) {
        Room.RoomExt room = newRoom(SceneMode.MODE_SINGLE, learnFrom);
        room.round_num = roundNum;
        create(activity, room, callback);
    }

    /** A room that learns the given knowledge points of the current subject. */
    public static void createMatch(Activity activity, int learnFrom, List<String> knowledgeIds, ResultCallback<OnlineMatch> callback) {
        Room.RoomExt room = newRoom(SceneMode.MODE_SINGLE, learnFrom);
        room.special_knowledge_ids = new ArrayList<>(knowledgeIds);
        create(activity, room, callback);
    }

    /** A room of the current subject for up to maxMemberNum learners, who join it with its invitation code. */
    public static void createRoom(Activity activity, int maxMemberNum, ResultCallback<OnlineMatch> callback) {
        Room.RoomExt room = newRoom(SceneMode.MODE_MULTI, OnlineMatch.LEARN_FROM_HOME_MULTI);
        room.max_member_num = maxMemberNum;
        create(activity, room, callback);
    }

    private static Room.RoomExt newRoom(int sceneMode, int learnFrom) {
        Room.RoomExt room = Room.create(sceneMode, UserManager.getInstance().getCurrentSubject().subjectName, 1, 0);
        room.learnFrom = learnFrom;
        room.create_at = System.currentTimeMillis();
        return room;
    }

    /**
     * The callback gets the room once the server has made it, while the activity that asked is still there; a failure
     * is shown here and handed on with a null room. A room made here is entered for the first time (firstInit): its
     * owner opens its first round on entering.
     */
    private static void create(Activity activity, Room.RoomExt room, ResultCallback<OnlineMatch> callback) {
        ManagerRegistry.getRoomRepository().createMatch(room, (match, e) -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (match == null) {
                CommonUtils.handleRequestError(e);
            } else {
                match.firstInit = true;
            }
            callback.onResult(match, e);
        });
    }

    public static void finishActivity(Activity activity) {
        CommonUtils.finishSafely(activity);
    }

    public static OnlineMatch toOnlineMatch(Room room) {
        OnlineMatch match = new OnlineMatch();
        match.room_id = room.room_id;
        match.room_name = room.room_name;
        match.created_at = room.created_at;
        if (room.owner != null) {
            match.ownerId = room.owner.id;
        }
        if (room.partnerList != null) {
            for (Room.Partner partner : room.partnerList) {
                match.userList.add(partner.id);
            }
        }
        Room.RoomExt ext = room.ext_data;
        if (ext != null) {
            if (match.ownerId == null) {
                match.ownerId = ext.owner_id;
            }
            match.scene_mode = ext.scene_mode;
            match.room_test_stage = ext.room_test_stage;
            match.subjectId = ext.subject_id;
            match.subjectName = ext.subject_name;
            match.subjectCategory = ext.subject_category;
            match.maxMemberNum = ext.max_member_num;
            match.learnKnowledgeRange = ext.learn_knowledge_range;
            match.roundNum = ext.round_num;
            match.learnFrom = ext.learnFrom;
            if (ext.special_knowledge_ids != null) {
                match.special_knowledge_ids = new ArrayList<>(ext.special_knowledge_ids);
            }
            if (ext.partner_ext != null) {
                match.userAvatar.putAll(ext.partner_ext);
            }
        }
        return match;
    }
}
