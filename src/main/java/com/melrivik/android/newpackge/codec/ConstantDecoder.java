package com.melrivik.android.newpackge.codec;

import com.melrivik.android.model.api.BaseResp;

/**
 * Hidden-string decoder: hands on to BaseResp.decodeXorString.
 */
public class ConstantDecoder {

    public static String decode(String s) {
        return BaseResp.decodeXorString(s);
    }
}
