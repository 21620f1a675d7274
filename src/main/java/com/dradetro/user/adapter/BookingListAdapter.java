/*
 * Binds the user's bookings to list rows, showing spot number, date and time range, address,
 * vehicle, status and amount for each. Every bind looks up the booking's parking spot in the local
 * database. It also starts an asynchronous request for the last known device location, which fills
 * currentLatitude and currentLongitude for the directions button. Taps on the row's texts or on
 * the repeat button open BookingDetailsActivity with the booking's ids, but only while flag is 0.
 * The fields bookingObject and parkingSpotsObject are overwritten on every bind, so they only hold
 * the row bound last.
 */
package com.dradetro.user.adapter;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dradetro.user.App;
import com.dradetro.user.BookingDetailsActivity;
import com.dradetro.user.R;
import com.dradetro.user.object.BookingObject;
import com.dradetro.user.object.ParkingSpotsObject;
import com.dradetro.user.util.MyDatabaseManager;

import java.text.ParseException;
import java.util.ArrayList;

public class BookingListAdapter extends RecyclerView.Adapter<BookingListAdapter.ViewHolder> {

    private ArrayList<BookingObject> arrayList = new ArrayList<>();
    private Context context;
    public MyDatabaseManager myDB;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    public ProgressDialog progressDialog;
    /**
     * These stay 0.0 until a location request succeeds, and keep their last value when a later
     * request fails or returns no location.
     */
    private double currentLatitude;
    private double currentLongitude;
    private ParkingSpotsObject parkingSpotsObject;
    private BookingObject bookingObject;
    /**
     * Set by the caller: 0 lets taps open the detail screen, and 333 hides the direction and
     * repeat buttons; any other value leaves the buttons visible but makes taps do nothing.
     */
    private int flag = 0;

