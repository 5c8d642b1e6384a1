/*
 * Shows an invite code in a dialog and offers to share it. showInvitation passes the code in
 * through the fragment arguments. When the view is created, the code is copied to the clipboard,
 * RoomInviteDetector.rememberClipboardInvite is called right after the copy, and the code is
 * displayed. Sharing sends the code as a text intent and closes the dialog, while the close button
 * only dismisses it.
 */
package com.melrivik.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.model.api.BaseResp;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.RoomInviteDetector;
import com.melrivik.android.utils.ToastUtils;
import com.melrivik.android.utils.WidgetPinHelper;

public class ShareInvitationDialog extends BaseDialogFragment {
    private String shareCode;
    private static final String SHARE_TAG = BaseResp.decodeXorString("");


    public static void showInvitation(FragmentManager fragmentManager, String inviteCode){
        ShareInvitationDialog dialog = new ShareInvitationDialog();
        Bundle bundle = new Bundle();
        // The code is stored under the same decoded key that onViewCreated reads back.
        bundle.putString(WidgetPinHelper.xorDecode(""), inviteCode);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, BaseResp.decodeXorString(""));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires arguments set through showInvitation; a dialog created any other way has null
        // arguments here.
        shareCode = getArguments().getString(WidgetPinHelper.xorDecode(""));
        // The copy happens every time the view is created, before any user action, so the code is
        // already on the clipboard when the detector is called.
        CommonUtils.copyToClipboard(App.getContext(), BaseResp.decodeXorString(""), shareCode);
        RoomInviteDetector.getInstance().rememberClipboardInvite();
        view.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClicked);
        TextView copyTxtView = view.findViewById(R.id.copy_text);
        copyTxtView.setText(shareCode);
        view.findViewById(R.id.share_friend).setOnClickListener(this::onShareFriendClicked);
    }

    private void onCloseClicked(View view) {
        Tracker.onClick(view);
        // Allowing state loss lets the dialog close even after the host's state has been saved.
        dismissAllowingStateLoss();
    }

    private void onShareFriendClicked(View view) {
        Tracker.onClick(view);
        shareToFriend();
    }

    private void shareToFriend(){
        // A null or empty code shows a toast and leaves the dialog open; otherwise the text intent
        // starts and the dialog closes.
        if(TextUtils.isEmpty(shareCode)){
            ToastUtils.showToastRes(R.string.error_share_code_empty);
            return;
        }
        CommonUtils.startTextIntent(requireActivity(), shareCode);
        dismissAllowingStateLoss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share_invitation_layout;
    }

}
