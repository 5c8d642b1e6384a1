/*
 * Looks at the clipboard for a room invite and, when none is new, checks whether the user is still
 * in a previously joined room. checkClipboardInvite throttles calls and posts detectInviteOrJoin
 * to the main looper. detectInvite compares the clipboard with the last invite seen, held in
 * memory or prefs, records it, and asks the room repository to join, showing an enter dialog on
 * success. Otherwise checkJoinedRoom fetches the stored room's state and match and offers to
 * continue or exit, clearing the stored room id when the room is gone. rememberClipboardInvite
 * records the current clipboard so it is not offered later.
 */
package com.melrivik.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.fragment.CommonDialogFragment;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.api.LoginBody;
import com.melrivik.android.model.api.LoginBodyOnePass;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.model.api.RoomState;
import com.melrivik.android.model.msg.MsgCenter;

public class RoomInviteDetector {

    private static RoomInviteDetector instance = null;
    private SharedPreferences prefs;
    private static final String CHECK_TEXT = LoginBodyOnePass.decodeXorString("");
    private static final String STATE_TEXT = LoginBody.decodeXorString("");
    private Handler handler = null;
    /**
     * Holds the formatted invite-plus-second-value string. When empty, it is reloaded from prefs.
     */
    private String lastInvite = null;
    /**
     * Time in milliseconds of the last accepted check; starting at 0 lets the first call through.
     */
    private long lastCheckTime = 0;

