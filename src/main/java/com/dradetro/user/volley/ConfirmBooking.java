/*
 * Sends a booking-confirmation POST and, when the server reports error 0, stores the returned
 * booking, user and booking-slot data before reporting back. parseData queues the Volley request,
 * and its response text goes to ProcessJSON. ProcessJSON opens the shared database manager and
 * parses on a pool thread. It hands objects to processDataObject, and the slot array to
 * processDataArray together with the column names of the local bookingslots table. onPostExecute
 * then calls confirmBookingListener with the outcome on the main thread; only the network-error
 * path shows a toast.
 */
package com.dradetro.user.volley;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dradetro.user.App;
import com.dradetro.user.R;
import com.dradetro.user.listener.ConfirmBookingListener;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.util.ProcessData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmBooking {

    private Context context;
    private HashMap<String, String> params;
    /**
     * Optional, and read only when a callback fires, so setting it any time before the response
     * arrives is enough.
     */
    public ConfirmBookingListener confirmBookingListener;
    private ProcessData myPD;
    private MyDatabaseManager myDB;
    private String URL;
    private String TAG = "ConfirmBooking";
    /**
     * Assigned only on failure paths, so a success reports whatever it held before, which is null
     * on a new instance.
     */
    private String errorMsg;
    private SharedPreferences sharedPreferences;

    public ConfirmBooking(Context context, HashMap<String, String> params){
        this.context = context;
        this.params = params;
        this.URL = "https://app.service.example/api/v1/parkingspot/confirmbooking";
        myPD = ProcessData.getInstance(context);
        myDB = MyDatabaseManager.getInstance(context);
        sharedPreferences = context.getSharedPreferences("my_parking",Context.MODE_PRIVATE);
    }

    public void parseData(){
        StringRequest strReq = new StringRequest(Request.Method.POST,URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showLog(TAG + " : " + response);
                // Moves parsing and database work off the main thread, where Volley delivers
                // responses, onto the shared pool.
                new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog("Error: " + error.getMessage());
                if(confirmBookingListener != null)
                    confirmBookingListener.ConfirmSuccess(false,context.getResources().getString(R.string.internet_error));
                // The listener gets the same connection message as the toast.
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // These keys are added to the caller's map itself, and repeated calls overwrite
                // rather than duplicate them. api_token is null when not stored.
                params.put("authentication","MP.online.app");
                params.put("api_token",sharedPreferences.getString("api_token",null));
                showLog(params.toString());
                return params;
            }
        };
        // Allows 30000 ms per attempt with Volley's default retry count. A multiplier of 1.0
        // doubles the timeout on each retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        App.getInstance().addToRequestQueue(strReq, TAG);
    }

    @SuppressLint("StaticFieldLeak")
    private class ProcessJSON extends AsyncTask<String, String, Boolean> {
        String responseString = "";
        public ProcessJSON(String response){
            this.responseString = response;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean process = false;
            // Opened before parsing and closed after the try, so both the success path and a
            // JSONException pass through close.
            myDB.open();
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                if(jsonObject.getInt("error")==0){
                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");

                    // process booking
                    if(jsonObjectData.getJSONObject("booking") != null){
                        JSONObject objectBooking = jsonObjectData.getJSONObject("booking");
                        myPD.processDataObject("booking", objectBooking);
                    }

                    // process users
                    if(jsonObjectData.getJSONObject("users") != null){
                        JSONObject objectUser = jsonObjectData.getJSONObject("users");
                        myPD.processDataObject("users", objectUser);
                    }

                    // process bookingslots
                    boolean hasBooking = jsonObjectData.has("bookingslots");
                    // has covers the absent case. getJSONArray then throws if the value is present
                    // but not an array, which fails the whole call.
                    if (hasBooking && jsonObjectData.get("bookingslots")!=null) {
                        JSONArray arrayBookingSlots = jsonObjectData.getJSONArray("bookingslots");
                        // An empty array skips the database lookup and still counts as success.
                        if(arrayBookingSlots.length()>0){
                            // Slots are passed on only when the local bookingslots table exists;
                            // otherwise they are dropped and the call still succeeds.
                            boolean isTableExist = myDB.isTableExists("bookingslots");
                            if(isTableExist){
                                Cursor cursor = myDB.getColumnNames("bookingslots");
                                ArrayList<String> columns = null;
                                // columns stays null when getColumnNames returns no cursor, and
                                // that null is passed to processDataArray as is.
                                if(cursor != null) {
                                    String[] columnNames = cursor.getColumnNames();
                                    columns = new ArrayList<>(Arrays.asList(columnNames));
                                    // Closed right after reading the names, since only the column
                                    // list is needed.
                                    cursor.close();
                                }
                                myPD.processDataArray("bookingslots", columns, arrayBookingSlots);
                            }
                        }
                    }

                    process = true;
                } else {
                    // A missing errorMsg key throws here and yields server_error instead.
                    errorMsg = jsonObject.getString("errorMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
            }
            myDB.close();
            return process;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Both outcomes reach the listener. The failure branch gives either the server's
            // errorMsg or server_error.
            if(aBoolean){
                if(confirmBookingListener != null)
                    confirmBookingListener.ConfirmSuccess(true,errorMsg);
            } else {
                if(confirmBookingListener != null)
                    confirmBookingListener.ConfirmSuccess(false,errorMsg);
            }
        }
    }

    /**
     * Discards its message, so every showLog call here has no effect.
     */
    private void showLog(String msg){
    }
}
