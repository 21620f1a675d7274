package com.dradetro.user;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dradetro.user.api.PlaceAPI;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test support: the server stand-in in this JVM, the app pointed at it, and waiting for answers. */
public final class TestServer {

    private static StubServer server;

    public static synchronized StubServer start() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
            String base = "http://127.0.0.1:" + server.port();
            System.setProperty(App.SERVER_SETTING, base);
            System.setProperty(PlaceAPI.PLACES_SETTING, base + "/maps/api/place");
        }
        return server;
    }

    /** Runs the main looper, where Volley and AsyncTask deliver, until done holds. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
