/*
 * Adds a co-user or driver to the account by looking them up by phone, or changes the user type of
 * an existing one. The Intent extra "flag" picks the mode: 3 adds a co-user, 4 adds a driver, 5
 * edits a co-user and 6 edits a driver. The mode sets the title, the visible sections and the
 * request sent on submit. Radio buttons are built from user types in the local database, and the
 * checked button's id becomes userTypeId. In add modes, a phone search goes to
 * AddCoUserOrDriverSearch, whose answer comes back in SearchSuccess and fills couserId. A search
 * must therefore succeed before submit, or couserId is sent as 0. Submit goes through
 * AddCoUserOrDriver, and its answer in Success closes the screen.
 */
package com.dradetro.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.dradetro.user.listener.AddEditCoUserDriverListener;
import com.dradetro.user.listener.AddEditCoUserDriverSearchListener;
import com.dradetro.user.object.UserTypeObject;
import com.dradetro.user.object.UsersObject;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.volley.AddCoUserOrDriver;
import com.dradetro.user.volley.AddCoUserOrDriverSearch;

import java.util.ArrayList;
import java.util.HashMap;

public class AddEditCoUserDriverActivity extends AppCompatActivity implements AddEditCoUserDriverSearchListener,
		AddEditCoUserDriverListener {

	private MyDatabaseManager myDB;
	private UsersObject usersObject;

	private ArrayList<UserTypeObject> userTypeObjectArrayList = new ArrayList<>();

	private ProgressDialog progressDialog;
	private SharedPreferences sharedPreferences;

	private LinearLayout layoutParentSearch;
	private LinearLayout layoutParentInfo;
	private LinearLayout layoutParentUserType;
	private LinearLayout layoutParentButton;

	private EditText etPhoneView;
	private ImageView ivSearch;
	private ImageView ivUserImage;
	private TextView tvUserName;

	private Button buttonSubmit, buttonDelete;
	private RadioGroup radioGroup;
	private RadioButton[] radioButtons;

	private String mPhone;
	private Bundle bundle;
	/**
	 * Mode read from the "flag" extra; it stays 0 when the extra is absent, and then submit builds
	 * no request.
	 */
	private int flag = 0;
	private int vehicleId = 0;
	/**
	 * Id of the user found by the last successful search, sent as couser_id when adding.
	 */
	private int couserId = 0;
	/**
	 * Sentinel -1 means no user type chosen, and attemptSubmit refuses to send while it holds.
	 */
	private int userTypeId = -1;
	/**
	 * Id of the existing co-user or driver record, taken from the "id" extra in the edit modes.
	 */
	private int coUserDriverId = 0;

	@Override
	protected void onPause () {
		super.onPause ();
		if (progressDialog != null) {
			progressDialog.dismiss ();
		}
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_add_couser_or_driver);

		Toolbar toolbar = findViewById (R.id.toolbar);
		toolbar.setTitleTextColor (getResources ().getColor (R.color.colorTxtGreen));
		setSupportActionBar (toolbar);

		ActionBar actionBar = getSupportActionBar ();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled (true);
			actionBar.setDisplayHomeAsUpEnabled (true);
		}

		progressDialog = new ProgressDialog (this);
		myDB = MyDatabaseManager.getInstance (getApplicationContext ());
		sharedPreferences = getSharedPreferences ("my_parking",MODE_PRIVATE);

		bundle = getIntent ().getExtras ();

		layoutParentSearch = findViewById (R.id.layout_parent_search);
		layoutParentInfo = findViewById (R.id.layout_parent_info);
		layoutParentUserType = findViewById (R.id.layout_parent_user_type);
		layoutParentButton = findViewById (R.id.layout_parent_button);

		buttonSubmit = findViewById (R.id.button_submit);
		etPhoneView = findViewById (R.id.et_phone);
		ivSearch = findViewById (R.id.iv_search);
		ivUserImage = findViewById (R.id.iv_user_image);
		tvUserName = findViewById (R.id.tv_user_name);
		buttonDelete = findViewById (R.id.button_delete);

		// The default state shows only the phone search until a mode or a search result reveals
		// more.
		layoutParentSearch.setVisibility (View.VISIBLE);
		layoutParentInfo.setVisibility (View.GONE);
		layoutParentUserType.setVisibility (View.GONE);
		layoutParentButton.setVisibility (View.GONE);

		// The database is opened only for this read and closed right after.
		myDB.open ();
		userTypeObjectArrayList = myDB.getAllUserTypes ();
		myDB.close ();

		radioGroup = findViewById (R.id.radiogroup);

		// A null list leaves radioButtons null, so the later lookups by index need at least one
		// loaded type.
		if (userTypeObjectArrayList != null) {
			radioButtons = new RadioButton[userTypeObjectArrayList.size ()];

			for (int i = 0; i < userTypeObjectArrayList.size (); i++) {
				radioButtons[i] = new RadioButton (this);
				radioGroup.addView (radioButtons[i]);
				radioButtons[i].setText (userTypeObjectArrayList.get (i).getType ());
				// Using the user type id as the view id makes getCheckedRadioButtonId return the
				// user type id directly.
				radioButtons[i].setId (userTypeObjectArrayList.get (i).getId ());
				// Button tint lists exist only from API 21, so older devices keep the default
				// color.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					radioButtons[i].setButtonTintList (getResources ().getColorStateList (R.color.colorBtnGreen));
				}
			}
		}

		radioGroup.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener () {
			@Override
			public void onCheckedChanged (RadioGroup group, int checkedId) {
				int selectedId = radioGroup.getCheckedRadioButtonId ();

				showLog ("AECUDA selectedId "+selectedId);

				// Because view ids equal type ids, the checked id is stored as the type to submit.
				userTypeId = selectedId;
				showLog ("AECUDA userTypeId "+userTypeId);
			}
		});

		if (bundle != null) {
			// getInt returns 0 for a missing key, so a bundle without "flag" matches no branch.
			if (bundle.getInt ("flag") == 3) { // add couser
				flag = bundle.getInt ("flag");
				vehicleId = bundle.getInt ("vehicle_id");
				showLog ("ACUODA vehicleId "+vehicleId);

				layoutParentSearch.setVisibility (View.VISIBLE);
				layoutParentInfo.setVisibility (View.GONE);
				layoutParentUserType.setVisibility (View.GONE);
				layoutParentButton.setVisibility (View.GONE);

				if (actionBar != null) {
					actionBar.setTitle ("Add Co User");
				}
			} else if (bundle.getInt ("flag") == 4) { // add driver
				flag = bundle.getInt ("flag");

				layoutParentSearch.setVisibility (View.VISIBLE);
				layoutParentInfo.setVisibility (View.GONE);
				layoutParentUserType.setVisibility (View.GONE);
				layoutParentButton.setVisibility (View.GONE);

				if (actionBar != null) {
					actionBar.setTitle ("Add Driver");
				}
			} else if (bundle.getInt ("flag") == 6) { // edit driver
				// Edit modes come in with the user already known, so every section is shown and
				// filled from the extras.
				showLog ("AVA ID "+userTypeId);
				flag = bundle.getInt ("flag");
				coUserDriverId = bundle.getInt ("id");
				userTypeId = bundle.getInt ("usertype_id");

				showLog ("ACUODA ID "+coUserDriverId);
				showLog ("ACUODA ID "+userTypeId);

				layoutParentSearch.setVisibility (View.VISIBLE);
				layoutParentInfo.setVisibility (View.VISIBLE);
				layoutParentUserType.setVisibility (View.VISIBLE);
				layoutParentButton.setVisibility (View.VISIBLE);

				tvUserName.setText (bundle.getString ("name"));
				etPhoneView.setText (bundle.getString ("phone"));
				etPhoneView.setSelection (etPhoneView.getText ().length ());

				// A photo given as null, as the text "null" or as an empty string counts as absent
				// and shows the placeholder.
				if (bundle.getString ("photo") != null &&
						!bundle.getString ("photo").equals ("null") &&
						!bundle.getString ("photo").equals ("")) {
					RequestOptions options = new RequestOptions ()
							.transforms (new FitCenter ())
							.placeholder (R.drawable.ic_user_preview)
							.error (R.drawable.ic_user_preview)
							.priority (Priority.HIGH);
					Glide.with (this)
							.load ("http://images.example/userImage/"+bundle.getString ("photo"))
							.apply (options)
							.into (ivUserImage);

					showLog ("path http://images.example/userImage/"+bundle.getString ("photo"));
				} else {
					ivUserImage.setImageResource (R.drawable.ic_user_preview);
				}

				// This assumes type ids run 1, 2, … in list order. For example, a usertype_id of 2
				// checks radioButtons[1]. Checking a button fires the listener, which stores the
				// same id again.
				if (userTypeId != -1) {
					radioButtons[userTypeId-1].setChecked (true);
				}

				if (actionBar != null) {
					actionBar.setTitle ("Driver Edit");
				}
			} else if (bundle.getInt ("flag") == 5) { // edit couser
				showLog ("AVA ID "+userTypeId);
				flag = bundle.getInt ("flag");
				coUserDriverId = bundle.getInt ("id");
				userTypeId = bundle.getInt ("usertype_id");

				showLog ("ACUODA ID "+coUserDriverId);
				showLog ("ACUODA ID "+userTypeId);

				layoutParentSearch.setVisibility (View.VISIBLE);
				layoutParentInfo.setVisibility (View.VISIBLE);
				layoutParentUserType.setVisibility (View.VISIBLE);
				layoutParentButton.setVisibility (View.VISIBLE);

				tvUserName.setText (bundle.getString ("name"));
				etPhoneView.setText (bundle.getString ("phone"));
				etPhoneView.setSelection (etPhoneView.getText ().length ());

				if (bundle.getString ("photo") != null &&
						!bundle.getString ("photo").equals ("null") &&
						!bundle.getString ("photo").equals ("")) {
					RequestOptions options = new RequestOptions ()
							.transforms (new FitCenter ())
							.placeholder (R.drawable.ic_user_preview)
							.error (R.drawable.ic_user_preview)
							.priority (Priority.HIGH);
					Glide.with (this)
							.load ("http://images.example/userImage/"+bundle.getString ("photo"))
							.apply (options)
							.into (ivUserImage);

					showLog ("path http://images.example/userImage/"+bundle.getString ("photo"));
				} else {
					ivUserImage.setImageResource (R.drawable.ic_user_preview);
				}

				if (userTypeId != -1) {
					radioButtons[userTypeId-1].setChecked (true);
				}

				if (actionBar != null) {
					actionBar.setTitle ("Co - User Edit");
				}
			}
		}

		// IME_NULL covers the Enter key of a hardware keyboard, so both it and the soft keyboard's
		// Done button start a search.
		etPhoneView.setOnEditorActionListener ((textView, id, keyEvent) -> {
			if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
				attemptSearch ();
				hideKeyboard (AddEditCoUserDriverActivity.this);
				return true;
			}
			return false;
		});

		ivSearch.setOnClickListener (view -> {
			attemptSearch ();
			hideKeyboard (AddEditCoUserDriverActivity.this);
		});

		buttonSubmit.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View view) {
				attemptSubmit ();
			}
		});
	}

	/**
	 * Validates the phone and, if it passes, sends it to the search request with this activity as
	 * listener. The answer arrives in SearchSuccess. The progress dialog is shown before
	 * validation and can be cancelled, so the user can back out of a slow lookup. A validation
	 * failure dismisses it at once and sets an error on the field.
	 */
	private void attemptSearch () {

		progressDialog.setMessage (getResources ().getString (R.string.please_wait));
		progressDialog.setCancelable (true);
		progressDialog.show ();

		etPhoneView.setError (null);

		// The entry is trimmed, so surrounding spaces neither count toward the length check nor
		// reach the request.
		mPhone = etPhoneView.getText ().toString ().trim ();

		View focusView = null;
		boolean cancel = false;

		if (TextUtils.isEmpty (mPhone)) {
			etPhoneView.setError (getString (R.string.enter_phone_number));
			focusView = etPhoneView;
			cancel = true;
		} else if (!isPhoneNumberValid (mPhone)) {
			etPhoneView.setError (getString (R.string.error_invalid_phone));
			focusView = etPhoneView;
			cancel = true;
		}

		if (cancel) {
			if (progressDialog != null && progressDialog.isShowing ()) {
				progressDialog.dismiss ();
			}
		} else {
			HashMap<String, String> param = new HashMap<>();
			param.put ("phone", mPhone);
			AddCoUserOrDriverSearch addCoUserOrDriverSearch = new AddCoUserOrDriverSearch(AddEditCoUserDriverActivity.this,
					param);
			addCoUserOrDriverSearch.addEditCoUserDriverSearchListener = AddEditCoUserDriverActivity.this;
			addCoUserOrDriverSearch.parseData ();
		}
	}

	/**
	 * Sends the chosen user type for the current mode. Add modes 3 and 4 post couser_id to the
	 * same add endpoint. Edit modes 5 and 6 post the record id to the edit endpoint. The dialog
	 * cannot be cancelled, so it stays up until Success dismisses it.
	 */
	private void attemptSubmit () {

		progressDialog.setMessage (getResources ().getString (R.string.please_wait));
		progressDialog.setCancelable (false);
		progressDialog.show ();

		boolean cancel = false;

		// The user type is the only thing checked here; couserId is not.
		if (userTypeId == -1) {
			Toast.makeText (this, getResources ().getString (R.string.select_user_type)
					, Toast.LENGTH_SHORT).show ();
			cancel = true;
		}

		if (cancel) {
			if (progressDialog != null && progressDialog.isShowing ()) {
				progressDialog.dismiss ();
			}
		} else {
			HashMap<String, String> param = new HashMap<>();
			AddCoUserOrDriver addCoUserOrDriver = new AddCoUserOrDriver(AddEditCoUserDriverActivity.this);
			addCoUserOrDriver.addEditCoUserDriverListener = AddEditCoUserDriverActivity.this;
			if (flag == 3) {
				param.put ("couser_id", String.valueOf (couserId));
				param.put ("usertype_id", String.valueOf (userTypeId));

				addCoUserOrDriver.parseData (param, "user/addcouser");
			} else if (flag == 4) {
				param.put ("couser_id", String.valueOf (couserId));
				param.put ("usertype_id", String.valueOf (userTypeId));

				addCoUserOrDriver.parseData (param, "user/addcouser");
			} else if (flag == 6) {
				param.put ("id", String.valueOf (coUserDriverId));
				param.put ("usertype_id", String.valueOf (userTypeId));

				addCoUserOrDriver.parseData (param, "user/editcouser");
			} else if (flag == 5){
				param.put ("id", String.valueOf (coUserDriverId));
				param.put ("usertype_id", String.valueOf (userTypeId));

				addCoUserOrDriver.parseData (param, "user/editcouser");
			}
		}
	}

	/**
	 * Only the length is checked, so any 11 characters pass, digits or not; a 10-character entry
	 * is rejected.
	 */
	private boolean isPhoneNumberValid (String phone) {
		return phone.length () == 11;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {

		// handle arrow click here
		if (item.getItemId () == android.R.id.home) {
			onBackPressed ();
			return true;
		}

		return super.onOptionsItemSelected (item);
	}

	@Override
	public void onBackPressed () {
		super.onBackPressed ();
	}

	@Override
	public void SearchSuccess (boolean success, String message) {

		if (progressDialog != null && progressDialog.isShowing ()) {
			progressDialog.dismiss ();
		}

		if (success) {
			myDB.open ();
			usersObject = myDB.getUsersInfo (mPhone);
			myDB.close ();

			if (usersObject != null) {
				showLog ("userInfo" + usersObject.getPhone());
				showLog ("userInfo" + usersObject.getId());
				showLog ("userInfo" + usersObject.getPhoto());
				showLog ("userInfo" + usersObject.getName());

				// Kept for attemptSubmit, which sends it as couser_id in the add modes.
				couserId = usersObject.getId ();

				layoutParentSearch.setVisibility (View.VISIBLE);
				layoutParentInfo.setVisibility (View.VISIBLE);
				// The user-type section stays hidden in add modes because the type is picked here
				// from the mode.
				layoutParentUserType.setVisibility (View.GONE);
				layoutParentButton.setVisibility (View.VISIBLE);

				if(flag == 4) {
					// Driver mode takes the second button, so at least two user types must be
					// loaded in this order.
					radioButtons[1].setChecked (true);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						userTypeId = radioButtons[1].getId ();

						showLog ("userTypeId "+userTypeId);

						radioButtons[1].setButtonTintList (getResources ().getColorStateList (R.color.colorBtnGreen));
					}
				} else if (flag == 3) {
					// Co-user mode takes the first button's id, which is also its user type id.
					userTypeId = radioButtons[0].getId ();

					showLog ("userTypeId "+userTypeId);

					radioButtons[0].setChecked (true);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						radioButtons[0].setButtonTintList (getResources ().getColorStateList (R.color.colorBtnGreen));
					}
				}

				tvUserName.setText (usersObject.getName ());
				// The field is replaced with the stored phone, and the cursor is moved to its end.
				etPhoneView.setText (usersObject.getPhone ());
				etPhoneView.setSelection (etPhoneView.getText ().length ());

				if (usersObject.getPhoto () != null && !usersObject.getPhoto ().equals ("null") && !usersObject.getPhoto ().equals ("")) {
					RequestOptions options = new RequestOptions ()
							.transforms (new FitCenter ())
							.placeholder (R.drawable.ic_user_preview)
							.error (R.drawable.ic_user_preview)
							.priority (Priority.HIGH);
					Glide.with (this)
							.load ("http://images.example/userImage/"+usersObject.getPhoto ())
							.apply (options)
							.into (ivUserImage);
				} else {
					ivUserImage.setImageResource (R.drawable.ic_user_preview);
				}
			}
		} else {
			buildAlertInvalid (message);
		}
	}

	/**
	 * Shows a cancelable alert with the given message and a single OK button that closes it. It is
	 * used for failed searches and failed submits.
	 */
	private void buildAlertInvalid (String message) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle("Alert!!");

		// set dialog message
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(true)
				.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	@Override
	public void Success (boolean success, String message) {

		if (progressDialog != null && progressDialog.isShowing ()) {
			progressDialog.dismiss ();
		}

		if (success) {
			onBackPressed ();
		} else {
			buildAlertInvalid (message);
		}
	}

	/**
	 * Static, so any activity can call it. Flag 0 hides the keyboard without extra conditions.
	 */
	public static void hideKeyboard (Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService
				(Activity.INPUT_METHOD_SERVICE);
		//Find the currently focused view, so we can grab the correct window token from it.
		View view = activity.getCurrentFocus ();
		//If no view currently has focus, create a new one, just so we can grab a window token from it
		if (view == null) {
			view = new View (activity);
		}
		imm.hideSoftInputFromWindow (view.getWindowToken (), 0);
	}

	/**
	 * The body is empty, so every showLog call in this class produces no output.
	 */
	private void showLog (String text) {
	}
}
