/*
 * Shared Robolectric setup for the screen tests. Each test gets a new OpsServer on a port the OS
 * picks, and its address is written into the Settings_Activity preferences, where the app reads a
 * user-saved address. The helpers script the UI as a user would: log in, follow the last started
 * intent into the next activity, lay out list rows, switch tabs and press dialog buttons. Each
 * helper that triggers work drains the main looper, so results are there when it returns, and
 * subclasses edit server.tabele to shape replies.
 */
package com.example.ops;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;

import stubs.OpsServer;

/**
 * Starts the stand-in server on a free port for each test and points the app at it the way a user
 * does: the address saved on the Settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OpsTestBase {
    /**
     * The server for the current test; tests change its tables to alter later replies.
     */
    protected OpsServer server;
    protected GlobalClass global;
    /**
     * Set only when unreadable() is called, which is why stopServer checks it for null.
     */
    private HttpServer unreadable;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port; url() reads back the port actually bound.
        server = new OpsServer(Path.of("stubs/ops-data.txt")).start(0);
        global = (GlobalClass) RuntimeEnvironment.getApplication();
        // commit() writes before returning, so the address is saved before any activity starts.
        global.getSharedPreferences(Settings_Activity.SHARED_PREFS, Context.MODE_PRIVATE).edit()
                .putString(Settings_Activity.URL, url()).commit();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // stop(0) closes the server without waiting for exchanges in progress.
        if (unreadable != null) unreadable.stop(0);
    }

    /** Starts a server whose every reply is not JSON and returns its address. */
    protected String unreadable() throws Exception {
        // Binds to loopback on a free port, with the default backlog.
        unreadable = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        unreadable.createContext("/", e -> {
            // The declared length 6 matches the six bytes written. The body is HTML, so any JSON
            // parse of it fails.
            e.sendResponseHeaders(200, 6);
            e.getResponseBody().write("<html>".getBytes());
            e.close();
        });
        unreadable.start();
        // Reports the port actually bound, since 0 was requested.
        return "http://127.0.0.1:" + unreadable.getAddress().getPort();
    }

    protected void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) global.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is offline for the app; a CONNECTED Wi-Fi NetworkInfo is online.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    protected String url() {
        return "http://127.0.0.1:" + server.port() + "/mssqlweb2.0";
    }

    protected static void idle() {
        // Runs every task already due on the main looper. Delayed tasks need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in on the Login screen and returns it; the menu's intent is its next started one. */
    protected Login login(String user, String pass) {
        // setup() makes the fields and button live. After the click, idle() lets the reply be
        // handled, so its toast, dialog or started intent is in place on return.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.user)).setText(user);
        ((EditText) login.findViewById(R.id.pass)).setText(pass);
        ((Button) login.findViewById(R.id.btn_zaloguj)).performClick();
        idle();
        return login;
    }

    /** Starts the activity of the intent that from started last. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the oldest unread started intent; a null one makes the next line throw.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the started activity is not of the expected type.
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the captured intent hands over its extras as a real start would.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        idle();
        return c.get();
    }

    /** Logs in as a user with every section and opens the menu. */
    protected Wybierz_akcje menu(String user, String pass) {
        // Fails inside next() if the login does not lead to the menu.
        return next(login(user, pass), Wybierz_akcje.class);
    }

    /** Lays the list out and returns the view of its row i. */
    protected static View row(RecyclerView list, int i) {
        // A RecyclerView in a Robolectric window may not be laid out, so it is measured 1080 wide
        // and at most 5000 high, then laid out to bind holders. A row not bound within that height
        // gives null and throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Selects tab i of a tabbed screen and returns its fragment. */
    protected static Fragment tab(AppCompatActivity a, int i) {
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(i);
        idle();
        // A FragmentPagerAdapter tags each page as android:switcher, the pager id and the
        // position, joined by colons. The page exists once it is selected and the looper is idled.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
    }

    /** Presses the button of the dialog shown last. */
    protected static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idles so work the button starts, such as a second dialog or a request, completes.
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        // Text of the latest toast; null if none was shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
