/*
 * Binds the seven views of a sale item row into the fields of a SaleItemAdapter.ViewHolder by
 * resource id, and clears them again. The constructor looks up each view under the row's root and
 * fails if a view is missing or has the wrong type. unbind sets every field and the kept target to
 * null, so a second call throws.
 */
package com.taltetro.frags.Sale;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

/**
 * Holds the bound holder until unbind; null afterwards marks the bindings as cleared.
 */
public class SaleItemAdapter$ViewHolder_ViewBinding<T extends SaleItemAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SaleItemAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup passes a description of the field, which appears in the exception message if the
    // view is absent or of another class.
    target.theItemNameTextView = Utils.findRequiredViewAsType(source, R.id.theItemNameTextView, "field 'theItemNameTextView'", TextView.class);
    target.theItemNoTextView = Utils.findRequiredViewAsType(source, R.id.theItemNoTextView, "field 'theItemNoTextView'", TextView.class);
    target.theItemPriceTextView = Utils.findRequiredViewAsType(source, R.id.theItemPriceTextView, "field 'theItemPriceTextView'", TextView.class);
    target.theDecButton = Utils.findRequiredViewAsType(source, R.id.theDecButton, "field 'theDecButton'", Button.class);
    target.theQtyButton = Utils.findRequiredViewAsType(source, R.id.theQtyButton, "field 'theQtyButton'", Button.class);
    target.theAddButton = Utils.findRequiredViewAsType(source, R.id.theAddButton, "field 'theAddButton'", Button.class);
    target.theLayoutOperator = Utils.findRequiredViewAsType(source, R.id.theLayoutOperator, "field 'theLayoutOperator'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a double unbind: the first call nulls target at the end, so any later call
    // lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.theItemNameTextView = null;
    target.theItemNoTextView = null;
    target.theItemPriceTextView = null;
    target.theDecButton = null;
    target.theQtyButton = null;
    target.theAddButton = null;
    target.theLayoutOperator = null;

    // Cleared last so a failure above leaves the state unchanged.
    this.target = null;
  }
}
