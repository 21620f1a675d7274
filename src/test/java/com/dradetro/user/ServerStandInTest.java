/*
 * Checks three network paths of the app against TestServer, which is started before every test:
 * the common sync that fills the local database and global settings, a list sync that must report
 * a failure for a bad token, and the place autocomplete, which must answer from the server and
 * return null when no server is reachable. Each test starts an asynchronous call, polls with
 * TestServer.waitFor for a visible side effect, and only then asserts.
 */
package com.dradetro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dradetro.user.api.PlaceAPI;
import com.dradetro.user.listener.DataSendListener;
import com.dradetro.user.object.BookingStatusObject;
import com.dradetro.user.util.AppGlobal;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.volley.CommonSync;
import com.dradetro.user.volley.GetVehicleListSync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ServerStandInTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void commonSyncFillsTheReferenceTables() {
        CommonSync.getInstance(context).parseData();
        // parseData returns before the answers arrive, so the test polls until the bkash_number
        // preference appears and only then reads the database and AppGlobal.
        TestServer.waitFor("bKash number", () -> context.getSharedPreferences("my_parking", Context.MODE_PRIVATE).contains("bkash_number"));

        MyDatabaseManager myDB = MyDatabaseManager.getInstance(context).open();
        ArrayList<BookingStatusObject> statuses = myDB.getAllBookingStatus();
        assertEquals(48, myDB.getAllSlots().size());
        assertTrue(myDB.getAllRegion().size() > 0);
        myDB.close();
        // The statuses list was read before close, so checking it afterwards does not touch the
        // database.
        assertEquals("Open", statuses.get(0).getName());
        assertEquals("01900000000", AppGlobal.bkash_number);
    }

    @Test
    public void listSyncWithAWrongTokenGets111() {
        // commit writes synchronously, so the sync sees user id 1 and the token "wrong" when it
        // builds its request.
        context.getSharedPreferences("my_parking", Context.MODE_PRIVATE).edit().putInt("user_id", 1).putString("api_token", "wrong").commit();
        // A one-element array lets the anonymous listener record the outcome. 0 means no answer
        // yet, and -1 marks a success, which fails the final check. Any other value is the failure
        // code passed to Failed.
        final int[] code = {0};
        GetVehicleListSync sync = GetVehicleListSync.getInstance(context);
        sync.dataSendListener = new DataSendListener() {
            @Override
            public void Success(boolean isReplace) {
                code[0] = -1;
            }

            @Override
            public void Failed(int failure, String message) {
                code[0] = failure;
            }
        };
        sync.parseData("vehicle/list");
        TestServer.waitFor("the sync's answer", () -> code[0] != 0);
        assertEquals(111, code[0]);
    }

    @Test
    public void placeSuggestionsComeFromTheServerAndNullWhenItIsGone() {
        ArrayList<String> predictions = new PlaceAPI().autocomplete("farm");
        assertTrue(predictions.size() > 0);
        for (String prediction : predictions) {
            // Each suggestion must contain the query in any letter case, so a list from some other
            // source would fail.
            assertTrue(prediction, prediction.toLowerCase().contains("farm"));
        }

        String server = System.getProperty(PlaceAPI.PLACES_SETTING);
        // Nothing listens on port 1 of the loopback address, so the connection fails and
        // autocomplete is expected to return null. The finally block puts the earlier setting back
        // for later tests.
        System.setProperty(PlaceAPI.PLACES_SETTING, "http://127.0.0.1:1/maps/api/place");
        try {
            assertNull(new PlaceAPI().autocomplete("farm"));
        } finally {
            System.setProperty(PlaceAPI.PLACES_SETTING, server);
        }
    }
}
