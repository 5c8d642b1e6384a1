/*
 * A press-to-talk button that widens on touch down and narrows after release, with a one-second
 * loading state in between. ACTION_DOWN animates the width from the measured width to the measured
 * height over 100 ms. It then either requests a runtime permission or calls pressListener.onPress.
 * UP or CANCEL calls onRelease, disables the view, swaps the hint text for a loading animation and
 * schedules resetRunnable after 1000 ms. completePress runs that reset early. pressing blocks new
 * presses from release until the reset.
 */
package com.melrivik.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.hjq.permissions.XXPermissions;
import com.melrivik.android.R;
import com.melrivik.android.model.couchdbresponse.ErrorResponse;
import com.melrivik.android.model.onelogin.OneLoginViewConfig;

public class VoiceRecordButton extends FrameLayout {

    private Drawable backgroundDrawable;
    private LottieAnimationView loadingView;
    private TextView hintText;
    InputActionListener pressListener;
    /**
     * released is set on UP or CANCEL and cleared on DOWN. startPress skips onPress once it is
     * true.
     */
    boolean released = false;

    /**
     * Both widths are captured on the first press: normalWidth from the measured width,
     * pressedWidth from the measured height. A measured size of 300x120 therefore animates the
     * width from 300 to 120 and back. A value of 0 means the widths have not been captured yet.
     */
    private int normalWidth = 0;
    private int pressedWidth = 0;

    private boolean pressing = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The reset clears pressing, hides the loading view, shows the hint, and starts the shrink. It
     * is posted on a handler bound to the main looper.
     */
    private final Runnable resetRunnable = () -> {
        pressing = false;

        if (loadingView != null) hideLoading(loadingView);
        if (hintText != null) showHintText(hintText);

        shrinkButton();
    };

    private void showHintText(TextView hintText) {
        hintText.setVisibility(VISIBLE);
    }

    private void hideLoading(LottieAnimationView loadingView) {
        loadingView.setVisibility(GONE);
    }

    public VoiceRecordButton(@NonNull Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public VoiceRecordButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public VoiceRecordButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VoiceRecordButton);
            backgroundDrawable = typedArray.getDrawable(R.styleable.VoiceRecordButton_recordBackground);

            typedArray.recycle();
        }

        // The background is applied only when the attribute was present; otherwise the existing
        // background stays.
        if (backgroundDrawable != null) {
            setBackground(backgroundDrawable);
        }
    }

    /**
     * start press button,
     */
    final void startPress() {

        // Without the permission, a request is made and onPress is not called for this press.
        if (!XXPermissions.isGranted(getContext(),
                ErrorResponse.decodeString(""))) {

            XXPermissions.with(getContext())
                    .permission(OneLoginViewConfig.decodeString(""))
                    .request(new RecordPermissionCallback(this));

        } else if (pressListener != null && !released) {
            pressListener.onPress();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN that arrives after a release but before the reset returns false, so the
                // view also misses the rest of that gesture.
                if (pressing) return false; //ignore again

                released = false;

                expandButton();
                startPress();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                released = true;
                onReleased();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    ValueAnimator expandAnimator;

    private void expandButton() {

        if (normalWidth == 0) {
            normalWidth = getMeasuredWidth();
            pressedWidth = getMeasuredHeight();
        }

        // A non-null expandAnimator means an expansion has started and shrinkButton has not
        // cleared it yet, so repeated presses do not restart it.
        if (expandAnimator != null) {
            return;
        }
        expandAnimator = ValueAnimator.ofInt(normalWidth, pressedWidth).setDuration(100);
        expandAnimator.addUpdateListener(animation -> {
            int newWidth = (int) animation.getAnimatedValue();
            // The width is written into the existing layout params, so the view must already have
            // params.
            this.getLayoutParams().width = newWidth;
            this.requestLayout();
        });

        expandAnimator.addListener(new ButtonResetListener(this));
        expandAnimator.start();
    }

    /**
     * onRelease is called before the views are looked up, so the listener still fires when the
     * loading or hint view is missing. In that case the button is re-enabled at once and no reset
     * is scheduled, so no shrink starts from here.
     */
    private void onReleased() {
        pressing = true;
        this.setEnabled(false);

        if (pressListener != null) {
            pressListener.onRelease();
        }

        if (loadingView == null) {
            loadingView = findViewById(R.id.loading_progress);
        }
        if (loadingView == null) {
            setEnabled(true);
            pressing = false;
            return;
        }
        loadingView.setVisibility(VISIBLE);

        if (hintText == null) {
            hintText = findViewById(R.id.btn_voice_record_txt);
        }
        if (hintText == null) {
            setEnabled(true);
            pressing = false;
            return;
        }

        hintText.setVisibility(GONE);

        handler.postDelayed(resetRunnable, 1000);
    }

    /**
     * This does nothing unless a release is pending and the loading view was found. Otherwise it
     * cancels the scheduled reset and runs it now.
     */
    public void completePress() {
        if (!pressing || loadingView == null) {
            return;
        }
        handler.removeCallbacks(resetRunnable);
        pressing = false;
        resetRunnable.run();
    }

    ValueAnimator shrinkAnimator;

    /**
     * shrink record button
     */
    public void shrinkButton() {

        // Cancelling and clearing expandAnimator lets the next press start a new expansion.
        if (expandAnimator != null) {
            expandAnimator.cancel();
            expandAnimator = null;
        }

        if (shrinkAnimator != null) {
            return;
        }

        shrinkAnimator = ValueAnimator.ofInt(pressedWidth, normalWidth).setDuration(100);
        shrinkAnimator.addUpdateListener(animation -> {
            int newWidth = (int) animation.getAnimatedValue();
            this.getLayoutParams().width = newWidth;
            this.requestLayout();
        });

        shrinkAnimator.addListener(new ButtonEnableListener(this));
        shrinkAnimator.start();
    }

    public void setOnPressedListener(InputActionListener pressListener) {
        this.pressListener = pressListener;
    }

}
