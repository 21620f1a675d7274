package com.dradetro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradetro.user.fragment.MyCarFragment;
import com.dradetro.user.fragment.OthersCarFragment;
import com.dradetro.user.object.MyVehicleListObject;
import com.dradetro.user.util.AppGlobal;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.volley.GetCoUserListSync;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The vehicle, driver and co-user jobs, each from sign-in as the seed's demo user against the
 * server stand-in. The tests share the server's data and the app's singletons (and so its local
 * database), so none depends on what another changed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall screen, so that every row of a list is laid out
public class VehicleJobsTest {

    @Test
    public void vehicleListShowsOwnAndSharedCarsAndARowOpensItsDetails() throws Exception {
        ActivityController<MainActivity> main = signedIn();
        main.get().findViewById(R.id.nav_vehicle_list).performClick();
        RecyclerView mine = list(main, MyCarFragment.class), others = list(main, OthersCarFragment.class);
        TestServer.waitFor("Sunny under Others car", () -> titles(others).contains("NISSAN SUNNY"));
        assertTrue(titles(mine).containsAll(List.of("TOYOTA AXIO", "HONDA VEZEL")));
        assertEquals("Pending", ((TextView) row(mine, "HONDA VEZEL").findViewById(R.id.tv_status)).getText().toString());

        row(mine, "HONDA VEZEL").findViewById(R.id.ll_main_layout).performClick();
        Intent details = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(VehicleDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(2, details.getIntExtra("id", 0));
        VehicleDetailsActivity screen = Robolectric.buildActivity(VehicleDetailsActivity.class, details).setup().get();
        assertEquals("DHAKA METRO-GHA-22-5678", ((TextView) screen.findViewById(R.id.tv_car_id)).getText().toString());

        for (Fragment page : HomeJobsTest.content(main.get()).getChildFragmentManager().getFragments()) HomeJobsTest.remakeView(page);
        assertTrue(titles(list(main, MyCarFragment.class)).containsAll(List.of("TOYOTA AXIO", "HONDA VEZEL")));
        assertTrue(titles(list(main, OthersCarFragment.class)).contains("NISSAN SUNNY"));
    }

    @Test
    public void addingAVehicleWithAGalleryPhotoShowsItInMyCar() throws Exception {
        ActivityController<MainActivity> main = signedIn();
        main.get().findViewById(R.id.nav_vehicle_list).performClick();
        RecyclerView mine = list(main, MyCarFragment.class);
        TestServer.waitFor("My car", () -> titles(mine).contains("TOYOTA AXIO"));
        shadowOf(main.get()).clickMenuItem(R.id.action_add);
        Intent add = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(1, add.getIntExtra("flag", 0));
        main.pause().stop();
        AddEditVehicleActivity screen = Robolectric.buildActivity(AddEditVehicleActivity.class, add).setup().get();

        screen.findViewById(R.id.button_submit).performClick();
        assertNotNull(((EditText) screen.findViewById(R.id.et_registration_number)).getError());

        screen.findViewById(R.id.layout_types_category).performClick();
        tap(screen.findViewById(R.id.recycler_view_types), 0);
        screen.findViewById(R.id.layout_brand_category).performClick();
        ((EditText) screen.findViewById(R.id.et_brand_search)).setText("mits");
        RecyclerView brands = screen.findViewById(R.id.recycler_view_brand);
        assertEquals(List.of("Mitsubishi"), texts(brands, R.id.tv_item_name));
        tap(brands, 0);
        ((EditText) screen.findViewById(R.id.et_car_model)).setText("Pajero");
        ((EditText) screen.findViewById(R.id.et_car_color)).setText("Black");
        ((EditText) screen.findViewById(R.id.et_registration_number)).setText("DHAKA METRO-GA-77-7777");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.layout_gallery).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the photo is encoded before the user can tap Submit
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(smallImage())));
        ShadowPausedAsyncTask.overrideExecutor(null);
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.button_submit).performClick();
        TestServer.waitFor("the add screen to close", screen::isFinishing);
        main.restart().start().resume();
        TestServer.waitFor("Pajero in My car", () -> titles(mine).contains("MITSUBISHI PAJERO"));
        View row = row(mine, "MITSUBISHI PAJERO");
        assertEquals(View.GONE, row.findViewById(R.id.tv_status).getVisibility());
        MyVehicleListObject added = mine().stream().filter(v -> v.getReg_no().equals("DHAKA METRO-GA-77-7777")).findFirst().get();
        assertEquals("Black", added.getColor());
        assertFalse(added.getPhoto().isEmpty());
    }

    @Test
    public void editingThenDeletingAnOwnVehicleAndRemovingASharedOne() throws Exception {
        // Vehicles of this test's own, as their owners make them: one of the demo user's and one
        // that Rahim shares with the demo user.
        TestServer.start();
        String rahim = post("login", "phone", "01711111111", "password", "123456").getJSONObject("users").getString("api_token");
        String shared = post("vehicle/add", "api_token", rahim, "vehiclebrand_id", "3", "vehicletype_id", "1",
                "reg_no", "DHAKA METRO-KHA-44-4444", "vehiclemodel_string", "X-Trail").getJSONObject("vehicles").getString("id");
        post("vehicle/addcouser", "api_token", rahim, "user_id", "1", "vehicle_id", shared, "usertype_id", "1");
        String demo = post("login", "phone", "01700000000", "password", "123456").getJSONObject("users").getString("api_token");
        post("vehicle/add", "api_token", demo, "vehiclebrand_id", "1",
                "vehicletype_id", "1", "reg_no", "DHAKA METRO-GA-55-5555", "vehiclemodel_string", "Premio", "color", "Grey");

        ActivityController<MainActivity> main = signedIn();
        main.get().findViewById(R.id.nav_vehicle_list).performClick();
        AddEditVehicleActivity edit = editScreen(main, "TOYOTA PREMIO");
        assertEquals("DHAKA METRO-GA-55-5555", text(edit, R.id.et_registration_number));
        assertEquals("Premio", text(edit, R.id.et_car_model));
        assertEquals("Toyota", ((TextView) edit.findViewById(R.id.tv_select_brand)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_car_color)).setText("Blue");
        edit.findViewById(R.id.button_submit).performClick();
        main = afterwards(edit);

        edit = editScreen(main, "TOYOTA PREMIO");
        assertEquals("Blue", text(edit, R.id.et_car_color));
        edit.findViewById(R.id.button_delete).performClick();
        main = afterwards(edit);
        assertFalse(titles(list(main, MyCarFragment.class)).contains("TOYOTA PREMIO"));

        RecyclerView others = list(main, OthersCarFragment.class);
        TestServer.waitFor("X-Trail under Others car", () -> titles(others).contains("NISSAN X-TRAIL"));
        row(others, "NISSAN X-TRAIL").findViewById(R.id.imb_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor("X-Trail gone", () -> !titles(others).contains("NISSAN X-TRAIL"));
        assertTrue(titles(others).contains("NISSAN SUNNY"));
    }

    @Test
    public void aVehiclesDriversAreRemovedAndAddedAndTheDriverThenHasIt() throws Exception {
        ActivityController<MainActivity> main = signedIn();
        main.get().findViewById(R.id.nav_vehicle_list).performClick();
        VehicleDetailsActivity axio = detailsScreen(main, "TOYOTA AXIO");
        RecyclerView drivers = axio.findViewById(R.id.recycle_view_driver);
        TestServer.waitFor("Karim on the Axio", () -> names(drivers).contains("Karim Ahmed"));
        drivers.getChildAt(0).findViewById(R.id.iv_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor("Karim off the Axio", () -> names(drivers).isEmpty());

        VehicleDetailsActivity vezel = detailsScreen(main, "HONDA VEZEL");
        RecyclerView vezelDrivers = vezel.findViewById(R.id.recycle_view_driver);
        shadowOf(Looper.getMainLooper()).idle();
        vezelDrivers.getChildAt(vezelDrivers.getChildCount() - 1).findViewById(R.id.layout_add).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent pick = shadowOf(vezel).getNextStartedActivity();
        DriverOrCoUserListActivity people = Robolectric.buildActivity(DriverOrCoUserListActivity.class, pick).setup().get();
        RecyclerView mine = people.findViewById(R.id.recycle_view);
        TestServer.waitFor("the user's drivers", () -> texts(mine, R.id.tv_title).equals(List.of("Karim Ahmed")));
        mine.getChildAt(0).findViewById(R.id.layout_parent).performClick();
        TestServer.waitFor("the pick list to close", people::isFinishing);
        assertEquals("Driver Added!", ShadowToast.getTextOfLatestToast());

        // Karim's view, as the app's vehicle list sync fetches it for him
        String karim = post("login", "phone", "01722222222", "password", "123456").getJSONObject("users").getString("api_token");
        JSONArray links = post("vehicle/list", "api_token", karim).getJSONArray("user_vehicle");
        List<String> live = new ArrayList<>();
        for (int i = 0; i < links.length(); i++) {
            JSONObject link = links.getJSONObject(i);
            if (link.getInt("user_id") == 3 && link.getInt("deleted") == 0) live.add(link.getString("vehicle_id") + "/" + link.getString("usertype_id"));
        }
        assertEquals(List.of("2/2"), live);
    }

    @Test
    public void theUsersCoUsersAreFoundByPhoneAddedAndDeleted() throws Exception {
        ActivityController<MainActivity> main = signedIn();
        main.get().findViewById(R.id.nav_driver_list).performClick();
        RecyclerView drivers = main.get().findViewById(R.id.recycle_view);
        TestServer.waitFor("Karim in the driver list", () -> texts(drivers, R.id.tv_title).contains("Karim Ahmed"));

        main.get().findViewById(R.id.nav_co_user_list).performClick();
        shadowOf(main.get()).clickMenuItem(R.id.action_add);
        Intent add = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        AddEditCoUserDriverActivity screen = Robolectric.buildActivity(AddEditCoUserDriverActivity.class, add).setup().get();
        EditText phone = screen.findViewById(R.id.et_phone);
        phone.setText("0173333333");
        screen.findViewById(R.id.iv_search).performClick();
        assertEquals(screen.getString(R.string.error_invalid_phone), String.valueOf(phone.getError()));
        phone.setText("01799999999");
        screen.findViewById(R.id.iv_search).performClick();
        TestServer.waitFor("the server's answer", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("No user is registered with this phone number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        phone.setText("01733333333");
        screen.findViewById(R.id.iv_search).performClick();
        TestServer.waitFor("Salma found", () -> text(screen, R.id.tv_user_name).equals("Salma Begum"));
        screen.findViewById(R.id.button_submit).performClick();
        TestServer.waitFor("the add screen to close", screen::isFinishing);

        main.restart().start().resume();
        RecyclerView coUsers = main.get().findViewById(R.id.recycle_view);
        TestServer.waitFor("Salma in the co-user list", () -> texts(coUsers, R.id.tv_title).equals(List.of("Salma Begum")));
        coUsers.getChildAt(0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor("Salma deleted", () -> texts(coUsers, R.id.tv_title).isEmpty());

        main.get().findViewById(R.id.nav_vehicle_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(GetCoUserListSync.getInstance(main.get()).dataSendListener); // not the co-user list left behind
    }

    /** The app's sync singletons outlive a test: an answer cut off by its end would leave them "running". */
    @After
    public void letPendingAnswersArrive() throws Exception {
        TestServer.letPendingAnswersArrive();
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in as the demo user and goes on to the main screen as the app leads there. */
    private static ActivityController<MainActivity> signedIn() throws Exception {
        LoginActivity login = TestServer.signIn();
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next.getComponent().getClassName().equals(FaqActivity.class.getName())) {
            FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, next).setup().get();
            faq.onBackPressed();
            next = shadowOf(faq).getNextStartedActivity();
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        TestServer.waitFor("reference data", () -> AppGlobal.bkash_number != null && !AppGlobal.bkash_number.isEmpty());
        return main;
    }

    /** The page of that kind in the vehicle list; the pages are the list's own. */
    private static RecyclerView list(ActivityController<MainActivity> main, Class<? extends Fragment> page) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : HomeJobsTest.content(main.get()).getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView().findViewById(R.id.recycle_view);
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    private static List<String> texts(RecyclerView list, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Row titles as shown: the list puts them in capitals. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (String t : texts(list, R.id.tv_title)) titles.add(t.toUpperCase());
        return titles;
    }

    private static View row(RecyclerView list, String title) {
        return list.getChildAt(titles(list).indexOf(title));
    }

    /** A finger's tap on a row, for lists that listen to touches rather than clicks. */
    private static void tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View child = list.getChildAt(position);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Names in a vehicle's driver or co-user grid, leaving out its trailing "add" tile. */
    private static List<String> names(RecyclerView grid) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** Taps the My car row with this title and opens the details screen it starts. */
    private static VehicleDetailsActivity detailsScreen(ActivityController<MainActivity> main, String title) {
        RecyclerView mine = list(main, MyCarFragment.class);
        TestServer.waitFor(title + " in My car", () -> titles(mine).contains(title));
        row(mine, title).findViewById(R.id.ll_main_layout).performClick();
        return Robolectric.buildActivity(VehicleDetailsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
    }

    /** From the row's details, the edit action (it opens the edit screen a moment later). */
    private static AddEditVehicleActivity editScreen(ActivityController<MainActivity> main, String title) {
        VehicleDetailsActivity details = detailsScreen(main, title);
        shadowOf(details).clickMenuItem(R.id.action_edit);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(2, edit.getIntExtra("flag", 0));
        return Robolectric.buildActivity(AddEditVehicleActivity.class, edit).setup().get();
    }

    /** Waits for the edit screen's request, then opens the vehicle list it goes back to. */
    private static ActivityController<MainActivity> afterwards(AddEditVehicleActivity edit) {
        TestServer.waitFor("the edit screen to close", edit::isFinishing);
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(3, next.getIntExtra("menuItem", 0));
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Posts to the server stand-in as the app does and returns the answer's data. */
    private static JSONObject post(String path, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder("authentication=test");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(App.SERVER_SETTING) + "/api/v1/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            JSONObject answer = new JSONObject(in.useDelimiter("\\A").next());
            assertEquals(answer.optString("errorMsg"), 0, answer.getInt("error"));
            return answer.getJSONObject("data");
        }
    }

    private static List<MyVehicleListObject> mine() {
        MyDatabaseManager db = MyDatabaseManager.getInstance(RuntimeEnvironment.getApplication()).open();
        try {
            return db.getAllMyVehicleList(1);
        } finally {
            db.close();
        }
    }

    private static File smallImage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "car.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
