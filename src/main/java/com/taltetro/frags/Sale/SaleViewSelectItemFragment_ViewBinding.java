/*
 * Binds the category list, the paged good list as an XListView and the progress bar onto a
 * SaleViewSelectItemFragment, and nulls all three on unbind.
 */
package com.taltetro.frags.Sale;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;
import com.taltetro.view.XListView;

public class SaleViewSelectItemFragment_ViewBinding<T extends SaleViewSelectItemFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SaleViewSelectItemFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.theCategoriesListView = Utils.findRequiredViewAsType(source, R.id.theCategoriesListView, "field 'theCategoriesListView'", ListView.class);
    // The id must resolve to an XListView, not just any ListView, because the fragment calls its
    // refresh and load-more methods.
    target.theGoodItemListView = Utils.findRequiredViewAsType(source, R.id.theGoodItemListView, "field 'theGoodItemListView'", XListView.class);
    target.theCycleProgressBar = Utils.findRequiredViewAsType(source, R.id.theCycleProgressBar, "field 'theCycleProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The first unbind nulls target, so any second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.theCategoriesListView = null;
    target.theGoodItemListView = null;
    target.theCycleProgressBar = null;

    this.target = null;
  }
}
