package com.melrivik.android.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melrivik.android.R;
import com.melrivik.android.newpackge.fragment.ImportSubjectFragment;

/** Imports a subject file found on the device (ImportSubjectFragment), opened from a subject link with the subject's id. */
public class ImportSubjectActivity extends BaseFragmentActivity {
    private static final String EXTRA_SUBJECT_ID = "subject_id";

    public static void start(Activity activity, String subjectId) {
        Intent intent = new Intent(activity, ImportSubjectActivity.class);
        intent.putExtra(EXTRA_SUBJECT_ID, subjectId);
        activity.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.import_subject_title);
    }

    @Override
    public Fragment createContentFragment() {
        return ImportSubjectFragment.newInstance(getIntent().getStringExtra(EXTRA_SUBJECT_ID));
    }

    /** The page's requests (folder access, the deep scan's file) are the activity's: their results go to the page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }
}
