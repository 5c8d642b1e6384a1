package com.melrivik.android.utils.html;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Objects;

/**
 * Loads the images of an html text through Glide. Each image shows once loaded, scaled down to the
 * given width, by setting the TextView's text again; unless the view has since been given another
 * html (its tag), as a recycled row is.
 */
public class RemoteImageGetter implements Html.ImageGetter {
    private final int width;
    private final TextView textView;
    private final Object html;

    public RemoteImageGetter(int width, TextView textView) {
        this.width = width;
        this.textView = textView;
        this.html = textView.getTag();
    }

    @Override
    public Drawable getDrawable(String source) {
        LevelListDrawable holder = new LevelListDrawable();
        holder.setBounds(0, 0, 0, 0);
        Glide.with(textView.getContext().getApplicationContext())
                .load(source)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        showImage(holder, resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
        return holder;
    }

    void showImage(LevelListDrawable holder, Drawable image) {
        int w = image.getIntrinsicWidth();
        int h = image.getIntrinsicHeight();
        if (width > 0 && w > width) {
            h = (int) ((float) h * width / w);
            w = width;
        }
        image.setBounds(0, 0, w, h);
        holder.addLevel(1, 1, image);
        holder.setBounds(0, 0, w, h);
        holder.setLevel(1);
        if (Objects.equals(html, textView.getTag())) {
            textView.setText(textView.getText());
        }
    }
}
