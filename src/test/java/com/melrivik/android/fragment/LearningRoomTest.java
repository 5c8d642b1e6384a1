/*
 * Plays a learning room end to end. openRoom creates a match through RoomUtils, and enter opens
 * ChatActivity from the intent it started and runs the ChatMsgService that ChatFragment asked for.
 * The test speaks as the teacher and ends rounds through the server's rooms object. Each test
 * signs in a new user with a current subject. Every activity opened through open is recorded in
 * screens, so leave can tear them down, together with the service, after the test. The local idle
 * and await helpers drain the main looper and poll for about five seconds.
 */
package com.melrivik.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.InflateException;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;


import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrivik.android.App;
import com.melrivik.android.SignedIn;
import com.melrivik.android.R;
import com.melrivik.android.activity.ChatActivity;
import com.melrivik.android.activity.CreateRoomActivity;
import com.melrivik.android.activity.ResultActivityV2;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.model.couchdbresponse.ErrorResponse;
import com.melrivik.android.model.learn.ScoreResult;
import com.melrivik.android.model.learn.ScoreResultFinal;
import com.melrivik.android.model.msg.NormalMsg;
import com.melrivik.android.model.msg.extra.NormalExtra;
import com.melrivik.android.model.msg.wrapper.MsgWrapper;
import com.melrivik.android.service.ChatMsgService;
import com.melrivik.android.utils.RoomUtils;
import com.melrivik.server.RestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/** The learning room on the REST stand-in, whose game (the teacher's words, the end of a round) the test plays. */
@RunWith(RobolectricTestRunner.class)
public class LearningRoomTest {
    /**
     * The server from SignedIn.server; its rooms field sends messages into a room and ends its
     * round.
     */
    private RestServer server;
    /**
     * Every controller started through open, walked through pause, stop and destroy by leave.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private ServiceController<ChatMsgService> service;
    /**
     * The current room id, read after each enter; server messages are sent to this room.
     */
    private String roomId;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.server();
        SignedIn.newApp();
        // the app as it starts once its terms are agreed, which signing in follows
        UserManager.getInstance().setPrivacyAgreed(true);
        App.init(null);
        SignedIn.newUser();
        SubjectModel subject = new SubjectModel();
        subject.subjectId = "subject-1";
        subject.subjectName = "Arithmetic";
        UserManager.getInstance().setCurrentSubject(subject);
    }

    @After
    public void leave() throws Exception {
        // The service is destroyed and then nulled, so a second leave does not destroy it twice;
        // the invitation test calls leave mid-test, and @After calls it again.
        if (service != null) service.destroy();
        service = null;
        // Clearing the list after the teardown keeps a later leave from tearing the same screens
        // down again.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        screens.clear();
        SignedIn.newApp();
    }

    @Test
    public void aRoomOpensFromItsMatchAndShowsWhatIsSaidInIt() throws Exception {
        ChatFragment chat = openRoom();
        // Before any question, the progress text must be chat_progress_format filled with 0 and 1.
        assertEquals(chat.getString(R.string.chat_progress_format, 0, 1),
                ((TextView) chat.requireView().findViewById(R.id.progress_text)).getText().toString());
        server.rooms.say(roomId, question("q1", "What is one and one?"));
        // Polls until a NormalMsg whose data is the question text is among the fragment's items.
        MsgWrapper shown = await(() -> find(chat, "What is one and one?"));
        // A question with question_type 1 and a list of options must be shown as a received choice
        // item.
        assertEquals(MsgWrapper.TYPE_RECEIVE_CHOICE, shown.getItemType());
    }

    @Test
    public void aChoiceAnsweredAndSubmittedIsSentToTheRoom() throws Exception {
        ChatFragment chat = openRoom();
        answer(chat, 1);
        // Option index 1, the second option, is sent as "B"; the test finds the user's own message
        // by that text.
        NormalExtra sent = ((NormalMsg) await(() -> find(chat, "B")).msg).extra;
        // The sent answer must carry the question's id, the signed-in user as sender and the
        // answered flag.
        assertEquals("q1", sent.question_id_v2);
        assertEquals(UserManager.getInstance().getUserId(), sent.uid);
        assertTrue(sent.question_answered);
    }

    @Test
    public void talkingStopsAtTheVoiceWaveWhoseColourIsHidden() throws Exception {
        ChatFragment chat = openRoom();
        // the microphone allowed: the permission that the button asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ErrorResponse.decodeString(""));
        View talk = chat.requireView().findViewById(R.id.btn_voice_record);
        MotionEvent press = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // recording starts by showing the voice's wave, whose WavePathDrawer parses a hidden colour, "" at run time
        InflateException blocked = assertThrows(InflateException.class, () -> talk.dispatchTouchEvent(press));
        assertTrue(Log.getStackTraceString(blocked).contains("WavePathDrawer"));
    }

    @Test
    public void aFinishedRoundOpensTheResultWithTheScore() throws Exception {
        ChatFragment chat = openRoom();
        answer(chat, 1);
        await(() -> find(chat, "B"));
        // A master reference message for q1 with the answer "B", matching the user's choice,
        // followed by the round's end; the single score is therefore expected to be 1.0.
        JsonObject reference = new JsonObject();
        reference.addProperty("is_master", true);
        reference.addProperty("is_reference", true);
        reference.addProperty("question_id_v2", "q1");
        reference.addProperty("data", "B");
        server.rooms.say(roomId, reference);
        server.rooms.endRound(roomId);

        // Ending the round starts ResultActivityV2 with a ScoreResultFinal under "score" and
        // finishes the chat activity.
        Intent result = await(() -> shadowOf(chat.requireActivity()).getNextStartedActivity());
        assertEquals(ResultActivityV2.class.getName(), result.getComponent().getClassName());
        ScoreResult score = ((ScoreResultFinal) result.getSerializableExtra("score")).mScoreResult.get(0);
        assertEquals(UserManager.getInstance().getUserId(), score.uid);
        assertEquals(1.0, score.score, 0);
        assertTrue(chat.requireActivity().isFinishing());
        // ResultFragment.newInstance puts the match and the score under one hidden key, "": the score is read as the match
        assertThrows(ClassCastException.class, () -> Robolectric.buildActivity(ResultActivityV2.class, result).setup());
    }

    @Test
    public void aRoomJoinedByItsInvitationCodeOpens() throws Exception {
        // The owner first creates the room through CreateRoomActivity; the chat's right menu then
        // shows the share dialog with the invitation code.
        CreateRoomActivity create = open(Robolectric.buildActivity(CreateRoomActivity.class));
        create.findViewById(R.id.create_room).performClick();
        ChatFragment owner = enter(await(() -> shadowOf(create).getNextStartedActivity()));
        owner.requireActivity().findViewById(R.id.common_right_menu).performClick();
        ShareInvitationDialog share = await(() -> shown(owner.requireActivity(), ShareInvitationDialog.class));
        String code = ((TextView) share.requireView().findViewById(R.id.copy_text)).getText().toString();
        // The room id is saved before leave, because entering the room as the second user
        // overwrites roomId.
        String room = roomId;
        // Tears down the owner's screens and service before a second user signs in.
        leave();

        SignedIn.newUser();
        // the home screen's "learn together" dialog, here on a screen of its own
        FragmentActivity main = open(Robolectric.buildActivity(FragmentActivity.class));
        RoomFragment.showDialog(main.getSupportFragmentManager());
        idle();
        shown(main, RoomFragment.class).requireView().findViewById(R.id.join_room).performClick();
        idle();
        View dialog = shown(main, InvitationCodeDialogFragment.class).requireView();
        ((TextView) dialog.findViewById(R.id.inputText)).setText(code);
        dialog.findViewById(R.id.confirm).performClick();
        // Entering the code starts ChatActivity for the same room; roomId, read again by enter,
        // must equal the saved one.
        ChatFragment joined = enter(await(() -> shadowOf(main).getNextStartedActivity()));
        assertEquals(room, roomId);
        assertTrue(joined.isResumed());
    }

    /** A room for learning a knowledge point, opened as the review cards open it; its round has started. */
    private ChatFragment openRoom() throws Exception {
        Activity screen = open(Robolectric.buildActivity(Activity.class));
        RoomUtils.createMatch(screen, OnlineMatch.LEARN_FROM_REVIEW_LEARN, Collections.singletonList("k1"),
                (match, e) -> ChatActivity.start(screen, match));
        ChatFragment chat = enter(await(() -> shadowOf(screen).getNextStartedActivity()));
        // The room counts as started once the fragment has progress; false is mapped to null so
        // await keeps polling.
        await(() -> chat.hasProgress() ? chat : null);
        return chat;
    }

    /** Opens the room that ChatActivity.start asked for, and runs the service that ChatFragment starts. */
    private ChatFragment enter(Intent room) {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared first, so the next started service is the one this ChatActivity's fragment
        // requests and not one left from an earlier room.
        shadowOf(app).clearStartedServices();
        ChatActivity chat = open(Robolectric.buildActivity(ChatActivity.class, room));
        roomId = UserManager.getInstance().getCurrentRoomId();
        // The service is created and handed the started intent with no flags and start id 1.
        service = Robolectric.buildService(ChatMsgService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        return (ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The teacher asks a single choice question; the user picks an option and submits it. */
    private void answer(ChatFragment chat, int option) throws Exception {
        server.rooms.say(roomId, question("q1", "Which is two?"));
        MsgWrapper asked = await(() -> find(chat, "Which is two?"));
        // Measuring and laying out the list at 1080 by 1920 creates its view holders, so the
        // question's bubble can be found by its adapter position.
        chat.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        chat.recyclerView.layout(0, 0, 1080, 1920);
        View bubble = chat.recyclerView.findViewHolderForAdapterPosition(chat.items.indexOf(asked)).itemView;
        // The choice list's first child is the RadioGroup, whose buttons follow the question's
        // options in order.
        RadioGroup options = (RadioGroup) ((LinearLayout) bubble.findViewById(R.id.choice_list)).getChildAt(0);
        ((RadioButton) options.getChildAt(option)).setChecked(true);
        bubble.findViewById(R.id.choice_submit).performClick();
    }

    /**
     * Builds the teacher's message for a single choice question on k1 with the options "one" and
     * "two"; is_master and is_question mark it as a question from the teacher.
     */
    private static JsonObject question(String id, String text) {
        JsonObject extra = new JsonObject();
        extra.addProperty("is_master", true);
        extra.addProperty("is_question", true);
        extra.addProperty("knowledge_id", "k1");
        extra.addProperty("question_id_v2", id);
        extra.addProperty("question_type", 1);
        extra.addProperty("data", text);
        JsonArray options = new JsonArray();
        options.add("one");
        options.add("two");
        extra.add("option", options);
        return extra;
    }

    /**
     * Returns the first item whose NormalMsg data equals the text, or null, so await keeps polling
     * until it arrives.
     */
    private static MsgWrapper find(ChatFragment chat, String text) {
        for (MsgWrapper item : chat.items) {
            if (item.msg instanceof NormalMsg && text.equals(((NormalMsg) item.msg).extra.data)) return item;
        }
        return null;
    }

    /**
     * Returns null instead of failing when no fragment of the type is shown, so it can be used
     * inside await.
     */
    private static <T extends Fragment> T shown(FragmentActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /**
     * The controller is recorded before setup, so leave tears it down even if setup or a later
     * step fails.
     */
    private <T extends Activity> T open(ActivityController<T> controller) {
        screens.add(controller);
        return controller.setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds plus
     * idling time, and returns the first non-null value. Idling before each check lets posted
     * callbacks and results delivered to the main thread run.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            T found = value.get();
            if (found != null) return found;
            Thread.sleep(10);
        }
        throw new AssertionError("not within 5 s");
    }
}
