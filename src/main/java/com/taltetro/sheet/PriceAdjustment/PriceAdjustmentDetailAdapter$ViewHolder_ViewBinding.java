/*
 * Fills the sixteen view fields of one price-adjustment list cell holder by looking up each view
 * by id in the cell, and empties them again on unbind. ButterKnife.bind in the holder's
 * constructor finds this class by the holder's binary name, so it runs once for each inflated
 * cell, and the adapter keeps the holder in the cell's tag afterwards. The binder remembers its
 * target so that unbind can clear it, and a second unbind finds no target and throws.
 */
package com.taltetro.sheet.PriceAdjustment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

public class PriceAdjustmentDetailAdapter$ViewHolder_ViewBinding<T extends PriceAdjustmentDetailAdapter.ViewHolder> implements Unbinder {
  /**
   * The holder being filled; null after unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Each lookup throws, quoting the field in its message, when the cell has no view with that id
   * or the view is not of the stated class, so a layout mismatch shows up at inflation rather than
   * as a null later.
   */
  @UiThread
  public PriceAdjustmentDetailAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.theItemNameTextView = Utils.findRequiredViewAsType(source, R.id.theItemNameTextView, "field 'theItemNameTextView'", TextView.class);
    target.theItemUnitTextView = Utils.findRequiredViewAsType(source, R.id.theItemUnitTextView, "field 'theItemUnitTextView'", TextView.class);
    target.theItemStockQtyTextView = Utils.findRequiredViewAsType(source, R.id.theItemStockQtyTextView, "field 'theItemStockQtyTextView'", TextView.class);
    target.theStockLayout = Utils.findRequiredViewAsType(source, R.id.theStockLayout, "field 'theStockLayout'", LinearLayout.class);
    target.theOldSalePriceTextView = Utils.findRequiredViewAsType(source, R.id.theOldSalePriceTextView, "field 'theOldSalePriceTextView'", TextView.class);
    target.theNewSalePriceTextView = Utils.findRequiredViewAsType(source, R.id.theNewSalePriceTextView, "field 'theNewSalePriceTextView'", TextView.class);
    target.theSalePriceLayout = Utils.findRequiredViewAsType(source, R.id.theSalePriceLayout, "field 'theSalePriceLayout'", LinearLayout.class);
    target.theOldIncomePriceTextView = Utils.findRequiredViewAsType(source, R.id.theOldIncomePriceTextView, "field 'theOldIncomePriceTextView'", TextView.class);
    target.theNewIncomPriceTextView = Utils.findRequiredViewAsType(source, R.id.theNewIncomPriceTextView, "field 'theNewIncomPriceTextView'", TextView.class);
    target.theIncomePriceLayout = Utils.findRequiredViewAsType(source, R.id.theIncomePriceLayout, "field 'theIncomePriceLayout'", LinearLayout.class);
    target.theOldDistributionPriceTextView = Utils.findRequiredViewAsType(source, R.id.theOldDistributionPriceTextView, "field 'theOldDistributionPriceTextView'", TextView.class);
    target.theNewDistributionPriceTextView = Utils.findRequiredViewAsType(source, R.id.theNewDistributionPriceTextView, "field 'theNewDistributionPriceTextView'", TextView.class);
    target.theDistributionPriceLayout = Utils.findRequiredViewAsType(source, R.id.theDistributionPriceLayout, "field 'theDistributionPriceLayout'", LinearLayout.class);
    target.theOldVipPriceTextView = Utils.findRequiredViewAsType(source, R.id.theOldVipPriceTextView, "field 'theOldVipPriceTextView'", TextView.class);
    target.theNewVipPriceTextView = Utils.findRequiredViewAsType(source, R.id.theNewVipPriceTextView, "field 'theNewVipPriceTextView'", TextView.class);
    target.theVipPriceLayout = Utils.findRequiredViewAsType(source, R.id.theVipPriceLayout, "field 'theVipPriceLayout'", LinearLayout.class);
  }

  /**
   * Detaches the holder from its views; the holder's fields are null afterwards, so it must not be
   * used for drawing again.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second call because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.theItemNameTextView = null;
    target.theItemUnitTextView = null;
    target.theItemStockQtyTextView = null;
    target.theStockLayout = null;
    target.theOldSalePriceTextView = null;
    target.theNewSalePriceTextView = null;
    target.theSalePriceLayout = null;
    target.theOldIncomePriceTextView = null;
    target.theNewIncomPriceTextView = null;
    target.theIncomePriceLayout = null;
    target.theOldDistributionPriceTextView = null;
    target.theNewDistributionPriceTextView = null;
    target.theDistributionPriceLayout = null;
    target.theOldVipPriceTextView = null;
    target.theNewVipPriceTextView = null;
    target.theVipPriceLayout = null;

    // Dropping the reference also means this binder no longer keeps the holder reachable.
    this.target = null;
  }
}
