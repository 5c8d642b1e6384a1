package com.melrivik.android.common.text.codec;

import com.melrivik.android.cache.model.response.ConfigResponse;

/**
 * Hidden-string decoder: hands on to ConfigResponse.decode.
 */
public class StringDecoder {

    public static String decode(String s) {
        return ConfigResponse.decode(s);
    }
}
