package com.melrivik.android.utils;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * Custom implementation of {@link android.text.style.UnderlineSpan} that allows to set a new color.
 */

final class ColoredUnderlineSpan extends UnderlineSpan {

  final int color;

  ColoredUnderlineSpan(int color) {
    this.color = color;
  }

  @Override public void updateDrawState(TextPaint textPaint) {
    textPaint.setColor(color);
    textPaint.setUnderlineText(false);
  }
}
