/*
 * Holds two string constants, each computed once by a decoding call when the interface
 * initializes.
 */
package com.melrivik.android.utils;

import com.melrivik.android.model.api.BaseResp;
import com.melrivik.android.model.api.LoginBody;

public interface ApiKeys {
    String PRIMARY_KEY = BaseResp.decodeXorString("");
    String SECONDARY_KEY = LoginBody.decodeXorString("");
}
