/*
 * Animates the dots of a WaitingTextView. Each ordinary message shows the next dot text and posts
 * another tick after WaitingTextView.intervalMs. A message with what 2 shows finishedText if it is
 * non-empty, makes the view clickable, resets the dot counter and posts nothing further.
 */
package com.melrivik.android.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

class LoadingTextHandler extends Handler {
    final WaitingTextView textView;

    LoadingTextHandler(WaitingTextView textView, Looper looper) {
        super(looper);
        this.textView = textView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            if (!TextUtils.isEmpty(textView.finishedText)) {
                textView.setText(textView.finishedText);
            }
            textView.setClickable(true);
            textView.dotCount = 1;
            return;
        }
        // dotCount cycles through 1, 2, 3: 1 shows one dot, 2 shows two, and anything else shows
        // three and wraps back to 1.
        if (textView.dotCount % 3 == 1) {
            textView.setText(textView.oneDotText);
            textView.dotCount = textView.dotCount + 1;
        } else if (textView.dotCount % 3 == 2) {
            textView.setText(textView.twoDotsText);
            textView.dotCount = textView.dotCount + 1;
        } else {
            textView.setText(textView.threeDotsText);
            textView.dotCount = 1;
        }
        sendEmptyMessageDelayed(1, WaitingTextView.intervalMs);
    }
}
