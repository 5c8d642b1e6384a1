/*
 * start puts the match and score into the Intent as Serializable extras, and createContentFragment
 * casts them back under the same keys.
 */
package com.melrivik.android.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melrivik.android.fragment.ResultFragment;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.model.learn.ScoreResultFinal;

/**
 * The result of a finished round: hosts ResultFragment with the room's match and its final score.
 */
public class ResultActivityV2 extends BaseFragmentActivity {
    private static final String EXTRA_MATCH = "match";
    private static final String EXTRA_SCORE = "score";

    public static void start(Activity activity, OnlineMatch match, ScoreResultFinal score) {
        activity.startActivity(new Intent(activity, ResultActivityV2.class)
                .putExtra(EXTRA_MATCH, match)
                .putExtra(EXTRA_SCORE, score));
    }

    @Override
    public Fragment createContentFragment() {
        // The casts rely on the extras having been written by start; a missing extra gives null,
        // which is passed on unchanged.
        return ResultFragment.newInstance((OnlineMatch) getIntent().getSerializableExtra(EXTRA_MATCH),
                (ScoreResultFinal) getIntent().getSerializableExtra(EXTRA_SCORE));
    }
}
