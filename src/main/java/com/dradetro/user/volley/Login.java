/*
 * Sends a login request with caller-supplied fields. When the server accepts it, the returned user
 * record, vehicles and parking spots are stored locally before loginListener is told. parseData
 * posts the fields, ProcessJSON parses the reply on a worker thread, and onPostExecute reports
 * true or false with a message on the main thread. Unlike the sync classes, there is no shared
 * instance, no in-flight guard and no sync stamp, so each attempt normally uses a new Login.
 */
package com.dradetro.user.volley;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.dradetro.user.listener.LoginListener;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.util.ProcessData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login {
    private String TAG = "Login";
    /**
     * The caller's map is kept by reference, and getParams adds the authentication entry to that
     * same map.
     */
    private HashMap<String, String> params;
    private String URL;
    private MyDatabaseManager myDB;
    private ProcessData myPD;
    private Context context;
    /**
     * Only the failure paths set this, so after a first successful attempt it is still null.
     */
    private String errorMsg;
    public LoginListener loginListener;

    public Login(Context context, HashMap<String, String> params) {
        this.context = context;
        this.params = params;
        URL = "https://app.carpark-service.example/api/v1/login";
        myPD = ProcessData.getInstance(context);
        myDB = MyDatabaseManager.getInstance(context);
    }

    public void parseData() {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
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
                // A network failure reports false with no error code, and the connection message.
                if (loginListener != null)
                    loginListener.LoginSuccess(false, context.getResources().getString(R.string.internet_error));
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The caller's fields are sent as given, plus the fixed authentication entry.
                params.put("authentication", "AUTHENTICATION_KEY");
                showLog(params.toString());
                return params;
            }

        };

        // 30-second initial timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    @SuppressLint("StaticFieldLeak")
    private class ProcessJSON extends AsyncTask<String, String, Boolean> {
        String responseString = "";

        ProcessJSON(String responseString) {
            this.responseString = responseString;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean flag = false;
            // The database is opened for the whole parse and closed before returning, whether
            // parsing succeeded or a JSONException was caught.
            myDB.open();
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                // The server's code stays local; the listener only ever sees a boolean and a
                // message.
                int error = jsonObject.getInt("error");
                if (error == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");

                    //Users
                    if(data.has("users") && data.getJSONObject("users")!=null){
                        JSONObject users = data.getJSONObject("users");
                        // The user arrives as a single object, so it goes through
                        // processDataObject rather than the array path.
                        myPD.processDataObject("users", users);
                    }

                    //Vehicles
                    if(data.has("vehicles") && data.get("vehicles")!=null){
                        // A value that is not an array throws here. The users row is already
                        // written, but the login is still reported as failed.
                        JSONArray jArray = data.getJSONArray("vehicles");
                        if(jArray.length()>0){
                            // An empty list or a missing table writes nothing here, and the login
                            // can still succeed.
                            boolean tableExists = myDB.isTableExists("vehicles");
                            if (tableExists) {
                                ArrayList<String> vitableColumns = null;
                                Cursor tableColumns = myDB.getColumnNames("vehicles");
                                String[] vtablecolumnArray;
                                if (tableColumns != null) {
                                    vtablecolumnArray = tableColumns.getColumnNames();
                                    vitableColumns = new ArrayList<>(Arrays.asList(vtablecolumnArray));
                                    tableColumns.close();
                                }
                                myPD.processDataArray("vehicles", vitableColumns, jArray);
                            }
                        }
                    }

                    //ParkingSpots
                    if(data.has("parkingspots") && data.get("parkingspots")!=null){
                        JSONArray jArray = data.getJSONArray("parkingspots");
                        if(jArray.length()>0){
                            boolean tableExists = myDB.isTableExists("parkingspots");
                            if (tableExists) {
                                ArrayList<String> vitableColumns = null;
                                // Column names come from the local table so processDataArray can
                                // match fields; null is passed if no cursor is returned.
                                Cursor tableColumns = myDB.getColumnNames("parkingspots");
                                String[] vtablecolumnArray;
                                if (tableColumns != null) {
                                    vtablecolumnArray = tableColumns.getColumnNames();
                                    vitableColumns = new ArrayList<>(Arrays.asList(vtablecolumnArray));
                                    tableColumns.close();
                                }
                                myPD.processDataArray("parkingspots", vitableColumns, jArray);
                            }
                        }
                    }
                    // Reached whenever the server sent error 0 and the reply parsed, even if some
                    // lists were skipped.
                    flag = true;


                }else{
                    // If errorMsg is missing, getString throws and the catch sets the generic
                    // server error instead.
                    errorMsg = jsonObject.getString("errorMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
            }
            myDB.close();
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if(success){
                if(loginListener!=null)
                    loginListener.LoginSuccess(true, errorMsg);
            }else {
                if(loginListener!=null)
                    loginListener.LoginSuccess(false, errorMsg);
            }
        }
    }

    // Logging is disabled.
    private void showLog(String message) {
    }
}
