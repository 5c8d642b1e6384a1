/*
 * Wraps one gallery item view and looks up its ImageView once by id, so GalleryAdapter can bind
 * into it.
 */
package com.melrivik.android.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrivik.android.R;

public class GalleryViewHolder extends RecyclerView.ViewHolder {
    ImageView imageView;

    public GalleryViewHolder(View view) {
        super(view);
        this.imageView = view.findViewById(R.id.image);
    }
}
