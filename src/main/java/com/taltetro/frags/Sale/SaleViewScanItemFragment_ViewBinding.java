/*
 * Binds the scanner container and the good-item list from an inflated fragment view onto a
 * SaleViewScanItemFragment, and clears both fields again on unbind.
 */
package com.taltetro.frags.Sale;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

public class SaleViewScanItemFragment_ViewBinding<T extends SaleViewScanItemFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SaleViewScanItemFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, quoting the field description, when the id is missing or the
    // view has another type, so a layout without these ids fails here at construction.
    target.theScannerViewLayout = Utils.findRequiredViewAsType(source, R.id.theScannerViewLayout, "field 'theScannerViewLayout'", FrameLayout.class);
    target.theGoodItemListView = Utils.findRequiredViewAsType(source, R.id.theGoodItemListView, "field 'theGoodItemListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The first unbind nulls target, so any second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.theScannerViewLayout = null;
    target.theGoodItemListView = null;

    this.target = null;
  }
}
