/*
 * Hosts two tabs, Nearest and Lowest, whose pages come from ParkingListPager in a ViewPager, and
 * keeps tab and page in step in both directions. The search action opens SearchPopup with this
 * fragment as target under request code 111. Its result, or its Reset, writes the search and saved
 * coordinates (keyed by user_id) and the start and end times into the "my_parking" preferences.
 * After either one the pager is rebuilt so the pages pick up the new position. A found place name
 * is stored as searchedAddress and passed to the activity when it implements
 * MapAddressChaneListener.
 */
package com.dradetro.user.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetro.user.R;
import com.dradetro.user.listener.MapAddressChaneListener;
import com.dradetro.user.listener.ParkingListListener;
import com.dradetro.user.listener.ResetSearchListener;
import com.dradetro.user.pager.ParkingListPager;
import com.dradetro.user.popup.SearchPopup;
import com.dradetro.user.util.map.GetPlaceName;

public class ParkingListBaseFragment extends Fragment implements TabLayout.OnTabSelectedListener, ResetSearchListener, GetPlaceName.OnPlaceNameGetListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public ParkingListListener parkingListListener;

    public ParkingListBaseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_parking_list_base, container, false);
        tabLayout =  view.findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("Nearest"));
        tabLayout.addTab(tabLayout.newTab().setText("Lowest"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Reaches into TabLayout's own views. Child 0 must be a LinearLayout strip whose tab
            // views are LinearLayouts with the TextView at index 1; a different structure makes
            // these casts throw ClassCastException.
            LinearLayout ll = (LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i);
            TextView textView = (TextView) ll.getChildAt(1);
            textView.setAllCaps(true);
        }
        sharedPreferences = getContext().getSharedPreferences("my_parking", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        viewPager =  view.findViewById(R.id.view_pager);

        // One page per tab; getTabCount is 2 here, since two tabs were added above.
        final ParkingListPager adapter = new ParkingListPager(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swipes move the selected tab through this listener, and onTabSelected moves the page the
        // other way.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(this);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already placed in the menu, so the toolbar shows just the
        // search menu while this fragment is up.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                SearchPopup searchPopup = new SearchPopup();
                FragmentManager fragmentManager =  getFragmentManager();
                // Request code 111 is the value onActivityResult checks before it takes the
                // popup's result.
                searchPopup.setTargetFragment(this, 111);
                searchPopup.resetSearchListener = this;
                searchPopup.show(fragmentManager, "SearchPopup");
                return true;


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * SearchPopup's result: its place and times become the kept search (read by MainActivity and
     * the spot filter) and the position the pages measure from; the address is looked up.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 111 with result code 1 and non-null data is taken. Anything else leaves the
        // preferences and pages untouched.
        if (requestCode == 111 && resultCode == 1 && data != null) {
            int userId = sharedPreferences.getInt("user_id", 0);
            // An area or region without coordinates comes back without a place; the position stays.
            if (data.hasExtra("latitude")) {
                double latitude = data.getDoubleExtra("latitude", 0), longitude = data.getDoubleExtra("longitude", 0);
                // Search and saved coordinates get the same values; for example, user 7 gets
                // searchlatitude7 and savedlatitude7. The old searchedAddress is removed so it
                // can't stand for the new place before the lookup below finishes.
                editor.putString("searchlatitude" + userId, String.valueOf(latitude)).putString("searchlongitude" + userId, String.valueOf(longitude))
                        .putString("savedlatitude" + userId, String.valueOf(latitude)).putString("savedlongitude" + userId, String.valueOf(longitude))
                        .remove("searchedAddress" + userId);
                // The lookup's answer arrives in placeNameGetComplete.
                new GetPlaceName(this).getPlaceName(getContext(), latitude, longitude);
            }
            // The times are stored under keys without user_id and default to 00:00 when the popup
            // sent none. This apply also commits the coordinate edits queued above on the same
            // editor.
            editor.putString("startTime", data.getExtras().getString("startTime", "00:00")).putString("endTime", data.getExtras().getString("endTime", "00:00")).apply();
            refreshPages();
        }
    }

    /**
     * SearchPopup's Reset: back to the current position with no search and no times.
     */
    @Override
    public void ResetSearch(double lat, double lng) {
        int userId = sharedPreferences.getInt("user_id", 0);
        // Saved position becomes lat and lng. The search keys and searchedAddress are removed and
        // both times reset to 00:00, all in one apply.
        editor.putString("savedlatitude" + userId, String.valueOf(lat)).putString("savedlongitude" + userId, String.valueOf(lng))
                .remove("searchlatitude" + userId).remove("searchlongitude" + userId).remove("searchedAddress" + userId)
                .putString("startTime", "00:00").putString("endTime", "00:00").apply();
        refreshPages();
    }

    @Override
    public void placeNameGetComplete(boolean status, String message) {
        // On failure nothing is stored, so searchedAddress stays removed after a new search.
        if (status) {
            editor.putString("searchedAddress" + sharedPreferences.getInt("user_id", 0), message).apply();
            if (getActivity() instanceof MapAddressChaneListener) {
                ((MapAddressChaneListener) getActivity()).AdressChanged(true, message, null);
            }
        }
    }

    // The pages read the position only when built, so new ones are made.
    private void refreshPages() {
        // Selecting the current tab's page again keeps the user on the tab they were on after the
        // adapter swap.
        viewPager.setAdapter(new ParkingListPager(getChildFragmentManager(), tabLayout.getTabCount()));
        viewPager.setCurrentItem(tabLayout.getSelectedTabPosition());
    }


    private void showLog(String msg){
    }
}
