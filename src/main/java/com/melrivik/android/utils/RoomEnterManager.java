/*
 * Drives a user's entry into an online room and reports the outcome through an optional callback.
 * enterRoom registers as a message listener and shows a non-cancellable HUD. A non-owner outside
 * scene mode 1 gets a 20-second timeout and a request message, and the replies arrive in
 * handleSystemMsg. In every other case the room state is fetched. Success goes through leaveRoom,
 * a subject sync and EnterRoomCallback, which opens the chat screen. Failure shows a toast,
 * resets, and reports false. On timeout a dialog appears, and dismissing or confirming it resets.
 */
package com.melrivik.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.fragment.CommonDialogFragment;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.manager.service.message.MessageListener;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.model.api.RoomState;
import com.melrivik.android.model.msg.BaseMsg;
import com.melrivik.android.model.msg.MsgCenter;
import com.melrivik.android.model.msg.SystemMsg;
import com.melrivik.android.model.msg.extra.SystemExtra;
import com.kaopiz.kprogresshud.KProgressHUD;

public class RoomEnterManager implements MessageListener {
	/**
	 * Created lazily by getInstance. The single instance holds all pending-entry state.
	 */
	private static RoomEnterManager instance;
	static final int MSG_TIMEOUT = 1;
	/**
	 * 20000 ms, so the failure dialog appears 20 s after the request if nothing resolves the entry
	 * first.
	 */
	private static final int ENTER_TIMEOUT_MS = 20000;
	/**
	 * The handler is bound to the main looper, so the timeout dialog is built on the UI thread.
	 */
	private final Handler timeoutHandler = new EnterTimeoutHandler(this, Looper.getMainLooper());
	/**
	 * These fields are package-private so that EnterRoomCallback and EnterTimeoutHandler can read
	 * them.
	 */
	OnlineMatch currentMatch;
	ResultCallback<Boolean> callback;
	FragmentActivity activity;
	private KProgressHUD progressHud;
	
	public static RoomEnterManager getInstance() {
		if (instance == null) {
			instance = new RoomEnterManager();
		}
		return instance;
	}
	
	final void showEnterFailureDialog() {
		// Skips the dialog when reset has cleared the activity or the activity is already
		// destroyed.
		if (activity == null || activity.isDestroyed()) {
			return;
		}
		CommonDialogFragment.newInstance()
				.setTitle(activity.getString(R.string.room_warn_enter_failure))
				.setDesc(activity.getString(R.string.room_request_enter_time_out))
				.setConfirmText(activity.getString(R.string.common_confirm))
				.setDismissListener(this::onDialogDismissed)
				.setConfirmListener(this::onConfirmClick)
				.setCancelText(activity.getString(R.string.common_cancel))
				.showSafely(activity.getSupportFragmentManager());
	}
	
	private void onDialogDismissed(View view) {
		Tracker.onClick(view);
		reset();
	}
	
	private void onConfirmClick(View view) {
		Tracker.onClick(view);
		reset();
	}
	
	/**
	 * Returns this for chaining. reset does not clear the callback, so it carries over to later
	 * entries unless it is replaced.
	 */
	public RoomEnterManager setCallback(ResultCallback<Boolean> resultCallback) {
		this.callback = resultCallback;
		return this;
	}
	
