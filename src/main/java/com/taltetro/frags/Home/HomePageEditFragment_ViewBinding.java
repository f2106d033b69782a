/*
 * Assigns the fragment's three bound view fields from the inflated layout and routes clicks on the
 * back and complete buttons to their handler methods. unbind undoes both steps.
 */
package com.taltetro.frags.Home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

public class HomePageEditFragment_ViewBinding<T extends HomePageEditFragment> implements Unbinder {
  protected T target;

  private View view2131296724;

  private View view2131296766;

  @UiThread
  public HomePageEditFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with a message naming the field and method if the id is missing from
    // the layout. DebouncingOnClickListener ignores a repeat click that arrives before the earlier
    // one has been handled.
    view = Utils.findRequiredView(source, R.id.theBackImageButton, "field 'theBackImageButton' and method 'onTheBackImageButtonClicked'");
    target.theBackImageButton = Utils.castView(view, R.id.theBackImageButton, "field 'theBackImageButton'", ImageButton.class);
    // Keeps the clicked view so that unbind can detach its listener after the target's fields are
    // cleared.
    view2131296724 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheBackImageButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theCompleteButton, "field 'theCompleteButton' and method 'onTheCompleteButtonClicked'");
    target.theCompleteButton = Utils.castView(view, R.id.theCompleteButton, "field 'theCompleteButton'", Button.class);
    view2131296766 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheCompleteButtonClicked();
      }
    });
    target.theRecyclerView = Utils.findRequiredViewAsType(source, R.id.theListView, "field 'theRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is nulled at the end, so a second call throws. The fragment calls this once from each
    // onDestroyView.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.theBackImageButton = null;
    target.theCompleteButton = null;
    target.theRecyclerView = null;

    view2131296724.setOnClickListener(null);
    view2131296724 = null;
    view2131296766.setOnClickListener(null);
    view2131296766 = null;

    this.target = null;
  }
}
