/*
 * Connects PriceAdjustmentDetailFragment to its layout: sixteen view fields are looked up by id
 * and assigned, and eleven of those views get click listeners that call the matching handler
 * method on the fragment. Every listener is a debouncing one, and the clickable views are also
 * kept in private fields so unbind can detach the listeners as well as null the fragment's fields.
 * The constructor must run against the inflated fragment view before any handler can fire, and
 * unbind may run only once.
 */
package com.taltetro.sheet.PriceAdjustment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;
import com.taltetro.view.ScrollableLayout;

public class PriceAdjustmentDetailFragment_ViewBinding<T extends PriceAdjustmentDetailFragment> implements Unbinder {
  /**
   * The fragment receiving views and clicks; null after unbind.
   */
  protected T target;

  /**
   * Each of these eleven fields keeps one view whose click listener this binder set, so unbind can
   * remove it again.
   */
  private View view2131296724;

  private View view2131296797;

  private View view2131296933;

  private View view2131296813;

  private View view2131296892;

  private View view2131296942;

  private View view2131296789;

  private View view2131296716;

  private View view2131296792;

  private View view2131296896;

  private View view2131296720;

  /**
   * target is final because the anonymous listeners capture it. Lookups throw with the quoted
   * description when the layout has no such id or the view is of another class, so a layout change
   * that drops or retypes a view fails here rather than later.
   */
  @UiThread
  public PriceAdjustmentDetailFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the handler, since a missing view would break both.
    view = Utils.findRequiredView(source, R.id.theBackImageButton, "field 'theBackImageButton' and method 'onTheBackImageButtonClicked'");
    target.theBackImageButton = Utils.castView(view, R.id.theBackImageButton, "field 'theBackImageButton'", ImageButton.class);
    view2131296724 = view;
    // The debouncing listener shares one enabled flag across all such listeners and re-enables it
    // on the next main-thread post, so a quick double tap, or taps on two bound buttons at the
    // same instant, call only the first handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheBackImageButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theFunctionButton, "field 'theFunctionButton' and method 'onTheFunctionButtonClicked'");
    target.theFunctionButton = Utils.castView(view, R.id.theFunctionButton, "field 'theFunctionButton'", ImageButton.class);
    view2131296797 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheFunctionButtonClicked();
      }
    });
    target.theBillNoEditText = Utils.findRequiredViewAsType(source, R.id.theBillNoEditText, "field 'theBillNoEditText'", EditText.class);
    target.theBranchEditText = Utils.findRequiredViewAsType(source, R.id.theBranchEditText, "field 'theBranchEditText'", EditText.class);
    // The date field reacts to a click as well, so a tap on it reaches
    // onTheValidDateEditTextClicked through the same debounce.
    view = Utils.findRequiredView(source, R.id.theValidDateEditText, "field 'theValidDateEditText' and method 'onTheValidDateEditTextClicked'");
    target.theValidDateEditText = Utils.castView(view, R.id.theValidDateEditText, "field 'theValidDateEditText'", EditText.class);
    view2131296933 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheValidDateEditTextClicked();
      }
    });
    // The check boxes use plain click listeners, so their handlers run on user taps but not when
    // code calls setChecked, and the box has already toggled by the time the handler runs.
    view = Utils.findRequiredView(source, R.id.theIncomePriceCheckBox, "field 'theIncomePriceCheckBox' and method 'onTheIncomePriceCheckBoxClicked'");
    target.theIncomePriceCheckBox = Utils.castView(view, R.id.theIncomePriceCheckBox, "field 'theIncomePriceCheckBox'", CheckBox.class);
    view2131296813 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheIncomePriceCheckBoxClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theSalePriceCheckBox, "field 'theSalePriceCheckBox' and method 'onTheSalePriceCheckBoxClicked'");
    target.theSalePriceCheckBox = Utils.castView(view, R.id.theSalePriceCheckBox, "field 'theSalePriceCheckBox'", CheckBox.class);
    view2131296892 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheSalePriceCheckBoxClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theVipPriceCheckBox, "field 'theVipPriceCheckBox' and method 'onTheVipPriceCheckBoxClicked'");
    target.theVipPriceCheckBox = Utils.castView(view, R.id.theVipPriceCheckBox, "field 'theVipPriceCheckBox'", CheckBox.class);
    view2131296942 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheVipPriceCheckBoxClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theDistributionPriceCheckBox, "field 'theDistributionPriceCheckBox' and method 'onTheDistributionPriceCheckBoxClicked'");
    target.theDistributionPriceCheckBox = Utils.castView(view, R.id.theDistributionPriceCheckBox, "field 'theDistributionPriceCheckBox'", CheckBox.class);
    view2131296789 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheDistributionPriceCheckBoxClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theAddButton, "field 'theAddButton' and method 'onTheAddButtonClicked'");
    target.theAddButton = Utils.castView(view, R.id.theAddButton, "field 'theAddButton'", Button.class);
    view2131296716 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheAddButtonClicked();
      }
    });
    // The goods list gets no listener here; only the field is set.
    target.theGoodListView = Utils.findRequiredViewAsType(source, R.id.theGoodListView, "field 'theGoodListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.theEditButton, "field 'theEditButton' and method 'onTheEditButtonClicked'");
    target.theEditButton = Utils.castView(view, R.id.theEditButton, "field 'theEditButton'", Button.class);
    view2131296792 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheEditButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theSaveButton, "field 'theSaveButton' and method 'onTheSaveButtonClicked'");
    target.theSaveButton = Utils.castView(view, R.id.theSaveButton, "field 'theSaveButton'", Button.class);
    view2131296896 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheSaveButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theAuditButton, "field 'theAuditButton' and method 'onTheAuditButtonClicked'");
    target.theAuditButton = Utils.castView(view, R.id.theAuditButton, "field 'theAuditButton'", Button.class);
    view2131296720 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheAuditButtonClicked();
      }
    });
    // The bottom bar is kept as a plain View, so no type check is made.
    target.theBottomBar = Utils.findRequiredView(source, R.id.theBottomBar, "field 'theBottomBar'");
    // ScrollableLayout is checked like the platform classes; another class under this id throws.
    target.theContentScrollLayout = Utils.findRequiredViewAsType(source, R.id.theContentScrollLayout, "field 'theContentScrollLayout'", ScrollableLayout.class);
  }

  /**
   * Clears the fragment's sixteen view fields, then removes the eleven click listeners, so neither
   * the fragment nor the views keep the other alive through this binding.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, because the first one leaves target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.theBackImageButton = null;
    target.theFunctionButton = null;
    target.theBillNoEditText = null;
    target.theBranchEditText = null;
    target.theValidDateEditText = null;
    target.theIncomePriceCheckBox = null;
    target.theSalePriceCheckBox = null;
    target.theVipPriceCheckBox = null;
    target.theDistributionPriceCheckBox = null;
    target.theAddButton = null;
    target.theGoodListView = null;
    target.theEditButton = null;
    target.theSaveButton = null;
    target.theAuditButton = null;
    target.theBottomBar = null;
    target.theContentScrollLayout = null;

    // Removing each listener drops the anonymous object that holds the fragment, so a view that
    // outlives the fragment no longer reaches it; the field is then cleared.
    view2131296724.setOnClickListener(null);
    view2131296724 = null;
    view2131296797.setOnClickListener(null);
    view2131296797 = null;
    view2131296933.setOnClickListener(null);
    view2131296933 = null;
    view2131296813.setOnClickListener(null);
    view2131296813 = null;
    view2131296892.setOnClickListener(null);
    view2131296892 = null;
    view2131296942.setOnClickListener(null);
    view2131296942 = null;
    view2131296789.setOnClickListener(null);
    view2131296789 = null;
    view2131296716.setOnClickListener(null);
    view2131296716 = null;
    view2131296792.setOnClickListener(null);
    view2131296792 = null;
    view2131296896.setOnClickListener(null);
    view2131296896 = null;
    view2131296720.setOnClickListener(null);
    view2131296720 = null;

    // Marks the binding as spent; any later unbind throws.
    this.target = null;
  }
}
