/*
 * Holds two directory names and two remote prefixes, each decoded by a helper call once, when the
 * class is initialised.
 */
package com.melrivik.android.sync;

import com.melrivik.android.model.api.JoinRoomBody;
import com.melrivik.android.model.learn.ScoreResultFinal;

public class SyncConstants {
    public static final String STORE_DIR = JoinRoomBody.decodeXorString("");

    /**
     * The two pairs come from two different decoding helpers.
     */
    public static final String REMOTE_PREFIX = ScoreResultFinal.xorDecode("");

    public static final String STORE_DIR_ALT = JoinRoomBody.decodeXorString("");

    public static final String REMOTE_PREFIX_ALT = ScoreResultFinal.xorDecode("");
}
