package com.dradetro.user;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.dradetro.user.util.AppGlobal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The application: holds the one Volley queue that every request class uses, and the time
 * helpers the screens share.
 */
public class App extends Application {

    private static final String TAG = App.class.getSimpleName();
    /**
     * Where the server runs. When this JVM system property is set, every request URL has what
     * stands before "/api/v1/" replaced by its value, e.g. "http://127.0.0.1:8080".
     */
    public static final String SERVER_SETTING = "dradetro.server";
    private static App instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized App getInstance() {
        return instance;
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String url) {
                    String server = System.getProperty(SERVER_SETTING);
                    int path = url.indexOf("/api/v1/");
                    return server == null || path < 0 ? url : server + url.substring(path);
                }
            }));
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public static void showLog(String message) {
        if (AppGlobal.isDebug) {
            Log.d(TAG, message);
        }
    }

    /**
     * A booking time as the server sends it, "14:30:00", becomes "14:30".
     */
    public static String convertIn24withoutSec(String time) throws ParseException {
        return new SimpleDateFormat("HH:mm", Locale.ENGLISH)
                .format(new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(time));
    }

    /**
     * The server's UTC "yyyy-MM-dd HH:mm:ss" becomes local time, e.g. "March 05, 2024, 16:30".
     */
    public static String convertInLocalTime(String dateTime) throws ParseException {
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        server.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new SimpleDateFormat("MMMM dd, yyyy, HH:mm", Locale.ENGLISH).format(server.parse(dateTime));
    }
}
