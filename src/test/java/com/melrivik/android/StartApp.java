package com.melrivik.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.melrivik.android.fragment.LoginFragment;
import com.melrivik.android.fragment.SignIn;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.msg.SystemMsg;
import com.melrivik.android.service.ChatMsgService;
import com.melrivik.server.SyncServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android would, in Robolectric: the REST and sync stand-ins (the sync one seeded with two subjects),
 * then the manifest's launcher activity, followed screen by screen (consent, guide, sign-in with a code, main screen, the
 * subjects screen, whose carousel chooses the subject as its catalogue stops at a hidden string, the learning room, its
 * result). Each screen reached is drawn to target/screens/NN-Activity.png and printed as "showing: Activity". Not a
 * test: run by {@code mvn -q test -Dtest=StartApp} (surefire's normal run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private int screens;
    private ActivityController<? extends Activity> controller; // of the activity shown last

    @Test
    public void start() throws Exception {
        System.out.println("REST stand-in: " + SignedIn.server().baseUrl());
        System.out.println("sync stand-in: " + SyncServer.start()); // after SignedIn.server(): it points the sync URL away
        Activity splash = launch();
        click(dialogs(splash).get(0).findViewById(R.id.confirm)); // the privacy consent: agree

        Activity guide = follow();
        click(guide.findViewById(R.id.enter_app));              // the guide's enter button

        follow();                                               // LoginTransitActivity opens the one-click page
        Activity onePass = follow();
        click(onePass.findViewById(R.id.account_Login));        // "account login": sign in with a code

        Activity login = follow();
        ((EditText) login.findViewById(R.id.phoneNumInput)).setText(SignIn.PHONE);
        click(login.findViewById(R.id.sendVerifyCode));
        System.out.println("the login screen's send button: \"" + ShadowToast.getTextOfLatestToast()
                + "\" (its phone pattern is a hidden string, \"\", which no number matches)");
        System.out.println("signing in with the code from the stand-in's outbox through the login screen's own callback");
        SignIn.withCode((LoginFragment) content(login));
        seed(UserManager.getInstance().getUserId());

        Activity main = follow();                               // MainActivity
        chooseSubject(main);
        room(main);
    }

    /** What a fresh server holds for a new account: the subjects in its database, their knowledge and questions in theirs. */
    private static void seed(String userId) throws Exception {
        for (String name : new String[]{"Arithmetic", "Geometry"}) {
            SubjectModel subject = SyncedSubject.subject(name.toLowerCase(), false);
            subject.subjectName = name;
            subject.category = subject.category_abbreviation = "Maths";
            subject.summary = "The first steps of " + subject.subjectId;
            SyncedSubject.put(userId, subject, subject.subjectId + "-k1", subject.subjectId + "-k2");
        }
        System.out.println("the sync stand-in holds, as a fresh server would, two subjects, their knowledge and questions");
    }

    /**
     * The home tab's way to the subjects screen, where the screen's own buttons choose the subject: its catalogue stops
     * at a hidden string, so it is left (back) for the title bar's add button and its carousel.
     */
    private void chooseSubject(Activity main) throws Exception {
        ActivityController<? extends Activity> home = controller;
        click(main.findViewById(R.id.select_subject));          // HomeFragment: NewSubjectListActivity
        home.pause();
        try {
            Activity list = follow();                           // no subject yet: it opens the catalogue, SubjectCatalog
            SignedIn.await(() -> list.findViewById(R.id.rcv_subject_catalog) instanceof RecyclerView
                    && ((RecyclerView) list.findViewById(R.id.rcv_subject_catalog)).getChildCount() > 0);
        } catch (RuntimeException e) {
            System.out.println("the catalogue (SubjectCatalog) stops: " + (e.getCause() != null ? e.getCause() : e)
                    + " (its cards' font, AppTypefaceCache, has a hidden asset name, \"\")");
        }
        System.out.println("back on the subjects screen, then its title bar's add button");
        Activity subjects = controller.get();
        subjects.onBackPressed();
        subjects.getWindow().getDecorView().getParent().requestLayout(); // the stop broke off the window's layout pass
        click(subjects.findViewById(R.id.common_right_menu));   // the title bar's add button: AddSubjectFragment
        RecyclerView carousel = content(subjects).requireView().findViewById(R.id.rcv);
        SignedIn.await(() -> carousel.getChildCount() > 0);
        shoot(subjects);
        System.out.println("showing: NewSubjectListActivity, the carousel (AddSubjectFragment)");
        click(subjects.findViewById(R.id.add_subject));          // "Add this subject": saveSubject, checkSubject, finish
        SignedIn.await(subjects::isFinishing);
        home.resume();                                          // HomeFragment.onResume shows the subject
        RecyclerView card = main.findViewById(R.id.subject_card);
        SignedIn.await(() -> card.getChildCount() > 0);
        shoot(main);
        System.out.println("showing: MainActivity with " + UserManager.getInstance().getCurrentSubject().subjectName);
    }

    /**
     * From the main screen's start button to the learning room, and the round's end to the result screen. The room's
     * teacher belongs to the game server, whose part the REST stand-in leaves to StartApp.
     */
    private void room(Activity main) throws Exception {
        click(main.findViewById(R.id.start_learn));             // RoomUtils.startRoomFlow, then ChatActivity.start
        SignedIn.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity chat = follow();
        // ChatFragment started ChatMsgService: Android would run it
        Robolectric.buildService(ChatMsgService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        boolean[] started = {false};
        ChatMsgService.addListener(msg -> started[0] |= msg instanceof SystemMsg && ((SystemMsg) msg).extra.event_type == 24);
        SignedIn.await(() -> started[0]);                         // the round started (24)

        String roomId = UserManager.getInstance().getCurrentRoomId();
        JsonObject question = new JsonObject();
        question.addProperty("is_master", true);
        question.addProperty("is_question", true);
        String knowledge = UserManager.getInstance().getCurrentSubject().subjectId + "-k1"; // as seeded
        question.addProperty("knowledge_id", knowledge);
        question.addProperty("question_id_v2", knowledge + "-q1");
        question.addProperty("question_type", 1);
        question.addProperty("data", "Which number is two?");
        question.add("option", new Gson().toJsonTree(new String[]{"1", "2", "3"}));
        System.out.println("the teacher asks a question (said through the stand-in)");
        SignedIn.server().rooms.say(roomId, question);
        RecyclerView messages = chat.findViewById(R.id.recycler_view);
        SignedIn.await(() -> messages.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shoot(chat);
        System.out.println("showing: ChatActivity with the question");

        System.out.println("the round ends (12, said through the stand-in)");
        SignedIn.server().rooms.endRound(roomId);
        SignedIn.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        try {
            follow();                                           // ResultActivityV2
        } catch (IllegalStateException e) {
            System.out.println("ResultActivityV2 stops: " + e.getCause() + " (ResultFragment.newInstance puts the match"
                    + " and the score under one hidden key, \"\", so the score is read as the match)");
        }
    }

    /** The manifest's MAIN/LAUNCHER activity, as the launcher starts it. */
    private Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
        return show(intent.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The activity started last, made as Android would make it from its intent. */
    private Activity follow() {
        return show(shadowOf(app).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private Activity show(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            controller = Robolectric.buildActivity(type, intent);
            Activity activity = controller.setup().get();
            SignedIn.idle();
            shoot(activity);
            System.out.println("showing: " + type.getSimpleName());
            return activity;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void click(View view) {
        view.performClick();
        SignedIn.idle();
    }

    private static Fragment content(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The windows of the dialogs the activity shows. */
    private static List<View> dialogs(Activity activity) {
        List<View> windows = new ArrayList<>();
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                windows.add(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            }
        }
        return windows;
    }

    /** The screen's window, with the dialogs shown over it, as target/screens/NN-Activity.png. */
    private void shoot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View window : activity instanceof FragmentActivity ? dialogs(activity) : new ArrayList<View>()) {
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screens", String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
