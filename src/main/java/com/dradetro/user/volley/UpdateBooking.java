/*
 * Updates a parking booking on the server and reports the outcome to an UpdateListener. parseData
 * adds the authentication entry and the stored api_token to the caller's map and queues a Volley
 * form POST. ProcessJSON parses the reply on the AsyncTask thread pool and passes any "booking"
 * object under "data" to ProcessData. It then calls UpdateSuccess on the main thread. A network
 * error is toasted as well as reported, while a server refusal or unreadable reply is only
 * reported.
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
import com.dradetro.user.listener.UpdateListener;
import com.dradetro.user.util.ProcessData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBooking {

    private String TAG = UpdateBooking.class.getSimpleName();
    private String URL;
    /**
     * Assigned by the caller after construction. Every callback checks it for null.
     */
    public UpdateListener updateListener;
    private Context context;
    /**
     * The caller's own map, sent as the body. getParams writes extra keys into it.
     */
    private HashMap<String, String> params;
    private String errorMsg;

    private ProcessData myPD;
    private SharedPreferences sharedPreferences;

    public UpdateBooking(Context context, HashMap<String, String> params) {
        this.context = context;
        this.params = params;
        URL = "https://api.carspace.example/api/v1/parkingspot/updatebooking";
        myPD = ProcessData.getInstance(context);
        // The "my_parking" preferences supply the api_token at send time.
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    public void parseData() {

        StringRequest strReq = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        showLog(TAG + " : " + response);
                        // Volley delivers this on the main thread, and parsing moves onto the
                        // thread pool.
                        new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showLog("Error: " + error.getMessage());
                // The listener receives the same internet_error text as the toast.
                if (updateListener != null)
                    updateListener.UpdateSuccess(false, context.getResources().getString(R.string.internet_error));
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();

            }
        }) {

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            protected Map<String, String> getParams() {
                params.put("authentication", "AUTHENTICATION_KEY");
                // Read when Volley builds the body, so a token saved after construction is used.
                params.put("api_token", sharedPreferences.getString("api_token", null));
                showLog(params.toString());
                return params;
            }
        };

        // Sets a 30-second initial timeout, with Volley's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        App.getInstance().addToRequestQueue(strReq, TAG);
    }

    /**
     * ProcessJSON is an inner class, so it holds this object and its context until it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    private class ProcessJSON extends AsyncTask<String, String, Boolean> {
        String response = "";

        ProcessJSON(String res) {
            response = res;
        }


        @Override
        protected Boolean doInBackground(String... arg) {
            try {
                JSONObject rootObject = new JSONObject(response);
                // Example: {"error":0,"data":{"booking":{...}}} stores the booking and returns
                // true. {"error":4,"errorMsg":"x"} returns false with "x". A reply without "error"
                // throws and gives server_error.
                int status_code = rootObject.getInt("error");
                if (status_code == 0) {
                    JSONObject data = rootObject.getJSONObject("data");
                    // A missing "booking" still counts as success; only a present object is handed
                    // to ProcessData.
                    if (data.has("booking")&&data.getJSONObject("booking")!=null) {
                        JSONObject json = data.getJSONObject("booking");
                        myPD.processDataObject("booking", json);
                    }
                    return true;
                } else {
                    errorMsg = rootObject.getString("errorMsg");
                    return false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // On success errorMsg is passed as it stands, because this path does not set it.
            // Unlike the other requests, a failure here shows no toast.
            if (result) {
                if (updateListener != null) updateListener.UpdateSuccess(true, errorMsg);
            } else {
                if (updateListener != null) updateListener.UpdateSuccess(false, errorMsg);
            }
        }

    }

    private void showLog(String log) {}
}
