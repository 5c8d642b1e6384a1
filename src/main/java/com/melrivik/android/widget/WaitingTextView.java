/*
 * A TextView that switches to a waiting text after it is clicked. The text changes are driven by
 * LoadingTextHandler on the looper of the thread that constructed the view. A click turns off
 * further clicks, calls startWaiting, and then calls the caller's listener. startWaiting builds
 * three text variants from baseText, resets dotCount to minDots, and sends message 1 to the
 * handler. stopWaiting and stopDelayed remove pending message 1 and send message 2 after the given
 * delay. The waiting and finished texts can come from XML attributes.
 */
package com.melrivik.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.model.user.AvatarModel;
import com.melrivik.android.utils.Utils;

public class WaitingTextView extends AppCompatTextView {

    private final Handler animHandler;
    static final int intervalMs = 400;
    private final int minDots = 1;
    private final int maxDots = 2;
    int dotCount = 1;
    String finishedText = "";
    private String baseText = "";
    String oneDotText = "";
    String twoDotsText = "";
    String threeDotsText = "";

    public WaitingTextView(@NonNull Context context) {
        super(context);
        animHandler = new LoadingTextHandler(this, Looper.myLooper());

        loadAttributes(context, null);
    }

    public WaitingTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        animHandler = new LoadingTextHandler(this, Looper.myLooper());

        loadAttributes(context, attrs);
    }

    public WaitingTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        animHandler = new LoadingTextHandler(this, Looper.myLooper());

        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WaitingTextView);
            // getString returns null when the attribute is absent. startWaiting's isEmpty check
            // treats null like empty and falls back to the current text.
            baseText = typedArray.getString(R.styleable.WaitingTextView_waitingText);
            finishedText = typedArray.getString(R.styleable.WaitingTextView_finishedText);

            typedArray.recycle();
        }
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        // Every listener, including null, is wrapped, so the view always has a click handler and
        // the wrapper runs even when l is null.
        super.setOnClickListener(v -> {
            onTextClick(l, v);
        });
    }

    private void onTextClick(@Nullable View.OnClickListener l, View v) {
        Tracker.onClick(v);
        setClickable(false);//ignore double or multi click action

        startWaiting();
        if (l != null) {
            l.onClick(v);
        }
    }

    public void startWaiting() {
        // baseText is captured only when it is empty, so later changes to the visible text do not
        // replace it.
        if (TextUtils.isEmpty(baseText)) {
            baseText = getText().toString();
        }
        // The variants are built once, keyed on oneDotText being empty, so a change to baseText
        // after the first start does not rebuild them.
        if (TextUtils.isEmpty(oneDotText)) {
            oneDotText = baseText + AvatarModel.decodeString("");
            twoDotsText = baseText + Utils.unscramble("");
            threeDotsText = baseText + AvatarModel.decodeString("");
        }

        dotCount = minDots;

        animHandler.sendEmptyMessage(1);
    }

    public void stopWaiting() {
        stopDelayed(0);
    }

    /**
     * Message 1 is removed first so that no pending step runs. Message 2 is then delivered after
     * delayMills, which is 0 when called from stopWaiting.
     */
    public void stopDelayed(long delayMills) {
        animHandler.removeMessages(1);
        animHandler.sendEmptyMessageDelayed(2, delayMills);
    }

}
