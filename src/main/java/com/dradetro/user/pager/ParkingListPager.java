/*
 * Supplies the two parking list fragments to a ViewPager by position; FragmentStatePagerAdapter
 * calls getItem when a page needs a fragment and saves and destroys the fragments of pages out of
 * view.
 */
package com.dradetro.user.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dradetro.user.fragment.ParkingListLowestFragment;
import com.dradetro.user.fragment.ParkingListNearestFragment;

/**
 * Pages of the parking list: position 0 is the "Nearest" tab, 1 the "Lowest" tab.
 */
public class ParkingListPager extends FragmentStatePagerAdapter {

    /**
     * This is the page count given to the pager; it must be at most 2, because getItem returns
     * null for any position past 1.
     */
    private int mNumOfTabs;

    public ParkingListPager(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ParkingListNearestFragment();
            case 1:
                return new ParkingListLowestFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
