/*
 * Binds the search box, the result list and the clear button onto a SaleViewSearchItemFragment,
 * and routes clear-button clicks to onTheClearButtonClicked through a debouncing listener. unbind
 * nulls the fields and detaches the click listener, and can run only once per binding.
 */
package com.taltetro.frags.Sale;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

public class SaleViewSearchItemFragment_ViewBinding<T extends SaleViewSearchItemFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener from the same view it was set on.
   */
  private View theClearButtonView;

  @UiThread
  public SaleViewSearchItemFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.theSearchView = Utils.findRequiredViewAsType(source, R.id.theSearchView, "field 'theSearchView'", EditText.class);
    target.theGoodItemListView = Utils.findRequiredViewAsType(source, R.id.theGoodItemListView, "field 'theGoodItemListView'", ListView.class);
    View view;
    // Looked up once as a plain View, so it serves both the typed field (castView checks the type)
    // and the click listener.
    view = Utils.findRequiredView(source, R.id.theClearButton, "field 'theClearButton' and method 'onTheClearButtonClicked'");
    target.theClearButton = Utils.castView(view, R.id.theClearButton, "field 'theClearButton'", ImageButton.class);
    theClearButtonView = view;
    // The debouncing listener ignores a click that arrives right after the previous one, so a
    // quick double tap clears the box only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTheClearButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.theSearchView = null;
    target.theGoodItemListView = null;
    target.theClearButton = null;

    // Removing the listener stops a late click from calling into a fragment whose fields are
    // already null.
    theClearButtonView.setOnClickListener(null);
    theClearButtonView = null;

    this.target = null;
  }
}
