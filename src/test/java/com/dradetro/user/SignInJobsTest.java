/*
 * Drives the sign-in and account screens end to end under Robolectric against TestServer's
 * StubServer, starting as a user would and checking both what the screens show and the rows and
 * SMS outbox the server keeps. Each test starts the server and moves from screen to screen: click
 * taps and idles the main looper, started waits for and consumes the next launched intent and
 * checks its target, and open builds that target from the intent. Session state lives in the app's
 * shared preferences, read through TestServer.prefs, so tests remove user_id and api_token to end
 * a session without touching other keys.
 */
package com.dradetro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetro.user.Notification.MyFirebaseInstanceIDService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import stubserver.StubServer;

/** The start, sign-in and account jobs, each from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignInJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void letPendingAnswersArrive() throws Exception {
        TestServer.letPendingAnswersArrive();
    }

    /**
     * The README's "Start the app" example: the server stand-in, then the manifest's
     * launcher activity as a host starts it; its first screen goes to target/first-screen.png.
     */
    @Test
    public void startShowsTheSignInScreenAndGoesOnWithAStoredSession() throws Exception {
        TestServer.start();
        // The launcher is taken from the manifest rather than named, so the later check that it is
        // LoginActivity tests the manifest's choice.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity first = Robolectric.buildActivity(launcher, launch).setup().get();

        View screen = first.getWindow().getDecorView();
        // Drawing the decor view into an ARGB bitmap of its laid-out size captures the first
        // screen. The native graphics mode on the class makes the draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/first-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen: " + png);

        assertEquals(LoginActivity.class, launcher);
        assertTrue(first.findViewById(R.id.et_phone).isShown() && first.findViewById(R.id.btn_login).isShown());

        // With a stored session, the same launcher activity finishes itself at once and starts
        // MainActivity instead of showing its form.
        TestServer.signIn();
        Activity again = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(again.isFinishing());
        started(again, MainActivity.class);
    }

    @Test
    public void signInWithPhoneAndPassword() throws Exception {
        StubServer server = TestServer.start();
        // A token refresh before sign-in puts a device token in preferences, so the later check
        // can find a devices row that pairs that token with user 1.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Tapping sign-in with both fields empty must set an error on each field instead of
        // signing in.
        click(login, R.id.btn_login);
        assertEquals(app.getString(R.string.enter_phone_number), error(login, R.id.et_phone));
        assertEquals(app.getString(R.string.error_field_required), error(login, R.id.et_password));

        signInOn(login, "01700000000", "wrong1");
        assertEquals("Wrong phone number or password", alertMessage());

        signInOn(login, "01700000000", "123456");
        // A successful sign-in opens the FAQ screen first. The stored id, token and phone must
        // then match the server's first user row.
        FaqActivity faq = open(FaqActivity.class, started(login, FaqActivity.class));
        SharedPreferences prefs = TestServer.prefs();
        assertEquals(1, prefs.getInt("user_id", 0));
        assertEquals(server.rows("users").get(0).get("api_token"), prefs.getString("api_token", ""));
        assertEquals("01700000000", prefs.getString("phone", ""));
        // The devices row may appear later than the sign-in answer, so the test polls for it
        // instead of asserting at once.
        TestServer.waitFor("the device's row", () -> hasDevice(server, prefs.getString("token", ""), "1"));

        // The first answer opened, then the list scrolled down and up in a short window: no other question shows its answer.
        RecyclerView faqs = faq.findViewById(R.id.recycle_view);
        faqs.getChildAt(0).findViewById(R.id.layout_question).performClick();
        for (int step = 0; step < 40; step++) {
            // Measuring and laying out at 1080 by 100 pixels before every scroll keeps only a few
            // rows attached, so each scroll rebinds recycled rows. Twenty steps of 100 pixels down
            // and twenty back up pass every row through the recycler.
            faqs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            faqs.layout(0, 0, 1080, 100);
            faqs.scrollBy(0, step < 20 ? 100 : -100);
            for (int i = 0; i < faqs.getChildCount(); i++) {
                View row = faqs.getChildAt(i);
                // Only the row at adapter position 0 was expanded. A recycled holder that carried
                // its open answer to another position would fail here.
                if (faqs.getChildAdapterPosition(row) != 0) assertEquals(View.GONE, row.findViewById(R.id.tv_answer).getVisibility());
            }
        }

        faq.onBackPressed();
        // Going back from the FAQ leads to MainActivity, whose drawer header must show the
        // account's name, email, bonus slots and due amount from the server.
        MainActivity main = open(MainActivity.class, started(faq, MainActivity.class));
        openDrawer(main);
        assertEquals("Demo User", text(main, R.id.nav_user_name));
        assertEquals("demo@example.com", text(main, R.id.nav_user_email));
        assertEquals("10 Slots", text(main, R.id.tv_bonus_hour));
        assertEquals("150 TK", text(main, R.id.tv_due));
    }

    @Test
    public void facebookSignUpWithPhoneAndCodeThenSignInAgain() throws Exception {
        StubServer server = TestServer.start();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_facebook);
        // The Facebook button is only checked for launching the SDK's activity by class name; that
        // activity is never run.
        assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The SDK's service can't be reached here: its Graph "me" answer is handed on as it would be.
        JSONObject me = new JSONObject().put("id", "4242").put("name", "Nadia Islam").put("first_name", "Nadia")
                .put("last_name", "Islam").put("email", "nadia@example.com");
        // facebookLogin takes the Graph result directly, so the rest of the flow runs without the
        // SDK. The id 4242 must reach the phone screen as the fbID extra.
        login.facebookLogin(me);
        FacebookPhoneActivity phone = open(FacebookPhoneActivity.class, started(login, FacebookPhoneActivity.class));
        assertEquals("4242", phone.getIntent().getStringExtra("fbID"));
        // The ten-digit number is refused with a hint on the screen, while the eleven-digit one
        // typed below is accepted.
        type(phone, R.id.et_phone, "0176666666");
        click(phone, R.id.btn_next);
        assertEquals(app.getString(R.string.enter_valid_phone_no), text(phone, R.id.tv_hint));
        click(phone, R.id.tv_terms_service);
        // started consumes the terms intent, so the later check for no started activity sees only
        // starts made after it.
        started(phone, TermsConditionActivity.class);
        type(phone, R.id.et_phone, "01766666666");
        // After one toggle of the terms box, the next tap shows the check_terms dialog and starts
        // nothing. A second toggle lets the tap go on to the code screen.
        click(phone, R.id.cb_terms);
        click(phone, R.id.btn_next);
        assertEquals(app.getString(R.string.check_terms),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(phone).getNextStartedActivity());
        click(phone, R.id.cb_terms);
        click(phone, R.id.btn_next);

        FacebookPhoneOTPActivity otp = open(FacebookPhoneOTPActivity.class, started(phone, FacebookPhoneOTPActivity.class));
        // The code request runs behind a progress dialog, so the dialog closing marks the SMS as
        // sent and readable from the outbox.
        TestServer.waitFor("the code sent", () -> !ShadowDialog.getLatestDialog().isShowing());
        String code = code(server, "01766666666");
        click(otp, R.id.btn_next);
        assertEquals(app.getString(R.string.enter_otp), error(otp, R.id.et_otp));
        // The entry is 4321 when the real code is 1234 and 1234 otherwise, so it is always wrong
        // whatever code the server sent.
        type(otp, R.id.et_otp, code.equals("1234") ? "4321" : "1234");
        click(otp, R.id.btn_next);
        assertEquals(app.getString(R.string.wrong_otp), error(otp, R.id.et_otp));
        // Reflection moves the private send time 61 minutes back, so the correct code is judged
        // expired without waiting.
        Field sent = FacebookPhoneOTPActivity.class.getDeclaredField("optSent");
        sent.setAccessible(true);
        sent.set(otp, new Date(System.currentTimeMillis() - 61 * 60_000L)); // the code came an hour ago
        type(otp, R.id.et_otp, code);
        click(otp, R.id.btn_next);
        assertEquals(app.getString(R.string.otp_expired), error(otp, R.id.et_otp));

        // The outbox size is taken before resending so the wait can tell the new SMS from the old
        // one. code then reads the latest text for this number.
        int texts = server.outbox().size();
        click(otp, R.id.btn_resend);
        TestServer.waitFor("the new code", () -> server.outbox().size() > texts && !ShadowDialog.getLatestDialog().isShowing());
        type(otp, R.id.et_otp, code(server, "01766666666"));
        click(otp, R.id.btn_next);
        started(otp, FaqActivity.class);
        SharedPreferences prefs = TestServer.prefs();
        // The new account is found by its Facebook id. Its id must equal the user_id the app
        // stored, and the login type must be social.
        Map<String, String> account = server.rows("users").stream().filter(u -> "4242".equals(u.get("fbid"))).findFirst().get();
        assertEquals("01766666666", account.get("phone"));
        assertEquals("Nadia Islam", account.get("name"));
        assertEquals(account.get("id"), String.valueOf(prefs.getInt("user_id", 0)));
        assertEquals("social", prefs.getString("login_type", ""));

        // The same Facebook account later signs in straight away.
        prefs.edit().remove("user_id").remove("api_token").commit();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.facebookLogin(me);
        started(again, MainActivity.class);
        assertEquals(account.get("id"), String.valueOf(prefs.getInt("user_id", 0)));
    }

    @Test
    public void atTheDailyCodeLimitNextTellsTheCodeIsWrongInsteadOfClosing() throws Exception {
        TestServer.start();
        // Preferences keyed by the phone number record today's date and a count of 10, so the code
        // screen starts with this number at that count for today. Next must then answer wrong_otp
        // for the entered code.
        TestServer.prefs().edit().putString("otp_number01766666667", LocalDate.now().toString()).putInt("otp_used01766666667", 10).commit();
        FacebookPhoneOTPActivity otp = open(FacebookPhoneOTPActivity.class, new Intent(app, FacebookPhoneOTPActivity.class).putExtra("phone", "01766666667"));
        type(otp, R.id.et_otp, "1234"); // no code was sent today
        click(otp, R.id.btn_next);
        assertEquals(app.getString(R.string.wrong_otp), error(otp, R.id.et_otp));
    }

    @Test
    public void forgotPasswordSetsANewPassword() throws Exception {
        StubServer server = TestServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forgot_password);
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, started(login, ForgotPasswordActivity.class));
        // As on the Facebook phone screen, ten digits are refused and eleven are accepted.
        type(forgot, R.id.et_phone, "0174444444");
        click(forgot, R.id.btn_next);
        assertEquals(app.getString(R.string.enter_valid_phone_no), text(forgot, R.id.tv_hint));
        type(forgot, R.id.et_phone, "01744444444");
        click(forgot, R.id.btn_next);

        Intent toCode = started(forgot, ForgotPasswordOtpActivity.class);
        // Only the new-task and clear-task bits are compared, so other flags on this intent are
        // allowed. The intent back to sign-in below must carry exactly these two.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, toCode.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        ForgotPasswordOtpActivity reset = open(ForgotPasswordOtpActivity.class, toCode);
        type(reset, R.id.et_otp, code(server, "01744444444"));
        type(reset, R.id.et_password, "jamal-new");
        // A confirmation that differs from the password only in letter case must still be rejected
        // as a mismatch.
        type(reset, R.id.et_password_confirm, "jamal-neW");
        click(reset, R.id.btn_next);
        assertEquals(app.getString(R.string.password_mismatch), error(reset, R.id.et_password_confirm));
        type(reset, R.id.et_password_confirm, "jamal-new");
        click(reset, R.id.btn_next);

        Intent toLogin = started(reset, LoginActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, toLogin.getFlags());
        LoginActivity again = open(LoginActivity.class, toLogin);
        // The old password must now fail and the new one sign in. 5 is the user_id the test
        // expects for this number.
        signInOn(again, "01744444444", "123456");
        assertEquals("Wrong phone number or password", alertMessage());
        signInOn(again, "01744444444", "jamal-new");
        TestServer.waitFor("sign-in", () -> TestServer.prefs().getInt("user_id", 0) == 5);
    }

    @Test
    public void profilePhotoPasswordAndReferral() throws Exception {
        StubServer server = TestServer.start();
        // The activity returned by TestServer.signIn must start the FAQ screen before MainActivity
        // is built directly.
        started(TestServer.signIn("01733333333", "123456"), FaqActivity.class);
        ActivityController<MainActivity> drawerScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = drawerScreen.get();
        openDrawer(main);
        click(main, R.id.nav_edit);
        Intent edit = started(main, UpdateProfileActivity.class);
        // The drawer screen is paused and stopped while the profile is edited, so the restart and
        // resume at the end show whether its header takes the saved profile.
        drawerScreen.pause().stop();
        UpdateProfileActivity profile = open(UpdateProfileActivity.class, edit);
        assertEquals("Salma Begum", text(profile, R.id.et_name));
        assertEquals("salma@example.com", text(profile, R.id.et_email));

        click(profile, R.id.btn_referral);
        ReferralActivity referral = open(ReferralActivity.class, started(profile, ReferralActivity.class));
        // The code is shown one character per box. Joined in order they must read SALMA3, and the
        // same text must reach the clipboard and the intent wrapped in the share chooser.
        int[] boxes = {R.id.tv_myref_1, R.id.tv_myref_2, R.id.tv_myref_3, R.id.tv_myref_4, R.id.tv_myref_5, R.id.tv_myref_6};
        StringBuilder shown = new StringBuilder();
        for (int box : boxes) shown.append(text(referral, box));
        assertEquals("SALMA3", shown.toString());
        click(referral, R.id.iv_copy);
        assertEquals("SALMA3", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        click(referral, R.id.layout_invite_friend);
        Intent chooser = shadowOf(referral).getNextStartedActivity();
        assertEquals("SALMA3", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(View.VISIBLE, referral.findViewById(R.id.layout_send_ref).getVisibility());

        click(profile, R.id.btn_change_password);
        PasswordUpdateActivity password = open(PasswordUpdateActivity.class, started(profile, PasswordUpdateActivity.class));
        type(password, R.id.et_password_old, "123456");
        type(password, R.id.et_password, "salma-new");
        type(password, R.id.et_password_confirm, "salma-new");
        click(password, R.id.btn_password_change);
        // The password screen is expected to finish once the change is accepted. The final sign-in
        // with the new password shows the change reached the server.
        TestServer.waitFor("the password changed", password::isFinishing);

        // A photo from the gallery: the picker answers with the Uri of a small image.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(profile, R.id.layout_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File photo = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult delivers the Uri as the answer to the picker request the screen started.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        type(profile, R.id.et_name, "Salma Khan");
        type(profile, R.id.et_email, "salma.khan@example.com");
        click(profile, R.id.btn_update);
        TestServer.waitFor("the profile saved", profile::isFinishing);

        // Index 3 is taken as this account's row, so this check depends on the order of rows in
        // the server's users table.
        Map<String, String> salma = server.rows("users").get(3);
        assertEquals("Salma Khan", salma.get("name"));
        // The stored photo is fetched back over HTTP to check that it kept its 40 by 30 size and
        // its red colour. The pixel test leaves a small margin for encoding.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/userImage/" + salma.get("photo")).openStream()) {
            Bitmap stored = BitmapFactory.decodeStream(in); // the photo keeps its size
            assertEquals(40, stored.getWidth());
            assertEquals(30, stored.getHeight());
            int pixel = stored.getPixel(20, 15);
            assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
        }
        // After restarting, the drawer screen must show the new name and email, and its header
        // image request must point at the photo on the image host.
        drawerScreen.restart().resume();
        assertEquals("Salma Khan", text(main, R.id.nav_user_name));
        assertEquals("salma.khan@example.com", text(main, R.id.nav_user_email));
        assertEquals("http://images.example/userImage/" + salma.get("photo"), glideModel(main.findViewById(R.id.nav_user_image)));

        TestServer.prefs().edit().remove("user_id").remove("api_token").commit();
        // Signing in with salma-new after clearing the session shows that the password change
        // reached the server.
        TestServer.signIn("01733333333", "salma-new");
    }

    @Test
    public void aReferredUsersReferralScreenHidesTheCodeEntry() throws Exception {
        TestServer.start();
        // Setting doOutput makes HttpURLConnection send a POST. The form signs up a new user with
        // the code SALMA3 directly on the server, without the sign-up screens.
        HttpURLConnection signUp = (HttpURLConnection) new URL(System.getProperty(App.SERVER_SETTING) + "/api/v1/signup").openConnection();
        signUp.setDoOutput(true);
        signUp.getOutputStream().write("authentication=test&name=Rafiq&phone=01788888888&password=123456&referral_code=SALMA3".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, signUp.getResponseCode());
        started(TestServer.signIn("01788888888", "123456"), FaqActivity.class);
        ReferralActivity referral = open(ReferralActivity.class, new Intent(app, ReferralActivity.class));
        // For an account that signed up with a referral code, the code-entry area is hidden.
        assertEquals(View.GONE, referral.findViewById(R.id.layout_send_ref).getVisibility());
    }

    @Test
    public void logoutAsksThenDeregistersAndClearsTheSession() throws Exception {
        StubServer server = TestServer.start();
        started(TestServer.signIn("01711111111", "123456"), FaqActivity.class);
        String token = TestServer.prefs().getString("token", "");
        // User 2's device row must exist before logout so that its later removal can be observed.
        TestServer.waitFor("the device's row", () -> hasDevice(server, token, "2"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        android.support.v7.app.AlertDialog popup = logoutPopup(main);
        assertEquals("No", popup.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Pressing No only closes the dialog: the session stays and no screen starts.
        press(popup, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(popup.isShowing());
        assertEquals(2, TestServer.prefs().getInt("user_id", 0));
        assertNull(shadowOf(main).peekNextStartedActivity());

        popup = logoutPopup(main);
        assertEquals("Yes", popup.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Pressing Yes must clear the session, start LoginActivity in a new cleared task, and lead
        // to the removal of the devices row for this token and user.
        press(popup, DialogInterface.BUTTON_POSITIVE);
        Intent toLogin = started(main, LoginActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, toLogin.getFlags());
        assertFalse(TestServer.prefs().contains("user_id") || TestServer.prefs().contains("api_token"));
        TestServer.waitFor("the device's row gone", () -> !hasDevice(server, token, "2"));
        // With no session left, the sign-in screen stays open and shows its form.
        LoginActivity login = open(LoginActivity.class, toLogin);
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    // ---------------------------------------------------------------- as a person uses the screens

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Idling the main looper after the tap runs the work the tap posted, so the caller's checks
     * see its effect at once. Answers from the server still need waitFor.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the field's error text, or null when the field shows no error.
     */
    private static String error(Activity screen, int id) {
        CharSequence error = ((TextView) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static void signInOn(LoginActivity login, String phone, String password) {
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
    }

    /** The message of the alert that follows the progress dialog. */
    private static String alertMessage() {
        // A ProgressDialog is itself an AlertDialog, so the wait passes only once the latest alert
        // is a real message alert, not the progress dialog. That alert is dismissed after its
        // message is read.
        TestServer.waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(alert).getMessage().toString();
        alert.dismiss();
        return message;
    }

    /** Waits for the screen to start the next one and checks which it is. */
    private static Intent started(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the intent it returns, so each call on the same screen
        // checks a newer start rather than one already seen.
        TestServer.waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the new activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void openDrawer(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation and then idling the looper leaves the drawer fully open before
        // the check, with no slide to wait for.
        drawer.openDrawer(GravityCompat.START, false); // where a tap on the toolbar's menu button ends
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    private static android.support.v7.app.AlertDialog logoutPopup(MainActivity main) {
        openDrawer(main);
        click(main, R.id.nav_logout);
        // The logout confirmation is a DialogFragment found by its tag. Its dialog is the support
        // AlertDialog whose buttons the tests press.
        DialogFragment popup = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("LogoutPopup");
        return (android.support.v7.app.AlertDialog) popup.getDialog();
    }

    private static void press(android.support.v7.app.AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String code(StubServer server, String phone) {
        // The code is the text after the last colon, trimmed: a message ending in ": 5821" gives
        // 5821. With no colon, lastIndexOf gives -1 and the whole message is used.
        String sms = server.lastSms(phone);
        return sms.substring(sms.lastIndexOf(':') + 1).trim();
    }

    private static boolean hasDevice(StubServer server, String token, String userId) {
        // Token and user id are both compared as strings, so a row counts only when it pairs this
        // token with this user.
        return server.rows("devices").stream().anyMatch(d -> token.equals(d.get("token")) && userId.equals(d.get("user_id")));
    }

    /** What Glide was asked to load into the view (the image hosts are placeholders nothing serves). */
    private static Object glideModel(ImageView view) throws Exception {
        // The view's tag holds Glide's request, and its private model field is what the view was
        // asked to load. getDeclaredField searches only the request's own class, so the field must
        // be declared there.
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
