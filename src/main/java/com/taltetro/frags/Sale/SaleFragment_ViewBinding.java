/*
 * Connects a SaleFragment to the views of its inflated layout and sends taps on four buttons to
 * the fragment's click methods. The constructor finds each required view in the source tree and
 * casts it into the target field of the same name. For each of the four clickable views it also
 * stores the view privately and attaches a debouncing listener that calls the handler. unbind
 * clears all nine target fields, removes the four listeners and forgets the target. It must run
 * once after construction, since a repeated call throws IllegalStateException.
 */
package com.taltetro.frags.Sale;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

public class SaleFragment_ViewBinding<T extends SaleFragment> implements Unbinder {
  /**
   * Kept so unbind can reach the same fragment. It becomes null once the bindings are cleared, and
   * that null is what the unbind guard checks.
   */
  protected T target;

  /**
   * This field and the next three keep the clickable views, so unbind can remove their listeners
   * after the target's fields are nulled.
   */
  private View view2131296724;

  private View view2131296941;

  private View view2131296907;

  private View view2131296870;

  @UiThread
  public SaleFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the source tree, and the description
    // string names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.theBackImageButton, "field 'theBackImageButton' and method 'onTheBackImageButtonClicked'");
    target.theBackImageButton = Utils.castView(view, R.id.theBackImageButton, "field 'theBackImageButton'", ImageButton.class);
    view2131296724 = view;
    // The debouncing listener ignores a tap that comes too soon after another, so a quick double
    // tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheBackImageButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theVipButton, "field 'theVipButton' and method 'onTheVipButtonClicked'");
    target.theVipButton = Utils.castView(view, R.id.theVipButton, "field 'theVipButton'", ImageButton.class);
    view2131296941 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheVipButtonClicked();
      }
    });
    // Views without a click handler are found and cast in one call, and no reference is kept
    // because there is no listener to remove.
    target.theViewPager = Utils.findRequiredViewAsType(source, R.id.theViewPager, "field 'theViewPager'", ViewPager.class);
    target.theBadgeTextView = Utils.findRequiredViewAsType(source, R.id.theBadgeTextView, "field 'theBadgeTextView'", TextView.class);
    target.theAmountTextView = Utils.findRequiredViewAsType(source, R.id.theAmountTextView, "field 'theAmountTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.theShoppingCartButton, "field 'theShoppingCartButton' and method 'onTheShoppingCartButtonClicked'");
    target.theShoppingCartButton = Utils.castView(view, R.id.theShoppingCartButton, "field 'theShoppingCartButton'", Button.class);
    view2131296907 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheShoppingCartButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.thePayButton, "field 'thePayButton' and method 'onThePayButtonClicked'");
    target.thePayButton = Utils.castView(view, R.id.thePayButton, "field 'thePayButton'", Button.class);
    view2131296870 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThePayButtonClicked();
      }
    });
    // The tab layout and title view are bound here as well, before onCreateView sets up tabs and
    // text on them.
    target.theTabLayout = Utils.findRequiredViewAsType(source, R.id.theTabLayout, "field 'theTabLayout'", TabLayout.class);
    target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of dereferencing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.theBackImageButton = null;
    target.theVipButton = null;
    target.theViewPager = null;
    target.theBadgeTextView = null;
    target.theAmountTextView = null;
    target.theShoppingCartButton = null;
    target.thePayButton = null;
    target.theTabLayout = null;
    target.theTitleTextView = null;

    // Detaching each listener stops a late tap from calling into a fragment whose view fields are
    // null.
    view2131296724.setOnClickListener(null);
    view2131296724 = null;
    view2131296941.setOnClickListener(null);
    view2131296941 = null;
    view2131296907.setOnClickListener(null);
    view2131296907 = null;
    view2131296870.setOnClickListener(null);
    view2131296870 = null;

    // Dropping the target makes any later unbind call hit the guard above.
    this.target = null;
  }
}
