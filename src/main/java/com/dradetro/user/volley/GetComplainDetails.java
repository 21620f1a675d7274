/*
 * Fetches complaint details from the server and stores them in the local "complains" table.
 * parseData posts the caller's params plus the saved api token through the app-wide Volley queue.
 * ProcessJSON parses the reply on a pool thread and writes the rows. complainDetailsSyncListener
 * gets one callback carrying true or false and a message, and each failure path also shows a
 * toast.
 */
package com.dradetro.user.volley;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dradetro.user.App;
import com.dradetro.user.R;
import com.dradetro.user.listener.ComplainDetailsSyncListener;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.util.ProcessData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetComplainDetails {
    /**
     * Used as the queue tag for the request.
     */
    private String TAG = "GetReportDetails";
    private String URL;
    private Context context;
    private HashMap<String, String> params;
    private MyDatabaseManager myDB;
    private ProcessData myPD;
    private SharedPreferences sharedPreferences;

    /**
     * Public so it can be set after construction. If it is null, only the toasts report failures.
     */
    public ComplainDetailsSyncListener complainDetailsSyncListener;

    /**
     * error is set on each failure path, but the listener receives only a boolean and the message,
     * not the code.
     */
    private String errorMsg;
    private int error;

    public GetComplainDetails(Context context, HashMap<String, String> params) {
        this.context = context;
        this.params = params;
        this.URL = "https://app.vendor.example/api/v1/complain/details";
        this.myDB = MyDatabaseManager.getInstance(context);
        this.myPD = ProcessData.getInstance(context);
        this.sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    public void parseData(){
        StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showLog(TAG +" : "+ response);
                new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog("Error: " + error.getMessage());
                if(complainDetailsSyncListener!=null){
                    // One callback reports both outcomes. Its first argument is the result, and
                    // here the message is the connection text.
                    complainDetailsSyncListener.ComplainDetailsSyncSuccess(false, context.getResources().getString(R.string.internet_error));
                }
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Only the token is added. No time stamp is sent or saved here, unlike the co-user
                // requests.
                params.put("authentication", "YOUR_AUTHENTICATION_KEY");
                params.put("api_token", sharedPreferences.getString("api_token",""));

                showLog(params.toString());
                return params;
            }

        };

        // 30 s timeout with one retry, and the retry waits up to 60 s.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        App.getInstance().addToRequestQueue(strReq, TAG);
    }

    private class ProcessJSON extends AsyncTask<String, String, Boolean> {
        String responseString = "";

        ProcessJSON(String response) {
            this.responseString = response;
        }

        @Override
        protected Boolean doInBackground(String... f_url) {
            boolean success = false;
            // Opened here and closed after the try, on both the normal path and the JSONException
            // path.
            myDB.open();
            ArrayList<String> fields;
            try {
                JSONObject jObj = new JSONObject(responseString);
                error = jObj.getInt("error");
                if (error == 0) {

                    JSONObject data = jObj.getJSONObject("data");
                    // A missing key, an empty array or a missing local table leaves the rows
                    // unchanged, and the reply still counts as a success.
                    if (data.has("complains") && data.get("complains") != null) {
                        JSONArray jsonArray = data.getJSONArray("complains");
                        if (jsonArray.length() > 0) {
                            if(myDB.isTableExists("complains")){
                                Cursor cursor = myDB.getColumnNames("complains");
                                fields = null;
                                if (cursor != null) {
                                    String columnname[] = cursor.getColumnNames();
                                    fields = new ArrayList<String>(Arrays.asList(columnname));
                                    cursor.close();
                                }
                                // If the cursor is null, fields is passed as null.
                                myPD.processDataArray("complains", fields, jsonArray);
                            }
                        }
                    }

                    success = true;
                } else {
                    success = false;
                    // A server error reply without an "errorMsg" key throws and ends in the catch,
                    // which gives the server-error text.
                    errorMsg = jObj.getString("errorMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
                error = 2;
            }
            myDB.close();
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                if (complainDetailsSyncListener != null) {
                    // On success, the message argument is whatever the errorMsg field already
                    // holds, because this path never sets it.
                    complainDetailsSyncListener.ComplainDetailsSyncSuccess(true, errorMsg);
                }
            } else {
                if (complainDetailsSyncListener != null) {
                    complainDetailsSyncListener.ComplainDetailsSyncSuccess(false, errorMsg);
                }
                // Joining with an empty string turns a null message into the text "null" instead
                // of passing null to the toast.
                Toast.makeText(context, "" + errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    // Logging is disabled
    private void showLog(String msg){
    }
}
