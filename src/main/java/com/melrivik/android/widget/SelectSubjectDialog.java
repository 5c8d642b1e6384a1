/*
 * Shows a list of subjects in a dialog fragment that cannot be cancelled, with close and logout
 * buttons. Callers set the subjects and listeners through the chained setters, then call
 * showDialog. onStart sizes the window, onCreateView hides the title, and onViewCreated wires the
 * buttons and binds the list to a SubjectAdapter. Tapping a subject stores it as the current
 * subject in UserManager, refreshes the rows and reports it without closing the dialog. Logout
 * closes the dialog and then reports true.
 */
package com.melrivik.android.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melrivik.android.R;
import com.melrivik.android.adapter.SubjectAdapter;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.api.LoginBody;
import com.melrivik.android.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectSubjectDialog extends DialogFragment {

    /**
     * The same list is handed to the adapter in onViewCreated, so subjects should be set before
     * the dialog is shown.
     */
    private final List<SubjectModel> subjects = new ArrayList<>();
    private ResultCallback<SubjectModel> subjectSelectedListener;
    private ResultCallback<Boolean> logoutListener;
    private SubjectAdapter adapter;
    private RecyclerView subjectRecycler;

    /**
     * Copies the entries, so later changes to the caller's list do not reach the dialog; an empty
     * list gives an empty dialog.
     */
    public SelectSubjectDialog setSubjects(List<SubjectModel> subjects) {
        this.subjects.clear();
        this.subjects.addAll(subjects);
        return this;
    }

    public SelectSubjectDialog setOnSubjectSelectedListener(ResultCallback<SubjectModel> subjectSelectedListener) {
        this.subjectSelectedListener = subjectSelectedListener;
        return this;
    }

    public SelectSubjectDialog setOnLogoutListener(ResultCallback<Boolean> listener) {
        this.logoutListener = listener;
        return this;
    }

    public static SelectSubjectDialog newInstance() {
        return new SelectSubjectDialog();
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, LoginBody.decodeXorString(""));
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Back presses and outside taps do not close the dialog, so the user leaves through
            // the close or logout button.
            dialog.setCancelable(false);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // The width is the screen width minus 32dp of total margin; for example, a 1080px
                // screen at density 3 gives 1080 - 96 = 984px.
                int width = CommonUtils.getScreenWidth() - CommonUtils.dpToPx(activity, 32.0F);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Hides the dialog's title area so only the inflated layout shows.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.widget_select_subject_layout, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.dialog_close).setOnClickListener(this::onCloseClick);
        view.findViewById(R.id.dialog_logout).setOnClickListener(this::onLogoutClick);

        subjectRecycler = view.findViewById(R.id.subject_rcv);
        subjectRecycler.setLayoutManager(new LinearLayoutManager(view.getContext()));

        adapter = new SubjectAdapter(R.layout.item_select_subject_layout, subjects);
        adapter.setOnItemClickListener(this::onSubjectItemClick);
        subjectRecycler.setAdapter(adapter);
    }

    private void onCloseClick(View view) {
        Tracker.onClick(view);
        dismissAllowingStateLoss();
    }

    /**
     * Dismisses first and then reports true, so the logout listener runs while the dialog is
     * already closing.
     */
    private void onLogoutClick(View view) {
        Tracker.onClick(view);
        dismissAllowingStateLoss();
        if (logoutListener != null) {
            logoutListener.onResult(true, null);
        }
    }

    /**
     * The position indexes the dialog's own subjects list. The chosen subject becomes current,
     * every row is redrawn, and the dialog stays open.
     */
    private void onSubjectItemClick(BaseQuickAdapter adapter, View view, int position) {
        UserManager.getInstance().setCurrentSubject(subjects.get(position));
        this.adapter.notifyDataSetChanged();
        if (subjectSelectedListener != null) {
            subjectSelectedListener.onResult(subjects.get(position), null);
        }
    }
}
