/*
 * Extends ResourceProvider with the rest of the resource store's operations: cache size and
 * clearing, the root directory, file lookup by id, Base64 encoding and decoding of bytes, strings
 * and files, directory creation, message attachments and knowledge audio paths. It redeclares
 * uploadMsgFile with the same signature that ResourceProvider already has.
 */
package com.melrivik.android.manager.contract.core;

import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.learn.Knowledge;
import com.melrivik.android.model.msg.NormalMsg;
import com.melrivik.android.model.msg.ResourceAttachment;

import java.io.File;

public interface ResourceStore extends ResourceProvider {
    void uploadMsgFile(NormalMsg msg, int mediaType, ResultCallback<Boolean> callback);

    File getRootDir();

    long getCacheSize();

    boolean isValidFile(String url, String subject, String displayName);

    File getFileByName(String DID);

    void clearCache();

    String encodeBytes(byte[] bytesValue);

    void makeDirs(File file, boolean isDir);

    void writeBase64(String data, File file);

    byte[] decodeBase64(String data);

    ResourceAttachment getAttachment(String did);

    String getKnowledgeAudioPath(Knowledge knowledge, int questionType);

    String encodeFile(File file);
}
