/*
 * Both decode and decodeString return the same result for the same input, so a caller can use
 * either name.
 */
package com.melrivik.android.utils;

import com.melrivik.android.model.learn.LearnedKnowledgeResult;

/**
 * Hidden-string decoder: hands on to LearnedKnowledgeResult.decodeString.
 */
public class StringDecoder {

    public static String decode(String s) {
        return LearnedKnowledgeResult.decodeString(s);
    }

    public static String decodeString(String s) {
        return LearnedKnowledgeResult.decodeString(s);
    }
}
