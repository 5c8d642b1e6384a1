/*
 * AppConstants holds app-wide constants: two debug switches that are both off, a fixed limit of
 * 40, and string keys. Each key is computed once at class load by a decode helper on a request or
 * response model class.
 */
package com.melrivik.android;

import com.melrivik.android.model.api.BaseResp;
import com.melrivik.android.model.api.JoinRoomBody;

public final class AppConstants {
    /**
     * As compile-time boolean constants, these let the compiler drop code guarded by them.
     */
    public static final boolean DEBUG_MODE = false;

    public static final boolean VERBOSE_LOGGING = false;

    public static final int MAX_ROOM_MEMBERS = 40;
    /**
     * The keys are computed at runtime, so they are not compile-time constants and cannot be used
     * as switch labels. REQUEST keys come from the JoinRoomBody helper and RESPONSE keys from the
     * BaseResp helper.
     */
    public static final String REQUEST_KEY_A = JoinRoomBody.decodeXorString("");
    public static final String RESPONSE_KEY_B = BaseResp.decodeXorString("");
    public static final String REQUEST_KEY_J = JoinRoomBody.decodeXorString("");
    public static final String RESPONSE_KEY_F = BaseResp.decodeXorString("");
    public static final String REQUEST_KEY_E = JoinRoomBody.decodeXorString("");
    public static final String RESPONSE_KEY_K = BaseResp.decodeXorString("");
    public static final String REQUEST_KEY_G = JoinRoomBody.decodeXorString("");
    public static final String RESPONSE_KEY_M = BaseResp.decodeXorString("");
    public static final String REQUEST_KEY_I = JoinRoomBody.decodeXorString("");
    public static final String RESPONSE_KEY_F2 = BaseResp.decodeXorString("");
    public static final String REQUEST_KEY_D = JoinRoomBody.decodeXorString("");
    public static final String RESPONSE_KEY_B2 = BaseResp.decodeXorString("");
    public static final String REQUEST_KEY_H = JoinRoomBody.decodeXorString("");
}
