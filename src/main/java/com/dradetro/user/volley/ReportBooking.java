/*
 * Posts a complaint record to the server and reports the outcome to a ReportListener. parseData
 * builds a Volley form POST from the caller's map plus a fixed authentication entry, the stored
 * api_token and a source type, then queues it. The response body goes to ProcessJSON, which parses
 * it on the AsyncTask thread pool and hands any "complains" object under "data" to ProcessData. It
 * then calls the listener on the main thread. A network error skips parsing and reports false with
 * the internet_error text.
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
import com.dradetro.user.listener.ReportListener;
import com.dradetro.user.util.ProcessData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportBooking {

    private String TAG = ReportBooking.class.getSimpleName();
    private String URL;
    /**
     * Assigned by the caller after construction. Every callback checks it for null, so leaving it
     * unset only drops the notification; the toasts still appear.
     */
    public ReportListener reportListener;
    private Context context;
    /**
     * The caller's own map is used directly as the request body. getParams writes its extra keys
     * into this same object, so the caller sees them afterwards.
     */
    private HashMap<String, String> params;
    /**
     * Written by doInBackground on a worker thread and read in onPostExecute on the main thread;
     * AsyncTask runs those two steps in that order.
     */
    private String errorMsg;

    private ProcessData myPD;
    private SharedPreferences sharedPreferences;

    public ReportBooking(Context context, HashMap<String, String> params) {
        this.context = context;
        this.params = params;
        URL = "https://api.carspace.example/api/v1/complain/add";
        myPD = ProcessData.getInstance(context);
        // The "my_parking" preferences supply the api_token, which is read when getParams runs
        // rather than here.
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    public void parseData() {

        StringRequest strReq = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        showLog(TAG + " : " + response);
                        // Volley delivers this on the main thread. Parsing moves to the thread
                        // pool so it runs alongside other AsyncTasks instead of waiting on the
                        // serial default executor.
                        new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showLog("Error: " + error.getMessage());
                // The listener gets the same internet_error text that the toast shows, and no
                // response body is parsed on this path.
                if (reportListener != null)
                    reportListener.ReportSuccess(false, context.getResources().getString(R.string.internet_error));
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();

            }
        }) {

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it encodes the form body, and may call it again on a
                // retry. put overwrites, so repeated calls still leave one value per key.
                params.put("authentication", "AUTHENTICATION_KEY");
                // The token is read at send time, so one saved after this object was built is
                // still sent.
                params.put("api_token", sharedPreferences.getString("api_token", null));
                params.put("sourcetype", "1");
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
     * ProcessJSON is an inner class, so it keeps this object and its context reachable until it
     * finishes; the suppression silences the lint warning about that.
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
                // getInt throws if "error" is missing or not numeric, which lands in the catch and
                // gives server_error. Example: {"error":0,"data":{}} returns true without calling
                // ProcessData, while {"error":3,"errorMsg":"x"} returns false with errorMsg "x".
                int status_code = rootObject.getInt("error");
                if (status_code == 0) {
                    JSONObject data = rootObject.getJSONObject("data");
                    // A missing "complains" object still counts as success; only an object that is
                    // present is passed on.
                    if (data.has("complains")&&data.getJSONObject("complains")!=null) {
                        JSONObject json = data.getJSONObject("complains");
                        myPD.processDataObject("complains", json);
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

            // On success the listener receives errorMsg as it stands, because the success branch
            // never assigns it.
            if (result) {
                if (reportListener != null) reportListener.ReportSuccess(true, errorMsg);
            } else {
                if (reportListener != null) reportListener.ReportSuccess(false, errorMsg);
                Toast.makeText(context, "" + errorMsg, Toast.LENGTH_LONG).show();
            }
        }

    }

    private void showLog(String log) {}
}
