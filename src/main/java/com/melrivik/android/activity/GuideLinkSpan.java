/*
 * Clickable span that opens the feedback page through H5Activity, using the guide activity it
 * holds.
 */
package com.melrivik.android.activity;

import android.text.style.ClickableSpan;
import android.view.View;

class GuideLinkSpan extends ClickableSpan {
    final GuideActivity activity;

    GuideLinkSpan(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        H5Activity.openFeedback(this.activity);
    }
}
