/*
 * Static access to two SharedPreferences files, each opened lazily in private mode from the
 * application context. getPrefs backs the prompt flag getters and the setters; getDefaultPrefs
 * backs the generic putValue and getAllValues.
 */
package com.melrivik.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrivik.android.App;
import com.melrivik.android.model.api.LoginBodyOnePass;

import java.util.HashMap;

public class PreferenceStore {
  private static final String STORE_TEXT = WidgetPinHelper.xorDecode("");
  private static final String OPTION_TEXT = LoginBodyOnePass.decodeXorString("");
  private static SharedPreferences prefs = null;
  private static SharedPreferences defaultPrefs = null;

  /**
   * Double-checked lazy init under the class lock stops two threads from opening the file at the
   * same time.
   */
  private static SharedPreferences getPrefs() {
    if (prefs == null) {
      synchronized (PreferenceStore.class) {
        if (prefs == null) {
          prefs = App.getContext().getSharedPreferences(WidgetPinHelper.xorDecode(""), Context.MODE_PRIVATE);
        }
      }
    }
    return prefs;
  }

  private static SharedPreferences getDefaultPrefs() {
    if (defaultPrefs == null) {
      synchronized (PreferenceStore.class) {
        if (defaultPrefs == null) {
          defaultPrefs = App.getContext().getSharedPreferences(WidgetPinHelper.xorDecode(""), Context.MODE_PRIVATE);
        }
      }
    }
    return defaultPrefs;
  }

  public static boolean isPromptEnabled() {
    // Reads true when the key has never been written.
    return getPrefs().getBoolean(LoginBodyOnePass.decodeXorString(""), true);
  }

  public static void setDefaultFlag(boolean flag){
    // Writes to the getPrefs file, not the file used by putValue.
    getPrefs().edit().putBoolean(WidgetPinHelper.xorDecode(""), flag).apply();
  }

  public static boolean isPromptEnabledDefault() {
    return getPrefs().getBoolean(LoginBodyOnePass.decodeXorString(""), true);
  }

  public static void setPromptEnabled(boolean enable) {
    getPrefs().edit().putBoolean(LoginBodyOnePass.decodeXorString(""), enable).apply();
  }

  /**
   * Only String and Boolean values are written. Any other type, or null, leaves the edit empty, so
   * apply changes nothing. apply writes to disk asynchronously.
   */
  public static void putValue(String key, Object value){
    SharedPreferences.Editor editor = getDefaultPrefs().edit();
    if (value instanceof String){
      editor.putString(key, String.valueOf(value));
    }else if (value instanceof Boolean){
      editor.putBoolean(key, (Boolean) value);
    }
    editor.apply();
  }

  public static HashMap<String, Object> getAllValues() {
    // Returns every entry in the default file, cast to HashMap.
    return (HashMap<String, Object>) getDefaultPrefs().getAll();
  }
}
