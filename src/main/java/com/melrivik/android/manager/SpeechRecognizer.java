/*
 * Runs streaming speech recognition through an AAIClient and text-to-speech through the shared
 * TtsClient. recognize reads the app ID and secret ID from UserManager, then builds a client, a
 * PCM recording source that reports amplitude, and a request. It starts recognition on a
 * background thread with a result listener made for that call. The results map is cleared at each
 * start, and buildRecognizedText joins its values. cancelAll stops the current request by ID, and
 * release frees the client.
 */
package com.melrivik.android.manager;

import android.text.TextUtils;

import com.melrivik.android.App;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.manager.service.common.SpeechService;
import com.melrivik.android.model.learn.SceneTimeLeft;
import com.melrivik.android.model.onelogin.OneLoginViewConfig;
import com.melrivik.android.utils.AppExecutors;
import com.melrivik.android.utils.asr.auth.AudioSignProvider;
import com.melrivik.android.utils.audio.AudioLevelRecordSource;
import com.melrivik.android.utils.tts.TtsClient;
import com.tencent.aai.AAIClient;
import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.listener.AudioRecognizeTimeoutListener;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.type.AudioRecognizeConfiguration;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 腾讯云语音识别管理类
 *
 */
public class SpeechRecognizer implements SpeechService {
    private AAIClient client;
    private AudioRecognizeRequest request;
    private AudioLevelRecordSource pcmSource;
    /**
     * LinkedHashMap keeps insertion order, so the joined text follows the order in which each key
     * was first put. Replacing a key's value keeps its place.
     */
    LinkedHashMap<String,String> results = new LinkedHashMap<>();
    /**
     * The state listener, timeout listener and configuration are each built once per recognizer
     * and reused for every request.
     */
    final AudioRecognizeStateListener stateListener=new AudioRecordWriter(this);
    final AudioRecognizeTimeoutListener timeoutListener=new AudioTimeoutListener(this);
    final AudioRecognizeConfiguration recognizeConfig= new AudioRecognizeConfiguration.Builder().build();

    /**
     * listFiles returns this list as is, so clearCache empties the list that callers already hold.
     */
    List<File> files = new LinkedList<>();

    public SpeechRecognizer() {

    }

    /**
     * Joins the values with no separator: entries with values "ab" then "cd" give "abcd".
     */
    String buildRecognizedText(Map<String,String> map) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.append(entry.getValue());
        }
        return builder.toString();
    }

    String buildResultText(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // Only one character is cut when the text ends with the decoded suffix, whatever the
        // suffix's length. Null or empty text is returned unchanged.
        if (text.endsWith(OneLoginViewConfig.decodeString(""))) {
            return text.substring(0, text.length() - 1);
        }
        return text;
    }

    @Override
    public void recognize(ResultCallback<String> resultCallback, ResultCallback<Integer> amplitudeCallback, ResultCallback<Boolean> finishedCallback) {
        // If a recording is already in progress, the call returns without invoking any callback.
        if (AudioRecordDataSource.isRecording()) {
            return;
        }
        String appId = UserManager.getInstance().getAppId();
        String secretId = UserManager.getInstance().getSecretId();
        // Missing credentials are reported through resultCallback, if one is given, before any
        // client is created.
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(secretId)){
            if(resultCallback != null){
                resultCallback.onResult(null,new Exception( SceneTimeLeft.xorDecode("")));
            }
            return;
        }
        assert appId != null;
        assert secretId != null;
        // Results from the previous session are dropped.
        results.clear();
        AudioSignProvider signProvider= new AudioSignProvider();
        try {
            //client
            client = new AAIClient(App.getContext(), Integer.parseInt(appId), 0, secretId, signProvider);
            //pcmSource
            pcmSource = new AudioLevelRecordSource(true).setListener(amplitudeCallback);

            request = new AudioRecognizeRequest.Builder()
                    .pcmAudioDataSource(pcmSource)
                    .build();
            AudioRecognizeResultListener resultListener = new RecognizeResultListener(this, resultCallback, finishedCallback);
            // Recognition starts off the calling thread, so this method returns right away.
            AppExecutors.runInBackground(() -> startAudioRecognize(resultListener));
        } catch (ClientException e) {
            e.printStackTrace();
            // A ClientException from building the client is reported to resultCallback.
            if(resultCallback != null){
                resultCallback.onResult(null,e);
            }
        }
    }

    private void startAudioRecognize(AudioRecognizeResultListener resultListener) {
        // Does nothing once release has cleared the client.
        if (client != null) {
            try {
                client.startAudioRecognize(request, resultListener, stateListener,timeoutListener,recognizeConfig);
            }catch (Exception e){
                // 启动识别失败时告知调用方
                resultListener.onFailure(request, null, null);
            }
        }
    }

    @Override
    public void cancelAll() {
        if (client != null && request != null) {
            // The ID is read now, so the background stop targets the request that was current at
            // the time of the call.
            int requestID = request.getRequestId();
            AppExecutors.runInBackground(() -> stopRequest(requestID));
        }
    }

    private void stopRequest(int requestID) {
        // A local copy keeps the null check and the stop call on the same client, even if release
        // clears the field in between.
        AAIClient current = client;
        if (current != null) {
            current.stopAudioRecognize(requestID);
        }
    }

    @Override
    public void release() {
        // Frees the client and drops the request, so cancelAll afterwards does nothing. recognize
        // builds a new client on each call.
        if (client != null) {
            client.release();
            client = null;
        }
        request = null;
    }

    @Override
    public void clearCache() {
        files.clear();
    }

    @Override
    public void compressFile(File audio, ResultCallback<File> callback) {

    }

    @Override
    public void fetchImageUrls(String audioUrl, ResultCallback<List<String>> callback) {

    }

    @Override
    public List<File> listFiles() {
        return files;
    }

    @Override
    public void synthesize(String text, File saveTo, int type, ResultCallback<File> callback) {
        // Maps the caller's type to a TTS voice type: 4 gives 6 and 9 gives 102001. Any unlisted
        // type, such as 6 or 8, leaves 0.
        int voiceType = 0;
        switch (type) {
            case 0:
                voiceType = 1;
                break;
            case 2:
                voiceType = 2;
                break;
            case 1:
                voiceType = 4;
                break;
            case 4:
                voiceType = 6;
                break;
            case 3:
                voiceType = 5;
                break;
            case 5:
                voiceType = 1001;
                break;
            case 7:
                voiceType = 1002;
                break;
            case 9:
                voiceType = 102001;
                break;
            case 10:
                voiceType = 101003;
                break;
        }
        TtsClient ttsClient = TtsClient.getInstance();
        // setVoiceType changes the shared TtsClient instance, so the chosen voice type stays set
        // for later users of it.
        ttsClient.setVoiceType(voiceType).synthesize(text, saveTo, callback);
    }
}
