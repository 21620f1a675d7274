/*
 * Runs the signed-in user's main screen: one container that switches between the parking map, the
 * parking list and the screens picked from the navigation drawer, plus a drawer that shows the
 * user's name, photo, bonus slots and amount due. Two flags, menuItemFlag and isShowingBackLayout,
 * record what the container holds. The flip button, the drawer items, the back key and the
 * fragment callbacks set these flags before they replace the fragment, so later back presses know
 * where to return. Profile figures come from the local database, keyed by the user id kept in
 * shared preferences, and are re-read on every resume and every drawer opening. onCreate must run
 * first, because it binds the views, preferences and database that every other method uses.
 */
package com.dradetro.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dradetro.user.fragment.AdvanceSearchScreenFragment;
import com.dradetro.user.fragment.BookingListFragment;
import com.dradetro.user.fragment.DriverCouserListFragment;
import com.dradetro.user.fragment.ParkingListBaseFragment;
import com.dradetro.user.fragment.ParkingMapFragment;
import com.dradetro.user.fragment.ReportListFragment;
import com.dradetro.user.fragment.VehicleListFragment;
import com.dradetro.user.listener.AdvancedSearchScreenListener;
import com.dradetro.user.listener.ListButtonPressed;
import com.dradetro.user.listener.MapAddressChaneListener;
import com.dradetro.user.listener.ParkingListListener;
import com.dradetro.user.object.UsersObject;
import com.dradetro.user.popup.LogoutPopup;
import com.dradetro.user.util.AppGlobal;
import com.dradetro.user.util.MyDatabaseManager;
import com.dradetro.user.volley.CommonSync;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, AdvancedSearchScreenListener, ParkingListListener, MapAddressChaneListener, ListButtonPressed {
    public Toolbar toolbar;
    public TextView tvLocationAddress;

    /**
     * Holds this activity, so the lambdas and listener callbacks can load drawables and refresh
     * the options menu.
     */
    private Activity activity;
    private DrawerLayout drawer;
    private ProgressDialog progressDialog;
    /**
     * The most recent drawer-menu fragment built by createMenuFragment; it is reused as is when
     * that method gets an unknown menu number.
     */
    private Fragment fragment = null;

    private ImageView ivFlip, ic_company_logo;
    private LinearLayout layoutFlip, layout_payment;
    /**
     * Created once in onCreate and reused every time the map is shown again, so its saved
     * coordinates and listeners carry over between switches.
     */
    private ParkingMapFragment mapFragment;
    private ActionBarDrawerToggle toggle;

    /**
     * True while a drawer-menu screen, not the map or list, fills the container; onBackPressed
     * then returns to the map or list instead of leaving the activity.
     */
    private boolean menuItemFlag = false;
    /**
     * True when the parking list, the back of the flip card, is shown instead of the map;
     * flipCard, baseFragmentAttach and onBackPressed all branch on it.
     */
    private boolean isShowingBackLayout = false;

    private TextView tv_about_us;
    private TextView tv_faq;
    private TextView tvTime, balance;
    private Button navPay;

    // nav menu item
    private ImageView navUserImage, navEdit;
    private TextView navUserName, navUserEmail, navBonusHour, navBalance, navDue;
    private LinearLayout navParkingSpot, navSearchSpot, navBookingList, navVehicleList, navDriverList, navCoUserList, navReportList, navLogout;


    /**
     * Per-user values are stored under a key plus the user id, for example "searchlatitude" + 42
     * gives "searchlatitude42"; with no stored id the suffix is 0.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;


    private MyDatabaseManager myDB;
    private UsersObject usersObject;

    /**
     * Shared by the driver and co-user cases of createMenuFragment; each call overwrites
     * "listType" before handing the bundle to the new fragment.
     */
    Bundle bundle = new Bundle();

    /**
     * Reused for each activity started from the drawer.
     */
    Intent intent;


    /*
     * variable for location purpose
     * */
    private double savedLatitude = 0.0;
    /**
     * Start position handed to the map fragment; filled in onCreate from preferences or from fixed
     * defaults.
     */
    private double savedLongitude = 0.0;

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here means profile edits or payments made in another activity show in the
        // drawer as soon as the user comes back.
        updateProfile();
        // Runs on every resume, so returning from the location settings screen re-checks GPS and
        // asks again if it is still off.
        locationStatusCheck();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A menu number of 0 means no screen was asked for, and the current content stays; any
        // other number goes through the same switch as a drawer click.
        int menuValue = intent.getIntExtra("menuItem", 0);
        if (menuValue != 0) {
            createMenuFragment(menuValue);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_main);


        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.title_enter_location));
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTxtGreen));

        setSupportActionBar(toolbar);

        showLog("Refreshed token: " + FirebaseInstanceId.getInstance().getToken());

        //Parsing Global Data
        CommonSync.getInstance(getApplicationContext()).parseData();
        // Opened and closed around each query in updateProfile and in the drawer listener, not
        // held open for the life of the activity.
        myDB = MyDatabaseManager.getInstance(getApplicationContext());

        sharedPreferences = getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        //restoring last saved value

        try {
            // The stored strings are parsed here; a missing key falls back to the default string,
            // and a value that won't parse throws and lands in the catch, which sets the same
            // defaults.
            savedLatitude = Double.parseDouble(sharedPreferences.getString("searchlatitude" + sharedPreferences.getInt("user_id", 0), "23.7625"));
            savedLongitude = Double.parseDouble(sharedPreferences.getString("searchlongitude" + sharedPreferences.getInt("user_id", 0), "90.3785"));
        }
        catch(Exception ex){
            ex.printStackTrace();
            savedLatitude = 23.7625;
            savedLongitude = 90.3785;
        }

        progressDialog = new ProgressDialog(this);

        layoutFlip = findViewById(R.id.layout_flip);
        tvLocationAddress = findViewById(R.id.tv_location_address);
        tvTime = findViewById(R.id.tv_time);


        // The flip bar is shown at first because the map is the default screen; createMenuFragment
        // hides it again if a menu screen is requested.
        layoutFlip.setVisibility(View.VISIBLE);

        mapFragment = new ParkingMapFragment();
        // Must be called before the fragment is added below, so the map starts at the restored
        // position.
        mapFragment.setSaveLatLng(savedLatitude, savedLongitude);
        mapFragment.mapAddressChaneListener = this;
        mapFragment.listButtonPressed = this;


        navUserImage = findViewById(R.id.nav_user_image);
        navUserName = findViewById(R.id.nav_user_name);
        navUserEmail = findViewById(R.id.nav_user_email);
        navEdit = findViewById(R.id.nav_edit);

        navBonusHour = findViewById(R.id.tv_bonus_hour);
        navBalance = findViewById(R.id.tv_balance);
        navDue = findViewById(R.id.tv_due);
        navPay = findViewById(R.id.btn_pay);

        navParkingSpot = findViewById(R.id.nav_parking_spot);
        navSearchSpot = findViewById(R.id.nav_search_spot);
        navBookingList = findViewById(R.id.nav_booking_list);
        navVehicleList = findViewById(R.id.nav_vehicle_list);
        navDriverList = findViewById(R.id.nav_driver_list);
        navCoUserList = findViewById(R.id.nav_co_user_list);
        navReportList = findViewById(R.id.nav_report_list);
        navLogout = findViewById(R.id.nav_logout);
        tv_faq = findViewById(R.id.tv_faq);
        tv_about_us = findViewById(R.id.tv_about_us);
        ic_company_logo = findViewById(R.id.ic_company_logo);
        layout_payment = findViewById(R.id.layout_payment);
        balance = findViewById(R.id.balance);

        navParkingSpot.setOnClickListener(this);
        navSearchSpot.setOnClickListener(this);
        navBookingList.setOnClickListener(this);
        navVehicleList.setOnClickListener(this);
        navDriverList.setOnClickListener(this);
        navCoUserList.setOnClickListener(this);
        navReportList.setOnClickListener(this);
        navLogout.setOnClickListener(this);
        navEdit.setOnClickListener(this);
        navPay.setOnClickListener(this);

        tv_about_us.setOnClickListener(this);
        tv_faq.setOnClickListener(this);
        ic_company_logo.setOnClickListener(this);


        // Only debug builds log the signing-key hash.
        if (AppGlobal.isDebug)
            printHashKey();


        // A saved search address wins over the current address; only in that case is the time
        // label shown, with fixed text, otherwise it is made invisible.
        if (sharedPreferences.contains("searchedAddress" + sharedPreferences.getInt("user_id", 0))) {
            tvLocationAddress.setText(sharedPreferences.getString("searchedAddress" + sharedPreferences.getInt("user_id", 0), null));
            tvTime.setText("SAMPLE DATE: 01/01/2018, SAMPLE TIME: 00:00:00");
        } else {
            tvLocationAddress.setText(sharedPreferences.getString("currentAddress" + sharedPreferences.getInt("user_id", 0), null));
            tvTime.setVisibility(View.INVISIBLE);
        }

        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        int menuValue = getIntent().getIntExtra("menuItem", 0);// menu item requested by the caller, 0 opens the map
        if (menuValue == 0) {
            // On recreation the fragment saved under "fragment" is fetched instead of adding a
            // fresh map, so the fragment manager's restored content is not replaced.
            if (savedInstanceState != null) {
                fragment = getSupportFragmentManager().getFragment(savedInstanceState, "fragment");
            } else {
                toolbar.setTitle(getResources().getString(R.string.title_location));
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, mapFragment).commit();
                layoutFlip.setVisibility(View.VISIBLE);
            }
        } else {
            createMenuFragment(menuValue);
        }

        ivFlip = findViewById(R.id.iv_flip);
        ivFlip.setOnClickListener(view -> {

            // The flag is flipped before flipCard runs, because flipCard reads it to decide which
            // side to show: false shows the map, true the list.
            if (!isShowingBackLayout) {
                isShowingBackLayout = true;
                ivFlip.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_map_view));
                toolbar.setTitle(getResources().getString(R.string.title_list_view));
            } else {
                isShowingBackLayout = false;
                ivFlip.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_list_view));
                toolbar.setTitle(getResources().getString(R.string.title_location));
            }
            flipCard();
        });

        drawer.setDrawerListener(toggle);
        toggle.syncState();
        // Toggles the drawer on each click: it closes when visible and opens otherwise.
        toggle.setToolbarNavigationClickListener(view -> {
            if (drawer.isDrawerVisible(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }
        });

        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                showLog("onDrawerOpened called");
                try {
                    // Reads current points and due afresh each time the drawer opens, so the
                    // labels reflect the database rather than the values from the last resume.
                    myDB.open();
                    int available_points = myDB.getAvailablePoints(sharedPreferences.getInt("user_id", 0));
                    int current_due = myDB.getCurrentDue(sharedPreferences.getInt("user_id", 0));

                    myDB.close();

                    showLog("check available_point" + available_points);
                    showLog("check current_due" + current_due);

                    // A result of -1 leaves the label as it was; for example 3 points gives "3
                    // Slots".
                    if (available_points != -1) {
                        navBonusHour.setText(available_points + " Slots");
                    }

                    if (current_due != -1) {
                        navDue.setText(current_due + " TK");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // If the query throws, the whole drawer is refilled from the stored user
                    // record instead.
                    updateProfile();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    //updating profile information according to database
    private void updateProfile() {

        // If the lookup throws, usersObject keeps its previous value, and that object (or none,
        // when still null) drives the labels below.
        try {
            myDB.open();
            int user_ID = sharedPreferences.getInt("user_id", 0);
            usersObject = myDB.getUsersInfobyUserID(user_ID);
            myDB.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (usersObject != null) {
            // The literal text "null" is treated like a missing value and shows as an empty label.
            if (usersObject.name != null && !usersObject.name.equals("null"))
                navUserName.setText(usersObject.name);
            else
                navUserName.setText("");

            if (usersObject.email != null && !usersObject.email.equals("null"))
                navUserEmail.setText(usersObject.email);
            else
                navUserEmail.setText("");

            navBalance.setText(String.valueOf(usersObject.getAvailable_point()));

            // Points above 1 show the plural, for example 5 gives "5 Slots"; 0 or less hides the
            // label; exactly 1 gives "1 Slot" and leaves visibility as it was.
            if (usersObject.getAvailable_point() > 1) {
                navBonusHour.setVisibility(View.VISIBLE);
                navBonusHour.setText(String.valueOf(usersObject.getAvailable_point()) + " Slots");
            } else if (usersObject.getAvailable_point() <= 0) {
                navBonusHour.setVisibility(View.GONE);
            } else {
                navBonusHour.setText(String.valueOf(usersObject.getAvailable_point()) + " Slot");
            }

            navDue.setText(String.valueOf(usersObject.getCurrent_due()) + " TK");

            // A positive due shows the due label and the pay button in red; a negative due turns
            // the text white; zero hides both and shows the bonus label.
            if (usersObject.getCurrent_due() > 0) {
                navDue.setVisibility(View.VISIBLE);
                navPay.setVisibility(View.VISIBLE);
                navDue.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorTxtRed));

            } else if (usersObject.getCurrent_due() < 0) {
                navDue.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            } else {
                navDue.setVisibility(View.GONE);
                navPay.setVisibility(View.GONE);
                navBonusHour.setVisibility(View.VISIBLE);
            }

            // With no due and no points, for example 0 and 0, the whole payment block and the
            // balance label are hidden.
            if(usersObject.getCurrent_due() == 0 && usersObject.getAvailable_point() == 0){
                layout_payment.setVisibility(View.GONE);
                balance.setVisibility(View.GONE);
            }

            if (usersObject.photo != null && !usersObject.photo.equals("null")) {
                showLog("UsePhotoLink: http://images.example/userImage/" + usersObject.photo);

                // The placeholder and error drawables are the same default avatar, so a slow or
                // failed download shows the same image as a user with no photo.
                RequestOptions options = new RequestOptions()
                        .transforms(new FitCenter())
                        .placeholder(R.drawable.ic_user_preview)
                        .error(R.drawable.ic_user_preview)
                        .priority(Priority.HIGH);


                Glide.with(this)
                        .load("http://images.example/userImage/" + usersObject.photo)
                        .apply(options)
                        .into(navUserImage);
            } else {
                navUserImage.setImageResource(R.drawable.ic_user_preview);
            }
        }

    }

    /**
     * Maps drawer numbers 1 to 6 to search, bookings, vehicles, drivers, co-users and reports;
     * only search gets its own toolbar title and a listener back to this activity.
     */
    private void createMenuFragment(int menuItem) {
        switch (menuItem) {
            case 1: // search spot
                toolbar.setTitle(getResources().getString(R.string.title_advance_search));
                AdvanceSearchScreenFragment advanceSearchFragment = new AdvanceSearchScreenFragment();
                advanceSearchFragment.advancedSearchScreenListener = this;
                fragment = advanceSearchFragment;
                break;

            case 2: // booking list
                fragment = new BookingListFragment();
                break;

            case 3: // vehicle list
                fragment = new VehicleListFragment();
                break;

            case 4: // driver list
                // The same fragment class serves drivers and co-users; "listType" 14 or 15 picks
                // which list it shows.
                bundle.putInt("listType", 14);
                DriverCouserListFragment driverListFragment = new DriverCouserListFragment();
                driverListFragment.setArguments(bundle);
                fragment = driverListFragment;
                break;

            case 5: // co-user list
                bundle.putInt("listType", 15);
                DriverCouserListFragment coUserListFragment = new DriverCouserListFragment();
                coUserListFragment.setArguments(bundle);
                fragment = coUserListFragment;
                break;

            case 6: // report list
                fragment = new ReportListFragment();
                break;

        }

        // Each menu screen hides the flip bar and sets menuItemFlag, so the next back press
        // restores the map or list through baseFragmentAttach.
        activity.invalidateOptionsMenu();
        layoutFlip.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        menuItemFlag = true;
    }

    /**
     * Shows the map when isShowingBackLayout is false and a new list fragment when it is true,
     * with a card-flip animation; callers set the flag first.
     */
    private void flipCard() {
        if (!isShowingBackLayout) {
            toolbar.setTitle(getResources().getString(R.string.title_location));
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out).replace(R.id.frame_container, mapFragment).commit();
        } else {
            toolbar.setTitle(getResources().getString(R.string.title_list_view));
            ParkingListBaseFragment parkingListFragment = new ParkingListBaseFragment();
            parkingListFragment.parkingListListener = this;
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out).replace(R.id.frame_container, parkingListFragment).commit();
        }
    }

    /**
     * Same choice as flipCard but without the animation; used when leaving a menu screen, and it
     * also shows the flip bar that createMenuFragment hid.
     */
    private void baseFragmentAttach() {
        if (!isShowingBackLayout) {
            toolbar.setTitle(getResources().getString(R.string.title_location));
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, mapFragment).commit();
        } else {
            toolbar.setTitle(getResources().getString(R.string.title_list_view));
            ParkingListBaseFragment parkingListFragment = new ParkingListBaseFragment();
            parkingListFragment.parkingListListener = this;
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, parkingListFragment).commit();
        }
        layoutFlip.setVisibility(View.VISIBLE);
    }

    /**
     * Debug builds only: copies the app's database file to the root of external storage under the
     * same name, and only when that storage can be written and the file exists.
     */
    public void copyAppDb() throws IOException {
        showLog("copyAppDb");
        if (!AppGlobal.isDebug)
            return;

        showLog("copyAppDb");
        File sd = Environment.getExternalStorageDirectory();
        File data = getDatabasePath("DradeTro.sqlite");
        if (sd.canWrite()) {
            String currentDBPath = "DradeTro.sqlite";
            File currentDB = new File(sd, currentDBPath);
            File backupDB = new File(data.getPath());

            if (data.exists()) {
                FileChannel src = new FileInputStream(backupDB).getChannel();
                FileChannel dst = new FileOutputStream(currentDB).getChannel();
                // Copies the whole file in one transfer, starting at offset 0 and taking the
                // source's full size.
                dst.transferFrom(src, 0, src.size());

                src.close();
                dst.close();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showLog("MainAvitivityResultCode:" + requestCode);
        // Only result code 112 brings the flip bar back; other results leave the screen as it is.
        if(resultCode == 112) {
            layoutFlip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_parking_spot:
                try {
                    // An IOException from the copy is only printed, so the switch to the map below
                    // still happens.
                    copyAppDb();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Resets to the map side and its list icon, so the next flip press opens the list.
                isShowingBackLayout = false;
                ivFlip.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_list_view));
                layoutFlip.setVisibility(View.VISIBLE);
                toolbar.setTitle(getResources().getString(R.string.title_location));
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out).replace(R.id.frame_container, mapFragment).commit();
                break;

            case R.id.nav_search_spot:
                createMenuFragment(1);
                break;

            case R.id.nav_booking_list:
                createMenuFragment(2);
                break;

            case R.id.nav_vehicle_list:
                createMenuFragment(3);
                break;

            case R.id.nav_driver_list:
                createMenuFragment(4);
                break;

            case R.id.nav_co_user_list:
                createMenuFragment(5);
                break;

            case R.id.nav_report_list:
                createMenuFragment(6);
                break;

            case R.id.btn_pay:

                Bundle bundle = new Bundle();
                // Passes the due as a string under "dueAmount" to the payment screen.
                bundle.putString("dueAmount", String.valueOf(usersObject.getCurrent_due()));

                intent = new Intent(MainActivity.this,PaymentActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.nav_edit:
                intent = new Intent(MainActivity.this,UpdateProfileActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_logout:
                // The logout popup is shown as a dialog fragment; the drawer is closed at once so
                // it does not stay open behind the popup.
                new LogoutPopup().show(getSupportFragmentManager(), "LogoutPopup");
                if (drawer.isDrawerVisible(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
                break;

            case R.id.tv_faq:
                intent = new Intent(MainActivity.this, FaqActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_about_us:
                intent = new Intent(MainActivity.this, AboutUsActivity.class);
                startActivity(intent);
                break;

            case  R.id.ic_company_logo:

                Uri uri = Uri.parse("https://company-page.example/");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
                break;
        }

        // After any click the drawer closes if open; otherwise this calls the base class's back
        // handling directly, skipping the menu and list handling in this class's onBackPressed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back steps out one level at a time: an open drawer closes first, then a menu screen
        // returns to the map or list, then the list flips back to the map, and only then does the
        // activity handle back normally.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (menuItemFlag) {
                menuItemFlag = false;
                baseFragmentAttach();
            } else if (isShowingBackLayout) {
                isShowingBackLayout = false;
                ivFlip.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_list_view));
                toolbar.setTitle(getResources().getString(R.string.title_location));
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out).replace(R.id.frame_container, mapFragment).commit();
                layoutFlip.setVisibility(View.VISIBLE);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void AdvancedSearchClose(boolean status, String data) {

    }

    @Override
    public void AdressChanged(boolean success, String message, String lastUpdate) {
        // A failed update leaves the old address in place; a successful one shows the message with
        // surrounding spaces trimmed.
        if (success) {
            tvLocationAddress.setText(message.trim());
        }
    }

    @Override
    public void ParkingListClose(boolean staus, String data) {

    }

    /**
     * Called from the map fragment's list button; it does the same as the flip button's switch to
     * the list, setting the flag, icon and title before replacing the fragment.
     */
    @Override
    public void ListPressed(boolean status, String data) {
        isShowingBackLayout = true;
        ivFlip.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_map_view));
        toolbar.setTitle(getResources().getString(R.string.title_list_view));
        ParkingListBaseFragment parkingListFragment = new ParkingListBaseFragment();
        parkingListFragment.parkingListListener = this;
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out).replace(R.id.frame_container, parkingListFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both times are reset to "00:00" whenever the activity is destroyed; apply() writes them
        // in the background.
        editor.putString("startTime","00:00");
        editor.putString("endTime","00:00");
        editor.apply();
    }

    private void printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.dradetro.user",
                    PackageManager.GET_SIGNATURES);
            // Hashes each signing certificate of this package with SHA and logs the result in
            // Base64; a missing package or algorithm is silently ignored.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                showLog("KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {
        }
    }

    public void locationStatusCheck() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing location service is treated like GPS being on, so no prompt is shown.
        if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
    }

    private void buildAlertMessageNoGps() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog can't be dismissed by tapping outside or pressing back, so the user must
        // answer; Yes opens the system location settings and No only closes it.
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, id) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("No", (dialog, id) -> dialog.cancel());
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void showLog(final String message) {
    }
}
