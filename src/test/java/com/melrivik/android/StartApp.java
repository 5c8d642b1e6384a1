package com.melrivik.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melrivik.android.fragment.LoginFragment;
import com.melrivik.android.fragment.SignIn;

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
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android would, in Robolectric: the REST stand-in, then the manifest's launcher activity, followed
 * screen by screen (consent, guide, sign-in with a code, main screen). Each screen reached is drawn to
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
        System.out.println("REST stand-in: " + SignIn.server().baseUrl());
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

        follow();                                               // MainActivity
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
            SignIn.idle();
            shoot(activity);
            System.out.println("showing: " + type.getSimpleName());
            return activity;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void click(View view) {
        view.performClick();
        SignIn.idle();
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
