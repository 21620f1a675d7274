/*
 * Sends a POST to an endpoint path chosen by the caller, then parses the reply on a background
 * thread. Any booking and parkingspots objects in the reply are handed to the shared ProcessData,
 * and the outcome goes to dataSendListener. A network failure and a server or parse failure all
 * end in Success(false); the server and parse failures also show a toast with their message. The
 * listener field is read when each callback fires, so it may be set after parseData but must be
 * set before the reply arrives.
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
import com.dradetro.user.listener.DataSendListener;
import com.dradetro.user.util.ProcessData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSpotRating {
    /**
     * TAG is overwritten by each parseData call, so a reply's log line carries the tag of the
     * latest call on this instance, which may not be its own.
     */
    private String TAG, URL;
    private Context context;
    private SharedPreferences sharedPreferences;
    public DataSendListener dataSendListener;
    private ProcessData myPD;

    public AddSpotRating(Context context) {
        this.context = context;
        myPD = ProcessData.getInstance(context);
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    /**
     * params is the caller's own map: getParams writes authentication and api_token into it, so
     * the caller sees those two keys afterwards. TAG is both the tail of the URL path and the
     * queue tag.
     */
    public void parseData(final HashMap<String, String> params, String TAG) {
        this.TAG = TAG;
        URL = "https://app.service.example/api/v1/" + TAG;
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                showLog(AddSpotRating.this.TAG + " : " + response);
                // Parsing runs on the shared thread pool instead of the serial executor, so it
                // does not wait behind other tasks; the result comes back on the main thread in
                // onPostExecute.
                new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showLog("Error: " + error.getMessage());
                if (dataSendListener != null)
                    dataSendListener.Success(false);
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                params.put("authentication", "YOUR_AUTHENTICATION_KEY");
                // With no saved token, an empty string is sent.
                params.put("api_token", sharedPreferences.getString("api_token", ""));
                showLog(params.toString());
                return params;
            }

        };
        // Timeout of 30000 ms with one retry; the default backoff multiplier of 1 gives the retry
        // 60000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        App.getInstance().addToRequestQueue(strReq, TAG);
    }

    private class ProcessJSON extends AsyncTask<String, String, Boolean> {

        String responseString = "";
        // Each response's own outcome, so that overlapping parses do not mix their messages.
        int error;
        String errorMsg;

        ProcessJSON(String responseString) {
            this.responseString = responseString;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isSuccess = false;
            try {
                final JSONObject jsonObject = new JSONObject(responseString);
                // A missing or non-integer error key throws and is handled as a parse failure.
                error = jsonObject.getInt("error");
                if (error == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");

                    // has() makes each section optional. A section that is present but not a JSON
                    // object throws, and the whole reply then counts as failed even if booking was
                    // already processed.
                    if (data.has("booking") && data.getJSONObject("booking") != null) {
                        JSONObject booking = data.getJSONObject("booking");
                        myPD.processDataObject("booking", booking);
                    }
                    if (data.has("parkingspots") && data.getJSONObject("parkingspots") != null) {
                        JSONObject parkingspots = data.getJSONObject("parkingspots");
                        myPD.processDataObject("parkingspots", parkingspots);
                    }
                    isSuccess = true;
                } else {
                    errorMsg = jsonObject.getString("errorMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
                // 2 marks a local parse failure, separate from any code the server sent.
                error = 2;
            }

            return isSuccess;
        }


        @Override
        protected void onPostExecute(Boolean isSucess) {
            super.onPostExecute(isSucess);
            if (isSucess) {
                if (dataSendListener != null)
                    dataSendListener.Success(true);
            } else {
                // errorMsg is set on every failing path, from the server's errorMsg or from the
                // server_error string.
                Toast.makeText(context, "" + errorMsg, Toast.LENGTH_LONG).show();
                if (dataSendListener != null)
                    dataSendListener.Success(false);
            }
        }
    }

    private void showLog(String msg) {
    }
}
