package com.teldalia.pubg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import content.ContentServer;

/**
 * Runs each test on a fresh app: the content server stand-in serves stubs/content through the
 * JVM's proxy settings, and the process-wide helpers start anew, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected HttpServer server;

    @Before
    public void startApp() throws Exception {
        // Clears helpers that another test may have left, so the first getInstance here loads from
        // this test's server.
        newProcess();
        // Port 0 takes any free port; the port actually bound is read back below.
        server = ContentServer.start(0, new File("stubs/content"));
        // The app's plain http requests go through this proxy, so they reach the local server
        // whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
    }

    @After
    public void stopApp() throws Exception {
        // Runs while the server still answers, so the package list's task can end before the
        // server stops.
        newProcess();
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** As in a new process: the next getInstance calls load the catalogue and sounds anew. */
    protected static void newProcess() throws Exception {
        CardHelper cardHelper = (CardHelper) singleton(CardHelper.class, "cardHelper").get(null);
        if (cardHelper != null) {
            cardHelper.getPackageForInstall(); // lets the package list's task finish
        }
        singleton(CardHelper.class, "cardHelper").set(null, null);
        singleton(SoundHelper.class, "soundHelper").set(null, null);
    }

    /**
     * The names must match the helpers' private static fields; renaming a field fails here with
     * NoSuchFieldException.
     */
    private static Field singleton(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Calls getInstance, so it creates a fresh sound helper if none exists yet.
     */
    protected static int played(int sound) {
        return shadowOf(SoundHelper.getInstance(RuntimeEnvironment.getApplication()).soundPool)
                .getResourcePlaybacks(sound).size();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock, running everything posted or due within that time.
     */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
