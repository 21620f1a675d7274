/*
 * Drives the home flows under Robolectric against the test server, with each test signing the demo
 * user in through openHome and then clicking views and following started intents as a person
 * would. FixedGeocoder replaces Geocoder for every test here, so a shown address can be computed
 * from coordinates with addressAt and compared as an exact string. The helpers at the bottom run
 * the main looper, lay lists out at a fixed size so their rows exist, and find the shown screen or
 * list page. Asynchronous answers are awaited with TestServer.waitFor, and the @After hook lets
 * answers still pending arrive before the next test.
 */
package com.dradetro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dradetro.user.fragment.AdvanceSearchScreenFragment;
import com.dradetro.user.fragment.BookingListFragment;
import com.dradetro.user.fragment.DriverCouserListFragment;
import com.dradetro.user.fragment.ParkingListBaseFragment;
import com.dradetro.user.fragment.ParkingListLowestFragment;
import com.dradetro.user.fragment.ParkingListNearestFragment;
import com.dradetro.user.fragment.ParkingMapFragment;
import com.dradetro.user.fragment.ReportListFragment;
import com.dradetro.user.fragment.VehicleListFragment;
import com.dradetro.user.util.AppGlobal;
import com.dradetro.user.util.MyDatabaseManager;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Home, map, spot list, search, advanced search and spot details, as the demo user runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeJobsTest.FixedGeocoder.class)
public class HomeJobsTest {

