/*
 * Covers issuing stock against documents. WydanieActivity lists the documents of the period held
 * in GlobalClass, a tapped row opens ActivityDokMain with a positions tab and an issue-history
 * tab, and ActivityDokMain_Wydawanie issues a single position. documents() and document() replay
 * login and navigation each time, writing the period into GlobalClass before the menu button is
 * clicked. Tests feed malformed JSON straight into adapters, flip connectivity, point at an
 * unreadable server, and feed scanner results back through receiveResult.
 */
package com.example.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.ops.dok.ActivityDokMain;
import com.example.ops.dok.ActivityDokMain_Wydawanie;
import com.example.ops.dok.WydanieActivity;
import com.example.ops.dok.dok_poz_ItemAdapter;
import com.example.ops.dok.dok_poz_hist_ItemAdapter;
import com.example.ops.dok.dok_search_ItemAdapter;

import org.json.JSONArray;

import org.junit.Test;

public class WydanieTest extends OpsTestBase {

    private WydanieActivity documents(String od, String dO) {
        Wybierz_akcje menu = menu("jan", "jan1");
        // The period is set after login and before the click, so the list screen built next uses
        // it.
        global.setDATA_OD(od);
        global.setDATA_DO(dO);
        menu.findViewById(R.id.btn_wydanie).performClick();
        return next(menu, WydanieActivity.class);
    }

    private ActivityDokMain document(int row) {
        // Always opens the December list; row numbers follow the order asserted in the first test.
        WydanieActivity list = documents("2026-12-01", "2026-12-31");
        row(list.findViewById(R.id.dok_search_recycler), row).performClick();
        return next(list, ActivityDokMain.class);
    }

    @Test
    public void documentListShowsThePeriodsDocumentsWithSomethingToIssue() throws Exception {
        WydanieActivity list = documents("2026-12-01", "2026-12-31");
        RecyclerView rows = list.findViewById(R.id.dok_search_recycler);
        // Two documents appear for the December period, ordered with RW/0012/2026 first.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("RW/0012/2026", text(row(rows, 0), R.id.textView_dok_search_nrdok));
        // Row 0 has the neutral background and row 1 light yellow.
        assertEquals(list.getColor(R.color.md_theme_light_inverseOnSurface), ((ColorDrawable) row(rows, 0).getBackground()).getColor());
        assertEquals(list.getColor(R.color.yellow_super_light), ((ColorDrawable) row(rows, 1).getBackground()).getColor());

        row(rows, 1).performClick();
        // Tapping a row stores its number in GlobalClass.
        assertEquals("RW/0011/2026", global.getDOK());

        ((dok_search_ItemAdapter) rows.getAdapter()).updateData(new JSONArray("[{\"NRDOK\":\"RW/0001/2026\",\"DATA\":\"2026-12-01\",\"ILOSC\":null,\"ILOSC_WYD\":\"0\"}]"));
        // ILOSC is null in this row, and the adapter is expected to show an empty number instead
        // of throwing.
        assertEquals("", text(row(rows, 0), R.id.textView_dok_search_nrdok));

        // The November period gives a different list: one document.
        WydanieActivity november = documents("2026-11-01", "2026-11-30");
        RecyclerView other = november.findViewById(R.id.dok_search_recycler);
        assertEquals(1, other.getAdapter().getItemCount());
        assertEquals("RW/0009/2026", text(row(other, 0), R.id.textView_dok_search_nrdok));
    }

