/*
 * Robolectric tests that push JSON batches through ProcessData into the app database and read them
 * back through MyDatabaseManager queries. storeAsCommonSync opens the database, takes the target
 * table's column names from a cursor, hands them with the parsed rows to processDataArray, then
 * closes it. Each test opens the database again before querying and closes it afterwards.
 */
package com.dradetro.user.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import com.dradetro.user.object.ParkingSpotsObject;
import com.dradetro.user.object.RegionObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The runner supplies an Android application context, so the database code runs on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessDataTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final MyDatabaseManager myDB = MyDatabaseManager.getInstance(context);
    private final ProcessData myPD = ProcessData.getInstance(context);

    /** As CommonSync hands a batch: the table's columns from getColumnNames, a key they lack. */
    private void storeAsCommonSync(String table, String rows) throws Exception {
        // The database must be open before getColumnNames can return a cursor.
        myDB.open();
        Cursor cursor = myDB.getColumnNames(table);
        ArrayList<String> columns = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        // The names are copied into the list first, so the cursor can be closed before processing
        // starts.
        cursor.close();
        myPD.processDataArray(table, columns, new JSONArray(rows));
        myDB.close();
    }

    @Test
    public void commonSyncBatchIsReadBackThroughTheQueries() throws Exception {
        // The first row carries an "extra" key that the regions table lacks, and the rows arrive
        // with Mirpur first.
        storeAsCommonSync("regions", "[{\"id\":2,\"name\":\"Mirpur\",\"district_id\":1,\"active\":1,\"deleted\":0,\"latitude\":23.8,\"longitude\":90.36,\"extra\":\"x\"},"
                + "{\"id\":1,\"name\":\"Dhanmondi\",\"district_id\":1,\"active\":1,\"deleted\":0,\"latitude\":23.74,\"longitude\":90.37}]");
        storeAsCommonSync("areas", "[{\"id\":5,\"name\":\"Road 27\",\"region_id\":1,\"active\":1,\"deleted\":0,\"latitude\":23.75,\"longitude\":90.37}]");
        storeAsCommonSync("slots", "[{\"id\":1,\"name\":\"00:00:00\",\"active\":1,\"deleted\":0},{\"id\":2,\"name\":\"00:30:00\",\"active\":1,\"deleted\":0}]");

        myDB.open();
        List<RegionObject> regions = myDB.getAllRegion();
        assertEquals(2, regions.size());
        // Dhanmondi is expected first although Mirpur was stored first.
        assertEquals("Dhanmondi", regions.get(0).getName());
        assertEquals(23.8, regions.get(1).getLatitude(), 1e-9);
        // The one area was stored with region_id 1, the region passed to getAllArea.
        assertEquals("Road 27", myDB.getAllArea(1).get(0).getName());
        assertEquals("00:30:00", myDB.getAllSlots().get(1).getName());
        myDB.close();
    }

    @Test
    public void spotKeepsItsNestedSchedulesAsJsonAndUpdatesInPlace() throws Exception {
        // Spot rate 3 is stored first, so the spot's spotrate_id of 3 reads back as rate "40".
        storeAsCommonSync("spotrates", "[{\"id\":3,\"rate\":\"40\",\"active\":1,\"deleted\":0}]");
        JSONObject spot = new JSONObject("{\"id\":9,\"name\":\"Green Garage\",\"spotrate_id\":3,\"latitude\":\"23.76\",\"longitude\":\"90.37\","
                + "\"open_at\":\"08:00:00\",\"close_at\":\"22:00:00\",\"schedules\":[{\"day\":\"Sunday\",\"open_at\":\"08:00:00\"}]}");
        // Passing "schedules" keeps that nested array in the row as a JSON string.
        myPD.processDataObjectWithJsonString("parkingspots", spot, "schedules");
        // A later plain update of the same row: changed name, nested value left alone.
        myPD.processDataObject("parkingspots", new JSONObject("{\"id\":9,\"name\":\"Green Garage 2\",\"schedules\":[]}"));

        myDB.open();
        ParkingSpotsObject stored = myDB.getParkingSpotsInfo(9);
        myDB.close();
        assertEquals("Green Garage 2", stored.getName());
        assertEquals("40", stored.getRate());
        // Both sides go through JSONArray.toString, so key order and spacing match.
        assertEquals(new JSONArray("[{\"day\":\"Sunday\",\"open_at\":\"08:00:00\"}]").toString(), stored.getSchedules());
    }

    @Test
    public void rowsForAMissingTableAreDropped() throws Exception {
        // The test expects no exception to escape and no parkingspots row with id 1 afterwards.
        myPD.processDataObject("no_such_table", new JSONObject("{\"id\":1}"));
        myDB.open();
        assertNull(myDB.getParkingSpotsInfo(1));
        myDB.close();
    }
}
