/*
 * Reusable title, description, confirm and cancel dialog, set up through chained setters that only
 * store fields. onViewCreated reads those fields once to build the views, so the setters must run
 * before the view is created. setConfirmEnabled is the exception, because it acts on the live
 * view. Button clicks go to optional listeners and then dismiss the dialog, onDismiss notifies
 * dismissListener, and onStart applies the cancelable setting to the dialog.
 */
package com.melrivik.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.learn.SceneTimeLeft;
import com.melrivik.android.utils.CommonUtils;

public class CommonDialogFragment extends BaseDialogFragment {
    /**
     * With the default of false, neither the back key nor an outside touch closes the dialog
     * unless setDialogCancelable(true) is called.
     */
    private boolean cancelable = false;
    private String cancelText;
    private View.OnClickListener cancelListener;
    private String confirmText;
    private View.OnClickListener confirmListener;
    /**
     * The value -1 means no background resource is applied.
     */
    private int descBackground = -1;
    private SpannableString descSpannable;
    private String descText;
    /**
     * Values of zero or below leave the layout's own padding in place.
     */
    private int descPadding = -1;
    private View.OnClickListener dismissListener;
    private boolean dismissOnConfirm = true;
    /**
     * Receives the Dialog when the tips text is clicked.
     */
    private ResultCallback<Dialog> dialogCallback;
    /**
     * Receives this fragment and its EditText during onViewCreated, but only when showEditText is
     * true.
     */
    private ResultCallback<Pair<CommonDialogFragment, EditText>> inputCallback;
    private boolean showCancel = true;
    private boolean showEditText = false;
    private boolean showTips = false;
    private String tipsText;
    private String titleText;

    @Override // com.melrivik.android.fragment.BaseDialogFragment
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override // com.melrivik.android.fragment.BaseDialogFragment
    public int getLayoutId() {
        return R.layout.fragment_common_dialog_layout;
    }

    public static CommonDialogFragment newInstance() {
        return new CommonDialogFragment();
    }

    /**
     * Any exception from show, such as calling it after the activity saved its state, is printed
     * and swallowed. The method returns this in both cases, so chaining continues even when
     * nothing was shown.
     */
    public CommonDialogFragment showSafely(FragmentManager fragmentManager) {
        try {
            show(fragmentManager, SceneTimeLeft.xorDecode(""));
            return this;
        } catch (Exception e) {
            e.printStackTrace();
            return this;
        }
    }

    /**
     * Like every setter here, this only stores the value; it has no visible effect after
     * onViewCreated has run.
     */
    public CommonDialogFragment setTitle(String title) {
        this.titleText = title;
        return this;
    }

    public CommonDialogFragment setDesc(String desc) {
        this.descText = desc;
        return this;
    }

    public CommonDialogFragment setDescSpannable(SpannableString descSpannable) {
        this.descSpannable = descSpannable;
        return this;
    }

