/*
 * Verifies a phone number by texting a random four-digit code, then completes a social sign-up
 * using the profile data passed in the launching intent. onCreate reads the intent extras, starts
 * a background download of the profile picture and sends the first code. The Next button and the
 * keyboard Done action run the same check on the typed code, and a match leads to attempLogin,
 * which sends the login request. The generated code, the send time and the encoded photo are
 * fields shared between these steps and the network callbacks, which close the progress dialog and
 * then either move on or show an alert. Shared preferences keep a per-phone daily count of sends.
 */
package com.dradetro.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.dradetro.user.listener.OtpSendListener;
import com.dradetro.user.listener.SignUpListener;
import com.dradetro.user.volley.LoginSocial;
import com.dradetro.user.volley.SendOtp;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FacebookPhoneOTPActivity extends AppCompatActivity implements SignUpListener,OtpSendListener {
    private NestedScrollView scrollView;
    private Button btnNext,btnResend;
    private ProgressDialog progressDialog;
    private String mPhone ="",mToken;
    private  EditText etOtp;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private Bundle receivedBundle;
    /**
     * Set only in OtpSuccess, when the send is confirmed; while it is null, every entered code is
     * rejected as expired.
     */
    private Date optSent;
    private String fbID="",fbName="",fbFirstName="",fbLastName="",fbEmail="";
    /**
     * Holds the last code made by sendOtp; the typed text must equal it exactly as a string.
     */
    private String otp="0000";
    HashMap<String, String> login_info;
    Bitmap fbImage;
    /**
     * Filled by the background picture task; it stays empty if the download fails or has not
     * finished when login starts.
     */
    private String userPhotoImageString="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_phone_otp);

        sharedPreferences = getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTxtGreen));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if(ab != null){
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        progressDialog = new ProgressDialog(this);
        btnNext = findViewById(R.id.btn_next);
        btnResend = findViewById(R.id.btn_resend);
        scrollView = findViewById(R.id.scrolling_form);
        etOtp = findViewById(R.id.et_otp);

        // Missing extras fall back to empty strings, so the later string uses don't meet null from
        // these keys.
        receivedBundle = getIntent().getExtras();
        if(receivedBundle!=null){
            mPhone=receivedBundle.getString("phone","");
            mToken=receivedBundle.getString("token","");
            fbID=receivedBundle.getString("fbID","");
            fbName=receivedBundle.getString("fbName","");
            fbFirstName=receivedBundle.getString("fbFirstName","");
            fbLastName=receivedBundle.getString("fbLastName","");
            fbEmail=receivedBundle.getString("fbEmail","");
            showLog("FacebookPhoneOTPActivity:"+fbName+", "+fbFirstName+", "+ fbLastName+", "+fbEmail);
            if(fbID!=null){
                // Runs off the main thread and writes userPhotoImageString; attempLogin uses the
                // photo only if this has already finished.
                new ImageParsingFromFacebook().execute();
            }
        }
        // The first code is sent as soon as the screen opens, and that uses one of the day's
        // sends.
        sendOtp();
        etOtp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(MotionEvent.ACTION_UP == event.getAction()){
                    // After a 400 ms delay, scrolls to the bottom of the form; returning false
                    // leaves the touch to the field, so it still gains focus normally.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, scrollView.getChildAt(0).getBottom());
                        }
                    }, 400);
                }
                return false;
            }
        });
        etOtp.setOnEditorActionListener((v, id, event) -> {
            if (id==EditorInfo.IME_ACTION_DONE ||id==EditorInfo.IME_NULL) {
                //CHECK FOR OTP
                long diff = optSent == null ? Long.MAX_VALUE : (new Date()).getTime() - optSent.getTime();
                // Integer division floors: sent at 10:00:00 and entered at 10:05:59 gives 359000
                // ms, which is 5 minutes and still accepted; at 10:06:00 it is 6, which is
                // expired.
                long diffMinutes = diff / (60 * 1000);
                showLog("diffMinutes:" + diffMinutes);

                if (etOtp.getText().length() == 0) {
                    etOtp.setError(getResources().getString(R.string.enter_otp));
                } else if (!etOtp.getText().toString().equals(otp)) {
                    etOtp.setError(getResources().getString(R.string.wrong_otp));
                    etOtp.setText("");
                } else if (diffMinutes>5){
                    etOtp.setError(getResources().getString(R.string.otp_expired));
                    etOtp.setText("");
                } else {
                    attempLogin();
                }
                // Returning true consumes the Done action, so the keyboard does not handle it
                // further.
                return true;
            }
            return false;
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //CHECK FOR OTP
                long diff = optSent == null ? Long.MAX_VALUE : (new Date()).getTime() - optSent.getTime();
                long diffMinutes = diff / (60 * 1000);
                showLog("diffMinutes:"+diffMinutes);

                if (etOtp.getText().length() == 0) {
                    etOtp.setError(getResources().getString(R.string.enter_otp));
                }else if (!etOtp.getText().toString().equals(otp)) {
                    etOtp.setError(getResources().getString(R.string.wrong_otp));
                    etOtp.setText("");
                } else if (diffMinutes>5){
                    etOtp.setError(getResources().getString(R.string.otp_expired));
                    etOtp.setText("");
                }  else {
                    attempLogin();
                }
            }
        });
        // A resend goes through the same daily limit and replaces otp, so any earlier code stops
        // matching.
        btnResend.setOnClickListener(v -> {
            //RE-SEND OTP
            sendOtp();
        });
    }

    void sendOtp(){
        // Both keys are suffixed with the phone number, so each number keeps its own count and
        // date.
        int used = sharedPreferences.getInt("otp_used"+mPhone,0);
        String dateString = sharedPreferences.getString("otp_number"+mPhone,"");
        Calendar currentTime = Calendar.getInstance();
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(currentTime.getTime());
        // A stored date other than today's, or none at all, means the count belongs to an earlier
        // day.
        if(!date.equals(dateString)) {
            //RESET USED HISTORY FOR NEW DAY, (LOCAL APP SIDE)
            used=0;
        }
        // Allows ten sends per phone per day: with used at 9 a code is sent and 10 is stored, and
        // after that the alert is shown instead.
        if(used < 10) {

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();

            int low = 1000;
            int high = 10000;
            SecureRandom r = new SecureRandom();
            // nextInt(9000) gives 0..8999, so the code falls in 1000..9999 and always has four
            // digits.
            int randomNumber = r.nextInt(high - low) + low;
            otp=String.valueOf(randomNumber);
            HashMap<String,String> map = new HashMap<String,String>();
            map.put("phone",mPhone);
            map.put("text","Your One-Time Password from My Parking is:"+otp);

            //SAVE DATE AND COUNT
            used++;
            // The date and count are saved before the send result comes back, so a failed send
            // still uses up one of the day's sends.
            sharedPreferences.edit().putString("otp_number"+mPhone,date).apply();
            sharedPreferences.edit().putInt("otp_used"+mPhone,used).apply();

            SendOtp otpTask = new SendOtp(this,map);
            // The listener is set before parseData so that OtpSuccess or OtpFailed reaches this
            // activity.
            otpTask.otpSendListener = this;
            otpTask.parseData();
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.otp_limit_cross)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    void attempLogin(){
        login_info = new HashMap<String, String>();
        login_info.put("fbid_booking_user", fbID);
        login_info.put("name", fbName);
        login_info.put("email", fbEmail);
        login_info.put("nonsocialphone", "1");
        login_info.put("phone", mPhone);
        // The photo field is sent only when the background task produced a non-empty encoded
        // image.
        if(userPhotoImageString!=null){
            if(!userPhotoImageString.equals("")){
                login_info.put("photo", userPhotoImageString);
            }
        }
        showLog("User info login: " + login_info.get("fbid"));
        showLog("User info login: " + login_info.get("name"));
        // This shows the dialog last built in sendOtp, with its please-wait message and no cancel.
        if(progressDialog!=null){
            progressDialog.show();
        }
        LoginSocial fbLogin = new LoginSocial(getApplicationContext(), login_info);
        fbLogin.signUpListener = this;
        fbLogin.parseData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog so it is not left showing while the activity is paused.
        if (null != progressDialog&&progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void SignUpCheck(boolean isSuccess, String message) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        if (isSuccess) {
            // A missing key marks the first login: the flag is stored and the FAQ screen opens
            // instead of the main screen.
            if(!sharedPreferences.contains("firstTimeLogIn")) {
                editor.putBoolean("firstTimeLogIn", true).apply();
                Intent gotoFaq = new Intent(FacebookPhoneOTPActivity.this, FaqActivity.class);
                startActivity(gotoFaq);
                finish();
            }
           else {
                Intent intent = new Intent(FacebookPhoneOTPActivity.this, MainActivity.class);
                // Clearing the task means Back from the main screen does not return to the sign-in
                // screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        } else {
            // A failure with an empty message only closes the dialog and shows nothing.
            if (message.length() > 0)
                buildAlertInvalid(message);
        }
    }

    @Override
    public void SignUpWithoutPhone(boolean isSuccess, String message) {
        // This callback only closes the progress dialog; it neither navigates nor shows a message.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void buildAlertInvalid(String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(FacebookPhoneOTPActivity.this);
        builder.setTitle("Alert!!");
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void OtpSuccess() {
        // The five-minute window counts from the confirmed send, not from when the request was
        // made.
        optSent=new Date();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void OtpFailed(int error, String message) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        // Only error code 111 shows the returned message; any other code just closes the dialog.
        if(error==111){
            buildAlertInvalid(message);
        }
    }

    private class ImageParsingFromFacebook extends AsyncTask<String, String, String> {
        ImageParsingFromFacebook() {}
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            try {
                // Requests the large profile picture for fbID from the Graph API.
                URL image_url = new URL("https://graph.facebook.com/"+fbID+"/picture?type=large");
                showLog("image_url:"+image_url);
                fbImage= BitmapFactory.decodeStream(image_url.openConnection().getInputStream());
                if(fbImage!=null){
                    // Encodes at JPEG quality 100 so the login request can carry the photo as
                    // text.
                    userPhotoImageString = encodeToBase64(fbImage, Bitmap.CompressFormat.JPEG, 100);
                }else{
                    showLog("bitmap null");
                }
            } catch (Exception e) {

                try {
                    e.printStackTrace();
                } catch (Exception e1) {

                    e1.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
        }
    }
    /**
     * Compresses the bitmap into memory and returns it as Base64; NO_WRAP keeps the result on one
     * line with no line breaks.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(),Base64.NO_WRAP);
    }
    private void showLog(String message) {
    }
}