    @Test
    public void issueAllAfterTwoConfirmations() {
        ActivityDokMain dok = document(1);
        View view = tab(dok, 0).getView();
        assertEquals("Kowalski Jan", text(view, R.id.textViewWYSTAWIL));
        RecyclerView rows = view.findViewById(R.id.dok_poz_recycler);
        assertEquals("do wydania", text(row(rows, 0), R.id.textView_dok_poz_ilosc_label));
        assertEquals("6 (szt)", text(row(rows, 1), R.id.textView_dok_poz_ilosc_do_wyd));
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_wydaj_all).getVisibility());
        // fab is a static field of ActivityDokMain, read here without an instance.
        assertEquals(View.VISIBLE, ActivityDokMain.fab.getVisibility());

        // Cleared first, so the final assertion shows that issuing sets it again.
        global.setREFRESH_DOK_SEARCH_ITEMLIST(false);
        view.findViewById(R.id.btn_wydaj_all).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        // After issuing everything, the label changes, row 1's quantity reads 10 instead of 6, and
        // the issue-all button and fab hide.
        assertEquals("Dane zostały zapisane", toast());
        assertEquals("wydano", text(row(rows, 0), R.id.textView_dok_poz_ilosc_label));
        assertEquals("10 (szt)", text(row(rows, 1), R.id.textView_dok_poz_ilosc_do_wyd));
        assertEquals(View.INVISIBLE, view.findViewById(R.id.btn_wydaj_all).getVisibility());
        assertEquals(View.INVISIBLE, ActivityDokMain.fab.getVisibility());
        assertTrue(global.getREFRESH_DOK_SEARCH_ITEMLIST());
    }

    @Test
    public void unreadableRowsShowEmpty() throws Exception {
        ActivityDokMain dok = document(1);
        RecyclerView rows = tab(dok, 0).getView().findViewById(R.id.dok_poz_recycler);
        assertEquals("do wydania", text(row(rows, 0), R.id.textView_dok_poz_ilosc_label));
        ((dok_poz_ItemAdapter) rows.getAdapter()).updateData(new JSONArray("[{\"stowaru\":\"NAK-M8\",\"nazwa\":\"Nakrętka M8\",\"jm\":\"szt\",\"ilosc\":null,\"ilosc_wyd\":\"0\",\"ilosc_do_wyd\":\"5\",\"akt_stan_mag\":\"100\"}]"));
        // A null ilosc leaves the label empty instead of failing the bind.
        assertEquals("", text(row(rows, 0), R.id.textView_dok_poz_ilosc_label));

        RecyclerView hist = tab(dok, 1).getView().findViewById(R.id.dok_hist_recycler);
        dok_poz_hist_ItemAdapter adapter = (dok_poz_hist_ItemAdapter) hist.getAdapter();
        adapter.updateData(new JSONArray("[{\"stowaru\":\"NAK-M8\",\"nazwa\":\"Nakrętka M8\",\"jm\":\"szt\",\"ilosc_wyd\":\"1\",\"data_wyd\":\"2026-12-02\",\"user_nazwa\":\"Kowalski Jan\"}]"));
        // The full row is bound first, so a holder exists. The second update lacks jm, and its row
        // is expected to show an empty index.
        row(hist, 0);
        adapter.updateData(new JSONArray("[{\"stowaru\":\"FARBA-B\",\"nazwa\":\"Farba biała 5l\",\"ilosc_wyd\":\"1\",\"data_wyd\":\"2026-12-02\",\"user_nazwa\":\"Kowalski Jan\"}]"));
        assertEquals("", text(row(hist, 0), R.id.textView_dok_poz_indeks));
    }

    @Test
    public void failedLoadsLeaveTheDocumentUsable() throws Exception {
        WydanieActivity list = documents("2026-12-01", "2026-12-31");
        View first = row(list.findViewById(R.id.dok_search_recycler), 1);
        online(false);
        first.performClick();
        ActivityDokMain dok = next(list, ActivityDokMain.class);
        // With the opening loads failing offline, the document's progress layout is not visible
        // and the history tab's loader is hidden.
        assertNotEquals(View.VISIBLE, dok.findViewById(R.id.relativelayout_progress).getVisibility());
        assertEquals(View.INVISIBLE, tab(dok, 1).getView().findViewById(R.id.progress_loader).getVisibility());

        online(true);
        global.setops_URL(unreadable());
        global.setREFRESH_DOK_POZ_ITEMLIST(true);
        // The refresh flag makes onStart reload positions from the unreadable server.
        tab(dok, 0).onStart();
        idle();
        assertNotEquals(View.VISIBLE, dok.findViewById(R.id.relativelayout_progress).getVisibility());
        // The flag is still set after the parse failure, so a later onStart retries.
        assertTrue(global.getREFRESH_DOK_POZ_ITEMLIST());
    }

    @Test
    public void issueOnePositionUpToWhatIsLeft() {
        ActivityDokMain dok = document(1);
        RecyclerView rows = tab(dok, 0).getView().findViewById(R.id.dok_poz_recycler);
        row(rows, 0).performClick();
        ActivityDokMain_Wydawanie wydaj = next(dok, ActivityDokMain_Wydawanie.class);
        EditText ilosc = wydaj.findViewById(R.id.editText_ilosc);
        // The quantity field is filled in with what is left to issue, 5.
        assertEquals("5", ilosc.getText().toString());

        // 6 is more than the 5 left: after one confirmation the save fails and the screen stays
        // open.
        ilosc.setText("6");
        wydaj.findViewById(R.id.btn_wydaj).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Dane NIE zostały zapisane", toast());
        assertFalse(wydaj.isFinishing());

        // 2 is accepted; the screen finishes and, once the tab reloads, 3 remain (5 - 2).
        ilosc.setText("2");
        wydaj.findViewById(R.id.btn_wydaj).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Dane zostały zapisane", toast());
        assertTrue(wydaj.isFinishing());

        tab(dok, 0).onStart();
        idle();
        assertEquals("3 (szt)", text(row(rows, 0), R.id.textView_dok_poz_ilosc_do_wyd));
    }

    @Test
    public void scannedCodeOpensItsPosition() {
        ActivityDokMain dok = document(1);
        ActivityDokMain.fab.performClick();
        // fab starts Capture to scan a code.
        Intent scan = shadowOf(dok).getNextStartedActivity();
        assertEquals(Capture.class.getName(), scan.getComponent().getClassName());

        // A code that is on the document opens its position, with the row passed as a JSON string
        // extra.
        shadowOf(dok).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "NAK-M8"));
        Intent open = shadowOf(dok).getNextStartedActivity();
        assertEquals(ActivityDokMain_Wydawanie.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("dok_poz_json_object").contains("NAK-M8"));

        ActivityDokMain.fab.performClick();
        shadowOf(dok).receiveResult(shadowOf(dok).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "KABEL-3"));
        // A code not on the document only raises a toast.
        assertEquals("Indeksu KABEL-3 nie ma na dokumencie", toast());
    }

    @Test
    public void issueHistorySortsAndShowsTheInfoCardWhenEmpty() {
        ActivityDokMain dok = document(1);
        tab(dok, 0).getView().findViewById(R.id.btn_wydaj_all).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        // The flag makes the history tab reload and pick up what was just issued.
        global.setREFRESH_DOK_POZ_HIST_ITEMLIST(true);
        View view = tab(dok, 1).getView();
        RecyclerView rows = view.findViewById(R.id.dok_hist_recycler);
        tab(dok, 1).onStart();
        idle();
        // Three entries: the default order and button3 put different issuers first, and button2
        // puts NAK-M8 first.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("Zielińska Ewa", text(row(rows, 0), R.id.textView_dok_poz_user_nazwa));
        view.findViewById(R.id.button3).performClick();
        idle();
        assertEquals("Kowalski Jan", text(row(rows, 0), R.id.textView_dok_poz_user_nazwa));
        view.findViewById(R.id.button2).performClick();
        idle();
        assertEquals("NAK-M8", text(row(rows, 0), R.id.textView_dok_poz_indeks));
        // The info card stays hidden while there are entries; document 0 has none and shows it.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.card_view_info).getVisibility());

        ActivityDokMain empty = document(0);
        assertEquals(View.VISIBLE, tab(empty, 1).getView().findViewById(R.id.card_view_info).getVisibility());
    }

    @Test
    public void endedSessionOpensLogoff() {
        Wybierz_akcje menu = menu("jan", "jan1");
        // With this cookie, opening the document list leads to Logoff.
        global.setCOOCKIES("OPSSID=wygasla");
        menu.findViewById(R.id.btn_wydanie).performClick();
        next(menu, WydanieActivity.class);
        assertEquals(Logoff.class.getName(), shadowOf(global).getNextStartedActivity().getComponent().getClassName());
    }
}
