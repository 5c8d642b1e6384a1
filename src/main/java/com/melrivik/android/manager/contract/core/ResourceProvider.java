package com.melrivik.android.manager.contract.core;

import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.msg.NormalMsg;

import java.io.File;

/**
 * The part of ResourceStore that ManagerRegistry.getServerStore() hands out.
 */
public interface ResourceProvider {
    void initCache();

    File getCacheFile(final String AccId, final String DID, final String fileName);

    boolean hasCache(String DID);

    void putCacheFile(String DID, File file);

    File getFileForUrl(String url, String subject, String displayName);

    File getOrCreateFile(String DID, File file);

    File createFile(String DID, String url, long duration, String displayName);

    boolean existsInCache(String fileDid);

    void uploadFileToServer(String didInServer, String filePath, String contentType, ResultCallback<Integer> callback);

    /** Gives a message's text speech (text to speech into a file): sets its audio path and duration. */
    void uploadMsgFile(NormalMsg msg, int mediaType, ResultCallback<Boolean> callback);
}
