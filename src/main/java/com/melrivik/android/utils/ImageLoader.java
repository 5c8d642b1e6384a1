package com.melrivik.android.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.api.server.ApiServerManager;
import com.melrivik.android.model.user.AvatarModel;

/**
 * Loads images into ImageViews with Glide, showing the placeholder while an image loads and when it cannot.
 */
public class ImageLoader {

    /** An image from a URL or a file path. */
    public static void load(ImageView view, String urlOrPath) {
        Glide.with(App.getContext()).load(urlOrPath)
                .placeholder(R.drawable.icon_image_place_holder)
                .error(R.drawable.icon_image_place_holder)
                .into(view);
    }

    /** An avatar: the attachment it names, fetched from where the app downloads attachments. */
    public static void load(ImageView view, AvatarModel avatar) {
        load(view, avatarUrl(avatar));
    }

    public static void loadAvatar(ImageView view, AvatarModel avatar) {
        load(view, avatar);
    }

    static String avatarUrl(AvatarModel avatar) {
        if (avatar == null || TextUtils.isEmpty(avatar.id)) {
            return null;
        }
        return ApiServerManager.get().getApiServer().downloadFile(avatar.id, avatar.sign).request().url().toString();
    }
}
