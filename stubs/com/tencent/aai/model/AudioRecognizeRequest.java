// Stand-in for the Tencent speech recognition SDK (com.tencent.aai), not the real library.
package com.tencent.aai.model;

import com.tencent.aai.audio.data.AudioRecordDataSource;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pairs the Builder's data source with an id from a shared counter, so requests are numbered 1, 2,
 * 3 as built.
 */
public class AudioRecognizeRequest {
    private static final AtomicInteger lastId = new AtomicInteger();

    private final int requestId = lastId.incrementAndGet();
    private final AudioRecordDataSource pcmAudioDataSource;

    AudioRecognizeRequest(AudioRecordDataSource pcmAudioDataSource) {
        this.pcmAudioDataSource = pcmAudioDataSource;
    }

    public int getRequestId() {
        return requestId;
    }

    public AudioRecordDataSource getPcmAudioDataSource() {
        return pcmAudioDataSource;
    }

    public static class Builder {
        private AudioRecordDataSource pcmAudioDataSource;

        public Builder pcmAudioDataSource(AudioRecordDataSource pcmAudioDataSource) {
            this.pcmAudioDataSource = pcmAudioDataSource;
            return this;
        }

        public AudioRecognizeRequest build() {
            return new AudioRecognizeRequest(pcmAudioDataSource);
        }
    }
}
