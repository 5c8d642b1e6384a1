/*
 * Holds one shared constant, computed by SceneTimeLeft.xorDecode when the interface is
 * initialized.
 */
package com.melrivik.android.utils;

import com.melrivik.android.model.learn.SceneTimeLeft;

public interface Keys {
  String SCENE_KEY = SceneTimeLeft.xorDecode("");
}
