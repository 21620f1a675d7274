/*
 * Registers an account. parseData posts the caller's map unchanged through Volley, and ProcessJSON
 * parses the reply on the AsyncTask thread pool. When "error" is 0, any "users" object inside
 * "data" is handed to ProcessData, and then SignUpListener is told the outcome on the main thread.
 * Server refusals, unreadable replies and network errors all reach SignUpCheck with false and are
 * also shown as a toast.
 */
package com.dradetro.user.volley;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dradetro.user.App;
import com.dradetro.user.R;
import com.dradetro.user.listener.SignUpListener;
import com.dradetro.user.util.ProcessData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp {

    private String TAG = "signup";
    private String URL;
    /**
     * Assigned by the caller before the reply arrives. Every callback checks it for null.
     */
    public SignUpListener signUpListener;
    private Context context;
    private HashMap<String, String> params;
    private String errorMsg;

    /**
     * The ProcessData instance obtained from the context, which receives the parsed "users"
     * object.
     */
    private ProcessData myPD;

    public SignUp(Context context, HashMap<String, String> params) {
        this.context = context;
        this.params = params;
        URL = "https://api.carspace.example/api/v1/signup";
        myPD = ProcessData.getInstance(context);
    }

    public void parseData() {

        StringRequest strReq = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        showLog(TAG + " : " + response);
                        // Volley delivers this on the main thread, and parsing is moved onto the
                        // thread pool.
                        new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showLog("Error: " + error.getMessage());
                // The listener and the toast both get the internet_error text, and no body is
                // parsed.
                if (signUpListener != null)
                    signUpListener.SignUpCheck(false, context.getResources().getString(R.string.internet_error));
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();

            }
        }) {

            // No authentication or token entry is added here, so the body is exactly the caller's
            // map.
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            protected Map<String, String> getParams() {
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
     * completes.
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
                // Example: {"error":0,"data":{"users":{...}}} stores the user object and returns
                // true. {"error":0} with no "data" throws and returns false with server_error.
                int status_code = rootObject.getInt("error");
                if (status_code == 0) {
                    JSONObject data = rootObject.getJSONObject("data");
                    // A missing "users" object still counts as success; only one that is present
                    // is passed on.
                    if (data.has("users")&&data.getJSONObject("users")!=null) {
                        JSONObject json = data.getJSONObject("users");
                        myPD.processDataObject("users", json);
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

            // On success the listener receives errorMsg unchanged, because the success branch does
            // not set it.
            if (result) {
                if (signUpListener != null) signUpListener.SignUpCheck(true, errorMsg);
            } else {
                if (signUpListener != null) signUpListener.SignUpCheck(false, errorMsg);
                Toast.makeText(context, "" + errorMsg, Toast.LENGTH_LONG).show();
            }
        }

    }

    private void showLog(String log) {}
}
