package com.taltetro.frags.Settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;
import com.taltetro.view.AttrViewPager;
import com.taltetro.view.BaseFragment;

/**
 * 系统设置: the tabs 硬件设置 (HardwareSettingsFragment) and 业务参数 (SoftwareSettingsFragment).
 * The pages store every choice as it is made, except the hardware page's typed fields (network
 * printer address and port, blank lines), which its save() stores when the screen is left.
 */
public class SettingsFragment extends BaseFragment {
  @BindView(R.id.theBackImageButton)
  ImageButton theBackImageButton;
  @BindView(R.id.theTabLayout)
  TabLayout theTabLayout;
  @BindView(R.id.theViewPager)
  AttrViewPager theViewPager;
  Unbinder unbinder;
  private SettingsFragmentPagerAdapter mPagerAdapter;

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_settings, container, false);
    unbinder = ButterKnife.bind(this, view);

    // The pages are nested in this fragment, so they live in the child fragment manager. They get
    // this screen's listener.
    mPagerAdapter = new SettingsFragmentPagerAdapter(getChildFragmentManager(), mBaseFragmentListener);
    theViewPager.setAdapter(mPagerAdapter);
    theTabLayout.setupWithViewPager(theViewPager);
    return view;
  }

  /**
   * Runs on every way out (back button, back key, leaving the app) while the pages still have their
   * views.
   */
  @Override
  public void onPause() {
    super.onPause();
    HardwareSettingsFragment hardware = (HardwareSettingsFragment) mPagerAdapter.getFragment(0);
    if (hardware != null && hardware.getView() != null) {
      hardware.save();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @OnClick(R.id.theBackImageButton)
  public void onBackImageButtonClicked() {
    ExtFunc.hideKeyboard(getView());
    mBaseFragmentListener.remove(this);
  }
}
