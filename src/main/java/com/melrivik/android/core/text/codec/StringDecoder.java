package com.melrivik.android.core.text.codec;

import com.melrivik.android.cache.model.response.Glyph;

/**
 * Hidden-string decoder: hands on to Glyph.decode.
 */
public class StringDecoder {

    public static String decode(String s) {
        return Glyph.decode(s);
    }
}
