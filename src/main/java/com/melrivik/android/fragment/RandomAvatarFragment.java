/*
 * Screen that shows the user's avatar and a button to request a random new one through
 * UserManager.updateAvatar. Requests are throttled by lastChangeTime and by whether the progress
 * HUD is showing. On success the image is reloaded from UserManager.getAvatar.
 */
package com.melrivik.android.fragment;

import android.os.Bundle;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.ImageLoader;
import com.melrivik.android.utils.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import de.hdodenhof.circleimageview.CircleImageView;

public class RandomAvatarFragment extends BaseFragment {
    CircleImageView avatarView;
    /**
     * Holds the time in milliseconds of the last accepted request; the starting value of 0 lets
     * the first tap through.
     */
    private long lastChangeTime = 0;
    KProgressHUD progressHud;

    @Override // com.melrivik.android.fragment.BaseFragment
    protected int getLayoutId() {
        return R.layout.activity_change_avatar_layout;
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.avatarView = view.findViewById(R.id.avatar);
        this.progressHud = KProgressHUD.create(requireActivity());
        view.findViewById(R.id.random).setOnClickListener(v -> onRandomClick(v));
        applyAvatar();
    }

    private void onRandomClick(View view) {
        Tracker.onClick(view);
        changeAvatar();
    }

    /**
     * For example, taps at t and at t + 2500 ms reject the second one, while a tap at t + 3000 ms
     * is accepted.
     */
    private void changeAvatar() {
        // at most one change every three seconds, and none while a request is running
        if (System.currentTimeMillis() - this.lastChangeTime < 3000 || this.progressHud.isShowing()) {
            ToastUtils.showToastRes(R.string.change_avatar_frequency_is_too_high);
            return;
        }
        // The timestamp is recorded before the request, so a failed request still counts toward
        // the 3-second window.
        this.lastChangeTime = System.currentTimeMillis();
        this.progressHud.show();
        UserManager.getInstance().updateAvatar((result, exc) -> onAvatarChanged(result, exc));
    }

    private void onAvatarChanged(Boolean success, Exception exc) {
        this.progressHud.dismiss();
        // On failure the error is reported and the avatar shown stays unchanged.
        if (!success.booleanValue()) {
            CommonUtils.handleRequestError(exc);
            return;
        }
        applyAvatar();
        ToastUtils.showToastRes(R.string.change_avatar_success);
    }

    private void applyAvatar() {
        // Shows whatever UserManager currently returns as the avatar; it is also called on first
        // display.
        ImageLoader.load(this.avatarView, UserManager.getInstance().getAvatar());
    }
}
