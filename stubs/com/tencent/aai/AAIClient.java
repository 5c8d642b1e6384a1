// Stand-in for the Tencent speech recognition SDK (com.tencent.aai), not the real library: instead of sending
// the audio to Tencent's server it recognises it on this machine with Debian's pocketsphinx
// (packages pocketsphinx and pocketsphinx-en-us: pocketsphinx_continuous must be on the PATH).
package com.tencent.aai;

import android.content.Context;

import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.audio.utils.WavCache;
import com.tencent.aai.auth.AbsCredentialProvider;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.listener.AudioRecognizeTimeoutListener;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;
import com.tencent.aai.model.type.AudioRecognizeConfiguration;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AAIClient {
    /** A block of this volume or more is voice. */
    private static final int VOICE_VOLUME = 45;
    /** Samples of silence that end a voice flow, and that time out the wait for the first or the next one. */
    private static final int FLOW_END = AudioRecordDataSource.SAMPLE_RATE * 4 / 5;
    private static final int VOICE_TIMEOUT = AudioRecordDataSource.SAMPLE_RATE * 5;

    private final Context context;
    private final int appId;
    private final int projectId;
    private final String secretId;
    private final AbsCredentialProvider credentialProvider;
    private final Set<Integer> stoppedRequests = ConcurrentHashMap.newKeySet();
    private volatile boolean released;

    public AAIClient(Context context, int appId, int projectId, String secretId, AbsCredentialProvider credentialProvider) throws ClientException {
        this.context = context;
        this.appId = appId;
        this.projectId = projectId;
        this.secretId = secretId;
        this.credentialProvider = credentialProvider;
    }

    /**
     * Records from the request's data source until it ends or the request is stopped, then recognises the audio.
     * Runs in the calling thread: onStartRecord, then per block onNextAudioData and onVoiceVolume (with the voice
     * flow and timeout calls), onStopRecord, then onSegmentSuccess for each sentence heard and onSuccess, or onFailure.
     */
    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                                    AudioRecognizeStateListener stateListener, AudioRecognizeTimeoutListener timeoutListener,
                                    AudioRecognizeConfiguration configuration) {
        AudioRecordDataSource source = request.getPcmAudioDataSource();
        // the signature would go with the audio to Tencent's server; pocketsphinx needs none
        credentialProvider.getAudioRecognizeSign(signUrl());
        try {
            source.start();
        } catch (ClientException e) {
            resultListener.onFailure(request, e, null);
            return;
        }
        stateListener.onStartRecord(request);
        String dir = context.getCacheDir().getPath();
        String pcmName = "aai-" + request.getRequestId() + ".pcm";
        DataOutputStream pcm = WavCache.creatPmcFileByPath(dir, pcmName);
        short[] buffer = new short[AudioRecordDataSource.SAMPLE_RATE / 10];
        int quiet = 0;
        int seq = 0;
        boolean heard = false;
        boolean inFlow = false;
        boolean timedOut = false;
        int length;
        while (!released && !stoppedRequests.contains(request.getRequestId())
                && (length = source.read(buffer, buffer.length)) > 0) {
            short[] data = Arrays.copyOf(buffer, length);
            WavCache.savePcmData(pcm, data, length);
            stateListener.onNextAudioData(data, length);
            int volume = volume(data);
            stateListener.onVoiceVolume(request, volume);
            if (volume >= VOICE_VOLUME) {
                if (!inFlow) {
                    stateListener.onVoiceFlowStart(request, seq);
                }
                heard = inFlow = true;
                timedOut = false;
                quiet = 0;
                continue;
            }
            quiet += length;
            if (inFlow && quiet >= FLOW_END) {
                inFlow = false;
                stateListener.onVoiceFlowFinish(request, seq++);
            }
            if (!timedOut && quiet >= VOICE_TIMEOUT) {
                timedOut = true;
                if (heard) {
                    timeoutListener.onNextVoiceFlowTimeout(request);
                } else {
                    timeoutListener.onFirstVoiceFlowTimeout(request);
                }
            }
        }
        source.stop();
        if (inFlow) {
            stateListener.onVoiceFlowFinish(request, seq);
        }
        stateListener.onStopRecord(request);
        WavCache.closeDataOutputStream(pcm);
        WavCache.makePCMFileToWAVFile(dir, pcmName);
        File wav = new File(dir, pcmName.replace(".pcm", ".wav"));
        stateListener.onVoiceFlowStartRecognize(request, 0);
        try {
            List<String> sentences = recognize(wav);
            stateListener.onVoiceFlowFinishRecognize(request, 0);
            for (int i = 0; i < sentences.size(); i++) {
                resultListener.onSegmentSuccess(request, new AudioRecognizeResult(sentences.get(i)), i);
            }
            resultListener.onSuccess(request, String.join(" ", sentences));
        } catch (ServerException e) {
            resultListener.onFailure(request, null, e);
        } finally {
            new File(dir, pcmName).delete();
            wav.delete();
        }
    }

    public void stopAudioRecognize(int requestId) {
        stoppedRequests.add(requestId);
    }

    public void release() {
        released = true;
    }

    /** The request's parameters, as a query that the credential provider signs. */
    private String signUrl() {
        long now = System.currentTimeMillis() / 1000;
        return "asr/v2/" + appId + "?secretid=" + secretId + "&projectid=" + projectId
                + "&engine_model_type=16k_en&needvad=1&voice_id=" + UUID.randomUUID()
                + "&timestamp=" + now + "&expired=" + (now + 24 * 3600) + "&nonce=" + new Random().nextInt(Integer.MAX_VALUE);
    }

    /** 10 log10 of the mean square of the samples. */
    private static int volume(short[] data) {
        double sum = 0;
        for (short sample : data) {
            sum += sample * sample;
        }
        return (int) (10 * Math.log10(1 + sum / data.length));
    }

    /** The sentences that pocketsphinx hears in the 16 kHz mono WAV file, one a line of its output. */
    private static List<String> recognize(File wav) throws ServerException {
        List<String> sentences = new ArrayList<>();
        try {
            Process process = new ProcessBuilder("pocketsphinx_continuous", "-infile", wav.getPath(), "-logfn", "/dev/null")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        sentences.add(line.trim());
                    }
                }
            }
            if (process.waitFor() != 0) {
                throw new ServerException("pocketsphinx_continuous failed on " + wav);
            }
        } catch (IOException | InterruptedException e) {
            throw new ServerException("pocketsphinx_continuous cannot run: " + e);
        }
        return sentences;
    }
}
