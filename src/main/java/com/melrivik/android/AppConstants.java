package com.melrivik.android;

import com.melrivik.android.model.api.BaseResp;
import com.melrivik.android.model.api.JoinRoomBody;

public final class AppConstants {
    public static final boolean DEBUG_MODE = false;

    public static final boolean VERBOSE_LOGGING = false;

    public static final int MAX_ROOM_MEMBERS = 40;
    public static final String REQUEST_KEY_A = JoinRoomBody.unscramble("");
    public static final String RESPONSE_KEY_B = BaseResp.unscramble("");
    public static final String REQUEST_KEY_J = JoinRoomBody.unscramble("");
    public static final String RESPONSE_KEY_F = BaseResp.unscramble("");
    public static final String REQUEST_KEY_E = JoinRoomBody.unscramble("");
    public static final String RESPONSE_KEY_K = BaseResp.unscramble("");
    public static final String REQUEST_KEY_G = JoinRoomBody.unscramble("");
    public static final String RESPONSE_KEY_M = BaseResp.unscramble("");
    public static final String REQUEST_KEY_I = JoinRoomBody.unscramble("");
    public static final String RESPONSE_KEY_F2 = BaseResp.unscramble("");
    public static final String REQUEST_KEY_D = JoinRoomBody.unscramble("");
    public static final String RESPONSE_KEY_B2 = BaseResp.unscramble("");
    public static final String REQUEST_KEY_H = JoinRoomBody.unscramble("");
}
