package com.melrivik.android.manager.contract.core;

import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.msg.NormalMsg;

import java.io.File;

/**
 * The part of ResourceStore that ManagerRegistry.getResourceProvider() hands out.
 */
public interface ResourceProvider {
    void initCache();

    File getCacheFile(String fileId, String sign, String cacheFolder);

    boolean isTeacher(String uid);

    void putCacheFile(String data, File file);

    File getFileForUrl(String fileId, String sign, String cacheFolder);

    File getOrCreateFile(String DID, File file);

    File createFile(String resourceKey, String format, long timestamp, String extension);

    boolean isCurrentUser(String uid);

    void downloadFile(String fileId, String sign, String cacheFolder, ResultCallback<Integer> callback);

    /** Gives a message's text speech (text to speech into a file): sets its audio path and duration. */
    void uploadMsgFile(NormalMsg msg, int mediaType, ResultCallback<Boolean> callback);
}
