/*
 * Pulls the user's vehicles, chauffeurs and vehicle–chauffeur links from the server. It writes
 * each non-empty list into its local table, in the order vehicles, users, user_vehicle. parseData
 * posts the API token and the last stored vehicle-list stamp. ProcessJSON parses the reply on a
 * worker thread, writes rows through ProcessData and saves the new stamp, then reports to
 * dataSendListener on the main thread. A shared instance with an in-flight flag lets only one
 * request run at a time. Network failures report code 1, unreadable replies code 2, and server
 * errors the server's code; each failure is also shown as a toast.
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

public class GetVehicleListSync {
    private String TAG;
    private String URL;
    private MyDatabaseManager myDB;
    private ProcessData myPD;
    private Context context;
    private String errorMsg;
    private int error;
    private SharedPreferences sharedPreferences;
    /**
     * Guards against overlapping syncs. It is raised before queueing and cleared on a network
     * error or after onPostExecute has called the listener, so a call made while it is set does
     * nothing.
     */
    private Boolean is_sync_running = false;
    /**
     * Created from the first context given; the context passed to any later getInstance call is
     * not used.
     */
    private static GetVehicleListSync instance = null;
    public DataSendListener dataSendListener;
    /**
     * True when at least one of the three lists in this reply is non-empty. For example, an empty
     * vehicles list with three users gives true.
     */
    private boolean refreshed = false;
    /**
     * Shared across requests; getParams rewrites its three entries each time.
     */
    private HashMap<String, String> params = new HashMap<>();

    private GetVehicleListSync(Context context) {
        this.context = context;
        myDB = MyDatabaseManager.getInstance(context);
        myPD = ProcessData.getInstance(context);
        sharedPreferences = context.getSharedPreferences("my_parking",
                Context.MODE_PRIVATE);
    }

    public static synchronized GetVehicleListSync getInstance(Context context) {
        if (instance == null) {
            instance = new GetVehicleListSync(context);
        }
        return instance;
    }

    public void parseData(String tag) {
        if (is_sync_running)
            return;

        // Appends the tag to the API base, so the tag chooses the endpoint and is also the queue
        // tag.
        URL = "https://app.carpark-service.example/api/v1/" +tag;
        TAG = tag;
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showLog(TAG+ " : " +response);
                        // The reply is handed to a worker on the shared thread pool, so database
                        // writes stay off the main thread.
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
                GetVehicleListSync.this.params.put("authentication", "AUTHENTICATION_KEY");
                GetVehicleListSync.this.params.put("api_token", sharedPreferences.getString("api_token", ""));
                // The stamp is kept per user, e.g. "vehicle_list_time_7" for user 7, and "_0" when
                // no id is stored. An empty string is sent until a first stamp exists.
                GetVehicleListSync.this.params.put("time",  sharedPreferences.getString("vehicle_list_time_"+sharedPreferences.getInt("user_id", 0), ""));
                showLog("Params:" +GetVehicleListSync.this.params.toString());
                return GetVehicleListSync.this.params;
            }
        };
        is_sync_running = true;
        // 30-second initial timeout, with Volley's default retries and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().addToRequestQueue(stringRequest, TAG);
    }


    /**
     * Parses one reply and writes the lists on a worker thread, then reports the outcome on the
     * main thread.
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
            // Opened before parsing and closed just before returning, on success and on a caught
            // JSONException alike.
            myDB.open();
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                // Stored in the field so a failure can pass the server's code to the listener.
                error = jsonObject.getInt("error");
                if (error == 0) {

                    JSONObject data = jsonObject.getJSONObject("data");

                    //Vehicles
                    if(data.has("vehicles") && data.get("vehicles")!=null){
                        // If this value is not an array, getJSONArray throws and the reply fails
                        // with code 2.
                        JSONArray jArray = data.getJSONArray("vehicles");
                        if(jArray.length()>0){
                            refreshed = true;
                            boolean tableExists = myDB.isTableExists("vehicles");
                            if (tableExists) {
                                ArrayList<String> vitableColumns = null;
                                // The table's own column names are passed to processDataArray;
                                // when no cursor comes back, the list stays null.
                                Cursor tableColumns = myDB.getColumnNames("vehicles");
                                String[] vtablecolumnArray;
                                if (tableColumns != null) {
                                    vtablecolumnArray = tableColumns.getColumnNames();
                                    vitableColumns = new ArrayList<>(Arrays.asList(vtablecolumnArray));
                                    tableColumns.close();
                                }
                                myPD.processDataArray("vehicles", vitableColumns, jArray);
                            }
                        }
                    }

                    //Chauffeurs
                    if(data.has("users") && data.get("users")!=null){
                        // The lists are written one after another with no rollback. If users fails
                        // to parse, the vehicles rows are already stored, but the stamp is not
                        // saved and Failed is reported.
                        JSONArray jArray = data.getJSONArray("users");
                        if(jArray.length()>0){
                            refreshed = true;
                            boolean tableExists = myDB.isTableExists("users");
                            if (tableExists) {
                                ArrayList<String> vitableColumns = null;
                                Cursor tableColumns = myDB.getColumnNames("users");
                                String[] vtablecolumnArray;
                                if (tableColumns != null) {
                                    vtablecolumnArray = tableColumns.getColumnNames();
                                    vitableColumns = new ArrayList<>(Arrays.asList(vtablecolumnArray));
                                    tableColumns.close();
                                }
                                myPD.processDataArray("users", vitableColumns, jArray);
                            }
                        }
                    }

                    //vehicles and users
                    if(data.has("user_vehicle") && data.get("user_vehicle")!=null){
                        JSONArray jArray = data.getJSONArray("user_vehicle");
                        if(jArray.length()>0){
                            refreshed = true;
                            boolean tableExists = myDB.isTableExists("user_vehicle");
                            if (tableExists) {
                                ArrayList<String> vitableColumns = null;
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

                    // Unlike the chauffeur sync, "time" is optional here. If it is missing, the
                    // stored stamp stays as it was. The stamp is saved only after the rows above
                    // are written, so a response that fails on the way keeps the old stamp.
                    if(jsonObject.has("time") && jsonObject.get("time")!=null){
                        String time = jsonObject.getString("time");
                        showLog("time "+time);
                        if(time!=null && !time.equals("null")){
                            sharedPreferences.edit().putString("vehicle_list_time_"+sharedPreferences.getInt("user_id", 0), time).apply();
                        }
                    }
                    // Reached even when every list was empty or its table was absent, so success
                    // does not mean rows were written.
                    flag = true;

                }else{
                    // A missing errorMsg makes getString throw, and the catch then reports the
                    // generic server error with code 2.
                    errorMsg = jsonObject.getString("errorMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
                // Code 2 replaces whatever code the server sent once the reply cannot be read as
                // expected.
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
                // Server and parse failures show errorMsg here; network failures are shown as a
                // toast in the error listener instead.
                Toast.makeText(context, ""+errorMsg, Toast.LENGTH_LONG).show();
            }
            // Cleared after the listener has run, so starting a new sync from inside the callback
            // has no effect.
            is_sync_running = false;
        }
    }

    // Logging is disabled.
    private void showLog(String message) {
    }
}
