/*
 * Request body for sending a message of a given type with a BaseMsg payload. persistent is a boxed
 * Boolean that stays true unless the three-argument constructor sets it, and that constructor also
 * accepts null.
 */
package com.melrivik.android.model.api;

import com.google.gson.annotations.Expose;
import com.melrivik.android.model.msg.BaseMsg;

public class SendMessageBody {
    @Expose
    private String type;
    @Expose
    private BaseMsg payload;
    @Expose
    private Boolean persistent = true;
    
    public SendMessageBody(String type, BaseMsg payload) {
        this.type = type;
        this.payload = payload;
    }
    
    public SendMessageBody(String type, BaseMsg payload, Boolean persistent) {
        this.type = type;
        this.payload = payload;
        this.persistent = persistent;
    }
}
