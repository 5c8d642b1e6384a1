/*
 * Opens a screen titled with the delete-account string whose content is a new
 * AccountSettingsFragment; start launches it with an explicit intent that carries no extras.
 */
package com.melrivik.android.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melrivik.android.R;
import com.melrivik.android.fragment.AccountSettingsFragment;

public class DeleteAccountActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, DeleteAccountActivity.class));
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.setting_delete_account);
    }

    @Override
    public Fragment createContentFragment() {
        return new AccountSettingsFragment();
    }
}
