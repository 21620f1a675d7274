/*
 * Adds a co-user or driver to a vehicle through a fixed endpoint and reports to
 * CompleteListener.CompleteSuccess with a flag and a message. The POST carries the caller's fields
 * plus authentication, the stored api_token and a per-user "time" value. That time is read from
 * preferences keyed by the stored user_id. ProcessJSON parses the reply on a pool thread, passes
 * any "user_vehicle" object to ProcessData and saves a new "time" from the reply for the next
 * call. Network failures also toast. Server and parse failures only reach the listener.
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

public class AddCoUserOrDriverForVehicle {
    private String TAG = "AddCoUserOrDriverForVehicle", errorMsg;
    private String URL;
    private HashMap<String, String> params;
    private Context context;
    private ProcessData myPD;
    private SharedPreferences sharedPreferences;
    public CompleteListener completeListener;

    public AddCoUserOrDriverForVehicle(Context activity, HashMap<String, String> params) {
        this.context = activity;
        this.params = params;

        // The endpoint is fixed at construction; only the params map varies between instances.
        URL = "https://app.carbay.example/api/v1/vehicle/addcouser";
        myPD = ProcessData.getInstance(activity);
        sharedPreferences = activity.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    public void parseData() {
        StringRequest stReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showLog(TAG + " : " + response);
                new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog("Error: " + error.getMessage());

                if (completeListener != null)
                    completeListener.CompleteSuccess(false, context.getResources().getString(R.string.internet_error));
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                params.put("authentication", "YOUR_AUTHENTICATION_KEY");
                // Unlike the other keys, a missing token puts null in the map rather than an empty
                // string.
                params.put("api_token", sharedPreferences.getString("api_token", null));

                // The key is built per user; for example, user_id 42 reads "vehicle_add_time_42".
                // A missing user_id reads "vehicle_add_time_0", and with no saved value "" is
                // sent.
                params.put("time", sharedPreferences.getString("vehicle_add_time_" + sharedPreferences.getInt("user_id", 0), ""));

                showLog(params.toString());
                return params;
            }
        };

        stReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        App.getInstance().addToRequestQueue(stReq, TAG);
    }

    /**
     * The inner AsyncTask holds the outer instance and its Context; the annotation only silences
     * lint's warning about that.
     */
    @SuppressLint("StaticFieldLeak")
    private class ProcessJSON extends AsyncTask<String, String, Boolean> {
        String responseString = "";

        ProcessJSON(String response) {
            responseString = response;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean success = false;
            try {
                JSONObject object = new JSONObject(responseString);
                // error is local here, so a parse failure reports only false and the server-error
                // text, with no code.
                int error = object.getInt("error");
                if (error == 0) {

                    JSONObject dataObject = object.getJSONObject("data");
                    if (dataObject.has("user_vehicle") && dataObject.getJSONObject("user_vehicle") != null) {
                        JSONObject couserObject = dataObject.getJSONObject("user_vehicle");
                        myPD.processDataObject("user_vehicle", couserObject);
                    }

                    // "time" is read from the top level of the reply, beside "data", not inside
                    // it.
                    if (object.has("time") && object.get("time") != null) {
                        String time = object.getString("time");

                        showLog("time " + time);

                        // getString returns the text "null" for a JSON null, so that value is
                        // filtered out and never saved as a time.
                        if (time != null && !time.equals("null")) {
                            // Saved only after "data" is processed, so a reply that fails there is
                            // asked for again.
                            sharedPreferences. edit().putString("vehicle_add_time_" + sharedPreferences.getInt("user_id", 0), time).apply();
                        }
                    }

                    success = true;
                } else {
                    errorMsg = object.getString("errorMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (aBoolean) {
                if (completeListener != null)
                    completeListener.CompleteSuccess(true, errorMsg);
            } else {
                if (completeListener != null)
                    completeListener.CompleteSuccess(false, errorMsg);
            }
        }
    }

    // Logging is disabled.
    private void showLog(String text) {}
}
