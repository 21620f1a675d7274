/*
 * Shows a dialog listing a fixed set of half-hour slots from 08:00 to 19:30 as radio buttons and
 * reports the tapped slot, formatted "HH:MM", to a SelectTimeListener before closing itself.
 * onCreateView parses the built-in JSON array into timeItems and creates one button per item in a
 * matching array. Only after the buttons exist does it attach the selection listener. Request code
 * 9 or 10 from the arguments only changes the title; unlike SelectTimePopup, no slots are
 * filtered, shifted or pre-checked.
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
import org.json.JSONException;

public class SelectTimePopupForSearch extends DialogFragment {
    private static final String TAG = "SelectTimePopup";

    /**
     * Slot strings in HHMM form, appended in array order from timeArray.
     */
    private ArrayList<String> timeItems = new ArrayList<>();

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private MyDatabaseManager myDB;
    private JSONArray timeArray;
    private Bundle bundle;
    private ProgressDialog progressDialog;

    private Button btnCancel;
    private TextView dialogTitle;
    RadioGroup radioGroup;
    /**
     * One button per entry of timeItems, sized in onCreateView once the list has been filled.
     */
    RadioButton[] radioButtons;

    private SelectTimeListener selectTimeListener;

    int requestCode = -1;
    /**
     * Read from the "parkingSpotId" argument; -1 when the argument is absent.
     */
    int parkingSpotId = -1;
    String selectedTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.popup_select_time, container, false);

        getDialog().setTitle(TAG);
        sharedPreferences = getActivity().getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        myDB = MyDatabaseManager.getInstance(getActivity());
        progressDialog = new ProgressDialog(getContext());

        btnCancel = view.findViewById(R.id.btn_cancel);
        dialogTitle = view.findViewById(R.id.dialog_title);

        btnCancel.setOnClickListener(v -> getDialog().dismiss());

        Bundle args = getArguments();
        if(args != null){
            requestCode = args.getInt("requestCode", -1);
            parkingSpotId = args.getInt("parkingSpotId", -1);
        }
        if(requestCode != -1){
            if(requestCode == 9){
                dialogTitle.setText("Select Start Time");
            } else if(requestCode == 10){
                dialogTitle.setText("Select End Time");
            }
        }

        try {
            // Twenty-four slots, every half hour from 0800 through 1930, each a four-digit string
            // so it can be given a colon without padding.
            timeArray = new JSONArray("[\n" +
                    "                    \"0800\",\n" +
                    "                    \"0830\",\n" +
                    "                    \"0900\",\n" +
                    "                    \"0930\",\n" +
                    "                    \"1000\",\n" +
                    "                    \"1030\",\n" +
                    "                    \"1100\",\n" +
                    "                    \"1130\",\n" +
                    "                    \"1200\",\n" +
                    "                    \"1230\",\n" +
                    "                    \"1300\",\n" +
                    "                    \"1330\",\n" +
                    "                    \"1400\",\n" +
                    "                    \"1430\",\n" +
                    "                    \"1500\",\n" +
                    "                    \"1530\",\n" +
                    "                    \"1600\",\n" +
                    "                    \"1630\",\n" +
                    "                    \"1700\",\n" +
                    "                    \"1730\",\n" +
                    "                    \"1800\",\n" +
                    "                    \"1830\",\n" +
                    "                    \"1900\",\n" +
                    "                    \"1930\"\n" +
                    "            ]");
            showLog("time " + timeArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Copies the JSON entries into timeItems; an entry that cannot be read is added as null in
        // its place.
        for (int i = 0; i < timeArray.length(); i++) {
            String item = null;
            try {
                item = timeArray.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            timeItems.add(item);
            showLog("timeItems " + timeItems);
        }

        radioGroup = view.findViewById(R.id.radiogroup);
        radioButtons = new RadioButton[timeItems.size()];

        for(int i = 0; i < timeItems.size(); i++){
            radioButtons[i] = new RadioButton(getContext());
            radioGroup.addView(radioButtons[i]);
            // Inserts a colon after each pair of characters except the last, so "0830" shows as
            // "08:30".
            radioButtons[i].setText(timeItems.get(i).replaceAll("..(?!$)", "$0:"));

            // Tinting through a color state list needs API 21; older devices keep the default
            // button look.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                radioButtons[i].setButtonTintList(getContext().getResources().getColorStateList(R.color.colorBtnGreen));
            }
        }

        // Attached after every button exists and none is pre-checked, so the first callback comes
        // from the user's tap.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, int checkedId) {
                // find which radio button is selected
                checkedId = radioGroup.getCheckedRadioButtonId();
                showLog("STP selectedId " + checkedId);
                // Looks the checked button up in the inflated view; its label is the selected
                // "HH:MM" text.
                RadioButton radioButton = view.findViewById(checkedId);
                SelectTimePopupForSearch.this.selectedTime = radioButton.getText().toString();
                showLog("selectedTime " + selectedTime);
                if(selectTimeListener != null){
                    selectTimeListener.selectTime(selectedTime);
                }
                // Dismisses 200 ms after notifying, leaving the checked button visible briefly.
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
        // Same sizing as SelectTimePopup: 10/13 of the screen width and two thirds of its height,
        // with a transparent window background behind the layout.
        getDialog().getWindow().setLayout(width*10 / 13, height * 4/6);
    }

    public void show(FragmentManager manager, String tag) {
    }

    /**
     * Registers the callback given the chosen time; without one, a tap only closes the dialog.
     */
    public void setTime(SelectTimeListener listener){
        this.selectTimeListener = listener;
    }

    public void show(View.OnClickListener okListener, int color) {
    }

    private void showLog(String msg) {
    }
}
