/*
 * Compound input box wrapping an edit text with a fold button and a lock hint overlay. The fold
 * button switches between two height modes. expand() sets wrap-content height capped at
 * collapsedMaxLines lines, while collapse() animates the box to a fixed height of 40% of the
 * screen with no line cap. lock() shows the hint and disables editing, and neither height change
 * runs while the hint is visible; unlock() hides it and restores focus. Every text change reports
 * the new length to an optional listener.
 */
package com.melrivik.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.ToastUtils;

public class ChatInputEditText extends FrameLayout implements TextWatcher {
    private static final int ANIMATION_DURATION = 100;

    //锁定状态
    public static final int LOCK_NONE = -1;
    /**
     * Any value other than LOCK_ANSWERED or LOCK_SELECT_OPTION, including this one, shows the
     * generic locked hint text; the click toast still tells them apart.
     */
    public static final int LOCK_NO_ANSWER = 1;
    public static final int LOCK_ANSWERED = 2;
    public static final int LOCK_SELECT_OPTION = 3;

    OnFinishedListener heightChangeListener;
    ImageView foldView;
    private AppCompatEditText editText;
    private TextView lockHintView;
    /**
     * Starts true, so the first fold click goes to collapse().
     */
    boolean expanded = true;
    /**
     * Blocks overlapping transitions; set before a height change starts and cleared when it
     * finishes, in onExpandFinished for expand().
     */
    boolean animating = false;
    /**
     * Fixed target height for collapse(), computed once at init from the screen height.
     */
    private int collapsedHeight = 0;
    /**
     * Line cap applied only when the edit text uses wrap-content height; changed through
     * setMaxLines.
     */
    private int collapsedMaxLines = 3;
    private int lockedType = LOCK_NONE;
    private OnTextLengthChangedListener inputTextNumListener;


    public ChatInputEditText(Context context) {
        super(context);
        initView(context);
    }

