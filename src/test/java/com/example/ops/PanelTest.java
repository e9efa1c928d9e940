package com.example.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.ops.indeks.ActivityDeviceMain;
import com.example.ops.indeks.ActivityTransitionToActivity;
import com.example.ops.indeks.Fragment1;
import com.example.ops.indeks.Fragment2;
import com.example.ops.indeks.Fragment3;
import com.example.ops.indeks.Fragment4;
import com.example.ops.indeks.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class PanelTest extends OpsTestBase {

    private MainActivity panel() {
        Wybierz_akcje menu = menu("jan", "jan1");
        menu.findViewById(R.id.btn_panel).performClick();
        return next(menu, MainActivity.class);
    }

    private ActivityDeviceMain item(String indeks) {
        MainActivity panel = panel();
        ((android.widget.EditText) panel.findViewById(R.id.editText_szukaj)).setText(indeks);
        panel.findViewById(R.id.btn_szukaj).performClick();
        row(panel.findViewById(R.id.indeks_search_recycler), 0).performClick();
        return next(panel, ActivityDeviceMain.class);
    }

    @Test
    public void searchFindsMatchingItemsAndOpensTheTappedOne() {
        MainActivity panel = panel();
        RecyclerView list = panel.findViewById(R.id.indeks_search_recycler);
        ((android.widget.EditText) panel.findViewById(R.id.editText_szukaj)).setText("m8");
        panel.findViewById(R.id.btn_szukaj).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 1).performClick();
        assertEquals("NAK-M8", global.getINDEKS());
        assertEquals(ActivityDeviceMain.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());

        ((android.widget.EditText) panel.findViewById(R.id.editText_szukaj)).setText("brak-takiego");
        panel.findViewById(R.id.btn_szukaj).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void stockTabShowsTheItem() {
        ActivityDeviceMain item = item("SRUBA-M8");
        View stan = tab(item, 0).getView();
        assertEquals("Śruba M8x40", text(stan, R.id.textViewINDEKS_NAZWA));
        assertEquals("12 (szt)", text(stan, R.id.textViewILOSC));
        assertEquals("PZ/0001/2026", text(stan, R.id.textView_indeks_last_nrdok_przych));
        assertEquals("RW/0002/2026", text(stan, R.id.textView_indeks_last_nrdok_wyd));
    }
}