	public RoomEnterManager enterRoom(FragmentActivity activity, OnlineMatch onlineMatch) {
		currentMatch = onlineMatch;
		this.activity = activity;
		// Removing before adding keeps repeated entries from registering this listener twice.
		ManagerRegistry.getMessageManager().removeListener(this);
		ManagerRegistry.getMessageManager().addListener(this);
		progressHud = KProgressHUD.create(activity).setCancellable(false).show();
		// For example, a non-owner with scene_mode 2 takes the timed request path, while an owner,
		// or any user with scene_mode 1, only has the room state checked.
		if (!ManagerRegistry.getResourceProvider().isCurrentUser(onlineMatch.ownerId) && onlineMatch.scene_mode != 1) {
			timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, ENTER_TIMEOUT_MS);
			// The enterRoom result is ignored; the request message is sent once the call
			// completes.
			ManagerRegistry.getRoomRepository().enterRoom(onlineMatch.room_id, currentMatch.ownerId, true, false, (bool, exc) -> sendEnterRequest(onlineMatch, bool, exc));
		} else {
			ManagerRegistry.getRoomRepository().fetchRoomState(onlineMatch.room_id, (roomState, exc) -> onRoomStateChecked(roomState, exc));
		}
		return this;
	}
	
	private void onRoomStateChecked(RoomState roomState, Exception exc) {
		// A null state, which includes a failed fetch, or an exited owner ends entry with the
		// room-not-found message.
		if (roomState == null || roomState.room_owner_exit) {
			UserManager.getInstance().setCurrentRoomId(null);
			showErrorAndReset(R.string.remind_room_not_found);
		} else {
			leaveRoom();
		}
	}
	
	private static void sendEnterRequest(OnlineMatch onlineMatch, Boolean bool, Exception exc) {
		MsgCenter.sendRequestEnterRoomMessage(onlineMatch.room_id);
	}
	
	@Override
	public void onMessage(BaseMsg baseMsg) {
		if (baseMsg instanceof SystemMsg) {
			handleSystemMsg((SystemMsg) baseMsg);
		}
	}
	
	final void dismissProgress() {
		if (progressHud != null && progressHud.isShowing()) {
			progressHud.dismiss();
			// Set to null after dismissing, so a second call does nothing.
			progressHud = null;
		}
	}
	
	private void handleSystemMsg(SystemMsg systemMsg) {
		SystemExtra systemExtra = systemMsg.extra;
		if (systemExtra == null) {
			return;
		}
		// Event type 18 whose uid matches the match owner fails the entry. The other types apply
		// only when extra.data is the current user: 22 proceeds, while 20 and 19 fail with their
		// own messages.
		if (systemExtra.event_type == 18) {
			if (systemExtra.uid.equals(currentMatch.ownerId)) {
				showErrorAndReset(R.string.remind_room_not_found);
			}
		} else if (ManagerRegistry.getResourceProvider().isCurrentUser(systemExtra.data)) {
			if (systemExtra.event_type == 22) {
				leaveRoom();
			} else if (systemExtra.event_type == 20) {
				showErrorAndReset(R.string.room_warn_max_member_num);
			} else if (systemExtra.event_type == 19) {
				showErrorAndReset(R.string.room_warn_learning);
			}
		}
	}
	
	private void leaveRoom() {
		// Timers are cancelled first so the timeout cannot fire after a successful reply. This
		// also drops the message listeners and the room connection before the subject sync.
		cancelTimers();
		if (activity == null || currentMatch == null) {
			return;
		}
		ManagerRegistry.getStudyRepository().syncSubject(currentMatch.subjectId, new EnterRoomCallback(this));
	}
	
	private void showErrorAndReset(int messageRes) {
		ToastUtils.showToastRes(messageRes);
		// Resets before notifying, so the callback sees the manager already idle.
		reset();
		if (callback != null) {
			AppExecutors.runOnMainThread(() -> notifyFailure());
		}
	}
	
	private void notifyFailure() {
		callback.onResult(false, null);
	}
	
	public void cancelTimers() {
		timeoutHandler.removeMessages(MSG_TIMEOUT);
		ManagerRegistry.getMessageManager().removeListener(this);
		// This clears every listener registered with the message manager, not only this one.
		ManagerRegistry.getMessageManager().removeAllListeners();
		ManagerRegistry.getRoomRepository().disconnect();
	}
	
	public void reset() {
		cancelTimers();
		// Clearing the activity turns later EnterRoomCallback results and timeout dialogs into
		// no-ops.
		activity = null;
		dismissProgress();
	}
}
