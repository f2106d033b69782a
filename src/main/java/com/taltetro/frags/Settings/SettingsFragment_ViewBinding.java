/*
 * Binds SettingsFragment's back button, tab layout and view pager from its inflated view. Clicks
 * on the back button go to onBackImageButtonClicked through a debouncing listener. unbind nulls
 * the three fields, detaches that listener through the view kept in this class, and then clears
 * target, so calling it again throws IllegalStateException.
 */
package com.taltetro.frags.Settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;
import com.taltetro.view.AttrViewPager;

public class SettingsFragment_ViewBinding<T extends SettingsFragment> implements Unbinder {
  protected T target;

  /**
   * Holds the back button separately, because unbind nulls theBackImageButton before it removes
   * the listener.
   */
  private View view2131689905;

  @UiThread
  public SettingsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks the id; the description names both the field and the click method
    // bound to it.
    view = Utils.findRequiredView(source, R.id.theBackImageButton, "field 'theBackImageButton' and method 'onBackImageButtonClicked'");
    target.theBackImageButton = Utils.castView(view, R.id.theBackImageButton, "field 'theBackImageButton'", ImageButton.class);
    view2131689905 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackImageButtonClicked();
      }
    });
    target.theTabLayout = Utils.findRequiredViewAsType(source, R.id.theTabLayout, "field 'theTabLayout'", TabLayout.class);
    target.theViewPager = Utils.findRequiredViewAsType(source, R.id.theViewPager, "field 'theViewPager'", AttrViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.theBackImageButton = null;
    target.theTabLayout = null;
    target.theViewPager = null;

    // Detaching the listener releases the anonymous listener's hold on the fragment.
    view2131689905.setOnClickListener(null);
    view2131689905 = null;

    this.target = null;
  }
}