    public static RoomInviteDetector getInstance() {
        if (instance == null) {
            instance = new RoomInviteDetector();
        }
        return instance;
    }

    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = App.getContext().getSharedPreferences(LoginBody.decodeXorString(""),
                    Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public void checkClipboardInvite(AppCompatActivity activity) {
        // Calls within 3000 ms of the last accepted one are dropped. For example, after an
        // accepted call at 10000, a call at 12000 is ignored and one at 13000 runs. The time is
        // stamped before the 500 ms delay, so a call arriving during the delay is dropped too.
        if (System.currentTimeMillis() - lastCheckTime < 3000) {
            return;
        }
        lastCheckTime = System.currentTimeMillis();
        if (null == handler) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(() -> detectInviteOrJoin(activity), 500);
    }

    private void detectInviteOrJoin(AppCompatActivity activity) {
        // The rejoin check runs only when no invite join was started.
        if (!detectInvite(activity)) {
            checkJoinedRoom(activity);
        }
    }

    private boolean detectInvite(AppCompatActivity activity) {
        Pair<String, String> inviteAndUser = CommonUtils.readClipboardText(activity);
        if (null == inviteAndUser || TextUtils.isEmpty(inviteAndUser.first)) {
            return false;
        }

        String invite = inviteAndUser.first;
        if (TextUtils.isEmpty(lastInvite)) {
            lastInvite = getPrefs().getString(LoginBodyOnePass.decodeXorString(""), null);
        }

        // The key combines both clipboard values, so the same code with a different second value
        // counts as new.
        String inviteCopy = String.format(LoginBody.decodeXorString(""), inviteAndUser.first, inviteAndUser.second);
        if (inviteCopy.equals(lastInvite)) {
            return false;
        }

        // The invite is recorded before the prefix check and before the join request. A code is
        // therefore never offered twice, even if its join fails.
        lastInvite = inviteCopy;
        getPrefs().edit()
                .putString(LoginBodyOnePass.decodeXorString(""), lastInvite)
                .apply();
        // Invites with this prefix are recorded but not joined. Returning false lets the
        // joined-room check run.
        if (invite.startsWith(LoginBody.decodeXorString(""))) {
            return false;
        }
        ManagerRegistry.getRoomRepository().joinMatch(invite, (match, e) ->
                showInviteDialog(activity, invite, match, e));
        // Returns true as soon as the request starts; the dialog is shown later from the callback.
        return true;
    }

    private static void showInviteDialog(AppCompatActivity activity, String invite, OnlineMatch match, Exception e) {
        // A failed or empty join result is dropped silently, with no dialog.
        if (null == match || e != null) {
            return;
        }
        CommonDialogFragment.newInstance()
                .setTitle(activity.getString(R.string.room_detect_invitation_code))
                .setDesc(invite)
                .setConfirmText(activity.getString(R.string.common_enter))
                .setConfirmListener(v -> joinInvitedRoom(activity, match, v))
                .setCancelText(activity.getString(R.string.common_cancel))
                .setDescPadding(CommonUtils.dpToPx(activity, 8.0F))
                .setDescBackground(R.drawable.bg_shape_detect_room_id_background)
                .showSafely(activity.getSupportFragmentManager());
    }

    private static void joinInvitedRoom(AppCompatActivity activity, OnlineMatch match, View v) {
        Tracker.onClick(v);
        RoomEnterManager.getInstance().enterRoom(activity, match);
    }

    private void checkJoinedRoom(FragmentActivity activity) {
        // Does nothing if no room id is stored.
        final String lastRoom = UserManager.getInstance().getCurrentRoomId();
        if (TextUtils.isEmpty(lastRoom)) {
            return;
        }
        ManagerRegistry.getRoomRepository().fetchRoomState(lastRoom, (roomState, e) ->
                onRoomStateChecked(lastRoom, activity, roomState, e));
    }

    private static void onRoomStateChecked(String lastRoom, FragmentActivity activity, RoomState roomState, Exception e) {
        // The stored room id is cleared when the state is missing, the owner has exited, or the
        // request failed. In those cases no match is fetched.
        if (roomState == null || roomState.room_owner_exit || e != null) {
            UserManager.getInstance().setCurrentRoomId(null);
            return;
        }
        ManagerRegistry.getRoomRepository().fetchMatch(lastRoom, (match, err) ->
                showRejoinDialog(activity, lastRoom, match, err));
    }

    private static void showRejoinDialog(FragmentActivity activity, String lastRoom, OnlineMatch match, Exception err) {
        // Only a null match clears the stored id; err is not consulted.
        if (match == null) {
            UserManager.getInstance().setCurrentRoomId(null);
            return;
        }

        // The dialog cannot be dismissed from outside, so the user must choose continue or cancel.
        CommonDialogFragment.newInstance()
                .setTitle(activity.getString(R.string.room_exist_joined_room_title))
                .setDesc(activity.getString(R.string.room_exist_joined_room_content))
                .setDialogCancelable(false)
                .setShowCancel(true)
                .setConfirmText(activity.getString(R.string.room_continue_learn))
                .setCancelText(activity.getString(R.string.common_cancel))
                .setConfirmListener(v -> continueRoom(activity, match, v))
                .setCancelListener(v -> exitRoom(match, lastRoom, v))
                .showSafely(activity.getSupportFragmentManager());
    }

    private static void continueRoom(FragmentActivity activity, OnlineMatch match, View v) {
        Tracker.onClick(v);
        RoomEnterManager.getInstance().enterRoom(activity, match);
    }

    private static void exitRoom(OnlineMatch match, String lastRoom, View v) {
        Tracker.onClick(v);
        // Cancel clears the stored room; an exit message is also sent for the room when the match
        // is in single mode.
        UserManager.getInstance().setCurrentRoomId(null);
        if (match.isSingleMode()) {
            MsgCenter.sendExitRoomMessage(lastRoom);
        }
    }

    public void rememberClipboardInvite() {
        // The clipboard is read on the main thread.
        AppExecutors.runOnMainThread(this::saveClipboardInvite);
    }

    private void saveClipboardInvite() {
        Context context = App.getContext();
        Pair<String, String> inviteAndUser = CommonUtils.readClipboardText(context);
        // Unlike detectInvite, this records the pair even when its first value is empty. It uses
        // the same format and key, so the next detection treats the invite as already seen.
        if (null == inviteAndUser) {
            return;
        }

        lastInvite = String.format(LoginBody.decodeXorString(""), inviteAndUser.first, inviteAndUser.second);
        getPrefs().edit()
                .putString(LoginBodyOnePass.decodeXorString(""), lastInvite)
                .apply();
    }

}
