/*
 * Drives the learning tab. onViewCreated wires the buttons and the horizontal subject card, then
 * asks SyncManager to sync; on success, onSynced refreshes the screen and fetches the home
 * activity banner. refresh redraws the avatar, the camp entry and the current subject from local
 * managers, then loads the subject's info into the card's list of at most one item. Each time the
 * tab becomes visible again, through onResume or onHiddenChanged, it repeats refresh and shows one
 * tutorial tip. onSynced, showSubject and showHomeActivity check isAdded first, because their
 * results can arrive after the fragment is detached.
 */
package com.melrivik.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.melrivik.android.R;
import com.melrivik.android.activity.ChangeAvatarActivity;
import com.melrivik.android.activity.ChatActivity;
import com.melrivik.android.activity.DeleteAccountActivity;
import com.melrivik.android.activity.H5Activity;
import com.melrivik.android.adapter.SubjectCardAdapter;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.SyncManager;
import com.melrivik.android.manager.TutorialSpotlight;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.activities.ActivityHomePage;
import com.melrivik.android.model.activities.JoinCamp;
import com.melrivik.android.model.api.OnlineMatch;
import com.melrivik.android.newpackge.activity.NewSubjectListActivity;
import com.melrivik.android.sync.ActivityConfigCache;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.ImageLoader;
import com.melrivik.android.utils.JoinCampHelper;
import com.melrivik.android.utils.RoomUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The learning tab: the user's avatar and account settings, the current subject's card (progress and stage tests)
 * with the start of a learning round, the way to the subject list, learning with others, today's camp, the desktop
 * widget and the home activity banner.
 * It brings the user's stores up to date when it is made.
 */
public class HomeFragment extends BaseFragment {

    /**
     * Reset by each refresh; null hides the camp entry.
     */
    JoinCamp camp;

    /**
     * Holds zero or one subject. showSubject replaces its content, and the adapter shares the
     * list.
     */
    private final List<SubjectModel> subjects = new ArrayList<>();
    private SubjectCardAdapter subjectAdapter;
    private RecyclerView subjectCard;
    private ImageView avatar;
    private TextView subjectName;
    private View enterSubjects;
    private View selectSubject;
    private View startLearn;
    private View joinCamp;
    private View bannerLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subjectName = view.findViewById(R.id.subject_name);
        enterSubjects = view.findViewById(R.id.enter_subjects);
        enterSubjects.setOnClickListener(this::onEnterSubjectsClick);
        selectSubject = view.findViewById(R.id.select_subject);
        // The select prompt and the subject-list entry open the same screen.
        selectSubject.setOnClickListener(this::onEnterSubjectsClick);
        avatar = view.findViewById(R.id.avatar);
        avatar.setOnClickListener(this::onAvatarClick);
        view.findViewById(R.id.account_settings).setOnClickListener(this::onAccountSettingsClick);
        startLearn = view.findViewById(R.id.start_learn);
        startLearn.setOnClickListener(this::onStartLearnClick);
        view.findViewById(R.id.learn_together).setOnClickListener(this::onLearnTogetherClick);
        view.findViewById(R.id.add_widget).setOnClickListener(this::onAddWidgetClick);
        joinCamp = view.findViewById(R.id.join_camp);
        joinCamp.setOnClickListener(this::onJoinCampClick);
        bannerLayout = view.findViewById(R.id.home_banner_layout);

