/*
 * The dialog is built in onCreateDialog, and all the logout work happens in logout(), which runs
 * on the main thread from the button callback. The dialog closes itself after either button.
 */
package com.dradetro.user.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dradetro.user.LoginActivity;
import com.dradetro.user.volley.DeRegisterUserDevice;
import com.facebook.login.LoginManager;

/**
 * Asks to confirm the logout. "Yes" deregisters the device, leaves Facebook for a social login,
 * clears the session and restarts the task at LoginActivity; "No" only closes the dialog.
 */
public class LogoutPopup extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder uses getActivity, so the fragment must be attached when the dialog is built.
        return new AlertDialog.Builder(getActivity())
                .setTitle("Logout")
                .setMessage("Are you sure you want to log out?")
                .setPositiveButton("Yes", (dialog, which) -> logout())
                .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                .create();
    }

    private void logout() {
        // This assumes the fragment is still attached when Yes is tapped; getActivity returns null
        // after detaching.
        Context context = getActivity();
        SharedPreferences sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);

        // The application context is passed so that this call does not hold the activity the task
        // is about to clear.
        new DeRegisterUserDevice(context.getApplicationContext()).parseData();

        // login_type must be read before the keys are removed below; after that, getString would
        // return the default "" and the social logout would be skipped.
        if ("social".equals(sharedPreferences.getString("login_type", ""))) {
            LoginManager.getInstance().logOut();
        }

        // Only these four keys are removed, so other values in "my_parking" survive logout. apply
        // writes to disk in the background but updates the in-memory values at once.
        sharedPreferences.edit()
                .remove("user_id")
                .remove("api_token")
                .remove("phone")
                .remove("login_type")
                .apply();

        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK finishes every activity in the task, so Back cannot
        // return to a logged-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
