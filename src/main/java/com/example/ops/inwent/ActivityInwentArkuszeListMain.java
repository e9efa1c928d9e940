/*
 * Hosts the stocktaking sheet list fragment directly in the activity's content view, with no
 * layout of its own.
 */
package com.example.ops.inwent;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Inwentaryzacja: hosts the list of stocktaking sheets.
 */
public class ActivityInwentArkuszeListMain extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Inwentaryzacja");
        // After recreation the FragmentManager restores the fragment itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Inwent_ArkuszeList_Fragment1()).commit();
        }
    }
}
