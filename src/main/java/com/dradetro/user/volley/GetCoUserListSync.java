/*
 * Keeps one shared syncer that pulls co-user data and stores it locally, and refuses to start a
 * new sync while one is in flight. parseData(type) appends type to the base API path and posts the
 * saved token and per-user sync stamp. ProcessJSON then writes the "cousers" and "users" rows on a
 * pool thread and saves the new stamp. is_sync_running is set when the request is queued and
 * cleared on network failure or after the reply is handled. dataSendListener hears
 * Success(refreshed) or Failed(code, message), with 1 for network and 2 for an unreadable reply.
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

public class GetCoUserListSync {
    /**
     * Both are reset from type on every call that gets past the running check.
     */
    private String TAG, URL;
    private Context context;
    private HashMap<String, String> params;
    private MyDatabaseManager myDB;
    private ProcessData myPD;
    private SharedPreferences sharedPreferences;

    /**
     * Built once with the first context given. Contexts passed to later getInstance calls are
     * ignored.
     */
    private static GetCoUserListSync instance;

    /**
     * One field shared by every user of the singleton, so whoever set it last receives each
     * result.
     */
    public DataSendListener dataSendListener;

    private String errorMsg;
    private int error, userId=0;
    /**
     * Guards against overlapping syncs. It is read and written on the main thread by parseData,
     * the error listener and onPostExecute.
     */
    private Boolean is_sync_running=false;
    private boolean refreshed = false;

    private GetCoUserListSync(Context context) {
        this.params = new HashMap<>();
        this.context = context;
        this.myDB = MyDatabaseManager.getInstance(context);
        this.myPD = ProcessData.getInstance(context);
        this.sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads calling at once cannot each build an instance.
     */
    public static synchronized GetCoUserListSync getInstance(Context context) {
        if (null == instance) {
            instance = new GetCoUserListSync(context);
        }
        return instance;
    }

    public void parseData(String type){
        // A call made during a running sync returns at once with no callback. That caller learns
        // the outcome only through the listener of the sync already running.
        if(is_sync_running){
            return;
        }

        // Type is appended to the base path and reused as the queue tag, so one type string picks
        // both the endpoint and the tag.
        URL = "https://app.vendor.example/api/v1/"+type;
        TAG = type;
        StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showLog(TAG +" : "+ response);
                new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog("Error: " + error.getMessage());
                // Cleared here because a failed request never reaches ProcessJSON, and without
                // this step every later call would be ignored.
                is_sync_running=false;
                if(dataSendListener!=null){
                    dataSendListener.Failed(1, context.getResources().getString(R.string.internet_error));
                }
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                params.put("authentication", "YOUR_AUTHENTICATION_KEY");
                params.put("api_token", sharedPreferences.getString("api_token", ""));
                // The key depends on user id but not on type, so every type shares one stamp, for
                // example "user_couserlist_time_7" for user 7. It is separate from the vehicle
                // co-user stamp.
                params.put("time", sharedPreferences.getString("user_couserlist_time_"+sharedPreferences.getInt("user_id",0),""));

                showLog("Params: "+params.toString());
                return params;
            }
        };
        // Set after the request is built and just before queueing. From here until the error
        // listener or onPostExecute runs, further calls are ignored.
        is_sync_running=true;
        // 30 s timeout with one retry. Volley doubles the timeout at a multiplier of 1, so the
        // retry waits up to 60 s.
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
            boolean success =false;
            // refreshed tells only what this reply brought.
            refreshed = false;
            // Opened here and closed after the try, on both the normal path and the JSONException
            // path.
            myDB.open();
            try {
                JSONObject jObj = new JSONObject(responseString);
                error = jObj.getInt("error");
                if(error==0){
                    // "data" and its rows are handled before the stamp is saved. A reply that fails
                    // on the way ends with code 2 and leaves the stored stamp unchanged.
                    JSONObject data = jObj.getJSONObject("data");

                    if (data.has("cousers") && data.get("cousers")!=null) {
                        JSONArray jsonArray = data.getJSONArray("cousers");
                        if(jsonArray.length()>0){
                            // Set once either array has rows, even when the matching table is
                            // missing on the device and nothing is written.
                            refreshed = true;
                            if(myDB.isTableExists("cousers")){
                                Cursor cs = myDB.getColumnNames("cousers");
                                ArrayList<String> fields = null;
                                if (cs != null) {
                                    String columnname[] = cs.getColumnNames();
                                    fields = new ArrayList<String>(Arrays.asList(columnname));
                                    cs.close();
                                }
                                // If the cursor is null, fields is passed as null.
                                myPD.processDataArray("cousers",fields,jsonArray);
                            }
                        }
                    }

                    if (data.has("users") && data.get("users")!=null) {
                        JSONArray jsonArray = data.getJSONArray("users");
                        if(jsonArray.length()>0){
                            refreshed = true;
                            if(myDB.isTableExists("users")){
                                Cursor cs = myDB.getColumnNames("users");
                                ArrayList<String> fields = null;
                                if (cs != null) {
                                    String columnname[] = cs.getColumnNames();
                                    fields = new ArrayList<String>(Arrays.asList(columnname));
                                    cs.close();
                                }
                                myPD.processDataArray("users",fields,jsonArray);
                            }
                        }
                    }
                    if(jObj.has("time") && jObj.get("time")!=null) {
                        String time = jObj.getString("time");
                        showLog("time "+time);
                        if(time!=null && !time.equals("null")){
                            sharedPreferences.edit().putString("user_couserlist_time_"+sharedPreferences.getInt("user_id",0),time).apply();
                        }
                    }
                    success=true;
                }else{
                    success=false;
                    // A server error reply without an "errorMsg" key throws and ends in the catch
                    // with code 2.
                    errorMsg = jObj.getString("errorMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
                error = 2;
            }
            myDB.close();
            return success;
        }
        @Override
        protected void onPostExecute(Boolean success){
            super.onPostExecute(success);
            if (success) {
                if(dataSendListener!=null){
                    // refreshed tells the listener whether any rows came back in this reply.
                    dataSendListener.Success(refreshed);
                }
            } else {
                if(dataSendListener!=null){
                    dataSendListener.Failed(error, errorMsg);
                }

            }
            // Cleared only after the listener returns, so a parseData call made from inside the
            // listener is ignored.
            is_sync_running=false;
        }
    }

    // Logging is disabled
    private void showLog(String msg){
    }
}
