/*
 * Backs the main ViewPager with a fixed list of fragments. getItem and getCount read straight from
 * the list passed in, so a position must be below its size. The visible-hint behaviour is chosen
 * in the constructor.
 */
package com.welbeno.browser.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The main tabs. MineFragment refreshes in setUserVisibleHint, so the pages keep getting it.
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragmentList;

    public MainFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        mFragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