    /** The address Android's Geocoder gives for a position here. */
    static String addressAt(double latitude, double longitude) {
        // Locale.US fixes the decimal point, so the result does not depend on the device locale.
        // For example, 23.7625 and 90.3785 give "Road at 23.7625 90.3785, Dhaka". The shadow and
        // the assertions both call this method, so they always agree.
        return String.format(Locale.US, "Road at %.4f %.4f, Dhaka", latitude, longitude);
    }

    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The result always holds one address, whose first line is addressAt for the asked
            // position; maxResults is not consulted.
            Address address = new Address(Locale.US);
            address.setAddressLine(0, addressAt(latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    /** Signs in (first time: FAQ, then back) and lands on the home screen, at eight in the morning. */
    static ActivityController<MainActivity> openHome() throws IOException {
        TestServer.eightInTheMorning();
        LoginActivity login = TestServer.signIn();
        // The login screen's next started intent is the FAQ's, and building from it keeps whatever
        // extras the login put in.
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        faq.onBackPressed();
        // setup() runs the activity through create, start, resume and visible. The controller is
        // returned so a test can pause and resume the screen later.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(faq).getNextStartedActivity()).setup();
    }

    /**
     * instanceof is false for a null latest dialog, so no dialog at all reads as no prompt; a
     * dismissed prompt also reads as none.
     */
    private static boolean gpsPromptShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing()
                && ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("GPS seems to be disabled");
    }

    /**
     * The screens that the drawer entries switch to are placed in frame_container.
     */
    static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The fragment's view made again while the fragment itself stays, as on a return from the back stack. */
    static void remakeView(Fragment shown) {
        // detach tears down the fragment's view and attach builds a new one on the same instance.
        // commitNow applies each step at once, so the attach never runs before the detach.
        FragmentManager manager = shown.getFragmentManager();
        manager.beginTransaction().detach(shown).commitNow();
        manager.beginTransaction().attach(shown).commitNow();
        // Runs the work posted while the new view was built, such as list refills, before the
        // caller reads it.
        idle();
    }

    @After
    public void letPendingAnswersArrive() throws Exception {
        // Lets answers still in flight from this test arrive now, rather than during the next
        // test.
        TestServer.letPendingAnswersArrive();
    }

    @Test
    public void homeSyncsShowsTheMapWithItsAddressAndOpensTheDrawersScreens() throws Exception {
        ActivityController<MainActivity> home = openHome();
        MainActivity main = home.get();
        assertFalse(gpsPromptShown());
        // The bKash number comes from the server after sign-in. Waiting for its preference key
        // means the sync has written it before AppGlobal is read.
        TestServer.waitFor("the bKash number", () -> TestServer.prefs().contains("bkash_number"));
        assertEquals("01900000000", AppGlobal.bkash_number);
        MyDatabaseManager db = MyDatabaseManager.getInstance(main).open();
        // The sync stores the server's slots in the local database; 48 is the count the server
        // data holds.
        assertEquals(48, db.getAllSlots().size());
        assertTrue(db.getAllRegion().size() > 0);
        db.close();

        assertTrue(content(main) instanceof ParkingMapFragment);
        TextView address = main.findViewById(R.id.tv_location_address);
        // 23.7625, 90.3785 is the position the map starts at; the address shown there is
        // FixedGeocoder's line for it.
        TestServer.waitFor("the address", () -> addressAt(23.7625, 90.3785).equals(address.getText().toString()));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // entries and screens are parallel arrays: entry i must leave screens[i] in
        // frame_container. The driver and co-user entries share one fragment class, and the last
        // entry goes back to the map.
        int[] entries = {R.id.nav_search_spot, R.id.nav_booking_list, R.id.nav_vehicle_list, R.id.nav_driver_list, R.id.nav_co_user_list, R.id.nav_report_list, R.id.nav_parking_spot};
        Class<?>[] screens = {AdvanceSearchScreenFragment.class, BookingListFragment.class, VehicleListFragment.class, DriverCouserListFragment.class, DriverCouserListFragment.class, ReportListFragment.class, ParkingMapFragment.class};
        for (int i = 0; i < entries.length; i++) {
            // Each click closes the drawer, so it is opened again without animation before every
            // entry.
            drawer.openDrawer(GravityCompat.START, false);
            main.findViewById(entries[i]).performClick();
            idle();
            assertEquals(screens[i], content(main).getClass());
            assertFalse(main.isFinishing());
        }

        // Turns GPS off and runs the screen through pause and resume, so the check made on return
        // now shows the prompt.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        home.pause().resume();
        assertTrue(gpsPromptShown());
    }

    @Test
    public void mapMarksTheSpotsKeepsItsPositionAndOpensASpotOrTheList() throws Exception {
        MainActivity main = openHome().get();
        MapView map = mapWithSpots(main);
        assertEquals(SPOTS, new HashSet<>(map.getMarkerTitlesShown()));
        // The position is kept in preferences as strings, under keys ending in the user's id 1.
        assertEquals("23.7625", TestServer.prefs().getString("savedlatitude1", null));
        assertEquals("90.3785", TestServer.prefs().getString("savedlongitude1", null));
        TestServer.waitFor("the kept address", () -> addressAt(23.7625, 90.3785).equals(TestServer.prefs().getString("currentAddress1", null)));

        assertTrue(map.tapMarker("Shyamoli Square Parking"));
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ParkingDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The marker for "Shyamoli Square Parking" carries spot id 1; request code 11 is the one
        // the details screen is started with.
        assertEquals(1, details.getIntExtra("parkingSpotId", 0));
        assertEquals(11, details.getIntExtra("requestCode", 0));

        main.findViewById(R.id.iv_list).performClick();
        idle();
        assertTrue(content(main) instanceof ParkingListBaseFragment);
    }

    @Test
    public void spotListShowsNearbySpotsNearestAndLowestAndItsRowsAct() throws Exception {
        MainActivity main = openHome().get();
        mapWithSpots(main);
        // iv_flip changes the map into the list screen, whose pages are child fragments of the
        // shown screen.
        main.findViewById(R.id.iv_flip).performClick();
        RecyclerView nearest = page(main, ParkingListNearestFragment.class);
        // The nearest page orders spots by distance from the map's position, closest first.
        assertEquals(Arrays.asList("Shyamoli Square Parking", "Agargaon Plaza Parking", "Parliament Area Car Park"), titles(nearest));

        // Row 0 exists only because titles() above laid the list out.
        View row = nearest.getChildAt(0);
        row.findViewById(R.id.iv_phone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01811000001", dial.getDataString());
        row.findViewById(R.id.iv_direction).performClick();
        Intent directions = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions URI ends with the spot's coordinates as destination; the message argument
        // shows the whole URI when the check fails.
        assertTrue(directions.getDataString(), directions.getDataString().endsWith("daddr=23.765,90.376"));
        row.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ParkingDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("parkingSpotId", 0));
        // The book button on a row goes straight to booking, with no stop at the details screen.
        row.findViewById(R.id.layout_book).performClick();
        Intent booking = shadowOf(main).getNextStartedActivity();
        assertEquals(BookingDetailsActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals(1, booking.getIntExtra("parkingSpotId", 0));

        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The lowest page orders the same spots by rent, lowest first: 20, 30, 40.
        RecyclerView lowest = page(main, ParkingListLowestFragment.class);
        assertEquals(Arrays.asList("20", "30", "40"), texts(lowest, R.id.tv_rent));

        // Remakes every page's view, as a return from the back stack does; both lists must fill
        // again from what their fragments hold.
        for (Fragment page : content(main).getChildFragmentManager().getFragments()) remakeView(page);
        assertEquals(Arrays.asList("Shyamoli Square Parking", "Agargaon Plaza Parking", "Parliament Area Car Park"), titles(page(main, ParkingListNearestFragment.class)));
        assertEquals(Arrays.asList("20", "30", "40"), texts(page(main, ParkingListLowestFragment.class), R.id.tv_rent));
    }

    @Test
    public void advancedSearchCatchesAnEmptyPlaceAndCentresTheMapOnThePickedPlace() throws Exception {
        MainActivity main = openHome().get();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The search entry opens AdvanceSearchScreenFragment in frame_container.
        main.findViewById(R.id.nav_search_spot).performClick();
        idle();
        View screen = content(main).getView();
        TextView place = screen.findViewById(R.id.tv_title);

        // With no place picked, search only flags the field: it sets an error and starts nothing.
        screen.findViewById(R.id.btn_search).performClick();
        assertNotNull(place.getError());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Tapping the place field starts the place picker for a result, recorded by the shadow
        // rather than run.
        place.performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PlaceAutocomplete.ACTION, picker.getAction());
        // Stands for the picker's answer: a name, address and coordinates under the keys the
        // screen reads back.
        Intent picked = new Intent().putExtra("name", "Farmgate").putExtra("address", "Farmgate, Tejgaon, Dhaka")
                .putExtra("latitude", 23.7561).putExtra("longitude", 90.3897);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, picked);
        assertEquals("Farmgate", place.getText().toString());
        screen.findViewById(R.id.btn_search).performClick();

        // Search does not move the current map; it starts MainActivity again for the picked place.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        mapWithSpots(again);
        TextView address = again.findViewById(R.id.tv_location_address);
        TestServer.waitFor("the place's address", () -> "Farmgate, Tejgaon, Dhaka".equals(address.getText().toString()));
        // The kept latitude is now the picked place's, 23.7561, not the start position.
        assertEquals("23.7561", TestServer.prefs().getString("savedlatitude1", null));
        again.findViewById(R.id.iv_list).performClick();
        // Measured from Farmgate, the nearest spot is the Farmgate one, not Shyamoli as from the
        // start position.
        assertEquals("Farmgate Market Parking", titles(page(again, ParkingListNearestFragment.class)).get(0));
    }

