/*
 * Feeds a ViewPager from an in-memory fragment list that addFragment and clearFragment change,
 * each followed by a notify. Because getItemPosition always answers POSITION_NONE, the pager drops
 * and re-adds every page on each change instead of keeping old ones.
 */
package com.belrolin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages from a list of fragments that callers clear and refill; every page is rebuilt on a
 * change.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragmentList = new ArrayList<>();

    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        fragmentList.add(fragment);
        notifyDataSetChanged();
    }

    public void clearFragment() {
        fragmentList.clear();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Position must be below getCount, or List.get throws.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
