/*
 * Removes a co-user or driver from a vehicle through a POST and, on success, stores the returned
 * user_vehicle data before notifying dataSendListenerWithErrorMsg. parseData queues the request. A
 * network error notifies the listener and shows a toast. A response goes to ProcessJSON, which
 * parses it on a pool thread, hands any user_vehicle object to ProcessData, and reports the
 * outcome on the main thread. The body is the caller's params map with the authentication value
 * and the stored api_token added.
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
import com.dradetro.user.listener.DataSendListenerWithErrorMsg;
import com.dradetro.user.util.ProcessData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCoUserOrDriverForVehicle {

    private Context context;
    private HashMap<String, String> params;
    /**
     * Optional, and read only when a callback fires, so it must be set before the response or
     * error arrives.
     */
    public DataSendListenerWithErrorMsg dataSendListenerWithErrorMsg;
    private ProcessData myPD;
    private String URL;
    private String TAG = "DeleteCoUserOrDriverForVehicle";
    /**
     * Holds the server's error code after a parse, or 2 when parsing throws.
     */
    private int error;
    /**
     * Set only on failure paths, so a success passes whatever it held before, which is null on a
     * new instance.
     */
    private String errorMsg;
    private SharedPreferences sharedPreferences;

    public DeleteCoUserOrDriverForVehicle(Context context, HashMap<String, String> params){
        this.context = context;
        this.params = params;
        this.URL = "https://app.service.example/api/v1/vehicle/deletecouser";
        myPD = ProcessData.getInstance(context);
        sharedPreferences = context.getSharedPreferences("my_parking",Context.MODE_PRIVATE);
    }

    public void parseData(){
        StringRequest strReq = new StringRequest(Request.Method.POST,URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showLog(TAG + " : " + response);
                // Volley calls this on the main thread, so JSON parsing and the ProcessData write
                // move to the shared pool.
                new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog("Error: " + error.getMessage());
                if(dataSendListenerWithErrorMsg != null)
                    dataSendListenerWithErrorMsg.Success(false,context.getResources().getString(R.string.internet_error));
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Adds the keys to the caller's own map, and repeated calls replace rather than
                // duplicate them. api_token is null when the preference is missing.
                params.put("authentication","MP.online.app");
                params.put("api_token",sharedPreferences.getString("api_token",null));
                showLog(params.toString());
                return params;
            }
        };
        // Allows 30000 ms per attempt with Volley's default retry count. A multiplier of 1.0 makes
        // each retry wait twice as long, for example 30000 ms and then 60000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        App.getInstance().addToRequestQueue(strReq, TAG);
    }

    private class ProcessJSON extends AsyncTask<String, String, Boolean> {
        String responseString = "";
        public ProcessJSON(String response){
            this.responseString = response;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean process = false;
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                // getInt throws when error is absent or not numeric. The catch then records error
                // 2 and the server_error string.
                error = jsonObject.getInt("error");
                if(error==0){
                    // A missing or non-object data value throws here, so even error 0 ends as a
                    // failure.
                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");

                    // process user_vehicle
                    boolean hasUserVehicle = jsonObjectData.has("user_vehicle");
                    // user_vehicle is optional. If it is present but not an object, getJSONObject
                    // throws and the whole call fails.
                    if (hasUserVehicle) {
                        if(jsonObjectData.getJSONObject("user_vehicle") != null){
                            JSONObject objectUserVehicle = jsonObjectData.getJSONObject("user_vehicle");
                            myPD.processDataObject("user_vehicle", objectUserVehicle);
                        }
                    }

                    process = true;
                } else {
                    // getString throws when errorMsg is missing, and the catch then substitutes
                    // server_error.
                    errorMsg = jsonObject.getString("errorMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
                error = 2;
            }
            return process;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Both outcomes go only to the listener; no toast is shown for a failed response.
            if(aBoolean){
                if(dataSendListenerWithErrorMsg != null)
                    dataSendListenerWithErrorMsg.Success(true,errorMsg);
            } else {
                if(dataSendListenerWithErrorMsg != null)
                    dataSendListenerWithErrorMsg.Success(false,errorMsg);
            }
        }
    }

    /**
     * Discards its message, so every showLog call here has no effect.
     */
    private void showLog(String msg){
    }
}
