/*
 * Tests the speech recognizer from ManagerRegistry under Robolectric. The first test makes a
 * microphone read throw and expects the error to reach the caller's result callback. The second
 * test holds the writer's executor busy so that two recordings finish before either is written,
 * then expects each recording in its own file. ShadowAudioRecord supplies or breaks the audio. The
 * @After step runs a fresh AudioRecordDataSource through start and stop, so the next test begins
 * with no recording open.
 */
package com.melrivik.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.melrivik.android.SignedIn;
import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.model.AudioRecognizeRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Voice answers: the recording kept as a WAV file, and the recognition's answer. */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizerTest {
    /**
     * The cast to SpeechRecognizer gives the recording test access to the stateListener field and
     * to listFiles.
     */
    private final SpeechRecognizer recognizer = (SpeechRecognizer) ManagerRegistry.getSpeechService();

    @After
    public void stopRecording() throws Exception {
        // a recording that failed leaves the SDK recording; one started and stopped ends that
        ShadowAudioRecord.clearSource();
        AudioRecordDataSource source = new AudioRecordDataSource(true);
        source.start();
        source.stop();
    }

    @Test
    public void aRecognitionThatFailsTellsTheCaller() throws Exception {
        // The recognizer needs app and secret ids in the "login" preference. commit writes them
        // synchronously, so they are in place before SignedIn.newApp runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("login", "{\"context\":{\"tencent_appid\":\"1251000000\",\"tencent_secret_id\":\"AKID1\"}}").commit();
        SignedIn.newApp();
        // Every microphone read throws, so recording fails on its first buffer.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                throw new IllegalStateException("the microphone is gone");
            }
        });
        // A one-element array lets the lambda store the error, because a captured local must be
        // effectively final.
        Exception[] error = {null};
        recognizer.recognize((text, e) -> error[0] = e, null, (ok, e) -> {});
        // Only the result callback is awaited, and any non-null error passes the test, whatever
        // its type.
        SignedIn.await(() -> error[0] != null);
    }

    @Test
    public void aRecordingStartedWhileTheLastIsStillWrittenKeepsBoth() throws Exception {
        // stateListener is the recognizer's AudioRecordWriter. Its recording callbacks are called
        // by hand here, not by the speech SDK.
        AudioRecordWriter writer = (AudioRecordWriter) recognizer.stateListener;
        AudioRecognizeRequest first = new AudioRecognizeRequest.Builder().build();
        writer.onStartRecord(first);
        // A task waiting on this latch occupies the writer's executor. The first recording's write
        // queues behind it, so the second recording starts while the first is still unwritten.
        CountDownLatch busy = new CountDownLatch(1);
        writer.executor.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        writer.onNextAudioData(new short[]{1, 2, 3}, 3);
        writer.onStopRecord(first);
        // Advancing the main looper one second lets any delayed main-thread work from the first
        // stop run before the second start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AudioRecognizeRequest second = new AudioRecognizeRequest.Builder().build();
        writer.onStartRecord(second);
        writer.onNextAudioData(new short[]{4, 5}, 2);
        writer.onStopRecord(second);
        busy.countDown();
        // This task is queued after both writes. Its countdown shows the executor got past them,
        // and the five-second wait fails the test if the executor never gets there.
        CountDownLatch written = new CountDownLatch(1);
        writer.executor.execute(written::countDown);
        assertTrue(written.await(5, TimeUnit.SECONDS));

        List<File> files = recognizer.listFiles();
        // each a WAV file: a 44-byte header, then its samples
        assertEquals(44 + 6, files.get(files.size() - 2).length());
        assertEquals(44 + 4, files.get(files.size() - 1).length());
    }
}
