package com.dradetro.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetro.user.listener.LoginListener;
import com.dradetro.user.listener.SignUpListener;
import com.dradetro.user.object.UsersObject;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.volley.Login;
import com.dradetro.user.volley.LoginSocial;
import com.dradetro.user.volley.RegisterUserDevice;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Launcher. A stored session goes straight on to MainActivity; otherwise the user signs in with
 * phone and password (Login) or with Facebook (LoginSocial).
 */
public class LoginActivity extends AppCompatActivity implements LoginListener, SignUpListener {

    private EditText etPhone, etPassword;
    private Button btnLogin, btnFacebook;
    private TextView tvForgotPassword;
    private ProgressDialog progressDialog;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private MyDatabaseManager myDB;
    private CallbackManager callbackManager;
    private String mPhone = "";
    private String fbID = "", fbName = "", fbFirstName = "", fbLastName = "", fbEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LoginManager and the Facebook logout in LogoutPopup need the SDK set up first.
        FacebookSdk.sdkInitialize(getApplicationContext());

        sharedPreferences = getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        if (sharedPreferences.getInt("user_id", 0) != 0 && !sharedPreferences.getString("api_token", "").equals("")) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTxtGreen));
        setSupportActionBar(toolbar);

        progressDialog = new ProgressDialog(this);
        myDB = MyDatabaseManager.getInstance(getApplicationContext());

        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);
        btnLogin = findViewById(R.id.btn_login);
        btnFacebook = findViewById(R.id.btn_facebook);
        tvForgotPassword = findViewById(R.id.tv_forgot_password);

        etPassword.setOnEditorActionListener((v, id, event) -> {
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                attemptLogin();
                return true;
            }
            return false;
        });

        btnLogin.setOnClickListener(v -> attemptLogin());

        tvForgotPassword.setOnClickListener(v -> startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class)));

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
                    if (object != null) {
                        facebookLogin(object);
                    } else {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,first_name,last_name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                showLog("Facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(LoginActivity.this, "" + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        btnFacebook.setOnClickListener(v -> LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void attemptLogin() {
        etPhone.setError(null);
        etPassword.setError(null);

        mPhone = etPhone.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        boolean cancel = false;
        if (mPhone.length() == 0) {
            etPhone.setError(getResources().getString(R.string.enter_phone_number));
            cancel = true;
        }
        if (password.length() == 0) {
            etPassword.setError(getResources().getString(R.string.error_field_required));
            cancel = true;
        }

        if (!cancel) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();

            HashMap<String, String> params = new HashMap<>();
            params.put("phone", mPhone);
            params.put("password", password);
            Login login = new Login(LoginActivity.this, params);
            login.loginListener = this;
            login.parseData();
        }
    }

    /**
     * Takes the Graph "me" answer (id, name, first_name, last_name, email) and signs in with it.
     */
    public void facebookLogin(JSONObject object) {
        fbID = object.optString("id");
        fbName = object.optString("name");
        fbFirstName = object.optString("first_name");
        fbLastName = object.optString("last_name");
        fbEmail = object.optString("email");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        HashMap<String, String> login_info = new HashMap<>();
        login_info.put("fbid_booking_user", fbID);
        login_info.put("name", fbName);
        login_info.put("email", fbEmail);
        LoginSocial fbLogin = new LoginSocial(getApplicationContext(), login_info);
        fbLogin.signUpListener = this;
        fbLogin.parseData();
    }

    @Override
    public void LoginSuccess(boolean status, String result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (status) {
            // Login stores the users row but not the session, so it is read back from there.
            myDB.open();
            UsersObject usersObject = myDB.getUsersInfo(mPhone);
            myDB.close();
            if (usersObject != null) {
                editor.putInt("user_id", usersObject.getId()).apply();
                editor.putString("api_token", usersObject.getApi_token()).apply();
                editor.putString("phone", usersObject.getPhone()).apply();
                editor.putString("login_type", "phone").apply();
                signedIn();
            } else {
                buildAlertInvalid(getResources().getString(R.string.server_error));
            }
        } else {
            if (result != null && result.length() > 0)
                buildAlertInvalid(result);
        }
    }

    @Override
    public void SignUpCheck(boolean isSuccess, String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (isSuccess) {
            signedIn();
        } else {
            if (message != null && message.length() > 0)
                buildAlertInvalid(message);
        }
    }

    /**
     * LoginSocial calls this from its background thread when the account has no phone yet.
     */
    @Override
    public void SignUpWithoutPhone(boolean isSuccess, String message) {
        runOnUiThread(() -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Bundle bundle = new Bundle();
            bundle.putString("fbID", fbID);
            bundle.putString("fbName", fbName);
            bundle.putString("fbFirstName", fbFirstName);
            bundle.putString("fbLastName", fbLastName);
            bundle.putString("fbEmail", fbEmail);
            Intent intent = new Intent(LoginActivity.this, FacebookPhoneActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        });
    }

    /**
     * Registers the device, then routes as FacebookPhoneOTPActivity.SignUpCheck does.
     */
    private void signedIn() {
        new RegisterUserDevice(getApplicationContext()).parseData();

        if (!sharedPreferences.contains("firstTimeLogIn")) {
            editor.putBoolean("firstTimeLogIn", true).apply();
            Intent gotoFaq = new Intent(LoginActivity.this, FaqActivity.class);
            startActivity(gotoFaq);
            finish();
        } else {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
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

    private void buildAlertInvalid(String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this);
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

    // Logging is disabled.
    private void showLog(String message) {
    }
}
