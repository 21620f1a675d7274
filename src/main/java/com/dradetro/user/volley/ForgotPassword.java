/*
 * Posts a forgot-password request and hands the result to forgotPasswordListener as a flag plus a
 * token. parseData queues the POST with the caller's params unchanged. The reply is parsed on the
 * AsyncTask thread pool, and a zero "error" field with a "data.token" string yields Success(true,
 * token) on the main thread. Every failure path calls Success(false, ""): a network error also
 * shows a toast, while a server or parse error shows an alert dialog with errorMsg instead. No
 * numeric error code reaches the listener, so callers only learn that the request failed.
 */
package com.dradetro.user.volley;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dradetro.user.App;
import com.dradetro.user.R;
import com.dradetro.user.listener.ForgotPasswordListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword {
    public ForgotPasswordListener forgotPasswordListener;
    private Context context;
    private String URL;
    /**
     * Set on every failure path of the parse, either from the server's "errorMsg" or from the
     * server_error resource, before the dialog reads it.
     */
    private String errorMsg;
    private String TAG = "ForgotPassword";
    /**
     * Written by the background parse and read in onPostExecute; AsyncTask makes doInBackground's
     * writes visible to onPostExecute.
     */
    private String mToken;
    private HashMap<String, String> params;

    public ForgotPassword(Context context, HashMap<String, String> params) {
        this.context = context;
        this.params = params;
        this.URL = "https://app.service.example/api/v1/password/forgot";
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
                if (forgotPasswordListener != null) {
                    // The listener learns only that the request failed; the toast carries the
                    // reason.
                    forgotPasswordListener.Success(false, "");
                }
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params
                showLog(params.toString());
                // The params are sent exactly as the caller built them, with no authentication or
                // api_token added here.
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

    /**
     * Shows a cancelable dialog whose single Ok button dismisses it. An AlertDialog needs a
     * window, so context must be an Activity that is still showing; an application context cannot
     * host it.
     */
    private void buildAlertInvalid(String s) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // set title
        alertDialogBuilder.setTitle("Alert!!");
        // set dialog message
        alertDialogBuilder
                .setMessage(s)
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, close
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    private void showLog(String msg) {
    }

    //Background task for Json parsing
    @SuppressLint("StaticFieldLeak")
    private class ProcessJSON extends AsyncTask<String, String, Boolean> {
        String responseString = "";

        ProcessJSON(String responseString) {
            this.responseString = responseString;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                JSONObject response = new JSONObject(responseString);
                showLog(String.valueOf(response));
                // Kept local, unlike the other requests, because only the zero or nonzero outcome
                // matters here.
                int error_code = response.getInt("error");
                if (error_code == 0) {
                    JSONObject data = response.getJSONObject("data");
                    showLog("data " + data);
                    // getString throws if "token" is missing, so a zero error code without a token
                    // still ends as a failure, with the server_error message.
                    mToken = data.getString("token");
                    showLog("test " + mToken);
                    return true;
                } else {
                    // If "errorMsg" is absent, getString throws and the catch replaces the message
                    // with server_error.
                    errorMsg = response.getString("errorMsg");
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
            if (result) {
                if (forgotPasswordListener != null) {
                    showLog("mToken" + mToken);
                    // mToken is passed as the parsed string; the failure paths pass an empty
                    // string instead.
                    forgotPasswordListener.Success(true, mToken);

                }

            } else {
                //Show Message if failed
                if (forgotPasswordListener != null) {
                    // The listener is called before the dialog is built, so it still runs if
                    // showing the dialog fails.
                    forgotPasswordListener.Success(false, "");
                }

                buildAlertInvalid("" + errorMsg);
            }
        }
    }

}
