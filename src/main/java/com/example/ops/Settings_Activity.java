/*
 * Shows the server address in a text field and saves it. onCreate fills the field from the OPS_URL
 * extra of the launching intent. The save button writes the text to the private "sharedPrefs"
 * preferences under the URL key and puts it back on that same intent. loadURL reads the stored
 * value back into the field.
 */
package com.example.ops;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class Settings_Activity extends AppCompatActivity{

    public Intent intent;
    //SHARED PREFERENCES adres sieci
    public static final String URL = "";
    public static final String SHARED_PREFS = "sharedPrefs";

    private Button btn_zapisz;
    private EditText editText_url;
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_);
        intent = getIntent();
        String ops_url = intent.getStringExtra(Login.OPS_URL);

        editText_url = findViewById(R.id.editText_url);
        btn_zapisz = findViewById(R.id.btn_zapisz);

        // getStringExtra gives null when the extra is absent, and setText(null) leaves the field
        // empty.
        editText_url.setText(ops_url);

        btn_zapisz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveURL();
            }
        });
    }

    public void saveURL() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(URL, editText_url.getText().toString());
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the read below already sees the new text.
        editor.apply();
        // Copies the saved address onto the intent this activity was started with, under the
        // OPS_URL key that onCreate reads.
        intent.putExtra(Login.OPS_URL, editText_url.getText().toString());
        text = sharedPreferences.getString(URL,"");
    }

    public void loadURL() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        text = sharedPreferences.getString(URL,"");
        // When nothing was saved, getString returns the given default and the field is filled with
        // it.
        editText_url.setText(text);
    }
}
