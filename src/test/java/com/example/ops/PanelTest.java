/*
 * Covers the item panel reached from the menu. A text search lists matching items, and tapping one
 * opens ActivityDeviceMain, whose four tabs show stock, documents to issue, movement history and
 * photos. panel() and item() replay the whole path from a new login, so each test starts from the
 * server's seed data. Tests edit server tables or set GlobalClass refresh flags before reopening a
 * screen to force a reload. They toggle connectivity or point the app at an unreadable server to
 * check that loaders hide and reloads are retried.
 */
package com.example.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PanelTest extends OpsTestBase {

    /**
     * Each call logs in again as jan, whose menu shows the panel button.
     */
    private MainActivity panel() {
        Wybierz_akcje menu = menu("jan", "jan1");
        menu.findViewById(R.id.btn_panel).performClick();
        // The menu's panel button is expected to start MainActivity.
        return next(menu, MainActivity.class);
    }

    /**
     * Searches for the given index and opens row 0, so the wanted item must come first in the
     * results.
     */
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
        // "m8" matches two items; row 1 is NAK-M8, and the tap stores it in GlobalClass before
        // ActivityDeviceMain is started.
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 1).performClick();
        assertEquals("NAK-M8", global.getINDEKS());
        assertEquals(ActivityDeviceMain.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());

        ((android.widget.EditText) panel.findViewById(R.id.editText_szukaj)).setText("brak-takiego");
        // A search with no hits empties the same adapter instead of keeping the old rows.
        panel.findViewById(R.id.btn_szukaj).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void stockTabShowsTheItem() {
        ActivityDeviceMain item = item("SRUBA-M8");
        View stan = tab(item, 0).getView();
        assertEquals("Śruba M8x40", text(stan, R.id.textViewINDEKS_NAZWA));
        // Quantities are shown with their unit in parentheses.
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
        View first = row(list, 0);
        // The row is taken before notifyDataSetChanged, so the long click lands on a view the
        // adapter is about to rebind.
        list.getAdapter().notifyDataSetChanged();
        first.performLongClick();

        view.findViewById(R.id.btn_wydaj_checked).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        // Both confirmations are pressed, yet this first issue is reported as not saved.
        assertEquals("Dane NIE zostały zapisane", toast());

        row(list, 0).performLongClick();
        // The counter reads selected/total. button1 selects all, button3 clears, and the sum line
        // shows selected/total quantity, here 8.00 of 8.00.
        assertEquals("1/2", text(view, R.id.textViewZAZNACZONO));
        view.findViewById(R.id.button1).performClick();
        assertEquals("2/2", text(view, R.id.textViewZAZNACZONO));
        assertEquals("8.00/8.00", text(view, R.id.textViewSUMA_DO_WYD));
        view.findViewById(R.id.button3).performClick();
        assertEquals("0/2", text(view, R.id.textViewZAZNACZONO));
        // With nothing selected, the issue button hides.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.btn_wydaj_checked).getVisibility());

        view.findViewById(R.id.button1).performClick();
        view.findViewById(R.id.btn_wydaj_checked).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Dane zostały zapisane", toast());
        // After a saved issue the list is empty and the info card takes its place.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.card_view_info).getVisibility());

        // The refresh flag makes a new ActivityDeviceMain reload the item, so stock reads 4 after
        // issuing 8 of 12.
        global.setREFRESH_INDEKS_INF_JOBJ(true);
        ActivityDeviceMain again = Robolectric.buildActivity(ActivityDeviceMain.class).setup().get();
        idle();
        assertEquals("4 (szt)", text(tab(again, 0).getView(), R.id.textViewILOSC));
    }

    @Test
    public void historyShowsReceiptsAndIssuesWithTotalsAndSorts() {
        // Adds a movement with quantity 0. It is expected third in the list, after the receipt and
        // the issue.
        server.tabele.get("ruchy").add(new HashMap<>(Map.of("indeks", "SRUBA-M8", "nrdok", "RW/0003/2026", "data", "2026-11-25", "ilosc", "0")));
        ActivityDeviceMain item = item("SRUBA-M8");
        View view = tab(item, 2).getView();
        RecyclerView list = view.findViewById(R.id.indeks_hist_obrotow_recycler);
        // Receipts total 20 and issues -8; the added zero movement changes neither.
        assertEquals("20 (szt)", text(view, R.id.textViewSUMA_PRZYCH));
        assertEquals("-8 (szt)", text(view, R.id.textViewSUMA_WYD));
        assertEquals("PZ/0001/2026", text(row(list, 0), R.id.textView_indeks_hist_obr_nrdok));
        // Receipts get the green background, issues red, and zero rows the neutral inverse-surface
        // colour.
        assertEquals(item.getColor(R.color.green_super_light), color(row(list, 0)));
        assertEquals(item.getColor(R.color.red_super_light), color(row(list, 1)));
        assertEquals("0", text(row(list, 2), R.id.textView_indeks_hist_obr_ilosc));
        assertEquals(item.getColor(R.color.md_theme_light_inverseOnSurface), color(row(list, 2)));

        // button3 puts the issue first; button2 brings the receipt back to the top.
        view.findViewById(R.id.button3).performClick();
        idle();
        assertEquals("-8", text(row(list, 0), R.id.textView_indeks_hist_obr_ilosc));
        // onStart is called again to check that returning to the tab keeps the chosen order.
        tab(item, 2).onStart();
        assertEquals("-8", text(row(list, 0), R.id.textView_indeks_hist_obr_ilosc));
        view.findViewById(R.id.button2).performClick();
        idle();
        assertEquals("PZ/0001/2026", text(row(list, 0), R.id.textView_indeks_hist_obr_nrdok));
    }

    private static int color(View row) {
        // Throws if a row's background is anything but a ColorDrawable.
        return ((android.graphics.drawable.ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void photosOfTheItemShowAndOpenFullScreen() throws Exception {
        // Photo file names begin with the device id, so ANDROID_ID is fixed to dev1.
        Settings.Secure.putString(global.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        ActivityDeviceMain item = item("SRUBA-M8");
        assertEquals(View.VISIBLE, tab(item, 3).getView().findViewById(R.id.imageView_no_pictures).getVisibility());

        // Of the two files, only the one named for SRUBA-M8 belongs to this item, giving a grid of
        // one.
        assertTrue(new File(global.getFilesDir(), "dev1_SRUBA-M8_1700000000.jpg").createNewFile());
        assertTrue(new File(global.getFilesDir(), "dev1_NAK-M8_1700000000.jpg").createNewFile());
        // The reopened activity scans the files again; the first one saw none and showed the
        // no-pictures image.
        ActivityDeviceMain again = Robolectric.buildActivity(ActivityDeviceMain.class).setup().get();
        idle();
        View view = tab(again, 3).getView();
        RecyclerView grid = view.findViewById(R.id.list);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.imageView_no_pictures).getVisibility());

        Fragment4 photos = (Fragment4) tab(again, 3);
        View first = row(grid, 0);
        // The first row is taken before setFilesPath rebuilds the list. Both that row and a
        // freshly laid-out one are tapped, and next() checks the photo screen.
        photos.setFilesPath();
        first.performClick();
        row(grid, 0).performClick();
        ActivityTransitionToActivity photo = next(again, ActivityTransitionToActivity.class);
        // The photo screen receives the photo as a parcelable extra.
        assertTrue(photo.getIntent().getParcelableExtra(ActivityTransitionToActivity.EXTRA_SPACE_PHOTO) != null);

        // With both the adapter and imagePaths emptied, setFilesPath shows the no-pictures image
        // again.
        photos.MysetAdapter(new ArrayList<>());
        photos.imagePaths = new ArrayList<>();
        photos.setFilesPath();
        assertEquals(View.VISIBLE, view.findViewById(R.id.imageView_no_pictures).getVisibility());
    }

    @Test
    public void failedLoadsHideTheLoaderAndAreAskedForAgain() throws Exception {
        ActivityDeviceMain item = item("SRUBA-M8");
        online(false);
        View hist = tab(item, 2).getView();
        // Offline, the history tab's loader is hidden rather than left visible.
        assertEquals(View.INVISIBLE, hist.findViewById(R.id.progress_loader).getVisibility());
        Fragment documents = tab(item, 1);
        // The refresh flag makes onStart reload the documents tab, and it fails the same way
        // offline.
        global.setREFRESH_INDEKS_DOK_DO_WYDANIA_ITEMLIST(true);
        documents.onStart();
        assertEquals(View.INVISIBLE, documents.getView().findViewById(R.id.progress_loader).getVisibility());

        online(true);
        Fragment history = tab(item, 2);
        history.onStart();
        idle();
        // Back online, restarting the history tab loads both movements.
        assertEquals(2, ((RecyclerView) hist.findViewById(R.id.indeks_hist_obrotow_recycler)).getAdapter().getItemCount());

        global.setops_URL(unreadable());
        global.setREFRESH_INDEKS_DOK_DO_WYDANIA_ITEMLIST(true);
        documents.onStart();
        idle();
        assertEquals("Błąd odczytu danych z serwera", toast());
        // A parse failure leaves the refresh flag set, so the next onStart tries again, and the
        // loader is still hidden.
        assertTrue(global.getREFRESH_INDEKS_DOK_DO_WYDANIA_ITEMLIST());
        assertEquals(View.INVISIBLE, documents.getView().findViewById(R.id.progress_loader).getVisibility());
    }

    @Test
    public void endedSessionOpensLogoff() {
        MainActivity panel = panel();
        // With this cookie, the search ends in Logoff started with FLAG_ACTIVITY_CLEAR_TASK and
        // the panel finishing.
        global.setCOOCKIES("OPSSID=wygasla");
        panel.findViewById(R.id.btn_szukaj).performClick();
        Intent logoff = shadowOf(global).getNextStartedActivity();
        assertEquals(Logoff.class.getName(), logoff.getComponent().getClassName());
        assertTrue((logoff.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(panel.isFinishing());
    }
}
