/*
 * Activity that only shows the no_connection layout; it keeps no state and runs no logic.
 */
package com.example.ops;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class NoConnection extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.no_connection);

    }
}
