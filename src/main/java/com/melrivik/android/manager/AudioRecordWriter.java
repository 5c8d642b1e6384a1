/*
 * Saves the microphone audio of a speech recognition session to a file. onStartRecord opens a PCM
 * output stream and adds the file to the owning SpeechRecognizer's list. onNextAudioData queues
 * each buffer, and onStopRecord queues closing the stream and converting PCM to WAV. All file work
 * runs on one single-thread executor, so buffers are written in arrival order and conversion
 * starts only after every earlier write.
 */
package com.melrivik.android.manager;

import com.melrivik.android.App;
import com.melrivik.android.model.api.LoginBody;
import com.melrivik.android.model.api.RoomState;
import com.tencent.aai.audio.utils.WavCache;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeRequest;

import java.io.DataOutputStream;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class AudioRecordWriter implements AudioRecognizeStateListener {
    /**
     * Created on the first onStartRecord and reused afterwards. onNextAudioData and onStopRecord
     * use it, so they must follow a start.
     */
    ExecutorService executor;
    DataOutputStream outputStream;
    String filePath;
    String fileName;
    final SpeechRecognizer owner;

    AudioRecordWriter(SpeechRecognizer owner) {
        this.owner = owner;
        this.fileName = null;
        this.filePath = null;
    }

    @Override
    public void onStartRecord(AudioRecognizeRequest outRequest) {
        // 开启新线程
        if (executor == null) executor = Executors.newSingleThreadExecutor();
        // 初始化文件路径和文件名
        filePath = new File(App.getContext().getExternalFilesDir(null)
                , LoginBody.decodeXorString("")).getAbsolutePath() + RoomState.decodeXorString("");
        // The name is a millisecond timestamp, so two starts in the same millisecond would share a
        // file.
        fileName = System.currentTimeMillis() + LoginBody.decodeXorString("");
        // The owner is given the output file under a name made by a string replacement on
        // fileName, not under the raw PCM name.
        owner.files.add(new File(filePath
                , fileName.replace(RoomState.decodeXorString("")
                , LoginBody.decodeXorString(""))));
        this.outputStream = WavCache.creatPmcFileByPath(filePath, fileName);
    }

    @Override
    public void onStopRecord(AudioRecognizeRequest outRequest) {
        // The fields are copied to locals so that a following onStartRecord, which replaces them,
        // cannot redirect the queued close and conversion.
        DataOutputStream stream = outputStream;
        String path = filePath, name = fileName;
        executor.execute(() -> finishRecordFile(stream, path, name));
    }

    private void finishRecordFile(DataOutputStream stream, String path, String name) {
        // 转为wav格式
        WavCache.closeDataOutputStream(stream);
        WavCache.makePCMFileToWAVFile(path, name);
    }

    private void writePcmData(DataOutputStream stream, short[] data, int length) {
        WavCache.savePcmData(stream, data, length);
    }

    @Override
    public void onNextAudioData(short[] data, int length) {
        DataOutputStream stream = outputStream;
        // The stream is captured now, so this buffer goes to the file that was open when it
        // arrived, even if writing happens later.
        executor.execute(() -> writePcmData(stream, data, length));
    }

    @Override
    public void onVoiceFlowStart(AudioRecognizeRequest outRequest, int errCode) {
    }

    @Override
    public void onVoiceFlowFinish(AudioRecognizeRequest outRequest, int errCode) {
    }

    @Override
    public void onVoiceFlowStartRecognize(AudioRecognizeRequest outRequest, int errCode) {
    }

    @Override
    public void onVoiceFlowFinishRecognize(AudioRecognizeRequest outRequest, int errCode) {
    }

    @Override
    public void onVoiceVolume(AudioRecognizeRequest outRequest, int volume) {
    }
}
