/*
 * Posts a password-reset request and tells a ResetPasswordListener whether the server accepted it.
 * parseData adds the fixed authentication entry to the caller's map and queues a Volley form POST.
 * ProcessJSON parses the reply on the AsyncTask thread pool and calls the listener on the main
 * thread. On refusal it passes the server's errorMsg, and for unreadable JSON it passes
 * server_error. Nothing from the reply is stored; the "error" code alone decides the outcome.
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
import com.dradetro.user.listener.ResetPasswordListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword {

    private String TAG = ResetPassword.class.getSimpleName();
    private String URL;
    public ResetPasswordListener resetPasswordListener;
    private Context context;
    /**
     * The caller's map, sent as the body. getParams writes into this same object.
     */
    private HashMap<String, String> params;
    private String errorMsg;

    public ResetPassword(Context context, HashMap<String, String> params) {
        this.context = context;
        this.params = params;
        URL = "https://api.carspace.example/api/v1/password/reset";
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
                // Unlike the toast, the listener receives Volley's own error message, which need
                // not match the internet_error text.
                if (resetPasswordListener != null)
                    resetPasswordListener.ResetPasswordSuccess(false, error.getMessage());
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();

            }
        }) {

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            protected Map<String, String> getParams() {
                // Only the authentication entry is added here. Unlike the booking requests, no
                // api_token is sent.
                params.put("authentication", "AUTHENTICATION_KEY");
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
     * ProcessJSON is an inner class, so it holds this object and its context until it completes.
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
                showLog(String.valueOf(rootObject));
                // On success only "error" is read, so {"error":0} returns true. A nonzero code
                // also needs "errorMsg"; if it is absent, getString throws and the catch sets
                // server_error.
                int status_code = rootObject.getInt("error");
                if (status_code == 0) {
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

            // onPostExecute runs on the main thread, so the listener and toast need no extra
            // thread switch. A failure is both reported and toasted.
            if (result) {
                if (resetPasswordListener != null)
                    resetPasswordListener.ResetPasswordSuccess(true, errorMsg);
            } else {
                if (resetPasswordListener != null)
                    resetPasswordListener.ResetPasswordSuccess(false, errorMsg);
                Toast.makeText(context, "" + errorMsg, Toast.LENGTH_LONG).show();
            }
        }

    }

    private void showLog(String log) {}
}
