/*
 * Centered dialog, not full screen, that offers to pin a home-screen widget, and it reports an
 * event when its view is created. Cancel only dismisses the dialog. Add reports an event, asks
 * WidgetPinHelper to pin the widget and dismisses the dialog. It then shows an acknowledgement
 * dialog if the request succeeded, or a failure toast if it did not.
 */
package com.melrivik.android.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.model.onelogin.OneLoginViewConfig;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.EventReporter;
import com.melrivik.android.utils.ToastUtils;
import com.melrivik.android.utils.WidgetPinHelper;

public class DesktopGuideFragment extends BaseDialogFragment {
    /**
     * Creates a new instance each time and shows it under a fixed tag.
     */
    public static void showDialog(FragmentManager manager) {
        DesktopGuideFragment dialog = new DesktopGuideFragment();
        dialog.show(manager, OneLoginViewConfig.decodeString(""));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_desktop_guide_layout;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected int getDialogWidth() {
        // The width is 76.8% of the screen width, truncated to an int. For example, a 1080 px
        // screen gives 829 px.
        return (int) (CommonUtils.getScreenWidth() * 0.768);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked(v);
            }
        });
        view.findViewById(R.id.addDesktop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddDesktopClicked(v);
            }
        });
        EventReporter.sendDefaultSignal();
    }

    private void onCancelClicked(View v) {
        // Each click is passed to the Tracker analytics library before the action runs.
        Tracker.onClick(v);
        dismissAllowingStateLoss();
    }

    private void onAddDesktopClicked(View v) {
        Tracker.onClick(v);
        addDesktopShortcut();
    }

    private void addDesktopShortcut() {
        EventReporter.sendBaseSignalAlt();
        boolean added = WidgetPinHelper.requestPinWidget(true);
        // The dialog is dismissed whatever the pin result. The follow-up is shown on the
        // activity's fragment manager.
        dismissAllowingStateLoss();
        if (added) {
            // A single-button acknowledgement, because the cancel button is hidden.
            CommonDialogFragment.newInstance()
                    .setTitle(App.getContext().getString(R.string.widget_add_desktop_dialog_title))
                    .setDesc(App.getContext().getString(R.string.widget_add_desktop_dialog_desc))
                    .setShowCancel(false)
                    .setConfirmText(App.getContext().getString(R.string.i_know_hint))
                    .showSafely(requireActivity().getSupportFragmentManager());
        } else {
            ToastUtils.showToastRes(R.string.widget_add_desktop_failure);
        }
    }
}
