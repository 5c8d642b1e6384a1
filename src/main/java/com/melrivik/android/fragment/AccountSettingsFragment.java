/*
 * Shows the account settings screen: a delete-account button, a feedback button, and a web page
 * hosted in a child fragment. Deleting goes through a confirmation dialog that has a text input,
 * and only its confirm button sends the request. The request's callback either reports the error
 * or starts the guide screen. The confirm and result handlers are static method references, so
 * they capture no reference to this fragment while the dialog or request is still pending.
 */
package com.melrivik.android.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.activity.GuideActivity;
import com.melrivik.android.activity.H5Activity;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.VibrateUtils;

public class AccountSettingsFragment extends BaseFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Despite the request_logout id, this click opens the delete-account confirmation, not a
        // logout.
        view.findViewById(R.id.request_logout).setOnClickListener(this::onDeleteAccountClicked);
        view.findViewById(R.id.feed_back).setOnClickListener(this::onFeedbackClicked);

        String h5AccountUrl = VibrateUtils.xorDecode("");
        // The page is added through the child fragment manager into web_container, so it is tied
        // to this fragment rather than to the activity; it is added again each time the view is
        // created.
        Fragment web = H5Fragment.newInstance(null, h5AccountUrl);
        getChildFragmentManager().beginTransaction().add(R.id.web_container, web).commit();
    }

    private void onDeleteAccountClicked(View view) {
        Tracker.onClick(view);
        confirmDeleteAccount();
    }

    private void onFeedbackClicked(View view) {
        Tracker.onClick(view);
        H5Activity.openFeedback(requireActivity());
    }

    private void confirmDeleteAccount() {
        String descText = getString(R.string.delete_account_confirm_desc);
        SpannableString confirmDesc = new SpannableString(descText);
        // The highlight color spans the whole description, from index 0 to its length, so every
        // character is tinted.
        confirmDesc.setSpan(new ForegroundColorSpan(ContextCompat.getColor(App.getContext(), R.color.text_highlight_5)),
                0, descText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Cancel has no listener, so it only closes the dialog; the input callback receives this
        // fragment so it can handle text the user types into the dialog's edit field.
        CommonDialogFragment.newInstance()
                .setTitle(getString(R.string.delete_account_confirm_title))
                .setDescSpannable(confirmDesc)
                .setConfirmText(getString(R.string.common_confirm))
                .setConfirmListener(AccountSettingsFragment::onDeleteAccountConfirmed)
                .setCancelText(getString(R.string.common_cancel))
                .setCancelListener(null)
                .setShowEditText(true)
                .setInputCallback(new DialogInputCallback(this))
                .showSafely(requireActivity().getSupportFragmentManager());
    }

    /**
     * Runs only from the dialog's confirm button; the outcome comes back through
     * onDeleteAccountResult.
     */
    private static void onDeleteAccountConfirmed(View view) {
        Tracker.onClick(view);
        UserManager.getInstance().deleteAccount(AccountSettingsFragment::onDeleteAccountResult);
    }

    /**
     * Failures pass the exception to the shared request-error handler; on success the guide screen
     * is started from the app level, since this static method has no fragment or activity to start
     * it from.
     */
    private static void onDeleteAccountResult(Boolean success, Exception e) {
        if(!success) {
            CommonUtils.handleRequestError(e);
        } else {
            GuideActivity.startFromApp();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_delete_account_layout;
    }
}
