/*
 * Takes a phone number, checks it on the device and asks the server to start a password reset for
 * it. The button handler shows a progress dialog and validates the input, which must be non-empty
 * and exactly 11 characters. If the input is valid, it sends the phone number with a fixed
 * authentication value through ForgotPassword. The Success callback then opens
 * ForgotPasswordOtpActivity, passing the phone number and the returned message as the token.
 * Invalid input shows a hint for three seconds instead.
 */
package com.dradetro.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetro.user.listener.ForgotPasswordListener;
import com.dradetro.user.volley.ForgotPassword;

import java.util.HashMap;

public class ForgotPasswordActivity extends AppCompatActivity implements ForgotPasswordListener {
    private NestedScrollView scrollView;
    private Button btnNext;
    private ProgressDialog progressDialog;
    /**
     * Set from the field on each click and read again in Success to pass on to the next screen.
     */
    private String mPhone ="";
    private LinearLayout layoutHint;
    private EditText etPhoneNumber;
    private TextView tvHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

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
        scrollView = findViewById(R.id.scrolling_form);
        etPhoneNumber = findViewById(R.id.et_phone);
        tvHint = findViewById(R.id.tv_hint);
        layoutHint = findViewById(R.id.hint);

        // After a 400 ms delay, scrolls to the bottom of the form; returning false lets the field
        // still take the touch and gain focus.
        etPhoneNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(MotionEvent.ACTION_UP == event.getAction()){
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

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhone = etPhoneNumber.getText().toString();
                // The dialog is shown before validation and dismissed again below when the input
                // is rejected.
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                progressDialog.setCancelable(true);
                progressDialog.show();
                boolean cancel = false;
                // The empty check comes first, and the length check runs only when it passed, so a
                // single hint is shown at a time.
                if (mPhone.length() == 0) {
                    layoutHint.setVisibility(View.VISIBLE);
                    tvHint.setText(getResources().getString(R.string.enter_phone_number));
                    // The hint hides itself after 3000 ms.
                    layoutHint.postDelayed(new Runnable() {
                        public void run() {
                            layoutHint.setVisibility(View.INVISIBLE);
                        }
                    }, 3000);
                    cancel = true;
                }
                if (!cancel) {
                    // Only the character count is checked, not the content: a 10-digit entry
                    // fails, and any 11 characters pass.
                    if(mPhone.length() != 11){
                        layoutHint.setVisibility(View.VISIBLE);
                        tvHint.setText(getResources().getString(R.string.enter_valid_phone_no));
                        layoutHint.postDelayed(new Runnable() {
                            public void run() {
                                layoutHint.setVisibility(View.INVISIBLE);
                            }
                        }, 3000);
                        cancel = true;
                    }
                }
                if(cancel){
                    if (null != progressDialog) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }else {

                    HashMap<String, String> forgotPasswordParameter = new HashMap<String, String>();
                    forgotPasswordParameter.put("authentication", "MP.online.app");
                    forgotPasswordParameter.put("phone", mPhone);
                    ForgotPassword Task = new ForgotPassword(ForgotPasswordActivity.this, forgotPasswordParameter);
                    // The listener is set before parseData so the server result reaches Success
                    // here.
                    Task.forgotPasswordListener = ForgotPasswordActivity.this;
                    Task.parseData();

                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog so it is not left showing while the activity is paused.
        if (null != progressDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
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
    public void Success(boolean isSuccess, String error_message) {
        showLog(error_message);
        if (null != progressDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        if (isSuccess) {
            Intent gotoForgotPasswordOtpActivity = new Intent(ForgotPasswordActivity.this,ForgotPasswordOtpActivity.class);
            // With CLEAR_TASK and NEW_TASK the OTP screen starts a fresh task, so Back from it
            // does not return here.
            gotoForgotPasswordOtpActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            gotoForgotPasswordOtpActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            gotoForgotPasswordOtpActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            gotoForgotPasswordOtpActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle passedBundle = new Bundle();
            passedBundle.putString("phone",mPhone);
            // The server's message string is passed on as the token for the OTP step.
            passedBundle.putString("token",error_message);
            gotoForgotPasswordOtpActivity.putExtras(passedBundle);
            startActivity(gotoForgotPasswordOtpActivity);
        }

    }
    private void showLog(String message) {
    }
}
