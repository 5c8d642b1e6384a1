/*
 * Gives the message kind as int constants in a source-retained annotation type: system 0, normal 1
 * and none -1.
 */
package com.melrivik.android.model.msg.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MsgType {
    int NONE = -1;
    int SYSTEM = 0;
    int NORMAL = 1;
}
