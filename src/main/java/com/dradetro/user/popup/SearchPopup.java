/*
 * Shows a search dialog where the user picks a region, then an area in that region, and a start
 * and end time from slot times read from the local database, or opts to search around the device's
 * last known location instead. Region, area and checkbox choices are saved per user in shared
 * preferences and restored when the dialog is rebuilt, so a reset stores 0 and every later test
 * treats values of 0 or below as no choice. On Search the choices are packed into a Bundle and
 * delivered to the target fragment through onActivityResult with request code 111 and result code
 * 1. Area selection depends on the region state, because the area list is loaded only for a chosen
 * region.
 */
package com.dradetro.user.popup;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dradetro.user.R;
import com.dradetro.user.adapter.AreaAdapter;
import com.dradetro.user.adapter.RegionAdapter;
import com.dradetro.user.listener.ResetSearchListener;
import com.dradetro.user.listener.SpotListListener;
import com.dradetro.user.object.AreaObject;
import com.dradetro.user.object.RegionObject;
import com.dradetro.user.object.SlotsObject;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.util.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Dialog fragment that also acts as a SpotListListener, so Success can close it or show an error
 * alert when a spot lookup reports back.
 */
public class SearchPopup extends DialogFragment implements View.OnClickListener, SpotListListener {

	private static final String TAG = "SearchPopup";
	/**
	 * Each of these three key prefixes has the stored user_id appended, so every user keeps
	 * separate choices; for user 7 the region key is "RegionID7", and with no stored user it is
	 * "RegionID0".
	 */
	private static final String REGIONID = "RegionID";
	private static final String AREAID = "AreaID";
	private static final String CHECKED = "CHEKED";
	private TextView tvSelectedRegion, tvSelectedArea, tvStartTime, tvEndTime;
	private AreaAdapter areaAdapter;
    private RegionAdapter regionAdapter;
    private Button btnCancel, btnSearch;
	private Context context;
	TimePickerPopup.TimeDialogListener listener;
	private MyDatabaseManager myDB;
	private ProgressDialog progressDialog;
	private LinearLayout layoutStartTime, layoutEndTime;
	private LinearLayout areaSearchRegion, layoutSearchRegion;
	private LinearLayout layoutReset, regionLayout, areaLayout;
	private EditText etRegionSearch, etAreaSearch;
	private ImageView ivArrowRegion, ivArrowArea;
	private RecyclerView areaRecyclerView, regionRecyclerView;
    private CheckBox checkBoxCurrentLocation;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	String currentTime;
	/**
	 * Filled from the device clock each time the start row is tapped; used only to build
	 * currentTime.
	 */
	int hour = 0, minute = 0;
	/**
	 * Slot start times as four-digit strings with the colon removed, such as "0930". The time rows
	 * treat an empty list as "still loading".
	 */
	private ArrayList<String> timeItems = new ArrayList<>();

    /**
     * Coordinates of the selected region and area. A value of 0.0 means unknown, and Search then
     * sends only the id without latitude or longitude.
     */
    private double regionLatitude = 0.0;
    private double regionLongitude = 0.0;
    private double areaLatitude = 0.0;
    private double areaLongitude = 0.0;
	static final int REQUEST_LOCATION = 1;
	/**
	 * Request code passed to the target fragment's onActivityResult when a search is delivered.
	 */
	private int requestCode = 111;
	int startHour, startMinute, endHour, endMinute;

	/**
	 * Fallback coordinates used until getLocation's asynchronous callback replaces them with the
	 * last known device location.
	 */
	private double currentLatitude =  23.7625;
	private double currentLongitude= 90.3785;
	private String currentAddress;

	/**
	 * Null until a time is picked; the Search click leaves out a time that is null or the text
	 * "null".
	 */
	private String mStartTime = null;
	private String mEndTime = null;

