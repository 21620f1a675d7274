/*
 * Collects a phone number after a Facebook sign-in and passes it on to FacebookPhoneOTPActivity.
 * It sends along the Facebook id, name, first name, last name and email it received as extras,
 * plus the fixed valueOtp string. The keyboard's done action and the Next button run the same
 * checks: the terms box must be ticked (it starts ticked), then the number must be non-empty and
 * exactly 11 characters long. Going up through the toolbar revokes the app's Facebook permissions
 * and logs out before going back.
 */
package com.dradetro.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;

public class FacebookPhoneActivity extends AppCompatActivity {


	private Button btnNext;
	private NestedScrollView scrollView;
	private EditText etPhoneNumber;
	private TextView tvHint, tv_terms_service;
	private LinearLayout layoutHint;
	private ProgressDialog progressDialog;
	private CheckBox cbTrams;
	private String mPhone = "";
	String fbName = "";
	String fbFirstName = "";
	String fbLastName = "";
	String fbEmail = "";
	String fbID = "";

	/**
	 * This value is forwarded unchanged as the "otp" extra. Nothing on this screen creates or
	 * checks an OTP.
	 */
	private String valueOtp = "0000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook_phone);

		// getStringExtra returns null for a missing extra, so these fields can become null even
		// though they start as empty strings.
		fbID = getIntent().getStringExtra("fbID");
		fbName = getIntent().getStringExtra("fbName");
		fbFirstName = getIntent().getStringExtra("fbFirstName");
		fbLastName = getIntent().getStringExtra("fbLastName");
		fbEmail = getIntent().getStringExtra("fbEmail");
		showLog("PhoneActivity:" + fbName + ", " + fbFirstName + ", " + fbLastName + ", " + fbEmail);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(getResources().getColor(R.color.colorTxtGreen));
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		progressDialog = new ProgressDialog(this);
		btnNext = findViewById(R.id.btn_next);
		scrollView = findViewById(R.id.scrolling_form);
		etPhoneNumber = findViewById(R.id.et_phone);
		tvHint = findViewById(R.id.tv_hint);
		layoutHint = findViewById(R.id.hint);
		cbTrams = findViewById(R.id.cb_terms);
		tv_terms_service = findViewById(R.id.tv_terms_service);


		cbTrams.setChecked(true);

		// 400 ms after the finger lifts, the form scrolls to the bottom of its first child.
		// Returning false lets the EditText still handle the touch for focus and cursor placement.
		etPhoneNumber.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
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

		// IME_NULL also covers the Enter key on a hardware keyboard. Returning true consumes the
		// action whether or not the checks pass.
		etPhoneNumber.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_NULL) {
                if (!cbTrams.isChecked()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FacebookPhoneActivity.this);
                    builder.setMessage(getResources().getString(R.string.check_terms))
                            .setCancelable(true)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }
                            );
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                } else {
                    attempSendOtp();
                }
                return true;
            }
            return false;
        });

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!cbTrams.isChecked()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(FacebookPhoneActivity.this);
					builder.setMessage(getResources().getString(R.string.check_terms))
							.setCancelable(true)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									}
							);
					AlertDialog alert11 = builder.create();
					alert11.show();
				} else {
					attempSendOtp();
				}
			}
		});

		tv_terms_service.setOnClickListener(view -> {
            Intent iTrams = new Intent(FacebookPhoneActivity.this, TermsConditionActivity.class);
            startActivity(iTrams);
        });
	}

	/**
	 * The empty check runs first, and the cancel guard makes sure only one hint is shown. The
	 * length check counts characters, not digits. Example: a 10-character entry shows the
	 * invalid-number hint, which hides itself after 3000 ms. A valid entry starts the next screen
	 * and leaves this one on the back stack.
	 */
	void attempSendOtp() {
		mPhone = etPhoneNumber.getText().toString();
		boolean cancel = false;

		if (mPhone.length() == 0) {
			layoutHint.setVisibility(View.VISIBLE);
			tvHint.setText(getResources().getString(R.string.enter_phone_number));
			layoutHint.postDelayed(new Runnable() {
				@Override
				public void run() {
					layoutHint.setVisibility(View.INVISIBLE);
				}
			}, 3000);
			cancel = true;
		}
		if (!cancel && mPhone.length() != 11) {
			layoutHint.setVisibility(View.VISIBLE);
			tvHint.setText(getResources().getString(R.string.enter_valid_phone_no));
			layoutHint.postDelayed(new Runnable() {
				@Override
				public void run() {
					layoutHint.setVisibility(View.INVISIBLE);
				}
			}, 3000);
			cancel = true;
		}
		if (cancel) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("phone", mPhone);
			bundle.putString("fbID", fbID);
			bundle.putString("fbName", fbName);
			bundle.putString("fbFirstName", fbFirstName);
			bundle.putString("fbLastName", fbLastName);
			bundle.putString("fbEmail", fbEmail);
			// Concatenating with an empty string only turns the value into a String, and the text
			// stays the same.
			bundle.putString("otp", valueOtp + "");
			Intent intent = new Intent(FacebookPhoneActivity.this, FacebookPhoneOTPActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Closes a showing progress dialog when the screen goes to the background.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		int id = item.getItemId();

		switch (id) {

			case android.R.id.home:
				// The Facebook session is ended before leaving, so backing out of this screen also
				// signs out of Facebook.
				disconnectFromFacebook();
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void buildAlertInvalid(String message) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(FacebookPhoneActivity.this);
		builder.setTitle("Alert!!");
		builder.setMessage(message)
				.setCancelable(true)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}
				);
		android.app.AlertDialog alert11 = builder.create();
		alert11.show();
	}


	/**
	 * Sends a DELETE to /me/permissions/ to revoke the app's permissions, then logs out in the
	 * callback whatever the response was. With no current token it returns at once. The logout
	 * runs asynchronously, so it may finish after the screen has closed.
	 */
	public void disconnectFromFacebook() {
		if (AccessToken.getCurrentAccessToken() == null) {
			return;
		}
		new GraphRequest(AccessToken.getCurrentAccessToken(),
				"/me/permissions/",
				null,
				HttpMethod.DELETE,
				new GraphRequest
						.Callback() {
					@Override
					public void onCompleted(GraphResponse graphResponse) {
						LoginManager.getInstance().logOut();
					}
				})

				.executeAsync();
	}


	// Logging is disabled.
	private void showLog(String message) {
	}

}
