/*
 * Fetches the signed-in user's vehicle–chauffeur links from the server and writes them into the
 * local user_vehicle table. parseData posts the API token and the last stored sync stamp.
 * ProcessJSON parses the reply on a worker thread, writes rows through ProcessData and saves the
 * new stamp, then reports to dataSendListener on the main thread. One shared instance holds the
 * in-flight flag, so only one request runs at a time. Failures reach the listener as code 1
 * (network), code 2 (unreadable reply) or the server's own code.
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

public class GetVehicleChauffeursSync {
    private String TAG;
    private String URL;
    private MyDatabaseManager myDB;
    private ProcessData myPD;
    private Context context;
    private String errorMsg;
    private int error;
    private SharedPreferences sharedPreferences;
    /**
     * Set true just before the request is queued, and cleared on a network error or at the end of
     * onPostExecute. While it is true, parseData returns at once, so an overlapping call is
     * dropped rather than queued.
     */
    private Boolean is_sync_running = false;
    /**
     * Built once from the first context passed in; later getInstance calls return it and ignore
     * their own context.
     */
    private static GetVehicleChauffeursSync instance = null;
    public DataSendListener dataSendListener;
    /**
     * Reset for each reply, and set to true when that reply brings rows.
     */
    private boolean refreshed = false;
    /**
     * One map is reused by every request; each getParams call overwrites the same three keys.
     */
    private HashMap<String, String> params = new HashMap<>();

    private GetVehicleChauffeursSync(Context context) {
        this.context = context;
        myDB = MyDatabaseManager.getInstance(context);
        myPD = ProcessData.getInstance(context);
        sharedPreferences = context.getSharedPreferences("my_parking",
                Context.MODE_PRIVATE);
    }

    public static synchronized GetVehicleChauffeursSync getInstance(Context context) {
        if (instance == null) {
            instance = new GetVehicleChauffeursSync(context);
        }
        return instance;
    }

    public void parseData(String tag) {
        if (is_sync_running)
            return;

        // The tag is appended to the fixed API base, so it picks the endpoint and also names the
        // request in the queue.
        URL = "https://app.carpark-service.example/api/v1/" +tag;
        TAG = tag;
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showLog(TAG+ " : " +response);
                        // Parsing and database writes run on the shared thread pool rather than
                        // the UI thread.
                        new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog("Error: " + error.getMessage());
                is_sync_running = false;
                // Code 1 means the network failed, with the same connection text as the toast.
                if(dataSendListener!=null)
                    dataSendListener.Failed(1, context.getResources().getString(R.string.internet_error));
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                GetVehicleChauffeursSync.this.params.put("authentication", "AUTHENTICATION_KEY");
                GetVehicleChauffeursSync.this.params.put("api_token", sharedPreferences.getString("api_token", ""));
                // The stamp key carries the stored user id: user 42 reads
                // "chauffeurslist_time_42", and with no id stored the key ends in "_0". Before any
                // stamp has been stored, an empty string is sent.
                GetVehicleChauffeursSync.this.params.put("time", sharedPreferences.getString("chauffeurslist_time_"+sharedPreferences.getInt("user_id", 0), ""));
                showLog("Params:" +GetVehicleChauffeursSync.this.params.toString());
                return GetVehicleChauffeursSync.this.params;
            }
        };
        is_sync_running = true;
        // First timeout is 30 seconds, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().addToRequestQueue(stringRequest, TAG);
    }


    /**
     * Parses one reply on a worker thread and returns true only when the server sent error 0 and
     * every step parsed.
     */
    private class ProcessJSON extends AsyncTask<String, String, Boolean> {
        String responseString = "";

        ProcessJSON(String responseString) {
            this.responseString = responseString;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean flag = false;
            // refreshed tells only what this reply brought.
            refreshed = false;
            // The database is opened before parsing and closed at the end of doInBackground, after
            // both success and a caught JSONException.
            myDB.open();
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                error = jsonObject.getInt("error");
                if (error == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");

                    // "time" is required here: if it is missing the sync fails with code 2 before
                    // any rows are written. It is stored only after the rows below are written.
                    String time = jsonObject.getString("time");

                    //Vehicles and Their Chauffeurs
                    if(data.has("user_vehicle") && data.get("user_vehicle")!=null){
                        // getJSONArray throws if the value is not an array, for example JSON null.
                        // The whole reply then goes to the catch with code 2, and the stamp is not
                        // saved.
                        JSONArray jArray = data.getJSONArray("user_vehicle");
                        // An empty array leaves the table unchanged and refreshed false.
                        if(jArray.length()>0){
                            // This is set before the table check, so it is true even when the
                            // table is absent and nothing is written.
                            refreshed = true;
                            boolean tableExists = myDB.isTableExists("user_vehicle");
                            if (tableExists) {
                                ArrayList<String> vitableColumns = null;
                                // Column names are read from the local table so processDataArray
                                // can match JSON fields to the schema. If no cursor comes back,
                                // null is passed instead.
                                Cursor tableColumns = myDB.getColumnNames("user_vehicle");
                                String[] vtablecolumnArray;
                                if (tableColumns != null) {
                                    vtablecolumnArray = tableColumns.getColumnNames();
                                    vitableColumns = new ArrayList<>(Arrays.asList(vtablecolumnArray));
                                    tableColumns.close();
                                }
                                myPD.processDataArray("user_vehicle", vitableColumns, jArray);
                            }
                        }
                    }
                    // A JSON null reads back as the string "null" and is not stored, so the next
                    // request keeps the last real stamp.
                    if(time!=null && !time.equals("null")){
                        sharedPreferences.edit().putString("chauffeurslist_time_"+sharedPreferences.getInt("user_id", 0), time).apply();
                    }
                    flag = true;

                }else{
                    // If the server leaves out errorMsg, getString throws and the catch replaces
                    // it with the generic server error and code 2.
                    errorMsg = jsonObject.getString("errorMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
                error = 2;
            }
            myDB.close();
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if(success){
                if(dataSendListener!=null)
                    dataSendListener.Success(refreshed);
            }else {
                if(dataSendListener!=null)
                    dataSendListener.Failed(error, errorMsg);
            }
            // The flag is cleared only after the listener returns, so a parseData call made from
            // inside Success or Failed is ignored.
            is_sync_running = false;
        }
    }

    // Logging is disabled.
    private void showLog(String message) {
    }
}
