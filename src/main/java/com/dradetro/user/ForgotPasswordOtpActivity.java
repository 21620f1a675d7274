package com.dradetro.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dradetro.user.listener.ResetPasswordListener;
import com.dradetro.user.volley.ResetPassword;

import java.util.HashMap;

/**
 * Second step of the password reset: the code from the SMS and the new password go with the
 * token from ForgotPassword to ResetPassword. On success the task restarts at LoginActivity.
 */
public class ForgotPasswordOtpActivity extends AppCompatActivity implements ResetPasswordListener {

    private ProgressDialog progressDialog;
    private EditText etOtp, mPasswordView, mPasswordConfirmView;
    private Button btnNext;
    private String mPhone = "", mToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_otp);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTxtGreen));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        progressDialog = new ProgressDialog(this);
        etOtp = findViewById(R.id.et_otp);
        mPasswordView = findViewById(R.id.et_password);
        mPasswordConfirmView = findViewById(R.id.et_password_confirm);
        btnNext = findViewById(R.id.btn_next);

        Bundle receivedBundle = getIntent().getExtras();
        if (receivedBundle != null) {
            mPhone = receivedBundle.getString("phone", "");
            mToken = receivedBundle.getString("token", "");
        }

        mPasswordConfirmView.setOnEditorActionListener((v, id, event) -> {
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                attemptResetPassword();
                return true;
            }
            return false;
        });

        btnNext.setOnClickListener(v -> attemptResetPassword());
    }

    private void attemptResetPassword() {
        etOtp.setError(null);
        mPasswordView.setError(null);
        mPasswordConfirmView.setError(null);

        String code = etOtp.getText().toString().trim();
        String password = mPasswordView.getText().toString().trim();
        String passwordConfirm = mPasswordConfirmView.getText().toString().trim();

        // The same checks as PasswordUpdateActivity, with the code in place of the old password.
        boolean cancel = false;
        if (code.length() == 0) {
            etOtp.setError(getResources().getString(R.string.enter_otp));
            cancel = true;
        }
        if (password.length() == 0) {
            mPasswordView.setError(getResources().getString(R.string.enter_password));
            cancel = true;
        }
        if (!cancel && password.length() < 6) {
            mPasswordView.setError(getResources().getString(R.string.enter_valid_password));
            cancel = true;
        }
        if (!passwordConfirm.equals(password)) {
            mPasswordConfirmView.setError(getResources().getString(R.string.password_mismatch));
            cancel = true;
        }

        if (!cancel) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();

            HashMap<String, String> params = new HashMap<>();
            params.put("phone", mPhone);
            params.put("token", mToken);
            params.put("code", code);
            params.put("password", password);
            ResetPassword resetPassword = new ResetPassword(this, params);
            resetPassword.resetPasswordListener = this;
            resetPassword.parseData();
        }
    }

    @Override
    public void ResetPasswordSuccess(boolean result, String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // ResetPassword toasts the failure itself.
        if (result) {
            Toast.makeText(this, "Password Updated!", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(ForgotPasswordOtpActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
