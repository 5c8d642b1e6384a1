/*
 * Binds each score detail row with three parts: a face icon picked by score band, the score shown
 * as a whole-number percentage, and the detail text rendered from HTML.
 */
package com.melrivik.android.adapter;

import android.text.Html;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.R;
import com.melrivik.android.model.learn.ScoreResult;

import java.util.List;

public class ScoreDetailAdapter extends BaseQuickAdapter<ScoreResult.ScoreDetail, BaseViewHolder> {
    public ScoreDetailAdapter(int layoutResId, List<ScoreResult.ScoreDetail> data) {
        super(layoutResId, data);
    }

    @Override // com.chad.library.adapter.base.BaseQuickAdapter
    protected void convert(BaseViewHolder baseViewHolder, ScoreResult.ScoreDetail scoreDetail) {
        baseViewHolder.setImageResource(R.id.score_flag, getFaceResId(scoreDetail));
        // The value is truncated, not rounded, so a score of 0.876 shows as 87.
        baseViewHolder.setText(R.id.score_match, String.valueOf((int) (scoreDetail.score * 100.0d)));
        baseViewHolder.setText(R.id.question_desc, Html.fromHtml(scoreDetail.text));
    }

    private int getFaceResId(ScoreResult.ScoreDetail scoreDetail) {
        // The bands are checked from the top down: 0.9 and above is great, then 0.7 and above is
        // good, then 0.5 and above is normal, and anything lower is bad.
        if (scoreDetail.score >= 0.9f) {
            return R.drawable.icon_face_great;
        }
        if (scoreDetail.score >= 0.7f) {
            return R.drawable.icon_face_good;
        }
        return scoreDetail.score >= 0.5d ? R.drawable.icon_face_normal : R.drawable.icon_face_bad;
    }
}
