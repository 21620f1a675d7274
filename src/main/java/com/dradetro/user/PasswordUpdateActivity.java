/*
 * Lets the user change their password: it reads the old, new and confirmation fields, checks them
 * locally and, when they pass, sends old and new values through UpdatePassword. The result returns
 * through the SignUpListener callback SignUpCheck, which closes the progress dialog opened at the
 * start of each attempt and either leaves the screen or shows the server's message. The keyboard's
 * done action on the confirmation field and the change button both start the same attempt.
 */
package com.dradetro.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dradetro.user.listener.SignUpListener;
import com.dradetro.user.volley.UpdatePassword;

import java.util.HashMap;

public class PasswordUpdateActivity extends AppCompatActivity implements SignUpListener {

    private String password;
    private String passwordConfirm;
    private String passwordOld;

    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private ProgressDialog progressDialog;

    private EditText mPasswordView;
    private EditText mPasswordConfirmView;
    private EditText etPasswordOld;
    private Button btnPasswordChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTxtGreen));
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        progressDialog = new ProgressDialog(this);
        sharedPreferences = this.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        etPasswordOld = findViewById(R.id.et_password_old);
        mPasswordView = findViewById(R.id.et_password);
        mPasswordConfirmView = findViewById(R.id.et_password_confirm);
        btnPasswordChange = findViewById(R.id.btn_password_change);

        // The done action, or IME_NULL as sent by an enter key, submits the form; other actions
        // return false so the editor handles them itself.
        mPasswordConfirmView.setOnEditorActionListener((v, id, event) -> {
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                attemptUpdatePassword();
                return true;
            }
            return false;
        });

        btnPasswordChange.setOnClickListener(view -> attemptUpdatePassword());
    }

    /**
     * Shows a fresh progress dialog first and dismisses it again if any check fails, so it stays
     * open only while a request is pending. All three fields are trimmed before checking.
     */
    private void attemptUpdatePassword() {
        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(this.getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();

        // Reset errors.
        mPasswordView.setError(null);

        // Store values at the time of the update attempt.
        passwordOld = etPasswordOld.getText().toString().trim();
        password = mPasswordView.getText().toString().trim();
        passwordConfirm = mPasswordConfirmView.getText().toString().trim();

        boolean cancel = false;

        if (passwordOld.length() == 0){
            etPasswordOld.setError(this.getResources().getString(R.string.enter_password_old));
            cancel = true;
        }

        if (password.length() == 0){
            mPasswordView.setError(this.getResources().getString(R.string.enter_password));
            cancel = true;
        }

        // The six-character minimum is checked only when no earlier error was set; with an empty
        // old password and the new password "abc", no length error appears. The mismatch check
        // below always runs.
        if (!cancel && password.length() < 6) {
            mPasswordView.setError(getResources().getString(R.string.enter_valid_password));
            cancel = true;
        }

        if (!passwordConfirm.equals(password)) {
            mPasswordConfirmView.setError(getResources().getString(R.string.password_mismatch));
            cancel = true;
        }

        if (cancel) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else {
            HashMap<String, String> param = new HashMap<>();
            param.put("oldPassword", passwordOld);
            // By this point the confirmation equals the new password, so sending it as newPassword
            // sends the same value.
            param.put("newPassword", passwordConfirm);

            UpdatePassword updatePassword = new UpdatePassword(this, param);
            updatePassword.signUpListener = this;
            updatePassword.parseData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void SignUpCheck(boolean success, String statusMessage) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (success) {
            Toast.makeText(this, "Password Updated!", Toast.LENGTH_SHORT).show();
            onBackPressed();
            this.finish();
        } else {
            Toast.makeText(this, statusMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void SignUpWithoutPhone(boolean success, String statusMessage) {

    }
}
