/*
 * Holds eight string constants, each computed once at class initialization by passing an argument
 * to one of two decoding helpers. The helpers alternate between
 * LearnedKnowledgeResult.decodeString and WavMerger.xorDecode. Callers read the constants by name,
 * and their values depend entirely on those helpers.
 */
package com.melrivik.android.sync;

import com.melrivik.android.model.learn.LearnedKnowledgeResult;
import com.melrivik.android.utils.audio.WavMerger;

public class ApiKeys {
    public static final String KEY_ALIAS = LearnedKnowledgeResult.decodeString("");
    public static final String KEY_PASSWORD = WavMerger.xorDecode("");
    public static final String KEY_STORE_TYPE = LearnedKnowledgeResult.decodeString("");
    public static final String KEY_FACTORY_ALGORITHM = WavMerger.xorDecode("");
    public static final String CERT_TYPE = LearnedKnowledgeResult.decodeString("");
    public static final String SSL_PROTOCOL = WavMerger.xorDecode("");
    public static final String KEY_MANAGER_ALGORITHM = LearnedKnowledgeResult.decodeString("");
    public static final String PRIVATE_KEY_ALGORITHM = WavMerger.xorDecode("");
}
