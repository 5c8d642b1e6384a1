// Stand-in for the Tencent speech recognition SDK (com.tencent.aai), not the real library.
package com.tencent.aai.audio.data;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tencent.aai.exception.ClientException;

/** Reads 16 kHz mono 16-bit PCM from the microphone through android.media.AudioRecord. */
public class AudioRecordDataSource {
    public static final int SAMPLE_RATE = 16000;

    private static volatile boolean recording;
    private AudioRecord audioRecord;

    public AudioRecordDataSource(boolean useEvent) {
    }

    public static boolean isRecording() {
        return recording;
    }

    public void start() throws ClientException {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, SAMPLE_RATE / 5));
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new ClientException("the microphone cannot be opened");
        }
        audioRecord.startRecording();
        recording = true;
    }

    /** Fills audioData with up to sizeInShorts samples; 0 or less when the source has ended. */
    public int read(short[] audioData, int sizeInShorts) {
        return audioRecord.read(audioData, 0, sizeInShorts);
    }

    public void stop() {
        recording = false;
        audioRecord.stop();
        audioRecord.release();
    }
}
