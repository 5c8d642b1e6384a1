/*
 * Text watcher that, after every edit, asks the login fragment to recheck whether the login button
 * should be enabled; the login fragment attaches one shared instance to both the phone and
 * verification-code fields.
 */
package com.melrivik.android.fragment;

import android.text.Editable;

import com.melrivik.android.widget.text.SimpleTextWatcher;

class ButtonStateTextWatcher extends SimpleTextWatcher {

    final LoginFragment loginFragment;

    ButtonStateTextWatcher(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.loginFragment.updateLoginButtonState();
    }

}
