/*
 * Process-wide room registry kept in five static maps: room objects by id, members per room, each
 * user's room, a final score per room, and per-room user activity times. Every method is static
 * synchronized on the class, so nested calls (enterRoom into exitRoom and refreshRoomActive)
 * re-enter the same lock. Membership is tracked apart from the stored room objects, so an id can
 * have members without a Room in mRoomPool, and the reverse. clear empties all five maps together.
 */
package com.melrivik.android.model.learn;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 维护一个全局的房间列表
 */
public class GlobalRoom {
    /**
     * 房间id和房间
     */
    private static final HashMap<String, Room> mRoomPool = new HashMap<>();
    /**
     * 房间id和里面包含的用户
     */
    private static final HashMap<String, HashSet<String>> mRoomContainsUser = new HashMap<>();
    /**
     * 用户和用户所在房间
     */
    private static final HashMap<String, String> mUserInRoom = new HashMap<>();
    /**
     * 房间对应的总分数
     */
    private static final HashMap<String, ScoreResultFinal> mTotalScore = new HashMap<>();
    /**
     * 房间中对应用户的活跃时间
     */
    private static final HashMap<String, HashMap<String, Long>> mRoomActiveTime = new HashMap<>();

    /**
     * Returns a copy of the keys, so callers can iterate outside the lock. It lists only stored
     * Room objects, not ids that merely have members.
     */
    public static synchronized List<String> getAllRoomIds(){
        return new ArrayList<>(mRoomPool.keySet());
    }

    public static synchronized boolean existRoom(String roomId){
        if(TextUtils.isEmpty(roomId)){
            return false;
        }
        // An id exists here once a member set has been created for it. exitRoom keeps the set even
        // when it empties, so an id still exists after its last member leaves.
        return mRoomContainsUser.containsKey(roomId);
    }

    public static synchronized String getRoomIdByUserId(String userId){
        // Returns null when the user is in no room.
        return mUserInRoom.get(userId);
    }

    public static synchronized int getMemberCountInRoom(String roomId){
        if(TextUtils.isEmpty(roomId)){
            return 0;
        }
        HashSet<String> users = mRoomContainsUser.get(roomId);
        if(users == null){
            return 0;
        }else {
            // An id that was never entered returns 0, the same as a room that has emptied.
            return users.size();
        }
    }

    public static synchronized List<String> getMembersInRoom(String roomId){
        if(TextUtils.isEmpty(roomId)){
            return Collections.emptyList();
        }
        HashSet<String> users = mRoomContainsUser.get(roomId);
        if(users == null || users.isEmpty()){
            return Collections.emptyList();
        }
        // The result is a new list copied from the set, so its order follows HashSet iteration and
        // changes to it do not reach the registry.
        return new ArrayList<>(users);
    }

    public static synchronized void enterRoom(String userId,String roomId){
        // A user is in at most one room. Any current entry is removed from its old room first,
        // even when the old and new ids are the same, and is then re-added below.
        if(mUserInRoom.containsKey(userId)){
            exitRoom(userId,mUserInRoom.get(userId));
        }
        mUserInRoom.put(userId,roomId);
        HashSet<String> users = mRoomContainsUser.get(roomId);
        if(users == null){
            users = new HashSet<>();
            mRoomContainsUser.put(roomId,users);
        }
        users.add(userId);
        // This call must come after both maps are updated. refreshRoomActive records a time only
        // when the room exists and the user's room matches, so an earlier call would return false.
        refreshRoomActive(userId,roomId);
    }

    public static synchronized void exitRoom(String userId,String roomId){
        // The user mapping is removed even if roomId is not the user's current room. The member
        // set is kept even when it becomes empty, and activity times stay in place.
        mUserInRoom.remove(userId);
        HashSet<String> users = mRoomContainsUser.get(roomId);
        if(users != null){
            users.remove(userId);
        }
    }

    public static synchronized Room getRoom(String roomId){
        if(TextUtils.isEmpty(roomId)){
            return null;
        }
        return mRoomPool.get(roomId);
    }

    public static synchronized void removeRoom(String roomId){
        if(TextUtils.isEmpty(roomId)){
            return ;
        }
        // Only the stored Room object is dropped. Members, score and activity times for the id
        // remain.
        mRoomPool.remove(roomId);
    }

    public static synchronized void updateRoom(Room room){
        if(room == null){
            return;
        }

        // A room is stored only when both its id and name are non-empty, and otherwise the call
        // does nothing. A later room with the same id replaces the earlier one.
        if(TextUtils.isEmpty(room.room_id)){
            return;
        }

        if(TextUtils.isEmpty(room.room_name)){
            return;
        }

        mRoomPool.put(room.room_id,room);
    }

    public static synchronized void saveScore(ScoreResultFinal score){
        if(score == null || TextUtils.isEmpty(score.roomId)){
            return;
        }
        // Scores are keyed by their own roomId, so a newer score for the same room overwrites the
        // old one.
        mTotalScore.put(score.roomId,score);
    }

    public static synchronized ScoreResultFinal getScore(String roomId){
        if(TextUtils.isEmpty(roomId)){
            return null;
        }
        return mTotalScore.get(roomId);
    }

    public static synchronized boolean refreshRoomActive(String userId,String roomId){
        // Example: after enterRoom("u1","r1"), refreshRoomActive("u1","r1") stamps the current
        // time and returns true. refreshRoomActive("u1","r2") returns false, because u1's room is
        // r1.
        if(!existRoom(roomId)){
            return false;
        }
        if(!roomId.equals(getRoomIdByUserId(userId))){
            return false;
        }
        HashMap<String, Long> activeTimes = mRoomActiveTime.get(roomId);
        if(activeTimes == null){
            activeTimes = new HashMap<>();
            mRoomActiveTime.put(roomId,activeTimes);
        }
        activeTimes.put(userId,System.currentTimeMillis());
        return true;
    }

    public static synchronized HashMap<String, Long> getSpecialRoomActive(String roomId){
        // An empty map is created and stored for any id, even one with no room. The live inner map
        // is returned rather than a copy, so writes by callers go straight into the registry.
        HashMap<String, Long> activeTimes = mRoomActiveTime.get(roomId);
        if(activeTimes == null){
            activeTimes = new HashMap<>();
            mRoomActiveTime.put(roomId,activeTimes);
        }
        return activeTimes;
    }

    public static synchronized void clear() {
        mRoomPool.clear();
        mRoomContainsUser.clear();
        mUserInRoom.clear();
        mTotalScore.clear();
        mRoomActiveTime.clear();
    }
}
