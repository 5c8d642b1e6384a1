/*
 * Wraps a recording data source so that each buffer read is also turned into a level value for an
 * optional listener. The read count is returned unchanged.
 */
package com.melrivik.android.utils.audio;

import com.melrivik.android.manager.service.common.ResultCallback;
import com.tencent.aai.audio.data.AudioRecordDataSource;

public class AudioLevelRecordSource extends AudioRecordDataSource {

    private ResultCallback<Integer> listener;

    public AudioLevelRecordSource(boolean useEvent) {
        super(useEvent);
    }

    public AudioLevelRecordSource setListener(ResultCallback<Integer> listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int read(short[] audioData, int sizeInShorts) {
        int read = super.read(audioData, sizeInShorts);
        if (listener != null) {
            // The level uses only the shorts actually read. It is delivered synchronously on the
            // reading thread, before the count is returned.
            listener.onResult(computeLevel(audioData, read), null);
        }
        return read;
    }

    // 由采样的平方均值估算分贝，并以 40 dB 为零点
    private int computeLevel(short[] values, int len) {
        long sum = 0;

        for (int i = 0; i < len; ++i) {
            sum += values[i] * values[i];
        }

        // A mean square of 1,000,000 gives 60 dB and a level of 20. With len 0 the mean is NaN,
        // and with a negative len the log is negative infinity; both fail the test, so 0 is
        // returned.
        double amplitude = sum / (double) (len);
        double decibel = 10 * Math.log10(amplitude);
        return (int) (decibel > 40.0D ? decibel - 40.D : 0.D);
    }
}
