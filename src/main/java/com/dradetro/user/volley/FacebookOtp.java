/*
 * Asks the server to send a one-time code with a form POST, and reports only success or failure
 * through otpSendListener. parseData queues the request. The reply is parsed on the AsyncTask
 * thread pool, and onPostExecute then calls OtpSuccess or OtpFailed on the main thread, using the
 * error and errorMsg fields filled in by the parse. Failure codes are 1 for a network failure, 2
 * for an unparsable reply, and otherwise the server's error value.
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

public class FacebookOtp {
    public OtpSendListener otpSendListener;
    private String TAG = "FacebookSendOtp";
    private String URL;
    /**
     * Starts at 0 and is overwritten by every parse, so onPostExecute always sees the value from
     * the latest reply.
     */
    private int error = 0;
    private String errorMsg;
    private Context context;
    /**
     * The caller's map is held by reference; getParams adds "authentication" to it at send time.
     * No api_token is added for this request.
     */
    private HashMap<String, String> params;

    public FacebookOtp(Context context, HashMap<String, String> params) {
        this.context = context;
        this.params = params;
        this.URL = "https://app.service.example/api/v1/sendOTP";
    }

    public void parseData() {
        StringRequest req = new StringRequest(Request.Method.POST, URL,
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
                //Show Message if failed
                if (otpSendListener != null) {
                    // A network failure is reported as code 1 with the internet_error text, and
                    // the toast below is shown whether or not a listener is set.
                    otpSendListener.OtpFailed(1, context.getString(R.string.internet_error));
                }
                Toast.makeText(context, context.getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params
                params.put("authentication", "MP.online.app");
                showLog("Params: " + params.toString());
                return params;
            }

        };

        // Sets a 30-second timeout, with Volley's default retry count and backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //adding request to request queue
        App.getInstance().addToRequestQueue(req, TAG);
    }

    private void showLog(String msg) {
    }

    //Background task for Json parsing

    private class ProcessJSON extends AsyncTask<String, String, Boolean> {
        String responseString = "";

        ProcessJSON(String responseString) {
            this.responseString = responseString;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                JSONObject response = new JSONObject(responseString);
                // A nonzero server code is kept unchanged and passed to OtpFailed, unless reading
                // "errorMsg" then fails.
                error = response.getInt("error");
                if (error == 0) {
                    // On success the "data" value is read as a string. getString throws if the key
                    // is absent, which turns the reply into failure code 2, and OtpSuccess is not
                    // called.
                    errorMsg = response.getString("data");
                    return true;
                } else
                    errorMsg = response.getString("errorMsg");
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
                // Code 2 marks a reply that could not be parsed as the expected JSON.
                error = 2;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (otpSendListener != null) {
                    otpSendListener.OtpSuccess();
                }

            } else {
                //Show Message if failed
                if (otpSendListener != null) {
                    // Receives either the server's code with its message, or 2 with the
                    // server_error text.
                    otpSendListener.OtpFailed(error, errorMsg);
                }
            }
        }
    }
}
