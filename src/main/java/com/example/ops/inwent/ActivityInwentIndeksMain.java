/*
 * Shows one sheet position in three tabs (count, history and log), titled with the code and name
 * of the row that ActivityInwentArkuszMain stored as ARKUSZ_POZ before starting it.
 */
package com.example.ops.inwent;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ops.GlobalClass;
import com.example.ops.ui.main.SectionsPagerAdapter;

import org.json.JSONException;

/**
 * One position of the sheet: its count, the item's counts on all sheets and the log of counts.
 */
public class ActivityInwentIndeksMain extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        SectionsPagerAdapter.setup(this, new String[]{"Spis", "Historia", "Log"}, new Inwent_Fragment1(), new Inwent_Fragment2(), new Inwent_Fragment3());
        // ARKUSZ_POZ must hold STOWARU and NAZWA; if either is missing, the JSONException is
        // rethrown unchecked.
        try {
            setTitle(globalVariable.getARKUSZ_POZ().getString("STOWARU") + " " + globalVariable.getARKUSZ_POZ().getString("NAZWA"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
