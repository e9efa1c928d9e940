/*
 * Full-screen detail screen that reads a SpacePhoto from its launching intent and loads the
 * photo's URL into a single ImageView with Glide, showing a fallback drawable if loading fails.
 */
package com.example.ops.indeks;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.ops.R;
import com.example.ops.ui.main.SpacePhoto;

public class ActivityTransitionToActivity extends AppCompatActivity {

    public static final String  EXTRA_SPACE_PHOTO = "SpacePhotoActivity.SPACE_PHOTO";
    private ImageView mImageView;
    public Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getSupportActionBar().hide();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transition_to);
        mImageView = findViewById(R.id.iv_photo);
        // The intent must carry a SpacePhoto under EXTRA_SPACE_PHOTO, since getUrl is called on it
        // below without a null check.
        SpacePhoto currentPhoto = getIntent().getParcelableExtra(EXTRA_SPACE_PHOTO);

        // RESOURCE caches the decoded, transformed image on disk rather than the original
        // download.
        Glide.with(this)
                .load(currentPhoto.getUrl())
                .error(R.drawable.ic_cloud_off_red)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(mImageView);

    }
}
