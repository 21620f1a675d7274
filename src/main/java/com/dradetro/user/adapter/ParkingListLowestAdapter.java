/*
 * Binds a list of parking spots to RecyclerView rows. Each bind reads the spot's photos from the
 * local database, loads the first photo with Glide, and fills in name, address, rate, rating and
 * distance. It also wires the row, phone, directions and book taps to intents. A recycled row can
 * be rebound to another spot, so the image, rating and distance each get set in both branches.
 * getLocation runs on every bind and updates the coordinate fields asynchronously, and the
 * directions tap reads whatever they hold when tapped. Detail and booking screens get the spot id
 * and the start and end times from the my_parking preferences.
 */
package com.dradetro.user.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dradetro.user.BookingDetailsActivity;
import com.dradetro.user.ParkingDetailsActivity;
import com.dradetro.user.R;
import com.dradetro.user.object.MediasObject;
import com.dradetro.user.object.ParkingSpotsObject;
import com.dradetro.user.util.MyDatabaseManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class ParkingListLowestAdapter extends RecyclerView.Adapter<ParkingListLowestAdapter.ViewHolder> {


    //Photos of the parking spot currently being bound
    private ArrayList<MediasObject> mediasArrayList = new ArrayList<>();
    /**
     * Overwritten on every bind with the spot at the bound position; the click listeners do not
     * read it, they look the spot up in arrayList by position when tapped.
     */
    private ParkingSpotsObject parkingSpotsObject;
    /**
     * Holds the caller's list reference, not a copy, so getItemCount and every bind see changes
     * the caller makes to that list.
     */
    private ArrayList<ParkingSpotsObject> arrayList = new ArrayList<>();

    private Context ctx;
    private MyDatabaseManager myDB;
    private SharedPreferences sharedPreferences;
    /**
     * Set only by getLocation's success callback; stays 0.0 until a non-null fix arrives and keeps
     * its old value when a later lookup fails or returns null.
     */
    private double currentLatitude;
    private double currentLongitude;
    private LocationManager locationManager;
    static final int REQUEST_LOCATION = 1;


    //The constructor stores the parking spot list and sets up the context-dependent helpers
    public ParkingListLowestAdapter(Context context, ArrayList<ParkingSpotsObject> arrayList) {

        this.arrayList = arrayList;

        ctx = context;

        // Shared manager that each bind opens, reads from and closes again, so no connection is
        // held between binds.
        myDB = MyDatabaseManager.getInstance(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        //SharedPreferences to read some local data
        sharedPreferences = ctx.getSharedPreferences("my_parking", Context.MODE_PRIVATE);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //This is where each row of the list is inflated
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_item_parking_list, parent, false);


        //Instantiate new ViewHolder Object with the inflated view
        ViewHolder vh = new ViewHolder(itemView);

        //Return a new instance of ViewHolder with the above layout view
        return vh;
    }

    //This fills each row with the data of the parking spot at that position
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // Starts an asynchronous last-location lookup; the result reaches the coordinate fields
        // later, so nothing else in this bind uses it.
        getLocation();


        parkingSpotsObject = new ParkingSpotsObject();

        //The parking spot at this position
        parkingSpotsObject = arrayList.get(position);

        showLog("parkingspot ID: " + parkingSpotsObject.getId());
        myDB.open();// Opening the database to read the spot's photos

        mediasArrayList = myDB.getAllMediasList(parkingSpotsObject.getId());

        // Closed right after the read; the photos needed for this row are already held in
        // mediasArrayList.
        myDB.close();

        // Only the first photo is shown; a null list and an empty list both take the fallback
        // branch.
        if (mediasArrayList != null && mediasArrayList.size() > 0) {
            // The placeholder shows while the photo loads and the error image replaces a failed
            // load, so the row does not keep an earlier spot's picture meanwhile.
            RequestOptions options = new RequestOptions()
                    .transforms(new FitCenter())
                    .placeholder(R.drawable.ic_parking_spot_preview)
                    .error(R.drawable.ic_parking_spot_preview)
                    .priority(Priority.HIGH);


            Glide.with(ctx)
                    .load("http://media.example/parkingspotImage/" + mediasArrayList.get(0).getPhoto())
                    .apply(options)
                    .into(holder.ivImage);
        } else {
            // A load still pending for this recycled row is cancelled so it cannot land here later.
            Glide.with(ctx).clear(holder.ivImage);
            holder.ivImage.setImageResource(R.drawable.ic_parking_spot_preview);
        }


        holder.tvLocationName.setText(arrayList.get(position).getName());

        holder.tvLocationAddress.setText(arrayList.get(position).getAddress());

        holder.tvLocationRent.setText(parkingSpotsObject.getRate());

        holder.tvAvgRating.setText(String.valueOf(parkingSpotsObject.getAvg_rating()));
        // A zero average counts as no ratings, and GONE removes both the star and the number from
        // the layout; any other value shows both.
        if (parkingSpotsObject.getAvg_rating() == 0) {

            holder.iv_rating_star.setVisibility(View.GONE);
            holder.tvAvgRating.setVisibility(View.GONE);
        } else {
            holder.iv_rating_star.setVisibility(View.VISIBLE);
            holder.tvAvgRating.setVisibility(View.VISIBLE);
        }


        // The image is read from the ImageView at tap time, so the details screen gets whatever is
        // showing then: the photo, the placeholder or the error image.
        holder.layoutMain.setOnClickListener(view -> openParkingDetails(holder.ivImage.getDrawable(), position));
        holder.tvLocationName.setOnClickListener(view -> openParkingDetails(holder.ivImage.getDrawable(), position));
        holder.tvLocationAddress.setOnClickListener(view -> openParkingDetails(holder.ivImage.getDrawable(), position));

        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        holder.ivPhone.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + arrayList.get(position).getPhone()));
            ctx.startActivity(intent);
        });

        holder.ivDirection.setOnClickListener(view -> {

            // The start point is the last fix held in the fields (0.0,0.0 if none has arrived) and
            // the end point is the spot's stored coordinates.
            Intent intent = new Intent(
                    Intent.ACTION_VIEW, Uri
                    .parse("http://maps.google.com/maps?saddr= " + currentLatitude + ","
                            + currentLongitude + "&daddr=" + arrayList.get(position).getLatitude() + "," + arrayList.get(position).getLongitude()));
            ctx.startActivity(intent);

        });


        // Sends requestCode 11, the spot id and the times saved under startTime and endTime to the
        // booking screen; a missing time falls back to 00:00.
        holder.layoutBook.setOnClickListener(view -> {

            Intent intent = new Intent(ctx, BookingDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("requestCode", 11);
            bundle.putInt("parkingSpotId", arrayList.get(position).getId());
            bundle.putString("mStartTime", sharedPreferences.getString("startTime", "00:00"));
            bundle.putString("mEndTime", sharedPreferences.getString("endTime", "00:00"));
            intent.putExtras(bundle);
            ctx.startActivity(intent);

        });


        // The delegate goes on the parent because getHitRect reports the button's bounds in the
        // parent's coordinates.
        View parent = (View) holder.layoutBook.getParent();

        //Enlarge the touch area of the book button once it has been laid out
        parent.post(new Runnable() {
            public void run() {
                final Rect rect = new Rect();

                holder.layoutBook.getHitRect(rect);

                // Grows the tappable area by 100 pixels on every side. A 200x80 button at (500,20)
                // gets the rect 400..800 wide by -80..200 high, and touches in that band go to the
                // button. A parent holds one delegate, so each bind replaces the last.
                rect.top -= 100;
                rect.left -= 100;
                rect.bottom += 100;
                rect.right += 100;

                parent.setTouchDelegate(new TouchDelegate(rect, holder.layoutBook));
            }
        });


        // Distance is taken as metres and shown in km with two decimals, so 1500 becomes 1.50 km,
        // with the decimal separator of the default locale. Zero or negative hides it with
        // INVISIBLE, and the row keeps its space.
        if (parkingSpotsObject.getDistance() > 0) {

            holder.tvLocationDistance.setText(String.format(Locale.getDefault(), "%.02f km", parkingSpotsObject.getDistance() / 1000));
            holder.tvLocationDistance.setVisibility(View.VISIBLE);
        } else {
            holder.tvLocationDistance.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Flattens the given drawable to a bitmap and PNG-encodes it into the bundle as FirstPicture,
     * alongside the spot id and saved times. PNG is lossless, so the quality of 100 has no effect.
     */
    void openParkingDetails(Drawable drawable, int position) {
        Intent intent = new Intent(ctx, ParkingDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("parkingSpotId", arrayList.get(position).getId());
        bundle.putString("mStartTime", sharedPreferences.getString("startTime", "00:00"));
        bundle.putString("mEndTime", sharedPreferences.getString("endTime", "00:00"));
        Bitmap thumbnail = drawableToBitmap(drawable);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        bundle.putByteArray("FirstPicture", byteArray);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }


    /**
     * Returns without doing anything when neither fine nor coarse permission is granted, so the
     * fields keep their old values. Otherwise it asks the fused provider for the last known
     * location, whose listeners run on the main thread once the task completes.
     */
    public void getLocation() {
        FusedLocationProviderClient mFusedLocationClient;

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(ctx);

        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }


        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // GPS location can be null if GPS is switched off
                        if (location != null) {
                            currentLatitude = location.getLatitude();
                            currentLongitude = location.getLongitude();

                            showLog("current" + currentLatitude);
                            showLog("current" + currentLongitude);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("MapDemoActivity", "Error trying to get last GPS location");
                        e.printStackTrace();
                    }
                });
    }


    /**
     * Opens the details screen with only the spot id, without times or a picture.
     */
    private void attemptIntent(int i) {

        Intent intent = new Intent(ctx, ParkingDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("parkingSpotId", arrayList.get(i).getId());
        intent.putExtras(bundle);
        ctx.startActivity(intent);

    }




    private void showLog(String message) {
        // Logging is disabled
    }

    @Override
    public int getItemCount() {

        //Returns the size of the parking spot list
        return arrayList.size();
    }


    /**
     * Looks up each row view once when the row is inflated, so every bind reuses the references
     * instead of searching the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvLocationName, tvLocationDistance, tvLocationAddress, tvLocationRent, tvAvgRating;
        ImageView ivImage, ivPhone, ivDirection, iv_rating_star;
        LinearLayout layoutBook, layoutMain;

        ViewHolder(View v) {
            super(v);

            ivImage = v.findViewById(R.id.iv_image);
            iv_rating_star = v.findViewById(R.id.iv_rating_star);
            tvLocationName = v.findViewById(R.id.tv_title);
            tvLocationDistance = v.findViewById(R.id.tv_distance);
            tvLocationAddress = v.findViewById(R.id.tv_address);
            tvLocationRent = v.findViewById(R.id.tv_rent);
            ivPhone = v.findViewById(R.id.iv_phone);
            ivDirection = v.findViewById(R.id.iv_direction);
            layoutBook = v.findViewById(R.id.layout_book);
            layoutMain = v.findViewById(R.id.ll_main_row);
            tvAvgRating = v.findViewById(R.id.tv_rate);

        }

    }

    /**
     * When the drawable already wraps a bitmap, that same bitmap object is returned without
     * copying; any other drawable is drawn into a new ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // A drawable with no intrinsic size, such as a ColorDrawable reporting -1, is drawn into a
        // 1x1 bitmap that keeps a single pixel of it.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, or the drawable would draw at whatever bounds it had
        // before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
