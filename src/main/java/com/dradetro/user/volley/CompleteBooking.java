/*
 * Sends a booking-completion POST and reports the outcome to an optional listener. parseData
 * queues a Volley request whose body is the caller's map plus a fixed authentication value and the
 * stored api_token. Volley's response callback hands the raw text to ProcessJSON. ProcessJSON
 * parses it on a pool thread, passes any booking object to the shared ProcessData instance, and
 * then calls completeListener on the main thread. The listener field is read only when a callback
 * fires, so it must be set before the response arrives.
 */
package com.dradetro.user.volley;

import android.annotation.SuppressLint;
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
import com.dradetro.user.listener.CompleteListener;
import com.dradetro.user.util.ProcessData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteBooking {

    private Context context;
    private HashMap<String, String> params;
    /**
     * Optional, and each callback skips it when null. It receives true on success, or false with a
     * message on any failure.
     */
    public CompleteListener completeListener;
    private ProcessData myPD;
    private String URL;
    private String TAG = "CompleteBooking";
    /**
     * Written by ProcessJSON on the worker thread and read in onPostExecute. The success path
     * never assigns it, so a successful call passes whatever it already held, which is null on a
     * new instance.
     */
    private String errorMsg;
    /**
     * The preferences file that holds the session's api_token.
     */
    private SharedPreferences sharedPreferences;

    public CompleteBooking(Context context, HashMap<String, String> params){
        this.context = context;
        this.params = params;
        this.URL = "https://app.service.example/api/v1/parkingspot/completebooking";
        myPD = ProcessData.getInstance(context);
        sharedPreferences = context.getSharedPreferences("my_parking",Context.MODE_PRIVATE);
    }

    /**
     * Returns at once, and the outcome arrives later through completeListener. Each call queues
     * its own request tagged with TAG.
     */
    public void parseData(){
        StringRequest strReq = new StringRequest(Request.Method.POST,URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showLog(TAG + " : " + response);
                // Volley delivers responses on the main thread, so parsing and the ProcessData
                // write move to the shared thread pool rather than AsyncTask's serial default
                // executor.
                new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog("Error: " + error.getMessage());
                // A network failure passes the same connection message as the toast.
                if(completeListener != null)
                    completeListener.CompleteSuccess(false,context.getResources().getString(R.string.internet_error));
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // getParams writes into the caller's own map, so the caller sees these keys added.
                // put replaces earlier values, so a repeated call adds no duplicates.
                params.put("authentication","MP.online.app");
                // api_token is null when the preference is absent.
                params.put("api_token",sharedPreferences.getString("api_token",null));
                showLog(params.toString());
                return params;
            }
        };
        // Allows 30000 ms per attempt with Volley's default retry count. With a backoff multiplier
        // of 1.0, each retry's timeout grows by its own length, so a second attempt waits 60000
        // ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        App.getInstance().addToRequestQueue(strReq, TAG);
    }

    /**
     * The inner task holds the outer instance, and through it context, until onPostExecute runs.
     * The annotation only silences the lint warning about that.
     */
    @SuppressLint("StaticFieldLeak")
    private class ProcessJSON extends AsyncTask<String, String, Boolean> {
        String responseString = "";
        public ProcessJSON(String response){
            this.responseString = response;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean process = false;
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                // getInt throws JSONException when error is missing or not numeric, which lands in
                // the catch and reports the server_error string.
                if(jsonObject.getInt("error")==0){
                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");

                    // process booking
                    boolean hasBooking = jsonObjectData.has("booking");
                    // A missing booking key is not an error. A booking value that is not an object
                    // makes getJSONObject throw, which turns the whole call into a failure even
                    // though error was 0.
                    if (hasBooking) {
                        if(jsonObjectData.getJSONObject("booking") != null){
                            JSONObject objectBooking = jsonObjectData.getJSONObject("booking");
                            myPD.processDataObject("booking", objectBooking);
                        }
                    }

                    process = true;
                } else {
                    // getString also throws when errorMsg is absent, and the catch then replaces
                    // the message with server_error.
                    errorMsg = jsonObject.getString("errorMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
            }
            return process;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // onPostExecute runs on the main thread, so the listener and the Toast are called
            // there.
            if(aBoolean){
                if(completeListener != null)
                    completeListener.CompleteSuccess(true,errorMsg);
            } else {
                if(completeListener != null)
                    completeListener.CompleteSuccess(false,errorMsg);
                // Only failures show a toast here; success is reported through the listener alone.
                Toast.makeText(context, "" + errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Discards its message, so every showLog call in this class has no effect.
     */
    private void showLog(String msg){
    }
}
