/*
 * Runs the report, chat, bKash payment, FAQ, About and push-message flows as the demo user under
 * Robolectric, building each next screen from the intent the previous one started. Besides the
 * screens, tests call the server directly through post(), to set up data such as bookings made as
 * Karim and to check what the server holds after an action. Lists are read by laying them out at a
 * fixed size and finding rows by their text, because data is shared between tests and row
 * positions can differ. Long waits go through TestServer.waitFor, and the @After hook lets pending
 * answers arrive before the next test.
 */
package com.dradetro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetro.user.Notification.MyFirebaseMessagingService;
import com.dradetro.user.listener.DataSendListener;
import com.dradetro.user.util.AppGlobal;
import com.dradetro.user.volley.SubmitPaymentViaBkash;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Reports and chat, paying the due by bKash, FAQ and About, push messages. Place
 * suggestions are covered by ServerStandInTest.placeSuggestionsComeFromTheServerAndNullWhenItIsGone.
 * Tests share the server's data, so each makes what it needs and asserts only on that.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    @After
    public void letPendingAnswersArrive() throws Exception {
        // Lets answers still in flight from this test arrive now, rather than during the next
        // test.
        TestServer.letPendingAnswersArrive();
    }

    @Test
    @Config(qualifiers = "xhdpi") // two pixels to a dp
    public void reportListShowsTheUsersReportsAndARowOpensItsDetails() throws Exception {
        // Each test signs in again here, because the demo user's server data may have changed in
        // earlier tests.
        MainActivity main = signInToMain();
        clickInDrawer(main, R.id.nav_report_list);
        RecyclerView list = main.findViewById(R.id.recycle_view);
        // rowWith lays the list out on every poll, so rows added by the server's answer are seen
        // as soon as they arrive.
        TestServer.waitFor("the report list", () -> rowWith(list, R.id.tvReportTitle, "Gate was closed") >= 0);
        Rect gap = new Rect();
        // Reads the offsets that the list's first item decoration gives row 0; xhdpi from the
        // test's config makes 1dp equal 2 px.
        list.getItemDecorationAt(0).getItemOffsets(gap, list.getChildAt(0), list, new RecyclerView.State());
        assertEquals(2, gap.bottom); // 1dp between rows

        tapRow(list, rowWith(list, R.id.tvReportTitle, "Gate was closed"));
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportDetailsActivity.class.getName(), details.getComponent().getClassName());
        // "Gate was closed" is the server's report with id 1. Request code 204 is what the list
        // starts its details with.
        assertEquals(1, details.getIntExtra("complainId", -1));
        assertEquals(204, details.getIntExtra("requestCode", -1));

        // Remaking the view drops the old list, so the list is looked up again and must fill again
        // after the reload.
        HomeJobsTest.remakeView(HomeJobsTest.content(main));
        RecyclerView again = main.findViewById(R.id.recycle_view);
        TestServer.waitFor("the report list again", () -> rowWith(again, R.id.tvReportTitle, "Gate was closed") >= 0);
    }

    @Test
    public void theAddActionReportsAChosenBookingWithAPhoto() throws Exception {
        // Tomorrow's date marks this test's booking; the other booking test uses the day after, so
        // each finds only its own row.
        String date = LocalDate.now().plusDays(1).toString();
        // Left uncompleted, so it is a booking the demo user can still pick to report.
        int bookingId = bookAsKarimWithTheDemoCar("1", date, false);
        ActivityController<MainActivity> mainScreen = signInToMainController();
        MainActivity main = mainScreen.get();
        clickInDrawer(main, R.id.nav_report_list);
        shadowOf(main).clickMenuItem(R.id.action_add);
        AddReportActivity add = Robolectric.buildActivity(AddReportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // Submit with both fields empty sets an error on each and leaves the screen open.
        add.findViewById(R.id.button_submit).performClick();
        assertNotNull(((EditText) add.findViewById(R.id.etTitle)).getError());
        assertNotNull(((EditText) add.findViewById(R.id.etDetails)).getError());
        assertFalse(add.isFinishing());

        add.findViewById(R.id.radio_report).performClick();
        add.findViewById(R.id.layoutBooking).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        // The selection screen is built from the for-result intent, so whatever result it sets can
        // be handed back below.
        SpotBookingListForSelectionActivity selection = Robolectric.buildActivity(SpotBookingListForSelectionActivity.class, pick.intent).setup().get();
        RecyclerView offered = selection.findViewById(R.id.recycle_view);
        TestServer.waitFor("the booking to be offered", () -> rowWith(offered, R.id.tv_time, date) >= 0);
        assertEquals(-1, rowWith(offered, R.id.tv_time, "2024-05-10"));
        tapRow(offered, rowWith(offered, R.id.tv_time, date));
        // The selection's result intent goes back to the report screen as the answer to its pick
        // request.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
        assertEquals("Booking ID : " + bookingId, ((TextView) add.findViewById(R.id.tvSelectedBooking)).getText().toString());

        takePhoto(add);
        ((EditText) add.findViewById(R.id.etTitle)).setText("Guard was rude");
        ((EditText) add.findViewById(R.id.etDetails)).setText("The guard shouted at my driver.");
        add.findViewById(R.id.button_submit).performClick();
        // The report screen finishes only once the server has taken the report.
        TestServer.waitFor("the report to be added", add::isFinishing);

        // On the server the report is tied to the chosen booking and carries the photo as a
        // non-empty string.
        JSONObject added = serverComplaint("Guard was rude");
        assertEquals(bookingId, added.getInt("booking_id"));
        assertFalse(added.getString("photo").isEmpty());
        // Going through pause and resume makes the report list load again, which brings in the new
        // report.
        mainScreen.pause().resume();
        RecyclerView list = main.findViewById(R.id.recycle_view);
        TestServer.waitFor("the new report in the list", () -> rowWith(list, R.id.tvReportTitle, "Guard was rude") >= 0);
        // The screen is built short of visible(), so the observer below is in place before the
        // last lifecycle step.
        ActivityController<SpotBookingListForSelectionActivity> again = Robolectric.buildActivity(SpotBookingListForSelectionActivity.class, pick.intent).create().start().resume();
        RecyclerView offeredAgain = again.get().findViewById(R.id.recycle_view);
        boolean[] refreshed = {false};
        offeredAgain.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });
        again.visible();
        // Waits for an adapter change, because the booking's absence alone would also hold before
        // any rows had loaded.
        TestServer.waitFor("the bookings from the server", () -> refreshed[0]);
        // A booking that has been reported is no longer offered for a new report.
        assertEquals(-1, rowWith(offeredAgain, R.id.tv_time, date));
    }

    @Test
    public void aBookingsReportButtonReportsItOnceThenOpensTheThread() throws Exception {
        String date = LocalDate.now().plusDays(2).toString();
        // Completed, so its details screen offers a report button.
        int bookingId = bookAsKarimWithTheDemoCar("3", date, true);
        MainActivity main = signInToMain();
        clickInDrawer(main, R.id.nav_booking_list);
        RecyclerView bookings = main.findViewById(R.id.recycle_view);
        TestServer.waitFor("the booking", () -> rowWith(bookings, R.id.tv_time, date) >= 0);
        // Tapping the address of the row opens the booking's details screen.
        bookings.getChildAt(rowWith(bookings, R.id.tv_time, date)).findViewById(R.id.tv_address).performClick();
        ActivityController<BookingDetailsActivity> bookingScreen = Robolectric.buildActivity(BookingDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        BookingDetailsActivity booking = bookingScreen.get();
        assertEquals(View.VISIBLE, booking.findViewById(R.id.button_report).getVisibility());
        bookingScreen.pause().resume(); // the car's owner, who did not make the booking, may not rate it
        assertEquals(View.GONE, booking.findViewById(R.id.button_rate).getVisibility());

        // The first report from a booking opens the report form with request code 205 and the
        // booking already chosen.
        booking.findViewById(R.id.button_report).performClick();
        Intent report = shadowOf(booking).getNextStartedActivity();
        assertEquals(205, report.getIntExtra("requestCode", -1));
        AddReportActivity add = Robolectric.buildActivity(AddReportActivity.class, report).setup().get();
        assertEquals("Booking ID : " + bookingId, ((TextView) add.findViewById(R.id.tvSelectedBooking)).getText().toString());
        ((EditText) add.findViewById(R.id.etTitle)).setText("Oil on the floor");
        ((EditText) add.findViewById(R.id.etDetails)).setText("My car's tyres got oily.");
        add.findViewById(R.id.button_submit).performClick();
        TestServer.waitFor("the report to be added", add::isFinishing);
        // The server's id for the new report is the id that the thread must open with later.
        int complainId = serverComplaint("Oil on the floor").getInt("id");

        // Now that the booking has a report, the same button opens that report's thread rather
        // than a new form.
        booking.findViewById(R.id.button_report).performClick();
        Intent thread = shadowOf(booking).getNextStartedActivity();
        assertEquals(ReportDetailsActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(complainId, thread.getIntExtra("complainId", -1));
    }

    @Test
    public void reportDetailsShowTheThreadApartAndASentMessageReachesTheServer() throws Exception {
        MainActivity main = signInToMain();
        clickInDrawer(main, R.id.nav_report_list);
        RecyclerView list = main.findViewById(R.id.recycle_view);
        TestServer.waitFor("the report list", () -> rowWith(list, R.id.tvReportTitle, "Gate was closed") >= 0);
        tapRow(list, rowWith(list, R.id.tvReportTitle, "Gate was closed"));
        ReportDetailsActivity details = Robolectric.buildActivity(ReportDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView thread = details.findViewById(R.id.recycler_view_message);
        // The thread holds at least the report itself and the reply to it.
        TestServer.waitFor("the thread", () -> rowCount(thread) >= 2);
        // The report is the user's own message: it sits in the own-message layout, and the other
        // side's layout is hidden.
        assertEquals("The gate was locked when we arrived at 10:00 and we waited 15 minutes.", text(thread, 0, R.id.tv_my_message));
        assertEquals(View.GONE, thread.getChildAt(0).findViewById(R.id.layout_others_message).getVisibility());
        assertTrue(text(thread, 1, R.id.tv_others_message).startsWith("We are sorry for the delay."));
        assertEquals(View.GONE, thread.getChildAt(1).findViewById(R.id.layout_my_message).getVisibility());

        // The row count before sending, so exactly one added row can be checked.
        int before = rowCount(thread);
        ((EditText) details.findViewById(R.id.et_message)).setText("Thank you, it was fine the next day.");
        details.findViewById(R.id.button_send_message).performClick();
        // The row appears at once. A hidden progress bar on it shows that the send has finished.
        TestServer.waitFor("the message to be sent", () -> rowCount(thread) == before + 1
                && thread.getChildAt(before).findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals("Thank you, it was fine the next day.", text(thread, before, R.id.tv_my_message));
        // Reads the thread of report 1 back from the server; the message just sent is its last
        // entry.
        JSONArray onServer = post("complain/details", TestServer.prefs().getString("api_token", ""), "id", "1").getJSONObject("data").getJSONArray("complains");
        assertEquals("Thank you, it was fine the next day.", onServer.getJSONObject(onServer.length() - 1).getString("details"));

        // A send that fails once the thread was reloaded from the database takes no stored message with it.
        TestServer.prefs().edit().putString("api_token", "expired").commit();
        ((EditText) details.findViewById(R.id.et_message)).setText("Are you there?");
        details.findViewById(R.id.button_send_message).performClick();
        // Calling the reload handler directly puts the reload ahead of the failed send's answer,
        // which arrives only on the next line.
        details.GetChatListSuccess(); // the thread's reload comes before the send's answer
        TestServer.letPendingAnswersArrive();
        // The failed send removes only its own row, so the message stored earlier stays and the
        // count is back to before + 1.
        assertEquals(before + 1, rowCount(thread));
        assertEquals("Thank you, it was fine the next day.", text(thread, before, R.id.tv_my_message));
    }

    @Test
    public void theDrawersPayButtonSendsTheBkashTransactionAndThenAsksToWait() throws Exception {
        MainActivity main = signInToMain();
        // The pay button needs the bKash number, which comes with the sync after sign-in.
        TestServer.waitFor("the bKash number", () -> !AppGlobal.bkash_number.isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_pay).getVisibility());
        clickInDrawer(main, R.id.btn_pay);
        Intent payIntent = shadowOf(main).getNextStartedActivity();
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, payIntent).setup().get();
        // The payable amount is the user's current due of 150 from the server.
        assertEquals("150TK", ((TextView) pay.findViewById(R.id.tv_payable)).getText().toString());
        assertEquals("01900000000", ((TextView) pay.findViewById(R.id.tv_bkash_number)).getText().toString());

        ((EditText) pay.findViewById(R.id.et_bkash_transaction_number)).setText("8N7A6B5C4D");
        pay.findViewById(R.id.btn_pay).performClick();
        // Waits until the support AlertDialog with the server's answer is shown.
        TestServer.waitFor("the payment's answer", () -> ShadowAlertDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("Your payment is successful.", ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        String token = TestServer.prefs().getString("api_token", "");
        // Posting the same transaction id directly is now refused, which shows the server kept the
        // first one.
        assertEquals("This transaction id was already submitted", post("payment/addBkashPayment", token, "trxid", "8N7A6B5C4D").getString("errorMsg"));
        List<String> heard = new ArrayList<>();
        // getInstance gives the shared sender, whose listener is swapped here for one that records
        // what it is told.
        SubmitPaymentViaBkash resubmit = SubmitPaymentViaBkash.getInstance(pay);
        resubmit.dataSendListener = new DataSendListener() {
            @Override
            public void Success(boolean isReplace) {
                heard.add("success");
            }

            @Override
            public void Failed(int code, String message) {
                heard.add(code + " " + message);
            }
        };
        HashMap<String, String> sameId = new HashMap<>();
        sameId.put("trxid", "8N7A6B5C4D");
        // Sends the same transaction id through the app's sender; the server's refusal comes back
        // as code 3 with the server's message.
        resubmit.parseData(sameId);
        TestServer.waitFor("the resubmission's answer", () -> !heard.isEmpty());
        assertEquals(List.of("3 This transaction id was already submitted"), heard);
        // The due read at login is still 150 after the payment was accepted.
        assertEquals(150, post("login", null, "phone", "01700000000", "password", "123456").getJSONObject("data").getJSONObject("users").getInt("current_due"));

        // A new payment screen built from the same intent shows the waiting message in place of
        // the pay form.
        PaymentActivity again = Robolectric.buildActivity(PaymentActivity.class, payIntent).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.layout_bkash_number_user).getVisibility());
        assertEquals("Your transaction is processing.\nPlease wait for 5 minute.", ((TextView) again.findViewById(R.id.tv_message)).getText().toString());

        // A screen left before its answer arrives is let go by the shared sender, so the answer can't reach it.
        TestServer.prefs().edit().remove("UserPaymentInfo_Time_1").commit();
        ActivityController<PaymentActivity> left = Robolectric.buildActivity(PaymentActivity.class, payIntent).setup();
        ((EditText) left.get().findViewById(R.id.et_bkash_transaction_number)).setText("9Z8Y7X6W5V");
        left.get().findViewById(R.id.btn_pay).performClick();
        // Destroying the screen before its answer arrives must clear the listener on the shared
        // sender.
        left.pause().stop().destroy();
        assertNull(SubmitPaymentViaBkash.getInstance(left.get()).dataSendListener);
    }

    @Test
    public void faqAndAboutOpenWithTheirTextAndTheFirstFaqGoesOnToMain() throws Exception {
        LoginActivity login = TestServer.signIn();
        FaqActivity firstFaq = Robolectric.buildActivity(FaqActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        RecyclerView questions = firstFaq.findViewById(R.id.recycle_view);
        // The first FAQ, shown after sign-in, lists 14 questions.
        assertEquals(14, questions.getAdapter().getItemCount());
        assertEquals("My Parking কি?", text(questions, 0, R.id.tv_question));
        firstFaq.onBackPressed();
        // Back from the first FAQ starts MainActivity instead of only closing.
        Intent mainIntent = shadowOf(firstFaq).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();

        clickInDrawer(main, R.id.tv_faq);
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // An FAQ opened from the drawer only closes on back and starts nothing.
        faq.onBackPressed();
        assertTrue(faq.isFinishing());
        assertNull(shadowOf(faq).getNextStartedActivity());

        clickInDrawer(main, R.id.tv_about_us);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The About page is loaded as data with a base URL, and it includes the
        // about_us_my_parking text.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) about.findViewById(R.id.wv_about_us)).getLastLoadDataWithBaseURL();
        assertTrue(page.data, page.data.contains(about.getString(R.string.about_us_my_parking)));
        assertEquals("file:///android_asset/", page.baseUrl); // where the page's font is found
    }

    @Test
    public void pushMessagesOpenTheirScreenAndTheTokenIsKeptForRegistration() throws Exception {
        TestServer.signIn();
        // Sign-in keeps the Firebase token in preferences under "token".
        assertEquals(FirebaseInstanceId.getInstance().getToken(), TestServer.prefs().getString("token", null));

        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> data = new HashMap<>();
        data.put("title", "Reply to your report");
        data.put("body", "We have answered your report.");
        data.put("type", "complains");
        data.put("id", "1");
        // A "complains" message with id 1 posts a notification whose intent opens report 1's
        // thread; notification id 0 is read back.
        service.onMessageReceived(new RemoteMessage("server", data));
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Reply to your report", shadowOf(shown).getContentTitle().toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ReportDetailsActivity.class.getName(), opens.getComponent().getClassName());
        // The screen built from the notification's intent loads the same thread as the report list
        // did.
        ReportDetailsActivity details = Robolectric.buildActivity(ReportDetailsActivity.class, opens).setup().get();
        RecyclerView thread = details.findViewById(R.id.recycler_view_message);
        TestServer.waitFor("the thread", () -> rowCount(thread) >= 2);
        assertTrue(text(thread, 1, R.id.tv_others_message).startsWith("We are sorry for the delay."));

        data.put("type", "booking");
        // A "booking" message opens MainActivity; it replaces notification 0, so the same id is
        // read again.
        service.onMessageReceived(new RemoteMessage("server", data));
        opens = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        // With no type, the notification still opens MainActivity.
        data.remove("type");
        data.put("title", "News");
        service.onMessageReceived(new RemoteMessage("server", data));
        shown = shadowOf(notifications).getNotification(0);
        assertEquals("News", shadowOf(shown).getContentTitle().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in as the demo user; the first sign-in shows the FAQ, whose back goes on to MainActivity. */
    private static MainActivity signInToMain() throws Exception {
        return signInToMainController().get();
    }

    private static ActivityController<MainActivity> signInToMainController() throws Exception {
        // The same sign-in path as HomeJobsTest.openHome, without setting the server's clock.
        LoginActivity login = TestServer.signIn();
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        faq.onBackPressed();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(faq).getNextStartedActivity()).setup();
    }

    /** Opens the drawer and taps one of its entries, as a person does. */
    private static void clickInDrawer(MainActivity main, int id) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The drawer's entries are clicked only once it reports itself open.
        TestServer.waitFor("the drawer", () -> drawer.isDrawerOpen(GravityCompat.START));
        main.findViewById(id).performClick();
        idle();
    }

    /**
     * Karim, who may drive the demo user's car 1, books it at a spot on a date (10:00-11:00),
     * and completes it if asked: a booking of the demo car that the demo user has not reported.
     */
    private static int bookAsKarimWithTheDemoCar(String spotId, String date, boolean complete) throws Exception {
        // Karim signs in straight to the server to get his own token. The bookings are his, not
        // the demo user's.
        String karim = post("login", null, "phone", "01722222222", "password", "123456").getJSONObject("data").getJSONObject("users").getString("api_token");
        // A one-hour booking, 10:00 to 11:00, of vehicle 1 at the given spot and date.
        JSONObject booked = post("parkingspot/confirmbooking", karim, "parkingspot_id", spotId, "date", date, "start_at", "10:00", "end_at", "11:00", "vehicle_id", "1");
        int id = booked.getJSONObject("data").getJSONObject("booking").getInt("id");
        if (complete) {
            // An error of 0 means the server completed the booking.
            assertEquals(0, post("parkingspot/completebooking", karim, "id", String.valueOf(id)).getInt("error"));
        }
        return id;
    }

    /** Takes a picture with the camera the report screen starts, as the camera app writes it. */
    private static void takePhoto(AddReportActivity add) throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Sets the external storage root to DCIM's parent, so the app's picture path and the file
        // written below resolve into the same folder.
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        // Both permissions are granted first, so the camera click goes on to start the camera
        // rather than asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.findViewById(R.id.layout_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
        // The app names the output file in EXTRA_OUTPUT; its last path segment is the file name
        // that gets written.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A camera app writes the picture into DCIM/DradeTro under the name that the app chose.
        try (OutputStream jpeg = new FileOutputStream(new File(new File(dcim, "DradeTro"), output.getLastPathSegment()))) {
            // A 40 x 30 JPEG, so the size shown on the screen can be checked against it.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        }
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null); // Submit may be tapped at once
        Bitmap shown = ((BitmapDrawable) ((ImageView) add.findViewById(R.id.iv_car_iamge)).getDrawable()).getBitmap();
        assertEquals("40x30", shown.getWidth() + "x" + shown.getHeight()); // as taken, not stretched
    }

    /** The demo user's top-level complaint with this title, as the server holds it. */
    private static JSONObject serverComplaint(String title) throws Exception {
        // Lists the demo user's complaints with sourcetype 1 and returns the first one whose title
        // is equal; if none match, the call fails.
        JSONArray all = post("complain/lists", TestServer.prefs().getString("api_token", ""), "sourcetype", "1").getJSONObject("data").getJSONArray("complains");
        for (int i = 0; i < all.length(); i++) {
            if (title.equals(all.getJSONObject(i).getString("title"))) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no complaint '" + title + "' on the server");
    }

    /** Posts to the server stand-in as any client does, to see what it holds. */
    private static JSONObject post(String path, String token, String... kv) throws Exception {
        // The body is form-encoded: authentication=test first, then api_token when a token is
        // given, then the pairs.
        StringBuilder body = new StringBuilder("authentication=test");
        if (token != null) {
            body.append("&api_token=").append(URLEncoder.encode(token, "UTF-8"));
        }
        // kv holds key, value pairs; an odd last key with no value is dropped. Only values are
        // URL-encoded.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestServer.start().port() + "/api/v1/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // "\A" as the delimiter makes next() read the whole body as one token, which is parsed
            // as JSON.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out (tall enough for every row here) and counts the rows shown. */
    private static int rowCount(RecyclerView list) {
        // An exact 480 x 4000 px box lays out the list, which makes a view for every row these
        // tests load.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildCount();
    }

    private static String text(RecyclerView list, int row, int id) {
        // Lays the list out first, so row is a child index among the shown rows.
        rowCount(list);
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The first row whose text view id contains the text, or -1. */
    private static int rowWith(RecyclerView list, int id, String contains) {
        // rowCount lays the list out again on each pass; the first match wins, so which row is
        // found depends on row order.
        for (int i = 0; i < rowCount(list); i++) {
            if (text(list, i, id).contains(contains)) {
                return i;
            }
        }
        return -1;
    }

    /** A tap on a row, as RecyclerTouchListener sees one. */
    private static void tapRow(RecyclerView list, int position) {
        // The list is not laid out here, so position must come from a layout that was just done,
        // such as rowWith's.
        View row = list.getChildAt(position);
        // 5 px inside the row's top-left corner lands on the row itself; down and up 50 ms apart
        // form a tap.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
