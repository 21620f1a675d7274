/*
 * Lets the user file a report, tied to one booking or general, with a title, details and an
 * optional photo. onCreate branches on the launch code: 205 fills a fixed summary of the given
 * booking, spot, vehicle and chauffeur from the local database, while 209 lets the user pick a
 * booking on another screen, whose result returns in onActivityResult under 208. Camera and
 * gallery actions pass through CheckPermission, and the returned photo is shrunk, rotated upright
 * and kept as Base64 in image. attemptSubmitTicket validates and sends the shared fields, and
 * ReportSuccess closes the screen on success.
 */
package com.dradetro.user;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.dradetro.user.listener.ReportListener;
import com.dradetro.user.object.BookingObject;
import com.dradetro.user.object.MyVehicleListObject;
import com.dradetro.user.object.ParkingSpotsObject;
import com.dradetro.user.object.UsersObject;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.volley.ReportBooking;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ReportListener; attemptSubmitTicket sets this activity as the listener of the
 * ReportBooking it creates, and ReportSuccess is the callback implemented here.
 */
public class AddReportActivity extends AppCompatActivity implements ReportListener {

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Created once in onCreate and reused; it is shown at the start of each submit attempt and
     * dismissed either when validation fails or in ReportSuccess.
     */
    public  ProgressDialog progressDialog;
    /**
     * Local database used to look up booking, spot, vehicle and chauffeur details; every lookup in
     * this class is bracketed by open and close.
     */
    private MyDatabaseManager myDB;
    /**
     * Launch extras; null when the activity is started without any, in which case neither the 205
     * nor the 209 setup runs and only the shared listeners are attached.
     */
    private Bundle bundle;

    private LinearLayout layoutSpot,layoutCar,layoutBooking, layoutParentSpot, layoutParentCar, layoutParentBooking, layoutBookingDetails;
    private TextView tvSelectedSpot,tvSelectedCar, tvSelectedBooking, tv_car_reg, tv_chauffeur_name, tvAddress, tvDateTime, tvBookingStatus, tvSpotId;
    private ImageView ivArrowSpot,ivArrowCar,ivArrowBooking, iv_edit_booking, iv_car, civ_chauffeur;

    private EditText etTitle, etDetails;
    private Button buttonSubmit;

    /**
     * Ids of the report's subject, with -1 meaning none. Each is added to the submit params only
     * when it is not -1, so a missing id is left out of the request instead of being sent as -1.
     */
    private int vehicleId = -1;
    private int driverId = -1;
    private int parkingSpotId = -1;
    private int bookingId = -1;
    /**
     * Launch mode copied from the extras, 205 or 209; it stays -1 when the extras carry neither.
     */
    private int requestCode = -1;
    private int chauffeurId = -1;

    private RadioGroup radio_group;
    private RadioButton radio_general, radio_report;

    /**
     * Base64 JPEG of the chosen photo, sent as the photo param; it stays empty until a camera or
     * gallery result decodes, so a report without a photo sends an empty string.
     */
    private String image = "";
    /**
     * Path of the current photo: the camera target file set in openCamera before the capture
     * starts, or the path resolved from a gallery pick. imageProcess reads EXIF orientation from
     * it, and a cancelled capture deletes the file at this path.
     */
    private String imageUri = "";

    private LinearLayout layoutCamera,layoutGallery;
    private ImageView ivCarImage,new_image_camera;


