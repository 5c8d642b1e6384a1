/*
 * Shows a centred dialog 80 percent of the screen wide, and its confirm button closes it.
 * BaseDialogFragment's onStart reads these overrides to set up the window.
 */
package com.melrivik.android.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.utils.CommonUtils;

/** A dialog that tells how the statistics tab estimates the exam score of the current subject. */
public class EstimateIntroduceFragment extends BaseDialogFragment {

    public static void show(FragmentManager manager) {
        new EstimateIntroduceFragment().show(manager, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_estimate_introduce;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int getDialogWidth() {
        // A screen 1080 pixels wide gives 864; the cast drops any fraction.
        return (int) (CommonUtils.getScreenWidth() * 0.8);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.confirm).setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(View v) {
        Tracker.onClick(v);
        // dismissAllowingStateLoss still closes the dialog after the state has been saved, a case
        // where dismiss would throw.
        dismissAllowingStateLoss();
    }
}
