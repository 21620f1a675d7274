/*
 * Sends a social-login POST through the app's shared Volley queue and turns the JSON reply into
 * stored session data and a listener callback. parseData builds the request, and its getParams
 * adds a fixed authentication entry to the caller's map. A reply goes to ProcessJSON, which parses
 * it on the thread pool and writes the user, vehicles and parking spots through ProcessData, plus
 * the token, id and phone into the "my_parking" preferences. onPostExecute then reports to
 * signUpListener, unless the server asked for a phone number. A network failure skips parsing and
 * reports failure instead.
 */
package com.dradetro.user.volley;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import com.dradetro.user.listener.SignUpListener;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.util.ProcessData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSocial {
    private ProcessData myPD;
    /**
     * TAG tags the queued request and prefixes log text; errorMsg is written during background
     * parsing and read back in onPostExecute.
     */
    private String TAG="login",URL,errorMsg;
    private HashMap<String,String> params;

    /**
     * phoneNoRequired is set while parsing and read in onPostExecute to decide whether SignUpCheck
     * still runs.
     */
    private boolean signupWithPhone=false,phoneNoRequired=false;

    private Context context;
    private MyDatabaseManager myDB;
    private SharedPreferences sharedPreferences;

    /**
     * Public so the caller assigns it after construction; every use checks for null, so leaving it
     * unset only drops the callbacks.
     */
    public SignUpListener signUpListener;

    /**
     * The params map is kept by reference, so the entry getParams adds later also appears in the
     * caller's map.
     */
    public LoginSocial(Context context,HashMap<String,String> params){

        this.context=context;
        this.params=params;

        URL="https://app.service-host.example/api/v1/fbloginForBookingUser";
        myDB=MyDatabaseManager.getInstance(context);
        myPD=ProcessData.getInstance(context);

        sharedPreferences=context.getSharedPreferences("my_parking",Context.MODE_PRIVATE);
    }

    public void parseData(){
        // Cleared on each call so a phone-required reply from an earlier call on the same instance
        // cannot suppress the next SignUpCheck.
        phoneNoRequired=false;
        StringRequest strReq=new StringRequest(Request.Method.POST,
                URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showLog(TAG+" : "+response);
                        // Volley delivers responses on the main thread; parsing and database
                        // writes move to AsyncTask's thread pool so they do not block it.
                        new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLog("Error: " + error.getMessage());
                        if(signUpListener!=null){
                            // The message is the connection text, as in the toast.
                            signUpListener.SignUpCheck(false,context.getResources().getString(R.string.internet_error));
                        }
                        Toast.makeText(context,context.getResources().getString(R.string.internet_error),Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                // Volley asks for the params when it builds the form body, so the entry is added
                // at send time; a retry just overwrites the same key.
                params.put("authentication","MP.online.app");
                showLog("Params: " + params.toString());
                return params;
            }
        };

        int socketTimeout = 30000;//30 seconds
        // Timeout 30 s, one retry, multiplier 1: Volley adds timeout × multiplier after a failed
        // attempt, so the retry waits 60 s, about 90 s in all before onErrorResponse runs.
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
        /**
         * Holds the server's code: 0 means success, 2 means a phone number is needed, anything
         * else is a failure carrying errorMsg.
         */
        int error=0;


        @Override
        protected Boolean doInBackground(String... strings) {

            // Stays false when parsing throws, so a malformed reply reports failure.
            boolean temp=false;

            // Opened before the try and closed after the catch, so the database is also closed
            // when a JSONException is caught.
            myDB.open();
            try {
                JSONObject jo=new JSONObject(responseString);

                // A missing "error" key throws here and ends in the catch with "JSON Error".
                error=jo.getInt("error");

                boolean result=true;

                if(error==0){
                    Cursor c;
                    JSONObject jsonObject;
                    JSONArray ja;

                    JSONObject dataObject = jo.getJSONObject("data");

                    //parsing login data
                    if (dataObject.has("users") && dataObject.getJSONObject("users") != null) {
                        jsonObject = dataObject.getJSONObject("users");

                        // The whole user object goes to ProcessData first; selected fields are
                        // then copied into preferences.
                        myPD.processDataObject("users", jsonObject);

                        jsonObject.getString("api_token");
                        sharedPreferences.edit().putString("api_token",jsonObject.getString("api_token")).apply();
                        // The id arrives as a string and is stored as an int, e.g. "42" becomes
                        // 42.
                        sharedPreferences.edit().putInt("user_id", Integer.parseInt(jsonObject.getString("id"))).apply();
                        sharedPreferences.edit().putString("phone", jsonObject.getString("phone")).apply();

                        sharedPreferences.edit().putString("login_type", "social").apply();
                    }

                    //parsing vehicles
                    if (dataObject.has("vehicles") && dataObject.get("vehicles") != null) {
                        ja = dataObject.getJSONArray("vehicles");

                        // Rows are passed on only when the array is non-empty and the local table
                        // exists.
                        if (ja.length() > 0 && myDB.isTableExists("vehicles")) {
                            ArrayList<String> columnNames=null;
                            // The column names are copied from the cursor header before it is
                            // closed; if no cursor comes back, processDataArray receives null.
                            c = myDB.getColumnNames("vehicles");
                            if (c != null) {
                                String[] str = c.getColumnNames();
                                columnNames = new ArrayList<>(Arrays.asList(str));
                                c.close();
                            }
                            myPD.processDataArray("vehicles", columnNames, ja);
                        }
                    }

                    //parsing parkingspots
                    if (dataObject.has("parkingspots") && dataObject.get("parkingspots") != null) {
                        ja = dataObject.getJSONArray("parkingspots");

                        if (ja.length() > 0 && myDB.isTableExists("parkingspots")) {
                            ArrayList<String> columnNames=null;
                            c = myDB.getColumnNames("parkingspots");
                            if (c != null) {
                                String[] str = c.getColumnNames();
                                columnNames = new ArrayList<>(Arrays.asList(str));
                                c.close();
                            }
                            myPD.processDataArray("parkingspots", columnNames, ja);
                        }
                    }

                    // Set to empty so a success callback does not carry text from an earlier
                    // failure.
                    errorMsg="";

                } else if(error==2){
                    //phone number not provided
                    errorMsg="";
                    if(signUpListener!=null){
                        // Set before the callback so onPostExecute skips SignUpCheck; without a
                        // listener it stays false and result stays true.
                        phoneNoRequired=true;
                        signUpListener.SignUpWithoutPhone(true,errorMsg);
                    }
                } else {
                    // Any other code passes the server's message on and marks the result as
                    // failed.
                    errorMsg=jo.getString("errorMsg");
                    result=false;
                }

                temp=result;

            } catch (JSONException e) {
                e.printStackTrace();
                // temp is still false here, so the listener receives false with this text.
                errorMsg="JSON Error";
            }
            myDB.close();
            return temp;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the main thread; when a phone number was required, SignUpWithoutPhone has
            // already been called and no second callback follows.
            if(!phoneNoRequired){
                if(aBoolean){
                    if(signUpListener!=null){
                        signUpListener.SignUpCheck(true,errorMsg);
                    }
                } else {
                    if(signUpListener!=null){
                        signUpListener.SignUpCheck(false,errorMsg);
                    }
                }
            }
        }
    }

    /**
     * The body is empty, so every showLog call produces no output.
     */
    private void showLog(String msg){}
}
