/*
 * Shows one parking spot and lets the user pick a start and end time before going on to booking.
 * onCreate fills the screen from the locally stored spot and the launching extras, decides from
 * the spot's open and close times whether booking is possible now, and wires the call, directions,
 * time and book controls. onCreate and every resume ask GetSpotDetails for fresh data; its
 * callback rereads the spot, its media and today's slots from MyDatabaseManager, builds the image
 * slider once and refills timeItems. The two time pickers read timeItems and write mStartTime and
 * mEndTime, which the book button checks and forwards.
 */
package com.dradetro.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.dradetro.user.listener.SpotDetailsSyncListener;
import com.dradetro.user.object.MediasObject;
import com.dradetro.user.object.ParkingSpotsObject;
import com.dradetro.user.object.SlotsObject;
import com.dradetro.user.popup.SelectTimePopup;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.volley.GetSpotDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class ParkingDetailsActivity extends AppCompatActivity implements SpotDetailsSyncListener{

    public static final String TAG = "ParkingDetailsActivity";
    private MyDatabaseManager myDB;
    private ProgressDialog progressDialog;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private Bundle bundle;

    private SliderLayout sliderShow;

    private TextView tvRestriction, tvFacilities;
    private TextView tvAddress;
    private TextView tvAmount;

    private ImageView ivPhoto;
    private ImageView ivPhone;
    private ImageView ivDirection;
    private LinearLayout layoutStartTime;
    private LinearLayout layoutEndTime;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private Button btnBook;
    private TextView tv_no_slot;

    /**
     * timeItems holds slot start times as four-digit "HHmm" strings such as "0930". getTimeSlot
     * rebuilds it and both time pickers share it, treating an empty list as no slot available.
     */
    private JSONArray timeArray;
    private ArrayList<String> timeItems = new ArrayList<>();
    private ArrayList<MediasObject> mediasArrayList = new ArrayList<>();

    /**
     * Scratch values rewritten whenever the clock is read; currentTime holds "HH:mm:ss" after
     * onCreate but "HH:mm" once the start-time picker has been opened.
     */
    int hour = 0;
    int minute = 0;
    int second = 0;
    String currentTime = "00:00";

    final static int REQUEST_LOCATION = 1;
    private LocationManager locationManager;
    /**
     * Fallback coordinates used as the directions origin until a last known location arrives; they
     * are kept if location permission is missing or no fix exists.
     */
    private double currentLatitude = 23.7625;
    private double currentLongitude = 90.3785;
    /**
     * Stays -1 when the activity starts without extras; it keys the network request and every
     * database lookup.
     */
    private int parkingSpotId = -1;
    private ParkingSpotsObject parkingSpotsObject = new ParkingSpotsObject();

    /**
     * Today's date as yyyy-MM-dd, set once in onCreate, sent with the details request and used to
     * select the day's slots from the database.
     */
    private String currentDateForSlot;
    String spotOpenTime, spotCloseTime;
    /**
     * "00:00" means no time chosen; the book button and the label restore in onCreate both test
     * for it.
     */
    private String mStartTime = "00:00";
    private String mEndTime = "00:00";

    /**
     * Keeps the slider from gaining a second set of images when the details callback runs again
     * after a later resume.
     */
    private boolean hasSlide = false;
    private boolean slotAvailable = false;

    /**
     * Requests fresh spot details on every resume; on first launch this comes right after the
     * request already made in onCreate, so the callback can run twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        getParkingSpotDeatils();
    }

    /**
     * Fills the view from the database copy of the spot before any network result, so address,
     * rate and texts appear at once and are refreshed later by the callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_details);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTxtGreen));
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        currentDateForSlot = sdf.format(new Date());
        showLog("date " + currentDateForSlot);

        sliderShow = this.findViewById(R.id.slider);
        // Started early so a location may already be known by the time the directions icon is
        // tapped.
        getLocation();

        bundle = this.getIntent().getExtras();
        sharedPreferences = this.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        myDB = MyDatabaseManager.getInstance(this);
        progressDialog = new ProgressDialog(this);

        tvRestriction = this.findViewById(R.id.tv_restriction);
        tvFacilities = this.findViewById(R.id.tv_facilities);
        tvAddress = this.findViewById(R.id.tv_address);
        tvAmount = this.findViewById(R.id.tv_amount);

        ivPhoto = this.findViewById(R.id.iv_photo);
        ivPhone = this.findViewById(R.id.iv_phone);
        ivDirection = this.findViewById(R.id.iv_direction);

        layoutStartTime = this.findViewById(R.id.layout_start_time);
        layoutEndTime = this.findViewById(R.id.layout_end_time);

        tvStartTime = this.findViewById(R.id.tv_start_time);
        tvEndTime = this.findViewById(R.id.tv_end_time);
        btnBook = this.findViewById(R.id.btn_book);
        tv_no_slot= findViewById(R.id.tv_no_slot);

        if (bundle != null) {
            parkingSpotId = bundle.getInt("parkingSpotId", -1);
            showLog("parkingSpotId " + parkingSpotId);
            // Opens the database around a single read and closes it at once, the same pattern used
            // in the callback and in getTimeSlot.
            myDB.open();
            parkingSpotsObject = myDB.getParkingSpotsInfo(parkingSpotId);
            myDB.close();
            tvAddress.setText(parkingSpotsObject.getAddress());
            tvAmount.setText(parkingSpotsObject.getRate());
            spotOpenTime = parkingSpotsObject.getOpen_at();
            spotCloseTime = parkingSpotsObject.getClose_at();
            mStartTime = bundle.getString("mStartTime", "00:00");
            mEndTime = bundle.getString("mEndTime", "00:00");

            // The fromHtml overload taking a mode flag exists from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvRestriction.setText(Html.fromHtml(parkingSpotsObject.getRestrictions(), Html.FROM_HTML_MODE_LEGACY));
                tvFacilities.setText(Html.fromHtml(parkingSpotsObject.getFacilities(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvRestriction.setText(Html.fromHtml(parkingSpotsObject.getRestrictions()));
                tvFacilities.setText(Html.fromHtml(parkingSpotsObject.getFacilities()));
            }
            getParkingSpotDeatils();

            // The first picture arrives in the extras as encoded bytes; if it is absent, reading
            // the length of the null array throws, the exception is printed, and the image view
            // keeps what the layout gives it.
            try {
                byte[] photo = bundle.getByteArray("FirstPicture");
                Bitmap bm = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                ivPhoto.setImageBitmap(bm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Builds the current time as zero-padded "HH:mm:ss" so that removing the colons gives a
        // comparable number, e.g. 9:05:07 becomes "09:05:07" and then 90507.
        hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        minute = Calendar.getInstance().get(Calendar.MINUTE);
        second = Calendar.getInstance().get(Calendar.SECOND);
        String mm = "" + minute;
        if(minute < 10) {
            mm = "0" + minute;
        }

        String hh = "" + hour;
        if(hour < 10) {
            hh = "0" + hour;
        }

        String ss = "" + second;
        if(second < 10) {
            ss = "0" + second;
        }

        currentTime = hh + ":" + mm + ":" + ss;
        int currenTime = Integer.parseInt(currentTime.replaceAll(":", ""));

        // Open and close times are turned into numbers the same way; the comparison is strict, so
        // at exactly the opening or closing value the spot counts as closed, and if either time is
        // null slotAvailable keeps its false default.
        if (spotOpenTime != null && spotCloseTime != null){
            int openTime = Integer.parseInt(spotOpenTime.replaceAll(":", ""));
            int closeTime = Integer.parseInt(spotCloseTime.replaceAll(":", ""));
            showLog("openTime >>>>>" + openTime);
            showLog("closeTime >>>>>" + closeTime);
            showLog("currenTime >>>>>" + currenTime);

            if (currenTime > openTime && currenTime < closeTime){
                slotAvailable = true;
            }else {
                slotAvailable = false;
            }
        }

        // Opens the dialer with the spot's number filled in; the user still has to place the call.
        ivPhone.setOnClickListener(v -> {
            Intent call = new Intent(Intent.ACTION_DIAL);
            call.setData(Uri.parse("tel:" + parkingSpotsObject.getPhone()));
            startActivity(call);
        });

        // Builds a Google Maps directions URL from the current origin to the spot; the origin is
        // whatever location had arrived by the time of the tap.
        ivDirection.setOnClickListener(v -> {
            Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?saddr= " +
                            currentLatitude + "," + currentLongitude +
                            "&daddr=" +
                            parkingSpotsObject.getLatitude() + "," +
                            parkingSpotsObject.getLongitude()));

            startActivity(mapIntent);
        });

        btnBook.setText("BOOK NOW");
        // When the spot is closed the book button is hidden and the no-slot text shown, and the
        // touch listeners below return true, which consumes every touch on the time rows so their
        // click listeners never fire.
        if (slotAvailable){
            btnBook.setVisibility(View.VISIBLE);
            tv_no_slot.setVisibility(View.GONE);

        }else {
            btnBook.setVisibility(View.GONE);
            tv_no_slot.setVisibility(View.VISIBLE);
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

        // Only the two time fields are checked here; when both are set, the spot id and both times
        // go to BookingDetailsActivity with request code 11.
        btnBook.setOnClickListener(v -> {
            // Rejects a null value, the literal text "null" and the unset "00:00".
            if (mStartTime == null || mStartTime.equals("null") || mStartTime.equals("00:00")){
                Toast.makeText(this, "Please select start time!", Toast.LENGTH_SHORT).show();
            }else if (mEndTime == null || mEndTime.equals("null") || mEndTime.equals("00:00")){
                Toast.makeText(this, "Please select end time!", Toast.LENGTH_SHORT).show();
            }else {
                Intent intent = new Intent(this, BookingDetailsActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putInt("requestCode", 11);
                bundle1.putInt("parkingSpotId", parkingSpotId);
                bundle1.putString("mStartTime", mStartTime);
                bundle1.putString("mEndTime", mEndTime);
                intent.putExtras(bundle1);
                startActivity(intent);
            }
        });

        // Times passed in by the launching screen are shown again only when both are set.
        if (!mStartTime.equals("00:00") && !mEndTime.equals("00:00")){
            tvStartTime.setText(mStartTime);
            tvEndTime.setText(mEndTime);
        }

        // Opens SelectTimePopup with request code 9, the slot list and the current "HH:mm"; the
        // preselected entry is the current time while the label still contains "Select Time",
        // otherwise the previously chosen start.
        layoutStartTime.setOnClickListener(v -> {
            if (!timeItems.isEmpty()){
                hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                minute = Calendar.getInstance().get(Calendar.MINUTE);

                String m = "" + minute;
                if (minute < 10) {
                    m = "0" + minute;
                }

                String h = "" + hour;
                if (hour < 10) {
                    h = "0" + hour;
                }

                currentTime = h + ":" + m;

                showLog("currentTime: " + currentTime);

                Bundle args = new Bundle();
                args.putInt("requestCode", 9);
                args.putStringArrayList("timeList", timeItems);
                args.putString("time", currentTime);
                if (tvStartTime.getText().toString().contains("Select Time")) {
                    args.putString("checkedTime", currentTime);
                } else {
                    args.putString("checkedTime", mStartTime);
                }

                SelectTimePopup selectTimePopup = new SelectTimePopup();
                selectTimePopup.setArguments(args);
                selectTimePopup.show(this.getSupportFragmentManager(), "SelectTransactionTypePopup");

                // After a start is chosen the end is filled in automatically. getIndexNumber finds
                // the chosen time in timeItems and gives 0 when it is missing, so the end then
                // follows from the first slot instead.
                selectTimePopup.setTime(mStartTime -> {
                    this.mStartTime = mStartTime;
                    tvStartTime.setText(mStartTime);
                    int index = getIndexNumber(timeItems, this.mStartTime);
                    if (index < timeItems.size()){
                        int slotStartTime = Integer.parseInt(timeItems.get(index));
                        // Slot times are HHmm; keep four digits before inserting the colon
                        if (slotStartTime % 100 == 0){
                            tvEndTime.setText(String.format(Locale.US, "%04d", slotStartTime + 30).replaceAll("..(?!$)", "$0:"));
                        } else {
                            tvEndTime.setText(String.format(Locale.US, "%04d", slotStartTime + 70).replaceAll("..(?!$)", "$0:"));
                        }
                    }
                    // Copies the end label into mEndTime so the book button sees the automatically
                    // chosen end.
                    mEndTime = tvEndTime.getText().toString();

                });

            } else {
                Toast.makeText(this, "No slot available", Toast.LENGTH_SHORT).show();
            }
        });

        // The end picker needs a start first, detected by the start label no longer containing
        // "Select Time". It sends request code 10, the spot id, the slot list and the chosen start
        // as reference time, and preselects the current end only when one is shown.
        layoutEndTime.setOnClickListener(v -> {
            if (!timeItems.isEmpty()){
                if (!tvStartTime.getText().toString().contains("Select Time")) {
                    Bundle args = new Bundle();
                    args.putInt("requestCode", 10);
                    args.putInt("parkingSpotId", parkingSpotId);

                    args.putStringArrayList("timeList", timeItems);
                    args.putString("time", mStartTime);
                    if (!tvEndTime.getText().toString().contains("Select Time")) {
                        args.putString("checkedTime", mEndTime);
                    }


                    SelectTimePopup selectTimePopup = new SelectTimePopup();
                    selectTimePopup.setArguments(args);
                    selectTimePopup.show(this.getSupportFragmentManager(), "SelectTransactionTypePopup");

                    selectTimePopup.setTime(mEndTime -> {
                        this.mEndTime = mEndTime;
                        tvEndTime.setText(mEndTime);
                    });
                }else {
                    Toast.makeText(this, "Please Select Start Time First", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "No slot available", Toast.LENGTH_SHORT).show();
            }
        });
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Called by GetSpotDetails when its request ends. On success it reads the spot and its media
     * back from the database rather than from the response, refreshes address and rate, and
     * rebuilds the slot list; on failure it only shows the message.
     */
    @Override
    public void SpotDetailsSyncSuccess(boolean success, String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (success) {
            myDB.open();
            parkingSpotsObject = myDB.getParkingSpotsInfo(parkingSpotId);
            mediasArrayList = myDB.getAllMediasList(parkingSpotId);
            myDB.close();

            if (parkingSpotsObject != null) {
                showLog("ParkingSpotTest" + parkingSpotsObject.getSchedules());
                showLog("PDA " + parkingSpotsObject);
                tvAddress.setText(parkingSpotsObject.getAddress());
                tvAmount.setText(parkingSpotsObject.getRate());

                // The slider replaces the single photo only when there are at least two media
                // entries; with one or none the photo from the extras stays visible. Each slide
                // loads its image from the media server by file name.
                if (mediasArrayList != null && !hasSlide){
                    if (mediasArrayList.size() > 1){
                        for (MediasObject mediasObject : mediasArrayList) {
                            TextSliderView textSliderView = new TextSliderView(this);
                            textSliderView.image("http://media.example/parkingspotImage/" + mediasObject.getPhoto()).setOnImageLoadListener(new BaseSliderView.ImageLoadListener() {
                                @Override
                                public void onStart(BaseSliderView target) {

                                }

                                @Override
                                public void onEnd(boolean result, BaseSliderView target) {

                                }
                            });
                            sliderShow.addSlider(textSliderView);
                        }

                        hasSlide = true;
                        sliderShow.startAutoCycle(10000, 7000, true);

                        ivPhoto.setVisibility(View.INVISIBLE);
                        sliderShow.setVisibility(View.VISIBLE);
                        sliderShow.startAutoCycle(10000, 7000, true);
                    }
                }

                showLog("jArray " + parkingSpotsObject.getSchedules());

                // Rebuilt after every successful sync so both pickers offer the latest slots.
                getTimeSlot();
            }
        } else {
            Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills timeItems with today's slots whose start lies within opening hours. Each time keeps
     * its first five characters "HH:mm" without the colon, so a slot "09:30:00" becomes 930 for
     * the test and "0930" in the list. A slot at the opening time is kept and one at the closing
     * time is left out; any slot whose times cannot be parsed, including null or shorter values,
     * is skipped. The list is cleared even when the query returns null.
     */
    private void getTimeSlot() {
        myDB.open();
        ArrayList<SlotsObject> slotsObjects = myDB.getParkingSpotSlots(parkingSpotId, currentDateForSlot);
        myDB.close();
        timeItems.clear();
        if (slotsObjects != null) {
            for (int i = 0; i < slotsObjects.size(); i++) {
                try {
                    int openAt = Integer.parseInt(parkingSpotsObject.getOpen_at().substring(0, 5).replaceAll(":", ""));
                    int closeAt = Integer.parseInt(parkingSpotsObject.getClose_at().substring(0, 5).replaceAll(":", ""));
                    int slotAt = Integer.parseInt(slotsObjects.get(i).getName().substring(0, 5).replace(":", ""));
                    showLog("openAt:" + openAt + " closeAt:" + closeAt + " slotAt:" + slotAt);

                    if (openAt <= slotAt && closeAt > slotAt)
                        timeItems.add(slotsObjects.get(i).getName().substring(0, 5).replace(":", ""));
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Compares the picker's "HH:mm" with the list entries after dropping its colon and returns the
     * first matching position, or 0 when nothing matches.
     */
    private int getIndexNumber(ArrayList<String> slotList, String startTIme) {
        int index = 0;
        for (int i = 0; i < slotList.size(); i++) {
            if (slotList.get(i).equals(startTIme.replace(":", ""))) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Sends the spot id and today's date to GetSpotDetails and registers this activity as
     * listener, so the result returns through SpotDetailsSyncSuccess.
     */
    private void getParkingSpotDeatils() {
        HashMap<String, String> param = new HashMap<>();
        param.put("id", String.valueOf(parkingSpotId));
        param.put("date", currentDateForSlot);
        GetSpotDetails getPostDetails = new GetSpotDetails(this, param);
        getPostDetails.spotDetailsSyncListener = this;
        getPostDetails.parseData();
    }

    private void buildAlertInvalid(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Alert!!");
        alertDialogBuilder.setMessage(msg).setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Asks the fused location client for the last known location. Without fine or coarse
     * permission it returns at once, and a null result, given when no location is cached, also
     * leaves the fallback coordinates unchanged.
     */
    public void getLocation(){
        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this);

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        Task<Location> lastLocation = locationClient.getLastLocation();

        lastLocation.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null){
                    currentLatitude = location.getLatitude();
                    currentLongitude = location.getLongitude();

                    showLog("current" + currentLatitude);
                    showLog("current" + currentLongitude);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d("MapDemoActivity", "Error trying to get last GPS location");
                e.printStackTrace();
            }
        });
    }

    private void showLog(String msg) {
    }
}
