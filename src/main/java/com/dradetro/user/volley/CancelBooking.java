/*
 * Posts a cancellation built from the map given at construction to the fixed cancelbooking
 * endpoint, then parses the reply on a background thread. Any returned booking is stored through
 * ProcessData, and the result and a message go to cancelBookingListener. A network failure reports
 * false with the internet_error string and also shows a toast. Server and parse failures report
 * false with the server's message or server_error and show no toast. The params map and errorMsg
 * belong to the instance, so repeated parseData calls reuse and mutate the same map.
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
import com.dradetro.user.listener.CancelBookingListener;
import com.dradetro.user.util.ProcessData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelBooking {

    private String TAG = "CancelBooking", URL;
    private HashMap<String, String> params;
    private Context context;
    private SharedPreferences sharedPreferences;
    public CancelBookingListener cancelBookingListener;
    /**
     * Shared by every reply this instance parses and written only on failure. A success therefore
     * passes on whatever an earlier failure left there, or null if none did.
     */
    private String errorMsg;
    private ProcessData myPD;

    public CancelBooking(Context context, HashMap<String, String> params) {
        this.context = context;
        // Kept by reference, so the keys added in getParams end up in the caller's map too.
        this.params = params;
        URL = "https://app.service.example/api/v1/parkingspot/cancelbooking";

        myPD = ProcessData.getInstance(context);
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    public void parseData() {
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

                if (cancelBookingListener != null)
                    cancelBookingListener.CancelBookingSuccess(false, context.getResources().getString(R.string.internet_error));

                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                params.put("authentication", "YOUR_AUTHENTICATION_KEY");
                // With no saved token, null is put as the value here, not an empty string.
                params.put("api_token", sharedPreferences.getString("api_token", null));
                showLog(params.toString());
                return params;
            }

        };
        // Timeout of 30000 ms with one retry, lengthened by the default backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued under the fixed tag CancelBooking.
        App.getInstance().addToRequestQueue(strReq, TAG);
    }

    private void showLog(String msg) {
    }

    /**
     * The inner task holds the outer instance and its Context; the lint warning about that is
     * suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private class ProcessJSON extends AsyncTask<String, String, Boolean> {

        String responseString = "";

        ProcessJSON(String responseString) {
            this.responseString = responseString;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isSuccess = false;
            try {
                final JSONObject jsonObject = new JSONObject(responseString);
                // A missing or non-integer error key throws, and the reply becomes a server_error
                // failure.
                int error = jsonObject.getInt("error");
                if (error == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");

                    // Only booking is read from data; any other keys in it are ignored.
                    if (data.has("booking") && data.getJSONObject("booking") != null) {
                        JSONObject booking = data.getJSONObject("booking");
                        myPD.processDataObject("booking", booking);
                    }

                    // Success needs only error 0 and a readable data object; a booking is
                    // optional.
                    isSuccess = true;
                } else {
                    errorMsg = jsonObject.getString("errorMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
            }

            return isSuccess;
        }


        @Override
        protected void onPostExecute(Boolean isSucess) {
            super.onPostExecute(isSucess);
            // Both branches call the listener with errorMsg; only the boolean differs.
            if (isSucess) {
                if (cancelBookingListener != null)
                    cancelBookingListener.CancelBookingSuccess(true, errorMsg);
            } else {
                if (cancelBookingListener != null)
                    cancelBookingListener.CancelBookingSuccess(false, errorMsg);
            }
        }
    }

}
