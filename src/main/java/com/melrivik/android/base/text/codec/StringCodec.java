/*
 * Passes the string straight to FileUploadReportResponse.decodeXorString and returns its result
 * unchanged.
 */
package com.melrivik.android.base.text.codec;

import com.melrivik.android.model.api.FileUploadReportResponse;

/**
 * Hidden-string decoder: hands on to FileUploadReportResponse.decodeXorString.
 */
public class StringCodec {

    public static String decode(String s) {
        return FileUploadReportResponse.decodeXorString(s);
    }
}
