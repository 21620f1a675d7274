/*
 * Shows one complaint report with its chat thread. onCreate fills the header from the complaint,
 * parking spot, booking and vehicle rows in the local database, using "Not Found" text where an id
 * is 0 or -1 or no row exists. The chat messages for the complaint are read from the database into
 * a RecyclerView, and each onResume, details-sync callback or chat callback rebuilds or refreshes
 * that list through generateChatRecycleView. Sending posts the message through AddChatMessage and
 * shows an unsent copy at once; success reloads the list from the database, and failure drops that
 * copy. A Handler-driven Runnable can repeat the details request every interval milliseconds, and
 * onDestroy cancels it.
 */
package com.dradetro.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetro.user.adapter.ChatMessageAdapter;
import com.dradetro.user.listener.ChatListener;
import com.dradetro.user.listener.ComplainDetailsSyncListener;
import com.dradetro.user.object.BookingObject;
import com.dradetro.user.object.ComplainObject;
import com.dradetro.user.object.MyVehicleListObject;
import com.dradetro.user.object.ParkingSpotsObject;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.volley.AddChatMessage;
import com.dradetro.user.volley.GetComplainDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements both listener interfaces so that the GetComplainDetails and AddChatMessage helpers
 * created here can call back into this instance.
 */
public class ReportDetailsActivity extends AppCompatActivity implements ChatListener, ComplainDetailsSyncListener {
    private MyDatabaseManager myDB;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private Bundle bundle;
    private NestedScrollView nestedScrollView;
    private Button buttonSendMessage;
    private View viewFocus;
    private RecyclerView recyclerViewMessage;
    private EditText etMessage;
    private ProgressDialog progressDialog;
    private ComplainObject complainObject;
    private ParkingSpotsObject parkingSpotsObject;
    private BookingObject bookingObject;
    private MyVehicleListObject vehicleListObject;
    private TextView tvSpotId, tvAddress, tvStatus, tvDateTime, tvVehicleRegNo, tvAmount, tv_title;
    private LinearLayout layout_top;
    private Handler handler = new Handler();
    private ChatMessageAdapter chatMessageAdapter;
    /**
     * After the first load this list is cleared and refilled, never reassigned, so the instance
     * given to the adapter stays the one being changed here.
     */
    private ArrayList<ComplainObject> chatMessageArrayList = new ArrayList<>();
    /**
     * Stays 0 until getChatMessages first returns a non-null list and the adapter is built; from
     * then on generateChatRecycleView takes the refill path.
     */
    private int messageListInitializeCount = 0;
    /**
     * The ids use -1 for "none"; onCreate also turns a stored 0 into -1 for the spot, booking and
     * vehicle ids.
     */
    private int requestCode = -1;
    private int complainId = -1;
    private int parkingSpotId = -1;
    private int vehicleId = -1;
    private int bookingId = -1;
    private String title = "";
    /**
     * Delay in milliseconds between runs of messageChecker: 10000 means every 10 seconds.
     */
    private int interval = 10000;

