package com.melrivik.android.utils;

import android.text.TextUtils;

import com.melrivik.android.model.api.LoginBody;
import com.melrivik.android.model.learn.LearnedKnowledgeResult;

import java.util.Locale;
import java.util.Objects;

/**
 * Simple static methods to be called at the start of your own methods to verify
 * correct arguments and state.
 *
 */
public class Preconditions {

  // Throw an IllegalArgumentException if ensureTrue is false
  public static void checkArgument(boolean ensureTrue) {
    if(!ensureTrue) {
      throw new IllegalArgumentException();
    }
  }

  // Throw an IllegalArgumentException if ensureTrue is false
  public static void checkArgument(final boolean ensureTrue, final Object error) {
    if(!ensureTrue) {
      throw new IllegalArgumentException(String.valueOf(error));
    }
  }

  // Throw an IllegalArgumentException if text string is empty
  public static <T extends CharSequence> T checkNotEmpty(final T text) {
    if(TextUtils.isEmpty(text)) {
      throw new IllegalArgumentException();
    }
    return text;
  }

  // Throw an IllegalArgumentException if text string is empty
  public static <T extends CharSequence> T checkNotEmpty(final T text, final Object error) {
    if(TextUtils.isEmpty(text)) {
      throw new IllegalArgumentException(String.valueOf(error));
    }
    return text;
  }

  // Throw an IllegalArgumentException if text string is empty
  public static <T extends CharSequence> T checkNotEmpty(final T text,
                                                         final String errorMessageTemplate, final Object... errorMessageArgs) {
    if(TextUtils.isEmpty(text)) {
      throw new IllegalArgumentException(String.format(errorMessageTemplate,errorMessageArgs));
    }
    return text;
  }

  // Throw a NullPointerException if the object is null
  public static <T> T checkNotNull(T obj) {
    Objects.requireNonNull(obj);
    return obj;
  }

  // Throw a NullPointerException with the given error if the object is null
  public static <T> T checkNotNull(T obj, Object error) {
    if (obj == null) {
      throw new NullPointerException(String.valueOf(error));
    }
    return obj;
  }

  // Throw an IllegalStateException if state is false
  public static void checkState(boolean state, String error) {
    if (!state) {
      throw new IllegalStateException(error);
    }
  }

  // Throw an IllegalStateException if state is false
  public static void checkState(boolean state) {
    checkState(state, null);
  }

  /**
   * Ensure that an flags argument is subset of given mask.
   * @param flags the flags want to check.
   * @param mask the valid flags mask
   * @return the value of flags if passed check.
   */
  public static int checkFlags(int flags, int mask) {
    if ((flags & mask) != flags){
      throw new IllegalArgumentException(LearnedKnowledgeResult.decodeString("") + Integer.toHexString(flags)
              + LoginBody.decodeXorString("") + Integer.toHexString(mask) +
              LearnedKnowledgeResult.decodeString(""));
    }
    return flags;
  }

  /**
   * Ensure that an integer is non-negative.
   * @param value value Value to be checked.
   * @param message String of exception message.
   * @return the value if pass check.
   */
  public static int checkNonNegative(int value, String message) {
    if (value < 0) {
      throw new IllegalArgumentException(message);
    }
    return value;
  }

  /**
   * Ensure that an integer is non-negative.
   * @param value Value to be checked.
   * @return the value if pass check.
   */
  public static int checkNonNegative(int value) {
    if (value < 0) {
      throw new IllegalArgumentException();
    }
    return value;
  }

  /**
   * Ensure that an integer in a given range.
   * @param value value of the integer to check.
   * @param lo the low endpoint of the range to check.
   * @param hi the high endpoint of the range to check.
   * @param valueName name of the value to be reported in exception.
   * @return the value if it is in the range.
   */
  public static int checkInRange(int value, int lo, int hi, String valueName) {
    if (value < lo) {
      throw new IllegalArgumentException(String.format(Locale.US, LearnedKnowledgeResult.decodeString(""),
          valueName, lo, hi));
    } else if (value > hi) {
      throw new IllegalArgumentException(String.format(Locale.US, LoginBody.decodeXorString(""),
          valueName, lo, hi));
    }
    return value;
  }

  private Preconditions() {
    // Empty constructor for this Precondition class
  }
}
