/*
 * Synchronises the local booking database with the server for the signed-in user, through one
 * shared instance. parseData posts to the endpoint named by its argument, sending the api_token
 * and, once one has been saved, the last sync time for the current user_id. The reply is parsed on
 * the AsyncTask thread pool. Open bookings are deleted locally, each non-empty array among
 * booking, parkingspots, vehicles, users and user_vehicle goes to ProcessData with its local
 * table's column names, and the server's new time is saved. is_sync_running lets only one request
 * run at a time; it is cleared by the network error handler or by onPostExecute, which reports to
 * dataSendListener.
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
import com.android.volley.toolbox.StringRequest;
import com.dradetro.user.App;
import com.dradetro.user.R;
import com.dradetro.user.listener.DataSendListener;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.util.ProcessData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBookingListSync {

    public DataSendListener dataSendListener;
    /**
     * Created lazily by getInstance and shared afterwards. Its Context is the one passed by the
     * first caller; later callers' contexts are ignored.
     */
    private static GetBookingListSync instance;
    private Context context;
    private String URL;
    private String TAG;
    /**
     * Guards against overlapping syncs. It is set when a request is queued and cleared on a
     * network error or after the results are delivered. Volley runs the error callback on the main
     * thread, and onPostExecute runs there too.
     */
    private Boolean is_sync_running = false;
    private int userId = 0;
    /**
     * Set when a reply carried at least one booking row, and passed to Success.
     */
    private boolean refreshed = false;
    private int error;
    private String errorMsg;
    private MyDatabaseManager myDB;
    private ProcessData myPD;
    private SharedPreferences sharedPreferences;

    private GetBookingListSync(Context context) {
        this.context = context;
        myDB = MyDatabaseManager.getInstance(this.context);
        myPD = ProcessData.getInstance(this.context);
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    /**
     * synchronized, so two first calls made at once cannot create two instances.
     */
    public synchronized static GetBookingListSync getInstance(Context context) {
        if (instance == null) {
            instance = new GetBookingListSync(context);
        }
        return instance;
    }

    /**
     * A call made while a sync is running returns at once without queuing anything or calling the
     * listener, so that caller gets no callback.
     */
    public void parseData(String TAG) {
        if (is_sync_running) {
            return;
        }
        // TAG is appended to the base path as the endpoint name, and is also used as the
        // request-queue tag and log prefix.
        this.URL = "https://app.service.example/api/v1/" + TAG;
        this.TAG = TAG;

        StringRequest req = new StringRequest(Request.Method.POST, URL,
                this::callBack, error -> {
            showLog("Error: " + error.getMessage());
            is_sync_running = false;
            //Show Message if failed
            if (dataSendListener != null) {
                dataSendListener.Failed(1, context.getResources().getString(R.string.internet_error));
            }
            Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {

                // A fresh map is built for each request, so nothing from an earlier sync carries
                // into the body.
                Map<String, String> params = new HashMap<>();
                // Posting params
                params.put("authentication", "MP.online.app");
                params.put("api_token", sharedPreferences.getString("api_token",""));
                // The key is per user: with user_id 7 it is "parkingspot_bookinglist_time_7", and
                // with no stored id the suffix falls back to 0. The time is only there after an
                // earlier successful sync saved it, so the first sync sends none.
                if (sharedPreferences.contains("parkingspot_bookinglist_time_"+sharedPreferences.getInt("user_id",0))) {
                    params.put("time", sharedPreferences.getString("parkingspot_bookinglist_time_"+sharedPreferences.getInt("user_id",0), ""));
                }
                showLog("Params: "+params.toString());
                return params;
            }

        };

        // Set after the request is built and before it is queued; the check at the top of
        // parseData blocks only later calls.
        is_sync_running = true;

        req.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //adding request to request queue
        App.getInstance().addToRequestQueue(req, TAG);
    }

    private void showLog(String msg) {
    }

    private void callBack(String response) {
        showLog(TAG + " : " + response);
        new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    //Background task for Json parsing
    private class ProcessJSON extends AsyncTask<String, String, Boolean> {
        String responseString = "";
        ProcessJSON(String responseString) {
            this.responseString = responseString;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Starts true and is cleared on a server error or a parse failure; the database is
            // closed on both outcomes before returning.
            boolean result = true;
            myDB.open();
            try {
                JSONObject response = new JSONObject(responseString);
                error = response.getInt("error");
                if (error == 0) {
                    JSONObject data = response.getJSONObject("data");
                    // time is read before any local rows are touched, so a reply without it fails
                    // with code 2 and deletes nothing.
                    String time = response.getString("time");
                    // Runs on every successful reply, before any rows are written, even when the
                    // booking array is empty or absent.
                    myDB.deleteOpenBookings();
                    // A JSON null passes this check because it is JSONObject.NULL; getJSONArray
                    // then throws, and the whole sync reports code 2, keeping the rows already
                    // written.
                    if (data.has("booking") && data.get("booking")!=null) {
                        JSONArray bookingArray = data.getJSONArray("booking");
                        if (bookingArray.length() > 0) {
                            refreshed = true;
                            if (myDB.isTableExists("booking")) {
                                // ProcessData gets the local table's column names read from this
                                // cursor; if the cursor is null, it gets null instead.
                                @SuppressLint("Recycle") Cursor c = myDB.getColumnNames("booking");
                                ArrayList<String> bookingColumn = null;
                                if (c != null) {
                                    String[] dummy = c.getColumnNames();
                                    bookingColumn = new ArrayList<>(Arrays.asList(dummy));
                                    c.close();
                                }
                                myPD.processDataArray("booking", bookingColumn, bookingArray);
                                showLog("jsonArray: " + bookingArray);
                            }
                        }
                    }
                    if (data.has("parkingspots") && data.get("parkingspots")!=null) {
                        JSONArray parkingspotsArray = data.getJSONArray("parkingspots");
                        if (parkingspotsArray.length() > 0) {
                            // The same steps as for booking apply. A table missing locally means
                            // its array is skipped without any error, and that array does not set
                            // refreshed.
                            if (myDB.isTableExists("parkingspots")){
                                @SuppressLint("Recycle") Cursor c = myDB.getColumnNames("parkingspots");
                                ArrayList<String> bookingColumn = null;
                                if (c != null) {
                                    String[] dummy = c.getColumnNames();
                                    bookingColumn = new ArrayList<>(Arrays.asList(dummy));
                                    c.close();
                                }
                                myPD.processDataArray("parkingspots",bookingColumn, parkingspotsArray);
                            }
                        }
                    }
                    if (data.has("vehicles") && data.get("vehicles")!=null) {
                        JSONArray vehiclesArray = data.getJSONArray("vehicles");
                        if (vehiclesArray.length() > 0) {
                            if (myDB.isTableExists("vehicles")){
                                @SuppressLint("Recycle") Cursor c = myDB.getColumnNames("vehicles");
                                ArrayList<String> bookingColumn = null;
                                if (c != null) {
                                    String[] dummy = c.getColumnNames();
                                    bookingColumn = new ArrayList<>(Arrays.asList(dummy));
                                    c.close();
                                }
                                myPD.processDataArray("vehicles",bookingColumn, vehiclesArray);
                            }
                        }
                    }
                    if (data.has("users") && data.get("users")!=null) {
                        JSONArray usersArray = data.getJSONArray("users");
                        if (usersArray.length() > 0) {
                            if (myDB.isTableExists("users")){
                                @SuppressLint("Recycle") Cursor c = myDB.getColumnNames("users");
                                ArrayList<String> bookingColumn = null;
                                if (c != null) {
                                    String[] dummy = c.getColumnNames();
                                    bookingColumn = new ArrayList<>(Arrays.asList(dummy));
                                    c.close();
                                }
                                myPD.processDataArray("users",bookingColumn, usersArray);
                            }
                        }
                    }

                    // Handled after users, so these rows are written after the users and vehicles
                    // rows from the same reply.
                    if (data.has("user_vehicle") && data.get("user_vehicle")!=null) {
                        JSONArray user_vehicle = data.getJSONArray("user_vehicle");
                        if (user_vehicle.length() > 0) {
                            if (myDB.isTableExists("user_vehicle")){
                                @SuppressLint("Recycle") Cursor c = myDB.getColumnNames("user_vehicle");
                                ArrayList<String> user_vehicle_column = null;
                                if (c != null) {
                                    String[] dummy = c.getColumnNames();
                                    user_vehicle_column = new ArrayList<>(Arrays.asList(dummy));
                                    c.close();
                                }
                                myPD.processDataArray("user_vehicle",user_vehicle_column, user_vehicle);
                            }
                        }
                    }
                    //Storing Booking times to shared preference, once the rows are written
                    if (time != null && !time.equals("null")){
                        // Saved only after every array has been handed over. Any exception before
                        // this point keeps the old time, so the next request asks again from the
                        // earlier point. getString turns a JSON null into the text "null", which
                        // is why that text is also excluded.
                        sharedPreferences.edit().putString("parkingspot_bookinglist_time_"+sharedPreferences.getInt("user_id", 0),time).apply();
                    }

                } else {
                    // If "errorMsg" is absent, getString throws and the catch turns the result
                    // into code 2.
                    errorMsg = response.getString("errorMsg");
                    result = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
                // Code 2 marks an unparsable reply. Deletions and rows written before the
                // exception stay in the database.
                error = 2;
                result = false;
            }
            // Runs after a success and after a JSONException alike, since it follows the catch.
            myDB.close();
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (dataSendListener != null) {

                    // Passes the refreshed flag as set by the booking branch above.
                    dataSendListener.Success(refreshed);
                }

            } else {
                //Show Message if failed
                if (dataSendListener != null) {
                    // Receives the server's code and message, or 2 with the server_error text.
                    dataSendListener.Failed(error, errorMsg);
                }
            }
            // Cleared only after the listener returns, so a parseData call made from inside
            // Success or Failed is still ignored as a sync in progress.
            is_sync_running = false;
        }
    }
}