    @Override
    public void onResume() {
        // Shows the cached messages from the database first, then asks for fresh complaint
        // details; ComplainDetailsSyncSuccess reloads the list when the reply arrives. If onCreate
        // found no complaint id, the request carries "-1".
        super.onResume();
        generateChatRecycleView();
        HashMap<String, String> parseData = new HashMap<>();
        parseData.put("id", String.valueOf(complainId));
        GetComplainDetails getComplainDetails = new GetComplainDetails(ReportDetailsActivity.this, parseData);
        getComplainDetails.complainDetailsSyncListener = this;
        getComplainDetails.parseData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressDialog = new ProgressDialog(ReportDetailsActivity.this);
        myDB = MyDatabaseManager.getInstance(getApplicationContext());
        sharedPreferences = getSharedPreferences("my_parking", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        bundle = getIntent().getExtras();
        nestedScrollView = findViewById(R.id.scrollView);
        buttonSendMessage = findViewById(R.id.button_send_message);
        viewFocus = findViewById(R.id.view_focus);
        recyclerViewMessage = findViewById(R.id.recycler_view_message);
        etMessage = findViewById(R.id.et_message);
        tvSpotId = findViewById(R.id.tv_spot_id);
        tvAddress = findViewById(R.id.tv_address);
        tvStatus = findViewById(R.id.tv_status);
        tvDateTime = findViewById(R.id.tv_date_time);
        tvVehicleRegNo = findViewById(R.id.tv_vehicle_reg_no);
        tvAmount = findViewById(R.id.tv_amount);
        layout_top = findViewById(R.id.layout_top);
        tv_title = findViewById(R.id.tv_title);

        // The header is filled only when the launching extras carry requestCode 204. Otherwise
        // every id stays -1 and the text views keep their layout defaults.
        if (bundle != null && bundle.getInt("requestCode") == 204) {
            requestCode = bundle.getInt("requestCode", 0);
            complainId = bundle.getInt("complainId", -1);

            if (complainId != -1) {
                // Each query is wrapped in its own open/close pair, and the same pattern repeats
                // below for the spot, booking and vehicle lookups.
                myDB.open();
                complainObject = myDB.getComplainInfo(complainId);
                myDB.close();
            }

            if (complainObject != null) {
                parkingSpotId = complainObject.getParkingspot_id();
                bookingId = complainObject.getBooking_id();
                vehicleId = complainObject.getVehicle_id();
                title = complainObject.getTitle();
            }


            // A spot id of 0 is treated like a missing link, so it takes the same "Not Found" path
            // as -1.
            if (parkingSpotId == 0) {
                parkingSpotId = -1;
            }

            if (parkingSpotId != -1) {
                myDB.open();
                parkingSpotsObject = myDB.getParkingSpotsInfo(parkingSpotId);
                myDB.close();
                if (parkingSpotsObject != null) {
                    // The address and spot id are set only when the address is neither null nor
                    // the literal text "null". Otherwise both views keep their layout text, and no
                    // fallback message is written.
                    if (!(parkingSpotsObject.getAddress() == null || parkingSpotsObject.getAddress().equals("null"))) {
                        tvAddress.setText(parkingSpotsObject.getAddress());
                        try {
                            showLog("parking spot id : " + parkingSpotsObject.getId());
                            tvSpotId.setText(parkingSpotsObject.getId() + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    tvAddress.setText("Parking Address Not Found!");
                }
            } else {
                tvAddress.setText("Parking Address Not Found!");
            }

            // A booking id of 0 means the complaint has no booking. The booking block is hidden
            // and the complaint title shown instead, and the -1 branch below then still writes
            // fallback texts into the hidden views.
            if (bookingId == 0) {
                bookingId = -1;
                layout_top.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(title);
            }
            if (bookingId != -1) {
                myDB.open();
                bookingObject = myDB.getBookingInfo(bookingId);
                myDB.close();
                if (bookingObject != null) {
                    tvStatus.setText(bookingObject.getStatus_name());
                    tvAmount.setText(bookingObject.getAmount());

                    // The line reads "<parking date>, <start> - <end>" with both times passed
                    // through App.convertIn24withoutSec. If that conversion throws, the raw start
                    // and end strings are used in the same layout.
                    try {
                        tvDateTime.setText(bookingObject.getParking_date() + ", " + App.convertIn24withoutSec(bookingObject.getStart_at()) + " - " + App.convertIn24withoutSec(bookingObject.getEnd_at()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        tvDateTime.setText(bookingObject.getParking_date() + ", " + bookingObject.getStart_at() + " - " + bookingObject.getEnd_at());
                    }
                } else {
                    tvStatus.setText("Booking Status Not Found!");
                    tvDateTime.setText("Booking Time Not Found!");
                    tvAmount.setText("00");
                }
            } else {
                tvStatus.setText("Booking Status Not Found!");
                tvDateTime.setText("Booking Time Not Found!");
                tvAmount.setText("00");
            }

            if (vehicleId == 0) {
                vehicleId = -1;
            }
            if (vehicleId != -1) {
                myDB.open();
                vehicleListObject = myDB.getVehicleInfo(vehicleId);
                myDB.close();
                if (vehicleListObject != null) {
                    tvVehicleRegNo.setText("Car : " + vehicleListObject.getReg_no());
                } else {
                    tvVehicleRegNo.setText("Car Registration Number Not Found!");
                }
            } else {
                tvVehicleRegNo.setText("Car Registration Number Not Found!");
            }
        }

        // Filling the header can leave the scroll view partway down, so it is moved back to the
        // top.
        nestedScrollView.fullScroll(View.FOCUS_UP);


        buttonSendMessage.setOnClickListener(v -> attemptSubmitReport());

        // When the finger lifts, the page scrolls after 200 ms so that viewFocus reaches the top
        // and the input area stays in view. Returning false lets the EditText still handle the
        // touch itself.
        etMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    Log.e("Count", "Clicked");
                    recyclerViewMessage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nestedScrollView.smoothScrollTo(0, viewFocus.getTop());
                        }
                    }, 200);

                }
                return false;
            }
        });
    }

    private void attemptSubmitReport() {
        // Checks that the trimmed text is not empty; empty or whitespace-only input shows the
        // required-field error and returns before anything is sent.
        etMessage.setError(null);
        String sMessage = etMessage.getText().toString().trim();
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(sMessage)) {
            etMessage.setError(getString(R.string.error_field_required));
            focusView = etMessage;
            cancel = true;
        }
        if (cancel) {
            return;
        }
        if (focusView != null) {
            focusView.requestFocus();
        } else {

            HashMap<String, String> parseData = new HashMap<>();
            // The server request links the message to this complaint through "parent" and sends
            // the trimmed text.
            parseData.put("parent", String.valueOf(complainId));
            parseData.put("details", sMessage);


            AddChatMessage addMessage = new AddChatMessage(ReportDetailsActivity.this, parseData);
            addMessage.chatListener = this;
            addMessage.parseData();

            // Show the message right away as unsent until the server confirms it
            ComplainObject complainObjectAddMessage = new ComplainObject();
            // The shown copy takes the untrimmed field text, so "  hi " is sent as "hi" but
            // displayed as "  hi ".
            complainObjectAddMessage.setDetails(etMessage.getText().toString());
            complainObjectAddMessage.setSent(false);
            complainObjectAddMessage.setMyMessage(true);
            // The local timestamp stands in until a reload from the database replaces this item
            // with the stored one.
            complainObjectAddMessage.setCreated_at(getDateTime());

            // The optimistic message is always appended at the end. ChatSendFailed relies on this
            // and removes the last item while it is still unsent.
            chatMessageArrayList.add(chatMessageArrayList.size(), complainObjectAddMessage);
            chatMessageAdapter.notifyItemInserted(chatMessageArrayList.size() - 1);
            chatMessageAdapter.notifyItemRangeChanged(chatMessageArrayList.size() - 1, chatMessageArrayList.size());


            showLog("addMessage " + etMessage.getText().toString());
            // The field is cleared only after its text has been copied into the shown item and the
            // log line.
            etMessage.setText("");

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates no menu, so the toolbar shows no items, while the home arrow still reaches
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow acts the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending messageChecker post so that the handler does not run the details
        // request after the activity is gone.
        stopMessageUpdatingTask();
    }

    private void generateChatRecycleView() {
        // On the first successful call this sets up the adapter, layout manager and animator; on
        // later calls it copies fresh rows into the existing list. If the first query returns
        // null, the count stays 0 and the next call tries the setup again. Either way it ends by
        // putting focus on the message field.
        myDB.open();

        if (messageListInitializeCount == 0) {
            chatMessageArrayList = myDB.getChatMessages(complainId);
            if (chatMessageArrayList != null) {
                chatMessageAdapter = new ChatMessageAdapter(ReportDetailsActivity.this, chatMessageArrayList);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(ReportDetailsActivity.this);
                recyclerViewMessage.setLayoutManager(layoutManager);
                recyclerViewMessage.setItemAnimator(new DefaultItemAnimator());
                recyclerViewMessage.setAdapter(chatMessageAdapter);
                // With nested scrolling off, the RecyclerView moves with the outer
                // NestedScrollView as one page instead of scrolling inside it.
                recyclerViewMessage.setNestedScrollingEnabled(false);

                messageListInitializeCount++;
            }
        } else {
            ArrayList<ComplainObject> tempChatMessageArrayList = new ArrayList<>();
            tempChatMessageArrayList = myDB.getChatMessages(complainId);
            if (tempChatMessageArrayList != null) {
                // Any optimistic unsent item is dropped here, because the list becomes exactly
                // what the database holds.
                chatMessageArrayList.clear();
                chatMessageArrayList.addAll(tempChatMessageArrayList);
                chatMessageAdapter.notifyDataSetChanged();
            }
        }
        myDB.close();
        etMessage.setFocusable(true);
        etMessage.requestFocus();
    }

    @Override
    public void ComplainDetailsSyncSuccess(boolean status, String complainTitle) {
        // The status and title arguments are ignored. Any progress dialog is closed and the chat
        // list is reloaded from the database.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        generateChatRecycleView();

    }

    @Override
    public void GetChatListSuccess() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        generateChatRecycleView();
    }

    @Override
    public void GetChatListFailed(int error) {
        // Error code 2 opens LoginActivity with NEW_TASK and CLEAR_TASK, which starts it in a
        // fresh task and clears this activity from the back stack. Any other code is ignored.
        if (error == 2) {
            Intent intent = new Intent(ReportDetailsActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void ChatSendSuccess(int complainId) {
        // The scroll to the bottom is posted rather than called directly, so it runs after this
        // callback returns. The reload from the database then swaps the unsent copy for the stored
        // message.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        nestedScrollView.postDelayed((new Runnable() {
            public void run() {
                nestedScrollView.fullScroll(View.FOCUS_DOWN);
            }
        }), 0);
        generateChatRecycleView();
        etMessage.setFocusable(true);
        etMessage.requestFocus();
    }

    @Override
    public void ChatSendFailed(int error) {
        // Drop the optimistically added last message, unless a reload from the database has
        // already replaced the list, so the last item is a sent message or there is none.
        int posintion = chatMessageArrayList.size() - 1;
        // Example: with three items whose last one is unsent, posintion is 2, so that item is
        // removed and the adapter is told that index 2 is gone. An empty list, or a sent last
        // item, is left as it is.
        if (posintion >= 0 && !chatMessageArrayList.get(posintion).isSent()) {
            chatMessageArrayList.remove(posintion);
            chatMessageAdapter.notifyItemRemoved(posintion);
            chatMessageAdapter.notifyItemRangeChanged(posintion, chatMessageArrayList.size());
        }

        // This uses the same login redirect as GetChatListFailed, and it runs after the unsent
        // copy has been removed.
        if (error == 2) {
            Intent intent = new Intent(ReportDetailsActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private String getDateTime() {
        String systemDateTime = "";
        // The "kk" pattern counts hours from 1 to 24, so five minutes past midnight is written as
        // 24:05:00. Locale.ENGLISH keeps the digits ASCII, and the time comes from the device's
        // default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.ENGLISH);
        Date date = null;
        Calendar currentTime = Calendar.getInstance();
        date = currentTime.getTime();
        systemDateTime = dateFormat.format(date);
        showLog(systemDateTime);

        return systemDateTime;
    }

    // Refreshes the complain details and reschedules itself every interval
    Runnable messageChecker = new Runnable() {
        @Override
        public void run() {
            // The finally block reposts this Runnable even when the request throws, so the loop
            // keeps going while the exception still leaves run.
            try {
                updateChatRecycleView();
            } finally {
                handler.postDelayed(messageChecker, interval);
            }
        }
    };

    /**
     * Runs the first request at once on the calling thread, and later runs follow through the
     * handler. Each call starts its own chain of posts, and stopMessageUpdatingTask removes all of
     * them together.
     */
    void startMessageUpdatingTask() {
        messageChecker.run();
    }

    void stopMessageUpdatingTask() {
        // removeCallbacks drops every queued post of messageChecker, so no further run starts from
        // the queue.
        if (handler != null) {
            handler.removeCallbacks(messageChecker);
        }
    }

    private void updateChatRecycleView() {
        // Sends the same details request as onResume, and its reply also arrives in
        // ComplainDetailsSyncSuccess, which reloads the chat list.
        HashMap<String, String> parseData = new HashMap<>();
        parseData.put("id", String.valueOf(complainId));
        GetComplainDetails getComplainDetails = new GetComplainDetails(ReportDetailsActivity.this, parseData);
        getComplainDetails.complainDetailsSyncListener = this;
        getComplainDetails.parseData();
    }

    private void showLog(String message) {
    }
}
