/*
 * Tests message traffic for a room created before each test. Setup makes a new user, sets a
 * current subject, and runs RoomUtils.createMatch through call, which returns the callback's
 * result. Messages are saved through MessageManager and then either read back from the server's
 * history or received by listeners once RoomRepository has entered the room. @After disconnects
 * the repository and removes every listener; both come from the shared ManagerRegistry and would
 * otherwise carry into the next test.
 */
package com.melrivik.android.manager;

import static com.melrivik.android.SignedIn.await;
import static com.melrivik.android.SignedIn.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melrivik.android.SignedIn;
import com.melrivik.android.api.server.ApiServerManager;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.manager.service.message.MessageListener;
import com.melrivik.android.manager.service.message.MessageManager;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.api.MsgListResponse;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.model.msg.BaseMsg;
import com.melrivik.android.model.msg.MsgCenter;
import com.melrivik.android.model.msg.NormalMsg;
import com.melrivik.android.model.msg.SystemMsg;
import com.melrivik.android.model.msg.extra.NormalExtra;
import com.melrivik.android.utils.RoomUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A room's messages: sent through the message manager and the room repository, kept by the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RoomTransactionTest {
    private OnlineMatch room;

    @Before
    public void openRoom() throws Exception {
        SignedIn.newUser();
        SubjectModel subject = new SubjectModel();
        subject.subjectId = "subject-m";
        subject.subjectName = "Messages";
        UserManager.getInstance().setCurrentSubject(subject);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // createMatch needs an Activity, hence the bare one built above. The returned OnlineMatch
        // supplies the room_id used in every test.
        room = call(cb -> RoomUtils.createMatch(activity, 3, Collections.singletonList("k1"), cb));
    }

    @After
    public void leave() {
        ManagerRegistry.getRoomRepository().disconnect();
        ManagerRegistry.getMessageManager().removeAllListeners();
    }

    @Test
    public void aMessageSentIsInTheRoomsHistory() throws Exception {
        NormalMsg answer = answer("forty-two");
        assertTrue(call(cb -> ManagerRegistry.getMessageManager().saveMessage(room.room_id, answer, cb)));

        // Reads the room's history straight from the API with 30 and null as the paging arguments.
        // The saved message must be the only entry, matched by its id inside the payload string.
        MsgListResponse history = ApiServerManager.get().getMsgList(room.room_id, 30, null);
        assertEquals(1, history.message_list.size());
        assertTrue(history.message_list.get(0).payload.contains(answer.getId()));
    }

    @Test
    public void aMessageSentReachesTheRoomsListenersThroughTheMonitor() throws Exception {
        List<BaseMsg> received = new CopyOnWriteArrayList<>();
        MessageListener listener = received::add;
        ManagerRegistry.getMessageManager().addListener(listener);
        // Entering the room with these arguments is expected to start the monitor that hands saved
        // messages to MessageManager's listeners.
        assertTrue(call(cb -> ManagerRegistry.getRoomRepository().enterRoom(room.room_id, null, false, true, cb)));

        NormalMsg answer = answer("seven");
        assertTrue(call(cb -> ManagerRegistry.getMessageManager().saveMessage(room.room_id, answer, cb)));
        // Delivery happens asynchronously, which is why the list is a CopyOnWriteArrayList and the
        // test polls rather than checking at once.
        SignedIn.await(() -> !received.isEmpty());
        assertEquals(answer.getId(), received.get(0).getId());
        assertEquals("seven", ((NormalMsg) received.get(0)).extra.data);
    }

    @Test
    public void aSystemMessageWithoutExtraLeavesTheMonitorListening() throws Exception {
        List<BaseMsg> received = new CopyOnWriteArrayList<>();
        ManagerRegistry.getMessageManager().addListener(received::add);
        assertTrue(call(cb -> ManagerRegistry.getRoomRepository().enterRoom(room.room_id, null, false, true, cb)));

        SystemMsg bare = MsgCenter.newSystemMsg();
        // A system message created without an extra is saved first. The monitor must still deliver
        // the answer saved after it.
        assertTrue(call(cb -> ManagerRegistry.getMessageManager().saveMessage(room.room_id, bare, cb)));
        NormalMsg answer = answer("nine");
        assertTrue(call(cb -> ManagerRegistry.getMessageManager().saveMessage(room.room_id, answer, cb)));
        // Both messages arrive with the answer second, so the bare message neither stopped
        // delivery nor was dropped.
        await(() -> received.size() == 2);
        assertEquals(answer.getId(), received.get(1).getId());
    }

    @Test
    public void everyListenerHearsAMessageThoughEachLeavesOnIt() {
        MessageManager messages = ManagerRegistry.getMessageManager();
        List<BaseMsg> received = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each listener removes itself inside onMessage. dispatchMessage must still reach the
            // second listener, so two messages are expected; a plain ArrayList is enough because
            // the count is read right after dispatch returns.
            messages.addListener(new MessageListener() {
                public void onMessage(BaseMsg msg) {
                    received.add(msg);
                    messages.removeListener(this);
                }
            });
        }
        messages.dispatchMessage(answer("eight"));
        assertEquals(2, received.size());
    }

    @Test
    public void aMonitorEndsWhenTheServerEndsItsStream() throws Exception {
        assertTrue(call(cb -> ManagerRegistry.getRoomRepository().enterRoom(room.room_id, null, false, true, cb)));
        // Hanging up ends the server's stream for this room, which should dispose the client's
        // monitor.
        SignedIn.server().rooms.hangUp(room.room_id);
        // The monitor's Disposable is kept in RoomTransaction's private subscription field, read
        // here from the repository instance.
        Field subscription = RoomTransaction.class.getDeclaredField("subscription");
        subscription.setAccessible(true);
        Disposable monitor = (Disposable) subscription.get(ManagerRegistry.getRoomRepository());
        await(monitor::isDisposed);
    }

    @Test
    public void failuresToEnterOrPrepareAMessageAnswerTheirCallbacks() {
        // the state of a room that is gone; a message that has no extra to prepare
        assertThrows(Exception.class, () -> call((ResultCallback<Boolean> cb) -> ManagerRegistry.getRoomRepository().enterRoom("gone", null, false, false, cb)));
        // Entering the unknown room "gone", and dispatching a fresh normal message with no extra,
        // must each fail through its callback, which call turns into a thrown exception.
        assertThrows(Exception.class, () -> call((ResultCallback<Boolean> cb) -> ManagerRegistry.getRoomRepository().dispatchLocalMessage(room.room_id, MsgCenter.newNormalMsg(), false, cb)));
    }

    /**
     * Builds a normal message whose extra carries the signed-in user's id and the given text;
     * newNormalMsg on its own leaves the extra unset.
     */
    private static NormalMsg answer(String text) {
        NormalMsg msg = MsgCenter.newNormalMsg();
        msg.extra = new NormalExtra();
        msg.extra.uid = UserManager.getInstance().getUserId();
        msg.extra.data = text;
        return msg;
    }
}
