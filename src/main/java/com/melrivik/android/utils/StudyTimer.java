/*
 * Measures study time with a singleton. After start, every tick of a 60-second RxJava interval
 * reports 60 seconds to the statistics store. On stop, it reports the seconds left over since the
 * last report. Each report resets startTime, so startTime marks the beginning of the span not yet
 * reported. Calling start again before stop does nothing.
 */
package com.melrivik.android.utils;

import com.melrivik.android.manager.ManagerRegistry;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class StudyTimer {

  private final static int INTERVAL_SECONDS = 60;

  private Disposable timerDisposable;
  private long startTime = 0;

  public static StudyTimer instance;

  public static StudyTimer getInstance() {
    if (instance == null) {
      synchronized (StudyTimer.class) {
        if (instance == null) {
          instance = new StudyTimer();
        }
      }
    }
    return instance;
  }
  public synchronized void start() {
    if (timerDisposable != null) return;

    startTime = System.currentTimeMillis();
    // Observable.interval emits on RxJava's computation scheduler by default. onTick and stop both
    // lock this object, so a tick and a stop cannot interleave.
    timerDisposable = Observable.interval(INTERVAL_SECONDS, TimeUnit.SECONDS)
        .subscribe((Long time) -> onTick(time));
  }

  private synchronized void onTick(Long time) throws Exception {
    recordElapsed(INTERVAL_SECONDS);
  }

  public synchronized void stop() {
    if (timerDisposable != null && !timerDisposable.isDisposed()) {
      timerDisposable.dispose();
    }
    timerDisposable = null;

    // Integer division drops the milliseconds. Only a leftover of 1 to 60 seconds is reported:
    // stopping 45 s after the last report reports 45. Calling stop without a prior start measures
    // from startTime 0, which gives far more than 60 and reports nothing.
    int duration = (int) ((System.currentTimeMillis() - startTime) / 1000);
    if (duration > 0 && duration <= INTERVAL_SECONDS) {
      recordElapsed(duration);
    }
    startTime = 0;
  }

  private void recordElapsed(int duration) {
    startTime = System.currentTimeMillis();
    // Durations outside 1 to 600 seconds are not uploaded, but startTime has already been reset
    // either way.
    if(duration>0&&duration<=600){
      ManagerRegistry.getStatisticsStore().uploadDailyStatistic(0,duration,0.0,null);
    }

  }

  /**
   * Uses the same backward, alternating XOR as Strings.unscramble, but with 26 for the last
   * character and 81 for the one before it.
   */
  public static String unscramble(Object s) {
    String str = (String) s;

    // 从末尾开始，交替使用两个异或键

    char[] out = new char[str.length()];

    for (int i = out.length - 1; i >= 0; i--) {

      char c = str.charAt(i);

      out[i] = (char) (c ^ 26);

      if (--i < 0)

        break;

      c = str.charAt(i);

      out[i] = (char) (c ^ 81);

    }

    return new String(out);

  }
}
