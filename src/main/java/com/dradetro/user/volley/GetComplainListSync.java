/*
 * Fetches the signed-in user's complaint list from the server and stores it in the local
 * "complains" table. parseData posts the request through the app's shared Volley queue, and
 * ProcessJSON parses a successful reply on a background thread, writes rows through ProcessData,
 * and advances a per-user "time" cursor in shared preferences. The is_sync_running flag is shared
 * by the request callbacks and the task. It makes any call that arrives while a sync is in flight
 * do nothing, and it is cleared on a network error or after onPostExecute. Results go to
 * dataSendListener, which callers set on the single shared instance.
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

public class GetComplainListSync {

    /**
     * Single shared instance, created lazily by getInstance; it keeps the Context it was first
     * built with.
     */
    private static GetComplainListSync instance;
    private Context context;
    private MyDatabaseManager myDB;
    private ProcessData myPD;
    /**
     * True from the moment a request is queued until its reply has been handled or the network
     * call fails.
     */
    private Boolean is_sync_running = false;

    /**
     * Result code of the last reply: 0 on success, the server's own code otherwise, or 2 when the
     * body could not be read as expected.
     */
    private int error;
    private String errorMsg, TAG, URL;
    private int userId = 0;
    private SharedPreferences sharedPreferences;
    /**
     * One map reused for every request; getParams overwrites the same four keys on each send.
     */
    private HashMap<String, String> params = new HashMap<String, String>();

    /**
     * Synchronized so that two threads calling at once cannot build two instances.
     */
    public static synchronized GetComplainListSync getInstance(Context context) {
        if (instance == null) {
            instance = new GetComplainListSync(context);
        }
        return instance;
    }

    /**
     * Set by the caller before parseData; while it is null, results are dropped and only the error
     * toast appears.
     */
    public DataSendListener dataSendListener;


    /*
        Constructor for Parsing data
     */
    private GetComplainListSync(Context context) {
        this.context = context;
        myDB = MyDatabaseManager.getInstance(context);
        myPD = ProcessData.getInstance(context);
        // The API token, user id and sync cursor are all read from the "my_parking" preferences
        // file.
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    /*
        Function when volley request is called
        with url
     */
    public void parseData(String url) {

        // A call made while a request or its parsing is still pending is ignored, and its listener
        // is never called.
        if (is_sync_running)
            return;

        // The url argument is appended to the fixed API base and is also used as the queue tag.
        URL = "https://app.service.example/api/v1/" + url;
        TAG = url;

        StringRequest strReq = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showLog(TAG + " : " + response);
                        // Parsing and the database writes run on the thread pool, so this
                        // main-thread callback returns at once.
                        new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog("Error: " + error.getMessage());
                // Cleared here because ProcessJSON never runs after a network error; without this,
                // every later sync would be ignored.
                is_sync_running = false;
                if (dataSendListener != null) {
                    // Code 1 marks a network failure, apart from 2 for an unreadable reply and the
                    // server's own codes.
                    dataSendListener.Failed(1, context.getResources().getString(R.string.internet_error));
                }
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {

                // Volley calls getParams when it builds the body, so the token and cursor are read
                // at send time, not when parseData ran.
                params.put("authentication", "YOUR_AUTH_KEY");
                params.put("api_token", sharedPreferences.getString("api_token", ""));
                // The cursor key carries the user id: user 7 reads "complainlist_time_7". An empty
                // string is sent before the first successful sync.
                params.put("time", sharedPreferences.getString("complainlist_time_" + sharedPreferences.getInt("user_id", 0), ""));
                params.put("sourcetype", "1");
                showLog(params.toString());
                return params;
            }
        };
        // Set before queueing so that a call arriving while this request is pending is turned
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

            // The close below runs on every path, because the catch falls through to it.
            myDB.open();
            boolean isUpdated = false;

            try {
                JSONObject jsonObject = new JSONObject(responseString);
                // A missing "error" key throws into the catch, which reports code 2.
                error = jsonObject.getInt("error");

                if (error == 0) {
                    JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                    // A success reply without "time" throws here and is reported as an unreadable
                    // reply, so no rows are written.
                    String time = jsonObject.getString("time");

                    if (jsonObject_data.has("complains") && jsonObject_data.get("complains") != null) {

                        JSONArray jsonArray = jsonObject_data.getJSONArray("complains");
                        // Rows are written only when the array is non-empty and the table exists;
                        // otherwise the reply still counts as success.
                        if (jsonArray.length() > 0) {

                            Cursor cursor;
                            ArrayList<String> columnArrayList = null;

                            if (myDB.isTableExists("complains")) {
                                cursor = myDB.getColumnNames("complains");
                                // If no column cursor comes back, columnArrayList stays null and
                                // is passed on as is.
                                if (cursor != null) {
                                    String[] str = cursor.getColumnNames();
                                    columnArrayList = new ArrayList<>(Arrays.asList(str));
                                    cursor.close();
                                }
                                myPD.processDataArray("complains",
                                        columnArrayList,
                                        jsonArray);
                                showLog("jsonArray: " + jsonArray);
                            }
                        }
                    }
                    // The cursor moves on only once the complaints are written, so a reply that
                    // fails on the way is asked for again. On Android, getString on a JSON null
                    // returns the text "null". This check keeps the previous cursor instead of
                    // storing that text.
                    if (time != null && !time.equals("null")) {
                        sharedPreferences.edit().putString("complainlist_time_" + sharedPreferences.getInt("user_id", 0), time).apply();
                    }

                    // Reached even when no rows were written, so an empty complaint list still
                    // reports Success.
                    isUpdated = true;
                } else {
                    // getString throws if "errorMsg" is missing, which moves the result to code 2
                    // with the generic server message.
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
            // onPostExecute runs on the main thread, so listeners may update the UI directly.
            if (isUpdated) {
                if (dataSendListener != null) {
                    dataSendListener.Success(true);
                }
            } else {
                if (dataSendListener != null) {
                    dataSendListener.Failed(error, errorMsg);
                }
            }
            // Cleared only after the listener has run, so a parseData call made from inside
            // Success or Failed is still ignored.
            is_sync_running = false;
        }
    }

    // Logging is disabled
    private void showLog(String message) {
    }
}
