/*
 * Shows one parking booking and drives its life cycle from a single screen, in one of three modes
 * picked by the requestCode extra: 11 starts a new booking at a spot, 12 shows a stored booking
 * with actions that depend on its status and on whether the logged-in user booked it or owns its
 * vehicle, and 13 repeats an earlier booking. Spot, booking, vehicle, chauffeur and slot data are
 * read from the local MyDatabaseManager. Each server action sends a HashMap of params through a
 * volley helper, and the result comes back on one of this activity's listener methods. The vehicle
 * and chauffeur pickers hand ids back through onActivityResult. The time pickers offer only the
 * half-hour slots held in timeItems, which getTimeFromParking fills from the local database and
 * fills again after the spot-details sync; times travel as "HH:mm" strings and are compared as
 * HHMM integers.
 */
package com.dradetro.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.dradetro.user.listener.CancelBookingListener;
import com.dradetro.user.listener.CompleteListener;
import com.dradetro.user.listener.ConfirmBookingListener;
import com.dradetro.user.listener.PaidBookingListener;
import com.dradetro.user.listener.ProgressBookingListener;
import com.dradetro.user.listener.SpotDetailsSyncListener;
import com.dradetro.user.listener.UpdateListener;
import com.dradetro.user.object.BookingObject;
import com.dradetro.user.object.MyVehicleListObject;
import com.dradetro.user.object.ParkingSpotsObject;
import com.dradetro.user.object.SlotsObject;
import com.dradetro.user.object.UsersObject;
import com.dradetro.user.popup.SelectTimePopup;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.volley.CancelBooking;
import com.dradetro.user.volley.CompleteBooking;
import com.dradetro.user.volley.ConfirmBooking;
import com.dradetro.user.volley.GetSpotDetails;
import com.dradetro.user.volley.PaidBooking;
import com.dradetro.user.volley.ProgressBooking;
import com.dradetro.user.volley.UpdateBooking;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Each listener interface is the callback target of one volley helper. An attempt method stores
 * this activity in the helper's listener field before calling parseData. The matching ...Success
 * method then dismisses the shared progress dialog and reports the outcome.
 */
