/*
 * Holds four string constants, two from each decoding source, each computed once when the
 * interface initializes.
 */
package com.melrivik.android.utils;

import com.melrivik.android.model.api.JoinRoomBody;
import com.melrivik.android.model.api.LoginBodyOnePass;

public interface LoginKeys {
    String LOGIN_KEY_ONE_PASS = LoginBodyOnePass.decodeXorString("");
    String JOIN_ROOM_KEY = JoinRoomBody.decodeXorString("");
    String LOGIN_KEY_ONE_PASS_ALT = LoginBodyOnePass.decodeXorString("");
    String JOIN_ROOM_KEY_ALT = JoinRoomBody.decodeXorString("");
}
