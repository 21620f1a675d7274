/*
 * Supplies the two vehicle list fragments to a ViewPager by position; FragmentStatePagerAdapter
 * calls getItem when a page needs a fragment and saves and destroys fragments out of view.
 */
package com.dradetro.user.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dradetro.user.fragment.MyCarFragment;
import com.dradetro.user.fragment.OthersCarFragment;

/**
 * Pages of the vehicle list: position 0 is the "My Car" tab, 1 the "Others Car" tab.
 */
public class VehicleListPager extends FragmentStatePagerAdapter {

    /**
     * This is the page count given to the pager; it must be at most 2, since getItem returns null
     * past position 1.
     */
    private int mNumOfTabs;

    public VehicleListPager(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new MyCarFragment();
            case 1:
                return new OthersCarFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
