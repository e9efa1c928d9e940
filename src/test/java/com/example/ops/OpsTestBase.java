package com.example.ops;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;

import stubs.OpsServer;

/**
 * Starts the stand-in server on a free port for each test and points the app at it the way a user
 * does: the address saved on the Settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OpsTestBase {
    protected OpsServer server;
    protected GlobalClass global;

    @Before
    public void startServer() throws Exception {
        server = new OpsServer(Path.of("stubs/ops-data.txt")).start(0);
        global = (GlobalClass) RuntimeEnvironment.getApplication();
        global.getSharedPreferences(Settings_Activity.SHARED_PREFS, Context.MODE_PRIVATE).edit()
                .putString(Settings_Activity.URL, url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected String url() {
        return "http://127.0.0.1:" + server.port() + "/mssqlweb2.0";
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in on the Login screen and returns it; the menu's intent is its next started one. */
    protected Login login(String user, String pass) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.user)).setText(user);
        ((EditText) login.findViewById(R.id.pass)).setText(pass);
        ((Button) login.findViewById(R.id.btn_zaloguj)).performClick();
        idle();
        return login;
    }

    /** Starts the activity of the intent that from started last. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        idle();
        return c.get();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
