/*
 * Runs the countdown on LoginFragment's send-code button. Each message shows the remaining
 * seconds, disables and dims the button, decrements the counter and sends itself again one second
 * later. When the counter reaches zero, the button is restored.
 */
package com.melrivik.android.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melrivik.android.App;
import com.melrivik.android.R;

class CountdownHandler extends Handler {

	CountdownHandler(final com.melrivik.android.fragment.LoginFragment loginFragment, final Looper looper) {
    	super(looper);
		this.owner = loginFragment;
    }

    @Override
	public void handleMessage(Message message) {
    	super.handleMessage(message);
		// Ends the loop if the fragment is detached or the button is gone.
		if (this.owner.getContext() == null || this.owner.sendCodeButton == null) {
    		return;
    	}
		if (this.owner.countdownSeconds <= 0) {
			this.owner.sendCodeButton.setText(R.string.send_verify_code);
			this.owner.sendCodeButton.setEnabled(true);
			this.owner.sendCodeButton.setAlpha(1.0F);
    		return;
    	}
		this.owner.sendCodeButton.setText(App.getContext().getString(R.string.label_login_count_down, this.owner.countdownSeconds));
		this.owner.sendCodeButton.setEnabled(false);
		this.owner.sendCodeButton.setAlpha(0.4F);
		// Example: with countdownSeconds at 60, the label shows 60 and the counter becomes 59
		// before the next tick.
		this.owner.countdownSeconds--;
		this.owner.handler.sendEmptyMessageDelayed(LoginFragment.WHAT_COUNTDOWN, 1000L);
    }
	final LoginFragment owner;
}
