/*
 * Sends a password change to the server as a form POST and reports the outcome through the public
 * listener field. parseData adds an authentication value and the saved api_token to the caller's
 * parameter map, then queues the request on the app-wide Volley queue. A reply body goes to
 * ProcessJSON, which parses it on the thread pool, passes any returned users object to
 * ProcessData, and calls the listener back on the main thread. A network failure skips parsing,
 * calls the listener with the connection message and shows that message as a toast.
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
import com.dradetro.user.listener.SignUpListener;
import com.dradetro.user.util.ProcessData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePassword {

    private Context context;
    /**
     * Written only on the failure paths of the background step and read back in onPostExecute;
     * AsyncTask makes that write visible on the main thread.
     */
    private String errorMsg;
    /**
     * The caller's own map, used as the POST body; getParams puts its two extra keys into this
     * same object.
     */
    private HashMap<String, String> params;

    private String URL,TAG = "UpdatePassword";
    private ProcessData myPD;
    /**
     * Public so the caller can attach it after construction; every callback is skipped while it is
     * null, so it must be set before the reply arrives.
     */
    public SignUpListener signUpListener;
    private SharedPreferences sharedPreferences;

    public UpdatePassword(Context context, HashMap<String, String> params) {
        this.context = context;
        this.params = params;

        URL = "https://app.carspot.example/api/v1/user/changePassword";
        myPD = ProcessData.getInstance(context);

        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    /**
     * Only builds and queues the request, then returns; the result comes later through
     * signUpListener.
     */
    public void parseData(){

        StringRequest getRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showLog(TAG +  " : " + response);
                        // Volley delivers this on the main thread, so parsing moves to the thread
                        // pool executor, which also keeps it out of the serial AsyncTask queue.
                        new ProcessJSON(response)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog("Error: " + error.getMessage());
                // The message is the connection text, as in the toast.
                if (signUpListener != null)
                    signUpListener.SignUpCheck(false, context.getResources().getString(R.string.internet_error));

                Toast.makeText(context, context.getResources().getString(R.string.internet_error),
                        Toast.LENGTH_LONG).show();

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while encoding the body; if no token was saved, getString
                // returns null and api_token is put with a null value.
                params.put("authentication", "YOUR_AUTHENTICATION_KEY");
                params.put("api_token", sharedPreferences.getString("api_token",null));
                showLog( params.toString());
                return params;
            }
        };

        // Each attempt times out after 30000 ms; the retry count and backoff multiplier are
        // Volley's defaults.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to volley request queue
        App.getInstance().addToRequestQueue(getRequest,TAG);

    }

    @SuppressLint("StaticFieldLeak")
    private class ProcessJSON extends AsyncTask<String, String, Boolean> {

        String responseString = "";

        ProcessJSON(String responseString) {
            this.responseString = responseString;
        }

        @Override
        protected Boolean doInBackground(String... args) {
            boolean status = false;

            try {
                JSONObject jsonObject = new JSONObject(responseString);
                // An error value of 0 means success; any other value takes the server's errorMsg
                // text, and a missing key or malformed body throws into the catch below.
                if (jsonObject.getInt("error") == 0) {

                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    if (dataObject.getJSONObject("users") != null) {
                        JSONObject usersObject = dataObject.getJSONObject("users");

                        myPD.processDataObject("users", usersObject);
                    }
                    status= true;
                } else {
                    errorMsg = jsonObject.getString("errorMsg");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
            }

            return status;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);

            // Runs on the main thread; on success errorMsg is passed as it stands, since the
            // success branch never assigns it.
            if (status){
                if (signUpListener != null)
                    signUpListener.SignUpCheck(true, errorMsg);
            }
            else {
                if (signUpListener != null)
                    signUpListener.SignUpCheck(false,errorMsg);
            }
        }
    }

    // Logging is disabled
    private void showLog(String msg) {
    }
}
