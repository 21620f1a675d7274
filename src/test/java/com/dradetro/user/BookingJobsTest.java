/*
 * Runs the booking jobs on Robolectric-built screens, each started from the intent the screen
 * before it launched. A test signs in through home(), reaches a spot, picks vehicle, chauffeur and
 * times, books, and then checks the booking list, the drawer's due and the spot's free times. It
 * also covers update, cancel, repeat, rating and directions. Rows are found by their shown text,
 * joined with " | ", and TestServer.waitFor polls until they appear, because server answers arrive
 * later. home() must run before back(), since both use the shared home controller. Before each
 * test the clock is set and the singletons are reset; after it, pending answers are drained and
 * the zone restored.
 */
package com.dradetro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dradetro.user.fragment.BookingListFragment;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.util.ProcessData;
import com.dradetro.user.volley.CommonSync;
import com.dradetro.user.volley.CompleteBooking;
import com.dradetro.user.volley.GetBookingListSync;
import com.dradetro.user.volley.GetComplainListSync;
import com.dradetro.user.volley.GetCoUserListSync;
import com.dradetro.user.volley.GetSpotListSync;
import com.dradetro.user.volley.GetVehicleChauffeursSync;
import com.dradetro.user.volley.GetVehicleListSync;
import com.dradetro.user.volley.ProgressBooking;
import com.dradetro.user.volley.SubmitPaymentViaBkash;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The booking jobs, each from sign-in on the real screens against the server stand-in.
 * The tests share the server's data, so each books its own spot and finds rows by their times.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookingJobsTest.ShadowFusedLocationProviderClient.class,
        instrumentedPackages = "com.google.android.gms.location")
public class BookingJobsTest {

    /**
     * Registration numbers as the rows and the booking screen show them; the helpers book with the
     * first one, and the update test switches to the second.
     */
    private static final String AXIO = "DHAKA METRO-GA-11-1234", SUNNY = "DHAKA METRO-KHA-33-9012";
    /**
     * Date and time text of a booking already in the server's data: spot 2, completed, with the
     * first vehicle and its chauffeur. Tests find its row by this text.
     */
    private static final String SEED_BOOKING = "2024-05-10, 10:00 - 12:30";

    /**
     * The zone TestServer.eightInTheMorning replaced; restoreZone puts it back.
     */
    private TimeZone savedZone;
    /**
     * Set by home(); back() resumes it and bookASpot hands it the new intent, so neither works
     * before home() runs.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void eightInTheMorning() {
        savedZone = TestServer.eightInTheMorning();
    }

    /**
     * Each test is a fresh start of the app, as after the process was ended: the app's singletons
     * (database manager, data writer, syncs) would otherwise keep the previous test's application,
     * its closed database and a sync still marked as running.
     */
    @Before
    public void freshProcess() throws Exception {
        TestServer.forget(MyDatabaseManager.class, ProcessData.class, CommonSync.class, GetBookingListSync.class,
                GetSpotListSync.class, GetVehicleListSync.class, GetVehicleChauffeursSync.class, GetCoUserListSync.class,
                GetComplainListSync.class, SubmitPaymentViaBkash.class);
    }

