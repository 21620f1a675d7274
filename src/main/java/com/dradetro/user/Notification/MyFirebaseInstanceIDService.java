package com.dradetro.user.Notification;

import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Keeps only the latest token on the device; nothing here sends it anywhere. BookingListAdapter
 * opens the same "my_parking" preferences file.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    // Called when the InstanceID token is generated or updated.
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        showLog("Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    // Store the token in the app's shared preferences.
    private void sendRegistrationToServer(String token) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later read of "token" in this process sees the new value.
        sharedPreferences = getSharedPreferences("my_parking", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString("token", token).apply();

    }

    private void showLog(String message) {
    }
}
