/*
 * Shows the user's vehicles from the local database and asks the shared vehicle sync for
 * "vehicle/list" on resume and on pull-to-refresh. generateRecyclerView is the one place the list
 * is read. onCreateView, onResume and a successful sync all call it, and it refills the same
 * arrayList the adapter holds. Failures stop the refresh spinner and show an alert for code 111.
 */
package com.dradetro.user.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradetro.user.R;
import com.dradetro.user.adapter.VehicleListAdapter;
import com.dradetro.user.listener.DataSendListener;
import com.dradetro.user.object.MyVehicleListObject;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.util.VerticalSpaceItemDecoration;
import com.dradetro.user.volley.GetVehicleListSync;

import java.util.ArrayList;

public class MyCarFragment extends Fragment implements DataSendListener {
    public static final String TAG = "MyCarFragment";
    private VehicleListAdapter adapter;
    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private MyDatabaseManager myDB;
    private RecyclerView recyclerView;
    private ArrayList<MyVehicleListObject> arrayList ;
    private SwipeRefreshLayout swipeRefreshLayout;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is first reloaded from the local database, where an added or edited vehicle
        // already is: the sync's single listener field ends up pointing at the Others car page,
        // which resumes after this one, so this page's Success may never come.
        generateRecyclerView();
        GetVehicleListSync getVehicleListSync = GetVehicleListSync.getInstance(getContext());
        // Registers before the request, so the answer reaches Success or Failed here unless
        // another screen takes the field first.
        getVehicleListSync.dataSendListener = this;
        getVehicleListSync.parseData("vehicle/list");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sync outlives this screen, so a late answer must not reach the destroyed one.
        GetVehicleListSync getVehicleListSync = GetVehicleListSync.getInstance(getContext());
        // Clears the field only if it still points here, so another screen's listener is kept.
        if (getVehicleListSync.dataSendListener == this) getVehicleListSync.dataSendListener = null;
    }

    /**
     * The list is made in the constructor, so it lives with the fragment rather than its view; a
     * rebuilt view gets a new adapter over the same list.
     */
    public MyCarFragment() {
        arrayList=new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_my_car, container, false);
        // Preferences and the database helper must be set before the generateRecyclerView call
        // below, which uses both.
        sharedPreferences = getContext().getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        myDB = MyDatabaseManager.getInstance(getContext());

        recyclerView = view.findViewById(R.id.recycle_view);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GetVehicleListSync getVehicleListSync = GetVehicleListSync.getInstance(getContext());
                getVehicleListSync.dataSendListener = MyCarFragment.this;
                getVehicleListSync.parseData("vehicle/list");
            }
        });
        // On first show this load runs, then onResume loads again; the second call finds the
        // adapter already set and only notifies it.
        generateRecyclerView();
        return view;
    }



    @Override
    public void Success(boolean isSuccess) {
        // Only a reported success rereads the database; the spinner stops in both cases.
        if (isSuccess) {
            generateRecyclerView();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void Failed(int error_code, String message) {
        // Only code 111 shows an alert; other codes just stop the spinner.
        if (error_code == 111) {
            buildAlertInvalid(message);
        }
        swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * Reloads the vehicles of the stored user id, falling back to 0 when it is missing. The
     * adapter is set up on the first call on a view; later calls only notify it of the refilled
     * list.
     */
    private void generateRecyclerView() {
        showLog("generateRecyclerView");
        myDB.open();
        arrayList.clear();
        arrayList.addAll(myDB.getAllMyVehicleList(sharedPreferences.getInt("user_id",0)));
        myDB.close();
        if (recyclerView.getAdapter() == null) {
            adapter = new VehicleListAdapter(context, arrayList, 333, 0);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            // The gap between rows is 1dp converted to whole pixels.
            int spacingInPixels = (int) getResources().getDimension(R.dimen.size_1dp);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(context, spacingInPixels));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(true);
        } else {
            adapter.notifyDataSetChanged();
        }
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
