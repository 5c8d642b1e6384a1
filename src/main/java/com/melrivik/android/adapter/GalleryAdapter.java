/*
 * RecyclerView adapter that shows a list of drawable resource ids as images stretched to the
 * screen width. With two or more images the item count is unbounded, and each position wraps back
 * onto the list, so the images repeat as the user keeps scrolling.
 */
package com.melrivik.android.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melrivik.android.R;
import com.melrivik.android.utils.CommonUtils;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryViewHolder> {
    private final List<Integer> images;

    public GalleryAdapter(List<Integer> images) {
        this.images = images;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new GalleryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gallery_layout, null));
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder galleryViewHolder, int position) {
        // For example, with 3 images, position 7 shows image 7 % 3 = 1. An empty list reports a
        // count of 0, so this line is not reached with size 0.
        int index = position % this.images.size();
        ViewGroup.LayoutParams layoutParams = galleryViewHolder.imageView.getLayoutParams();
        int screenWidth = CommonUtils.getScreenWidth();
        // Layout params are reassigned only when the width differs, which avoids a fresh layout
        // request on every bind.
        if (layoutParams.width != screenWidth) {
            layoutParams.width = screenWidth;
            galleryViewHolder.imageView.setLayoutParams(layoutParams);
        }
        galleryViewHolder.imageView.setImageResource(this.images.get(index));
    }

    // With two or more images the gallery loops endlessly
    @Override
    public int getItemCount() {
        return this.images.size() < 2 ? this.images.size() : Integer.MAX_VALUE;
    }
}
