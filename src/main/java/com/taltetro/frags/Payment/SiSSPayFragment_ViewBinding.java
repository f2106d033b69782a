/*
 * Finds the payment screen's views in a source view, stores them in the fragment's fields, and
 * sends clicks on the back and scan buttons to the fragment's handlers through debouncing
 * listeners. The constructor binds everything at once and fails if any required view is missing.
 * unbind reverses this by nulling every field and detaching both listeners, so it can run only
 * once per binding.
 */
package com.taltetro.frags.Payment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

public class SiSSPayFragment_ViewBinding<T extends SiSSPayFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener after the fragment's own field has been nulled.
   */
  private View backImageButtonView;

  private View scanButtonView;

  @UiThread
  public SiSSPayFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, so a layout without this button fails here
    // instead of with a later null.
    view = Utils.findRequiredView(source, R.id.theBackImageButton, "field 'theBackImageButton' and method 'onTheBackImageButtonClicked'");
    target.theBackImageButton = Utils.castView(view, R.id.theBackImageButton, "field 'theBackImageButton'", ImageButton.class);
    backImageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheBackImageButtonClicked();
      }
    });
    target.theTextViewShouldPayAmount = Utils.findRequiredViewAsType(source, R.id.theTextViewShouldPayAmount, "field 'theTextViewShouldPayAmount'", TextView.class);
    target.theQRCodeImageView = Utils.findRequiredViewAsType(source, R.id.theQRCodeImageView, "field 'theQRCodeImageView'", ImageView.class);
    target.theScanFrameLayout = Utils.findRequiredViewAsType(source, R.id.theScanFrameLayout, "field 'theScanFrameLayout'", FrameLayout.class);
    target.theMessageTextView = Utils.findRequiredViewAsType(source, R.id.theMessageTextView, "field 'theMessageTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.theScanButton, "field 'theScanButton' and method 'onTheScanButtonClicked'");
    target.theScanButton = Utils.castView(view, R.id.theScanButton, "field 'theScanButton'", Button.class);
    scanButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheScanButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, instead of touching views that were
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.theBackImageButton = null;
    target.theTextViewShouldPayAmount = null;
    target.theQRCodeImageView = null;
    target.theScanFrameLayout = null;
    target.theMessageTextView = null;
    target.theScanButton = null;

    // Removing the listeners stops the views from keeping the fragment reachable through the
    // anonymous listener classes.
    backImageButtonView.setOnClickListener(null);
    backImageButtonView = null;
    scanButtonView.setOnClickListener(null);
    scanButtonView = null;

    this.target = null;
  }
}
