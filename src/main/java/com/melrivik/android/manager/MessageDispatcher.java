/*
 * Routes messages to registered listeners on the main thread and reacts to certain system events
 * along the way. A batch event is unpacked into its parts. Countdown events drive a one-second
 * ticker that re-broadcasts the remaining seconds as synthetic system messages. An enabling event
 * turns on a heartbeat, which every later dispatched message pushes back by five seconds. Messages
 * to be stored first pass through filters, and any filter that accepts a message blocks it. HTML
 * message bodies can have prefixed image sources swapped for local file URIs, and stopTimers halts
 * both the heartbeat and the countdown.
 */
package com.melrivik.android.manager;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.manager.service.message.MessageFilter;
import com.melrivik.android.manager.service.message.MessageListener;
import com.melrivik.android.manager.service.message.MessageManager;
import com.melrivik.android.model.learn.SceneTimeLeft;
import com.melrivik.android.model.msg.BaseMsg;
import com.melrivik.android.model.msg.MsgCenter;
import com.melrivik.android.model.msg.NormalMsg;
import com.melrivik.android.model.msg.SystemMsg;
import com.melrivik.android.model.msg.extra.SystemExtra;
import com.melrivik.android.utils.AppExecutors;
import com.melrivik.android.utils.Assert;
import com.melrivik.android.utils.PerfLogger;
import com.melrivik.android.utils.StudyTimer;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MessageDispatcher implements MessageManager {
    /**
     * Membership follows the listeners' equals and hashCode, so registering the same listener
     * twice keeps one entry; access is guarded by this object's monitor.
     */
    private final HashSet<MessageListener> listeners = new HashSet<>();
    /**
     * Checked in saveMessage, where a filter returning true vetoes storage.
     */
    private final HashSet<MessageFilter> filters = new HashSet<>();
    /**
     * Seconds left in the current countdown; it is written by event handling and decremented on
     * the ticker thread, and it goes negative before the ticker stops.
     */
    private final AtomicInteger remainingSeconds = new AtomicInteger(0);
    /**
     * Set only by the heartbeat-enabling event and cleared by stopTimers; while false, dispatched
     * messages do not reschedule the heartbeat.
     */
    private final AtomicBoolean heartbeatEnabled = new AtomicBoolean(false);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single instance so removeCallbacks can find and cancel exactly the runnable that
     * postDelayed queued.
     */
    private final Runnable heartbeatRunnable = MessageDispatcher.this::sendHeartbeat;

    /**
     * Checks through Assert.check that the message has an id and a type other than -1, then asks
     * each filter. The first filter that accepts the message ends the call with a false result,
     * and nothing is posted. Otherwise the message goes to the room repository, which reports to
     * the callback.
     */
    @Override
    public void saveMessage(String chatSessionId, BaseMsg msg, ResultCallback<Boolean> callback) {

        Assert.check(!TextUtils.isEmpty(msg.getId()), StudyTimer.unscramble(""));
        Assert.check(msg.getMsgType() != -1, SceneTimeLeft.xorDecode(""));
        for (MessageFilter filter : filters) {
            if (filter.accept(msg)) {
                if (callback != null) {
                    callback.onResult(false, null);
                }
                return;
            }
        }
        ManagerRegistry.getRoomRepository().postMessage(chatSessionId, msg, true, callback);
    }

    /**
     * Goes through dispatchMessage, so the notice gets the same event handling and is dropped when
     * no listener is registered.
     */
    @Override
    public void sendSystemNotice(int eventType, String data) {
        SystemMsg msg = MsgCenter.newSystemMsg();
        SystemExtra extra = new SystemExtra();
        extra.event_type = eventType;
        extra.data = data;
        msg.extra = extra;
        dispatchMessage(msg);
    }

    @Override
    public void addFilter(MessageFilter filter) {
        filters.add(filter);
    }

    /**
     * Can be called repeatedly; clearing the field lets the next startCountdown create a fresh
     * ticker.
     */
    private synchronized void stopCountdown() {
        if (countdownSubscription != null && !countdownSubscription.isDisposed()) {
            countdownSubscription.dispose();
        }
        countdownSubscription = null;
    }

    /**
     * Non-null while a countdown ticker runs; it is read and written only inside synchronized
     * methods.
     */
    private Disposable countdownSubscription;

    /**
     * A negative value stops any running countdown. Otherwise the remaining time is reset, and a
     * ticker is created only if none is running, so a second start event just changes the value
     * the existing ticker reports.
     */
    private synchronized void startCountdown(int second) {
        remainingSeconds.set(second);
        if (second < 0) {
            stopCountdown();
            return;
        }
        if (countdownSubscription == null) {
            // Observable.interval emits immediately and then once a second on RxJava's computation
            // scheduler. Each tick reports before it decrements, so starting at 3 the ticker
            // reports 3, 2, 1, 0 and then -1, after which reportCountdown stops it.
            countdownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS).subscribe(tick -> {
                reportCountdown();
                remainingSeconds.decrementAndGet();
            });
        }
    }

    /**
     * Delivers through dispatchAsync rather than dispatchMessage, so these synthetic messages
     * neither refresh the heartbeat nor restart the countdown.
     */
    private synchronized void reportCountdown() {
        // 11: count-down event
        SystemMsg msg = MsgCenter.buildSystemMessage(11);
        // String.valueOf on the AtomicInteger yields its current value as text.
        msg.extra.data = String.valueOf(remainingSeconds);
        dispatchAsync(msg);
        if (remainingSeconds.get() < 0) {
            stopCountdown();
        }
    }

    private static final int HEARTBEAT_DELAY_MS = 5000;

    @Override
    public void stopTimers() {
        // The flag is cleared before cancelling, so a message dispatched afterwards cannot requeue
        // the heartbeat.
        heartbeatEnabled.set(false);
        cancelHeartbeat();

        stopCountdown();
    }

    /**
     * Sends one heartbeat for the current room and queues the next one five seconds later, so
     * beats repeat until they are cancelled; an empty room id ends the loop without rescheduling.
     */
    private void sendHeartbeat() {
        String roomId = UserManager.getInstance().getCurrentRoomId();
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        MsgCenter.sendHeartMessage(roomId);
        scheduleHeartbeat();
    }

    /**
     * Removing before posting keeps at most one pending heartbeat, so repeated calls push the next
     * beat back instead of stacking beats.
     */
    private void scheduleHeartbeat() {
        mainHandler.removeCallbacks(heartbeatRunnable);
        mainHandler.postDelayed(heartbeatRunnable, HEARTBEAT_DELAY_MS);
    }

    private void cancelHeartbeat() {
        mainHandler.removeCallbacks(heartbeatRunnable);
    }

    private void refreshHeartbeat(BaseMsg msg) {
        if (msg == null) {
            return;
        }
        if (heartbeatEnabled.get()) {
            scheduleHeartbeat();
        }
    }

    private void handleSystemMsg(BaseMsg msg) {
        if (msg == null) {
            return;
        }

        // The refresh runs before the enabling event below is read, so the first beat is queued by
        // the next message handled, not by the enabling message itself.
        refreshHeartbeat(msg);

        if (msg instanceof SystemMsg && ((SystemMsg) msg).extra != null) {
            SystemExtra extra = ((SystemMsg) msg).extra;
            // 11: count-down start, 17: count-down finished, 24: enables the heartbeat
            if (extra.event_type == 11) {
                try {
                    // Malformed data is printed and ignored, which leaves any running countdown
                    // untouched.
                    int second = Integer.parseInt(extra.data);
                    startCountdown(second);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (extra.event_type == 17) {
                // Stops the ticker and reports a final 0 so listeners see the countdown end.
                stopCountdown();
                remainingSeconds.set(0);
                reportCountdown();
            } else if (extra.event_type == 24) {
                heartbeatEnabled.set(true);
            }
        }
    }

    @Override
    public void dispatchMessage(BaseMsg msg) {
        if (listeners.isEmpty()) {
            return;
        }
        if (msg == null) {
            return;
        }
        boolean mergeMsg = false;
        if (msg instanceof SystemMsg) {
            SystemMsg systemMsg = (SystemMsg) msg;
            SystemExtra extra = systemMsg.extra;
            // 95: a batch carrying several system messages
            if (extra != null && extra.event_type == 95) {
                mergeMsg = true;
                for (SystemMsg sub : systemMsg.extra.extra_list) {
                    handleSystemMsg(sub);
                    dispatchAsync(sub);
                }
            }
        }
        if (mergeMsg) {
            return;
        }
        handleSystemMsg(msg);

        dispatchAsync(msg);
    }

    private void dispatchAsync(final BaseMsg msg) {

        // Delivery is posted to the main thread through AppExecutors.
        AppExecutors.runOnMainThread(() -> notifyListeners(msg));
    }

    private void notifyListeners(BaseMsg msg) {

        synchronized (MessageDispatcher.this) {
            // Iterating a copy lets a listener add or remove listeners from onMessage without a
            // ConcurrentModificationException. The monitor is reentrant, so those synchronized
            // calls succeed on the same thread.
            for (MessageListener listener : new HashSet<>(listeners)) {
                listener.onMessage(msg);
            }
        }
    }

    @Override
    public synchronized void addListener(MessageListener listener) {
        listeners.add(listener);
        // Logs the listener and the new size of the set.
        PerfLogger.getInstance().log(String.format(StudyTimer.unscramble(""), listener.toString(), listeners.size()));
    }

    @Override
    public synchronized void removeListener(MessageListener listener) {
        listeners.remove(listener);
        PerfLogger.getInstance().log(String.format(StudyTimer.unscramble(""), listener.toString(), listeners.size()));
    }

    @Override
    public synchronized void removeAllListeners() {
        listeners.clear();
        PerfLogger.getInstance().log(SceneTimeLeft.xorDecode(""));
    }

    @Override
    public void localizeImages(NormalMsg msg, final ResultCallback<NormalMsg> callback) {
        try {
            Document document = Jsoup.parse(msg.extra.data);
            Elements imgs = document.select(StudyTimer.unscramble(""));
            if (imgs.isEmpty()) {
                callback.onResult(msg, null);
                return;
            }
            boolean update = false;
            String src, localPath;
            File file;
            for (Element img : imgs) {
                src = img.attr(SceneTimeLeft.xorDecode(""));
                if (src.startsWith(StudyTimer.unscramble(""))) {
                    file = ManagerRegistry.getResourceProvider().getOrCreateFile(src, null);
                    if (file.exists() && file.length() > 0) {
                        localPath = Uri.fromFile(file).toString();
                        img.attr(SceneTimeLeft.xorDecode(""), localPath);
                        update = true;
                    }
                }
            }
            if (update) {
                // Reserialized only when something changed; body().toString() emits the body
                // element itself, so the stored data becomes the body markup.
                msg.extra.data = document.body().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onResult(msg, null);
    }
}
