/*
 * Connects ClsBrandSaleSummaryFragment's annotated fields and click handlers to the views of an
 * inflated layout, and undoes that. The constructor looks up each required view by id, failing
 * with a message that names the field if one is absent, and assigns it to the target field. For
 * the four clickable views it also keeps the view and installs a debouncing listener that forwards
 * to the matching handler. unbind nulls the target fields, detaches those listeners and drops the
 * target, so it can succeed only once.
 */
package com.taltetro.frags;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

public class ClsBrandSaleSummaryFragment_ViewBinding<T extends ClsBrandSaleSummaryFragment> implements Unbinder {
  /**
   * Cleared by unbind; its null value is what marks the bindings as already cleared.
   */
  protected T target;

  /**
   * Kept so unbind can remove the listener even after the target's field has been nulled.
   */
  private View theBackImageButtonView;

  private View theBeginTimeEditTextView;

  private View theEndTimeEditTextView;

  private View theQueryButtonView;

  /**
   * Runs on the UI thread when ButterKnife.bind is called from the fragment's onCreateView.
   */
  @UiThread
  public ClsBrandSaleSummaryFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.theBackImageButton, "field 'theBackImageButton' and method 'onTheBackImageButtonClicked'");
    target.theBackImageButton = Utils.castView(view, R.id.theBackImageButton, "field 'theBackImageButton'", ImageButton.class);
    theBackImageButtonView = view;
    // DebouncingOnClickListener ignores repeat taps that arrive before it re-enables itself on a
    // later main-thread pass, so a double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheBackImageButtonClicked();
      }
    });
    target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.theBeginTimeEditText, "field 'theBeginTimeEditText' and method 'onTheBeginTimeEditTextClicked'");
    target.theBeginTimeEditText = Utils.castView(view, R.id.theBeginTimeEditText, "field 'theBeginTimeEditText'", EditText.class);
    theBeginTimeEditTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheBeginTimeEditTextClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theEndTimeEditText, "field 'theEndTimeEditText' and method 'onTheEndTimeEditTextClicked'");
    target.theEndTimeEditText = Utils.castView(view, R.id.theEndTimeEditText, "field 'theEndTimeEditText'", EditText.class);
    theEndTimeEditTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheEndTimeEditTextClicked();
      }
    });
    target.theQueryTypeTextView = Utils.findRequiredViewAsType(source, R.id.theQueryTypeTextView, "field 'theQueryTypeTextView'", TextView.class);
    target.theDetailListView = Utils.findRequiredViewAsType(source, R.id.theDetailListView, "field 'theDetailListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.theQueryButton, "field 'theQueryButton' and method 'onTheQueryButtonClicked'");
    target.theQueryButton = Utils.castView(view, R.id.theQueryButton, "field 'theQueryButton'", Button.class);
    theQueryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheQueryButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.theBackImageButton = null;
    target.theTitleTextView = null;
    target.theBeginTimeEditText = null;
    target.theEndTimeEditText = null;
    target.theQueryTypeTextView = null;
    target.theDetailListView = null;
    target.theQueryButton = null;

    // Listeners are removed through the remembered views, since the target fields were nulled just
    // above.
    theBackImageButtonView.setOnClickListener(null);
    theBackImageButtonView = null;
    theBeginTimeEditTextView.setOnClickListener(null);
    theBeginTimeEditTextView = null;
    theEndTimeEditTextView.setOnClickListener(null);
    theEndTimeEditTextView = null;
    theQueryButtonView.setOnClickListener(null);
    theQueryButtonView = null;

    this.target = null;
  }
}
