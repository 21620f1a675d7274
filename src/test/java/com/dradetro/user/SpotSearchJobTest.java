/*
 * Drives the main screen's search popup from start to finish under Robolectric. It narrows the
 * region and area lists with typed filters, picks a time range and runs the search. It then checks
 * the stored search point and times, the shown address and the order of both spot lists. After
 * that it resets the search and reopens the popup to check how the region and area pickers behave
 * with nothing chosen. Screen and list helpers come from HomeJobsTest, and stored preferences and
 * looper-driving waits come from TestServer. The expected spot lists are built by openIn from a
 * fixed table of opening hours, so they hold for whatever start time the picker offers.
 */
package com.dradetro.user;

import static com.dradetro.user.HomeJobsTest.addressAt;
import static com.dradetro.user.HomeJobsTest.idle;
import static com.dradetro.user.HomeJobsTest.layOut;
import static com.dradetro.user.HomeJobsTest.mapWithSpots;
import static com.dradetro.user.HomeJobsTest.openHome;
import static com.dradetro.user.HomeJobsTest.openSearch;
import static com.dradetro.user.HomeJobsTest.page;
import static com.dradetro.user.HomeJobsTest.pickTime;
import static com.dradetro.user.HomeJobsTest.tap;
import static com.dradetro.user.HomeJobsTest.texts;
import static com.dradetro.user.HomeJobsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradetro.user.fragment.ParkingListLowestFragment;
import com.dradetro.user.fragment.ParkingListNearestFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The list's search, in a JVM of its own: MyDatabaseManager reads the chosen times through the
 * preferences of the first test's application, so it must be the first test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeJobsTest.FixedGeocoder.class)
public class SpotSearchJobTest {

