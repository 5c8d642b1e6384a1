/*
 * showDialog shows a new instance without a tag. Each of the three buttons logs the tap with
 * Tracker and dismisses the dialog, create after starting CreateRoomActivity and join after
 * showing InvitationCodeDialogFragment on the parent fragment manager.
 */
package com.melrivik.android.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.activity.CreateRoomActivity;

/** Learning with others: create a room, or join one with its invitation code. */
public class RoomFragment extends BaseDialogFragment {

    public static void showDialog(FragmentManager manager) {
        new RoomFragment().show(manager, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_room_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.create_room).setOnClickListener(this::onCreateRoomClick);
        view.findViewById(R.id.join_room).setOnClickListener(this::onJoinRoomClick);
        view.findViewById(R.id.cancel).setOnClickListener(this::onCancelClick);
    }

    private void onCreateRoomClick(View v) {
        Tracker.onClick(v);
        CreateRoomActivity.start(requireActivity());
        // dismissAllowingStateLoss does not throw when the state has already been saved by the
        // time the tap is handled.
        dismissAllowingStateLoss();
    }

    private void onJoinRoomClick(View v) {
        Tracker.onClick(v);
        // The code dialog goes on the parent manager, not this dialog's child manager, so
        // dismissing this one does not take it away.
        InvitationCodeDialogFragment.show(getParentFragmentManager());
        dismissAllowingStateLoss();
    }

    private void onCancelClick(View v) {
        Tracker.onClick(v);
        dismissAllowingStateLoss();
    }
}
