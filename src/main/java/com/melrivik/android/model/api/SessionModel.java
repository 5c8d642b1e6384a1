/*
 * Holds one session string.
 */
package com.melrivik.android.model.api;

public class SessionModel {
    public String session;
}
