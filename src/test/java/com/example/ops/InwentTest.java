/*
 * Robolectric tests of the stocktaking screens, driven from the menu as users jan and anna through
 * OpsTestBase helpers and the shared global object. sheets, sheet and position chain the steps
 * from the menu to the sheet list, a sheet and a position screen, so each test starts from a
 * freshly opened path. The tests check labels, saving, offline and failed reads, rights, sorting,
 * scanning and an ended session.
 */
package com.example.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ops.inwent.ActivityInwentArkuszMain;
import com.example.ops.inwent.ActivityInwentArkuszeListMain;
import com.example.ops.inwent.ActivityInwentIndeksMain;
import com.example.ops.inwent.Inwent_Fragment1;
import com.example.ops.inwent.arkuszelist_ItemAdapter;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class InwentTest extends OpsTestBase {

    /**
     * Logs in through the menu, then sets the period before pressing btn_inwent so the sheet list
     * is asked for that period, and returns the list screen.
     */
    private ActivityInwentArkuszeListMain sheets(String user, String pass, String od, String dO) {
        Wybierz_akcje menu = menu(user, pass);
        global.setDATA_OD(od);
        global.setDATA_DO(dO);
        menu.findViewById(R.id.btn_inwent).performClick();
        return next(menu, ActivityInwentArkuszeListMain.class);
    }

    private ActivityInwentArkuszMain sheet(String user, String pass, int row) {
        // Every sheet test uses this same period, for which the list holds two sheets.
        ActivityInwentArkuszeListMain list = sheets(user, pass, "2026-12-01", "2026-12-31");
        row(list.findViewById(R.id.arkuszelist_recycler), row).performClick();
        return next(list, ActivityInwentArkuszMain.class);
    }

    /**
     * Tab 0 holds positions to count and tab 1 counted ones; a row tap stores the row as
     * ARKUSZ_POZ and opens the position screen.
     */
    private ActivityInwentIndeksMain position(ActivityInwentArkuszMain sheet, int tab, int row) {
        RecyclerView rows = tab(sheet, tab).getView().findViewById(R.id.arkusz_poz_recycler);
        row(rows, row).performClick();
        return next(sheet, ActivityInwentIndeksMain.class);
    }

    @Test
    public void sheetListShowsOpenSheetsWithRightAndProgress() throws Exception {
        ActivityInwentArkuszeListMain list = sheets("jan", "jan1", "2026-12-01", "2026-12-31");
        RecyclerView rows = list.findViewById(R.id.arkuszelist_recycler);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("INW/01/2026", text(row(rows, 1), R.id.textView_itemList_kod));
        assertEquals("ALL", text(row(rows, 1), R.id.textView_itemList_upr_arkusza));
        // Row 1 shows the sheet code, the user's right on the sheet and the share of counted
        // positions with two decimals.
        assertEquals("spisano 25.00%", text(row(rows, 1), R.id.textView_itemList_ilosc_label));
        // Two sheets built from the same fields test the edges of that percentage.
        String arkusz = "{\"ID\":9,\"KOD\":\"INW/09/2026\",\"NAZWA\":\"Hala B\",\"DATA_ARKUSZA\":\"2026-12-01\",\"STATUS\":\"O\",\"UPR\":\"ALL\",";
        ((arkuszelist_ItemAdapter) rows.getAdapter()).updateData(new JSONArray("[" + arkusz + "\"ILOSC_POZYCJI\":0,\"ILOSC_SPIS\":0,\"ILOSC_DO_SPIS\":0},"
                + arkusz + "\"ILOSC_POZYCJI\":3,\"ILOSC_SPIS\":5,\"ILOSC_DO_SPIS\":0}]"));
        // With zero positions, the label still reads 0.00%.
        assertEquals("spisano 0.00%", text(row(rows, 0), R.id.textView_itemList_ilosc_label));
        // ILOSC_SPIS over ILOSC_POZYCJI, 5 of 3, gives 166.67%, so the share is not capped at 100.
        assertEquals("spisano 166.67%", text(row(rows, 1), R.id.textView_itemList_ilosc_label));
        assertEquals(list.getColor(R.color.green_super_light), ((ColorDrawable) row(rows, 1).getBackground()).getColor());

        // After button2 and idle, the adapter holds three rows, replacing the two set by hand.
        list.findViewById(R.id.button2).performClick();
        idle();
        assertEquals(3, rows.getAdapter().getItemCount());

        // A period with no sheets shows the information label.
        ActivityInwentArkuszeListMain none = sheets("jan", "jan1", "2026-10-01", "2026-10-31");
        assertEquals(View.VISIBLE, none.findViewById(R.id.textView_informacja).getVisibility());
    }

    @Test
    public void sheetShowsItsPositionsWithCountsInTheTabs() {
        ActivityInwentArkuszMain sheet = sheet("jan", "jan1", 1);
        // The tab labels carry the count of each list.
        assertEquals("Do spisania (3)", ActivityInwentArkuszMain.tabs.getTabAt(0).getText().toString());
        assertEquals("Spisano (1)", ActivityInwentArkuszMain.tabs.getTabAt(1).getText().toString());
        position(sheet, 1, 0);
        // Counted row 0 is NAK-M8.
        assertEquals("NAK-M8", global.getARKUSZ_POZ().optString("STOWARU"));
    }

    @Test
    public void countIsSavedAndTheSheetShowsThePositionCounted() throws Exception {
        ActivityInwentArkuszMain sheet = sheet("jan", "jan1", 1);
        ActivityInwentIndeksMain item = position(sheet, 0, 0);
        View view = tab(item, 0).getView();
        assertEquals("Śruba M8x40", text(view, R.id.textViewINDEKS_NAZWA));
        // The stock stays masked until card_view3 is tapped.
        assertEquals("*****", text(view, R.id.textViewILOSC));
        view.findViewById(R.id.card_view3).performClick();
        assertEquals("12 (szt)", text(view, R.id.textViewILOSC));

        view.findViewById(R.id.button_raportuj_stan).performClick();
        MaterialAutoCompleteTextView jm = view.findViewById(R.id.editTextNumber_jm_spis);
        // The unit list offers two units, and confirming with kg ends in the alert Nieprawidłowa
        // jednostka.
        assertEquals(2, jm.getAdapter().getCount());
        jm.setText("kg", false);
        ((TextView) view.findViewById(R.id.editTextNumber_ilosc_spis)).setText("11");
        view.findViewById(R.id.button_raportuj_zatwierdz).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Nieprawidłowa jednostka", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The position is reopened to retry with the unit szt.
        ActivityInwentIndeksMain again = position(sheet, 0, 0);
        view = tab(again, 0).getView();
        ((MaterialAutoCompleteTextView) view.findViewById(R.id.editTextNumber_jm_spis)).setText("szt", false);
        ((TextView) view.findViewById(R.id.editTextNumber_ilosc_spis)).setText("11");
        // With an unreadable server address the save fails, the toast reports it and the screen
        // stays open.
        global.setops_URL(unreadable());
        view.findViewById(R.id.button_raportuj_zatwierdz).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Dane NIE zostały zapisane", toast());
        // With the address restored, the same count saves and the screen finishes.
        global.setops_URL(url());
        view.findViewById(R.id.button_raportuj_zatwierdz).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Zapisano spis", toast());
        assertTrue(again.isFinishing());

        // A fresh sheet screen shows the saved position moved from to-count (3 to 2) to counted (1
        // to 2); it also replaces the static tabs.
        Robolectric.buildActivity(ActivityInwentArkuszMain.class).setup();
        idle();
        assertEquals("Spisano (2)", ActivityInwentArkuszMain.tabs.getTabAt(1).getText().toString());
        assertEquals("Do spisania (2)", ActivityInwentArkuszMain.tabs.getTabAt(0).getText().toString());
    }

    @Test
    public void positionOpenedOfflineIsAskedForAgainOnline() {
        // The position screen is opened while offline, so its tabs have nothing loaded.
        ActivityInwentArkuszMain sheet = sheet("jan", "jan1", 1);
        // The row view is taken while online, once the counted list is drawn.
        View first = row(tab(sheet, 1).getView().findViewById(R.id.arkusz_poz_recycler), 0);
        online(false);
        first.performClick();
        ActivityInwentIndeksMain item = next(sheet, ActivityInwentIndeksMain.class);
        Fragment log = tab(item, 2);
        Fragment count = tab(item, 0);
        count.getView().findViewById(R.id.card_view3).performClick();

        online(true);
        // Calling onStart by hand repeats the fragment's start; back online, it now loads the
        // item's name.
        count.onStart();
        assertEquals("Nakrętka M8", text(count.getView(), R.id.textViewINDEKS_NAZWA));
        Fragment hist = tab(item, 1);
        hist.onStart();
        log.onStart();
        idle();
        // History and log load after their own onStart: one count across sheets and two log
        // entries.
        assertEquals(1, ((RecyclerView) hist.getView().findViewById(R.id.inwent_hist_spisu_recycler)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) log.getView().findViewById(R.id.inwent_log_spisu_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void unreadableListsHideTheLoaderAndAreAskedForAgain() throws Exception {
        ActivityInwentArkuszMain sheet = sheet("jan", "jan1", 1);
        Fragment hist = tab(position(sheet, 1, 0), 1);
        // Every list below is then asked for against an unreadable address.
        global.setops_URL(unreadable());

        // The sheet list asks only when its flag is set, so the flag is raised before a new list
        // screen is built.
        global.setREFRESH_ARKUSZE_ITEMLIST(true);
        Fragment sheets = Robolectric.buildActivity(ActivityInwentArkuszeListMain.class).setup().get().getSupportFragmentManager().getFragments().get(0);
        Fragment toCount = tab(sheet, 0);
        Fragment counted = tab(sheet, 1);
        toCount.onStart();
        counted.onStart();
        // The history likewise asks only with its flag raised.
        global.setREFRESH_INDEKS_HIST_SPISU_ITEMLIST(true);
        hist.onStart();
        idle();
        // The failed read is reported with a toast.
        assertEquals("Błąd odczytu danych z serwera", toast());
        // Each list hides its loader even when the read fails.
        for (Fragment f : new Fragment[]{sheets, toCount, counted}) {
            assertEquals(View.INVISIBLE, f.getView().findViewById(R.id.progress_loader).getVisibility());
        }
        // All four refresh flags stay set, so each list asks again on its next start.
        assertTrue(global.getREFRESH_ARKUSZE_ITEMLIST());
        assertTrue(global.getREFRESH_ARKUSZ_POZ_ITEMLIST());
        assertTrue(global.getREFRESH_ARKUSZ_POZ_SPISANE_ITEMLIST());
        assertTrue(global.getREFRESH_INDEKS_HIST_SPISU_ITEMLIST());
    }

    @Test
    public void withoutTheRightTheCountedPositionIsReadOnlyAndTheStockMasked() {
        // User anna opens the same counted position.
        ActivityInwentIndeksMain item = position(sheet("anna", "anna1", 1), 1, 0);
        View view = tab(item, 0).getView();
        // Without the right, the report button is hidden and the stock stays masked after the tap.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.button_raportuj_stan).getVisibility());
        view.findViewById(R.id.card_view3).performClick();
        assertEquals("*****", text(view, R.id.textViewILOSC));
    }

    @Test
    public void writeRule() {
        // ADD allows writing only while the middle three values read "null". RWOWN allows it when
        // the last two arguments are equal ("1","1") and refuses ("2","1"). RWALLKOR allows it
        // even then, and brak refuses.
        Inwent_Fragment1 f = new Inwent_Fragment1();
        assertTrue(f.isWriteEnabled("ADD", "null", "null", "null", "1"));
        assertFalse(f.isWriteEnabled("ADD", "5", "szt", "1", "1"));
        assertTrue(f.isWriteEnabled("RWOWN", "5", "szt", "1", "1"));
        assertFalse(f.isWriteEnabled("RWOWN", "5", "szt", "2", "1"));
        assertTrue(f.isWriteEnabled("RWALLKOR", "5", "szt", "2", "1"));
        assertFalse(f.isWriteEnabled("brak", "null", "null", "null", "1"));
    }

    @Test
    public void historyAndLogSortAndFlipTheOrder() {
        ActivityInwentArkuszMain sheet = sheet("jan", "jan1", 1);
        ActivityInwentIndeksMain item = position(sheet, 1, 0);
        View hist = tab(item, 1).getView();
        RecyclerView rows = hist.findViewById(R.id.inwent_hist_spisu_recycler);
        // The history holds one count, on the first sheet of the list.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("INW/01/2026", text(row(rows, 0), R.id.textView_inwent_hist_spisu_arkusz));

        View log = tab(item, 2).getView();
        RecyclerView logRows = log.findViewById(R.id.inwent_log_spisu_recycler);
        assertEquals(2, logRows.getAdapter().getItemCount());
        // Each tap on button3 flips the log order: the first tap puts 98 (szt) on top, the second
        // puts 95 (szt) back on top.
        log.findViewById(R.id.button3).performClick();
        idle();
        assertEquals("98 (szt)", text(row(logRows, 0), R.id.textView_inwent_hist_spisu_ilosc_spis));
        log.findViewById(R.id.button3).performClick();
        idle();
        assertEquals("95 (szt)", text(row(logRows, 0), R.id.textView_inwent_hist_spisu_ilosc_spis));
    }

    @Test
    public void scannedCodeOpensItsCount() {
        ActivityInwentArkuszMain sheet = sheet("jan", "jan1", 1);
        tab(sheet, 1);
        // The fab starts the scanner, and the result is fed back as the SCAN_RESULT extra for that
        // started intent.
        ActivityInwentArkuszMain.fab.performClick();
        shadowOf(sheet).receiveResult(shadowOf(sheet).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "NAK-M8"));
        // NAK-M8 is the counted position seen above; its row, with ID 102, becomes ARKUSZ_POZ and
        // the position screen opens.
        assertEquals(ActivityInwentIndeksMain.class.getName(), shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());
        assertEquals("102", global.getARKUSZ_POZ().optString("ID"));

        ActivityInwentArkuszMain.fab.performClick();
        shadowOf(sheet).receiveResult(shadowOf(sheet).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SRUBA-M10"));
        // A code on neither list only shows the toast.
        assertEquals("Indeksu SRUBA-M10 nie ma w arkuszu", toast());
    }

    @Test
    public void endedSessionOpensLogoff() {
        ActivityInwentArkuszeListMain list = sheets("jan", "jan1", "2026-12-01", "2026-12-31");
        // With a cookie of an ended session, opening a sheet starts Logoff from the application
        // context.
        global.setCOOCKIES("OPSSID=wygasla");
        row(list.findViewById(R.id.arkuszelist_recycler), 0).performClick();
        next(list, ActivityInwentArkuszMain.class);
        assertEquals(Logoff.class.getName(), shadowOf(global).getNextStartedActivity().getComponent().getClassName());
    }
}