    public BookingListAdapter(Context context, ArrayList<BookingObject> arrayList, int flag) {
        super();
        this.arrayList = arrayList;
        this.context = context;
        this.flag = flag;

        myDB = MyDatabaseManager.getInstance(context);
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        progressDialog = new ProgressDialog(context);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_item_booking_list, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The request is asynchronous, so the coordinates it fetches are only seen by directions
        // taps made after it completes, not by this bind.
        getLocation();

        bookingObject = arrayList.get(position);

        if (bookingObject != null) {
            myDB.open();
            parkingSpotsObject = myDB.getParkingSpotsInfo(bookingObject.getParkingspot_id());
            myDB.close();

            // Cleared first, so a recycled row whose spot is not found shows no old spot number.
            holder.tvSpotId.setText("");
            if (parkingSpotsObject != null) {
                try {
                    showLog("parking spot id : " + parkingSpotsObject.getId());
                    holder.tvSpotId.setText("Spot # " + parkingSpotsObject.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // convertIn24withoutSec may throw ParseException on a time it cannot read; the catch then
        // shows the raw start and end strings instead, so the row still gets a time range.
        try {
            holder.tvBookingTime.setText(bookingObject.getParking_date() + ", " + App.convertIn24withoutSec(bookingObject.getStart_at()) + " - " + App.convertIn24withoutSec(bookingObject.getEnd_at()));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.tvBookingTime.setText(bookingObject.getParking_date() + ", " + bookingObject.getStart_at() + " - " + bookingObject.getEnd_at());
        }

        holder.tvBookingAddress.setText(bookingObject.getParkingspot_adress());
        // The vehicle number counts as missing both when it is null and when it is the literal
        // text "null"; for example, a stored value of "null" shows the not-selected message.
        if (bookingObject.getVehicle_reg_no() != null && !bookingObject.getVehicle_reg_no().equals("null")) {
            holder.tvBookingCarId.setText("Car : " + bookingObject.getVehicle_reg_no());
        } else {
            holder.tvBookingCarId.setText("Car have not selected yet!");
        }
        holder.tvStatus.setText("Status: " + bookingObject.getStatus_name());

        holder.layoutDirection.setOnClickListener(v -> {
            // Use the booking of this row, not the last one bound
            BookingObject clickedBooking = arrayList.get(position);
            // The coordinates are read from the adapter's fields at tap time, so a tap before any
            // location has arrived sends a start point of 0.0,0.0.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?saddr= " + currentLatitude + "," + currentLongitude + "&daddr=" + clickedBooking.getParkingspot_latitude() + "," + clickedBooking.getParkingspot_longitude()));
            context.startActivity(intent);
        });


        // Each handler captures the position this row was bound with, and the attempt methods look
        // the booking up again by that position.
        holder.layoutRepeat.setOnClickListener(view -> attemptRepeat(position));

        holder.tvBookingAddress.setOnClickListener(view -> attemptUpdate(position));

        holder.tvBookingTime.setOnClickListener(view -> attemptUpdate(position));

        holder.tvStatus.setOnClickListener(view -> attemptUpdate(position));

        holder.tvBookingCarId.setOnClickListener(view -> attemptUpdate(position));

        holder.layoutRepeat.setOnClickListener(view -> attemptRepeat(position));

        holder.tvPayableAmmount.setText(bookingObject.getAmount());

        // Hiding the two buttons and cutting the bottom padding to 12 pixels leaves the row with
        // no action buttons; since 333 also fails the flag == 0 check, taps on the texts do
        // nothing either.
        if (flag == 333) {
            holder.layoutDirection.setVisibility(View.GONE);
            holder.layoutRepeat.setVisibility(View.GONE);
            holder.layoutBottomSheet.setPadding(0, 0, 0, 12);
        }
    }

    /**
     * Opens BookingDetailsActivity with requestCode 13, carrying the booking id, the spot id, and
     * the start and end times cut to their first five characters, e.g. "08:30:00" becomes "08:30";
     * the times must be at least five characters long or substring throws.
     */
    private void attemptRepeat(int position) {
        if (flag == 0) {
            Intent intent = new Intent(context, BookingDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("requestCode", 13);
            bundle.putInt("bookingId", arrayList.get(position).getId());
            bundle.putString("mStartTime", arrayList.get(position).getStart_at().substring(0, 5));
            bundle.putString("mEndTime", arrayList.get(position).getEnd_at().substring(0, 5));
            bundle.putInt("parkingSpotId", arrayList.get(position).getParkingspot_id());
            // A vehicle or driver id of 0 is left out of the bundle entirely, so the receiving
            // screen sees no such extra rather than a zero.
            if (arrayList.get(position).getVehicle_id() != 0) {
                showLog("vehicle Id " + arrayList.get(position).getVehicle_id());
                bundle.putInt("vehicleId", arrayList.get(position).getVehicle_id());
            }
            if (arrayList.get(position).getDriver_id() != 0) {
                showLog("chauffeur Id " + arrayList.get(position).getDriver_id());
                bundle.putInt("chauffeurId", arrayList.get(position).getDriver_id());
            }
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Works like attemptRepeat, but with requestCode 12 and without the start and end times.
     */
    private void attemptUpdate(int position) {
        if (flag == 0) {
            Intent intent = new Intent(context, BookingDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("requestCode", 12);
            bundle.putInt("bookingId", arrayList.get(position).getId());
            bundle.putInt("parkingSpotId", arrayList.get(position).getParkingspot_id());
            if (arrayList.get(position).getVehicle_id() != 0) {
                showLog("vehicle Id " + arrayList.get(position).getVehicle_id());
                bundle.putInt("vehicleId", arrayList.get(position).getVehicle_id());
            }
            if (arrayList.get(position).getDriver_id() != 0) {
                showLog("chauffeur Id " + arrayList.get(position).getDriver_id());
                bundle.putInt("chauffeurId", arrayList.get(position).getDriver_id());
            }
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    /**
     * Holds the row's views, looked up once per inflated row so that binding does not search the
     * layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSpotId, tvBookingAddress, tvBookingTime, tvBookingCarId, tvStatus, tvPayableAmmount;
        LinearLayout layoutDirection, layoutRepeat, layoutBottomSheet;

        ViewHolder(View itemView) {

            super(itemView);

            tvSpotId = itemView.findViewById(R.id.tv_spot_id);
            tvBookingAddress = itemView.findViewById(R.id.tv_address);
            tvBookingTime = itemView.findViewById(R.id.tv_time);
            tvBookingCarId = itemView.findViewById(R.id.tv_car_id);
            layoutDirection = itemView.findViewById(R.id.layout_direction);
            layoutRepeat = itemView.findViewById(R.id.layout_repeat);
            layoutBottomSheet = itemView.findViewById(R.id.layout_bottom_sheet);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvPayableAmmount = itemView.findViewById(R.id.tv_payable_ammount);
        }

    }

    /**
     * Returns without requesting anything unless fine or coarse location permission is already
     * granted; it never asks for the permission itself.
     */
    public void getLocation() {
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // getLastLocation can succeed with a null location, for example when no fix is
                // cached, so the old coordinates are kept in that case.
                if (location != null) {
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

    private void showLog(String message) {
    }
}
