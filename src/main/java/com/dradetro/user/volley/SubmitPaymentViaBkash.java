/*
 * Submits a payment record to the server and reports the result to a DataSendListener, allowing
 * one submission at a time. parseData refuses to start while is_sync_running is set; otherwise it
 * adds the authentication entry and stored api_token to the caller's map and queues a Volley form
 * POST. ProcessJSON checks the reply on the AsyncTask thread pool and calls Success or Failed on
 * the main thread. Both that path and the network error path clear the flag through syncDone,
 * which lets parseData run again.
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
import com.dradetro.user.listener.DataSendListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitPaymentViaBkash {

    private String TAG = SubmitPaymentViaBkash.class.getSimpleName();
    private String URL;
    public DataSendListener dataSendListener;
    private Context context;
    private String errorMsg;
    /**
     * The failure code handed to Failed, written on the worker thread and read in onPostExecute.
     */
    private int error;
    /**
     * True from just before queuing until Volley reports an error or a response has been
     * processed.
     */
    private Boolean is_sync_running = false;
    private SharedPreferences sharedPreferences;
    /**
     * The instance created by getInstance. The constructor is public, so an object made with new
     * has its own separate flag.
     */
    private static SubmitPaymentViaBkash instance;

    public SubmitPaymentViaBkash(Context context) {
        this.context = context;
        URL = "https://api.carspace.example/api/v1/payment/addBkashPayment";
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    /**
     * Later calls return the same object and ignore their context argument, so the first caller's
     * context is kept.
     */
    public static SubmitPaymentViaBkash getInstance(Context context){
        if (instance==null){
            instance = new SubmitPaymentViaBkash(context);
        }

        return instance;
    }

    public void parseData(final HashMap<String, String> params) {
        // A call made while a request is in flight returns without queuing anything or notifying
        // the listener, so its params are dropped.
        if (is_sync_running) return;
        StringRequest strReq = new StringRequest(Request.Method.POST, URL,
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
                // The flag is cleared before the listener runs, so Failed may start a new
                // submission from here.
                syncDone();
                if (dataSendListener != null)
                    dataSendListener.Failed(1, context.getResources().getString(R.string.internet_error));
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();

            }
        }) {

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            protected Map<String, String> getParams() {
                params.put("authentication", "AUTHENTICATION_KEY");
                // A missing token is sent as an empty string.
                params.put("api_token", sharedPreferences.getString("api_token", ""));
                showLog(params.toString());
                return params;
            }
        };

        // The flag is set after the request is built and just before it is queued.
        is_sync_running = true;

        // Sets a 30-second initial timeout, with Volley's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        App.getInstance().addToRequestQueue(strReq, TAG);
    }

    private class ProcessJSON extends AsyncTask<String, String, Boolean> {
        String response = "";

        ProcessJSON(String res) {
            response = res;
        }


        @Override
        protected Boolean doInBackground(String... arg) {
            showLog(response);
            try {
                JSONObject rootObject = new JSONObject(response);
                error = rootObject.getInt("error");
                // A non-zero "error" is passed to Failed as received, with the server's errorMsg. A
                // network failure uses 1 and an unparseable body 2.
                if (error == 0) {
                    // fails with a JSONException when "data" is missing
                    rootObject.getJSONObject("data");
                    return true;
                } else {
                    errorMsg = rootObject.getString("errorMsg");
                    return false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
                error = 2;
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                // Success carries only true; nothing from "data" is passed on.
                if (dataSendListener != null) dataSendListener.Success(true);
            } else {
                if (dataSendListener != null)
                    dataSendListener.Failed(error, errorMsg);
            }
            // The flag is cleared after the listener, so a parseData call made from inside Success
            // or Failed is ignored.
            syncDone();
        }

    }

    private void syncDone() {
        is_sync_running = false;
    }

    private void showLog(String log) {}
}
