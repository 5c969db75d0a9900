package com.gardera.universal.tv.remote.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.gardera.universal.tv.remote.fragment.PhiIRRemoteTabFragment;
import com.gardera.universal.tv.remote.fragment.PhiSmartRemoteTabFragment;

/**
 * Provides the two remote tab fragments to a ViewPager by position: position 0 is the IR tab and
 * position 1 is the smart tab. The page count comes from the constructor. getItem builds a new
 * fragment each time the pager asks for one.
 */
public class PhiPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * This count should stay at 2 or less, because getItem returns null for any position above 1.
     */
    int mNumOfTabs;

    public PhiPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new PhiIRRemoteTabFragment();
            case 1:
                return new PhiSmartRemoteTabFragment();
            default:
                return null;
        }

    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
