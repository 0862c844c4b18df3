/*
 * Supplies one RequestImageFragment per image string to a ViewPager. FragmentStatePagerAdapter
 * calls getItem whenever it needs a page, and the page count is the size of the list given to the
 * constructor, which must not be null.
 */
package com.belrolin.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.belrolin.fragment.RequestImageFragment;

import java.util.List;

public class ViewPagerRequestAdapter extends FragmentStatePagerAdapter {

    private final String TAG = ViewPagerRequestAdapter.class.getSimpleName();

    private List<String> jobImages;

    public ViewPagerRequestAdapter(FragmentManager fm, List<String> jobImages) {
        super(fm);
        this.jobImages = jobImages;
    }

    @Override
    public Fragment getItem(int position) {

        Log.d(TAG, "" + position);

        RequestImageFragment requestImageFragment = new RequestImageFragment();

        Bundle bundle = new Bundle();
        // The fragment receives its image string as the "EXTRA_IMAGE" argument.
        bundle.putString("EXTRA_IMAGE", jobImages.get(position));
        requestImageFragment.setArguments(bundle);
        return requestImageFragment;
    }


    @Override
    public int getCount() {
        return jobImages.size();
    }
}
