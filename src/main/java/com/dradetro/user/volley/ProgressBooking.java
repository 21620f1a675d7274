/*
 * Posts a progress-booking request with the stored api_token and reports whether the server
 * accepted it. parseData queues a Volley POST; getParams fills the caller's map with the
 * authentication entry and the token from the "my_parking" preferences at send time. A reply is
 * parsed by ProcessJSON on the thread pool, and on code 0 any "booking" object is handed to
 * ProcessData. onPostExecute calls ProgressBookingSuccess and toasts errorMsg on failure. A
 * network failure reports false and toasts without parsing.
 */
package com.dradetro.user.volley;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dradetro.user.App;
import com.dradetro.user.R;
import com.dradetro.user.listener.ProgressBookingListener;
import com.dradetro.user.util.ProcessData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgressBooking {

    private ProcessData myPD;
    private String TAG="ProgressBooking",URL,errorMsg;
    private HashMap<String,String> params;

    private Context context;
    private SharedPreferences sharedPreferences;

    /**
     * Public so it can be assigned after construction; null means results are not reported.
     */
    public ProgressBookingListener progressBookingListener;

    /**
     * Storing the map itself means getParams writes its extra entries into the caller's instance.
     */
    public ProgressBooking(Context context, HashMap<String,String> params){

        this.context=context;
        this.params=params;

        URL="https://app.service-host.example/api/v1/parkingspot/progressbooking";
        myPD=ProcessData.getInstance(context);

        sharedPreferences=context.getSharedPreferences("my_parking",Context.MODE_PRIVATE);
    }

    public void parseData(){

        StringRequest strReq=new StringRequest(Request.Method.POST,
                URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showLog(TAG+" : "+response);
                        // Volley calls onResponse on the main thread, so parsing is dispatched to
                        // the thread pool.
                        new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLog("Error: " + error.getMessage());

                        if(progressBookingListener !=null){
                            // The message is the connection text, as in the toast.
                            progressBookingListener.ProgressBookingSuccess(false,context.getResources().getString(R.string.internet_error));
                        }

                        Toast.makeText(context,context.getResources().getString(R.string.internet_error),Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                params.put("authentication","MP.online.app");
                // Looked up when the body is built rather than in the constructor; with no stored
                // token it is null.
                params.put("api_token",sharedPreferences.getString("api_token",null));
                showLog(params.toString());
                return params;
            }
        };
        int socketTimeout = 30000;//30 seconds
        // After the 30 s attempt fails, Volley grows the timeout by 30 s × 1 and retries once at
        // 60 s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        strReq.setRetryPolicy(policy);
        App.getInstance().addToRequestQueue(strReq,TAG);
    }

    @SuppressLint("StaticFieldLeak")
    private class ProcessJSON extends AsyncTask<String,String,Boolean> {
        String responseString="";
        ProcessJSON(String responseString){
            this.responseString=responseString;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // False unless the reply parses with code 0.
            boolean temp=false;
            try {
                JSONObject jo=new JSONObject(responseString);

                int error=jo.getInt("error");

                if(error==0){
                    JSONObject dataObject = jo.getJSONObject("data");
                    JSONObject jsonObject;

                    // A reply with code 0 and no "booking" object still counts as success.
                    if (dataObject.has("booking") && dataObject.getJSONObject("booking") != null) {
                        jsonObject = dataObject.getJSONObject("booking");
                        myPD.processDataObject("booking", jsonObject);
                    }
                    temp=true;

                } else {
                    // The server's message is used for any non-zero code; a parse error falls back
                    // to server_error.
                    errorMsg=jo.getString("errorMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg=context.getResources().getString(R.string.server_error);
            }
            return temp;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Called on the main thread once doInBackground returns.
            if(aBoolean){
                if(progressBookingListener !=null){
                    progressBookingListener.ProgressBookingSuccess(true,errorMsg);
                }
            } else {
                if(progressBookingListener !=null){
                    progressBookingListener.ProgressBookingSuccess(false,errorMsg);
                }
                // Success stays silent; only failures are shown to the user.
                Toast.makeText(context,""+errorMsg,Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showLog(String msg){}
}
