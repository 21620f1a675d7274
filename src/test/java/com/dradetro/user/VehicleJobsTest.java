package com.dradetro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dradetro.user.fragment.MyCarFragment;
import com.dradetro.user.fragment.OthersCarFragment;
import com.dradetro.user.listener.DataSendListener;
import com.dradetro.user.listener.DataSendListenerWith2Method;
import com.dradetro.user.object.MyVehicleListObject;
import com.dradetro.user.util.AppGlobal;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.volley.AddOrEditVehicle;
import com.dradetro.user.volley.DeleteVehicle;
import com.dradetro.user.volley.GetBookingListSync;
import com.dradetro.user.volley.GetCoUserListForVehicle;
import com.dradetro.user.volley.GetCoUserListSync;
import com.dradetro.user.volley.GetComplainListSync;
import com.dradetro.user.volley.GetSpotListSync;
import com.dradetro.user.volley.GetVehicleChauffeursSync;
import com.dradetro.user.volley.GetVehicleListSync;
import com.dradetro.user.volley.SubmitPaymentViaBkash;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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

    /**
     * Both car pages fill from the sync, a pending vehicle shows its status, a row opens the
     * details screen with the vehicle's id, and the pages keep their rows when their views are
     * rebuilt.
     */
    @Test
    public void vehicleListShowsOwnAndSharedCarsAndARowOpensItsDetails() throws Exception {
        ActivityController<MainActivity> main = signedIn();
        main.get().findViewById(R.id.nav_vehicle_list).performClick();
        RecyclerView mine = list(main, MyCarFragment.class), others = list(main, OthersCarFragment.class);
        TestServer.waitFor("Sunny under Others car", () -> titles(others).contains("NISSAN SUNNY"));
        assertTrue(titles(mine).containsAll(List.of("TOYOTA AXIO", "HONDA VEZEL")));
        assertEquals("Pending", ((TextView) row(mine, "HONDA VEZEL").findViewById(R.id.tv_status)).getText().toString());

        row(mine, "HONDA VEZEL").findViewById(R.id.ll_main_layout).performClick();
        // Robolectric only records the started intent, so the details screen is built from it by
        // hand; id 2 is the pending vehicle.
        Intent details = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(VehicleDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(2, details.getIntExtra("id", 0));
        VehicleDetailsActivity screen = Robolectric.buildActivity(VehicleDetailsActivity.class, details).setup().get();
        assertEquals("DHAKA METRO-GHA-22-5678", ((TextView) screen.findViewById(R.id.tv_car_id)).getText().toString());

        // Every page's view is remade and the lists are looked up again, so the rows must come
        // back from each page's own data and not from the old views.
        for (Fragment page : HomeJobsTest.content(main.get()).getChildFragmentManager().getFragments()) HomeJobsTest.remakeView(page);
        assertTrue(titles(list(main, MyCarFragment.class)).containsAll(List.of("TOYOTA AXIO", "HONDA VEZEL")));
        assertTrue(titles(list(main, OthersCarFragment.class)).contains("NISSAN SUNNY"));
    }

    /**
     * Covers the add screen's empty-form check, the brand filter and model pick, two gallery
     * results in a row, the submit, and the photo's size both on screen and as uploaded.
     */
    @Test
    public void addingAVehicleWithAGalleryPhotoShowsItInMyCar() throws Exception {
        ActivityController<MainActivity> main = signedIn();
        main.get().findViewById(R.id.nav_vehicle_list).performClick();
        RecyclerView mine = list(main, MyCarFragment.class);
        TestServer.waitFor("My car", () -> titles(mine).contains("TOYOTA AXIO"));
        shadowOf(main.get()).clickMenuItem(R.id.action_add);
        Intent add = shadowOf(main.get()).getNextStartedActivity();
        // The add action sends flag 1; the edit path checked in editScreen sends 2.
        assertEquals(1, add.getIntExtra("flag", 0));
        // The main screen is paused and stopped while the add screen is in front, then restarted
        // after it closes, so the list reloads as on a real return.
        main.pause().stop();
        AddEditVehicleActivity screen = Robolectric.buildActivity(AddEditVehicleActivity.class, add).setup().get();

        // Submitting the empty form must set an error on the registration field and not close the
        // screen.
        screen.findViewById(R.id.button_submit).performClick();
        assertNotNull(((EditText) screen.findViewById(R.id.et_registration_number)).getError());

        screen.findViewById(R.id.layout_types_category).performClick();
        // The picker lists are tapped by touch, since they listen to touches, not clicks.
        tap(screen.findViewById(R.id.recycler_view_types), 0);
        screen.findViewById(R.id.layout_brand_category).performClick();
        ((EditText) screen.findViewById(R.id.et_brand_search)).setText("mits");
        RecyclerView brands = screen.findViewById(R.id.recycler_view_brand);
        assertEquals(List.of("Mitsubishi"), texts(brands, R.id.tv_item_name));
        tap(brands, 0);
        screen.findViewById(R.id.layout_model_category).performClick();
        tap(screen.findViewById(R.id.recycler_view_model), 0);
        assertEquals("Pajero", text(screen, R.id.tv_select_model));
        ((EditText) screen.findViewById(R.id.et_car_model)).setText("Pajero");
        ((EditText) screen.findViewById(R.id.et_car_color)).setText("Black");
        ((EditText) screen.findViewById(R.id.et_registration_number)).setText("DHAKA METRO-GA-77-7777");

        // Both permissions are granted first, so the gallery click goes straight to the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.layout_gallery).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        // The first result is a file Uri for a 40x30 image.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(smallImage())));
        // Straight after, another photo, from an app that shares it as a content Uri without a file path.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The external storage root is set to DCIM's parent, so the second photo written below
        // lies inside it.
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        File upright = new File(new File(dcim, "DradeTro"), "upright.jpg");
        upright.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(upright)) {
            // This photo is 30 wide and 40 tall, the reverse of the first, so the shown bitmap
            // proves the second result replaced the first without being turned or scaled.
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(FileProvider.getUriForFile(screen, "com.dradetro.user.provider", upright)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_car_iamge)).getDrawable()).getBitmap();
        assertEquals("30x40", shown.getWidth() + "x" + shown.getHeight()); // as picked, not stretched

        screen.findViewById(R.id.button_submit).performClick();
        TestServer.waitFor("the add screen to close", screen::isFinishing);
        main.restart().start().resume();
        // The new row appears only after the main screen is restarted and its list syncs again.
        TestServer.waitFor("Pajero in My car", () -> titles(mine).contains("MITSUBISHI PAJERO"));
        View row = row(mine, "MITSUBISHI PAJERO");
        // Unlike the pending seed vehicle, the new one shows no status.
        assertEquals(View.GONE, row.findViewById(R.id.tv_status).getVisibility());
        // The saved vehicle is found by its registration number in the app's local database.
        MyVehicleListObject added = mine().stream().filter(v -> v.getReg_no().equals("DHAKA METRO-GA-77-7777")).findFirst().get();
        assertEquals("Black", added.getColor());
        assertFalse(added.getPhoto().isEmpty());
        assertEquals(8, added.getVehiclemodel_id()); // the Pajero picked
        try (InputStream in = new URL(System.getProperty(App.SERVER_SETTING) + "/vehicleImage/" + added.getPhoto()).openStream()) {
            Bitmap sent = BitmapFactory.decodeStream(in);
            assertEquals("30x40", sent.getWidth() + "x" + sent.getHeight());
        }
    }

    @Test
    public void editingThenDeletingAnOwnVehicleAndRemovingASharedOne() throws Exception {
        // Vehicles of this test's own, as their owners make them: one of the demo user's and one
        // that Rahim shares with the demo user.
        TestServer.start();
        // A second account logs in, adds a vehicle and links user 1, the demo user, to it, so that
        // vehicle appears under Others car.
        String rahim = post("login", "phone", "01711111111", "password", "123456").getJSONObject("users").getString("api_token");
        String shared = post("vehicle/add", "api_token", rahim, "vehiclebrand_id", "3", "vehicletype_id", "1",
                "reg_no", "DHAKA METRO-KHA-44-4444", "vehiclemodel_string", "X-Trail").getJSONObject("vehicles").getString("id");
        post("vehicle/addcouser", "api_token", rahim, "user_id", "1", "vehicle_id", shared, "usertype_id", "1");
        // The demo user adds a vehicle of its own, brand 1, which the list shows as TOYOTA PREMIO.
        String demo = post("login", "phone", "01700000000", "password", "123456").getJSONObject("users").getString("api_token");
        post("vehicle/add", "api_token", demo, "vehiclebrand_id", "1",
                "vehicletype_id", "1", "reg_no", "DHAKA METRO-GA-55-5555", "vehiclemodel_string", "Premio", "color", "Grey");

        // Sign-in comes after the data is made, so the first sync already brings both vehicles.
        ActivityController<MainActivity> main = signedIn();
        main.get().findViewById(R.id.nav_vehicle_list).performClick();
        AddEditVehicleActivity edit = editScreen(main, "TOYOTA PREMIO");
        assertEquals("DHAKA METRO-GA-55-5555", text(edit, R.id.et_registration_number));
        assertEquals("Premio", text(edit, R.id.et_car_model));
        assertEquals("Toyota", ((TextView) edit.findViewById(R.id.tv_select_brand)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_car_color)).setText("Blue");
        // afterwards waits for the edit screen to finish and builds the main screen from the
        // intent it leaves.
        edit.findViewById(R.id.button_submit).performClick();
        main = afterwards(edit);

        // The edit screen is opened again from the list, so the saved colour is read back from the
        // server's data.
        edit = editScreen(main, "TOYOTA PREMIO");
        assertEquals("Blue", text(edit, R.id.et_car_color));
        edit.findViewById(R.id.button_delete).performClick();
        main = afterwards(edit);
        assertFalse(titles(list(main, MyCarFragment.class)).contains("TOYOTA PREMIO"));

        RecyclerView others = list(main, OthersCarFragment.class);
        TestServer.waitFor("X-Trail under Others car", () -> titles(others).contains("NISSAN X-TRAIL"));
        // A shared vehicle is removed from Others car through its delete button and the prompt's
        // YES; the list updates in place and the seed's shared car stays.
        row(others, "NISSAN X-TRAIL").findViewById(R.id.imb_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor("X-Trail gone", () -> !titles(others).contains("NISSAN X-TRAIL"));
        assertTrue(titles(others).contains("NISSAN SUNNY"));
    }

    /**
     * Removes the only driver from one vehicle, adds a driver to another through the pick list,
     * then checks the server's link list as the driver's own account reads it.
     */
    @Test
    public void aVehiclesDriversAreRemovedAndAddedAndTheDriverThenHasIt() throws Exception {
        ActivityController<MainActivity> main = signedIn();
        main.get().findViewById(R.id.nav_vehicle_list).performClick();
        VehicleDetailsActivity axio = detailsScreen(main, "TOYOTA AXIO");
        RecyclerView drivers = axio.findViewById(R.id.recycle_view_driver);
        TestServer.waitFor("Karim on the Axio", () -> names(drivers).contains("Karim Ahmed"));
        // The grid's first child is the only driver on the vehicle.
        drivers.getChildAt(0).findViewById(R.id.iv_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor("Karim off the Axio", () -> names(drivers).isEmpty());

        VehicleDetailsActivity vezel = detailsScreen(main, "HONDA VEZEL");
        RecyclerView vezelDrivers = vezel.findViewById(R.id.recycle_view_driver);
        // The grid is laid out first, because the add tile is its last child.
        shadowOf(Looper.getMainLooper()).idle();
        vezelDrivers.getChildAt(vezelDrivers.getChildCount() - 1).findViewById(R.id.layout_add).performClick();
        // The pick list is started a moment after the tap, so the looper's clock is moved on 100
        // ms before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent pick = shadowOf(vezel).getNextStartedActivity();
        DriverOrCoUserListActivity people = Robolectric.buildActivity(DriverOrCoUserListActivity.class, pick).setup().get();
        RecyclerView mine = people.findViewById(R.id.recycle_view);
        TestServer.waitFor("the user's drivers", () -> texts(mine, R.id.tv_title).equals(List.of("Karim Ahmed")));
        mine.getAdapter().notifyDataSetChanged(); // the list's data changes, and a tap comes before its next layout
        mine.getChildAt(0).findViewById(R.id.layout_parent).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After the first tap, which comes before the next layout, the looper moves on and the
        // same row is tapped again; the screen must still finish and report the driver added.
        mine.getChildAt(0).findViewById(R.id.layout_parent).performClick();
        TestServer.waitFor("the pick list to close", people::isFinishing);
        assertEquals("Driver Added!", ShadowToast.getTextOfLatestToast());

        // Karim's view, as the app's vehicle list sync fetches it for him
        String karim = post("login", "phone", "01722222222", "password", "123456").getJSONObject("users").getString("api_token");
        // Only links for user 3 that are not deleted are kept, each as vehicle id and user type.
        // Exactly "2/2" means the link to the first vehicle was removed and the new one is to
        // vehicle 2 with type 2.
        JSONArray links = post("vehicle/list", "api_token", karim).getJSONArray("user_vehicle");
        List<String> live = new ArrayList<>();
        for (int i = 0; i < links.length(); i++) {
            JSONObject link = links.getJSONObject(i);
            if (link.getInt("user_id") == 3 && link.getInt("deleted") == 0) live.add(link.getString("vehicle_id") + "/" + link.getString("usertype_id"));
        }
        assertEquals(List.of("2/2"), live);

        // A pick list that is closed is let go by the shared sync, which answers whoever asked last.
        DriverOrCoUserListActivity left = Robolectric.buildActivity(DriverOrCoUserListActivity.class, pick).setup().pause().stop().destroy().get();
        assertNotSame(left, GetCoUserListSync.getInstance(left).dataSendListener);
    }

    @Test
    public void aFailedVehicleDeleteCanBeTriedAgainAndIsSentOnceWhileItsAnswerIsOnItsWay() throws Exception {
        TestServer.start();
        String demo = post("login", "phone", "01700000000", "password", "123456").getJSONObject("users").getString("api_token");
        // Three more vehicles make My car longer than the 100-pixel window used below, so
        // scrolling recycles row views.
        for (String model : List.of("Fit", "Jazz", "City")) {
            post("vehicle/add", "api_token", demo, "vehiclebrand_id", "2", "vehicletype_id", "1", "reg_no", "DHAKA METRO-GA-88-" + model, "vehiclemodel_string", model);
        }
        ActivityController<MainActivity> main = signedIn();
        main.get().findViewById(R.id.nav_vehicle_list).performClick();
        RecyclerView mine = list(main, MyCarFragment.class);
        TestServer.waitFor("City in My car", () -> titles(mine).contains("HONDA CITY"));
        // Scrolled down and back up in a short window, the rows are bound again to other rows' views.
        for (int step = 0; step < 21; step++) {
            // The list is measured and laid out before each scroll, since a scroll needs a
            // laid-out size. Ten steps go down by 60, ten come back up by 60, and the last, -1000,
            // makes sure the list is back at the top.
            mine.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            mine.layout(0, 0, 1080, 100);
            mine.scrollBy(0, step < 10 ? 60 : step < 20 ? -60 : -1000);
        }
        // A 400-pixel window lays out the first rows again for the checks.
        mine.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        mine.layout(0, 0, 1080, 400);
        View vezel = mine.getChildAt(1); // the seed's Axio, then its pending Vezel
        assertTrue(((TextView) vezel.findViewById(R.id.tv_title)).getText().toString().equalsIgnoreCase("HONDA VEZEL"));
        // The pending status must still be visible after rebinding, so a recycled view does not
        // keep another row's hidden status.
        assertEquals(View.VISIBLE, vezel.findViewById(R.id.tv_status).getVisibility());
        // Earlier requests are drained, so the toast waited for next can only come from the
        // failing delete.
        TestServer.letPendingAnswersArrive();

        String server = System.getProperty(App.SERVER_SETTING);
        System.setProperty(App.SERVER_SETTING, "http://127.0.0.1:1"); // no connection for a moment
        delete(mine, "HONDA FIT");
        TestServer.waitFor("the failed delete", () -> main.get().getString(R.string.internet_error).equals(ShadowToast.getTextOfLatestToast()));
        // The real address is restored only after the failure is seen, so the retry reaches the
        // server.
        System.setProperty(App.SERVER_SETTING, server);

        // The count sits in an array so the listener lambda can change it; it counts delete
        // requests the queue finishes.
        int[] sent = {0};
        queue().addRequestFinishedListener(request -> sent[0] += request.getUrl().endsWith("/vehicle/delete") ? 1 : 0);
        List<Runnable> answers = Collections.synchronizedList(new ArrayList<>());
        ShadowPausedAsyncTask.overrideExecutor(answers::add); // the delete's answer is read only at the end
        delete(mine, "HONDA FIT");
        // The retry has reached the server and finished at the queue, but its answer waits in the
        // captured tasks.
        TestServer.waitFor("the delete tried again", () -> sent[0] == 1);
        mine.getAdapter().notifyDataSetChanged(); // the rows are bound again, as on a scroll
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A third tap while the answer is still held must not send another delete: the count is
        // still 1 after draining.
        delete(mine, "HONDA FIT");
        TestServer.letPendingAnswersArrive();
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals(1, sent[0]);
        // Running the held tasks now lets the one answer remove the row.
        answers.forEach(Runnable::run);
        TestServer.waitFor("Fit gone", () -> !titles(mine).contains("HONDA FIT"));
    }

    @Test
    public void twoDriversDeletedBeforeEitherAnswerArrivesAreBothRemoved() throws Exception {
        TestServer.start();
        String demo = post("login", "phone", "01700000000", "password", "123456").getJSONObject("users").getString("api_token");
        String car = post("vehicle/add", "api_token", demo, "vehiclebrand_id", "2", "vehicletype_id", "1",
                "reg_no", "DHAKA METRO-GA-66-6666", "vehiclemodel_string", "Civic").getJSONObject("vehicles").getString("id");
        // Users 3 and 5 are linked as type 2, the type the driver grid shows.
        for (String driver : List.of("3", "5")) {
            post("vehicle/addcouser", "api_token", demo, "user_id", driver, "vehicle_id", car, "usertype_id", "2");
        }
        ActivityController<MainActivity> main = signedIn();
        main.get().findViewById(R.id.nav_vehicle_list).performClick();
        RecyclerView drivers = detailsScreen(main, "HONDA CIVIC").findViewById(R.id.recycle_view_driver);
        TestServer.waitFor("both drivers", () -> names(drivers).size() == 2);
        // Earlier answers are drained before capture starts, so the captured tasks are only the
        // two deletes' answers.
        TestServer.letPendingAnswersArrive();

        List<Runnable> answers = Collections.synchronizedList(new ArrayList<>());
        ShadowPausedAsyncTask.overrideExecutor(answers::add); // both answers are read only after both deletes are sent
        for (int i = 0; i < 2; i++) {
            // No answer is read inside the loop, so the grid keeps both drivers and index i
            // reaches each in turn.
            drivers.getChildAt(i).findViewById(R.id.iv_remove).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().cancel(); // the person does not wait
        }
        TestServer.letPendingAnswersArrive();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The two held answers run one after the other; both drivers must be gone after both have
        // run.
        answers.forEach(Runnable::run);
        TestServer.waitFor("both drivers gone", () -> names(drivers).isEmpty());
    }

    @Test
    public void theUsersCoUsersAreFoundByPhoneAddedAndDeleted() throws Exception {
        ActivityController<MainActivity> main = signedIn();
        // The driver list is checked first, from the seed's data.
        main.get().findViewById(R.id.nav_driver_list).performClick();
        RecyclerView drivers = main.get().findViewById(R.id.recycle_view);
        TestServer.waitFor("Karim in the driver list", () -> texts(drivers, R.id.tv_title).contains("Karim Ahmed"));

        main.get().findViewById(R.id.nav_co_user_list).performClick();
        shadowOf(main.get()).clickMenuItem(R.id.action_add);
        Intent add = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        AddEditCoUserDriverActivity screen = Robolectric.buildActivity(AddEditCoUserDriverActivity.class, add).setup().get();
        EditText phone = screen.findViewById(R.id.et_phone);
        // A number one digit short gets the invalid-phone error at once, with no wait for the
        // server.
        phone.setText("0173333333");
        screen.findViewById(R.id.iv_search).performClick();
        assertEquals(screen.getString(R.string.error_invalid_phone), String.valueOf(phone.getError()));
        phone.setText("01799999999");
        screen.findViewById(R.id.iv_search).performClick();
        // The progress dialog is replaced by the answer's alert, so the wait ends when the latest
        // alert is no longer a progress dialog.
        TestServer.waitFor("the server's answer", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("No user is registered with this phone number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        phone.setText("01733333333");
        screen.findViewById(R.id.iv_search).performClick();
        TestServer.waitFor("Salma found", () -> text(screen, R.id.tv_user_name).equals("Salma Begum"));
        screen.findViewById(R.id.button_submit).performClick();
        TestServer.waitFor("the add screen to close", screen::isFinishing);

        // The main screen is restarted on the co-user page opened before the add, so that list
        // reloads with the new co-user.
        main.restart().start().resume();
        RecyclerView coUsers = main.get().findViewById(R.id.recycle_view);
        TestServer.waitFor("Salma in the co-user list", () -> texts(coUsers, R.id.tv_title).equals(List.of("Salma Begum")));
        TestServer.letPendingAnswersArrive();
        String server = System.getProperty(App.SERVER_SETTING);
        System.setProperty(App.SERVER_SETTING, "http://127.0.0.1:1"); // no connection for a moment: the delete fails, and is tried again
        coUsers.getChildAt(0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor("the failed delete", () -> main.get().getString(R.string.internet_error).equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty(App.SERVER_SETTING, server);
        // The same delete is tried again against the real server and must then empty the list.
        coUsers.getChildAt(0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor("Salma deleted", () -> texts(coUsers, R.id.tv_title).isEmpty());

        main.get().findViewById(R.id.nav_vehicle_list).performClick();
        // The looper is run so the page switch finishes before the co-user sync's listener is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(GetCoUserListSync.getInstance(main.get()).dataSendListener); // not the co-user list left behind
    }

    @Test
    public void requestsThatCannotReachTheServerReportTheConnectionError() throws Exception {
        // Answers left over from sign-in are drained, so they cannot reach the listeners set
        // below.
        signedIn();
        TestServer.letPendingAnswersArrive();
        Bundle coUser = new Bundle();
        // Flag 3 is put in the extras and the screen is built directly from that intent.
        coUser.putInt("flag", 3);
        AddEditCoUserDriverActivity screen = Robolectric.buildActivity(AddEditCoUserDriverActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddEditCoUserDriverActivity.class).putExtras(coUser)).setup().get();
        String connection = screen.getString(R.string.internet_error), server = System.getProperty(App.SERVER_SETTING);
        System.setProperty(App.SERVER_SETTING, "http://127.0.0.1:1"); // nothing listens there
        try {
            ((EditText) screen.findViewById(R.id.et_phone)).setText("01733333333");
            screen.findViewById(R.id.iv_search).performClick();
            TestServer.waitFor("the search's failure", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            assertEquals(connection, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

            // Ten requests are started with empty parameters; each must report code 1 and the
            // connection message to its recording listener.
            List<String> heard = Collections.synchronizedList(new ArrayList<>());
            AddOrEditVehicle add = new AddOrEditVehicle(screen);
            add.dataSendListenerWith2Method = recording(heard);
            add.parseData(new HashMap<>(), "vehicle/add");
            DeleteVehicle delete = new DeleteVehicle(screen, new HashMap<>());
            delete.dataSendListenerWith2Method = recording(heard);
            delete.parseData();
            GetVehicleListSync.getInstance(screen).dataSendListener = recording(heard);
            GetVehicleListSync.getInstance(screen).parseData("vehicle/list");
            GetCoUserListSync.getInstance(screen).dataSendListener = recording(heard);
            GetCoUserListSync.getInstance(screen).parseData("user/couserlist");
            // the same in the spot, booking and payment requests
            GetSpotListSync.getInstance(screen).dataSendListener = recording(heard);
            GetSpotListSync.getInstance(screen).parseData("parkingspot/spotlist", new HashMap<>());
            GetBookingListSync.getInstance(screen).dataSendListener = recording(heard);
            GetBookingListSync.getInstance(screen).parseData("parkingspot/bookinglist");
            SubmitPaymentViaBkash.getInstance(screen).dataSendListener = recording(heard);
            SubmitPaymentViaBkash.getInstance(screen).parseData(new HashMap<>());
            GetCoUserListForVehicle vehicleCoUsers = new GetCoUserListForVehicle(screen, new HashMap<>());
            vehicleCoUsers.dataSendListenerWith2Method = recording(heard);
            vehicleCoUsers.parseData();
            GetVehicleChauffeursSync.getInstance(screen).dataSendListener = recording(heard);
            GetVehicleChauffeursSync.getInstance(screen).parseData("vehicle/chauffeurlist");
            GetComplainListSync.getInstance(screen).dataSendListener = recording(heard);
            GetComplainListSync.getInstance(screen).parseData("complain/lists");
            TestServer.waitFor("ten failures", () -> heard.size() == 10);
            assertEquals(Collections.nCopies(10, "1 " + connection), heard);
        } finally {
            System.setProperty(App.SERVER_SETTING, server);
        }
    }

    @Test
    public void theVehicleAndCoUserSyncsTellWhetherTheirOwnReplyBroughtRows() throws Exception {
        TestServer.signIn();
        // The syncs are made in this test, so that they read the account this test signs in to,
        // and dropped at its end, so that no later test's syncs read it.
        forgetVehicleAndCoUserSyncs();
        try {
            assertEquals(List.of("refreshed true", "refreshed true", "refreshed true"), syncVehiclesAndCoUsers());
            // the seed's spot owner has neither vehicles, chauffeurs nor co-users
            TestServer.prefs().edit().remove("user_id").remove("api_token").commit();
            TestServer.signIn("01755555555", "123456");
            assertEquals(List.of("refreshed false", "refreshed false", "refreshed false"), syncVehiclesAndCoUsers());
        } finally {
            // The syncs are dropped again in finally, so the next getInstance in a later test
            // builds fresh ones.
            forgetVehicleAndCoUserSyncs();
        }
    }

    private static void forgetVehicleAndCoUserSyncs() throws Exception {
        // forget clears each class's static instance field through reflection.
        TestServer.forget(GetVehicleListSync.class, GetCoUserListSync.class, GetVehicleChauffeursSync.class);
    }

    /** The app's sync singletons outlive a test: an answer cut off by its end would leave them "running". */
    @After
    public void letPendingAnswersArrive() throws Exception {
        TestServer.letPendingAnswersArrive();
    }

    // ------------------------------------------------------------------ helpers

    /** A listener that writes down what it hears: "refreshed true", or a failure's code and message. */
    private static Recording recording(List<String> heard) {
        return new Recording(heard);
    }

    /**
     * One recorder fits both the sync singletons' dataSendListener and the single requests'
     * dataSendListenerWith2Method.
     */
    private static final class Recording implements DataSendListener, DataSendListenerWith2Method {
        private final List<String> heard;

        Recording(List<String> heard) {
            this.heard = heard;
        }

        @Override
        public void Success(boolean isReplace) {
            heard.add("refreshed " + isReplace);
        }

        @Override
        public void Success() {
            heard.add("success");
        }

        @Override
        public void Failed(int code, String message) {
            // A failure is written as code and message, such as "1 " followed by the
            // connection-error text.
            heard.add(code + " " + message);
        }
    }

    /** Runs the vehicle, co-user and chauffeur syncs as the lists do and returns what they tell. */
    private static List<String> syncVehiclesAndCoUsers() {
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        Context app = RuntimeEnvironment.getApplication();
        GetVehicleListSync.getInstance(app).dataSendListener = recording(heard);
        GetVehicleListSync.getInstance(app).parseData("vehicle/list");
        GetCoUserListSync.getInstance(app).dataSendListener = recording(heard);
        GetCoUserListSync.getInstance(app).parseData("user/couserlist");
        GetVehicleChauffeursSync.getInstance(app).dataSendListener = recording(heard);
        GetVehicleChauffeursSync.getInstance(app).parseData("vehicle/chauffeurlist");
        // The wait is for exactly three entries; each call of this helper expects three identical
        // entries, so the order in which the answers arrive does not matter.
        TestServer.waitFor("the three syncs", () -> heard.size() == 3);
        return heard;
    }

    /** Signs in as the demo user and goes on to the main screen as the app leads there. */
    private static ActivityController<MainActivity> signedIn() throws Exception {
        LoginActivity login = TestServer.signIn();
        Intent next = shadowOf(login).getNextStartedActivity();
        // Sign-in may lead first to the FAQ screen; leaving it with back starts the main screen's
        // intent.
        if (next.getComponent().getClassName().equals(FaqActivity.class.getName())) {
            FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, next).setup().get();
            faq.onBackPressed();
            next = shadowOf(faq).getNextStartedActivity();
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The main screen is returned only once the reference data it fetches has filled a field
        // in AppGlobal.
        TestServer.waitFor("reference data", () -> AppGlobal.bkash_number != null && !AppGlobal.bkash_number.isEmpty());
        return main;
    }

    /** The page of that kind in the vehicle list; the pages are the list's own. */
    private static RecyclerView list(ActivityController<MainActivity> main, Class<? extends Fragment> page) {
        // The looper is run so pending fragment changes are committed before the child pages are
        // listed; the first page of the asked kind is used.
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
            // Every child row is assumed to hold a TextView with this id.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Row titles as shown: the list puts them in capitals. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Titles are upper-cased, so the tests compare with names in capitals, such as "HONDA
        // VEZEL".
        for (String t : texts(list, R.id.tv_title)) titles.add(t.toUpperCase());
        return titles;
    }

    private static View row(RecyclerView list, String title) {
        // An unknown title gives index -1, and getChildAt returns null for it, so callers wait for
        // the title before using its row.
        return list.getChildAt(titles(list).indexOf(title));
    }

    /** A finger's tap on a row, for lists that listen to touches rather than clicks. */
    private static void tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View child = list.getChildAt(position);
        // The tap is aimed at the middle of the row in the list's own coordinates; down and up 50
        // ms apart make a short tap.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the delete button of the row with this title and YES in the prompt. */
    private static void delete(RecyclerView list, String title) {
        row(list, title).findViewById(R.id.imb_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is run so the request the confirmation starts is queued before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RequestQueue queue() throws Exception {
        // The app's private request queue is read through reflection so a finished-request
        // listener can be added to it.
        Field field = App.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        return (RequestQueue) field.get(App.getInstance());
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
            // The trailing add tile has no name view, so its null result is skipped.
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
        // The edit screen is started a moment after the menu click, so the clock is moved on 100
        // ms before the intent is read; flag 2 marks editing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(2, edit.getIntExtra("flag", 0));
        return Robolectric.buildActivity(AddEditVehicleActivity.class, edit).setup().get();
    }

    /** Waits for the edit screen's request, then opens the vehicle list it goes back to. */
    private static ActivityController<MainActivity> afterwards(AddEditVehicleActivity edit) {
        TestServer.waitFor("the edit screen to close", edit::isFinishing);
        Intent next = shadowOf(edit).getNextStartedActivity();
        // The edit screen leads back to the main screen with menuItem 3, which the tests then use
        // as the vehicle list.
        assertEquals(3, next.getIntExtra("menuItem", 0));
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Posts to the server stand-in as the app does and returns the answer's data. */
    private static JSONObject post(String path, String... keysAndValues) throws Exception {
        // The form always starts with authentication=test; only the values are URL-encoded, and an
        // odd count of arguments would fail on the missing value.
        StringBuilder form = new StringBuilder("authentication=test");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(App.SERVER_SETTING) + "/api/v1/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The delimiter "\\A" makes the scanner return the whole body as one token.
            JSONObject answer = new JSONObject(in.useDelimiter("\\A").next());
            // The call fails with the server's errorMsg unless error is 0, and returns only the
            // data object.
            assertEquals(answer.optString("errorMsg"), 0, answer.getInt("error"));
            return answer.getJSONObject("data");
        }
    }

    private static List<MyVehicleListObject> mine() {
        // The database is opened for the read and always closed again in finally.
        MyDatabaseManager db = MyDatabaseManager.getInstance(RuntimeEnvironment.getApplication()).open();
        try {
            return db.getAllMyVehicleList(1);
        } finally {
            db.close();
        }
    }

    private static File smallImage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "car.jpg");
        // The image is 40 wide and 30 tall, filled with one colour before being written as a JPEG.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
