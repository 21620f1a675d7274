/*
 * Posts the stored api_token and "token" values from the "my_parking" preferences, with a device
 * type code, and only logs the result. No listener exists: parseData queues the request,
 * ProcessJSON checks the error code on the thread pool, and onPostExecute passes a success text or
 * errorMsg to showLog. Only a network failure reaches the user, as a toast.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUserDevice {

    private String TAG="RegisterUserDevice",URL,errorMsg;
    /**
     * Owned by this class and filled only at send time, so no caller map is changed.
     */
    private HashMap<String,String> params=new HashMap<>();

    private Context context;
    private SharedPreferences sharedPreferences;

    /**
     * Needs only a context; every parameter comes from preferences when the request is built.
     */
    public RegisterUserDevice(Context context){
        this.context=context;
        URL="https://app.service-host.example/api/v1/registerdevice";
        sharedPreferences=context.getSharedPreferences("my_parking",Context.MODE_PRIVATE);
    }

    public void parseData(){

        StringRequest strReq=new StringRequest(Request.Method.POST,
                URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showLog(response);

                        new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLog("Error: " + error.getMessage());
                        Toast.makeText(context,context.getResources().getString(R.string.internet_error),Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                params.put("authentication","MP.online.app");

                // A missing api_token is sent as an empty string, while a missing token below is
                // null.
                params.put("api_token",sharedPreferences.getString("api_token",""));
                params.put("type","2");//2 - android
                params.put("token",sharedPreferences.getString("token",null));
                showLog(params.toString());
                return params;
            }
        };

        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        strReq.setRetryPolicy(policy);
        // 30 s timeout with one retry that gets 60 s because of the multiplier of 1.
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
            boolean temp=false;
            try {
                JSONObject jo=new JSONObject(responseString);

                int error=jo.getInt("error");

                // Code 0 is success; nothing else in the reply is read.
                if(error==0){
                    temp=true;
                } else {
                    errorMsg=jo.getString("errorMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure leaves temp false with the server_error text.
                errorMsg=context.getResources().getString(R.string.server_error);
            }

            return temp;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // The outcome is only logged, and showLog produces no output.
            if(aBoolean){
                showLog("Registration Successful");
            } else
                showLog(errorMsg);

        }
    }

    private void showLog(String msg){}
}
