/*
 * Presents a modal dialog for entering an invitation code and joins the matching online room.
 * Confirm checks that the input is non-empty, shows a progress HUD that cannot be cancelled, and
 * calls the room repository's joinMatch. The callback is re-posted to the main thread, where the
 * HUD and the dialog are dismissed. The outcome then leads to entering the room, an expired-code
 * toast, or generic request-error handling.
 */
package com.melrivik.android.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.api.server.RequestException;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.utils.AppExecutors;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.RoomEnterManager;
import com.melrivik.android.utils.Strings;
import com.melrivik.android.utils.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

public class InvitationCodeDialogFragment extends DialogFragment {
    private TextView inputView;

    public static void show(FragmentManager fragmentManager) {
        InvitationCodeDialogFragment fragment = new InvitationCodeDialogFragment();
        fragment.show(fragmentManager, Strings.unscramble(""));
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        // Back presses and outside touches cannot close the dialog, so only the cancel and confirm
        // buttons dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Window settings are applied in onStart because the dialog's window exists by then. The
        // transparent background and zero decor padding let the inflated layout define the visible
        // card.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0,0,0,0);
        // Dialog takes 80% of the screen width
        window.setLayout((int) (CommonUtils.getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invitation_code_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputView = view.findViewById(R.id.inputText);
        view.findViewById(R.id.cancel).setOnClickListener(this::onCancelClick);
        view.findViewById(R.id.confirm).setOnClickListener(this::onConfirmClick);
    }

    private void onCancelClick(View v) {
        Tracker.onClick(v);
        // Allowing state loss lets the dialog close even if the host's state has already been
        // saved.
        dismissAllowingStateLoss();
    }

    private void onConfirmClick(View v) {
        Tracker.onClick(v);
        submitInvitationCode();
    }

    private void submitInvitationCode() {
        if (inputView == null) {
            return;
        }
        String invitationCode = inputView.getText().toString();
        // An empty code is rejected locally with a toast and never sent.
        if (TextUtils.isEmpty(invitationCode)) {
            ToastUtils.showToastRes(R.string.room_empty_invitation_code);
            return;
        }
        // The HUD cannot be cancelled, so the user waits for the join result, which is the only
        // path that dismisses it.
        final KProgressHUD hud = KProgressHUD.create(requireActivity())
                .setCancellable(false)
                .show();
        ManagerRegistry.getRoomRepository().joinMatch(invitationCode, (onlineMatch, exception) -> postSubmitResult(hud, onlineMatch, exception));
    }

    private void postSubmitResult(KProgressHUD hud, OnlineMatch onlineMatch, Exception exception) {
        // The repository callback is not assumed to run on the main thread, so all UI work is
        // re-posted there.
        AppExecutors.runOnMainThread(() -> handleSubmitResult(hud, onlineMatch, exception));
    }

    private void handleSubmitResult(KProgressHUD hud, OnlineMatch onlineMatch, Exception exception) {
        // The HUD and the dialog close on every outcome; after a rejected code the user must
        // reopen the dialog.
        hud.dismiss();
        dismissAllowingStateLoss();
        // Success needs both a match and no exception. The expired-code case is tested before the
        // generic handler so it gets its own message. A result with neither a match nor an
        // exception shows nothing.
        if (onlineMatch != null && exception == null) {
            RoomEnterManager.getInstance().enterRoom(requireActivity(), onlineMatch);
        } else if (exception instanceof RequestException && ((RequestException) exception).isInvitationCodeExpireException()) {
            ToastUtils.showToastRes(R.string.room_invalid_invitation_code_out_date);
        } else if (exception != null) {
            CommonUtils.handleRequestError(exception);
        }
    }
}
