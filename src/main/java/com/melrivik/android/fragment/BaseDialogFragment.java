/*
 * Builds the app's dialogs on a DialogFragment. onCreateView removes the dialog's title bar and
 * inflates the layout the subclass names. onStart runs once the dialog exists, and it applies the
 * subclass's gravity, width, full-screen and touch-outside choices to the dialog's window. A
 * subclass must supply getLayoutId and overrides only the hooks it needs. With the defaults, the
 * dialog sits at the bottom, fills the width, wraps its height and closes on an outside touch.
 */
package com.melrivik.android.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs: inflates {@link #getLayoutId()} and sets the window up from the
 * gravity, width, full-screen and touch-outside settings that a subclass overrides.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public abstract int getLayoutId();

    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    protected int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isTouchOutsideDismissible() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            // The title feature has to be requested before the dialog's content is set, and
            // onStart would be too late for that.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(isTouchOutsideDismissible());
        Window window = dialog.getWindow();
        window.setGravity(getGravity());
        // The transparent background and zero decor padding remove the window's own frame, so the
        // inflated layout reaches the window edges and MATCH_PARENT fills the width.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Full screen ignores getDialogWidth; otherwise the height always wraps the content.
        if (isFullScreen()) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            window.setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
