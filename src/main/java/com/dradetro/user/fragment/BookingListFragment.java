/*
 * Shows the signed-in user's bookings from the local database, filtered by a set of booking status
 * ids chosen in a side drawer. It also asks the shared booking-list sync to refresh from the
 * server on resume and on pull-to-refresh. selectedStatusIdList is the shared state: the two
 * status-list builders fill it, taps on status rows and the All checkbox change it, and filter()
 * turns it into the database query. Server results arrive through Success or Failed. On success
 * the list is reread from the database, so the screen shows stored rows rather than the response
 * itself.
 */
package com.dradetro.user.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dradetro.user.R;
import com.dradetro.user.adapter.BookingListAdapter;
import com.dradetro.user.adapter.BookingStatusAdapter;
import com.dradetro.user.listener.DataSendListener;
import com.dradetro.user.object.BookingObject;
import com.dradetro.user.object.BookingStatusObject;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.util.RecyclerTouchListener;
import com.dradetro.user.util.VerticalSpaceItemDecoration;
import com.dradetro.user.volley.GetBookingListSync;

import java.util.ArrayList;

/**
 * Acts as its own DataSendListener for the sync and as the click listener of the All checkbox.
 */
public class BookingListFragment extends Fragment implements DataSendListener, View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static final String TAG = "BookingListFragment";
    private RecyclerView recyclerView;
    private RecyclerView status_recyclerView;
    private CheckBox cbAll, cbOpen, cbProgress, cbClose, cbPaid, cbComplete;
    private DrawerLayout drawer;
    private ArrayList<BookingObject> arrayList = new ArrayList<>();
    private String selectedTagIDString;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private Context context;
    private BookingListAdapter adapter;
    private BookingStatusAdapter statusAdapter;
    private ProgressDialog progressDialog;
    private Bundle bundle;
    private MyDatabaseManager myDB;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean allState = false, openState = true, progressState = true, completeState = true, paidState = false, cancelState = false;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host context. onCreateView reads preferences and builds dialogs and adapters
        // with it, so it relies on onAttach running first, as the fragment lifecycle ensures.
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        GetBookingListSync getBookingListSync = GetBookingListSync.getInstance(getContext());
        // Points the sync's single listener field at this fragment before starting the request, so
        // the answer for "parkingspot/bookinglist" comes back to Success or Failed here. Whichever
        // screen set the field last receives the answer.
        getBookingListSync.dataSendListener = this;
        getBookingListSync.parseData("parkingspot/bookinglist");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sync outlives this screen, so a late answer must not reach the destroyed one.
        GetBookingListSync getBookingListSync = GetBookingListSync.getInstance(getContext());
        // Clears the field only if it still points here, so a listener set by another screen in
        // the meantime is kept.
        if (getBookingListSync.dataSendListener == this) getBookingListSync.dataSendListener = null;
    }

    private String mParam1, mParam2;

    /**
     * Packs the two strings into the arguments bundle, which the system keeps when the fragment is
     * re-created; onCreate reads them back into mParam1 and mParam2.
     */
    public static BookingListFragment newInstance(String param1, String param2) {
        BookingListFragment fragment = new BookingListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_booking_list, container, false);
        // The toolbar belongs to the host activity, so its title is set each time this view is
        // built, and the activity layout must hold R.id.toolbar.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle("Booking List");

        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh repeats the onResume request; the spinner is stopped in Success or
        // Failed, not here.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                GetBookingListSync getBookingListSync = GetBookingListSync.getInstance(getContext());
                getBookingListSync.dataSendListener = BookingListFragment.this;
                getBookingListSync.parseData("parkingspot/bookinglist");

            }
        });

        myDB = MyDatabaseManager.getInstance(getContext());
        // Preferences supply the user id that filter() queries with, falling back to 0 when it is
        // absent.
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        bundle = this.getArguments();
        progressDialog = new ProgressDialog(context);
        drawer = view.findViewById(R.id.drawer_layout);
        recyclerView = view.findViewById(R.id.recycle_view);
        status_recyclerView = view.findViewById(R.id.status_recyclerView);
        cbAll = view.findViewById(R.id.cb_all_status);
        cbAll.setOnClickListener(this);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        // The status list must be built first: it fills selectedStatusIdList with the default ids,
        // which filter() in generateRecyclerView queries with. In the reverse order the first
        // booking list would come out empty.
        generateBookingStatusRecyclerView();
        generateRecyclerView();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu before inflating, so the booking menu is not added
        // on top of them.
        menu.clear();
        inflater.inflate(R.menu.menu_bookinglist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_booking_menu:
                // The drawer opens from the end edge, and the menu button toggles it open or
                // closed.
                if (drawer.isDrawerOpen(Gravity.END)) {
                    drawer.closeDrawers();
                } else {
                    drawer.openDrawer(Gravity.END);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * filter() refills the same filteredArrayList object in place. So after the first call on a
     * view, which sets up its adapter, later calls only notify it.
     */
    private void generateRecyclerView() {

        filter();

        if (recyclerView.getAdapter() == null) {
            adapter = new BookingListAdapter(context, filteredArrayList, 0);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            // Converts the 1dp dimension to pixels for the gap between rows; the cast drops any
            // fraction.
            int spacingInPixels = (int) getResources().getDimension(R.dimen.size_1dp);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(context, spacingInPixels));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(true);

        } else {
            adapter.notifyDataSetChanged();
        }

    }

    private ArrayList<BookingStatusObject> bookingStatusObjects = new ArrayList<>();

    /**
     * Resets the selection to the statuses whose default_selected_in_app is 1 and reloads every
     * status into bookingStatusObjects, which the status adapter shows. The adapter and touch
     * listener are made only on the first call on a view; later calls, such as unchecking All,
     * only notify the adapter.
     */
    private void generateBookingStatusRecyclerView() {

        selectedStatusIdList.clear();
        myDB.open();
        ArrayList<BookingStatusObject> tmpStatusList = myDB.getAllBookingStatus();
        showLog("Tag Array " + tmpStatusList);
        myDB.close();
        for (int i = 0; i < tmpStatusList.size(); i++) {

            // For statuses with ids 1, 2 and 3 where only 1 and 3 carry the flag 1, the selection
            // becomes ["1", "3"]. Ids are kept as strings so they can be joined for the query and
            // matched with String.valueOf of a status id.
            if (tmpStatusList.get(i).getDefault_selected_in_app() == 1) {
                String statusId = String.valueOf(tmpStatusList.get(i).getId());
                showLog(statusId);
                selectedStatusIdList.add(statusId);
            }
        }
        showLog(selectedStatusIdList.toString());
        bookingStatusObjects.clear();
        bookingStatusObjects.addAll(tmpStatusList);
        if (status_recyclerView.getAdapter() == null) {
            statusAdapter = new BookingStatusAdapter(context, bookingStatusObjects);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            status_recyclerView.setLayoutManager(layoutManager);
            status_recyclerView.setItemAnimator(new DefaultItemAnimator());
            status_recyclerView.setAdapter(statusAdapter);
            status_recyclerView.setNestedScrollingEnabled(false);

            // The listener is added only once, so it keeps tmpStatusList from this first call; the
            // All check later compares against that list's size.
            status_recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {

                    BookingStatusObject bookingStatusObject = bookingStatusObjects.get(position);

                    String statusId = String.valueOf(bookingStatusObject.getId());
                    // selectedStatusIdList holds Strings, so remove(statusId) removes by value,
                    // not by index.
                    if (selectedStatusIdList.contains(statusId)) {

                        selectedStatusIdList.remove(statusId);
                        bookingStatusObject.setChecked(false);

                    } else {
                        int size = selectedStatusIdList.size();
                        selectedStatusIdList.add(statusId);
                        bookingStatusObject.setChecked(true);
                    }

                    // All is ticked only when every status is selected. With 4 statuses, selecting
                    // the fourth ticks it, and dropping any one unticks it.
                    if (tmpStatusList.size() == selectedStatusIdList.size()) {

                        cbAll.setChecked(true);
                    } else {
                        cbAll.setChecked(false);
                    }

                    bookingStatusObjects.set(position, bookingStatusObject);

                    // Redraws only the tapped row, then rebuilds the booking list with the new
                    // selection.
                    statusAdapter.notifyItemChanged(position);
                    showLog(selectedStatusIdList.toString());
                    generateRecyclerView();
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));


        } else {
            statusAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Selects every status: each object is marked checked and each id is added. It calls
     * notifyDataSetChanged on statusAdapter, so it relies on an earlier
     * generateBookingStatusRecyclerView call, which onCreateView makes.
     */
    private void reGenerateBookingStatusRecyclerView() {

        selectedStatusIdList.clear();
        myDB.open();
        ArrayList<BookingStatusObject> handleStatusList = myDB.getAllBookingStatus();
        myDB.close();
        for (int i = 0; i < handleStatusList.size(); i++) {

            String statusId = String.valueOf(handleStatusList.get(i).getId());
            showLog(statusId);
            BookingStatusObject bookingStatusObject = handleStatusList.get(i);
            bookingStatusObject.setChecked(true);
            handleStatusList.set(i, bookingStatusObject);
            selectedStatusIdList.add(statusId);

        }
        showLog(selectedStatusIdList.toString());
        bookingStatusObjects.clear();
        bookingStatusObjects.addAll(handleStatusList);

        statusAdapter.notifyDataSetChanged();

    }

    private ArrayList<BookingObject> filteredArrayList = new ArrayList<>();
    private ArrayList<String> selectedStatusIdList = new ArrayList<>();

    /**
     * Refills filteredArrayList, the list the booking adapter holds, with the user's bookings for
     * the selected statuses. The ids reach the database as one comma-joined string, so ["1", "3"]
     * becomes "1,3".
     */
    void filter() {

        // Cleared in place rather than replaced, because the adapter keeps this same list object.
        filteredArrayList.clear();
        ArrayList<BookingObject> handleArray = new ArrayList<>();
        myDB.open();
        // With no status selected the list stays empty
        handleArray = selectedStatusIdList.size() > 0 ? myDB.getAllBookingList(sharedPreferences.getInt("user_id", 0), TextUtils.join(",", selectedStatusIdList)) : handleArray;
        myDB.close();
        filteredArrayList.addAll(handleArray);

    }

    @Override
    public void onClick(View v) {
        // Only the All checkbox registers this listener. Ticking All selects every status;
        // unticking it returns to the default selection, not to an empty one. In both cases the
        // booking list is rebuilt afterwards.
        if (v.getId() == R.id.cb_all_status) {
            if (cbAll.isChecked()) {
                reGenerateBookingStatusRecyclerView();
            } else {
                generateBookingStatusRecyclerView();
            }
        }
        generateRecyclerView();

    }

    @Override
    public void Success(boolean isSuccess) {
        // On false the list on screen is left as it is; the refresh spinner stops in both cases.
        if (isSuccess) {
            generateRecyclerView();

        }

        swipeRefreshLayout.setRefreshing(false);


    }

    @Override
    public void Failed(int code, String message) {
        // Dismisses the progress dialog if it is showing. Only code 111 raises an alert with the
        // server message; other codes just stop the spinner.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        if (code == 111) {
            buildAlertInvalid(message);
        }
        swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * Shows the message in a dialog that can be cancelled, with an Ok button that cancels it.
     */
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
