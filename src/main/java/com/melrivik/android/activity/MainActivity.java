/*
 * Hosts the main screen: a four-tab bottom bar whose tabs swap fragments in one container.
 * onCreate binds the bar, restores or picks a tab, fetches server config for an upgrade check,
 * routes launch intents and subscribes to PostRepository to show or hide the post tab. Every tab
 * change goes through selectTab, which repaints the whole bar and, only when the index changes,
 * calls showFragment to hide the added tab fragments and show or add the one for the tag. The tab
 * index and a handled flag survive recreation, and a flag on the intent makes onResume check the
 * clipboard for a room invite.
 */
package com.melrivik.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.fragment.ReviewFragment;
import com.melrivik.android.fragment.PostListFragment;
import com.melrivik.android.fragment.CalendarRemindFragment;
import com.melrivik.android.fragment.HomeFragment;
import com.melrivik.android.fragment.StatisticFragment;
import com.melrivik.android.fragment.QuickFeedbackFragment;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.model.api.ServerConfig;
import com.melrivik.android.sync.PostRepository;
import com.melrivik.android.newpackge.activity.NewSubjectListActivity;
import com.melrivik.android.utils.DeepLinkHandler;
import com.melrivik.android.utils.ToastUtils;
import com.melrivik.android.utils.VibrateUtils;
import com.melrivik.android.utils.WidgetPinHelper;
import com.melrivik.android.utils.Strings;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.ApplicationInitializer;
import com.melrivik.android.utils.EventReporter;
import com.melrivik.android.utils.RoomInviteDetector;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends BaseActivity {

    private static final String KEY_TAB_EXTRA = WidgetPinHelper.xorDecode("");
    private static final String KEY_TAB_INDEX = VibrateUtils.xorDecode("");
    private static final String KEY_ACTION_NAME = WidgetPinHelper.xorDecode("");
    private static final String KEY_INTENT_EXTRA = VibrateUtils.xorDecode("");
    public static final String KEY_EXTRA = WidgetPinHelper.xorDecode("");

    /**
     * Launches this activity. When the caller is SplashActivity and its intent carries a data Uri
     * whose scheme matches, that Uri is copied onto the new intent as an extra; otherwise the
     * intent has no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        if (context instanceof SplashActivity) {
            SplashActivity splashActivity = (SplashActivity) context;
            if (splashActivity.getIntent() != null && splashActivity.getIntent().getData() != null) {
                Uri uri = splashActivity.getIntent().getData();
                if (VibrateUtils.xorDecode("").equals(uri.getScheme())) {
                    intent.putExtra(WidgetPinHelper.xorDecode(""), uri);
                }
            }
        }
        context.startActivity(intent);
    }

    private LinearLayout navPostLayout;

    /**
     * Parallel arrays indexed by tab position 0 to 3, filled in bindViews; selectTab loops over
     * labelViews.length and reads the others at the same index.
     */
    private final int[] iconResIds = new int[4];
    private final int[] iconSelectedResIds = new int[4];
    private final String[] titles = new String[4];
    private final TextView[] labelViews = new TextView[4];
    private final ImageView[] iconViews = new ImageView[4];

    /**
     * -1 means no tab chosen yet. When a saved index is restored in initViews, the following
     * selectTab call repaints the bar but returns before showing a fragment, because the index has
     * not changed.
     */
    private int selectedIndex = -1;

    /**
     * The tags hideAllFragments walks; a tab fragment added under any other tag would not be
     * hidden.
     */
    private final List<String> fragmentTags = Arrays.asList(VibrateUtils.xorDecode(""),
            WidgetPinHelper.xorDecode(""), VibrateUtils.xorDecode(""), WidgetPinHelper.xorDecode(""));

    private final String TAG_STATISTICS = VibrateUtils.xorDecode("");
    private final String TAG_BOOK = WidgetPinHelper.xorDecode("");
    private final String TAG_POST = VibrateUtils.xorDecode("");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView, since bindViews and the listener setup look views up by id.
        initViews(savedInstanceState);
        // the main screen opens signed in: look for a room invitation on the clipboard when it shows
        markLoginRequested();

        ManagerRegistry.getSettingsStore()
                .fetchServerConfig(this::onServerConfig);

        // Passes the saved state, not the intent extras. On a fresh start it is null, so the
        // tab-index and already-handled checks are skipped and only deep links and the intent's
        // action run.
        handleIntent(savedInstanceState);
        WidgetPinHelper.requestPinWidget(false);

        ApplicationInitializer.initialize();

        // Subscribed after initViews has set navPostLayout; setNavPostVisible still tolerates a
        // null layout.
        observePostTabVisibility();
    }

    /**
     * Result of fetchServerConfig. The error is ignored and a null config skips the upgrade check.
     */
    private void onServerConfig(ServerConfig config, Exception ignored) {
        if (config == null) {
            return;
        }

        CommonUtils.checkAppUpgrade(this, config.android_client, true);
    }


    private void observePostTabVisibility() {
        // The value is read on an io thread and applied on the main thread, where views may be
        // changed; errors are only printed.
        PostRepository.getInstance().observeVisible()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setNavPostVisible, Throwable::printStackTrace);
    }

    private void setNavPostVisible(Boolean visible) throws Exception {
        if (navPostLayout == null) {
            return;
        }
        navPostLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so handleIntent and the next onResume read the new intent. Its
        // extras then act as the bundle, so a tab index among them selects that tab.
        setIntent(intent);
        Bundle extras = intent.getExtras();
        handleIntent(extras);
        // Sets the flag again so the next onResume checks the clipboard for an invite.
        markLoginRequested();
    }

    /**
     * Order matters: a tab index is applied first. A deep link that DeepLinkHandler consumes then
     * ends processing. Only after that is a named action read from the intent, and an empty one
     * ends it.
     */
    private void handleIntent(Bundle bundle) {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (bundle != null) {
            int tabIndex = bundle.getInt(VibrateUtils.xorDecode(""), -1);
            if (tabIndex > -1) {
                selectTab(tabIndex);
            }
        }

        DeepLinkHandler deepLinkHandler = DeepLinkHandler.getInstance();
        if (deepLinkHandler.handleIntent(this, bundle)) {
            return;
        }

        String action = intent.getStringExtra(WidgetPinHelper.xorDecode(""));
        if (TextUtils.isEmpty(action)) {
            return;
        }

        intent.removeExtra(VibrateUtils.xorDecode(""));
        // Skip actions already handled before the activity was recreated
        if (bundle != null && bundle.getBoolean(WidgetPinHelper.xorDecode(""), false)) {
            return;
        }

        // Reported only for actions that got past the checks above.
        EventReporter.sendPlainSignal();

        if (VibrateUtils.xorDecode("").equals(action)) {
            NewSubjectListActivity.start(this);
        } else if (WidgetPinHelper.xorDecode("").equals(action)) {
            String subjectId = intent.getStringExtra(VibrateUtils.xorDecode(""));
            String subjectName = intent.getStringExtra(WidgetPinHelper.xorDecode(""));
            // Both subject id and name must be present, though only the id is passed to
            // KnowledgeListActivity.
            if (TextUtils.isEmpty(subjectId) || TextUtils.isEmpty(subjectName)) {
                return;
            }

            KnowledgeListActivity.start(this, subjectId, null);
        }
    }


    private void initViews(Bundle savedInstanceState) {

        bindViews();

        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt(WidgetPinHelper.xorDecode(""), -1);
        }

        // Falls back to the first tab when nothing was saved. For example, a saved 2 reopens
        // statistics, and -1 opens home.
        selectTab(selectedIndex > -1 ? selectedIndex : 0);

        LinearLayout navHomeLayout = findViewById(R.id.nav_menu_home);
        navHomeLayout.setOnClickListener(this::onHomeClick);

        LinearLayout navBookLayout = findViewById(R.id.nav_menu_book);
        navBookLayout.setOnClickListener(this::onBookClick);

        LinearLayout navStatisticsLayout = findViewById(R.id.nav_menu_statistics);
        navStatisticsLayout.setOnClickListener(this::onStatisticsClick);

        // Kept in a field, unlike the other nav layouts, because setNavPostVisible toggles its
        // visibility later.
        navPostLayout = findViewById(R.id.nav_menu_post);
        navPostLayout.setOnClickListener(this::onPostClick);
    }

    /**
     * Each nav click reports the view to Tracker, then selects a fixed tab index matching the
     * order set in bindViews.
     */
    private void onHomeClick(View v) {
        Tracker.onClick(v);
        selectTab(0);
    }

    private void onBookClick(View v) {
        Tracker.onClick(v);
        selectTab(1);
    }

    private void onStatisticsClick(View v) {
        Tracker.onClick(v);
        selectTab(2);
    }

    private void onPostClick(View v) {
        Tracker.onClick(v);
        selectTab(3);
    }

    /**
     * The index order here fixes the tab order everywhere: 0 home, 1 book, 2 statistics, 3 post.
     * The click handlers, selectTab's branches and findOrCreateFragment all follow it.
     */
    private void bindViews() {
        labelViews[0] = findViewById(R.id.nav_menu_home_text);
        labelViews[1] = findViewById(R.id.nav_menu_book_text);
        labelViews[2] = findViewById(R.id.nav_menu_statistics_text);
        labelViews[3] = findViewById(R.id.nav_menu_post_text);

        iconViews[0] = findViewById(R.id.nav_menu_home_img);
        iconViews[1] = findViewById(R.id.nav_menu_book_img);
        iconViews[2] = findViewById(R.id.nav_menu_statistics_img);
        iconViews[3] = findViewById(R.id.nav_menu_post_img);

        titles[0] = getString(R.string.menu_home);
        titles[1] = getString(R.string.menu_book);
        titles[2] = getString(R.string.menu_statistics);
        titles[3] = getString(R.string.menu_post);

        iconResIds[0] = R.drawable.icon_home_match;
        iconResIds[1] = R.drawable.icon_home_book;
        iconResIds[2] = R.drawable.icon_home_statistics;
        iconResIds[3] = R.drawable.icon_home_post;

        iconSelectedResIds[0] = R.drawable.icon_home_match_select;
        iconSelectedResIds[1] = R.drawable.icon_home_book_select;
        iconSelectedResIds[2] = R.drawable.icon_home_statistics_select;
        iconSelectedResIds[3] = R.drawable.icon_home_post_select;
    }

    /**
     * Indexes outside 0 to 3, such as -1 or 4, are ignored. Colors are resolved once per call, and
     * every label and icon is set, so the previously selected tab is reset as well.
     */
    public void selectTab(int index) {
        if (index < 0 || index >= labelViews.length) {
            return;
        }

        int selectedColor = ContextCompat.getColor(this, R.color.text_highlight_3);
        int normalColor = ContextCompat.getColor(this, R.color.text_label_normal);

        for (int i = 0; i < labelViews.length; i++) {

            labelViews[i].setText(titles[i]);

            if (i == index) {
                iconViews[i].setImageResource(iconSelectedResIds[i]);
                labelViews[i].setTextColor(selectedColor);
            } else {
                iconViews[i].setImageResource(iconResIds[i]);
                labelViews[i].setTextColor(normalColor);
            }
        }

        // The repaint above runs even for the current tab. This return keeps a second tap on the
        // open tab from running the fragment transactions again.
        if (selectedIndex == index) {
            return;
        }

        selectedIndex = index;

        if (index == 0) {
            showFragment(WidgetPinHelper.xorDecode(""));
        } else if (index == 1) {
            showFragment(VibrateUtils.xorDecode(""));
        } else if (index == 2) {
            showFragment(WidgetPinHelper.xorDecode(""));
        } else if (index == 3) {
            showFragment(VibrateUtils.xorDecode(""));
        }
    }

    private void showFragment(String tag) {
        // The hide is committed in its own transaction before this one; showing and adding happen
        // in a second commit.
        hideAllFragments();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        Fragment fragment = findOrCreateFragment(tag);
        // An unrecognised tag returns here after the hide was already committed, leaving every tab
        // fragment hidden.
        if (fragment == null) {
            return;
        }

        // A fragment is added only on its first visit; later visits find it registered and only
        // show it.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            transaction.add(R.id.home_container, fragment, tag);
        }

        transaction.show(fragment);
        transaction.commit();
    }

    /**
     * Returns the fragment already registered under the tag. Otherwise it builds a new one for a
     * known tag, or returns null for any other tag.
     */
    private Fragment findOrCreateFragment(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            return fragment;
        }

        if (WidgetPinHelper.xorDecode("").equals(tag)) {
            return new HomeFragment();
        }

        if (VibrateUtils.xorDecode("").equals(tag)) {
            return ReviewFragment.newInstance();
        }

        if (WidgetPinHelper.xorDecode("").equals(tag)) {
            return StatisticFragment.newInstance();
        }

        if (VibrateUtils.xorDecode("").equals(tag)) {
            return PostListFragment.newInstance();
        }

        return null;
    }

    // Hides every tab fragment that has already been added
    private void hideAllFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (String tag : fragmentTags) {
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment == null) {
                continue;
            }

            transaction.hide(fragment);
        }

        transaction.commit();
    }

    /**
     * Sets a boolean extra on the current intent. If there is no intent, it first creates an empty
     * one and installs it with setIntent.
     */
    public void markLoginRequested() {
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
            setIntent(intent);
        }
        intent.putExtra(VibrateUtils.xorDecode(""), true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Nothing in this class clears the flag once set, so the clipboard check runs on each
        // resume while it stays on the intent.
        Intent intent = getIntent();
        if (intent != null &&
                intent.getBooleanExtra(VibrateUtils.xorDecode(""), false)) {
            RoomInviteDetector.getInstance().checkClipboardInvite(this);
        }

        String messageId = UserManager.getInstance().getPendingMessageId();
        if (!TextUtils.isEmpty(messageId)) {
            // The pending id is cleared before the dialog is shown, so the dialog appears once and
            // not again on the next resume.
            UserManager.getInstance().setPendingMessageId(null);
            QuickFeedbackFragment.showDialog(getSupportFragmentManager(), messageId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the selected tab for initViews, plus a flag that makes handleIntent skip the
        // intent's action after recreation.
        super.onSaveInstanceState(outState);
        outState.putInt(VibrateUtils.xorDecode(""), selectedIndex);
        outState.putBoolean(WidgetPinHelper.xorDecode(""), true);
    }

    /**
     * Set by the first back press and cleared by resetBackPressed when the delay ends.
     */
    private boolean backPressedOnce = false;

    // A second back press within two seconds leaves the app
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.backPressedOnce = true;
        ToastUtils.showToastRes(R.string.leave_app);

        // A Handler created here posts to the looper of the calling thread, so the reset runs on
        // the main thread after 2000 ms.
        new Handler().postDelayed(this::resetBackPressed, 2000L);
    }

    private void resetBackPressed() {
        backPressedOnce = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The calendar reminder is considered only for request code 11 with RESULT_OK. It also
        // needs Strings.isFlagSet() to be true and UserManager to allow it.
        if (requestCode != 11 ||
                resultCode != RESULT_OK) {
            return;
        }

        if (!Strings.isFlagSet()) {
            return;
        }

        if (!UserManager.getInstance().shouldShowCalendarRemind()) {
            return;
        }

        // Marked as shown before the dialog opens, so a later result with the same code does not
        // show it again.
        UserManager.getInstance().markCalendarRemindShown();
        CalendarRemindFragment.show(this);
    }
}
