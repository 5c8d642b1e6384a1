package com.melrivik.android.fragment;

import android.text.Editable;

import androidx.core.util.Pair;

import com.melrivik.android.widget.text.SimpleTextWatcher;

class InviteCodeTextWatcher extends SimpleTextWatcher {
    final DialogInputCallback owner;
    final Pair pair;

    InviteCodeTextWatcher(DialogInputCallback dialogInputCallback, Pair pair2) {
        owner = dialogInputCallback;
        pair = pair2;
    }

    // Confirm is enabled only while the typed text matches the expected text
    @Override
    public void afterTextChanged(Editable editable) {
        super.afterTextChanged(editable);
        final String text = editable.toString();
        ((CommonDialogFragment) pair.first).setConfirmEnabled(text.equals(owner.confirmText));
    }
}
