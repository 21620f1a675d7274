/*
 * A caller makes one instance with a listener and calls getPlaceName for each lookup. Each call
 * starts its own LookUp task, and every result goes to the same listener, so the results of
 * overlapping calls may arrive in any order.
 */
package com.dradetro.user.util.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoding with Android's Geocoder, off the main thread. The listener is told on the main
 * thread: true with the full address (its lines joined with ", "), or false with the reason none
 * was found.
 */
public class GetPlaceName {

    public interface OnPlaceNameGetListener {
        void placeNameGetComplete(boolean status, String message);
    }

    /**
     * The listener must not be null, because onPostExecute calls it without a check.
     */
    private final OnPlaceNameGetListener listener;

    public GetPlaceName(OnPlaceNameGetListener listener) {
        this.listener = listener;
    }

    public void getPlaceName(Context context, double latitude, double longitude) {
        // The application context keeps the task from holding an activity, and
        // THREAD_POOL_EXECUTOR lets lookups run in parallel instead of queueing behind other
        // AsyncTasks on the serial default executor.
        new LookUp(context.getApplicationContext(), latitude, longitude).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class LookUp extends AsyncTask<Void, Void, String> {
        private final Context context;
        private final double latitude;
        private final double longitude;
        /**
         * found is set in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible there.
         */
        private boolean found = false;

        LookUp(Context context, double latitude, double longitude) {
            this.context = context;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // At most one result is requested. Geocoder throws IOException when the service or
                // network is unavailable, and IllegalArgumentException for a latitude outside
                // -90..90 or a longitude outside -180..180.
                List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                if (addresses == null || addresses.isEmpty()) {
                    return "No address found for this place";
                }
                // getMaxAddressLineIndex is -1 for an address without lines.
                Address address = addresses.get(0);
                List<String> lines = new ArrayList<>();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    lines.add(address.getAddressLine(i));
                }
                if (lines.isEmpty()) {
                    return "No address found for this place";
                }
                found = true;
                // For the lines "Road 1" and "Town", this returns "Road 1, Town".
                return TextUtils.join(", ", lines);
            } catch (IOException | IllegalArgumentException e) {
                return "Unable to get the address: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String message) {
            // This runs on the main thread. message is the address only when found is true;
            // otherwise it is one of the texts returned above.
            listener.placeNameGetComplete(found, message);
        }
    }
}
