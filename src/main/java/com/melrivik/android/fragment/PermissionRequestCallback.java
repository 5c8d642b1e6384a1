/*
 * Handles the result of a calendar permission request made by CalendarRemindFragment. A grant goes
 * straight to adding the calendar event. A denial shows a confirm/cancel dialog whose confirm
 * action depends on whether the system will still prompt: after a permanent denial it opens the
 * app's permission settings, and otherwise it asks the fragment to request the permission again.
 */
package com.melrivik.android.fragment;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.melrivik.android.R;
import com.melrivik.android.newpackge.codec.ConstantDecoder;

import java.util.List;

class PermissionRequestCallback implements OnPermissionCallback {
    final CalendarRemindFragment hostFragment;

    PermissionRequestCallback(CalendarRemindFragment fragment) {
        hostFragment = fragment;
    }

    @Override
    public void onGranted(List<String> permissionArray, boolean allGranted) {
        hostFragment.addCalendarEvent();
    }

    @Override
    public void onDenied(List<String> permissionArray, boolean noLongerAsk) {
        FragmentActivity activity = hostFragment.requireActivity();
        // When noLongerAsk is set, another in-app request would not show the system prompt, so
        // only the settings screen can grant the permission.
        if (noLongerAsk) {
            CommonDialogFragment.newInstance()
                    .setTitle(activity.getString(R.string.permission_request_title))
                    .setDesc(activity.getString(R.string.calendar_permission_calendar_denied_forever))
                    .setConfirmText(activity.getString(R.string.permission_request_go_grant))
                    .setCancelText(activity.getString(R.string.permission_request_cancel))
                    .setConfirmListener(view -> openAppSettings(activity, view))
                    .showSafely(activity.getSupportFragmentManager());
        } else {
            CommonDialogFragment.newInstance()
                    .setTitle(activity.getString(R.string.permission_request_title))
                    .setDesc(activity.getString(R.string.calendar_permission_request_calendar))
                    .setConfirmText(activity.getString(R.string.permission_request_go_grant))
                    .setCancelText(activity.getString(R.string.permission_request_cancel))
                    .setConfirmListener(this::onRetryGrant)
                    .showSafely(activity.getSupportFragmentManager());
        }
    }

    /**
     * Confirm action for the permanent-denial dialog: logs the click to Tracker, then leaves for
     * the permission settings screen with the permission name that ConstantDecoder supplies.
     */
    private static void openAppSettings(FragmentActivity activity, View view) {
        Tracker.onClick(view);
        XXPermissions.startPermissionActivity(activity, new String[]{
                ConstantDecoder.decode("")});
    }

    /**
     * Confirm action for the ordinary denial dialog: logs the click, then has the host fragment
     * request calendar permission again.
     */
    private void onRetryGrant(View view) {
        Tracker.onClick(view);
        hostFragment.requestCalendarPermission();
    }
}
