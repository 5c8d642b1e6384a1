/*
 * Holds login and avatar key strings, each decoded once from an encoded literal when the
 * interface's constants are first initialized.
 */
package com.melrivik.android.fragment;

import com.melrivik.android.model.api.LoginBody;
import com.melrivik.android.model.user.AvatarModel;

public interface AuthConstants {

    String LOGIN_KEY_PRIMARY = LoginBody.decodeXorString("");
    String LOGIN_KEY_SECONDARY = LoginBody.decodeXorString("");

    String AVATAR_KEY = AvatarModel.decodeString("");
}
