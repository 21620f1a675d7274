/*
 * Shows one vehicle's details from the extras it was opened with, and lists its drivers and
 * co-users in two three-column grids filled from the local database. findViews, run from onCreate,
 * captures the intent extras. Each onResume copies those extras into fields, redraws the header
 * and both grids, then asks the server for the vehicle's co-user list with this activity as
 * listener. Success rebuilds both grids from the database, Failed shows an alert or sends the user
 * to login, and the edit menu hands the same extras on to the add/edit screen.
 */
package com.dradetro.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.dradetro.user.adapter.CoUserAdapter;
import com.dradetro.user.adapter.DriverAdapter;
import com.dradetro.user.listener.DataSendListenerWith2Method;
import com.dradetro.user.object.CarUsersObject;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.volley.GetCoUserListForVehicle;

import java.util.ArrayList;
import java.util.HashMap;

public class VehicleDetailsActivity extends AppCompatActivity implements DataSendListenerWith2Method {

    private SharedPreferences sharedPreferences;
    private ProgressDialog progressDialog;
    private MyDatabaseManager myDB;
    private String photo;
    private String regNo;
    private RecyclerView mRecycleViewDriver,mRecycleViewCoUser;
    private DriverAdapter driverAdapter;
    private ArrayList<CarUsersObject> driverObjectArrayList = new ArrayList<>();
    private ArrayList<CarUsersObject> coUserObjectArrayList = new ArrayList<>();
    private CoUserAdapter coUserAdapter;
    /**
     * All ids start at -1 and are overwritten from the extras in generateDriverCouser; if the
     * activity has no extras they stay -1, and that -1 is what onResume sends as vehicle_id.
     */
    private int flag = 0, vehicleBrandId = -1, vehicleModelId = -1, vehicleId = -1, userId = -1, vehicleTypeId = -1;
    private Bundle bundle;
    ActionBar actionBar;
    private Toolbar mToolbar;
    private ImageView mIvCarImage;
    private TextView mTvCarTitle, mTvCarId, mTvDriver, mTvCoUser;
    private String modelString = "", color = "";
    private LinearLayout mLayoutDriver, mLayoutCoUser;

