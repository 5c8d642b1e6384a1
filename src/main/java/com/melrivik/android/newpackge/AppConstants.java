package com.melrivik.android.newpackge;

import android.os.Build;

import com.melrivik.android.model.api.BaseResp;

public class AppConstants {

    public static final String FIRST_TEXT =
        BaseResp.decodeXorString("");

    public static final String SECOND_TEXT =
        BaseResp.decodeXorString("");

    public static final String THIRD_TEXT =
        BaseResp.decodeXorString("");

    public static final String FOURTH_TEXT =
        BaseResp.decodeXorString("");

    public static final String FIFTH_TEXT =
        BaseResp.decodeXorString("");

    public static final String SIXTH_TEXT =
        BaseResp.decodeXorString("");

    public static final String SEVENTH_TEXT =
        BaseResp.decodeXorString("");

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;

    public static final boolean isPreAndroid11 =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.R;

    /** Tree URI string; its second part depends on the Android version. */
    public static final String storageRoot = BaseResp.decodeXorString("") +
        BaseResp.decodeXorString(isPreAndroid11 ? "" : "");
}
