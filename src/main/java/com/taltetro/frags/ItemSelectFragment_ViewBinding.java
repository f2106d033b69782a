/*
 * Binds ItemSelectFragment's annotated fields to views found in the source view. It also routes
 * back and confirm clicks to the fragment's handler methods through DebouncingOnClickListener. The
 * constructor does all the wiring. unbind reverses it by nulling the fragment's fields, detaching
 * both click listeners and dropping the target, after which a second unbind throws
 * IllegalStateException.
 */
package com.taltetro.frags;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

public class ItemSelectFragment_ViewBinding<T extends ItemSelectFragment> implements Unbinder {
  protected T target;

  /**
   * Only the two clickable views are kept, so unbind can remove their listeners. The title and
   * list views have no listener and need no such field.
   */
  private View view2131296724;

  private View view2131296767;

  @UiThread
  public ItemSelectFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is missing from the layout, and the string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.theBackImageButton, "field 'theBackImageButton' and method 'onTheBackImageButtonClicked'");
    target.theBackImageButton = Utils.castView(view, R.id.theBackImageButton, "field 'theBackImageButton'", ImageButton.class);
    view2131296724 = view;
    // The debouncing listener suppresses repeated clicks that arrive together, so a burst of taps
    // runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheBackImageButtonClicked();
      }
    });
    // findRequiredViewAsType finds and casts in one step, since no listener needs the plain view
    // kept.
    target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView, "field 'theTitleTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.theConfirmButton, "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
    target.theConfirmButton = Utils.castView(view, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
    view2131296767 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheConfirmButtonClicked();
      }
    });
    target.theDetailListView = Utils.findRequiredViewAsType(source, R.id.theDetailListView, "field 'theDetailListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so this check turns a second call into an exception
    // instead of a null dereference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.theBackImageButton = null;
    target.theTitleTextView = null;
    target.theConfirmButton = null;
    target.theDetailListView = null;

    // Clearing the listeners stops the views from holding references back to the fragment through
    // these anonymous classes.
    view2131296724.setOnClickListener(null);
    view2131296724 = null;
    view2131296767.setOnClickListener(null);
    view2131296767 = null;

    this.target = null;
  }
}
