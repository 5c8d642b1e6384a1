package com.melrivik.android.utils;

public class Assert {

  private static final boolean assertionsOff = true;

  /**
   * Logs the message when the condition is false.
   */
  public static void check(boolean condition, String message) {
    if (!condition) {
      PerfLogger.getInstance().log(message);
    }

    if (!assertionsOff) {
      if (!condition) throw new AssertionError();
    }
  }
}
