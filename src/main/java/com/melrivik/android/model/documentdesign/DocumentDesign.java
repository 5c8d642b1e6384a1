/*
 * Holds the names of a classroom design document and its message filter, each decoded once in the
 * static initialiser through helpers on other classes.
 */
package com.melrivik.android.model.documentdesign;

import com.melrivik.android.model.api.CreateRoomBody;
import com.melrivik.android.model.onelogin.OneLoginViewConfig;

public class DocumentDesign {
    public static final String CLASSROOM_DESIGN_NAME;
    public static final String CLASSROOM_MSG_FILTER;
    public static final String CLASSROOM_MSG_FILTER_FUNCTION;
    static {
        CLASSROOM_DESIGN_NAME = OneLoginViewConfig.decodeString("");
        CLASSROOM_MSG_FILTER = CreateRoomBody.decodeXorString("");
        CLASSROOM_MSG_FILTER_FUNCTION = OneLoginViewConfig.decodeString("");
    }
}