    @After
    public void restoreZone() throws Exception {
        // Answers still in flight from this test are handled now, under this test's zone, and not
        // during the next one.
        TestServer.letPendingAnswersArrive();
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void bookASpot() throws Exception {
        MainActivity main = home();
        // The due is read before booking, so the check at the end can require a rise of exactly
        // the one booking's price.
        int due = dueInDrawer(main);
        BookingDetailsActivity booking = bookingScreenFor(main, "Shyamoli Square Parking");

        // Paying is refused step by step: first with no vehicle chosen, then, with one chosen,
        // while start and end still hold the same time.
        booking.findViewById(R.id.button_pay).performClick();
        assertEquals("Please select vehicle", ShadowToast.getTextOfLatestToast());
        chooseVehicleAndChauffeur(booking, AXIO, "Karim Ahmed");
        booking.findViewById(R.id.button_pay).performClick();
        assertEquals("Start time and end time same", ShadowToast.getTextOfLatestToast());

        String start = pickTime(booking, R.id.layout_start_time, 0); // eight-something now: before 10:00
        String end = LocalTime.parse(start).plusMinutes(30).toString(); // the screen fills in one half-hour
        // Both labels are joined the way a list row shows them, e.g. "08:30 - 09:00".
        assertEquals(start + " - " + end, text(booking, R.id.tv_start_time) + " - " + text(booking, R.id.tv_end_time));
        // One half-hour at this spot costs 20 TK, the amount the due must rise by.
        assertEquals("20 TK", text(booking, R.id.tv_payable_amount));
        home.newIntent(bookNow(booking)); // the host hands BOOK NOW's intent to the running home screen
        // The newest stored booking is the last row. The server keeps seconds, so a pick of 08:30
        // is stored as 08:30:00.
        List<Map<String, String>> stored = TestServer.start().rows("booking");
        Map<String, String> last = stored.get(stored.size() - 1);
        assertEquals(start + ":00 - " + end + ":00", last.get("start_at") + " - " + last.get("end_at"));
        // Lets the home screen handle the new intent before the list is searched.
        idle();
        // The leading ", " stands after the row's date, so the match holds whatever today's date
        // is.
        waitForRow(main.findViewById(R.id.recycle_view), ", " + start + " - " + end + " | Car : " + AXIO);

        assertEquals(due + 20, dueInDrawer(main));
        List<String> free = freeStartsAt(main, "Shyamoli Square Parking");
        // A booked half-hour is no longer offered as a start time on the spot's page.
        assertFalse(free + " still offers " + start, free.contains(start));
    }

    @Test
    public void bookingListShowsFiltersAndOpensBookings() throws Exception {
        MainActivity main = home();
        RecyclerView list = bookingList(main);
        View row = waitForRow(list, SEED_BOOKING);
        // Only the texts before the Payable label are compared; the rest of the row is not
        // checked.
        assertEquals("Spot # 2 | Agargaon Plaza, Agargaon, Dhaka | " + SEED_BOOKING + " | Car : " + AXIO + " | Status: Complete | ",
                shown(row).substring(0, shown(row).indexOf("Payable")));

        // Tapping a row's status opens that booking's details screen.
        row.findViewById(R.id.tv_status).performClick();
        BookingDetailsActivity opened = start(main, BookingDetailsActivity.class);
        assertEquals("Complete", text(opened, R.id.tv_status));
        assertEquals(AXIO, text(opened, R.id.tv_car_reg));
        assertEquals("Karim Ahmed", text(opened, R.id.tv_chauffeur_name));

        shadowOf(main).clickMenuItem(R.id.action_booking_menu);
        RecyclerView statuses = main.findViewById(R.id.status_recyclerView);
        assertEquals(1080, waitForRow(statuses, "Complete").getWidth()); // a row spans the list, as its layout says
        // The status rows toggle: the first tap on Complete hides the seed booking, and the second
        // shows it again.
        tapRowWith(statuses, "Complete");
        assertNull(rowWith(list, SEED_BOOKING));
        tapRowWith(statuses, "Complete");
        assertNotNull(rowWith(list, SEED_BOOKING));

        // After HomeJobsTest.remakeView the list is looked up again, since the old reference may
        // no longer be the one shown. One tap on Complete must still hide the seed booking.
        HomeJobsTest.remakeView(HomeJobsTest.content(main));
        list = main.findViewById(R.id.recycle_view);
        waitForRow(list, SEED_BOOKING);
        tapRowWith(main.findViewById(R.id.status_recyclerView), "Complete");
        assertNull(rowWith(list, SEED_BOOKING));
    }

    @Test
    public void updateThenCancelABooking() throws Exception {
        MainActivity main = home();
        // when[0] is the booking's time as listed, with today's date; when[1] is its start time
        // alone.
        String[] when = book(main, "Agargaon Plaza Parking");
        RecyclerView list = bookingList(main);
        waitForRow(list, when[0]).findViewById(R.id.tv_address).performClick();
        BookingDetailsActivity open = start(main, BookingDetailsActivity.class);
        // A fresh booking shows as Open.
        assertEquals("Open", text(open, R.id.tv_status));

        // the chauffeur screen ticks the current one and offers to add a driver to the vehicle
        open.findViewById(R.id.layout_chauffeur).performClick();
        ChauffeursSelectionActivity chauffeurs = start(open, ChauffeursSelectionActivity.class);
        View karim = waitForRow(chauffeurs.findViewById(R.id.recycle_view), "Karim Ahmed");
        assertEquals(View.VISIBLE, karim.findViewById(R.id.iv_check_mark).getVisibility());
        shadowOf(chauffeurs).clickMenuItem(R.id.action_add);
        Intent add = shadowOf(chauffeurs).getNextStartedActivity();
        assertEquals(DriverOrCoUserListActivity.class.getName(), add.getComponent().getClassName());
        // The add screen gets the booking's vehicle as vehicleId, and -1 would mean the extra was
        // missing.
        assertEquals(1, add.getIntExtra("vehicleId", -1));

        // On the open booking, the vehicle row is shown, so the vehicle is changed through it.
        chooseVehicleAndChauffeur(open, SUNNY, "Rahim Uddin");
        open.findViewById(R.id.button_update).performClick();
        TestServer.waitFor("the update", () -> "Booking Updated!".equals(ShadowToast.getTextOfLatestToast()));
        // Back finishes the details screen, and back() then resumes the home screen, whose list
        // must show the new vehicle.
        open.onBackPressed();
        back(open);
        waitForRow(list, when[0] + " | Car : " + SUNNY);

        waitForRow(list, when[0]).findViewById(R.id.tv_address).performClick();
        open = start(main, BookingDetailsActivity.class);
        open.findViewById(R.id.button_cancel).performClick();
        TestServer.waitFor("the cancel", () -> "Booking Canceled!".equals(ShadowToast.getTextOfLatestToast()));
        back(open);
        shadowOf(main).clickMenuItem(R.id.action_booking_menu);
        // Cancelled bookings are found only once the all-status box is ticked in the filter.
        main.findViewById(R.id.cb_all_status).performClick();
        waitForRow(list, when[0] + " | Car : " + SUNNY + " | Status: Cancel");
        // The cancelled half-hour is offered again as a start time.
        assertTrue(freeStartsAt(main, "Agargaon Plaza Parking").contains(when[1]));
    }

    @Test
    public void repeatABooking() throws Exception {
        MainActivity main = home();
        waitForRow(bookingList(main), SEED_BOOKING).findViewById(R.id.layout_repeat).performClick();
        BookingDetailsActivity repeat = start(main, BookingDetailsActivity.class);

        // A repeat opens the details screen with the old booking's spot, vehicle, chauffeur and
        // times already filled in.
        assertEquals("Repeat", repeat.getSupportActionBar().getTitle());
        assertEquals("Agargaon Plaza, Agargaon, Dhaka", text(repeat, R.id.tv_address));
        assertEquals(AXIO, text(repeat, R.id.tv_car_reg));
        assertEquals("Karim Ahmed", text(repeat, R.id.tv_chauffeur_name));
        assertEquals("10:00 - 12:30 150 TK", text(repeat, R.id.tv_start_time) + " - " + text(repeat, R.id.tv_end_time)
                + " " + text(repeat, R.id.tv_payable_amount)); // 5 half-hours at 30
        // The prefilled repeat can be paid for as it stands.
        bookNow(repeat);
    }

    @Test
    public void rateACompletedBooking() throws Exception {
        MainActivity main = home();
        String[] when = book(main, "Parliament Area Car Park");
        RecyclerView list = bookingList(main);
        waitForRow(list, when[0]).findViewById(R.id.tv_address).performClick();
        // Reads the bookingId extra off the details intent without opening the screen, because the
        // spot-side calls below need the number.
        int bookingId = shadowOf(main).getNextStartedActivity().getIntExtra("bookingId", -1);

        // the spot's side, which knows the booking's number, starts and ends the parking
        HashMap<String, String> id = new HashMap<>();
        id.put("id", String.valueOf(bookingId));
        // The listeners set these flags, and waitFor polls them. Complete is sent only after
        // progress has succeeded, keeping the order the booking moves in.
        boolean[] moved = {false, false};
        ProgressBooking progress = new ProgressBooking(main, new HashMap<>(id));
        progress.progressBookingListener = (ok, msg) -> moved[0] = ok;
        progress.parseData();
        TestServer.waitFor("progress", () -> moved[0]);
        CompleteBooking complete = new CompleteBooking(main, new HashMap<>(id));
        complete.completeListener = (ok, msg) -> moved[1] = ok;
        complete.parseData();
        TestServer.waitFor("complete", () -> moved[1]);

        home.pause().resume(); // the user comes back to the list later
        waitForRow(list, when[0] + " | Car : " + AXIO + " | Status: Complete").findViewById(R.id.tv_address).performClick();
        // Built through a controller, so it can be paused and resumed after rating.
        ActivityController<BookingDetailsActivity> opened = Robolectric.buildActivity(BookingDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        opened.get().findViewById(R.id.button_rate).performClick();
        RatingActivity rating = start(opened.get(), RatingActivity.class);
        // Gives four stars and waits until the rating screen closes itself.
        rating.findViewById(R.id.iv_rating_4).performClick();
        rating.findViewById(R.id.btn_submit_rating).performClick();
        TestServer.waitFor("the rating", rating::isFinishing);
        // On resume the details reload, and a rated booking no longer offers the rate button.
        opened.pause().resume();
        assertEquals(View.GONE, opened.get().findViewById(R.id.button_rate).getVisibility());

        opened.get().onBackPressed();
        back(opened.get());
        View spot = waitForRow(spotList(main), "Parliament Area Car Park");
        // The spot's row shows the rating just given.
        assertEquals("4.0", ((TextView) spot.findViewById(R.id.tv_rate)).getText().toString());
    }

    @Test
    public void directionsFromHereToTheSpot() throws Exception {
        // The permission plus the GPS provider's last fix feed the fused-provider shadow below, so
        // the route starts here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.7625);
        here.setLongitude(90.3785);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity main = home();

        // Directions are asked for from the seed booking, whose spot is spot 2.
        waitForRow(bookingList(main), SEED_BOOKING).findViewById(R.id.layout_direction).performClick();
        Intent maps = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        Uri route = maps.getData();
        assertEquals("maps.google.com", route.getHost());
        assertEquals("23.7625,90.3785", route.getQueryParameter("saddr").trim()); // the code writes "saddr= "
        assertEquals("23.768,90.38", route.getQueryParameter("daddr")); // spot 2
    }

    @Test
    public void aFailedRefreshOfTheVehicleChoiceStopsItsSpinner() throws Exception {
        BookingDetailsActivity booking = bookingScreenFor(home(), "Shyamoli Square Parking");
        VehicleListForSelectionActivity vehicles = startForResult(booking, R.id.layout_add_car, VehicleListForSelectionActivity.class);
        TestServer.letPendingAnswersArrive();
        TestServer.prefs().edit().putString("api_token", "expired").commit(); // the server answers 111
        SwipeRefreshLayout pull = vehicles.findViewById(R.id.swipeRefresh);
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection to
        // trigger a refresh without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        pull.setRefreshing(true); // as a pull on the list does
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        TestServer.letPendingAnswersArrive();
        // The spinner must stop even when the server refuses the refresh.
        assertFalse(pull.isRefreshing());

        // A choice screen that is closed is let go by the shared sync, which answers whoever asked last.
        VehicleListForSelectionActivity left = Robolectric.buildActivity(VehicleListForSelectionActivity.class, vehicles.getIntent()).setup().pause().stop().destroy().get();
        // A second choice screen is built and destroyed; the shared sync's listener must then not
        // be that screen.
        assertNotSame(left, GetVehicleListSync.getInstance(left).dataSendListener);
    }

    /** Play services' fused provider, absent here, answers as on a device: the last known fix. */
    @Implements(FusedLocationProviderClient.class)
    public static class ShadowFusedLocationProviderClient {
        @Implementation
        protected Task<Location> getLastLocation() {
            // Returns a completed task with the GPS provider's last known location, which is null
            // unless a test has set one.
            LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            return Tasks.forResult(locations.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }
    }

    // ------------------------------------------------------------------ as a person does

    /** Signs in as the demo user and reaches the home screen, through the FAQ on a first sign-in. */
    private MainActivity home() throws Exception {
        LoginActivity login = TestServer.signIn();
        Intent next = shadowOf(login).getNextStartedActivity();
        // The FAQ comes up only on a first sign-in; pressing back from it starts the home screen.
        if (next.getComponent().getClassName().equals(FaqActivity.class.getName())) {
            FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, next).setup().get();
            faq.onBackPressed();
            next = shadowOf(faq).getNextStartedActivity();
        }
        // Kept in the field so back() and bookASpot can drive the home screen later.
        home = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = home.get();
        // the reference data and the spots nearby have arrived (the lists read them when opened)
        TestServer.waitFor("the half-hour slots and the spots", () -> {
            // Opened and closed on each poll so no handle stays open between tries.
            MyDatabaseManager db = MyDatabaseManager.getInstance(main).open();
            boolean loaded = db.getAllSlots().size() == 48 && db.getAllDradeTroSpotsList("23.7625", "90.3785").size() == 6;
            db.close();
            return loaded;
        });
        return main;
    }

    /**
     * Opens without animation, then runs the looper so the drawer's views update.
     */
    private static void openDrawer(MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        idle();
    }

    private static int dueInDrawer(MainActivity main) {
        // The due label is filled once the drawer has opened; it is read after the drawer is shut
        // again.
        openDrawer(main);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        // "150 TK" becomes 150.
        return Integer.parseInt(text(main, R.id.tv_due).replace(" TK", ""));
    }

    private static RecyclerView bookingList(MainActivity main) {
        openDrawer(main);
        // Shows the booking list page in the home screen's frame.
        main.findViewById(R.id.nav_booking_list).performClick();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false); // it slides shut
        idle();
        return main.findViewById(R.id.recycle_view);
    }

    /** The spots nearby, as a list: flipped from the home map, or back from the booking list. */
    private static RecyclerView spotList(MainActivity main) {
        // Three cases: on the map, the flip shows the list; on the booking list, back returns to
        // the spots; otherwise the spot list is already shown.
        if (main.findViewById(R.id.map_view) != null) {
            main.findViewById(R.id.iv_flip).performClick();
        } else if (main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof BookingListFragment) {
            main.onBackPressed();
        }
        idle();
        return main.findViewById(R.id.recycle_view);
    }

    /** The spot's row's BOOK. */
    private static BookingDetailsActivity bookingScreenFor(MainActivity main, String spot) {
        waitForRow(spotList(main), spot).findViewById(R.id.layout_book).performClick();
        return start(main, BookingDetailsActivity.class);
    }

    /** The start times the spot's page offers once it has its free slots from the server. */
    private static List<String> freeStartsAt(MainActivity main, String spot) {
        waitForRow(spotList(main), spot).findViewById(R.id.tv_title).performClick();
        ParkingDetailsActivity page = start(main, ParkingDetailsActivity.class);
        // The start-time row is tapped again on each poll, since the picker appears only once the
        // free slots have arrived.
        TestServer.waitFor("the free times", () -> {
            page.findViewById(R.id.layout_start_time).performClick();
            idle();
            return timePicker(page) != null;
        });
        return times(timePicker(page));
    }

    /** Books the spot's first two free half-hours with the Axio and Karim; returns {time as listed, start}. */
    private static String[] book(MainActivity main, String spot) {
        BookingDetailsActivity booking = bookingScreenFor(main, spot);
        chooseVehicleAndChauffeur(booking, AXIO, "Karim Ahmed");
        // Index 0 of the start picker and index 1 of the end picker.
        String start = pickTime(booking, R.id.layout_start_time, 0);
        String end = pickTime(booking, R.id.layout_end_time, 1);
        bookNow(booking);
        // Today in the default zone, formatted like a row's date, e.g. "2024-05-10, " before the
        // times.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        return new String[] {today + ", " + start + " - " + end, start};
    }

    /** Returns the intent that brings the home screen, already open here, forward on the booking list. */
    private static Intent bookNow(BookingDetailsActivity booking) {
        booking.findViewById(R.id.button_pay).performClick();
        // Success shows as a toast; the screen must then finish, and the intent it started is
        // returned for the home screen.
        TestServer.waitFor("the booking", () -> "Booking Successful!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(booking.isFinishing());
        return shadowOf(booking).getNextStartedActivity();
    }

    /** Picks the vehicle and then the chauffeur on their selection screens. */
    private static void chooseVehicleAndChauffeur(BookingDetailsActivity booking, String regNo, String chauffeur) {
        // Once a vehicle is set, as on an open or repeated booking, the car row is shown in place
        // of the add row.
        int carRow = booking.findViewById(R.id.layout_car).isShown() ? R.id.layout_car : R.id.layout_add_car;
        VehicleListForSelectionActivity vehicles = startForResult(booking, carRow, VehicleListForSelectionActivity.class);
        tapRowWith(vehicles.findViewById(R.id.recycle_view), regNo);
        // The choice travels back as an activity result, as on a device.
        returnResult(booking, vehicles);
        assertEquals(regNo, text(booking, R.id.tv_car_reg));

        ChauffeursSelectionActivity chauffeurs = startForResult(booking, R.id.layout_add_chauffeur, ChauffeursSelectionActivity.class);
        tapRowWith(chauffeurs.findViewById(R.id.recycle_view), chauffeur);
        returnResult(booking, chauffeurs);
        assertEquals(chauffeur, text(booking, R.id.tv_chauffeur_name));
    }

    private static <T extends Activity> T startForResult(Activity from, int row, Class<T> type) {
        from.findViewById(row).performClick();
        return start(from, type);
    }

    private static void returnResult(Activity to, Activity finished) {
        assertTrue(finished.isFinishing());
        Intent request = finished.getIntent();
        // receiveResult finds the request code the booking screen started this intent with, then
        // calls its onActivityResult with the finished screen's code and data.
        shadowOf(to).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** A finished screen gives the screen below back its turn, as the system does. */
    private void back(Activity finished) {
        assertTrue(finished.isFinishing());
        // Pausing and resuming the home screen stands for it regaining focus. This uses the home
        // field, so home() must have run.
        home.pause().resume();
        idle();
    }

    /** Opens a time picker and picks its index-th time; returns that time. */
    private static String pickTime(AppCompatActivity screen, int pickerRow, int index) {
        screen.findViewById(pickerRow).performClick();
        idle();
        // Options are the radio group's children in order, so index 0 is the earliest time
        // offered.
        RadioButton choice = (RadioButton) timePicker(screen).getChildAt(index);
        choice.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the picker closes itself
        return choice.getText().toString();
    }

    private static RadioGroup timePicker(AppCompatActivity screen) {
        // The picker is the dialog fragment tagged "SelectTransactionTypePopup". Null when it is
        // not shown or has no view yet, which lets callers poll for it.
        DialogFragment popup = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("SelectTransactionTypePopup");
        return popup == null || popup.getView() == null ? null : popup.getView().findViewById(R.id.radiogroup);
    }

    private static List<String> times(RadioGroup group) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) l.add(((RadioButton) group.getChildAt(i)).getText().toString());
        return l;
    }

    /** The screen the given one started last, set up as the system would. */
    private static <T extends Activity> T start(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each started screen is built
        // once; a second call returns the next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    /** Waits for a row that shows the text and taps it as a finger does. */
    private static void tapRowWith(RecyclerView list, String shown) {
        View row = waitForRow(list, shown);
        long t = SystemClock.uptimeMillis();
        // Row centre in the list's coordinates, so the touch lands on that row.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // Down then up 50 ms later at the same point, a tap as a finger makes it.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static View waitForRow(RecyclerView list, String shown) {
        // A one-element array carries the found row out of the lambda.
        View[] row = {null};
        try {
            TestServer.waitFor("a row showing " + shown, () -> (row[0] = rowWith(list, shown)) != null);
        } catch (AssertionError e) {
            // On timeout the message adds every row's text, to show what was there instead.
            throw new AssertionError(e.getMessage() + "; rows: " + shown(list));
        }
        return row[0];
    }

    /** The row whose shown texts, joined by " | ", contain the text. */
    private static View rowWith(RecyclerView list, String shown) {
        // A fixed 1080 × 4000 pass binds and places the rows before searching. Rows that fall
        // outside this height are not children, so they are not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown(list.getChildAt(i)).contains(shown)) return list.getChildAt(i);
        }
        return null;
    }

    private static String shown(View v) {
        StringBuilder b = new StringBuilder();
        // Depth-first, skipping anything not VISIBLE; a hidden group hides all its children, even
        // visible ones.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) b.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(shown(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs everything due now on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
