// Stand-in for the Tencent speech recognition SDK (com.tencent.aai), not the real library.
package com.tencent.aai.listener;

import com.tencent.aai.model.AudioRecognizeRequest;

public interface AudioRecognizeTimeoutListener {
    /** No voice in the first seconds of the recording. */
    void onFirstVoiceFlowTimeout(AudioRecognizeRequest request);

    /** No further voice for some seconds after the last one. */
    void onNextVoiceFlowTimeout(AudioRecognizeRequest request);
}
