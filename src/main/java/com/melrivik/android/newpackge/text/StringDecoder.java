package com.melrivik.android.newpackge.text;

import com.melrivik.android.model.couchdbresponse.ErrorResponse;

/**
 * Hidden-string decoder: hands on to ErrorResponse.decodeString.
 */
public class StringDecoder {

    public static String decodeString(String s) {
        return ErrorResponse.decodeString(s);
    }
}
