/*
 * Hosts the chat screen for one room, described by an OnlineMatch that comes in the launch intent,
 * and reacts to system messages from the message manager while the screen is open. start checks
 * the subject, stores the room id in UserManager and launches the screen; onCreate registers the
 * screen as a message listener, and onDestroy removes it. System messages drive the round: they
 * start and stop StudyTimer, play sounds, vibrate, hide the invite button, and end the screen when
 * the owner leaves, the room expires or the result arrives. Leaving by hand takes two back presses
 * and an exit dialog; the room id is then cleared, the chat service stopped and leaveRoom called,
 * and the screen finishes in that call's callback.
 */
package com.melrivik.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.cache.model.response.Glyph;
import com.melrivik.android.fragment.ChatFragment;
import com.melrivik.android.fragment.ShareInvitationDialog;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.service.message.MessageListener;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.model.learn.GlobalRoom;
import com.melrivik.android.model.msg.BaseMsg;
import com.melrivik.android.model.msg.MsgCenter;
import com.melrivik.android.model.msg.SystemMsg;
import com.melrivik.android.model.msg.extra.SystemExtra;
import com.melrivik.android.model.msg.type.EventType;
import com.melrivik.android.newpackge.activity.NewSubjectListActivity;
import com.melrivik.android.service.ChatMsgService;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.EventReporter;
import com.melrivik.android.utils.JsonUtils;
import com.melrivik.android.utils.PreferenceStore;
import com.melrivik.android.utils.StudyTimer;
import com.melrivik.android.utils.Strings;
import com.melrivik.android.utils.ToastUtils;
import com.melrivik.android.utils.VibrateUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.List;

public class ChatActivity extends BaseFragmentActivity implements MessageListener {
    /**
     * Set by the first back press and cleared 2000 ms later by resetBackPressed; only a press made
     * while it is true goes on to leave.
     */
    private boolean backPressedOnce = false;
    /**
     * Wall-clock milliseconds taken in onCreate; onLeaveClick reports the time spent in the room
     * from it.
     */
    private long startTime;
    private OnlineMatch match;

    public static void start(Context context, OnlineMatch match) {
        // TextUtils.isEmpty also treats null as empty, so a missing subjectId shows a toast and
        // returns before the room id or flag is touched.
        if (TextUtils.isEmpty(match.subjectId)) {
            ToastUtils.showToastRes(R.string.error_subject_empty);
            return;
        }

        // onBackPressed checks this id to decide whether to show the exit dialog; leaving, the
        // owner's exit and room expiry set it back to null.
        UserManager.getInstance().setCurrentRoomId(match.room_id);
        // The flag is true for every scene_mode except 2.
        PreferenceStore.setDefaultFlag(match.scene_mode != 2);
        context.startActivity(new Intent(context, ChatActivity.class)
                .putExtra(Strings.unscramble(""), match));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so getTitleText and createContentFragment already see
        // the match if the base class calls them from there.
        this.match = (OnlineMatch) getIntent().getSerializableExtra(Glyph.decode(""));
        super.onCreate(savedInstanceState);
        // A missing match returns before startTime, keep-screen-on and listener registration are
        // set up.
        if (match == null) {
            ToastUtils.showToastRes(R.string.error_internal);
            ChatMsgService.stop(this);
            CommonUtils.finishSafely(this);
            return;
        }

        startTime = System.currentTimeMillis();
        CommonUtils.setKeepScreenOn(this, true);
        ManagerRegistry.getMessageManager().addListener(this);

        // The invite button is only added for rooms that are not in single mode; a null match
        // counts as single mode.
        if (!isSingleModeRoom()) {
            setRightMenuIcon(R.drawable.icon_invite_persion);
            setRightMenuTint(R.color.text_highlight_3);
            setRightMenuClickListener(this::onInviteClick);
        }

        hideTitleLine();
    }

    private void onInviteClick(View v) {
        Tracker.onClick(v);
        // The room code is fetched asynchronously, and the result goes to onInviteCodeResult.
        ManagerRegistry.getRoomRepository().fetchRoomCode(match.room_id, this::onInviteCodeResult);
    }

