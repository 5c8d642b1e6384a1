/*
 * A file id, an upload URL, and two sign strings returned together.
 */
package com.melrivik.android.model.api;

public class FileUploadUrlResponse {
    public String id;
    public String upload_url;
    public String chatroom_sign;
    public String private_sign;
}
