/*
 * Lists the signed-in user's complaint reports from the local database in a swipe-to-refresh
 * RecyclerView. Each onResume redraws the list from the database, then asks the shared
 * GetComplainListSync instance to fetch "complain/lists", with this fragment registered as its
 * DataSendListener. Success(true) reloads the list from the database, and both callbacks stop the
 * refresh spinner. Tapping a row makes it the only checked row and opens ReportDetailsActivity
 * with its id. The add menu item opens AddReportActivity. onCreateView runs before onResume, which
 * matters because generateReportListRecyclerView needs myDB, sharedPreferences and the
 * RecyclerView set up there.
 */
package com.dradetro.user.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dradetro.user.AddReportActivity;
import com.dradetro.user.R;
import com.dradetro.user.ReportDetailsActivity;
import com.dradetro.user.adapter.ComplainListAdapter;
import com.dradetro.user.listener.DataSendListener;
import com.dradetro.user.object.ComplainObject;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.util.RecyclerTouchListener;
import com.dradetro.user.util.VerticalSpaceItemDecoration;
import com.dradetro.user.volley.GetComplainListSync;

import java.util.ArrayList;

public class ReportListFragment extends Fragment implements DataSendListener {

    public static final String TAG = "SpotBookingListFragment";

    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog progressDialog;

    private RecyclerView recyclerViewBooking;
    /**
     * Never reassigned: generateReportListRecyclerView clears and refills this object, and the
     * same object is handed to the adapter once.
     */
    private ArrayList<ComplainObject> arrayList = new ArrayList<>();
    private ComplainListAdapter adapter;

    private MyDatabaseManager myDB;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private Context context;
    private View mView;
    private Bundle bundle;
    /**
     * Stays -1 until a row is tapped, then holds that row's id.
     */
    private int complainId = -1;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept because the database, preferences, dialogs, intents and sync singleton all need a
        // Context before or outside the view's lifetime.
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the local rows at once; the request below can refresh them later through Success.
        generateReportListRecyclerView();
        GetComplainListSync getComplainListSync = GetComplainListSync.getInstance(context);
        // The singleton holds a single listener, so the last fragment to register receives the
        // callbacks; onDestroy clears it only if it is still this one.
        getComplainListSync.dataSendListener = this;
        getComplainListSync.parseData("complain/lists");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sync outlives this screen, so a late answer must not reach the destroyed one.
        GetComplainListSync getComplainListSync = GetComplainListSync.getInstance(context);
        if (getComplainListSync.dataSendListener == this) getComplainListSync.dataSendListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_report_list, container, false);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        ((Toolbar) getActivity().findViewById(R.id.toolbar)).setTitle("Report List");

        myDB = MyDatabaseManager.getInstance(context);
        // "user_id" is read from these preferences on every reload.
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        progressDialog = new ProgressDialog(context);

        recyclerViewBooking = mView.findViewById(R.id.recycle_view);
        swipeRefreshLayout = mView.findViewById(R.id.swipe_refresh);
        // On a freshly inflated view the RecyclerView has no adapter yet, so this call installs
        // it.
        generateReportListRecyclerView();

        recyclerViewBooking.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerViewBooking, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Clears every row currently checked, so at most the tapped row stays checked;
                // only rows that changed are redrawn.
                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.get(i).isChecked()) {
                        ComplainObject complainObject = arrayList.get(i);
                        complainObject.setChecked(false);
                        arrayList.set(i, complainObject);
                        adapter.notifyItemChanged(i);
                    }
                }

                // The position comes from RecyclerTouchListener and is used directly as an index
                // into arrayList.
                ComplainObject complainObject = arrayList.get(position);
                complainObject.setChecked(true);
                arrayList.set(position, complainObject);
                adapter.notifyItemChanged(position);
                complainId = arrayList.get(position).getId();
                showLog("complainId " + complainId);
                // attemptShowDetails reads the id from the list again rather than from complainId.
                attemptShowDetails(position);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // Pull-to-refresh repeats the onResume request and re-registers this fragment, because
        // another screen may have taken the listener slot. The spinner stops in Success or Failed.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            GetComplainListSync getComplainListSync = GetComplainListSync.getInstance(context);
            getComplainListSync.dataSendListener = this;
            getComplainListSync.parseData("complain/lists");
        });

        return mView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu so only menu_add's items are shown while this fragment
        // is active.
        menu.clear();
        inflater.inflate(R.menu.menu_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add:
                Intent intent = new Intent(context, AddReportActivity.class);
                Bundle bundle = new Bundle();
                // Sent as an extra with startActivity, so no result comes back to this fragment.
                bundle.putInt("requestCode", 209);
                intent.putExtras(bundle);
                startActivity(intent);
                return true;

            // Reports the home item as handled, so super is not called for it.
            case android.R.id.home:
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Refills arrayList in place from the database. Only the first call on a view sets up the
     * adapter, layout manager and decoration; later calls just notify, so none of them is added
     * twice.
     */
    private void generateReportListRecyclerView() {
        myDB.open();
        arrayList.clear();
        // The user id falls back to 0 when "user_id" is missing.
        arrayList.addAll(myDB.getAllComplainList(sharedPreferences.getInt("user_id", 0)));
        myDB.close();

        if (recyclerViewBooking.getAdapter() == null) {
            adapter = new ComplainListAdapter(context, arrayList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerViewBooking.setLayoutManager(layoutManager);

            Resources resources = getResources();
            // getDimension returns pixels as a float, and the cast truncates. For example, 1dp at
            // density 2.625 gives 2.625f, so the spacing becomes 2 pixels.
            int offsetPixels = (int) resources.getDimension(R.dimen.size_1dp);

            VerticalSpaceItemDecoration decoration = new VerticalSpaceItemDecoration(context, offsetPixels);
            recyclerViewBooking.addItemDecoration(decoration);

            recyclerViewBooking.setItemAnimator(new DefaultItemAnimator());

            recyclerViewBooking.setAdapter(adapter);
            recyclerViewBooking.setNestedScrollingEnabled(true);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void Success(boolean reload) {

        // Dismisses only a dialog that is showing, so a callback with no dialog open does nothing
        // here.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // With reload false the list is left as it is; only the spinner is stopped.
        if (reload) {
            generateReportListRecyclerView();
        }

        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void Failed(int code, String message) {

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // Only code 111 shows an alert with the given message; any other failure just stops the
        // spinner.
        if (code == 111) {
            buildAlertInvalid(message);
        }

        swipeRefreshLayout.setRefreshing(false);
    }

    private void attemptShowDetails(int position) {

        Intent intent = new Intent(context, ReportDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("requestCode", 204);
        // The id comes from the row at the tapped position.
        bundle.putInt("complainId", arrayList.get(position).getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void buildAlertInvalid(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Alert!!");
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Cancelling closes the alert; nothing else happens on Ok.
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showLog(String message) {
    }
}
