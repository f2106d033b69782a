package com.taltetro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a screen that switches between its own tabs (code / select). The pages are the
 * fragments given to setFrags, in list order.
 */
public class CodeViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFrags;

    public CodeViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Must be called before the adapter is given to the pager.
     */
    public void setFrags(List<Fragment> frags) {
        mFrags = frags;
    }

    @Override
    public Fragment getItem(int position) {
        return mFrags.get(position);
    }

    @Override
    public int getCount() {
        return mFrags == null ? 0 : mFrags.size();
    }
}
