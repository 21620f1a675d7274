/*
 * Lists vehicles read from the local database for the stored user_id and refreshes them through
 * the shared GetVehicleListSync instance. onResume and a pull-to-refresh both point that
 * instance's dataSendListener at this fragment and request "vehicle/list", and the answer comes
 * back through Success or Failed. Success(true) re-reads the database into the list and redraws
 * it, while Failed shows an alert for status 111. The sync is one shared instance, so whichever
 * screen set dataSendListener last receives the answer, and onDestroy clears it only while it
 * still points here.
 */
package com.dradetro.user.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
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

/**
 * A simple {@link Fragment} subclass.
 */
public class OthersCarFragment extends Fragment implements DataSendListener {
    public static final String TAG = "OthersCarFragment";

    /**
     * Set in onAttach and used later for the adapter, layout manager, item spacing and alert
     * dialog. The lifecycle runs onAttach before onCreateView, so it is set by the time the list
     * is built.
     */
    private Context context;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private MyDatabaseManager myDB;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private VehicleListAdapter adapter;
    /**
     * Refilled in place with clear and addAll rather than replaced, so the instance handed to the
     * adapter on first setup is the one updated before notifyDataSetChanged.
     */
    private ArrayList<MyVehicleListObject> arrayList = new ArrayList<>();


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public OthersCarFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        GetVehicleListSync getVehicleListSync = GetVehicleListSync.getInstance(getContext());
        // The listener is set before parseData so the answer to this request is routed to this
        // fragment's Success or Failed.
        getVehicleListSync.dataSendListener = this;
        getVehicleListSync.parseData("vehicle/list");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sync outlives this screen, so a late answer must not reach the destroyed one.
        GetVehicleListSync getVehicleListSync = GetVehicleListSync.getInstance(getContext());
        if (getVehicleListSync.dataSendListener == this) getVehicleListSync.dataSendListener = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_others_car, container, false);
        // The preferences must exist before generateRecyclerView below, which reads user_id from
        // them.
        sharedPreferences = getContext().getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        myDB = MyDatabaseManager.getInstance(getContext());
        recyclerView = view.findViewById(R.id.recycle_view);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GetVehicleListSync getVehicleListSync = GetVehicleListSync.getInstance(getContext());
                getVehicleListSync.dataSendListener = OthersCarFragment.this;
                getVehicleListSync.parseData("vehicle/list");
            }
        });
        // Draws what the database already holds, so the list shows before the network answer
        // requested in onResume arrives.
        generateRecyclerView();
        return view;
    }

    @Override
    public void Success(boolean isTrue) {
        if(isTrue){
            generateRecyclerView();
        }
        // Runs for both outcomes, so the refresh spinner stops even when isTrue is false and the
        // list is left as it was.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void Failed(int statusCode, String message) {
        // 111: invalid token
        if (statusCode == 111) {
            buildAlertInvalid(message);
        }
        // Any other status code shows nothing; the spinner is just stopped.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void generateRecyclerView() {
        myDB.open();
        arrayList.clear();
        // user_id falls back to 0 when no user is stored. The database is opened around the query
        // and closed right after it.
        arrayList.addAll(myDB.getAllOthersVehicleList(sharedPreferences.getInt("user_id",0)));
        myDB.close();
        // Setup runs only once for each view. Adding the item decoration again on each reload would
        // stack the vertical spacing.
        if (recyclerView.getAdapter() == null) {
            adapter = new VehicleListAdapter(context, arrayList,444,0);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(linearLayoutManager);
            int space = (int) getResources().getDimension(R.dimen.size_1dp);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(context, space));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(true);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Shows msg in a cancelable dialog whose Ok button just cancels it. The dialog is built on the
     * context kept from onAttach.
     */
    private void buildAlertInvalid(String msg) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle("Alert!!");
        builder.setMessage(msg)
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        android.app.AlertDialog alert11 = builder.create();
        alert11.show();
    }
}
