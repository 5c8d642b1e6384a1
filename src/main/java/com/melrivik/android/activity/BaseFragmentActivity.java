/*
 * BaseFragmentActivity is a template activity with a shared title bar and one fragment container.
 * onCreate sets the common layout, runs the onPreCreate hook, finishes if shouldRequireLogin
 * returns false, and styles the title bar from the hook results. It then sets the title and
 * commits createContentFragment into the container, allowing state loss. All hooks run inside
 * super.onCreate, so subclass fields assigned after that call are not yet set when the hooks run.
 */
package com.melrivik.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;

import java.util.List;

public abstract class BaseFragmentActivity extends BaseActivity {
    private TextView titleView;
    private ImageView rightMenuView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every view id looked up below.
        setContentView(R.layout.activity_base_fragment);
        onPreCreate(savedInstanceState);
        // A false result finishes before views are bound, so titleView and rightMenuView stay null
        // and the setters below do nothing.
        if (!shouldRequireLogin()) {
            finish();
            return;
        }

        // A hidden title bar takes precedence, so useColoredTitleBar is consulted only when the
        // bar is visible.
        if (isTitleBarHidden()) {
            findViewById(R.id.common_title_bar).setVisibility(View.GONE);
        } else if (useColoredTitleBar()) {
            findViewById(R.id.common_title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.base_background));
            findViewById(R.id.title_line).setVisibility(View.GONE);
        }

        // When false, the back view keeps its layout default and has no click handler.
        if (showBackButton()) {
            ImageView ivBack = findViewById(R.id.iv_back);
            ivBack.setImageResource(R.drawable.icon_arrow_left);
            ivBack.setOnClickListener(this::onBackClick);
        }
        titleView = findViewById(R.id.common_title);
        // getTitleText is read only once here; later changes go through setTitle.
        titleView.setText(getTitleText());
        rightMenuView = findViewById(R.id.common_right_menu);

        // load fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, createContentFragment())
                .commitAllowingStateLoss();
    }

    private void onBackClick(View view) {
        Tracker.onClick(view);
        onBackPressed();
    }

    protected String getTitleText() {
        return "";
    }

    protected boolean showBackButton() {
        return true;
    }

    protected boolean isTitleBarHidden() {
        return false;
    }

    protected boolean useColoredTitleBar() {
        return false;
    }

    protected void onPreCreate(Bundle savedInstanceState) {
    }

    protected boolean shouldRequireLogin() {
        return true;
    }

    public abstract Fragment createContentFragment();

    /**
     * The guard covers calls before onCreate binds the view and screens finished by the login
     * check.
     */
    public void setTitle(String title) {
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
    }

    protected void hideRightMenu() {
        if (rightMenuView == null) {
            return;
        }
        rightMenuView.setVisibility(View.GONE);
    }

    protected void setRightMenuIcon(int resId) {
        if (rightMenuView == null) {
            return;
        }
        rightMenuView.setImageResource(resId);
    }

    protected void setRightMenuTint(int resId) {
        if (rightMenuView == null) {
            return;
        }
        // resId here is a colour resource applied as a tint, not a drawable.
        rightMenuView.setColorFilter(ContextCompat.getColor(this, resId));
    }

    protected void setRightMenuClickListener(View.OnClickListener listener) {
        if (rightMenuView == null) {
            return;
        }
        rightMenuView.setOnClickListener(listener);
    }

    protected void hideTitleLine() {
        // There is no null guard, so this must run after onCreate has set the layout.
        findViewById(R.id.title_line).setVisibility(View.GONE);
    }

    /**
     * Returns the first fragment that is not Glide's request-manager fragment. Both an empty list
     * and a list holding only Glide fragments give null.
     */
    protected Fragment getCurrentFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments.isEmpty()) {
            return null;
        }
        for (Fragment it : fragments) {
            if (it instanceof SupportRequestManagerFragment) {
                continue;
            }
            return it;
        }
        return null;
    }
}
