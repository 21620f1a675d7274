/*
 * Sends an add or edit vehicle request to an endpoint named per call and reports through
 * DataSendListenerWith2Method. Success() takes no arguments; Failed(code, message) gets 1 for
 * network failures, 2 for unparseable replies, or the server's own code. parseData sets the URL
 * and tag from the method segment and queues a Volley POST. Authentication and the stored
 * api_token are added to the caller's map at send time. ProcessJSON parses the reply on a pool
 * thread and passes any "vehicles" object under "data" to ProcessData. Both failure paths show a
 * toast.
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

public class AddOrEditVehicle {
    private Context context;
    private String TAG, errorMsg;
    private String URL;
    /**
     * The code handed to Failed for server or parse errors; network errors pass 1 directly.
     */
    private int error;
    private ProcessData myPD;
    private SharedPreferences sharedPreferences;
    public DataSendListenerWith2Method dataSendListenerWith2Method;

    public AddOrEditVehicle(Context context) {
        this.context = context;
        myPD = ProcessData.getInstance(context);
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    /**
     * method is both the path after the fixed API base and the queue tag, so a second call on the
     * same instance replaces both fields.
     */
    public void parseData(final HashMap<String, String> params, String method) {
        TAG = method;
        URL = "https://app.carbay.example/api/v1/" + method;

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
                if (dataSendListenerWith2Method != null)
                    dataSendListenerWith2Method.Failed(1, context.getResources().getString(R.string.internet_error));
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The keys are written into the caller's map when Volley builds the body.
                params.put("authentication", "YOUR_AUTHENTICATION_KEY");
                params.put("api_token", sharedPreferences.getString("api_token", ""));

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
                // A missing or non-numeric "error" throws and becomes code 2 in the catch.
                error = object.getInt("error");
                if (error == 0) {
                    JSONObject dataObject = object.getJSONObject("data");

                    //parse vehicles
                    if (dataObject.has("vehicles") && dataObject.getJSONObject("vehicles") != null) {
                        JSONObject vehiclesObject = dataObject.getJSONObject("vehicles");
                        myPD.processDataObject("vehicles", vehiclesObject);
                    }

                    success = true;
                } else {
                    // A missing "errorMsg" throws here and the catch replaces the server code with
                    // 2.
                    errorMsg = object.getString("errorMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
                error = 2;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                if (dataSendListenerWith2Method != null)
                    dataSendListenerWith2Method.Success();
            } else {
                // The toast shows first; appending "" turns a null message into the text "null".
                Toast.makeText(context, errorMsg + "", Toast.LENGTH_LONG).show();

                if (dataSendListenerWith2Method != null)
                    dataSendListenerWith2Method.Failed(error, errorMsg);
            }
        }
    }

    // Logging is disabled.
    private void showLog(String text) {}

}
