/*
 * Enables the confirm button of a CommonDialogFragment only while the watched text equals the
 * owner's confirmText, and checks again after every edit.
 */
package com.melrivik.android.fragment;

import android.text.Editable;
import android.widget.EditText;

import androidx.core.util.Pair;

import com.melrivik.android.widget.text.SimpleTextWatcher;

class ConfirmTextWatcher extends SimpleTextWatcher {
    final DialogInputCallback owner;
    final Pair<CommonDialogFragment, EditText> pair;

    ConfirmTextWatcher(DialogInputCallback owner, Pair<CommonDialogFragment, EditText> pair) {
        this.owner = owner;
        this.pair = pair;
    }

    // Confirm is enabled only while the typed text matches the expected text
    @Override
    public void afterTextChanged(Editable editable) {
        super.afterTextChanged(editable);
        final String text = editable.toString();
        // The comparison is case-sensitive and does not trim, so a trailing space keeps confirm
        // disabled.
        pair.first.setConfirmEnabled(text.equals(owner.confirmText));
    }
}
