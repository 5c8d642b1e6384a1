/*
 * Checks that WavWriter.writeWavFile turns a raw PCM file into a WAV file: a 44-byte RIFF header
 * followed by the samples, unchanged. The header is read little-endian, and each field is checked
 * against the sample rate, channel count and bit depth passed in.
 */
package com.melrivik.android.utils.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melrivik.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WavWriterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recordedPcmBecomesAWavFileWithItsHeader() throws Exception {
        // Confirms that the app's string resources can be read in this test setup.
        assertEquals("Melrivik", RuntimeEnvironment.getApplication().getString(R.string.app_name));

        byte[] pcm = new byte[3000];
        for (int i = 0; i < pcm.length; i++) {
            // The values change with i, so a shifted or reordered copy would fail the final
            // comparison.
            pcm[i] = (byte) (i * 7);
        }
        File src = folder.newFile("voice.pcm");
        Files.write(src.toPath(), pcm);
        File wav = new File(folder.getRoot(), "voice.wav");

        // 16000 Hz, 1 channel, 16 bits per sample.
        WavWriter.writeWavFile(src.getPath(), wav.getPath(), 16000, 1, 16);

        byte[] out = Files.readAllBytes(wav.toPath());
        assertEquals(44 + pcm.length, out.length);
        ByteBuffer header = ByteBuffer.wrap(out, 0, 44).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(out, 0, 4, "US-ASCII"));
        // The RIFF size excludes the 8 bytes of "RIFF" and the size field itself: 3044 - 8 = 3036.
        assertEquals(36 + pcm.length, header.getInt(4));
        assertEquals("WAVE", new String(out, 8, 4, "US-ASCII"));
        // Offset 22 holds the channel count.
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
        // Byte rate = rate × channels × bits / 8 = 16000 × 1 × 2 = 32000.
        assertEquals(16000 * 2, header.getInt(28));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(out, 36, 4, "US-ASCII"));
        // The data chunk size counts only the sample bytes, here 3000.
        assertEquals(pcm.length, header.getInt(40));
        assertArrayEquals(pcm, Arrays.copyOfRange(out, 44, out.length));
    }
}
