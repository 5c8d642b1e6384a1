/*
 * Request body holding one phone number, set once in the constructor.
 */
package com.melrivik.android.model.api;

public class SendVerifyCodeBody {
    private final String phone;

    public SendVerifyCodeBody(String phone) {
        this.phone = phone;
    }
}
