/*
 * Posts the caller's parameters with a fixed authentication entry and turns the server's error
 * code into a yes/no for PhoneExistListener. parseData queues the Volley request; a reply is
 * parsed by ProcessJSON on the thread pool, and its onPostExecute calls PhoneExist on the main
 * thread. Code 0 gives true. Any other code gives false with the server's errorMsg, and an
 * unparseable reply gives false with the server_error text. A network failure gives false plus a
 * toast, without parsing.
 */
package com.dradetro.user.volley;

import android.content.Context;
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
import com.dradetro.user.listener.PhoneExistListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneExist {

    private String TAG="phoneExist",URL,errorMsg;
    private HashMap<String,String> params;
    /**
     * Last code read from the server, or 2 after a parse failure; written on the background
     * thread.
     */
    private int error=0;

    private Context context;

    /**
     * Set by the caller after construction; every use is null-checked.
     */
    public PhoneExistListener phoneExistListener;

    public PhoneExist(Context context,HashMap<String,String> params){

        this.context=context;
        this.params=params;

        URL="https://app.service-host.example/api/v1/userexist";

    }

    public void parseData(){

        StringRequest strReq=new StringRequest(Request.Method.POST,
                URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showLog(TAG+" : "+response);
                        // Parsing moves off the main thread where Volley delivers the response.
                        new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLog("Error: " + error.getMessage());

                        if(phoneExistListener !=null){
                            // The message is the connection text, as in the toast.
                            phoneExistListener.PhoneExist(false,context.getString(R.string.internet_error));
                        }

                        Toast.makeText(context,context.getString(R.string.internet_error),Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                // Added to the caller's map when Volley builds the body, so the caller's own
                // entries are sent alongside it.
                params.put("authentication","MP.online.app");
                showLog("Params: "+params.toString());
                return params;
            }
        };

        int socketTimeout = 30000;//30 seconds
        // 30 s first attempt, then one retry at 60 s because the multiplier adds the full timeout
        // again.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        strReq.setRetryPolicy(policy);

        App.getInstance().addToRequestQueue(strReq,TAG);
    }

    /**
     * Only "error" and "errorMsg" are read; nothing from the reply is stored.
     */
    private class ProcessJSON extends AsyncTask<String,String,Boolean> {
        String responseString="";
        ProcessJSON(String responseString){
            this.responseString=responseString;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean temp=false;
            try {
                showLog("responseString" + responseString);
                JSONObject jo=new JSONObject(responseString);

                error=jo.getInt("error");

                if(error==0){
                    // errorMsg is not assigned on success, so the listener receives whatever it
                    // held, null on the first call.
                    temp=true;
                } else {
                    errorMsg=jo.getString("errorMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg=context.getResources().getString(R.string.server_error);
                // Marks the parse failure in the shared error field; the result is already false.
                error=2;
            }
            return temp;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Unlike the network path, no toast is shown for server or parse failures here.
            if(aBoolean){
                if(phoneExistListener !=null){
                    phoneExistListener.PhoneExist(true,errorMsg);
                }
            } else {
                if(phoneExistListener !=null){
                    phoneExistListener.PhoneExist(false,errorMsg);
                }
            }
        }
    }

    private void showLog(String msg){}
}
