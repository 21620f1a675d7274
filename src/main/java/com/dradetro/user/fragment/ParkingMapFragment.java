package com.dradetro.user.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dradetro.user.ParkingDetailsActivity;
import com.dradetro.user.R;
import com.dradetro.user.listener.DataSendListener;
import com.dradetro.user.listener.ListButtonPressed;
import com.dradetro.user.listener.MapAddressChaneListener;
import com.dradetro.user.object.ParkingSpotsObject;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.util.map.GetPlaceName;
import com.dradetro.user.volley.GetSpotListSync;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The home screen's map, with a marker per cached parking spot. It starts on the position
 * MainActivity hands it, or on the place a pending advanced search left in the preferences.
 * Wherever the camera settles becomes the position the list pages measure from
 * ("savedlatitude"/"savedlongitude" + user id), and its address is shown in MainActivity's toolbar.
 */
public class ParkingMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener, DataSendListener, GetPlaceName.OnPlaceNameGetListener {

    public MapAddressChaneListener mapAddressChaneListener;
    public ListButtonPressed listButtonPressed;

    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private MyDatabaseManager myDB;

    private MapView mapView;
    private GoogleMap googleMap;

    // Dhaka until MainActivity hands a position; kept up to date with the camera, so a re-attached
    // map comes back where it was left.
    private double savedLatitude = 23.7625;
    private double savedLongitude = 90.3785;

    /**
     * Address of a searched place, shown instead of looking up the address once the camera has
     * settled on that place.
     */
    private String searchedAddress = null;

    public ParkingMapFragment() {
        // Required empty public constructor
    }

    public void setSaveLatLng(double lat, double lng) {
        savedLatitude = lat;
        savedLongitude = lng;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parking_map, container, false);
        myDB = MyDatabaseManager.getInstance(context);
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        readAdvanceSearch();

        mapView = view.findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        view.findViewById(R.id.iv_list).setOnClickListener(v -> {
            if (listButtonPressed != null) {
                listButtonPressed.ListPressed(true, "List");
            }
        });
        return view;
    }

    /**
     * AdvanceSearchScreenFragment leaves its place in the preferences ("ForwardAction" =
     * "AdvanceSearch", "endLatitude"/"endLongitude" as text, "title", "address") and restarts
     * MainActivity. The place becomes this map's position and the kept search, read by
     * MainActivity at its next start. ForwardAction is cleared once read; a place still at 0,0
     * means none was picked.
     */
    private void readAdvanceSearch() {
        if (!"AdvanceSearch".equals(sharedPreferences.getString("ForwardAction", null))) {
            return;
        }
        double latitude = Double.parseDouble(sharedPreferences.getString("endLatitude", "0"));
        double longitude = Double.parseDouble(sharedPreferences.getString("endLongitude", "0"));
        if (latitude != 0.0 || longitude != 0.0) {
            savedLatitude = latitude;
            savedLongitude = longitude;
            // The address is the text of the picked place's address, which may be "null".
            searchedAddress = sharedPreferences.getString("address", "null");
            if (searchedAddress.equals("null") || searchedAddress.trim().isEmpty()) {
                searchedAddress = sharedPreferences.getString("title", "");
            }
            int userId = sharedPreferences.getInt("user_id", 0);
            editor.putString("searchlatitude" + userId, String.valueOf(latitude));
            editor.putString("searchlongitude" + userId, String.valueOf(longitude));
            editor.putString("searchedAddress" + userId, searchedAddress);
        }
        editor.remove("ForwardAction");
        editor.apply();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnCameraIdleListener(this);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(savedLatitude, savedLongitude), 15f));

        // Refreshes the cached spots for today's date and the chosen times, as the list pages do.
        HashMap<String, String> params = new HashMap<>();
        params.put("authentication", "YOUR_AUTHENTICATION_KEY");
        params.put("api_token", sharedPreferences.getString("api_token", ""));
        params.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
        params.put("start_at", sharedPreferences.getString("startTime", "00:00"));
        params.put("end_at", sharedPreferences.getString("endTime", "00:00"));
        GetSpotListSync getSpotListSync = GetSpotListSync.getInstance(context);
        getSpotListSync.dataSendListener = this;
        getSpotListSync.parseData("parkingspot/spotlist", params);
    }

    /**
     * The settled camera target is kept as the position the list pages measure from, the spots are
     * drawn again, and its address is shown (a searched place's own address, else looked up).
     */
    @Override
    public void onCameraIdle() {
        LatLng target = googleMap.getCameraPosition().target;
        savedLatitude = target.latitude;
        savedLongitude = target.longitude;
        int userId = sharedPreferences.getInt("user_id", 0);
        editor.putString("savedlatitude" + userId, String.valueOf(savedLatitude));
        editor.putString("savedlongitude" + userId, String.valueOf(savedLongitude));
        editor.apply();

        showSpots();

        if (searchedAddress != null) {
            if (mapAddressChaneListener != null) {
                mapAddressChaneListener.AdressChanged(true, searchedAddress, null);
            }
            searchedAddress = null;
        } else {
            new GetPlaceName(this).getPlaceName(context, savedLatitude, savedLongitude);
        }
    }

    /**
     * The address found for the map's position is kept as "currentAddress" + user id, which
     * MainActivity shows at its next start when no search is kept.
     */
    @Override
    public void placeNameGetComplete(boolean status, String message) {
        if (status) {
            editor.putString("currentAddress" + sharedPreferences.getInt("user_id", 0), message);
            editor.apply();
        }
        if (mapAddressChaneListener != null) {
            mapAddressChaneListener.AdressChanged(status, message, null);
        }
    }

    /**
     * One marker per spot the local table offers for the chosen times, tagged with the spot id.
     */
    private void showSpots() {
        myDB.open();
        ArrayList<ParkingSpotsObject> spots = myDB.getAllDradeTroSpotsList(String.valueOf(savedLatitude), String.valueOf(savedLongitude));
        myDB.close();

        googleMap.clear();
        if (spots != null) {
            for (ParkingSpotsObject spot : spots) {
                LatLng position = new LatLng(Double.parseDouble(spot.getLatitude()), Double.parseDouble(spot.getLongitude()));
                Marker marker = googleMap.addMarker(new MarkerOptions().position(position).title(spot.getName()));
                marker.setTag(spot.getId());
            }
        }
    }

    /**
     * Opens the spot as a list row does (ParkingListNearestAdapter.openParkingDetails), without
     * the row's picture.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Intent intent = new Intent(context, ParkingDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("requestCode", 11);
        bundle.putInt("parkingSpotId", (Integer) marker.getTag());
        bundle.putString("mStartTime", sharedPreferences.getString("startTime", "00:00"));
        bundle.putString("mEndTime", sharedPreferences.getString("endTime", "00:00"));
        intent.putExtras(bundle);
        startActivity(intent);
        return true;
    }

    /**
     * Markers are drawn again only when spots arrived, as the list pages reload.
     */
    @Override
    public void Success(boolean isReplace) {
        if (isReplace) {
            showSpots();
        }
    }

    /**
     * Only code 111 (invalid token) shows a dialog.
     */
    @Override
    public void Failed(int code, String message) {
        if (code == 111) {
            buildAlertInvalid(message);
        }
    }

    private void buildAlertInvalid(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Alert!!");
        builder.setMessage(msg)
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sync outlives this screen, so a late answer must not reach the destroyed one.
        GetSpotListSync getSpotListSync = GetSpotListSync.getInstance(getContext());
        if (getSpotListSync.dataSendListener == this) getSpotListSync.dataSendListener = null;
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }
}