    private void onInviteCodeResult(String code, Exception e) {
        if (e != null) {
            CommonUtils.handleRequestError(e);
            return;
        }

        // A request error is handled separately from a successful reply with an empty code; only a
        // non-empty code opens the share dialog.
        if (!TextUtils.isEmpty(code)) {
            EventReporter.sendTextKey(match.room_id);
            ShareInvitationDialog.showInvitation(getSupportFragmentManager(), code);
        } else {
            ToastUtils.showToastRes(R.string.room_invitation_code_get_failed);
        }
    }

    @Override
    protected String getTitleText() {
        return match == null ? getString(R.string.default_room_name) : match.room_name;
    }

    @Override
    public Fragment createContentFragment() {
        return ChatFragment.newInstance(match);
    }

    /**
     * A null match counts as single mode, so the invite and owner checks built on this are skipped
     * when there is no match.
     */
    private boolean isSingleModeRoom() {
        return match == null || match.isSingleMode();
    }

    public void restart() {
        hideRightMenu();
    }

    @Override
    public void onBackPressed() {
        // A press at t=0 shows the toast and arms the flag; a second press at t=1.5 s goes on, but
        // one at t=2.5 s finds the flag reset and only shows the toast again.
        if (!backPressedOnce) {
            backPressedOnce = true;
            ToastUtils.showToastRes(R.string.leave_app);
            new Handler().postDelayed(this::resetBackPressed, 2000L);
            return;
        }

        // The exit dialog appears only while a room id is still stored; once leaving or the
        // owner's exit has cleared it, back acts as normal.
        if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentRoomId()) && match != null) {
            CommonUtils.showExitDialog(this, this::onLeaveClick);
        } else {
            super.onBackPressed();
        }
    }

    private void onLeaveClick(View v) {
        Tracker.onClick(v);
        // syncProgress runs first, while match and the fragment are still in place; its count
        // arrives later through onProgressCounted.
        syncProgress();

        // The owner records an action only when the prompt is disabled; every other member always
        // records a different action.
        if (ManagerRegistry.getResourceProvider().isCurrentUser(match.ownerId)) {
            if (!PreferenceStore.isPromptEnabled()) {
                UserManager.getInstance().recordAction(Glyph.decode(""));
            }
        } else {
            UserManager.getInstance().recordAction(Strings.unscramble(""));
        }

        String roomId = match.room_id;
        MsgCenter.sendExitRoomMessage(roomId);
        // Integer division truncates: with startTime 10000 ms and a current time of 95500 ms, the
        // value sent is 85 seconds.
        EventReporter.sendTextWithCode(roomId, (int)((System.currentTimeMillis() - startTime) / 1000));

        // The HUD cannot be cancelled and stays up until leaveRoom calls back into onExitFinished.
        KProgressHUD hud = KProgressHUD.create(this)
                .setCancellable(false)
                .show();

        // The service is stopped and the room id cleared before the leave request finishes, so
        // back presses made meanwhile skip the exit dialog.
        ChatMsgService.stop(this);
        UserManager.getInstance().setCurrentRoomId(null);
        ManagerRegistry.getRoomRepository().leaveRoom(roomId, (r, e) -> onExitFinished(hud, r, e));
    }

    /**
     * Runs on both success and error: result and e are not read, and the screen finishes either
     * way.
     */
    private void onExitFinished(KProgressHUD hud, Boolean result, Exception e) {
        hud.dismiss();
        if (!UserManager.getInstance().hasSubject()) {
            NewSubjectListActivity.start(this);
            UserManager.getInstance().resetSubjectState();
        }
        finish();
    }

    private void resetBackPressed() {
        backPressedOnce = false;
    }

    private void syncProgress() {
        if (match == null) return;

        // The cast expects the current content fragment to be a ChatFragment; a count is requested
        // only if that fragment reports progress.
        ChatFragment chat = (ChatFragment) getCurrentFragment();
        if (chat != null && chat.hasProgress()) {
            ManagerRegistry.getStudyRepository().fetchProgressCount(match.subjectId, this::onProgressCounted);
        }
    }

    private void onProgressCounted(Pair<Integer, Integer> progress, Exception e) {
        // Errors are ignored; only progress.first is reported, and only when the pair is present.
        if (progress == null) return;
        EventReporter.sendTextNumber(match.room_id, progress.first);
    }

    @Override
    public void onMessage(BaseMsg msg) {
        // Only SystemMsg is handled; any other message type is dropped.
        if (msg instanceof SystemMsg) {
            handleSystemMsg((SystemMsg) msg);
        }
    }

    private void handleSystemMsg(SystemMsg msg) {
        SystemExtra extra = msg.extra;
        switch (extra.event_type) {
            // round started
            case EventType.ROOM_BEGIN_LEARNING: {
                // Started here and stopped in SHOW_RESULT.
                StudyTimer.getInstance().start();

                // In rooms with several members, non-owners lose the invite button once a round
                // begins, and the owner keeps it.
                if (!isSingleModeRoom() && match != null && !ManagerRegistry.getResourceProvider().isCurrentUser(match.ownerId)) {
                    hideRightMenu();
                }

                if (!TextUtils.isEmpty(extra.data) && match != null) {
                    try {
                        // data is parsed as a JSON list of strings. The method label keeps its
                        // default, or is swapped: by the owner of a shared room when scene_mode is
                        // 2, by any non-owner in a shared room, and in single mode when
                        // room_test_stage is above 0. A parse failure is printed and swallowed.
                        List<String> list = JsonUtils.fromJson(extra.data, new ChatStringListToken(this).getType());
                        String method = Strings.unscramble("");

                        if (!match.isSingleMode()) {
                            if (ManagerRegistry.getResourceProvider().isCurrentUser(match.ownerId)) {
                                if (extra.scene_mode == 2) {
                                    method = Glyph.decode("");
                                }
                            } else {
                                method = Strings.unscramble("");
                            }
                        } else {
                            if (match.room_test_stage > 0) method = Glyph.decode("");
                        }

                        int memberCount = GlobalRoom.getMemberCountInRoom(match.room_id);
                        EventReporter.sendListPayload(match.room_id, match.subjectId,
                                list, method, memberCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case EventType.REPORT_NEW_USER_ID: {
                if (match != null && !ManagerRegistry.getResourceProvider().isCurrentUser(match.ownerId)) {
                    UserManager.getInstance().checkNewUser(this::onNewUserMarked);
                }
                break;
            }
            case EventType.ROOM_PLAY_SOUND: {
                String sound = extra.data;
                // An empty sound returns from the whole handler, which here has the same effect as
                // break.
                if (TextUtils.isEmpty(sound)) return;

                // The sound plays when the message names no uid, or when the uid it names is the
                // current user.
                if (TextUtils.isEmpty(extra.uid) ||
                        ManagerRegistry.getResourceProvider().isCurrentUser(extra.uid)) {
                    ManagerRegistry.getRecordPresenter().playSound(sound);
                }
                break;
            }
            case EventType.ROOM_OWNER_TIME_OUT: {
                // Only shows the dialog; unlike ROOM_USER_EXIT, the service keeps running and the
                // room id stays set.
                showExitDialog(R.string.room_owner_network_error);
                break;
            }
            // vibrate, data holds a single duration or a pattern
            case EventType.ROOM_VIBRATE: {
                String duration = extra.data;
                // Empty data vibrates for 30 ms. Data such as "200" vibrates for 200 ms. Data that
                // contains the separator is split, each piece is trimmed and parsed into a
                // pattern, and that pattern is passed with repeat index -1. One non-numeric piece
                // throws, and the whole vibration is skipped.
                if (TextUtils.isEmpty(duration)) {
                    VibrateUtils.vibrate(this, 30);
                } else {
                    try {
                        if (duration.contains(Strings.unscramble(""))) {
                            String durationSet[] = duration.split(Glyph.decode(""));
                            long[] pattern = new long[durationSet.length];
                            for (int i = 0; i < durationSet.length; i++) {
                                pattern[i] = Long.parseLong(durationSet[i].trim());
                            }
                            VibrateUtils.vibratePattern(this, pattern, -1);
                        } else {
                            VibrateUtils.vibrate(this, Long.parseLong(duration));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case EventType.ROOM_HIDE_INVITE: {
                hideRightMenu();
                break;
            }
            // the room owner left
            case EventType.ROOM_USER_EXIT: {
                // Acts only in shared rooms, only for non-owners, and only when the uid that left
                // is the owner's.
                if (match != null && !match.isSingleMode()) {
                    if (!ManagerRegistry.getResourceProvider().isCurrentUser(match.ownerId)) {
                        if (match.ownerId.equals(extra.uid)) {
                            ChatMsgService.stop(this);
                            UserManager.getInstance().setCurrentRoomId(null);
                            showExitDialog(R.string.room_owner_exit_dialog_desc);
                        }
                    }
                }
                break;
            }
            // room expired
            case EventType.ROOM_EXPIRED: {
                if (match != null && !TextUtils.isEmpty(match.room_id)) {
                    // The leave request passes a null callback, so the screen does not wait for
                    // it; the confirm dialog's button finishes the screen through onHomeClick.
                    ManagerRegistry.getRoomRepository().leaveRoom(match.room_id, null);
                }

                ChatMsgService.stop(this);
                UserManager.getInstance().setCurrentRoomId(null);
                CommonUtils.showConfirmDialog(this, R.string.app_name, R.string.room_expired, this::onHomeClick);
                break;
            }
            // round finished with the final score
            case EventType.SHOW_RESULT: {
                // The timer stops on every result message, valid or not.
                StudyTimer.getInstance().stop();

                // The result is used only when match, the final score and subjectId are all
                // present; otherwise the screen shows an error and finishes.
                if (match != null && extra.scoreResultFinal != null &&
                        !TextUtils.isEmpty(extra.subjectId)) {
                    // In shared rooms, scene 1 records one action. Scene 2 refreshes the level
                    // first and records an action only for level 1 or 3, so other levels record
                    // nothing.
                    if (!match.isSingleMode()) {
                        if (extra.scene_mode == 1) {
                            UserManager.getInstance().recordAction(Glyph.decode(""));
                        } else if (extra.scene_mode == 2) {
                            UserManager.getInstance().refreshLevel();
                            int level = UserManager.getInstance().getLevel();
                            if (level == 1) {
                                UserManager.getInstance().recordAction(Strings.unscramble(""));
                            } else if (level == 3) {
                                UserManager.getInstance().recordAction(Glyph.decode(""));
                            }
                        }
                    }

                    // Only single-mode rooms stop the chat service here.
                    if (isSingleModeRoom()) ChatMsgService.stop(this);

                    // round_num is copied into match before match is handed to ResultActivityV2.
                    match.roundNum = extra.round_num;

                    // A score without a question opens no next screen; the activity just finishes.
                    if (extra.scoreResultFinal.hasQuestion()) {
                        if (UserManager.getInstance().hasSubject()) {
                            ResultActivityV2.start(this, match, extra.scoreResultFinal);
                        } else {
                            NewSubjectListActivity.start(this);
                            UserManager.getInstance().resetSubjectState();
                        }
                    }
                    CommonUtils.finishSafely(this);
                    // return skips the error toast that follows.
                    return;
                }

                ToastUtils.showToastRes(R.string.error_internal);
                CommonUtils.finishSafely(this);
                break;
            }
        }
    }

    private void onHomeClick(View v) { Tracker.onClick(v); CommonUtils.finishSafely(this); }

    private void onNewUserMarked(Boolean isNew, Exception e) {
        // Sends the new-user mark for this room only when the check reports true.
        if (isNew) MsgCenter.sendNewUserMark(match.room_id);
    }

    private void showExitDialog(int descRes) {
        // Messages arrive asynchronously and can reach the screen after it is destroyed; the guard
        // keeps a dialog from being shown on a dead activity.
        if (isDestroyed()) return;
        // The dialog cannot be cancelled and has one button, which leads to onBackClick; it stops
        // the service and finishes.
        CommonUtils.showDialog(this, getString(R.string.room_owner_exit_dialog_title),
                getString(descRes), false, getString(R.string.result_back_home),
                this::onBackClick, null, null, false);
    }

    private void onBackClick(View v) {
        Tracker.onClick(v);
        ChatMsgService.stop(this);
        CommonUtils.finishSafely(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the service, releasing the record presenter and removing the listener here
        // covers every way the screen can close.
        ChatMsgService.stop(this);
        ManagerRegistry.getRecordPresenter().release();
        ManagerRegistry.getMessageManager().removeListener(this);
    }

    @Override
    protected boolean isTitleBarHidden() { return true; }

}
