/*
 * Shows spots from the local database whose getDistance is at most 1000, cheapest rate first.
 * onResume and pull-to-refresh send "parkingspot/spotlist" with the authentication value, the
 * stored api_token and today's date through the shared GetSpotListSync instance, whose
 * dataSendListener is pointed here. Success(true) rebuilds the list from the database, while
 * Failed stops the spinner and alerts on status 111. The saved position is read once in
 * onCreateView, which is why ParkingListBaseFragment rebuilds its pager after a search.
 */
package com.dradetro.user.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import com.dradetro.user.App;
import com.dradetro.user.R;
import com.dradetro.user.adapter.ParkingListLowestAdapter;
import com.dradetro.user.listener.DataSendListener;
import com.dradetro.user.object.ParkingSpotsObject;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.volley.GetSpotListSync;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class ParkingListLowestFragment extends Fragment implements DataSendListener {
    public static final String TAG = "ParkingListLowestFragment";

    /**
     * Set in onAttach. onCreateView uses it for the database manager, preferences and progress
     * dialog, so it relies on onAttach having run first, which the lifecycle ensures.
     */
    private Context context;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private MyDatabaseManager myDB;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressDialog progressDialog;
    private ParkingListLowestAdapter adapter;
    /**
     * Raw result of the database query, reassigned on each rebuild; it is not the list passed to
     * the adapter.
     */
    private ArrayList<ParkingSpotsObject> parkingSpotsObjectArrayList = new ArrayList<>();
    /**
     * Filtered and sorted subset that the adapter is built with; the same instance is kept for the
     * fragment's life.
     */
    private ArrayList<ParkingSpotsObject> parkingSpotsLowestObjectArrayList = new ArrayList<>();

    /**
     * Read from preferences once per view creation, so later changes to the saved position are not
     * seen until onCreateView runs again.
     */
    private String savedLatitude;
    private String savedLongitude;

   private View view;

    private String currentDate = "";


    public ParkingListLowestFragment() {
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
        // onCreateView has already formatted the date by the time the fragment resumes, so this
        // fills it only when it is still empty.
        if (currentDate.equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            currentDate = sdf.format(new Date());
            App.showLog("currentDate: "+currentDate);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("authentication", "YOUR_AUTHENTICATION_KEY");
        // api_token is sent as an empty string when none is stored.
        map.put("api_token", sharedPreferences.getString("api_token", ""));
        map.put("date", currentDate);
        GetSpotListSync getSpotListSync = GetSpotListSync.getInstance(getContext());
        // Set before parseData so the answer comes to Success or Failed here. The shared instance
        // answers whichever screen set it last.
        getSpotListSync.dataSendListener = this;
        getSpotListSync.parseData("parkingspot/spotlist",map);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sync outlives this screen, so a late answer must not reach the destroyed one.
        GetSpotListSync getSpotListSync = GetSpotListSync.getInstance(getContext());
        if (getSpotListSync.dataSendListener == this) getSpotListSync.dataSendListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_parking_list_lowest, container, false);
        myDB = MyDatabaseManager.getInstance(context);
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        progressDialog = new ProgressDialog(context);

        // The key joins the prefix with user_id; for example, user 7 reads savedlatitude7. The
        // string 0 is the default when nothing is saved.
        savedLatitude = sharedPreferences.getString("savedlatitude"+sharedPreferences
                .getInt("user_id", 0), "0");
        savedLongitude = sharedPreferences.getString("savedlongitude"+sharedPreferences
                .getInt("user_id", 0), "0");
        recyclerView = view.findViewById(R.id.recycle_view);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        currentDate = sdf.format(new Date());
        App.showLog("currentDate: "+currentDate);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                HashMap<String, String> map = new HashMap<>();
                map.put("authentication", "YOUR_AUTHENTICATION_KEY");
                map.put("api_token", sharedPreferences.getString("api_token", ""));
                map.put("date", currentDate);

                GetSpotListSync getSpotListSync = GetSpotListSync.getInstance(getContext());
                getSpotListSync.dataSendListener = ParkingListLowestFragment.this;
                getSpotListSync.parseData("parkingspot/spotlist",map);
            }
        });
        // Draws from the database right away, so the list shows before the network answer.
        generateRecyclerView();
        setHasOptionsMenu(true);
        return view;
    }

    private void generateRecyclerView() {
        myDB.open();
        parkingSpotsObjectArrayList.clear();
        parkingSpotsObjectArrayList = myDB.getAllDradeTroSpotsList(savedLatitude,savedLongitude);
        myDB.close();

        // On a null result the filtered list is not cleared, so the previous rows stay on screen
        // after notifyDataSetChanged.
        if (parkingSpotsObjectArrayList!=null) {
            parkingSpotsLowestObjectArrayList.clear();
            // keep spots within 1 km
            for (ParkingSpotsObject parkingSpotsObject : parkingSpotsObjectArrayList) {
                // For example, 850 gives 0.85 and is kept, and 1200 gives 1.2 and is dropped.
                // Exactly 1000 gives 1.0 and is kept by the <= test.
                float dist = parkingSpotsObject.getDistance() / 1000.0f;
                if(dist<=1.0f){
                    parkingSpotsLowestObjectArrayList.add(parkingSpotsObject);
                }

            }

             // ascending by rate
             Collections.sort(parkingSpotsLowestObjectArrayList, new Comparator<ParkingSpotsObject>() {
                @Override
                public int compare(ParkingSpotsObject a, ParkingSpotsObject b) {
                    // Rates must be integer strings, or Integer.parseInt throws
                    // NumberFormatException during the sort. With rate 5 in a and 8 in b, b is
                    // larger, so -1 comes back and a sorts first. Equal rates return 0, and
                    // Collections.sort is stable, so such spots keep their order from the query.
                    return Integer.parseInt(b.getRate()) > Integer.parseInt(a.getRate()) ? -1 : Integer.parseInt(b.getRate()) < Integer.parseInt(a.getRate()) ? 1 : 0;
                }
            });


        }
        // Setup runs only once for each view. The adapter keeps the filtered list, which later
        // calls refill in place before notifying.
        if (recyclerView.getAdapter() == null) {
            adapter = new ParkingListLowestAdapter(context, parkingSpotsLowestObjectArrayList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(true);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void Failed(int statusCode, String message) {
        // The spinner is stopped first. Status codes other than 111 end here with the list
        // unchanged.
        swipeRefresh.setRefreshing(false);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // 111: invalid token
        if (statusCode == 111) {
            buildAlertInvalid(message);
        }
    }

    @Override
    public void Success(boolean isTrue) {
        swipeRefresh.setRefreshing(false);
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // With isTrue false, only the spinner and dialog are stopped and the list keeps its rows.
        if(isTrue){
            generateRecyclerView();
        }
    }

    /**
     * Cancelable alert with msg and an Ok button that cancels it, built on the context from
     * onAttach.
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
