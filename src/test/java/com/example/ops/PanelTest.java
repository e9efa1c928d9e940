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

    @Test
    public void documentsToIssueAreTickedAndIssued() {
        ActivityDeviceMain item = item("SRUBA-M8");
        View view = tab(item, 1).getView();
        RecyclerView list = view.findViewById(R.id.indeks_dok_do_wydania_recycler);
        assertEquals(2, list.getAdapter().getItemCount());

        view.findViewById(R.id.btn_wydaj_checked).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Dane NIE zostały zapisane", toast());

        row(list, 0).performLongClick();
        assertEquals("1/2", text(view, R.id.textViewZAZNACZONO));
        view.findViewById(R.id.button1).performClick();
        assertEquals("2/2", text(view, R.id.textViewZAZNACZONO));
        assertEquals("8.00/8.00", text(view, R.id.textViewSUMA_DO_WYD));
        view.findViewById(R.id.button3).performClick();
        assertEquals("0/2", text(view, R.id.textViewZAZNACZONO));
        assertEquals(View.INVISIBLE, view.findViewById(R.id.btn_wydaj_checked).getVisibility());

        view.findViewById(R.id.button1).performClick();
        view.findViewById(R.id.btn_wydaj_checked).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Dane zostały zapisane", toast());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.card_view_info).getVisibility());

        global.setREFRESH_INDEKS_INF_JOBJ(true);
        ActivityDeviceMain again = Robolectric.buildActivity(ActivityDeviceMain.class).setup().get();
        idle();
        assertEquals("4 (szt)", text(tab(again, 0).getView(), R.id.textViewILOSC));
    }

    @Test
    public void historyShowsReceiptsAndIssuesWithTotalsAndSorts() {
        ActivityDeviceMain item = item("SRUBA-M8");
        View view = tab(item, 2).getView();
        RecyclerView list = view.findViewById(R.id.indeks_hist_obrotow_recycler);
        assertEquals("20 (szt)", text(view, R.id.textViewSUMA_PRZYCH));
        assertEquals("-8 (szt)", text(view, R.id.textViewSUMA_WYD));
        assertEquals("PZ/0001/2026", text(row(list, 0), R.id.textView_indeks_hist_obr_nrdok));
        assertEquals(item.getColor(R.color.green_super_light), color(row(list, 0)));
        assertEquals(item.getColor(R.color.red_super_light), color(row(list, 1)));

        view.findViewById(R.id.button3).performClick();
        idle();
        assertEquals("-8", text(row(list, 0), R.id.textView_indeks_hist_obr_ilosc));
        view.findViewById(R.id.button2).performClick();
        idle();
        assertEquals("PZ/0001/2026", text(row(list, 0), R.id.textView_indeks_hist_obr_nrdok));
    }

    private static int color(View row) {
        return ((android.graphics.drawable.ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void photosOfTheItemShowAndOpenFullScreen() throws Exception {
        Settings.Secure.putString(global.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        ActivityDeviceMain item = item("SRUBA-M8");
        assertEquals(View.VISIBLE, tab(item, 3).getView().findViewById(R.id.imageView_no_pictures).getVisibility());

        assertTrue(new File(global.getFilesDir(), "dev1_SRUBA-M8_1700000000.jpg").createNewFile());
        assertTrue(new File(global.getFilesDir(), "dev1_NAK-M8_1700000000.jpg").createNewFile());
        ActivityDeviceMain again = Robolectric.buildActivity(ActivityDeviceMain.class).setup().get();
        idle();
        View view = tab(again, 3).getView();
        RecyclerView grid = view.findViewById(R.id.list);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.imageView_no_pictures).getVisibility());

        row(grid, 0).performClick();
        ActivityTransitionToActivity photo = next(again, ActivityTransitionToActivity.class);
        assertTrue(photo.getIntent().getParcelableExtra(ActivityTransitionToActivity.EXTRA_SPACE_PHOTO) != null);
    }

    @Test
    public void endedSessionOpensLogoff() {
        MainActivity panel = panel();
        global.setCOOCKIES("OPSSID=wygasla");
        panel.findViewById(R.id.btn_szukaj).performClick();
        assertEquals(Logoff.class.getName(), shadowOf(global).getNextStartedActivity().getComponent().getClassName());
        assertTrue(panel.isFinishing());
    }
}
