package com.dradetro.user;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.dradetro.user.Notification.MyFirebaseInstanceIDService;
import com.dradetro.user.api.PlaceAPI;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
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

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    /**
     * Starts the server, lets Firebase hand out this device's token as it does at install, and
     * signs in on the launcher's screen as a person does. Returns the sign-in screen.
     */
    public static LoginActivity signIn(String phone, String password) throws IOException {
        start();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor("sign-in", () -> !prefs().getString("api_token", "").isEmpty());
        return login;
    }

    /** Signs in as the seed's demo user. */
    public static LoginActivity signIn() throws IOException {
        return signIn("01700000000", "123456");
    }

    /**
     * The time pickers offer today's half-hours after the current time. This sets the device's
     * zone so that it is eight-something in the morning now: today has free times ahead and the
     * spots are open, whatever the hour here. Returns the zone to restore.
     */
    public static TimeZone eightInTheMorning() {
        TimeZone saved = TimeZone.getDefault();
        int offset = 8 - (int) (System.currentTimeMillis() / 3_600_000L % 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offset < -12 ? offset + 24 : offset)));
        return saved;
    }

    /** Drops the app's singletons of these classes, so the next getInstance makes one for this test. */
    public static void forget(Class<?>... singletons) throws Exception {
        for (Class<?> c : singletons) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Waits for the app's requests still on their way, then runs the main looper a while: an answer
     * delivered after the test would reach the next test's main thread with this test's screens.
     */
    public static void letPendingAnswersArrive() throws Exception {
        Field queueField = App.class.getDeclaredField("requestQueue"), current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        queueField.setAccessible(true);
        current.setAccessible(true);
        Object queue = App.getInstance() == null ? null : queueField.get(App.getInstance());
        if (queue != null) {
            Set<?> inFlight = (Set<?>) current.get(queue);
            waitFor("the answers on their way", () -> {
                synchronized (inFlight) {
                    return inFlight.isEmpty();
                }
            });
        }
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper, where Volley and AsyncTask deliver, until done holds. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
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
