/*
 * Binds posts to a multi-type list where each PostModel's item type picks the layout: type 1 uses
 * a text-only row and type 2 uses a row with one image.
 */
package com.melrivik.android.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melrivik.android.R;
import com.melrivik.android.model.post.PostModel;
import com.melrivik.android.utils.ImageLoader;

import java.util.List;

public class PostAdapter extends BaseMultiItemQuickAdapter<PostModel, BaseViewHolder> {

    public PostAdapter(List<PostModel> data) {
        super(data);
        addItemType(1, R.layout.item_post_text);
        addItemType(2, R.layout.item_post_single_image);
    }

    @Override
    protected void convert(BaseViewHolder helper, PostModel item) {
        helper.setText(R.id.title, item.title);
        helper.setText(R.id.body, item.body);
        // Only type 2 rows have a thumbnail view, so text rows skip the image load.
        if (helper.getItemViewType() == 2) {
            ImageLoader.load(helper.getView(R.id.thumbnail), item.thumbnail);
        }
    }
}
