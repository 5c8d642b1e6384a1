package com.melrivik.android.utils;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

final class ColorUnderlineSpan extends UnderlineSpan {
    final int color;

    ColorUnderlineSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(color);
        textPaint.setUnderlineText(false);
    }
}
