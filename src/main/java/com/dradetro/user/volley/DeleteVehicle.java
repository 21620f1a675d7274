/*
 * Sends a vehicle-deletion request as a form POST and reports the outcome through
 * dataSendListenerWith2Method. parseData queues the Volley request. A successful HTTP reply is
 * parsed on the AsyncTask thread pool, where a zero "error" field sends the returned "vehicles"
 * and "user_vehicle" objects to ProcessData. onPostExecute then calls Success or Failed on the
 * main thread, using the error and errorMsg fields that the background parse filled in. Failure
 * codes are 1 for a network failure, 2 for an unparsable reply, and otherwise the server's own
 * error value.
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
import com.dradetro.user.listener.DataSendListenerWith2Method;
import com.dradetro.user.util.ProcessData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteVehicle {
    /**
     * Optional callback: every call site checks it for null, so if it is left unset the result is
     * dropped. It must be assigned before the reply arrives.
     */
    public DataSendListenerWith2Method dataSendListenerWith2Method;
    private Context context;
    private String URL;
    private String TAG = "deleteVehicle";
    private int error;
    private String errorMsg;
    private HashMap<String, String> params;
    private ProcessData myPD;
    private SharedPreferences sharedPreferences;
    /**
     * The params map is kept by reference, not copied; getParams adds its keys to this same map
     * when Volley builds the body.
     */
    public DeleteVehicle(Context context, HashMap<String, String> params) {
        this.context = context;
        this.params = params;
        this.URL = "https://app.service.example/api/v1/vehicle/delete";
        myPD = ProcessData.getInstance(this.context);
        // api_token is read from this store in getParams, at send time, so a token saved after
        // construction is still sent.
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);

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
                if (dataSendListenerWith2Method != null) {
                    dataSendListenerWith2Method.Failed(1, context.getResources().getString(R.string.internet_error));
                }
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params
                params.put("authentication", "MP.online.app");
                // A missing token is sent as an empty string; the key is not omitted.
                params.put("api_token", sharedPreferences.getString("api_token", ""));
                showLog(params.toString());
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
                // getInt throws if "error" is absent or not numeric, which lands in the catch and
                // reports code 2.
                error = response.getInt("error");
                if (error == 0) {
                    JSONObject data = response.getJSONObject("data");
                    // has() guards the lookup, but getJSONObject throws rather than returning null
                    // for a value that is not an object, so such a value also ends in the catch.
                    if (data.has("vehicles") && data.getJSONObject("vehicles") != null) {
                        JSONObject vehicles = data.getJSONObject("vehicles");

                        myPD.processDataObject("vehicles",vehicles);
                    }
                    if (data.has("user_vehicle") && data.getJSONObject("user_vehicle") != null) {
                        JSONObject user_vehicle = data.getJSONObject("user_vehicle");

                        myPD.processDataObject("user_vehicle",user_vehicle);
                    }
                    return true;
                } else
                    errorMsg = response.getString("errorMsg");
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply is reported as 2, which keeps it apart from a network failure
                // (1).
                errorMsg = context.getResources().getString(R.string.server_error);
                error = 2;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (dataSendListenerWith2Method != null) {
                    dataSendListenerWith2Method.Success();
                }

            } else {
                //Show Message if failed
                if (dataSendListenerWith2Method != null) {
                    dataSendListenerWith2Method.Failed(error, errorMsg);
                }
            }
        }
    }
}
