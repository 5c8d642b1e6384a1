package com.melrivik.android.manager.service.common;

import com.melrivik.android.model.learn.Knowledge;
import com.melrivik.android.model.msg.NormalMsg;
import com.melrivik.android.model.msg.ResourceAttachment;

import java.io.File;

public interface ResourceCache {
    void initCache();

    void uploadMsgFile(NormalMsg msg, int mediaType, ResultCallback<Boolean> callback);

    File getRootDir();

    long getCacheSize();

    File getCacheFile(final String AccId, final String DID, final String fileName);

    boolean hasCache(String DID);

    void putCacheFile(String DID, File file);

    File getFileForUrl(String url, String subject, String displayName);

    boolean isValidFile(String url, String subject, String displayName);

    File getOrCreateFile(String DID, File file);

    File getFileByName(String DID);

    File createFile(String DID, String url, long duration, String displayName);

    void clearCache();

    boolean existsInCache(String fileDid);

    String encodeBytes(byte[] bytesValue);

    void markDownloaded(File outputFile, boolean downloadOk);

    void copyFile(String filePath, File outputFile);

    void uploadFileToServer(String didInServer, String filePath, String contentType, ResultCallback<Integer> callback);

    byte[] readFileBytes(String fileName);

    ResourceAttachment getAttachment(String did);

    String getKnowledgeAudioPath(Knowledge knowledge, int questionType);

    String getFilePath(File file);
}
