/*
 * Measures the soft-keyboard height with a popup that is one pixel wide and full height, and that
 * resizes when the keyboard opens. The constructor inflates the popup view, sets the resize input
 * mode and registers a KeyboardLayoutListener, which calls checkKeyboardHeight on each layout of
 * that view. checkKeyboardHeight subtracts the bottom of the visible frame from the display height
 * and sends the result, with the orientation, to the listener given to setListener. show only
 * works once the activity's content view has a window token, and close drops the listener before
 * dismissing.
 */
package com.melrivik.android.utils.keyboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.melrivik.android.R;
import com.melrivik.android.utils.audio.WavMerger;

public class KeyboardPopup extends PopupWindow {
    private static final String LOG_TAG = WavMerger.xorDecode("");

    /**
     * 键盘弹出view
     */
    View popupView;
    /**
     * 当前activity
     */
    private Activity activity;
    /**
     * 监听view
     */
    private View anchorView;

    /**
     * 键盘高度回调
     */
    private KeyboardHeightListener listener;
    /**
     * 竖向键盘高度
     */
    private int keyboardHeight;
    /**
     * 横向键盘高度
     */
    private int landscapeHeight;
    /**
     * 强制指定键盘高度 0表示不指定
     */
    private int forcedHeight = 0;

    public KeyboardPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = activity.getSystemService(LayoutInflater.class);
        popupView = inflater.inflate(R.layout.widget_keyboard_pop_view, null, false);
        setContentView(popupView);

        // Adjust-resize makes the popup window shrink above the keyboard, which moves the bottom
        // of its visible frame up by the keyboard's height; INPUT_METHOD_NEEDED keeps the popup
        // working with the input method.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams
                .SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        anchorView = activity.findViewById(android.R.id.content);
        // A width of 1 keeps the popup practically invisible, while full height lets its frame
        // reach the bottom of the screen when no keyboard is shown.
        setWidth(1);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
    }

    /**
     * 显示弹出窗口
     */
    public void show() {
        // showAtLocation needs an attached window, so the call is skipped until the content view
        // has a token; callers must call show again later in that case.
        if (!isShowing() && anchorView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * 关闭弹窗
     */
    public void close() {
        // The listener is cleared before dismissing, so layout passes during dismissal report
        // nothing.
        listener = null;
        dismiss();
    }

    /**
     * 设置高度回调
     */
    public void setListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }

    /**
     * 回调键盘高度
     */
    final void checkKeyboardHeight() {
        Point screenSize = new Point();
        Display d = activity.getWindowManager().getDefaultDisplay();

        d.getSize(screenSize);

        Rect rect = new Rect();

        popupView.getWindowVisibleDisplayFrame(rect);

        int orientation = getOrientation();
        // For example, a display height of 2000 and a visible frame ending at 1200 give 800; with
        // the keyboard hidden, the frame reaches the bottom and the result is 0.
        int keyboardHeight = screenSize.y - rect.bottom;    //键盘高度计算
        //如果强制指定了键盘高度就强制使用
        if (forcedHeight > 0) keyboardHeight = forcedHeight - popupView.getMeasuredHeight();
        // A hidden keyboard is reported without touching the stored heights, so the last portrait
        // and landscape values are kept.
        if (keyboardHeight == 0) {  // 键盘高度为0，回调收起
            notifyListener(0, orientation);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.keyboardHeight = keyboardHeight;
            notifyListener(keyboardHeight, orientation);    //竖向
        } else {
            landscapeHeight = keyboardHeight;
            notifyListener(keyboardHeight, orientation);
        }
    }

    /**
     * 强制设置键盘高度 0表示使用自动检测
     */
    public void setForcedHeight(int height) {
        this.forcedHeight = height;
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private void notifyListener(int height, int orientation) {
        if (listener != null) listener.onKeyboardHeightChanged(height, orientation);
    }
}
