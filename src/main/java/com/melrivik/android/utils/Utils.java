package com.melrivik.android.utils;

import com.melrivik.android.model.user.AvatarModel;

/**
 * Hidden-string decoder: hands on to AvatarModel.decodeString.
 */
public class Utils {

    public static String unscramble(String s) {
        return AvatarModel.decodeString(s);
    }
}