    /**
     * Request codes shared by permission requests and activity results. The value passed to
     * CheckPermission is both the permission request code and the action to resume, so
     * REQUEST_CAMERA and SELECT_FILE must stay distinct from each other and from 208, the booking
     * selection code.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int SELECT_FILE = 3;

    /**
     * Binds the views, then branches on the requestCode extra. The submit, camera and gallery
     * listeners are attached after the branch, so they exist in every mode, including when the
     * extras are missing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_report);

        //setting toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Called with REQUEST_CODE_ASK_PERMISSIONS only to ask up front. If both permissions are
        // already granted, openCamera(1) matches neither action and does nothing; if not, the
        // answer arrives with code 1 and goes to the superclass, so no camera or gallery opens
        // from here.
        CheckPermission(REQUEST_CODE_ASK_PERMISSIONS);

        progressDialog = new ProgressDialog(AddReportActivity.this);

        //init database
        myDB = MyDatabaseManager.getInstance(getApplicationContext());

        //init shared preference
        sharedPreferences = getSharedPreferences("my_parking", MODE_PRIVATE);
        editor = sharedPreferences.edit();


        bundle = getIntent().getExtras();


        layoutSpot = findViewById(R.id.layoutSpot);
        tvSelectedSpot = findViewById(R.id.tvSelectedSpot);
        ivArrowSpot = findViewById(R.id.ivArrowSpot);
        layoutCar = findViewById(R.id.layoutCar);
        tvSelectedCar = findViewById(R.id.tvSelectedCar);
        ivArrowCar = findViewById(R.id.ivArrowCar);
        layoutBooking = findViewById(R.id.layoutBooking);
        tvSelectedBooking = findViewById(R.id.tvSelectedBooking);
        ivArrowBooking = findViewById(R.id.ivArrowBooking);

        layoutParentSpot = findViewById(R.id.layoutParentSpot);
        layoutParentCar = findViewById(R.id.layoutParentCar);
        layoutParentBooking = findViewById(R.id.layoutParentBooking);


        etTitle = findViewById(R.id.etTitle);
        etDetails = findViewById(R.id.etDetails);
        buttonSubmit = findViewById(R.id.button_submit);

        iv_car = findViewById(R.id.iv_car);
        civ_chauffeur = findViewById(R.id.civ_chauffeur);

        tv_car_reg = findViewById(R.id.tv_car_reg);
        tv_chauffeur_name = findViewById(R.id.tv_chauffeur_name);
        tvAddress = findViewById(R.id.tv_address);
        tvDateTime = findViewById(R.id.tv_date_time);
        tvBookingStatus = findViewById(R.id.tv_status);
        iv_edit_booking = findViewById(R.id.iv_edit_booking);
        layoutBookingDetails = findViewById(R.id.layoutBookingDetails);

        ivCarImage = findViewById(R.id.iv_car_iamge);
        layoutCamera = findViewById(R.id.layout_camera);
        layoutGallery = findViewById(R.id.layout_gallery);

        radio_general = findViewById(R.id.radio_general);
        radio_report = findViewById(R.id.radio_report);
        radio_group = findViewById(R.id.radio_group);
        new_image_camera = findViewById(R.id.new_image_camera);

        tvSpotId = findViewById(R.id.tv_spot_id);




        if (bundle != null){

            //request 205: report for a given booking
            if (bundle.getInt("requestCode") == 205){
                radio_report.setChecked(true);
                requestCode = bundle.getInt("requestCode", 0);
                bookingId = bundle.getInt("bookingId", -1);
                parkingSpotId = bundle.getInt("parkingSpotId", -1);



                // A missing key and a value of 0 are both normalised to -1, so 0 is never looked
                // up or sent as a vehicle or driver id.
                if (bundle.containsKey("vehicleId")){
                    vehicleId = bundle.getInt("vehicleId", -1);
                    if (vehicleId == 0)  vehicleId = -1;
                }
                else vehicleId = -1;


                if (bundle.containsKey("driverId")){
                    driverId = bundle.getInt("driverId", -1);
                    if (driverId == 0)  driverId = -1;
                }
                else driverId = -1;

                showLog("requestCode "+ requestCode);
                showLog("parkingSpot Id "+ parkingSpotId);
                showLog("vehicle Id "+ vehicleId);
                showLog("driver Id "+ driverId);
                // These Log.e calls reach logcat; the showLog calls above do not, since showLog
                // has an empty body.
                Log.e("parkingSpot Id "+ "" , String.valueOf(parkingSpotId));
                Log.e("vehicle Id "+ "" , String.valueOf(vehicleId));
                Log.e("driver Id "+ "" , String.valueOf(driverId));
                Log.e("requestCode "+ "" , String.valueOf(requestCode));


                layoutParentBooking.setVisibility(View.GONE);
                layoutBookingDetails.setVisibility(View.VISIBLE);
                iv_edit_booking.setVisibility(View.GONE);

                ivArrowSpot.setVisibility(View.GONE);
                ivArrowCar.setVisibility(View.GONE);
                ivArrowBooking.setVisibility(View.GONE);
                radio_group.setVisibility(View.GONE);


                ParkingSpotsObject parkingSpotsObject = null;
                MyVehicleListObject vehicleListObject = null;
                BookingObject bookingObject = null;
                UsersObject chauffeurObject = null;

                // The database stays open for all four lookups below and is closed only after the
                // booking lookup.
                myDB.open();
                if (parkingSpotId != -1)
                    parkingSpotsObject = myDB.getParkingSpotsInfo(parkingSpotId);

                if (parkingSpotsObject != null){
                    // A name that is null or the literal text "null" counts as no spot; the
                    // address and id labels are filled only when a usable name exists.
                    if (parkingSpotsObject.getName() != null && !parkingSpotsObject.getName().equals("null")) {
                        tvSelectedSpot.setText("Spot Name : " + parkingSpotsObject.getName());
                        tvAddress.setText(parkingSpotsObject.getAddress());

                        try {
                            showLog("parking spot id : "+parkingSpotsObject.getId());
                            tvSpotId.setText(parkingSpotsObject.getId()+"");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                    else {
                        tvSelectedSpot.setText("No Spot Found!");
                    }
                }


                if (vehicleId != -1)
                    vehicleListObject = myDB.getVehicleInfo(vehicleId);

                if (vehicleListObject != null){
                    // Same rule for the registration number: null or "null" shows the fallback
                    // text and the default car drawable instead of loading the photo.
                    if (vehicleListObject.getReg_no() != null && !vehicleListObject.getReg_no().equals("null")) {
                        tvSelectedCar.setText("Car Reg No. : " + vehicleListObject.getReg_no());
                        tv_car_reg.setText(vehicleListObject.getReg_no());

                        // Glide shows the preview drawable while loading and on error, so a
                        // missing or bad photo name still leaves an image in place.
                        RequestOptions options = new RequestOptions()
                                .transforms(new FitCenter())
                                .placeholder(R.drawable.ic_car_preview)
                                .error(R.drawable.ic_car_preview)
                                .priority(Priority.HIGH);

                        Glide.with(this)
                                .load("http://media.example/vehicleImage/" + vehicleListObject.getPhoto())
                                .apply(options)
                                .into(iv_car);
                    }
                    else {
                        tvSelectedCar.setText("No Car Found!");
                        iv_car.setImageResource(R.drawable.img_car);
                    }
                }



                // Chauffeur details are loaded only for a known driver id; when the lookup finds
                // nothing, the generic people icon is shown and the name label is left as it was.
                if (driverId != -1){
                    chauffeurObject = myDB.getMyChauffeurinfo(driverId);
                    if (chauffeurObject != null && !chauffeurObject.equals("null") && !chauffeurObject.equals("")){

                        RequestOptions options = new RequestOptions()
                                .transforms(new FitCenter())
                                .placeholder(R.drawable.ic_user_preview)
                                .error(R.drawable.ic_user_preview)
                                .priority(Priority.HIGH);

                        Glide.with(this)
                                .load("http://media.example/userImage/"+chauffeurObject.getPhoto())
                                .apply(options)
                                .into(civ_chauffeur);



                        showLog("path http://media.example/userImage/"+chauffeurObject.getPhoto());
                        tv_chauffeur_name.setText(chauffeurObject.getName());
                    }
                    else{
                        civ_chauffeur.setImageResource(R.drawable.ic_people);
                    }
                }

                // Looked up even when bookingId is -1; a null result and one with id 0 both show
                // the not-found text.
                bookingObject = myDB.getBookingInfo(bookingId);
                if (bookingObject != null && bookingObject.getId() != 0) {

                    String bookingid =  String.valueOf(bookingObject.getId());
                    tvSelectedBooking.setText("Booking ID : "+ bookingid);
                    showLog(">>>>>>>>>>>>Booking  Status  "+bookingObject.getStatus_name());
                    tvBookingStatus.setText(bookingObject.getStatus_name());
                    try {
                        // If App.convertIn24withoutSec throws for either time, the catch shows the
                        // raw start and end strings instead, so the card always gets a date line.
                        tvDateTime.setText(bookingObject.getParking_date()+", "+App.convertIn24withoutSec(bookingObject.getStart_at()) + " - " + App.convertIn24withoutSec(bookingObject.getEnd_at()));
                    }catch (Exception e){
                        e.printStackTrace();
                        tvDateTime.setText(bookingObject.getParking_date()+", "+bookingObject.getStart_at() + " - " + bookingObject.getEnd_at());
                    }
                }
                else tvSelectedBooking.setText("No Booking Found!");

                myDB.close();
            }

            //request 209 for general report
            else if (bundle.getInt("requestCode") == 209){

                radio_general.setChecked(true);

                requestCode = bundle.getInt("requestCode");

                showLog("requestCode "+ requestCode);

                ivArrowSpot.setVisibility(View.GONE);
                ivArrowCar.setVisibility(View.GONE);
                layoutParentBooking.setVisibility(View.GONE);

                layoutBooking.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        hideKeyboard(AddReportActivity.this);

                        Intent intent = new Intent(AddReportActivity.this, SpotBookingListForSelectionActivity.class);
                        Bundle bundle = new Bundle();
                        // The same 208 goes into the extras and is used as the activity request
                        // code; onActivityResult matches on the request code.
                        bundle.putInt("requestCode", 208);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 208); //208 Booking
                    }
                });

                iv_edit_booking.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        hideKeyboard(AddReportActivity.this);

                        Intent intent = new Intent(AddReportActivity.this, SpotBookingListForSelectionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("requestCode", 208);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 208); //208 Booking
                    }
                });
            }
        }


        //on submit button click
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSubmitTicket();
            }
        });


        layoutSpot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });

        // Only hides the keyboard; nothing is selected from this row.
        layoutCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideKeyboard(AddReportActivity.this);

            }
        });




        // Both photo sources go through CheckPermission with their action code: with permissions
        // already granted the action starts at once, otherwise it resumes from
        // onRequestPermissionsResult.
        layoutCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckPermission(REQUEST_CAMERA);
            }
        });

        layoutGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckPermission(SELECT_FILE);

            }
        });
    }





    //attempt submit the report
    private void attemptSubmitTicket() {

        // The dialog is shown before validation, so every outcome must dismiss it: the cancel
        // branch does so here, and the request path relies on ReportSuccess.
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();

        // Earlier errors are cleared first, so only problems found in this attempt stay marked.
        etTitle.setError(null);
        etDetails.setError(null);
        tvSelectedBooking.setError(null);


        String title = etTitle.getText().toString().trim();
        String details = etDetails.getText().toString().trim();
        String selectedBooking = tvSelectedBooking.getText().toString().trim();

        // Every check runs even after one fails, so all empty fields are flagged in one pass
        // rather than one per tap.
        boolean cancel = false;

        // Check for a valid title
        if (TextUtils.isEmpty(title)) {
            etTitle.setError(getString(R.string.enter_report_title));
            cancel = true;
        }
        // Check for a valid details
        if (TextUtils.isEmpty(details)) {
            etDetails.setError(getString(R.string.enter_report_details));
            cancel = true;
        }

        // A booking is required only in report mode; a general report can be sent with bookingId
        // still -1.
        if (radio_report.isChecked()){
            if (bookingId == -1){
                tvSelectedBooking.setError("Please Select Booking!");
                Toast.makeText(AddReportActivity.this, "Please Select Booking!", Toast.LENGTH_SHORT).show();
                cancel = true;
            }
        }

        if (cancel){
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }


        else {
            //if no error in input information
            HashMap<String, String> params = new HashMap<>();

            params.put("title", etTitle.getText().toString().trim());
            params.put("details", etDetails.getText().toString().trim());
            // image is the empty string when no photo was chosen, so the photo key is always
            // present.
            params.put("photo", image);
            params.put("sourcetype", "1");

            if (parkingSpotId != -1)
                params.put("parkingspot_id", String.valueOf(parkingSpotId));

            if (vehicleId != -1)
                params.put("vehicle_id", String.valueOf(vehicleId));

            if (driverId != -1)
                params.put("driver_id", String.valueOf(driverId));

            if (bookingId != -1)
                params.put("booking_id", String.valueOf(bookingId));

            showLog("checking bookingId "+bookingId);
            // This activity is set as the listener before parseData is called, so the outcome can
            // come back through ReportSuccess.
            ReportBooking reportBooking = new ReportBooking(AddReportActivity.this, params);
            reportBooking.reportListener = this;
            reportBooking.parseData();

        }
    }


    //actionbar menu handler
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //no menu now
        return true;
    }

    //goto back activity from actionbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is handled like the system back
        // button; any other item goes to the superclass.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:return super.onOptionsItemSelected(item);
        }
    }

    //on back button pressed
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Static so any activity can call it. The window token comes from the focused view, or from a
     * fresh unattached view when nothing has focus; hiding is skipped if the input method service
     * is unavailable.
     */
    public static  void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        if(imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void ReportSuccess(boolean success, String message) {

        // Dismissed on both outcomes. On failure nothing else happens here, so the screen stays
        // open with the user's input for another try.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (success){
            Toast.makeText(AddReportActivity.this, "Successfully added report!", Toast.LENGTH_SHORT).show();
            // Closes this screen after the success toast.
            onBackPressed();
        }

    }