    public CommonDialogFragment setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public CommonDialogFragment setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public CommonDialogFragment setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public CommonDialogFragment setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public CommonDialogFragment setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public CommonDialogFragment setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
        return this;
    }

    public CommonDialogFragment setDescPadding(int descPadding) {
        this.descPadding = descPadding;
        return this;
    }

    public CommonDialogFragment setDescBackground(int descBackground) {
        this.descBackground = descBackground;
        return this;
    }

    public CommonDialogFragment setDismissListener(View.OnClickListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public CommonDialogFragment setDismissOnConfirm(boolean dismissOnConfirm) {
        this.dismissOnConfirm = dismissOnConfirm;
        return this;
    }

    public CommonDialogFragment setTipsText(String tipsText) {
        this.tipsText = tipsText;
        return this;
    }

    public CommonDialogFragment setShowTips(boolean showTips) {
        this.showTips = showTips;
        return this;
    }

    public CommonDialogFragment setDialogCallback(ResultCallback<Dialog> dialogCallback) {
        this.dialogCallback = dialogCallback;
        return this;
    }

    public CommonDialogFragment setInputCallback(ResultCallback<Pair<CommonDialogFragment, EditText>> inputCallback) {
        this.inputCallback = inputCallback;
        return this;
    }

    public CommonDialogFragment setShowEditText(boolean showEditText) {
        this.showEditText = showEditText;
        return this;
    }

    /**
     * Before the view exists this does nothing. Inside onViewCreated the view is already attached,
     * so calls from inputCallback do take effect. A disabled button is drawn at 60% alpha.
     */
    public CommonDialogFragment setConfirmEnabled(boolean enabled) {
        if (getView() == null) {
            return this;
        }
        TextView confirmView = getView().findViewById(R.id.confirm);
        confirmView.setEnabled(enabled);
        confirmView.setAlpha(enabled ? 1.0f : 0.6f);
        return this;
    }

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The same flag controls both outside touches and the back key; it is applied in
            // onStart because the Dialog exists by then.
            dialog.setCanceledOnTouchOutside(this.cancelable);
            dialog.setCancelable(this.cancelable);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        TextView titleView = view.findViewById(R.id.title);
        // A null or empty title hides the title view completely.
        if (!TextUtils.isEmpty(this.titleText)) {
            titleView.setText(this.titleText);
        } else {
            titleView.setVisibility(View.GONE);
        }
        TextView descView = view.findViewById(R.id.desc);
        // A spannable description takes priority over descText. LinkMovementMethod makes its
        // clickable spans respond to taps.
        if (this.descSpannable != null) {
            descView.setText(this.descSpannable);
            descView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            descView.setText(this.descText);
        }
        if (this.descBackground != -1) {
            descView.setBackgroundResource(this.descBackground);
        }
        // A positive value is applied to all four sides; for example, 24 gives 24 px on each edge.
        if (this.descPadding > 0) {
            descView.setPadding(this.descPadding, this.descPadding, this.descPadding, this.descPadding);
        }
        TextView confirmView = view.findViewById(R.id.confirm);
        // A null confirmText leaves the button text empty.
        confirmView.setText(this.confirmText);
        confirmView.setOnClickListener(v -> onConfirmClick(v));
        TextView cancelView = view.findViewById(R.id.cancel);
        // A hidden cancel button has no click listener attached.
        if (!this.showCancel) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setText(this.cancelText);
            cancelView.setOnClickListener(v -> onCancelClick(v));
        }
        TextView tipsView = view.findViewById(R.id.tips);
        if (!this.showTips) {
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setOnClickListener(v -> onTipsClick(v));
            tipsView.setText(this.tipsText);
            tipsView.setVisibility(View.VISIBLE);
        }
        EditText editText = view.findViewById(R.id.edit_content);
        // The callback runs before the EditText is made visible, and only when the input is
        // enabled.
        if (this.showEditText) {
            if (this.inputCallback != null) {
                this.inputCallback.onResult(Pair.create(this, editText), null);
            }
            editText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener runs before any dismissal. With dismissOnConfirm set to false the dialog stays
     * open, for example so that the listener can check the input.
     */
    private void onConfirmClick(View view) {
        Tracker.onClick(view);
        if (this.confirmListener != null) {
            this.confirmListener.onClick(view);
        }
        if (this.dismissOnConfirm) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Cancel always dismisses the dialog, after the optional listener has run.
     */
    private void onCancelClick(View view) {
        Tracker.onClick(view);
        if (this.cancelListener != null) {
            this.cancelListener.onClick(view);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Tapping the tips text does not dismiss the dialog.
     */
    private void onTipsClick(View view) {
        Tracker.onClick(view);
        if (this.dialogCallback != null) {
            this.dialogCallback.onResult(getDialog(), null);
        }
    }

    @Override // com.melrivik.android.fragment.BaseDialogFragment
    protected int getDialogWidth() {
        // The dialog takes 80% of the screen width; for example, a 1080 px screen gives 864 px.
        return (int) (CommonUtils.getScreenWidth() * 0.8d);
    }

    @Override // androidx.fragment.app.DialogFragment, android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (this.dismissListener != null) {
            this.dismissListener.onClick(null);
        }
    }
}
