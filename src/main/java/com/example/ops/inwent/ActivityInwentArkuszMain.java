/*
 * Shows one stocktaking sheet in two tabs, positions to count and counted positions, titled with
 * the sheet's KOD from ARKUSZ_JSON. The fab starts a ZXing scan with Capture as its screen.
 * onActivityResult looks the scanned code up in both cached position lists, stores the matching
 * row as ARKUSZ_POZ in GlobalClass and opens ActivityInwentIndeksMain. That screen reads the row
 * from GlobalClass, not from an intent extra.
 */
package com.example.ops.inwent;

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
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chosen sheet: positions still to count and counted ones. The fab scans an item code and opens
 * the count of that position.
 */
public class ActivityInwentArkuszMain extends AppCompatActivity {
    /**
     * Public and static, it holds the TabLayout of the most recently created sheet screen; labels
     * such as "Do spisania (3)" are read through it.
     */
    public static TabLayout tabs;
    public static FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        tabs = SectionsPagerAdapter.setup(this, new String[]{"Do spisania", "Spisano"}, new Inwent_Arkusz_Fragment1(), new Inwent_Arkusz_Fragment2());
        try {
            // A sheet without KOD throws JSONException, which is rethrown unchecked.
            setTitle(globalVariable.getARKUSZ_JSON().getString("KOD"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new IntentIntegrator(ActivityInwentArkuszMain.this).setCaptureActivity(Capture.class).initiateScan();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A result that is not the scanner's gives null, and a cancelled scan gives null contents;
        // both go to the default handling.
        if (result == null || result.getContents() == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        try {
            // The to-count list is searched before the counted one, so a code present in both
            // opens its to-count row. The key here is upper-case STOWARU, unlike stowaru on
            // documents.
            for (JSONArray pozycje : new JSONArray[]{globalVariable.getARKUSZ_POZ_ITEMLIST(), globalVariable.getARKUSZ_POZ_SPISANE_ITEMLIST()}) {
                for (int i = 0; i < pozycje.length(); i++) {
                    JSONObject row = pozycje.getJSONObject(i);
                    if (row.getString("STOWARU").equals(result.getContents())) {
                        // The row must be stored before startActivity, because
                        // ActivityInwentIndeksMain builds its title from ARKUSZ_POZ in onCreate.
                        globalVariable.setARKUSZ_POZ(row);
                        startActivity(new Intent(this, ActivityInwentIndeksMain.class));
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Reached only when neither list holds the scanned code.
        Toast.makeText(this, "Indeksu " + result.getContents() + " nie ma w arkuszu", Toast.LENGTH_SHORT).show();
    }
}
