package com.melrivik.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
    private boolean cancelable = false;
    private String cancelText;
    private View.OnClickListener cancelListener;
    private String confirmText;
    private View.OnClickListener confirmListener;
    private int descBackground = -1;
    private SpannableString descSpannable;
    private String descText;
    private int descPadding = -1;
    private View.OnClickListener dismissListener;
    private boolean dismissOnConfirm = true;
    private ResultCallback<Dialog> dialogCallback;
    private ResultCallback<Pair<CommonDialogFragment, EditText>> inputCallback;
    private boolean showCancel = true;
    private boolean showEditText = false;
    private boolean showTips = false;
    private String tipsText;
    private String titleText;

    @Override // com.melrivik.android.fragment.BaseDialogFragment
    protected int getGravity() {
        return 17;
    }

    @Override // com.melrivik.android.fragment.BaseDialogFragment
    public int getLayoutId() {
        return R.layout.fragment_common_dialog_layout;
    }

    public static CommonDialogFragment newInstance() {
        return new CommonDialogFragment();
    }

    public CommonDialogFragment showSafely(FragmentManager fragmentManager) {
        try {
            show(fragmentManager, SceneTimeLeft.xorDecode(""));
            return this;
        } catch (Exception e) {
            e.printStackTrace();
            return this;
        }
    }

    public CommonDialogFragment setTitle(String str) {
        this.titleText = str;
        return this;
    }

    public CommonDialogFragment setDesc(String str) {
        this.descText = str;
        return this;
    }

    public CommonDialogFragment setDescSpannable(SpannableString spannableString) {
        this.descSpannable = spannableString;
        return this;
    }

    public CommonDialogFragment setConfirmListener(View.OnClickListener onClickListener) {
        this.confirmListener = onClickListener;
        return this;
    }

    public CommonDialogFragment setCancelListener(View.OnClickListener onClickListener) {
        this.cancelListener = onClickListener;
        return this;
    }

    public CommonDialogFragment setConfirmText(String str) {
        this.confirmText = str;
        return this;
    }

    public CommonDialogFragment setCancelText(String str) {
        this.cancelText = str;
        return this;
    }

    public CommonDialogFragment setDialogCancelable(boolean z) {
        this.cancelable = z;
        return this;
    }

    public CommonDialogFragment setShowCancel(boolean z) {
        this.showCancel = z;
        return this;
    }

    public CommonDialogFragment setDescPadding(int i) {
        this.descPadding = i;
        return this;
    }

    public CommonDialogFragment setDescBackground(int i) {
        this.descBackground = i;
        return this;
    }

    public CommonDialogFragment setDismissListener(View.OnClickListener onClickListener) {
        this.dismissListener = onClickListener;
        return this;
    }

    public CommonDialogFragment setDismissOnConfirm(boolean z) {
        this.dismissOnConfirm = z;
        return this;
    }

    public CommonDialogFragment setTipsText(String str) {
        this.tipsText = str;
        return this;
    }

    public CommonDialogFragment setShowTips(boolean z) {
        this.showTips = z;
        return this;
    }

    public CommonDialogFragment setDialogCallback(ResultCallback<Dialog> resultCallback) {
        this.dialogCallback = resultCallback;
        return this;
    }

    public CommonDialogFragment setInputCallback(ResultCallback<Pair<CommonDialogFragment, EditText>> resultCallback) {
        this.inputCallback = resultCallback;
        return this;
    }

    public CommonDialogFragment setShowEditText(boolean z) {
        this.showEditText = z;
        return this;
    }

    public CommonDialogFragment setConfirmEnabled(boolean z) {
        if (getView() == null) {
            return this;
        }
        TextView textView = (TextView) getView().findViewById(R.id.confirm);
        textView.setEnabled(z);
        textView.setAlpha(z ? 1.0f : 0.6f);
        return this;
    }

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(this.cancelable);
            dialog.setCancelable(this.cancelable);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        TextView textView = (TextView) view.findViewById(R.id.title);
        if (!TextUtils.isEmpty(this.titleText)) {
            textView.setText(this.titleText);
        } else {
            textView.setVisibility(8);
        }
        TextView textView2 = (TextView) view.findViewById(R.id.desc);
        SpannableString spannableString = this.descSpannable;
        if (spannableString != null) {
            textView2.setText(spannableString);
            textView2.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView2.setText(this.descText);
        }
        int i = this.descBackground;
        if (i != -1) {
            textView2.setBackgroundResource(i);
        }
        int i2 = this.descPadding;
        if (i2 > 0) {
            textView2.setPadding(i2, i2, i2, i2);
        }
        TextView textView3 = (TextView) view.findViewById(R.id.confirm);
        textView3.setText(this.confirmText);
        textView3.setOnClickListener(v -> onConfirmClick(v));
        TextView textView4 = (TextView) view.findViewById(R.id.cancel);
        if (!this.showCancel) {
            textView4.setVisibility(8);
        } else {
            textView4.setText(this.cancelText);
            textView4.setOnClickListener(v -> onCancelClick(v));
        }
        TextView textView5 = (TextView) view.findViewById(R.id.tips);
        if (!this.showTips) {
            textView5.setVisibility(8);
        } else {
            textView5.setOnClickListener(v -> onTipsClick(v));
            textView5.setText(this.tipsText);
            textView5.setVisibility(0);
        }
        EditText editText = (EditText) view.findViewById(R.id.edit_content);
        if (this.showEditText) {
            ResultCallback<Pair<CommonDialogFragment, EditText>> resultCallback = this.inputCallback;
            if (resultCallback != null) {
                resultCallback.onResult(Pair.create(this, editText), null);
            }
            editText.setVisibility(0);
        }
    }

    private void onConfirmClick(View view) {
        Tracker.onClick(view);
        View.OnClickListener onClickListener = this.confirmListener;
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
        if (this.dismissOnConfirm) {
            dismissAllowingStateLoss();
        }
    }

    private void onCancelClick(View view) {
        Tracker.onClick(view);
        View.OnClickListener onClickListener = this.cancelListener;
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
        dismissAllowingStateLoss();
    }

    private void onTipsClick(View view) {
        Tracker.onClick(view);
        ResultCallback<Dialog> resultCallback = this.dialogCallback;
        if (resultCallback != null) {
            resultCallback.onResult(getDialog(), null);
        }
    }

    @Override // com.melrivik.android.fragment.BaseDialogFragment
    protected int getDialogWidth() {
        return (int) (CommonUtils.getScreenWidth() * 0.8d);
    }

    @Override // androidx.fragment.app.DialogFragment, android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        View.OnClickListener onClickListener = this.dismissListener;
        if (onClickListener != null) {
            onClickListener.onClick(null);
        }
    }
}