        subjectCard = view.findViewById(R.id.subject_card);
        subjectCard.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false));
        subjectAdapter = new SubjectCardAdapter(R.layout.item_home_subject_card, subjects);
        subjectCard.setAdapter(subjectAdapter);

        // The sync runs once per view creation. On error, onSynced is skipped and no banner is
        // fetched, while refresh from onResume still draws what the managers hold.
        SyncManager.getInstance().sync(new LoadCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                onSynced();
            }

            @Override
            public void onError(Exception error) {
                CommonUtils.handleRequestError(error);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A tab hidden with hide still receives onResume, so the isHidden check keeps a background
        // tab from refreshing or showing tips.
        if (!isHidden()) {
            refresh();
            showTips();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tabs switched with show and hide do not resume, so this covers the tab becoming visible
        // again.
        if (!hidden) {
            refresh();
            showTips();
        }
    }

    private void onSynced() {
        if (!isAdded()) {
            return;
        }
        refresh();
        // The banner is fetched only after a successful sync, and a null page leaves it hidden.
        ActivityConfigCache.getInstance().fetchHomePage((page, e) -> {
            if (page != null) {
                showHomeActivity(page.activity);
            }
        });
    }

    private void refresh() {
        ImageLoader.load(avatar, UserManager.getInstance().getAvatar());
        camp = JoinCampHelper.getInstance().getCurrentCamp();
        joinCamp.setVisibility(camp == null ? View.GONE : View.VISIBLE);

        SubjectModel subject = UserManager.getInstance().getCurrentSubject();
        boolean hasSubject = subject != null;
        selectSubject.setVisibility(hasSubject ? View.GONE : View.VISIBLE);
        subjectCard.setVisibility(hasSubject ? View.VISIBLE : View.GONE);
        startLearn.setVisibility(hasSubject ? View.VISIBLE : View.GONE);
        // Without a subject, the card and the start button are hidden, the prompt is shown, and no
        // subject info is requested.
        if (!hasSubject) {
            subjectName.setText(R.string.remind_please_select_subject);
            return;
        }
        subjectName.setText(subject.subjectName);
        // The result arrives in showSubject, possibly after the fragment has been detached.
        ManagerRegistry.getStudyRepository().fetchSubjectInfo(subject.subjectId, this::showSubject);
    }

    // One tip at a time: choosing a subject, then starting to learn, then the subject list
    private void showTips() {
        if (UserManager.getInstance().getCurrentSubject() == null) {
            TutorialSpotlight.showSelectSubjectTip(selectSubject, this::onEnterSubjectsClick);
            return;
        }
        // The answer arrives asynchronously: true anchors the tip on startLearn, and false anchors
        // it on enterSubjects.
        UserManager.getInstance().shouldShowStudyTip((show, e) -> {
            if (show) {
                TutorialSpotlight.showStudyTip(startLearn, this::onStartLearnClick);
            } else {
                TutorialSpotlight.showEnterSubjectsTip(enterSubjects, this::onEnterSubjectsClick);
            }
        });
    }

    private void showSubject(SubjectModel subject, Exception e) {
        if (!isAdded()) {
            return;
        }
        // A null subject, such as a failed fetch, empties the card instead of keeping the previous
        // one.
        subjects.clear();
        if (subject != null) {
            subjects.add(subject);
        }
        subjectAdapter.notifyDataSetChanged();
    }

    private void onEnterSubjectsClick(View v) {
        Tracker.onClick(v);
        NewSubjectListActivity.start(requireActivity());
    }

    private void onAvatarClick(View v) {
        Tracker.onClick(v);
        ChangeAvatarActivity.start(requireActivity());
    }

    private void onAccountSettingsClick(View v) {
        Tracker.onClick(v);
        DeleteAccountActivity.start(requireActivity());
    }

    private void onStartLearnClick(View v) {
        Tracker.onClick(v);
        // Without a current subject there is nothing to learn, so the click does nothing.
        if (UserManager.getInstance().getCurrentSubject() == null) {
            return;
        }
        // The activity is captured before the asynchronous room flow, so the callback does not
        // call requireActivity after the fragment may have been detached.
        Activity activity = requireActivity();
        RoomUtils.startRoomFlow(activity, OnlineMatch.LEARN_FROM_HOME_SINGLE, 1, (match, e) -> {
            // A null match opens no room.
            if (match != null) {
                ChatActivity.start(activity, match);
            }
        });
    }

    private void onLearnTogetherClick(View v) {
        Tracker.onClick(v);
        RoomFragment.showDialog(getParentFragmentManager());
    }

    private void onAddWidgetClick(View v) {
        Tracker.onClick(v);
        DesktopGuideFragment.showDialog(getParentFragmentManager());
    }

    // Brings the camp config up to date before today's camp opens
    private void onJoinCampClick(View v) {
        Tracker.onClick(v);
        // The HUD cannot be cancelled and is handed to SyncCompletionListener along with this
        // fragment for the pull result.
        KProgressHUD hud = KProgressHUD.create(requireActivity()).setCancellable(false).show();
        ActivityConfigCache.getInstance().pull(new SyncCompletionListener(this, hud));
    }

    void showHomeActivity(ActivityHomePage.ActivityHome activity) {
        // Without a banner nothing is drawn, and the banner layout stays hidden.
        if (!isAdded() || activity == null || activity.banner == null) {
            return;
        }
        View view = requireView();
        ImageView banner = view.findViewById(R.id.home_banner);
        ImageLoader.load(banner, activity.banner.img);
        banner.setOnClickListener(v -> onHomeActivityClick(activity, activity.banner, v));
        ImageView close = view.findViewById(R.id.home_banner_close);
        // The close button is optional: without close_btn it is hidden and gets no listener.
        close.setVisibility(activity.close_btn == null ? View.GONE : View.VISIBLE);
        if (activity.close_btn != null) {
            ImageLoader.load(close, activity.close_btn.img);
            close.setOnClickListener(v -> onHomeActivityClick(activity, activity.close_btn, v));
        }
        bannerLayout.setVisibility(View.VISIBLE);
    }

    private void onHomeActivityClick(ActivityHomePage.ActivityHome activity, ActivityHomePage.ItemConfig item, View v) {
        Tracker.onClick(v);
        // Every configured event runs in order, so one tap can both open a link and hide the
        // banner.
        for (ActivityHomePage.ClickEvent event : item.on_click) {
            if (ActivityHomePage.ActionType.OPEN_LINK.equals(event.action_type)) {
                // SYSTEM hands the URL to another app through ACTION_VIEW; any other open_type
                // opens it in H5Activity.
                if (ActivityHomePage.OpenType.SYSTEM.equals(event.open_type)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.url)));
                } else {
                    H5Activity.start(requireActivity(), "", event.url, true);
                }
            } else if (ActivityHomePage.ActionType.HIDE.equals(event.action_type)) {
                // Each day counts as 86400000 ms, so day 3 stores a time 259200000 ms from now,
                // formatted as a date.
                bannerLayout.setVisibility(View.GONE);
                // fetchHomePage leaves the activity out until the time stored under its event id
                ManagerRegistry.getSettingsStore().saveConfig(activity.event_id,
                        CommonUtils.formatDateMillis(System.currentTimeMillis() + event.day * 86400000L));
            }
        }
    }
}
