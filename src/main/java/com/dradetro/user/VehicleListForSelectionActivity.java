/*
 * Lists the vehicles linked to the stored user, read from the local database, and in selection
 * mode lets one be picked and returned to the caller. Each onResume reloads the list locally, then
 * starts a server sync through a shared GetVehicleListSync instance with this activity as
 * listener; swipe-to-refresh starts the same sync. Success redraws the list only when the server
 * reported data, Failed shows an alert or sends the user to login, and the add menu opens the
 * add/edit screen.
 */
package com.dradetro.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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

import com.dradetro.user.adapter.VehicleListAdapter;
import com.dradetro.user.listener.DataSendListener;
import com.dradetro.user.object.MyVehicleListObject;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.util.RecyclerTouchListener;
import com.dradetro.user.util.VerticalSpaceItemDecoration;
import com.dradetro.user.volley.GetVehicleListSync;

import java.util.ArrayList;

public class VehicleListForSelectionActivity extends AppCompatActivity implements DataSendListener {

    public static final String TAG = "VehicleListForSelectionActivity";
    private ProgressDialog progressDialog;
    private SharedPreferences sharedPreferences;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MyDatabaseManager myDB;
    private VehicleListAdapter adapter;
    private SharedPreferences.Editor editor;
    private Toolbar mToolbar;
    private Bundle bundle;
    private ArrayList<MyVehicleListObject> arrayList = new ArrayList<>();
    /**
     * flag is 7 in selection mode and 0 otherwise. vehicleIdSelected is the caller's preselected
     * id, -1 when none was given, and vehicleId holds the tapped row's id.
     */
    private int flag = 0, vehicleId = -1, vehicleIdSelected = -1;

    private ActionBar actionBar;

