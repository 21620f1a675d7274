package com.dradetro.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dradetro.user.adapter.VehicleDriverCouserAdapter;
import com.dradetro.user.listener.DataSendListener;
import com.dradetro.user.object.UsersObject;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.util.RecyclerTouchListener;
import com.dradetro.user.volley.GetVehicleChauffeursSync;

import java.util.ArrayList;

/**
 * Picks the chauffeur of a booking among the people who may drive the vehicle given as
 * "vehicleId": its owner and the users linked to it. The current "chauffeurId" is ticked, and a
 * tap returns the chosen id under "chauffeurId". The add action links another driver to the
 * vehicle.
 */
public class ChauffeursSelectionActivity extends AppCompatActivity implements DataSendListener {

    public static final String TAG = "ChauffeursSelectionActivity";
    private ProgressDialog progressDialog;
    private SharedPreferences sharedPreferences;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MyDatabaseManager myDB;
    private VehicleDriverCouserAdapter adapter;
    private Toolbar mToolbar;
    private Bundle bundle;
    private ArrayList<UsersObject> arrayList = new ArrayList<>();
    private int vehicleId = -1, chauffeurId = -1, chauffeurIdSelected = -1;

    private ActionBar actionBar;

    @Override
    public void onResume() {
        super.onResume();

        // The local list is shown first. The server sync that follows rebuilds the list in Success
        // only when the server had data.
        generateRecyclerView();

        GetVehicleChauffeursSync getVehicleChauffeursSync = GetVehicleChauffeursSync.getInstance(getApplicationContext());
        getVehicleChauffeursSync.dataSendListener = ChauffeursSelectionActivity.this;
        getVehicleChauffeursSync.parseData("vehicle/chauffeurlist");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared instance outlives this screen, so it stops calling back here.
        GetVehicleChauffeursSync getVehicleChauffeursSync = GetVehicleChauffeursSync.getInstance(getApplicationContext());
        if (getVehicleChauffeursSync.dataSendListener == this) {
            getVehicleChauffeursSync.dataSendListener = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_list_for_selection);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.colorTxtGreen));
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Select Chauffeur");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressDialog = new ProgressDialog(ChauffeursSelectionActivity.this);
        myDB = MyDatabaseManager.getInstance(getApplicationContext());

        sharedPreferences = getSharedPreferences("my_parking", Context.MODE_PRIVATE);

        bundle = getIntent().getExtras();
        if (bundle != null) {
            vehicleId = bundle.getInt("vehicleId", -1);
            // Defaults to -1 when the caller has no chauffeur yet, which ticks no row.
            chauffeurIdSelected = bundle.getInt("chauffeurId", -1);
        }

        recyclerView = findViewById(R.id.recycle_view);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GetVehicleChauffeursSync getVehicleChauffeursSync = GetVehicleChauffeursSync.getInstance(ChauffeursSelectionActivity.this.getApplicationContext());
                getVehicleChauffeursSync.dataSendListener = ChauffeursSelectionActivity.this;
                getVehicleChauffeursSync.parseData("vehicle/chauffeurlist");
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Uncheck every checked row before checking the tapped one, so at most one row is
                // ever checked.
                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.get(i).isChecked()) {
                        UsersObject object = arrayList.get(i);
                        object.setChecked(false);
                        arrayList.set(i, object);
                        adapter.notifyItemChanged(i);
                    }
                }

                UsersObject object = arrayList.get(position);
                object.setChecked(true);
                arrayList.set(position, object);
                adapter.notifyItemChanged(position);

                chauffeurId = arrayList.get(position).getId();
                attemptAddChauffeurForBooking();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    private void showLog(String message) {
    }

    private void generateRecyclerView() {
        myDB.open();

        arrayList.clear();
        arrayList.addAll(myDB.getAllMyVehicleDriverCoUserList(vehicleId));

        myDB.close();

        // The list is refilled in place because the adapter holds this ArrayList.
        if (adapter == null) {
            adapter = new VehicleDriverCouserAdapter(ChauffeursSelectionActivity.this, arrayList, chauffeurIdSelected, vehicleId);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(ChauffeursSelectionActivity.this);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(true);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same result as DriverOrCoUserListActivity.attemptAddChauffeurForBooking: the id goes back
     * under "chauffeurId" with RESULT_OK.
     */
    private void attemptAddChauffeurForBooking() {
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
            bundle.putInt("chauffeurId", chauffeurId);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);

            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_add:
                attemptAddDriver();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the driver list in "add driver to this vehicle" mode, with the extras DriverAdapter's
     * add row sends. The new driver shows here on resume.
     */
    private void attemptAddDriver() {
        Bundle bundle = new Bundle();
        bundle.putInt("listType", 14);
        bundle.putInt("flag", 4);
        bundle.putInt("vehicleId", vehicleId);

        Intent intent = new Intent(ChauffeursSelectionActivity.this, DriverOrCoUserListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void Success(boolean dataExistOnServer) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // When the server reports no data, the current list is left unchanged.
        if (dataExistOnServer) {
            generateRecyclerView();
        }

        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void Failed(final int errorCode, String errorMessage) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        swipeRefreshLayout.setRefreshing(false);
        if (errorCode == 111) {
            buildAlertInvalid(errorMessage);
            return;
        }
        if (errorCode == 2) {
            // Clears the whole task and makes login its new root.
            Intent intent = new Intent(ChauffeursSelectionActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void buildAlertInvalid(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChauffeursSelectionActivity.this);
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
}
