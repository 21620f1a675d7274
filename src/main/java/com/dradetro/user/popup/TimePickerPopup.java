/*
 * Shows a 12-hour TimePicker whose minute wheel offers only 00 and 30, starting at the current
 * time rounded up to the next half hour. When the validate button is pressed, onClick formats the
 * hour and minute as two-digit strings and passes the resource-formatted time to dListener. For
 * request codes 9 and 10 it also sends them to the target fragment through onActivityResult as
 * "hour" and "minute" extras before closing. The minute value read from the picker is an index (0
 * or 1) rather than minutes, so both the initial setting and the result divide or multiply by 30.
 */
package com.dradetro.user.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dradetro.user.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class TimePickerPopup extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "TimePickerPopup";
    /**
     * Activity captured in onCreateView and later used to resolve the time_text string in onClick.
     */
    private Activity mActivity;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private ProgressDialog progressDialog;
    private Dialog mDateDialog;

    private TimePicker timePicker;
    Button validateButton;
    Button cancelButton;

    /**
     * Read from the "requestCode" argument; 0 when absent, in which case validating sends nothing
     * to a target fragment.
     */
    private int requestCode = 0;
    /**
     * Optional callback assigned by the caller; it receives the formatted time before any
     * target-fragment result is sent.
     */
    public TimeDialogListener dListener;

    /**
     * Minutes per step of the minute wheel; the rounding in onCreateView and the index arithmetic
     * both assume 30.
     */
    private static final int TIME_PICKER_INTERVAL = 30;


    public interface TimeDialogListener {
        void OnTimeValidate(String timeStr);
    }

    @Override
    public void onResume() {
        // Store access variables for window
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Set the width and height
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        // Call super onResume after sizing
        super.onResume();
    }

    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Hides the dialog's title bar; requestFeature has to run before the window's content is
        // set, hence its place at the start of onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mActivity = getActivity();

        View view = inflater.inflate(R.layout.time_dialog, container, false);
        getDialog().setTitle(TAG);

        // Arguments must be set before the dialog is shown; without a Bundle, getArguments returns
        // null and this line throws.
        requestCode = getArguments().getInt("requestCode");

        sharedPreferences = getContext().getSharedPreferences("my_parking", Activity.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        progressDialog = new ProgressDialog(getContext());

        timePicker = view.findViewById(R.id.timePicker);
        validateButton = view.findViewById(R.id.validate_btn);
        cancelButton = view.findViewById(R.id.cancel_btn);

        validateButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        timePicker.setIs24HourView(false);

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());

        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        // Round the current time up to the next interval
        setTimePickerInterval(timePicker);
        // Rounds up to the next half hour: 14:10 becomes 14:30, 14:45 becomes 15:00 and 23:45
        // becomes 00:00. At exactly :00 or :30 the picker keeps its own initial time.
        int minuteFactor = currentMinute % TIME_PICKER_INTERVAL;
        if(minuteFactor != 0) {
            currentMinute += (TIME_PICKER_INTERVAL - minuteFactor);

            if(currentMinute == 30){
                currentMinute = 30;
            } else if(currentMinute == 60){
                // Rounding past :59 moves to the next hour, and the modulo wraps hour 23 round to
                // 0.
                currentHour = (currentHour + 1) % 24;
                currentMinute = 0;
            }
            timePicker.setCurrentHour(currentHour);
            // The minute wheel holds an index, so 30 minutes is stored as 1 and 0 minutes as 0.
            timePicker.setCurrentMinute(currentMinute/30);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(view);
        mDateDialog = builder.create();

        return view;
    }

    // Set the interval for TimePicker
    private void setTimePickerInterval(TimePicker timePicker) {
        try {
            // Finds the platform's own minute NumberPicker inside the TimePicker by its system id
            // name; if the lookup yields no NumberPicker, the exception is caught and logged and
            // the wheel is left unchanged.
            NumberPicker minutePicker = timePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
            minutePicker.setMinValue(0);
            // Two positions: index 0 shows "00" and index 1 shows "30".
            minutePicker.setMaxValue(1);
            List<String> displayedValues = new ArrayList<>();
            for(int i =0; i < 60; i += 30) {
                displayedValues.add(String.format("%02d", i));
            }
            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.validate_btn:
                String hour = String.format("%02d", timePicker.getCurrentHour());
                // Converts the wheel index back to minutes: a pick of half past two in the
                // afternoon gives hour "14" and, from index 1, minute "30".
                String minute = String.format("%02d", timePicker.getCurrentMinute() * 30);

                // Fills the time_text resource with the hour and minute strings, in that order.
                String timeStr = String.format(mActivity.getString(R.string.time_text), hour, minute);

                if(dListener != null) {
                    dListener.OnTimeValidate(timeStr);
                }
                Intent intent = new Intent();
                intent.putExtra("hour", hour);
                intent.putExtra("minute", minute);
                // Only codes 9 and 10 return a result to the target fragment with result code 1
                // and close the dialog; for any other code the dialog stays open after dListener
                // is notified.
                if (requestCode != 0) {
                    if(requestCode == 9){
                        // The caller must have set a target fragment for these codes, since its
                        // onActivityResult is called directly.
                        getTargetFragment().onActivityResult(requestCode, 1, intent);
                        getDialog().dismiss();
                    } else if(requestCode == 10){
                        getTargetFragment().onActivityResult(requestCode, 1, intent);
                        getDialog().dismiss();
                    }
                }
                break;
            case R.id.cancel_btn:
                getDialog().dismiss();
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    void showToastMessage(String message) {
        // Shows a short toast in the fragment's current context.
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void showLog(String msg) {
    }
}
