/*
 * RecyclerView adapter that shows an array of SpacePhoto items as images loaded with Glide and
 * reports taps to a Listener, passing the view, position and item. The array is set in the
 * constructor and replaced by updateData, which rebuilds it from the paths and index fields of
 * Fragment4.instance and then refreshes the whole list.
 */
package com.example.ops.indeks;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.ops.R;
import com.example.ops.ui.main.SpacePhoto;

public class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
    private Context mContext;
    private SpacePhoto[] mSpacePhotos;

    Listener mListener;

    public ImageAdapter(Listener listener, Context context,SpacePhoto[] spacePhotos) {
        this.mListener = listener;
        this.mContext = context;
        this.mSpacePhotos = spacePhotos;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageViewHolder holder = ImageViewHolder.inflate(parent);
        // Attached once per holder rather than on each bind. The position is read at click time,
        // so a recycled holder reports the row it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // NO_POSITION: the data was just replaced and the row is not laid out again yet
                if (position == RecyclerView.NO_POSITION) return;
                SpacePhoto spacePhoto = mSpacePhotos[position];
                ImageAdapter.this.mListener.onImageClicked(view, position, spacePhoto);
            }
        });
        return holder;
    }

    public void updateData() {
        // Depends on Fragment4.instance being set and attached, since its context and fields
        // supply the new array.
        mSpacePhotos = SpacePhoto.getSpacePhotos(Fragment4.instance.getContext(),Fragment4.instance.imagePaths,Fragment4.instance.indeks,Fragment4.instance.indeks_nazwa,Fragment4.instance.device_id);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        final SpacePhoto spacePhoto = mSpacePhotos[position];
        // The item view itself is cast, so the layout made by ImageViewHolder.inflate must have an
        // ImageView as its root, or this throws ClassCastException.
        ImageView imageView = (ImageView)holder.itemView;
        // The placeholder stays while the image loads or fails. DiskCacheStrategy.RESOURCE caches
        // the decoded, transformed image on disk rather than the source data.
        Glide.with(mContext)
                .load(spacePhoto.getUrl())
                .placeholder(R.drawable.ic_cloud_off_red)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imageView);


    }

    public interface Listener {
        void onImageClicked(View view, int position, SpacePhoto spacePhoto);
    }
    @Override
    public int getItemCount() {
        return mSpacePhotos.length;
    }
}
