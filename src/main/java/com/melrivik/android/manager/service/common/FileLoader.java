package com.melrivik.android.manager.service.common;

import java.io.File;
import java.util.List;

/**
 * 文件加载服务
 */
public interface FileLoader {

    void compressFile(File outputFile, ResultCallback<File> callback);

    void downloadFile(String url, File outputFile, int timeout, ResultCallback<File> callback);

    void uploadAudio(ResultCallback<String> urlCallback,
                     ResultCallback<Integer> progressCallback,
                     ResultCallback<Boolean> callback);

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
