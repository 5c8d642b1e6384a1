package com.melrivik.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.adapter.AddSubjectCardAdapter;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.utils.CommonUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

/**
 * The subjects there are, as a carousel of cards (AddSubjectCardAdapter) that stops on one card at a time. The button
 * under it adds the card's subject to the user's own subjects and makes it the current one; a subject the user has
 * already is made the current one. Either way the screen closes once the subject's knowledge is here.
 */
public class AddSubjectFragment extends BaseFragment {

    SwipeRefreshLayout refreshLayout;
    View contentView;
    String selectedSubjectId;
    final List<SubjectModel> subjects = new ArrayList<>();

    private RecyclerView carousel;
    private LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private AddSubjectCardAdapter adapter;
    private TextView positionLabel;
    private TextView addButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_subject;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.refresh);
        contentView = view.findViewById(R.id.content);
        positionLabel = view.findViewById(R.id.position_label);
        addButton = view.findViewById(R.id.add_subject);
        carousel = view.findViewById(R.id.rcv);

        layoutManager = new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false);
        carousel.setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(carousel);
        adapter = new AddSubjectCardAdapter(R.layout.item_add_subject_card_layout, subjects);
        carousel.setAdapter(adapter);
        carousel.addOnScrollListener(new SubjectScrollListener(this));

        addButton.setOnClickListener(this::onAddClick);
        refreshLayout.setOnRefreshListener(this::refreshList);
        refreshList();
    }

    void refreshList() {
        ManagerRegistry.getStudyRepository().loadSubjects(true, new SubjectLoadCallback(this));
    }

    /** Shows the loaded subjects, on the card of the subject selected before (the first one at first). */
    void setSubjects(List<SubjectModel> list) {
        subjects.clear();
        if (list != null) {
            subjects.addAll(list);
        }
        adapter.notifyDataSetChanged();
        contentView.setVisibility(subjects.isEmpty() ? View.GONE : View.VISIBLE);
        if (subjects.isEmpty()) {
            return;
        }
        int position = 0;
        for (int i = 0; i < subjects.size(); i++) {
            if (subjects.get(i).subjectId.equals(selectedSubjectId)) {
                position = i;
            }
        }
        // The cards are 74dp narrower than the screen with 8dp margins: a card after the first one is centred
        // when its margin starts 29dp in.
        layoutManager.scrollToPositionWithOffset(position, position == 0 ? 0 : CommonUtils.dpToPx(App.getContext(), 29));
        selectPosition(position);
        selectedSubjectId = subjects.get(position).subjectId;
        refreshSelection();
    }

    /** The position of the card the carousel stopped on, or -1. */
    int findCurrentPosition() {
        View snapView = snapHelper.findSnapView(layoutManager);
        return snapView == null ? -1 : layoutManager.getPosition(snapView);
    }

    void selectPosition(int position) {
        positionLabel.setText(App.getContext().getString(R.string.subject_carousel_position, position + 1, subjects.size()));
    }

    /** The button names what it does with the selected subject. */
    void refreshSelection() {
        SubjectModel subject = findSelectedSubject();
        addButton.setText(subject != null && subject.owned ? R.string.subject_learn_this : R.string.subject_add_to_learn);
    }

    private SubjectModel findSelectedSubject() {
        for (SubjectModel subject : subjects) {
            if (subject.subjectId.equals(selectedSubjectId)) {
                return subject;
            }
        }
        return null;
    }

    private void onAddClick(View view) {
        Tracker.onClick(view);
        SubjectModel subject = findSelectedSubject();
        if (subject == null) {
            return;
        }
        KProgressHUD hud = KProgressHUD.create(requireActivity()).setCancellable(false);
        if (subject.owned) {
            UserManager.getInstance().setCurrentSubject(subject);
            ManagerRegistry.getStudyRepository().checkSubject(subject.subjectId, new ShowProgressCallback(this, hud));
            return;
        }
        hud.show();
        ManagerRegistry.getStudyRepository().saveSubject(subject, (saved, e) -> onSubjectSaved(subject, hud, saved, e));
    }

    private void onSubjectSaved(SubjectModel subject, KProgressHUD hud, Boolean saved, Exception e) {
        AddOwnedSubjectCallback callback = new AddOwnedSubjectCallback(this, hud);
        if (e != null || !Boolean.TRUE.equals(saved)) {
            callback.onError(e);
            return;
        }
        UserManager.getInstance().setCurrentSubject(subject);
        ManagerRegistry.getStudyRepository().checkSubject(subject.subjectId, callback);
    }
}
