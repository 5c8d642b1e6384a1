package com.melrivik.android.fragment;

import com.melrivik.android.SignedIn;
import com.melrivik.android.manager.UserManager;
import com.melrivik.server.RestServer;

/** Signing in with a code through the SMS login screen, which the start's tests and StartApp share. */
public final class SignIn {
    public static final String PHONE = "13800000011";

    /**
     * Signs in with the code the stand-in sent, through the SMS login screen's own callback: the screen's phone
     * check has a hidden pattern (""), so its own buttons refuse every number.
     */
    public static void withCode(LoginFragment screen) throws Exception {
        Boolean[] sent = {null};
        UserManager.getInstance().sendVerifyCode(PHONE, (ok, e) -> sent[0] = ok);
        SignedIn.await(() -> sent[0] != null);
        UserManager.getInstance().login(PHONE, RestServer.start().users.codeSentTo(PHONE), new LoginCallback(screen));
        SignedIn.await(screen.requireActivity()::isFinishing);
    }
}
