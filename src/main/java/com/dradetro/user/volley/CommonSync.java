/*
 * Pulls reference data from the commonSync endpoint and writes each returned table into the local
 * database. It asks only for changes since the time the server last returned for the current user.
 * One shared instance guards against overlapping runs with is_sync_running: parseData sets it
 * before queueing, and syncDone clears it on a network error or after the reply is processed. The
 * reply is parsed on the thread pool with the database open, and each known section whose local
 * table exists is passed with that table's column names to ProcessData. Then the bkash number and
 * the new sync time are saved, and a server error message is toasted on the main thread.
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
import com.dradetro.user.util.AppGlobal;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.util.ProcessData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonSync {

    /**
     * Holds the Context of the first getInstance call for the life of the singleton; contexts
     * passed to later calls are ignored.
     */
    private Context context;
    private String URL, TAG = "common_sync";
    /**
     * Created lazily by getInstance and static, so it outlives any single screen that uses it.
     */
    private static CommonSync instance;
    /**
     * True from the moment a request is queued until syncDone runs; while true, parseData returns
     * at once.
     */
    private Boolean is_sync_running = false;
    private MyDatabaseManager myDB;
    private ProcessData myPD;
    private SharedPreferences sharedPreferences;

    //constructor
    private CommonSync(Context context) {
        this.context = context;
        URL = "https://app.service.example/api/v1/commonSync";
        // Both helpers are fetched once for the singleton and reused by every sync.
        myDB = MyDatabaseManager.getInstance(context);
        myPD = ProcessData.getInstance(context);
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    //for singleton class
    public static CommonSync getInstance(Context context) {
        // No locking here; the first call creates the instance and fixes its Context.
        if (instance == null) {
            instance = new CommonSync(context);
        }
        return instance;
    }

    public void parseData() {

        // A call made during a running sync is dropped, not queued, so it does not run once the
        // current sync ends.
        if (is_sync_running)
            return;

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                showLog(TAG + " : " + response);
                new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showLog("Error: " + error.getMessage());
                // Clears the flag so a later parseData can try again; this path does no database
                // work.
                syncDone();
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // A new map on each call, so nothing from one sync leaks into the next.
                Map<String, String> params = new HashMap<>();

                params.put("authentication", "YOUR_AUTHENTICATION_KEY");
                // The time key depends on the user, for example user_id 7 reads commonSync_time_7.
                // With no saved user_id the key ends in 0, and with no saved time an empty string
                // is sent.
                params.put("time", sharedPreferences.getString("commonSync_time_" + sharedPreferences.getInt("user_id", 0), ""));
                return params;
            }

        };

        // Set after the guard and just before queueing; every outcome of the request, reply or
        // error, reaches syncDone.
        is_sync_running = true;
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued under the tag common_sync.
        App.getInstance().addToRequestQueue(strReq, TAG);
    }

    private class ProcessJSON extends AsyncTask<String, String, Boolean> {

        String responseString = "";
        // server error message, shown on the main thread after the sync
        String errorMsg = null;

        ProcessJSON(String responseString) {
            this.responseString = responseString;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The database stays open for every table write below and is closed after the try,
            // also when parsing fails.
            myDB.open();
            try {
                final JSONObject jsonObject = new JSONObject(responseString);
                int error = jsonObject.getInt("error");
                // Only error 0 writes anything; any other value takes the server's errorMsg and
                // skips the data.
                if (error == 0) {

                    // A missing or non-object data throws, so no table, number or time is saved.
                    JSONObject data = jsonObject.getJSONObject("data");

                    //insert vehicle brands
                    if (data.has("vehiclebrands") && data.get("vehiclebrands") != null) {
                        // Every section follows this shape. getJSONArray throws if the value is
                        // not an array, which skips this and every later section, but tables
                        // written before it stay written.
                        JSONArray vehiclebrands = data.getJSONArray("vehiclebrands");
                        // An empty array, or a table the local schema lacks, skips the section
                        // without an error; the length check comes first, so an empty array never
                        // queries the database.
                        if (vehiclebrands.length() > 0 && myDB.isTableExists("vehiclebrands")) {

                            // The cursor is used only for the names of the local table's columns
                            // and is closed at once.
                            Cursor cursor = myDB.getColumnNames("vehiclebrands");
                            // Stays null when no cursor comes back, and that null is passed on to
                            // processDataArray.
                            ArrayList<String> columnsNameList = null;
                            if (cursor != null) {
                                String[] columns = cursor.getColumnNames();
                                columnsNameList = new ArrayList<>(Arrays.asList(columns));
                                cursor.close();
                            }
                            myPD.processDataArray("vehiclebrands", columnsNameList, vehiclebrands);
                        }
                    }


                    //insert vehicle models
                    if (data.has("vehiclemodels") && data.get("vehiclemodels") != null) {
                        // Models are written after brands in the same pass, each with its own
                        // table's column list.
                        JSONArray vehiclemodels = data.getJSONArray("vehiclemodels");

                        if (vehiclemodels.length() > 0 && myDB.isTableExists("vehiclemodels")) {

                            Cursor cursor = myDB.getColumnNames("vehiclemodels");
                            ArrayList<String> columnsNameList = null;
                            if (cursor != null) {
                                String[] columns = cursor.getColumnNames();
                                columnsNameList = new ArrayList<>(Arrays.asList(columns));
                                cursor.close();
                            }
                            myPD.processDataArray("vehiclemodels", columnsNameList, vehiclemodels);
                        }
                    }

                    //insert districts
                    if (data.has("districts") && data.get("districts") != null) {
                        // Districts, areas and regions are separate sections, each written only if
                        // its own local table exists.
                        JSONArray districts = data.getJSONArray("districts");
                        if (districts.length() > 0 && myDB.isTableExists("districts")) {

                            Cursor cursor = myDB.getColumnNames("districts");
                            ArrayList<String> columnsNameList = null;
                            if (cursor != null) {
                                String[] columns = cursor.getColumnNames();
                                columnsNameList = new ArrayList<>(Arrays.asList(columns));
                                cursor.close();
                            }
                            myPD.processDataArray("districts", columnsNameList, districts);
                        }
                    }


                    //insert areas
                    if (data.has("areas") && data.get("areas") != null) {
                        JSONArray areas = data.getJSONArray("areas");
                        if (areas.length() > 0 && myDB.isTableExists("areas")) {

                            Cursor cursor = myDB.getColumnNames("areas");
                            ArrayList<String> columnsNameList = null;
                            if (cursor != null) {
                                String[] columns = cursor.getColumnNames();
                                columnsNameList = new ArrayList<>(Arrays.asList(columns));
                                cursor.close();
                            }
                            myPD.processDataArray("areas", columnsNameList, areas);
                        }
                    }

                    //insert regions
                    if (data.has("regions") && data.get("regions") != null) {
                        JSONArray regions = data.getJSONArray("regions");
                        if (regions.length() > 0 && myDB.isTableExists("regions")) {

                            Cursor cursor = myDB.getColumnNames("regions");
                            ArrayList<String> columnsNameList = null;
                            if (cursor != null) {
                                String[] columns = cursor.getColumnNames();
                                columnsNameList = new ArrayList<>(Arrays.asList(columns));
                                cursor.close();
                            }
                            myPD.processDataArray("regions", columnsNameList, regions);
                        }
                    }

                    //insert discountoffers
                    if (data.has("discountoffers") && data.get("discountoffers") != null) {
                        JSONArray discountoffers = data.getJSONArray("discountoffers");
                        if (discountoffers.length() > 0 && myDB.isTableExists("discountoffers")) {

                            Cursor cursor = myDB.getColumnNames("discountoffers");
                            ArrayList<String> columnsNameList = null;
                            if (cursor != null) {
                                String[] columns = cursor.getColumnNames();
                                columnsNameList = new ArrayList<>(Arrays.asList(columns));
                                cursor.close();
                            }
                            myPD.processDataArray("discountoffers", columnsNameList, discountoffers);
                        }
                    }

                    //insert spotfares
                    if (data.has("spotfares") && data.get("spotfares") != null) {
                        // Fares, rates and discount offers come in the same reply, so after a full
                        // pass they reflect one server snapshot.
                        JSONArray spotfares = data.getJSONArray("spotfares");
                        if (spotfares.length() > 0 && myDB.isTableExists("spotfares")) {

                            Cursor cursor = myDB.getColumnNames("spotfares");
                            ArrayList<String> columnsNameList = null;
                            if (cursor != null) {
                                String[] columns = cursor.getColumnNames();
                                columnsNameList = new ArrayList<>(Arrays.asList(columns));
                                cursor.close();
                            }
                            myPD.processDataArray("spotfares", columnsNameList, spotfares);
                        }
                    }

                    //insert vehicletypes
                    if (data.has("vehicletypes") && data.get("vehicletypes") != null) {
                        JSONArray vehicletypes = data.getJSONArray("vehicletypes");
                        if (vehicletypes.length() > 0 && myDB.isTableExists("vehicletypes")) {

                            Cursor cursor = myDB.getColumnNames("vehicletypes");
                            ArrayList<String> columnsNameList = null;
                            if (cursor != null) {
                                String[] columns = cursor.getColumnNames();
                                columnsNameList = new ArrayList<>(Arrays.asList(columns));
                                cursor.close();
                            }
                            myPD.processDataArray("vehicletypes", columnsNameList, vehicletypes);
                        }
                    }

                    //insert usertypes
                    if (data.has("usertypes") && data.get("usertypes") != null) {
                        JSONArray usertypes = data.getJSONArray("usertypes");
                        if (usertypes.length() > 0 && myDB.isTableExists("usertypes")) {

                            Cursor cursor = myDB.getColumnNames("usertypes");
                            ArrayList<String> columnsNameList = null;
                            if (cursor != null) {
                                String[] columns = cursor.getColumnNames();
                                columnsNameList = new ArrayList<>(Arrays.asList(columns));
                                cursor.close();
                            }
                            myPD.processDataArray("usertypes", columnsNameList, usertypes);
                        }
                    }

                    //insert spotrates
                    if (data.has("spotrates") && data.get("spotrates") != null) {
                        JSONArray spotrates = data.getJSONArray("spotrates");
                        if (spotrates.length() > 0 && myDB.isTableExists("spotrates")) {

                            Cursor cursor = myDB.getColumnNames("spotrates");
                            ArrayList<String> columnsNameList = null;
                            if (cursor != null) {
                                String[] columns = cursor.getColumnNames();
                                columnsNameList = new ArrayList<>(Arrays.asList(columns));
                                cursor.close();
                            }
                            myPD.processDataArray("spotrates", columnsNameList, spotrates);
                        }
                    }

                    //insert booking_status
                    if (data.has("booking_status") && data.get("booking_status") != null) {
                        JSONArray booking_status = data.getJSONArray("booking_status");
                        if (booking_status.length() > 0 && myDB.isTableExists("booking_status")) {

                            Cursor cursor = myDB.getColumnNames("booking_status");
                            ArrayList<String> columnsNameList = null;
                            if (cursor != null) {
                                String[] columns = cursor.getColumnNames();
                                columnsNameList = new ArrayList<>(Arrays.asList(columns));
                                cursor.close();
                            }
                            myPD.processDataArray("booking_status", columnsNameList, booking_status);
                        }
                    }

                    //insert slots
                    if (data.has("slots") && data.get("slots") != null) {
                        // slots is the last table section; once past it, every section present has
                        // parsed.
                        JSONArray slots = data.getJSONArray("slots");
                        if (slots.length() > 0 && myDB.isTableExists("slots")) {

                            Cursor cursor = myDB.getColumnNames("slots");
                            ArrayList<String> columnsNameList = null;
                            if (cursor != null) {
                                String[] columns = cursor.getColumnNames();
                                columnsNameList = new ArrayList<>(Arrays.asList(columns));
                                cursor.close();
                            }
                            myPD.processDataArray("slots", columnsNameList, slots);
                        }
                    }

                    //save bkash
                    if (data.has("bkash_number")) {
                        // Stored both in the static AppGlobal field for this process and in
                        // preferences, which keep it across restarts.
                        AppGlobal.bkash_number = data.getString("bkash_number");
                        sharedPreferences.edit().putString("bkash_number",data.getString("bkash_number")).apply();
                    }
                    // optString logs an empty string when the number is absent instead of
                    // throwing.
                    showLog("bkash_number " + data.optString("bkash_number"));

                    // The time sits at the top level beside "data". It is saved only after every
                    // table is written, so a JSONException in a section keeps the previous time
                    // and the next sync asks for those rows again.
                    if (jsonObject.has("time") && jsonObject.get("time") != null) {

                        // A JSON null reads back as the text null here, which the next check keeps
                        // from being stored, so the previous time is kept.
                        String time = jsonObject.getString("time");
                        showLog("time " + time);
                        if (time != null && !time.equals("null"))
                            sharedPreferences.edit().putString("commonSync_time_" + sharedPreferences.getInt("user_id", 0), time).apply();
                    }

                } else
                    errorMsg = jsonObject.getString("errorMsg");

            } catch (JSONException e) {
                // A parse failure leaves errorMsg null, so no toast is shown; the flag is still
                // cleared in onPostExecute.
                e.printStackTrace();
            }
            myDB.close();

            // The result is not used, so null is returned; onPostExecute acts only on errorMsg.
            return null;
        }


        @Override
        protected void onPostExecute(Boolean isSucess) {
            super.onPostExecute(isSucess);
            // Runs on the main thread after the database is closed; from here a new sync may
            // start.
            syncDone();
            if (errorMsg != null)
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
        }
    }

    private void syncDone() {
        // The only place the flag is cleared, reached from both the error listener and
        // onPostExecute.
        is_sync_running = false;

    }

    private void showLog(String msg) {
    }

}
