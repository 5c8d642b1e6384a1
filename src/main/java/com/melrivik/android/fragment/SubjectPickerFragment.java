/*
 * Fills a horizontal list, snapped one card at a time, from loadOwnedSubjects with noCache false.
 * The adapter holds the same subjects list that the load callback refills, so notifyDataSetChanged
 * is all it takes to show the reply. A tap makes the subject current at once, before checkSubject
 * has confirmed its knowledge is present, and passes a non-cancellable HUD and the subject to
 * SubjectSelectCallback.
 */
package com.melrivik.android.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melrivik.android.R;
import com.melrivik.android.adapter.SubjectCardAdapter;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.utils.CommonUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own subjects as cards (SubjectCardAdapter: progress, stage tests and the more menu). Tapping a card makes
 * its subject the current one and, once the subject's knowledge is here, closes the screen with the subject's id as
 * the result (SubjectSelectCallback).
 */
public class SubjectPickerFragment extends BaseFragment {

    /**
     * Shared with the adapter, so it is changed in place and never reassigned.
     */
    private final List<SubjectModel> subjects = new ArrayList<>();
    private SubjectCardAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subject_picker;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false));
        // PagerSnapHelper stops each fling on a single card.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        adapter = new SubjectCardAdapter(R.layout.item_subject_card_layout, subjects);
        adapter.setOnItemClickListener(this::onSubjectClick);
        recyclerView.setAdapter(adapter);
        ManagerRegistry.getStudyRepository().loadOwnedSubjects(false, new LoadCallback<List<SubjectModel>>() {
            @Override
            public void onSuccess(List<SubjectModel> data) {
                // clear then addAll replaces rather than appends, so a second reply does not
                // duplicate the cards.
                subjects.clear();
                subjects.addAll(data);
                adapter.notifyDataSetChanged();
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

    private void onSubjectClick(BaseQuickAdapter quickAdapter, View view, int position) {
        SubjectModel subject = subjects.get(position);
        UserManager.getInstance().setCurrentSubject(subject);
        // Created but not shown here; only SubjectSelectCallback gets it.
        KProgressHUD hud = KProgressHUD.create(requireActivity()).setCancellable(false);
        ManagerRegistry.getStudyRepository().checkSubject(subject.subjectId, new SubjectSelectCallback(this, hud, subject));
    }
}
