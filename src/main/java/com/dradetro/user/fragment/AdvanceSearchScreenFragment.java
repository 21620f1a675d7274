/*
 * Drives an advanced parking search form. The user picks a destination through the Places
 * autocomplete screen, start and end dates and times through dialogs, and repeat weekdays from a
 * toggled list. onCreateView wires all views and listeners. The autocomplete result arrives in
 * onActivityResult, and handlePinLocation copies its coordinates, name and address into fields.
 * The search button writes those fields into the "my_parking" preferences and opens MainActivity.
 * All four date and time pickers read and write one shared Calendar, and onDestroy reports closing
 * to an optional listener.
 */
package com.dradetro.user.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.dradetro.user.MainActivity;
import com.dradetro.user.R;
import com.dradetro.user.adapter.RepeatsAdapter;
import com.dradetro.user.listener.AdvancedSearchScreenListener;
import com.dradetro.user.object.RepeatsObject;
import com.dradetro.user.util.AppLogger;
import com.dradetro.user.util.RecyclerTouchListener;
import com.dradetro.user.util.map.GPSTracker;
import com.dradetro.user.util.map.GetLocations;
import com.dradetro.user.util.map.GetPlaceName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Serves as the click handler for the search and cancel buttons and as the callback target for
 * GetPlaceName results.
 */
public class AdvanceSearchScreenFragment extends Fragment implements View.OnClickListener, GetPlaceName.OnPlaceNameGetListener {

    private static final String TAG = "AdvanceSearchScreen";
    /**
     * Set from outside the fragment; onDestroy calls it only when it is non-null.
     */
    public AdvancedSearchScreenListener advancedSearchScreenListener;
    private TextView tvStartDate;
    private TextView tvStartTime;
    private TextView tvEndDate;
    private TextView tvEndTime;
    private LinearLayout layoutStartDate;
    private LinearLayout layoutEndDate;
    private LinearLayout layoutStartTime;
    private LinearLayout layoutEndTime;
    private Button btnSearch;
    private Button btnCancel;

    /**
     * Shared by the start and end pickers. Each dialog opens at whatever was last chosen in either
     * one, and an end selection overwrites the calendar values a start selection left.
     */
    private Calendar myCalendar;

    /**
     * Holds the date as yyyy-MM-dd. Both the start and end date listeners overwrite it, so it
     * reflects the most recently picked date of either kind.
     */
    private String serverFormatDate = "";

    private TextView tvLocationName;

    private GetLocations getLocations;
    private LatLng mCurrentLatLng;
    private Location mCurrentLocation;
    private GPSTracker mGps;

    private GetPlaceName getPlaceName;

    private LatLng mPinLatLng;

    private ProgressDialog progressDialog;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private TextView tvRepeats;
    private LinearLayout layoutRepeats;
    private RecyclerView recyclerView;
    private RepeatsAdapter adapter;
    private ArrayList<RepeatsObject> arrayList = new ArrayList<>();
    /**
     * Tracks whether the repeats list is currently expanded; each tap on layoutRepeats flips it.
     */
    private boolean checkFlag = false;

