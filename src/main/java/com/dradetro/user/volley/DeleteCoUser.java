/*
 * Removes a co-user through a POST and, on success, stores the updated co-user data before
 * notifying deleteCoUserListener. parseData builds the request with lambda callbacks. A network
 * error notifies the listener and shows a toast. A response goes to ProcessJSON, which parses it
 * on a pool thread, passes any cousers object to ProcessData, and reports the result on the main
 * thread. The caller's params map carries the request fields and also receives the authentication
 * keys.
 */
package com.dradetro.user.volley;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.dradetro.user.App;
import com.dradetro.user.R;
import com.dradetro.user.listener.DeleteCoUserListener;
import com.dradetro.user.util.ProcessData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCoUser {

    private Context context;
    private HashMap<String, String> params;
    /**
     * Optional, and checked for null at each call site, so the callbacks run without one.
     */
    public DeleteCoUserListener deleteCoUserListener;
    private ProcessData myPD;
    private String URL;
    private String TAG = "DeleteCoUser";
    /**
     * Holds the server's error code after a parse, or 2 when the response could not be parsed as
     * expected.
     */
    private int error;
    /**
     * Set only on failure, so a successful call reports whatever it held before, which is null on
     * a new instance.
     */
    private String errorMsg;
    private SharedPreferences sharedPreferences;

    public DeleteCoUser(Context context, HashMap<String, String> params){
        this.context = context;
        this.params = params;
        this.URL = "https://app.service.example/api/v1/user/deletecouser";
        myPD = ProcessData.getInstance(context);
        sharedPreferences = context.getSharedPreferences("my_parking",Context.MODE_PRIVATE);
    }

    public void parseData(){
        StringRequest strReq = new StringRequest(Request.Method.POST,URL,
                response -> {
                    showLog(TAG + " : " + response);
                    new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                },
                error -> {
                    showLog("Error: " + error.getMessage());
                    if(deleteCoUserListener != null)
                        deleteCoUserListener.DeleteCoUserSuccess(false,context.getResources().getString(R.string.internet_error));
                    Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                }){
            @Override
            protected Map<String, String> getParams() {
                // Writes into the caller's map, and repeated calls overwrite the same keys.
                // api_token is null when not stored.
                params.put("authentication","MP.online.app");
                params.put("api_token",sharedPreferences.getString("api_token",null));
                return params;
            }
        };
        // Allows 30000 ms per attempt with Volley's default retry count, and the timeout doubles
        // on each retry.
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
                // getInt throws when error is missing or not a number. The catch then sets error
                // to 2 and errorMsg to server_error.
                error = jsonObject.getInt("error");
                if(error==0){
                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");

                    // process cousers
                    boolean hasCoUsers = jsonObjectData.has("cousers");
                    // cousers is optional. If it is present but not an object, getJSONObject
                    // throws and the call fails despite error 0.
                    if (hasCoUsers) {
                        if(jsonObjectData.getJSONObject("cousers") != null){
                            JSONObject objectCoUsers = jsonObjectData.getJSONObject("cousers");
                            myPD.processDataObject("cousers", objectCoUsers);
                        }
                    }

                    process = true;
                } else {
                    // A missing errorMsg key throws here, so the catch reports server_error and
                    // sets error to 2.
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
            // A failed response reaches only the listener; only the network-error path shows a
            // toast.
            if(aBoolean){
                if(deleteCoUserListener != null)
                    deleteCoUserListener.DeleteCoUserSuccess(true,errorMsg);
            } else {
                if(deleteCoUserListener != null)
                    deleteCoUserListener.DeleteCoUserSuccess(false,errorMsg);
            }
        }
    }

    /**
     * Discards its message, so showLog calls here have no effect.
     */
    private void showLog(String msg){
    }
}
