/*
 * Underline span that paints its text in the color it was built with and turns the underline off,
 * so the text is colored but not underlined.
 */
package com.melrivik.android.activity;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

class GuideColorSpan extends UnderlineSpan {
    final GuideActivity activity;
    final int color;

    GuideColorSpan(GuideActivity activity, int color) {
        this.activity = activity;
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(this.color);
        ds.setUnderlineText(false);
    }
}
