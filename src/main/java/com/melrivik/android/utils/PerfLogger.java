/*
 * Records a start time per key through a lazily created singleton, and later turns it into an
 * elapsed-time message that is passed to log.
 */
package com.melrivik.android.utils;

import android.text.TextUtils;

import java.util.HashMap;

public class PerfLogger {

  private static PerfLogger instance;

  private static final String TAG = VibrateUtils.xorDecode("");

  public static PerfLogger getInstance() {
    if (instance == null) {
      synchronized (PerfLogger.class) {

        if (instance == null) instance = new PerfLogger();
      }
    }
    return instance;
  }

  private PerfLogger() {

  }

  public void log(String key) {
    if (TextUtils.isEmpty(key)) return;
  }

  private HashMap<String, Long> startTimes = new HashMap<>();
  public void markStart(String key) {
    startTimes.put(key, System.currentTimeMillis());
  }
  /**
   * An empty key, or a key never given to markStart, returns without doing anything. The start
   * entry is kept after use, so a second call measures from the same start again. The millisecond
   * difference is cast to int.
   */
  public void logElapsed(String key, String pageName) {
    if (TextUtils.isEmpty(key)) return;

    Long t = startTimes.get(key);
    if (t == null) return;

    int elapsed = (int) (System.currentTimeMillis() - t);
    log(String.format(Strings.unscramble(""), key, pageName, elapsed));
  }
}
