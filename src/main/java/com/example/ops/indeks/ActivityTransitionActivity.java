/*
 * Shows the activity_transition layout and can open ActivityTransitionToActivity for a SpacePhoto,
 * animating a chosen view into the new screen as a shared element.
 */
package com.example.ops.indeks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.example.ops.R;
import com.example.ops.ui.main.SpacePhoto;

import java.util.ArrayList;

public class ActivityTransitionActivity extends AppCompatActivity {
    public ArrayList<String> imagePaths = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transition);
    }

    /**
     * The photo travels as a Parcelable extra under the key the target reads back; the animation
     * links the passed view only to a target view whose transitionName is also "test".
     */
    private void transition(View view, Integer position, SpacePhoto photo) {
        Intent intent = new Intent(this, ActivityTransitionToActivity.class);
        intent.putExtra(ActivityTransitionToActivity.EXTRA_SPACE_PHOTO, photo);
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(this, view, "test");
        startActivity(intent, options.toBundle());
    }
}
