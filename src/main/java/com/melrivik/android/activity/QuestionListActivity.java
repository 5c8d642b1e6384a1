/*
 * Hosts PagerHost for one knowledge point and passes it three launch values through the Intent:
 * whether all answers are marked wrong, the knowledge id and the starting position. start writes
 * them, and createContentFragment reads them back under the same keys.
 */
package com.melrivik.android.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melrivik.android.R;
import com.melrivik.android.fragment.PagerHost;

/** The questions of a knowledge point (PagerHost), opened on the one at the given position. */
public class QuestionListActivity extends BaseFragmentActivity {
    private static final String EXTRA_MARK_ALL_WRONG = "mark_all_wrong";
    private static final String EXTRA_KNOWLEDGE_ID = "knowledge_id";
    private static final String EXTRA_POSITION = "position";

    public static void start(Context context, boolean markAllWrong, String knowledgeId, int position) {
        Intent intent = new Intent(context, QuestionListActivity.class);
        intent.putExtra(EXTRA_MARK_ALL_WRONG, markAllWrong);
        intent.putExtra(EXTRA_KNOWLEDGE_ID, knowledgeId);
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.question_list_title);
    }

    @Override
    public Fragment createContentFragment() {
        Intent intent = getIntent();
        // Missing extras fall back to false and position 0, and a missing knowledge id reaches
        // PagerHost as null.
        return PagerHost.newInstance(intent.getBooleanExtra(EXTRA_MARK_ALL_WRONG, false),
                intent.getStringExtra(EXTRA_KNOWLEDGE_ID), intent.getIntExtra(EXTRA_POSITION, 0));
    }
}
