/*
 * Supplies the settings pages to a view pager: HardwareSettingsFragment at position 0 and
 * SoftwareSettingsFragment at position 1, each given the listener passed to the constructor.
 * getItem creates each page on its first request and caches it in mFragments. getFragment only
 * reads that cache, so it returns null for a page not yet requested or for a position out of
 * range.
 */
package com.taltetro.frags.Settings;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.taltetro.interfaces.BaseFragmentListener;
import com.taltetro.view.BaseFragment;

public class SettingsFragmentPagerAdapter extends FragmentStatePagerAdapter {
  /**
   * Page titles in position order. The array length sets getCount, so it must stay in step with
   * the size of mFragments and the switch in getItem.
   */
  private static final String[] mTitles = {"硬件设置", "业务参数"};
  private Fragment[] mFragments = new Fragment[2];
  private BaseFragmentListener mBaseFragmentListener;

  public SettingsFragmentPagerAdapter(FragmentManager fm, BaseFragmentListener baseFragmentListener) {
    super(fm);
    mBaseFragmentListener = baseFragmentListener;
  }

  @Override
  public Fragment getItem(int i) {
    if (mFragments[i] != null) {
      return mFragments[i];
    }

    BaseFragment baseFragment = null;

    switch (i) {
      case 0:
        baseFragment = new HardwareSettingsFragment();
        break;

      case 1:
        baseFragment = new SoftwareSettingsFragment();
        break;
    }

    baseFragment.setBaseFragmentListener(mBaseFragmentListener);

    mFragments[i] = baseFragment;

    return mFragments[i];
  }

  @Override
  public int getCount() {
    return mTitles.length;
  }

  @Nullable
  @Override
  public CharSequence getPageTitle(int position) {
    return mTitles[position];
  }

  public Fragment getFragment(int position) {
    Fragment fragment = null;

    if (position >= 0 && position <= mFragments.length - 1) {
      fragment = mFragments[position];
    }

    return fragment;
  }
}
