/*
 * Binds the five widgets of a ShoppingCartAdapter.ViewHolder by id from a row view and clears them
 * again on unbind. ButterKnife.bind in the ViewHolder constructor reaches this class, and unbind
 * may run only once per binding.
 */
package com.taltetro.frags.Sale;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

public class ShoppingCartAdapter$ViewHolder_ViewBinding<T extends ShoppingCartAdapter.ViewHolder> implements Unbinder {
  /**
   * Kept so that unbind can null the fields of this same holder. It is set to null afterwards,
   * which marks the binding as spent.
   */
  protected T target;

  @UiThread
  public ShoppingCartAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if source lacks the id or holds a view of another
    // type, so a row layout missing any of these ids fails when the row is built.
    target.theItemNameTextView = Utils.findRequiredViewAsType(source, R.id.theItemNameTextView, "field 'theItemNameTextView'", TextView.class);
    target.theItemPriceTextView = Utils.findRequiredViewAsType(source, R.id.theItemPriceTextView, "field 'theItemPriceTextView'", TextView.class);
    target.theDecButton = Utils.findRequiredViewAsType(source, R.id.theDecButton, "field 'theDecButton'", Button.class);
    target.theQtyButton = Utils.findRequiredViewAsType(source, R.id.theQtyButton, "field 'theQtyButton'", Button.class);
    target.theAddButton = Utils.findRequiredViewAsType(source, R.id.theAddButton, "field 'theAddButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call lands here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.theItemNameTextView = null;
    target.theItemPriceTextView = null;
    target.theDecButton = null;
    target.theQtyButton = null;
    target.theAddButton = null;

    this.target = null;
  }
}
