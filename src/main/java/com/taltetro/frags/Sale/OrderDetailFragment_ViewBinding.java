/*
 * Connects an OrderDetailFragment to the views of its inflated layout and sends taps on five
 * buttons to the fragment's click handlers. The constructor looks up each required view in the
 * source tree and casts it into the matching target field. For each clickable view it also keeps
 * the view in a private field and attaches a debouncing listener that calls the handler. unbind
 * reverses this: it nulls the target's fields, detaches each stored listener and drops the target.
 * unbind must follow construction and can run only once, because a second call finds no target and
 * throws IllegalStateException.
 */
package com.taltetro.frags.Sale;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

public class OrderDetailFragment_ViewBinding<T extends OrderDetailFragment> implements Unbinder {
  /**
   * Kept so unbind can clear the same fragment's fields; once it is null, the bindings count as
   * cleared.
   */
  protected T target;

  /**
   * This field and the four below hold the clickable views, so unbind can detach their listeners
   * after the target's own fields are nulled.
   */
  private View view2131296724;

  private View view2131296890;

  private View view2131296843;

  private View view2131296906;

  private View view2131296870;

  @UiThread
  public OrderDetailFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the source tree, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.theBackImageButton, "field 'theBackImageButton' and method 'onTheBackImageButtonClicked'");
    target.theBackImageButton = Utils.castView(view, R.id.theBackImageButton, "field 'theBackImageButton'", ImageButton.class);
    view2131296724 = view;
    // The debouncing listener drops a tap that follows another too quickly, so a double tap runs
    // the back handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheBackImageButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theMoreButton, "field 'theMoreButton' and method 'onTheMoreButtonClicked'");
    target.theMoreButton = Utils.castView(view, R.id.theMoreButton, "field 'theMoreButton'", Button.class);
    view2131296843 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheMoreButtonClicked();
      }
    });
    // These three views have no click handler, so lookup and cast happen in one call and no
    // reference is kept for unbind.
    target.theSaleFlowListView = Utils.findRequiredViewAsType(source, R.id.theSaleFlowListView, "field 'theSaleFlowListView'", ListView.class);
    target.theAmountTextView = Utils.findRequiredViewAsType(source, R.id.theAmountTextView, "field 'theAmountTextView'", TextView.class);
    target.thePromotionTextView = Utils.findRequiredViewAsType(source, R.id.thePromotionTextView, "field 'thePromotionTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.theSaleManButton, "field 'theSaleManButton' and method 'onTheSaleManButtonClicked'");
    target.theSaleManButton = Utils.castView(view, R.id.theSaleManButton, "field 'theSaleManButton'", Button.class);
    view2131296890 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheSaleManButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theSendBillButton, "field 'theSendBillButton' and method 'onTheSendBillButtonClicked'");
    target.theSendBillButton = Utils.castView(view, R.id.theSendBillButton, "field 'theSendBillButton'", Button.class);
    view2131296906 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheSendBillButtonClicked();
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
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a repeated unbind, which would otherwise dereference fields that are already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.theBackImageButton = null;
    target.theMoreButton = null;
    target.theSaleFlowListView = null;
    target.theAmountTextView = null;
    target.thePromotionTextView = null;
    target.theSaleManButton = null;
    target.theSendBillButton = null;
    target.thePayButton = null;

    // Removing the listener stops a late tap from calling into a fragment whose bound fields are
    // already null.
    view2131296724.setOnClickListener(null);
    view2131296724 = null;
    view2131296843.setOnClickListener(null);
    view2131296843 = null;
    view2131296890.setOnClickListener(null);
    view2131296890 = null;
    view2131296906.setOnClickListener(null);
    view2131296906 = null;
    view2131296870.setOnClickListener(null);
    view2131296870 = null;

    // Clearing the target makes any later unbind call hit the guard above.
    this.target = null;
  }
}
