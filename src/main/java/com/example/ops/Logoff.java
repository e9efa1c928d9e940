/*
 * Shows a logged-out screen with a status text and a button that starts Login in a cleared task.
 * Login therefore becomes the only activity, and its onCreate runs again, resetting its fields and
 * shared state. The lifecycle overrides only call their super methods and keep no state of their
 * own.
 */
package com.example.ops;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

public class Logoff extends AppCompatActivity {
    Button button_btn_zaloguj;
    TextView TextViewwynik,TextViewIMetter;
    GlobalClass globalVariable;
    public String ops_url = "https://192.168.100.206/mssqlweb2.0";
    public String coockies = null;
    public static final String OPS_URL = "com.example.ops.OPS_URL";
    public static final String COOCKIES = "com.example.ops.COOCKIES";
    public static final String BROADCAST="checkinternet";
    IntentFilter intentFilter;
    ConstraintLayout constraintLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logoff);

        button_btn_zaloguj=findViewById(R.id.btn_zaloguj);
        TextViewwynik=findViewById(R.id.wynik);

        globalVariable=(GlobalClass) getApplicationContext();

        // The status text is set once in onCreate and never changes on this screen.
        TextViewwynik.setText("Wylogowano");
        setTitle("OPS mobile");

        button_btn_zaloguj.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // CLEAR_TASK together with NEW_TASK empties the whole task before Login starts, so
                // Back cannot return to this screen or to earlier ones.
                Intent intent= new Intent(getApplicationContext(),Login.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
