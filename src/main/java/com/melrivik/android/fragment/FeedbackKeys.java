/*
 * Shared string keys for feedback data, decoded when the interface is initialized.
 */
package com.melrivik.android.fragment;

import com.melrivik.android.model.api.CreateRoomBody;

public interface FeedbackKeys {
    String KEY_ACTION = com.melrivik.android.utils.WidgetPinHelper.xorDecode("");
    String KEY_TYPE = CreateRoomBody.decodeXorString("");
}
