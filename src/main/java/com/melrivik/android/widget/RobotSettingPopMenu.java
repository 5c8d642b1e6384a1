/*
 * A lazily created singleton that shows a robot settings popup anchored to a view. The popup has a
 * feedback entry and, for menuType 1, a switch that turns the robot prompt on or off. Only one
 * popup is held at a time, and show dismisses any open one first. While the popup is shown, the
 * host activity window has alpha 0.5 with dim-behind. The dismiss listener restores alpha 1.0 and
 * clears both the popup and the stored callback. The callback passed to show handles feedback
 * clicks, while the callback from setCallback receives switch changes.
 */
package com.melrivik.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SwitchCompat;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.msg.MsgCenter;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.PreferenceStore;

public class RobotSettingPopMenu {

    private static RobotSettingPopMenu instance;
    private PopupWindow popupWindow;
    private int menuType;
    private ResultCallback<Boolean> callback;

    private RobotSettingPopMenu() {
    }

    public static RobotSettingPopMenu getInstance() {
        if (instance == null) {
            instance = new RobotSettingPopMenu();
        }
        return instance;
    }

    public RobotSettingPopMenu setCallback(ResultCallback<Boolean> callback) {
        this.callback = callback;
        return this;
    }

    public RobotSettingPopMenu setMenuType(int menuType) {
        this.menuType = menuType;
        return this;
    }

    /**
     * menuType is read here, so setMenuType must be called before show. If a popup is still open,
     * dismissing it here runs its dismiss listener, which clears the callback set by setCallback.
     */
    public void show(View anchorView, String roomId, ResultCallback<Boolean> callback) {
        if (popupWindow != null) {
            dismissPopup();
        }
        LayoutInflater layoutInflater = LayoutInflater.from(anchorView.getContext());
        @SuppressLint("InflateParams")
        View popMenuView = layoutInflater.inflate(R.layout.menu_robot_panel, null);

        popMenuView.findViewById(R.id.feed_back).setOnClickListener(v -> {
            onFeedbackClick(callback, v);
        });

        if (menuType == 1) {
            SwitchCompat enableRobotView = popMenuView.findViewById(R.id.robot_enable);
            // The switch starts from isPromptEnabledDefault, while toggles are written through
            // setPromptEnabled.
            enableRobotView.setChecked(PreferenceStore.isPromptEnabledDefault());

            enableRobotView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onRobotToggled(roomId, buttonView, isChecked);
            });

            // Tapping the whole row flips the switch, which fires the same checked-change listener
            // as touching the switch itself.
            popMenuView.findViewById(R.id.control_robot).setOnClickListener(v -> {
                onControlClick(enableRobotView, v);
            });

        } else {
            popMenuView.findViewById(R.id.control_robot).setVisibility(View.GONE);
        }

        popupWindow = new PopupWindow(popMenuView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        setWindowAlpha(anchorView, 0.5f);
        popupWindow.setOnDismissListener(() -> {
            restoreWindowAlpha(anchorView);
            popupWindow = null;
            this.callback = null;
        });

        // xOffset is the anchor width minus 176dp, which lines up the right edge of a 176dp-wide
        // popup with the anchor's right edge. yOffset is minus the anchor height, which lifts the
        // popup from below the anchor to its top. Example: a 300px anchor at 3x density gives 300
        // − 528 = −228. Both offsets use measured sizes, so the anchor must already be laid out.
        int xOffset = anchorView.getMeasuredWidth()
                - CommonUtils.dpToPx(App.getContext(), 176);

        int yOffset = anchorView.getMeasuredHeight() * -1;

        popupWindow.showAsDropDown(anchorView, xOffset, yOffset);

    }

    /**
     * The popup is dismissed before the callback runs. This callback is the one passed to show and
     * must not be null.
     */
    private void onFeedbackClick(ResultCallback callback, View v) {
        Tracker.onClick(v);
        dismissPopup();
        callback.onResult(true, null);
    }

    /**
     * The preference is saved first. The room is notified only when roomId is non-empty. The new
     * state is then reported to the setCallback callback, if one is still set.
     */
    private void onRobotToggled(String roomId, CompoundButton buttonView, boolean isChecked) {
        Tracker.onCheckedChanged(buttonView, isChecked);
        PreferenceStore.setPromptEnabled(isChecked);
        if (!TextUtils.isEmpty(roomId))
            MsgCenter.sendSwitchEnableRobot(roomId, isChecked);
        if (callback != null)
            callback.onResult(isChecked, null);
    }

    private static void onControlClick(SwitchCompat enableRobotView, View v) {
        Tracker.onClick(v);
        enableRobotView.setChecked(!enableRobotView.isChecked());
    }

    private void restoreWindowAlpha(View anchorView) {
        setWindowAlpha(anchorView, 1.0f);
    }

    /**
     * findActivity must resolve an Activity from the anchor. The alpha applies to the whole
     * activity window. FLAG_DIM_BEHIND is added on each call and is not cleared here.
     */
    private void setWindowAlpha(View anchorView, float alpha) {
        Activity activity = CommonUtils.findActivity(anchorView);

        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }

    private void dismissPopup() {
        if (popupWindow == null) return;
        popupWindow.dismiss();
        popupWindow = null;
    }
}
