/*
 * Receives speech-recognition timeout callbacks for a SpeechRecognizer and does nothing on either
 * the first or the next voice-flow timeout.
 */
package com.melrivik.android.manager;

import com.tencent.aai.listener.AudioRecognizeTimeoutListener;
import com.tencent.aai.model.AudioRecognizeRequest;

class AudioTimeoutListener implements AudioRecognizeTimeoutListener {
    /**
     * The recognizer this listener was created for; neither callback reads it.
     */
    final SpeechRecognizer recognizer;

    AudioTimeoutListener(final SpeechRecognizer recognizer) {
        super();
        this.recognizer = recognizer;
    }

    @Override
    public void onFirstVoiceFlowTimeout(final AudioRecognizeRequest audioRecognizeRequest) {
    }

    @Override
    public void onNextVoiceFlowTimeout(final AudioRecognizeRequest audioRecognizeRequest) {
    }
}
