/*
 * Fetches one parking spot's schedules and hands them to the caller as JSON text, without touching
 * the database. parseData adds the credentials to the caller's map and posts to the fixed
 * spotschedules endpoint. ProcessJSON parses the reply in the background, and onPostExecute calls
 * spotSchedulesListener.Success with a flag, a message and the schedule text. There is no running
 * flag, so every call sends a new request.
 */
package com.dradetro.user.volley;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dradetro.user.App;
import com.dradetro.user.R;
import com.dradetro.user.listener.SpotSchedulesListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSpotSchedules {

    private String TAG = "GetSpotSchedules";
    private Context context;
    private String URL;
    private int error;
    private String errorMsg;
    /**
     * JSON text of the "spotschedules" array, for example "[]" when the array is empty. It stays
     * null when the key is absent.
     */
    private String schedule;
    private SharedPreferences sharedPreferences;
    /**
     * The caller's map itself; getParams adds the credentials to it at send time.
     */
    private HashMap<String, String> params;
    public SpotSchedulesListener spotSchedulesListener;


    /*
        Constructor for Parsing data
     */
    public GetSpotSchedules(Context context, HashMap<String, String> params) {
        this.context = context;
        this.params = params;
        URL = "https://app.service.example/api/v1/parkingspot/spotschedules";
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    /*
        Function when volley request is called
        with url
     */
    public void parseData() {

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
                if (spotSchedulesListener != null) {
                    // A network failure passes false, the internet error text and a null schedule,
                    // and never reaches ProcessJSON.
                    spotSchedulesListener.Success(false, context.getResources().getString(R.string.internet_error), null);
                }
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {

                params.put("authentication", "YOUR_AUTH_KEY");
                params.put("api_token", sharedPreferences.getString("api_token", ""));
                showLog("Params:" + params.toString());
                return params;
            }
        };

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

            boolean isUpdated = false;

            try {
                JSONObject jsonObject = new JSONObject(responseString);
                // A missing "error" key throws into the catch, which reports code 2.
                error = jsonObject.getInt("error");

                if (error == 0) {
                    JSONObject jsonObject_data = jsonObject.getJSONObject("data");

                    if (jsonObject_data.has("spotschedules") && jsonObject_data.get("spotschedules") != null) {
                        JSONArray jsonArray = jsonObject_data.getJSONArray("spotschedules");
                        // The array is written back out as text, and the caller parses it again.
                        schedule = jsonArray.toString();
                    }

                    // Success needs only error 0 and a "data" object, so the schedule may still be
                    // null here.
                    isUpdated = true;
                } else {
                    // getString throws if "errorMsg" is missing, which falls to the generic server
                    // message with code 2.
                    errorMsg = jsonObject.getString("errorMsg");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
                error = 2;
            }
            return isUpdated;
        }

        @Override
        protected void onPostExecute(Boolean isUpdated) {
            super.onPostExecute(isUpdated);
            if (isUpdated) {
                if (spotSchedulesListener != null) {
                    // On success errorMsg is null unless an earlier failed reply on this same
                    // instance set it.
                    spotSchedulesListener.Success(true, errorMsg, schedule);
                }
            } else {
                if (spotSchedulesListener != null) {
                    // The schedule from an earlier successful reply on this instance is passed
                    // again here, because failure does not clear it.
                    spotSchedulesListener.Success(false, errorMsg, schedule);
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
