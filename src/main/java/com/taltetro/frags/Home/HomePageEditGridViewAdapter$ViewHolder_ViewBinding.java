/*
 * Assigns the grid cell's icon, name and action views to the fields of
 * HomePageEditGridViewAdapter.ViewHolder, throwing if any id is missing from the cell layout.
 * unbind nulls them again.
 */
package com.taltetro.frags.Home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

public class HomePageEditGridViewAdapter$ViewHolder_ViewBinding<T extends HomePageEditGridViewAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public HomePageEditGridViewAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Runs from ButterKnife.bind in the ViewHolder constructor, once for each newly inflated cell.
    target.theImageView = Utils.findRequiredViewAsType(source, R.id.theImageView, "field 'theImageView'", ImageView.class);
    target.theTextView = Utils.findRequiredViewAsType(source, R.id.theTextView, "field 'theTextView'", TextView.class);
    target.theActionImageView = Utils.findRequiredViewAsType(source, R.id.theActionImageView, "field 'theActionImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second call, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.theImageView = null;
    target.theTextView = null;
    target.theActionImageView = null;

    this.target = null;
  }
}
