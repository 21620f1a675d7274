/*
 * Asks the server to drop this device's registration, without reporting back to any caller.
 * parseData reads the stored api_token up front. It then queues a POST carrying that token, a
 * fixed authentication value and the stored token, and passes any response text to ProcessJSON,
 * which checks the error code on a pool thread. Because showLog discards its input, both the
 * result and network errors end without visible effect.
 */
package com.dradetro.user.volley;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dradetro.user.App;
import com.dradetro.user.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeRegisterUserDevice {

    private Context context;
    private HashMap<String, String> params;
    private String URL;
    private String TAG = "DeRegisterUserDevice";
    private String errorMsg;
    private SharedPreferences sharedPreferences;

    public DeRegisterUserDevice(Context context){
        this.context = context;
        // Unlike the booking requests, the body starts from a new map owned by this instance.
        params = new HashMap<>();
        this.URL = "https://app.service.example/api/v1/deregisterdevice";
        sharedPreferences = context.getSharedPreferences("my_parking",Context.MODE_PRIVATE);
    }

    public void parseData(){
        // Read now: logging out clears the session before Volley asks for the params.
        final String apiToken = sharedPreferences.getString("api_token","");
        StringRequest strReq = new StringRequest(Request.Method.POST,URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showLog("Response: " + response);
                new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged, and there is no listener or toast to notify.
                showLog("Error: " + error.getMessage());
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                params.put("authentication","MP.online.app");
                // api_token and token fall back to an empty string.
                params.put("api_token",apiToken);
                // Unlike api_token, token is read when Volley builds the body, so it reflects the
                // preference at that moment.
                params.put("token",sharedPreferences.getString("token",""));
                showLog(params.toString());
                return params;
            }
        };
        // Allows 30000 ms per attempt with Volley's default retry count, and the timeout doubles
        // on each retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        App.getInstance().addToRequestQueue(strReq, TAG);
    }

    @SuppressLint("StaticFieldLeak")
    private class ProcessJSON extends AsyncTask<String, String, Boolean> {
        String responseString = "";
        public ProcessJSON(String response){
            this.responseString = response;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // True means the server returned error 0, which counts as success.
            boolean success = false;
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                // Any nonzero error counts as a failure. A missing error key throws and is treated
                // the same way, with errorMsg set to server_error.
                if(jsonObject.getInt("error")==0){
                    success = true;
                } else {
                    errorMsg = jsonObject.getString("errorMsg");
                    success = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                success = false;
                errorMsg = context.getResources().getString(R.string.server_error);
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Both branches only log, so the outcome is not surfaced anywhere.
            if(aBoolean){
                showLog("Deregistration Successful");
            } else {
                showLog(errorMsg);
            }
        }
    }

    /**
     * Discards its message.
     */
    private void showLog(String msg){
    }
}
