/*
 * Asks the resource provider for a female voice for a master message's text, then waits for its
 * callback. Setup runs in order: start the server, reset the app, mark privacy agreed, run
 * App.init, and sign a user in. The callback's Boolean is captured in a one-element array so the
 * lambda can write it, and the test expects false.
 */
package com.melrivik.android.manager;

import static org.junit.Assert.assertFalse;

import com.melrivik.android.App;
import com.melrivik.android.SignedIn;
import com.melrivik.android.model.msg.NormalMsg;
import com.melrivik.android.model.msg.extra.NormalExtra;
import com.melrivik.android.model.msg.type.VoiceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Speech for a room's messages, asked of the REST stand-in, which makes none. */
@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {

    @Test
    public void wordsWhoseSpeechCannotBeMadeAreNotReportedAsSpoken() throws Exception {
        SignedIn.server();
        SignedIn.newApp();
        // the app as it starts once its terms are agreed
        UserManager.getInstance().setPrivacyAgreed(true);
        App.init(null);
        SignedIn.newUser();
        NormalMsg msg = new NormalMsg("m1");
        msg.extra = new NormalExtra();
        msg.extra.is_master = true;
        msg.extra.data = "What is one and one?";
        Boolean[] spoken = {null};
        ManagerRegistry.getResourceProvider().uploadMsgFile(msg, VoiceType.VOICE_FEMALE_1, (ok, e) -> spoken[0] = ok);
        SignedIn.await(() -> spoken[0] != null);
        assertFalse(spoken[0]);
    }
}
