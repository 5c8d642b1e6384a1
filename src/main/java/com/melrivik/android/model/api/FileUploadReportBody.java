/*
 * Request body holding one sign string, marked @Expose for Gson.
 */
package com.melrivik.android.model.api;

import com.google.gson.annotations.Expose;

public class FileUploadReportBody {
    @Expose
    private String sign;

    public FileUploadReportBody(String sign) {
        this.sign = sign;
    }
}
