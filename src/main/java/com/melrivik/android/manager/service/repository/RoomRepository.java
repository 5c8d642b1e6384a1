package com.melrivik.android.manager.service.repository;

import android.util.Pair;

import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.model.api.RoomState;
import com.melrivik.android.model.learn.Room;
import com.melrivik.android.model.msg.BaseMsg;

import io.reactivex.Observable;

import java.util.List;

public interface RoomRepository {

    /**
     * 进入房间
     *
     * @param roomId 房间ID
     * @param callback 回调
     */
    void fetchRoomCode(String roomId, ResultCallback<String> callback);

    Observable<Pair<List<BaseMsg>, String>> observeMessages(String chatId, boolean needPrefetchAudio);

    /**
     * 发送房间消息
     *
     * @param message 消息
     * @param roomId 房间ID
     * @param callback 回调
     */
    void dispatchLocalMessage(String roomId, BaseMsg message, boolean uploadFile,
                     ResultCallback<Boolean> callback);


    void postMessage(String roomId, BaseMsg message, boolean uploadFile,
                     ResultCallback<Boolean> callback);

    void fetchHistory(String chatId, String msgId,
                      ResultCallback<Pair<Boolean, List<BaseMsg>>> callback);

    /**
     * 获取房间状态
     *
     * @param roomId 房间ID
     */
    void fetchRoomState(String roomId, ResultCallback<RoomState> callback);

    /**
     * 创建在线比赛
     *
     * @param room 房间信息
     * @param callback 回调
     */
    void createMatch(Room.RoomExt room, ResultCallback<OnlineMatch> callback);

    void fetchMatch(String matchId, ResultCallback<OnlineMatch> callback);

    void joinMatch(String invitationCode, ResultCallback<OnlineMatch> callback);

    /**
     * 更新房间成员
     *
     * @param mid 用户ID
     * @param roomId 房间ID
     * @param nickname 昵称
     */
    void monitorMessages(String roomId, String wakeupMsgId, String lastReadMsgId, ResultCallback<Boolean> callback);

    /**
     * 更新房间设置
     *
     * @param roomId 房间ID
     * @param mid 用户ID
     * @param microphoneMuted 麦克风静音
     * @param autoLock 自动锁定
     */
    void enterRoom(String roomId, String lastReadMsgId, boolean isPlayMute, boolean firstInit,
                           ResultCallback<Boolean> callback);

    /**
     * 连接
     */
    void disconnect();

    /**
     * 离开房间
     *
     * @param roomNID 房间ID
     * @param callback 回调
     */
    void leaveRoom(String roomNID, ResultCallback<Boolean> callback);

}
