/*
 * Hosts LoginFragment with the shared title bar hidden. start sends no extra at all. startWithFlag
 * puts one boolean into the Intent under the key returned by SceneTimeLeft.xorDecode.
 */
package com.melrivik.android.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melrivik.android.fragment.LoginFragment;
import com.melrivik.android.model.learn.SceneTimeLeft;

/** Sign-in with an SMS code (LoginFragment). */
public class LoginActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /** closeAllowed: whether LoginFragment shows its close button. */
    public static void startWithFlag(Context context, boolean closeAllowed) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(SceneTimeLeft.xorDecode(""), closeAllowed);
        context.startActivity(intent);
    }

    @Override
    public Fragment createContentFragment() {
        // Gives a new fragment each time the host asks for one.
        return new LoginFragment();
    }

    @Override
    protected boolean isTitleBarHidden() {
        return true;
    }
}
