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
import com.melrivik.android.newpackge.fragment.CurrentLearningFragment;
import com.melrivik.android.newpackge.fragment.SubjectCatalog;

/**
 * The subjects screen: the subject being learned, its stage tests and the recent subjects (CurrentLearningFragment),
 * and the catalogue to choose a subject from (SubjectCatalog), which showSubjectPicker (or the title bar's add button)
 * puts over it; back returns to the first. Choosing or switching a subject finishes the screen.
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
        showSubjectPicker();
    }

    public void showSubjectPicker() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = fragmentManager.findFragmentById(R.id.fragment_container);
        if (current != null) {
            transaction.hide(current);
        }
        transaction.add(R.id.fragment_container, new SubjectCatalog())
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
