/*
 * ActivitiesH5Activity shows a web page in an H5Fragment. Its link and title travel as intent
 * extras written by start and read back by getTitleText and createContentFragment. On top of the
 * base layout it inflates a points panel. The panel shows the total points, fetched
 * asynchronously, and its button opens the feedback page.
 */
package com.melrivik.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.fragment.H5Fragment;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.model.api.RoomState;
import com.melrivik.android.utils.VibrateUtils;

public class ActivitiesH5Activity extends BaseFragmentActivity {
    public static void start(Context context, String link, String title) {
        Intent intent = new Intent(context, ActivitiesH5Activity.class);
        // These extra keys must match the ones read in getTitleText and createContentFragment, or
        // the title and link arrive as null.
        intent.putExtra(VibrateUtils.xorDecode(""), title);
        intent.putExtra(RoomState.decodeXorString(""), link);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating into the content root adds the panel as another child over the base layout set
        // by super.onCreate.
        ViewGroup parent = getWindow().getDecorView().findViewById(android.R.id.content);
        getLayoutInflater().inflate(R.layout.partial_reward_points, parent);
        TextView tvCommonPoints = findViewById(R.id.tv_current_points);
        // The points callback can arrive after the screen has closed, which is why updatePoints
        // checks for destruction first.
        ManagerRegistry.getStatisticsStore()
                .fetchTotalPoints((points, e) -> updatePoints(tvCommonPoints, points, e));
        findViewById(R.id.btn_reward_points).setOnClickListener(this::onRewardPointsClick);
    }

    private void updatePoints(TextView tvCommonPoints, Integer points, Exception e) {
        // This skips updating views of an activity that is already destroyed.
        if (isDestroyed()) {
            return;
        }
        // The points value is formatted into the current_have_points string resource.
        tvCommonPoints.setText(getString(R.string.current_have_points, String.valueOf(points)));
    }

    private void onRewardPointsClick(View view) {
        Tracker.onClick(view);
        H5Activity.openFeedback(this);
    }

    @Override
    protected String getTitleText() {
        // This is called from BaseFragmentActivity.onCreate, where the launching intent is already
        // available.
        return getIntent().getStringExtra(VibrateUtils.xorDecode(""));
    }

    @Override
    public Fragment createContentFragment() {
        // The link is passed first and the title second, matching the extras written by start.
        return H5Fragment.newInstance(getIntent().getStringExtra(RoomState.decodeXorString("")), getIntent().getStringExtra(VibrateUtils.xorDecode("")));
    }
}
