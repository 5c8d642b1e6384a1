package com.melrivik.android.newpackge.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.activity.BaseFragmentActivity;
import com.melrivik.android.fragment.AddSubjectFragment;
import com.melrivik.android.fragment.SubjectPickerFragment;
import com.melrivik.android.newpackge.fragment.CurrentLearningFragment;
import com.melrivik.android.newpackge.fragment.SubjectCatalog;

/**
 * The subjects screen: the subject being learned, its stage tests and the recent subjects (CurrentLearningFragment).
 * Over it go the catalogue to choose a subject from (SubjectCatalog, showSubjectPicker), the carousel of subjects to add
 * (AddSubjectFragment, the title bar's add button) and the user's own subjects (SubjectPickerFragment, from the current
 * subject's card); back returns to the first. Choosing or switching a subject finishes the screen.
 */
public class NewSubjectListActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, NewSubjectListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightMenuIcon(R.drawable.icon_add_subject);
        setRightMenuClickListener(this::onAddSubjectClick);
    }

    private void onAddSubjectClick(View v) {
        Tracker.onClick(v);
        showPage(new AddSubjectFragment());
    }

    public void showSubjectPicker() {
        showPage(new SubjectCatalog());
    }

    public void showOwnedSubjects() {
        showPage(new SubjectPickerFragment());
    }

    private void showPage(Fragment page) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = fragmentManager.findFragmentById(R.id.fragment_container);
        if (current != null) {
            transaction.hide(current);
        }
        transaction.add(R.id.fragment_container, page)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.subject_list_title);
    }

    @Override
    public Fragment createContentFragment() {
        return CurrentLearningFragment.newInstance(CurrentLearningFragment.TYPE_DEFAULT);
    }
}
