/*
 * Refreshes the local parking spot list and booking slots from an endpoint the caller chooses. The
 * single shared instance takes an endpoint path and a request map, drops blank start and end
 * times, posts through Volley, and hands the reply to ProcessJSON. ProcessJSON empties both local
 * tables first and then fills them from the reply. As in the complaint sync, is_sync_running makes
 * any overlapping call do nothing until onPostExecute or the network error handler clears it.
 * Results reach dataSendListener together with the refreshed flag.
 */
package com.dradetro.user.volley;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

public class GetSpotListSync {

    /**
     * Lazily created shared instance; it keeps the Context passed on the first getInstance call.
     */
    private static GetSpotListSync instance;
    private Context context;
    private MyDatabaseManager myDB;
    private ProcessData myPD;
    /**
     * True from queueing until the reply has been handled or the network call fails. While it is
     * set, parseData does nothing.
     */
    private Boolean is_sync_running = false;

    private int error;
    private String errorMsg;
    private String TAG, URL;
    private int userId = 0;
    /**
     * Starts false and is only ever set to true, so on the shared instance it stays true after the
     * first parsed reply.
     */
    private boolean refreshed = false;
    private SharedPreferences sharedPreferences;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized GetSpotListSync getInstance(Context context) {
        if (instance == null) {
            instance = new GetSpotListSync(context);
        }
        return instance;
    }

    public DataSendListener dataSendListener;

    /*
        Constructor for Parsing data
     */
    private GetSpotListSync(Context context) {
        this.context = context;
        myDB = MyDatabaseManager.getInstance(context);
        myPD = ProcessData.getInstance(context);
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    /*
        Function when volley request is called
        with url
     */
    public void parseData(String url, HashMap<String, String> params) {

        // An overlapping call is ignored without notifying its listener, and its params map is
        // never sent.
        if (is_sync_running)
            return;

        // The path is appended to the fixed API base and also serves as the queue tag.
        URL = "https://app.service.example/api/v1/" + url;
        TAG = url;

        StringRequest strReq = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showLog(TAG + " : " + response);
                        new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog("Error: " + error.getMessage());
                // Cleared here because no ProcessJSON runs after a network error. The tables are
                // left untouched on this path.
                is_sync_running = false;
                if (dataSendListener != null) {
                    dataSendListener.Failed(1, context.getResources().getString(R.string.internet_error));
                }
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {

                // These writes and the removals below change the caller's own map.
                params.put("authentication", "YOUR_AUTH_KEY");
                params.put("api_token", sharedPreferences.getString("api_token", ""));

                // A time of "0000" or "00:00" counts as unset and is left out. For example,
                // start_at "00:00" is not sent, while "08:30" is.
                if (params.containsKey("end_at") &&
                        (params.get("end_at").equals("0000") || params.get("end_at").equals("00:00"))) {
                    params.remove("end_at");
                }
                if (params.containsKey("start_at") &&
                        (params.get("start_at").equals("0000") || params.get("start_at").equals("00:00"))) {
                    params.remove("start_at");
                }
                showLog("Params:" + params.toString());
                return params;
            }
        };

        // Set before queueing so that a second call arriving while this one is pending is turned
        // away.
        is_sync_running = true;
        // 30-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().addToRequestQueue(strReq, TAG);
    }


    /*
        ASYNC TASK IS USED TO PARSE THE RESPONSE
        WHICH IS MADE ON BACKGROUND THREAD
     */
    private class ProcessJSON extends AsyncTask<String, String, Boolean> {

        String responseString = "";

        ProcessJSON(String responseString) {
            this.responseString = responseString;
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            myDB.open();
            // Both tables are cleared before the body is read, so an error reply or an unreadable
            // body also leaves them empty.
            if (myDB.deleteParkingspotsTableData()) {
                showLog("deleteParkingspotsTableData Deleted Succesfully");
            }
            if (myDB.deleteTableData("bookingslots")) {
                showLog("bookingslots Data Deleted Succesfully");
            }
            boolean isUpdated = false;

            try {
                // Unlike showLog, this writes the raw reply to the Android log.
                Log.d(TAG, responseString);
                JSONObject jsonObject = new JSONObject(responseString);
                // A missing "error" key throws into the catch and is reported as code 2.
                error = jsonObject.getInt("error");

                if (error == 0) {
                    JSONObject jsonObject_data = jsonObject.getJSONObject("data");

                    if (jsonObject_data.has("parkingspots") && jsonObject_data.get("parkingspots") != null) {
                        JSONArray jsonArray = jsonObject_data.getJSONArray("parkingspots");

                        if (jsonArray.length() > 0) {
                            // The refreshed field is the value passed to Success. It is set
                            // here when spots arrive, and below for any parsed reply.
                            refreshed = true;
                            Cursor cursor;
                            ArrayList<String> columnArrayList = null;

                            if (myDB.isTableExists("parkingspots")) {
                                cursor = myDB.getColumnNames("parkingspots");
                                if (cursor != null) {
                                    String[] str = cursor.getColumnNames();
                                    columnArrayList = new ArrayList<>(Arrays.asList(str));
                                    cursor.close();
                                }
                                // Spots go through the variant that is also given the "schedules"
                                // field name. Booking slots below use plain processDataArray.
                                myPD.processDataArrayWithJsonString("parkingspots",
                                        columnArrayList,
                                        jsonArray, "schedules");
                            }
                        }
                    }

                    if (jsonObject_data.has("bookingslots") && jsonObject_data.get("bookingslots") != null) {

                        JSONArray jsonArray = jsonObject_data.getJSONArray("bookingslots");

                        // Slots are written only when the array is non-empty and the table exists.
                        if (jsonArray.length() > 0) {

                            Cursor cursor;
                            ArrayList<String> columnArrayList = null;

                            if (myDB.isTableExists("bookingslots")) {
                                cursor = myDB.getColumnNames("bookingslots");
                                if (cursor != null) {
                                    String[] str = cursor.getColumnNames();
                                    columnArrayList = new ArrayList<>(Arrays.asList(str));
                                    cursor.close();
                                }
                                myPD.processDataArray("bookingslots",
                                        columnArrayList,
                                        jsonArray);
                            }
                        }
                    }

                    // Success means error was 0 and the body parsed, even if neither array had
                    // rows or the tables do not exist. The tables were cleared above, so the
                    // screens redraw from them even when no spot came.
                    refreshed = true;
                    isUpdated = true;

                } else {
                    // getString throws if "errorMsg" is absent, which turns the result into code 2
                    // with the generic server message.
                    errorMsg = jsonObject.getString("errorMsg");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
                error = 2;
            }
            // Runs on every path, including after a JSONException, because the catch falls
            // through.
            myDB.close();
            return isUpdated;
        }

        @Override
        protected void onPostExecute(Boolean isUpdated) {
            super.onPostExecute(isUpdated);
            if (isUpdated) {
                if (dataSendListener != null) {
                    // Both the flag and the listener are read on the main thread after the
                    // background work has finished.
                    dataSendListener.Success(refreshed);
                }
            } else {
                if (dataSendListener != null) {
                    dataSendListener.Failed(error, errorMsg);
                }
            }
            // Cleared only after the listener has run, so a parseData call made from inside the
            // callback is still ignored.
            is_sync_running = false;
        }
    }

    // Logging is disabled
    private void showLog(String message) {
    }
}
