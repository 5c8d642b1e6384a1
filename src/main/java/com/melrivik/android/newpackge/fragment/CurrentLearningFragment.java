/*
 * Shows the user's learning progress: a horizontal list holding the current subject, a vertical
 * list of up to three other subjects, and four test cards whose icon, text and click action come
 * from the current subject's scores. Loading starts on resume, on being unhidden and on
 * pull-to-refresh; each load goes through the study repository with a RefreshCallback, which hands
 * the list to showSubjects. showSubjects splits the list into the two adapter-backed lists,
 * notifies both adapters and rebinds the test cards. Tapping a test card either shows how to
 * unlock it, asks to confirm a retest, or shows a loading HUD and starts a room match that opens
 * ChatActivity when a match arrives.
 */
package com.melrivik.android.newpackge.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.applog.tracker.Tracker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.activity.ChatActivity;
import com.melrivik.android.fragment.BaseFragment;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.api.BaseResp;
import com.melrivik.android.model.api.LoginBodyOnePass;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.newpackge.activity.NewSubjectListActivity;
import com.melrivik.android.newpackge.adapter.SubjectCardAdapter;
import com.melrivik.android.newpackge.util.ClickThrottle;
import com.melrivik.android.utils.RoomUtils;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class CurrentLearningFragment extends BaseFragment implements View.OnClickListener {
    /**
     * TYPE_DEFAULT and TYPE_FIRST share the value 1, so a fragment created with either one passes
     * the TYPE_DEFAULT checks in loadSubjects and showSubjects.
     */
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_FIRST = 1;
    public static final String EXTRA_TYPE = BaseResp.decodeXorString("");
    public static final int TYPE_RECENT = 2;

    /**
     * Read once in initViews from UserManager; showSubjects uses it to pick the card for the
     * current list, and it is not re-read when openSubject changes the manager's current subject.
     */
    private SubjectModel currentSubject;

    /**
     * The adapters hold these same list instances, so the lists are cleared and refilled in place
     * rather than replaced.
     */
    private final List<SubjectModel> allSubjects = new ArrayList<>();
    private final List<SubjectModel> currentSubjects = new ArrayList<>();
    private final List<SubjectModel> recentSubjects = new ArrayList<>();

    private KProgressHUD progressHud;
    private NestedScrollView contentScrollView;
    /**
     * Lets the subject picker open automatically only on the first load that finds no current
     * subject.
     */
    private boolean firstLoad = true;
    private RecyclerView recentRecyclerView;

    SwipeRefreshLayout refreshLayout;
    private RecyclerView subjectRecyclerView;

    /**
     * Stores the type in the arguments bundle; getType reads it back and falls back to
     * TYPE_DEFAULT when there are no arguments.
     */
    public static CurrentLearningFragment newInstance(int type) {
        CurrentLearningFragment fragment = new CurrentLearningFragment();
        Bundle args = new Bundle();
        args.putInt(BaseResp.decodeXorString(""), type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        currentSubject = UserManager.getInstance().getCurrentSubject();
        contentScrollView = view.findViewById(R.id.all_view);
        refreshLayout = view.findViewById(R.id.refresh);
        recentRecyclerView = view.findViewById(R.id.rcv_recent_learning);
        subjectRecyclerView = view.findViewById(R.id.rcv);

        // Without a current subject the choose-subject view stays visible and opens the picker;
        // otherwise it is removed from the layout.
        if (currentSubject == null) {
            view.findViewById(R.id.choose_subject).setOnClickListener(this::onChooseSubjectClicked);
        } else {
            view.findViewById(R.id.choose_subject).setVisibility(View.GONE);
        }

        subjectRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false));
        recentRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false));

        SubjectCardAdapter currentAdapter = new SubjectCardAdapter(R.layout.item_subject_layout, currentSubjects, 1);
        currentAdapter.setOnItemClickListener(this::onCurrentItemClicked);
        subjectRecyclerView.setAdapter(currentAdapter);
        SubjectCardAdapter recentAdapter = new SubjectCardAdapter(R.layout.item_recent_learning, recentSubjects, 2);
        recentAdapter.setOnItemClickListener(this::onRecentItemClicked);
        // Shown by the recent adapter while recentSubjects is empty, which is always the case when
        // no current subject is set.
        recentAdapter.setEmptyView(LayoutInflater.from(App.getContext()).inflate(R.layout.item_empty_layout, null));
        recentRecyclerView.setAdapter(recentAdapter);

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.text_highlight_3));
        // Pull-to-refresh runs the same load as resume and unhide.
        refreshLayout.setOnRefreshListener(this::loadSubjects);
    }

    private void onChooseSubjectClicked(View v) {
        Tracker.onClick(v);
        if (requireActivity() instanceof NewSubjectListActivity) {
            ((NewSubjectListActivity) requireActivity()).showSubjectPicker();
        }
    }

    private void onCurrentItemClicked(BaseQuickAdapter adapter, View v, int position) {
        if (requireActivity() instanceof NewSubjectListActivity) {
            ((NewSubjectListActivity) requireActivity()).showOwnedSubjects();
        }
    }

    private void onRecentItemClicked(BaseQuickAdapter adapter, View v, int position) {
        if (CommonUtils.isNetworkAvailable(requireActivity())) {
            openSubject(position);
        } else {
            ToastUtils.showToast(requireActivity().getString(R.string.network_or_other_error));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads when the fragment is not hidden, or when needRefresh is set even though it is
        // hidden.
        if (needRefresh || !isHidden()) {
            loadSubjects();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Clearing the flag on hide means a later resume loads only if the fragment is shown
            // again.
            needRefresh = false;
        } else {
            loadSubjects();
        }
    }

    private void loadSubjects() {
        // The boolean tells the repository whether this fragment has the default type; the
        // callback holds this fragment so it can deliver the result.
        ManagerRegistry.getStudyRepository().loadSubjects(TYPE_DEFAULT == getType(), new RefreshCallback(this));
    }

    void showSubjects(List<SubjectModel> subjects) {
        // Null or empty results empty all three lists, so stale cards disappear from both
        // adapters.
        if (subjects == null || subjects.isEmpty()) {
            allSubjects.clear();
            currentSubjects.clear();
            recentSubjects.clear();
        } else {
            allSubjects.clear();
            currentSubjects.clear();
            recentSubjects.clear();
            allSubjects.addAll(subjects);
            if (currentSubject != null) {
                for (SubjectModel subject : allSubjects) {
                    // Only the first subject whose id matches goes to currentSubjects; later
                    // matches and all others fill recentSubjects up to three. Example: [A,
                    // B(current), C, D, E] gives current [B] and recent [A, C, D], and the loop
                    // stops at D without visiting E.
                    if (subject.subjectId.equals(currentSubject.subjectId) && currentSubjects.size() == 0) {
                        currentSubjects.add(subject);
                    } else if (recentSubjects.size() < 3) {
                        recentSubjects.add(subject);
                    }
                    if (currentSubjects.size() == 1 && recentSubjects.size() == 3) {
                        break;
                    }
                }
            }
        }
        if (subjectRecyclerView.getAdapter() != null) {
            subjectRecyclerView.getAdapter().notifyDataSetChanged();
        }
        // Rebinds the four cards only if a current subject was found in the loaded list.
        updateTestCards(getView());
        if (recentRecyclerView.getAdapter() != null) {
            recentRecyclerView.getAdapter().notifyDataSetChanged();
        }
        // Without a current subject the picker opens on the first default-type load; with one, the
        // content scroll view is made visible.
        if (currentSubject == null) {
            if (getType() == TYPE_DEFAULT && firstLoad) {
                firstLoad = false;
                if (requireActivity() instanceof NewSubjectListActivity) {
                    ((NewSubjectListActivity) requireActivity()).showSubjectPicker();
                }
            }
        } else {
            contentScrollView.setVisibility(View.VISIBLE);
        }
    }

    private int getType() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return TYPE_DEFAULT;
        }
        return arguments.getInt(LoginBodyOnePass.decodeXorString(""), TYPE_DEFAULT);
    }

    private void updateTestCards(View view) {
        // When no matching current subject is found, the cards keep whatever binding they had
        // before.
        if (currentSubjects.size() == 1) {
            SubjectModel subject = currentSubjects.get(0);
            bindTestCard(view, R.id.btn_test_1, R.id.card_test_1, R.id.imageView_test_1, subject.periodScore1, 1);
            bindTestCard(view, R.id.btn_test_2, R.id.card_test_2, R.id.imageView_test_2, subject.periodScore2, 2);
            bindTestCard(view, R.id.btn_test_3, R.id.card_test_3, R.id.imageView_test_3, subject.periodScore3, 3);
            bindTestCard(view, R.id.btn_test_4, R.id.card_test_final, R.id.imageView_test_final, subject.finalScore, 4);
        }
    }

    /**
     * Score codes: -1 is locked, -2 is not yet taken (click starts a match), and any value from 0
     * up is a result (click asks to confirm a retest). Every other negative value is treated like
     * locked here, so a click shows the unlock hint from onClick.
     */
    private void bindTestCard(View view, int buttonId, int titleId, int imageId, double score, int type) {
        ImageView image = view.findViewById(imageId);
        TextView title = view.findViewById(titleId);
        ConstraintLayout button = view.findViewById(buttonId);
        // Style is applied first; for scores from 0 up, the text set below replaces the text
        // setScoreStyle chose.
        setScoreStyle(title, image, score);
        if (score >= 0.0) {
            button.setOnClickListener(v -> onTestCardClick(type, v));
            title.setText(R.string.retest);
        } else if (score == -2.0) {
            button.setOnClickListener(v -> onStartTestClick(title, type, v));
            title.setText(R.string.start_to_test);
        } else {
            // onClick picks the unlock hint from the button id.
            button.setOnClickListener(this);
        }
    }

    private void onTestCardClick(int type, View v) {
        Tracker.onClick(v);
        // The shared throttle rejects a tap within one second of the previous throttled tap,
        // across all cards.
        if (!ClickThrottle.isRapidClick()) {
            showRetestDialog(v, type);
        }
    }

    private void onStartTestClick(TextView title, int type, View v) {
        Tracker.onClick(v);
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        // The HUD is hidden again in onMatchFound, which RoomUtils calls back with the match or an
        // error.
        showLoading();
        startRoomMatch(CommonUtils.findActivity(title), type);
    }

    private void showRetestDialog(View v, int type) {
        Activity activity = CommonUtils.findActivity(v);
        // The confirm dialog needs a FragmentActivity; with any other activity the tap does
        // nothing.
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        CommonUtils.showConfirmDialog(fragmentActivity, R.string.subject_dialog_retest_title, R.string.subject_dialog_retest_message,
                v1 -> confirmRetest(fragmentActivity, type, v1));
    }

    private void confirmRetest(FragmentActivity activity, int type, View v) {
        Tracker.onClick(v);
        startRoomMatch(activity, type);
    }

    private void startRoomMatch(Activity activity, int type) {
        RoomUtils.startMatch(activity, OnlineMatch.LEARN_FROM_TEST, type, (match, e) -> onMatchFound(activity, match, e));
    }

    private void onMatchFound(Activity activity, OnlineMatch match, Exception error) {
        hideLoading();
        // A null match ends the flow after the HUD is hidden, whatever the error.
        if (match == null) return;
        ChatActivity.start(activity, match);
    }

    /**
     * Picks the grade icon by band: below 0.6 D, below 0.75 C, below 0.9 B, else A. Example: 0.8
     * fails the 0.6 and 0.75 tests and gets evaluate_b. Locked cards are dimmed to 40% opacity.
     */
    private void setScoreStyle(TextView title, ImageView image, double score) {
        int drawableRes;
        if (score == -1.0) {
            drawableRes = R.drawable.evaluate_lock;
            title.setAlpha(0.4f);
        } else if (score == -2.0) {
            drawableRes = R.drawable.evaluate_before_test;
            title.setText(R.string.start_to_test);
        } else if (score < 0.6) {
            drawableRes = R.drawable.evaluate_d;
        } else if (score < 0.75) {
            drawableRes = R.drawable.evaluate_c;
        } else if (score < 0.9) {
            drawableRes = R.drawable.evaluate_b;
        } else {
            drawableRes = R.drawable.evaluate_a;
        }

        Drawable drawable = ContextCompat.getDrawable(image.getContext(), drawableRes);
        // If the drawable cannot be loaded, the text update for positive scores is skipped as
        // well.
        if (drawable == null) {
            return;
        }
        image.setImageDrawable(drawable);

        if (score > 0.0) {
            title.setText(R.string.subject_reexamine);
        }
    }

    private void openSubject(int index) {
        // A negative position shows a data error and closes the hosting activity.
        if (index < 0) {
            ToastUtils.showToast(requireActivity().getString(R.string.data_error));
            CommonUtils.finishSafely(requireActivity());
            return;
        }
        SubjectModel subject = recentSubjects.get(index);
        // The chosen subject becomes the current one before the repository check, and
        // OpenSubjectCallback receives both this fragment and the subject.
        UserManager.getInstance().setCurrentSubject(subject);
        ManagerRegistry.getStudyRepository().checkSubject(subject.subjectId, new OpenSubjectCallback(this, subject));
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);

        switch (v.getId()) {
            case R.id.btn_test_1:
                ToastUtils.showToastRes(R.string.learn_25_to_unlocked);
                // break and return have the same effect here because nothing follows the switch.
                break;
            case R.id.btn_test_2:
                ToastUtils.showToastRes(R.string.learn_50_to_unlocked);
                return;
            case R.id.btn_test_3:
                ToastUtils.showToastRes(R.string.learn_75_to_unlocked);
                return;
            case R.id.btn_test_4:
                ToastUtils.showToastRes(R.string.learn_100_to_unlocked);
                return;
        }
    }

    final void showLoading() {
        // Created once per fragment and reused; users cannot cancel it, so each showLoading needs
        // a matching hideLoading.
        if (progressHud == null) {
            progressHud = KProgressHUD.create(requireActivity())
                    .setCancellable(false);
        }
        progressHud.show();
    }

    final void hideLoading() {
        if (progressHud != null) {
            progressHud.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_current_learning;
    }
}
