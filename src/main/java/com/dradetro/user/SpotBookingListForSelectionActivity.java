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
import android.view.MenuItem;
import android.view.View;

import com.dradetro.user.adapter.BookingListAdapter;
import com.dradetro.user.listener.DataSendListener;
import com.dradetro.user.object.BookingObject;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.util.RecyclerTouchListener;
import com.dradetro.user.util.VerticalSpaceItemDecoration;
import com.dradetro.user.volley.GetBookingListSync;

import java.util.ArrayList;

/**
 * Lists the user's bookings that have no report yet, for the report form. A tap returns the
 * chosen booking's id under "bookingId".
 */
public class SpotBookingListForSelectionActivity extends AppCompatActivity implements DataSendListener {

    public static final String TAG = "SpotBookingListForSelectionActivity";
    private ProgressDialog progressDialog;
    private SharedPreferences sharedPreferences;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MyDatabaseManager myDB;
    private BookingListAdapter adapter;
    private Toolbar mToolbar;
    private ArrayList<BookingObject> arrayList = new ArrayList<>();
    private int bookingId = -1;

    private ActionBar actionBar;

    @Override
    public void onResume() {
        super.onResume();

        // The local list is shown first. The server sync that follows rebuilds the list in Success
        // only when the server had data.
        generateRecyclerView();

        GetBookingListSync getBookingListSync = GetBookingListSync.getInstance(getApplicationContext());
        getBookingListSync.dataSendListener = SpotBookingListForSelectionActivity.this;
        getBookingListSync.parseData("parkingspot/bookinglist");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared instance outlives this screen, so it stops calling back here.
        GetBookingListSync getBookingListSync = GetBookingListSync.getInstance(getApplicationContext());
        if (getBookingListSync.dataSendListener == this) {
            getBookingListSync.dataSendListener = null;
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
            actionBar.setTitle("Select Booking");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressDialog = new ProgressDialog(SpotBookingListForSelectionActivity.this);
        myDB = MyDatabaseManager.getInstance(getApplicationContext());

        sharedPreferences = getSharedPreferences("my_parking", Context.MODE_PRIVATE);

        recyclerView = findViewById(R.id.recycle_view);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GetBookingListSync getBookingListSync = GetBookingListSync.getInstance(SpotBookingListForSelectionActivity.this.getApplicationContext());
                getBookingListSync.dataSendListener = SpotBookingListForSelectionActivity.this;
                getBookingListSync.parseData("parkingspot/bookinglist");
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                bookingId = arrayList.get(position).getId();
                attemptSelectBooking();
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
        // Falls back to user id 0 when the preference has not been stored.
        arrayList.addAll(myDB.getAllNotComplainBookingList(sharedPreferences.getInt("user_id", 0)));

        myDB.close();

        // The list is refilled in place because the adapter holds this ArrayList. Flag 333 hides
        // the directions and repeat actions and turns the row's own taps off.
        if (adapter == null) {
            adapter = new BookingListAdapter(SpotBookingListForSelectionActivity.this, arrayList, 333);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(SpotBookingListForSelectionActivity.this);
            recyclerView.setLayoutManager(mLayoutManager);
            int spacingInPixels = (int) getResources().getDimension(R.dimen.size_1dp);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(SpotBookingListForSelectionActivity.this, spacingInPixels));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(true);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void attemptSelectBooking() {
        showLog("TEST " + bookingId);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("bookingId", bookingId);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);

        finish();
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
            Intent intent = new Intent(SpotBookingListForSelectionActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void buildAlertInvalid(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SpotBookingListForSelectionActivity.this);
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
