/*
 * Sets up the input of the account-deletion confirmation dialog. When CommonDialogFragment hands
 * over its EditText, this disables the confirm button and attaches a ConfirmTextWatcher, which is
 * given this callback and the pair. confirmText is loaded from a string resource when this object
 * is built.
 */
package com.melrivik.android.fragment;

import android.widget.EditText;

import androidx.core.util.Pair;

import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.manager.service.common.ResultCallback;

class DialogInputCallback implements ResultCallback<Pair<CommonDialogFragment, EditText>> {
    final AccountSettingsFragment fragment;
    final String confirmText = App.getContext().getString(R.string.delete_account_confirm_data);

    DialogInputCallback(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.melrivik.android.manager.service.common.ResultCallback
    public void onResult(Pair<CommonDialogFragment, EditText> pair, Exception exc) {
        // The button starts disabled, so it cannot be used before any text change reaches the
        // watcher.
        pair.first.setConfirmEnabled(false);
        pair.second.addTextChangedListener(new ConfirmTextWatcher(DialogInputCallback.this, pair));
    }
}
