/*
 * Binds each PointsModel to a points-history row, showing its title, its amount and its
 * millisecond timestamp formatted as a date by CommonUtils.
 */
package com.melrivik.android.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.R;
import com.melrivik.android.model.point.PointsModel;
import com.melrivik.android.model.user.AvatarModel;
import com.melrivik.android.utils.CommonUtils;

import java.util.List;

public class PointsHistoryAdapter extends BaseQuickAdapter<PointsModel, BaseViewHolder> {

    public PointsHistoryAdapter(int layoutResId, List<PointsModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PointsModel item) {
        helper.setText(R.id.title, item.title);
        // Positive amounts go through a format string returned by AvatarModel.decodeString. Zero
        // and negative amounts are shown with String.valueOf, so -5 appears as "-5".
        helper.setText(R.id.num, item.num > 0 ? String.format(AvatarModel.decodeString(""), item.num) : String.valueOf(item.num));
        helper.setText(R.id.created_at, CommonUtils.formatDateMillis(item.created_at));
    }
}
