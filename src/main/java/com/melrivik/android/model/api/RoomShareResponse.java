/*
 * Response carrying a room invitation code, read from the JSON key share_sign and readable only
 * through its getter.
 */
package com.melrivik.android.model.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoomShareResponse {

    @SerializedName("share_sign")
    @Expose
    private String invitationCode;

    public String getInvitationCode() {
        return invitationCode;
    }
}
