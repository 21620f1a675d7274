/*
 * Signs in as the demo user, then opens every app activity from the manifest and every drawer
 * page, and checks that each comes up. The SCREENS table must name exactly the manifest's
 * activities, so an activity added there fails the test until it gets a row. A listener on the
 * Volley queue counts requests in flight, and settle waits for that count to reach zero with no
 * progress dialog showing. Drawer pages run before the screens because they fetch the lists the
 * screens look up. Exceptions thrown on other threads are collected and must be none at the end.
 */
package com.dradetro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.dradetro.user.fragment.AdvanceSearchScreenFragment;
import com.dradetro.user.fragment.BookingListFragment;
import com.dradetro.user.fragment.DriverCouserListFragment;
import com.dradetro.user.fragment.ParkingListBaseFragment;
import com.dradetro.user.fragment.ParkingMapFragment;
import com.dradetro.user.fragment.ReportListFragment;
import com.dradetro.user.fragment.VehicleListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Signed in as the demo user, every screen of the manifest and every drawer page opens and takes its answers. */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenOpensTest {

    /** Each screen with the extras its callers pass (the seed's ids), one row per way it is opened. */
    private static final List<Object[]> SCREENS = Arrays.asList(
            screen(LoginActivity.class),      // signed in: goes on to MainActivity
            screen(MainActivity.class),
            screen(FaqActivity.class),
            screen(AboutUsActivity.class),
            screen(TermsConditionActivity.class),
            screen(UpdateProfileActivity.class),
            screen(PasswordUpdateActivity.class),
            screen(ReferralActivity.class),
            screen(PaymentActivity.class, "dueAmount", "150"),
            screen(ForgotPasswordActivity.class),
            screen(ForgotPasswordOtpActivity.class, "phone", "01700000000", "token", "1234"),
            screen(FacebookPhoneActivity.class, "fbID", "fb1", "fbName", "Fb User", "fbFirstName", "Fb", "fbLastName", "User", "fbEmail", "fb@example.com"),
            screen(FacebookPhoneOTPActivity.class, "phone", "01799999999", "fbID", "fb1", "fbName", "Fb User", "fbFirstName", "Fb", "fbLastName", "User", "fbEmail", "fb@example.com", "otp", "1234"),
            screen(ParkingDetailsActivity.class, "requestCode", 11, "parkingSpotId", 1, "mStartTime", "00:00", "mEndTime", "00:00"),
            screen(BookingDetailsActivity.class, "requestCode", 11, "parkingSpotId", 1, "mStartTime", "10:00", "mEndTime", "11:00"),
            screen(BookingDetailsActivity.class, "requestCode", 12, "bookingId", 1, "parkingSpotId", 2, "vehicleId", 1),
            screen(BookingDetailsActivity.class, "requestCode", 13, "bookingId", 1, "parkingSpotId", 2, "vehicleId", 1, "mStartTime", "10:00", "mEndTime", "12:30"),
            screen(RatingActivity.class, "bookingId", 1),
            screen(VehicleListForSelectionActivity.class, "flag", 7, "vehicleId", 1),
            screen(ChauffeursSelectionActivity.class, "vehicleId", 1, "chauffeurId", 3),
            screen(VehicleDetailsActivity.class, "flag", 2, "id", 1, "user_id", 1, "vehicletype_id", 1, "brand_id", 1, "model_id", 1,
                    "reg_no", "DHAKA METRO-GA-11-1234", "photo", "", "vehiclemodel_string", "Axio", "color", "White"),
            screen(AddEditVehicleActivity.class, "flag", 1),
            screen(AddEditVehicleActivity.class, "flag", 2, "id", 1, "user_id", 1, "vehicletype_id", 1, "brand_id", 1, "model_id", 1,
                    "reg_no", "DHAKA METRO-GA-11-1234", "photo", "", "vehiclemodel_string", "Axio", "color", "White"),
            screen(DriverOrCoUserListActivity.class, "listType", 14, "flag", 4, "vehicleId", 1),
            screen(DriverOrCoUserListActivity.class, "listType", 15, "flag", 3, "vehicleId", 1),
            screen(AddEditCoUserDriverActivity.class, "flag", 4),
            screen(AddEditCoUserDriverActivity.class, "flag", 3),
            screen(AddReportActivity.class, "requestCode", 209),
            screen(AddReportActivity.class, "requestCode", 205, "bookingId", 1, "parkingSpotId", 2, "vehicleId", 1, "driverId", -1),
            screen(SpotBookingListForSelectionActivity.class, "requestCode", 208),
            screen(ReportDetailsActivity.class, "requestCode", 204, "complainId", 1));

    /** Drawer entry (or the flip) → the page it shows in frame_container. */
    private static final Object[][] PAGES = {
            {R.id.nav_search_spot, AdvanceSearchScreenFragment.class},
            {R.id.nav_booking_list, BookingListFragment.class},
            {R.id.nav_vehicle_list, VehicleListFragment.class},
            {R.id.nav_driver_list, DriverCouserListFragment.class},
            {R.id.nav_co_user_list, DriverCouserListFragment.class},
            {R.id.nav_report_list, ReportListFragment.class},
            {R.id.nav_parking_spot, ParkingMapFragment.class},
            {R.id.iv_flip, ParkingListBaseFragment.class},
    };

    @Test
    public void everyScreenAndDrawerPageOpensSignedIn() throws Exception {
        List<Throwable> crashedAside = new CopyOnWriteArrayList<>();
        // Exceptions on background threads would otherwise be lost; they are kept and checked at
        // the end.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashedAside.add(e));
        // Counting starts before sign-in, so sign-in's own requests are waited for too.
        countRequests();
        TestServer.signIn();

        // The app's own activities (".Name"; the Facebook library's is left out).
        Set<String> inManifest = new TreeSet<>();
        // Only names starting with a dot match, giving simple names like "MainActivity" to compare
        // with SCREENS.
        Matcher m = Pattern.compile("<activity android:name=\"\\.(\\w+)\"")
                .matcher(new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8));
        while (m.find()) {
            inManifest.add(m.group(1));
        }
        // A set, so a screen listed several times with different extras counts once.
        Set<String> opened = new TreeSet<>();
        for (Object[] s : SCREENS) {
            opened.add(((Class<?>) s[0]).getSimpleName());
        }
        assertEquals(inManifest, opened);

        // The drawer's pages first: they fetch the lists (spots, bookings, vehicles, people,
        // reports) that the screens below look up, as a person reaches those screens.
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle("MainActivity");
        // Order matters: iv_flip follows the map page, the page the flip is on.
        for (Object[] page : PAGES) {
            main.findViewById((Integer) page[0]).performClick();
            settle(((Class<?>) page[1]).getSimpleName());
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            assertEquals(page[1], shown.getClass());
            // The page must be the exact class listed and resumed, not merely added.
            assertTrue(shown.isResumed());
        }

        for (Object[] s : SCREENS) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) s[0];
            String what = cls.getSimpleName() + " " + s[1];
            // The bundle from the row becomes the intent's extras; buildActivity sets the
            // component.
            Activity activity = Robolectric.buildActivity(cls, new Intent().putExtras((Bundle) s[1])).setup().get();
            settle(what);
            // Signed in, the login screen goes straight on to the home screen, so only its started
            // intent is checked.
            if (cls == LoginActivity.class) {
                assertEquals(what, MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            } else {
                assertFalse(what + " closed itself", activity.isFinishing());
            }
        }
        // Compared with an empty list, so a failure message lists the exceptions caught.
        assertEquals("exceptions off the main thread", new ArrayList<>(), crashedAside);
    }

    /**
     * Extras come as key, value pairs: an Integer value goes in with putInt and any other with
     * putString. For example, "dueAmount", "150" becomes a string extra. An odd count or a value
     * of another type throws.
     */
    private static Object[] screen(Class<? extends Activity> cls, Object... extras) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                bundle.putInt((String) extras[i], (Integer) extras[i + 1]);
            } else {
                bundle.putString((String) extras[i], (String) extras[i + 1]);
            }
        }
        return new Object[]{cls, bundle};
    }

    /** Volley requests sent and not yet answered (their answer handled on the main looper). */
    private static final AtomicInteger inFlight = new AtomicInteger();

    /** Counts the app's requests on its one Volley queue. */
    private static void countRequests() throws Exception {
        // getRequestQueue is private in App, so it is reached by reflection.
        Method queue = App.class.getDeclaredMethod("getRequestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.invoke(App.getInstance())).addRequestEventListener((request, event) -> {
            // Queued adds one and finished takes one away; other events do not change the count.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                inFlight.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                inFlight.decrementAndGet();
            }
        });
    }

    /**
     * Lets the screen's requests come back and be handled: Volley's answers and the spinners
     * first, then a moment for the AsyncTasks that parse answers. Exceptions on the looper fail
     * the test there.
     */
    private static void settle(String what) throws InterruptedException {
        // Runs what is already posted, so requests a screen queues on start are counted before the
        // wait.
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.waitFor("the answers to " + what, () -> inFlight.get() == 0
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // Thirty rounds of 10 ms, about 300 ms. The looper is idled each round so results posted
        // from background tasks are handled.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
