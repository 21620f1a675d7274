/*
 * Shows a dialog of radio buttons, one per half-hour slot, built from an HHMM string list passed
 * in the arguments, and reports the tapped slot as an "HH:MM" string to a SelectTimeListener
 * before closing itself. onCreateView reads the arguments, titles the dialog for request code 9
 * (start) or 10 (end), and calls generateTimeSlot. generateTimeSlot parses each item as an
 * integer, shifts it by half an hour for end times, drops slots not after the passed time and
 * pre-checks the slot equal to the checked time. The selection listener is attached only after the
 * buttons are built, and setTime must be called before the user taps a slot for the choice to
 * reach the caller.
 */
package com.dradetro.user.popup;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dradetro.user.R;
import com.dradetro.user.listener.SelectTimeListener;
import com.dradetro.user.util.MyDatabaseManager;

import java.util.ArrayList;

import org.json.JSONArray;

public class SelectTimePopup extends DialogFragment {
    private static final String TAG = "SelectTimePopup";

    /**
     * Context captured in onAttach; generateTimeSlot builds its radio buttons with it, which works
     * because onAttach runs before onCreateView.
     */
    private Context context;
    /**
     * Slot strings such as "0830"; replaced by the "timeList" argument, which is null if that key
     * is missing, a case generateTimeSlot checks before using it.
     */
    private ArrayList<String> timeItems = new ArrayList<>();

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private MyDatabaseManager myDB;
    private JSONArray timeArray;
    private ProgressDialog progressDialog;

    private Button btnCancel;
    private TextView dialogTitle;
    RadioGroup radioGroup;

    private SelectTimeListener selectTimeListener;

