/*
 * Builds the cells of the photo grid in code rather than from a layout.
 */
package com.example.ops.indeks;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid cell of ImageAdapter: its item view is the ImageView itself.
 */
public class ImageViewHolder extends RecyclerView.ViewHolder {

    public ImageViewHolder(ImageView itemView) {
        super(itemView);
    }

    public static ImageViewHolder inflate(ViewGroup parent) {
        ImageView imageView = new ImageView(parent.getContext());
        // The cell is full width and 400 pixels high, since LayoutParams sizes are in pixels.
        // CENTER_CROP fills that box and cuts off what overflows.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageViewHolder(imageView);
    }
}
