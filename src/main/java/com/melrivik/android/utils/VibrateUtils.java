package com.melrivik.android.utils;

import android.app.Activity;
import android.os.Vibrator;


/**
 * Helper class for vibrate
 */
public class VibrateUtils {

  public static void onCreate(Activity activity) {
  }

  public static void onStart(Activity activity) {
  }

  public static void onResume(Activity activity) {
  }

  public static void onPause(Activity activity) {
  }

  public static void onStop(Activity activity) {
  }

  /**
   * Vibrates for the given duration in milliseconds.
   */
  public static void vibrate(Activity activity, long ms) {
    activity.getSystemService(Vibrator.class).vibrate(ms);
  }

  /**
   * Vibrates with the given pattern and repeat index.
   */
  public static void vibratePattern(Activity activity, long[] pattern, int repeat) {
    activity.getSystemService(Vibrator.class).vibrate(pattern, repeat);
  }

  // Decodes a string XOR-masked with two alternating keys, walking from the end.
  public static String xorDecode(Object o) {
    String value = (String) o;
    int length = value.length();
    char[] chars = new char[length];
    int index = length - 1;
    while (index >= 0) {
      char current = value.charAt(index);
      int next = index - 1;
      chars[index] = (char) (current ^ 0xd);
      if (next < 0) {
        break;
      }
      index = next - 1;
      chars[next] = (char) (value.charAt(next) ^ 0x1c);
    }
    return new String(chars);
  }
}
