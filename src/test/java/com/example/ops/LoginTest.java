/*
 * Drives the login flow end to end under Robolectric against the per-test server that OpsTestBase
 * starts. Each test builds Login, or Logoff, Settings_Activity or the menu, types credentials,
 * clicks, and drains the main looper. It then checks the latest toast, the latest dialog or the
 * next started intent. Replies are steered by editing server.tabele or GlobalClass fields such as
 * the version before a login, and every test begins with the server address that the base class
 * saved.
 */
package com.example.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;

import com.example.ops.indeks.ActivityTransitionActivity;
import com.google.android.material.datepicker.MaterialDatePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class LoginTest extends OpsTestBase {

    /**
     * Returns the message text of the most recently shown dialog. It throws if no dialog has been
     * shown or the latest one has no standard message view, so call it only after a step that
     * opens an AlertDialog.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startsFromTheManifestWithTheVersionAndTheButtonDisabled() {
        // setup() runs create, start and resume, so whatever toggles the login button is attached
        // before the fields are edited.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertTrue(login.getApplication() instanceof GlobalClass);
        assertEquals("v.1.02.6", text(login.getWindow().getDecorView(), R.id.textViewVer));
        // The button needs both fields non-empty: a password alone keeps it off, adding the user
        // turns it on, and clearing the password turns it off again.
        assertFalse(login.findViewById(R.id.btn_zaloguj).isEnabled());
        ((EditText) login.findViewById(R.id.pass)).setText("jan1");
        assertFalse(login.findViewById(R.id.btn_zaloguj).isEnabled());
        ((EditText) login.findViewById(R.id.user)).setText("jan");
        assertTrue(login.findViewById(R.id.btn_zaloguj).isEnabled());
        ((EditText) login.findViewById(R.id.pass)).setText("");
        assertFalse(login.findViewById(R.id.btn_zaloguj).isEnabled());
    }

    @Test
    public void goodLoginOpensTheMenuWithTheUsersSectionsAndThisMonth() {
        Login login = login("anna", "anna1");
        assertEquals("Logowanie prawidłowe", toast());
        Wybierz_akcje menu = next(login, Wybierz_akcje.class);
        View v = menu.getWindow().getDecorView();
        assertEquals("anna", text(v, R.id.textViewUser));
        assertEquals("v.1.02.6", text(v, R.id.textViewVer));
        LocalDate now = LocalDate.now();
        // The default period runs from day 1 to the last day of the current month, for example day
        // 1 to day 30 in a 30-day month, printed as ISO dates joined by " - ".
        assertEquals(now.withDayOfMonth(1) + " - " + now.withDayOfMonth(now.lengthOfMonth()), text(v, R.id.textViewDatyInfo));
        // For anna, the panel section is shown and the issue section is not, so the visible
        // buttons follow what the login reply grants.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_panel).getVisibility());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.btn_wydanie).getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        Login login = login("anna", "zle");
        assertEquals("Nieprawidłowy login lub hasło", toast());
        // No started intent means the menu was never opened after the refused login.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void otherVersionOrKeyIsRefused() {
        // A version string that differs from the expected one makes login show the update-required
        // dialog and start nothing.
        global.setVER("v.1.00");
        Login login = login("jan", "jan1");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(dialogMessage().startsWith("Wymagana aktualizacja aplikacji."));

        global.setVER("v.1.02.6");
        // With the version restored, overwriting the value in row 1 of the ustawienia table is
        // enough to make the key check fail.
        server.tabele.get("ustawienia").get(1).put("wartosc", "INNY");
        login = login("jan", "jan1");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("Błąd klucza aplikacji", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the key-error dialog leaves no package file in files/download.
        assertFalse(new File(global.getFilesDir(), "download/ops.apk").exists());
    }

    @Test
    public void unreadableRepliesAreReported() throws Exception {
        // The saved address now points at a server that answers with HTML, so every reply fails to
        // parse. The same error toast then appears for login and for the version card.
        global.getSharedPreferences(Settings_Activity.SHARED_PREFS, Context.MODE_PRIVATE).edit()
                .putString(Settings_Activity.URL, unreadable()).commit();
        Login login = login("jan", "jan1");
        assertEquals("Błąd odczytu danych z serwera", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Reset so the next assertion sees the toast from the card click and not the one left by
        // the login.
        ShadowToast.reset();
        login.findViewById(R.id.materialCardView2).performClick();
        assertEquals("Błąd odczytu danych z serwera", toast());
    }

    @Test
    public void logoTappedSixTimesShowsSettingsWhoseAddressLoginUses() {
        // Starting from empty preferences shows that the address used by login comes from what the
        // settings screen saves.
        global.getSharedPreferences(Settings_Activity.SHARED_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Six taps on the logo make the hidden settings and update menu items visible.
        for (int i = 0; i < 6; i++) login.findViewById(R.id.imageView3).performClick();
        assertTrue(login.main_menu.findItem(R.id.action_settings).isVisible());
        assertTrue(login.main_menu.findItem(R.id.update).isVisible());

        shadowOf(login).clickMenuItem(R.id.action_settings);
        Settings_Activity settings = next(login, Settings_Activity.class);
        ((EditText) settings.findViewById(R.id.editText_url)).setText(url());
        settings.findViewById(R.id.btn_zapisz).performClick();

        // The login after saving picks up the address typed on the settings screen and stores it
        // in GlobalClass.
        login("jan", "jan1");
        assertEquals(url(), global.getops_URL());
        assertEquals("Logowanie prawidłowe", toast());
    }

    @Test
    public void versionCardDownloadsTheUpdateAndStartsTheInstaller() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.materialCardView2).performClick();
        // Even when versions match, the card still offers a download, and its dialog says no
        // update is required.
        assertTrue(dialogMessage().startsWith("Aktualizacja nie jest wymagana."));
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming writes a non-empty files/download/ops.apk and starts a VIEW intent, from the
        // application context, whose URI is under the com.example.ops.provider authority.
        assertTrue(new File(global.getFilesDir(), "download/ops.apk").length() > 0);
        Intent install = shadowOf(global).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.example.ops.provider/download/ops.apk", install.getData().toString());

        // Row 2 of ustawienia names the package file. Pointing it at another name makes the
        // download fail, and the earlier ops.apk is gone afterwards.
        server.tabele.get("ustawienia").get(2).put("wartosc", "brak.apk");
        login.findViewById(R.id.materialCardView2).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(global.getFilesDir(), "download/ops.apk").exists());

        // While offline, the card shows the DialogFragment tagged OffLine instead of checking
        // versions.
        online(false);
        login.findViewById(R.id.materialCardView2).performClick();
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("OffLine") instanceof DialogFragment);
    }

    @Test
    public void networkWatchDisablesLoginOfflineAndEnablesItOnline() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.user)).setText("jan");
        ((EditText) login.findViewById(R.id.pass)).setText("jan1");
        online(false);
        // Networkservice receives two start commands, and idling lets its check see the offline
        // state and disable the login button.
        ServiceController<Networkservice> service = Robolectric.buildService(Networkservice.class).create().startCommand(0, 1).startCommand(0, 2);
        idle();
        assertFalse(login.findViewById(R.id.btn_zaloguj).isEnabled());
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("OffLine") instanceof DialogFragment);

        online(true);
        // Cleared so the count below only covers broadcasts sent after going back online.
        shadowOf(global).clearBroadcastIntents();
        // Advancing the looper clock by five seconds runs tasks scheduled within that time; idle()
        // alone would skip delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertTrue(login.findViewById(R.id.btn_zaloguj).isEnabled());
        assertEquals("Połączono z internetem", toast());
        // Exactly one broadcast is expected for the change back to online.
        assertEquals(1, shadowOf(global).getBroadcastIntents().size());

        service.destroy();
        // After destroy, ten more seconds pass with no new broadcast, so the service no longer
        // reports.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals(1, shadowOf(global).getBroadcastIntents().size());
    }

    @Test
    public void menuTakesThePickedPeriodAndLogsOut() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone behind UTC is used because the picker's selection is in UTC milliseconds. The
        // expected dates are the UTC calendar days of that selection, which a local-time
        // conversion in this zone would not give.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        Wybierz_akcje menu = menu("jan", "jan1");
        menu.findViewById(R.id.cardView_bottom).performClick();
        idle();
        MaterialDatePicker<?> picker = (MaterialDatePicker<?>) menu.getSupportFragmentManager().findFragmentByTag("aaa");
        // The range is set on the picker's private dateSelector field through reflection, so no
        // calendar taps are needed before confirming.
        java.lang.reflect.Field selector = MaterialDatePicker.class.getDeclaredField("dateSelector");
        selector.setAccessible(true);
        ((com.google.android.material.datepicker.DateSelector<Pair<Long, Long>>) selector.get(picker))
                .setSelection(new Pair<>(1764547200000L, 1765152000000L));
        picker.getView().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        idle();
        assertEquals("2025-12-01 - 2025-12-08", text(menu.getWindow().getDecorView(), R.id.textViewDatyInfo));
        // The confirmed range updates both the menu's text and the start date kept in GlobalClass.
        assertEquals("2025-12-01", global.getDATA_OD());
        TimeZone.setDefault(zone);

        menu.findViewById(R.id.btn_wyloguj).performClick();
        // Logging out starts Login and finishes the menu.
        assertEquals(Login.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void userWithoutSectionsIsToldAndTheMenuCloses() {
        Wybierz_akcje menu = menu("piotr", "piotr1");
        // piotr's reply grants no section, so the menu shows this message and finishes once the
        // dialog is confirmed.
        assertEquals("Nie posiadasz uprawnień do użycia tej aplikacji. Skontaktuj się z administratorem.", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void afterLogoffTheNextLoginWorks() {
        menu("jan", "jan1");
        // Logoff is built directly while the earlier session is still in GlobalClass. Its button
        // leads to Login, and a fresh login must still reach the menu.
        Logoff logoff = Robolectric.buildActivity(Logoff.class).setup().get();
        logoff.findViewById(R.id.btn_zaloguj).performClick();
        assertEquals(Login.class.getName(), shadowOf(logoff).getNextStartedActivity().getComponent().getClassName());
        next(login("jan", "jan1"), Wybierz_akcje.class);
    }

    @Test
    public void remainingScreensStart() {
        Robolectric.buildActivity(NoConnection.class).setup();
        Robolectric.buildActivity(ActivityTransitionActivity.class).setup();
        // Capture is only created, not started or resumed.
        Robolectric.buildActivity(Capture.class).create();
    }
}
