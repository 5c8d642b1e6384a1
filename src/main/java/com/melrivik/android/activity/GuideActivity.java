/*
 * Shows GuideFragment with no title bar and no back button, and can open a dialog explaining why
 * the user was signed out. start can log out and stop the chat service first. It then writes the
 * logout, kick-out and delete-account flags, the user name and the from-app flag into the intent,
 * and calls finishAll after a logout. onCreate reads these extras back, and shows the dialog only
 * when the logout flag is false and the kick-out flag is true.
 */
package com.melrivik.android.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.fragment.CommonDialogFragment;
import com.melrivik.android.fragment.GuideFragment;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.user.AvatarModel;
import com.melrivik.android.service.ChatMsgService;
import com.melrivik.android.utils.StudyTimer;

public class GuideActivity extends BaseFragmentActivity {

    /**
     * Passes the application context, so start adds FLAG_ACTIVITY_NEW_TASK; it also logs out with
     * deleteAccount true and the current login account as the user name.
     */
    public static void startFromApp() {
        start(App.getContext(), true, false,
                true, UserManager.getInstance().getLoginAccount(), true);
    }

    public static void start(Context context, boolean logout, boolean kickOut,
                             boolean deleteAccount, String userName) {
        // Launches with fromApp set to false.
        start(context, logout, kickOut, deleteAccount, userName, false);
    }

    public static void start(Context context, boolean logout, boolean kickOut, boolean deleteAccount,
                             String userName, boolean fromApp) {
        // The logout and the service stop happen before the guide screen is launched.
        if (logout) {
            UserManager.getInstance().logout();
            ChatMsgService.stop(context);
        }

        Intent intent = new Intent(context, GuideActivity.class);
        intent.putExtra(StudyTimer.unscramble(""), logout);
        intent.putExtra(AvatarModel.decodeString(""), kickOut);
        intent.putExtra(StudyTimer.unscramble(""), deleteAccount);
        intent.putExtra(AvatarModel.decodeString(""), userName);
        intent.putExtra(StudyTimer.unscramble(""), fromApp);
        // An Application context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

        // finishAll is called only after startActivity, so the guide screen is already requested
        // when the others are finished.
        if (logout) finishAll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showKickOutDialog();
    }

    private void showKickOutDialog() {
        if (getIntent() == null) return;

        // The default is true, so an intent without this flag shows no dialog, and neither does a
        // logout launch.
        boolean logout = getIntent().getBooleanExtra(StudyTimer.unscramble(""), true);
        if (logout) return;

        boolean kickOut = getIntent().getBooleanExtra(AvatarModel.decodeString(""), false);
        boolean deleteAccount = getIntent().getBooleanExtra(StudyTimer.unscramble(""), false);
        boolean kickOutDelete = getIntent().getBooleanExtra(AvatarModel.decodeString(""), false);
        if (kickOut) {
            getIntent().removeExtra(StudyTimer.unscramble(""));
            String desc = getString(R.string.user_kick_out_desc);
            // The kick-out-delete text takes priority over the delete-account text, which is
            // formatted with the user name from the intent.
            if (kickOutDelete) {
                desc = getString(R.string.delete_account_kick_out);
            } else if (deleteAccount) {
                desc = getString(R.string.user_kick_out_desc_with_delete_account,
                        getIntent().getStringExtra(AvatarModel.decodeString("")));
            }

            int start = desc.indexOf(StudyTimer.unscramble(""));
            // The range runs from the opening marker up to and including the closing marker:
            // markers at 10 and 20 give a span from 10 to 21.
            int end = desc.indexOf(AvatarModel.decodeString("")) + 1;

            SpannableString ss = new SpannableString(desc);
            if (end > start) {
                int primaryColor = ContextCompat.getColor(
                        App.getContext(), R.color.colorPrimary);
                // A clickable link span and a primary-colour span cover the same range; both are
                // inclusive at each end.
                ss.setSpan(new GuideLinkSpan(this), start, end,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                ss.setSpan(new GuideColorSpan(this, primaryColor), start, end,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            // The title follows the same priority as the text: kick-out-delete, then
            // delete-account, then a plain kick-out.
            String title = kickOutDelete ? getString(R.string.delete_account_kick_out_title) :
                    deleteAccount ? getString(R.string.user_kick_out_with_delete_account) :
                            getString(R.string.user_kick_out);

            // The dialog has only a confirm button, because the cancel button is turned off.
            CommonDialogFragment.newInstance()
                    .setTitle(title)
                    .setDescSpannable(ss)
                    .setConfirmText(getString(R.string.common_confirm))
                    .setShowCancel(false)
                    .showSafely(getSupportFragmentManager());
        }
    }

    @Override
    public Fragment createContentFragment() {
        return new GuideFragment();
    }

    @Override
    protected boolean showBackButton() {
        return false;
    }

    @Override
    protected boolean isTitleBarHidden() {
        return true;
    }
}
