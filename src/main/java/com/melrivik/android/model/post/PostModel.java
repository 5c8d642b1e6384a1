/*
 * Holds a post and tells a multi-type list adapter which row layout to use.
 */
package com.melrivik.android.model.post;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class PostModel implements MultiItemEntity {

    public String _id;

    public String title;

    public String thumbnail;

    public String link;

    public String body;

    public long last_modify;

    @Override
    public int getItemType() {
        // A null or empty thumbnail gives TEXT (1). Any non-empty string gives SINGLE_IMAGE (2),
        // whether or not it points to a real image.
        if (!TextUtils.isEmpty(thumbnail)) {
            return PostType.SINGLE_IMAGE;
        }
        return PostType.TEXT;
    }

    public interface PostType {

        int TEXT = 1;
        int SINGLE_IMAGE = 2;

    }
}
