/*
 * Asks the server to send an SMS code and tells an OtpSendListener whether this worked. parseData
 * posts the caller's map plus the authentication entry through Volley. ProcessJSON parses the
 * reply on the AsyncTask thread pool and sets the shared error code and message. onPostExecute
 * then passes them to OtpFailed on the main thread, or calls OtpSuccess, which takes no arguments.
 */
package com.dradetro.user.volley;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dradetro.user.App;
import com.dradetro.user.R;
import com.dradetro.user.listener.OtpSendListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendOtp {

    private String TAG = "sendOtp";
    private String URL;
    public OtpSendListener otpSendListener;
    private Context context;
    private HashMap<String, String> params;
    private String errorMsg;
    /**
     * The failure code given to OtpFailed is either the server's nonzero "error" or 2 when the
     * reply is not usable JSON. A network failure passes a literal 1 without touching this field.
     */
    private int error=0;

    public SendOtp(Context context, HashMap<String, String> params) {
        this.context = context;
        this.params = params;
        URL = "https://api.carspace.example/api/v1/sendSms";
    }

    public void parseData() {

        StringRequest strReq = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        showLog(TAG + " : " + response);
                        // Volley delivers this on the main thread, and parsing is moved onto the
                        // thread pool.
                        new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showLog("Error: " + error.getMessage());
                if (otpSendListener != null)
                    otpSendListener.OtpFailed(1,context.getString(R.string.internet_error));
                // A network failure both notifies the listener and shows a toast, whereas failures
                // found in onPostExecute only notify.
                Toast.makeText(context, context.getString(R.string.internet_error), Toast.LENGTH_LONG).show();

            }
        }) {

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it encodes the body. The entry goes into the caller's own
                // map, and a repeated call overwrites it.
                params.put("authentication", "AUTHENTICATION_KEY");
                showLog("Params: " + params.toString());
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
     * ProcessJSON is an inner class, so it holds this SendOtp and its context until it finishes.
     */
    private class ProcessJSON extends AsyncTask<String, String, Boolean> {
        String response = "";

        ProcessJSON(String res) {
            response = res;
        }


        @Override
        protected Boolean doInBackground(String... arg) {
            try {
                JSONObject rootObject = new JSONObject(response);
                // Example: {"error":5,"errorMsg":"limit"} ends in OtpFailed(5,"limit").
                error = rootObject.getInt("error");
                if (error == 0) {
                    // A success reply must carry "data". Without it getString throws, and the call
                    // ends as code 2 with server_error.
                    errorMsg = rootObject.getString("data");
                    return true;
                } else {
                    errorMsg = rootObject.getString("errorMsg");
                    return false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
                error = 2;
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                if (otpSendListener != null) otpSendListener.OtpSuccess();
            } else {
                if (otpSendListener != null) otpSendListener.OtpFailed(error,errorMsg);
            }
        }

    }

    private void showLog(String log) {}
}
