package com.example.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends OpsTestBase {

    @Test
    public void startsFromTheManifestWithTheVersionAndTheButtonDisabled() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertTrue(login.getApplication() instanceof GlobalClass);
        assertEquals("v.1.02.6", ((TextView) login.findViewById(R.id.textViewVer)).getText().toString());
        assertFalse(login.findViewById(R.id.btn_zaloguj).isEnabled());
    }

    @Test
    public void goodLoginOpensTheMenuWithTheUsersSections() {
        Login login = login("anna", "anna1");
        assertEquals("Logowanie prawidłowe", toast());
        Wybierz_akcje menu = next(login, Wybierz_akcje.class);
        assertEquals("anna", ((TextView) menu.findViewById(R.id.textViewUser)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_panel).getVisibility());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.btn_wydanie).getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        Login login = login("anna", "zle");
        assertEquals("Nieprawidłowy login lub hasło", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
