/*
 * Connects NotifierFragment to its layout: the constructor finds the recycler view and the back
 * button by id, stores them in the fragment's fields and hooks the back button to onViewClicked.
 * unbind undoes all of this, clearing those fields and the listener, and may run only once per
 * binding.
 */
package com.taltetro.frags;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

/**
 * Binds the views of NotifierFragment by id and routes back clicks to its handler method.
 */
public class NotifierFragment_ViewBinding<T extends NotifierFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the back button's click listener.
   */
  private View viewBack;

  @UiThread
  public NotifierFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description when the id is missing or holds a
    // view of another type, so layout mismatches surface here.
    target.theRecyclerView = Utils.findRequiredViewAsType(source, R.id.theListView, "field 'theRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.theBackImageButton, "field 'theBackImageButton' and method 'onViewClicked'");
    target.theBackImageButton = Utils.castView(view, R.id.theBackImageButton, "field 'theBackImageButton'", ImageButton.class);
    viewBack = view;
    // DebouncingOnClickListener drops further clicks until the current one has been dispatched, so
    // a quick double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.theRecyclerView = null;
    target.theBackImageButton = null;

    // Removing the listener drops its reference to the fragment, which the anonymous class holds
    // through target.
    viewBack.setOnClickListener(null);
    viewBack = null;

    this.target = null;
  }
}