	/**
	 * Each full list holds everything loaded from the database, and each ForSearch list is the
	 * filtered view its adapter shows. Both hold the same objects, so a checked flag set through
	 * one list is visible through the other.
	 */
	private ArrayList<RegionObject> regionArrayList = new ArrayList<>();
	private ArrayList<RegionObject> regionArrayListForSearch = new ArrayList<>();
	private ArrayList<AreaObject> areaArrayList = new ArrayList<>();
	private ArrayList<AreaObject> areaArrayListForSearch = new ArrayList<>();
	/**
	 * -1 means nothing was chosen in this session; a value restored after a reset is 0. Code tests
	 * for "> 0" or "<= 0" so both count as empty.
	 */
	private int regionId = -1, areaId = -1;
	private int regionPosition = -1, areaPosition = -1;
	private String regionName = "", areaName = "";
    private LocationManager locationManager;
	/**
	 * Optional callback set by the host; reset passes it the current coordinates.
	 */
	public ResetSearchListener resetSearchListener;

	/**
	 * Keeps the attached context, which is later used for preferences, toasts, drawables and
	 * location calls.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	/**
	 * Stretches the dialog window to full screen width while keeping its height at the size of its
	 * content; this runs on every resume.
	 */
	@Override
	public void onResume() {
		ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
		super.onResume();
	}

