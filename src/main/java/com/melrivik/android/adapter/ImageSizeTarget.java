/*
 * Glide target that receives a loaded chat image and sizes the ImageView from the drawable's
 * minimum dimensions, capped at the adapter's bubble width. It then starts a second Glide load of
 * the same data into the view, using a placeholder for both loading and error. After that it posts
 * to the main thread to report the message uid through the adapter's result callback, if one is
 * set.
 */
package com.melrivik.android.adapter;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.model.msg.NormalMsg;
import com.melrivik.android.model.msg.extra.NormalExtra;
import com.melrivik.android.utils.AppExecutors;

class ImageSizeTarget extends SimpleTarget<Drawable> {
    final ImageView imageView;
    final NormalExtra extra;
    final NormalMsg msg;
    final ChatMessageAdapter owner;

    ImageSizeTarget(ChatMessageAdapter chatMessageAdapter, ImageView imageView, NormalExtra normalExtra, NormalMsg normalMsg) {
        this.owner = chatMessageAdapter;
        this.imageView = imageView;
        this.extra = normalExtra;
        this.msg = normalMsg;
    }

    @Override
    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
        int minimumHeight = drawable.getMinimumHeight();
        int minimumWidth = drawable.getMinimumWidth();
        // Scale down to the bubble width, keeping the aspect ratio
        if (minimumWidth > this.owner.bubbleWidth && minimumHeight > 0) {
            minimumHeight = (int) (((float) minimumHeight) * 1.0f * ((float) this.owner.bubbleWidth) / ((float) drawable.getMinimumWidth()));
            minimumWidth = this.owner.bubbleWidth;
        }
        // The cast requires the parent layout's params to extend MarginLayoutParams; otherwise it
        // throws ClassCastException.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.imageView.getLayoutParams();
        marginLayoutParams.width = minimumWidth;
        marginLayoutParams.height = minimumHeight;
        this.imageView.setLayoutParams(marginLayoutParams);
        Glide.with(App.getContext()).load(this.extra.data).placeholder(R.drawable.icon_image_place_holder).error(R.drawable.icon_image_place_holder).into(this.imageView);
        AppExecutors.runOnMainThread(() -> notifyImageLoaded(this.msg));
    }

    private void notifyImageLoaded(NormalMsg normalMsg) {
        com.melrivik.android.manager.service.common.ResultCallback<String> resultCallback = this.owner.resultCallback;
        if (resultCallback != null) {
            // Only the uid is passed; the second argument is always null.
            resultCallback.onResult(normalMsg.uid, null);
        }
    }
}