    /**
     * Inflate the view and set up its listeners
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advance_search_screen, container, false);

        // The "my_parking" file and this single editor are reused by onClick to pass the search
        // values on.
        sharedPreferences = getContext().getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        progressDialog = new ProgressDialog(getContext());

        tvLocationName = view.findViewById(R.id.tv_title);
        layoutStartDate = view.findViewById(R.id.layout_start_date);
        layoutStartTime = view.findViewById(R.id.layout_start_time);
        layoutEndDate = view.findViewById(R.id.layout_end_date);
        layoutEndTime = view.findViewById(R.id.layout_end_time);

        tvStartDate = view.findViewById(R.id.tv_start_date);
        tvStartTime = view.findViewById(R.id.tv_start_time);
        tvEndDate = view.findViewById(R.id.tv_end_date);
        tvEndTime = view.findViewById(R.id.tv_end_time);

        layoutRepeats = view.findViewById(R.id.layout_repeats);
        tvRepeats = view.findViewById(R.id.tv_repeats);
        recyclerView = view.findViewById(R.id.recycler_view);

        btnSearch = view.findViewById(R.id.btn_search);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnSearch.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Must run after recyclerView is looked up, because it attaches the layout manager and
        // adapter to that view.
        generateRecyclerView();
        getPlaceName = new GetPlaceName(this);

        getLocations = new GetLocations(getContext());

        mGps = new GPSTracker(getContext());

        // Sets the picker flag before launching, so the later result can be told apart from other
        // location sources.
        tvLocationName.setOnClickListener(v -> {
            isLocationFromPlacePicker = true;
            loadGooglePlacePickerActivity();
        });

        //============= Initialize LocationCallback for DynamicLocation update ==========
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // Guards against a null result before reading the last location.
                if (locationResult != null) {
                    mCurrentLocation = locationResult.getLastLocation();
                    mCurrentLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                    AppLogger.Info("Current Location Update: " + mCurrentLatLng.toString());
                }
            }
        };
        //==================================End Of==========================================

        layoutRepeats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the weekday list between visible and gone.
                if (!checkFlag) {
                    checkFlag = true;
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    checkFlag = false;
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Flips the tapped weekday's checked state. The position indexes arrayList
                // directly, so its order must match the adapter rows.
                RepeatsObject repeatObject = arrayList.get(position);
                if (repeatObject.isChecked) {
                    repeatObject.setChecked(false);
                } else {
                    repeatObject.setChecked(true);
                }

                arrayList.set(position, repeatObject);
                // Only the tapped row is redrawn.
                adapter.notifyItemChanged(position);
                // The summary is rebuilt from scratch in list order, not tap order. For example,
                // tapping Friday then Monday shows "Monday, Friday", and clearing every day leaves
                // it empty.
                tvRepeats.setText("");

                for (RepeatsObject object : arrayList) {
                    if (object.isChecked) {
                        if (tvRepeats.getText().toString().equals("")){
                            tvRepeats.setText(object.getTitle());
                        } else {
                            tvRepeats.append(", "+object.getTitle());
                        }

                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        /* ------------ Date & Time Picker -------------*/
        myCalendar = Calendar.getInstance();
        // The display format pads the date with one space on each side, while serverFompat
        // produces yyyy-MM-dd for serverFormatDate.
        SimpleDateFormat format = new SimpleDateFormat(" dd-MM-yyyy ", Locale.ENGLISH);
        SimpleDateFormat serverFompat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Both start and end dates show today until the user picks another.
        tvStartDate.setText(format.format(myCalendar.getTime()));
        tvEndDate.setText(format.format(myCalendar.getTime()));
        serverFormatDate = serverFompat.format(myCalendar.getTime());
        DatePickerDialog.OnDateSetListener datePickerListenerStart = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The picker's month is 0-based like Calendar.MONTH, so it is stored without
                // adjustment.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat format = new SimpleDateFormat(" dd-MM-yyyy ", Locale.ENGLISH);
                SimpleDateFormat serverFompat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                tvStartDate.setText(format.format(myCalendar.getTime()));
                serverFormatDate = serverFompat.format(myCalendar.getTime());
            }

        };

        TimePickerDialog.OnTimeSetListener timePickerListenerStart = new TimePickerDialog.OnTimeSetListener() {

            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // Only the hour and minute change here; the date fields keep their last picked
                // values.
                myCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                myCalendar.set(Calendar.MINUTE, selectedMinute);
                // Formats as 12-hour time with two leading spaces; for example, hour 14 and minute
                // 5 show as "  02:05 PM".
                SimpleDateFormat timeFormat = new SimpleDateFormat("  hh:mm a", Locale.ENGLISH);
                tvStartTime.setText(timeFormat.format(myCalendar.getTime()));
            }
        };

        DatePickerDialog.OnDateSetListener datePickerListenerEnd = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat format = new SimpleDateFormat(" dd-MM-yyyy ", Locale.ENGLISH);
                SimpleDateFormat serverFompat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                tvEndDate.setText(format.format(myCalendar.getTime()));
                // The end date listener also overwrites serverFormatDate, replacing any start date
                // stored there.
                serverFormatDate = serverFompat.format(myCalendar.getTime());
            }

        };

        TimePickerDialog.OnTimeSetListener timePickerListenerEnd = new TimePickerDialog.OnTimeSetListener() {

            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                myCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                myCalendar.set(Calendar.MINUTE, selectedMinute);
                SimpleDateFormat timeFormat = new SimpleDateFormat("  hh:mm a", Locale.ENGLISH);
                tvEndTime.setText(timeFormat.format(myCalendar.getTime()));
            }
        };

        layoutStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at the shared calendar's current date, which may be the last
                // end date chosen.
                new DatePickerDialog(getContext(), datePickerListenerStart, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        layoutStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device's 24-hour setting changes only the dialog's clock style; the text
                // view still uses the 12-hour format from the listener.
                new TimePickerDialog(getContext(), timePickerListenerStart, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE),
                        android.text.format.DateFormat.is24HourFormat(getContext())).show();
            }
        });

        layoutEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getContext(), datePickerListenerEnd, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        layoutEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(getContext(), timePickerListenerEnd, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE),
                        android.text.format.DateFormat.is24HourFormat(getContext())).show();
            }
        });
        /* --------------------- End OF Date & Time ---------------*/

        return view;
    }

    /**
     * Replaces arrayList with a fresh list of seven unchecked weekdays and shows it as a vertical
     * list.
     */
    private void generateRecyclerView() {

        arrayList = getAllItemList();
        adapter = new RepeatsAdapter(getContext(), arrayList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(true);

    }

    /**
     * Returns the weekdays Sunday through Saturday in that order, all unchecked, which fixes the
     * positions the click handler relies on.
     */
    private ArrayList<RepeatsObject> getAllItemList() {

        ArrayList<RepeatsObject> allItems = new ArrayList<>();

        RepeatsObject repeatsObject = new RepeatsObject();
        repeatsObject.setTitle("Sunday");
        repeatsObject.setChecked(false);
        allItems.add(repeatsObject);

        repeatsObject = new RepeatsObject();
        repeatsObject.setTitle("Monday");
        repeatsObject.setChecked(false);
        allItems.add(repeatsObject);

        repeatsObject = new RepeatsObject();
        repeatsObject.setTitle("Tuesday");
        repeatsObject.setChecked(false);
        allItems.add(repeatsObject);

        repeatsObject = new RepeatsObject();
        repeatsObject.setTitle("Wednesday");
        repeatsObject.setChecked(false);
        allItems.add(repeatsObject);

        repeatsObject = new RepeatsObject();
        repeatsObject.setTitle("Thursday");
        repeatsObject.setChecked(false);
        allItems.add(repeatsObject);

        repeatsObject = new RepeatsObject();
        repeatsObject.setTitle("Friday");
        repeatsObject.setChecked(false);
        allItems.add(repeatsObject);

        repeatsObject = new RepeatsObject();
        repeatsObject.setTitle("Saturday");
        repeatsObject.setChecked(false);
        allItems.add(repeatsObject);

        return allItems;
    }

    /**
     * Event handler for button click
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view, the search or cancel button.
        switch (v.getId()) {
            case R.id.btn_search:
                // ForwardAction is saved before validation, so it is stored even when the search
                // is rejected for an empty location.
                editor.putString("ForwardAction", "AdvanceSearch");
                editor.apply();
                tvLocationName.setError(null);
                boolean cancel = false;

                String location = tvLocationName.getText().toString().trim();

                // A blank or whitespace-only title puts an error on the title view and blocks
                // navigation.
                if (TextUtils.isEmpty(location)) {
                    tvLocationName.setError(getResources().getString(R.string.error_field_required));
                    cancel = true;
                }

                if (cancel) {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } else {
                    if(progressDialog !=null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                        // These fields are filled only by handlePinLocation. If the title text
                        // came from placeNameGetComplete instead, the coordinates are stored as
                        // "0.0" and title and address as null.
                        editor.putString("endLatitude", String.valueOf(endLatitude));
                        editor.putString("endLongitude", String.valueOf(endLongitude));
                        editor.putString("title", title);
                        editor.putString("address", address);
                        editor.apply();

                        showLog("advanceSearch "+endLatitude);
                        showLog("advanceSearch "+endLongitude);
                        showLog("advanceSearch "+title);
                        showLog("advanceSearch "+address);

                        // The preferences are applied before MainActivity starts.
                        startActivity(new Intent(getContext(), MainActivity.class));

                }
                break;
            case R.id.btn_cancel:
                // Cancel writes no preferences, but a ForwardAction saved by an earlier search tap
                // remains.
                startActivity(new Intent(getContext(),MainActivity.class));
                Toast.makeText(getContext(), "Cancelled", Toast.LENGTH_SHORT).show();
                break;
        }
    }
/* ------------------------- Google Place Picker Stuff --------------------- */

    /**
     * Constant integer to identify place autocomplete results
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 2;

    /**
     * Flag to determine whether user comes from place pick or any kind of tap on screen
     * ( tap on map, drag on marker etc )
     */
    private boolean isLocationFromPlacePicker = false;

    /**
     * Bounds used to bias the Google Place Picker results
     * */
    private LatLngBounds bounds;
    /**
     * Created in onCreateView. It only updates mCurrentLocation and mCurrentLatLng when a location
     * result is delivered.
     */
    private LocationCallback mLocationCallback;

    //==============================Google Place Picker Intent=====================================
    double endLatitude;
    /**
     * Along with endLatitude, title and address, this keeps the last autocomplete result until a
     * search copies it into preferences.
     */
    double endLongitude;
    String title;
    String address;
    /**
     * Builds a full-screen autocomplete intent restricted to country "BD" with type filter 1005,
     * biased toward whatever bounds holds at call time.
     */
    private void loadGooglePlacePickerActivity() {
        try {
            AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder()
                    .setTypeFilter(1005)
                    .setCountry("BD").build();
            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .setFilter(autocompleteFilter)
                            .setBoundsBias(bounds)
                            .build(getActivity());
            // The chosen place returns through onActivityResult under request code 2.
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        }
        catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            // Google Play Services unavailable: the picker is silently not shown
        }
    }

    // To copy a real circle, we need to know the projection of the earth at current latitude.
    // We need this in order to know how many degrees of Latitude/Longitude are represented
    // in the East-West and North-South directions.

    private void setBounds(double lat,double lng,int distance)
    {
        // North/South is same everywhere - 1 degree lat = 110.574 km
        double latDegreeSize = 110.574235;
        // East/west is different - 1 degree lng varies by latitude:
        double latRadian = Math.toRadians(lat);
        // A degree of longitude shrinks with the cosine of latitude. At 60 degrees, cos is 0.5, so
        // one degree is about 55.29 km.
        double lngDegreeSize =110.572833*Math.cos(latRadian);

        // distance is in metres. For example, 5000 m gives 5 / 110.574 ≈ 0.0452 degrees of
        // latitude.
        double latChange =  (distance/1000.0) / latDegreeSize;
        // At latitude 60 with 5000 m this is 5 / 55.286 ≈ 0.0904 degrees. It grows without bound
        // as latitude nears ±90.
        double lngChange =  (distance/1000.0) / lngDegreeSize;

        // 3. Apply to current LatLng, to "move" by distance
        double Lat1 = lat - latChange;
        // Lat1/Lng1 is the southwest corner, distance metres below and left of the centre.
        double Lng1 = lng - lngChange;

        double Lat2 = lat + latChange;
        // Lat2/Lng2 is the northeast corner, so the box spans twice the distance on each axis.
        double Lng2 = lng + lngChange;

        Log.d(TAG,"Min: "+Double.toString(Lat1)+","+Double.toString(Lng1));
        Log.d(TAG,"Max: "+Double.toString(Lat2)+","+Double.toString(Lng2));
        // LatLngBounds takes the southwest corner first and the northeast corner second, which
        // matches the corner order computed above.
        bounds=new LatLngBounds(new LatLng(Lat1, Lng1), new LatLng(Lat2, Lng2));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored here.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // On success the place is read from the result intent and handed to
                // handlePinLocation.
                Place place = PlaceAutocomplete.getPlace(getContext(), data);
                AppLogger.Info("Place: " + place.getName());
                handlePinLocation(place);
            }
            else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // On error, only the status message is logged; no fields change.
                Status status = PlaceAutocomplete.getStatus(getContext(), data);
                AppLogger.Debug(status.getStatusMessage());
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                AppLogger.Debug("RESULT_CANCELED");
            }
        }
    }

    /**
     * Stores the place both on screen and in the fields the search button saves. If the place has
     * no address, String.valueOf stores the text "null".
     */
    private void handlePinLocation(Place place) {
        mPinLatLng = place.getLatLng();
        tvLocationName.setText(place.getName());
        endLatitude = place.getLatLng().latitude;
        endLongitude = place.getLatLng().longitude;
        title = String.valueOf(place.getName());
        address = String.valueOf(place.getAddress());


    }

    @Override
    public void placeNameGetComplete(boolean status, String message) {
        // On success, only the first comma-separated part of the name is shown; on failure, the
        // message is shown as a toast. No coordinates are set on either path.
        if(status) {
            tvLocationName.setText(getSimpleAddress(message));
        }
        else { Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Splits on commas, trimming the spaces around them. For example, "Road 12 , Block C, City"
     * gives "Road 12", and a leading comma gives an empty string.
     */
    private static String getSimpleAddress(String address) {
        if(address.contains(","))
            return Arrays.asList(address.split("\\s*,\\s*")).get(0);
        else
            return address;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports the close as successful with the message "No Error".
        if(advancedSearchScreenListener != null)
            advancedSearchScreenListener.AdvancedSearchClose(true, "No Error");
    }
    private void showLog(String text){
    }
}
