/*
 * Builds the catalogue once the subjects load: showCatalog derives category chips from them, and
 * selectCategory swaps in a fresh adapter for whichever chip is chosen. Chip 0 is the "all" view,
 * which lays out every category as an expanded header followed by its subjects. Any other chip
 * shows only that category's subjects. Subjects without a category fall into a category named by
 * the empty string.
 */
package com.melrivik.android.newpackge.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melrivik.android.R;
import com.melrivik.android.fragment.BaseFragment;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.newpackge.adapter.SubjectExpandableAdapter;
import com.melrivik.android.newpackge.adapter.SubjectListAdapter;
import com.melrivik.android.newpackge.adapter.TopCategoryAdapter;
import com.melrivik.android.newpackge.entity.TopCategory;
import com.melrivik.android.newpackge.entity.YDLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue of subjects to choose from, as ListCallback loads them: a chip per category after "all". Under "all"
 * the subjects stand under their category's header (SubjectExpandableAdapter), under a category alone
 * (SubjectListAdapter); those adapters switch to or add the subject tapped and finish the screen.
 */
public class SubjectCatalog extends BaseFragment {
    /**
     * showCatalog and subjectsOf iterate this list without a null check, so it has to be filled
     * before showCatalog runs.
     */
    List<SubjectModel> subjects;

    /**
     * Index 0 is the "all" chip; each later entry is a distinct category, in the order it first
     * appears among the subjects.
     */
    private final List<TopCategory> categories = new ArrayList<>();
    private TopCategoryAdapter categoryAdapter;
    private RecyclerView subjectRecyclerView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView categoryRecyclerView = view.findViewById(R.id.rcv_top_category);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false));
        categoryAdapter = new TopCategoryAdapter(R.layout.item_top_category, categories, requireActivity());
        categoryAdapter.setOnItemClickListener(this::onCategoryClicked);
        categoryRecyclerView.setAdapter(categoryAdapter);
        subjectRecyclerView = view.findViewById(R.id.rcv_subject_catalog);
        subjectRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));

        // The override runs the base onSuccess first and only then builds the catalogue.
        ManagerRegistry.getStudyRepository().loadSubjects(false, new ListCallback(this) {
            @Override
            public void onSuccess(List<SubjectModel> result) {
                super.onSuccess(result);
                showCatalog();
            }
        });
    }

    private void showCatalog() {
        // The load can finish after the view is gone; building then would touch views that no
        // longer exist, so it stops here.
        if (getView() == null) {
            return;
        }
        // Rebuilt from nothing on each call, so a second load does not repeat chips.
        categories.clear();
        TopCategory all = new TopCategory();
        all.name = getString(R.string.subject_category_all);
        categories.add(all);
        for (SubjectModel subject : subjects) {
            // For example, subjects in categories A, B and A give the chips all, A, B.
            if (findCategory(categoryOf(subject)) < 0) {
                TopCategory category = new TopCategory();
                category.name = categoryOf(subject);
                categories.add(category);
            }
        }
        // The catalogue always opens on the "all" chip after loading.
        selectCategory(0);
    }

    private void onCategoryClicked(BaseQuickAdapter adapter, View v, int position) {
        selectCategory(position);
    }

    private void selectCategory(int position) {
        for (int i = 0; i < categories.size(); i++) {
            // Exactly one chip, the one at position, ends up marked selected.
            categories.get(i).selected = i == position;
        }
        categoryAdapter.notifyDataSetChanged();

        BaseQuickAdapter adapter;
        // Position 0 flattens every category into header and subject rows, with each header marked
        // expanded to match the subjects already placed after it.
        if (position == 0) {
            List<MultiItemEntity> rows = new ArrayList<>();
            for (int i = 1; i < categories.size(); i++) {
                YDLevel level = new YDLevel(categories.get(i).name, subjectsOf(categories.get(i).name));
                level.setExpanded(true);
                rows.add(level);
                // The sub items follow their header directly. For example, A with two subjects and
                // B with one give the rows A, a1, a2, B, b1.
                rows.addAll(level.getSubItems());
            }
            adapter = new SubjectExpandableAdapter(rows, requireActivity());
        } else {
            // A single category uses the plain list adapter with only its own subjects.
            adapter = new SubjectListAdapter(R.layout.item_subject_layout, subjectsOf(categories.get(position).name), requireActivity());
        }
        // The empty view appears when the chosen adapter has no rows, for example when no subjects
        // were loaded.
        adapter.setEmptyView(LayoutInflater.from(requireActivity()).inflate(R.layout.item_empty_layout, null));
        // Each selection installs a new adapter rather than updating the old one.
        subjectRecyclerView.setAdapter(adapter);
    }

    private int findCategory(String name) {
        // Starts at 1 to skip the "all" chip, so a category that shares its label still gets its
        // own chip.
        for (int i = 1; i < categories.size(); i++) {
            if (categories.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private List<SubjectModel> subjectsOf(String category) {
        List<SubjectModel> list = new ArrayList<>();
        for (SubjectModel subject : subjects) {
            if (categoryOf(subject).equals(category)) {
                list.add(subject);
            }
        }
        return list;
    }

    /**
     * Maps a null or empty category to the empty string, so grouping and the equals calls above
     * never receive null.
     */
    private static String categoryOf(SubjectModel subject) {
        return TextUtils.isEmpty(subject.category) ? "" : subject.category;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subject_catalog;
    }
}
