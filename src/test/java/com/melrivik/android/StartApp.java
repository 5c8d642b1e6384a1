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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android would, in Robolectric: the REST stand-in, then the manifest's launcher activity, followed
 * screen by screen (consent, guide, sign-in with a code, main screen, the learning room, its result). Each screen reached is drawn to
 * target/screens/NN-Activity.png and printed as "showing: Activity". Not a test: run by
 * {@code mvn -q test -Dtest=StartApp} (surefire's normal run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private int screens;

    @Test
    public void start() throws Exception {
        System.out.println("REST stand-in: " + SignedIn.server().baseUrl());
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

        Activity main = follow();                               // MainActivity
        room(main);
    }

    /**
     * From the main screen's start button to the learning room, and the round's end to the result screen. The
     * subject is set through UserManager (choosing one needs its catalogue from the sync server, not started here);
     * the room's teacher belongs to the game server, whose part the REST stand-in leaves to StartApp.
     */
    private void room(Activity main) throws Exception {
        SubjectModel subject = new SubjectModel();
        subject.subjectId = "subject-1";
        subject.subjectName = "Arithmetic";
        UserManager.getInstance().setCurrentSubject(subject);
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
        question.addProperty("knowledge_id", "k1");
        question.addProperty("question_id_v2", "q1");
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
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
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
