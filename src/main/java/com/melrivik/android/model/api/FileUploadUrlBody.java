/*
 * Request body naming a file type, a file name and a chat room id; all three are set only through
 * the constructor.
 */
package com.melrivik.android.model.api;

import com.google.gson.annotations.Expose;

public class FileUploadUrlBody {
    @Expose
    private String type;

    @Expose
    private String name;

    @Expose
    private String chatroom_id;

    public FileUploadUrlBody(String type, String name, String chatroom_id) {
        this.type = type;
        this.name = name;
        this.chatroom_id = chatroom_id;
    }
}
