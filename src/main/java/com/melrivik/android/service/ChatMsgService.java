/*
 * Runs a started Android service that keeps one study room session alive in the foreground and
 * relays the room's messages to in-app listeners. start() sends an intent carrying the match, and
 * onStartCommand passes it to handleCommand, which posts the notification and calls startRoom to
 * register with the message manager and enter the room. Each incoming message reaches onMessage,
 * which caches it and forwards it to the static listener set. addListener replays the cache to a
 * new listener. stop() or onDestroy ends in resetState, which clears the shared static state and
 * releases the managers, so only one room is served at a time.
 */
package com.melrivik.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.melrivik.android.R;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.manager.service.message.MessageListener;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.model.learn.GlobalRoom;
import com.melrivik.android.model.msg.BaseMsg;
import com.melrivik.android.model.msg.MsgCenter;
import com.melrivik.android.model.msg.SystemMsg;
import com.melrivik.android.model.msg.extra.SystemExtra;
import com.melrivik.android.model.msg.type.EventType;
import com.melrivik.android.model.user.AvatarModel;
import com.melrivik.android.utils.PreferenceStore;
import com.melrivik.android.utils.RobotManagerUtils;
import com.melrivik.android.utils.RoomSessionManager;
import com.melrivik.android.utils.StudyTimer;
import com.melrivik.android.utils.ToastUtils;
import com.melrivik.android.utils.VibrateUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class ChatMsgService extends Service implements MessageListener {
    private static final String CHANNEL_ID = VibrateUtils.xorDecode("");
    private static final String ACTION_START_ROOM = AvatarModel.decodeString("");
    public static final String ACTION_ENTER_ROOM = VibrateUtils.xorDecode("");
    public static final String ACTION_STOP_SERVICE = AvatarModel.decodeString("");
    public static final String EXTRA_ROOM_MATCH = VibrateUtils.xorDecode("");
    /**
     * The id is fixed, so each call to showForegroundNotification replaces the same notification
     * instead of adding another one.
     */
    private static final int NOTIFICATION_ID = 2;
    /**
     * The set is static, so listeners registered through addListener outlive any one service
     * instance; only resetState empties it. A listener added twice is kept once.
     */
    private static final HashSet<MessageListener> listeners = new HashSet<>();
    /**
     * Holds every forwarded message except countdown events, in arrival order. It grows until
     * resetState and is replayed to each new listener.
     */
    private static final List<BaseMsg> cachedMessages = new LinkedList<>();
    private static final HashSet<String> blockedKeys = new HashSet<>();
    /**
     * Unlike the static collections, this is an instance field. It is null before the first start
     * command and after resetState.
     */
    private OnlineMatch currentMatch;
    private static String currentRoomId;

    /**
     * On Android O and later the service is started in the foreground, which obliges it to call
     * startForeground soon after. handleCommand does this for every action except the one it tests
     * first.
     */
    public static void start(Context context, OnlineMatch onlineMatch) {
        Intent intent = new Intent(context, ChatMsgService.class);
        intent.setAction(AvatarModel.decodeString(""));
        intent.putExtra(VibrateUtils.xorDecode(""), onlineMatch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * The stop request is delivered as an ordinary start command. If the service is not running,
     * this creates it only to stop it.
     */
    public static void stop(Context context) {
        Intent intent = new Intent(context, ChatMsgService.class);
        intent.setAction(VibrateUtils.xorDecode(""));
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        // The base implementation's return value lets the system restart the service, and a
        // restart can deliver a null intent, which handleCommand ignores.
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleCommand(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Any action other than this one posts the foreground notification first, so the
        // foreground requirement is met before room work begins.
        if (!AvatarModel.decodeString("").equals(action)) {
            showForegroundNotification(this);
        }
        if (VibrateUtils.xorDecode("").equals(action)) {
            startRoom(intent);
        } else if (AvatarModel.decodeString("").equals(action)) {
            stopSelfSafely(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This clears state even when the system destroys the service without stop(). When
        // stopping by command, stopSelfSafely has already run resetState once.
        resetState();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the ongoing notification.
            stopForeground(true);
        }
    }

    private void startRoom(Intent intent) {
        // Switching to a different non-empty room id tears down the old session first. A matching
        // or empty id keeps the current listeners and cache.
        if (currentMatch != null) {
            OnlineMatch onlineMatch = (OnlineMatch) intent.getSerializableExtra(VibrateUtils.xorDecode(""));
            if (!TextUtils.isEmpty(onlineMatch.room_id) && !onlineMatch.room_id.equals(currentMatch.room_id)) {
                resetState();
            }
        }
        // The match is replaced unconditionally, even when the room id is unchanged.
        currentMatch = (OnlineMatch) intent.getSerializableExtra(AvatarModel.decodeString(""));
        if (!currentMatch.isSingleMode()) {
            RoomSessionManager.getInstance().start();
        }
        RobotManagerUtils.getInstance().reset();
        ManagerRegistry.getMessageManager().addListener(this);
        // The third argument is false here, while RoomEnterManager passes true; the completion is
        // handled by onEnterRoomResult.
        ManagerRegistry.getRoomRepository().enterRoom(currentMatch.room_id, currentMatch.ownerId, false, currentMatch.firstInit, (success, error) -> onEnterRoomResult(success, error));
    }

    /**
     * success and error are not checked, so both follow-ups run whatever the outcome of entering.
     */
    private void onEnterRoomResult(Boolean success, Exception error) {
        // Only the owner on a first init announces the new room, and it passes no result callback.
        if (currentMatch.firstInit && isRoomOwner()) {
            sendEnterNotice(null);
        }
        if (currentMatch.isSingleMode()) {
            PreferenceStore.setPromptEnabled(true);
            MsgCenter.sendSwitchEnableRobot(currentMatch.room_id, true);
        }
    }

    private void showForegroundNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AvatarModel.decodeString(""));
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(AvatarModel.decodeString(""), VibrateUtils.xorDecode(""), NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel with an existing id does not duplicate it, so repeating this on
            // every command is allowed.
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(AvatarModel.decodeString(""));
        }
        builder.setContentTitle(context.getString(R.string.app_name)).setContentText(getString(R.string.room_learning)).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher)).setSmallIcon(R.drawable.icon_logo_notification);
        startForeground(NOTIFICATION_ID, builder.build());
    }

    private void sendEnterNotice(ResultCallback<Boolean> resultCallback) {
        if (currentMatch == null) {
            return;
        }
        // The notice carries event ROOM_NEW_ROOM_START with the current user's id and nickname,
        // and it is saved under the current room id.
        SystemMsg newSystemMsg = MsgCenter.newSystemMsg();
        SystemExtra systemExtra = new SystemExtra();
        systemExtra.event_type = EventType.ROOM_NEW_ROOM_START;
        systemExtra.uid = UserManager.getInstance().getUserId();
        systemExtra.nick_name = UserManager.getInstance().getNickName();
        newSystemMsg.extra = systemExtra;
        ManagerRegistry.getMessageManager().saveMessage(currentMatch.room_id, newSystemMsg, (success, error) -> notifyResult(resultCallback, success, error));
    }

    private static void notifyResult(ResultCallback resultCallback, Boolean success, Exception error) {
        // A toast appears only when a failure carries an exception. Otherwise a non-null callback
        // receives (true, null).
        if (!success && error != null) {
            ToastUtils.showToast(error.getMessage());
        } else if (resultCallback != null) {
            resultCallback.onResult(true, null);
        }
    }

    private void stopSelfSafely(Intent intent) {
        // State is cleared before stopSelf, so listeners and connections are released even if
        // stopSelf throws.
        resetState();
        try {
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The static collections are shared with every caller of the static methods, so clearing them
     * also drops registrations made from outside the service.
     */
    private void resetState() {
        currentMatch = null;
        listeners.clear();
        cachedMessages.clear();
        setCurrentRoomId(null);
        blockedKeys.clear();
        ManagerRegistry.getRecordPresenter().release();
        ManagerRegistry.getRecordPresenter().stopBackgroundMusic();
        ManagerRegistry.getSpeechService().clearCache();
        ManagerRegistry.getRecordPresenter().unbindViews();
        ManagerRegistry.getMessageManager().removeListener(this);
        // This removes every message manager listener, including ones this service did not add.
        ManagerRegistry.getMessageManager().removeAllListeners();
        ManagerRegistry.getRoomRepository().disconnect();
        GlobalRoom.clear();
        StudyTimer.getInstance().stop();
    }

    private boolean isRoomOwner() {
        // Returns false when there is no match.
        return currentMatch != null && ManagerRegistry.getResourceProvider().isCurrentUser(currentMatch.ownerId);
    }

    private void reportInternalError() {
        if (currentMatch == null) {
            return;
        }
        MsgCenter.sendRoomInternalError(currentMatch.room_id);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; binding yields no interface.
        return null;
    }

    /**
     * The cache is replayed to the new listener synchronously before it is registered, so it sees
     * the history first and then live messages. Adding a listener that is already present replays
     * the cache again, but the set keeps one entry.
     */
    public static void addListener(MessageListener messageListener) {
        for (BaseMsg baseMsg : cachedMessages) {
            messageListener.onMessage(baseMsg);
        }
        listeners.add(messageListener);
    }

    public static void removeListener(MessageListener messageListener) {
        listeners.remove(messageListener);
    }

    @Override
    public void onMessage(BaseMsg baseMsg) {
        // system messages of event type 11 are not replayed to listeners added later
        boolean skipCache = (baseMsg instanceof SystemMsg) && ((SystemMsg) baseMsg).extra != null && ((SystemMsg) baseMsg).extra.event_type == EventType.NOTIFY_COUNT_DOWN;
        if (!skipCache) {
            cachedMessages.add(baseMsg);
        }
        // Every message, cached or not, goes to the current listeners; HashSet iteration order is
        // unspecified.
        for (MessageListener messageListener : listeners) {
            messageListener.onMessage(baseMsg);
        }
    }

    public static void blockMessage(String key) {
        // Keys persist until resetState. isNotBlocked returns true for any key that was never
        // blocked.
        blockedKeys.add(key);
    }

    public static boolean isNotBlocked(String key) {
        return !blockedKeys.contains(key);
    }

    public static boolean isCurrentRoom(String roomId) {
        // Null or empty ids never match, even when currentRoomId is null; for example,
        // isCurrentRoom("") is false.
        if (TextUtils.isEmpty(roomId)) {
            return false;
        }
        return roomId.equals(currentRoomId);
    }

    public static void setCurrentRoomId(String roomId) {
        currentRoomId = roomId;
    }
}
