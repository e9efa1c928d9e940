/*
 * Shows one document in two tabs, positions and issues, titled with the document number from
 * GlobalClass, and lets the user scan an item code with the fab. The scan runs through the ZXing
 * IntentIntegrator with Capture as its screen. Its answer returns to onActivityResult, which looks
 * the code up in the cached positions and hands the matching row, as JSON text, to
 * ActivityDokMain_Wydawanie.
 */
package com.example.ops.dok;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ops.Capture;
import com.example.ops.GlobalClass;
import com.example.ops.R;
import com.example.ops.ui.main.SectionsPagerAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chosen document: its header and positions, and what was issued. The fab scans an item code
 * and opens the issue of that position.
 */
public class ActivityDokMain extends AppCompatActivity {
    /**
     * Public and static, it holds the fab of the most recently created instance of this screen.
     */
    public static FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        // setup calls setContentView, so every findViewById below must come after it.
        SectionsPagerAdapter.setup(this, new String[]{"Pozycje", "Wydania"}, new Dok_Fragment1(), new Dok_Fragment2());
        setTitle(globalVariable.getDOK());
        // The loading overlay starts shown, and nothing in this class hides it.
        findViewById(R.id.relativelayout_progress).setVisibility(View.VISIBLE);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new IntentIntegrator(ActivityDokMain.this).setCaptureActivity(Capture.class).initiateScan();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // parseActivityResult gives null for a result that is not the scanner's, and getContents
        // is null when the scan was cancelled. Both go to the default handling.
        if (result == null || result.getContents() == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        JSONArray pozycje = globalVariable.getDOK_POZ_ITEMLIST();
        try {
            // The first position whose stowaru equals the scanned text wins. The loop returns
            // after starting the issue screen, so the toast below shows only when no row matches.
            for (int i = 0; i < pozycje.length(); i++) {
                JSONObject row = pozycje.getJSONObject(i);
                if (row.getString("stowaru").equals(result.getContents())) {
                    Intent intent = new Intent(this, ActivityDokMain_Wydawanie.class);
                    // The row travels as JSON text under dok_poz_json_object, the key that
                    // ActivityDokMain_Wydawanie parses in onCreate.
                    intent.putExtra("dok_poz_json_object", row.toString());
                    startActivity(intent);
                    return;
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Toast.makeText(this, "Indeksu " + result.getContents() + " nie ma na dokumencie", Toast.LENGTH_SHORT).show();
    }
}
