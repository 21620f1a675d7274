/*
 * Posts caller-supplied fields to the fixed add-new-co-user endpoint and reports through
 * AddEditCoUserDriverSearchListener.SearchSuccess with a flag and a message. parseData queues a
 * Volley POST and adds authentication and the stored api_token to the caller's map when Volley
 * builds the body. On a reply, ProcessJSON parses it on a pool thread and passes any "users"
 * object under "data" to ProcessData. It then reports on the main thread. Every path calls
 * SearchSuccess; only network failures also show a toast.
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
import com.dradetro.user.listener.AddEditCoUserDriverSearchListener;
import com.dradetro.user.object.ParkingSpotsObject;
import com.dradetro.user.util.ProcessData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCoUserOrDriverSearch {
    private Context context;
    /**
     * Holds the server's code, or 2 after a parse failure, but only the flag and message reach the
     * listener.
     */
    private int error;
    private String TAG = "AddCoUserOrDriverSearch", errorMsg;
    private ArrayList<ParkingSpotsObject> parkingSpotsObjectsArrayList = new ArrayList<>();
    private String URL;
    private HashMap<String, String> params;
    private ProcessData myPD;
    private SharedPreferences sharedPreferences;

    public AddEditCoUserDriverSearchListener addEditCoUserDriverSearchListener;

    /**
     * The map is kept by reference; each send adds authentication and api_token to it, so reusing
     * the instance resends the same map.
     */
    public AddCoUserOrDriverSearch(Context setupPage, HashMap<String, String> params) {
        this.context = setupPage;
        this.params = params;

        URL = "https://app.carbay.example/api/v1/user/addnewcouser";

        myPD = ProcessData.getInstance(context);
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    public void parseData() {

        StringRequest stReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showLog(TAG + " : " + response);
                // onResponse runs on the main thread, so parsing and ProcessData work move to the
                // thread pool.
                new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog("Error: " + error.getMessage());
                if (addEditCoUserDriverSearchListener != null)
                    addEditCoUserDriverSearchListener.SearchSuccess(false, context.getResources().getString(R.string.internet_error));
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                params.put("authentication", "YOUR_AUTHENTICATION_KEY");
                // An empty string is sent when no token is stored.
                params.put("api_token", sharedPreferences.getString("api_token", ""));

                showLog(params.toString());
                return params;
            }
        };

        // Each attempt waits 30 seconds, with Volley's default retry count and backoff multiplier.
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
                // A missing or non-numeric "error" throws, so the catch reports the generic server
                // error.
                error = object.getInt("error");
                if (error == 0) {
                    JSONObject dataObject = object.getJSONObject("data");

                    // has() makes "users" optional; a non-object value throws and the whole reply
                    // is reported as failed.
                    if (dataObject.has("users") && dataObject.getJSONObject("users") != null) {
                        JSONObject couserObject = dataObject.getJSONObject("users");
                        myPD.processDataObject("users", couserObject);
                    }

                    // Success does not depend on "users" being present; any error 0 reply with a
                    // "data" object counts.
                    success = true;
                } else {
                    // A nonzero code whose reply lacks "errorMsg" throws here and ends in the
                    // catch.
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
                if (addEditCoUserDriverSearchListener != null)
                    addEditCoUserDriverSearchListener.SearchSuccess(true, errorMsg);
            } else {
                if (addEditCoUserDriverSearchListener != null)
                    addEditCoUserDriverSearchListener.SearchSuccess(false, errorMsg);
            }
        }
    }

    // Logging is disabled.
    private void showLog(String text) {}
}
