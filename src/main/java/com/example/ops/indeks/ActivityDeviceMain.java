/*
 * Shows the chosen item in four tabs (stock, documents to issue, history and photos), titled with
 * the item code and name that MainActivity stored in GlobalClass before starting it.
 */
package com.example.ops.indeks;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ops.GlobalClass;
import com.example.ops.R;
import com.example.ops.ui.main.SectionsPagerAdapter;

/**
 * The chosen item: stock, documents to issue, movement history and photos. The progress overlay
 * shows until Fragment1 hides it.
 */
public class ActivityDeviceMain extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        // setup sets the layout that holds relativelayout_progress, so it must run before
        // findViewById.
        SectionsPagerAdapter.setup(this, new String[]{"Stan", "Do wydania", "Historia", "Zdjęcia"},
                new Fragment1(), new Fragment2(), new Fragment3(), new Fragment4());
        setTitle(globalVariable.getINDEKS() + " " + globalVariable.getINDEKS_NAZWA());
        findViewById(R.id.relativelayout_progress).setVisibility(View.VISIBLE);
    }
}
