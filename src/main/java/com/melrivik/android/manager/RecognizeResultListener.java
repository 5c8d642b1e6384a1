/*
 * Turns speech recognition callbacks into ResultCallback calls on the main thread. Partial results
 * from slices and segments are stored by sequence number in the owning SpeechRecognizer's results
 * map. The whole map is then rebuilt into text and sent to resultCallback. The end of recognition
 * reports true to finalCallback, and failures go to resultCallback with the error.
 */
package com.melrivik.android.manager;

import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.api.LoginBody;
import com.melrivik.android.utils.AppExecutors;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

/**
 * 语音转文字的识别结果监听器
 */
class RecognizeResultListener implements AudioRecognizeResultListener {
    final SpeechRecognizer owner;
    final ResultCallback resultCallback;
    final ResultCallback finalCallback;

    RecognizeResultListener(SpeechRecognizer owner, ResultCallback resultCallback, ResultCallback finalCallback) {
        this.owner = owner;
        this.resultCallback = resultCallback;
        this.finalCallback = finalCallback;
    }

    @Override
    public void onSliceSuccess(AudioRecognizeRequest outRequest, AudioRecognizeResult outResult, int seq) {
        // A later slice with the same seq replaces the earlier text, so the map holds the latest
        // text per sequence, and the text sent combines every sequence received so far.
        owner.results.put(String.valueOf(seq), owner.buildResultText(outResult.getText()));
        final ResultCallback callback = resultCallback;
        AppExecutors.runOnMainThread(() -> {
            if (callback != null)
                callback.onResult(owner.buildRecognizedText(owner.results), null);
        });
    }

    @Override
    public void onSegmentSuccess(AudioRecognizeRequest outRequest, AudioRecognizeResult outResult, int seq) {
        // Segments share the map with slices, so a segment whose seq already exists overwrites
        // that entry's text.
        owner.results.put(String.valueOf(seq), owner.buildResultText(outResult.getText()));
        final ResultCallback callback = resultCallback;
        AppExecutors.runOnMainThread(() -> {
            if (callback != null)
                callback.onResult(owner.buildRecognizedText(owner.results), null);
        });
    }

    @Override
    public void onSuccess(AudioRecognizeRequest request, String text) {
        final ResultCallback callback = finalCallback;
        // Only success is signalled; the recognized text argument is not passed on.
        AppExecutors.runOnMainThread(() -> callback.onResult(true, null));
    }

    @Override
    public void onFailure(AudioRecognizeRequest request, ClientException clientException, ServerException serverException) {
        final ResultCallback callback = resultCallback;
        AppExecutors.runOnMainThread(() -> {
            // A client error takes precedence over a server error. If neither is given, a generic
            // Exception is sent instead.
            if (clientException != null) {
                callback.onResult(null, clientException);
            } else if (serverException != null) {
                callback.onResult(null, serverException);
            } else {
                callback.onResult(null, new Exception(LoginBody.decodeXorString("")));
            }
        });
    }

}