    @Override
    public void onResume() {
        myDB = MyDatabaseManager.getInstance(getApplicationContext());
        super.onResume();

        generateVehicleList();

        // The local data is shown first and the sync runs after it, so the list appears before the
        // network answers. The listener is reassigned on every resume because the instance is
        // shared.
        GetVehicleListSync getVehicleListSync = GetVehicleListSync.getInstance(getApplicationContext());
        getVehicleListSync.dataSendListener = VehicleListForSelectionActivity.this;
        getVehicleListSync.parseData("vehicle/list");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared instance outlives this screen, so it stops calling back here.
        GetVehicleListSync getVehicleListSync = GetVehicleListSync.getInstance(getApplicationContext());
        // The listener is cleared only if it still points here, so one that another screen set
        // later is left in place.
        if (getVehicleListSync.dataSendListener == this) {
            getVehicleListSync.dataSendListener = null;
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
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressDialog = new ProgressDialog(VehicleListForSelectionActivity.this);
        myDB = MyDatabaseManager.getInstance(getApplicationContext());

        sharedPreferences = getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        bundle = getIntent().getExtras();

        recyclerView = findViewById(R.id.recycle_view);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);

        // A pull repeats the onResume sync; the spinner is stopped in Success or Failed.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GetVehicleListSync getVehicleListSync = GetVehicleListSync.getInstance(VehicleListForSelectionActivity.this.getApplicationContext());
                getVehicleListSync.dataSendListener = VehicleListForSelectionActivity.this;
                getVehicleListSync.parseData("vehicle/list");
            }
        });

    }

    private void showLog(String message) {
    }

    /**
     * Without extras nothing is loaded and no title is set. Flag 7 turns on selection mode, where
     * rows become tappable and a tap returns the choice; any other flag shows a plain list and
     * resets flag to 0.
     */
    private void generateVehicleList() {
        if (bundle != null) {
            if (bundle.getInt("flag") == 7) {
                flag = bundle.getInt("flag");
                vehicleIdSelected = bundle.getInt("vehicleId", -1);

                // flag and vehicleIdSelected are set before this call because the adapter is
                // constructed with them the first time; later calls reuse that adapter and pass it
                // no new values.
                generateRecyclerView();

                if (actionBar != null)
                    actionBar.setTitle("Select Vehicle");

                recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {
                        // Unchecks every checked row before checking the tapped one, so one row is
                        // left checked. For example, with rows 0 and 2 checked, tapping row 1
                        // leaves only row 1 checked.
                        for (int i = 0; i < arrayList.size(); i++) {
                            if (arrayList.get(i).isChecked()) {
                                MyVehicleListObject object = arrayList.get(i);
                                object.setChecked(false);
                                arrayList.set(i, object);
                                adapter.notifyItemChanged(i);
                            }
                        }

                        MyVehicleListObject object = arrayList.get(position);
                        object.setChecked(true);
                        arrayList.set(position, object);
                        adapter.notifyItemChanged(position);

                        vehicleId = arrayList.get(position).getId();
                        attemptAddCarForBooking();
                    }

                    private void attemptAddCarForBooking() {
                        boolean cancel = false;

                        // Only a row whose own id is -1 reaches the toast; the empty cancel branch
                        // then keeps the screen open.
                        if (vehicleId == -1) {
                            Toast.makeText(getApplicationContext(), "Please Select Vehicle", Toast.LENGTH_SHORT).show();
                            cancel = true;
                        }
                        if (cancel) {

                        } else {
                            showLog("TEST " + vehicleId);
                            // The chosen id goes back with RESULT_OK under the same "vehicleId"
                            // key the caller uses to preselect, and finish closes the screen.
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putInt("vehicleId", vehicleId);
                            intent.putExtras(bundle);
                            setResult(Activity.RESULT_OK, intent);

                            finish();
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }

                }));
            } else {
                flag = 0;

                generateRecyclerView();

                if (actionBar != null)
                    actionBar.setTitle("Vehicle List");
            }

        }
    }

    private void generateRecyclerView() {
        myDB.open();

        arrayList.clear();
        // The vehicles belong to the user id saved under "user_id" in the my_parking preferences,
        // or to 0 if none was saved. The list is refilled in place because the adapter holds this
        // same list.
        arrayList.addAll(myDB.getAllMyAssociatedVehicleList(sharedPreferences.getInt("user_id", 0)));

        myDB.close();

        if (adapter == null) {
            adapter = new VehicleListAdapter(VehicleListForSelectionActivity.this, arrayList, flag, vehicleIdSelected);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(VehicleListForSelectionActivity.this);
            recyclerView.setLayoutManager(mLayoutManager);
            // getDimension already returns pixels: 1dp is 2 px on a density-2 screen.
            int spacingInPixels = (int) getResources().getDimension(R.dimen.size_1dp);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(VehicleListForSelectionActivity.this, spacingInPixels));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(true);
        } else {
            adapter.notifyDataSetChanged();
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
                attemptAddVehicle();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens AddEditVehicleActivity with only flag 1 and no vehicle extras, and starts it at once
     * rather than through the delayed myStartActivity.
     */
    private void attemptAddVehicle() {
        Bundle bundle = new Bundle();
        bundle.putInt("flag", 1);

        Intent intent = new Intent(VehicleListForSelectionActivity.this, AddEditVehicleActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void Success(boolean dataExistOnServer) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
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
        // The refresh indicator is stopped before the 111 branch returns.
        swipeRefreshLayout.setRefreshing(false);
        if (errorCode == 111) {
            buildAlertInvalid(errorMessage);
            return;
        }
        // Clearing the task and starting login in a new task means back cannot return here; codes
        // other than 111 and 2 only stop the dialog and the spinner.
        if (errorCode == 2) {
            Intent intent = new Intent(VehicleListForSelectionActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Posts the start to a new Handler so it runs after 100 ms, with CLEAR_TOP added just before
     * launch.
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
     * Shows the text with a single Ok button that cancels the dialog; because it is cancelable,
     * the back key closes it too.
     */
    private void buildAlertInvalid(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VehicleListForSelectionActivity.this);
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
