/*
 * Lists either the user's drivers or their co-users from the local database, chosen by the
 * listType argument. It asks the shared co-user sync to refresh from "user/couserlist" on resume
 * and on pull-to-refresh. listType is read once, when the view is built, and decides the toolbar
 * title, which database query fills the list, which list Success reloads and which flag the add
 * action sends. The sync reports back through Success or Failed, and on success the list of the
 * current type is reread from the database.
 */
package com.dradetro.user.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.dradetro.user.AddEditCoUserDriverActivity;
import com.dradetro.user.R;
import com.dradetro.user.adapter.DriverListAdapter;
import com.dradetro.user.listener.DataSendListener;
import com.dradetro.user.object.MyUsersObject;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.volley.GetCoUserListSync;

import java.util.ArrayList;
import java.util.HashMap;

public class DriverCouserListFragment extends Fragment implements DataSendListener {
    public static final String TAG = "DriverOrCoUserListFragment";

    private ArrayList<MyUsersObject> arrayList = new ArrayList<>();
    private Context context;
    private DriverListAdapter adapter;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private MyDatabaseManager myDB;
    private Bundle bundle;
    private int flag = 0;
    private int listType;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    Toolbar toolbar;
    private SwipeRefreshLayout swipeRefresh;

    public int vehicleId = -1;
    private int coUserId=-1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        GetCoUserListSync getCoUserListSync = GetCoUserListSync.getInstance(context);
        // Points the sync's single listener field at this fragment before the request, so the
        // answer comes to Success or Failed here. The same endpoint serves both list types.
        getCoUserListSync.dataSendListener = this;
        getCoUserListSync.parseData("user/couserlist");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sync outlives this screen, so a late answer must not reach the destroyed one.
        GetCoUserListSync getCoUserListSync = GetCoUserListSync.getInstance(context);
        // Clears the field only if it still points here, so a listener set by another screen since
        // then is kept.
        if (getCoUserListSync.dataSendListener == this) getCoUserListSync.dataSendListener = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driver_couser_list, container, false);
        // The toolbar belongs to the activity. It is looked up here, before
        // generateDriverCousreList sets its title.
        toolbar = getActivity().findViewById(R.id.toolbar);
        setHasOptionsMenu(true);


        // Uses the context kept by onAttach. Preferences supply the user id that both list queries
        // use.
        myDB = MyDatabaseManager.getInstance(context);
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        bundle = this.getArguments();
        progressDialog = new ProgressDialog(context);
        recyclerView = view.findViewById(R.id.recycle_view);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        // Repeats the onResume request; Success or Failed stops the spinner.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                HashMap<String, Object> jsonParamsMap = new HashMap<>();
                GetCoUserListSync getCoUserListSync = GetCoUserListSync.getInstance(context);
                getCoUserListSync.dataSendListener = DriverCouserListFragment.this;
                getCoUserListSync.parseData("user/couserlist");

            }
        });
        generateDriverCousreList();
        return view;
    }


    /**
     * With no arguments, or a listType other than 14 or 15, no list is built and the recycler gets
     * no adapter. listType then stays 0, so Success rebuilds nothing and the add action sends no
     * flag.
     */
    private void generateDriverCousreList() {

        if (bundle != null) {
            // 14 = driver list, 15 = co-user list
            listType = bundle.getInt("listType", 0);
            if (listType == 14) {
                // findViewById returns null when the activity has no such view, so the title is
                // set only if the toolbar was found.
                if (toolbar != null)
                    toolbar.setTitle("Driver List");
            } else if (listType == 15) {
                if (toolbar != null)
                    toolbar.setTitle("CoUser List");
            }
            if (listType == 14) {
                generateRecyclerViewForDriver();
            } else if (listType == 15) {
                generateRecyclerViewForCoUser();
            }
        }


    }


    /**
     * The driver and co-user builders share arrayList and adapter. The adapter is created once for
     * each view with the listType of the time, so the type must not change while the fragment
     * lives.
     */
    private void generateRecyclerViewForDriver() {

        myDB.open();
        arrayList.clear();
        // User id comes from preferences, 0 when absent. The list is refilled in place because the
        // adapter holds this same object.
        arrayList.addAll(myDB.getAllDriverList(sharedPreferences.getInt("user_id", 0)));
        myDB.close();
        if (recyclerView.getAdapter() == null) {
            // listType and flag are handed to the adapter only here, when it is created.
            adapter = new DriverListAdapter(context, arrayList, listType, flag);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(true);
        } else {
            showLog(arrayList.toString());
            adapter.notifyDataSetChanged();
        }
    }

    private void generateRecyclerViewForCoUser() {
        myDB.open();
        arrayList.clear();
        arrayList.addAll(myDB.getAllCoUserList(sharedPreferences.getInt("user_id", 0)));
        myDB.close();
        if (recyclerView.getAdapter() == null) {
            adapter = new DriverListAdapter(context, arrayList, listType, flag);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the add action, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_add, menu);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add:
                Bundle bundle = new Bundle();
                // Passes flag 4 for the driver list and 3 for the co-user list to
                // AddEditCoUserDriverActivity. For any other listType the bundle goes out empty.
                if (listType == 14) {
                    bundle.putInt("flag", 4);
                } else if (listType == 15) {
                    bundle.putInt("flag", 3);
                }
                Intent intent = new Intent(context, AddEditCoUserDriverActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void Success(boolean isUpdate) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Reloads from the database only when the sync reports an update, choosing the query by
        // listType as generateDriverCousreList does. The spinner stops either way.
        if (isUpdate)
        {
            showLog("refreshed :"+listType);

            if (listType == 14) {
                generateRecyclerViewForDriver();
            } else if (listType == 15) {
                generateRecyclerViewForCoUser();
            }

        }
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void Failed(int code, String message) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // Only code 111 shows the server message in an alert; other codes just stop the spinner.
        if (code == 111) {
            buildAlertInvalid(message);
        }
        swipeRefresh.setRefreshing(false);
    }

    private void buildAlertInvalid(String Message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Alert!!");
        builder.setMessage(Message)
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showLog(String message) {
    }
}