    @Test
    public void spotDetailsShowTheSpotAndBookIt() throws Exception {
        MainActivity main = openHome().get();
        mapWithSpots(main).tapMarker("Shyamoli Square Parking");
        // The marker tap started the details screen, built here from that intent so it gets spot
        // id 1.
        ParkingDetailsActivity details = Robolectric.buildActivity(ParkingDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Shyamoli Square, Mirpur Road, Dhaka", text(details, R.id.tv_address));
        assertEquals("20", text(details, R.id.tv_amount));
        assertEquals("Cars and SUVs only. No trucks.", text(details, R.id.tv_restriction).trim());
        assertEquals("24 hours, CCTV, security guard", text(details, R.id.tv_facilities).trim());
        assertTrue(details.findViewById(R.id.slider).getVisibility() != View.VISIBLE);

        // The start times come with GetSpotDetails' answer.
        TestServer.waitFor("the spot's free times", () -> {
            // The popup is found by its fragment tag once it is open.
            if (details.getSupportFragmentManager().findFragmentByTag(TIME_POPUP) != null) {
                return true;
            }
            // A tap before GetSpotDetails has answered opens nothing, so each poll taps again
            // until the popup appears.
            details.findViewById(R.id.layout_start_time).performClick();
            return false;
        });
        details.findViewById(R.id.btn_book).performClick(); // no time picked yet
        assertEquals("Please select start time!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());
        // With no start time, the end time field only shows a toast.
        details.findViewById(R.id.layout_end_time).performClick();
        assertEquals("Please Select Start Time First", ShadowToast.getTextOfLatestToast());
        // null matches no listed time, so the first free time is picked.
        String start = pickTime(details, null);
        details.findViewById(R.id.btn_book).performClick();
        Intent booking = shadowOf(details).getNextStartedActivity();
        assertEquals(BookingDetailsActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals(1, booking.getIntExtra("parkingSpotId", 0));
        assertEquals(start, booking.getStringExtra("mStartTime"));
        // The end time the screen worked out and showed is the one passed on as mEndTime.
        assertEquals(text(details, R.id.tv_end_time), booking.getStringExtra("mEndTime"));
    }

    // ------------------------------------------------------------------ what a person sees and does

    private static final Set<String> SPOTS = new HashSet<>(Arrays.asList("Shyamoli Square Parking", "Agargaon Plaza Parking",
            "Parliament Area Car Park", "Farmgate Market Parking", "Dhanmondi 27 Parking", "Mirpur 10 Parking"));
    /**
     * Fragment tag of the time popup, used by the details test and pickTime to find it.
     */
    static final String TIME_POPUP = "SelectTransactionTypePopup";

    static void idle() {
        // Runs every task now queued on the main looper, including ones that those tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static MapView mapWithSpots(MainActivity main) {
        MapView map = main.findViewById(R.id.map_view);
        // A marker for Shyamoli Square is taken as the sign that the spots from the server have
        // been drawn.
        TestServer.waitFor("the spots on the map", () -> map.getMarkerTitlesShown().contains("Shyamoli Square Parking"));
        return map;
    }

    /** The list page of that kind now shown; the pages are the shown screen's own. */
    static RecyclerView page(MainActivity main, Class<? extends Fragment> kind) {
        // Idling first lets pending fragment work finish, so pages just selected or remade are
        // present.
        idle();
        for (Fragment fragment : content(main).getChildFragmentManager().getFragments()) {
            // A page whose view is not built yet is skipped; if no page of the kind has a view,
            // the call fails.
            if (kind.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recycle_view);
            }
        }
        throw new AssertionError(kind.getSimpleName() + " is not shown");
    }

    static void layOut(RecyclerView list) {
        idle();
        // A RecyclerView makes row views only in layout. An exact 1080 x 20000 px box is tall
        // enough to lay out every row in these lists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    static List<String> texts(RecyclerView list, int id) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        // Children are the laid-out rows, top to bottom, so index i is the row shown in place i.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static List<String> titles(RecyclerView list) {
        return texts(list, R.id.tv_title);
    }

    /**
     * Sends a down and an up 50 ms apart at the row's centre, so a gesture-based touch listener
     * sees a tap; position is a child index, valid after layOut.
     */
    static void tap(RecyclerView list, int position) {
        layOut(list);
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static View openSearch(MainActivity main) {
        // The search menu item opens a dialog fragment tagged "SearchPopup". If it is not added,
        // the cast line throws on null.
        shadowOf(main).clickMenuItem(R.id.action_search);
        idle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SearchPopup")).getView();
    }

    /** Picks that time in the open time list, or its first when it is not listed; null when it lists none. */
    static String pickTime(FragmentActivity activity, String wanted) {
        idle();
        // The radio group holds one button per time offered by the open popup.
        RadioGroup times = activity.getSupportFragmentManager().findFragmentByTag(TIME_POPUP).getView().findViewById(R.id.radiogroup);
        if (times.getChildCount() == 0) {
            return null;
        }
        // The first time is the default. The loop replaces it only on an exact text match, and the
        // last match wins.
        RadioButton time = (RadioButton) times.getChildAt(0);
        for (int i = 0; i < times.getChildCount(); i++) {
            if (((RadioButton) times.getChildAt(i)).getText().toString().equals(wanted)) {
                time = (RadioButton) times.getChildAt(i);
            }
        }
        time.performClick();
        // Moves the looper clock 300 ms on, so work the click posts with a delay, such as closing
        // the popup, runs before the text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return time.getText().toString();
    }
}
