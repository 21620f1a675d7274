/*
 * Sends a co-user or driver add or edit request to an endpoint named per call, and reports the
 * result with a message through AddEditCoUserDriverListener.Success. parseData takes the form map
 * and an API path segment. It builds the URL from that segment, tags the queued Volley POST with
 * it, and adds authentication and the stored api_token to the map at send time. ProcessJSON parses
 * the reply on a pool thread and passes any "cousers" object in "data" to ProcessData. Every
 * outcome calls Success(boolean, message) on the main thread, and only a network failure also
 * shows a toast.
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
import com.dradetro.user.listener.AddEditCoUserDriverListener;
import com.dradetro.user.util.ProcessData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCoUserOrDriver {
    private Context context;
    private String TAG, errorMsg;
    private String URL;
    private int error;
    private ProcessData myPD;
    private SharedPreferences sharedPreferences;
    public AddEditCoUserDriverListener addEditCoUserDriverListener;

    public AddCoUserOrDriver(Context context) {
        this.context = context;
        myPD = ProcessData.getInstance(context);
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    /**
     * method is appended to the fixed API base and also becomes TAG, so each endpoint's requests
     * get their own queue tag.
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
                // Network failures report false with the connection message, which the toast also
                // shows.
                if (addEditCoUserDriverListener != null)
                    addEditCoUserDriverListener.Success(false, context.getResources().getString(R.string.internet_error));
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // params is the caller's map, final so the anonymous request can read it; these
                // keys are added to it in place.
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
                // The code is kept in the field, but only the boolean and errorMsg leave this
                // class.
                error = object.getInt("error");
                if (error == 0) {
                    JSONObject dataObject = object.getJSONObject("data");

                    // has() makes the key optional, but a value that is not an object makes
                    // getJSONObject throw and the whole reply fails.
                    if (dataObject.has("cousers") && dataObject.getJSONObject("cousers") != null) {
                        JSONObject couserObject = dataObject.getJSONObject("cousers");
                        myPD.processDataObject("cousers", couserObject);
                    }

                    success = true;
                } else {
                    errorMsg = object.getString("errorMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply gives the generic server-error text instead of a server
                // message.
                errorMsg = context.getResources().getString(R.string.server_error);
                error = 2;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (aBoolean) {
                if (addEditCoUserDriverListener != null)
                    addEditCoUserDriverListener.Success(true, errorMsg);
            } else {
                if (addEditCoUserDriverListener != null)
                    addEditCoUserDriverListener.Success(false, errorMsg);
            }
        }
    }

    // Logging is disabled.
    private void showLog(String text) {}
}
