package com.melrivik.android.newpackge.common;

import com.melrivik.android.model.couchdb.Statistic;

/**
 * Hidden-string decoder: hands on to Statistic.decodeString.
 */
public class ConstantDecoder {

    public static String decode(String s) {
        return Statistic.decodeString(s);
    }
}
