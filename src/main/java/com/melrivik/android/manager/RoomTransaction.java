/*
 * Implements the room repository on top of the API server. It creates, joins and fetches rooms,
 * reads invitation codes and room state, sends and locally dispatches messages, loads history, and
 * follows a room's live message stream. Requests run on the RxJava io scheduler and report through
 * a ResultCallback on the Android main thread, except the history path, which stays on io threads.
 * The live stream is governed by two volatile flags: enterRoom resets them, readStream sets
 * connected on the first connection and loops while streaming is true, and leaveRoom or a matched
 * error code clears streaming so reading and reconnecting stop. The subscription field holds the
 * live stream so disconnect can dispose it.
 */
package com.melrivik.android.manager;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrivik.android.api.server.ApiServerManager;
import com.melrivik.android.api.server.RetryHandler;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.api.BaseResp;
import com.melrivik.android.model.api.CreateRoomBody;
import com.melrivik.android.model.api.JoinRoomBody;
import com.melrivik.android.model.api.MsgListResponse;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.model.api.RoomShareResponse;
import com.melrivik.android.model.api.RoomState;
import com.melrivik.android.model.api.SendMessageBody;
import com.melrivik.android.model.api.SendMessageResponse;
import com.melrivik.android.model.couchdbresponse.ModifiedResponse;
import com.melrivik.android.model.learn.Room;
import com.melrivik.android.model.msg.BaseMsg;
import com.melrivik.android.model.msg.NormalMsg;
import com.melrivik.android.model.msg.SystemMsg;
import com.melrivik.android.model.msg.extra.NormalExtra;
import com.melrivik.android.model.msg.extra.SystemExtra;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.manager.service.repository.RoomRepository;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.PerfLogger;
import com.melrivik.android.utils.RoomUtils;
import com.melrivik.android.utils.VibrateUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import okio.BufferedSource;

import org.json.JSONObject;

public class RoomTransaction implements RoomRepository {

    /**
     * Loop condition for readStream and the gate for reconnecting in shouldRetry. enterRoom sets
     * it true; leaveRoom and an error matched by CommonUtils.isErrorCodeMatch set it false. It is
     * volatile because it is written on the main thread and read on io threads.
     */
    private volatile boolean streaming = true;
    /**
     * Makes readStream report success to the enterRoom callback only once per enterRoom.
     * Reconnections after retryWhen find it already true and report nothing.
     */
    private volatile boolean connected = false;

