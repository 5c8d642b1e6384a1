/*
 * Renders questionnaire pages in one row layout, switching between a welcome section and a
 * gathering section by the page's isGatheringPage flag. A gathering page holds a nested vertical
 * list of options backed by QuestionnaireOptionAdapter. Tapping an option first reports the page
 * and option to the OptionSelectListener. The tap then clears every option's selected flag, sets
 * the tapped one and rebinds, so the highlight moves to the new choice.
 */
package com.melrivik.android.newpackge.adapter;

import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.R;
import com.melrivik.android.newpackge.entity.QuestionnairePage;
import com.melrivik.android.newpackge.entity.QuestionnaireOption;
import com.melrivik.android.utils.ImageLoader;

import java.util.List;

public class QuestionnaireAdapter extends BaseQuickAdapter<QuestionnairePage, BaseViewHolder> {

    /**
     * Must be non-null whenever an option can be tapped, because the click handler calls it with
     * no check.
     */
    public OptionSelectListener listener;

    public QuestionnaireAdapter(int layoutResId, List<QuestionnairePage> data, OptionSelectListener listener) {
        super(layoutResId, data);
        this.listener = listener;
    }

    @Override
    protected void convert( BaseViewHolder helper, QuestionnairePage item) {
        // Each branch sets both sections' visibility, because a recycled row may last have shown
        // the other kind of page.
        if (item.isGatheringPage) {  // 正常页面
            helper.setVisible(R.id.welcome_page, false);
            helper.setVisible(R.id.gathering_page, true);
            ImageView imageView = helper.itemView.findViewById(R.id.img_ask);
            // With no image file no load is made, and the view keeps whatever it already shows.
            if (item.imageFile != null) {
                ImageLoader.load(imageView, item.imageFile.getPath());
            }
            helper.setText(R.id.title,item.title);
            RecyclerView recyclerView = helper.itemView.findViewById(R.id.recycler_view);
            // A new layout manager and a new option adapter are built on every bind, so the nested
            // list is rebuilt each time this page row is bound.
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

            List<QuestionnaireOption> questionnaireOptions = item.options;
            QuestionnaireOptionAdapter questionnaireOptionAdapter = new QuestionnaireOptionAdapter(R.layout.item_questionnaire_option, questionnaireOptions);
            questionnaireOptionAdapter.setOnItemClickListener((adapter, view, position) -> {
                QuestionnaireOption questionnaireOption = questionnaireOptions.get(position);
                // The listener runs before the flags change, so at that moment the options still
                // carry the previous selection.
                listener.onOptionSelected(item, questionnaireOption);
                for (QuestionnaireOption qo : questionnaireOptions) {
                    qo.selected = false;
                }
                questionnaireOption.selected = true;
                // Rebinding with the same list redraws every option, so the old highlight is
                // cleared and the new one is drawn.
                questionnaireOptionAdapter.setNewData(questionnaireOptions);
            });
            recyclerView.setAdapter(questionnaireOptionAdapter);
            //设置recyclerview 数据
            questionnaireOptionAdapter.setNewData(questionnaireOptions);
        } else {  // 欢迎页面
            helper.setVisible(R.id.welcome_page, true);
            helper.setVisible(R.id.gathering_page, false);

            helper.setImageResource(R.id.img_welcome, item.welcomeImageRes);
            helper.setText(R.id.big_title,item.title);
            helper.setText(R.id.description,item.description);
        }
    }
}
