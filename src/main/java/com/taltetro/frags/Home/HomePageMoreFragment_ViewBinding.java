/*
 * Binds the views of a HomePageMoreFragment layout to the fragment's fields, wires the back and
 * edit buttons to its click methods, and undoes all of it in unbind. The constructor looks up each
 * required view in the source view and casts it to the field's type. It also keeps the two
 * clickable views so their listeners can be removed later. unbind must follow the constructor and
 * can run only once; a second call throws.
 */
package com.taltetro.frags.Home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

public class HomePageMoreFragment_ViewBinding<T extends HomePageMoreFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach this button's click listener after the target's own field has
   * been nulled.
   */
  private View backImageButtonView;

  private View editButtonView;

  @UiThread
  public HomePageMoreFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, so a layout without this button
    // fails here instead of leaving a null field; the string names the field and method in that
    // error.
    view = Utils.findRequiredView(source, R.id.theBackImageButton, "field 'theBackImageButton' and method 'onTheBackImageButtonClicked'");
    target.theBackImageButton = Utils.castView(view, R.id.theBackImageButton, "field 'theBackImageButton'", ImageButton.class);
    backImageButtonView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a burst of taps calls the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheBackImageButtonClicked();
      }
    });
    target.theSelectedItemLayout = Utils.findRequiredViewAsType(source, R.id.theSelectedItemLayout, "field 'theSelectedItemLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.theEditButton, "field 'theEditButton' and method 'onTheEditButtonClicked'");
    target.theEditButton = Utils.castView(view, R.id.theEditButton, "field 'theEditButton'", Button.class);
    editButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheEditButtonClicked();
      }
    });
    // The field named theRecyclerView is bound to the view whose id is theListView.
    target.theRecyclerView = Utils.findRequiredViewAsType(source, R.id.theListView, "field 'theRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag; it is nulled last, so a repeated unbind stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.theBackImageButton = null;
    target.theSelectedItemLayout = null;
    target.theEditButton = null;
    target.theRecyclerView = null;

    backImageButtonView.setOnClickListener(null);
    backImageButtonView = null;
    editButtonView.setOnClickListener(null);
    editButtonView = null;

    this.target = null;
  }
}
