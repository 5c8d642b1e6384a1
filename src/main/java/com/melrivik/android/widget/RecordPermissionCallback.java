/*
 * Handles the result of a voice recording permission request for a VoiceRecordButton. On grant it
 * starts the press only if the button is not yet marked released. On denial it shows a dialog when
 * a FragmentActivity hosts the button, and a toast otherwise. The dialog for a permanent denial
 * opens the permission settings page; the dialog for a plain denial retries through the button's
 * startPress.
 */
package com.melrivik.android.widget;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.melrivik.android.R;
import com.melrivik.android.fragment.CommonDialogFragment;
import com.melrivik.android.model.couchdbresponse.ErrorResponse;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.ToastUtils;

import java.util.List;

class RecordPermissionCallback implements OnPermissionCallback {

    final VoiceRecordButton button;

    RecordPermissionCallback(VoiceRecordButton voiceRecordButton) {
        this.button = voiceRecordButton;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        // If released is already set when the result arrives, onPress is skipped, so a press that
        // has already ended starts nothing.
        if (button.pressListener != null && !button.released) {
            button.pressListener.onPress();
        }
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        Activity activity = CommonUtils.findActivity(button);
        // A null or non-fragment activity fails this check and falls through to the toast.
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            // When never is true, the dialog's confirm button opens the permission page instead of
            // retrying the press.
            if (never) {
                CommonDialogFragment.newInstance()
                        .setTitle(activity.getString(R.string.permission_request_title))
                        .setDesc(activity.getString(R.string.permission_voice_record_denied_forever))
                        .setConfirmText(activity.getString(R.string.permission_request_go_grant))
                        .setCancelText(activity.getString(R.string.permission_request_cancel))
                        .setConfirmListener(view -> {
                            openAppSettings(activity, view);
                        })
                        .showSafely(fragmentActivity.getSupportFragmentManager());
            } else {
                CommonDialogFragment.newInstance()
                        .setTitle(activity.getString(R.string.permission_request_title))
                        .setDesc(activity.getString(R.string.permission_request_voice_record))
                        .setConfirmText(activity.getString(R.string.permission_request_go_grant))
                        .setCancelText(activity.getString(R.string.permission_request_cancel))
                        .setConfirmListener(view -> {
                            this.startRecording(view);
                        })
                        .showSafely(fragmentActivity.getSupportFragmentManager());
            }
        } else {
            ToastUtils.showToastRes(R.string.permission_request_voice_record);
        }
    }

    private static void openAppSettings(Activity activity, View view) {
        // The click is recorded with Tracker before XXPermissions opens the app's permission page.
        Tracker.onClick(view);
        XXPermissions.startPermissionActivity(activity, new String[]{ErrorResponse.decodeString("")});
    }

    private void startRecording(View view) {
        Tracker.onClick(view);
        button.startPress();
    }
}