    //handle gallery, camera and booking selection results
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery result: the path resolved from the content URI is kept only for reading EXIF,
        // while the pixels are read through the URI itself, reduced by decodeUri, then scaled and
        // rotated by imageProcess.
        if (requestCode == SELECT_FILE) {
            if (resultCode == RESULT_OK) {
                try {
                    imageUri = getRealPathFromURI(data.getData());
                    Bitmap bitmap = imageProcess(decodeUri(data.getData()),imageUri);

                    if (bitmap != null) {
                        // Encoded here, so a submit right after the pick sends the photo shown.
                        image = encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 100);
                        showLog("Bitmap Size "+ bitmap.getHeight()+ "*"+bitmap.getWidth());

                        //shwoing to user
                        ivCarImage.setImageBitmap(bitmap);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {

                // imageUri here is a plain absolute path: createImageFile sets a file:-prefixed
                // value, but openCamera overwrites it with the File's string form right after.
                File imgFile = new  File(imageUri);
                String fileUri = imgFile.getAbsolutePath();
                Bitmap bitmap = imageProcess(decodeSampledBitmapFromFile(fileUri,1000,1000),imageUri);

                if (bitmap != null) {
                    image = encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 100);
                    showLog("Bitmap Size "+ bitmap.getHeight()+ "*"+bitmap.getWidth());

                    //shwoing to user
                    ivCarImage.setImageBitmap(bitmap);
                }
            }

            else if (resultCode == RESULT_CANCELED) {

                //Deleting useless photo
                new File(imageUri).delete();
            }
        }

        else if (requestCode == 208 && resultCode == RESULT_OK){

            // Booking selection result (208). If the result carries no extras, bookingId keeps its
            // previous value.
            showLog("onActivityResult :" +requestCode);
            BookingObject bookingObject = null;
            MyVehicleListObject vehicleListObject = null;
            ParkingSpotsObject parkingSpotsObject = null;
            UsersObject chauffeurObject = null;

            Bundle extras = data.getExtras();
            if (extras != null) {
                bookingId = extras.getInt("bookingId");

            }

            // The chosen booking is read first because it supplies the spot, vehicle and driver
            // ids that the following lookups use.
            myDB.open();
            if (bookingId != -1) {

                //get updated booking
                bookingObject = myDB.getBookingInfo(bookingId);

                if (bookingObject != null) {
                    // These overwrite any earlier ids; if the booking isn't found they keep their
                    // old values, and the spot, vehicle and chauffeur cards below are refreshed
                    // from those.
                    parkingSpotId = bookingObject.getParkingspot_id();
                    vehicleId = bookingObject.getVehicle_id();
                    driverId = bookingObject.getDriver_id();

                    tvSelectedBooking.setText("Booking ID : "+ bookingObject.getId());
                    tvBookingStatus.setText(bookingObject.getStatus_name());
                    try {
                        tvDateTime.setText(bookingObject.getParking_date()+", "+App.convertIn24withoutSec(bookingObject.getStart_at()) + " - " + App.convertIn24withoutSec(bookingObject.getEnd_at()));
                    }catch (Exception e){
                        e.printStackTrace();
                        tvDateTime.setText(bookingObject.getParking_date()+", "+bookingObject.getStart_at() + " - " + bookingObject.getEnd_at());
                    }
                }

                else tvSelectedBooking.setText("No Booking Found!");
            }

            if (parkingSpotId != -1)
                parkingSpotsObject = myDB.getParkingSpotsInfo(parkingSpotId);

            if (parkingSpotsObject != null){
                if (parkingSpotsObject.getName() != null && !parkingSpotsObject.getName().equals("null")) {
                    tvSelectedSpot.setText("Spot Name : " + parkingSpotsObject.getName());
                    tvAddress.setText(parkingSpotsObject.getAddress());
                    try {
                        showLog("parking spot id : "+parkingSpotsObject.getId());
                        tvSpotId.setText(parkingSpotsObject.getId()+"");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else {
                    tvSelectedSpot.setText("No Spot Found!");
                }
            }


            if (vehicleId != -1)
                vehicleListObject = myDB.getVehicleInfo(vehicleId);

            if (vehicleListObject != null){
                if (vehicleListObject.getReg_no() != null && !vehicleListObject.getReg_no().equals("null")) {
                    tvSelectedCar.setText("Car Reg No. : " + vehicleListObject.getReg_no());
                    tv_car_reg.setText(vehicleListObject.getReg_no());

                    RequestOptions options = new RequestOptions()
                            .transforms(new FitCenter())
                            .placeholder(R.drawable.ic_car_preview)
                            .error(R.drawable.ic_car_preview)
                            .priority(Priority.HIGH);

                    Glide.with(this)
                            .load("http://media.example/vehicleImage/" + vehicleListObject.getPhoto())
                            .apply(options)
                            .into(iv_car);
                }
                else {
                    tvSelectedCar.setText("No Car Found!");
                    iv_car.setImageResource(R.drawable.img_car);
                }
            }



            if (driverId != -1){
                chauffeurObject = myDB.getMyChauffeurinfo(driverId);
                if (chauffeurObject != null && !chauffeurObject.equals("null") && !chauffeurObject.equals("")){

                    RequestOptions options = new RequestOptions()
                            .transforms(new FitCenter())
                            .placeholder(R.drawable.ic_user_preview)
                            .error(R.drawable.ic_user_preview)
                            .priority(Priority.HIGH);

                    Glide.with(this)
                            .load("http://media.example/userImage/"+chauffeurObject.getPhoto())
                            .apply(options)
                            .into(civ_chauffeur);
                    showLog("path http://media.example/userImage/"+chauffeurObject.getPhoto());
                    tv_chauffeur_name.setText(chauffeurObject.getName());
                }
                else{
                    civ_chauffeur.setImageResource(R.drawable.ic_people);
                }
            }
            myDB.close();
            // The picker row is hidden and the summary card shown; setNewBooking runs last, so its
            // label replaces the one written above.
            layoutParentBooking.setVisibility(View.GONE);
            layoutBookingDetails.setVisibility(View.VISIBLE);
            setNewBooking(bookingId);
        }
    }

    /**
     * -1 gives the selection prompt; any other id is shown as the booking label, whether or not
     * the database found it.
     */
    private void setNewBooking(int bId) {
        if (bId != -1){
            String bookingid =  String.valueOf(bId);
            tvSelectedBooking.setText("Booking ID : "+ bookingid);
        }
        else {
            tvSelectedBooking.setText("Please select booking!");
        }
    }

    //Check permission
    private void CheckPermission(final int requestId) {

        // Both actions need both permissions, so both are checked whatever the request. Missing
        // ones are collected so that only those are asked for.
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        int writePermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        final List<String> listPermissionNeeded = new ArrayList<>();
        if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionNeeded.add(Manifest.permission.CAMERA);
        }
        if (writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionNeeded.isEmpty()) {
            // When the system suggests a rationale for either permission, the request waits for OK
            // in the explanation dialog; Cancel closes it and the action does not start.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {


                showMessageOKCancel(getResources().getString(R.string.alert_message_report_image),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:

                                        Toast.makeText(AddReportActivity.this,
                                                getResources().getString(R.string.toast_suggestion)
                                                , Toast.LENGTH_SHORT).show();
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(AddReportActivity.this,
                                                listPermissionNeeded.toArray(new String[listPermissionNeeded.size()]),
                                                requestId);
                                        break;
                                }
                            }
                        });
                return;
            }

            // the request code is the action to continue with once permissions are granted
            ActivityCompat.requestPermissions(this,
                    listPermissionNeeded.toArray(new String[listPermissionNeeded.size()]),
                    requestId);
            return;
        }


        // Reached only when nothing is missing; openCamera starts the action named by requestId,
        // which may be the gallery.
        openCamera(requestId);

    }

    /**
     * Runs the action for requestId: REQUEST_CAMERA creates a target file and hands the camera app
     * its FileProvider URI so the full-size photo is written there; SELECT_FILE opens a chooser
     * over images in shared storage. Any other code does nothing.
     */
    private void openCamera(int requestId) {

        if (requestId == REQUEST_CAMERA) {

            try {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The file exists before the capture, so a cancelled capture leaves it to be
                // deleted in onActivityResult.
                File imagePath = createImageFile();
                imageUri = String.valueOf(imagePath);
                // The authority must match a FileProvider registered with that name covering this
                // directory, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.dradetro.user.provider",
                        imagePath);

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, REQUEST_CAMERA);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestId == SELECT_FILE) {

            try {
                Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickPhoto.setType("image/*");
                startActivityForResult(Intent.createChooser(pickPhoto, "Select File"), SELECT_FILE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Seeded with both permissions as granted, so one that was already granted and left out of
        // this request still counts; the actual results then overwrite the entries that were asked
        // for.
        Map<String, Integer> perms = new HashMap<>();

        switch (requestCode) {

            case REQUEST_CAMERA:

                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // An empty result means the request was interrupted, and the action is not
                // started.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // The action resumes only when both permissions end up granted; a denial
                    // simply ends the handling.
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        openCamera(REQUEST_CAMERA);

                    }
                }
                break;

            case SELECT_FILE:

                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        openCamera(SELECT_FILE);
                    }
                }
                break;


            // Any other code, including REQUEST_CODE_ASK_PERMISSIONS from onCreate, goes to the
            // superclass.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * OK runs okListener; Cancel has no listener and only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(AddReportActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Resolves a content URI to a file path through the media DATA column, so that ExifInterface
     * can read the file.
     */
    public String getRealPathFromURI(Uri uri) {
        Uri returnUri = uri;
        Cursor returnCursor = getContentResolver().query(returnUri, null, null, null, null);
        String path = "";
        // With no cursor, or a cursor without a row or a DATA column, the URI's own path is used.
        if (returnCursor == null) {
            path = returnUri.getPath();
        } else {
            /*
             * Get the column indexes of the data in the Cursor,
             * move to the first row in the Cursor, get the data,
             * and display it.
             */
            boolean hasRow = returnCursor.moveToFirst();
            int index = returnCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            // Example: a URI whose provider has no DATA column gives index -1, so the URI's own
            // path is returned; if that path names no readable file, imageProcess keeps angle 0.
            path = hasRow && index >= 0 ? returnCursor.getString(index) : returnUri.getPath();
            returnCursor.close();
        }
        return path;
    }

    /**
     * Creates an empty, uniquely named .jpg under a subfolder of the public DCIM directory;
     * createTempFile adds random characters between the prefix and .jpg, so two captures in the
     * same second do not collide.
     */
    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "DradeTro");


        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // openCamera overwrites this with the plain path right after the call.
        imageUri = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Decodes a picked image in two passes. The first pass reads only the bounds; the second
     * decodes at a power-of-two sample size. Each pass opens, and then closes, its own stream
     * because the first one is consumed.
     */
    private Bitmap decodeUri(Uri selectedImage) throws IOException {
        // Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream stream = getContentResolver().openInputStream(selectedImage)) {
            BitmapFactory.decodeStream(stream, null, options);
        }

        // The new size we want to scale to
        final int REQUIRED_SIZE = 1000;

        // Find the correct scale value. It should be the power of 2.
        int width_tmp = options.outWidth, height_tmp = options.outHeight;
        // Halves while both sides would stay at least 1000 after halving. Example: 4000x3000
        // becomes 2000x1500 at scale 2, then stops because 750 < 1000, so the decode is 2000x1500.
        // A failed bounds decode leaves outWidth at -1 and scale at 1.
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE
                    || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = scale;
        Bitmap bitmap;
        try (InputStream stream = getContentResolver().openInputStream(selectedImage)) {
            bitmap = BitmapFactory.decodeStream(stream, null, options2);
        }

        return bitmap;
    }


    /**
     * Compresses and Base64-encodes the chosen bitmap off the main thread. onPostExecute runs on
     * the main thread, so image is written there. onActivityResult encodes the chosen photo itself,
     * so a submit right after the pick does not send an older value.
     */
    private class ImageString extends  AsyncTask<String, String, String> {

        Bitmap bitmap;

        ImageString(Bitmap bitmap){
            this.bitmap =bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {


            return encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 100);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            image = s;
            showLog(image);
        }
    }

    /**
     * Scales the bitmap and rotates it upright using the EXIF orientation read from the file path
     * in uri. The width rule is checked first, so a wide image gets width 1000 and keeps its
     * ratio: 2000x1500 becomes 1000x750. Only when the width is 1000 or less does a tall image get
     * height 1000: 800x1600 becomes 500x1000. An image at most 1000 on both sides keeps its size.
     */
    public Bitmap imageProcess(Bitmap bm, String uri) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        int scaleWidth = width;
        int scaleHeight = height;
        if (width > 1000) {
            scaleWidth=1000;
            // The cast truncates: 3000x1000 gives 1000x333.
            scaleHeight = (int) (1.0*height/(1.0*width/1000));

        } else if(height > 1000) {
            scaleHeight=1000;
            scaleWidth = (int) (1.0*width/(1.0*height/1000));

        }
        int angle = 0;
        try {
            // uri must be a file path here; if the file can't be read, the IOException is caught
            // and the image is only scaled, not rotated.
            ExifInterface exif = new ExifInterface(uri);
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            String imageWidth = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            showLog("orientString:"+orientString +" DateTime:"+imageWidth);
            // No orientation tag counts as normal. Mirrored and transposed values match no branch
            // and also leave angle 0.
            int orientation = orientString != null ? Integer.parseInt(orientString) :  ExifInterface.ORIENTATION_NORMAL;
            if(orientation == ExifInterface.ORIENTATION_NORMAL) {

            } else if(orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            } else if(orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            } else if(orientation ==  ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }

            showLog("Rotation Angle:"+angle);
        } catch(IOException e) {
            showLog("ExifInterface Failed!");
            e.printStackTrace();
        }
        // Both factors come from the same rule, so the aspect ratio is kept. Scale is applied
        // before rotation, so the 1000 limit refers to the unrotated sides and a 90 degree turn
        // swaps them in the result.
        float scalex = ((float) scaleWidth) / width;
        float scaley = ((float) scaleHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scalex, scaley);
        matrix.postRotate(angle);
        // Filtering smooths the scaled pixels; the result is built from the whole source bitmap.
        Bitmap rbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return rbm;
    }
    /**
     * Compresses at the given quality and returns one line of Base64 with no line breaks, so it
     * can go directly into a request parameter.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality)
    {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat,quality,byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes a file at reduced size with 2 bytes per pixel (RGB_565, no alpha), after a
     * bounds-only pass that reads just the dimensions.
     */
    public Bitmap decodeSampledBitmapFromFile(String pathName, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        final int imageHeight = options.outHeight;
        final int imageWidth = options.outWidth;

        options.inPreferredConfig=Bitmap.Config.RGB_565;

        // The height ratio is tried first, and the width ratio replaces it only if the width would
        // still exceed reqWidth. With 1000x1000: 3000 wide by 4000 tall gives round(4.0)=4, and
        // 3000/4 = 750 fits, so 4 stays; 4000 wide by 3000 tall gives 3, 4000/3 = 1333 is too
        // wide, so round(4.0)=4 is used.
        int scaleFactor = 1;
        if (imageHeight > reqHeight) {

            scaleFactor = Math.round((float)imageHeight / (float)reqHeight);
        }

        int newWidth = imageWidth / scaleFactor;

        if (newWidth > reqWidth) {
            scaleFactor = Math.round((float)imageWidth / (float)reqWidth);
        }
        options.inSampleSize = scaleFactor;
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * The clicked view is cast to RadioButton, so it must be one of the two radios.
     */
    public void onRadioButtonClicked(View view) {

        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radio_general:
                if (checked){
                    layoutParentBooking.setVisibility(View.GONE);
                }
                // General mode resets the booking UI, then restarts the activity with its own
                // launch intent; the new instance runs onCreate again, so fields set here do not
                // carry over and the launch extras pick the mode again.
                layoutBooking.setVisibility(View.GONE);
                layoutBookingDetails.setVisibility(View.GONE);
                tvSelectedBooking.setText("");
                tvSelectedBooking.setHint("Select Booking");
                bookingId = 0;

                Intent intent = getIntent();
                finish();
                startActivity(intent);
                // Zero animations make the restart look like an in-place refresh.
                overridePendingTransition(0, 0);
                break;


            // Report mode only reveals the booking picker; attemptSubmitTicket then requires a
            // booking before sending.
            case R.id.radio_report:
                if(checked) {
                    layoutParentBooking.setVisibility(View.VISIBLE);
                }

                layoutBooking.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Has an empty body, so every showLog message is dropped.
     */
    private void showLog(String message){
    }
}