    /**
     * -1 means no code was passed; 9 titles the dialog for a start time, and 10 titles it for an
     * end time and also shifts every slot by half an hour.
     */
    int requestCode = -1;
    String selectedTime;
    /**
     * Slots must be strictly later than this "HH:MM" value to be listed; its colon is stripped and
     * the rest parsed as an integer, so "08:30" becomes 830.
     */
    String passedTime = "00:00";
    /**
     * Slot whose button starts checked, compared the same way after removing the colon.
     */
    private String checkedTime = "00:00";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.popup_select_time, container, false);

        sharedPreferences = getActivity().getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        myDB = MyDatabaseManager.getInstance(getActivity());
        progressDialog = new ProgressDialog(getContext());

        btnCancel = view.findViewById(R.id.btn_cancel);
        dialogTitle = view.findViewById(R.id.dialog_title);

        btnCancel.setOnClickListener(v -> dismiss());

        Bundle args = getArguments();
        if(args != null){
            requestCode = args.getInt("requestCode", -1);
            timeItems = args.getStringArrayList("timeList");
            passedTime = args.getString("time", "00:00");
            checkedTime = args.getString("checkedTime", "00:00");
        }
        if(requestCode != -1){
            if(requestCode == 9){
                dialogTitle.setText("Select Start Time");
            } else if(requestCode == 10){
                dialogTitle.setText("Select End Time");
            }
        }

        radioGroup = view.findViewById(R.id.radiogroup);

        generateTimeSlot();

        // Registered after generateTimeSlot, so pre-checking a button while the list is built
        // neither reports a selection nor dismisses the dialog.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, int checkedId) {
                // find which radio button is selected
                checkedId = radioGroup.getCheckedRadioButtonId();
                showLog("STP selectedId " + checkedId);
                // Looks the button up by the group's checked id; its text, already formatted as
                // "HH:MM", becomes the selected time.
                RadioButton radioButton = group.findViewById(checkedId);
                SelectTimePopup.this.selectedTime = radioButton.getText().toString();
                showLog("selectedTime " + selectedTime);
                if(selectTimeListener != null){
                    selectTimeListener.selectTime(selectedTime);
                }
                // Closes 200 ms later rather than at once, so the newly checked button is drawn
                // before the dialog goes away.
                group.postDelayed(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                }, 200);

            }
        });

        getDialog();
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Sizes the window to 10/13 of the screen width and two thirds of its height; multiplying
        // before dividing keeps integer precision, e.g. a 1080 px width gives 10800 / 13 = 830 px.
        getDialog().getWindow().setLayout(width*10 / 13, height * 4/6);
    }

    public void show(FragmentManager manager, String tag) {
    }

    /**
     * Stores the callback that receives the chosen "HH:MM" string; with none set, a selection only
     * closes the dialog.
     */
    public void setTime(SelectTimeListener listener){
        this.selectTimeListener = listener;
    }

    public void show(View.OnClickListener okListener, int color) {
    }

    private void showLog(String msg) {
    }

    private void generateTimeSlot() {
        // Clears earlier buttons so rebuilding the list does not duplicate slots.
        radioGroup.removeAllViews();
        if(timeItems != null && !timeItems.isEmpty()){

            // Both bounds are parsed as HHMM integers; a value holding anything but digits once
            // the colons are removed throws NumberFormatException here.
            int passTime = Integer.parseInt(passedTime.replaceAll(":", ""));
            int checkTime = Integer.parseInt(checkedTime.replaceAll(":", ""));

            // Last slot accepted so far, seeded with the passed time so the first end slot is
            // checked against it.
            int pastTime = passTime;
            // keeps the previous value when an item cannot be parsed
            int iTime = 0;
            for (int i = 0; i < timeItems.size(); i++) {

                try {
                    iTime = Integer.parseInt(timeItems.get(i));
                } catch(Exception e){
                    e.printStackTrace();
                }
                // End slots are the item plus 30 minutes in HHMM arithmetic: 0800 becomes 0830 by
                // adding 30, while 0830 becomes 0900 by adding 70, because the hour digits must
                // roll over.
                if(requestCode == 10){
                    if(iTime % 100 == 0){
                        iTime += 30;
                    } else {
                        iTime = iTime + 100 - 30;
                    }
                }

                // Only slots after the passed time get a button; earlier or equal ones are skipped
                // without updating pastTime.
                if(passTime < iTime) {
                    if(requestCode == 10){
                        int diff = iTime - pastTime;
                        // For end times each accepted slot must be exactly half an hour after the
                        // previous one (30 within an hour, 70 across one), and at the first gap
                        // the method returns so no later slots are listed. With passed time 0900
                        // and items 0900, 0930, 1100, end slots 0930 and 1000 are added, then 1130
                        // differs by 130 and stops the list.
                        if(diff != 30 && diff != 70){
                            showLog("NA:" + timeItems.get(i));
                            return;
                        }
                    }

                    RadioButton radioButton = new RadioButton(context);

                    // The comparison uses the value after any end-time shift, so for end times the
                    // checked time must match a shifted slot.
                    if(checkTime == iTime){
                        radioButton.setChecked(true);
                    }

                    String strTime = "";
                    // Pads the number back to four digits before the regex inserts a colon after
                    // every pair of characters except the last, e.g. 930 becomes "0930" and then
                    // "09:30".
                    if(iTime >= 1000){
                        strTime = (iTime + "").replaceAll("..(?!$)", "$0:");
                        radioButton.setText(strTime);
                    } else if(iTime >= 100){
                        strTime = ("0" + iTime).replaceAll("..(?!$)", "$0:");
                        radioButton.setText(strTime);
                    } else if(iTime == 0) {
                        strTime = ("000" + iTime).replaceAll("..(?!$)", "$0:");
                        radioButton.setText(strTime);
                    } else {
                        strTime = ("00" + iTime).replaceAll("..(?!$)", "$0:");
                        radioButton.setText(strTime);
                    }

                    // Tinting through a color state list needs API 21; older devices keep the
                    // default button look.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        radioButton.setButtonTintList(context.getResources().getColorStateList(R.color.colorBtnGreen));
                    }

                    radioGroup.addView(radioButton);

                    // Only accepted slots update pastTime, so the half-hour gap check always
                    // measures from the last listed button.
                    pastTime = iTime;
                }
            }
        }
    }
}
