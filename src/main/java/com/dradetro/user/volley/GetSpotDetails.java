/*
 * Fetches the details of one parking spot and stores the spot and its booking slots locally. The
 * caller supplies the request fields in a map. parseData adds the credentials and posts to the
 * fixed spotdetails endpoint. ProcessJSON parses the reply on a background thread, writes the spot
 * object with processDataObjectWithJsonString and the slots with processDataArray, and then
 * reports on the main thread through spotDetailsSyncListener. There is no running flag, so each
 * call to parseData sends a new request.
 */
package com.dradetro.user.volley;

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
import com.dradetro.user.listener.SpotDetailsSyncListener;
import com.dradetro.user.object.ParkingSpotsObject;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.util.ProcessData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSpotDetails {

    private String TAG = "GetSpotDetails";
    private Context context;
    private String URL;
    private MyDatabaseManager myDB;
    private ProcessData myPD;
    private int error;
    private String errorMsg;
    private SharedPreferences sharedPreferences;
    /**
     * The caller's map itself is kept, and getParams adds authentication and api_token to it, so
     * the caller sees those keys afterward.
     */
    private HashMap<String, String> params;
    /**
     * Receives true or false plus a message. When it is null, results are dropped and only toasts
     * appear.
     */
    public SpotDetailsSyncListener spotDetailsSyncListener;
    private ArrayList<ParkingSpotsObject> parkingSpotsObjectsArrayList = new ArrayList<>();


    /*
        Constructor for Parsing data
     */
    public GetSpotDetails(Context context, HashMap<String, String> params) {
        this.context = context;
        this.params = params;
        // Fixed endpoint; each instance is tied to the request fields it was built with.
        URL = "https://app.service.example/api/v1/parkingspot/spotdetails";
        myDB = MyDatabaseManager.getInstance(context);
        myPD = ProcessData.getInstance(context);
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    /*
        Function when volley request is called
        with url
     */
    public void parseData() {

        // Each call queues a new request, so calling twice on one instance sends the same fields
        // twice.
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
                if (spotDetailsSyncListener != null) {
                    // A network failure reports false with the internet error text and never
                    // reaches ProcessJSON.
                    spotDetailsSyncListener.SpotDetailsSyncSuccess(false, context.getResources().getString(R.string.internet_error));
                }
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {

                // Added at send time, so a token saved after construction but before the send is
                // still used.
                params.put("authentication", "YOUR_AUTH_KEY");
                params.put("api_token", sharedPreferences.getString("api_token", ""));
                showLog(params.toString());
                return params;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // All instances share the "GetSpotDetails" tag in the request queue.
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

            // The database is opened for the whole parse and closed after the try, even when
            // parsing throws.
            myDB.open();
            boolean isUpdated = false;

            try {
                JSONObject jsonObject = new JSONObject(responseString);
                // A missing "error" key throws into the catch, which reports code 2.
                error = jsonObject.getInt("error");

                if (error == 0) {
                    JSONObject jsonObject_data = jsonObject.getJSONObject("data");

                    // Here "parkingspots" is a single object, not an array, and its "schedules"
                    // field name is passed along with it.
                    if (jsonObject_data.has("parkingspots") && jsonObject_data.getJSONObject("parkingspots") != null) {
                        JSONObject jsonObject_parkingspots = jsonObject_data.getJSONObject("parkingspots");
                        myPD.processDataObjectWithJsonString("parkingspots", jsonObject_parkingspots, "schedules");
                    }

                    if (jsonObject_data.has("bookingslots") && jsonObject_data.get("bookingslots") != null) {

                        JSONArray jsonArray = jsonObject_data.getJSONArray("bookingslots");
                        Cursor cursor;
                        ArrayList<String> columnArrayList = null;

                        // Slots are written only when the array is non-empty and the table exists;
                        // no table is cleared first.
                        if (jsonArray.length() > 0) {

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

                    // Success needs only error 0 and a "data" object; neither key has to be
                    // present.
                    isUpdated = true;
                } else {
                    errorMsg = jsonObject.getString("errorMsg");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
                error = 2;
            }
            myDB.close();
            return isUpdated;
        }

        @Override
        protected void onPostExecute(Boolean isUpdated) {
            super.onPostExecute(isUpdated);
            if (isUpdated) {
                if (spotDetailsSyncListener != null) {
                    // errorMsg is passed even on success; it is null unless an earlier failed
                    // reply on this same instance set it.
                    spotDetailsSyncListener.SpotDetailsSyncSuccess(true, errorMsg);
                }
            } else {
                if (spotDetailsSyncListener != null) {
                    spotDetailsSyncListener.SpotDetailsSyncSuccess(false, errorMsg);
                }
                // Only failures from the reply are toasted here; network failures show their toast
                // in onErrorResponse.
                Toast.makeText(context, errorMsg + "", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Logging is disabled
    private void showLog(String message) {
    }

}
