/*
 * Posts a chat message for a complaint thread to the server and reports the outcome to a
 * ChatListener. The caller builds the object with the message fields, sets chatListener, and calls
 * parseData, which queues a Volley POST whose body is that map plus authentication and the stored
 * api_token, added at send time. ProcessJSON parses the reply on a pool thread. It records the
 * returned complaint id, passes the "complains" object to ProcessData, then calls ChatSendSuccess
 * on the main thread. Server errors, unparseable replies and network failures end in
 * ChatSendFailed with a code, plus a toast.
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
import com.dradetro.user.listener.ChatListener;
import com.dradetro.user.util.ProcessData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddChatMessage {
    private Context context;
    /**
     * Failure code later passed to ChatSendFailed: the server's "error" value, or 2 when the reply
     * cannot be parsed; network failures pass 1 directly instead.
     */
    private int error;
    private String TAG = "getMessage", errorMsg;
    private String URL;
    private HashMap<String, String> params;
    private ProcessData myPD;
    private SharedPreferences sharedPreferences;
    /**
     * Stays 0 unless a success reply carries a "complains" object, so ChatSendSuccess can receive
     * 0.
     */
    private int messageId = 0;
    public ChatListener chatListener;

    public AddChatMessage(Context context, HashMap<String, String> params) {
        this.context = context;
        this.params = params;

        URL = "https://app.carbay.example/api/v1/complain/addthread";

        myPD = ProcessData.getInstance(context);
        sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
    }

    public void parseData() {

        StringRequest stReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showLog(TAG + " : " + response);
                // Volley calls this on the main thread; parsing moves to a pool thread, and
                // onPostExecute brings the result back to the main thread.
                new ProcessJSON(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog("Error: " + error.getMessage());
                // A network failure never reaches ProcessJSON, so code 1 here is the only way the
                // listener sees 1.
                if (chatListener != null)
                    chatListener.ChatSendFailed(1);
                Toast.makeText(context, context.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            }
        }) {

            // Volley calls getParams when it builds the body, so the token sent is the one stored
            // at that moment; the keys are written into the caller's own map.
            @Override
            protected Map<String, String> getParams() {
                params.put("authentication", "YOUR_AUTHENTICATION_KEY");
                params.put("api_token", sharedPreferences.getString("api_token", ""));

                showLog("Params: " + params.toString());
                return params;
            }
        };

        // Each attempt waits 30 seconds, with Volley's default retry count and backoff multiplier.
        stReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        App.getInstance().addToRequestQueue(stReq, TAG);
    }

    private class ProcessJSON extends AsyncTask<String, String, Boolean> {
        String responseString = "";

        ProcessJSON(String response) {
            responseString = response;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean success = false;
            try {
                JSONObject object = new JSONObject(responseString);
                // A missing or non-numeric "error" throws JSONException, which ends in the catch
                // with code 2.
                error = object.getInt("error");
                if (error == 0) {
                    JSONObject dataObject = object.getJSONObject("data");

                    //parse complains
                    if (dataObject.has("complains")) {

                        // getInt throws if the id is missing, so in that case nothing reaches
                        // ProcessData and the send is reported as failed with code 2.
                        messageId = dataObject.getJSONObject("complains").getInt("id");

                        myPD.processDataObject("complains", dataObject.getJSONObject("complains"));
                    }

                    success = true;
                } else {
                    // If "errorMsg" is absent, getString throws and the catch replaces the server
                    // code with 2.
                    errorMsg = object.getString("errorMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = context.getResources().getString(R.string.server_error);
                error = 2;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                if (chatListener != null)
                    chatListener.ChatSendSuccess(messageId);
            } else {
                if (chatListener != null)
                    chatListener.ChatSendFailed(error);

                // Appending "" turns a null errorMsg into the text "null" before it is shown.
                Toast.makeText(context, errorMsg + "", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Logging is disabled.
    private void showLog(String text) {}
}