    public ChatInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChatInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.widget_chat_input_view, this, true);
        foldView = findViewById(R.id.foldView);
        foldView.setOnClickListener(view -> onFoldClick(view));

        editText = findViewById(R.id.input_content);
        editText.addTextChangedListener(this);

        lockHintView = findViewById(R.id.input_lock_hint);
        lockHintView.setOnClickListener(view -> onLockHintClick(view));

        // For a 2000 px screen this gives 800 px.
        collapsedHeight = (int) (CommonUtils.getScreenHeight(context) * 0.4);
    }

    private void onFoldClick(View view) {
        Tracker.onClick(view);

        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    private void onLockHintClick(View view) {
        Tracker.onClick(view);
        // LOCK_NONE or an unknown type shows no toast.
        if (lockedType == LOCK_NO_ANSWER) {
            ToastUtils.showToastRes(R.string.error_current_link_needs_no_answer);
        } else if (lockedType == LOCK_ANSWERED) {
            ToastUtils.showToastRes(R.string.input_text_locked_answered);
        } else if (lockedType == LOCK_SELECT_OPTION) {
            ToastUtils.showToastRes(R.string.input_text_select_option);
        }
    }

    public int getLockedType() {
        return lockedType;
    }

    public void expand() {
        // Ignored while already expanded, while a transition is running, or while locked.
        if (expanded || animating || !isLockHintGone()) return;

        animating = true;
        // WRAP_CONTENT is negative, so setInputHeight also caps the lines at collapsedMaxLines.
        setInputHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // This direction has no animation; finishing is posted so it runs after the queued layout
        // change.
        post(() -> onExpandFinished());
    }

    private void onExpandFinished() {
        moveCursorToEnd();
        this.animating = false;
        this.expanded = true;
        if (foldView != null) {
            foldView.setImageResource(R.drawable.icon_fullscreen);
        }
    }

    private void collapse() {
        if (!expanded || animating || !isLockHintGone()) return;

        // Height of the whole compound view, not just the edit text.
        int currentInputHeight = getMeasuredHeight();
        int targetAnimHeight = collapsedHeight;
        // Nothing to animate when the view is already at or above the target, and expanded stays
        // true. For example, a measured 300 with a target of 800 animates 300 to 800 over 100 ms,
        // while a measured 900 returns here.
        if (currentInputHeight >= targetAnimHeight) {
            return;
        }

        animating = true;
        ValueAnimator expanderAnimator = ValueAnimator.ofInt(currentInputHeight, targetAnimHeight);
        expanderAnimator.addUpdateListener(animation -> onHeightAnimated(animation));
        // This listener is the only object told when the animation ends, so any reset of animating
        // and expanded after a collapse comes from it.
        expanderAnimator.addListener(new ChatInputAnimatorListener(this));
        expanderAnimator.setDuration(ANIMATION_DURATION);
        expanderAnimator.start();
    }

    private void onHeightAnimated(ValueAnimator animation) {
        final int value = (int) (animation.getAnimatedValue());
        setInputHeight(value);
    }

    public boolean isLockHintGone() {
        return lockHintView != null && lockHintView.getVisibility() == View.GONE;
    }

    /**
     * Non-negative heights are fixed pixel sizes from the animator and remove the line cap;
     * negative layout constants such as WRAP_CONTENT restore collapsedMaxLines.
     */
    private void setInputHeight(int height) {
        if (editText == null) return;

        // Requires the edit text's parent in the inflated layout to be a FrameLayout, or this cast
        // fails.
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) editText.getLayoutParams();
        layoutParams.height = height;
        editText.setLayoutParams(layoutParams);

        //collapsed maxLines
        if (height >= 0) {
            editText.setMaxLines(Integer.MAX_VALUE);
        } else {
            editText.setMaxLines(collapsedMaxLines);
        }
    }

    /**
     * Never returns null; a missing edit text or text gives an empty string.
     */
    public String getInputString() {
        if (editText == null) return "";

        Editable editable = editText.getText();
        if (editable == null) return "";

        return editable.toString();
    }

    public void setText(String text) {
        if (editText == null) return;

        editText.setText(text);
    }

    /**
     * Inserts at the cursor when it sits inside the text, otherwise appends; a null or empty
     * string is ignored. With text "abc" and the cursor at 1, inserting "X" gives "aXbc"; a cursor
     * at 3 or -1 appends.
     */
    public void setTextOnSection(String text) {
        if (editText == null) return;
        if (TextUtils.isEmpty(text)) return;

        int cursorPos = editText.getSelectionStart();
        Editable editable = editText.getEditableText();
        if (cursorPos >= 0 && cursorPos < editable.length()) {
            editable.insert(cursorPos, text);
        } else {
            editable.append(text);
        }
    }

    public AppCompatEditText getEditText() {
        return editText;
    }

    /**
     * Called after expanding so the cursor sits after the last character.
     */
    final void moveCursorToEnd() {
        if (editText == null) return;

        editText.setSelection(editText.getText().length());
    }

    /**
     * Only stored; it takes effect the next time expand() sets wrap-content height.
     */
    public void setMaxLines(int maxLines) {
        collapsedMaxLines = maxLines;
    }

    /**
     * The type is stored before the views are touched, so getLockedType and the hint click see it
     * even if the views are missing.
     */
    public void lock(int type) {
        lockedType = type;
        if (lockHintView != null) {
            lockHintView.setVisibility(View.VISIBLE);
            if (type == LOCK_ANSWERED) {
                lockHintView.setText(R.string.input_text_locked_answered);
            } else if (type == LOCK_SELECT_OPTION) {
                lockHintView.setText(R.string.input_text_select_option);
            } else {
                lockHintView.setText(R.string.input_text_locked);
            }
        }
        if (editText != null) {
            editText.setEnabled(false);
            editText.setFocusable(false);
            // Clearing both focus flags keeps taps from focusing the field while it is locked.
            editText.setFocusableInTouchMode(false);
        }
    }

    public void unlock() {
        lockedType = LOCK_NONE;
        if (lockHintView != null) {
            lockHintView.setVisibility(View.GONE);
        }
        if (editText != null) {
            editText.setEnabled(true);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            // Focus returns to the edit text so typing can resume at once.
            editText.requestFocus();
        }
    }

    public void setOnHeightChangeListener(OnFinishedListener listener) {
        heightChangeListener = listener;
    }

    public void setOnInputTextNumChangeListener(OnTextLengthChangedListener listener) {
        inputTextNumListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reports the full length after every edit, including changes from setText and
        // setTextOnSection.
        if (inputTextNumListener != null) {
            inputTextNumListener.onTextLengthChanged(s.length());
        }
    }
}
