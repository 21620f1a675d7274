/*
 * Fetches the co-users linked to a vehicle from the server and stores them in the local database.
 * parseData posts the caller's params, the saved api token and the last sync stamp through the
 * app-wide Volley queue. The reply goes to ProcessJSON, which parses it on a pool thread, writes
 * the "users" and "user_vehicle" rows and then saves the new stamp. The outcome reaches
 * dataSendListenerWith2Method on the main thread. Success follows a good reply. Failed gets code 1
 * for a network error, 2 for an unreadable reply, or the server's own code otherwise.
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
import com.dradetro.user.listener.DataSendListenerWith2Method;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.util.ProcessData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
	Fetching Co User List
*/

public class GetCoUserListForVehicle {
    /**
     * Also the tag the request is queued under in the App queue.
     */
    private String TAG = "GetCoUserListForVehicle";
    private String URL;
    private Context context;
    /**
     * The caller's own map. getParams adds three keys to it in place, so the caller sees those
     * keys after the request is sent.
     */
    private HashMap<String, String> params;
    private MyDatabaseManager myDB;
    private ProcessData myPD;
    private SharedPreferences sharedPreferences;

    /**
     * Public so the caller can attach it after construction. If it is null, results are dropped,
     * and only the network-error toast still shows.
     */
    public DataSendListenerWith2Method dataSendListenerWith2Method;

    /**
     * error and errorMsg are written by ProcessJSON on its worker thread and read in onPostExecute
     * on the main thread, and AsyncTask runs those two steps in that order.
     */
    private String errorMsg;
    private int error;

    public GetCoUserListForVehicle(Context context, HashMap<String, String> params) {
        this.context = context;
        this.params = params;
        this.URL = "https://app.vendor.example/api/v1/vehicle/couserlist";
        this.myDB = MyDatabaseManager.getInstance(context);
        this.myPD = ProcessData.getInstance(context);
        this.sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    public void parseData(){
        // Each call builds and queues one new request. Nothing here stops two calls on one
        // instance from overlapping, and both would write the same error and errorMsg fields.
        StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showLog(TAG +" : "+ response);
                // Volley delivers responses on the main thread, so parsing and database writes are
                // moved off it. The pool executor lets this run beside other AsyncTasks instead of
                // waiting behind them on the serial executor.
                new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog("Error: " + error.getMessage());
                if(dataSendListenerWith2Method!=null){
                    // Code 1 marks a network failure. In that case no parsing happens and the
                    // database is not touched.
                    dataSendListenerWith2Method.Failed(1, context.getResources().getString(R.string.internet_error));
                }
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the token and stamp are read
                // at send time, not at construction.
                params.put("authentication", "YOUR_AUTHENTICATION_KEY");
                params.put("api_token", sharedPreferences.getString("api_token",""));
                // The stamp key ends with the stored user id, so user 42 reads
                // "vehicle_couserlist_time_42". With no stamp stored, the server gets an empty
                // time.
                params.put("time", sharedPreferences.getString("vehicle_couserlist_time_"+sharedPreferences.getInt("user_id", 0),""));

                showLog(params.toString());
                return params;
            }

        };

        // The timeout is 30 s with one retry. Volley grows the timeout by timeout times
        // multiplier, so the retry waits up to 60 s.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        App.getInstance().addToRequestQueue(strReq, TAG);
    }

    private class ProcessJSON extends AsyncTask<String, String, Boolean> {
        String responseString = "";

        ProcessJSON(String response) {
            this.responseString = response;
        }

        @Override
        protected Boolean doInBackground(String... f_url) {
            boolean success = false;
            // Opened here and closed after the try, so both the normal path and the JSONException
            // path reach close.
            myDB.open();
            ArrayList<String> fields;
            try {
                JSONObject jObj = new JSONObject(responseString);
                error = jObj.getInt("error");
                if (error == 0) {
                    // A reply without "data" throws here, before the stamp below is saved.
                    JSONObject data = jObj.getJSONObject("data");
                    // A missing key or an empty array leaves the table unchanged. The table must
                    // also exist on the device, or its rows are skipped.
                    if (data.has("users") && data.get("users") != null) {
                        JSONArray jsonArray = data.getJSONArray("users");
                        if (jsonArray.length() > 0) {
                            if(myDB.isTableExists("users")){
                                // The local table's column names are passed to processDataArray
                                // with the rows. If the cursor is null, fields stays null and is
                                // passed as null.
                                Cursor cursor = myDB.getColumnNames("users");
                                fields = null;
                                if (cursor != null) {
                                    String columnname[] = cursor.getColumnNames();
                                    fields = new ArrayList<String>(Arrays.asList(columnname));
                                    cursor.close();
                                }
                                myPD.processDataArray("users", fields, jsonArray);
                            }
                        }
                    }

                    if (data.has("user_vehicle") && data.get("user_vehicle") != null) {
                        JSONArray jsonArray = data.getJSONArray("user_vehicle");
                        if (jsonArray.length() > 0) {
                            if(myDB.isTableExists("user_vehicle")) {
                                Cursor cursor = myDB.getColumnNames("user_vehicle");
                                fields = null;
                                if (cursor != null) {
                                    String columnname[] = cursor.getColumnNames();
                                    fields = new ArrayList<String>(Arrays.asList(columnname));
                                    cursor.close();
                                }
                                myPD.processDataArray("user_vehicle", fields, jsonArray);
                            }
                        }
                    }
                    // The stamp is saved only once the rows are written. getString turns a JSON
                    // null into the text "null", which is why the check below compares against it.
                    if(jObj.has("time") && jObj.get("time")!=null) {
                        String time = jObj.getString("time");
                        showLog("time "+time);
                        if(time!=null && !time.equals("null")){
                            sharedPreferences.edit().putString("vehicle_couserlist_time_"+sharedPreferences.getInt("user_id",0),time).apply();
                        }
                    }
                    success = true;
                } else {
                    success = false;
                    // A server error reply without an "errorMsg" key throws here and lands in the
                    // catch, so the code reported becomes 2.
                    errorMsg = jObj.getString("errorMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
                // Code 2 marks a reply that could not be parsed as expected, with the generic
                // server-error text.
                error = 2;
            }
            myDB.close();
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Runs on the main thread after doInBackground, so the listener can touch UI.
            if (success) {
                if (dataSendListenerWith2Method != null) {
                    dataSendListenerWith2Method.Success();
                }
            } else {
                if (dataSendListenerWith2Method != null) {
                    dataSendListenerWith2Method.Failed(error, errorMsg);
                }
            }
        }
    }

    // Logging is disabled
    private void showLog(String msg){
    }
}
