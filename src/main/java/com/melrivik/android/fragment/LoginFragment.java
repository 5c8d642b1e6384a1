/*
 * Runs phone-number login with a verification code: the user enters a phone number, requests a
 * code, then logs in after accepting the privacy terms. Requesting a code validates the phone,
 * calls the user manager, and on success starts a 60-second countdown driven by messages to a
 * main-looper handler, whose pending messages are removed in onDestroy. The login button is
 * enabled only while both the phone and code fields are non-empty, kept current by a shared text
 * watcher. Login itself is handed to a LoginCallback built on this fragment, which is why the
 * progress and success methods are package-visible.
 */
package com.melrivik.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.activity.LoginActivity;
import com.melrivik.android.activity.MainActivity;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.learn.SceneTimeLeft;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.ToastUtils;
import com.melrivik.android.utils.WidgetPinHelper;
import com.melrivik.android.widget.text.SimpleTextWatcher;
import com.kaopiz.kprogresshud.KProgressHUD;

public class LoginFragment extends BaseFragment {
    /**
     * Message code sent to the countdown handler; onDestroy removes pending messages with this
     * code.
     */
    static final int WHAT_COUNTDOWN = 1;
    /**
     * One watcher instance serves both the phone and code fields, so an edit to either one
     * rechecks the button.
     */
    private final SimpleTextWatcher textWatcher = new ButtonStateTextWatcher(this);
    /**
     * Seconds left on the resend countdown; it is reset to 60 after each successful code request
     * and is package-visible, as is sendCodeButton, for the countdown handler.
     */
    int countdownSeconds = 60;
    TextView sendCodeButton;
    /**
     * Bound to the main looper so its messages run on the UI thread; it is given this fragment.
     */
    final Handler handler = new CountdownHandler(this, Looper.getMainLooper());
    private EditText phoneInput;
    private EditText verifyCodeInput;
    private EditText passwordInput;
    private CheckBox privacyCheckBox;
    private ImageView hidePwdIcon;
    private TextView loginButton;
    private KProgressHUD progressHud;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        privacyCheckBox = view.findViewById(R.id.agree_privacy);
        sendCodeButton = view.findViewById(R.id.sendVerifyCode);
        verifyCodeInput = view.findViewById(R.id.verifyCode);
        verifyCodeInput.addTextChangedListener(textWatcher);
        passwordInput = view.findViewById(R.id.passwordInput);
        phoneInput = view.findViewById(R.id.phoneNumInput);
        phoneInput.addTextChangedListener(textWatcher);
        hidePwdIcon = view.findViewById(R.id.hidePwd);
        hidePwdIcon.setOnClickListener(this::onTogglePasswordClicked);
        loginButton = view.findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(this::onLoginClicked);
        sendCodeButton.setOnClickListener(this::onSendCodeClicked);
        View closeView = view.findViewById(R.id.close_login);
        // When closing is not allowed, the close control is made INVISIBLE so it keeps its space
        // in the layout, and it gets no click listener.
        if (!isCloseAllowed()) {
            closeView.setVisibility(View.INVISIBLE);
        } else {
            closeView.setOnClickListener(this::onCloseLoginClicked);
        }
        setupPrivacyText();
    }

    private void onTogglePasswordClicked(View view) {
        Tracker.onClick(view);
        togglePasswordVisibility();
    }

    private void onLoginClicked(View view) {
        Tracker.onClick(view);
        attemptLogin();
    }

    private void onSendCodeClicked(View view) {
        Tracker.onClick(view);
        sendVerifyCode();
    }

    private void onCloseLoginClicked(View view) {
        Tracker.onClick(view);
        onBackClicked();
    }

    /**
     * Reads a boolean extra from the host activity's intent, defaulting to true when the extra is
     * absent; with no activity or no intent it returns false, so the close control is hidden.
     */
    private boolean isCloseAllowed() {
        if (getActivity() == null) {
            return false;
        }
        if (getActivity().getIntent() == null) {
            return false;
        }
        return getActivity().getIntent().getBooleanExtra(SceneTimeLeft.xorDecode(""), true);
    }

    private void setupPrivacyText() {
        SpannableString spannableText = CommonUtils.buildLinkedText(
                requireActivity(),
                App.getContext().getString(R.string.user_privacy),
                ContextCompat.getColor(App.getContext(), R.color.text_label_normal));
        privacyCheckBox.setText(spannableText);
        privacyCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        // A plain LinkMovementMethod alone would not keep link taps from also toggling the box, so
        // touches are filtered here first.
        privacyCheckBox.setOnTouchListener(LoginFragment::onPrivacyTouch);
    }

    // Touches on the label text go to its link spans instead of toggling the checkbox.
    private static boolean onPrivacyTouch(View view, MotionEvent motionEvent) {
        if (view instanceof CheckBox) {
            MovementMethod method;
            CheckBox checkbox = (CheckBox) view;
            method = checkbox.getMovementMethod();
            if (method != null && checkbox.getText() instanceof Spannable) {
                // Only ACTION_DOWN touches whose x lies beyond the view's measured height are
                // offered to the links, treating the left edge as a square box: with a height of
                // 48 px, a tap at x=30 toggles the box, while a tap at x=120 goes to the link
                // spans.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && motionEvent.getX() > view.getMeasuredHeight()) {
                    boolean handledFlag = method.onTouchEvent(checkbox, (Spannable) checkbox.getText(), motionEvent);
                    if (handledFlag) {
                        // When a link took the press, the event becomes CANCEL before the checkbox
                        // handles it, so the box does not toggle.
                        motionEvent.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
            }
        }
        // Returning false lets the checkbox still process the event, which may now be cancelled.
        return false;
    }

    final void updateLoginButtonState() {
        // The watcher is attached to verifyCodeInput before loginButton is looked up, so this
        // guard covers calls made before all the views are bound.
        if (phoneInput == null || verifyCodeInput == null || loginButton == null) {
            return;
        }
        String phoneNum = phoneInput.getText().toString();
        String verifyCode = verifyCodeInput.getText().toString();
        // Only checks that both fields are non-empty; phone format and privacy consent are checked
        // later in attemptLogin. For example, phone "138" with code "1" enables the button at
        // alpha 1, and clearing either field dims it to 0.4 and disables it.
        boolean isEnabled = !TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(verifyCode);
        if (isEnabled) {
            loginButton.setAlpha(1f);
            loginButton.setEnabled(true);
        } else {
            loginButton.setAlpha(0.4f);
            loginButton.setEnabled(false);
        }
    }

    private void onBackClicked() {
        // Close only goes back when hosted in LoginActivity; in any other host it does nothing.
        if (!(requireActivity() instanceof LoginActivity)) {
            return;
        }
        requireActivity().onBackPressed();
    }

    private void sendVerifyCode() {
        if (!validatePhone()) {
            return;
        }
        // The button stays disabled until the result callback re-enables it, which blocks
        // duplicate requests while one is in flight.
        sendCodeButton.setEnabled(false);
        CommonUtils.showLoading(requireActivity());
        UserManager.getInstance().sendVerifyCode(phoneInput.getText().toString(), this::onSendVerifyCodeResult);
    }

    private void onSendVerifyCodeResult(Boolean success, Exception e) {
        // The result can arrive after the fragment is detached, so the button is re-enabled only
        // while a context and the button still exist; the loading indicator is hidden in every
        // case.
        if (getContext() != null && sendCodeButton != null) {
            sendCodeButton.setEnabled(true);
        }
        CommonUtils.hideLoading();
        if (!success) {
            CommonUtils.handleRequestError(e);
            return;
        }
        // Resetting to 60 before the first message makes every new code restart a full countdown.
        countdownSeconds = 60;
        // The first tick is sent at once; any further ticks depend on how the countdown handler
        // reacts to this message.
        handler.sendEmptyMessage(WHAT_COUNTDOWN);
        ToastUtils.showToastRes(R.string.verify_code_send_success);
    }

    private boolean validatePhone() {
        String phoneNum = phoneInput.getText().toString();
        // Empty input and input that fails the decoded prefix pattern each show their own toast
        // and block the request.
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.showToastRes(R.string.username_is_empty_hint);
            return false;
        }
        if (!CommonUtils.matchesWithPrefix(SceneTimeLeft.xorDecode(""), phoneNum)) {
            ToastUtils.showToastRes(R.string.phone_invalidate);
            return false;
        }
        return true;
    }

    private void togglePasswordVisibility() {
        if (passwordInput == null) {
            return;
        }
        // The tag works only as a flag, null for masked and non-null for visible; it is flipped
        // first and then read to choose the transformation and icon.
        if (passwordInput.getTag() == null) {
            passwordInput.setTag(WidgetPinHelper.xorDecode(""));
        } else {
            passwordInput.setTag(null);
        }
        if (passwordInput.getTag() == null) {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            hidePwdIcon.setImageResource(R.drawable.icon_hide_password);
        } else {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            hidePwdIcon.setImageResource(R.drawable.icon_show_password);
        }
        // Swapping the transformation method can move the cursor, so it is placed back at the end
        // of the text.
        passwordInput.setSelection(passwordInput.getText().length());
    }

    /**
     * Checks run in order: phone format, then privacy consent, then a non-empty code. Without
     * consent, the dialog's confirm button ticks the box and calls this method again.
     */
    private void attemptLogin() {
        String phoneNum = phoneInput.getText().toString();
        if (!validatePhone()) {
            return;
        }
        if (!privacyCheckBox.isChecked()) {
            showPrivacyDialog();
            return;
        }
        String verifyCode = verifyCodeInput.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showToastRes(R.string.verify_code_is_empty_hint);
            return;
        }
        UserManager.getInstance().login(phoneNum, verifyCode, new LoginCallback(this));
    }

    private void showPrivacyDialog() {
        // Same linked privacy text as the checkbox label, but tinted with colorPrimary.
        SpannableString descSpannable = CommonUtils.buildLinkedText(
                requireActivity(),
                App.getContext().getString(R.string.user_privacy),
                ContextCompat.getColor(requireActivity(), R.color.colorPrimary));
        // Disagree has no listener, so it only closes the dialog and the box stays unchecked.
        CommonDialogFragment
                .newInstance()
                .setDescSpannable(descSpannable)
                .setConfirmText(getString(R.string.common_agree_and_login))
                .setConfirmListener(this::onAgreeAndLoginClicked)
                .setCancelText(getString(R.string.common_disagree))
                .showSafely(requireActivity().getSupportFragmentManager());
    }

    private void onAgreeAndLoginClicked(View view) {
        Tracker.onClick(view);
        privacyCheckBox.setChecked(true);
        attemptLogin();
    }

    /**
     * The HUD cannot be cancelled by the user; only hideProgress removes it.
     */
    final void showProgress() {
        progressHud = KProgressHUD.create(requireActivity())
                .setCancellable(false)
                .show();
    }

    final void hideProgress() {
        // Does nothing if no HUD was created or it is already gone.
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    /**
     * Clears the inputs, asks the settings store to fetch the server config with no callback,
     * opens the main screen, and finishes the host activity.
     */
    final void onLoginSucceeded() {
        phoneInput.setText("");
        passwordInput.setText("");
        ToastUtils.showToastRes(R.string.login_succeed);
        ManagerRegistry.getSettingsStore().fetchServerConfig(null);
        MainActivity.startActivity(requireActivity());
        CommonUtils.finishSafely(requireActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending countdown messages keeps the handler from working on this fragment
        // after it is destroyed.
        handler.removeMessages(WHAT_COUNTDOWN);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }
}
