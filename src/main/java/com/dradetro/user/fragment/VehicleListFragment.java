/*
 * Shows a two-tab vehicle screen, "My Car" and "Others Car", backed by a ViewPager of child
 * fragments from VehicleListPager. Tabs and pages stay in step in both directions: swiping a page
 * moves the tab indicator through TabLayoutOnPageChangeListener, and tapping a tab moves the pager
 * through onTabSelected. The pager is built with the tab count, so the number of pages follows the
 * tabs added here. The add menu item opens AddEditVehicleActivity with flag 1.
 */
package com.dradetro.user.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetro.user.AddEditVehicleActivity;
import com.dradetro.user.R;
import com.dradetro.user.pager.VehicleListPager;

public class VehicleListFragment extends Fragment implements TabLayout.OnTabSelectedListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private String mParam1;
    private String mParam2;

    private Context context;


    public VehicleListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myInflate = inflater.inflate(R.layout.fragment_vehicle_list, container, false);

        ((Toolbar) getActivity().findViewById(R.id.toolbar)).setTitle("Vehicle List");

        tabLayout = myInflate.findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("My Car"));
        tabLayout.addTab(tabLayout.newTab().setText("Others Car"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        // Walks TabLayout's child views by index: child 0 is cast to a LinearLayout holding one
        // LinearLayout per tab, and child 1 of each is cast to the title TextView.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            LinearLayout linearLayout = (LinearLayout)((LinearLayout)tabLayout.getChildAt(0)).getChildAt(i);
            TextView textView = (TextView) linearLayout.getChildAt(1);
            textView.setAllCaps(true);
        }

        viewPager = myInflate.findViewById(R.id.view_pager);
        // The child fragment manager nests the page fragments inside this fragment. The page count
        // is 2, matching the tabs added above.
        final VehicleListPager adapter = new VehicleListPager(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Registered after the adapter is set, so onTabSelected always has a pager with pages to
        // move.
        tabLayout.addOnTabSelectedListener(this);

        // Needed so the add item from menu_add appears and its clicks reach onOptionsItemSelected.
        setHasOptionsMenu(true);

        return myInflate;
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
        super.onCreateOptionsMenu(menu, inflater);
        // Unlike the report list, the menu is not cleared first, so these items are added to
        // whatever the menu already holds.
        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int view_id = item.getItemId();

        if (view_id == R.id.action_add) {

            Bundle bundle = new Bundle();
            // The flag value 1 is the only extra passed to AddEditVehicleActivity.
            bundle.putInt("flag", 1);
            Intent intent = new Intent(context, AddEditVehicleActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
