/*
 * Fetches place-name suggestions for a typed query from the Places autocomplete web service.
 * autocomplete builds the request URL, reads the whole HTTP response into memory, then parses its
 * "predictions" array into a list of description strings. No state is kept between calls, and
 * callers must handle a null result.
 */
package com.dradetro.user.api;

import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceAPI {
    private static final String TAG = PlaceAPI.class.getSimpleName();
    private static final String API_KEY = "YOUR_PLACES_API_KEY";
    /**
     * Default base URL. A system property named by PLACES_SETTING replaces it when set, and the
     * endpoint path and query string are appended to whichever one is used.
     */
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";
    /** Setting that points the Places service at another host, e.g. "http://127.0.0.1:8080/maps/api/place". */
    public static final String PLACES_SETTING = "dradetro.places";

    public ArrayList<String> autocomplete(String input) {
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder(System.getProperty(PLACES_SETTING, PLACES_API_BASE) + TYPE_AUTOCOMPLETE + OUT_JSON);
            sb.append("?key=" + API_KEY+"&types=(parking)");
            // The query is URL-encoded as UTF-8, so for example "Main St" is sent as "Main+St".
            sb.append("&input=" + URLEncoder.encode(input, "utf8"));

            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Reads in 1024-character chunks until read returns -1 at end of stream. Only the
            // count actually read is appended, so a short final chunk adds no leftover characters
            // from the previous one.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "Error processing Places API URL", e);
            // A failed request returns null, not an empty list.
            return null;
        } catch (IOException e) {
            Log.e(TAG, "Error connecting to Places API", e);
            return null;
        } finally {
            // The finally block also runs on the early null returns, so the connection is released
            // on every path once it has been opened.
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Stays null if the body is not valid JSON or has no "predictions" array. If a later
        // prediction lacks "description", the entries added before it are returned.
        ArrayList<String> resultList = null;
        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            resultList = new ArrayList<>(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Cannot process JSON results", e);
        }

        return resultList;
    }
}