	/**
	 * Builds the dialog view and restores saved selections. The order matters: preferences must be
	 * read before generateRegionRecyclerView so that regionId and areaId can mark the saved rows,
	 * and getTimeSlot must run before the time rows can open a picker. A location fetch is started
	 * here so that coordinates are more likely to be ready by the time Search is pressed.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.popup_search_new, container, false);
		getDialog().setTitle("Search");
		getLocation();
		sharedPreferences = context.getSharedPreferences("my_parking", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// A missing key gives -1, while a key written by reset holds 0.
		regionId = sharedPreferences.getInt(REGIONID + sharedPreferences.getInt("user_id", 0), -1);
		areaId = sharedPreferences.getInt(AREAID + sharedPreferences.getInt("user_id", 0), -1);

		showLog("regionId:" + regionId + "  areaId:" + areaId);
        showLog("regionlat, regionlong" + regionLatitude + ", " + regionLongitude);
        showLog("arealat, arealong" + areaLatitude + ", " + areaLongitude);
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		progressDialog = new ProgressDialog(getContext());
		myDB = MyDatabaseManager.getInstance(getContext());
		getTimeSlot();
		regionRecyclerView = view.findViewById(R.id.recycler_view_region);
		areaRecyclerView = view.findViewById(R.id.recycler_view_area);
		layoutReset = view.findViewById(R.id.layout_reset);
		regionLayout = view.findViewById(R.id.layout_region_category);
		areaLayout = view.findViewById(R.id.layout_area_category);
		layoutSearchRegion = view.findViewById(R.id.layout_search_region);
		areaSearchRegion = view.findViewById(R.id.layout_search_area);
		etRegionSearch = view.findViewById(R.id.et_region_name);
		etAreaSearch = view.findViewById(R.id.et_area_name);
		tvSelectedRegion = view.findViewById(R.id.tv_select_region);
		tvSelectedArea = view.findViewById(R.id.tv_area_region);
		ivArrowRegion = view.findViewById(R.id.iv_arrow_region);
		ivArrowArea = view.findViewById(R.id.iv_arrow_area);
		layoutStartTime = view.findViewById(R.id.layout_start_time);
		layoutEndTime = view.findViewById(R.id.layout_end_time);
		tvStartTime = view.findViewById(R.id.tv_start_time);
		tvEndTime = view.findViewById(R.id.tv_end_time);
		btnSearch = view.findViewById(R.id.btn_search);
		btnCancel = view.findViewById(R.id.btn_cancel);
		checkBoxCurrentLocation = view.findViewById(R.id.check_box_current_location);
		// Restores the "use current location" state saved for this user.
		checkBoxCurrentLocation.setChecked(sharedPreferences.getBoolean(CHECKED + sharedPreferences.getInt("user_id", 0), false));
		btnSearch.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		generateRegionRecyclerView();
		// Clears the in-memory choices, the saved choices and the labels, then tells the listener
		// to search again around the current coordinates.
		layoutReset.setOnClickListener(v -> {
			showLog("RESET CLICKED");
			mStartTime = null;
			mEndTime = null;
			regionId = -1;
			areaId = -1;
			// Reset stores 0 rather than -1. The search, restore and area picker code use "> 0"
			// tests, so both values count as no selection there.
			editor.putInt(REGIONID + sharedPreferences.getInt("user_id", 0), 0);
			editor.putInt(AREAID + sharedPreferences.getInt("user_id", 0), 0);
			editor.apply();
			tvSelectedRegion.setText(getResources().getString(R.string.select_region));
			tvSelectedArea.setText(getResources().getString(R.string.select_area));
			tvStartTime.setText(getResources().getString(R.string.title_select_time));
			tvEndTime.setText(getResources().getString(R.string.title_select_time));
            checkBoxCurrentLocation.setChecked(false);
			if(resetSearchListener != null) {
				resetSearchListener.ResetSearch(currentLatitude, currentLongitude);
			}
		});
		// Toggles the region list and its search box together, with the arrow showing the state;
		// the area list is always collapsed so that only one list is open at a time.
		regionLayout.setOnClickListener(v -> {
			if (regionRecyclerView.getVisibility() == View.GONE) {
				layoutSearchRegion.setVisibility(View.VISIBLE);
				regionRecyclerView.setVisibility(View.VISIBLE);
				ivArrowRegion.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_up_arrow));
			} else {
				layoutSearchRegion.setVisibility(View.GONE);
				regionRecyclerView.setVisibility(View.GONE);
				ivArrowRegion.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_down_arrow));
			}
			areaRecyclerView.setVisibility(View.GONE);
			areaSearchRegion.setVisibility(View.GONE);
			ivArrowArea.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_down_arrow));

		});
		areaLayout.setOnClickListener(v -> {
			showLog("test ID " + regionId);
			// An area list exists only for a chosen region, so area selection is blocked until one
			// is picked. A reset region is stored as 0 and restored as 0.
			if(regionId <= 0)
			{
				Toast.makeText(context,"Select Region First.",Toast.LENGTH_SHORT).show();
			}
			else {
				if (areaSearchRegion.getVisibility() == View.GONE) {
					areaSearchRegion.setVisibility(View.VISIBLE);
					areaRecyclerView.setVisibility(View.VISIBLE);
					ivArrowArea.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_up_arrow));
				} else {
					areaSearchRegion.setVisibility(View.GONE);
					areaRecyclerView.setVisibility(View.GONE);
					ivArrowArea.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_down_arrow));
				}
				regionRecyclerView.setVisibility(View.GONE);
				layoutSearchRegion.setVisibility(View.GONE);
				ivArrowRegion.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_down_arrow));
			}
		});

		// Must come after the setOnClickListener calls above, because setting a click listener
		// makes a view clickable again. While the checkbox is ticked, the region and area rows
		// ignore taps, and the saved flag matches the restored state.
		if (checkBoxCurrentLocation.isChecked()) {
			regionLayout.setClickable(false);
			areaLayout.setClickable(false);
			getLocation();
			editor.putBoolean(CHECKED + sharedPreferences.getInt("user_id", 0), true);
			editor.apply();
		} else {
			regionLayout.setClickable(true);
			areaLayout.setClickable(true);
			editor.putBoolean(CHECKED + sharedPreferences.getInt("user_id", 0), false);
			editor.apply();
		}

		// Same handling on each toggle; ticking the box also refreshes the device location so
		// Search can use fresh coordinates.
		checkBoxCurrentLocation.setOnCheckedChangeListener((compoundButton, b) -> {
			if (checkBoxCurrentLocation.isChecked()) {
				regionLayout.setClickable(false);
				areaLayout.setClickable(false);
				getLocation();
				editor.putBoolean(CHECKED + sharedPreferences.getInt("user_id", 0), true);
				editor.apply();
			} else {
				regionLayout.setClickable(true);
				areaLayout.setClickable(true);
				editor.putBoolean(CHECKED + sharedPreferences.getInt("user_id", 0), false);
				editor.apply();
			}
		});

		// Opens the slot picker for the start time, using request code 9, the slot list and the
		// current time as HH:mm; for example 9:05 gives "09:05".
		layoutStartTime.setOnClickListener(v -> {
		    if(!timeItems.isEmpty()) {
                hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                minute = Calendar.getInstance().get(Calendar.MINUTE);
                String minuteStr;
                if (minute < 10)
                    minuteStr = "0" + minute;
                else
                    minuteStr = "" + minute;
                String hourStr;
                if (hour < 10)
                    hourStr = "0" + hour;
                else
                    hourStr = "" + hour;
                // current time as HH:mm
                currentTime = hourStr + ":" + minuteStr;
                showLog("currentTime: " + currentTime);

                // === call select time popup
                Bundle bundle = new Bundle();
                bundle.putInt("requestCode", 9);
                bundle.putStringArrayList("timeList", timeItems);
                bundle.putString("time", currentTime);

                // While the label still shows the placeholder, the picker preselects the current
                // time; otherwise it preselects the earlier pick.
                if (tvStartTime.getText().toString().contains("Select Time")) {
                    bundle.putString("checkedTime", currentTime);
                } else {
                    bundle.putString("checkedTime", mStartTime);
                }

                SelectTimePopup timePopup = new SelectTimePopup();
                timePopup.setArguments(bundle);
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    timePopup.show(fm, "SelectTransactionTypePopup");
                }
                // When a start time is picked, it is stored and the end time is set automatically
                // to the next half-hour step after the matching slot.
                timePopup.setTime(time -> {
                    mStartTime = time;
                    tvStartTime.setText(time);

                    // --- set 30 minute time gap for end time
                    //==== get selected start time position
                    int startTime = getIndexNumber(timeItems, mStartTime);
                    //==== full hours get +30, half hours get +70 to roll over to the next full hour
                    if (startTime < timeItems.size()) {
                        // If the picked time is not in the list, getIndexNumber returns 0, so the
                        // end time is derived from the first slot.
                        int endTime = Integer.parseInt(timeItems.get(startTime));
                        // A full hour gets +30, for example 900 becomes 930 and is padded to
                        // "0930". The regex then puts a colon after every pair of characters
                        // except the last, which gives "09:30". Midnight, 0, becomes "0030", which
                        // gives "00:30".
                        if (endTime % 100 == 0) {
                            if (endTime < 99)
                                tvEndTime.setText(("00" + (endTime + 30)).replaceAll("..(?!$)", "$0:"));
                            else if (endTime < 1000)
                                tvEndTime.setText(("0" + (endTime + 30)).replaceAll("..(?!$)", "$0:"));
                            else
                                tvEndTime.setText(("" + (endTime + 30)).replaceAll("..(?!$)", "$0:"));
                        } else {
                            // A half hour gets +70 to reach the next full hour: 830 becomes 900,
                            // padded to "0900", giving "09:00", while 930 becomes 1000, giving
                            // "10:00" with no padding needed.
                            if (endTime < 930)
                                tvEndTime.setText(("0" + (endTime + 70)).replaceAll("..(?!$)", "$0:"));
                            else
                                tvEndTime.setText(("" + (endTime + 70)).replaceAll("..(?!$)", "$0:"));
                        }
                    }
                    // The auto-filled label becomes the end time that Search sends.
                    mEndTime = tvEndTime.getText().toString();

                });
            }
		    else
            {
                Toast.makeText(context,"Please Wait",Toast.LENGTH_SHORT).show();
            }

		});

		// The end picker uses request code 10 and receives the start time as its "time" argument,
		// so the start time must be chosen first.
		layoutEndTime.setOnClickListener(v -> {
            if(!timeItems.isEmpty()) {
                if (mStartTime != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("requestCode", 10);
                    bundle.putStringArrayList("timeList", timeItems);
                    bundle.putString("time", mStartTime);

                    // The previous end time is preselected only once the label no longer shows the
                    // placeholder.
                    if(!tvEndTime.getText().toString().contains("Select Time"))
                        bundle.putString("checkedTime", mEndTime);

                    SelectTimePopup timePopup = new SelectTimePopup();
                    timePopup.setArguments(bundle);
                    FragmentManager fm = getFragmentManager();
                    if (fm != null) {
                        timePopup.show(fm, "SelectTransactionTypePopup");
                    }
                    timePopup.setTime(time -> {
                        mEndTime = time;
                        tvEndTime.setText(time);
                    });
                } else {
                    Toast.makeText(context, "Please Select Start Time First", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(context,"Please Wait",Toast.LENGTH_SHORT).show();
            }

		});

		return view;
	}

	/**
	 * Search builds the result Bundle, saves the location-mode flag, sends the Bundle to the
	 * target fragment and closes; Cancel just closes.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_search:
				progressDialog.setMessage(getResources().getString(R.string.please_wait));
				progressDialog.setCancelable(true);
				progressDialog.show();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Bundle bundle = new Bundle();
				// The location source follows a fixed order of precedence: the ticked checkbox,
				// then current coordinates when neither region nor area is chosen, then the area,
				// then the region.
				if (checkBoxCurrentLocation.isChecked()) {
					bundle.putDouble("latitude", currentLatitude);
					bundle.putDouble("longitude", currentLongitude);
					editor.putBoolean("currentLocatonEnable" + sharedPreferences.getInt("user_id", 0), true).apply();
				} else {
					editor.putBoolean("currentLocatonEnable" + sharedPreferences.getInt("user_id", 0), false).apply();

					// Stored values of 0 after a reset also land here, so a reset search falls
					// back to the device coordinates.
					if(areaId <= 0 && regionId <= 0) {
						bundle.putDouble("latitude", currentLatitude);
						bundle.putDouble("longitude", currentLongitude);
						showLog("Search current" + currentLatitude);
						showLog("Search current" + currentLongitude);
					}
					else {
						// An area wins over its region; only areaId is sent, with coordinates
						// added only when both are non-zero.
						if (areaId > 0) {
							bundle.putInt("areaId", areaId);
							showLog("arealat, arealong" + areaLatitude + ", " + areaLongitude);
							if (areaLatitude != 0.0 && areaLongitude != 0.0) {
								bundle.putDouble("latitude", areaLatitude);
								bundle.putDouble("longitude", areaLongitude);
							}
						} else if (regionId > 0) {
							bundle.putInt("regionId", regionId);
							showLog("regionlat, regionlong" + regionLatitude + ", " + regionLongitude);
							if (regionLatitude != 0.0 && regionLongitude != 0.0) {
								bundle.putDouble("latitude", regionLatitude);
								bundle.putDouble("longitude", regionLongitude);
							}
						}
					}
				}
				// Time strings are added only when set, so the receiver may get neither, one or
				// both.
				if (mStartTime != null && !mStartTime.equals("null")) {
					bundle.putString("startTime", mStartTime);
				}
				if (mEndTime != null && !mEndTime.equals("null")) {
					bundle.putString("endTime", mEndTime);
				}

				showLog(bundle.toString());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				// With no target fragment, the dialog closes and the result is dropped.
				if (getTargetFragment() != null) {
					getTargetFragment().onActivityResult(requestCode, 1, intent);
				}
				getDialog().dismiss();
				break;

			case R.id.btn_cancel:
				getDialog().dismiss();
				break;

		}
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	void showToastMessage(String Msg) {
		Toast.makeText(context, Msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Handles request codes 9 and 10, the codes the start and end pickers receive in their
	 * arguments. The extras "hour" and "minute" are parsed and the label is rewritten in 12-hour
	 * form.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 9) {
			if(resultCode == 1) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				startHour =  Integer.parseInt(data.getStringExtra("hour"));
				startMinute =  Integer.parseInt(data.getStringExtra("minute"));
				// Hours 12 to 23 are PM; for example hour 0 shows "12:.. AM", 12 shows "12:.. PM"
				// and 13 shows "01:.. PM".
				boolean isPM = (startHour >= 12);
				tvStartTime.setText(String.format("%02d:%02d %s", (startHour == 12 || startHour == 0) ? 12 : startHour % 12, startMinute, isPM ? "PM" : "AM"));

			}
		}
		else if(requestCode == 10) {
			if(resultCode == 1) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				endHour =  Integer.parseInt(data.getStringExtra("hour"));
				endMinute =  Integer.parseInt(data.getStringExtra("minute"));
				boolean isPM = (endHour >= 12);
				tvEndTime.setText(String.format("%02d:%02d %s", (endHour == 12 || endHour == 0) ? 12 : endHour % 12, endMinute, isPM ? "PM" : "AM"));

			}
		}
	}


	/**
	 * A true status passes the activity's intent to the target fragment and closes the dialog; a
	 * false status leaves it open and shows result as an alert.
	 */
	@Override
	public void Success(boolean getStatus, String result) {
		  if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (getStatus) {
            try {
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(requestCode, 1, getActivity().getIntent());
                }
                getDialog().dismiss();
            } catch (Exception e) {
                showLog("Exception: " + e);
            }
			dismiss();
        } else
            buildAlertInvalid(result);
	}

	/**
	 * Shows msg in a cancelable dialog whose Ok button simply closes it.
	 */
	private void buildAlertInvalid(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Alert!!");
		builder.setMessage(msg)
				.setCancelable(true)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		android.app.AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Loads every slot from the database and keeps the first five characters of each name with its
	 * colons removed, so a name starting "09:30" becomes "0930". Names are assumed to be at least
	 * five characters long.
	 */
	private void getTimeSlot() {
		//==== open database
		myDB.open();

		//==== get slot list
		ArrayList<SlotsObject> slotsList = myDB.getAllSlots();

		//==== close database
		myDB.close();
		// A null slot list leaves timeItems empty, so the time rows keep showing "Please Wait".
		if(slotsList != null) {
			for (int i = 0; i < slotsList.size(); i++) {
					String timeStr = slotsList.get(i).getName().substring(0, 5);
					timeStr = timeStr.replace(":", "");
					timeItems.add(timeStr);
			}
		}
	}

	/**
	 * Linear search that removes the colon from text before comparing, so "09:30" matches the
	 * entry "0930".
	 */
	private int getIndexNumber(ArrayList<String> timeList, String text) {
		for (int i = 0; i < timeList.size(); i++) {
			if (timeList.get(i).equals(text.replace(":", ""))) {
				return i;
			}
		}
		// An unmatched time gives 0, the same as the first slot.
		return 0;
	}

	/**
	 * Loads all regions, marks the saved region as checked and takes its name and coordinates,
	 * then wires up the list, the text filter and the row taps.
	 */
	private void generateRegionRecyclerView() {
		myDB.open();
		regionArrayList = myDB.getAllRegion();
		myDB.close();
		// Only a positive saved id is searched for; -1 and 0 leave every row unchecked and the
		// placeholder label in place.
		if(regionId > 0) {
			for (int i = 0; i < regionArrayList.size(); i++) {
				if (regionArrayList.get(i).getId() == regionId) {
					RegionObject obj = regionArrayList.get(i);
					obj.setChecked(true);
					regionArrayList.set(i, obj);
					tvSelectedRegion.setText(obj.getName());
					regionLatitude = obj.getLatitude();
					regionLongitude = obj.getLongitude();
					break;
				}
			}
		}

		// The adapter shares this list, so it must be filled before the adapter is created and
		// later changed only in place.
		regionArrayListForSearch.clear();
		regionArrayListForSearch.addAll(regionArrayList);

		regionAdapter = new RegionAdapter(context, regionArrayListForSearch);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
		regionRecyclerView.setLayoutManager(mLayoutManager);
		regionRecyclerView.setItemAnimator(new DefaultItemAnimator());
		regionRecyclerView.setAdapter(regionAdapter);
		regionRecyclerView.setNestedScrollingEnabled(false);

		// Restoring a saved region also loads its areas, so a saved area can be marked without a
		// new tap.
		if(regionId > 0)
			generateAreaRecyclerView(regionId);
		// Filtering is a case-insensitive substring match over the full list. Empty text matches
		// every name and so restores the whole list.
		etRegionSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString().toLowerCase();
				ArrayList<RegionObject> filterList = new ArrayList<>();
				for (RegionObject slot : regionArrayList) {
					if (slot.getName().toLowerCase().contains(text))
						filterList.add(slot);
				}

				regionArrayListForSearch.clear();
				regionArrayListForSearch.addAll(filterList);
				regionAdapter.setFilter(filterList);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Row taps pass the position in the filtered list, which setRegion reads from
		// regionArrayListForSearch.
		regionRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, regionRecyclerView, new RecyclerTouchListener.ClickListener() {
			@Override
			public void onClick(View view, final int position) {
				setRegion(position);
			}

			@Override
			public void onLongClick(View view, int position) {

			}
		}));
	}

	/**
	 * Loads the areas of the given region, marks the saved area if it is present, and refreshes
	 * the shared filtered list that the area adapter shows.
	 */
	private void generateAreaRecyclerView(int regionId) {
		myDB.open();
        areaArrayList = myDB.getAllArea(regionId);
        myDB.close();

        // areaId is still the previous value here, because setRegion clears it only after this
        // method returns.
        if(areaId > 0) {
            for (int i = 0; i < areaArrayList.size(); i++) {
                if (areaArrayList.get(i).getId() == areaId) {
                    AreaObject obj = areaArrayList.get(i);
                    obj.setChecked(true);
                    areaArrayList.set(i, obj);
                    tvSelectedArea.setText(obj.getName());
                    areaLatitude = obj.getLatitude();
                    areaLongitude = obj.getLongitude();
                    break;
                }
            }
        }

		// The contents are replaced in place so that an adapter built on an earlier call sees the
		// new region's areas.
		areaArrayListForSearch.clear();
		areaArrayListForSearch.addAll(areaArrayList);

		// The adapter and layout are created on the first call only; later calls just notify the
		// adapter of the new data.
		if(areaAdapter == null) {
			areaAdapter = new AreaAdapter(context, areaArrayListForSearch);
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
			areaRecyclerView.setLayoutManager(mLayoutManager);
			areaRecyclerView.setItemAnimator(new DefaultItemAnimator());
			areaRecyclerView.setAdapter(areaAdapter);
			areaRecyclerView.setNestedScrollingEnabled(false);
		}
		else
			areaAdapter.notifyDataSetChanged();


		// Same case-insensitive substring filter as for regions, applied to the current region's
		// areas.
		etAreaSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString().toLowerCase();
				ArrayList<AreaObject> filterList = new ArrayList<>();
				for (AreaObject slot : areaArrayList) {
					if (slot.getName().toLowerCase().contains(text))
						filterList.add(slot);
				}

				areaArrayListForSearch.clear();
				areaArrayListForSearch.addAll(filterList);
				areaAdapter.setFilter(filterList);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});


		// Tapped positions index areaArrayListForSearch, matching what setArea reads.
		areaRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, areaRecyclerView, new RecyclerTouchListener.ClickListener() {
			@Override
			public void onClick(View view, final int position) {
				setArea(position);
			}

			@Override
			public void onLongClick(View view, int position) {

			}
		}));
	}


	/**
	 * Single selection: it unchecks the first checked row it finds in the full list, even one the
	 * filter hides, then checks the tapped row. The position indexes the filtered list the user
	 * sees.
	 */
	void setArea(int position) {
		for (int i = 0; i < areaArrayList.size(); i++) {
			if (areaArrayList.get(i).isChecked()) {
				AreaObject obj = areaArrayList.get(i);
				obj.setChecked(false);
				areaArrayList.set(i, obj);
				areaAdapter.notifyDataSetChanged();
				break;
			}
		}
		// This is the same object as in the full list, so the next search by id in the full list
		// sees it checked.
		AreaObject myModel = areaArrayListForSearch.get(position);
		myModel.setChecked(true);
		areaArrayListForSearch.set(position, myModel);
		areaAdapter.notifyItemChanged(position);
		// Id and coordinates come from the tapped row and are what Search will send for the area.
		areaId = areaArrayListForSearch.get(position).getId();
        areaLatitude = areaArrayListForSearch.get(position).getLatitude();
        areaLongitude = areaArrayListForSearch.get(position).getLongitude();

		// Saved under the per-user key so the area is restored next time the dialog opens.
		editor.putInt(AREAID + sharedPreferences.getInt("user_id", 0), areaId);
		editor.apply();
		showLog("ACA myModelId " + areaId);
		tvSelectedArea.setText(areaArrayListForSearch.get(position).getName());
		areaSearchRegion.setVisibility(View.GONE);
		areaRecyclerView.setVisibility(View.GONE);
		ivArrowArea.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_down_arrow));
	}

	/**
	 * Makes the tapped row the single checked region, saves it, stores its coordinates, collapses
	 * the list and reloads the areas for it.
	 */
	void setRegion(int position) {
		// The full list is searched, so a checked region the filter hides is unchecked too.
		for (int i = 0; i < regionArrayList.size(); i++) {
			if (regionArrayList.get(i).isChecked()) {
				RegionObject obj = regionArrayList.get(i);
				obj.setChecked(false);
				regionArrayList.set(i, obj);
				regionAdapter.notifyDataSetChanged();
				break;
			}
		}
		// The position indexes the filtered list the user sees, not regionArrayList.
		RegionObject myModel = regionArrayListForSearch.get(position);
		myModel.setChecked(true);
		regionArrayListForSearch.set(position, myModel);
		regionAdapter.notifyItemChanged(position);
		regionId = myModel.getId();
        regionLatitude = myModel.getLatitude();
        regionLongitude = myModel.getLongitude();
        showLog("regionlat, regionlong" + regionLatitude + ", " + regionLongitude);
		// The saved area is set to 0 together with the new region, so an area from the previous
		// region is not restored later.
		editor.putInt(REGIONID + sharedPreferences.getInt("user_id", 0), regionId);
		editor.putInt(AREAID + sharedPreferences.getInt("user_id", 0), 0);
		editor.apply();
		showLog("region id:" + regionId);
		tvSelectedRegion.setText(regionArrayListForSearch.get(position).getName());
		tvSelectedRegion.setAllCaps(true);
		layoutSearchRegion.setVisibility(View.GONE);
		regionRecyclerView.setVisibility(View.GONE);
		ivArrowRegion.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_down_arrow));
		// Must run after regionId is updated, because the area list is loaded for the id passed
		// in.
		generateAreaRecyclerView(regionId);
		// The in-memory area choice and its label are cleared only after the reload, so Search
		// sends the region until a new area is tapped.
		areaId = -1;
		tvSelectedArea.setText(getResources().getString(R.string.select_area));
	}

	/**
	 * Asks the fused location provider for the last known location and, when one arrives, replaces
	 * the current coordinates. The request is asynchronous, so callers see the old values until
	 * the callback runs.
	 */
	public void getLocation() {
		FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
		// With neither fine nor coarse location permission granted, it returns without asking, and
		// the fallback or earlier coordinates stay in use.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// Failure only logs the error; the coordinates stay unchanged.
		mFusedLocationClient.getLastLocation()
				.addOnSuccessListener(new OnSuccessListener<Location>() {
					@Override
					public void onSuccess(Location location) {
						// Got last known location. In some rare situations this can be null.
						if (location != null) {
							// A null location leaves the previous coordinates unchanged.
							currentLatitude = location.getLatitude();
							currentLongitude = location.getLongitude();
							showLog("current latitide" + currentLatitude);
							showLog("current longitude" + currentLongitude);
						}
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						Log.d("MapDemoActivity", "Error trying to get last GPS location");
						e.printStackTrace();
					}
				});
	}

	// Logging is disabled.
	private void showLog(String msg) {
    }

}
