/*
 * Opens the points screen: a titled frame hosting a fresh PointsFragment, started from any Context
 * with no extras.
 */
package com.melrivik.android.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melrivik.android.R;
import com.melrivik.android.fragment.PointsFragment;

public class PointsActivity extends BaseFragmentActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, PointsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_points);
    }

    @Override
    public Fragment createContentFragment() {
        return PointsFragment.newInstance();
    }
}