    @Test
    public void searchFiltersRegionsAndAreasShowsSpotsNearTheAreaOpenInTheTimesAndResets() throws Exception {
        MainActivity main = openHome().get();
        mapWithSpots(main);
        main.findViewById(R.id.iv_flip).performClick();
        idle();
        View popup = openSearch(main);

        // The region list is opened before typing; "bangla" must leave exactly one row, so the
        // filter matches part of a name regardless of case.
        popup.findViewById(R.id.layout_region_category).performClick();
        ((EditText) popup.findViewById(R.id.et_region_name)).setText("bangla");
        RecyclerView regions = popup.findViewById(R.id.recycler_view_region);
        assertEquals(Collections.singletonList("Sher-e-Bangla Nagar"), texts(regions, R.id.tv_item_name));
        tap(regions, 0);
        // The area filter "parl" works on the areas of the region just tapped; with no region the
        // area list stays hidden, as the reopened popup checks below.
        popup.findViewById(R.id.layout_area_category).performClick();
        ((EditText) popup.findViewById(R.id.et_area_name)).setText("parl");
        RecyclerView areas = popup.findViewById(R.id.recycler_view_area);
        assertEquals(Collections.singletonList("Parliament Area"), texts(areas, R.id.tv_item_name));
        tap(areas, 0);

        popup.findViewById(R.id.layout_start_time).performClick();
        // pickTime is given no wanted time here, so the start is whatever the picker returns and
        // is read back instead of fixed; the end is asked for as 22:30.
        String start = pickTime(main, null);
        popup.findViewById(R.id.layout_end_time).performClick();
        String end = pickTime(main, "22:30");
        popup.findViewById(R.id.btn_search).performClick();

        // The search point is stored as strings, so the exact text "23.76" and "90.383" is
        // compared, not a number.
        assertEquals("23.76", TestServer.prefs().getString("searchlatitude1", null));
        assertEquals("90.383", TestServer.prefs().getString("searchlongitude1", null));
        assertEquals(start, TestServer.prefs().getString("startTime", null));
        assertEquals(end, TestServer.prefs().getString("endTime", null));
        TextView address = main.findViewById(R.id.tv_location_address);
        // The address is filled in after the search returns, so the test waits until the text
        // matches what the FixedGeocoder shadow gives for these coordinates, then checks the same
        // text was saved.
        TestServer.waitFor("the searched address", () -> addressAt(23.76, 90.383).equals(address.getText().toString()));
        assertEquals(address.getText().toString(), TestServer.prefs().getString("searchedAddress1", null));
        // Within 1 km of Parliament Area: 3 (06-23), 4 (09-21), 1 (24 h), 2 (08-22); by rate 1, 4 (20), 2 (30), 3 (40).
        assertEquals(openIn(start, end, 3, 4, 1, 2), titles(page(main, ParkingListNearestFragment.class)));
        assertEquals(openIn(start, end, 1, 4, 2, 3), titles(page(main, ParkingListLowestFragment.class)));

        // Reset is reached from a freshly opened popup; afterwards the nearest list is back to its
        // unsearched order, the search point key is gone and the start time is "00:00" again.
        openSearch(main).findViewById(R.id.layout_reset).performClick();
        assertEquals(Arrays.asList("Shyamoli Square Parking", "Agargaon Plaza Parking", "Parliament Area Car Park"), titles(page(main, ParkingListNearestFragment.class)));
        assertFalse(TestServer.prefs().contains("searchlatitude1"));
        assertEquals("00:00", TestServer.prefs().getString("startTime", null));

        // Reopened after the reset: no region, so no areas; one region ticked, whatever the filter hid.
        main.getSupportFragmentManager().findFragmentByTag("SearchPopup").getView().findViewById(R.id.btn_cancel).performClick();
        popup = openSearch(main);
        popup.findViewById(R.id.layout_area_category).performClick();
        assertEquals("Select Region First.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, popup.findViewById(R.id.recycler_view_area).getVisibility());
        regions = popup.findViewById(R.id.recycler_view_region);
        // Each region is filtered so that the wanted one is row 0 before it is tapped; the second
        // pick must leave only itself ticked.
        for (String region : Arrays.asList("bangla", "mirpur")) {
            popup.findViewById(R.id.layout_region_category).performClick();
            ((EditText) popup.findViewById(R.id.et_region_name)).setText(region);
            tap(regions, 0);
        }
        popup.findViewById(R.id.layout_region_category).performClick();
        ((EditText) popup.findViewById(R.id.et_region_name)).setText("");
        layOut(regions);
        List<String> ticked = new ArrayList<>();
        for (int i = 0; i < regions.getChildCount(); i++) {
            if (regions.getChildAt(i).findViewById(R.id.tick_mark).getVisibility() == View.VISIBLE) {
                ticked.add(((TextView) regions.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString());
            }
        }
        assertEquals(Collections.singletonList("Mirpur"), ticked);
    }

    /** The seed's spots (by id) open from start to end, in that order. */
    private static List<String> openIn(String start, String end, int... ids) {
        // Row 0 is empty so that a spot's id indexes its row directly; the times are HHmm strings
        // read as numbers.
        String[][] seed = {{}, {"Shyamoli Square Parking", "0000", "2359"}, {"Agargaon Plaza Parking", "0800", "2200"},
                {"Parliament Area Car Park", "0600", "2300"}, {"Farmgate Market Parking", "0900", "2100"}};
        // Dropping the colon turns "08:30" into 830 so it compares with "0800" as 800. With start
        // 08:30 and end 22:30, openIn(3, 4, 1, 2) keeps 3 (600 to 2300) and 1 (0 to 2359) and
        // drops 4 (opens at 900) and 2 (closes at 2200).
        int from = Integer.parseInt(start.replace(":", "")), to = Integer.parseInt(end.replace(":", ""));
        List<String> open = new ArrayList<>();
        for (int id : ids) {
            // A spot counts only if it opens at or before the start and closes at or after the
            // end; the ids' order is kept.
            if (Integer.parseInt(seed[id][1]) <= from && Integer.parseInt(seed[id][2]) >= to) {
                open.add(seed[id][0]);
            }
        }
        return open;
    }
}
