/*
 * Shows the signed-in owner's drivers or co-users from the local database and leaves out those
 * already on the chosen vehicle. Tapping a row sends a request that adds that person to the
 * vehicle. The listType extra picks drivers (14) or co-users (15), and the flag extra picks the
 * add mode: 4 adds a driver, 3 adds a co-user and 0 only shows the list. Each resume builds the
 * list from local data and then asks the shared GetCoUserListSync to refresh it. Success rebuilds
 * the list from the refreshed data, and CompleteSuccess leaves the screen once the add request
 * finishes.
 */
package com.dradetro.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dradetro.user.adapter.DriverOrCoUserListForVehicleAdapter;
import com.dradetro.user.listener.CompleteListener;
import com.dradetro.user.listener.DataSendListener;
import com.dradetro.user.listener.ItemClickListener;
import com.dradetro.user.object.CarUsersObject;
import com.dradetro.user.object.MyUsersObject;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.volley.AddCoUserOrDriverForVehicle;
import com.dradetro.user.volley.GetCoUserListSync;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The three interfaces take the sync result (the dataSendListener of GetCoUserListSync), the
 * add-request result (the completeListener of AddCoUserOrDriverForVehicle) and row taps (the
 * itemClickListener of the adapter).
 */
public class DriverOrCoUserListActivity extends AppCompatActivity implements DataSendListener,
        CompleteListener,ItemClickListener {

	public static final String TAG = "DriverCoUserListA";
	ActionBar actionBar;

	private MyDatabaseManager myDB;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;
	/**
	 * The adapter keeps this same list instance, so both list builders clear and refill it in
	 * place and then call notifyDataSetChanged instead of creating a new list.
	 */
	private ArrayList<MyUsersObject> arrayList = new ArrayList<>();
    private DriverOrCoUserListForVehicleAdapter adapter;

	private ProgressDialog progressDialog;

	private Bundle bundle;
	/**
	 * flag is 4 when adding a driver, 3 when adding a co-user and 0 when only listing. listType is
	 * 14 for drivers and 15 for co-users.
	 */
	private int flag = 0;
	private int listType = 0;
	/**
	 * vehicleId stays -1 unless the flag extra is 3 or 4, because only those cases read it.
	 */
	public int vehicleId = -1;
	private int chauffeurId = -1;
	/**
	 * coUserId holds the tapped person's id in both the driver and the co-user flows.
	 */
	private int coUserId = -1;

	@Override
	public void onResume() {
		super.onResume();
		// The list is drawn from local data at once, and Success redraws it if the sync brings
		// data.
		generateDriverCouserList();
		// The shared instance holds one listener, so each resume sets it back to this screen
		// before starting the request.
		GetCoUserListSync callBackRequest = GetCoUserListSync.getInstance(getApplicationContext());
		callBackRequest.dataSendListener = this;
		callBackRequest.parseData("user/couserlist");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared instance outlives this screen, so it stops calling back here.
		GetCoUserListSync callBackRequest = GetCoUserListSync.getInstance(getApplicationContext());
		if (callBackRequest.dataSendListener == this) {
			callBackRequest.dataSendListener = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_or_co_user_list);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(getResources().getColor(R.color.colorTxtGreen));
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		myDB = MyDatabaseManager.getInstance(this);
		sharedPreferences = getSharedPreferences("my_parking", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		bundle = getIntent().getExtras();

		progressDialog = new ProgressDialog(this);
		swipeRefreshLayout = findViewById(R.id.swipeRefresh);
		recyclerView = findViewById(R.id.recycle_view);


		// Pull-to-refresh starts the same sync request, and Success or Failed clear the spinner.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				GetCoUserListSync callBackRequest = GetCoUserListSync.getInstance(getApplicationContext());
				callBackRequest.dataSendListener = DriverOrCoUserListActivity.this;
				callBackRequest.parseData("user/couserlist");
			}
		});
	}

	/**
	 * Reads the extras, sets the title and picks which list to build. Example: listType 14, flag 4
	 * and vehicleId 7 give a list of drivers who are not yet on vehicle 7. With no extras it does
	 * nothing.
	 */
	private void generateDriverCouserList() {
		if (bundle != null) {
			listType = bundle.getInt("listType");
			if(listType == 14){
				if (actionBar != null) {
					actionBar.setTitle("Driver List");
				}
			}else if(listType == 15) {
                if (actionBar != null) {
                    actionBar.setTitle("CoUser List");
                }
            }
			// Flag 4 always builds the driver list and flag 3 always builds the co-user list,
			// whatever listType says.
			if(bundle.getInt("flag") == 4) {
                listType = bundle.getInt("listType", 0);
                flag = bundle.getInt("flag",0);
                vehicleId = bundle.getInt("vehicleId", -1);

                showLog("ID Check "+listType);
                showLog("ID Check "+flag);
                showLog("ID Check "+vehicleId);
                generateRecyclerViewForDriver();
            }else if(bundle.getInt("flag") == 3) {
			    listType = bundle.getInt("listType", 0);
			    flag = bundle.getInt("flag",0);
			    vehicleId = bundle.getInt("vehicleId",-1);
                generateRecyclerViewForCoUser();
			}else {
			    // Without an add flag the screen only lists people, and listType decides which
			    // list.
			    flag = 0;
			    if (listType == 14) {
                    generateRecyclerViewForDriver();
                }else if (listType == 15) {
                    generateRecyclerViewForCoUser();
                }

            }
		}
	}

	/**
	 * Keeps the owner's drivers whose ids are not in the vehicle's driver list. Example: if the
	 * owner has drivers 5, 8 and 9 and the vehicle has 8, rows 5 and 9 remain. The adapter gets
	 * listType and flag only when it is first created, and later calls only notify it.
	 */
	private void generateRecyclerViewForDriver() {
		myDB.open();
		arrayList.clear();
		// The owner id comes from the "my_parking" preferences and is 0 when it is not stored.
		ArrayList<MyUsersObject> myUserList = myDB.getAllDriverList(sharedPreferences.getInt("user_id", 0));
		ArrayList<CarUsersObject> myAddedUserList = myDB.getMyVehicleDriverList(vehicleId);

		ArrayList<Integer> ids = new ArrayList<>();
		for(CarUsersObject driver : myAddedUserList)
        {
            ids.add(driver.id);
        }
        for(MyUsersObject driverY : myUserList)
        {
            if(!ids.contains(driverY.id)){
                arrayList.add(driverY);
            }
        }

		if (adapter == null) {
		    adapter = new DriverOrCoUserListForVehicleAdapter(this,arrayList,listType,flag);
            adapter.itemClickListener = this;

            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            recyclerView.setNestedScrollingEnabled(true);
		} else {
			adapter.notifyDataSetChanged();
		}
		myDB.close();
	}


	/**
	 * Does the same filtering as the driver list, using the co-user tables. The database is closed
	 * before the adapter is created or notified.
	 */
	private void generateRecyclerViewForCoUser() {
		myDB.open();
		arrayList.clear();
		ArrayList<MyUsersObject> myUserList = myDB.getAllCoUserList(sharedPreferences.getInt("user_id", 0));
		ArrayList<CarUsersObject> myAddedUserList = myDB.getMyVehicleCoUserList(vehicleId);


		ArrayList<Integer> ids = new ArrayList<>();
		for(CarUsersObject coUser : myAddedUserList)
		{
			ids.add(coUser.id);
		}
		for(MyUsersObject coUserY : myUserList)
		{
			if(!ids.contains(coUserY.id)){
				arrayList.add(coUserY);
			}
		}

		myDB.close();

		if (adapter == null) {
		    adapter = new DriverOrCoUserListForVehicleAdapter(this,arrayList,listType,flag);
            adapter.itemClickListener = this;

            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

        } else {
			adapter.notifyDataSetChanged();
		}
	}


	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				onBackPressed();
				return true;

			case R.id.action_add:
				Intent i = null;
				Bundle bundle = new Bundle();
				// The add screen gets flag 4 for drivers and flag 3 for co-users. Any other
				// listType sends no flag.
				if (listType == 14) {
					bundle.putInt("flag", 4);
				} else if (listType == 15) {
					bundle.putInt("flag", 3);
				}
				i = new Intent(this, AddEditCoUserDriverActivity.class);
				i.putExtras(bundle);
				startActivity(i);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void Success(boolean isData) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if(isData) {
            if (listType == 14) {
                generateRecyclerViewForDriver();
            }else if (listType == 15) {
                generateRecyclerViewForCoUser();
            }
        }
		swipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void Failed(int errorCode, String errorMessage) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Only error code 111 shows an alert. Other failures only stop the dialog and the spinner.
		if (errorCode == 111) {
			buildAlertInvalid(errorMessage);
		}
		swipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void CompleteSuccess(boolean isSuccess, String message) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (isSuccess) {
			onBackPressed();
			if(flag == 4){
                Toast.makeText(DriverOrCoUserListActivity.this, "Driver Added!", Toast.LENGTH_SHORT).show();
            }else if(flag == 3){
                Toast.makeText(DriverOrCoUserListActivity.this, "Co - User Added!", Toast.LENGTH_SHORT).show();
            }
		} else {
			onBackPressed();
			Toast.makeText(DriverOrCoUserListActivity.this, message, Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Posts the tapped user, the vehicle and usertype_id "2". The co-user flow sends "1". The
	 * result arrives in CompleteSuccess.
	 */
	void attemptAddDriver() {
		showLog("called attemptAddDriver");

		boolean cancel = false;
		if (coUserId == -1) {
			Toast.makeText(getApplicationContext(), "Please Select Driver", Toast.LENGTH_SHORT).show();
			cancel = true;
		}
		if (cancel) {
		} else {
			showLog("TEST attemptAddDriver "+coUserId);
			String userId = String.valueOf(coUserId);
			String vId = String.valueOf(vehicleId);
			String userTypeId = "2";

			progressDialog.setMessage(getResources().getString(R.string.please_wait));
			// The user can cancel the dialog, which is why each callback checks isShowing before
			// dismissing it.
			progressDialog.setCancelable(true);
			progressDialog.show();

			HashMap<String, String> postData = new HashMap<>();
			postData.put("user_id", userId);
			postData.put("vehicle_id", vId);
			postData.put("usertype_id", userTypeId);
			showLog("checking ID "+coUserId);
			showLog("checking ID "+vehicleId);

			AddCoUserOrDriverForVehicle addUserTask = new AddCoUserOrDriverForVehicle(this, postData);
			addUserTask.completeListener = this;
			addUserTask.parseData();
		}
	}

	/**
	 * Returns the chosen chauffeurId to the calling activity as an OK result and finishes. Unlike
	 * the other two guards, it rejects any id of 0 or below.
	 */
	void attemptAddChauffeurForBooking() {
		showLog("called attemptAddChauffeurForBooking");

		boolean cancel = false;
		if (chauffeurId <= 0) {
			Toast.makeText(getApplicationContext(), "Please Select Driver", Toast.LENGTH_SHORT).show();
			cancel = true;
		}
		if (cancel) {
		} else {
			showLog("TEST " + chauffeurId);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("chauffeurId",chauffeurId);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	void attemptAddCoUser() {
		showLog("called attemptAddCoUser");

		boolean cancel = false;
		if (coUserId == -1) {
			Toast.makeText(getApplicationContext(), "Please Select CoUser", Toast.LENGTH_SHORT).show();
			cancel = true;
		}
		if (cancel) {
		} else {
			showLog("TEST attemptAddCoUser: " + coUserId);
			String userId = String.valueOf(coUserId);
			String vId = String.valueOf(vehicleId);
			String userTypeId = "1";

			progressDialog.setMessage(getResources().getString(R.string.please_wait));
			progressDialog.setCancelable(true);
			progressDialog.show();

			HashMap<String, String> postData = new HashMap<>();
			postData.put("user_id", userId);
			postData.put("vehicle_id", vId);
			postData.put("usertype_id", userTypeId);
			showLog("checking coUserId "+coUserId);
			showLog("checking vehicleId "+vehicleId);

			AddCoUserOrDriverForVehicle addUserTask = new AddCoUserOrDriverForVehicle(this, postData);
			addUserTask.completeListener = this;
			addUserTask.parseData();
		}
	}

	// Logging is disabled.
	private void showLog(String message) {
	}

	private void buildAlertInvalid(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Alert!!");
		builder.setMessage(message)
				.setCancelable(true)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id)
							{
								dialog.cancel();
							}
						}
				);
		AlertDialog alert11 = builder.create();
		alert11.show();
	}


    /**
     * Keeps a single selection: it clears every checked row, checks the tapped row, notifies only
     * the rows that changed and then sends the add request at once. Example: if row 1 is checked
     * and row 3 is tapped, row 1 is cleared, row 3 is checked and row 3's id is posted. The flag
     * is read again from the extras, so with flag 0 a tap does nothing.
     */
    @Override
    public void ItemClick(View v, int position) {
        showLog("called ItemClick");

        if (bundle.getInt("flag") == 4) {
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).isChecked()) {
                    MyUsersObject latestFav = arrayList.get(i);
                    latestFav.setChecked(false);
                    arrayList.set(i, latestFav);
                    adapter.notifyItemChanged(i);
                }
            }

            MyUsersObject latestFav = arrayList.get(position);
            latestFav.setChecked(true);
            arrayList.set(position, latestFav);
            adapter.notifyItemChanged(position);

            coUserId = arrayList.get(position).getId();
            attemptAddDriver();
        }else if(bundle.getInt("flag") == 3){
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).isChecked()) {
                    MyUsersObject latestFav = arrayList.get(i);
                    latestFav.setChecked(false);
                    arrayList.set(i, latestFav);
                    adapter.notifyItemChanged(i);
                }
            }
            MyUsersObject latestFav = arrayList.get(position);
            latestFav.setChecked(true);
            arrayList.set(position, latestFav);
            adapter.notifyItemChanged(position);

            coUserId = arrayList.get(position).getId();
            attemptAddCoUser();
        }
    }

}