    /**
     * Fills the room extension with the current subject, the app version code and the user's
     * avatar keyed by user id, then sends it. Without a current subject the callback gets an error
     * at once and no request is made.
     */
    @Override
    public void createMatch(Room.RoomExt roomExt, ResultCallback<OnlineMatch> callback) {
        SubjectModel subjectInfo = UserManager.getInstance().getCurrentSubject();
        if (subjectInfo == null) {
            callback.onResult(null, new Exception(VibrateUtils.xorDecode("")));
            return;
        }
        roomExt.subject_id = subjectInfo.subjectId;
        roomExt.subject_name = subjectInfo.subjectName;
        roomExt.subject_category = subjectInfo.category;
        roomExt.client_version = CommonUtils.getVersionCode();
        roomExt.partner_ext.put(UserManager.getInstance().getUserId(), UserManager.getInstance().getAvatar());
        ApiServerManager.get().getApiServer()
                .createRoom(new CreateRoomBody(roomExt.room_title, roomExt))
                .subscribeOn(Schedulers.io())
                .map(RoomTransaction::toCreatedMatch)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        onlineMatch -> RoomTransaction.deliverMatch(callback, onlineMatch),
                        throwable -> RoomTransaction.deliverCreateError(callback, throwable));
    }

    /**
     * Runs on the io thread inside map and converts the room payload into an OnlineMatch. It
     * returns null when the response carries no payload.
     */
    private static OnlineMatch toCreatedMatch(BaseResp<Room> resp) throws Exception {
        if (resp.payload == null) {
            return null;
        }
        return RoomUtils.toOnlineMatch(resp.payload);
    }

    /**
     * Only a non-null match is passed as a success; otherwise the callback gets a new exception
     * with a decoded message.
     */
    private static void deliverMatch(ResultCallback callback, OnlineMatch onlineMatch) throws Exception {
        if (onlineMatch != null) {
            callback.onResult(onlineMatch, null);
        } else {
            callback.onResult(null, new Exception(CreateRoomBody.decodeXorString("")));
        }
    }

    /**
     * Passes the stream error to the callback as its exception, with no result.
     */
    private static void deliverCreateError(ResultCallback callback, Throwable throwable) throws Exception {
        callback.onResult(null, (Exception) throwable);
    }

    /**
     * Has no map step, so the payload is checked on the main thread in deliverInvitationCode.
     */
    @Override
    public void fetchRoomCode(String roomId, ResultCallback<String> callback) {
        ApiServerManager.get().getApiServer().getRoomInvitationCode(roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        resp -> RoomTransaction.deliverInvitationCode(callback, resp),
                        throwable -> RoomTransaction.deliverInvitationError(callback, throwable));
    }

    /**
     * A missing payload becomes an error rather than a null code, so the callback receives either
     * a code or an exception.
     */
    private static void deliverInvitationCode(ResultCallback callback, BaseResp<RoomShareResponse> resp) throws Exception {
        RoomShareResponse response = resp.payload;
        if (response != null) {
            callback.onResult(response.getInvitationCode(), null);
        } else {
            callback.onResult(null, new Exception(CreateRoomBody.decodeXorString("")));
        }
    }

    private static void deliverInvitationError(ResultCallback callback, Throwable throwable) throws Exception {
        callback.onResult(null, (Exception) throwable);
    }

    /**
     * Sends the invitation code together with the user's avatar. The response goes through the
     * same payload-to-OnlineMatch conversion as createMatch.
     */
    @Override
    public void joinMatch(String invitationCode, ResultCallback<OnlineMatch> callback) {
        ApiServerManager.get().getApiServer()
                .joinRoom(new JoinRoomBody(invitationCode, UserManager.getInstance().getAvatar()))
                .subscribeOn(Schedulers.io())
                .map(RoomTransaction::toJoinMatch)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        onlineMatch -> RoomTransaction.deliverJoinMatch(callback, onlineMatch),
                        throwable -> RoomTransaction.deliverJoinError(callback, throwable));
    }

    private static OnlineMatch toJoinMatch(BaseResp<Room> resp) throws Exception {
        if (resp.payload == null) {
            return null;
        }
        return RoomUtils.toOnlineMatch(resp.payload);
    }

    private static void deliverJoinMatch(ResultCallback callback, OnlineMatch onlineMatch) throws Exception {
        if (onlineMatch != null) {
            callback.onResult(onlineMatch, null);
        } else {
            callback.onResult(null, new Exception(VibrateUtils.xorDecode("")));
        }
    }

    private static void deliverJoinError(ResultCallback callback, Throwable throwable) throws Exception {
        callback.onResult(null, (Exception) throwable);
    }

    /**
     * Loads an existing room by id and reports it through the same conversion and delivery pattern
     * as createMatch and joinMatch.
     */
    @Override
    public void fetchMatch(String roomId, ResultCallback<OnlineMatch> callback) {
        ApiServerManager.get().getApiServer()
                .getRoom(roomId)
                .subscribeOn(Schedulers.io())
                .map(RoomTransaction::toRoomMatch)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        onlineMatch -> RoomTransaction.deliverRoomMatch(callback, onlineMatch),
                        throwable -> RoomTransaction.deliverRoomError(callback, throwable));
    }

    private static OnlineMatch toRoomMatch(BaseResp<Room> resp) throws Exception {
        if (resp.payload == null) {
            return null;
        }
        return RoomUtils.toOnlineMatch(resp.payload);
    }

    private static void deliverRoomMatch(ResultCallback callback, OnlineMatch onlineMatch) throws Exception {
        if (onlineMatch != null) {
            callback.onResult(onlineMatch, null);
        } else {
            callback.onResult(null, new Exception(CreateRoomBody.decodeXorString("")));
        }
    }

    private static void deliverRoomError(ResultCallback callback, Throwable throwable) throws Exception {
        callback.onResult(null, (Exception) throwable);
    }

    /**
     * Resets both stream flags first, so a streaming flag cleared by an earlier leaveRoom cannot
     * stop the new read loop. On first init, monitoring starts at once with an empty last-read id.
     * Otherwise the room state is fetched first, and its last_persistent_msg_id becomes the id
     * whose arrival triggers the notice in onMessageReceived.
     */
    @Override
    public void enterRoom(String roomId, String lastReadMsgId, boolean isPlayMute, boolean firstInit, ResultCallback<Boolean> callback) {
        streaming = true;
        connected = false;
        if (firstInit) {
            monitorMessages(roomId, "", "", callback);
        } else {
            fetchRoomState(roomId, (roomState, exception) -> this.onRoomStateLoaded(roomId, callback, roomState, exception));
        }
    }

    /**
     * Either a null state or an exception ends entry: the callback gets false with whatever
     * exception there is, which is null when only the state is missing.
     */
    private void onRoomStateLoaded(String roomId, ResultCallback callback, RoomState roomState, Exception exception) {
        if (roomState == null || exception != null) {
            CommonUtils.handleRequestError(exception);
            callback.onResult(false, exception);
        } else {
            monitorMessages(roomId, "", roomState.last_persistent_msg_id, callback);
        }
    }

    /**
     * The server's streaming response body is turned by streamLines into parsed ModifiedResponse
     * items. Each item is unwrapped to its BaseMsg by unwrapMessage, with audio prefetch on the io
     * thread. On an error, retryWhen decides whether to reconnect. Messages are handled on the
     * main thread, and the Disposable is kept so disconnect can stop the chain.
     */
    @Override
    public void monitorMessages(String roomId, String wakeupMsgId, String lastReadMsgId, ResultCallback<Boolean> callback) {
        subscription = ApiServerManager.get().getApiServer()
                .monitorRoomMessageModified(roomId, wakeupMsgId, true)
                .flatMap(responseBody -> streamLines(callback, responseBody))
                .map(this::unwrapMessage)
                .retryWhen(this::retryConnection)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        baseMsg -> RoomTransaction.onMessageReceived(lastReadMsgId, baseMsg),
                        RoomTransaction::logMonitorError);
    }

    /**
     * Wraps the blocking read in Observable.create, so readStream runs only when flatMap
     * subscribes, on the io thread chosen by subscribeOn.
     */
    private ObservableSource<ModifiedResponse> streamLines(ResultCallback callback, ResponseBody responseBody) throws Exception {
        return Observable.create(observableEmitter -> readStream(callback, responseBody, observableEmitter));
    }

    // Reads the streamed response line by line and emits each parsed message until streaming stops or the stream ends
    private void readStream(ResultCallback callback, ResponseBody responseBody, ObservableEmitter observableEmitter) throws Exception {
        // Cleared when the exception message equals or contains a decoded marker. Those failures
        // then end the stream as completed instead of failed, and since retryWhen reacts only to
        // errors, no reconnection follows.
        boolean tryOnError = true;
        try {
            // The first successful connection reports true to the caller. Later reconnections pass
            // here with connected already true and stay silent.
            if (!connected) {
                connected = true;
                if (callback != null) {
                    callback.onResult(true, null);
                }
            }
            BufferedSource source = responseBody.source();
            Gson gson = new Gson();
            Type userType;
            // Exits when streaming is cleared or when the source ends, signalled by a null line.
            // Blank lines between events are skipped.
            while (streaming) {
                String line = source.readUtf8Line();
                if (line == null) {
                    break;
                }
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                // A line that fails to parse is logged and skipped without ending the stream.
                try {
                    assert line != null;
                    // Only lines that start with a decoded prefix carry data. The JSON starts at
                    // the first occurrence of a decoded marker, and only objects containing a
                    // given key are parsed further.
                    if (line.startsWith(VibrateUtils.xorDecode(""))) {
                        String json = line.substring(line.indexOf(CreateRoomBody.decodeXorString("")));
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.has(VibrateUtils.xorDecode(""))) {
                            JSONObject payload = jsonObject.getJSONObject(CreateRoomBody.decodeXorString(""));
                            int msg_type = payload.getInt(VibrateUtils.xorDecode(""));
                            // The payload's type number picks the Gson target: 0 means SystemMsg
                            // and 1 means NormalMsg. Any other number is logged with the raw JSON
                            // and the line is skipped.
                            if (msg_type == 0) {
                                userType = new TypeToken<ModifiedResponse<SystemMsg>>() {
                                }.getType();
                            } else if (msg_type == 1) {
                                userType = new TypeToken<ModifiedResponse<NormalMsg>>() {
                                }.getType();
                            } else {
                                PerfLogger.getInstance().log(CreateRoomBody.decodeXorString("")+json);
                                continue;
                            }
                            ModifiedResponse modifiedResponse = gson.fromJson(json, userType);
                            if (modifiedResponse.payload instanceof NormalMsg) {
                                NormalMsg msg = (NormalMsg) modifiedResponse.payload;
                                // A normal message is emitted only when the localizeImages
                                // callback runs; system messages are emitted directly.
                                ManagerRegistry.getMessageManager().localizeImages(msg,
                                        (processedMsg, ex) -> emitProcessed(observableEmitter, modifiedResponse, processedMsg, ex));
                            } else {
                                observableEmitter.onNext(modifiedResponse);
                            }
                        }
                    }
                } catch (Exception e) {
                    PerfLogger.getInstance().log(VibrateUtils.xorDecode("")+e.getMessage());
                }
            }
            // Reached at the end of the stream or once streaming is cleared, and it completes this
            // inner observable normally.
            observableEmitter.onComplete();
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            if (!TextUtils.isEmpty(errorMsg) && (CreateRoomBody.decodeXorString("").equals(errorMsg) || errorMsg.contains(VibrateUtils.xorDecode("")))) {
                tryOnError = false;
                observableEmitter.onComplete();
            }
            if (tryOnError) {
                observableEmitter.tryOnError(e);
            }
        } finally {
            // Closing the body in finally releases the connection however the read ends.
            responseBody.close();
        }
    }

    /**
     * Emits the original wrapper whether or not localization reported an exception. The processed
     * message argument is not read here.
     */
    private static void emitProcessed(ObservableEmitter observableEmitter, ModifiedResponse modifiedResponse, NormalMsg msg, Exception ex) {
        observableEmitter.onNext(modifiedResponse);
    }

    /**
     * Runs on the io thread, so any download in prefetchAudio happens before the message is handed
     * to the main thread.
     */
    private BaseMsg unwrapMessage(ModifiedResponse o) throws Exception {
        BaseMsg msg = o.payload;
        prefetchAudio(msg);
        return msg;
    }

    /**
     * Each upstream error is mapped through shouldRetry. A timer emission resubscribes the whole
     * chain, which sends a new monitor request; an error emission ends it.
     */
    private ObservableSource retryConnection(Observable observable) throws Exception {
        return observable.flatMap(o -> shouldRetry((Throwable) o));
    }

    /**
     * There are three cases. A matched error code stops streaming, goes to the shared handler and
     * fails the stream. If streaming is still true, the chain waits 1000 ms and reconnects.
     * Otherwise, as after leaveRoom, it fails. For example, a dropped connection while in the room
     * reconnects after one second, and keeps doing so for as long as streaming stays true.
     */
    private Observable shouldRetry(Throwable throwable) throws Exception {
        Exception exception = (Exception) throwable;
        if (CommonUtils.isErrorCodeMatch(exception)) {
            streaming = false;
            CommonUtils.handleRequestError(exception);
            return Observable.error(throwable);
        }
        if (streaming) {
            PerfLogger.getInstance().log(CreateRoomBody.decodeXorString(""));
            return Observable.timer(1000, TimeUnit.MILLISECONDS);
        }
        return Observable.error(throwable);
    }

    /**
     * Every message is dispatched. When its id equals the last persistent message id taken from
     * the room state, a system notice with code 2000 is also sent.
     */
    private static void onMessageReceived(String lastReadMsgId, BaseMsg msg) throws Exception {
        ManagerRegistry.getMessageManager().dispatchMessage(msg);
        if (msg.getId().equals(lastReadMsgId)) {
            ManagerRegistry.getMessageManager().sendSystemNotice(2000, null);
        }
    }

    /**
     * Reached only once retrying has stopped. It writes a fixed log line and nothing else.
     */
    private static void logMonitorError(Throwable throwable) throws Exception {
        PerfLogger.getInstance().log(VibrateUtils.xorDecode(""));
    }

    /**
     * Holds only the most recent monitorMessages subscription; each call overwrites it.
     */
    private Disposable subscription;

    /**
     * Does nothing before any monitor has started or after disposal. Disposing cancels the chain,
     * including a pending reconnect timer.
     */
    @Override
    public void disconnect() {
        if (subscription == null) {
            return;
        }
        if (!subscription.isDisposed()) {
            try {
                subscription.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works only on NormalMsg and runs synchronously on the caller's thread. It fetches the audio
     * file when an attachment id and sign are both present and auto_play is set. It stores the
     * local path only when the resulting file is non-empty; otherwise audio_path is left
     * unchanged.
     */
    private void prefetchAudio(BaseMsg msg) {
        if (!(msg instanceof NormalMsg)) {
            return;
        }
        NormalMsg normalMsg = (NormalMsg) msg;
        File outFile = null;
        if (!TextUtils.isEmpty(normalMsg.extra.audio_path)) {
            outFile = new File(normalMsg.extra.audio_path);
        }
        String userId = UserManager.getInstance().getUserId();
        // Own messages whose audio file is still present need no download
        if (userId != null && userId.equals(msg.uid) && outFile != null && outFile.exists()) {
            return;
        }
        String fileId = normalMsg.extra.attachmentId;
        String sign = normalMsg.extra.attachSign;
        if (!TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(sign) && normalMsg.extra.auto_play) {
            File f = ManagerRegistry.getResourceProvider().getFileForUrl(fileId, sign, CreateRoomBody.decodeXorString(""));
            if (f != null && f.length() > 0) {
                normalMsg.extra.audio_path = f.getAbsolutePath();
            }
        }
    }

    /**
     * Loads history without audio prefetch. The callback runs on an io thread, because
     * observeMessages observes on io and nothing here switches to the main thread.
     */
    @Override
    public void fetchHistory(String roomId, String lastReadMsgId, ResultCallback<Pair<Boolean, List<BaseMsg>>> callback) {
        RoomTransaction.this.observeMessages(roomId, false)
                .subscribe(msgs -> RoomTransaction.filterMessages(lastReadMsgId, callback, msgs),
                        throwable -> callback.onResult(null, (Exception) throwable));
    }

    /**
     * Walks from the end of the list back to the start, collecting messages until it meets one of
     * two stops. A system message with event type 18 whose uid equals lastReadMsgId sets the flag
     * true; one with event type 98 sets it false. The stopping message is not included, and the
     * result is in reverse order. Example: [A, B(event 18, uid X), C, D] with lastReadMsgId X
     * gives [D, C] and true.
     */
    private static void filterMessages(String lastReadMsgId, ResultCallback callback, Pair<List<BaseMsg>, String> msgs) throws Exception {
        List<BaseMsg> messageList = new ArrayList<>();
        boolean isExiterInRoom = false;

        for (int i = msgs.first.size() - 1; i >= 0; i--) {
            BaseMsg msg = msgs.first.get(i);
            if (msg instanceof SystemMsg) {
                SystemMsg systemMsg = (SystemMsg) msg;
                SystemExtra extra = systemMsg.extra;
                if (extra == null) {
                    messageList.add(msg);
                } else {
                    if (extra.event_type == 18) {
                        if (lastReadMsgId.equals(extra.uid)) {
                            isExiterInRoom = true;
                            break;
                        } else {
                            messageList.add(msg);
                        }
                    } else if (extra.event_type == 98) {
                        isExiterInRoom = false;
                        break;
                    } else {
                        messageList.add(msg);
                    }
                }
            } else {
                messageList.add(msg);
            }
        }

        callback.onResult(Pair.create(isExiterInRoom, messageList), null);
    }

    /**
     * Emits one Pair of parsed messages and an id string, with both paging and parsing on io
     * threads.
     */
    @Override
    public Observable<Pair<List<BaseMsg>, String>> observeMessages(final String roomId, final boolean needPrefetchAudio) {
        return Observable.create((ObservableOnSubscribe<MsgListResponse>) emitter -> fetchAllMessagePages(roomId, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(msgListResponse -> convertMessages(needPrefetchAudio, msgListResponse));
    }

    // Pages backwards through the message list until a message with event type 98 is found
    private static void fetchAllMessagePages(String roomId, ObservableEmitter emitter) throws Exception {
        // The accumulator starts with has_more true so at least one page is requested, and next_id
        // starts unset for the first request.
        MsgListResponse overallResponse = new MsgListResponse();
        overallResponse.message_list = new ArrayList<>();
        overallResponse.has_more = true;

        while (overallResponse.has_more) {
            // Pages hold 30 messages. A null response stops paging and keeps the pages gathered so
            // far.
            MsgListResponse resp = ApiServerManager.get().getMsgList(roomId, 30, overallResponse.next_id);
            if (resp == null) {
                overallResponse.has_more = false;
                break;
            }

            // Scans the page from its end for the last message whose system type is 98. Payloads
            // that fail to parse are printed and ignored.
            int lastMsgTypeIndex = -1;
            for (int i = resp.message_list.size() - 1; i > -1; i--) {
                try {
                    SendMessageResponse message = resp.message_list.get(i);
                    if (!TextUtils.isEmpty(message.payload)) {
                        JSONObject jsonObject = new JSONObject(message.payload);
                        JSONObject sys = jsonObject.getJSONObject(CreateRoomBody.decodeXorString(""));
                        int msg_type = sys.getInt(VibrateUtils.xorDecode(""));
                        if (msg_type == 98) {
                            lastMsgTypeIndex = i;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With no marker, the whole page is inserted ahead of the earlier pages, and paging
            // goes on while the server reports more and returns a next id. With a marker at index
            // i, only items from i to the end are inserted, the marker included, and paging stops.
            // Example: a 30-item page with the marker at index 12 keeps items 12 to 29, which is
            // 18 messages.
            if (lastMsgTypeIndex == -1) {
                overallResponse.message_list.addAll(0, resp.message_list);
                overallResponse.has_more = resp.has_more && !TextUtils.isEmpty(resp.next_id);
                overallResponse.next_id = resp.next_id;
            } else {
                overallResponse.message_list.addAll(0, resp.message_list.subList(lastMsgTypeIndex, resp.message_list.size()));
                overallResponse.has_more = false;
            }
        }

        emitter.onNext(overallResponse);
        emitter.onComplete();
    }

    /**
     * For each raw entry, system type 11 is skipped. A message type of 0 is parsed as SystemMsg
     * and skipped when its event type is 98; a type of 1 is parsed as NormalMsg, with optional
     * audio prefetch. Other types and entries that fail to parse are dropped silently.
     */
    private Pair convertMessages(boolean needPrefetchAudio, MsgListResponse msgListResponse) throws Exception {
        List<BaseMsg> msgs = new ArrayList();
        String lastMsgId = null;

        if (msgListResponse.message_list != null && !msgListResponse.message_list.isEmpty()) {
            Gson gson = new Gson();
            for (int i = 0; i < msgListResponse.message_list.size(); i++) {
                SendMessageResponse pb = msgListResponse.message_list.get(i);
                try {
                    JSONObject jsonObject = new JSONObject(pb.payload);
                    JSONObject sys = jsonObject.getJSONObject(CreateRoomBody.decodeXorString(""));
                    int type = sys.getInt(VibrateUtils.xorDecode(""));
                    if (type != 11) {
                        int msg_type = jsonObject.getInt(CreateRoomBody.decodeXorString(""));
                        BaseMsg msg = null;
                        if (msg_type == 0) {
                            msg = gson.fromJson(pb.payload, SystemMsg.class);
                            SystemExtra extra = ((SystemMsg) msg).extra;
                            if (extra != null && extra.event_type == 98) {
                                lastMsgId = pb.id;
                                continue;
                            }
                        } else if (msg_type == 1) {
                            msg = gson.fromJson(pb.payload, NormalMsg.class);
                            if (needPrefetchAudio) {
                                prefetchAudio(msg);
                            }
                        }
                        if (msg != null) {
                            msgs.add(msg);
                        }
                    }
                } catch (Exception ignored) {

                }
            }
            // Whenever the list is non-empty, the returned id is that of the last raw entry,
            // whatever its type and whether it was kept.
            lastMsgId = msgListResponse.message_list.get(msgListResponse.message_list.size() - 1).id;
        }

        // A null or empty list returns an empty id rather than null.
        if (lastMsgId == null) {
            lastMsgId = "";
        }
        return new Pair(msgs, lastMsgId);
    }

    /**
     * Rejects a null message or an empty room id before any request. Errors reach the caller only
     * when a callback is supplied.
     */
    @Override
    public void postMessage(String roomId, BaseMsg msg, boolean upload, ResultCallback<Boolean> callback) {
        if (msg == null) {
            if (callback != null) {
                callback.onResult(false, new Exception(CreateRoomBody.decodeXorString("")));
            }
            return;
        }

        if (TextUtils.isEmpty(roomId)) {
            if (callback != null) {
                callback.onResult(false, new Exception(VibrateUtils.xorDecode("")));
            }
            return;
        }

        // Upload applies only to a NormalMsg with an audio path. A message whose extra already has
        // an attachment is sent as it is.
        boolean needUpload = upload;
        File file = null;
        if (needUpload && msg instanceof NormalMsg) {
            NormalExtra extra = ((NormalMsg) msg).extra;
            if (extra != null && extra.hasAttachment()) {
                needUpload = false;
            } else if (extra != null && !TextUtils.isEmpty(extra.audio_path)) {
                file = new File(extra.audio_path);
            }
        }

        // Uses a single-element array because the flag is assigned conditionally, and the upload
        // lambda can only read effectively final locals. System events of type 17 and 11 are sent
        // without push notification.
        boolean[] needPushNotification = {true};
        if (msg instanceof SystemMsg) {
            SystemExtra extra = ((SystemMsg) msg).extra;
            if (extra != null && (extra.event_type == 17 || extra.event_type == 11)) {
                needPushNotification[0] = false;
            }
        }

        Observable observable;
        // Falls back to a plain send when no upload is needed or the file is missing or empty. For
        // example, an audio path pointing to a deleted file sends the message with no attachment.
        if (!needUpload || file == null || !file.exists() || file.length() <= 0) {
            observable = ApiServerManager.get().getApiServer()
                    .sendMessage(roomId, new SendMessageBody(CreateRoomBody.decodeXorString(""), msg, needPushNotification[0]));
        } else {
            final long fileSize = file.length();
            // Upload the audio file first, then send the message referencing the uploaded attachment
            observable = ApiServerManager.get().uploadFile(roomId, CommonUtils.getFileExtension(file.getName()), file)
                    .retryWhen(new RetryHandler(true))
                    .flatMap(uploadFile -> {
                        PerfLogger.getInstance().logElapsed(msg.getId(), CreateRoomBody.decodeXorString("") + CommonUtils.formatFileSize(fileSize));
                        NormalMsg m = (NormalMsg) msg;
                        // Writes the upload's id and sign into the message before sending, so the
                        // sent body references the uploaded file. The caller's message object is
                        // changed in place.
                        m.extra.attachmentId = uploadFile.id;
                        m.extra.attachSign = uploadFile.chatRoomSign;
                        return ApiServerManager.get().getApiServer()
                                .sendMessage(roomId, new SendMessageBody(VibrateUtils.xorDecode(""), msg, needPushNotification[0]));
                    });
        }

        // Retries the whole chain through RetryHandler. In the upload branch, a failure after the
        // upload therefore requests the upload again.
        observable.retryWhen(new RetryHandler(true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        resp -> onSendResult(msg, callback, (BaseResp<SendMessageResponse>) resp),
                        throwable -> onSendError(msg, callback, (Throwable) throwable)
                );
    }

    /**
     * Logs the elapsed time with the response code. It reports success only when the code equals a
     * decoded success value; any other code gives false with an exception.
     */
    private static void onSendResult(BaseMsg msg, ResultCallback callback, BaseResp<SendMessageResponse> resp) throws Exception {
        PerfLogger.getInstance().logElapsed(msg.getId(), VibrateUtils.xorDecode("") + resp.code);
        if (resp.code.equals(CreateRoomBody.decodeXorString(""))) {
            if (callback != null) {
                callback.onResult(true, null);
            }
        } else {
            if (callback != null) {
                callback.onResult(false, new Exception(VibrateUtils.xorDecode("")));
            }
        }
    }

    /**
     * Always logs. Errors matching the shared code go to CommonUtils.handleRequestError without
     * calling the callback, and others give false. With a null callback, nothing beyond the log
     * happens, even for matched codes.
     */
    private static void onSendError(BaseMsg msg, ResultCallback callback, Throwable throwable) throws Exception {
        PerfLogger.getInstance().logElapsed(msg.getId(), VibrateUtils.xorDecode("")+throwable.getMessage());
        if (callback != null) {
            Exception error = (Exception) throwable;
            if (CommonUtils.isErrorCodeMatch(error)) {
                CommonUtils.handleRequestError(error);
            } else {
                callback.onResult(false, error);
            }
        }
    }

    /**
     * Makes no server request. It prefetches audio on an io thread, then dispatches the message
     * locally on the main thread and reports true.
     */
    @Override
    public void dispatchLocalMessage(final String roomId, final BaseMsg msg, boolean uploadFile, final ResultCallback<Boolean> callback) {
        Observable.create((ObservableOnSubscribe<BaseMsg>) emitter -> prepareMessage(msg, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        baseMsg -> onMessageSaved(msg, callback, baseMsg),
                        throwable -> onSendError(msg, callback, throwable)
                );
    }

    private void prepareMessage(BaseMsg msg, ObservableEmitter emitter) throws Exception {
        prefetchAudio(msg);
        emitter.onNext(msg);
        emitter.onComplete();
    }

    /**
     * Dispatches the original message. prepareMessage emits that same object as savedMsg.
     */
    private static void onMessageSaved(BaseMsg msg, ResultCallback callback, BaseMsg savedMsg) throws Exception {
        ManagerRegistry.getMessageManager().dispatchMessage(msg);
        if (callback != null) {
            callback.onResult(true, null);
        }
    }

    /**
     * Clears streaming before the exit request, so the read loop stops at its next line and
     * shouldRetry stops reconnecting even if the exit request fails.
     */
    @Override
    public void leaveRoom(String roomId, ResultCallback<Boolean> callback) {
        streaming = false;
        ApiServerManager.get().getApiServer().exitRoom(roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> onExitSuccess(callback, resp), throwable -> onExitError(callback, throwable));
    }

    private static void onExitSuccess(ResultCallback callback, BaseResp resp) throws Exception {
        if (callback != null) {
            callback.onResult(true, null);
        }
    }

    private static void onExitError(ResultCallback callback, Throwable throwable) throws Exception {
        if (callback != null) {
            callback.onResult(false, (Exception) throwable);
        }
    }

    /**
     * Passes the payload on unchanged, possibly null; onRoomStateLoaded treats a null state as a
     * failure.
     */
    @Override
    public void fetchRoomState(String roomId, ResultCallback<RoomState> callback) {
        ApiServerManager.get().getApiServer().getRoomState(roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        resp -> RoomTransaction.deliverRoomState(callback, resp),
                        throwable -> RoomTransaction.deliverRoomStateError(callback, throwable));
    }

    private static void deliverRoomState(ResultCallback callback, BaseResp<RoomState> resp) throws Exception {
        callback.onResult(resp.payload, null);
    }

    private static void deliverRoomStateError(ResultCallback callback, Throwable throwable) throws Exception {
        callback.onResult(null, (Exception) throwable);
    }
}
