/*
 * Plain holder for an uploaded file's id and two signature strings, one private and one for a chat
 * room.
 */
package com.melrivik.android.model.file;

public class UploadFile {

    public String id;
    public String privateSign;
    public String chatRoomSign;

}
