/*
 * Connects a GoodDetailFragment to the views of its layout, using ButterKnife: the constructor
 * looks up eleven views by id in source, stores each in a field of the target, and gives seven of
 * them click listeners that call the matching target method. unbind reverses that work by nulling
 * the target's fields and detaching every listener. The constructor must run before unbind, and
 * unbind works only once: a second call finds target already null and throws.
 */
package com.taltetro.frags.Sale;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

public class GoodDetailFragment_ViewBinding<T extends GoodDetailFragment> implements Unbinder {
  /**
   * Set by the constructor and cleared at the end of unbind, so a null here means the bindings are
   * gone.
   */
  protected T target;

  /**
   * Only the clickable views are kept here, because unbind needs them again to remove their
   * listeners; display-only views need no reference.
   */
  private View theBackImageButtonView;
  private View theDeleteButtonView;
  private View theDecButtonView;
  private View theQtyButtonView;
  private View theAddButtonView;
  private View theDiscountButtonView;
  private View thePresentButtonView;

  @UiThread
  public GoodDetailFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // One local is reused for each clickable view in turn, and each view is copied into its own
    // field before the next lookup.
    View view;
    // findRequiredView throws if the id is absent from source, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.theBackImageButton, "field 'theBackImageButton' and method 'onTheBackImageButtonClicked'");
    // castView also fails if the view found is not an ImageButton, so a layout change to another
    // widget type breaks binding here.
    target.theBackImageButton = Utils.castView(view, R.id.theBackImageButton, "field 'theBackImageButton'", ImageButton.class);
    theBackImageButtonView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The anonymous listener holds target, so the view keeps the fragment reachable until
        // unbind removes this listener.
        target.onTheBackImageButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theDeleteButton, "field 'theDeleteButton' and method 'onTheDeleteButtonClicked'");
    target.theDeleteButton = Utils.castView(view, R.id.theDeleteButton, "field 'theDeleteButton'", Button.class);
    theDeleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheDeleteButtonClicked();
      }
    });
    // These four are only displayed, so they get a lookup and type check but no listener and no
    // stored view.
    target.theGoodImageView = Utils.findRequiredViewAsType(source, R.id.theGoodImageView, "field 'theGoodImageView'", ImageView.class);
    target.theItemNameTextView = Utils.findRequiredViewAsType(source, R.id.theItemNameTextView, "field 'theItemNameTextView'", TextView.class);
    target.theItemNoTextView = Utils.findRequiredViewAsType(source, R.id.theItemNoTextView, "field 'theItemNoTextView'", TextView.class);
    target.theItemPriceTextView = Utils.findRequiredViewAsType(source, R.id.theItemPriceTextView, "field 'theItemPriceTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.theDecButton, "field 'theDecButton' and method 'onTheDecButtonClicked'");
    target.theDecButton = Utils.castView(view, R.id.theDecButton, "field 'theDecButton'", Button.class);
    theDecButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheDecButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theQtyButton, "field 'theQtyButton' and method 'onTheQtyButtonClicked'");
    target.theQtyButton = Utils.castView(view, R.id.theQtyButton, "field 'theQtyButton'", Button.class);
    theQtyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheQtyButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theAddButton, "field 'theAddButton' and method 'onTheAddButtonClicked'");
    target.theAddButton = Utils.castView(view, R.id.theAddButton, "field 'theAddButton'", Button.class);
    theAddButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheAddButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.theDiscountButton, "field 'theDiscountButton' and method 'onTheDiscountButtonClicked'");
    target.theDiscountButton = Utils.castView(view, R.id.theDiscountButton, "field 'theDiscountButton'", Button.class);
    theDiscountButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTheDiscountButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.thePresentButton, "field 'thePresentButton' and method 'onThePresentButtonClicked'");
    target.thePresentButton = Utils.castView(view, R.id.thePresentButton, "field 'thePresentButton'", Button.class);
    thePresentButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThePresentButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against double unbinding, since target is nulled below after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields stops the fragment from keeping the old view tree alive once its view is
    // destroyed.
    target.theBackImageButton = null;
    target.theDeleteButton = null;
    target.theGoodImageView = null;
    target.theItemNameTextView = null;
    target.theItemNoTextView = null;
    target.theItemPriceTextView = null;
    target.theDecButton = null;
    target.theQtyButton = null;
    target.theAddButton = null;
    target.theDiscountButton = null;
    target.thePresentButton = null;

    // Each listener is removed before its reference is dropped; clearing only the field would
    // leave the view still calling into the target.
    theBackImageButtonView.setOnClickListener(null);
    theBackImageButtonView = null;
    theDeleteButtonView.setOnClickListener(null);
    theDeleteButtonView = null;
    theDecButtonView.setOnClickListener(null);
    theDecButtonView = null;
    theQtyButtonView.setOnClickListener(null);
    theQtyButtonView = null;
    theAddButtonView.setOnClickListener(null);
    theAddButtonView = null;
    theDiscountButtonView.setOnClickListener(null);
    theDiscountButtonView = null;
    thePresentButtonView.setOnClickListener(null);
    thePresentButtonView = null;

    // Cleared last, so an exception partway through would leave target set.
    this.target = null;
  }
}