    private void findViews() {
        progressDialog = new ProgressDialog(VehicleDetailsActivity.this);
        myDB = MyDatabaseManager.getInstance(getApplicationContext());

        sharedPreferences = getSharedPreferences("my_parking", Context.MODE_PRIVATE);

        // Kept for the activity's lifetime and read again on every resume, so the header, the
        // grids and the edit extras all derive from these same values.
        bundle = getIntent().getExtras();

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.colorTxtGreen));
        mIvCarImage = findViewById(R.id.iv_car_image);
        mTvCarTitle = findViewById(R.id.tv_car_title);
        mTvCarId = findViewById(R.id.tv_car_id);

        mLayoutDriver = findViewById(R.id.layout_driver);
        mTvDriver = findViewById(R.id.tv_driver);
        mRecycleViewDriver = findViewById(R.id.recycle_view_driver);

        mLayoutCoUser = findViewById(R.id.layout_co_user);
        mTvCoUser = findViewById(R.id.tv_co_user);
        mRecycleViewCoUser = findViewById(R.id.recycle_view_co_user);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Must run before the request is built, because it sets vehicleId from the extras;
        // reversing the order would send the default -1 on the first resume.
        generateDriverCouser();

        HashMap<String, String> postParam = new HashMap<>();
        postParam.put("vehicle_id", String.valueOf(vehicleId));

        GetCoUserListForVehicle getCoUserListForVehicle = new GetCoUserListForVehicle(
                VehicleDetailsActivity.this,
                postParam
        );
        // The listener is assigned before parseData so that the Success or Failed callback reaches
        // this activity.
        getCoUserListForVehicle.dataSendListenerWith2Method = this;
        getCoUserListForVehicle.parseData();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps a showing dialog from staying attached to a window that is going
        // to the background.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_details);

        // findViews must come before setSupportActionBar because it assigns mToolbar; actionBar is
        // captured below so that generateDriverCouser, which runs later in onResume, can set the
        // title.
        findViews();

        setSupportActionBar(mToolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    private void showLog(String message) {
    }

    /**
     * Does nothing when the activity was started without extras, leaving the header, the image and
     * both grids unset. Otherwise the database is opened only around the brand lookup and closed
     * before the two grid builders, which open and close it themselves.
     */
    private void generateDriverCouser() {
        if (bundle != null) {
            myDB.open();
            showLog("AVA vehicletype_id " + vehicleTypeId);
            flag = bundle.getInt("flag");
            vehicleId = bundle.getInt("id");
            userId = bundle.getInt("user_id");
            vehicleTypeId = bundle.getInt("vehicletype_id");
            vehicleBrandId = bundle.getInt("brand_id");
            vehicleModelId = bundle.getInt("model_id");
            regNo = bundle.getString("reg_no");
            photo = bundle.getString("photo");
            // The two-argument getString falls back to an empty string, so these two fields never
            // hold null; regNo and photo have no default and may be null.
            modelString = bundle.getString("vehiclemodel_string", "");
            color = bundle.getString("color", "");

            showLog("AVA vehicletype_id " + vehicleTypeId);
            // The title is the brand name looked up by brand id, a space, then the model text; for
            // model "City" it reads as the brand name followed by " City", shown in capitals.
            mTvCarTitle.setText(myDB.getVehicleBrand(vehicleBrandId) + " " + modelString);
            mTvCarTitle.setAllCaps(true);
            mTvCarId.setText(regNo);

            // Three cases fall back to the bundled car drawable: no photo extra, the literal text
            // "null", or an empty string. Any other value is appended as a file name to the image
            // server path.
            if (bundle.getString("photo") == null || bundle.getString("photo").equals("null") || bundle.getString("photo").equals("")) {
                mIvCarImage.setImageResource(R.drawable.ic_car_preview);
            } else {
                // The same drawable is used as the placeholder while loading and as the error
                // image, so a failed download looks like the no-photo case.
                RequestOptions options = new RequestOptions()
                        .transforms(new FitCenter())
                        .placeholder(R.drawable.ic_car_preview)
                        .error(R.drawable.ic_car_preview)
                        .priority(Priority.HIGH);
                Glide.with(VehicleDetailsActivity.this)
                        .load("http://images.example/vehicleImage/" + bundle.getString("photo"))
                        .apply(options)
                        .into(mIvCarImage);
            }

            if (actionBar != null)
                actionBar.setTitle("Vehicle Details");

            myDB.close();

            generateRecyclerViewForDriver();

            generateRecyclerViewForCoUser();
        }
    }

    /**
     * Starts the intent after a 100 ms delay through a Handler. CLEAR_TOP means that if the target
     * already runs in this task, the activities above it are cleared instead of a copy being
     * stacked on top.
     */
    private void myStartActivity(final Intent myIntent) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            }
        }, 100);
    }

    /**
     * The list field is cleared and refilled in place rather than replaced, because the adapter
     * was built around this same list object. The first call creates the adapter and a
     * three-column grid; later calls only notify the change.
     */
    public void generateRecyclerViewForDriver() {

        showLog("VehicleID:" + vehicleId);

        myDB.open();
        driverObjectArrayList.clear();
        driverObjectArrayList.addAll(myDB.getMyVehicleDriverList(vehicleId));
        myDB.close();


        if (driverAdapter == null) {
            driverAdapter = new DriverAdapter(VehicleDetailsActivity.this, driverObjectArrayList, vehicleId);
            GridLayoutManager mLayoutManager = new GridLayoutManager(VehicleDetailsActivity.this, 3);
            mRecycleViewDriver.setLayoutManager(mLayoutManager);
            mRecycleViewDriver.setItemAnimator(new DefaultItemAnimator());
            mRecycleViewDriver.setAdapter(driverAdapter);
            mRecycleViewDriver.setNestedScrollingEnabled(true);
        } else {
            driverAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Follows the same steps as the driver grid, for co-users; an empty database result leaves an
     * empty grid.
     */
    public void generateRecyclerViewForCoUser() {
        myDB.open();
        coUserObjectArrayList.clear();
        coUserObjectArrayList.addAll(myDB.getMyVehicleCoUserList(vehicleId));
        myDB.close();

        if (coUserAdapter == null) {
            coUserAdapter = new CoUserAdapter(VehicleDetailsActivity.this, coUserObjectArrayList, vehicleId);
            GridLayoutManager mLayoutManager = new GridLayoutManager(VehicleDetailsActivity.this, 3);
            mRecycleViewCoUser.setLayoutManager(mLayoutManager);
            mRecycleViewCoUser.setItemAnimator(new DefaultItemAnimator());
            mRecycleViewCoUser.setAdapter(coUserAdapter);
            mRecycleViewCoUser.setNestedScrollingEnabled(true);
        } else {
            showLog("No Co-User Exist");
            coUserAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_edit:
                attemptEditVehicle();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Repacks every extra this screen read, with flag 2 in place of the received flag, so
     * AddEditVehicleActivity opens on the same vehicle; it starts through myStartActivity, after
     * the 100 ms delay.
     */
    private void attemptEditVehicle() {
        Bundle bundle = new Bundle();
        bundle.putInt("flag", 2);
        bundle.putInt("id", vehicleId);
        bundle.putInt("user_id", userId);
        bundle.putInt("vehicletype_id", vehicleTypeId);
        bundle.putInt("brand_id", vehicleBrandId);
        bundle.putInt("model_id", vehicleModelId);
        bundle.putString("reg_no", regNo);
        bundle.putString("photo", photo);
        bundle.putString("vehiclemodel_string", modelString);
        bundle.putString("color", color);
        Intent intent = new Intent(VehicleDetailsActivity.this, AddEditVehicleActivity.class);
        intent.putExtras(bundle);
        myStartActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows the text with a single Ok button that cancels the dialog; because it is cancelable,
     * the back key closes it too.
     */
    private void buildAlertInvalid(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VehicleDetailsActivity.this);
        builder.setTitle("Alert!!");
        builder
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void Success() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        generateRecyclerViewForDriver();

        generateRecyclerViewForCoUser();
    }

    @Override
    public void Failed(final int errorCode, String errorMessage) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (errorCode == 111) {
            buildAlertInvalid(errorMessage);
        }
        if (errorCode == 2) {
            Intent intent = new Intent(VehicleDetailsActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

}
