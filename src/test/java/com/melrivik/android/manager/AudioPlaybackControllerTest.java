/*
 * Exercises the shared RecordPresenter from ManagerRegistry, using Robolectric's media player
 * shadow set up to fail on one file. The test registers an IOException for that file's data source
 * and taps play twice, then checks that nothing is playing. @After stops the player and unbinds
 * its views so the shared presenter is left idle for later tests.
 */
package com.melrivik.android.manager;

import static org.junit.Assert.assertFalse;

import com.melrivik.android.SignedIn;
import com.melrivik.android.manager.service.common.RecordPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

/** The voices of the learning room's messages, played when tapped. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackControllerTest {
    private final RecordPresenter player = ManagerRegistry.getRecordPresenter();

    @After
    public void stop() {
        player.stop();
        player.unbindViews();
    }

    @Test
    public void aVoiceThatCannotBeReadIsNotPlayedWhenTappedAgain() {
        String voice = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice.wav").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(voice), new IOException("unsupported file"));
        player.setOwnerTag("m1").setFileName(voice).playOrPause();
        player.playOrPause();
        SignedIn.idle();
        assertFalse(player.isPlaying());
    }
}
