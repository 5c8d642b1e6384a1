/*
 * Holds the fields of a parsed upload response. UploadCallback reads success and data from it, and
 * toByteBuffer turns the data text into bytes.
 */
package com.melrivik.android.utils.tts;

import android.util.Base64;

import java.nio.ByteBuffer;

public class UploadResult {
    private String data;
    private String md5;
    private String fileName;
    /**
     * Boxed so it can be absent; UploadCallback checks it through getSuccess.
     */
    private Boolean success;
    private String url;
    private String message;

    /**
     * Base64.DEFAULT accepts padded input with line breaks; malformed input makes decode throw
     * IllegalArgumentException. The buffer wraps the decoded array directly, starting at position
     * 0 with a limit equal to the decoded length.
     */
    public ByteBuffer toByteBuffer() {
        byte[] dataArray = Base64.decode(data, Base64.DEFAULT);
        return ByteBuffer.wrap(dataArray);
    }

    /**
     * UploadCallback uses this value as the key when caching the uploaded file.
     */
    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
