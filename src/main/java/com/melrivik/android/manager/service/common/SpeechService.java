/*
 * Declares speech and media work whose results arrive through ResultCallback: compressing a file,
 * synthesizing text into a given file, and recognition that reports text, amplitude and finish on
 * three separate callbacks. Image URLs for a model id come back the same way; listFiles alone
 * returns its result, beside clearing, cancelling and releasing.
 */
package com.melrivik.android.manager.service.common;

import java.io.File;
import java.util.List;

/**
 * 文件加载服务
 */
public interface SpeechService {

    void compressFile(File outputFile, ResultCallback<File> callback);

    void synthesize(String text, File saveTo, int type, ResultCallback<File> callback);

    void recognize(ResultCallback<String> resultCallback,
                   ResultCallback<Integer> amplitudeCallback,
                   ResultCallback<Boolean> finishedCallback);

    void fetchImageUrls(String modelId, ResultCallback<List<String>> modelCallback);

    List<File> listFiles();

    /**
     * 将不需要的文件删除
     */
    void clearCache();

    /**
     * 释放服务
     */
    void release();

    void cancelAll();
}