public class BookingDetailsActivity extends AppCompatActivity implements UpdateListener, CancelBookingListener, CompleteListener, ConfirmBookingListener,
        ProgressBookingListener, PaidBookingListener, SpotDetailsSyncListener {

    /**
     * Car and chauffeur each have two layouts: an add layout shown while nothing is chosen, and a
     * filled layout with photo and name once an id is set. The code switches the two of a pair
     * together, hiding one and showing the other.
     */
    private LinearLayout layoutAddCar, layoutAddChauffeur, layoutCar, layoutChauffeur;
    private LinearLayout layoutStartTime, layoutEndTime, layoutAmount;
    /**
     * llTimePickerParent holds both time pickers. It is visible while times can still be chosen
     * (new or repeat booking) and hidden for a stored booking in details mode.
     */
    private LinearLayout layoutStatus, llTimePickerParent;
    private CircleImageView ivChauffeur;
    private ImageView ivCar, ivRemoveCar, ivRemoveChauffeur;
    private TextView tvCarReg, tvChauffeurName, tvAddress, tvAmount, tvStatus;
    private TextView tvDateTime;
    private TextView tvSpotId;
    private Button buttonPay, buttonCancel, buttonUpdate, buttonReport, buttonRate;
    private TextView tvStartTime, tvEndTime, tvPayableAmount;
    private TextView tvAdjustAmount;

    /**
     * Holds the launch extras. bookingRepeat reads them again when the mode is 13. The rate button
     * replaces this field with a fresh bundle that holds only bookingId.
     */
    private Bundle bundle;
    private MyVehicleListObject vehicleObject;
    /**
     * In details mode this is the stored booking; onResume replaces it with a fresh read every
     * time the screen comes back.
     */
    private BookingObject bookingObject;
    private UsersObject chauffeurObject;
    private ProgressDialog progressDialog;
    private ActionBar actionBar;

    private MyDatabaseManager myDB;
    private SharedPreferences sharedPreferences;

    /**
     * Starts as an empty object so its getters can be called before a spot is loaded. Each
     * database read replaces it, and callers test it for null after those reads.
     */
    private ParkingSpotsObject parkingSpotsObject = new ParkingSpotsObject();
    /**
     * -1 means no vehicle, chauffeur, spot or booking is set. The pickers, the layout toggles and
     * the validation in several attempt methods test against this value.
     */
    private int vehicleId = -1;
    private int chauffeurId = -1;
    private int parkingSpotId = -1;
    private int bookingId = -1;
    /**
     * Holds 11 or 12 once onCreate sets it. In mode 13 it stays -1, and bookingRepeat reads the
     * mode from bundle instead.
     */
    private int requestCode = -1;
    /**
     * "00:00" stands for a time not yet chosen. The end-time picker and checkScheduleExist test
     * for it before trusting these fields.
     */
    private String mStartTime = "00:00", mEndTime = "00:00";
    /**
     * A new popup is created and stored here each time either time picker opens; its setTime
     * callback writes the chosen time back into mStartTime or mEndTime.
     */
    private SelectTimePopup newPopup;
    /**
     * Opening and closing times of the spot, copied from parkingSpotsObject in mode 11 to decide
     * slotAvailable.
     */
    private String spotOpenTime;
    private String spotCloseTime;
    private JSONArray timeArray;
    private TextView tv_no_slot;


    /**
     * Scratch copies of the clock, refreshed whenever a current-time string is built.
     */
    private int hour = 0, minute = 0, second = 0;
    /**
     * Today's slot start times for the spot as four-digit strings without a colon, such as "0930",
     * kept only when they fall inside opening hours. Both pickers receive this list and
     * checkScheduleExist walks it. While it is empty, either picker only shows "No slot
     * available".
     */
    private ArrayList<String> timeItems = new ArrayList<>();

    /**
     * status is the stored booking's status name in details mode and stays empty otherwise.
     * currentDate (dd-MMM-yyyy) is only shown on screen, while currentDateForSlot (yyyy-MM-dd)
     * goes to the slot query and to the server, so every booking made here is for today.
     * currentTime is rebuilt as HH:mm:ss or HH:mm depending on the caller.
     */
    private String status = "", currentDate, currentTime, currentDateForSlot;
    /**
     * These ids are compared with the logged-in id to set carowner and bookingUser. vehicleOwnerId
     * keeps its default 0 when no vehicle is loaded.
     */
    int vehicleOwnerId;
    int booKingUserID;
    int currentUserID;
    /**
     * Holds the result of the complaint lookup in makeReport.
     */
    private int complainsId = -1;

    /**
     * carowner and bookingUser are set once in details mode and decide which buttons appear.
     * slotAvailable decides whether BOOK NOW is offered in mode 11. repeatbooking is set when the
     * repeat button is pressed.
     */
    Boolean carowner = false;
    Boolean bookingUser = false;
    Boolean loginUser = false;
    Boolean slotAvailable = false;
    boolean repeatbooking = false;


    private static final String PLEASE_WAIT = "Please Wait";
    private static final String SELECT_TIME_FIRST = "Please Select Start Time First";


    /**
     * Binds the view fields to the layout. It has to run right after setContentView, because the
     * rest of onCreate reads these fields straight away.
     */
    private void findViews() {
        layoutAddCar = findViewById(R.id.layout_add_car);
        layoutAddChauffeur = findViewById(R.id.layout_add_chauffeur);
        layoutCar = findViewById(R.id.layout_car);

        layoutChauffeur = findViewById(R.id.layout_chauffeur);

        ivCar = findViewById(R.id.iv_car);
        ivChauffeur = findViewById(R.id.civ_chauffeur);
        tvCarReg = findViewById(R.id.tv_car_reg);
        tvChauffeurName = findViewById(R.id.tv_chauffeur_name);

        ivRemoveCar = findViewById(R.id.iv_remove_car);
        ivRemoveChauffeur = findViewById(R.id.iv_remove_chauffeur);

        tvSpotId = findViewById(R.id.tv_spot_id);
        tvAmount = findViewById(R.id.tv_amount);
        tvStatus = findViewById(R.id.tv_status);
        layoutStatus = findViewById(R.id.layout_status);
        tvAddress = findViewById(R.id.tv_address);

        tvDateTime = findViewById(R.id.tv_date_time);
        buttonPay = findViewById(R.id.button_pay);
        buttonCancel = findViewById(R.id.button_cancel);
        buttonUpdate = findViewById(R.id.button_update);
        llTimePickerParent = findViewById(R.id.ll_time_picker_parent);
        layoutStartTime = findViewById(R.id.layout_start_time);
        layoutEndTime = findViewById(R.id.layout_end_time);

        tvStartTime = findViewById(R.id.tv_start_time);
        tvEndTime = findViewById(R.id.tv_end_time);
        buttonReport = findViewById(R.id.button_report);
        buttonRate = findViewById(R.id.button_rate);

        tvPayableAmount = findViewById(R.id.tv_payable_amount);

        layoutAmount = findViewById(R.id.layout_amount);
        tvAdjustAmount = findViewById(R.id.tv_adjust_amount);

        tv_no_slot = findViewById(R.id.tv_no_slot);
    }


    /**
     * The booking is reread whenever the screen returns, for example from RatingActivity, so the
     * rate button disappears once a rating is stored. A rating that reads "0" means not yet rated.
     * As in onCreate, only the booker is offered the rate button.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // myDB is opened and closed around each read here, as everywhere in the class. onCreate
        // assigns myDB before the first onResume runs.
        myDB.open();
        bookingObject = myDB.getBookingInfo(bookingId);
        myDB.close();
        if (bookingObject != null) {
            String temp = String.valueOf(bookingObject.getSpot_rating());
            showLog("  " + temp);
            showLog("  " + bookingId);

            // Only the details branch of onCreate assigns status from a stored booking. In new and
            // repeat modes status stays empty, so this block leaves the rate button alone.
            if (status.equals("Paid") || status.equals("Complete")) {
                if (temp.equals("0")) {
                    if (bookingUser) {
                        buttonRate.setVisibility(View.VISIBLE);
                    }
                } else {
                    buttonRate.setVisibility(View.GONE);
                }

            }

        }

    }

    /**
     * Sets up the toolbar and shared state, then fills the screen for the launch mode. After that
     * it wires the picker and report listeners, which apply in every mode, and starts the
     * spot-details sync, whose callback refreshes timeItems.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_details);
        findViews();

        Toolbar appBar = findViewById(R.id.toolbar);
        // The toolbar is installed as the support action bar so the home arrow reaches
        // onOptionsItemSelected and the repeat flow can retitle it.
        appBar.setTitleTextColor(getResources().getColor(R.color.colorTxtGreen));
        setSupportActionBar(appBar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        progressDialog = new ProgressDialog(this);
        myDB = MyDatabaseManager.getInstance(getApplicationContext());
        // The logged-in user's id comes from the "my_parking" preferences; a missing entry reads
        // as 0.
        sharedPreferences = getSharedPreferences("my_parking", MODE_PRIVATE);
        bundle = getIntent().getExtras();

        // Both dates are taken once here from the device clock and reused for the life of the
        // screen. If the screen stays open past midnight, bookings still carry the earlier date.
        currentDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        currentDateForSlot = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        bookingObject = new BookingObject();
        showLog("dateforCurrent " + currentDateForSlot);

        tvAdjustAmount.setVisibility(View.GONE);

        currentUserID = sharedPreferences.getInt("user_id", 0);


        if (bundle != null) {
            // Mode 11, a new booking at parkingSpotId for today. The caller may pass the start and
            // end times in advance.
            if (bundle.getInt("requestCode") == 11) { // New booking
                requestCode = bundle.getInt("requestCode", 0);
                parkingSpotId = bundle.getInt("parkingSpotId", -1);
                if (bundle.containsKey("mStartTime")) {
                    mStartTime = bundle.getString("mStartTime", "00:00");
                    showLog(">>>>>>>>>>." + mStartTime);
                    showLog(">>>>>>>>>>." + currentTime);
                }
                if (bundle.containsKey("mEndTime"))
                    mEndTime = bundle.getString("mEndTime", "00:00");

                //save current time for check
                hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                minute = Calendar.getInstance().get(Calendar.MINUTE);
                second = Calendar.getInstance().get(Calendar.SECOND);
                String strMinute = "";
                String strSecond = "";
                String strHour = "";
                // Minutes and seconds must be two digits so that dropping the colons gives a
                // number in HHMMSS form. Without padding, 14:05:09 would read as 1459 instead of
                // 140509.
                if (minute < 10) {
                    strMinute = "0" + minute;
                } else {
                    strMinute = "" + minute;
                }
                if (second < 10) {
                    strSecond = "0" + second;
                } else {
                    strSecond = "" + second;
                }
                if (hour < 10) {
                    strHour = "0" + hour;
                } else {
                    strHour = "" + hour;
                }

                currentTime = strHour + ":" + strMinute + ":" + strSecond;

                //Find ParkingSpot by parkingSpotId
                if (parkingSpotId != -1) {
                    myDB.open();
                    parkingSpotsObject = myDB.getParkingSpotsInfo(parkingSpotId);
                    if (parkingSpotsObject != null) {

                        // getTimeFromParking reads the open and close hours from
                        // parkingSpotsObject, so it has to run after the spot is loaded just
                        // above.
                        getTimeFromParking(parkingSpotId);

                        try {
                            showLog("parking spot id : " + parkingSpotsObject.getId());
                            tvSpotId.setText(String.valueOf(parkingSpotsObject.getId()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        tvAddress.setText(parkingSpotsObject.getAddress());
                        // The rate is shown as stored; updateAmount later parses this same string
                        // as an integer rate per half hour.
                        tvAmount.setText(parkingSpotsObject.getRate());

                        showLog("rate " + parkingSpotsObject.getRate());


                        spotOpenTime = parkingSpotsObject.getOpen_at();
                        spotCloseTime = parkingSpotsObject.getClose_at();

                        showLog("openTime " + spotOpenTime);
                        showLog("closeTime " + spotCloseTime);
                    }
                    myDB.close();
                }

                showLog("requestCode " + requestCode);
                showLog("ID " + parkingSpotId);
                showLog("currentTime " + currentTime);

                // For example, 14:05:09 becomes 140509. With open "08:00:00" (80000) and close
                // "22:00:00" (220000) the spot counts as open. The comparison lines up only when
                // the spot times carry seconds as the current time does.
                int currTime = Integer.parseInt(currentTime.replaceAll(":", ""));

                // If the spot was not found or has no hours, slotAvailable keeps its false default
                // and the book button stays hidden.
                if (spotOpenTime != null && spotCloseTime != null) {
                    int openTime = Integer.parseInt(spotOpenTime.replaceAll(":", ""));
                    int closeTime = Integer.parseInt(spotCloseTime.replaceAll(":", ""));

                    showLog("openTime >>>>>" + openTime);
                    showLog("closeTime >>>>>" + closeTime);
                    showLog("currentTime >>>>>" + currTime);

                    // Both bounds are strict, so the exact opening or closing second counts as
                    // closed.
                    if (currTime > openTime && currTime < closeTime) {
                        slotAvailable = true;
                    } else {
                        slotAvailable = false;

                    }

                }

                // A new booking starts with the add layouts for car and chauffeur, no status row,
                // and only the pay button, which is relabelled BOOK NOW below.
                layoutAddCar.setVisibility(View.VISIBLE);
                layoutAddChauffeur.setVisibility(View.VISIBLE);
                layoutCar.setVisibility(View.GONE);
                layoutChauffeur.setVisibility(View.GONE);
                layoutStatus.setVisibility(View.GONE);
                buttonCancel.setVisibility(View.GONE);
                buttonPay.setVisibility(View.VISIBLE);
                buttonUpdate.setVisibility(View.GONE);

                // When both times were passed in, they are shown in the pickers and in the date
                // line. Otherwise only the date is shown and the pickers keep their layout text.
                if (!mStartTime.equals("00:00") && !mEndTime.equals("00:00")) {
                    llTimePickerParent.setVisibility(View.VISIBLE);
                    tvStartTime.setText(mStartTime);
                    tvEndTime.setText(mEndTime);
                    tvDateTime.setText(currentDate + ", " + mStartTime + " - " + mEndTime);
                } else {
                    llTimePickerParent.setVisibility(View.VISIBLE);
                    tvDateTime.setText(currentDate);
                }

                buttonPay.setText("BOOK NOW");

                if (slotAvailable) {
                    buttonPay.setVisibility(View.VISIBLE);
                    tv_no_slot.setVisibility(View.GONE);
                } else {
                    buttonPay.setVisibility(View.GONE);
                    tv_no_slot.setVisibility(View.VISIBLE);
                    // Returning true from onTouch consumes every touch, so the click listeners set
                    // later in onCreate never fire. This locks the car, chauffeur and time pickers
                    // while the spot is closed.
                    layoutAddCar.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });

                    layoutAddChauffeur.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });

                    layoutStartTime.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    layoutEndTime.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                }

                // With both times still at "00:00" the difference is zero, so the payable amount
                // shows 0 TK until times are picked.
                updateAmount();

                layoutAmount.setVisibility(View.VISIBLE);

                buttonPay.setOnClickListener(v -> {
                    attemptConfirmBooking();
                });

            } else if (bundle.getInt("requestCode") == 12) { // For Booking Details Only
                // Mode 12 shows a stored booking. Missing vehicle or chauffeur extras become -1,
                // so the add layouts stay visible for them.
                requestCode = bundle.getInt("requestCode", 0);
                bookingId = bundle.getInt("bookingId", -1);
                parkingSpotId = bundle.getInt("parkingSpotId", -1);

                if (bundle.containsKey("vehicleId"))
                    vehicleId = bundle.getInt("vehicleId", -1);
                else
                    vehicleId = -1;

                if (bundle.containsKey("chauffeurId"))
                    chauffeurId = bundle.getInt("chauffeurId", -1);
                else
                    chauffeurId = -1;

                showLog("requestCode " + requestCode);
                showLog("Booking Id " + bookingId);
                showLog("parkingSpot Id " + parkingSpotId);
                showLog("vehicle Id " + vehicleId);
                showLog("chauffeur Id " + chauffeurId);

                layoutStatus.setVisibility(View.VISIBLE);

                // These fill the car and chauffeur cards from the local database when the ids are
                // set; the blocks below load and show the same records again.
                setvehicle();
                setChauffeur();

                if (vehicleId != -1) {
                    layoutAddCar.setVisibility(View.GONE);
                    layoutCar.setVisibility(View.VISIBLE);

                    myDB.open();
                    vehicleObject = myDB.getVehicleInfo(vehicleId);
                    // The vehicle's owner id feeds the carowner role check further down.
                    vehicleOwnerId = vehicleObject.getUser_id();
                    myDB.close();
                    if (vehicleObject != null && !vehicleObject.equals("null") && !vehicleObject.equals("")) {

                        // FitCenter scales the photo to fit inside the view. The preview drawable
                        // shows while loading and again if loading fails.
                        RequestOptions options = new RequestOptions()
                                .transforms(new FitCenter())
                                .placeholder(R.drawable.ic_car_preview)
                                .error(R.drawable.ic_car_preview)
                                .priority(Priority.HIGH);

                        Glide.with(this).load("http://cdn.example/vehicleImage/" + vehicleObject.getPhoto()).apply(options)
                                .into(ivCar);
                        showLog("path http://cdn.example/vehicleImage/" + vehicleObject.getPhoto());

                        tvCarReg.setText(vehicleObject.getReg_no());

                    } else {
                        ivCar.setImageResource(R.drawable.img_car);
                    }

                } else {
                    layoutAddCar.setVisibility(View.VISIBLE);
                    layoutCar.setVisibility(View.GONE);

                }

                if (parkingSpotId != -1) {
                    myDB.open();
                    parkingSpotsObject = myDB.getParkingSpotsInfo(parkingSpotId);
                    if (parkingSpotsObject != null) {
                        try {
                            showLog("parking spot id : " + parkingSpotsObject.getId());
                            tvSpotId.setText(String.valueOf(parkingSpotsObject.getId()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tvAddress.setText(parkingSpotsObject.getAddress());
                        tvAmount.setText(parkingSpotsObject.getRate());
                    }
                    myDB.close();
                }

                // The status name read here picks one of the branches below. Each branch sets
                // which buttons show and whether the car and chauffeur cards still accept taps.
                if (bookingId != -1) {
                    myDB.open();
                    bookingObject = myDB.getBookingInfo(bookingId);
                    myDB.close();
                    status = "";
                    if (bookingObject != null) {
                        status = bookingObject.getStatus_name();
                        booKingUserID = bookingObject.getUser_id();

                        try {
                            // App.convertIn24withoutSec formats the stored start and end times; if
                            // it throws, the raw strings are shown instead.
                            tvDateTime.setText(bookingObject.getParking_date() + ", " + App.convertIn24withoutSec(bookingObject.getStart_at()) + " - " + App.convertIn24withoutSec(bookingObject.getEnd_at()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            tvDateTime.setText(bookingObject.getParking_date() + ", " +
                                    bookingObject.getStart_at() + " - " +
                                    bookingObject.getEnd_at());
                        }

                    }


                    // A user can hold both roles at once, for example when booking with their own
                    // vehicle. Branches that test bookingUser || carowner treat either role the
                    // same.
                    if (currentUserID == booKingUserID) {
                        bookingUser = true;
                    }

                    if (currentUserID == vehicleOwnerId) {
                        carowner = true;
                    }
                    showLog(">>>>>>>>>>>>>>>>>>>" + carowner);
                    showLog(">>>>>>>>>>>>>>>>>>>" + bookingUser);

                    showLog(">>>>>>>>>>>>>>>>>>>current id" + currentUserID);
                    showLog(">>>>>>>>>>>>>>>>>>>booking user id" + booKingUserID);
                    showLog(">>>>>>>>>>>>>>>>>>>vehicle owner id" + vehicleOwnerId);


                    // Open is the only status where car and chauffeur can still be changed, and
                    // where the booking can be updated or cancelled, by either party.
                    if (status.equals("Open")) {

                        buttonPay.setVisibility(View.GONE);
                        if (bookingUser || carowner) {
                            buttonUpdate.setVisibility(View.VISIBLE);
                            buttonCancel.setVisibility(View.VISIBLE);
                            tvPayableAmount.setText(bookingObject.getPayable_amount() + " TK");
                            llTimePickerParent.setVisibility(View.GONE);

                            // Within the parties, only the booker sees the payable amount.
                            if (currentUserID == booKingUserID) {
                                layoutAmount.setVisibility(View.VISIBLE);

                            }


                        } else {
                            buttonUpdate.setVisibility(View.GONE);
                            buttonCancel.setVisibility(View.GONE);
                            tvPayableAmount.setText(bookingObject.getPayable_amount() + " TK");
                            layoutAmount.setVisibility(View.GONE);
                            llTimePickerParent.setVisibility(View.GONE);

                            // For anyone who is neither party, consuming touches on the filled
                            // cards stops the vehicle and chauffeur pickers from opening.
                            layoutCar.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    return true;
                                }
                            });

                            layoutChauffeur.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    return true;
                                }
                            });
                        }

                        buttonUpdate.setText("Update Booking");
                        buttonCancel.setText("Cancel Booking");

                        tvStatus.setText(bookingObject.getStatus_name());

                        // Update sends the current vehicle and chauffeur ids; cancel sends only
                        // the booking id.
                        buttonUpdate.setOnClickListener(v -> {
                            attemptUpdateBooking();
                        });


                        buttonCancel.setOnClickListener(v -> {
                            attemptCancelBooking();
                        });


                    } else if (status.equals("Progress")) {
                        // Progress locks the booking: for every viewer the cards are made
                        // untappable below, and no change or cancel buttons are shown.
                        setvehicle();
                        setChauffeur();

                        buttonPay.setVisibility(View.GONE);
                        if (carowner || bookingUser) {
                            buttonUpdate.setVisibility(View.GONE);
                            buttonCancel.setVisibility(View.GONE);
                            buttonPay.setVisibility(View.GONE);
                            layoutAmount.setVisibility(View.GONE);
                            buttonReport.setVisibility(View.GONE);


                            if (currentUserID == booKingUserID) {
                                layoutAmount.setVisibility(View.VISIBLE);

                            }
                        } else {
                            buttonUpdate.setVisibility(View.GONE);
                            buttonCancel.setVisibility(View.GONE);
                            ivRemoveCar.setVisibility(View.GONE);
                            ivRemoveChauffeur.setVisibility(View.GONE);
                            layoutAmount.setVisibility(View.GONE);
                            buttonReport.setVisibility(View.GONE);
                        }

                        layoutCar.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });

                        layoutChauffeur.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });

                        llTimePickerParent.setVisibility(View.GONE);
                        tvPayableAmount.setText(bookingObject.getPayable_amount() + " TK");
                        tvStatus.setText(bookingObject.getStatus_name());

                    } else if (status.equals("Complete")) {

                        // Complete lets either party report a problem. Only the booker can rate
                        // the spot or repeat the booking.
                        ivRemoveCar.setVisibility(View.GONE);
                        ivRemoveChauffeur.setVisibility(View.GONE);
                        buttonPay.setVisibility(View.GONE);

                        if (carowner || bookingUser) {

                            buttonUpdate.setVisibility(View.GONE);
                            buttonCancel.setVisibility(View.GONE);
                            layoutAmount.setVisibility(View.GONE);
                            buttonCancel.setVisibility(View.GONE);
                            buttonReport.setVisibility(View.VISIBLE);


                            if (currentUserID == booKingUserID) {
                                layoutAmount.setVisibility(View.VISIBLE);

                                // The rate button appears only while the booking has no positive
                                // rating.
                                if (bookingObject.getSpot_rating() <= 0 || String.valueOf(bookingObject.getSpot_rating()).equals("null")) {

                                    buttonRate.setVisibility(View.VISIBLE);
                                }

                                buttonUpdate.setVisibility(View.VISIBLE);
                            } else {
                                layoutAmount.setVisibility(View.GONE);
                                buttonRate.setVisibility(View.GONE);
                                buttonUpdate.setVisibility(View.GONE);
                            }


                        } else {
                            buttonUpdate.setVisibility(View.GONE);
                            buttonCancel.setVisibility(View.GONE);
                            layoutAmount.setVisibility(View.GONE);
                        }

                        layoutCar.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });

                        layoutChauffeur.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                        ivRemoveCar.setVisibility(View.GONE);
                        ivRemoveChauffeur.setVisibility(View.GONE);
                        llTimePickerParent.setVisibility(View.GONE);
                        tvPayableAmount.setText(bookingObject.getPayable_amount() + " TK");
                        // For a completed booking the update button is relabelled and starts a
                        // repeat booking instead of an update.
                        buttonUpdate.setText("Repeat Booking");
                        tvStatus.setText(bookingObject.getStatus_name());

                        // The stored times are cut to HH:mm, so "09:30:00" becomes "09:30", and
                        // bookingRepeat offers them again as the proposed times.
                        mStartTime = bookingObject.getStart_at().substring(0, 5);
                        mEndTime = bookingObject.getEnd_at().substring(0, 5);

                        buttonUpdate.setOnClickListener(v -> {
                            repeatbooking = true;
                            // Called from here the bundle holds mode 12, so bookingRepeat skips
                            // re-reading extras. It reuses the current spot, vehicle, chauffeur
                            // and the times set above.
                            bookingRepeat();
                        });
                        buttonRate.setOnClickListener(view -> {
                            //rating page intent
                            bundle = new Bundle();
                            bundle.putInt("bookingId", bookingId);

                            Intent i1 = new Intent(this, RatingActivity.class);
                            i1.putExtras(bundle);
                            startActivity(i1);
                        });


                    } else if (status.equals("Cancel")) {

                        // A cancelled booking is read-only: the add layouts and remove icons are
                        // hidden as well, so nothing can be chosen.
                        buttonPay.setVisibility(View.GONE);
                        buttonUpdate.setVisibility(View.GONE);
                        buttonCancel.setVisibility(View.GONE);
                        layoutCar.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });

                        layoutChauffeur.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                        layoutAddCar.setVisibility(View.GONE);
                        layoutAddChauffeur.setVisibility(View.GONE);
                        ivRemoveCar.setVisibility(View.GONE);
                        ivRemoveChauffeur.setVisibility(View.GONE);
                        llTimePickerParent.setVisibility(View.GONE);
                        tvStatus.setText(bookingObject.getStatus_name());

                    } else if (status.equals("Cancel with fee")) {
                        // Cancel with fee and No Show use the same rules: either party may report,
                        // and nobody may rate, update or cancel.
                        ivRemoveCar.setVisibility(View.GONE);
                        ivRemoveChauffeur.setVisibility(View.GONE);
                        buttonPay.setVisibility(View.GONE);

                        if (carowner || bookingUser) {

                            buttonUpdate.setVisibility(View.GONE);
                            buttonCancel.setVisibility(View.GONE);
                            layoutAmount.setVisibility(View.GONE);
                            buttonCancel.setVisibility(View.GONE);
                            buttonReport.setVisibility(View.VISIBLE);


                            if (currentUserID == booKingUserID) {
                                layoutAmount.setVisibility(View.VISIBLE);
                                buttonRate.setVisibility(View.GONE);
                                buttonUpdate.setVisibility(View.GONE);
                            } else {
                                layoutAmount.setVisibility(View.GONE);
                                buttonRate.setVisibility(View.GONE);
                                buttonUpdate.setVisibility(View.GONE);
                            }


                        } else {
                            buttonUpdate.setVisibility(View.GONE);
                            buttonCancel.setVisibility(View.GONE);
                            layoutAmount.setVisibility(View.GONE);
                        }

                        layoutCar.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });

                        layoutChauffeur.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                        ivRemoveCar.setVisibility(View.GONE);
                        ivRemoveChauffeur.setVisibility(View.GONE);
                        llTimePickerParent.setVisibility(View.GONE);
                        tvPayableAmount.setText(bookingObject.getPayable_amount() + " TK");

                        tvStatus.setText(bookingObject.getStatus_name());
                        mStartTime = bookingObject.getStart_at().substring(0, 5);
                        mEndTime = bookingObject.getEnd_at().substring(0, 5);
                    } else if (status.equals("No Show")) {

                        // Same layout as Cancel with fee. The times are still copied into
                        // mStartTime and mEndTime, although this status offers no repeat button.
                        ivRemoveCar.setVisibility(View.GONE);
                        ivRemoveChauffeur.setVisibility(View.GONE);
                        buttonPay.setVisibility(View.GONE);

                        if (carowner || bookingUser) {

                            buttonUpdate.setVisibility(View.GONE);
                            buttonCancel.setVisibility(View.GONE);
                            layoutAmount.setVisibility(View.GONE);
                            buttonCancel.setVisibility(View.GONE);
                            buttonReport.setVisibility(View.VISIBLE);


                            if (currentUserID == booKingUserID) {
                                layoutAmount.setVisibility(View.VISIBLE);
                                buttonRate.setVisibility(View.GONE);
                                buttonUpdate.setVisibility(View.GONE);
                            } else {
                                layoutAmount.setVisibility(View.GONE);
                                buttonRate.setVisibility(View.GONE);
                                buttonUpdate.setVisibility(View.GONE);
                            }

                        } else {
                            buttonUpdate.setVisibility(View.GONE);
                            buttonCancel.setVisibility(View.GONE);
                            layoutAmount.setVisibility(View.GONE);
                        }

                        layoutCar.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });

                        layoutChauffeur.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                        ivRemoveCar.setVisibility(View.GONE);
                        ivRemoveChauffeur.setVisibility(View.GONE);
                        llTimePickerParent.setVisibility(View.GONE);
                        tvPayableAmount.setText(bookingObject.getPayable_amount() + " TK");
                        tvStatus.setText(bookingObject.getStatus_name());

                        mStartTime = bookingObject.getStart_at().substring(0, 5);
                        mEndTime = bookingObject.getEnd_at().substring(0, 5);


                    }

                }

                // The chauffeur card mirrors the vehicle card above, with a user placeholder
                // drawable and ic_people when the record is not found.
                if (chauffeurId != -1) {
                    layoutAddChauffeur.setVisibility(View.GONE);
                    layoutChauffeur.setVisibility(View.VISIBLE);

                    myDB.open();
                    chauffeurObject = myDB.getMyChauffeurinfo(chauffeurId);
                    myDB.close();
                    if (chauffeurObject != null && !chauffeurObject.equals("null") && !chauffeurObject.equals("")) {

                        RequestOptions options = new RequestOptions()
                                .transforms(new FitCenter())
                                .placeholder(R.drawable.ic_user_preview)
                                .error(R.drawable.ic_user_preview)
                                .priority(Priority.HIGH);
                        Glide.with(this).load("http://cdn.example/userImage/" + chauffeurObject.getPhoto()).apply(options)
                                .into(ivChauffeur);
                        showLog("path http://cdn.example/userImage/" + chauffeurObject.getPhoto());

                        tvChauffeurName.setText(chauffeurObject.getName());

                    } else {
                        ivChauffeur.setImageResource(R.drawable.ic_people);
                    }

                } else {
                    layoutAddChauffeur.setVisibility(View.VISIBLE);
                    layoutChauffeur.setVisibility(View.GONE);
                }


            } else if (bundle.getInt("requestCode") == 13) {
                // Mode 13 delegates everything to bookingRepeat, which reads its ids and times
                // from the extras.
                bookingRepeat();

            }
        }

        // Opens the vehicle list for a result under request code 7 and passes the current
        // vehicleId when one is set. The filled card and the add layout start the same picker.
        layoutCar.setOnClickListener(view -> {
            Intent i1 = new Intent(this, VehicleListForSelectionActivity.class);
            Bundle b1 = new Bundle();
            b1.putInt("flag", 7);
            if (vehicleId != -1) {
                b1.putInt("vehicleId", vehicleId);

            }

            i1.putExtras(b1);
            startActivityForResult(i1, 7);


        });

        layoutAddCar.setOnClickListener(view -> {
            Intent i1 = new Intent(this, VehicleListForSelectionActivity.class);
            Bundle b1 = new Bundle();
            b1.putInt("flag", 7);
            if (vehicleId != -1) {
                b1.putInt("vehicleId", vehicleId);

            }

            i1.putExtras(b1);
            startActivityForResult(i1, 7);
        });


        // The chauffeur list is keyed on vehicleId, so it cannot open before a vehicle is chosen.
        // The result returns under request code 8. Unlike the add layout below, this call passes
        // no listType or flag.
        layoutChauffeur.setOnClickListener(v -> {

            if (vehicleId == -1) {
                Toast.makeText(this, "Please select vehicle first.", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent i1 = new Intent(this, ChauffeursSelectionActivity.class);
            Bundle b1 = new Bundle();
            if (vehicleId != -1) {
                b1.putInt("vehicleId", vehicleId);
            }


            if (chauffeurId != -1) {
                b1.putInt("chauffeurId", chauffeurId);
            }


            i1.putExtras(b1);
            startActivityForResult(i1, 8);

        });

        layoutAddChauffeur.setOnClickListener(v -> {
            if (vehicleId == -1) {
                Toast.makeText(this, "Please select vehicle first.", Toast.LENGTH_SHORT).show();

                return;
            }

            Intent i1 = new Intent(this, ChauffeursSelectionActivity.class);
            Bundle b1 = new Bundle();
            b1.putInt("listType", 14);

            b1.putInt("flag", 8);
            if (vehicleId != -1) {
                b1.putInt("vehicleId", vehicleId);
            }


            if (chauffeurId != -1) {
                b1.putInt("chauffeurId", chauffeurId);
            }


            i1.putExtras(b1);
            startActivityForResult(i1, 8);


        });


        // A start time can be picked only after both a vehicle and a chauffeur are chosen, and
        // only if timeItems holds slots for today.
        layoutStartTime.setOnClickListener(v -> {

            if (vehicleId == -1) {
                Toast.makeText(this, "Please select vehicle", Toast.LENGTH_SHORT).show();
                return;
            } else if (chauffeurId == -1) {
                Toast.makeText(this, "Please select chauffeur", Toast.LENGTH_SHORT).show();
                return;
            }


            if (!timeItems.isEmpty()) {

                hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                minute = Calendar.getInstance().get(Calendar.MINUTE);

                String strMinute = "";
                String strHour = "";
                if (minute < 10) {
                    strMinute = "0" + minute;
                } else {
                    strMinute = "" + minute;
                }
                if (hour < 10) {
                    strHour = "0" + hour;
                } else {
                    strHour = "" + hour;
                }
                // The popup receives the current time as HH:mm so it can compare it against the
                // slot list.
                currentTime = strHour + ":" + strMinute;


                Bundle bundle = new Bundle();
                bundle.putInt("requestCode", 9);
                bundle.putStringArrayList("timeList", timeItems);
                bundle.putString("time", currentTime);

                // Until a start is chosen the label still contains "Select Time", so the popup
                // marks the current time; after that it marks the previous choice.
                if (tvStartTime.getText().toString().contains("Select Time"))
                    bundle.putString("checkedTime", currentTime);
                else
                    bundle.putString("checkedTime", mStartTime);

                newPopup = new SelectTimePopup();
                newPopup.setArguments(bundle);
                FragmentManager fm = getSupportFragmentManager();
                newPopup.show(fm, "SelectTransactionTypePopup");

                // Picking a start also proposes an end one slot later and recomputes the payable
                // amount.
                newPopup.setTime(startTime -> {
                    mStartTime = startTime;
                    tvStartTime.setText(mStartTime);

                    // getIndexNumber returns 0 when the start is not in the list, so the proposed
                    // end is then taken from the first slot.
                    int position = getIndexNumber(timeItems, mStartTime);

                    if (position < timeItems.size()) {
                        int temp = Integer.parseInt(timeItems.get(position));

                        // A slot on the hour ends half past, and a half-hour slot ends on the next
                        // hour. For example 1000 + 30 = 1030 gives "10:30", and 0930 (930) + 70 =
                        // 1000 gives "10:00". The regex puts a colon after every two-digit pair
                        // except the last.
                        if (temp % 100 == 0) {
                            tvEndTime.setText(String.format(Locale.US, "%04d", temp + 30).replaceAll("..(?!$)", "$0:"));
                        } else {
                            tvEndTime.setText(String.format(Locale.US, "%04d", temp + 70).replaceAll("..(?!$)", "$0:"));
                        }
                    }

                    mEndTime = tvEndTime.getText().toString();
                    tvDateTime.setText(currentDate + ", " + mStartTime + " - " + mEndTime);
                    updateAmount();
                });
            } else {
                Toast.makeText(this, "No slot available", Toast.LENGTH_SHORT).show();
            }

        });

        // The end picker needs a vehicle, a chauffeur and a chosen start. It gets request code 10,
        // the spot id, the full slot list and the start time.
        layoutEndTime.setOnClickListener(v -> {

            if (vehicleId == -1) {
                Toast.makeText(this, "Please select vehicle", Toast.LENGTH_SHORT).show();
                return;
            }
            if (chauffeurId == -1) {
                Toast.makeText(this, "Please select chauffeur", Toast.LENGTH_SHORT).show();
                return;
            }
            if (mStartTime.equals("00:00")) {
                Toast.makeText(this, "Please select start time", Toast.LENGTH_SHORT).show();
                return;
            }


            if (!timeItems.isEmpty()) {

                if (!tvStartTime.getText().toString().isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("requestCode", 10);
                    bundle.putInt("parkingSpotId", parkingSpotId);
                    bundle.putStringArrayList("timeList", timeItems);
                    bundle.putString("time", mStartTime);

                    // A previous end time is sent as the checked item only after one has been
                    // chosen; otherwise the popup gets no checkedTime.
                    if (!tvEndTime.getText().toString().contains("Select Time"))
                        bundle.putString("checkedTime", mEndTime);

                    newPopup = new SelectTimePopup();
                    newPopup.setArguments(bundle);
                    FragmentManager fm = getSupportFragmentManager();
                    newPopup.show(fm, "SelectTransactionTypePopup");

                    // A new end time updates the date line and the payable amount; the start is
                    // kept.
                    newPopup.setTime(endTime -> {
                        mEndTime = endTime;
                        tvEndTime.setText(mEndTime);
                        tvDateTime.setText(currentDate + ", " + mStartTime + " - " + mEndTime);
                        updateAmount();
                    });
                } else {
                    Toast.makeText(this, SELECT_TIME_FIRST, Toast.LENGTH_SHORT).show();

                }
            } else {
                Toast.makeText(this, "No slot available", Toast.LENGTH_SHORT).show();
            }


        });

        // Report opens the existing complaint for this booking, or the new-report form if there is
        // none.
        buttonReport.setOnClickListener(view -> {
            makeReport();
        });

        // The spot-details sync runs in every mode. When it succeeds, SpotDetailsSyncSuccess
        // rebuilds timeItems from the refreshed local data.
        getParkingSpotDeatils();

    }

    /**
     * Turns the screen into a fresh booking form that proposes the earlier booking's spot,
     * vehicle, chauffeur and times. The times are kept only if they can still be booked today.
     */
    private void bookingRepeat() {
        if (actionBar != null)
            actionBar.setTitle("Repeat");

        // In mode 13 the ids and times come from the extras, with missing vehicle or chauffeur set
        // to -1. Called from the repeat button, this block is skipped and the fields already set
        // in onCreate are reused.
        if (bundle.getInt("requestCode") == 13) {

            bookingId = bundle.getInt("bookingId");
            parkingSpotId = bundle.getInt("parkingSpotId");

            if (bundle.containsKey("vehicleId"))
                vehicleId = bundle.getInt("vehicleId");
            else
                vehicleId = -1;

            if (bundle.containsKey("chauffeurId"))
                chauffeurId = bundle.getInt("chauffeurId");
            else
                chauffeurId = -1;

            if (bundle.containsKey("mStartTime"))
                mStartTime = bundle.getString("mStartTime", "00:00");
            if (bundle.containsKey("mEndTime"))
                mEndTime = bundle.getString("mEndTime", "00:00");

        }


        // Same starting layout as a new booking; setvehicle and setChauffeur below show the filled
        // cards when ids are set.
        layoutAddCar.setVisibility(View.VISIBLE);
        layoutAddChauffeur.setVisibility(View.VISIBLE);
        layoutCar.setVisibility(View.GONE);
        layoutChauffeur.setVisibility(View.GONE);
        layoutStatus.setVisibility(View.GONE);
        buttonCancel.setVisibility(View.GONE);
        buttonReport.setVisibility(View.GONE);
        buttonPay.setVisibility(View.VISIBLE);
        buttonRate.setVisibility(View.GONE);
        buttonUpdate.setVisibility(View.GONE);

        if (parkingSpotId != -1) {
            myDB.open();
            parkingSpotsObject = myDB.getParkingSpotsInfo(parkingSpotId);
            myDB.close();
            try {
                showLog("parking spot id : " + parkingSpotsObject.getId());
                tvSpotId.setText(String.valueOf(parkingSpotsObject.getId()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Needs parkingSpotsObject loaded just above, because the slot filter reads its open
            // and close hours.
            getTimeFromParking(parkingSpotId);

            tvAddress.setText(parkingSpotsObject.getAddress());
            tvAmount.setText(parkingSpotsObject.getRate());

            showLog("rate " + parkingSpotsObject.getRate());

        }
        setvehicle();
        setChauffeur();


        llTimePickerParent.setVisibility(View.VISIBLE);
        // Only hours and minutes are used here, so currentTime becomes HH:mm and compares against
        // HHMM start times.
        hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        minute = Calendar.getInstance().get(Calendar.MINUTE);

        String strMinute = "";
        String strHour = "";
        if (minute < 10) {
            strMinute = "0" + minute;
        } else {
            strMinute = "" + minute;
        }
        if (hour < 10) {
            strHour = "0" + hour;
        } else {
            strHour = "" + hour;
        }
        currentTime = strHour + ":" + strMinute;

        try {
            int iCurrTime = Integer.parseInt(currentTime.replaceAll(":", ""));
            int i_mStartTime = Integer.parseInt(mStartTime.replaceAll(":", ""));

            showLog("CurrentTime:" + iCurrTime);

            // For example, at 14:05 (1405) a proposed start of "15:00" (1500) is still ahead and
            // is checked against today's slots. A start of "09:30" (930) has passed, so the form
            // is cleared.
            if (i_mStartTime > iCurrTime) {
                showLog("applicable");
                if (checkScheduleExist()) {
                    tvStartTime.setText(mStartTime);
                    tvEndTime.setText(mEndTime);
                    tvDateTime.setText(currentDate + ", " + mStartTime + " - " + mEndTime);
                    updateAmount();

                } else {
                    showLog("not_exist");
                    // When the proposed times cannot be kept, the labels, the date line and the
                    // amount are reset. mStartTime and mEndTime themselves keep the old values.
                    tvPayableAmount.setText("00");
                    tvDateTime.setText(currentDate);
                    tvStartTime.setText("00:00");
                    tvEndTime.setText("00:00");
                }
            } else {
                showLog("not_applicable");
                tvPayableAmount.setText("00");
                tvDateTime.setText(currentDate);
                tvStartTime.setText("00:00");
                tvEndTime.setText("00:00");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        showLog("startTime: " + mStartTime + "endTime: " + mEndTime);

        buttonPay.setText("BOOK NOW");

        layoutAmount.setVisibility(View.VISIBLE);

        // Repeat bookings are submitted through the same confirm request as new ones.
        buttonPay.setOnClickListener(v -> {
            attemptConfirmBooking();
        });
    }

    /**
     * A stored complaint id of -1 is read as no complaint yet, which opens the new-report form.
     * Any other id opens that complaint's details with request code 204.
     */
    private void makeReport() {
        //check if the report is already done or not
        myDB.open();
        complainsId = myDB.getComplainsId(bookingId);
        myDB.close();
        showLog("complainsId: " + complainsId);
        if (complainsId != -1) {


            Intent i = new Intent(BookingDetailsActivity.this, ReportDetailsActivity.class);
            Bundle b = new Bundle();
            b.putInt("requestCode", 204);
            b.putInt("complainId", complainsId);
            i.putExtras(b);
            startActivity(i);
        } else {
            attemptReport();
        }

    }

    /**
     * Runs after a vehicle is picked. It clears chauffeurId and shows the chauffeur add layout
     * again, because chauffeurs are chosen per vehicle.
     */
    private void setNewVehicle() {
        if (vehicleId != -1) {

            chauffeurId = -1;
            layoutAddChauffeur.setVisibility(View.VISIBLE);
            layoutChauffeur.setVisibility(View.GONE);
            layoutAddCar.setVisibility(View.GONE);
            layoutCar.setVisibility(View.VISIBLE);


            myDB.open();
            vehicleObject = myDB.getVehicleInfo(vehicleId);
            myDB.close();

            tvCarReg.setText(vehicleObject.getReg_no());


            if (vehicleObject != null && !vehicleObject.equals("null") && !vehicleObject.equals("")) {

                RequestOptions options = new RequestOptions()
                        .transforms(new FitCenter())
                        .placeholder(R.drawable.ic_car_preview)
                        .error(R.drawable.ic_car_preview)
                        .priority(Priority.HIGH);

                Glide.with(this).load("http://cdn.example/vehicleImage/" + vehicleObject.getPhoto()).apply(options)
                        .into(ivCar);
                showLog("path http://cdn.example/vehicleImage/" + vehicleObject.getPhoto());
            } else {
                ivCar.setImageResource(R.drawable.img_car);
            }

        }
    }

    /**
     * Sends only the booking id; the result arrives in PaidBookingSuccess.
     */
    private void attemptPaidBooking() {

        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();

        params.put("id", String.valueOf(bookingId));
        showLog("checking " + "bookingId" + " " + bookingId);

        PaidBooking paidBooking = new PaidBooking(this, params);
        paidBooking.paidBookingListener = this;
        paidBooking.parseData();
    }


    /**
     * Sends only the booking id; the result arrives in CompleteSuccess.
     */
    private void attemptCompleteBooking() {

        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();

        params.put("id", String.valueOf(bookingId));
        showLog("checking " + "bookingId" + " " + bookingId);

        CompleteBooking completeBooking = new CompleteBooking(this, params);
        completeBooking.completeListener = this;
        completeBooking.parseData();
    }

    /**
     * Refuses to send until both car and chauffeur are set; the request itself carries only the
     * booking id and returns in ProgressBookingSuccess.
     */
    private void attemptProgressBooking() {

        if (chauffeurId == -1 || vehicleId == -1) {
            Toast.makeText(this, "Please select car and chauffeur than update booking.", Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();

        params.put("id", String.valueOf(bookingId));
        showLog("checking " + "bookingId" + " " + bookingId);

        ProgressBooking progressBooking = new ProgressBooking(this, params);
        progressBooking.progressBookingListener = this;
        progressBooking.parseData();
    }


    /**
     * Changes only the vehicle and chauffeur of the booking; the times are not sent. The result
     * arrives in UpdateSuccess.
     */
    private void attemptUpdateBooking() {

        if (chauffeurId == -1 || vehicleId == -1) {
            Toast.makeText(this, "Please select car and chauffeur.", Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();

        params.put("id", String.valueOf(bookingId));
        params.put("vehicle_id", String.valueOf(vehicleId));
        params.put("driver_id", String.valueOf(chauffeurId));
        showLog("checking " + "vehicle_id" + " " + vehicleId);
        showLog("checking " + "driver_id" + " " + chauffeurId);


        UpdateBooking updateBooking = new UpdateBooking(this, params);
        updateBooking.updateListener = this;
        updateBooking.parseData();
    }

    /**
     * Sends only the booking id; CancelBookingSuccess closes the screen afterwards.
     */
    private void attemptCancelBooking() {

        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();

        params.put("id", String.valueOf(bookingId));
        showLog("checking " + "bookingId" + " " + bookingId);

        CancelBooking cancelBooking = new CancelBooking(this, params);
        cancelBooking.cancelBookingListener = this;
        cancelBooking.parseData();
    }

    /**
     * Validates the form, then sends the new booking for today at parkingSpotId with the chosen
     * times, vehicle and driver. The result arrives in ConfirmSuccess.
     */
    private void attemptConfirmBooking() {

        // The dialog is shown before validation, so every rejection path below has to dismiss it
        // again.
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();

        boolean failConfirm = false;

        if (vehicleId == -1) {
            failConfirm = true;
            Toast.makeText(this, "Please select vehicle", Toast.LENGTH_SHORT).show();
        } else if (chauffeurId == -1) {
            failConfirm = true;
            Toast.makeText(this, "Please select chauffeur", Toast.LENGTH_SHORT).show();
        } else if (tvStartTime.getText().equals("00:00")) {
            failConfirm = true;
            Toast.makeText(this, "Please select  time", Toast.LENGTH_SHORT).show();
        }

        if (failConfirm) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } else {

            // Equal times are rejected. This covers a form where car and chauffeur are chosen but
            // both times are still "00:00".
            if (!mStartTime.equals(mEndTime)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("start_at", mStartTime);
                params.put("end_at", mEndTime);
                params.put("parkingspot_id", String.valueOf(parkingSpotId));
                if (vehicleId != -1)
                    params.put("vehicle_id", String.valueOf(vehicleId));
                if (chauffeurId != -1)
                    params.put("driver_id", String.valueOf(chauffeurId));

                // The date is always today's yyyy-MM-dd string, matching the day the slots were
                // read for.
                params.put("date", currentDateForSlot);

                ConfirmBooking confirmBooking = new ConfirmBooking(this, params);
                confirmBooking.confirmBookingListener = this;
                confirmBooking.parseData();
            } else {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                Toast.makeText(this, "Start time and end time same", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Opens the new-report form with request code 205 and the booking's ids. An unset vehicle or
     * chauffeur is passed on as -1.
     */
    private void attemptReport() {

        Intent intent = new Intent(this, AddReportActivity.class);
        Bundle b = new Bundle();
        b.putInt("requestCode", 205);
        b.putInt("bookingId", bookingId);
        b.putInt("parkingSpotId", parkingSpotId);
        b.putInt("vehicleId", vehicleId);
        b.putInt("driverId", chauffeurId);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home arrow behaves like the back button.
        switch (item.getItemId()) {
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

    /**
     * Shows the vehicle card for vehicleId with its registration and photo. Unlike setNewVehicle,
     * it keeps the current chauffeur.
     */
    void setvehicle() {
        if (vehicleId != -1) {
            layoutAddCar.setVisibility(View.GONE);
            layoutCar.setVisibility(View.VISIBLE);
            myDB.open();
            vehicleObject = myDB.getVehicleInfo(vehicleId);
            myDB.close();

            tvCarReg.setText(vehicleObject.getReg_no());

            if (vehicleObject != null && !vehicleObject.equals("null") && !vehicleObject.equals("")) {

                RequestOptions options = new RequestOptions()
                        .transforms(new FitCenter())
                        .placeholder(R.drawable.ic_car_preview)
                        .error(R.drawable.ic_car_preview)
                        .priority(Priority.HIGH);

                Glide.with(this).load("http://cdn.example/vehicleImage/" + vehicleObject.getPhoto()).apply(options)
                        .into(ivCar);
            } else {
                ivCar.setImageResource(R.drawable.img_car);
            }
        }
    }

    /**
     * Shows the chauffeur card for chauffeurId with name and photo, or the ic_people drawable when
     * no record is found.
     */
    void setChauffeur() {
        if (chauffeurId != -1) {
            layoutAddChauffeur.setVisibility(View.GONE);
            layoutChauffeur.setVisibility(View.VISIBLE);

            myDB.open();
            chauffeurObject = myDB.getMyChauffeurinfo(chauffeurId);
            myDB.close();
            if (chauffeurObject != null && !chauffeurObject.equals("null") && !chauffeurObject.equals("")) {
                tvChauffeurName.setText(chauffeurObject.getName());
                RequestOptions options = new RequestOptions()
                        .transforms(new FitCenter())
                        .placeholder(R.drawable.ic_user_preview)
                        .error(R.drawable.ic_user_preview)
                        .priority(Priority.HIGH);
                Glide.with(this).load("http://cdn.example/userImage/" + chauffeurObject.getPhoto()).apply(options)
                        .into(ivChauffeur);
            } else {
                ivChauffeur.setImageResource(R.drawable.ic_people);
            }
        }
    }


    /**
     * Request code 7 returns from the vehicle list and 8 from the chauffeur list. Results that are
     * not RESULT_OK leave the current choice unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7) {
            if (resultCode == RESULT_OK) {

                showLog("onActivityResult :" + requestCode);
                Bundle b = data.getExtras();
                if (b != null) {
                    // Bundle.getInt returns 0 when the key is missing, so such a result sets id 0
                    // rather than -1.
                    vehicleId = b.getInt("vehicleId");
                }

                // A new vehicle also resets the chauffeur, through setNewVehicle.
                setNewVehicle();
            }

        } else if (requestCode == 8) {
            if (resultCode == RESULT_OK) {

                showLog("onActivityResult :" + requestCode);
                Bundle b = data.getExtras();
                if (b != null) {
                    chauffeurId = b.getInt("chauffeurId");
                }

                setChauffeur();
            }

        }
    }

    /**
     * Booking update listener
     **/

    @Override
    public void UpdateSuccess(boolean successFul, String msg) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        // After a successful update the screen stays open; a failure shows the server message in
        // an alert.
        if (successFul) {
            Toast.makeText(this, "Booking Updated!", Toast.LENGTH_SHORT).show();
        } else {
            buildAlertInvalid(msg);
        }
    }


    /**
     * Booking Cancel Listener
     **/

    @Override
    public void CancelBookingSuccess(boolean successFul, String msg) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        // The screen closes whether the cancel succeeds or fails; the toast or the alert is raised
        // afterwards.
        if (successFul) {
            onBackPressed();
            Toast.makeText(this, "Booking Canceled!", Toast.LENGTH_SHORT).show();
        } else {
            onBackPressed();

            buildAlertInvalid(msg);
        }
    }

    /**
     * Booking Complete Listener
     **/

    @Override
    public void CompleteSuccess(boolean successFul, String msg) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        // Like cancel, completion closes the screen on both outcomes.
        if (successFul) {
            onBackPressed();
            Toast.makeText(this, "Booking Completed!", Toast.LENGTH_SHORT).show();
        } else {
            onBackPressed();

            buildAlertInvalid(msg);
        }
    }


    /**
     * Confirm booking listener
     **/

    @Override
    public void ConfirmSuccess(boolean successFul, String msg) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        if (successFul) {
            Toast.makeText(this, "Booking Successful!", Toast.LENGTH_SHORT).show();

            // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and removes the activities
            // above it, and menuItem 2 is handed to it. onBackPressed then closes this screen.
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("menuItem", 2);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            onBackPressed();
        } else {
            buildAlertInvalid(msg);
        }
    }

    /**
     * Finds the HHMM slot matching an "HH:mm" time, so "09:30" matches "0930". It returns 0, the
     * first slot, when there is no match.
     */
    private int getIndexNumber(ArrayList<String> timeItems, String mStartTime) {
        for (int i = 0; i < timeItems.size(); i++) {
            if (timeItems.get(i).equals(mStartTime.replace(":", ""))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Booking Progress Complete Listener
     **/

    @Override
    public void ProgressBookingSuccess(boolean successFul, String msg) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        // Closes the screen on both outcomes; a failure shows the message as a toast rather than
        // an alert.
        if (successFul) {
            onBackPressed();
            Toast.makeText(this, "Booking Progress Complete!", Toast.LENGTH_SHORT).show();
        } else {
            onBackPressed();
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Booking Paid Complete Listener
     **/

    @Override
    public void PaidBookingSuccess(boolean successFul, String msg) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        // Closes the screen on both outcomes, as ProgressBookingSuccess does.
        if (successFul) {
            onBackPressed();
            Toast.makeText(this, "Booking Paid Complete!", Toast.LENGTH_SHORT).show();
        } else {
            onBackPressed();
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Asks the server for the spot's details on today's date; the reply arrives in
     * SpotDetailsSyncSuccess.
     */
    private void getParkingSpotDeatils() {
        HashMap<String, String> param = new HashMap<>();
        param.put("id", String.valueOf(parkingSpotId));
        param.put("date", currentDateForSlot);
        GetSpotDetails ob = new GetSpotDetails(this, param);
        ob.spotDetailsSyncListener = this;
        ob.parseData();
    }

    /**
     * Spot details sync listener
     **/

    @Override
    public void SpotDetailsSyncSuccess(boolean successFul, String msg) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        // On success the spot is reread from the local database and the slot list is rebuilt from
        // it. Pickers opened after this point use the refreshed timeItems.
        if (successFul) {
            myDB.open();
            parkingSpotsObject = myDB.getParkingSpotsInfo(parkingSpotId);
            myDB.close();
            try {
                showLog("parking spot id : " + parkingSpotsObject.getId());
                tvSpotId.setText(String.valueOf(parkingSpotsObject.getId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            showLog("ParkingSpotObject " + parkingSpotsObject);

            getTimeFromParking(parkingSpotId);

        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the pickers and the amount only when the proposed start is later than now and
     * checkScheduleExist accepts the pair. Otherwise it leaves every field unchanged, unlike
     * bookingRepeat, which resets them.
     */
    void setTime() {
        hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        minute = Calendar.getInstance().get(Calendar.MINUTE);

        String strMinute = "";
        String strHour = "";
        if (minute < 10) {
            strMinute = "0" + minute;
        } else {
            strMinute = "" + minute;
        }
        if (hour < 10) {
            strHour = "0" + hour;
        } else {
            strHour = "" + hour;
        }
        currentTime = strHour + ":" + strMinute;

        try {
            long iCurrTime = Integer.parseInt(currentTime.replaceAll(":", ""));
            long i_mStartTime = Integer.parseInt(mStartTime.replaceAll(":", ""));

            showLog("CurrenTime:" + iCurrTime);

            if (i_mStartTime > iCurrTime) {
                if (checkScheduleExist()) {
                    showLog("time exist");
                    llTimePickerParent.setVisibility(View.VISIBLE);
                    tvStartTime.setText(mStartTime);
                    tvEndTime.setText(mEndTime);
                    tvDateTime.setText(currentDate + ", " + mStartTime + " - " + mEndTime);
                    updateAmount();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when mStartTime is one of today's slots and mEndTime is the end of a slot
     * in the unbroken run that follows it. It returns false when timeItems is empty or both times
     * are still "00:00".
     */
    public boolean checkScheduleExist() {
        boolean mExist = false;

        if (!timeItems.isEmpty()) {

            if (mStartTime.equals("00:00") && mEndTime.equals("00:00")) {
                return false;
            }

            showLog("starTime not empty");
            showLog("startTime: " + mStartTime + ", End time: " + mEndTime);

            // The start is looked up in its colon-free form, so "09:30" has to appear as "0930" in
            // timeItems.
            if (timeItems.contains(mStartTime.replaceAll(":", ""))) {
                showLog("contain starTime");


                ArrayList<String> list = new ArrayList<>();
                int iStartTime = Integer.parseInt(mStartTime.replaceAll(":", ""));
                int iPreviousStartTime = iStartTime;

                // Example: with slots 0900, 0930, 1000, 1100 and start 09:30, slot 0900 ends at
                // 930 and is skipped. Then 930 ends at 1000 (step 70) and 1000 ends at 1030 (step
                // 30). Slot 1100 ends at 1130, a step of 100, which stops the loop, so only
                // "10:00" and "10:30" are valid ends.
                for (int i = 0; i < timeItems.size(); i++) {
                    int time = Integer.parseInt(timeItems.get(i));
                    // slot end: half past for a full hour, next full hour for a half hour
                    if (time % 100 == 0) {
                        time += 30;
                    } else {
                        time += 70;
                    }
                    // Slots that end at or before the start are skipped without moving
                    // iPreviousStartTime.
                    if (iStartTime < time) {
                        int t = time - iPreviousStartTime;
                        // stop at the first gap between consecutive slots
                        if (t != 30 && t != 70) {
                            break;
                        }
                        // Ends before ten o'clock get a leading zero first, so 1000 becomes
                        // "10:00" and 930 becomes "09:30", matching the "HH:mm" form of mEndTime.
                        if (time >= 1000) {
                            list.add(String.valueOf(time).replaceAll("..(?!$)", "$0:"));
                        } else {
                            list.add(String.valueOf("0" + time).replaceAll("..(?!$)", "$0:"));
                        }
                        iPreviousStartTime = time;
                    }
                }

                if (list.contains(mEndTime)) {
                    return true;
                } else {
                    return false;
                }

            } else {
                return mExist;
            }


        } else {
            showLog("timeItems is empty");
        }
        return mExist;
    }


    /**
     * Rebuilds timeItems from the locally stored slots for this spot on today's date. It keeps a
     * slot only when its start lies within the spot's opening hours.
     */
    private void getTimeFromParking(int parkingSpotId) {
        myDB.open();
        ArrayList<SlotsObject> slots = myDB.getParkingSpotSlots(parkingSpotId, currentDateForSlot);
        myDB.close();

        int openTime;
        int closeTime;
        int time;
        // The list is cleared first, so a sync that finds no slots leaves the pickers empty
        // instead of stale.
        timeItems.clear();

        if (slots != null) {
            for (int i = 0; i < slots.size(); i++) {
                try {
                    // The first five characters hold HH:mm, so "08:00:00" becomes 800 and
                    // "20:00:00" becomes 2000.
                    openTime = Integer.parseInt(parkingSpotsObject.getOpen_at().substring(0, 5).replaceAll(":", ""));
                    closeTime = Integer.parseInt(parkingSpotsObject.getClose_at().substring(0, 5).replaceAll(":", ""));
                    time = Integer.parseInt(slots.get(i).getName().substring(0, 5).replace(":", ""));

                    showLog("openAt:" + openTime + " closeAt:" + closeTime + " slotAt:" + time);
                    // The opening time is included and the closing time excluded: with hours 800
                    // to 2000, a 1930 slot is kept and a 2000 slot is dropped.
                    if (openTime <= time && closeTime > time) {
                        timeItems.add(slots.get(i).getName().substring(0, 5).replace(":", ""));

                    }
                } catch (Exception e) {
                    // skip slots that cannot be parsed
                }
            }
        }
    }


    /**
     * Prices the chosen span in half-hour units at the spot's rate and writes it as "N TK". A
     * value that fails to parse stops the remaining parses, leaving those values at zero; an
     * unparseable rate, for example, gives 0 TK.
     */
    void updateAmount() {
        int amount = 0;
        int startTime = 0, endTime = 0, rate = 0;
        try {
            startTime = Integer.parseInt(mStartTime.replace(":", ""));
            endTime = Integer.parseInt(mEndTime.replace(":", ""));
            rate = Integer.parseInt(parkingSpotsObject.getRate());
        } catch (Exception e) {
            e.printStackTrace();
        }

        int differ = endTime - startTime;
        // The HHMM difference counts each full hour as 100 and each half hour as 30 or 70.
        // Dividing by 50 counts two units per hour, and a remainder of 30 adds the extra half
        // hour. For example, 10:00 to 11:30 gives 130, which is 2 units plus 1 for the remainder
        // 30, so 3 units; at rate 50 that is 150 TK. 10:30 to 11:00 gives 70, which is 1 unit with
        // remainder 20.
        int decimal = differ % 50;
        int integer = differ / 50;
        if (decimal == 30) {
            integer = integer + 1;
        }

        amount = integer * rate;
        tvPayableAmount.setText(amount + " TK");
    }


    /**
     * Shows the server's failure message in a dialog that either the OK button or a back press can
     * close.
     */
    private void buildAlertInvalid(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert!!");
        builder.setMessage(msg)
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Restarts the screen with the intent it was launched with, so the same mode and extras are
     * loaded again.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    private void showLog(String msg) {
    }

}
